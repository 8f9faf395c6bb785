/*
 * Keeps one process-wide instance that holds the signed-in user's in-memory state and wraps reads
 * and writes of two SharedPreferences files: "fancy" for most settings and "userinfo" for the
 * current user id. Init must run before any preference-backed method, because each of them opens
 * preferences through the stored Context. Course data arrives as XML strings, which the setters
 * parse into contract, course and preview lists, and the getters then flatten or search those
 * lists. Bundled hot-course XML files are parsed on background threads into a map keyed by
 * category index. It also records free and learned videos, shows a one-time upgrade dialog and
 * uploads the push registration id to the server.
 */
package com.tortator.ngl.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.FileUtils;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.api.XmlParse;
import com.tortator.ngl.bean.ContractInfo;
import com.tortator.ngl.bean.CourseInfo;
import com.tortator.ngl.bean.PreviewItem;
import com.tortator.ngl.bean.PullInfoParse;
import com.tortator.ngl.bean.UserInfo;
import com.tortator.ngl.bean.VersionInfo;
import com.tortator.ngl.bean.VideoItem;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ThreadPoolManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoMgr {
	/**
	 * Login flag kept only in memory; setLogin sets it and ClearPasswd resets it.
	 */
	public boolean mbLoginsucceed = false;
	
	public boolean mLoginECSucceed = false;
	
	/**
	 * Set to true by setContractCourse before it parses, so it reports that a contract reply
	 * arrived, not that parsing produced entries; ClearPasswd resets it.
	 */
	public boolean mbGetContractSucceed = false;

	/**
	 * One UserInfo object for the whole process; setUserInfo copies fields into it instead of
	 * replacing it, so references handed out by getUserInfo stay current.
	 */
	public UserInfo mUserInfo = new UserInfo();

	/**
	 * Dialog ids of the two free videos, filled from "freeid1" and "freeid2" by getFreeInfo or
	 * saveFreeVideo; each is 0 while its slot has never been written.
	 */
	public int mFreedialogId1 = 0;
	public int mFreedialogId2 = 0;
	
	/**
	 * Selects which slot saveFreeVideo writes: 1 selects freeid1, 2 selects freeid2, and any other
	 * value writes neither.
	 */
	public int mFreenum = 0;
	private Context mParentContext;
	
	/**
	 * Held only in memory, so it is lost when the process ends, unlike the values stored in
	 * preferences.
	 */
	private int mEnglishLevel = 0;
	
	public CourseInfo mSelectInfo = new CourseInfo();

	private ArrayList<VideoItem> mPreviewList = new ArrayList<VideoItem>();
	private ArrayList<ContractInfo> mContractList = new ArrayList<ContractInfo>();
	private ArrayList<CourseInfo> mContractCourseList = new ArrayList<CourseInfo>();
	private ArrayList<CourseInfo> mPreviewCourseList = new ArrayList<CourseInfo>();
	/**
	 * Hot-course videos by category index: 0 to 3 are filled by getAllHotCourse and 5 by
	 * getHotPointVideo, each on a background thread.
	 */
	private HashMap<Integer, ArrayList<VideoItem>> mapVideo = new HashMap<Integer, ArrayList<VideoItem>>();
	
	private static UserInfoMgr gUserInfoMgr = null;

	/**
	 * Creates the instance lazily on first call; it starts without a Context, so Init has to
	 * follow before any preference-backed method.
	 */
	public static UserInfoMgr getInstance() {
		if (gUserInfoMgr == null) {
			gUserInfoMgr = new UserInfoMgr();
		}
		return gUserInfoMgr;
	}

	/**
	 * Stores the Context that every preference method uses, then tries the registration-id upload,
	 * which reads preferences and so must come after the assignment.
	 */
	public void Init(Context parent) {
		mParentContext = parent;
		postClientId();
	}

	/**
	 * Reads a long from the "userinfo" file, not "fancy", with 0 when absent; it is separate from
	 * mUserInfo.UserId, which getUserId returns.
	 */
	public long getCurUserId() {
		SharedPreferences mySharedPreferences = mParentContext
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		long nUserId = mySharedPreferences.getLong("userId", 0);
		return nUserId;
	}
	
	public boolean mbShowSplash = false;
	public void setSplashShow(boolean bshow) {
		mbShowSplash = bshow;
	}
	
	public boolean getSplashShow() {
		return mbShowSplash;
	}

	public void setLogin(boolean blogin) {
		mbLoginsucceed = blogin;
	}

	public boolean isLogin() {
		return mbLoginsucceed;
	}

	public void setFirstRun(String firstRun) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("firstrun", firstRun);
		editor.commit();
	}

	/**
	 * Returns "1" when the key was never written, so a fresh install reads as a first run until
	 * setFirstRun stores another value.
	 */
	public String getFirstRun() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String firstRun = sharedPreferences.getString("firstrun", "1");
		return firstRun;
	}

	private void setUserStatus(int nStatus) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("userStatus", nStatus);
		editor.commit();
	}

	public void setUserLoginInfo(String userAccount, String userPwd, String FromSys) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userAccount", userAccount);
		editor.putString("userPwd", userPwd);
		editor.putString("fromsys", FromSys);
		editor.commit();
	}

	/**
	 * Blanks the stored password and mobile but keeps userAccount and fromsys, so getEnguoAccount
	 * and getEmeAccount still return the last account afterwards; in memory it drops both success
	 * flags and resets every user field.
	 */
	public void ClearPasswd() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userPwd", "");
		editor.putString("mobile", "");
		editor.commit();
		
		mbGetContractSucceed = false;
		mbLoginsucceed = false;
		mUserInfo.Email = "";
		mUserInfo.Passwd = "";
		mUserInfo.FromSys = "";
		mUserInfo.LearnObjective = "";
		mUserInfo.Mobile = "";
		mUserInfo.ThirdUserId = "";
		mUserInfo.UserName = "";
		mUserInfo.UserId = 0;
	}
	
	public String getJPRegisterId() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String jpregid = sharedPreferences.getString("jpregid", "");
		return jpregid;
	}
	
	/**
	 * Returns the stored account only if it was saved with fromsys "enguo"; for example, an
	 * account saved with fromsys "eme" yields "" here but is returned by getEmeAccount.
	 */
	public String getEnguoAccount() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String userAccount = sharedPreferences.getString("userAccount", "");
		String fromsys = sharedPreferences.getString("fromsys", "");
		if (!fromsys.equals("enguo")) {
			userAccount = "";
		}
		return userAccount;
	}
	
	public String getEmeAccount() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String userAccount = sharedPreferences.getString("userAccount", "");
		String fromsys = sharedPreferences.getString("fromsys", "");
		if (!fromsys.equals("eme")) {
			userAccount = "";
		}
		return userAccount;
	}
	
	public void getUserLoginInfo() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String userAccount = sharedPreferences.getString("userAccount", "");
		String userPwd = sharedPreferences.getString("userPwd", "");
		String FromSys = sharedPreferences.getString("fromsys", "");
		String mobile = sharedPreferences.getString("mobile", "");
		
	}

	/**
	 * Copies field by field into the shared object instead of keeping userinfo, so later changes
	 * to the caller's object do not carry over.
	 */
	public void setUserInfo(UserInfo userinfo) {
		mUserInfo.UserId = userinfo.UserId;
		mUserInfo.Email = userinfo.Email;
		mUserInfo.Passwd = userinfo.Passwd;
		mUserInfo.Mobile = userinfo.Mobile;
		mUserInfo.UserName = userinfo.UserName;
		mUserInfo.LearnObjective = userinfo.LearnObjective;
		mUserInfo.FromSys = userinfo.FromSys;
		mUserInfo.ThirdUserId = userinfo.ThirdUserId;
	}
	
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public String getUserName() {
		return mUserInfo.UserName;
	}

	public String getFromSys() {
		return mUserInfo.FromSys;
	}
	
	/**
	 * Formats the in-memory int id; it can differ from getCurUserId, which reads a long from
	 * preferences.
	 */
	public String getUserId() {
		return Integer.toString(mUserInfo.UserId);
	}

	//preview task

	
	public void setPreviewTask(String strXml) {
		// Replaces the preview list: each VideoItem element is parsed as a PreviewItem and
		// converted into a VideoItem with FromPreview.
		XmlParse curParse = new XmlParse();
		mPreviewList.clear();
		
		InputStream in = StringUtils.getStringStream(strXml);
		@SuppressWarnings("unchecked")
		ArrayList<PreviewItem> curList = (ArrayList<PreviewItem>) curParse.getXmlList(in, PreviewItem.class, "VideoItem");
		for (int i = 0; i < curList.size(); ++i) {
			VideoItem curItem = new VideoItem();
			PreviewItem oldItem = curList.get(i);
			curItem.FromPreview(oldItem);
			mPreviewList.add(curItem);
		}
	}
	
	
	/**
	 * Replaces mContractList with the parsed contracts; getACCourse and getPCCourse read from this
	 * list.
	 */
	public void setContractCourse(String strXml) {
		mbGetContractSucceed = true;
		
		PullInfoParse curParse = new PullInfoParse();
		mContractList.clear();
		
		InputStream in = StringUtils.getStringStream(strXml);
		@SuppressWarnings("unchecked")
		ArrayList<ContractInfo> curList = (ArrayList<ContractInfo>) curParse.parseContract(in);
		mContractList.addAll(curList);
	}
	
	public boolean isGetContractSucceed() {
		return mbGetContractSucceed;
	}
	
	/**
	 * Appends one parsed course without clearing, so loading the same course twice keeps both
	 * entries and getCourseContent returns the earlier one.
	 */
	public void setCourseContent(String strXml) {
		PullInfoParse curParse = new PullInfoParse();
		
		InputStream in = StringUtils.getStringStream(strXml);
		CourseInfo curInfo = curParse.parseCourse(in);
		mContractCourseList.add(curInfo);
	}

	/**
	 * Clears and refills the same list object that getPreviewTask hands out, so callers holding it
	 * see the new contents.
	 */
	public void setPreviewCourse(String strXml) {
		PullInfoParse curParse = new PullInfoParse();
		mPreviewCourseList.clear();
		
		InputStream in = StringUtils.getStringStream(strXml);
		@SuppressWarnings("unchecked")
		ArrayList<CourseInfo> curList = (ArrayList<CourseInfo>) curParse.parsePreview(in);
		mPreviewCourseList.addAll(curList);
	}
	
	/**
	 * Flattens each contract's aclist into a new list in contract order, skipping contracts whose
	 * aclist is null; with no contracts loaded the result is an empty list.
	 */
	public ArrayList<CourseInfo> getACCourse() {
		ArrayList<CourseInfo> curList = new ArrayList<CourseInfo>();
		for (int i = 0; i < mContractList.size(); ++i) {
			if (mContractList.get(i).aclist != null) {
				curList.addAll(mContractList.get(i).aclist);
			}
		}
		
		return curList;
	}
	
	/**
	 * Same flattening as getACCourse, but over each contract's pclist.
	 */
	public ArrayList<CourseInfo> getPCCourse() {
		ArrayList<CourseInfo> curList = new ArrayList<CourseInfo>();
		for (int i = 0; i < mContractList.size(); ++i) {
			if (mContractList.get(i).pclist != null) {
				curList.addAll(mContractList.get(i).pclist);
			}
		}
		
		return curList;
	}
	
	/**
	 * Linear search by CourseId over the courses added by setCourseContent; it returns null, not
	 * an empty list, when none matches.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<VideoItem> getCourseContent(String strCourseId) {
		for (int i = 0; i < mContractCourseList.size(); ++i) {
			CourseInfo curInfo = mContractCourseList.get(i);
			if (curInfo.CourseId.equals(strCourseId)) {
			    return (ArrayList<VideoItem>) curInfo.getList();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, not a copy; the next setPreviewCourse clears and refills this same
	 * object.
	 */
	public ArrayList<CourseInfo> getPreviewTask() {
		return mPreviewCourseList;
	}
	
	/**
	 * Persists the slot number and mirrors it in mFreenum, which saveFreeVideo consults to pick a
	 * slot.
	 */
	public void setFreeNum(int nNum) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("freenum", nNum);
		editor.commit();
		mFreenum = nNum;
	}
	
	public int getFreeNum() {
		return mFreenum;
	}
	
	/**
	 * Both ids default to 0, so while a slot is unset a dialog id of 0 also returns true.
	 */
	public boolean IsFreeVideo(int nDialogId) {
		if (nDialogId == mFreedialogId1 || nDialogId == mFreedialogId2) {
			return true;
		}
		return false;
	}
	
	/**
	 * With mFreenum 1 the id goes to freeid1 and with 2 to freeid2; for any other value the commit
	 * runs with nothing written, so setFreeNum has to choose the slot first.
	 */
	public void saveFreeVideo(int nDialogId) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (mFreenum == 1) {
			editor.putInt("freeid1", nDialogId);
			mFreedialogId1 = nDialogId;
		}
		else if (mFreenum == 2) {
			editor.putInt("freeid2", nDialogId);
			mFreedialogId2 = nDialogId;
		}
		
		editor.commit();
	}
	
	/**
	 * Loads the slot number and both ids from preferences into memory; the fields start at 0, so
	 * IsFreeVideo and saveFreeVideo see stored values only after this runs.
	 */
	public void getFreeInfo() {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		mFreenum = sharedPreferences.getInt("freenum", 0);
		mFreedialogId1 = sharedPreferences.getInt("freeid1", 0);
		mFreedialogId2 = sharedPreferences.getInt("freeid2", 0);
	}
	
	public void setSelectCourse(CourseInfo curInfo) {
		mSelectInfo = curInfo;
	}
	
	public CourseInfo getSelectCourse() {
		return mSelectInfo;
	}
	
	/**
	 * Returns a new list that callers may change freely. nLevel -1 copies the whole category; any
	 * other value keeps only items whose level equals it, e.g. level 2 from items with levels 1,
	 * 2, 2 gives two items. An index not yet in mapVideo, such as before the loading thread
	 * finishes, gives an empty list.
	 */
	public ArrayList<VideoItem> getHotCourseByType(int nIndex, int nLevel) {
		ArrayList<VideoItem> curList = new ArrayList<VideoItem>();
		if (mapVideo.containsKey(nIndex)) {
			ArrayList<VideoItem> tempList = mapVideo.get(nIndex);
			
			if (nLevel == -1) {
				curList.addAll(tempList);
			}
			else {
			    for (int i = 0; i < tempList.size(); ++i) {
				    VideoItem curItem = tempList.get(i);
				    if (curItem.level == nLevel) {
				    	curList.add(curItem);
				    }
			    }
			}
		}
		return curList;
	}
	
	public void getAllHotCourse() {
		// Parses the four bundled category files in order on a new thread, storing them under
		// indices 0 daily, 1 travel, 2 education and 3 workplace.
		Thread thr = new Thread() {
			@Override
			public void run() {
				String strPathName = "workplace.xml";
				for (int i = 0; i < 4; ++i) {
					switch (i) {
					case 0:
						strPathName = "daily.xml";
						break;
					case 1:
						strPathName = "travel.xml";
						break;
					case 2:
						strPathName = "education.xml";
						break;
					case 3:
						strPathName = "workplace.xml";
						break;
					}
					parseHotCourse(i, strPathName);
				}
			}
		};
		
		thr.start();
	}
	
	public void getHotPointVideo() {
		// Loads the hot-point file on its own thread under index 5, outside the 0 to 3 range used
		// by getAllHotCourse.
		Thread thr = new Thread() {
			@Override
			public void run() {
			
				String strPathName = "hotpoint.xml";
				parseHotCourse(5, strPathName);
			}
		};
		
		thr.start();
	}
	
	@SuppressWarnings("unchecked")
	public void parseHotCourse(int nIndex, String strPathName) {
		XmlParse curParse = new XmlParse();
		InputStream in = FileUtils.getXMLInputStream(strPathName, mParentContext);
		ArrayList<VideoItem> curList = (ArrayList<VideoItem>) curParse.getXmlList(in, VideoItem.class, "VideoItem");
		
		for (int i = 0; i < curList.size(); ++i) {
			VideoItem item = curList.get(i);
		}
		mapVideo.put(nIndex, curList);
	}

	/**
	 * Only users whose in-memory mobile number is not exactly 11 characters are limited. The limit
	 * applies when StringUtils.strCountinstring gives 10 or more for "," in the learned string and
	 * dialogId does not occur in that string; with such a count, an id already in the string still
	 * returns false.
	 */
	public boolean isOutLearnedNum(String dialogId) {
		boolean bOut = false;
		
		if (mUserInfo.Mobile.length() != 11) {
		    SharedPreferences sharedPreferences = mParentContext
				    .getSharedPreferences("fancy", Context.MODE_PRIVATE);
		    String strLearn = sharedPreferences.getString("learned", "");
		    int nSize = StringUtils.strCountinstring(strLearn, ",");
		    if (nSize >= 10 && !strLearn.contains(dialogId)) {
			    bOut = true;
		    }
		}
		return bOut;
	}
	
	/**
	 * Appends dialogId and a trailing comma, e.g. "" then "7" gives "7,", then "9" gives "7,9,";
	 * it returns early without writing when the string already contains dialogId as a substring.
	 */
	public void saveLearnVideo(String dialogId) {
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String strLearn = sharedPreferences.getString("learned", "");
		if (strLearn.contains(dialogId)) {
			return;
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		strLearn += dialogId;
		strLearn += ",";
		editor.putString("learned", strLearn);
		editor.commit();
	}
	
	public void saveEnglishLevel(int level) {
		mEnglishLevel = level;
	}
	
	public int getEnglishLevel() {
		return mEnglishLevel;
	}
	
	/**
	 * True for any non-empty mobile, unlike isOutLearnedNum, which checks for exactly 11
	 * characters.
	 */
	public boolean isMobileUser() {
		return mUserInfo.Mobile.length() > 0;
	}
	
	/**
	 * Returns -1 when no interest has been saved.
	 */
	public int getUserInterest()
	{
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		int nInterest = sharedPreferences.getInt("interest", -1);
		return nInterest;
	}
	
	public void saveUserInterest(int nInterest)
	{
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("interest", nInterest);
		editor.commit();
	}
	
	/**
	 * Reads key "firstshare", which is -1 when never saved.
	 */
	public int getUserShare()
	{
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		int nInterest = sharedPreferences.getInt("firstshare", -1);
		return nInterest;
	}
	
	public void saveUserShare(int nInterest)
	{
		SharedPreferences sharedPreferences = mParentContext
				.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("firstshare", nInterest);
		editor.commit();
	}
	
	/**
	 * Reads the same "mobile" key that ClearPasswd blanks.
	 */
	public String getUserMobile() {
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String strMobile = sharedPreferences.getString("mobile", "");
		return strMobile;
	}
	
	public void saveUserMobile(String strMobile) {
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("mobile", strMobile);
		editor.commit();
	}
	
	public void showUpgredeTip(Context parent) {
		// The dialog appears only when UpdateListMgr reports an upgrade and the marker is not yet
		// stored; the marker is saved before showing, so the tip appears once even if the user
		// dismisses it.
		if (!UpdateListMgr.getInstance().IsNeedUpgrade() || !isNeedShowUpgradeTip()) {
			return;
		}
		saveUpgradeStatus();
		
		VersionInfo info = UpdateListMgr.getInstance().getSrvVer();
		
		// show() runs before setContentView so the dialog's own layout is installed first and then
		// replaced by upgrade_dialog.
		AlertDialog dlg = new AlertDialog.Builder(parent).create(); 
		dlg.show();
		Window window = dlg.getWindow();		 
		
		window.setContentView(R.layout.upgrade_dialog); 
		TextView verView = (TextView) window.findViewById(R.id.textview_ver);
		TextView upgradeView = (TextView) window.findViewById(R.id.textview_dec);
		
		verView.setText("最新版本: " + info.appandroid);
		upgradeView.setText(info.androiddesc);
	    
	    Button btnUpgrade = (Button) window.findViewById(R.id.btn_upgrade);
	    btnUpgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the download URL through ACTION_VIEW using the caller's Context, not the
				// one from Init, then closes the dialog.
				Uri uri = Uri.parse(UpdateListMgr.getInstance().getAppDownloadUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				parent.startActivity(it);
				dlg.cancel();
			}
		});
	    
	    Button cancel = (Button) window.findViewById(R.id.btn_cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/**
	 * Stores the same literal that isNeedShowUpgradeTip compares against; both must change
	 * together for a later release to show the tip again.
	 */
	public void saveUpgradeStatus() {
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("upgradetip", "2.0.2");
		editor.commit();
	}
	
	public boolean isNeedShowUpgradeTip() {
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
		String strTip = sharedPreferences.getString("upgradetip", "");
		if (strTip.equals("2.0.2")) {
			return false;
		}		
		return true;
	}
	
	/**
	 * Runs the upload as a ThreadPoolManager task instead of on the caller's thread; Init calls
	 * postClientId directly.
	 */
	public void postClientId_Thread()
	{
		Runnable r = new Runnable() {			
			@Override
			public void run() {
				postClientId();
			}
		};
		
        ThreadPoolManager.getInstance().addTask(r);
	}
	
	private void postClientId()
	{
		// userId comes from the "userinfo" file and is 0 when none is stored.
		long userId = UserInfoMgr.getInstance().getCurUserId();
        SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
        String clientid = sharedPreferences.getString("jpregid", "");  
        String strRegistered = sharedPreferences.getString("uploadjpregid", "0");
        // Nothing is sent until a push registration id has been stored under "jpregid".
        if (clientid.equals("")) {
        	return;
        }
        
        String url = SystemConfigItem.ip_url + "/user/uploadregisterId";
		RequestBody formBody = new FormEncodingBuilder().add("userId", "" + userId)
		        .add("registerId", "" + clientid).build();
		Request request = new Request.Builder().url(url).post(formBody)
		        .addHeader("Content Type", "application/x-www-form-urlencoded").build();
		
		// onFailure does nothing, so a failed upload leaves "uploadjpregid" unchanged; only an
		// HTTP 200 reply stores it as "1".
		OkHttpUtil.enqueue(request, new Callback() {
			public void onFailure(Request arg0, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				int nresCode = response.code();
				if (nresCode == 200) {
					SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("fancy", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("uploadjpregid", "1");
					editor.commit();
				}
			}
		});
	}
}
