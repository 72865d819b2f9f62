/*
 * Hosts a web view that was created elsewhere and registered under a name, in a full-screen,
 * transparent activity. onCreate reads the name from the launching intent, looks up the holder,
 * attaches its ContentWebView as the content view and applies the window setup. It also applies an
 * optional orientation, an optional forwarded layout listener, a keyboard height provider and a
 * watermark. The lifecycle methods undo or toggle that state: the provider observes only while the
 * activity is resumed, and destroy releases the web view, provider and watermark. Every method
 * first checks the static m__m and, when it reports a redirect for that method's index, hands the
 * call to it instead of running its own body.
 */
package com.landaRen.sdk.webview.framework.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.torvinor.support.base.BaseLifeCyleActivity;
import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.support.utils.StatusBarUtils;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.interf.IWaterMarkModuleInternal;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

/**
 * Also acts as the keyboard listener for the KeyboardHeightProvider it creates, and passes those
 * events on to the web view.
 */
public class WebActivity extends BaseLifeCyleActivity implements OnKeyboardChangedListener {
    /**
     * Redirect hook checked at the top of every method with a fixed index (onCreate 0, onDestroy
     * 1, onPause 2, onResume 3, setBackEnabled 4, hideSystemUI 5, hide 6, setFrame 7, close 8,
     * onBackPressed 9, onBackInvoked 10, onWindowFocusChanged 11, prepareWindow 12, onChange 13);
     * when null, the local body always runs.
     */
    public static RuntimeDirector m__m;
    /**
     * When false, both back paths return at once, so neither web history nor the activity reacts
     * to back.
     */
    public boolean backEnabled = true;
    /**
     * Not created here: taken from the holder looked up in onCreate, but destroyed by this
     * activity in onDestroy.
     */
    public ContentWebView contentWebView;
    /**
     * Bound to the main looper in onCreate so setFrame can be called from any thread and still
     * touch views on the UI thread.
     */
    public Handler mainHandler;
    /**
     * Registry key read from the "webview_name" intent extra; it stays null if the extra is
     * missing.
     */
    public String name;
    /**
     * Created only once a holder was found; null otherwise, which the lifecycle methods check for.
     */
    public KeyboardHeightProvider provider;

