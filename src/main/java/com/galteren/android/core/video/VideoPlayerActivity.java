package com.galteren.android.core.video;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galteren.android.core.audio.Recorder;
import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.activity.IDialogContainer;
import com.galteren.android.core.audio.RecordAudio;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.events.ProgressEventQueue;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.fragments.VideoButtonsFragment;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.ProgressUtils;
import com.galteren.android.core.video.fragments.SwipeableTranscriptAreaFragment;
import com.galteren.android.core.video.fragments.VideoPlayerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old player. Started by an AbstractDialogAction with the activity id and the player mode
 * ("activityId", "playerMode"), it plays the dialog line by line:
 * <ul>
 * <li>WATCH: every line plays through; each line seen is stored as watched.</li>
 * <li>LEARN: after a line with featured words plays, the player pauses and asks the user to type
 * each of them; right and wrong answers are stored per word, the line when all are answered.</li>
 * <li>SPEAK: after a line plays, the user records it; the recording is scored by the recognizer
 * and the score is stored for the line.</li>
 * </ul>
 * After the last line the post-roll shows; "play again" returns result 1, "done" RESULT_OK (-1),
 * both with the "playerMode" extra, which DialogDetailActivity reads.
 */
public class VideoPlayerActivity extends FragmentActivity implements IDialogContainer, PlayerPM.Holder {

	/** Set by the detail screen when a mode is replayed, so the next player starts with its preroll. */
	public static boolean FORCE_NEXT_PREROLL = false;

	/**
	 * The result Intent also carries EXTRA_PLAYER_MODE, so the caller knows which mode ended.
	 */
	public static final String EXTRA_ACTIVITY_ID = "activityId";
	public static final String EXTRA_PLAYER_MODE = "playerMode";
	/**
	 * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_PLAY_AGAIN = 1;
	/** Extra time to speak a line, past its own length. */
	public static final int POST_RECORD_TIME_MS = 2000;
	/**
	 * Stored as "ActivityState" for the activity, and as the watch and learn state of each line.
	 */
	public static final String STATE_COMPLETE = "COMPLETE";
	public static final String STATE_IN_PROGRESS = "IN_PROGRESS";

	ImageView transcriptLeftCarrot;
	ImageView transcriptRightCarrot;
	View indicator;
	protected SwipeableTranscriptAreaFragment transcriptFragment;
	protected VideoButtonsFragment buttonsFragment;
	protected VideoPlayerFragment videoFragment;

	protected PlayerPM pm;
	protected Models.ECActivity ecActivity;
	protected Models.Dialog dialog;
	protected boolean showPreroll;

	private final Handler uiHandler = new Handler();
	private long sessionTime;
	private int accountId;
	private RecordAudio recordAudio;
	private boolean recordingEnabled = true;
	private boolean swipeEnabled = true;
	private int vuLevel = 0;
	private File lastRecording;

