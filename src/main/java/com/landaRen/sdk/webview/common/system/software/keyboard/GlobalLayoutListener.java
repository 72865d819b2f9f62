package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout passes of a view's window: when the part of the screen it leaves visible
 * ends more than 15% of the screen height above the bottom, the soft keyboard is up (its
 * height is that distance). Only
 * changes of state or height are passed on.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private final OnKeyboardChangedListener listener;
    private boolean lastShow = false;
    private int lastHeight = 0;

    public GlobalLayoutListener(View rootView, OnKeyboardChangedListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int fullHeight = rootView.getResources().getDisplayMetrics().heightPixels;
        int keyboardHeight = fullHeight - visible.bottom;
        boolean isShow = keyboardHeight > fullHeight * 15 / 100;
        if (!isShow) {
            keyboardHeight = 0;
        }
        if (isShow == lastShow && keyboardHeight == lastHeight) {
            return;
        }
        lastShow = isShow;
        lastHeight = keyboardHeight;
        if (listener != null) {
            listener.onChange(isShow, keyboardHeight, visible.width(), visible.height());
        }
    }
}
