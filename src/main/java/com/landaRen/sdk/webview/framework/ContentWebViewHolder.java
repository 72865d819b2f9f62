package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.activity.WebActivity;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.basewebview.ObjectWrapperForBinder;

/**
 * One named in-game web page of MiHoYoWebview: its ContentWebView, built on the activity given at
 * init, and the settings the game gave it. show() opens WebActivity on it (the page keeps loading
 * while hidden); WebActivity hands itself to the view (setActivity), so hide and close finish that
 * activity, whose onDestroy destroys the view. Back button and frame settings made before the
 * activity exists are applied when the view is attached to its window. The close button of the
 * navigation bar closes the page.
 */
public class ContentWebViewHolder {

    private final Activity activity;
    private final String name;
    private final ContentWebView contentWebView;
    /** True until show(), and again after hide or close. */
    private boolean isHide = true;
    private boolean hideDueToLifeCycle = false;
    private boolean backEnabled = true;
    private GameFrame gameFrame;

    public ContentWebViewHolder(Activity activity, final String name) {
        this.activity = activity;
        this.name = name;
        this.contentWebView = new ContentWebView(activity, name);
        contentWebView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiHoYoWebview.close(name);
            }
        });
        contentWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                WebActivity webActivity = getWebActivity();
                if (webActivity != null) {
                    webActivity.setBackEnabled(backEnabled);
                    if (gameFrame != null) {
                        webActivity.setFrame(gameFrame);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public ContentWebView getContentWebView() {
        return contentWebView;
    }

    /** The activity showing the page, while it is open (a page opened from another page starts on that one's). */
    private WebActivity getWebActivity() {
        Activity host = contentWebView.getActivity();
        if (host instanceof WebActivity && !host.isFinishing() && ((WebActivity) host).contentWebView == contentWebView) {
            return (WebActivity) host;
        }
        return null;
    }

    public void load(String url) {
        contentWebView.getWebView().loadUrl(url);
    }

    public String getUserAgent() {
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        contentWebView.getWebView().getSettings().setUserAgentString(userAgent);
    }

    /** Opens WebActivity on the page, in the orientation of the activity it was built on. */
    public void show() {
        isHide = false;
        hideDueToLifeCycle = false;
        if (getWebActivity() != null) {
            return;
        }
        Context context = activity != null ? activity : contentWebView.getContext();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("webview_name", name);
        intent.putExtra("oritentation", ScreenUtils.isPortrait(context)
                ? Window.WinDirection.PORTRAIT.get() : Window.WinDirection.LANDSCAPE.get());
        if (activity != null) {
            Bundle extras = new Bundle();
            extras.putBinder("global_listener", new ObjectWrapperForBinder(contentWebView.getGlobalLayoutListener(activity)));
            intent.putExtras(extras);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void hide() {
        isHide = true;
        WebActivity webActivity = getWebActivity();
        if (webActivity != null) {
            webActivity.hide();
        }
    }

    public boolean isHide() {
        return isHide;
    }

    /** Hides the page because its host went away; showDueToLifeCycle shows such pages again. */
    public void hideDueToLifeCycle() {
        hide();
        hideDueToLifeCycle = true;
    }

    public boolean isHideDueToLifeCycle() {
        return hideDueToLifeCycle;
    }

    /** Finishes the activity showing the page, or, when none is open, destroys the view at once. */
    public void close() {
        isHide = true;
        WebActivity webActivity = getWebActivity();
        if (webActivity != null) {
            webActivity.close();
        } else {
            contentWebView.destroy();
        }
    }

    /** Over-scrolling at the page's edges (the bounce) on or off; null counts as off. */
    public void setBouncesEnabled(Boolean enabled) {
        contentWebView.getWebView().setOverScrollMode(Boolean.TRUE.equals(enabled) ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    /** Whether the back key may go back in the page or close it; null counts as off. */
    public void setBackEnabled(Boolean enabled) {
        backEnabled = Boolean.TRUE.equals(enabled);
        WebActivity webActivity = getWebActivity();
        if (webActivity != null) {
            webActivity.setBackEnabled(backEnabled);
        }
    }

    /** Pinch zoom of the page, without the zoom buttons; null counts as off. */
    public void setZoomEnable(Boolean enabled) {
        boolean zoom = Boolean.TRUE.equals(enabled);
        WebSettings settings = contentWebView.getWebView().getSettings();
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setDisplayZoomControls(false);
    }

    /** Hides (true) or shows the navigation bar; null counts as showing it. */
    public void hideNavigationBar(Boolean hide) {
        contentWebView.hideNavigationBar(Boolean.TRUE.equals(hide));
    }

    /** Places the page at x, y with the given size (px), without a navigation bar from now on. */
    public void setFrame(int x, int y, int width, int height) {
        gameFrame = new GameFrame(x, y, width, height);
        contentWebView.setFrame();
        WebActivity webActivity = getWebActivity();
        if (webActivity != null && contentWebView.getLayoutParams() != null) {
            webActivity.setFrame(gameFrame);
        }
    }
}
