/*
 * Fills the dialog detail screen's mode buttons and video details. On each resume it builds an
 * ActivityHolder for the host's dialog id, writes the title, duration, difficulty and view count
 * into the host activity's views, and sets up the watch, learn and speak buttons with an icon,
 * text, progress, points and a highlight. Each button carries its ECActivity as its tag. A click,
 * or a call to watch(), learn() or speak(), goes through doAction, which logs an analytics event
 * and then either ends the host with result 2 when the paywall is hit or runs the activity's
 * action. The holder and button fields are filled by refresh, so the other methods rely on it
 * having run.
 */
package com.galteren.android.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.activity.DialogDetailActivity;
import com.galteren.android.core.activity.IDialogContainer;
import com.galteren.android.core.data.ActivityHolder;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractDialogAction;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.LibUtils;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ProgressUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.PlayerPM;
import com.galteren.android.core.video.fragments.AbstractVideoFragment;
import com.galteren.android.core.video.widget.PlayerModeLayout;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

@EFragment(resName = "ec_mode_buttons")
public class VideoButtonsFragment extends AbstractVideoFragment
{
	/**
	 * Rebuilt on every refresh and null until the first one, so watch(), learn(), speak() and
	 * getSpeakGrade() need onResume to have run first.
	 */
	private ActivityHolder activityHolder = null;

	private PlayerModeLayout learn;
	private PlayerModeLayout watch;
	private PlayerModeLayout speak;

