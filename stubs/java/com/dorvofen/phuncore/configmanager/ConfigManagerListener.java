// Stand-in for the vendor's remote config callbacks (com.dorvofen.phuncore.configmanager.ConfigManagerListener).
package com.dorvofen.phuncore.configmanager;

/**
 * Told on the main thread how a ConfigManager.register load ended.
 */
public interface ConfigManagerListener {
	void configDidFinishLoading(boolean updateAvailable);

	void configLoadFailed();
}
