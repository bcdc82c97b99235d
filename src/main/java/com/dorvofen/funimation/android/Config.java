package com.dorvofen.funimation.android;

/**
 * Build-wide settings of the app.
 */
public class Config {
	/** Key the remote config is registered under. */
	public static final String PRAISE_KEY = "funimation_android_free";

	/** Push sender; replaced by the role email of the remote config when that changes. */
	public static String C2DM_SENDER_ID = "push@funimation.com";
}