    /**
     * Called from onCreate and again on every focus change, so the flags are set again after focus
     * returns to the window.
     */
    private void hideSystemUI() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(5)) {
            // Immersive sticky fullscreen: hides the status and navigation bars.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        } else {
            runtimeDirector.invocationDispatch(5, this, EmptyArgs.EMPTY);
        }
    }

    /**
     * Runs only when the intent carries the orientation extra, after onCreate has already set the
     * cutout mode to short edges on Android P and above.
     */
    private void prepareWindow(String orientation) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(12)) {
            LogUtils.d("Preparing window layout for web view dialog.");
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The mode is read and written back unchanged, so on P and above the check below
                // sees the short-edges value set earlier in onCreate.
                int layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
                getWindow().setAttributes(attributes);
                // Example: on API 28 with the portrait extra, the mode is short edges and the
                // orientation matches, so the insets listener is installed; with the landscape
                // extra it is not.
                if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        && TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), orientation)) {
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        public static RuntimeDirector m__m;

                        @Override
                        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                            RuntimeDirector runtimeDirector2 = m__m;
                            if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                                return (WindowInsets) runtimeDirector2.invocationDispatch(0, this, new Object[]{view, windowInsets});
                            }
                            // getDisplayCutout returns null when the device reports no cutout, so
                            // only the log runs and the insets pass through untouched.
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout == null) {
                                LogUtils.e("cutout==null, is not notch screen");
                            } else {
                                List<Rect> boundingRects = displayCutout.getBoundingRects();
                                if (boundingRects != null && boundingRects.size() != 0) {
                                    // adaptLiuhai receives the whole cutout on each pass, once per
                                    // bounding rect.
                                    for (Rect rect : boundingRects) {
                                        if (WebActivity.this.contentWebView != null) {
                                            WebActivity.this.contentWebView.adaptLiuhai(displayCutout);
                                        }
                                    }
                                } else {
                                    LogUtils.d("不支持刘海");
                                }
                            }
                            // The insets are returned unconsumed, so the decor view still applies
                            // them normally.
                            return windowInsets;
                        }
                    });
                }
            }
        } else {
            runtimeDirector.invocationDispatch(12, this, new Object[]{orientation});
        }
    }

    /**
     * Currently has the same effect as hide: both finish the activity.
     */
    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(8)) {
            finish();
        } else {
            runtimeDirector.invocationDispatch(8, this, EmptyArgs.EMPTY);
        }
    }

    public void hide() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(6)) {
            finish();
        } else {
            runtimeDirector.invocationDispatch(6, this, EmptyArgs.EMPTY);
        }
    }

    /**
     * Same logic as onBackPressed, kept for the newer back callback path.
     */
    @Override
    public void onBackInvoked() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(10)) {
            if (!this.backEnabled) {
                return;
            }
            BaseContentWebView baseContentWebView = this.contentWebView;
            // Web history takes priority: back first steps the page back, and only an empty
            // history reaches the activity's default back handling.
            if (baseContentWebView != null && baseContentWebView.getWebView().canGoBack()) {
                this.contentWebView.getWebView().goBack();
            } else if (!isFinishing()) {
                super.onBackPressed();
            }
        } else {
            runtimeDirector.invocationDispatch(10, this, EmptyArgs.EMPTY);
        }
    }

    @Override
    public void onBackPressed() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(9)) {
            if (!this.backEnabled) {
                return;
            }
            BaseContentWebView baseContentWebView = this.contentWebView;
            if (baseContentWebView != null && baseContentWebView.getWebView().canGoBack()) {
                this.contentWebView.getWebView().goBack();
            } else if (!isFinishing()) {
                super.onBackPressed();
            }
        } else {
            runtimeDirector.invocationDispatch(9, this, EmptyArgs.EMPTY);
        }
    }

    @Override
    public void onChange(boolean visible, int keyboardHeight, int screenHeight, int orientation) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(13)) {
            this.contentWebView.getKeyboardChangedListener().onChange(visible, keyboardHeight, screenHeight, orientation);
        } else {
            runtimeDirector.invocationDispatch(13, this, new Object[]{Boolean.valueOf(visible), Integer.valueOf(keyboardHeight), Integer.valueOf(screenHeight), Integer.valueOf(orientation)});
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            super.onCreate(bundle);
            // Created before any early finish, so mainHandler exists even when no web view is
            // found.
            this.mainHandler = new Handler(getMainLooper());
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("webview_name")) {
                this.name = intent.getStringExtra("webview_name");
                // A missing holder falls through to finish() below, just like a missing name
                // extra.
                ContentWebViewHolder contentWebViewHolder = MiHoYoWebview.get(this.name);
                if (contentWebViewHolder != null) {
                    this.contentWebView = contentWebViewHolder.getContentWebView();
                    this.contentWebView.setActivity(this);
                    // Must come before setContentView, since Android rejects window feature
                    // requests once content is set.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = getWindow();
                    StatusBarUtils.setTransparent(this);
                    hideSystemUI();
                    setContentView(this.contentWebView);
                    // The decor view is handed over as the parent used when the page shows video.
                    this.contentWebView.setVideoShowParentView((ViewGroup) window.getDecorView());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        window.getDecorView().setSystemUiVisibility(1280);
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // Lets the content extend into the cutout area on the short edges;
                        // prepareWindow relies on this value.
                        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(attributes);
                    }
                    // An extra that matches neither direction leaves the requested orientation
                    // unchanged, but prepareWindow still runs with it.
                    if (intent.hasExtra("oritentation")) {
                        String stringExtra = intent.getStringExtra("oritentation");
                        if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.LANDSCAPE.get(), stringExtra)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), stringExtra)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                        prepareWindow(stringExtra);
                    }
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // The extra carries an object wrapped in a binder; only a wrapped
                        // OnGlobalLayoutListener is used, and any other content is ignored.
                        IBinder binder = extras.getBinder("global_listener");
                        if (binder instanceof ObjectWrapperForBinder) {
                            Object data = ((ObjectWrapperForBinder) binder).getData();
                            if (data instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                                final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener) data;
                                // The forwarding wrapper gets its own redirect index 0, separate
                                // from the activity's own indexes.
                                window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public static RuntimeDirector m__m;

                                    @Override
                                    public void onGlobalLayout() {
                                        RuntimeDirector runtimeDirector2 = m__m;
                                        if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(0)) {
                                            onGlobalLayoutListener.onGlobalLayout();
                                        } else {
                                            runtimeDirector2.invocationDispatch(0, this, EmptyArgs.EMPTY);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    this.provider = new KeyboardHeightProvider(this);
                    // Posting to the view defers start until the queued message runs on the UI
                    // thread, after onCreate has returned and the content view is set up.
                    this.contentWebView.post(new Runnable() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void run() {
                            RuntimeDirector runtimeDirector2 = m__m;
                            if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(0)) {
                                WebActivity.this.provider.start();
                            } else {
                                runtimeDirector2.invocationDispatch(0, this, EmptyArgs.EMPTY);
                            }
                        }
                    });
                    IWaterMarkModuleInternal waterMarkModuleInternal = ComboInternal.INSTANCE.waterMarkModuleInternal();
                    Window window2 = getWindow();
                    // The watermark is applied only when the module and the window are both
                    // available; onDestroy removes it under the same check.
                    if (waterMarkModuleInternal != null && window2 != null) {
                        waterMarkModuleInternal.coverWaterMark(window2);
                        return;
                    }
                    // Both branches return here, so the finish() below is reached only when the
                    // name or holder is missing.
                    return;
                }
            }
            finish();
        } else {
            runtimeDirector.invocationDispatch(0, this, new Object[]{bundle});
        }
    }

    @Override
    public void onDestroy() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            // The web view is destroyed here even though it came from a shared holder, so the
            // holder's view must not be reused after this activity ends.
            super.onDestroy();
            ContentWebView contentWebView = this.contentWebView;
            if (contentWebView != null) {
                contentWebView.destroy();
            }
            KeyboardHeightProvider keyboardHeightProvider = this.provider;
            if (keyboardHeightProvider != null) {
                keyboardHeightProvider.close();
            }
            // Mirrors the coverWaterMark call in onCreate.
            IWaterMarkModuleInternal waterMarkModuleInternal = ComboInternal.INSTANCE.waterMarkModuleInternal();
            Window window = getWindow();
            if (waterMarkModuleInternal != null && window != null) {
                waterMarkModuleInternal.removeWaterMark(window);
                return;
            }
            return;
        }
        runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY);
    }

    @Override
    public void onPause() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            super.onPause();
            KeyboardHeightProvider keyboardHeightProvider = this.provider;
            if (keyboardHeightProvider != null) {
                // Clearing the observer while paused is meant to keep keyboard changes from
                // reaching onChange until onResume registers it again.
                keyboardHeightProvider.setKeyboardHeightObserver(null);
                return;
            }
            return;
        }
        runtimeDirector.invocationDispatch(2, this, EmptyArgs.EMPTY);
    }

    @Override
    public void onResume() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(3)) {
            super.onResume();
            KeyboardHeightProvider keyboardHeightProvider = this.provider;
            if (keyboardHeightProvider != null) {
                // The provider is null when onCreate finished early, and then nothing is
                // registered.
                keyboardHeightProvider.setKeyboardHeightObserver(this);
                return;
            }
            return;
        }
        runtimeDirector.invocationDispatch(3, this, EmptyArgs.EMPTY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(11)) {
            super.onWindowFocusChanged(hasFocus);
            hideSystemUI();
            return;
        }
        runtimeDirector.invocationDispatch(11, this, new Object[]{Boolean.valueOf(hasFocus)});
    }

    /**
     * Only stores the flag; it is read on the next back event.
     */
    public void setBackEnabled(boolean backEnabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(4)) {
            this.backEnabled = backEnabled;
        } else {
            runtimeDirector.invocationDispatch(4, this, new Object[]{Boolean.valueOf(backEnabled)});
        }
    }

    /**
     * Relies on mainHandler, which onCreate sets; the frame is applied later on the main thread,
     * not right away.
     */
    public void setFrame(final GameFrame gameFrame) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(7)) {
            this.mainHandler.post(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(0)) {
                        // A null frame is ignored, leaving the current position and size as they
                        // are.
                        if (gameFrame != null) {
                            WebActivity.this.contentWebView.setX(gameFrame.getX());
                            WebActivity.this.contentWebView.setY(gameFrame.getY());
                            // Position is set directly on the view, while width and height go
                            // through its existing layout params and setLayoutParams triggers a
                            // new layout.
                            ViewGroup.LayoutParams layoutParams = WebActivity.this.contentWebView.getLayoutParams();
                            layoutParams.width = gameFrame.getWidth();
                            layoutParams.height = gameFrame.getHeight();
                            WebActivity.this.contentWebView.setLayoutParams(layoutParams);
                            return;
                        }
                        return;
                    }
                    runtimeDirector2.invocationDispatch(0, this, EmptyArgs.EMPTY);
                }
            });
        } else {
            runtimeDirector.invocationDispatch(7, this, new Object[]{gameFrame});
        }
    }
}
