/*
 * Turns a speech-recognition SpeakResult into stored progress records. processXml fills a spoken
 * line with the line scores, then walks the result's words, numbering repeats and handing each to
 * setEcSpokenWordData. That method reuses a spoken word already on the line when ecSpokenWordMatch
 * finds the same root id, instance id and sequence, or otherwise creates and upserts one, then
 * updates its phonemes by position. The line and its words are finally saved through
 * EcProgressManager.updateSpokenLine. DB failures there are printed, and the line is returned
 * anyway.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenPhoneme;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultPhoneme;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes speak results into spoken lines, words and phonemes.
 */
public class EcXmlResultProcessor extends EcBaseProcessor
{
    private LetterGrade letterGrade = new LetterGrade();

	public EcXmlResultProcessor(Context context, EcBaseManager ecBaseManager)
	{
		super(context, ecBaseManager);
        // init must run before processXml calls getLetterGrade to turn a line score into a grade.
        letterGrade.init(context);
	}
	
	/**
	 * Process the speak result object into the spoken lines.
	 * Silence (#SIL#) and junk (#JUNK#) words are skipped.
	 * 
	 * @param ecDialog the dialog that has the spoken lines.
	 * @param ecSpokenline the spoken line to populate with the speakResult if not null.
	 * @param speakResult the speak result information to insert or update into the dialog spoken line.
 	 * @return the updated ecSpokenline.
	 */
	public EcSpokenLine processXml(EcDialog ecDialog, EcSpokenLine ecSpokenline, SpeakResult speakResult)
	{
        // Create a placeholder spoken line if the line is not saved yet.
        if(null == ecSpokenline) {
            // The new line starts as NOT_STARTED and takes its line id from the request's dialog
            // line id; it is switched to COMPLETED further down once the scores are copied.
            ecSpokenline = new EcSpokenLine();
            ecSpokenline.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            ecSpokenline.setLineId(speakResult.getSpeakResultRequest().getDialogLineId().intValue());

            try {
                // If the dialog has no speak activity progress, the line gets no activity progress
                // id but is still passed to updateSpokenLine with an empty word list.
                EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(context, ecDialog);
                if(null != activityProgress) {
                    ecSpokenline.setActivityProgressId(activityProgress.getActivityProgressId());
                }
                // The returned line is not kept here; spoken words created later read their spoken
                // line id from this same object.
                EcProgressManager.getInstance().updateSpokenLine(context, ecDialog, ecDialog.getSpeakActivity(), ecSpokenline, new ArrayList<EcSpokenWord>());
            } catch (EcException e) {
                // Not a show stopper.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
  	
		}

        // Copy the line score results.
        SpeakResultScore speakResultScore = speakResult.getSpeakResultScore();
        // These fields are overwritten on every call, so reprocessing an existing line replaces
        // its grade, points, score, status and max points.
        ecSpokenline.setGrade(letterGrade.getLetterGrade(speakResultScore.getLineScore()));
        ecSpokenline.setPoints(speakResultScore.getLinePoints());
        ecSpokenline.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
        ecSpokenline.setScore(speakResultScore.getLineScore());
        ecSpokenline.setStatus(speakResultScore.getStatus().getValue());
        ecSpokenline.setMaxPoints(speakResultScore.getMaxPoints());

		// Cache word sequence in map (start at 1).
		Map<String, Integer> wordSequenceMap = new HashMap<String, Integer>();
		
        for(SpeakResultWord wordResult: speakResult.getSpeakResultWords()) {
            if(!wordResult.getLabel().equalsIgnoreCase("#SIL#") 
            		&& !wordResult.getLabel().equalsIgnoreCase("#JUNK#")) {

    			// No sequence on words with multiple matches so count
    			// them by root and word instance to get sequence.
    			String wordMapKey = "" + wordResult.getWordRootId() + wordResult.getWordInstanceId();
    			// Sequence counts repeats of the same key from 1: if the result holds the same
    			// root and instance ids twice, the first word gets 1 and the second 2, so each
    			// matches its own stored word.
    			int sequence = 1;
    			if (wordSequenceMap.containsKey(wordMapKey)) {
    				sequence = wordSequenceMap.get(wordMapKey) + 1;
    			}
    			wordSequenceMap.put(wordMapKey, sequence);
    			setEcSpokenWordData(ecSpokenline, wordResult, sequence);
            }
        }
        
		// Persist the spoken line to the DB.
		try {
			// If saving fails the error is only printed, and the in-memory line, already holding
			// the new scores and words, is still returned.
			ecSpokenline = EcProgressManager.getInstance().updateSpokenLine(context, ecDialog, ecDialog.getSpeakActivity(), ecSpokenline, ecSpokenline.getSpokenWords());
		} catch (EcException e) {
			e.printStackTrace();
		}
        
        return ecSpokenline;
	}
	
	private void setEcSpokenWordData(EcSpokenLine ecSpokenline,
			SpeakResultWord wordResult, int sequence) 
	{
        EcSpokenWord ecSpokenWord = null;
        boolean newSpokenWord = false;
        
        List<EcSpokenWord> spokenWords = ecSpokenline.getSpokenWords(); 
        for (EcSpokenWord existingEcSpokenWord : spokenWords) {
        	if (ecSpokenWordMatch(existingEcSpokenWord, wordResult, sequence)) {
        		ecSpokenWord = existingEcSpokenWord;
        		break;
        	}
        }
        // A word with no stored match is created with the line's spoken line id and upserted right
        // away, before its evaluation, score, status and times are set below.
        if (ecSpokenWord == null) {
			ecSpokenWord = new EcSpokenWord();
			ecSpokenWord.setSpokenLineId(ecSpokenline.getSpokenLineId());
			ecSpokenWord.setSpeakResultWordId((long) wordResult.getWordId().intValue());
			ecSpokenWord.setWordRootId(wordResult.getWordRootId().intValue());
			ecSpokenWord.setWordInstanceId(wordResult.getWordInstanceId().intValue());
			ecSpokenWord.setSequence(sequence);
			ecProgressDb.upsertSpokenWord(ecSpokenWord);
			newSpokenWord = true;
        }

		// Either updating the word or the entire line.
		ecSpokenWord.setEvaluation(wordResult.getEvaluation().getValue());
		ecSpokenWord.setScore(wordResult.getScore());
		ecSpokenWord.setStatus(wordResult.getStatus().getValue());
		ecSpokenWord.setStartTime(wordResult.getStartTime());
		ecSpokenWord.setEndTime(wordResult.getEndTime());
		
		// Handle the phoneme.
		int phonemeSequence = 0;
		// Phonemes are matched to stored ones by 0-based position: the third phoneme of the result
		// updates the stored phoneme with sequence 2, or a new one is created, added to the word
		// and upserted if none has that sequence.
		for (SpeakResultPhoneme ecPhoneme : wordResult.getPhonemes()) {
			EcSpokenPhoneme ecSpokenPhoneme = null;
			for(EcSpokenPhoneme existingEcSpokenPhoneme : ecSpokenWord.getSpokenPhonemes()) {
				if (existingEcSpokenPhoneme.getSequence() == phonemeSequence) {
					ecSpokenPhoneme = existingEcSpokenPhoneme;
					break;
				}
			}
			if (ecSpokenPhoneme == null) {
				ecSpokenPhoneme = EcSpokenPhoneme.create(ecSpokenPhoneme, ecSpokenWord, ecPhoneme, phonemeSequence);
				ecSpokenWord.getSpokenPhonemes().add(ecSpokenPhoneme);
				ecProgressDb.upsertSpokenPhoneme(ecSpokenPhoneme);
			}
			ecSpokenPhoneme.setStatus(ecPhoneme.getStatus().getValue());
			ecSpokenPhoneme.setEvaluation(ecPhoneme.getEvaluation().getValue());
			phonemeSequence++;
		}
		
        // Only newly created words are appended, after their phonemes are filled, so an existing
        // word is never added to the line twice.
        if(newSpokenWord) {
        	spokenWords.add(ecSpokenWord);
        }
        
	}

	private boolean ecSpokenWordMatch(EcSpokenWord existingEcSpokenWord,
			SpeakResultWord wordResult, int sequence) 
	{
		// Uses non-short-circuit &, so all three comparisons always run; a match needs equal root
		// id, instance id and sequence.
		boolean match = 	(existingEcSpokenWord.getWordRootId() == wordResult.getWordRootId().intValue()) 
				 						& 	(existingEcSpokenWord.getWordInstanceId() == wordResult.getWordInstanceId().intValue())
				 						& 	(existingEcSpokenWord.getSequence().intValue() == sequence);
		return match;
	}
}
