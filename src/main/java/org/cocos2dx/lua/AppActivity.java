/*
 * The game's activity. Unity's player activity shows the game; this class starts the Android
 * helpers that Unity calls into, covers the game with a splash until Unity asks to close it, and
 * hands intents, activity results, permission results and lifecycle changes on to them.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.torsavio.avgchapters.CommonUtils;
import com.torsavio.avgchapters.ImagePicker;
import com.torsavio.avgchapters.MarsLog;
import com.torsavio.avgchapters.MarsUtil;
import com.torsavio.avgchapters.MyLifeObserver;
import com.torsavio.avgchapters.R;
import com.torsavio.avgchapters.ShareHelper;
import com.torsavio.avgchapters.SharedPrefrenceUtil;
import com.torsavio.avgchapters.ads.AdsManager;
import com.torsavio.avgchapters.event.SplashMaskHandler;
import com.torsavio.avgchapters.notification.ScreenListener;
import com.torsavio.avgchapters.statistics.PushStatistic;
import com.torsavio.avgchapters.statistics.StatisticHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

/**
 * Besides being Unity's activity, it acts as its own LifecycleOwner, feeding mLifecycleRegistry by
 * hand from each callback, and as the SplashMaskHandler that MarsUtil calls to drop the splash.
 */
public class AppActivity extends UnityPlayerActivity implements LifecycleOwner, SplashMaskHandler {
    // Read and cleared by CommonUtils.GetDeepLinkOnResume.
    public boolean wasNewIntentInvoked = false;
    /**
     * Holds the deep link URI string of the latest onNewIntent that carried data; it stays ""
     * until one arrives.
     */
    public String linkurlStr = "";

    /**
     * Events are sent by hand: on the way up each one follows the super call, and on the way down
     * each one comes before it, so observers see creation, start and resume after the activity has
     * them and see pause, stop and destroy before it gives them up.
     */
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private ImageView mSplashView;
    private ScreenListener mScreenListener;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setActivity(this);
        CommonUtils.SetStartupTime();
        SharedPrefrenceUtil.init(getApplicationContext());
        MarsUtil.init(this);
        ImagePicker.init(this);
        ShareHelper.init(this);
        StatisticHelper.init(this);

        mSplashView = new ImageView(this);
        mSplashView.setImageResource(R.drawable.splash);
        mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The splash is added over Unity's content view and sized to fill the window, so it hides
        // the game until OnCloseSplash takes it away.
        addContentView(mSplashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The handler is registered only once the splash view exists, so a close request from
        // MarsUtil has a view to remove.
        MarsUtil.mSplashMaskHandler = this;

        getLifecycle().addObserver(new MyLifeObserver());
        // The observer is added before ON_CREATE is sent, so MyLifeObserver receives the creation
        // event too.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        mScreenListener = new ScreenListener(this);
        // The launch intent goes to PushStatistic here, and each later intent goes the same way
        // from onNewIntent.
        PushStatistic.launchOnRunning(mUnityPlayer, getIntent());
    }

    @Override
    public void OnCloseSplash() {
        // The removal is posted to the UI thread so the call may come from another thread; the
        // parent check and the null afterwards make a second call do nothing.
        runOnUiThread(() -> {
            if (mSplashView != null && mSplashView.getParent() != null) {
                ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
            }
            mSplashView = null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        Uri data = intent.getData();
        // An intent without data leaves linkurlStr and the flag as they were.
        if (data != null) {
            linkurlStr = data.toString();
            wasNewIntentInvoked = true;
        }
        PushStatistic.launchOnRunning(mUnityPlayer, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        AdsManager.OnResume();
    }

    @Override
    protected void onPause() {
        // Ads are paused before the lifecycle event and the super call, which mirrors onResume,
        // where they resume last.
        AdsManager.OnPause();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
        // The launcher icon is switched while the game is not in front.
        CommonUtils.implSetAppIcon();
    }

    @Override
    protected void onDestroy() {
        AdsManager.OnDestroy();
        if (mScreenListener != null) {
            mScreenListener.unregisterListener();
        }
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that MarsUtil's WebView handling claims stops here and never reaches
        // ImagePicker.
        if (MarsUtil.HandleWebViewActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Picker failures are logged rather than thrown out of the activity callback.
        try {
            ImagePicker.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            MarsLog.e(e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CommonUtils sees every permission result, but ImagePicker sees only those whose
        // permission list includes CAMERA.
        if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
            ImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
