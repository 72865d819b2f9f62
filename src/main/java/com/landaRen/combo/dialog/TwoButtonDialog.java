/*
 * Shows a dialog with a title, a message and two buttons. The caller's `OnClickListener` receives
 * the left and right clicks. The constructor builds the `TwoButtonDialogView` at once through
 * `init` and wires its callbacks to the listener; `onCreate` later installs that view as content
 * and passes the window to `WindowUtils`. The outer methods check the static hook under indices 0
 * (`init`), 1 (`onCreate`) and 2 (`getPx`). The anonymous view listener has its own hook, with 0
 * for left and 1 for right.
 */
package com.landaren.combo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaren.combo.views.TwoButtonDialogView;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class TwoButtonDialog extends AlertDialog {

    /**
     * This is the caller's callback. The listener may be null, and clicks are then ignored.
     */
    public interface OnClickListener{
        public void onLeftButtonClick();
        public void onRightButtonClick();
    }
    // Hotfix hook, assigned by the patch runtime
    public static RuntimeDirector m__m;
    public TwoButtonDialogView mLayout;

    /**
     * `init` runs here, so `mLayout` is ready before `onCreate` needs it.
     */
    public TwoButtonDialog(Context context, final OnClickListener listener, String titleText, String contentText, String leftBtnText, String rightBtnText) {
        super(context);
        init(context, listener, titleText, contentText, leftBtnText, rightBtnText);
    }

    /**
     * Converts a design-size value to pixels through `ScreenUtils` for this dialog's context.
     */
    private int getPx(int designPx) {
        RuntimeDirector runtimeDirector = TwoButtonDialog.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return ((Integer) runtimeDirector.invocationDispatch(2, this, new Object[]{Integer.valueOf(designPx)})).intValue();
        }
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    private void init(Context context, final OnClickListener listener, String titleText ,String contentText, String leftBtnText, String rightBtnText) {
        RuntimeDirector runtimeDirector = TwoButtonDialog.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, new Object[]{context, listener, titleText, contentText, leftBtnText, rightBtnText});
            return;
        }
        // The view gets the constructor's context and all four strings at once. The text is fixed
        // here, and this class offers no later setter.
        mLayout = new TwoButtonDialogView(context, titleText, contentText, leftBtnText, rightBtnText);
        mLayout.setOnClickListener(new TwoButtonDialogView.OnClickListener() {
            // This static hook belongs to the anonymous class and is separate from the outer
            // `m__m`, so redirecting outer methods does not redirect clicks.
            public static RuntimeDirector m__m;

            @Override // com.landaren.combo.views.TwoButtonDialogView.OnClickListener
            public void onLeftButtonClick() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY);
                } else if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }

            @Override // com.landaren.combo.views.TwoButtonDialogView.OnClickListener
            public void onRightButtonClick() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY);
                } else if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }

    @Override // android.app.Dialog, android.app.AlertDialog
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector runtimeDirector = TwoButtonDialog.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, new Object[]{savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // The window may be null here. It is passed to `WindowUtils` unchecked.
        Window dialogWindow = getWindow();
        setContentView(this.mLayout);
        // Called after `setContentView`, so the window already holds the layout when `WindowUtils`
        // processes it.
        WindowUtils.INSTANCE.onWindowCreate(dialogWindow);
    }
}
