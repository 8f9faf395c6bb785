package com.galteren.android.core.video.fragments;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.VideoPlayerActivity;

/**
 * The video area of the old player (VideoPlayerFragment_ binds its views): plays the dialog's
 * video one line at a time, telling the player when a line has played to its end, shows the
 * record / compare controls and the score in speak mode, and the post-roll at the end.
 */
public class VideoPlayerFragment extends Fragment {

	/** How often the playing position is checked against the line's end. */
	static final int POSITION_POLL_MS = 100;

	View playButton;
	View loading;
	View speakSmallComp;
	View recordButton;
	View compareButton;
	View playAgain;
	View cc;
	View speakSmallRec;
	VideoView videoView;
	TextView end_time;
	TextView bigText;
	TextView counter_text;
	TextView speak_grade_text;
	TextView start_time;
	ImageView speak_result;
	LinearLayout speak_grade;

	/**
	 * Bound to the main looper so the watcher can touch the VideoView, and so showCompletePostRoll
	 * can reach the UI thread from postRoll.
	 */
	private final Handler lineHandler = new Handler(Looper.getMainLooper());
	private InternalModels.Line line;
	private boolean playing = false;
	private String videoUrl;

	/**
	 * Polls every POSITION_POLL_MS while playing and stops itself at the line's end or once
	 * playing is cleared.
	 */
	private final Runnable lineWatcher = new Runnable() {
		@Override
		public void run() {
			// A pause between the post and the run clears playing, so a stale run ends here.
			if (!playing || line == null) {
				return;
			}
			setPosition();
			// Positions are in ms. Playback can run up to about one poll period past the end
			// before it is paused.
			if (videoView.getCurrentPosition() >= line.getEndTime()) {
				// Stopped before the player hears onLineEnd, so the player may start the next line
				// from that callback.
				playing = false;
				videoView.pause();
				VideoPlayerActivity player = getPlayer();
				if (player != null) {
					player.onLineEnd();
				}
			} else {
				lineHandler.postDelayed(this, POSITION_POLL_MS);
			}
		}
	};

	protected void afterViews() {
		UITools.hide(playAgain);
		UITools.hide(speak_grade);
		hideRecordingControls();
	}

	/**
	 * Null when detached. playAgainButton and doneButton use it without checking.
	 */
	private VideoPlayerActivity getPlayer() {
		return (VideoPlayerActivity) getActivity();
	}

	public void setVideo(String url) {
		videoUrl = url;
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
		}
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/** Plays the line from its start; the player hears onLineEnd when its end is reached. */
	public void playLine(InternalModels.Line line) {
		this.line = line;
		UITools.hide(playAgain);
		UITools.hide(speak_grade);
		// A null line only hides the post-roll and grade; the video is left as it was.
		if (line == null) {
			return;
		}
		start_time.setText(ECStringUtils.formatTime(line.getStartTime()));
		end_time.setText(ECStringUtils.formatTime(line.getEndTime()));
		// Seek before start so playback begins at the line's start.
		videoView.seekTo(line.getStartTime());
		resume();
	}

	private void resume() {
		playing = true;
		videoView.start();
		// Removing first means repeated resume calls never run two watchers at once.
		lineHandler.removeCallbacks(lineWatcher);
		lineHandler.postDelayed(lineWatcher, POSITION_POLL_MS);
	}

