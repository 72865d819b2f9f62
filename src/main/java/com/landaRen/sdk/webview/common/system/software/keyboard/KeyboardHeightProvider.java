package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard of an activity whose window does not resize for it: an invisible,
 * zero-width popup that does resize (SOFT_INPUT_ADJUST_RESIZE) sits over the window, and its
 * layout passes tell the keyboard height to the observer. start() once the activity's views are
 * attached; close() when it is destroyed.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private OnKeyboardChangedListener observer;
    private final GlobalLayoutListener layoutListener;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        layoutListener = new GlobalLayoutListener(popupView, new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean isShow, int keyboardHeight, int width, int height) {
                if (observer != null) {
                    observer.onChange(isShow, keyboardHeight, width, height);
                }
            }
        });
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void start() {
        View parent = activity.findViewById(android.R.id.content);
        if (!isShowing() && parent != null && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        observer = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        dismiss();
    }

    public void setKeyboardHeightObserver(OnKeyboardChangedListener observer) {
        this.observer = observer;
    }
}
