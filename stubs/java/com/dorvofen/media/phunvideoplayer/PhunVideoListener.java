// Stand-in for the vendor's video player callbacks (com.dorvofen.media.phunvideoplayer.PhunVideoListener).
package com.dorvofen.media.phunvideoplayer;

/**
 * Told by PhunVideoPlayer about playback, on the main thread.
 */
public interface PhunVideoListener {
	/** 0: the video failed to load; 2: the stream failed during playback. */
	void onVideoError(int code);

	void onVideoFinished();

	/** The control bar became View.VISIBLE or View.GONE. */
	void onControlVisibilityChanged(int visibility);

	void onVideoStarted();
}
