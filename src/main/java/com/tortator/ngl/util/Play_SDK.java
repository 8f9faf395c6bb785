/*
 * Starts playback of a shelf item. Each setPlaySDK overload records a history entry in the
 * database, opens the player screen with the item's video id, and queues a background upload of
 * the viewing. It then saves the item's id through FileUtils. The list overload picks the item by
 * position and passes no task. The single-item overload stores the item serialized as a string in
 * the history entry and forwards a task id and status to the player.
 */
package com.tortator.ngl.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tortator.ngl.api.FileUtils;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.HistoryInfo;
import com.tortator.ngl.db.DBHelper;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.galteren.android.core.util.EcConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Play_SDK {
	@SuppressLint("UseValueOf")
	public static void setPlaySDK(final ArrayList<BookShelf> list,
			final int position, final Context mContext, String level) {
		// The position must be a valid index into the list, and the same element is read again
		// later inside the upload task.
		int video_id = list.get(position).getVideoId();
		HistoryInfo curInfo = new HistoryInfo(video_id, new Date(),
				list.get(position), "", 0, level);
		DBHelper.getInstance().InsertHistory(curInfo);
		startPlayerFromSelection(video_id, -1, mContext, -1, -1);
		// The upload runs on the thread pool, keeping the network call off the calling thread. It
		// reads the user id from the "userinfo" preferences when it runs, falling back to 0.
		Runnable run_upload = new Runnable() {

			@Override
			public void run() {
				SharedPreferences preferences = mContext
						.getSharedPreferences("userinfo",
								Context.MODE_APPEND);
				long userId = preferences.getLong("userId", 0);
				Video_Up_Load.upload_onClick(userId, list.get(position)
						.getId());

			}
		};
		ThreadPoolManager.getInstance().addTask(run_upload);
		String title = list.get(position).getTitle();
		if (title == null) {
			title = list.get(position).getSubTitle();
		}
		FileUtils.save_Video_id(list.get(position).getId(), mContext, list
				.get(position).getTitle());

	}

	/**
	 * Both callers pass -1 as the course id. REORDER_TO_FRONT brings an existing player activity
	 * forward instead of stacking another one.
	 */
	private static void startPlayerFromSelection(long dialogId, long courseId, Context curContext,
			int taskId, int status) {
		Intent intent = new Intent(curContext, EcDialogDetailActivity_.class);
		intent.putExtra("dialogId", dialogId);
		intent.putExtra("courseId", courseId);
		intent.putExtra("taskId", taskId);
		intent.putExtra("status", status);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EcConstants.PLAYER_ORIGIN, EcConstants.START_PLAYER_FROM_SELECTION);
		curContext.startActivity(intent);
	}

	@SuppressLint("UseValueOf")
	public static void setPlaySDK(final BookShelf bookshelf,
			final Context mContext, String level, int taskid, int status) {
		int video_id = bookshelf.getVideoId();
		String msginfo = "";
		try {
			// If serialization throws, the history entry keeps an empty message string.
			msginfo = StringUtils.obtoString(bookshelf);
		} catch (IOException e1) {

		}
		HistoryInfo curInfo = new HistoryInfo(video_id, new Date(), bookshelf,
				msginfo, 0, level);
		DBHelper.getInstance().InsertHistory(curInfo);
		startPlayerFromSelection(video_id, -1, mContext, taskid, status);
		Runnable run_upload = new Runnable() {

			@Override
			public void run() {
				SharedPreferences preferences = mContext
						.getSharedPreferences("userinfo",
								Context.MODE_APPEND);
				long userId = preferences.getLong("userId", 0);
				Video_Up_Load.upload_onClick(userId, bookshelf.getId());

			}
		};
		ThreadPoolManager.getInstance().addTask(run_upload);
		String title = bookshelf.getTitle();
		if (title == null) {
			title = bookshelf.getTitle();
		}
		// This overload saves the subtitle with the id, while the list overload saves the title.
		FileUtils.save_Video_id(bookshelf.getId(), mContext,
				bookshelf.getSubTitle());

	}

};
