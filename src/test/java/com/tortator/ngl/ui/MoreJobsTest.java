package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.tortator.ngl.AppRun;
import com.tortator.ngl.R;
import com.tortator.ngl.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/** J12 tabs and update, J18 study record, J19 preview tasks, J27 push id, J30 screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	private static final String PLAYER =
			"com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_";

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	@Test
	public void mainOffersTheNewerVersionAndDownloadsIt() throws Exception {
		NewMain main = main(0);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本1.1", ((TextView) d.findViewById(R.id.tv_update_number)).getText().toString());
		// the service the button starts and binds
		Intent start = new Intent(main, DownloadService.class);
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(main, DownloadService.class), service.onBind(start));
		d.findViewById(R.id.tv_dialog_dowanload_file).performClick();
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals("http://127.0.0.1:9082/media/ngl_english_2.apk", started.getStringExtra("url"));
		service.onStartCommand(started, 0, 1);
		Intent install = nextFromApp();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void studyRecordListsPlayedLessonsAndClears() throws Exception {
		NewMain main = main(0);
		ListView hot = (ListView) main.findViewById(R.id.list_hot);
		await(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);
		hot.performItemClick(null, 0, 0);
		next(main);
		OfflineActivity record = open(OfflineActivity.class);
		ListView list = (ListView) record.findViewById(R.id.list_history);
		assertTrue(list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent again = next(record);
		assertEquals(PLAYER, again.getComponent().getClassName());
		assertEquals(1101L, again.getLongExtra("dialogId", 0));
		click(record, R.id.headRightBtn);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void previewTasksOpenTheirLesson() throws Exception {
		UserCenterActivity centre = userCenter(1001);
		click(centre, R.id.preview_layout);
		PreviewActivity preview = follow(next(centre));
		ListView list = (ListView) preview.findViewById(R.id.list_history);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals(PLAYER, next(preview).getComponent().getClassName());
	}

	@Test
	public void pushIdIsUploadedAfterLogin() throws Exception {
		main(0);
		app().getSharedPreferences("fancy", 0).edit().putString("jpregid", "reg-42").commit();
		Activity_Login login = open(Activity_Login.class);
		type(login, R.id.et_name, "tom");
		type(login, R.id.et_pwd, "abc123");
		click(login, R.id.btn_save);
		toast("登录成功");
		await(() -> "reg-42".equals(StubServers.pushRegistrationId(1002)));
		await(() -> "1".equals(app().getSharedPreferences("fancy", 0).getString("uploadjpregid", "")));
	}

}
