/*
 * Displays a web page for the video id passed in the Intent inside a WebView, with the Intent's
 * title in the header. The WebChromeClient shows full-screen video by adding the page's custom
 * view over the whole window decor view and removes it again on hide. The WebViewClient keeps
 * every navigation inside the same WebView. The back icon finishes the activity, and onDestroy
 * releases the WebView.
 */
package com.tortator.ngl.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.tortator.ngl.R;

public class WebShowActivity extends BaseActivity {
	private MediaController mediaController;
	private WebView videoWv;// 载入视频
	private ImageView iv_break;// 返回
	private long videoid;//视频ID
	private String title;//视频名称
	private TextView tv_title;// 标题
	private WebView mWebViewShow;
	private String mStrTitle = "";

	private WebChromeClient.CustomViewCallback mcallBack;
	private View mCustomView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webshow);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
	}

	private void init() {
		// videoid falls back to 0 when the extra is absent; a missing title becomes the text
		// "null" through the string concatenation below.
		videoid = this.getIntent().getLongExtra("videoid", 0);
		title = this.getIntent().getStringExtra("title");
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		videoWv = (WebView) findViewById(R.id.webview_show);
		tv_title.setText(""+title);
		
		// Settings and clients are installed before loadUrl, so the first page already runs with
		// JavaScript and the custom-view handling.
		setWebViewSetting();
	   
		String video_url = "http://ec.learning.example/mobile/?id=" + videoid;
		videoWv.loadUrl(video_url);
		
		iv_break.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WebShowActivity.this.finish();
			}
		});

	}
	
	private void setWebViewSetting() {
		if (videoWv != null) {
			videoWv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
					// Removes any earlier full-screen view and tells its callback it was hidden
					// before taking the new one, so only one overlay sits on the decor view at a
					// time.
					if (mCustomView != null) {
						((ViewGroup) getWindow().getDecorView()).removeView(mCustomView);
						mCustomView = null;
					}
					if (mcallBack != null) {
						mcallBack.onCustomViewHidden();
						mcallBack = null;
					}
					mcallBack = callback;
					mCustomView = view;
					((ViewGroup) getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onHideCustomView() {
					if (mCustomView != null) {
						((ViewGroup) getWindow().getDecorView()).removeView(mCustomView);
						mCustomView = null;
					}
					if (mcallBack != null) {
						mcallBack.onCustomViewHidden();
						mcallBack = null;
					}
				}
			});
			videoWv.setHorizontalScrollBarEnabled(false);// 水平滚动条
			videoWv.setVerticalScrollBarEnabled(false);
			videoWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = videoWv.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			videoWv.setWebViewClient(new WebViewClient() {
				// Loading the URL here and returning true keeps links inside this WebView instead
				// of handing them to another app.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView after the superclass teardown to release its resources.
		if (videoWv != null) {
			videoWv.destroy();
		}
	}

}
