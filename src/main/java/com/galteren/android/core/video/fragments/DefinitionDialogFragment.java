package com.galteren.android.core.video.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.fragments.AbstractDialogFragment;
import com.galteren.android.core.util.ECStringUtils;

/**
 * Dialog that shows a word's definition and pronunciation, looked up from the word id under
 * WORD_KEY in the arguments.
 */
public class DefinitionDialogFragment
extends AbstractDialogFragment {
    public static final String WORD_KEY = "wordKey";

    private ImageButton wordAudio;

    protected LayoutInflater inflater;

    protected View titleView;
    /**
     * Not read in this class itself.
     */
    protected boolean isQuiz = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ReflectionDB myDb = ReflectionDB.getInstance(getActivity());

        // Pull out the layout for this view
        inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog becomes the parent once setView is
        // called.
        View view = inflater.inflate(R.layout.ec_word_detail, null);

        // Make sure we have the right field to talk to
        TextView wordDesc = initTextView(view.findViewById(R.id.word_desc));

        // Based on the ID of the WORD field, we display its definition
        setWordDetails(wordDesc, myDb);

        // Now we're ready to build it up and rock 'n' roll
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Set the title of the dialog
        dialogBuilder.setCustomTitle(titleView);

        // Set what view is the dialog
        dialogBuilder.setView(view);

        // Set the positive button
        setPositiveButton(dialogBuilder, R.string.continue_button);

        // Set the cancelable value to true
        setCancelable(dialogBuilder, true);

        return dialogBuilder.create();

    }

    public View getTitleView(final InternalModels.BaseWord root) {

        FragmentActivity act = getActivity();

        LayoutInflater inflater = act.getLayoutInflater();

        View viewTitle = inflater.inflate(R.layout.ec_word_detail_titlebar, null);

        TextView wordTitle = initTextView(viewTitle.findViewById(R.id.word_title));

        TextView wordPhonene = initTextView(viewTitle.findViewById(R.id.word_phoneme));

        // Kept in a field so setWordDetails can attach the audio URL and listener after this
        // method returns.
        wordAudio = (ImageButton) viewTitle.findViewById(R.id.title_speaker);

        wordPhonene.setText(ECStringUtils.getPronuncation(act, root.getPronunciation()));

        wordTitle.setText(root.getName());

        return viewTitle;
    }

    /**
     *  The listener for the speaker button
     */
    protected View.OnClickListener speakerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the tag set in setWordDetails. The listener is attached only after the tag, so
            // the tag is never null here.
            WordDetailAudioPlayer.play(getActivity(), v.getTag().toString());
        }
    };

    /**
     * Must run before the dialog is built, because it fills in titleView. It leaves the
     * description empty when the line word or its base word is missing.
     */
    public void setWordDetails(TextView wordDesc, ReflectionDB myDb) {

        //get the word from the database by id
        InternalModels.LineWord wordInstance = (InternalModels.LineWord) myDb.retrieveById(InternalModels.LineWord.class, getArguments().getInt(WORD_KEY));

        if (wordInstance != null) {

            //get the base word from the db
            InternalModels.BaseWord root = (InternalModels.BaseWord) myDb.retrieveById(InternalModels.BaseWord.class, wordInstance.getBaseWordId());
            if (root != null) {
                titleView = getTitleView(root);

                // Fields are joined straight into HTML, so markup inside them is rendered, and a
                // null field shows as the text "null".
                wordDesc.setText(Html.fromHtml("<b><i>" + root.getPartOfSpeech() + ": </i>"
                        + root.getDescription() + "</b>"));

                //play the audio if it's there
                if (root.getAudioURL() != null) {

                    // Besides wiring the speaker button, this starts playback as soon as the
                    // dialog content is built.
                    String audioUrl = root.getAudioURL();
                    wordAudio.setTag(audioUrl);
                    wordAudio.setOnClickListener(speakerListener);
                    WordDetailAudioPlayer.play(getActivity(), audioUrl);
                }

            }
        }
    }

}
