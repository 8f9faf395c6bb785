package com.galteren.android.core.newdesign.fragment;

import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.adapters.EcLineTranscriptFragmentAdapter;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptBoxedTextTouchedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptFinishedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLayoutMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLineKeyEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcUpdateTranscriptAndLineIndicatorEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerShowThenHideViewShaderEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.util.EcDistractorLetterGenerator;
import com.galteren.android.core.newdesign.widgets.EcBoxedTextManager;
import com.galteren.android.core.newdesign.widgets.EcLearnModeBoxedText;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transcript fragment where the dialog transcript is displayed.
 */
@EFragment(resName="ec_transcript_fragment")
public class EcTranscriptFragment extends EcBaseFragment {

    @ViewById
    ViewPager ecTranscriptPager;
    @ViewById
    ImageView ecTranscriptCaretLeft;
    @ViewById
    ImageView ecTranscriptCaretRight;

    @AnimationRes
    Animation ec_blink;
    @AnimationRes
    Animation ec_fade_out;

    private Handler handler;
    private long courseId = -1L;

    private EcLineTranscriptFragmentAdapter transcriptAdapter;

    private boolean checkAnswer;
    private ActivityType activityType;

    private boolean isDraggingStateAtLastLine = false;
    private boolean isSlidingTheViewPagerFromLeft = false;
    private Bundle savedInstanceState;
    /**
     * This variable is for handling when the following is up:
     * 1. System keyboard.
     * 2. Packed keyboard.
     *
     * When this variable is true, some functionality should be disabled/de-activated
     * because these functionality is not supposed to be activated
     * when the following is being used:
     *  1. System keyboard.
     *  2. Packed keyboard.
     */
    private boolean isTyping;

    private static final String IS_DRAGGING_LAST_LINE = "isDraggingStateAtLastLine";
    private static final String IS_SLIDING_FROM_LEFT = "isSlidingTheViewPagerFromLeft";
    private static final String ACTIVITY_TYPE = "activityType";
    private static final String CHECK_ANSWER = "checkAnswer";
    private static final String DISTRACTOR_MAP = "distractorMap";

    /**
     * This is a map to hold "word ID => distractor word" pair.
     * The distractor word will be generated once and saved for future
     * use.
     */
    private Map<Long, String> distractorMap;
    private Map<Long, Integer> wordViewIdMap;
    private EcDistractorLetterGenerator generator;
    private List<Integer> unusedIdList;
    private EcBoxedTextManager boxedTextManager;

    private int incorrectAnswerCount;

