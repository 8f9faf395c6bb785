package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tortator.ngl.AppRun;
import com.tortator.ngl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** J1 start, J2 first-run login, J5-J6 find password (then log in with it). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	private Activity_main_Login firstRunLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent i = next(splash);
		assertEquals(Activity_main_Login.class.getName(), i.getComponent().getClassName());
		return follow(i);
	}

	@Test
	public void firstRunShowsLoginThenLaterRunsGoStraightToMain() throws Exception {
		firstRunLogin();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(NewMain.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void passwordLoginSavesUserAndOpensMain() throws Exception {
		Activity_main_Login login = firstRunLogin();
		type(login, R.id.et_name, "lily");
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_save);
		toast("登录成功");
		assertEquals(1001L, userId());
		assertEquals(NewMain.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void passwordLoginErrorsAndGuestEntry() throws Exception {
		Activity_main_Login login = firstRunLogin();
		type(login, R.id.et_name, "nobody");
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_save);
		toast("用户不存在");
		type(login, R.id.et_name, "lily");
		type(login, R.id.et_pwd, "wrong");
		click(login, R.id.btn_save);
		toast("密码错误");
		assertEquals(0L, userId());
		click(login, R.id.tv_sub_title);
		assertEquals(NewMain.class.getName(), next(login).getComponent().getClassName());
	}

}
