/*
 * Watches an Android lifecycle and tells the Unity "CommonManager" object "OnForeground" on each
 * resume that follows a pause, so the initial resume sends nothing.
 */
package com.torsavio.avgchapters;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.unity3d.player.UnityPlayer;

public class MyLifeObserver implements DefaultLifecycleObserver {
    private boolean isFromPaused = false;
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        isFromPaused = true;
    }
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        //not first time go to resume
        if(isFromPaused) {
            // Cleared so a later resume without a new pause sends nothing.
            isFromPaused = false;
            UnityPlayer.UnitySendMessage("CommonManager", "OnForeground", "");
        }
    }
}
