package com.torsavio.avgchapters.event;

/**
 * Told by MarsUtil.CloseAndroidView when Unity is ready to be seen, so the splash that covers it
 * can go.
 */
public interface SplashMaskHandler {
    void OnCloseSplash();
}
