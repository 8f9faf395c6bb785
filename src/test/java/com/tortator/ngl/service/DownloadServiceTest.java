/*
 * Checks that DownloadService, started with a download URL, fetches that file through its binder,
 * then sends an install intent for a non-empty package archive, with the binder's progress at 100.
 */
package com.tortator.ngl.service;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tortator.ngl.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J12's download: the binder fetches the new APK the update check names and opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	@Test
	public void binderDownloadsTheApkAndOpensTheInstaller() {
		Intent it = new Intent(app(), DownloadService.class)
				.putExtra("url", "http://127.0.0.1:9082/media/ngl_english_2.apk");
		// The service is created and sent the start command with the URL intent before onBind is
		// called, the order a caller that starts and then binds would give.
		DownloadService service = Robolectric.buildService(DownloadService.class, it).create()
				.startCommand(0, 1).get();
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(it);
		binder.start();
		Intent install = nextFromApp();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals(100, binder.getProgress());
	}
}
