// Stand-in for the vendor's video player view (com.dorvofen.media.phunvideoplayer.PhunVideoPlayer):
// plays over Android's VideoView with a tap-to-toggle control bar. Ads end at once, so no
// preroll or mid-roll plays.
package com.dorvofen.media.phunvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorvofen.libs.util.helpers.Log;

import java.net.URL;
import java.util.Set;

/**
 * Video player: a VideoView in a holder, and a control bar with a play/pause button.
 */
public class PhunVideoPlayer extends RelativeLayout {
	private static final String TAG = "PhunVideoPlayer";
	public static final int VIDEOHOLDER_ID = generateViewId(), VIDEOVIEW_ID = generateViewId(),
			CONTROLLAYOUT_ID = generateViewId();

	private final VideoView mVideoView;
	private final LinearLayout mControls;
	private final ImageView mPlayPause;
	private PhunVideoListener mListener;
	private int mStartPosition;
	private boolean mStarted;

	public PhunVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout holder = new FrameLayout(context);
		holder.setId(VIDEOHOLDER_ID);
		mVideoView = new VideoView(context);
		mVideoView.setId(VIDEOVIEW_ID);
		holder.addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mControls = new LinearLayout(context);
		mControls.setId(CONTROLLAYOUT_ID);
		mControls.setBackgroundColor(0x80000000);
		mPlayPause = new ImageView(context);
		mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
		mPlayPause.setOnClickListener(v -> {
			if (mVideoView.isPlaying()) pause(); else resume();
		});
		mControls.addView(mPlayPause, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, .88f));
		LayoutParams controlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		controlParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mControls, controlParams);

		// A tap on the player shows or hides the control bar.
		setOnClickListener(v -> {
			int visibility = mControls.getVisibility() == VISIBLE ? GONE : VISIBLE;
			mControls.setVisibility(visibility);
			mListener.onControlVisibilityChanged(visibility);
		});
		mVideoView.setOnPreparedListener(mp -> {
			if (mStartPosition > 0)
				mVideoView.seekTo(mStartPosition);
			mVideoView.start();
			mStarted = true;
			mListener.onVideoStarted();
		});
		mVideoView.setOnCompletionListener(mp -> mListener.onVideoFinished());
		mVideoView.setOnErrorListener((mp, what, extra) -> {
			Log.d(TAG, "playback error " + what + "/" + extra);
			mListener.onVideoError(mStarted ? 2 : 0);
			return true;
		});
	}

	public void setVideoListener(PhunVideoListener listener) {
		mListener = listener;
	}

	public void setZoneId(String zoneId) {
		Log.d(TAG, "ad zone " + zoneId);
	}

	/** Mid-roll ad positions; no ad plays at them. */
	public void setQueuePoints(Set<Integer> points) {
		Log.d(TAG, "queue points " + points);
	}

	public void setVideoSource(URL url, boolean showPrerolls) {
		setVideoSource(url, showPrerolls, 0);
	}

	/** Plays the URL from progress milliseconds on. */
	public void setVideoSource(URL url, boolean showPrerolls, int progress) {
		mStarted = false;
		mStartPosition = progress;
		mVideoView.setVideoURI(Uri.parse(url.toString()));
	}

	/** The playback position in milliseconds. */
	public int getVideoProgress() {
		return mStarted ? mVideoView.getCurrentPosition() : mStartPosition;
	}

	public void pause() {
		mVideoView.pause();
		mPlayPause.setImageResource(android.R.drawable.ic_media_play);
	}

	public void resume() {
		mVideoView.start();
		mPlayPause.setImageResource(android.R.drawable.ic_media_pause);
	}
}
