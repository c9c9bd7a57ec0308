package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnotro.fk2.R;

/**
 * Plays the opening video. The "movie" extra is a file path or a URI (for example
 * android.resource://package/raw/name), as VideoView.setVideoPath takes it. Skipping or the end
 * of the video returns RESULT_OK.
 */
public class MovieActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.movie_view);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_subtitle)).setText(intent.getStringExtra("subtitle"));

		Button btSkip = (Button) findViewById(R.id.bt_skip);
		btSkip.setText(intent.getStringExtra("skiptext"));
		btSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		VideoView video = (VideoView) findViewById(R.id.vv_movie);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				done();
			}
		});
		video.setVideoPath(intent.getStringExtra("movie"));
		video.start();
	}

	private void done() {
		setResult(RESULT_OK);
		finish();
	}
}