	public void pause() {
		playing = false;
		lineHandler.removeCallbacks(lineWatcher);
		videoView.pause();
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Play / pause of the line being played. */
	void playButton() {
		if (playing) {
			pause();
		} else if (line != null) {
			resume();
		}
	}

	/** Closed caption: the line's translation on or off. */
	void cc() {
		VideoPlayerActivity player = getPlayer();
		if (player != null) {
			player.transcriptToggleTranslation();
		}
	}

	void playAgainButton() {
		getPlayer().playAgain();
	}

	void doneButton() {
		getPlayer().done();
	}

	/** Shows where the video is in the line. */
	public void setPosition() {
		if (line != null) {
			// Time since the line's start, clamped at 0 while the seek has not landed: at 12300 ms
			// in a line starting at 12000 ms this shows 300 ms.
			counter_text.setText(ECStringUtils.formatTime(Math.max(0, videoView.getCurrentPosition() - line.getStartTime())));
		}
	}

	public void hideRecordingControls() {
		UITools.hide(recordButton);
		UITools.hide(compareButton);
		UITools.hide(speakSmallRec);
		UITools.hide(speakSmallComp);
	}

	public void showRecordingControls() {
		UITools.show(recordButton);
		UITools.show(speakSmallRec);
		// Compare is offered only once a speak result exists for this line; -1 is the key used
		// when there is no line.
		UITools.setVisibility(compareButton, getPlayer() != null && getPlayer().getSpeakResults().containsKey(line == null ? -1 : line.getId()));
		// Follows the compare button, so it must be set after it.
		UITools.setVisibility(speakSmallComp, compareButton.getVisibility() == View.VISIBLE);
	}

	/** While recording only the stop button is offered. */
	public void recordStarted() {
		hideRecordingControls();
		UITools.hide(speak_grade);
		bigText.setText(R.string.ec_old_recording);
		UITools.show(bigText);
	}

	public void setVuLevel(int level) {
		if (loading != null) {
			// The level is clamped to 0..100 and mapped to alpha 0..1, so 40 gives 0.4.
			loading.setAlpha(Math.min(100, Math.max(0, level)) / 100f);
		}
	}

	/** Shows the speak result of the line; a perfect line gets the star. */
	public void updateText(String status, boolean perfect) {
		UITools.hide(bigText);
		speak_grade_text.setText(status);
		speak_result.setImageResource(perfect ? R.drawable.ec_star_sparkle : R.drawable.ec_icon_speak_done);
		UITools.show(speak_grade);
	}

	/**
	 * Runs after the last line (off the UI thread): stores the mode's completion and shows the
	 * matching post-roll.
	 */
	public void postRoll() {
		VideoPlayerActivity player = getPlayer();
		if (player == null) {
			return;
		}
		// Read before completeMode stores the completion, so it tells whether the mode had already
		// been completed.
		boolean alreadyTaken = VideoPlayerActivity.STATE_COMPLETE.equals(
				Progress.getProgress(player, player.getECActivity(), "ActivityState"));
		player.completeMode();
		if (player.isModeComplete()) {
			showCompletePostRoll(player, alreadyTaken);
		} else {
			showIncompletePostRoll(player, player.getQuizzableWordCount(), player.getWordsTakenCount(), player.getPlayerMode());
		}
	}

	/** The mode was finished: a message and the buttons to play again or go on. */
	public void showCompletePostRoll(final VideoPlayerActivity vpAct, final boolean isVideoAlreadyTaken) {
		// Posted to the UI thread because postRoll runs off it.
		lineHandler.post(new Runnable() {
			@Override
			public void run() {
				String mode = vpAct.getPlayerMode();
				bigText.setText(vpAct.getString(isVideoAlreadyTaken ? R.string.ec_old_postroll_repeated
						: R.string.ec_old_postroll_complete, mode.toLowerCase()));
				showPostRoll();
			}
		});
	}

	/** Some of the mode is left to do; learn mode shows how many words were answered. */
	public void showIncompletePostRoll(VideoPlayerActivity vpAct, int numberOfQuizzableWords, int numberOfWordsTaken,
			String playerMode) {
		// Learn mode shows answered against quizzable words, e.g. 3 of 8.
		if ("LEARN".equals(playerMode)) {
			bigText.setText(vpAct.getString(R.string.ec_old_postroll_learn_incomplete, numberOfWordsTaken,
					numberOfQuizzableWords));
		} else {
			bigText.setText(vpAct.getString(R.string.ec_old_postroll_incomplete, playerMode.toLowerCase()));
		}
		showPostRoll();
	}

	private void showPostRoll() {
		// Stopping the watcher here means no further onLineEnd reaches the player.
		pause();
		hideRecordingControls();
		UITools.show(bigText);
		UITools.show(playAgain);
		// Keeps play-again above the video.
		UITools.bringToFront(playAgain);
	}

	public String getBigText() {
		return bigText.getText().toString();
	}

	public String getSpeakGradeText() {
		return speak_grade_text.getText().toString();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback and the polling when the fragment leaves the screen.
		pause();
	}
}
