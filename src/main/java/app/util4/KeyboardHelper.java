/*
 * Detects the soft keyboard appearing and disappearing by watching an activity window's visible
 * height on every global layout pass, and reports the change in pixels to a KeyboardListener. The
 * constructor registers the layout observer on the decor view. rootViewHeight holds the last
 * visible height seen, starting at 0, so the first pass only records a baseline.
 * attachKeyboardListener creates a helper and sets its listener in one call, while hideKeyboard
 * and showKeyboard call the input method service directly. Methods defer to m__m first when it
 * redirects their key and index.
 */
package app.util4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import app.log.Logger;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class KeyboardHelper {

    public static RuntimeDirector m__m;
    public View decorView;
    /**
     * Last visible frame height seen by the layout callback; 0 means no baseline has been taken
     * yet.
     */
    public int rootViewHeight;

    /**
     * Null until setListener is called; while it is null, changes are not reported but
     * rootViewHeight is still updated.
     */
    public KeyboardListener listener;

    public KeyboardHelper(Activity activity) {
        Window activityWindow = activity.getWindow();
        decorView = activityWindow.getDecorView();
        // Each KeyboardHelper constructed adds one more layout listener to the same window's view
        // tree.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onGlobalLayout() {

                if (m__m != null && m__m.isRedirect("-56ce220e", 0)) {
                    m__m.invocationDispatch("-56ce220e", 0, this, com.landaren.hotfix.runtime.patch.EmptyArgs.EMPTY);
                    return;
                }

                Rect visibleRect = new Rect();
                //获取窗口可见区域
                decorView.getWindowVisibleDisplayFrame(visibleRect);

                // The visible frame shrinks when the keyboard covers part of the window and grows
                // back when it closes.
                int visibleHeight = visibleRect.height();
                if (rootViewHeight == 0) {
                    rootViewHeight = visibleHeight;
                    return;
                }
                Logger.INSTANCE.debug("rootViewVisibleHeight : " + rootViewHeight + " visibleHeight : " + visibleHeight);

                if (rootViewHeight == visibleHeight) {
                    return;
                }
                // Every height change is reported, whatever its cause: with a baseline of 2200 and
                // a visible height of 1400 this calls keyBoardShow(800), and growing back to 2200
                // calls keyBoardHide(800); the baseline moves each time, so a change is reported
                // once.
                if (visibleHeight < rootViewHeight) {
                    if (listener != null) {
                        listener.keyBoardShow(rootViewHeight - visibleHeight);
                    }
                    rootViewHeight = visibleHeight;
                } else {
                    if (listener != null) {
                        listener.keyBoardHide(visibleHeight - rootViewHeight);
                    }
                    rootViewHeight = visibleHeight;
                }
            }
        });
    }

    public final void setListener(KeyboardListener listener) {
        if (m__m != null && m__m.isRedirect("6a32eea5", 0)) {
            m__m.invocationDispatch("6a32eea5", 0, this, listener);
            return;
        }

        this.listener = listener;
    }

    public static void attachKeyboardListener(Activity activity, KeyboardListener listener) {

        if (m__m != null && m__m.isRedirect("6a32eea5", 1)) {
            m__m.invocationDispatch("6a32eea5", 1, null, activity, listener);
            return;
        }

        new KeyboardHelper(activity).setListener(listener);
    }

    public static void hideKeyboard(Activity activity, View view) {

        if (m__m != null && m__m.isRedirect("6a32eea5", 2)) {
            m__m.invocationDispatch("6a32eea5", 2, null, activity, view);
            return;
        }

        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (methodManager != null) {
            // Hides the input method for the window that holds view; flag 0 adds no extra hide
            // conditions.
            methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {

        if (m__m != null && m__m.isRedirect("6a32eea5", 3)) {
            m__m.invocationDispatch("6a32eea5", 3, null, activity, view);
            return;
        }

        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (methodManager != null) {
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
            methodManager.showSoftInput(view, 1);
        }
    }

    /**
     * Both heights are positive pixel differences between two successive visible frame heights.
     */
    public interface KeyboardListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
