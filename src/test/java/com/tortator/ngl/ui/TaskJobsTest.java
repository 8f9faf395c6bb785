/*
 * Covers study tasks and messages for logged-in user 1001. The task list shows one open, one
 * future and one ended task. An open task leads to its video list, and a video leads to the
 * player. The message list opens a message, marks all read and deletes in edit mode. Row state is
 * read by building rows through the adapter, and list clicks go through performItemClick with the
 * adapter position.
 */
package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortator.ngl.AppRun;
import com.tortator.ngl.R;
import com.tortator.ngl.bean.MsgBo;
import com.tortator.ngl.ui.msg.Activity_Control_MsgInfo;
import com.tortator.ngl.ui.msg.Activity_Msg_Info;
import com.tortator.ngl.view.PullToRefresh.PullListView;
import com.tortator.ngl.view.PullToRefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20-J21 study tasks and their videos, J22-J23 messages. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	/**
	 * Builds a fresh row for pos through the adapter, with no parent, and reads its tv_status
	 * text.
	 */
	private static String status(ListAdapter a, int pos) {
		View row = a.getView(pos, null, null);
		return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void studyTasksShowTheirStatesAndOpenTheirVideos() throws Exception {
		UserCenterActivity centre = userCenter(1001);
		click(centre, R.id.work_layout);
		Actiivty_Study_List tasks = follow(next(centre));
		PullListView list = (PullListView) tasks.findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ListAdapter a = list.getAdapter();
		int open = -1, future = -1, ended = -1;
		for (int i = 0; i < a.getCount(); i++) {
			String s = status(a, i);
			// Status texts are told apart by their ending. The open task shares the ended task's
			// ending without being exactly that text, and the future task has a different ending.
			if (s.endsWith("结束") && !s.equals("已结束")) open = i;
			else if (s.endsWith("开始")) future = i;
			else if (s.equals("已结束")) ended = i;
		}
		assertTrue(open >= 0 && future >= 0 && ended >= 0);
		// Clicking the future task only gives a toast. The open task then starts the video list
		// with taskId 11 and status 2.
		list.performItemClick(null, future, 0);
		toast("任务还没开始，请稍后再来");
		list.performItemClick(null, open, 0);
		Intent i = next(tasks);
		assertEquals(11, i.getIntExtra("taskId", 0));
		assertEquals(2, i.getIntExtra("status", 0));
		Activity_work_list videos = follow(i);
		PullListView vl = (PullListView) videos.findViewById(R.id.list_view);
		await(() -> vl.getAdapter() != null && vl.getAdapter().getCount() == 2);
		vl.performItemClick(null, 0, 0);
		Intent play = next(videos);
		assertEquals(1101L, play.getLongExtra("dialogId", 0));
		assertEquals(11, play.getIntExtra("taskId", 0));
		// a pull reloads the list
		PullToRefreshLayout pull = (PullToRefreshLayout) tasks.findViewById(R.id.pullToRefreshLayout);
		// The count is checked only after isRefreshing turns false, so it reflects the reloaded
		// data.
		pull.autoRefresh();
		await(() -> !pull.isRefreshing());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void messagesPageMarkReadDeleteAndOpenTheirTask() throws Exception {
		UserCenterActivity centre = userCenter(1001);
		click(centre, R.id.tv_msg);
		Activity_Control_MsgInfo msgs = follow(next(centre));
		PullListView list = (PullListView) msgs.findViewById(R.id.list_view);
		// the header is row 0
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
		TextView allRead = (TextView) msgs.findViewById(R.id.tv_all_read);
		assertEquals(View.VISIBLE, allRead.getVisibility());
		MsgBo first = (MsgBo) list.getAdapter().getItem(1);
		list.performItemClick(null, 0, 0);
		assertNull("the header opens nothing", shadowOf(msgs).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		Intent detail = next(msgs);
		Activity_Msg_Info info = follow(detail);
		assertEquals(first.getContent(), ((TextView) info.findViewById(R.id.tv_msg)).getText().toString());
		click(info, R.id.tv_task);
		Intent task = next(info);
		assertEquals(Actiivty_Study_List.class.getName(), task.getComponent().getClassName());
		assertEquals(first.getTargetId(), task.getIntExtra("taskId", 0));
		// delete the last message: 编辑 → select → 删除
		click(msgs, R.id.tv_commit);
		assertEquals("取消", ((TextView) msgs.findViewById(R.id.tv_commit)).getText().toString());
		list.performItemClick(null, 3, 0);
		await(() -> "删除".equals(((TextView) msgs.findViewById(R.id.tv_commit)).getText().toString()));
		click(msgs, R.id.tv_commit);
		toast("删除成功");
		// One of the three messages is gone, so the count with the header is 3.
		assertEquals(1 + 2, list.getAdapter().getCount());
		click(msgs, R.id.tv_all_read);
		// Marking all read hides the all-read button.
		await(() -> allRead.getVisibility() == View.GONE);
	}
}
