/*
 * Shows a horizontal strip with one icon per line of a dialog, taking the lines from the list
 * picked for the current activity type (watch, learn or speak), and keeps each icon in step with
 * events from the event bus. An EcVideoPlayerUpdateUiEvent supplies the dialog, the course id and
 * the activity type, and unless typing mode is on it rebuilds the strip from the progress maps it
 * carries. Later events change the state held in an IndicatorIcon and then call
 * updateIndicatorIcon, which turns that state into a drawable and, in speak mode, an optional
 * letter grade. Selecting a line highlights one child and posts a runnable that scrolls the strip
 * toward it. currentLine and prevLinePosition both index ecLineIndicatorIcons, which is built in
 * step with the children of ecLineIndicatorLinear so that the same index refers to both.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcLearnStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.DimensionPixelSizeRes;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@EFragment(resName = "ec_line_indicator_fragment")
public class EcLineIndicatorFragment extends EcBaseFragment {
	/**
	 * Set only by the latest EcVideoPlayerUpdateUiEvent; it decides which progress map seeds the
	 * icons, which drawable mapping updateIndicatorIcon uses and which line list the scroll maths
	 * counts.
	 */
	private EcConstants.ActivityType activityType;

    @ViewById
    HorizontalScrollView ecLineIndicator;
    
    @ViewById
    LinearLayout ecLineIndicatorLinear;

    /**
     * Pixel sizes injected from the dimension resources of the same names; they are applied to
     * each icon image when the strip is built and applied again to every child on each selection.
     */
    @DimensionPixelSizeRes
    int ec_line_indicator_padding_left, ec_line_indicator_padding_top, 
	ec_line_indicator_padding_right, ec_line_indicator_padding_bottom;
    
	/**
	 * The line list the strip was last built from; hasFeaturedWords and isAllLinesSpoken read it
	 * by the same index as the icons.
	 */
	private List<EcLine> ecLines;
    private EcDialog ecDialog;
    private Preferences preferences;

	private LetterGrade letterGrade;

    /**
     * Entry i holds the state of child i of ecLineIndicatorLinear; both are cleared and filled
     * together in initLineIndicatorUI.
     */
    private ArrayList<IndicatorIcon> ecLineIndicatorIcons = new ArrayList<IndicatorIcon>();

	/**
	 * Index of the selected line, set by next-line events and icon clicks; record results are
	 * applied to this index.
	 */
	private int currentLine = 0;

	/**
	 * Created again on each rebuild; animateToIcon uses it to post the scroll runnable.
	 */
	private Handler iconSelectorHandler;

	/**
	 * The scroll still waiting to run, if any; it is set back to null once it has run, so at most
	 * one scroll is pending at a time.
	 */
	private Runnable iconSelectorRunnable;

	/**
	 * While true, update events do not rebuild the strip; a transcript move sets it and a keyboard
	 * hide clears it.
	 */
	private boolean isTypingMode;

	/**
	 * -1 means no course, in which case featured lines and featured words fall back to those of
	 * the whole dialog.
	 */
	private long courseId = -1;

	/**
	 * Index of the line from the last next-line event; learn status and line-end events update
	 * this icon, not currentLine.
	 */
	private int prevLinePosition = 0;
    
    /**
     * Each value maps to one drawable in getIconResourceId.
     */
    private enum LineIndicatorIconType {
    	ICON_DEFAULT,
    	ICON_INPROGRESS,
    	ICON_COMPLETE,
    	ICON_LEARN_INCORRECT,
    	ICON_SPEAK_GOOD,
    	ICON_SPEAK_BAD,
    	ICON_SPEAK_OKAY
    }

    /**
     * Watch mode sets NO_PROGRESS, IN_PROGRESS and COMPLETED, learn mode adds INCORRECT, and speak
     * mode sets GOOD, OKAY, BAD or NO_PROGRESS.
     */
    private enum LineIndicatorIconState {
    	NO_PROGRESS,
    	IN_PROGRESS,
    	COMPLETED,
    	INCORRECT,
    	CORRECT,
    	GOOD,
    	BAD,
    	OKAY
    }    

    /**
     * Runs once the views are bound; the grade helper and the preferences must exist before the
     * first update event, because the speak seeding and the drawable choice read them.
     */
    @AfterViews
    public void init() {
    	letterGrade = new LetterGrade();
		letterGrade.init(getActivity());
		preferences = new Preferences(getActivity());  	
    }
    
    /**
     * Clears and rebuilds the strip: each line gets an inflated icon view and an IndicatorIcon
     * whose state is seeded from the event's progress map for the activity type, looked up by the
     * EcLine itself. A line missing from the map gives null, which the seeding methods turn into
     * NO_PROGRESS. A null list leaves the strip empty.
     */
    private void initLineIndicatorUI(List<EcLine> lines, EcVideoPlayerUpdateUiEvent event, EcConstants.ActivityType activityType) {
    	Context ctx = getActivity();
        // Created on the calling thread, which is the main thread because the update event handler
        // runs there.
        iconSelectorHandler = new Handler();
        ecLineIndicatorLinear.removeAllViews();
        ecLineIndicatorIcons.clear();
    	if (lines != null) {
    		Log.i(EcLineIndicatorFragment.class.getSimpleName(), "Creating line indicators : " + lines.size() + " for " + activityType);
    		ecLines = lines;
    		for (int index = 0; index < lines.size(); index++) {
                View rootView = LayoutInflater.from(ctx).inflate(R.layout.ec_line_indicator_icon, null);
                ImageView view = (ImageView) rootView.findViewById(R.id.image);
                view.setPadding(ec_line_indicator_padding_left, ec_line_indicator_padding_top, ec_line_indicator_padding_right, ec_line_indicator_padding_bottom);
                IndicatorIcon ic = new IndicatorIcon();
                ic.setIcon(view);
                ic.setIconIndex(index);
                switch(activityType){
	                case DIALOG_WATCH:
	    				EcWatchedLine ecWatchedLine = 
		                		event.getWatchProgressMap().get(lines.get(index));
	                	updateWatchLineIndicator(ic, ecWatchedLine);
	                	break;
	                case DIALOG_LEARN:
	            		EcLearnedLine ecLearnedLine = 
		                		event.getLearnProgressMap().get(lines.get(index));
		            	updateLearnedLineIndicator(ic, ecLearnedLine);
	                	break;
	                case DIALOG_SPEAK:
	                	EcSpokenLine ecSpokenLine =
	                			event.getSpokenProgressMap().get(lines.get(index));
	                	updateSpokenLineIndicator(ic, ecSpokenLine);
	                	break;
	                default:
		            	updateLineIndicatorIconState(ic, LineIndicatorIconState.NO_PROGRESS);
	                	break;
                }
                // The boxed index is what iconClickListener reads back to know which line was
                // tapped.
                rootView.setTag(index);
                rootView.setOnClickListener(iconClickListener);
                ecLineIndicatorLinear.addView(rootView);
                ecLineIndicatorIcons.add(ic);
            	// Called only after addView, because updateIndicatorIcon finds the view with
            	// getChildAt(index).
            	updateIndicatorIcon(index);
    		}
    	}
    	ecLineIndicatorLinear.requestLayout();
        ecLineIndicator.requestLayout();
    }

    /**
     * Starts at NO_PROGRESS and then moves up; a completed line shows COMPLETED even if it is also
     * marked started.
     */
    private void updateWatchLineIndicator(IndicatorIcon indicatorIcon, EcWatchedLine ecWatchedLine) {
    	updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.NO_PROGRESS);
    	if (ecWatchedLine != null) {
    		if (ecWatchedLine.isCompleted()) {
    			updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.COMPLETED);
    		} else if (ecWatchedLine.isStarted()) {
    			updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.IN_PROGRESS);
    		}
    	}
	}

	private void updateLearnedLineIndicator(IndicatorIcon indicatorIcon, EcLearnedLine ecLearnedLine) {
		updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.NO_PROGRESS);
		if (ecLearnedLine != null) {
			// Completion is judged against the featured words of this line for the course, so
			// ecDialog and courseId must already be set by the update event.
			if (ecLearnedLine.isCompleted(ecDialog.getLineFeaturedWords(ecLearnedLine.getLineId(), courseId))) {
				updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.COMPLETED);
			} else if (ecLearnedLine.isStarted()) {
				// A line that has been started but has no correct answer yet shows INCORRECT
				// rather than IN_PROGRESS.
				if (ProgressUtil.lineHasCorrectAnswer(ecLearnedLine)) {
					updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.IN_PROGRESS);
				} else {
					updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.INCORRECT);
				}
			} 
		}
	}

	/**
	 * Two different scores are used: the points score gives the letter shown as text, and the line
	 * score decides the icon. A line-score grade starting with A or B gives GOOD, or OKAY if the
	 * line has word errors, and any other grade gives BAD. For example, "B" with one erroneous
	 * word gives OKAY, and "C" gives BAD whatever the words.
	 */
	private void updateSpokenLineIndicator(IndicatorIcon indicatorIcon, EcSpokenLine ecSpokenLine) {
		// Reset first so that a line with no progress shows an empty grade instead of the last
		// value stored.
		indicatorIcon.setLetterGrade("");
		if (ecSpokenLine != null) {
        double score = ecSpokenLine.getPointsScore();
        String letterGradeString = letterGrade.getLetterGrade(score);

        String lineState = "BAD";
    	double lineScore = ecSpokenLine.getScore();
        String lineLetterGrade = letterGrade.getLetterGrade(lineScore);
        if (lineLetterGrade.startsWith("A") || lineLetterGrade.startsWith("B")) {
            lineState = "GOOD";
            if (ProgressUtil.hasWordErrors(ecSpokenLine)) {
            	lineState = "OKAY";
            }
        }
        if (lineState == "GOOD") {
        	updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.GOOD);
        } else if (lineState == "OKAY") {
        	updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.OKAY);
        } else {
        	updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.BAD);
        }
        indicatorIcon.setLetterGrade(letterGradeString);
  		} else {
  		   	updateLineIndicatorIconState(indicatorIcon, LineIndicatorIconState.NO_PROGRESS);
  		}
	}

	private void updateLineIndicatorIconState(IndicatorIcon ic, LineIndicatorIconState status) {
		ic.setIconStatus(status);
	}

    /**
     * The annotation runs this on the UI thread. It reads the icon's stored state, picks a
     * drawable by activity type, adds the grade text only in speak mode when the line-grades
     * preference is on, and may dim the icon. For any other activity type resourceId stays 0 and
     * the text stays empty.
     */
    @UiThread
    protected void updateIndicatorIcon(int position) {
    	ImageView icon;
    	TextView text;
    	String letterGradeString = "";
    	int resourceId = 0;
    	IndicatorIcon ic = ecLineIndicatorIcons.get(position);
    	// Relies on child index and icon index being the same; see initLineIndicatorUI.
    	View rootView = ecLineIndicatorLinear.getChildAt(position);
    	icon = (ImageView) rootView.findViewById(R.id.image);
    	text = (TextView) rootView.findViewById(R.id.text);
    	if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
    		resourceId = getResourceIdForWatchIconUpdate(ic);
    	} else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
    		resourceId = getResourceIdForLearnIconUpdate(ic);
    	} else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
    		resourceId = getResourceIdForSpeakIconUpdate(ic);
    		if (preferences.isShowLineGrades()) {
    			letterGradeString = ic.getLetterGrade();
    		}
    		// Dimming applies only when the speak list holds every line and not just the featured
    		// ones.
    		if (!isSpeakFeaturedLinesOnly()) {
    			setLineIndicatorIconTransparent(icon, position);
    		} 
    	}
    	icon.setImageResource(resourceId);
    	text.setText(letterGradeString);
    	ic.setIcon(icon);
    }

	/**
	 * Animates alpha to 0.5 over 1 ms, so the change is effectively immediate; it happens only
	 * when shouldMakeCurrentLineIndicatorIconTransparent agrees.
	 */
	private void setLineIndicatorIconTransparent(ImageView icon,
			int position) {
		if (shouldMakeCurrentLineIndicatorIconTransparent(position)) {
        	ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "alpha", 0.5f);
        	animator.setDuration(1);
        	animator.start();
    	}
	}

	/**
	 * Returns true only when the cached dialog progress marks speaking as completed, not every
	 * line has been spoken, and this line has no featured words. A failed cache load is printed
	 * and gives false, so the icon stays opaque.
	 */
	private boolean shouldMakeCurrentLineIndicatorIconTransparent(int position) {
		 EcProgressManager ecProgressManager = EcProgressManager.getInstance();
    	try {
            EcDialogProgress ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(getActivity(), ecDialog);
            if (isSpeakModeCompleted(ecDialogProgress)) {
                if (!isAllLinesSpoken(ecDialogProgress) && !hasFeaturedWords(position)) {
                	return true;
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }    	
    	return false;
	}
    
    /**
     * Compares the stored status number with the COMPLETED constant's value; missing progress or
     * missing speak progress gives false.
     */
    private boolean isSpeakModeCompleted(EcDialogProgress ecDialogProgress) {
        boolean isSpeakModeCompleted = false;
        if (ecDialogProgress != null && ecDialogProgress.getSpeakActivityProgress() != null) {
	        if (ecDialogProgress.getSpeakActivityProgress().getProgressStatus() == EcConstants.ProgressStatus.COMPLETED.getValue()){
	            isSpeakModeCompleted = true;
	        } else {
	            isSpeakModeCompleted = false;
	        }
        } 
        return isSpeakModeCompleted;
    }
    
    /**
     * Compares the number of spoken records with the number of lines in the strip: 5 spoken out of
     * 8 lines gives false, and 8 out of 8 gives true. A null spoken list also gives false.
     */
    private boolean isAllLinesSpoken(EcDialogProgress ecDialogProgress) {
        boolean isAllLinesSpoken = false;
        List<EcSpokenLine> ecSpokenLines = ecDialogProgress.getSpeakActivityProgress().getSpokenLines();
        if (ecSpokenLines != null ) {
            if(ecSpokenLines.size() == ecLines.size()) {
                isAllLinesSpoken = true;
            } else {
                isAllLinesSpoken = false;
            }
        }
        return isAllLinesSpoken;
    }
    
    /**
     * With a course set and course featured words present for this line, those decide the result;
     * otherwise the line's dialog-wide featured-word matches are used. For example, courseId 12
     * with an empty course list falls back to getLineFeaturedWordMatches. Returns false when no
     * strip has been built.
     */
    private boolean hasFeaturedWords(int position) {
    	boolean hasFeaturedWords = false;
    	if (ecLines != null) {
    		EcLine ecLine = ecLines.get(position);
    		if (courseId != -1 && !ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
    			if (!ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
    				hasFeaturedWords = true;
    			}
    		} else {
    			if (!ecLine.getLineFeaturedWordMatches().isEmpty()) {
    				hasFeaturedWords = true;
    			}
    		}
    	}
    	return hasFeaturedWords;
    } 
   
    /**
     * Anything other than NO_PROGRESS or IN_PROGRESS, including a null state, shows the complete
     * icon.
     */
    private int getResourceIdForWatchIconUpdate(IndicatorIcon ic) {
    	int resourceId = 0;
		if (ic.getIconStatus() == LineIndicatorIconState.NO_PROGRESS) {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_DEFAULT);
		} else if (ic.getIconStatus() == LineIndicatorIconState.IN_PROGRESS) {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_INPROGRESS);
		} else {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_COMPLETE);
		}
		return resourceId;
	}

	/**
	 * NO_PROGRESS and any state not tested here show the default icon.
	 */
	private int getResourceIdForLearnIconUpdate(IndicatorIcon ic) {
    	int resourceId = 0;
		if (ic.getIconStatus() == LineIndicatorIconState.INCORRECT) {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_LEARN_INCORRECT);
		} else if (ic.getIconStatus() == LineIndicatorIconState.IN_PROGRESS) {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_INPROGRESS);
		} else if (ic.getIconStatus() == LineIndicatorIconState.COMPLETED) {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_COMPLETE);
		} else {
			resourceId = getIconResourceId(LineIndicatorIconType.ICON_DEFAULT);
		}
		return resourceId;
	}

	/**
	 * NO_PROGRESS and any state other than GOOD, OKAY or BAD show the default icon.
	 */
	private int getResourceIdForSpeakIconUpdate(IndicatorIcon ic) {
    	int resourceId = 0;
    	if (ic.getIconStatus() == LineIndicatorIconState.GOOD) {
    		resourceId = getIconResourceId(LineIndicatorIconType.ICON_SPEAK_GOOD);
    	} else if (ic.getIconStatus() == LineIndicatorIconState.OKAY) {
    		resourceId = getIconResourceId(LineIndicatorIconType.ICON_SPEAK_OKAY);
    	} else if (ic.getIconStatus() == LineIndicatorIconState.BAD) {
    		resourceId = getIconResourceId(LineIndicatorIconType.ICON_SPEAK_BAD);
    	} else {
    		resourceId = getIconResourceId(LineIndicatorIconType.ICON_DEFAULT);
    	}
    	return resourceId;
	}
    
    /**
     * Marks exactly one child as selected, so its selector drawable shows the selected look, and
     * scrolls toward it. A position outside the child range selects nothing and does not scroll.
     * The padding is applied to every child on each call.
     */
    private void setCurrentLineIndicator(int position) {
        final int tabCount = ecLineIndicatorLinear.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = ecLineIndicatorLinear.getChildAt(i);
            boolean isSelected = i == position;
            child.setSelected(isSelected);
            if (isSelected) {
                animateToIcon(position);
            }
            child.setPadding(ec_line_indicator_padding_left, ec_line_indicator_padding_top, ec_line_indicator_padding_right, ec_line_indicator_padding_bottom);
        }
    }
    
    /**
     * Any scroll still waiting is cancelled first, so quick repeated selections end up scrolling
     * only to the last one.
     */
    private void animateToIcon(final int position) {
        final View iconView = ecLineIndicatorLinear.getChildAt(position);
        if (iconSelectorHandler != null) {
            iconSelectorHandler.removeCallbacks(iconSelectorRunnable);
        }
        iconSelectorRunnable = new Runnable() {
            public void run() {
            	float linePosition = position;
            	// The count comes from getEcDialogLines for the current type, which is the same
            	// list the strip was built from while the dialog, course and preference stay
            	// unchanged.
            	float ecLinesCount = getEcDialogLinesCount(activityType);
            	float ecLinesNormalize = linePosition / ecLinesCount;
            	float measuredLayoutWidth = ecLineIndicatorLinear.getWidth();
            	float scrollViewWidth = ecLineIndicator.getWidth();
            	float scrollViewIconWidth = scrollViewWidth - (iconView.getWidth() * 2);
            	float scrollPosition = (measuredLayoutWidth - scrollViewIconWidth) * ecLinesNormalize;
                ecLineIndicator.smoothScrollTo((int) scrollPosition, 0);
                iconSelectorRunnable = null;
            }
        };
        // Posted instead of run at once, so the widths are read on a later turn of the message
        // loop.
        iconSelectorHandler.post(iconSelectorRunnable);
    }

	private int getEcDialogLinesCount(EcConstants.ActivityType activityType) {
		return getEcDialogLines(activityType).size();
	}

	/**
	 * The three speak icons switch to their raw variants when in speak mode with line grades
	 * shown; every other type maps to one fixed drawable.
	 */
	private int getIconResourceId(LineIndicatorIconType type) {
		int iconResourceId;
        switch (type) {
            case ICON_DEFAULT:
                iconResourceId = R.drawable.ec_icon_default_selector;
                break;
            case ICON_INPROGRESS:
                iconResourceId = R.drawable.ec_icon_learn_incomplete_selector;
                break;
            case ICON_COMPLETE:
                iconResourceId = R.drawable.ec_icon_done_selector;
                break;
            case ICON_LEARN_INCORRECT:
                iconResourceId = R.drawable.ec_icon_learn_failed_selector;
                break;
            case ICON_SPEAK_GOOD:
                iconResourceId = activityType == EcConstants.ActivityType.DIALOG_SPEAK && preferences.isShowLineGrades() ? R.drawable.ec_icon_speak_done_raw_selector : R.drawable.ec_icon_speak_done_selector;
                break;
            case ICON_SPEAK_BAD:
                iconResourceId = activityType == EcConstants.ActivityType.DIALOG_SPEAK && preferences.isShowLineGrades() ? R.drawable.ec_icon_speak_failed_raw_selector : R.drawable.ec_icon_speak_failed_selector;
                break;
            case ICON_SPEAK_OKAY:
                iconResourceId = activityType == EcConstants.ActivityType.DIALOG_SPEAK && preferences.isShowLineGrades() ? R.drawable.ec_icon_speak_incomplete_raw_selector : R.drawable.ec_icon_speak_incomplete_selector;
                break;
            default:
                iconResourceId = R.drawable.ec_icon_done_selector;
                break;
        }
        return iconResourceId;
	}
    
	private boolean isSpeakFeaturedLinesOnly() {
    	return preferences.getSpeakFeaturedLinesOnly();
    }

	/**
	 * Watch uses all lines. Learn uses the course's featured lines when a course is set and has
	 * some, and otherwise the dialog's featured lines. Speak follows the learn rule when the
	 * featured-only preference is on and uses all lines when it is off.
	 */
	private List<EcLine> getEcDialogLines(EcConstants.ActivityType activityType){
		List<EcLine> lines;
		switch (activityType){
			case DIALOG_WATCH:
				lines = ecDialog.getLines();
				break;
			case DIALOG_LEARN:
				lines = courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty() ?
							ecDialog.getFeaturedLines() : ecDialog.getCourseFeaturedLines(courseId);
				break;
			case DIALOG_SPEAK:
				lines = isSpeakFeaturedLinesOnly() ? 
						(courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty() ? 
								ecDialog.getFeaturedLines() : ecDialog.getCourseFeaturedLines(courseId)) : ecDialog.getLines();
				break;
			default:
				lines = ecDialog.getLines();
		}
		return lines;
	}

	/**
	 * The dialog, course and type are stored before the rebuild because the rebuild and the
	 * seeding read them. The fragment-ready signal is sent even when typing mode skips the
	 * rebuild.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        ecDialog = event.getEcDialog();
        courseId = event.getCourseId();
		activityType = event.getActivityType();
		if (!isTypingMode) {
			initLineIndicatorUI(getEcDialogLines(activityType), event, activityType);
		}
		sendFragmentReady(event.getDialogLoadTimestamp(), getName());

	}

	/**
	 * Applies to prevLinePosition, the line last entered through a next-line event. Completed
	 * takes priority over having a correct answer, and a status with neither shows INCORRECT.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(EcLearnStatusUpdateEvent event) {
		IndicatorIcon ic = ecLineIndicatorIcons.get(prevLinePosition);
		LineIndicatorIconState iconState = LineIndicatorIconState.NO_PROGRESS;
		if (event.isLineCompleted()) {
			iconState = LineIndicatorIconState.COMPLETED;
		} else if (event.isLineHasCorrectAnswer()) {
			iconState = LineIndicatorIconState.IN_PROGRESS;
		} else {
			iconState = LineIndicatorIconState.INCORRECT;
		}
		ic.setIconStatus(iconState);
		updateIndicatorIcon(prevLinePosition);
	}
	
	/**
	 * Stops at the first word whose status equals the BAD value, so one bad word is enough to
	 * return true.
	 */
	private boolean hasWordError(EcSpokenLine ecSpokenLine) {
		boolean hasBadWord = false;
        for (EcSpokenWord word : ecSpokenLine.getSpokenWords()) {
            if (word.getStatus() == EcConstants.SpokenWordStatus.BAD.getValue()) {
            	hasBadWord = true;
            	break;
            }
        }
		return hasBadWord;
	}
    
    /**
     * prevLinePosition is updated last, so it names the line just entered for the learn-status and
     * line-end events that follow.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcVideoPlayNextLineEvent event) {
    	currentLine = event.getLineIndex();
        setCurrentLineIndicator(event.getLineIndex());
        updateIndicatorIcon(event.getLineIndex());
        prevLinePosition = event.getLineIndex();
    }
    
    /**
     * Re-selects currentLine when the video starts, which also re-runs the scroll.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcVideoStartedEvent event) {
    	setCurrentLineIndicator(currentLine);
    }

    /**
     * Ignores cue indices beyond the strip. In watch mode a line that is not yet complete becomes
     * in progress, and a completed line is never moved back; the icon is redrawn in every mode.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcVideoLineCueStarted event) {
    	if (event.getLineIndex() < ecLineIndicatorIcons.size()) {
    		IndicatorIcon ic = ecLineIndicatorIcons.get(event.getLineIndex());
    		if (activityType == EcConstants.ActivityType.DIALOG_WATCH && ic.getIconStatus() != LineIndicatorIconState.COMPLETED) {
    			ic.setIconStatus(LineIndicatorIconState.IN_PROGRESS);
    		}
    		updateIndicatorIcon(event.getLineIndex());
    	}
    }

    /**
     * Only watch mode reacts: the line last entered through a next-line event is marked complete
     * and redrawn.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcVideoLineEndEvent event) {
    	if (prevLinePosition < ecLineIndicatorIcons.size()) {
    		IndicatorIcon ic = ecLineIndicatorIcons.get(prevLinePosition);
    		if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
    			ic.setIconStatus(LineIndicatorIconState.COMPLETED);
    			updateIndicatorIcon(prevLinePosition);
    		}
    	}
    }

    /**
     * The event's state string sets the icon: "GOOD" and "OKAY" map to their states and any other
     * value maps to BAD. The grade is stored in every case but is shown only when the line-grades
     * preference is on.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcRecordResultEvent event) {
    	if (currentLine < ecLineIndicatorIcons.size()) {
    		IndicatorIcon ic = ecLineIndicatorIcons.get(currentLine);
    		event.getLineLetterGrade();
    		String lineState = event.getState();
    		LineIndicatorIconState iconState;
    		if (lineState == "GOOD") {
    			iconState = LineIndicatorIconState.GOOD;
    		} else if (lineState == "OKAY") {
    			iconState = LineIndicatorIconState.OKAY;
    		} else {
    			iconState = LineIndicatorIconState.BAD;
    		}
    		ic.setIconStatus(iconState);
    		ic.setLetterGrade(event.getLineLetterGrade());
    		updateIndicatorIcon(currentLine);
    	}
    }

    @SuppressWarnings("unused")
	public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
    	if (ecLineIndicatorIcons.get(currentLine).getIconStatus() != LineIndicatorIconState.BAD && ((currentLine + 1) < (getEcDialogLinesCount(activityType)))) {
    		setCurrentLineIndicator((currentLine + 1));
    		EventBus.getDefault().post(new EcLineIndicatorSelectedEvent((currentLine + 1)));
    	}
    }
    
    /**
     * Leaving typing mode lets the next update event rebuild the strip again.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcKeyboardHideEvent event) {
        isTypingMode = false;
    }

    /**
     * Entering typing mode makes update events skip the rebuild.
     */
    @SuppressWarnings("unused")
	public void onEventMainThread(EcTranscriptMoveEvent event) {
    	isTypingMode = true;
    }
    
    /**
     * Reads the line index from the view tag, makes it the current line, tells listeners through
     * the event bus, and then highlights and redraws it.
     */
    private final View.OnClickListener iconClickListener = new View.OnClickListener() {
    	public void onClick(final View v) {
    		currentLine = (Integer) v.getTag();
    		EventBus.getDefault().post(new EcLineIndicatorSelectedEvent(currentLine));
    		setCurrentLineIndicator(currentLine);
    		updateIndicatorIcon(currentLine);
    	}
    };
    
    /**
     * Holds one line's display state: the image view, the index, the state that picks the
     * drawable, and the grade text for speak mode.
     */
    class IndicatorIcon {
    	
    	private ImageView icon;
    	private int iconIndex;
    	private LineIndicatorIconState status;
    	/**
    	 * Null until set; speak seeding sets it to an empty string before any grade is known.
    	 */
    	private String letterGrade;
    	
		public IndicatorIcon() {
		}

		public ImageView getIcon() {
			return icon;
		}
		
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		
		public int getIconIndex() {
			return iconIndex;
		}
		
		public void setIconIndex(int iconIndex) {
			this.iconIndex = iconIndex;
		}
		
		public LineIndicatorIconState getIconStatus() {
			return status;
		}
		
		public void setIconStatus(LineIndicatorIconState status) {
			this.status = status;
		}
		
		public String getLetterGrade() {
			return letterGrade;
		}
		
		public void setLetterGrade(String letterGrade) {
			this.letterGrade = letterGrade;
		}
    }
}
