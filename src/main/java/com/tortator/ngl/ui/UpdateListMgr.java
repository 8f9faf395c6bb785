/*
 * Keeps one shared instance that compares locally stored versions of the app and of seven content
 * lists with versions parsed from a server XML string, and has DownLoadFileService fetch each list
 * whose version changed. Init must run first: it sets the Context used by every preference and
 * service call, creates the id lists and loads stored versions into mapOldVer. setVersion then
 * fills mapNewVer and starts a download for each changed tag. Results come back through two
 * ResultReceivers: DownloadReceiver copies a finished XML file into the base path, records its new
 * version and, for homeadv, fetches that list's images; DownloadImageReceiver hands a finished
 * image path to a caller's Handler.
 */
package com.tortator.ngl.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.widget.ImageView;

import com.tortator.ngl.api.FileHelper;
import com.tortator.ngl.api.FileUtils;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.api.XmlParse;
import com.tortator.ngl.bean.AdvItem;
import com.tortator.ngl.bean.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateListMgr {
	private VersionInfo mVersionInfo;
	/**
	 * Both maps use the same tag keys ("app" plus the seven list names); mapOldVer holds stored
	 * versions and mapNewVer the server's, and CompareVersion and IsNeedUpgrade read a tag from
	 * each.
	 */
	private HashMap<String, String> mapOldVer = new HashMap<String, String>();
	private HashMap<String, String> mapNewVer = new HashMap<String, String>();
	private Context mParentContext;
    /**
     * Raw list of Integer ids, rebuilt by every Init call.
     */
    public ArrayList freeVideoIDList;
    
    public final static int MESSAGE_IMAGE_DOWNLOADED = 1;
	
	/**
	 * Null until Init runs; while null, DownloadVideoImageFile skips its duplicate check.
	 * Otherwise any video id contained here is not downloaded.
	 */
	public static ArrayList downloadingVideoIds = null;
	 
   private static UpdateListMgr gUpdateListMgr = null;
    
    public UpdateListMgr()
    { 
    }        
                 
    /**
     * Creates the instance on first call only; the Context is not set here, so Init must still be
     * called before anything that reads preferences or starts a service.
     */
    public static UpdateListMgr getInstance()
    {
        if(gUpdateListMgr == null)
        {
        	gUpdateListMgr = new UpdateListMgr();
        }
        
        return gUpdateListMgr;
    }  
    
    /**
     * Calling Init again replaces both id lists and reloads mapOldVer from preferences.
     */
    public void Init(Context context)
    {
    	mParentContext = context;	
    	downloadingVideoIds = new ArrayList();
    	freeVideoIDList = new ArrayList();
    	freeVideoIDList.add(11039);
    	freeVideoIDList.add(10362);
        GetLocalVer();
    }

    public VersionInfo getSrvVer()
    {
		return mVersionInfo;
	}
    
    
    /**
     * Reads the app version from the "ecApp" preferences and the content versions from "ecVideo",
     * where setVersionInfo stores them after a download.
     */
    public void GetLocalVer()
    {
		SharedPreferences ecApp = mParentContext.getSharedPreferences("ecApp", Context.MODE_PRIVATE);
		SharedPreferences ecVideo = mParentContext.getSharedPreferences("ecVideo", Context.MODE_PRIVATE);

		// Defaults apply when nothing is stored: "2.0.2" for the app and "1" for each list, so a
		// fresh install compares against these.
		mapOldVer.put("app", ecApp.getString("app", "2.0.2"));
		mapOldVer.put("homeadv", ecVideo.getString("homeadv", "1"));
		mapOldVer.put("recommend", ecVideo.getString("recommend", "1"));
		mapOldVer.put("daily", ecVideo.getString("daily", "1"));
		mapOldVer.put("education", ecVideo.getString("education", "1"));
		mapOldVer.put("business", ecVideo.getString("business", "1"));
		mapOldVer.put("travel", ecVideo.getString("travel", "1"));
		mapOldVer.put("workplace", ecVideo.getString("workplace", "1"));
    }

	/**
	 * The XML must parse to a VersionInfo, since its getters are called right away. Init must have
	 * run so that mapOldVer is filled for the comparisons below.
	 */
	public void setVersion(String strXml)
	{
		XmlParse curParse = new XmlParse();
		InputStream in = StringUtils.getStringStream(strXml);
		
		mVersionInfo = (VersionInfo)curParse.getXmlObject(in, VersionInfo.class);
		
		mapNewVer.put("app", mVersionInfo.getApp());
		mapNewVer.put("homeadv", mVersionInfo.getAdv());
		mapNewVer.put("recommend", mVersionInfo.getRecommend());
		mapNewVer.put("daily", mVersionInfo.getDaily());
		mapNewVer.put("education", mVersionInfo.getEducation());
		mapNewVer.put("business", mVersionInfo.getBusiness());
		mapNewVer.put("workplace", mVersionInfo.getWorkplace());
		mapNewVer.put("travel", mVersionInfo.getTravel());

		
		// Only the list tags are compared here; "app" is left to IsNeedUpgrade. Each changed tag
		// starts its own service download.
		CompareVersion("homeadv");
		CompareVersion("recommend");
		CompareVersion("daily");
		CompareVersion("education");
		CompareVersion("business");
		CompareVersion("workplace");
		CompareVersion("travel");
	}
	
	public String getServerVersion()
	{
		return mapNewVer.get("app");
	}
	
	/**
	 * Mode 0 is the same value as Context.MODE_PRIVATE; commit writes synchronously, so the next
	 * GetLocalVer sees the new value.
	 */
	public void setVersionInfo(String tag, String strVer)
    {
        SharedPreferences sp = mParentContext.getSharedPreferences("ecVideo", 0);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString(tag, strVer);
        spEdit.commit();
    }
    
    /**
     * Returns "" when the tag was never stored, not the "1" default GetLocalVer uses.
     */
    public String getVersion(String tag) 
    {
        SharedPreferences sp = mParentContext.getSharedPreferences("ecVideo", Context.MODE_PRIVATE);
        String strVer = sp.getString(tag, "");
        
        return strVer;
    }
    
    public ArrayList getFreeVideoList()
    {
    	return freeVideoIDList;
    }
    
	public String getAppDownloadUrl()
	{
		return "http://a.app.qq.com/o/simple.jsp?pkgname=com.meilian&g_f=991653";
	}
	
	public String getIosAppDownloadUrl()
	{
		// Returns "" both when no server info has been parsed and when its iOS URL is empty.
		if(mVersionInfo != null)
		{
			if(mVersionInfo.appiosurl != null && !mVersionInfo.appiosurl.equals(""))
			    return mVersionInfo.appiosurl;
			else
				return "";
		}
		else
		{
			return "";
		}
		
	}
	
	/**
	 * Downloads only when the server value is not "", not "1" and differs from the stored one.
	 * Example: stored "3", server "4" starts a download; server "1" or "3" does nothing.
	 */
	private void CompareVersion(String tag)
	{
		String NewVer = mapNewVer.get(tag);
		String OldVer = mapOldVer.get(tag);
		
		if(!NewVer.equals("") && !NewVer.equals("1") && !NewVer.equals(OldVer))
		{
			DownloadXmlFile(tag);
		}
	}
	
	/**
	 * Compares the first three dot-separated numbers in order and returns true only when the
	 * server's is higher at the first part that differs. Example: "2.1.0" against "2.0.9" is true,
	 * since 1 > 0 in the second part; "1.9.9" against "2.0.2" is false, since the later checks
	 * require equal leading parts. Both strings need three numeric parts or parsing throws.
	 */
	public boolean IsNeedUpgrade()
    {
		boolean bForce = false;
		
		String NewVer = mapNewVer.get("app");
		String OldVer = mapOldVer.get("app");	
		
		if(NewVer == null || OldVer == null)
			return bForce;
		
		if(!NewVer.equals(""))
		{
			String[] NewGroup = NewVer.split("\\.");
			String[] OldGroup = OldVer.split("\\.");
			
			int nNew1 = Integer.parseInt(NewGroup[0]);
			int nNew2 = Integer.parseInt(NewGroup[1]);
			int nNew3 = Integer.parseInt(NewGroup[2]);
			
			int nOld1 = Integer.parseInt(OldGroup[0]);
			int nOld2 = Integer.parseInt(OldGroup[1]);
			int nOld3 = Integer.parseInt(OldGroup[2]);
			
			if(nNew1 > nOld1)
				bForce = true;
			
			if(nNew1 == nOld1 && nNew2 > nOld2)
				bForce = true;
			
			if(nNew1 == nOld1 && nNew2 == nOld2 && nNew3 > nOld3)
				bForce = true;
		}
		
		return bForce;
    }
	
	/**
	 * Runs after homeadv.xml has been copied into place; each AdvItem's name becomes its image
	 * file name.
	 */
	public void downloadAdv()
	{
		XmlParse curParse = new XmlParse();
		InputStream in = FileUtils.getXMLInputStream("homeadv.xml", mParentContext);
		ArrayList<AdvItem> curList = (ArrayList<AdvItem>)curParse.getXmlList(in, AdvItem.class,"AdvItem"); 
		
        for(int i=0; i < curList.size(); i++)
        {
        	AdvItem curItem = curList.get(i);
        	DownloadHomeAdvImageFile(curItem.getPicUrl(), curItem.getName());
        }
	}
	
	/**
	 * An unmatched tag leaves the URL "". The temp file is named after the tag, because
	 * DownloadReceiver recovers the tag from that name. new Handler() ties the receiver's
	 * callbacks to the calling thread's looper.
	 */
	public void DownloadXmlFile(String fileName)
	{
		String imageUrl = "";
		if(fileName.equals("homeadv")) { imageUrl = mVersionInfo.getAdvurl(); } 
		else if(fileName.equals("recommend")) { imageUrl = mVersionInfo.getRecommendurl(); } 
		else if(fileName.equals("daily")) { imageUrl = mVersionInfo.getDailyurl(); } 
		else if(fileName.equals("education")) { imageUrl = mVersionInfo.getEducationurl(); } 
		else if(fileName.equals("business")) { imageUrl = mVersionInfo.getBusinessurl(); } 
		else if(fileName.equals("workplace")) { imageUrl = mVersionInfo.getWorkplaceurl(); } 
		else if(fileName.equals("travel")) { imageUrl = mVersionInfo.getTravelurl(); } 
				
		Intent intent = new Intent(mParentContext, DownLoadFileService.class);
		intent.putExtra("url", imageUrl);
		intent.putExtra("fileName", FileHelper.getTempPath() + fileName + ".xml");
		intent.putExtra("receiver", new DownloadReceiver(new Handler()));
		mParentContext.startService(intent);
	}
    
    public void DownloadHomeAdvImageFile(String imageUrl, String filename)
    {
    	try 
    	{
			String filePath = FileHelper.getBasePath() + "/res/" + filename + ".jpg";
			String resDir = new File(FileHelper.getBasePath() + "/res/").getCanonicalPath();
			// Rejects names that resolve outside the res directory, for example one containing
			// "../"; an IOException here also means no download.
			if (!new File(filePath).getCanonicalPath().startsWith(resDir + File.separator))
				return;
			
			Intent intent = new Intent(mParentContext, DownLoadFileService.class);
			intent.putExtra("url", imageUrl);
			intent.putExtra("fileName", filePath);
			intent.putExtra("receiver", new DownloadImageReceiver(new Handler(), null));
			mParentContext.startService(intent);
		} 
    	catch (IOException e) {}
    }
    
    /**
     * On completion the handler gets MESSAGE_IMAGE_DOWNLOADED with the view as obj and the path
     * under "filepath".
     */
    public void DownloadVideoImageFile(String imageUrl, int videoid, Handler handler, ImageView view)
    {
    	if(downloadingVideoIds != null && downloadingVideoIds.contains(videoid))
    	    return;

    	try 
    	{			
			  // Creates the res directory so the service has a place to write the file.
			  File appDir = new File(FileHelper.getBasePath(), "/res/");
			  appDir.mkdirs();
			    // getPath() has no trailing separator, so one is added: ".../res/7.png".
			    String filePath = appDir.getPath() + "/" + videoid + ".png";
			    
			Intent intent = new Intent(mParentContext, DownLoadFileService.class);
			intent.putExtra("url", imageUrl);
			intent.putExtra("fileName", filePath);
			intent.putExtra("receiver", new DownloadImageReceiver(handler, view));
			mParentContext.startService(intent);
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		} 
    }
	
	/**
	 * Acts only on UPDATE_PROGRESS reports whose progress is exactly 100.
	 */
	private class DownloadReceiver extends ResultReceiver
	{
		public DownloadReceiver(Handler handler) 
		{
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			super.onReceiveResult(resultCode, resultData);

			// progress report from the download service
			if (resultCode == SystemConfigItem.UPDATE_PROGRESS) 
			{
				int progress = resultData.getInt("progress"); // get the
				                                                 // progress

				String filePathName = resultData.getString("fileName");

				// download finished
				if (progress == 100) 
				{
					String oldPath = filePathName;
					String fileName = FileHelper.getFileName(oldPath);
					try 
					{
						// Copies from the temp path to the base path under the same file name;
						// e.g. a temp "daily.xml" becomes base "/daily.xml" with tag "daily".
						String toFile = FileHelper.getBasePath() + "/" + fileName;
						String tag = FileHelper.getFileNameNoFormat(filePathName);
						
						if(FileHelper.CopySdcardFile(oldPath, toFile) == 0)
					    {
						    // The version is stored only when the copy returns 0, so after a
						    // failed copy the old version stays and the next comparison downloads
						    // again.
						    setVersionInfo(tag, mapNewVer.get(tag));
						    
						    if(tag.equals("homeadv"))
						    {
						    	downloadAdv();
						    }
					    }
					} 
					catch (IOException e) {}
				}
			}
		}
	}
	
	/**
	 * The handler both delivers callbacks and receives the finished message; for home ad images it
	 * is a fresh Handler and the view is null.
	 */
	private class DownloadImageReceiver extends ResultReceiver
	{
		Handler theHandler = null;
		ImageView theView = null;
		
		public DownloadImageReceiver(Handler handler, ImageView view) 
		{
			super(handler);
			theHandler = handler;
			theView = view;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			super.onReceiveResult(resultCode, resultData);
            
			// progress report from the download service
			if (resultCode == SystemConfigItem.UPDATE_PROGRESS) 
			{
				int progress = resultData.getInt("progress"); // get the
				                                                 // progress

				String filePathName = resultData.getString("fileName");

				// download finished
				if (progress == 100) 
				{			
					// Message.obtain reuses a pooled message; the view rides in obj so the handler
					// knows which ImageView to fill.
					Message msg = Message.obtain();
					msg.what = MESSAGE_IMAGE_DOWNLOADED;
					msg.obj = theView;
					Bundle b = new Bundle();
					b.putString("filepath", filePathName);
					msg.setData(b);
					theHandler.sendMessage(msg);
				}
			}
		}
	}
}
