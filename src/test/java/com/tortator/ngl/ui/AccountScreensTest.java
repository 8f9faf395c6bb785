/*
 * Exercises the account screens off the main flow: the two-step password reset, personal info,
 * change password, feedback, about, and the phone, web and media player screens. Each screen is
 * opened straight from an intent. Server-side effects are checked through StubServers, which keeps
 * password hashes, so a new password is compared as Utils.MD5 of the typed text. Field checks are
 * walked in the order each screen makes them, one toast at a time.
 */
package com.tortator.ngl.ui;

import static com.tortator.ngl.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.AppRun;
import com.tortator.ngl.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * J5-J6 find password, J8 personal info, J9 change password, J10 feedback, J11 about, J30 the
 * screens nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void setUp() {
		AppRun.setUp();
	}

	@Test
	public void findPasswordSetsOneTheLoginHashAccepts() throws Exception {
		Activity_find_Pwd_One one = open(Activity_find_Pwd_One.class);
		type(one, R.id.et_name, "tom");
		type(one, R.id.et_phone, "13900139000");
		// A code is requested before the wrong one is typed, so the error toast comes from
		// comparing codes, not from a missing request.
		click(one, R.id.tv_get_code);
		toast("成功");
		type(one, R.id.et_code, "000000");
		click(one, R.id.btn_save);
		toast("验证码错误");
		type(one, R.id.et_code, StubServers.lastSmsCode("13900139000"));
		click(one, R.id.btn_save);
		Intent i = next(one);
		// The phone number is passed on to the second step as the phone extra.
		assertEquals("13900139000", i.getStringExtra("phone"));
		Activity_find_Pwd_Two two = follow(i);
		type(two, R.id.et_new_pwd, "newpass1");
		type(two, R.id.et_ok_pwd, "newpass2");
		// The mismatched pair is tried first. The final hash check shows that only the matching
		// newpass1 was stored.
		click(two, R.id.btn_save);
		toast("请检查新密码和确认密码是否一致");
		type(two, R.id.et_ok_pwd, "newpass1");
		click(two, R.id.btn_save);
		await(() -> two.isFinishing());
		// the login screens send Utils.MD5 of what is typed
		assertEquals(Utils.MD5("newpass1"), StubServers.passwordHash("tom"));
	}

	@Test
	public void findPasswordChecksAccountAndPhone() throws Exception {
		Activity_find_Pwd_One one = open(Activity_find_Pwd_One.class);
		// The checks run in this order: account empty, phone format, then account existence. An
		// unknown name with a valid phone is refused only at that last check.
		click(one, R.id.tv_get_code);
		toast("请填写账号");
		type(one, R.id.et_name, "nobody");
		type(one, R.id.et_phone, "12345");
		click(one, R.id.tv_get_code);
		toast("请输入有效的手机号");
		type(one, R.id.et_phone, "13900139000");
		click(one, R.id.tv_get_code);
		toast("该用户不存在");
	}

	@Test
	public void personalInfoIsShownAndSaved() throws Exception {
		login(1002);
		Activity_UserInfo info = open(Activity_UserInfo.class);
		TextView name = (TextView) info.findViewById(R.id.tv_name_info);
		// The profile arrives after the screen opens, so the name is polled before the email is
		// read.
		await(() -> "tom".equals(name.getText().toString()));
		assertEquals("tom@example.com", ((EditText) info.findViewById(R.id.et_email)).getText().toString());
		type(info, R.id.et_email, "not-an-email");
		click(info, R.id.btn_save);
		toast("请输入正确格式的邮箱");
		type(info, R.id.et_email, "tom@new.example.com");
		click(info, R.id.btn_save);
		toast("修改资料成功");
		// A second screen loads the profile again, which shows the new email was saved and not
		// just left in the field.
		Activity_UserInfo again = open(Activity_UserInfo.class);
		await(() -> "tom@new.example.com".equals(((EditText) again.findViewById(R.id.et_email)).getText().toString()));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		// The account comes in as the name extra. The old password 123456 is lily's, the one
		// LoginJobsTest logs in with.
		Intent i = new Intent(app(), Activity_Updata_Password.class).putExtra("name", "lily");
		Activity_Updata_Password pwd = open(Activity_Updata_Password.class, i);
		click(pwd, R.id.btn_save);
		toast("原密码不能为空");
		type(pwd, R.id.et_old_pwd, "bad");
		type(pwd, R.id.et_new_pwd, "lily2027");
		type(pwd, R.id.et_ok_pwd, "lily2026");
		click(pwd, R.id.btn_save);
		toast("请确保新密码和确认密码相同");
		type(pwd, R.id.et_ok_pwd, "lily2027");
		click(pwd, R.id.btn_save);
		toast("原密码错误");
		type(pwd, R.id.et_old_pwd, "123456");
		click(pwd, R.id.btn_save);
		toast("修改密码成功");
		assertEquals(Utils.MD5("lily2027"), StubServers.passwordHash("lily"));
	}

	@Test
	public void feedbackChecksItsFieldsAndReachesTheServer() throws Exception {
		Activity_FeedBack fb = open(Activity_FeedBack.class);
		click(fb, R.id.btn_submit);
		toast("请填写反馈意见");
		type(fb, R.id.et_googd_idea, "更多的课程");
		click(fb, R.id.btn_submit);
		toast("请填写联系方式");
		type(fb, R.id.et_phone_email, "abc");
		click(fb, R.id.btn_submit);
		toast("请填写正确的手机号码或者邮箱");
		type(fb, R.id.et_phone_email, "me@example.com");
		click(fb, R.id.btn_submit);
		toast("意见反馈成功,感谢你的帮助.");
		assertTrue(fb.isFinishing());
		// The feedback that StubServers received must contain the typed suggestion.
		assertTrue(StubServers.feedback().toString().contains("更多的课程"));
	}

	@Test
	public void aboutAndTheScreensNothingStarts() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.label_version)).getText().toString());
		// The phone screen reads the number from the userinfo preferences and shows it split after
		// the third digit.
		app().getSharedPreferences("userinfo", 0).edit().putString("phone", "13800138000").commit();
		UserInfo_Activity phone = open(UserInfo_Activity.class);
		assertEquals("138 00138000", ((TextView) phone.findViewById(R.id.tv_phone)).getText().toString());
		Intent w = new Intent(app(), WebShowActivity.class).putExtra("videoid", 1101L).putExtra("title", "Cafe");
		WebShowActivity web = open(WebShowActivity.class, w);
		assertEquals("Cafe", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void textbookFilePlaysItsUrl() throws Exception {
		// The player takes its media from the videourl extra. The test checks that the VideoView
		// got that URI and is playing.
		Intent i = new Intent(app(), MyVideoPlayActivity.class).putExtra("videoid", 4102L)
				.putExtra("title", "教材配套").putExtra("videotitle", "Unit 1 song")
				.putExtra("videourl", "http://127.0.0.1:9082/media/song.mp3");
		MyVideoPlayActivity play = open(MyVideoPlayActivity.class, i);
		android.widget.VideoView v = (android.widget.VideoView) play.findViewById(R.id.video_view);
		assertEquals("http://127.0.0.1:9082/media/song.mp3",
				org.robolectric.Shadows.shadowOf(v).getVideoURIString());
		assertTrue(v.isPlaying());
	}
}