    /**
     * Initialize all appropriate variables.
     */
    @AfterViews
    protected void initialize() {
        boxedTextManager = new EcBoxedTextManager();
        wordViewIdMap = new HashMap<Long, Integer>();
        distractorMap = new HashMap<Long, String>();
        unusedIdList = new ArrayList<Integer>();
        generator = new EcDistractorLetterGenerator();
        handler = new Handler();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle is kept at every lifecycle step so loadState in initialize sees the latest
        // one. It is null on a first creation, and then loadState changes nothing.
        this.savedInstanceState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CHECK_ANSWER, checkAnswer);
        outState.putBoolean(IS_DRAGGING_LAST_LINE, isDraggingStateAtLastLine);
        outState.putBoolean(IS_SLIDING_FROM_LEFT, isSlidingTheViewPagerFromLeft);
        outState.putSerializable(ACTIVITY_TYPE, activityType);
        // Bundle needs a Serializable value. distractorMap is created as a HashMap in initialize
        // and restored as one in loadState.
        outState.putSerializable(DISTRACTOR_MAP, (HashMap) distractorMap);
    }

    /**
     * Handle keyboard press.
     * @param event
     */
    public void onEvent(EcKeyboardEvent event) {

        // This is posted before the null checks, so listeners receive every key even when no box
        // is active.
        EventBus.getDefault().post(
                new EcTranscriptLineKeyEvent(event.getKeyCode(),ecTranscriptPager.getCurrentItem()));

        int keyCode = event.getKeyCode();
        // Keys are only routed into a box when both a current box and a current learn box exist.
        if (boxedTextManager.getCurrentBox() == null) {
            return;
        }

        if (boxedTextManager.getCurrentLearnBoxedText() == null) {
            return;
        }
        switch (keyCode)
        {
            case Keyboard.KEYCODE_DELETE :
                EcKeyboardUtils.simulateKeyPress(boxedTextManager.getCurrentBox(), KeyEvent.KEYCODE_DEL, 0);
                EventBus.getDefault().post(new EcVideoPlayerShowThenHideViewShaderEvent());
                break;
            case EcKeyboardUtils.KEYCODE_DONE : // The packed keyboard returns 10 when the done key is clicked.
                boxedTextManager.getCurrentBox().onEditorAction(
                        EditorInfo.IME_ACTION_DONE);
                break;
            default :
                EcKeyboardUtils.simulateKeyPress(boxedTextManager.getCurrentBox(), keyCode, 1);
                EventBus.getDefault().post(new EcVideoPlayerShowThenHideViewShaderEvent());
                break;
        }
    }

    /**
     * Handle keyboard hide.
     * When this method is called, all boxed texts
     * should be reset without any focus.
     * @param event -> Keyboard dismiss event.
     */
    public void onEvent(EcKeyboardDismissEvent event) {
        // Events can arrive before initialize, or with no featured words, so these are guarded.
        if (boxedTextManager == null  || boxedTextManager.getCurrentFeaturedWordList() == null) {
            return;
        }
         for (EcLearnModeBoxedText boxedText : boxedTextManager.getCurrentFeaturedWordList()) {
             boxedText.resetWithoutFocus();
         }
        // Notify listeners that the keyboard is hidden.
        EventBus.getDefault().post(new EcKeyboardHideEvent());
        // After the keyboard closes, the carets reappear, start fading, and stop blinking.
        updateCaretUi(event.getCurrentLineIndex(),true,true,true);
    }


    /**
     * Refreshes line in transcript associated with event.
     * @param ecLine EcLine
     */
    public void refreshLine(EcLine ecLine) {
        transcriptAdapter.invalidateLine(ecLine.getLineId());
        this.transcriptAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the transcript for the event's dialog when needed.
     * @param event EcVideoPlayerUpdateUiEvent
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        this.courseId = event.getCourseId();
        // Builds only when not typing, and then only if no adapter exists yet, or in landscape
        // when the event is not from a resume. A rebuild while typing would discard the boxes
        // being edited.
        if (!isTyping
                && (this.transcriptAdapter == null
                    || (!Config.isOrientationPortrait(getActivity())
                    && !event.isFromResume()))) {
            initialize(event.getEcDialog(), event.getActivityType());
        }
        sendFragmentReady(event.getDialogLoadTimestamp(), getName());
    }

    /**
     * Rebuilds the transcript for the event's dialog unless the user is typing.
     * @param event EcUpdateTranscriptAndLineIndicatorEvent
     */
    public void onEventMainThread(EcUpdateTranscriptAndLineIndicatorEvent event) {
        // Unlike the UI update above, this only rebuilds a transcript that already exists.
        if (!isTyping && this.transcriptAdapter != null) {
            initialize(event.getEcDialog(), event.getActivityType());
        }
    }

    /**
     * Handle transcript finished event by telling the viewpager
     * to refresh itself.
     * @param event -> Transcript finished event
     */
    public void onEventMainThread(EcTranscriptFinishedEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Moves the transcript pager to the given line.
     * @param event EcVideoPlayNextLineEvent
     */
    public void onEventMainThread(EcVideoPlayNextLineEvent event) {
        if (!isTyping) {
            setCurrentTranscript(event.getLineIndex());
            // In DIALOG_WATCH the carets are shown but do not fade out.
            if(activityType != ActivityType.DIALOG_WATCH){
                updateCaretUi(event.getLineIndex(), true, true, true);
            } else {
                updateCaretUi(event.getLineIndex(), true, false, true);
            }
            // A new line starts with a fresh failure count.
            incorrectAnswerCount = 0;
        }
    }

    /**
     * Moves the transcript pager to the given line.
     * @param event EcVideoPlayerUpdateTranscriptEvent
     */
    public void onEventMainThread(EcVideoPlayerUpdateTranscriptEvent event) {
        setCurrentTranscript(event.getLineIndex());

        if(activityType!=ActivityType.DIALOG_WATCH){
            updateCaretUi(event.getLineIndex(), true, true, true);
        } else {
            updateCaretUi(event.getLineIndex(), true, false, true);
        }
        incorrectAnswerCount = 0;
    }


    private void updateCaretUi(int index, boolean show, boolean fade, boolean stopBlinking) {

        if ( stopBlinking ) {
            stopPulse(ecTranscriptCaretRight);
        }

        if (show) {
            // Index 0 hides the left caret and the last index hides the right one. With a single
            // line, index 0 matches first and the right caret is still shown.
            if(index == 0) {
                UITools.clearAndHide(ecTranscriptCaretLeft);
                UITools.clearAndShow(ecTranscriptCaretRight);
            }
            else if (index == transcriptAdapter.getCount()-1) {
                UITools.clearAndShow(ecTranscriptCaretLeft);
                UITools.clearAndHide(ecTranscriptCaretRight);

            }
            else {
                UITools.clearAndShow(ecTranscriptCaretLeft);
                UITools.clearAndShow(ecTranscriptCaretRight);
            }
            if(fade) {
                startDisappearingCaret();
            }
        }
        else {
            UITools.clearAndHide(ecTranscriptCaretLeft);
            UITools.clearAndHide(ecTranscriptCaretRight);
        }
    }

    private void startDisappearingCaret() {
        // Cancels any pending fade first, so only the most recent 2000 ms timer fires. Repeated
        // touches therefore restart the delay instead of stacking fades.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeCarets();
            }
        }, 2000);
    }

    private void fadeCarets() {
        int index = ecTranscriptPager.getCurrentItem();
        if(index == 0) {
            startFade(ecTranscriptCaretRight);
        }
        else if (index == transcriptAdapter.getCount()-1) {
            startFade(ecTranscriptCaretLeft);
        }
        else {
            startFade(ecTranscriptCaretRight);
            startFade(ecTranscriptCaretLeft);
        }
    }

    private void setCurrentTranscript(int index) {
        ecTranscriptPager.setCurrentItem(index);
        // Assumes the adapter holds EcLineTranscriptFragment items and that index is in range.
        EcLineTranscriptFragment holder = (EcLineTranscriptFragment)
                this.transcriptAdapter.getItem(index);
        holder.setTranscript();
        this.notifyDataSetChanged();
    }

    /**
     * Stops the word detail audio when the word detail is hidden.
     * @param event EcWordDetailHideEvent
     */
    public void onEvent(EcWordDetailHideEvent event) {
        WordDetailAudioPlayer.stop();
    }

    private void initialize(EcDialog ecDialog, EcConstants.ActivityType activityType) {

        List<EcLine> lines = getLines(ecDialog, activityType);

        // With no lines the previous adapter and listeners are kept.
        if (lines == null) {
            return;
        }

        // Each call replaces the adapter with one built from the new dialog and the current
        // courseId.
        this.transcriptAdapter = new EcLineTranscriptFragmentAdapter(
                        getChildFragmentManager(), lines,
                        activityType, ecDialog, courseId);
        this.activityType = activityType;

        ecTranscriptPager.setAdapter(this.transcriptAdapter);


        ecTranscriptPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPositon = 0;
            public void onPageSelected(int page) {
                // Notify listeners of the selected transcript line.
                EventBus.getDefault().post(new EcTranscriptPageSelectedEvent(page));
            }

            public void onPageScrolled(int position, float arg1, int arg2) {
                currentPositon = position;
                // Marks a scroll that happens while the last line is the current position.
                // Together with the drag flag set in onPageScrollStateChanged, the post-roll fires
                // on idle only when a drag started on the last line and scrolling stayed there,
                // i.e. the user tried to move past the final line.
                if ( position == getLines(ecDialog, activityType).size() - 1 ) {
                    isSlidingTheViewPagerFromLeft = true;
                }
                else {
                    isSlidingTheViewPagerFromLeft = false;
                }

                // If the user is typing while scrolling between
                // transcript lines, briefly show the shader on the videoview.
                if(isTyping){
                    EventBus.getDefault().post(new EcVideoPlayerShowThenHideViewShaderEvent());
                }
            }

            public void onPageScrollStateChanged(int state) {

                switch(state) {
                    case ViewPager.SCROLL_STATE_IDLE: {
                        if ( isSlidingTheViewPagerFromLeft && isDraggingStateAtLastLine ) {
                            EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
                        }
                        // Both flags are cleared on every idle, so each gesture is judged on its
                        // own.
                        isDraggingStateAtLastLine = false;
                        isSlidingTheViewPagerFromLeft = false;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_DRAGGING : {

                        if (currentPositon == getLines(ecDialog, activityType).size() - 1) {
                            isDraggingStateAtLastLine = true;
                        }

                        break;
                    }
                }

            }
        });

        ecTranscriptPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // In DIALOG_WATCH, touching the pager does not bring the carets back. Blinking is
                // left running here (stopBlinking is false).
                if ( activityType != ActivityType.DIALOG_WATCH ) {
                    ViewPager tempPager = (ViewPager) v;

                    updateCaretUi(tempPager.getCurrentItem(),true,true,false);
                }

                // Returning false lets the ViewPager still handle the touch for paging.
                return false;
            }
        });

        // This runs after the adapter is set and can overwrite activityType with the saved value.
        loadState(savedInstanceState);
        // The saved bundle is applied once, so later rebuilds keep the current state.
        savedInstanceState = null;
        notifyDataSetChanged();

    }

    private void loadState(Bundle savedInstance) {

        if ( savedInstance != null ) {
            checkAnswer = savedInstance.getBoolean(CHECK_ANSWER);
            isDraggingStateAtLastLine = savedInstance.getBoolean(IS_DRAGGING_LAST_LINE);
            isSlidingTheViewPagerFromLeft = savedInstance.getBoolean(IS_SLIDING_FROM_LEFT);
            activityType = (ActivityType)savedInstance.getSerializable(ACTIVITY_TYPE);
            // Restoring the map keeps each word's distractor letters the same after the fragment
            // is recreated.
            distractorMap  = (HashMap) savedInstance.getSerializable(DISTRACTOR_MAP);
        }
    }

    private void notifyDataSetChanged() {
        if (this.transcriptAdapter != null) {
            this.transcriptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a list of EcLine objects depending on the activity type.
     * @param ecDialog
     * @param activityType
     * @return List of EcLine objects
     */
    private List<EcLine> getLines(EcDialog ecDialog, ActivityType activityType) {
        switch (activityType) {
            case DIALOG_LEARN: {
                // DIALOG_LEARN prefers the course's featured lines when a course is set and has
                // some. Otherwise it uses the dialog's featured lines.
                if (courseId != -1L && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                    return ecDialog.getCourseFeaturedLines(courseId);
                } else {
                    return ecDialog.getFeaturedLines();
                }
            }
            case DIALOG_SPEAK: {
                // In DIALOG_SPEAK, the speak preference chooses between featured lines only and
                // every line. Featured lines follow the same course rule as learn mode.
                Preferences preferences = new Preferences(getActivity());
                boolean practiceKeyPointsOnly = preferences.getSpeakFeaturedLinesOnly();
                if (practiceKeyPointsOnly) {
                    if (courseId != -1L && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                        return ecDialog.getCourseFeaturedLines(courseId);
                    } else {
                        return ecDialog.getFeaturedLines();
                    }
                } else {
                    return ecDialog.getLines();
                }
            }
            // All other activity types show every line.
            default:
                return ecDialog.getLines();
        }
    }

    /**
     * @return the boxedTextManager
     */
    public EcBoxedTextManager getBoxedTextManager() {
        return boxedTextManager;
    }

    /**
     * @param boxedTextManager the boxedTextManager to set
     */
    public void setBoxedTextManager(EcBoxedTextManager boxedTextManager) {
        this.boxedTextManager = boxedTextManager;
    }

    public void emulateDone() {

        if (boxedTextManager.getCurrentBox() == null){
            return;
        }

        if (boxedTextManager.getCurrentLearnBoxedText() == null){
            return;
        }

        boxedTextManager.getCurrentBox().onEditorAction(
                EditorInfo.IME_ACTION_DONE);
        // Send out a hide keyboard event.
        EventBus.getDefault().post(new EcKeyboardHideEvent());
    }

    /**
     * If an edit text is in focus,
     * return true since the user is understood to still
     * be typing text. Otherwise, return false
     *
     * @return true if user is typing
     */
    public boolean isTypingInLearnMode() {
        // True only while typing and a learn box is current.
        return boxedTextManager.getCurrentLearnBoxedText() != null &&
                isTyping;
    }

    private void disableView(List<EcLearnModeBoxedText> list) {

        if (list == null) {
            return;
        }
        for (EcLearnModeBoxedText learnBox : list) {
            learnBox.setEnabled(false);
        }
    }

    public void boxedTextTouched(){
        EventBus.getDefault().post(new EcTranscriptBoxedTextTouchedEvent(ecTranscriptPager.getCurrentItem()));

        // Hide the dictionary and action buttons if
        // the user touches the box and the dictionary is still up.
        EventBus.getDefault().post(new EcWordDetailHideEvent());
    }

    /**
     * Checks if the given EcWord already has distractor letters.
     * If it doesn't, create a string of distractor letters randomly,
     * then add it to the word. Retrieve the word with distractors after.
     * @param ecWord The EcWord to retrieve and add distractor letters to.
     * @return Retrieved EcWord object with added distractors.
     *
     */
    public String getWordWithDistractors(EcWord ecWord) {

        long wordId = ecWord.getWordId();
        String orthography = ecWord.getOrthography().trim();
        String distractor;
        // Distractor letters are generated once per word ID and then reused, so a word shows the
        // same letters every time it appears. The result is the trimmed spelling followed by those
        // letters.
        if (distractorMap.containsKey(wordId)) {
            distractor = distractorMap.get(wordId);
        } else {
            distractor = generator.generateDistractorLetters(
                    ecWord.getOrthography().trim());
            distractorMap.put(ecWord.getWordId(), distractor);
        }

        return orthography + distractor;
    }


    /**
     * Finds an unused Id associated to the given wordId,
     * and puts the generated long inside a map.
     * For every new line, and every new word in the new line
     * a new Id is generated.
     * @param wordId featured word Id.
     * @param lineIndex line where featured word belongs to.
     * @return corresponding view ID
     */
    public int getViewId(long wordId, int lineIndex){

        long index = computeWordIndex(wordId, lineIndex);
        // The view ID is cached per word and line, so the same featured word on the same line
        // keeps its ID across rebuilds.
        Integer id = wordViewIdMap.get(index);

        if (id == null){
            // IDs start at 2001, so excluding 0 never rules out a candidate.
            int excludeId = 0;
            id = findUnusedId(excludeId);
            wordViewIdMap.put(index, id);
        }

        return id;
    }


    private long computeWordIndex(long wordId, int lineIndex) {

        // Packs the line index and word ID into one key, for example line 3 and word 42 give
        // 3000000000042. Keys stay distinct only while word IDs are below 1000000000000.
        return (lineIndex*1000000000000L) + wordId;
    }

    /*
     * A very inefficient way of finding an ID: returns the first ID
     * above 2000 that is not taken by a view, not excluded and not
     * handed out before.
     */
    public int findUnusedId(int excludeId) {
        // The search starts at 2000 and is incremented before the first check, so the first ID
        // tried is 2001. Every returned ID goes into unusedIdList, so this fragment never hands
        // out the same ID twice, even after its view is removed.
        int id = 2000;
        boolean found = false;
        while (!found) {
            id++;
            if (!isViewIdTaken(id) &&
                    excludeId != id &&
                    (unusedIdList.isEmpty() || !unusedIdList.contains(id))) {
                found = true;
            }
        }
        unusedIdList.add(id);
        return id;
    }

    private boolean isViewIdTaken(int id) {
        return (getActivity().findViewById(id) != null);
    }

    public void learnModeTextEntry(int viewId) {

        // Entry is skipped while a learn box is already being typed in, so the current box is not
        // reset mid-answer.
        if (!isTypingInLearnMode()) {
            isTyping = true;
            learnModeTextEntryInternal(viewId);
        }

    }
    public void learnModeTextEntryInternal(int viewId) {

        // The current learn box must be set first, because the disable check, resetAllEdittext and
        // focusOnCurrentLearnBoxedText all read it. Focus comes last so the keyboard opens on that
        // box.
        refreshCurrentLearnEditText(boxedTextManager.getLearnModeBoxedText(0, viewId));

        EcLineTranscriptFragment lineTranscriptFragment = (EcLineTranscriptFragment) transcriptAdapter.getItem(ecTranscriptPager.getCurrentItem());

        EcLine ecLine = lineTranscriptFragment.getEcLine();

        // Course-specific featured words are used when a course is set and has some for this line.
        // Otherwise the line's own featured words are used.
        if (courseId != -1L && !ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {

            List<EcCourseLineFeaturedWordMatch> courseLineFeaturedWords = ecLine.getCourseLineFeaturedWords(courseId);

            for (EcCourseLineFeaturedWordMatch courseLineFeaturedWordMatch : courseLineFeaturedWords) {
                EcWord ecWord = courseLineFeaturedWordMatch.getEcWord();
                // The Integer is unboxed and compared with the int id by value.
                if (wordViewIdMap.get(computeWordIndex(ecWord.getWordId(),
                        ecTranscriptPager.getCurrentItem())) != boxedTextManager.getCurrentWordId()) {
                    disableView(boxedTextManager.getFeaturedWordList(viewId));
                }
            }
        } else {

            List<EcLineFeaturedWordMatch> lineFeaturedWordMatches = ecLine.getLineFeaturedWordMatches();
            for (EcLineFeaturedWordMatch lineFeaturedWordMatche : lineFeaturedWordMatches){
                EcWord ecWord = lineFeaturedWordMatche.getEcWord();
                if (wordViewIdMap.get(computeWordIndex(ecWord.getWordId(),
                        ecTranscriptPager.getCurrentItem())) != boxedTextManager.getCurrentWordId()) {
                    disableView(boxedTextManager.getFeaturedWordList(viewId));
                }
            }
        }

        // Reset all edit texts so it will not show any text.
        this.resetAllEdittext();
        // Focus on the current edittext so the keyboard will be triggered to be shown
        focusOnCurrentLearnBoxedText();
    }

    private void resetAllEdittext() {
        if (boxedTextManager == null  || boxedTextManager.getCurrentFeaturedWordList() == null) {
            return;
        }
         for (EcLearnModeBoxedText boxedText : boxedTextManager.getCurrentFeaturedWordList()) {
             boxedText.reset();
         }
    }

    private void focusOnCurrentLearnBoxedText() {

        EcBoxedTextManager manager = getBoxedTextManager();
        EcLearnModeBoxedText currentLearnBox = manager.getCurrentLearnBoxedText();
        // Assumes a current learn box is set, as done at the start of learnModeTextEntryInternal.
        currentLearnBox.requestFocus();
    }

    private void refreshCurrentLearnEditText(
            EcLearnModeBoxedText currentLearnEditText) {

        this.boxedTextManager.setCurrentLearnBoxedText(currentLearnEditText);
    }

    /* Gives the amount of space needed in the scrolling view for the
     * soft keyboard to be visible.
     */
    public void onEventMainThread(EcTranscriptMoveEvent event) {
        isTyping = true;
        checkAnswer = true;
        // The height is negated so the layout moves up by it. A keyboard hide posts 0 to move it
        // back.
        int updateMovementOffset = event.getMovementHeight() * -1;

        EventBus.getDefault().post(new EcTranscriptLayoutMoveEvent(updateMovementOffset));

        // Carets are hidden while the keyboard is up.
        updateCaretUi(ecTranscriptPager.getCurrentItem(), false, false, true);
    }

    /**
     * Handles hiding the keyboard when the keyboard hide event is posted.
     * @param event -> Keyboard hide event.
     */
    public void onEventMainThread(EcKeyboardHideEvent event) {
        isTyping = false;
        EventBus.getDefault().post(new EcTranscriptLayoutMoveEvent(0));
    }


    public EcLineTranscriptFragment getLineTranscriptFragment(){
        // Returns whatever the adapter's fragment map holds for the current page, which may be
        // null if that page has no fragment yet.
        return (EcLineTranscriptFragment) this.transcriptAdapter.getFragmentMap().
                get(this.ecTranscriptPager.getCurrentItem());
    }

    public void processAnswer() {
    }

    public boolean isCheckAnswer() {
        return checkAnswer;
    }

    public void setCheckAnswer(boolean checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    public void updateAnswer(EcLine ecLine, EcWord ecWord, String currentAnswer, String correctAnswer, EcConstants.LearnedWordState wordState) {
        // Notify listeners of the answer result.
        EventBus.getDefault().post(
                new EcLearnAnswerEvent(
                        ecTranscriptPager.getCurrentItem(), ecLine, ecWord, currentAnswer,
                        correctAnswer, wordState.getValue()));

        this.refreshLine(ecLine);
        updateCaretUi(ecTranscriptPager.getCurrentItem(), true, true, true);
        updateCaretStatus(wordState.getValue(), ecTranscriptPager.getCurrentItem());
    }

    /**
     * Accepts a video-player animation-end event and filters it out
     * to confirm that it came from the same line index as the transcript line index.
     * If the same then post it, otherwise ignore it.
     * @param event:EcVideoStatusAnimationEndEvent
     */
    public void onEventMainThread(EcVideoStatusAnimationEndEvent event) {

        // Animation ends from other lines are dropped, so status updates apply only to the line on
        // screen.
        if (event.getLineIndex() == ecTranscriptPager.getCurrentItem()) {
            EventBus.getDefault().post(
                    new EcVideoStatusUpdateEvent(event.getEcWord(), event.getWordState(), event.getLineIndex()));
        }
    }

    /**
     * Requests the word detail for the given word on the current line.
     * @param ecWord -> The word to show details for.
     */
    public void showWordDetail(EcWord ecWord) {

        EventBus.getDefault().post(new EcWordDetailShowEvent(
                ecWord,
               ecTranscriptPager.getCurrentItem()));

    }

    private void startPulse(View caret) {
        caret.clearAnimation();
        caret.startAnimation(ec_blink);
        // The true tag stops startFade from replacing the blink.
        caret.setTag(true);
    }

    private void startFade(View caret){
        // Only fades a caret that is visible and not pulsing. startPulse tags a caret with true,
        // so a pulsing right caret is never replaced by the fade-out animation.
        if( !(caret.getVisibility() == View.INVISIBLE) && !(Boolean.TRUE.equals(caret.getTag()))) {
            caret.clearAnimation();
            caret.startAnimation(ec_fade_out);
        }
    }

    /**
     * The false tag lets startFade act on this caret again.
     */
    private void stopPulse(View caret) {
        caret.clearAnimation();
        caret.setTag(false);
    }

    private void updateCaretStatus(int wordState, int transcriptIndex) {

        if (wordState == EcConstants.LearnedWordState.INCORRECT.getValue()) {
            incorrectAnswerCount++;

            // The right caret pulses after two incorrect answers in a row, but never on the last
            // line, since there is no next line. The counter is cleared by any other word state
            // and whenever the current line changes.
            if ( incorrectAnswerCount >= 2 ) {

                if ( transcriptIndex != (transcriptAdapter.getCount()-1) ) {
                    startPulse(ecTranscriptCaretRight);
                }
            }
        }
        else {
            incorrectAnswerCount = 0;
        }
    }

    public void onEventMainThread(EcRecordResultEvent event) {

        // Only "GOOD" and "OKAY" count as success. Any other state, null included, adds to the
        // failure count.
        if ( "GOOD".equals(event.getState()) ||
                "OKAY".equals(event.getState()) ) {

            incorrectAnswerCount = 0;
        }
        else {
            incorrectAnswerCount++;

            // This uses the same two-failure rule as updateCaretStatus, applied to recorded speech
            // results.
            if ( incorrectAnswerCount >= 2 ) {

                if ( ecTranscriptPager.getCurrentItem() != (transcriptAdapter.getCount()-1) ) {
                    startPulse(ecTranscriptCaretRight);
                }
            }
        }

    }

    /**
     * If the soft keyboard is still visible, close it on this event.
     * Otherwise, do nothing.
     * @param event EcTranscriptPageSelectedEvent
     */
    public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
        // Changing pages while typing closes the keyboard, which in turn clears isTyping.
        if(isTyping){
                EventBus.getDefault().post(new EcKeyboardHideEvent());
        }
    }
}
