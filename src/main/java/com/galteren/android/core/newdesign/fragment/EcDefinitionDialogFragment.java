/*
 * Shows a word's definition in an alert dialog built entirely from the fragment's arguments. The
 * custom title holds the word, its pronunciation and a speaker button; the body holds the part of
 * speech, the definition and an example. The word audio plays once automatically on a fresh
 * creation and again on every speaker tap. Each tap also sends a tracking event through
 * EcGaManager, built from the dialog, line and word head ids, the activity type, the player
 * version and the connectivity type. Both the Continue button and cancellation post
 * EcWordDetailHideEvent with the line index and keyboard flag taken from the arguments.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

import de.greenrobot.event.EventBus;

public class EcDefinitionDialogFragment extends EcBaseDialogFragment {

	/**
	 * Keys into the fragment's arguments Bundle. onCreateDialog and hideDialog read them when they
	 * run. A missing long or int reads as 0, a missing boolean as false, and a missing string or
	 * serializable as null.
	 */
	public static final String ORTHOGRAPHY = "orthography";
	public static final String PRONUNCIATION = "pronunciation";
	public static final String PART_OF_SPEECH = "partOfSpeech";
	public static final String DEFINITION = "definition";
	public static final String EXAMPLE = "example";
	public static final String AUDIO_URL = "audioUrl";
	private static final String SEPARATOR = ":";
	public static final String SHOW_KEYBOARD = "showKeyboard";
	public static final String LINE_INDEX = "lineIndex";
	
	public static final String ACTIVITY_TYPE = "activityType";
	public static final String DIALOG_LINE_ID = "dialogLineId";
	public static final String WORD_HEAD_ID = "wordHeadId";
	public static final String DIALOG_ID = "dialogId";
	
	private TextView textHolder;
	private ImageButton wordAudio;
	
	/**
	 * These ids are loaded in initializeTitle and used only by sendGaEvent.
	 */
	private long lineId;
	private long wordHeadId;
	private long dialogId;
	
	/**
	 * Set when the dialog is rebuilt from saved state, so initializeTitle skips its automatic
	 * audio playback.
	 */
	private boolean fromCreate;
	private EcConstants.ActivityType activityType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// On recreation from saved state, the fragment asks to be dismissed. The rest of the
		// method still runs and returns a dialog, with fromCreate already set so the autoplay does
		// not fire.
		if (savedInstanceState != null) {
			fromCreate = true;
			this.dismiss();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View title = inflater.inflate(R.layout.ec_definition_dialog_title, null);
		View description = inflater.inflate(R.layout.ec_definition_dialog_detail, null);
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // initializeTitle must run before anything that calls sendGaEvent, because it loads the id
        // fields and the activity type that the tracking event uses.
        dialogBuilder.setCustomTitle(initializeTitle(title));
        dialogBuilder.setView(initializeDescription(description));
        dialogBuilder.setCancelable(true);
        setPositiveButton(dialogBuilder, R.string.continue_button);

        return dialogBuilder.create();
    }

	private void setPositiveButton(AlertDialog.Builder dialogBuilder, int stringResource) {
		dialogBuilder.setPositiveButton(stringResource, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
			}
		});
	}
	
	/**
	 * Cancelling skips the positive-button listener, so this override posts the same hide event
	 * that Continue does.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		hideDialog();
	}

	private void hideDialog() {
		// Reads the arguments at call time, so the index and keyboard flag are always the values
		// the fragment was created with.
		EventBus.getDefault().post(new EcWordDetailHideEvent(getArguments().getInt(
				LINE_INDEX), getArguments().getBoolean(SHOW_KEYBOARD)));
	}

	private View initializeTitle(View title) {
		final String titleText = getArguments().getString(ORTHOGRAPHY);
		String phoneme = getArguments().getString(PRONUNCIATION);
		final String audioUrl = getArguments().getString(AUDIO_URL);
		
		lineId = getArguments().getLong(DIALOG_LINE_ID);
		wordHeadId = getArguments().getLong(WORD_HEAD_ID);
		dialogId = getArguments().getLong(DIALOG_ID); 
		// If the key is missing, this cast yields null, which is passed unchanged into the
		// tracking event.
		activityType = (EcConstants.ActivityType) getArguments().getSerializable(ACTIVITY_TYPE);

		textHolder = (TextView) title.findViewById(R.id.ecWordTitle);
		textHolder.setText(titleText);

		textHolder = (TextView) title.findViewById(R.id.ecWordPhoneme);
		textHolder.setText(ECStringUtils.getPronuncation(getActivity(), phoneme));
		
		wordAudio = (ImageButton) title.findViewById(R.id.ecWordSpeaker);
		wordAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playWordAudio(audioUrl);
				sendGaEvent();
			}
		});
		
		// Autoplay happens only on a fresh creation. The speaker listener above plays on every tap
		// either way.
		if (!fromCreate) {
			playWordAudio(audioUrl);
		}
		
		return title;
	}

	private View initializeDescription(View description) {
		String partOfSpeech = ECStringUtils.getPartsOfSpeech(getActivity(), getArguments().getString(PART_OF_SPEECH));
		String definitionText = getArguments().getString(DEFINITION);
		String example = getArguments().getString(EXAMPLE);

		textHolder = (TextView) description.findViewById(R.id.ecWordPartOfSpeech);
		// Appends the colon to the localized part of speech. For example, a lookup result of noun
		// displays as noun:.
		textHolder.setText(partOfSpeech + SEPARATOR);

		textHolder = (TextView) description.findViewById(R.id.ecWordDefinition);
		textHolder.setText(definitionText);

		textHolder = (TextView) description.findViewById(R.id.ecWordExample);
		textHolder.setText(example);
		
		return description;
	}

	private void playWordAudio(String audioUrl) {
		// Both autoplay and the speaker button play audio through here, using the activity as
		// context.
		WordDetailAudioPlayer.play(getActivity(), audioUrl);
	}
	
	private void sendGaEvent() {
		// Sends category, action and label "Player", "Player" and "Select", a payload built from
		// the fields loaded in initializeTitle, and a timestamp. A tap can only happen once the
		// title exists, so those fields are always loaded by then.
		EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
				EcGaEventsUtil.getGaShowWordDetailEvent(dialogId, lineId,
				wordHeadId, EcGaEventsUtil.getPlayerVersion(getActivity()),
				activityType, NetworkHelper.getConnectivityType(getActivity())),
				EcGaEventsUtil.getGaEventTimeStamp());
	}
}
