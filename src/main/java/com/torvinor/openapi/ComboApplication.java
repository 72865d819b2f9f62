/*
 * Application base that publishes the application context, runs crypto and framework startup, and
 * gives WebView its own data directory in non-main processes on Android P and later. Static fields
 * hold the application context, the last resumed activity and the game render activity.
 * getCurrentActivity falls back to the game activity, and finishCurrentSDKActivity never finishes
 * it. In the main process only, a counter of started activities drives foreground and background
 * events. Each method can be taken over by the static RuntimeDirector by its index.
 */
package com.torvinor.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.framework.Initializer;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.utils.AppContextUtils;
import com.torvinor.support.base.utils.CryptoUtils;
import com.landaren.combo.framework.LifecycleObservable;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import lifecycle.GameLifeCallback;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

/**
 * 主 Application 的基类
 */
public class ComboApplication extends Application {
    /**
     * When non-null and reporting a method's index as redirected, the call goes to
     * invocationDispatch, with null as the target for static methods, and the local body is
     * skipped.
     */
    public static RuntimeDirector m__m;

    /**
     * Set in onCreate, so getContext returns null before onCreate runs, including during
     * attachBaseContext.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context sContext;

    /**
     * Set on resume and cleared when that same activity stops; updated only in the main process,
     * the only one that registers the lifecycle callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity sCurrentForegroundActivity;

    /**
     * Set only through setGameActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity sGameRenderActivity;

    /**
     * Activities started but not yet stopped; a change from 0 to 1 signals foreground, and from 1
     * to 0 signals background.
     */
    public int actCount = 0;

    public static Context getContext() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (Context) director.invocationDispatch(0, null, EmptyArgs.EMPTY);
        }
        return sContext;
    }

    public static Activity getCurrentActivity() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            return (Activity) director.invocationDispatch(1, null, EmptyArgs.EMPTY);
        }
        // Example: the game activity is set and an SDK activity stops, clearing the foreground
        // field, so the game activity is returned. If both are null, the result is null.
        return sCurrentForegroundActivity == null ? sGameRenderActivity :
                sCurrentForegroundActivity;
    }


    public static void setGameActivity(Activity activity) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, null, new Object[]{activity});
            return;
        }
        sGameRenderActivity = activity;
    }

    public static void finishCurrentSDKActivity() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, null, EmptyArgs.EMPTY);
            return;
        }
        // Skips a null or already-finishing activity, and skips the game render activity so the
        // game itself is never closed here.
        if (sCurrentForegroundActivity != null && !sCurrentForegroundActivity.isFinishing()
                && sCurrentForegroundActivity != sGameRenderActivity) {
            sCurrentForegroundActivity.finish();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, new Object[]{base});
            return;
        }
        // GameLifeCallback is attached before the base context is set.
        GameLifeCallback.INSTANCE.attach(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, EmptyArgs.EMPTY);
            return;
        }
        ComboLog.i("application onCreate");
        // The context is published to AppContextUtils and CryptoUtils before Initializer starts,
        // so startup code can rely on both.
        sContext = getApplicationContext();
        AppContextUtils.INSTANCE.setAppContext(sContext);
        CryptoUtils.init(sContext);

        Initializer.INSTANCE.start(this);

        super.onCreate();
        final boolean isMainProcess;
        // getProcessName needs API 28; below that, every process is treated as the main one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程为 WebView 设置独立的数据目录
            String processName = getProcessName();
            ComboLog.d("processName:" + processName);
            // From Android P, separate processes of one app cannot share a WebView data directory,
            // so each non-main process adds its own name as a suffix; any exception from this is
            // ignored.
            if (!getApplicationContext().getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ignored) {
                    // Ignored exception
                }
            }
            // The main process is the one whose name equals the package name.
            isMainProcess = TextUtils.equals(processName, getApplicationContext().getPackageName());
        } else {
            isMainProcess = true;
        }
        ComboLog.d("onCreate " + getApplicationContext());
        // In other processes actCount, sCurrentForegroundActivity and the foreground and
        // background events stay untouched.
        if (isMainProcess) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                public static RuntimeDirector m__m;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, new Object[]{activity, savedInstanceState});
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, new Object[]{activity});
                        return;
                    }
                    ComboLog.d("onActivityStarted:" + activity);
                    // Example: A starts (count 1, foreground), B starts (2), A stops (1, no
                    // event), then B stops (0, background).
                    actCount++;
                    if (actCount == 1) { // 切换到前台
                        LifecycleObservable.INSTANCE.invokeApplicationForeground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(2)) {
                        director.invocationDispatch(2, this, new Object[]{activity});
                        return;
                    }
                    sCurrentForegroundActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(3)) {
                        director.invocationDispatch(3, this, new Object[]{activity});
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(4)) {
                        director.invocationDispatch(4, this, new Object[]{activity});
                        return;
                    }
                    ComboLog.d("onActivityStopped:" + activity);
                    actCount--;
                    if (actCount == 0) { // 切换到后台
                        LifecycleObservable.INSTANCE.invokeApplicationBackground();
                    }
                    // Cleared only when the stopping activity is the current one, so an older
                    // activity stopping after a newer one has resumed does not erase the newer
                    // one.
                    if (activity == sCurrentForegroundActivity) {
                        sCurrentForegroundActivity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(5)) {
                        director.invocationDispatch(5, this, new Object[]{activity, outState});
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(6)) {
                        director.invocationDispatch(6, this, new Object[]{activity});
                    }
                }
            });
        }
    }
}
