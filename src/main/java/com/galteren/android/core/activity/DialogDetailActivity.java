/*
 * Drives the watch, learn and speak screen for the dialog whose id arrives in the intent extras.
 * refresh loads the three activities, reads their progress, stores the dialog status, and once all
 * three reach 100 shows a completion message, a Facebook share button and, after media caching
 * finishes, a next-video button. The dialog id, thumbnail, activities and progress live in static
 * fields, so static helpers and both AsyncTasks work on the same current dialog. afterViews must
 * run before refresh and toast because it sets the dialog id and the handler. GetNextDialog swaps
 * the static id to the next dialog and refreshes in place.
 */
package com.galteren.android.core.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.constants.FBConstants;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.DialogNavigation;
import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.Loader;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractDialogAction;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.facebook.FacebookLoginFragment;
import com.galteren.android.core.facebook.FacebookUtils;
import com.galteren.android.core.fragments.VideoButtonsFragment;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.IntentHelper;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ProgressUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.util.image.ImageHelper;
import com.galteren.android.core.util.progressEvents.ProgressEventQueueHelper;
import com.galteren.android.core.video.VideoPlayerActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.auth.AuthenticationException;

@SuppressLint("NewApi")
@EActivity(resName = "ec_video_details")
public class DialogDetailActivity extends AbstractLibraryActivity implements IDialogContainer {

	/**
	 * Status codes from GetNextDialog.doInBackground: failed hides the next button and shows an
	 * error toast, successful switches the screen to the next dialog, and do-nothing only
	 * dismisses the loading dialog.
	 */
	private final static Integer LOAD_NEXT_VIDEO_FAILED = -1;
	private final static Integer LOAD_NEXT_VIDEO_SUCCESSFUL = 1;
	private final static Integer LOAD_NEXT_VIDEO_DO_NOTHING = 0;
    /**
     * Passed as the points value to the Facebook share call in shareDialogToFacebook.
     */
    private static final int GENERIC_POINT_TOTAL = 60;

	/**
	 * Read by static helpers such as getActivityProgress and updateDialogStatus; set from the
	 * intent extras in afterViews and replaced when GetNextDialog succeeds.
	 */
	private static String dialogThumbnail = "";
	private static int dialogID = 0;
	
	/**
	 * Set to the newest instance in onCreate; static methods and callbacks use it as their
	 * Context.
	 */
	public static Activity activity;

	/**
	 * Written on the background thread in GetNextDialog.doInBackground and read in its
	 * onPostExecute on the UI thread.
	 */
	private static Models.Dialog nextDialog;
	private static Models.ECActivity watchActivity;
	private static Models.ECActivity learnActivity;
	private static Models.ECActivity speakActivity;

	@FragmentById VideoButtonsFragment buttonsFragment;

	/**
	 * Percent complete per activity. 100 is the only value any check compares against. Being
	 * static, these keep their values across instances until initProgressAndFlags sets them back
	 * to 0.
	 */
	public static int watchProgress = 0;
	public static int learnProgress = 0;
	public static int speakProgress = 0;

	@ViewById ImageView video_thumbnail;
	@ViewById Button nextvideo_button;
    @ViewById ImageButton btnFacebook;

	@ViewById TextView video_complete_message;

	/**
	 * Set when navigation gives no distinct next dialog; refresh then skips the share-button and
	 * next-button setup.
	 */
	private boolean lastDialogOnList = false;
	private static ProgressDialog loadingDialog;
	/**
	 * Created in afterViews; toast, showLoading and hideLoading post to it, so they rely on
	 * afterViews having run.
	 */
	private static Handler handler;
	private static CountDownLatch latch;
	/**
	 * Initial count of the latch handed to Loader.cacheMediaForDialog; ShowNextButtonAfterCache
	 * waits until it reaches zero.
	 */
	private static final int CACHE_THREAD_COUNT = 2;

    FacebookLoginFragment facebookLoginFragment;
    private FacebookUtils fbUtils;
    private Preferences prefs;
    public UiLifecycleHelper uiHelper;
    SessionStatusCallback sessionStatusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because Preferences and UiLifecycleHelper below take it as their Context.
		activity = this;

        facebookLoginFragment = new FacebookLoginFragment();
        fbUtils = new FacebookUtils();
        prefs = new Preferences(activity);
        uiHelper = new UiLifecycleHelper(activity, sessionStatusCallback);

