package com.galteren.android.core.video;

import android.content.Context;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation model of the old player: which activity and dialog play, in which mode (the
 * "playerMode" of the action: WATCH, LEARN or SPEAK), the dialog's lines and the line now shown.
 */
public class PlayerPM {

	/** A screen that owns a player model (the player itself). */
	public interface Holder {
		PlayerPM getPlayerPM();
	}

	public static final String WATCH = "WATCH";
	public static final String LEARN = "LEARN";
	public static final String SPEAK = "SPEAK";

	private final int activityId;
	private final int dialogId;
	private final String playerMode;
	private final List<InternalModels.Line> lines = new ArrayList<InternalModels.Line>();
	private int currentLine = 0;

	public PlayerPM(int activityId, int dialogId, String playerMode) {
		this.activityId = activityId;
		this.dialogId = dialogId;
		// A null mode becomes WATCH. Other modes are upper-cased, so "learn" matches LEARN. An
		// unknown mode matches none of isWatch, isLearn or isSpeak.
		this.playerMode = playerMode == null ? WATCH : playerMode.toUpperCase();
	}

	/**
	 * Reads the dialog's lines, in the order they were linked to the dialog, from the content store.
	 */
	public void loadLines(Context context, AbstractModel dialog) {
		// Reloading replaces the lines and always goes back to the first one.
		lines.clear();
		ReflectionDB db = ReflectionDB.getInstance(context);
		for (String id : db.getLinks(dialog, dialog.getId())) {
			InternalModels.Line line = (InternalModels.Line) db.retrieveById(InternalModels.Line.class, id);
			// Linked ids that resolve to no Line are skipped, so getLineCount can be lower than
			// the number of links.
			if (line != null) {
				lines.add(line);
			}
		}
		currentLine = 0;
	}

	public int getActivityId() {
		return activityId;
	}

	public int getDialogId() {
		return dialogId;
	}

	public String getPlayerMode() {
		return playerMode;
	}

	public boolean isWatch() {
		return WATCH.equals(playerMode);
	}

	public boolean isLearn() {
		return LEARN.equals(playerMode);
	}

	public boolean isSpeak() {
		return SPEAK.equals(playerMode);
	}

	public List<InternalModels.Line> getLines() {
		// Returns the live list. Changes made by a caller change the model.
		return lines;
	}

	public int getLineCount() {
		return lines.size();
	}

	public int getCurrentLineIndex() {
		return currentLine;
	}

	/** The line shown, or null when the dialog has no lines. */
	public InternalModels.Line getCurrentLine() {
		// The index stays at 0 for an empty dialog, so null here means there are no lines.
		return currentLine < lines.size() ? lines.get(currentLine) : null;
	}

	/** Moves to the line at the index; an index outside the lines is ignored (false). */
	public boolean setCurrentLineIndex(int index) {
		// Keeps currentLine within 0..size-1, or at 0 when there are no lines. With 3 lines, index
		// 3 or -1 returns false and leaves the index unchanged.
		if (index < 0 || index >= lines.size()) {
			return false;
		}
		currentLine = index;
		return true;
	}

	public boolean hasNextLine() {
		// With 3 lines at index 2 this is false: that is the last line.
		return currentLine + 1 < lines.size();
	}

	public boolean hasPreviousLine() {
		return currentLine > 0;
	}

	/**
	 * Returns false at the last line and leaves the index where it is.
	 */
	public boolean nextLine() {
		return setCurrentLineIndex(currentLine + 1);
	}

	public boolean previousLine() {
		return setCurrentLineIndex(currentLine - 1);
	}
}
