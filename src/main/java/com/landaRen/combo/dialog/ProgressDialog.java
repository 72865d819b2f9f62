/*
 * Shows a loading dialog for an Activity: a `LoadingLayout` with text, on a transparent, undimmed
 * window that wraps its content at screen center and cannot be cancelled. Text may be set before
 * or after the dialog is created, because `setLoadingText` stores it and `onCreate` applies it.
 * Each method first asks the static hook whether its index (0, 1 or 2) is redirected; if so, it
 * dispatches and skips its own body.
 */
package com.landaren.combo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.views.LoadingLayout;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class ProgressDialog extends AlertDialog {

    // Hotfix hook, assigned by the patch runtime
    public static RuntimeDirector m__m;
    public LoadingLayout mLoadingLayout;
    public String text;
    public Activity mActivity;

    public ProgressDialog(Activity activity){
        super(activity, android.R.style.Theme_Dialog);
        this.mActivity = activity;
    }

    public Activity getSdkRelatedActivity() {
        // Without redirection this returns the Activity given to the constructor.
        RuntimeDirector runtimeDirector2 = m__m;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
            return (Activity) runtimeDirector2.invocationDispatch(0, this, EmptyArgs.EMPTY);
        }
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector runtimeDirector2 = m__m;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
            runtimeDirector2.invocationDispatch(1, this, new Object[]{savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        LogUtils.d("ProgressDialog onCreate");

        // The layout exists only once `onCreate` has run, so `mLoadingLayout` is null before then.
        mLoadingLayout = new LoadingLayout(getContext());
        mLoadingLayout.setId(R.id.layout_oversea_loadingText);
        setContentView(mLoadingLayout);

        // Back presses and outside touches do not dismiss the dialog, so the caller must dismiss
        // it.
        setCancelable(false);

        Window window = getWindow();
        // If there is no window, the method returns here. Styling is skipped, and text stored
        // earlier is not applied until `setLoadingText` is called again.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0.0f);
        // -2 is `WRAP_CONTENT` for both width and height.
        window.setLayout(-2, -2);
        window.setGravity(Gravity.CENTER);
        window.getAttributes().windowAnimations = -1;
        window.getDecorView().setSystemUiVisibility(5894);
        // Applies text that `setLoadingText` stored before the layout existed.
        mLoadingLayout.setText(text);
    }

    public void setLoadingText(String text){
        RuntimeDirector runtimeDirector2 = m__m;
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(2)) {
            runtimeDirector2.invocationDispatch(2, this, new Object[]{text});
            return;
        }
        // The field is stored even when the layout is still null, so `onCreate` can show the text
        // later.
        this.text = text;
        if(mLoadingLayout != null){
            mLoadingLayout.setText(text);
        }
    }

}
