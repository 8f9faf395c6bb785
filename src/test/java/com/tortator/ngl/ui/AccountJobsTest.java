/*
 * Drives the user centre and the login screens under Robolectric against StubServers. An entry
 * that needs an account sends an anonymous user to password login. Phone plus SMS code login
 * registers a new user. A logged-in centre shows its unread badge and opens its record, about and
 * share entries. Each test begins from AppRun.setUp. The login result is handed back to the centre
 * by hand, so the centre can go on to the entry it was asked for.
 */
package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.AppRun;
import com.tortator.ngl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** J3 login from the user centre, J4 phone + code login, J7-J11 user centre and account screens, J25 share. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	@Test
	public void userCentreEntryNeedsLoginThenOpensTheEntry() throws Exception {
		// User id 0 is the value the tests read from userId() when nobody is logged in, so the
		// work entry is refused.
		UserCenterActivity centre = userCenter(0);
		click(centre, R.id.work_layout);
		toast("请登录后再使用");
		Intent i = next(centre);
		Activity_Login login = follow(i);
		type(login, R.id.et_name, "lily");
		type(login, R.id.et_pwd, "nope");
		click(login, R.id.btn_save);
		toast("密码错误");
		// A rejected password leaves the password field empty, and the next type call refills it.
		assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_save);
		toast("登录成功");
		await(() -> login.isFinishing());
		// receiveResult gives the finished login's result code to the centre under the original
		// request intent. Only after that does the centre start the study list.
		shadowOf(centre).receiveResult(i, shadowOf(login).getResultCode(), null);
		assertEquals(Actiivty_Study_List.class.getName(), next(centre).getComponent().getClassName());
	}

	private Login_Activity phoneLogin() throws Exception {
		UserCenterActivity centre = userCenter(0);
		click(centre, R.id.preview_layout);
		return follow(next(centre));
	}

	@Test
	public void phoneCodeLoginRegistersTheUser() throws Exception {
		Login_Activity phone = phoneLogin();
		type(phone, R.id.et_phone, "13512345678");
		click(phone, R.id.btn_send_code);
		toast("验证码获取成功");
		// The code is read back from StubServers for this number, so the test types whatever code
		// the send step produced.
		type(phone, R.id.et_code, StubServers.lastSmsCode("13512345678"));
		click(phone, R.id.btn_login);
		toast("注册成功");
		assertTrue(userId() > 0);
		// 200 is the result code the phone login screen finishes with after registering.
		assertEquals(200, shadowOf(phone).getResultCode());
	}

	@Test
	public void phoneCodeLoginErrors() throws Exception {
		Login_Activity phone = phoneLogin();
		// The errors are met in turn: no phone number, a code typed before any was sent, a wrong
		// code, and then the sent code after StubServers expires it.
		click(phone, R.id.btn_login);
		assertEquals("请输入有效的手机号码",
				((EditText) phone.findViewById(R.id.et_phone)).getError().toString());
		type(phone, R.id.et_phone, "13512345678");
		type(phone, R.id.et_code, "123456");
		click(phone, R.id.btn_login);
		toast("注册码未发送");
		click(phone, R.id.btn_send_code);
		toast("验证码获取成功");
		type(phone, R.id.et_code, "999999");
		click(phone, R.id.btn_login);
		toast("验证码错误");
		StubServers.expireSmsCode("13512345678");
		type(phone, R.id.et_code, StubServers.lastSmsCode("13512345678"));
		click(phone, R.id.btn_login);
		toast("注册码已过期");
		// None of the failed attempts may leave a user id behind.
		assertEquals(0L, userId());
	}

	@Test
	public void userCentreShowsUnreadBadgeAndOpensItsEntries() throws Exception {
		UserCenterActivity centre = userCenter(1001);
		ImageView badge = (ImageView) centre.findViewById(R.id.tv_msg);
		// The badge is polled because its background is set later. The check uses the drawable
		// resource id, not visibility.
		await(() -> badge.getBackground() != null
				&& shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.btn_count_msg);
		click(centre, R.id.record_layout);
		assertEquals(OfflineActivity.class.getName(), next(centre).getComponent().getClassName());
		click(centre, R.id.about_layout);
		AboutActivity about = follow(next(centre));
		assertEquals("示例应用", ((TextView) about.findViewById(R.id.label_appname)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.label_version)).getText().toString());
		click(centre, R.id.share_layout);
		Intent chooser = next(centre);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing goes through a chooser, so the send intent that carries the text is the
		// chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享内容", send.getStringExtra(Intent.EXTRA_TEXT));
	}

}