	private final View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click is refused with a toast only when the host is a DialogDetailActivity, there
			// is no connection and the dialog is not cached; any other host skips these checks.
			if (getActivity() instanceof DialogDetailActivity && !NetworkHelper.verifyConnection(getActivity()) && !ModelHelper.isDialogCached(getActivity(), ((DialogDetailActivity) getActivity()).getDialogId())) {
				Toast.makeText(getActivity(), getString(R.string.loading_error_general), Toast.LENGTH_SHORT).show();
			} else {
				// The tag holds the ECActivity stored by updateButton.
				doAction(getActivity(), (ECActivity) v.getTag());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ec_mode_buttons, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * The host activity must implement IDialogContainer, or the cast fails. Views are found
	 * through the activity, not through this fragment's own root view.
	 */
	public void refresh() {
		Activity activity = getActivity();
		IDialogContainer dialogInt = (IDialogContainer) activity;
		Dialog dialog = (Dialog) ReflectionDB.getInstance(getActivity()).retrieveById(Dialog.class, dialogInt.getDialogId());

		boolean isWatchNext = false, isLearnNext = false, isSpeakNext = false;
		activityHolder = new ActivityHolder(activity, dialogInt.getDialogId(), true, true, true);
		
		initDetails(dialog);
		// Passing null asks for the first incomplete activity; whichever mode equals it is
		// highlighted below.
		ECActivity next = activityHolder.getNextIncompleteActivity(null);

		ECActivity ecWatchAct = activityHolder.getWatch();
		if (ecWatchAct != null && ecWatchAct.equals(next)) {
			isWatchNext = true;
		}

		ECActivity ecLearnAct = activityHolder.getLearn();
		if (ecLearnAct != null && ecLearnAct.equals(next)) {
			isLearnNext = true;
		}

		ECActivity ecSpeakAct = activityHolder.getSpeak();
		if (ecSpeakAct != null && ecSpeakAct.equals(next)) {
			isSpeakNext = true;
		}

		watch = (PlayerModeLayout) activity.findViewById(R.id.watch_only);
		// A button is highlighted only when its mode is next and not finished. For example, if
		// watch is next at progress 40 it gets the selected background; at 100 it falls back to
		// the plain one.
		if (isWatchNext && activityHolder.getWatchProgress() != 100) {
			setBackground(watch, R.drawable.ec_watch_mode_selected_state);
		} else {
			setBackground(watch, R.drawable.ec_mode_button_bg);
		}
		updateButton(watch, activityHolder.getWatch(), R.drawable.watch_icon, getString(R.string.watch_video), activityHolder.getWatchProgress(), getCoinPoints("WATCH"), null);

		learn = (PlayerModeLayout) activity.findViewById(R.id.learn_only);
		if (isLearnNext && activityHolder.getLearnProgress() != 100) {
			setBackground(learn, R.drawable.ec_learn_mode_selected_state);
		} else {
			setBackground(learn, R.drawable.ec_mode_button_bg);
		}
		// This is left null or set to true, never false. It is true when learn progress reads 0
		// but ProgressUtils reports earlier learn progress for this dialog.
		Boolean isLearnModeHasWrongAnswers = null;
		if(activityHolder.getLearnProgress() == 0 && ProgressUtils.isLearnHasProgress(getActivity(), dialog)){
			isLearnModeHasWrongAnswers = true;
		}
		
		updateButton(learn, ecLearnAct, R.drawable.learn_icon, getString(R.string.learn_video), activityHolder.getLearnProgress(), getCoinPoints("LEARN"), isLearnModeHasWrongAnswers);

		speak = (PlayerModeLayout) activity.findViewById(R.id.speak_only);
		if (isSpeakNext && activityHolder.getSpeakProgress() != 100) {
			setBackground(speak, R.drawable.ec_speak_mode_selected_state);
		} else {
			setBackground(speak, R.drawable.ec_mode_button_bg);
		}
		updateButton(speak, ecSpeakAct, R.drawable.speak_icon, getString(R.string.speak_video), activityHolder.getSpeakProgress(), getCoinPoints("SPEAK"), null);
		// Must run after speak is looked up above, because it writes to that view.
		setSpeakGrade();
	}
	
	@SuppressLint("NewApi")
	private void setBackground(View view, int drawableId) {
		Drawable d = getResources().getDrawable(drawableId);
		// setBackground exists from Jelly Bean on; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			view.setBackground(d);
		} else{
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * A mode with no ECActivity is hidden. Otherwise the button gets its details, the activity as
	 * a tag for buttonClick, and the shared listener.
	 */
	private void updateButton(PlayerModeLayout button, ECActivity act, int res, String modeText, int progress, int progratio, Boolean isLearnModeHasWrongAnswers) {
		if (button == null || act == null) {
			button.setVisibility(View.GONE);
		} else {
			PlayerPM pm = getPlayerPM();
			if (LibUtils.isTablet(getActivity()) && pm != null) {
				AbstractDialogAction action = (AbstractDialogAction) act.getAction(getActivity());
			}
			button.setDetails(res, modeText, progress, progratio, isLearnModeHasWrongAnswers);
			button.setTag(act);
			button.setOnClickListener(buttonClick);
		}
	}

	private void setSpeakGrade() {
		// A grade is shown only once speak is complete; passing null clears it.
		if (activityHolder.isSpeakComplete()) {
			speak.setSpeakGrade(getSpeakGrade());
		} else {
			speak.setSpeakGrade(null);
		}
	}

	/**
	 * Reads activityHolder, so refresh must have run first.
	 */
	public String getSpeakGrade() {
		return Progress.getLetterGrade(getActivity(), activityHolder.getSpeak());
	}

	/**
	 * Set video details
	 */
	private void initDetails(Dialog dialog) {
		Activity activity = getActivity();
		TextView videoTitle = (TextView) activity.findViewById(R.id.video_title);
		TextView videoDifficultyLevel = (TextView) activity.findViewById(R.id.video_difficulty);
		ImageView videoDifficultyIcon = (ImageView) activity.findViewById(R.id.difficultyIcon);
		TextView videoViews = (TextView) activity.findViewById(R.id.video_views);
		TextView videoDuration = (TextView) activity.findViewById(R.id.video_duration);
		// Stays empty unless difficulty is shown, so the separator appears only when difficulty
		// text sits before the view count.
		String viewsDivider = "";

		videoTitle.setText(dialog.getName());
		videoTitle.setSelected(true);

		videoDuration.setText(ECStringUtils.formatTime(ECStringUtils.parseStringTimeToLong(dialog
				.getDuration())));

		if (Config.isShowDifficultyLevel(getActivity())) {
			videoDifficultyLevel.setText(ECStringUtils.getDifficultyString(activity, dialog.getDifficulty()));
			videoDifficultyIcon.setImageResource(UITools.getDifficultyDrawableRes(activity, dialog.getDifficulty()));
			viewsDivider = " |  ";
		} else {
			UITools.hide(videoDifficultyLevel);
			UITools.hide(videoDifficultyIcon);
		}

		if (Config.isShowVideoViewsCount(getActivity())) {
			// With difficulty shown and 5 views, this is " |  " followed by the dialog_views
			// plural chosen for quantity 5.
			videoViews.setText(viewsDivider
					+ activity.getResources().getQuantityString(R.plurals.dialog_views,
							dialog.getViewCountsTotal(), dialog.getViewCountsTotal()));
		} else {
			UITools.hide(videoViews);
		}
	}

	/**
	 * The match ignores case: WATCH gives 10, LEARN 20, SPEAK 30, and any other mode 0.
	 */
	private int getCoinPoints(String mode) {
		int pts = 0;
		if (mode.equalsIgnoreCase("WATCH")) {
			pts = 10;
		} else if (mode.equalsIgnoreCase("LEARN")) {
			pts = 20;
		} else if (mode.equalsIgnoreCase("SPEAK")) {
			pts = 30;
		}

		return pts;
	}

	/**
	 * Watch dialog
	 */
	public void watch() {
		// Like learn() and speak(), this uses the holder built by the last refresh.
		doAction(getActivity(), activityHolder.getWatch());
	}

	/**
	 * Learn dialog
	 */
	public void learn() {
		doAction(getActivity(), activityHolder.getLearn());
	}

	/**
	 * Speak dialog
	 */
	public void speak() {
		doAction(getActivity(), activityHolder.getSpeak());
	}

	/**
	 * Logs the start event first. If the paywall blocks the dialog and act does not report
	 * isDialogWatch, the host is cast to DialogDetailActivity and finished with result 2;
	 * otherwise the play timer starts and the action runs.
	 */
	private void doAction(Activity context, ECActivity act) {
		Log.i("TIMING1", "START VIDEO PREPARED");
		AbstractDialogAction action = (AbstractDialogAction) act.getAction(context);
		GA.trackEvent("WLS", "1:Android.PlayerMode.START", action.getPlayerMode() + ":Button", "DialogId", act.getChildId());
		
		if (AccountAccess.isPayWallHit(context, act.getChildId()) && !act.isDialogWatch(context)) {
			((DialogDetailActivity) context).setResultAndFinish(2);
		} else {
			GA.startSpeedTracking("TimeToStartPlaying");
			// On tablets, transitions are zeroed around the action and the host finishes after
			// launching it; on phones the host stays open.
			if (LibUtils.isTablet(context)) {
				// No transition animations on tablets.
				context.overridePendingTransition(0,0);
				action.run(context);
				context.overridePendingTransition(0,0);
				context.finish();
			} else {
				action.run(context);
			}
		}
	}

	@UiThread
	void toastErrorMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