	/** Learn mode: line id -> words (LineWord) the user has to type in that line. */
	private final Map<Integer, List<InternalModels.LineWord>> featuredWords = new HashMap<Integer, List<InternalModels.LineWord>>();
	/** Learn mode: line word id -> answered right. */
	private final Map<Integer, Boolean> learnAnswers = new LinkedHashMap<Integer, Boolean>();
	private InternalModels.LineWord askedWord;
	/** Speak mode: line id -> last result. */
	private final Map<Integer, SpeakResult> speakResults = new LinkedHashMap<Integer, SpeakResult>();
	/**
	 * Counts every line end in watch mode, replays included, so it can exceed the line count.
	 */
	private int watchedLines = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing extra gives id 0. Without an activity the dialog id is 0, the dialog is then
		// null, and afterViews closes the screen.
		int activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
		String mode = getIntent().getStringExtra(EXTRA_PLAYER_MODE);
		ReflectionDB db = ReflectionDB.getInstance(this);
		ecActivity = (Models.ECActivity) db.retrieveById(Models.ECActivity.class, activityId);
		int dialogId = ecActivity == null ? 0 : ecActivity.getChildId();
		dialog = (Models.Dialog) db.retrieveById(Models.Dialog.class, dialogId);
		pm = new PlayerPM(activityId, dialogId, mode);
		// The static flag is consumed: read once, then reset, so only this player sees it.
		showPreroll = FORCE_NEXT_PREROLL;
		FORCE_NEXT_PREROLL = false;
		// Fixed at creation. sessionKey derives every event's session key from it.
		sessionTime = System.currentTimeMillis();
		Models.Account account = AccountAccess.getCurrentAccount(this);
		accountId = account == null ? 0 : account.getId();
		// The fields are set before super.onCreate, so fragments created or restored there can
		// already reach pm.
		super.onCreate(savedInstanceState);
	}

	@Override
	public PlayerPM getPlayerPM() {
		return pm;
	}

	@Override
	public int getDialogId() {
		return pm.getDialogId();
	}

	public String getPlayerMode() {
		return pm.getPlayerMode();
	}

	public Models.ECActivity getECActivity() {
		return ecActivity;
	}

	/** Closed caption on the transcript (the line's translation). */
	public void transcriptToggleTranslation() {
		transcriptFragment.toggleTranslation();
	}

	/** The dialog's video. */
	public String getVideoUrl() {
		return dialog == null ? null : dialog.getDialogURL();
	}

	protected void afterViews() {
		// Without a dialog there is nothing to play; a toast shows and the screen closes.
		if (dialog == null) {
			toast(getString(R.string.loading_error_general));
			finish();
			return;
		}
		if (transcriptLeftCarrot != null) {
			transcriptLeftCarrot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// showLine ignores indexes outside the dialog and any change while swiping is
					// off.
					showLine(pm.getCurrentLineIndex() - 1);
				}
			});
		}
		if (transcriptRightCarrot != null) {
			transcriptRightCarrot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLine(pm.getCurrentLineIndex() + 1);
				}
			});
		}
		initFragments();
	}

	/** Reads the lines (and, for learn, the featured words) off the UI thread, then sets up the UI. */
	public void initFragments() {
		// The lines must be loaded first, because loadFeaturedWords walks pm.getLines().
		pm.loadLines(this, dialog);
		if (pm.isLearn()) {
			loadFeaturedWords();
		}
		// Marks the activity in progress on every open, replacing an earlier COMPLETE until
		// completeMode stores it again.
		InternalProgress.setProgress(this, ecActivity, "ActivityState", STATE_IN_PROGRESS);
		uiInit();
	}

	private void loadFeaturedWords() {
		ReflectionDB db = ReflectionDB.getInstance(this);
		// Featured words are matched to a line by line id and root word id. The break adds a word
		// once, even when several featured rows match it.
		List<InternalModels.FeaturedWord> featured = db.retrieveAll(InternalModels.FeaturedWord.class,
				new String[] { "activityId" }, new String[] { Integer.toString(pm.getActivityId()) }, null, false);
		featuredWords.clear();
		for (InternalModels.Line line : pm.getLines()) {
			List<InternalModels.LineWord> words = new ArrayList<InternalModels.LineWord>();
			for (AbstractModel m : line.getWords(this)) {
				InternalModels.LineWord word = (InternalModels.LineWord) m;
				for (InternalModels.FeaturedWord f : featured) {
					if (f.getLineId() == line.getId() && f.getWordRootId() == word.getRootWordId()) {
						words.add(word);
						break;
					}
				}
			}
			// Every line gets an entry, an empty list when it has no featured words.
			featuredWords.put(line.getId(), words);
		}
	}

	public void uiInit() {
		videoFragment.setVideo(getVideoUrl());
		// Recording stays off until a line ends in speak mode.
		setRecordingEnabled(false);
		showLine(0);
	}

	/** Shows the line at the index and plays it; an index outside the dialog is ignored. */
	public void showLine(int index) {
		// While swiping is off, every line change is ignored, including caret taps, replays and
		// the automatic advance.
		if (!swipeEnabled || !pm.setCurrentLineIndex(index)) {
			return;
		}
		refreshCarets();
		InternalModels.Line line = pm.getCurrentLine();
		transcriptFragment.showLine(line, pm.getCurrentLineIndex(), pm.getLineCount());
		videoFragment.hideRecordingControls();
		videoFragment.playLine(line);
	}

	private void refreshCarets() {
		if (transcriptLeftCarrot != null) {
			transcriptLeftCarrot.setVisibility(pm.hasPreviousLine() ? View.VISIBLE : View.INVISIBLE);
		}
		if (transcriptRightCarrot != null) {
			transcriptRightCarrot.setVisibility(pm.hasNextLine() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Called by the video fragment when the current line has played to its end.
	 */
	public void onLineEnd() {
		InternalModels.Line line = pm.getCurrentLine();
		if (line == null) {
			return;
		}
		if (pm.isWatch()) {
			// The count is raised before the event is queued, so the event includes this line.
			InternalProgress.setProgress(this, line, InternalModels.Line.WATCH_STATE_PROGRESS_NAME, STATE_COMPLETE);
			watchedLines++;
			trackSessionProgress();
			nextLineOrPostRoll();
		} else if (pm.isLearn()) {
			// A line without featured words, or with all of them answered, plays straight on.
			InternalModels.LineWord next = nextUnansweredWord(line);
			if (next == null) {
				nextLineOrPostRoll();
			} else {
				pauseCorrectLearnMode(next.getId());
			}
		} else if (pm.isSpeak()) {
			// Speak mode does not advance by itself; the user records, and then moves on with a
			// caret.
			setRecordingEnabled(true);
			videoFragment.showRecordingControls();
		}
	}

	private void nextLineOrPostRoll() {
		if (pm.hasNextLine()) {
			showLine(pm.getCurrentLineIndex() + 1);
		} else {
			// After the last line only the post-roll follows.
			videoFragment.postRoll();
		}
	}

	// ------------------------------------------------------------------ learn

	private InternalModels.LineWord nextUnansweredWord(InternalModels.Line line) {
		// Null when the line has no entry, for instance outside learn mode.
		List<InternalModels.LineWord> words = featuredWords.get(line.getId());
		if (words != null) {
			for (InternalModels.LineWord w : words) {
				if (!learnAnswers.containsKey(w.getId())) {
					return w;
				}
			}
		}
		return null;
	}

	/** Pauses the video at the word the user has to type. */
	public void pauseCorrectLearnMode(int wordId) {
		videoFragment.pause();
		learnModeTextEntryInternal(wordId);
	}

	/** Asks for the word with the given line word id in the transcript. */
	public void learnModeTextEntryInternal(int wordId) {
		// The asked word is always read fresh from the store by its LineWord id.
		askedWord = (InternalModels.LineWord) ReflectionDB.getInstance(this).retrieveById(InternalModels.LineWord.class, wordId);
		transcriptFragment.askWord(askedWord);
	}

	/** The word being asked in learn mode, or null. */
	public InternalModels.LineWord getAskedWord() {
		return askedWord;
	}

	/**
	 * Checks the typed word against the word asked (letters only, any case) and records the
	 * answer.
	 */
	public boolean checkLearnAnswer(String typed) {
		// With no question open, nothing is recorded and the answer counts as wrong.
		if (askedWord == null) {
			return false;
		}
		InternalModels.BaseWord base = (InternalModels.BaseWord) ReflectionDB.getInstance(this)
				.retrieveById(InternalModels.BaseWord.class, askedWord.getBaseWordId());
		// Both sides are trimmed and lower-cased, so "Hello " matches "hello". A missing base word
		// or missing input is wrong.
		boolean correct = base != null && typed != null
				&& normalize(typed).equals(normalize(base.getName()));
		// The typed input is kept on the word even when it is wrong.
		askedWord.setLearnModeInput(typed);
		InternalProgress.setProgress(this, askedWord, InternalModels.LineWord.LEARN_PROGRESS_NAME,
				correct ? Progress.States.GOOD : Progress.States.BAD);
		// Recorded before learnModeResult, which reads learnAnswers to pick the next word.
		learnAnswers.put(askedWord.getId(), correct);
		learnModeResult(correct, askedWord.getLineId());
		return correct;
	}

	private static String normalize(String s) {
		return ECStringUtils.removeEdgeSymbols(s.trim()).toLowerCase();
	}

	/**
	 * Shows the answer's result; once every featured word of the line is answered the line is
	 * stored as learned and the video plays on.
	 */
	public void learnModeResult(Boolean correct, int lineId) {
		// Cleared first, so a second check of the same question returns false.
		askedWord = null;
		transcriptFragment.showAnswer(correct);
		InternalModels.Line line = pm.getCurrentLine();
		// A result for a line that is no longer current asks nothing more and only plays on.
		if (line != null && line.getId() == lineId) {
			InternalModels.LineWord next = nextUnansweredWord(line);
			if (next != null) {
				learnModeTextEntryInternal(next.getId());
				return;
			}
			// The line counts as learned once every featured word is answered, right or wrong.
			InternalProgress.setProgress(this, line, InternalModels.Line.LEARN_STATE_PROGRESS_NAME, STATE_COMPLETE);
			trackSessionProgress();
		}
		learnModeJustPlay();
	}

	/** Goes on playing after the learn questions of the line. */
	public void learnModeJustPlay() {
		nextLineOrPostRoll();
	}

	public Map<Integer, Boolean> getLearnAnswers() {
		return learnAnswers;
	}

	// ------------------------------------------------------------------ speak

	public void recordButton() {
		if (!recordingEnabled || pm.getCurrentLine() == null) {
			return;
		}
		InternalModels.Line line = pm.getCurrentLine();
		setRecordingEnabled(false);
		setSwipeTranscriptEnabled(false);
		// The previous recording and its .spx file are deleted before a new one starts.
		clearTemporaryAudioFile();
		// Named by line id in the cache dir, so recording a line again overwrites its file.
		// clearAudioFiles finds these by the "line_" prefix.
		lastRecording = new File(getCacheDir(), "line_" + line.getId() + ".raw");
		// For example, a line from 1500 to 4000 ms allows 2500 + 2000 = 4500 ms.
		int postRecordTime = line.getEndTime() - line.getStartTime() + POST_RECORD_TIME_MS;
		recordAudio = new RecordAudio(this).start(this, lastRecording, new StatusListener() {
			@Override
			public void onError(String message) {
				toast(message);
			}

			@Override
			public void onComplete(SpeakResult result) {
				lineScored(result);
			}

			@Override
			public void onCancel() {
			}
		}, pm.getDialogId(), line, sessionTime, accountId, new Preferences(this).getLanguage(), postRecordTime);
		if (recordAudio != null) {
			videoFragment.recordStarted();
		}
	}

	public void speakSmallRec() {
		recordButton();
	}

	public void stopRecordButton() {
		stopRecord();
	}

	/** Ends the recording (the recording's own timer calls this too); the line is then scored. */
	public void stopRecord() {
		if (recordAudio != null) {
			// The field is cleared before stopping, so the button and the recording's timer stop
			// it only once.
			RecordAudio r = recordAudio;
			recordAudio = null;
			r.stopRecording(false);
		}
	}

	/**
	 * Stores the recognizer's score for the current line (runs on the recorder's thread) and
	 * shows it.
	 */
	protected void lineScored(SpeakResult result) {
		InternalModels.Line line = pm.getCurrentLine();
		if (line == null || result == null || result.getScore() == null) {
			return;
		}
		SpeakResult.Score score = result.getScore();
		speakResults.put(line.getId(), result);
		// A missing status is stored as BAD and a missing score as 0.
		String status = score.status == null ? Progress.States.BAD : score.status;
		double lineScore = score.lineScore == null ? 0 : score.lineScore;
		InternalProgress.setProgress(this, line, InternalModels.Line.SPEAK_STATUS_PROGRESS_NAME, status);
		InternalProgress.setProgress(this, line, InternalModels.Line.SPEAK_LINE_SCORE_PROGRESS_NAME, Double.toString(lineScore));
		if (score.linePoints != null) {
			InternalProgress.setProgress(this, line, InternalModels.Line.SPEAK_POINTS_PROGRESS_NAME, score.linePoints.toString());
		}
		if (score.maxPoints != null) {
			InternalProgress.setProgress(this, line, InternalModels.Line.SPEAK_MAX_POINTS_PROGRESS_NAME, score.maxPoints.toString());
		}
		// speakResults.size() counts distinct lines spoken. The session counts as complete when
		// every line has a result.
		ProgressEventQueue.queueSpeakEvent(this, lineScore, null, accountId, null, sessionKey(), speakResults.size(),
				score.linePoints, speakResults.size() == pm.getLineCount(), 0, sessionKey(), null, null, pm.getDialogId(),
				1, line.getId(), score.maxPoints, zeroIfNull(score.warningCode), zeroIfNull(score.errorCode), zeroIfNull(score.rejectionCode),
				ECStringUtils.getGrade((float) lineScore), new int[0], new int[0], result.getResponseTime(), line.getId());
		videoFragment.updateText(getString(R.string.ec_old_speak_result, ECStringUtils.getGrade((float) lineScore), status),
				Progress.States.PERFECT.equals(status) || lineScore >= 0.99);
		// View changes are posted to the UI thread because this runs on the recorder's thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				videoFragment.showRecordingControls();
				// The last line spoken ends the session; earlier lines wait for the next caret.
				if (!pm.hasNextLine()) {
					videoFragment.postRoll();
				}
			}
		});
	}

	private static int zeroIfNull(Integer i) {
		return i == null ? 0 : i;
	}

	public Map<Integer, SpeakResult> getSpeakResults() {
		return speakResults;
	}

	/** Plays the user's recording of the line. */
	public void compareButton() {
		// Copied so the thread plays the file current at the time of the tap.
		final File file = lastRecording;
		if (file == null || !file.exists()) {
			return;
		}
		new Thread("compare") {
			@Override
			public void run() {
				playRaw(file);
			}
		}.start();
	}

	public void speakSmallComp() {
		compareButton();
	}

	private void playRaw(File file) {
		// The whole file is read into memory. An empty file plays nothing.
		int size = (int) file.length();
		if (size == 0) {
			return;
		}
		byte[] pcm = new byte[size];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			// read may return fewer bytes than asked, so it loops until the file is read or the
			// stream ends.
			while (off < size) {
				int n = in.read(pcm, off, size - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} catch (IOException e) {
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
		// The file is taken as raw 16-bit mono PCM at Recorder.SAMPLERATE. In static mode the
		// buffer is the file size, so the clip is written in one go.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, Recorder.SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
		track.write(pcm, 0, size);
		track.play();
	}

	public void setRecordingEnabled(boolean enabled) {
		recordingEnabled = enabled;
	}

	public boolean isRecordingEnabled() {
		return recordingEnabled;
	}

	public void setSwipeTranscriptEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void updateVuMeter(int level) {
		vuLevel = level;
		videoFragment.setVuLevel(level);
	}

	public int getVuLevel() {
		return vuLevel;
	}

	// ------------------------------------------------------------------ common

	/** Plays the current line again. */
	public void replaySection() {
		showLine(pm.getCurrentLineIndex());
	}

	public void refreshTabletButtons() {
		if (buttonsFragment != null && buttonsFragment.isAdded()) {
			buttonsFragment.refresh();
		}
	}

	/**
	 * Stores what this session did: lines watched (watch), the learn session (learn). Runs off
	 * the UI thread.
	 */
	public void trackSessionProgress() {
		InternalModels.Line line = pm.getCurrentLine();
		if (pm.isWatch() && line != null) {
			// The event marks completion once watchedLines reaches the line count. Replays count,
			// so this can happen before every line was seen.
			ProgressEventQueue.queueWatchEvent(this, sessionKey(), 1, accountId, pm.getDialogId(), line.getId(),
					watchedLines, watchedLines >= pm.getLineCount(), new int[0], new int[0], line.getId());
		} else if (pm.isLearn()) {
			ProgressEventQueue.queueSessionLearnEvent(this, sessionKey(), 1, accountId, pm.getDialogId(),
					isModeComplete(), pm.getActivityId(), new int[0], new int[0], pm.getActivityId());
		}
	}

	private String sessionKey() {
		// Every event of this player shares one session key, taken from sessionTime.
		return ECStringUtils.formatLongToDate(sessionTime, "yyyyMMddHHmmssSSS");
	}

	/**
	 * Whether the mode is done: every line watched, every featured line learned, every line
	 * spoken (as ProgressUtils counts them).
	 */
	public boolean isModeComplete() {
		// Read from stored progress; 100 or more means the mode is done.
		return ProgressUtils.getProgress(this, ecActivity) >= 100;
	}

	/** Counts of the learn mode: featured words in the dialog and words answered. */
	public int getQuizzableWordCount() {
		int count = 0;
		for (List<InternalModels.LineWord> words : featuredWords.values()) {
			count += words.size();
		}
		return count;
	}

	public int getWordsTakenCount() {
		return learnAnswers.size();
	}

	/** Stores the mode's completion; called by the post-roll. */
	public void completeMode() {
		// Otherwise the activity stays IN_PROGRESS, as set in initFragments.
		if (isModeComplete()) {
			InternalProgress.setProgress(this, ecActivity, "ActivityState", STATE_COMPLETE);
		}
	}

	/** Leaves the player asking the detail screen to play the same mode again. */
	public void playAgain() {
		finishWithResult(RESULT_PLAY_AGAIN);
	}

	/** Leaves the player asking the detail screen to go on to the next mode. */
	public void done() {
		finishWithResult(RESULT_OK);
	}

	private void finishWithResult(int result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PLAYER_MODE, pm.getPlayerMode());
		setResult(result, data);
		finish();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void clearAudioFiles() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				// Removes every cached file starting with "line_", including recordings of other
				// lines.
				if (f.getName().startsWith("line_")) {
					f.delete();
				}
			}
		}
	}

	public void clearTemporaryAudioFile() {
		File f = lastRecording;
		if (f != null) {
			f.delete();
			String name = f.getAbsolutePath();
			// The scored copy sits beside the raw file: "line_12.raw" goes with "line_12.spx".
			new File(name.substring(0, name.lastIndexOf('.')) + ".spx").delete();
		}
	}

	@Override
	protected void onDestroy() {
		if (recordAudio != null) {
			// The recording is stopped before its files are deleted below.
			recordAudio.stopRecording(true);
			recordAudio = null;
		}
		clearAudioFiles();
		super.onDestroy();
	}
}
