package com.landaRen.sdk.webview.common.system.software.keyboard;

/**
 * Told when the soft keyboard shows or hides: its height in px, and the width and height of the
 * window part it leaves visible.
 */
public interface OnKeyboardChangedListener {

    void onChange(boolean isShow, int keyboardHeight, int width, int height);
}
