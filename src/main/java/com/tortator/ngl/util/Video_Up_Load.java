/*
 * Reports that a user viewed a video by posting the user and video ids as a form to the user
 * action endpoint. The call is synchronous on the calling thread.
 */
package com.tortator.ngl.util;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Video_Up_Load {

	public static void upload_onClick(long userId, long videoId) {
		final String url = com.tortator.ngl.ui.SystemConfigItem.ip_url + "/user/action";
		final RequestBody formBody = new FormEncodingBuilder()
				.add("userId", "" + userId).add("videoId", "" + videoId).build();

		final Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type",
						"application/x-www-form-urlencoded").build();
		// A non-success status is thrown and then caught along with any network error, so failures
		// only print a stack trace and never reach the caller.
		try {
			Response response = OkHttpUtil.execute(request);
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			} else {
				Log.e("TAG", "====>上传成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
