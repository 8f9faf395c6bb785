package com.galteren.android.core.video.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.video.VideoPlayerActivity;

/**
 * The transcript area of the old player: the text of the line being played with its number, its
 * translation (closed caption) on request, and in learn mode the entry where the user types the
 * word that is blanked out of the line.
 */
public class SwipeableTranscriptAreaFragment extends Fragment {

	public static final String BLANK = "_____";

	private TextView lineText;
	private TextView translationText;
	private TextView counterText;
	private View learnArea;
	private EditText learnEntry;
	private TextView learnResult;
	private InternalModels.Line line;
	private boolean showTranslation = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ec_transcript_area, container, false);
		lineText = (TextView) view.findViewById(R.id.transcript_line);
		translationText = (TextView) view.findViewById(R.id.transcript_translation);
		counterText = (TextView) view.findViewById(R.id.transcript_counter);
		learnArea = view.findViewById(R.id.learn_area);
		learnEntry = (EditText) view.findViewById(R.id.learn_entry);
		learnResult = (TextView) view.findViewById(R.id.learn_result);
		// Any editor action submits, not only Done; returning true marks the action as handled.
		learnEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submit();
				return true;
			}
		});
		learnEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
		view.findViewById(R.id.learn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	/**
	 * The host must be VideoPlayerActivity, or this cast fails.
	 */
	private void submit() {
		((VideoPlayerActivity) getActivity()).checkLearnAnswer(learnEntry.getText().toString());
	}

	/** Shows the line's text, its number ("2/5") and, when closed captions are on, its translation. */
	public void showLine(InternalModels.Line line, int index, int count) {
		this.line = line;
		lineText.setText(line == null ? "" : line.getText());
		// index is zero-based: index 1 of 5 shows "2/5".
		counterText.setText((index + 1) + "/" + count);
		// A new line closes any open learn entry and clears the last result.
		learnArea.setVisibility(View.GONE);
		learnResult.setText("");
		// The closed-caption toggle carries over from line to line and is applied again here.
		updateTranslation();
	}

	/** Blanks the word out of the line and opens the entry for it. */
	public void askWord(InternalModels.LineWord word) {
		if (word == null || line == null) {
			return;
		}
		// The base word gives the text that is blanked in the line.
		InternalModels.BaseWord base = (InternalModels.BaseWord) ReflectionDB.getInstance(getActivity())
				.retrieveById(InternalModels.BaseWord.class, word.getBaseWordId());
		String text = line.getText() == null ? "" : line.getText();
		if (base != null && base.getName() != null) {
			// Only the first occurrence is blanked, compared case-insensitively; if it is not
			// found, the line is shown whole.
			int at = text.toLowerCase().indexOf(base.getName().toLowerCase());
			if (at >= 0) {
				text = text.substring(0, at) + BLANK + text.substring(at + base.getName().length());
			}
		}
		lineText.setText(text);
		learnEntry.setText("");
		learnArea.setVisibility(View.VISIBLE);
		learnEntry.requestFocus();
	}

	/** Shows whether the typed word was right, and the full line again. */
	public void showAnswer(Boolean correct) {
		// A null result counts as incorrect.
		learnResult.setText(correct != null && correct ? R.string.ec_old_learn_correct : R.string.ec_old_learn_incorrect);
		learnArea.setVisibility(View.GONE);
		// The full line replaces the blanked one shown by askWord.
		if (line != null) {
			lineText.setText(line.getText());
		}
	}

	public void toggleTranslation() {
		showTranslation = !showTranslation;
		updateTranslation();
	}

	private void updateTranslation() {
		if (showTranslation && line != null && line.getTranslation() != null) {
			translationText.setText(line.getTranslation());
			translationText.setVisibility(View.VISIBLE);
		} else {
			translationText.setVisibility(View.GONE);
		}
	}

	public String getShownText() {
		return lineText.getText().toString();
	}

	public String getResultText() {
		return learnResult.getText().toString();
	}
}
