package com.torvinor.module.platform.http;

import com.landaRen.support.http.APIException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import rx.Subscriber;

/**
 * A request's subscriber that shows a loading notice while the request runs (when getNoticeText
 * gives one) and shows the server's message when the request fails.
 */
public abstract class ProgressSubscriber<T> extends Subscriber<T> {
    private boolean loading = false;

    public abstract void call(T t);

    /** The loading notice; empty shows none. */
    public String getNoticeText() {
        return "";
    }

    /** Whether a failure is shown to the user. */
    public boolean isShowError() {
        return true;
    }

    /** Whether a server refusal (APIException) is shown with the server's message. */
    public boolean isApiExceptionShow() {
        return true;
    }

    /** The text shown for a server refusal; empty uses the server's message. */
    public String getAPIExceptionShow() {
        return "";
    }

    @Override
    public void onStart() {
        String notice = getNoticeText();
        if (notice != null && !notice.isEmpty()) {
            loading = true;
            ReplaceableUIManager.showToastWithLoading(notice);
        }
    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
        closeLoading();
    }

    @Override
    public void onError(Throwable e) {
        closeLoading();
        if (!isShowError()) {
            return;
        }
        if (e instanceof APIException) {
            if (isApiExceptionShow()) {
                String show = getAPIExceptionShow();
                ReplaceableUIManager.showToast(show == null || show.isEmpty() ? ((APIException) e).getDescribe() : show);
            }
        } else {
            ReplaceableUIManager.showToast(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** Takes the loading notice down now, before the request ends. */
    public void dismissDialog() {
        closeLoading();
    }

    private void closeLoading() {
        if (loading) {
            loading = false;
            ReplaceableUIManager.closeToastWithLoading();
        }
    }
}