        // The helper's onCreate runs before the cached session is opened, so the helper is set up
        // when the session callbacks start.
        uiHelper.onCreate(savedInstanceState);
        openFacebookSessionIfCached(savedInstanceState);
        setIsFrom1234Activity(true);
        setSessionTimeKey(ECStringUtils.getSynchronizedDateString(activity, "yyyyMMddHHmmssSSS"));
	}

	@AfterViews
	protected void afterViews() {
		handleActionBarTitleClickEvent();
		// Progress is static, so values from an earlier dialog would leak in without this reset;
		// getActivityProgress skips any activity already at 100.
		initProgressAndFlags(); // reset progress

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOrLoginToFacebook();
            }
        });

		// Without extras, the id and thumbnail from the last dialog shown stay in place.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dialogThumbnail = bundle.getString("dialogThumbnail");
			dialogID = bundle.getInt("dialogID");
		}

		GA.stopSpeedTracking("UI:WLS", "TimeToShowWLS", "DialogID:" + dialogID);
		handler = new Handler();
	}

	/**
	 * Order matters: the activities must be loaded before their progress is read, and progress
	 * before updateDialogStatus and the button checks. The completion check runs from the image
	 * callback on both success and error, so it runs whether or not the thumbnail loads.
	 */
	private void refresh() {
		populateActivities(); // load watch, learn and speak activities
		getActivityProgress(); // gets activity progress
		updateDialogStatus();
		if (!lastDialogOnList) {
            showFBShareButtonIfCompletedVideo();
			showNextVideoButtonAfterCaching(); // flag for nextvideo
		}
		ImageHelper.loadFromURI(activity, video_thumbnail, dialogThumbnail, false, new com.squareup.picasso.Callback() {

			@Override
			public void onSuccess() {
				requestAndPrepareNextAction();
			}

			@Override
			public void onError() {
				requestAndPrepareNextAction();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		manageActionBar();
		handleActionBarTitleClickEvent();
		// Runs on every resume, so progress made in a child activity shows once the user returns.
		refresh();
		Session session = Session.getActiveSession();
		// Reports the current session state once on resume, since state changes made while the
		// screen was hidden did not reach this screen.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
        uiHelper.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
        // Drops the callback that the reauthorization branch of onActivityResult adds.
        Session.getActiveSession().removeCallback(sessionStatusCallback);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        uiHelper.onDestroy();
        ProgressEventQueueHelper.queueSessionPlayerClosed(this);
        setIsFrom1234Activity(false);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        uiHelper.onSaveInstanceState(savedInstanceState);
		Session session = Session.getActiveSession();
		// Stores the Facebook session so openFacebookSessionIfCached can restore it from the saved
		// state.
		Session.saveSession(session, savedInstanceState);
	}

	/**
	 * Hides the button first. Caching starts only when navigation returns a next id that differs
	 * from the current one; otherwise the dialog counts as last on the list. The button appears
	 * only after the latch opens.
	 */
	private void showNextVideoButtonAfterCaching() {
		if (Config.getEnableNextVideo(this)) {
			showNextButton(false);
			Integer nextNextId = getNextId(dialogID);
			// The null test comes first because comparing the Integer with the int dialogID
			// unboxes it.
			if ((nextNextId != null) && (nextNextId != dialogID)) {
				latch = new CountDownLatch(CACHE_THREAD_COUNT);
				Loader.cacheMediaForDialog(activity, dialogID, latch);
				ShowNextButtonAfterCache showButtonLoader = new ShowNextButtonAfterCache();
				showButtonLoader.execute(latch);
			} else {
				lastDialogOnList = true;
			}
		}
	}

	/**
	 * The message starts hidden and shows only at 100/100/100; for example, 100/100/80 leaves it
	 * hidden.
	 */
	void requestAndPrepareNextAction() {
		UITools.hide(video_complete_message);
		if ((watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100)) {
			UITools.show(video_complete_message);
			UITools.bringToFront(video_complete_message);
			showCompleteMessageIfCompletedVideo();
            showFBShareButtonIfCompletedVideo();
            recordWlsCompleted();
		}
	}
	
	/**
	 * Runs only while app review is enabled and not yet done. The id is added only when it is
	 * absent from the stored list, so repeat completions do not duplicate it.
	 */
	private void recordWlsCompleted() {
		if (Config.getEnableAppReview(this) && !prefs.isAppReviewed()) {
			List<Integer> ids = ECStringUtils.csvToIntArray(prefs.getWlsCompletedDialogIds());
			if (!ids.contains(dialogID)) {
				ids.add(dialogID);
				prefs.setWlsCompletedDialogIds(ECStringUtils.arrayToCsv(ids));
			}
		}
	}

	private static void showCompleteMessageIfCompletedVideo() {
		UITools.show(activity, R.id.video_complete_message);
		UITools.bringToFront(activity, R.id.video_complete_message);
	}

    /**
     * When Facebook sharing is disabled, the button's visibility is left unchanged.
     */
    private void showFBShareButtonIfCompletedVideo() {
        if(Config.getEnableFacebookShare(this))
        {
            if ((watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100)) {
                UITools.show(activity, R.id.btnFacebook);
                UITools.bringToFront(activity, R.id.btnFacebook);
            }
            else {
                UITools.hide(activity, R.id.btnFacebook);
            }
        }
    }

	private void initProgressAndFlags() {
		watchProgress = 0;
		learnProgress = 0;
		speakProgress = 0;
	}

	@Click
	void nextvideo_button() {
		GetNextDialog getNextDialog = new GetNextDialog();
		getNextDialog.execute();
	}

	/**
	 * Opens only when there is a connection or the dialog is cached. Traces: watch 100 and learn
	 * 40 opens learn; 100/100/50 opens speak; 100/100/100 replays watch; watch below 100 opens
	 * watch.
	 */
	@Click
	void video_desc_container() {
		if (!NetworkHelper.verifyConnection(this) && !ModelHelper.isDialogCached(this, dialogID)) {
			toast(getString(R.string.loading_error_general));
		} else {
			getActivityProgress();
			if ((watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100)) {
				runActivity(watchActivity);
			} else if ((watchProgress == 100) && (learnProgress != 100)) {
				runActivity(learnActivity);
			} else if ((watchProgress == 100) && (learnProgress == 100)) {
				runActivity(speakActivity);
			} else {
				runActivity(watchActivity);
			}
		}
	}

	/**
	 * The parameter hides the static field, so the class-qualified activity is used for the
	 * Context. A null activity gets a toast. When the paywall is hit and the activity is not the
	 * watch one, the screen finishes with result 2. Otherwise the start is tracked and the
	 * activity's action is run.
	 */
	private void runActivity(Models.ECActivity activity) {
		if (activity == null) {
			toast("Activity unavailable, please try again later.");
		} else {
			// Paywall code
			if (AccountAccess.isPayWallHit(DialogDetailActivity.activity, dialogID) && !activity.isDialogWatch(DialogDetailActivity.activity)) {
				setResultAndFinish(2);
			} else {
				GA.trackEvent("WLS", "1:Android.PlayerMode.START", screenName(activity) + ":Thumb/Auto", "DialogId", dialogID);
				AbstractDialogAction action = (AbstractDialogAction) activity.getAction(DialogDetailActivity.activity);
				action.run(DialogDetailActivity.activity);
			}
		}
	}

	/**
	 * Each lookup is guarded on its own, so one failure nulls only that activity; runActivity
	 * treats a null as unavailable.
	 */
	private void populateActivities() {
		try {
			watchActivity = Content.getWatchActivity(activity, dialogID);
		} catch (Exception e) {
			watchActivity = null;
		}
		try {
			learnActivity = Content.getLearnActivity(activity, dialogID);
		} catch (Exception e) {
			learnActivity = null;
		}
		try {
			speakActivity = Content.getSpeakActivity(activity, dialogID);
		} catch (Exception e) {
			speakActivity = null;
		}
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	/**
	 * Returns false without launching when the dialog has no watch, learn and speak activities; a
	 * null bundle checks dialog id 0. The context is cast to Activity so the launch can use
	 * startActivityForResult.
	 */
	public static boolean start(Bundle bundle, Context context) {
		boolean isOk = true;
		int dialogId = 0;
		if (bundle != null) {
			dialogId = bundle.getInt("dialogID");
		}

		if (!Content.hasWLSActivities(context, dialogId)) {
			isOk = false;
		} else {
			Intent intent = IntentHelper.getIntentForClass(context, DialogDetailActivity_.class).putExtras(bundle);
			((Activity) context).startActivityForResult(intent, 1);
		}
		return isOk;
	}

	public void setResultAndFinish(int res) {
		setResult(res, null);
		finish();
	}

	@Override
	public int getDialogId() {
		return dialogID;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) { // 1 is the request code used in start()
			// Runs for every result under request code 1, including a cancel.
			updateDialogAccessTime();
			if (resultCode != RESULT_CANCELED) {
				if (resultCode == RESULT_OK) {
					autoStartNextActivity(data.getStringExtra(VideoPlayerActivity.EXTRA_PLAYER_MODE));
				} else if (resultCode == 102) {
                    shareOrLoginToFacebook();
                } else if (resultCode == VideoPlayerActivity.RESULT_PLAY_AGAIN) {
					populateActivities();

					// The flag is set before relaunching; the replay uses the same mode the player
					// reported, and an unknown mode does nothing.
					VideoPlayerActivity.FORCE_NEXT_PREROLL = true;
					String playerMode = data.getStringExtra(VideoPlayerActivity.EXTRA_PLAYER_MODE);
					if (playerMode.equalsIgnoreCase("WATCH")) {
						runActivity(watchActivity);
					} else if (playerMode.equalsIgnoreCase("LEARN")) {
						runActivity(learnActivity);
					} else if (playerMode.equalsIgnoreCase("SPEAK")) {
						runActivity(speakActivity);
					}
				}
			}
		} else if (requestCode == FacebookUtils.REAUTH_ACTIVITY_CODE){
            // Clears the pending reauthorization and attaches the status callback before the
            // session handles the result.
            FBConstants.pendingPublishReauthorization = false;
            Session.getActiveSession().addCallback(sessionStatusCallback);
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
        else {
            // Other request codes go to UiLifecycleHelper, which reports share-dialog results. A
            // success toast appears only when the native dialog completed with the post gesture.
            uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    Log.e(DialogDetailActivity.class.getName(),String.format("Error: %s", error.toString()));
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                    if (FacebookDialog.getNativeDialogDidComplete(data) &&
                            FacebookDialog.getNativeDialogCompletionGesture(data).equals("post") ) {
                        toast(activity.getResources().getString(R.string.shared_successful));
                    }
                }
            });
            Session.getActiveSession().onActivityResult(DialogDetailActivity.activity, requestCode, resultCode, data);
    }
	}

	/**
	 * Chooses what follows a finished player run. All three at 100 refreshes to show completion.
	 * Otherwise the first matching branch runs, and the last two branches join an && with an || by
	 * precedence. Traces: mode WATCH with watch 100 and learn 30 opens learn; mode WATCH with
	 * watch 60 and learn 30 falls to the fourth branch and opens learn; mode LEARN with learn 100
	 * and speak 0 opens speak.
	 */
	private void autoStartNextActivity(String playerMode) {
		if ((watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100)) {
			refresh();
		} else if (!playerMode.equals("LEARN") && (watchProgress == 100) && (learnProgress != 100)) {
			runActivity(learnActivity);
		} else if (!playerMode.equals("SPEAK") && (learnProgress == 100) && (speakProgress != 100)) {
			runActivity(speakActivity);
		} else if (playerMode.equals("WATCH") && (learnProgress != 100)
				|| ((watchProgress == 100) && (speakProgress == 100))) {
			runActivity(learnActivity);
		} else if (playerMode.equals("LEARN") && (speakProgress != 100)
				|| ((learnProgress == 100) && (watchProgress == 100))) {
			runActivity(speakActivity);
		} else {
			runActivity(watchActivity);
		}
	}

	/**
	 * Returns null when no navigation callback is registered or it returns no ids.
	 */
	private static Integer getNextId(int currentId) {
		DialogNavigation.DialogCallback callback = DialogNavigation.getCallback();
		if (callback != null) {
			DialogNavigation.DialogNavigationIds dialogNavigationIds = callback.getNextAndPreviousDialogIds(activity.getApplicationContext(), currentId);
			if (dialogNavigationIds != null) {
				return dialogNavigationIds.getNext();
			}
		}
		return null;
	}

	private static int getProgress(Models.ECActivity activity) {
		return ProgressUtils.getProgress(DialogDetailActivity.activity, activity);
	}

	/**
	 * Reads each loaded activity's progress unless it already holds 100. The first read that
	 * returns 100 also records the activity state as COMPLETE; later calls skip that activity
	 * until initProgressAndFlags resets it.
	 */
	private static void getActivityProgress() {
		if (watchActivity != null) {
			if (watchProgress != 100) {
				watchProgress = getProgress(watchActivity);
				if (watchProgress == 100) {
					InternalProgress.setProgress(DialogDetailActivity.activity, watchActivity, "ActivityState",
							"COMPLETE");
				}
			}
		}

		if (learnActivity != null) {
			if (learnProgress != 100) {
				learnProgress = getProgress(learnActivity);
				if (learnProgress == 100) {
					InternalProgress.setProgress(DialogDetailActivity.activity, learnActivity, "ActivityState",
							"COMPLETE");
				}
			}
		}

		if (speakActivity != null) {
			if (speakProgress != 100) {
				speakProgress = getProgress(speakActivity);
				if (speakProgress == 100) {
					InternalProgress.setProgress(DialogDetailActivity.activity, speakActivity, "ActivityState",
							"COMPLETE");
				}
			}
		}
	}

	/**
	 * this displays a progress dialog and load next video asynchronously
	 * 
	 */
	private class GetNextDialog extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.loading_video));
		}

		@Override
		protected Integer doInBackground(String... args) {
			Integer status;
			Integer nextId = getNextId(dialogID);
			if (nextId == null) {
				status = LOAD_NEXT_VIDEO_DO_NOTHING;
			} else {
				int next = nextId;
				if (next <= 0) {
					status = LOAD_NEXT_VIDEO_DO_NOTHING;
				} else {
					nextDialog = null;
					if (next != dialogID) {
                        try {
                            nextDialog = Content.getDialogWithActivities(DialogDetailActivity.this, next);
                        } catch (AuthenticationException authException)
                            {authException.printStackTrace(); status = LOAD_NEXT_VIDEO_DO_NOTHING; return status;}
					}
					if (nextDialog == null) {
						status = LOAD_NEXT_VIDEO_FAILED;
					} else if (!Content.hasWLSActivities(DialogDetailActivity.this, nextDialog.getId())) {
						status = LOAD_NEXT_VIDEO_FAILED;
					} else {
						Integer nextnext = getNextId(nextId);
						// Integer compared with int unboxes, so a null nextnext is checked first.
						if (nextnext != null && nextnext == next) {
							lastDialogOnList = true;
							showNextButton(false);
						}
						status = LOAD_NEXT_VIDEO_SUCCESSFUL;
					}
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The statuses are compared by intValue, since Integer objects are not compared by
			// identity here.
			if (result.intValue() == LOAD_NEXT_VIDEO_FAILED.intValue()){
				showNextButton(false);
				toast(getString(R.string.loading_error_general));
			}
			else if (result.intValue() == LOAD_NEXT_VIDEO_SUCCESSFUL.intValue()) {
				// The id and thumbnail are swapped before the reset and refresh, so refresh loads
				// the new dialog's activities.
				dialogThumbnail = nextDialog.getThumbnailPath();
				dialogID = nextDialog.getId();
				initProgressAndFlags();
				buttonsFragment.refresh(); //Refreshes VideoButtons area
				refresh(); //Refreshes remaining activity
			}
			hideLoading();
		}
	}

	/**
	 * Waits until media caching finishes, then shows the next video button if the video is completed
	 * 
	 */

	private class ShowNextButtonAfterCache extends AsyncTask<CountDownLatch, Void, Boolean> {

		@Override
		protected Boolean doInBackground(CountDownLatch... latchs) {
			try {
				latchs[0].await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// lastDialogOnList is checked again here because GetNextDialog may have set it while
			// this task waited.
			if (result && !lastDialogOnList && isVideoCompleted()) {
			    showNextButton(true);
			}
		}
	}

	/**
	 * Re-reads progress before testing, so the result reflects the stored progress.
	 */
	public static boolean isVideoCompleted() {
	    getActivityProgress();
	    return (watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100);
	}

	private void showNextButton(boolean show) {
	    if (show) {
    		UITools.show(nextvideo_button);
    		UITools.bringToFront(nextvideo_button);
	    }
	    else {
	        UITools.softHide(nextvideo_button);
	    }
	}

	/**
	 * Posts through the handler, so callers need not be on the UI thread.
	 */
	public static void toast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DialogDetailActivity.activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showLoading(final String msg) {
		// Any earlier loading dialog is dismissed before a new one is created.
		hideLoadingIfShowing();
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new ProgressDialog(DialogDetailActivity.this);
				loadingDialog.setMessage(msg);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
	}

	private void hideLoadingIfShowing() {
		if (loadingDialog != null) {
			hideLoading();
		}
	}

	private void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Matches by identity against the current static activities to label the analytics event.
	 */
	private String screenName(Models.ECActivity activity) {
	    if (activity == null) return "NULL";
	    if (activity == watchActivity) return "WATCH";
        if (activity == learnActivity) return "LEARN";
        if (activity == speakActivity) return "SPEAK";
        return "UNKNOWN";
	}

    /**
     * Status 1 is stored when all three are at 100, and 0 when any activity shows progress. With
     * no progress at all, nothing is written.
     */
    private static void updateDialogStatus() {
        ReflectionDB db = ReflectionDB.getInstance(activity);
        Models.Dialog d = (Models.Dialog) db.retrieveById(Models.Dialog.class, dialogID);
        if ((watchProgress == 100) && (learnProgress == 100) && (speakProgress == 100)) {
            d.setDialogStatus(1);
        } else if (ProgressUtils.isWatchHasProgress(activity, d) || ProgressUtils.isLearnHasProgress(activity, d)
                || ProgressUtils.isSpeakHasProgress(activity, d)) {
            d.setDialogStatus(0);
        } else {
            return;
        }
        try {
            db.updateById(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void updateDialogAccessTime() {
		ReflectionDB db = ReflectionDB.getInstance(this);
		Models.Dialog d = (Models.Dialog) db.retrieveById(Models.Dialog.class, dialogID);
		// Stores the current time in milliseconds as a string.
		d.setDateLastAccessed("" + System.currentTimeMillis());
		try {
			db.updateById(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void manageActionBar() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setIcon(null);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(getResources().getString(R.string.back));

		// For use with Light color scheme.
		setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
	}

	private void handleActionBarTitleClickEvent() {
		int title;
		// Below API 11 the title view has an app resource id; from API 11 on, its id is looked up
		// by name among the android ids.
		if (Build.VERSION.SDK_INT < 11) {
			title = R.id.action_bar_title;
		} else {
			title = getResources().getIdentifier("action_bar_title", "id", "android");
		}
		TextView actionbarTitle = (TextView) findViewById(title);
		actionbarTitle.setClickable(true);
		actionbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    public void shareDialogToFacebook(){
        // Runs on the UI thread and reads the dialog's URL, thumbnail URL and name from the
        // database for the share.
        DialogDetailActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReflectionDB db = ReflectionDB.getInstance(DialogDetailActivity.activity);
                Models.Dialog d = (Models.Dialog) db.retrieveById(Models.Dialog.class, dialogID);
                String url = d.getDialogURL();
                String thumbnailUrl = d.getThumbnailURL();
                String name = d.getName();
                fbUtils.shareToFacebook(DialogDetailActivity.activity,uiHelper, url, thumbnailUrl, GENERIC_POINT_TOTAL, name);
            }
        });
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
            if (session != null && session.isOpened()) {
                Log.d(DialogDetailActivity.class.getName(), "Session is opened");
            } else if (state.isClosed()) {
                Log.d(DialogDetailActivity.class.getName(), "Session is closed");
            }
    }

    /**
     * Acts only when no session is active. It restores the session from saved state, or else
     * creates a new one, makes it active, and opens it for reading only when a cached token was
     * loaded.
     */
    private void openFacebookSessionIfCached(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, sessionStatusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this)
                        .setCallback(sessionStatusCallback));
            }
        }
    }

    /** This is to launch Facebook Login or Share Dialog */
    private void shareOrLoginToFacebook(){
        // A logged-in user shares at once; otherwise the login fragment is created if needed and
        // bound to the current activity before login starts.
        if (fbUtils.isUserLoggedInToFacebook(activity)) {
            shareDialogToFacebook();
        } else {
            if(facebookLoginFragment==null)
            {
                facebookLoginFragment = new FacebookLoginFragment();
            }
            facebookLoginFragment.setActivity(DialogDetailActivity.activity);
            facebookLoginFragment.beginLoginToFacebook();
        }
    }

    private void setSessionTimeKey(String timeKey){ prefs.setSessionTimeKey(timeKey); }

    private void setIsFrom1234Activity(boolean is1234Activity){ prefs.setIs1234Activity(is1234Activity);}

    /**
     * Sends every session state change to onSessionStateChange, which only logs whether the
     * session opened or closed.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }
}
