/*
 * Splash screen that plays a bundled video and then opens StartupActivity. A second video resource
 * is used when the layout contains a tablet placeholder. finishSplash() is reached when playback
 * completes, when playback fails, or when the user taps the root view. It starts StartupActivity
 * with CLEAR_TOP, finishes this activity and applies the fade animations from the overridable
 * getEnterAnim/getExitAnim.
 */
package com.dorvofen.funimation.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.libs.util.helpers.Log;

public class FunimationVideoSplashActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "FunimationVideoSplashActivity";

	private VideoView mSplashVideo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_funimation_video_splash);

		mSplashVideo = (VideoView) findViewById(R.id.videoView);

		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
		// A tap anywhere on the root layout skips the rest of the video.
		rootView.setOnClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        Log.d(TAG, "onResume");

        // An android.resource URI addresses a raw resource by package name and numeric id; the
        // tablet layout switches to the other id.
        String videoPath = "android.resource://" + getPackageName() + "/2131099648";
        if (findViewById(R.id.tablet_placeholder) != null)
        {
            Log.d(TAG, "Tablet");
        	 videoPath = "android.resource://" + getPackageName() + "/2131099649";
        }


		// Because setup happens in onResume, the video restarts from the beginning each time the
		// activity resumes.
		mSplashVideo.setVideoURI(Uri.parse(videoPath));
		mSplashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finishSplash();
			}
		});

		// Take me to work if the video doesnt play.
		mSplashVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mSplashVideo.setVisibility(View.GONE);

				Log.d(TAG, "Device couldnt play video.");
				finishSplash();
				return true;
			}

		});

		mSplashVideo.start();
	}

	protected int getEnterAnim()
	{
		return android.R.anim.fade_in;
	}

	protected int getExitAnim()
	{
		return android.R.anim.fade_out;
	}

	protected void finishSplash() {
		
		Intent i = new Intent(FunimationVideoSplashActivity.this, StartupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		// overridePendingTransition needs API level 5 (ECLAIR), and it is called right after
		// finish() so the fade applies to this transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(getEnterAnim(), getExitAnim());
		}
	}

	@Override
	public void onClick(View view) {
        Log.d(TAG, "onClick");
		finishSplash();
	}
}
