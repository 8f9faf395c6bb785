/*
 * Renders one dialog line as a row of word views inside a FlowLayout, with an optional translation
 * above or below it, and reacts to EventBus events about that line. newInstance stores the dialog,
 * line, activity type, line index and course id, initialize finds the parent transcript fragment
 * and reads the text-shrink limits, and onActivityCreated then calls setTranscript to build the
 * views. In watch mode featured words are underlined, in learn mode they become boxed text inputs
 * registered with the parent's boxed text manager, and in speak mode words are colored by spoken
 * progress or blanked. State set while rendering and by video events (selectedWord, lineCompleted,
 * lineEnded) decides whether closing a word card resumes the video or opens the keyboard.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnComputePlayNext;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcLineTranscriptFinishProcessEvent;
import com.galteren.android.core.newdesign.events.EcShowWordStudyCardEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakEndEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptBoxedTextTouchedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptFinishedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLineKeyEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPlayVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newdesign.widgets.EcLearnModeBoxedText;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.widget.FlowLayout;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.ColorRes;
import com.googlecode.androidannotations.annotations.res.ColorStateListRes;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(resName = "ec_line_transcript_fragment")
public class EcLineTranscriptFragment extends EcBaseFragment {
    /**
     * Text of the spacer views placed between the boxed pieces of one learn word and at the end of
     * the line.
     */
    private static final String         SPACE                           = " ";
    /**
     * Matches one or more whitespace characters, so a saved answer such as "I 'll" splits into the
     * two pieces "I" and "'ll".
     */
    private static final String         WHITESPACE_PATTERN              = "\\s+";
    /**
     * Static, so the value read from resources in initialize is shared by every instance and stays
     * -1 until the first initialize; a transcript with at least this many characters sets
     * tinyText.
     */
    private static int                  tinyTextLimit                   = -1;
    /**
     * A translation with at least this many characters is shrunk to 90% of its size in
     * setTranslation.
     */
    private static int                  tinyTranslationLimit            = -1;
    
    /**
     * Receives one view per word, symbol run, leftover text and trailing space; setEnglishText
     * empties it before each render.
     */
    @ViewById
    FlowLayout                          ecLineTranscriptText;
    
    /**
     * Holds the line's translation; hidden only in watch mode when the local transcript preference
     * is off.
     */
    @ViewById
    TextView                            ecLineTranslationText;
    
    /**
     * Start color of the fade in animateHighlightedText when a word is tapped.
     */
    @ColorRes
    int                                 transcript_color_highlight;
    
    /**
     * Speak-mode text color for words whose status is GOOD.
     */
    @ColorStateListRes
    ColorStateList                      ec_transcript_green;
    
    /**
     * Speak-mode text color for BAD words, including words with no spoken entry and deletions.
     */
    @ColorStateListRes
    ColorStateList                      ec_transcript_red;
    
    /**
     * Speak-mode text color for any other non-empty status, which getWordStatus only produces as
     * OKAY.
     */
    @ColorStateListRes
    ColorStateList                      ec_transcript_yellow;
    
    /**
     * Speak-mode text color when there is no status, that is when the line has no spoken progress.
     */
    @ColorStateListRes
    ColorStateList                      ec_transcript_white;
    
    private EcDialog                    ecDialog;
    private EcLine                      ecLine;
    private EcConstants.ActivityType    activityType;
    /**
     * Found by id in initialize; supplies the typing state, view ids, boxed text manager, keyboard
     * entry and distractor words, so it must be set before any render or click.
     */
    private EcTranscriptFragment        transcriptFragment;
    /**
     * Set when the transcript reaches tinyTextLimit; setCustomSize reads it only when bigText is
     * false.
     */
    private boolean                     tinyText;
    /**
     * Position of this line among the transcript pages; compared with the line index carried by
     * events and with transcriptPage.
     */
    private int                         lineIndex;
    /**
     * View id of the featured word that receives keyboard input, taken from
     * transcriptFragment.getViewId and passed to learnModeTextEntry.
     */
    private int                         selectedWordId;
    /**
     * Word matching selectedWordId; also used when an EcWordDetailShowEvent arrives without a
     * word.
     */
    private EcWord                      selectedWord;
    /**
     * True once the video has reached or been stopped at this line's end; decides in
     * continueOrShowKeyboard between resuming the video and opening the keyboard.
     */
    private boolean                     lineEnded;
    /**
     * True when no translation text is displayed; makes setCustomSize enlarge text by 10% instead
     * of applying the tiny shrink.
     */
    private boolean                     bigText;
    /**
     * Course whose featured words are used; -1 makes getFeaturedWordList fall back to the line's
     * own featured words.
     */
    private long                        courseId;
    /**
     * Boxed text being built in the current learn-mode loop iteration.
     */
    private EcLearnModeBoxedText        learnBoxedText;
    /**
     * Ensures only the first incomplete featured word of a render becomes the keyboard target.
     */
    private boolean                     isIncompleteWordFound;
    private EcWord                      firstFeatureWord;
    /**
     * Set when the learned line counts as completed for its featured words; makes showKeyboard
     * report the first featured word instead of opening the keyboard, and is sent with
     * EcLearnPlayNextEvent.
     */
    private boolean                     lineCompleted;
    
    @Click(resName = "ecLineTranscriptText")
    public void transcriptTextClicked() {
        // Taps on the line container only matter in learn mode while the user is typing, and then
        // only dismiss the keyboard for this line.
        if(activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            if(transcriptFragment.isTypingInLearnMode()) {
                EventBus.getDefault().post(new EcKeyboardDismissEvent(lineIndex));
            }
        }
    }
    
    //Keyboard Done key pressed (key code 10 is the newline character)
    public void onEventMainThread(EcKeyboardEvent event){
    	// Only the fragment whose index equals the selected page reacts, so a Done press is turned
    	// into one finish event even when several line fragments receive it.
    	if(event.getKeyCode() == EcKeyboardUtils.KEYCODE_DONE && transcriptPage == lineIndex){
    		EventBus.getDefault().post(new EcLineTranscriptFinishProcessEvent(true));
    	}
    }
    
    /**
     * The values live only in this instance's fields rather than in an arguments bundle; when
     * ecDialog is null, onActivityCreated skips rendering.
     */
    public static EcLineTranscriptFragment newInstance(EcDialog ecDialog, EcLine ecLine, EcConstants.ActivityType activityType, int lineIndex, long courseId) {
        // The generated subclass must be instantiated so that view and resource injection takes
        // place.
        EcLineTranscriptFragment ecLineTranscriptFragment = new EcLineTranscriptFragment_();
        ecLineTranscriptFragment.ecDialog             =   ecDialog;
        ecLineTranscriptFragment.ecLine               =   ecLine;
        ecLineTranscriptFragment.activityType         =   activityType;
        ecLineTranscriptFragment.lineIndex            =   lineIndex;
        ecLineTranscriptFragment.courseId             =   courseId;
        
        return ecLineTranscriptFragment;
    }
    
    @AfterViews
    protected void initialize() {
        // The cast expects the hosting activity to contain an EcTranscriptFragment with this id;
        // another fragment type there throws ClassCastException.
        transcriptFragment              =   (EcTranscriptFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.ecTranscriptFragment);
        // These writes go to the static limits, so they become visible to every instance at once.
        tinyTextLimit                   =   getResources().getInteger(R.integer.ec_num_chars_to_shrink_text);
        tinyTranslationLimit            =   getResources().getInteger(R.integer.ec_num_chars_to_shrink_translation);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Rendering waits for the activity because setTranscript needs it for preferences and view
        // inflation; nothing is drawn when no dialog was supplied.
        if(ecDialog != null) {
            setTranscript();
        }
    }
    
    @UiThread
    public void setTranscript() {
        Context context = getActivity();
        
        if(context != null) {
            Preferences preferences = new Preferences(context);
            
            // Computed before setEnglishText so that setCustomSize, called while building the word
            // views, already knows whether a translation is shown; a null or blank translation
            // leaves it true.
            bigText = true;
            
            // Outside watch mode the translation is always shown; in watch mode it follows the
            // local-transcript preference.
            if (preferences.isLocalTranscriptEnabled() || activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                ecLineTranslationText.setVisibility(View.VISIBLE);
                
                setTranslation();
                
                // setTranslation leaves the view empty when the line has no translation, in which
                // case the text stays big.
                if(!ECStringUtils.isBlank(String.valueOf(ecLineTranslationText.getText())))
                {
                    bigText = false;
                }
            } else {
                ecLineTranslationText.setVisibility(View.GONE);
            }
            
            // The same rule as for the translation: always shown outside watch mode, otherwise
            // controlled by the English-transcript preference.
            if (preferences.isEnglishTranscriptEnabled() || activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                ecLineTranscriptText.setVisibility(View.VISIBLE);
                setEnglishText(activityType);
            } else {
                ecLineTranscriptText.setVisibility(View.GONE);
            }
        }
        
        // Posted after every call, even when the activity is gone and nothing was rendered.
        EventBus.getDefault().post(new EcTranscriptFinishedEvent());
    }
    
    /*
     * This function split the transcript in words and apply the formatting to all the words of the sentence
     * @Param activityType : WATCH/LEARN/SPEAK
     */
    private void setEnglishText(EcConstants.ActivityType activityType) {
        // May be null when no progress exists for this activity; getLearnedLine then creates a
        // fresh learned line.
        EcActivityProgress activityProgress =   ProgressUtil.getActivityProgress(getActivity(), ecDialog, activityType);
        
        if(ecLineTranscriptText != null) {
            // Clearing first lets update events re-render the line instead of appending a second
            // copy of it.
            ecLineTranscriptText.removeAllViews();
            
            Preferences preference          =   new Preferences(getActivity());
            String transcript               =   ecLine.getTranscript();
            
            // For example, with a limit of 60 a transcript of 75 characters sets tinyText, while
            // one of 59 leaves it unchanged.
            if (transcript.length() >= tinyTextLimit) {
                tinyText = true;
            }
            
            List<EcWord> lineWordMatches          =   getWordList(ecLine);
            List<EcWord> lineFeaturedWordMatches  =   getFeaturedWordList(ecLine);
            EcLearnedLine ecLearnedLine           =   getLearnedLine(activityProgress);
            TextView wordTextView;
            
            // Completion is judged against the featured words of this line for courseId.
            if (ecLearnedLine.isCompleted(ecDialog.getLineFeaturedWords(ecLearnedLine.getLineId(), courseId))) {
                lineCompleted   =   true;
            }
            
            isIncompleteWordFound   =   false;
            // Counts occurrences per word key so a word repeated in the line maps to successive
            // spoken-word sequences in speak mode.
            Map<String, Integer> wordInstanceMap    =   new HashMap<String, Integer>();
            String actualWord   =   null;
            boolean isFeaturedWord;
            
            // Words are consumed in order: findStringBefore yields a prefix of the remaining
            // transcript that the word's view shows, and cutting that prefix off means the next
            // word is searched only in the text after it.
            for (EcWord ecWord : lineWordMatches) {
                actualWord          =   ECStringUtils.findStringBefore(ecWord.getOrthography(), transcript);
                transcript          =   transcript.substring(actualWord.length());
                
                // for first two cases (DIALOG_WATCH and DIALOG_LEARN) featured word -> underline or show learn mode box
                // for DIALOG_SPEAK case (and hidden challenge enabled) featured word -> blank it or set color for it
                wordTextView    =   defaultTextView(actualWord, true);
                // Membership is decided by List.contains, so it follows EcWord.equals.
                isFeaturedWord  =   lineFeaturedWordMatches.contains(ecWord);
                
                switch (activityType) {
                // Watch mode: every word is a clickable view carrying its EcWord as tag, and
                // featured ones are also underlined.
                case DIALOG_WATCH:
                    if (isFeaturedWord) {
                        underLineText(wordTextView);
                    }
                    wordTextView.setTag(ecWord);
                    ecLineTranscriptText.addView(wordTextView);
                    break;
                case DIALOG_LEARN:
                    // Non-featured words in learn mode are added exactly like watch-mode words,
                    // without underline.
                    if (!isFeaturedWord) {
                        wordTextView.setTag(ecWord);
                        ecLineTranscriptText.addView(wordTextView);
                        break;
                    }
                    
                    // This holds the first featured word in the line and is reported by
                    // showKeyboard once the line is complete. Unlike the target above, it is set
                    // only once per fragment.
                    if (firstFeatureWord == null) {
                        firstFeatureWord    =   ecWord;
                    }

                    String learnWord        =   ECStringUtils.removeEdgeSymbols(actualWord);
                    String startSymbols     =   ECStringUtils.getStartSymbols(actualWord);
                    String endSymbols       =   ECStringUtils.getEndSymbols(actualWord);

                    // We just remove extra symbols or whitespace from transcript because we don't know what was removed, start or end
                    // of the word, so now learnWord = word without any symbol at start and end
                    // startSymbols = nonAlphaNumericCharacter(s) at start
                    // and endSymbols = nonAlphaNumericCharacter(s) at end
                    if(!startSymbols.equals("")) {
                        // Leading symbols get their own non-clickable view so that only the word
                        // itself is boxed.
                        wordTextView = defaultTextView(startSymbols, false);
                        ecLineTranscriptText.addView(wordTextView);
                    }
                    
                    long wordHeadId     =   ecWord.getWordId();
                    // Every boxed piece of this word shares this id, which also keys the list
                    // registered with the boxed text manager below.
                    int viewId          =   transcriptFragment.getViewId(wordHeadId, lineIndex);
                    List<EcLearnModeBoxedText> tempLearnModeBoxedTextList = new ArrayList<EcLearnModeBoxedText>();
                    
                    //We get array of learnable words like in "I'll" we have two learnable words "I" and "'ll"
                    String[] separatedLearnWord = ECStringUtils.getSeparatedStrings(learnWord);
                    // Progress record of this word inside the learned line; a null state means the
                    // word was never attempted.
                    EcLearnedWord learnedWord = ProgressUtil.getLearnedWord(ecWord, ecLearnedLine);
                    
                    boolean attempted = learnedWord.getState() != null;
                    // Only the first featured word whose state is null or INCORRECT becomes the
                    // keyboard target. isIncompleteWordFound is cleared at the start of each render,
                    // so re-rendering picks the first incomplete word again.
                    if (!isIncompleteWordFound && !isLearnedWordCompleted(learnedWord)) {
                        selectedWordId = viewId;
                        selectedWord = ecWord;
                        isIncompleteWordFound = true;
                    }

                    // since previous saved guess could be "I" and "'ll" or "ll." so to cater both cases its safe to split and loop over
                    String[] incorrectWordSplits = null;
                    // incorrectWordSplits stays null for unattempted words, and each later read of
                    // it is guarded by attempted.
                    if (attempted) {
                        if(learnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                            // learnedWord is correct so keep it equal to original word
                            incorrectWordSplits = ecWord.getOrthography().split(WHITESPACE_PATTERN);
                        } else {
                            // learnedWord is incorrect or partial
                            incorrectWordSplits = learnedWord.getIncorrectAnswer().split(WHITESPACE_PATTERN);
                        }
                    }
                    
                    // For pieces "I" and "'ll", counter 0 gives a box marked first, a space view
                    // follows, and counter 1 gives a box marked last, with no space after it.
                    for(int counter = 0;counter < separatedLearnWord.length; counter++){
                        learnBoxedText  =   new EcLearnModeBoxedText(transcriptFragment, ecLine, ecWord, viewId, separatedLearnWord[counter], learnWord, counter);
                        
                        // Each input field of the box gets the same size scaling as the plain word
                        // views.
                        for(TextView textView : learnBoxedText.getEditTextList()){
                            setCustomSize(textView);
                        }
                        
                        // All pieces of one featured word share viewId as their Android view id.
                        learnBoxedText.setId(viewId);
                        
                        if(counter == 0){
                            learnBoxedText.setFirstWord(true);
                        }
                        
                        if(counter == separatedLearnWord.length - 1){
                            learnBoxedText.setLastWord(true);
                        }
                        
                        if (attempted) {
                            // A saved answer with fewer pieces than the word fills the first boxes
                            // and resets the rest; for example, saved "Ill" against pieces "I" and
                            // "'ll" puts "Ill" in box 0 and resets box 1.
                            if (counter < incorrectWordSplits.length) {
                                learnBoxedText.setText(incorrectWordSplits[counter]);
                            } else {
                                learnBoxedText.reset();
                            }
                        }
                        // Every piece starts gray; attempted pieces then show their letter status
                        // on top.
                        learnBoxedText.setBoxColor(R.drawable.box_container_gray);

                        if(attempted) {
                            learnBoxedText.showLetterStatus();
                        }
                        
                        learnBoxedText.setTag(ecWord);
                        
                        // Pieces of a word saved as CORRECT are marked completed.
                        if(learnedWord.getState() != null && learnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()){
                            learnBoxedText.setCompleted(true);
                        }
                        
                        ecLineTranscriptText.addView(learnBoxedText);
                        tempLearnModeBoxedTextList.add(learnBoxedText);
                        
                        // Spaces separate pieces but never follow the last one, so trailing
                        // symbols attach directly to the word.
                        if (!learnBoxedText.isLastWord()) {
                            wordTextView = defaultTextView(SPACE, false);
                            ecLineTranscriptText.addView(wordTextView);
                        }
                    }
                    
                    // Not empty case will be the words with special characters like ' or .
                    if(!endSymbols.equals("")) {
                        wordTextView    =   defaultTextView(endSymbols, false);
                        ecLineTranscriptText.addView(wordTextView);
                    }
                    
                    // Registers all pieces under viewId so the parent can treat them together as
                    // one featured word.
                    transcriptFragment.getBoxedTextManager().addFeaturedWord(viewId, tempLearnModeBoxedTextList);
                    break;
                case DIALOG_SPEAK:
                    // Example: a word with root id 12 and instance id 3 gets key "123"; its first
                    // occurrence looks up sequence 1 and a second occurrence sequence 2.
                    int instance    =   1;
                    
                    //Get Unique instance number of a word
                    String wordKey  =   ecWord.getWordRootId() + ""+ ecWord.getWordInstanceId();

                    if(wordInstanceMap.containsKey(wordKey)) {
                        instance    =   wordInstanceMap.get(wordKey);
                        instance++;
                    }

                    wordInstanceMap.put(wordKey, instance);

                    // wordStatus being one of GOOD, OKAY, BAD, or null when there is no spoken progress
                    String wordStatus   =   getWordStatus(ecWord, instance);

                    // With the hidden challenge on, featured words show the text returned by
                    // blankWord and are not colored.
                    if(isFeaturedWord && preference.isHiddenChallenge()) {
                        wordTextView.setText(ECStringUtils.blankWord(actualWord));
                    } else {
                        // A null status, meaning no spoken progress for the line, gives the white
                        // color.
                        setSpeakWordColor(wordTextView, wordStatus);
                    }

                    wordTextView.setTag(ecWord);
                    ecLineTranscriptText.addView(wordTextView);
                    break;
                }
            }
            
            // Whatever follows the last matched word, such as final punctuation, becomes one
            // non-clickable view.
            if(transcript.length() > 0) {
                ecLineTranscriptText.addView(defaultTextView(transcript, false));
            }
            
            //Trailing space at the end of the line transcript
            ecLineTranscriptText.addView(defaultTextView(SPACE, false));
        }
    }
    
    /**
     * A word counts as completed when it was attempted and its state is anything but INCORRECT, so
     * null and INCORRECT leave it as a keyboard target.
     */
    private boolean isLearnedWordCompleted(EcLearnedWord ecLearnedWord) {
        return ecLearnedWord.getState() != null && ecLearnedWord.getState() != EcConstants.LearnedWordState.INCORRECT.getValue();
    }
    
    /**
     * Returns the spoken word of this line that matches the word's root id, instance id and the
     * given sequence; null when there is no speak progress, the line is absent, nothing matches or
     * an EcException is caught and printed.
     */
    private EcSpokenWord getEcSpokenWord(EcWord ecWord, int instance){
        try{
            EcActivityProgress ecActivityProgress       =   EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
            EcSpokenLine ecSpokenLine                   =   null;
            
            if(ecActivityProgress != null){
                // Both lookups call resetSpokenLines and resetSpokenWords before reading the
                // lists, as getWordStatus does.
                ecActivityProgress.resetSpokenLines();
                List<EcSpokenLine> ecSpokenLineList     =  ecActivityProgress.getSpokenLines();
                
                //Get line to which this word belongs
                for(EcSpokenLine spokenLine : ecSpokenLineList) {
                    if(spokenLine.getLineId() == ecLine.getLineId()) {
                        ecSpokenLine    =   spokenLine;
                        break;
                    }
                }
                
                if(ecSpokenLine != null){
                    ecSpokenLine.resetSpokenWords();
                    List<EcSpokenWord> ecSpokenWordList =   ecSpokenLine.getSpokenWords();
                    
                    for(EcSpokenWord ecSpokenWord : ecSpokenWordList){
                        if(ecSpokenWord.getWordInstanceId() == ecWord.getWordInstanceId() && ecSpokenWord.getWordRootId() == ecWord.getWordRootId() && ecSpokenWord.getSequence() == instance){
                            return ecSpokenWord;
                        }
                    }
                }
            }
        }catch(EcException e){
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Looks up the spoken status of a word of this line in the speak progress.
     * 
     * @param ecWord     Word
     * @param instance  Instance Number of the Word in transcript
     * @return Word Status GOOD, OKAY, BAD, or null when there is no spoken progress for the line
     */
    private String getWordStatus(EcWord ecWord, int instance) {
        // Stays null when there is no speak progress or this line has no spoken entry, which
        // setSpeakWordColor shows as white.
        String wordStatus   =   null;
        
        try{
            EcActivityProgress ecActivityProgress   =   EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
            EcSpokenLine ecSpokenLine               =   null;
            
            if(ecActivityProgress != null){
                ecActivityProgress.resetSpokenLines();
                List<EcSpokenLine> ecSpokenLineList =   ecActivityProgress.getSpokenLines();
                
                // Get Line to which this word belongs
                for(EcSpokenLine spokenLine : ecSpokenLineList){
                    if(spokenLine.getLineId() == ecLine.getLineId()) {
                        ecSpokenLine    =   spokenLine;
                        break;
                    }
                }
                
                if(ecSpokenLine != null){
                    ecSpokenLine.resetSpokenWords();
                    List<EcSpokenWord> ecSpokenWordList =   ecSpokenLine.getSpokenWords();

                    // Once the line is in the progress, a word with no matching spoken entry is
                    // reported as BAD.
                    wordStatus = "BAD";

                    for(EcSpokenWord ecSpokenWord : ecSpokenWordList){
                        if(ecSpokenWord.getWordInstanceId() == ecWord.getWordInstanceId()
                           && ecSpokenWord.getWordRootId() == ecWord.getWordRootId()
                           && ecSpokenWord.getSequence() == instance){

                            // Any status other than GOOD is reported as OKAY.
                            if(ecSpokenWord.getStatus() == EcConstants.SpokenWordStatus.GOOD.getValue()){
                                wordStatus  =   "GOOD";
                            } else {
                                wordStatus  =   "OKAY";
                            }

                            // Non NotPresent word with DELETION case should be colored as BAD
                            if(ecSpokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue()){
                                wordStatus = "BAD";
                            }

                            break;
                        }
                    }
                }
            }
        }catch(EcException e){
            e.printStackTrace();
        }
        
        return wordStatus;
    }
    
    /**
     * Returns the learned line with this line's id, or a new one from
     * ProgressUtil.createNewLearnedLine when progress is null, has no learned lines or has no
     * match; setEnglishText uses the result without a null check.
     */
    private EcLearnedLine getLearnedLine(EcActivityProgress ecActivityProgress) {
        EcLearnedLine ecLearnedLine = null;

        if (ecActivityProgress != null) {
            List<EcLearnedLine> ecLearnedLines = ecActivityProgress.getLearnedLines();

            if (ecLearnedLines != null) {
                for (EcLearnedLine learnedLine : ecLearnedLines) {
                    if (ecLine.getLineId() == learnedLine.getLineId()) {
                        ecLearnedLine = learnedLine;
                        return ecLearnedLine;
                    }
                }
            }
        }

        ecLearnedLine = ProgressUtil.createNewLearnedLine(ecLine.getLineId(), ecActivityProgress);

        return ecLearnedLine;
    }
    
    /**
     * Keeps the order of the line's word matches, which setEnglishText relies on to consume the
     * transcript from left to right.
     */
    private List<EcWord> getWordList(EcLine ecLine){
        List<EcWord> ecWordMatchList                =   new ArrayList<EcWord>();
        List<EcLineWordMatch> lineWordMatchList     =   ecLine.getLineWordMatches();
        
        for (EcLineWordMatch lineWordMatch : lineWordMatchList) {
            EcWord ecWord   =   lineWordMatch.getEcWord();
            ecWordMatchList.add(ecWord);
        }
        
        return ecWordMatchList;
    }
    
    /**
     * Course-specific featured words win when courseId is not -1 and the course defines some for
     * this line; otherwise the line's default featured words are used.
     */
    private List<EcWord> getFeaturedWordList(EcLine ecLine) {
        List<EcWord> ecLineFeaturedWordMatchList    =   new ArrayList<EcWord>();
        
        if(courseId != -1 && !ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
            List<EcCourseLineFeaturedWordMatch> ecCourseLineFeaturedWordList  =   ecLine.getCourseLineFeaturedWords(courseId);
            
            for(EcCourseLineFeaturedWordMatch ecCourseLineFeaturedWordMatch : ecCourseLineFeaturedWordList) {
                EcWord ecWord   =   ecCourseLineFeaturedWordMatch.getEcWord();
                ecLineFeaturedWordMatchList.add(ecWord);
            }
        } else {
            List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches =   ecLine.getLineFeaturedWordMatches();
            
            for(EcLineFeaturedWordMatch ecLineFeaturedWordMatch : ecLineFeaturedWordMatches) {
                EcWord ecWord   =   ecLineFeaturedWordMatch.getEcWord();
                ecLineFeaturedWordMatchList.add(ecWord);
            }
        }
        
        return ecLineFeaturedWordMatchList;
    }
    
    private void setTranslation() {
        // Runs only while the view is empty, so repeated setTranscript calls neither reset the
        // text nor shrink it again; a 16px translation over the limit becomes 14.4px once.
        if(ecLineTranslationText != null && ecLineTranslationText.length() == 0) {
            String translation  =   ecLine.getTranslation();
            if(translation  != null) {
                ecLineTranslationText.setText(translation);
                
                if(translation.length() >= tinyTranslationLimit) {
                    ecLineTranslationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ecLineTranslationText.getTextSize() * .9));
                    // Removes extra line spacing from the shrunk translation: no added pixels and
                    // a multiplier of 1.
                    ecLineTranslationText.setLineSpacing(0.0f, 1.0f);
                }
            }
        }
    }
    
    /**
     * Shows the card for this line's word, pauses the video only while the line is still playing,
     * and sends an analytics select event.
     */
    public void onEventMainThread(EcWordDetailShowEvent event) {
        if(event.getLineIndex()   ==  lineIndex) {
            // A null word in the event means the current keyboard target.
            EcWord lineWord =   event.getEcWord() == null ? selectedWord : event.getEcWord();
            
            showWordDetails(lineWord, event.getLineIndex(), event.getShowKeyboardAfter());
            
            if(!lineEnded) {
            	EventBus.getDefault().post(new EcTranscriptPauseVideoEvent());
            }
            
            
            //Generate GA for select event
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
                    EcGaEventsUtil.getGaShowWordDetailEvent(ecDialog.getDialogId(), ecLine.getLineId(), lineWord.getWordHeadId(),
                            EcGaEventsUtil.getPlayerVersion(getActivity()), activityType, NetworkHelper.getConnectivityType(getActivity())), EcGaEventsUtil.getGaEventTimeStamp());
        }
    }
    
    /**
     * After the word card closes, the video resumes or, once the line has ended, the keyboard
     * opens if the event asks for it.
     */
    public void onEventMainThread(EcWordDetailHideEvent event) {
        continueOrShowKeyboard(event.getLineIndex(), event.isShowKeyboard());
    }
    
    /**
     * After slow speech finishes, the same rule applies with the keyboard always requested.
     */
    public void onEventMainThread(EcSlowSpeakEndEvent event) {
        continueOrShowKeyboard(event.getLineIndex(), true);
    }
    
    /**
     * The parameter shadows the field, so the check compares the event's index with
     * this.lineIndex.
     */
    private void continueOrShowKeyboard(int lineIndex, boolean showKeyboard) {
        if(this.lineIndex == lineIndex) {
            if(!lineEnded) {
                EventBus.getDefault().post(new EcTranscriptPlayVideoEvent());
            } else if(showKeyboard) {
                showKeyboard();
            }
        }
    }
    
    public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
        // Only the fragment on the selected page opens the dialog, telling it whether the line has
        // a translation.
        if(transcriptPage == lineIndex) {
            boolean isTranslation  = getEcLine().getTranslation() != null;
            
            EcCloseCaptionDialogFragment closeCaptionDialogFragment     =   new EcCloseCaptionDialogFragment();
            Bundle bundle               =   new Bundle(1);
            bundle.putBoolean(EcCloseCaptionDialogFragment.IS_TRANSLATION_AVAILABLE, isTranslation);
            closeCaptionDialogFragment.setArguments(bundle);
            closeCaptionDialogFragment.show(getActivity().getSupportFragmentManager(), "Close Caption");
        }
    }
    
    private int transcriptPage;
    
    public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
        transcriptPage  =   event.getPageSelected();
    }
    
    public void onEventMainThread(EcTranscriptUpdateUiEvent event) {
        // Re-renders the line with the current preferences and progress.
        setTranscript();
    }
    
    public void onEventMainThread(EcVideoStatusHideCloseCaptionEvent event) {
        // Re-renders the line so the transcript and translation visibility follow the current
        // preferences.
        setTranscript();
    }
    
    /**
     * Opens the definition dialog directly with arguments from constructWordBundle and the
     * keyboard flag false.
     */
    public void showWordDetails(EcWord ecWord) {
        EcDefinitionDialogFragment definitionDialogFragment     =   new EcDefinitionDialogFragment();
        definitionDialogFragment.setArguments(constructWordBundle(ecWord, lineIndex, false));
        definitionDialogFragment.show(getActivity().getSupportFragmentManager(), "Word Detail");
    }
    
    /**
     * Posts a study card event for the word; in speak mode it carries the spoken word found by
     * getEcSpokenWord, otherwise null.
     */
    public void showWordDetails(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
        EcSpokenWord ecSpokenWord = null;
        if(activityType == EcConstants.ActivityType.DIALOG_SPEAK){
            Map<String, Integer> wordInstanceMap = new HashMap<String, Integer>();
            int instance = 1;
            String wordKey = ecWord.getWordRootId() + ""+ ecWord.getWordInstanceId();

            if(wordInstanceMap.containsKey(wordKey)) {
                instance = wordInstanceMap.get(wordKey);
                instance++;
            }

            ecSpokenWord = getEcSpokenWord(ecWord, instance);
        }
        
        EventBus.getDefault().post(new EcShowWordStudyCardEvent(ecWord, ecSpokenWord, activityType, ecDialog.getDialogId(), ecLine.getLineId(), lineIndex, showKeyboardAfter));
    }
    
    /**
     * Packs the word, line and dialog details under string keys for the definition dialog;
     * activityType is stored as a Serializable.
     */
    private Bundle constructWordBundle(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
        Bundle bundle           =   new Bundle();
        
        bundle.putString("audioUrl", ecWord.getAudioUrl());
        bundle.putString("pronunciation", ecWord.getPronunciation());
        bundle.putString("orthography", ecWord.getOrthography());
        bundle.putString("definition", ecWord.getDefinition());
        bundle.putString("partOfSpeech", ecWord.getPartOfSpeech());
        bundle.putString("example", ecWord.getExample());
        bundle.putInt("lineIndex", lineIndex);
        bundle.putBoolean("showKeyboard", showKeyboardAfter);
        bundle.putLong("wordHeadId", ecWord.getWordHeadId());
        bundle.putLong("dialogLineId", ecLine.getLineId());
        bundle.putLong("dialogId", ecDialog.getDialogId());
        bundle.putSerializable("activityType", activityType);
        
        return bundle;
    }
    
    public EcLine getEcLine() {
        return ecLine;
    }
    
    /**
     * Inflates a transcript TextView showing the given text
     * @param word text to show
     * @param isClickEnable whether a click highlights the word and shows its details
     * @return the inflated TextView
     */
    private TextView defaultTextView(String word, boolean isClickEnable) {
        // Inflated without a parent, so the FlowLayout supplies layout parameters when the view is
        // added.
        TextView textView  =   (TextView) getActivity().getLayoutInflater().inflate(R.layout.ec_transcript_text, null);
        textView.setText(word);
        
        if(isClickEnable) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While typing, a tap only dismisses the keyboard and skips the highlight; in
                    // both cases the details event is posted with the word from the view's tag.
                    if(!transcriptFragment.isTypingInLearnMode()) {
                        // Clicks stay disabled until onAnimationEnd, so repeated taps cannot start
                        // overlapping fades.
                        view.setClickable(false);
                        animateHighlightedText((TextView) view);
                    } else {
                        EventBus.getDefault().post(new EcKeyboardDismissEvent());
                    }
                    
                    EventBus.getDefault().post(new EcWordDetailShowEvent((EcWord) view.getTag(), lineIndex));
                }
            });
        }
        
        setCustomSize(textView);
        
        return textView;
    }
    
    /**
     * Fades the text from the highlight color to its default color over 1500 ms, then restores the
     * full color state list.
     */
    protected void animateHighlightedText(final TextView text) {
        // Kept because the animation overwrites the colors with single ints, losing the pressed
        // and other states until it is put back.
        final ColorStateList colorStateListHolder = text.getTextColors();
        int colorFrom   =   transcript_color_highlight;
        int colorTo     =   colorStateListHolder.getDefaultColor();
        ValueAnimator colorAnimation    =   ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                text.setTextColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {}
            
            @Override
            public void onAnimationRepeat(Animator animator) {}
            
            @Override
            public void onAnimationEnd(Animator animator) {
                text.setTextColor(colorStateListHolder);
                text.setClickable(true);
            }
            
            @Override
            public void onAnimationCancel(Animator animator) {}
        });
        
        colorAnimation.setDuration(1500);
        colorAnimation.start();
    }

    /**
     * A utility method to make the Text bigger, or smaller for tiny text
     * @param textView Object on which new text size to be set
     */
    private void setCustomSize(TextView textView) {
        // bigText takes precedence: with no translation a 20px word becomes 22px; with a
        // translation and tiny text it becomes 17px. The current size is multiplied, so each view
        // must be passed here exactly once.
        if(bigText){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 1.1));
        } else if(tinyText){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 0.85));
        }
    }
    
    /**
     * onEvent runs on the posting thread; Done on this line's boxes hides the keyboard.
     */
    public void onEvent(EcTranscriptLineKeyEvent event){
        if(lineIndex == event.getLineIndex() && event.getKeyCode() == EcKeyboardUtils.KEYCODE_DONE){
            EventBus.getDefault().post(new EcKeyboardHideEvent());
        }
    }

    /**
     * Returns the index of the line shown by this fragment
     * @return Index of Line
     */
    public int getLineIndex() {
        return lineIndex;
    }

    /**
     *  Utility method to underline the text in TextView
     *
     * @param textView Object whose text needs to be underlined
     */
    private static void underLineText(TextView textView) {
        SpannableString content =   new SpannableString(textView.getText());
        // The span covers the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, textView.length(), 0);
        textView.setText(content);
    }

    private void setSpeakWordColor(TextView wordTextView, String wordStatus) {
        // Status strings come from getWordStatus; null or empty falls through to white.
        if("GOOD".equals(wordStatus)){
            wordTextView.setTextColor(ec_transcript_green);
        } else if("BAD".equals(wordStatus)) {
            wordTextView.setTextColor(ec_transcript_red);
        } else if (wordStatus != null && wordStatus.length() > 0) {
            wordTextView.setTextColor(ec_transcript_yellow);
        } else {
            wordTextView.setTextColor(ec_transcript_white);
        }
    }
    
    public void onEventMainThread(EcVideoStartedEvent event) {
        // In learn mode a restart of this line's video clears lineEnded, so closing a word card
        // resumes playback again.
        if(event.getLineIndex()== lineIndex && activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            lineEnded = false;
        }
    }

    public void onEventMainThread(EcVideoLineEndEvent event) {
        // In learn mode the end of this line's video marks it ended and immediately opens the
        // keyboard.
        if (event.getLineIndex() == lineIndex && activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            lineEnded = true;
            showKeyboard();
        }
    }
    
    public void onEventMainThread(EcTranscriptBoxedTextTouchedEvent event) {
        // Touching a box of this line, in any mode, counts as the line having ended and opens the
        // keyboard.
        if (event.getLineIndex() == lineIndex) {
            lineEnded = true;
            showKeyboard();
        }
    }

    public void onEventMainThread(EcVideoStatusUpdateEvent event) {
        // Marks the line ended without opening the keyboard.
        if(event.getLineIndex() == lineIndex) {
            lineEnded   =   true;
        }
    }

    public void onEventMainThread(EcLearnComputePlayNext event) {
        if (event.getLineIndex() == lineIndex) {
            // Replies with the completion state so the receiver can decide whether to play the
            // next line.
            EventBus.getDefault().post(new EcLearnPlayNextEvent(lineCompleted));
        }
    }
    
    private void showKeyboard() {
        // An incomplete line opens the keyboard on the selected target with its distractors; a
        // completed one only reports its first featured word, and does nothing without one.
        if(!lineCompleted) {
            transcriptFragment.learnModeTextEntry(selectedWordId);
            EventBus.getDefault().post(new EcKeyboardShowEvent(ecDialog, ecLine, selectedWord, lineIndex, transcriptFragment.getWordWithDistractors(selectedWord)));
        } else if(firstFeatureWord != null) {
            EventBus.getDefault().post(new EcFeaturedWordStatusEvent(firstFeatureWord, lineIndex));
        }
    }
}
