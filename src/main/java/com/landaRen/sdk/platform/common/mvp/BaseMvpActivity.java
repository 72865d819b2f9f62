/*
 * Builds the presenter in the constructor through getPresenter and destroys it after the base
 * screen's onDestroy.
 */
package com.landaRen.sdk.platform.common.mvp;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;

/** A hosted screen with a presenter, made by getPresenter when the screen is built. */
public abstract class BaseMvpActivity<P extends BaseMvpPresenter> extends BaseActivity {
    public P mPresenter;

    public BaseMvpActivity(SdkActivity sdkActivity) {
        this(sdkActivity, null);
    }

    public BaseMvpActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        // getPresenter runs before the subclass constructor body and its field initializers, so it
        // must not rely on subclass fields.
        mPresenter = getPresenter();
    }

    public abstract P getPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
