package com.galteren.android.core.quiz.fragments;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.video.fragments.DefinitionDialogFragment;

/**
 * Word details shown after a wrong quiz answer. Unlike the player's definition dialog, the id
 * under WORD_KEY is the quiz word's own id (a QuizWord), not a word of a dialog line.
 */
public class QuizDefinitionDialogFragment extends DefinitionDialogFragment {

	public QuizDefinitionDialogFragment() {
		super();
		// Set in the no-argument constructor, which the system also uses when it recreates the
		// fragment, so the flag survives recreation.
		isQuiz = true;
	}

	@Override
	public void setWordDetails(TextView wordDesc, ReflectionDB myDb) {
		InternalModels.QuizWord word = (InternalModels.QuizWord) myDb.retrieveById(InternalModels.QuizWord.class,
				getArguments().getInt(WORD_KEY));
		// An id with no QuizWord leaves the title and description as they were.
		if (word != null) {
			titleView = getTitleView(word);
			wordDesc.setText(Html.fromHtml("<b><i>" + word.getPartOfSpeech() + ": </i>" + word.getDescription() + "</b>"));
			// Without an audio URL the speaker gets no tag or click listener and nothing plays.
			if (word.getAudioURL() != null) {
				View speaker = titleView.findViewById(com.galteren.android.core.R.id.title_speaker);
				speaker.setTag(word.getAudioURL());
				speaker.setOnClickListener(speakerListener);
				// The word is played once, as soon as its details are shown.
				WordDetailAudioPlayer.play(getActivity(), word.getAudioURL());
			}
		}
	}
}
