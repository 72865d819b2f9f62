package com.torvinor.support.basewebview.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.landaRen.cloudgames.ys.R;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.support.basewebview.track.WebViewTracker;

/**
 * The SDK's web page container. Subclasses hand in their web view through initWebView and call
 * createWebParentView once their own fields are set; it lays out, top to bottom, a navigation bar
 * (back and close buttons, 88 design units high) and the page, with a loading image and a cover
 * (load error tip, or an empty cover) laid over the page. The subclasses' web clients switch
 * these on and off as a page starts, finishes or fails.
 */
public abstract class BaseContentWebView extends FrameLayout {

    /**
     * What showCoverView lays over the page: the error tip (a tap reloads the page) or a plain
     * cover.
     */
    public enum CoverViewType {
        ERROR_TIP,
        EMPTY
    }

    /** Kind of page in the web view tracking (set by the subclass before it builds its views). */
    public int webViewTrackType = 0;

    /** Id of this container in the web view tracking. */
    public String launchWebViewID;

    private WebView webView;
    private LinearLayout webParentLayout;
    private LinearLayout navigationBar;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView ivLoading;
    private FrameLayout coverView;
    private TextView coverTipView;
    private OnClickListener closeOnClickListener;

    public BaseContentWebView(@NonNull Context context) {
        super(context);
        launchWebViewID = WebViewTracker.generateWebViewId();
    }

    /** The web view this container shows; called once, from createWebParentView. */
    @NonNull
    public abstract WebView initWebView(@NonNull Context context);

    /** Builds the navigation bar, the page, the loading image and the cover. */
    public void createWebParentView() {
        Context context = getContext();
        webView = initWebView(context);

        webParentLayout = new LinearLayout(context);
        webParentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(webParentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int barHeight = ScreenUtils.getPx(context, 88);
        int buttonSize = ScreenUtils.getPx(context, 64);
        int margin = ScreenUtils.getPx(context, 24);
        navigationBar = new LinearLayout(context);
        navigationBar.setOrientation(LinearLayout.HORIZONTAL);
        navigationBar.setGravity(Gravity.CENTER_VERTICAL);
        navigationBar.setBackgroundColor(context.getResources().getColor(R.color.webview_navigation_bar));
        webParentLayout.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        backButton = createButton(context, "web_back.png", "web_back_pressed.png", buttonSize);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    closeCoverView();
                    webView.setVisibility(View.VISIBLE);
                    webView.goBack();
                }
            }
        });
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        backParams.leftMargin = margin;
        navigationBar.addView(backButton, backParams);

        navigationBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));

        closeButton = createButton(context, "web_close.png", "web_close_pressed.png", buttonSize);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnClickListener != null) {
                    closeOnClickListener.onClick(v);
                }
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.rightMargin = margin;
        navigationBar.addView(closeButton, closeParams);

        FrameLayout pageLayout = new FrameLayout(context);
        webParentLayout.addView(pageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        pageLayout.addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        coverView = new FrameLayout(context);
        coverView.setBackgroundColor(context.getResources().getColor(R.color.webview_cover));
        coverTipView = new TextView(context);
        coverTipView.setText(R.string.webview_load_error);
        coverTipView.setTextColor(context.getResources().getColor(R.color.webview_cover_text));
        coverTipView.setGravity(Gravity.CENTER);
        coverView.addView(coverTipView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        coverView.setVisibility(View.GONE);
        pageLayout.addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int loadingSize = ScreenUtils.getPx(context, 96);
        ivLoading = new ImageView(context);
        ivLoading.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath("webview_loading.png"), loadingSize, loadingSize));
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000L);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ivLoading.setAnimation(rotate);
        ivLoading.setVisibility(View.GONE);
        pageLayout.addView(ivLoading, new LayoutParams(loadingSize, loadingSize, Gravity.CENTER));

        updateNavigationView();
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType);
    }

    private ImageView createButton(Context context, String normal, String pressed, int size) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable normalDrawable = DrawableUtils.getDrawable(context, Icon.getIconPath(normal), size, size);
        Drawable pressedDrawable = DrawableUtils.getDrawable(context, Icon.getIconPath(pressed), size, size);
        button.setImageDrawable(DrawableUtils.newClickedDrawable(normalDrawable, pressedDrawable));
        return button;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The layout under the navigation bar and the page; its background shows behind the page. */
    public ViewGroup getWebParentLayout() {
        return webParentLayout;
    }

    public ViewGroup getNavigationBar() {
        return navigationBar;
    }

    public boolean isNavigationExist() {
        return navigationBar != null;
    }

    public ImageView getIvLoading() {
        return ivLoading;
    }

    /** The back button shows only while the page has history to go back to. */
    public void updateNavigationView() {
        if (backButton != null && webView != null) {
            backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeOnClickListener = listener;
    }

    /** ERROR_TIP shows the error text, and a tap on it loads the page again; EMPTY covers the page plainly. */
    public void showCoverView(CoverViewType type) {
        if (coverView == null) {
            return;
        }
        ivLoading.setVisibility(View.GONE);
        if (type == CoverViewType.ERROR_TIP) {
            coverTipView.setVisibility(View.VISIBLE);
            coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCoverView();
                    webView.reload();
                }
            });
        } else {
            coverTipView.setVisibility(View.GONE);
            coverView.setOnClickListener(null);
            coverView.setClickable(false);
        }
        coverView.setVisibility(View.VISIBLE);
    }

    public void closeCoverView() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }
}
