/*
 * Sets up the app process at start: onCreate configures app settings, starts JPush, initializes
 * the shared ImageLoader and calls the file helper. It then initializes Frontia and starts its
 * statistics reporting. Static helpers build the image loader set-up and the display options for
 * one placeholder. It also holds an isDownload flag, reset to false at each start, that other code
 * reads and writes through its accessors.
 */
package com.tortator.ngl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.api.FrontiaStatistics;
import com.baidu.mobstat.SendStrategyEnum;
import com.tortator.ngl.api.FileHelper;
import com.tortator.ngl.util.AppConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Application入口
 */
public class ECApplication extends FrontiaApplication {
    private boolean isDownload;
    private FrontiaStatistics stat;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.configure(this);
        JPushInterface.setDebugMode(true);// 开启JPUSH测试视图模式
        JPushInterface.init(this);// 初始化JPUSH
        initImageLoader(getApplicationContext());
        FileHelper.getResourcePath();
        isDownload = false;
        // Frontia has to be initialized before getStatistics below. The result is only logged, so
        // the statistics set-up still runs when init returns false.
        boolean isInit = Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
        if (isInit) {
            Log.e("TAG", "注册成功----->baidu");
        }
        stat = Frontia.getStatistics(); // 获取统计接口
        stat.setAppDistributionChannel("muji-ngl", true);
        stat.setSessionTimeout(50); // 设置用户启动间隔
        stat.enableExceptionLog(); // 打开崩溃日志
        stat.setReportId("YOUR_REPORT_ID"); // 设置上报应用
        stat.start(SendStrategyEnum.SET_TIME_INTERVAL, 10, 10, false);// 设置统计数据发送策略
    }

    public static void initImageLoader(Context context) {
        // Decode threads run at priority 3 (NORM_PRIORITY 5 minus 2). Disk cache files are named
        // by the MD5 of the image URI and capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // The shared loader needs this configuration before display calls, which is why onCreate
        // runs it at process start.
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getOptions(int nId) {
        // One drawable id serves as the placeholder while loading, for an empty URI and on
        // failure. RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
        // memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(nId)
                .showImageForEmptyUri(nId)
                .showImageOnFail(nId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
}
