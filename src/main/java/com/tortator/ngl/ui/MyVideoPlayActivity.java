/*
 * Plays one media file in a VideoView with the standard MediaController. onCreate fills the two
 * titles in the cached "hk" font, wires the back button, and starts playback from the videourl
 * extra. onPause pauses a playing file, and onDestroy stops playback. A missing url shows a toast
 * and leaves the screen with its titles but no playback.
 */
package com.tortator.ngl.ui;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;

/**
 * Plays a textbook's sound or video file (extra videourl) with the system player controls;
 * extras title and videotitle name the screen and the file.
 */
public class MyVideoPlayActivity extends BaseActivity {
	private VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		Typeface typeface = StringUtils.get(this, "hk");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_video_title = (TextView) findViewById(R.id.tv_video_title);
		tv_title.setTypeface(typeface);
		tv_video_title.setTypeface(typeface);
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_video_title.setText(getIntent().getStringExtra("videotitle"));
		findViewById(R.id.iv_break).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Assigned before the url check, so onPause and onDestroy still find the view when nothing
		// was played.
		video_view = (VideoView) findViewById(R.id.video_view);
		String url = getIntent().getStringExtra("videourl");
		if (url == null || url.length() == 0) {
			Toast.makeText(this, "文件地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		video_view.setMediaController(new MediaController(this));
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MyVideoPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog in addition to the toast.
				return true;
			}
		});
		video_view.setVideoURI(Uri.parse(url));
		video_view.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (video_view != null && video_view.isPlaying()) {
			video_view.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (video_view != null) {
			// stopPlayback releases the media player held by the view.
			video_view.stopPlayback();
		}
	}
}
