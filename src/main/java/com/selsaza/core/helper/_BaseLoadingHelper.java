package com.selsaza.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;

/**
 * Shows a loading view in place of a screen's content while its request runs, the content again
 * when the request completes, and an error view in its place when it fails. The state view is put
 * into the content's parent at the content's index with the content's layout params, and the
 * content is hidden meanwhile.
 */
public abstract class _BaseLoadingHelper<API, T> implements OnHttpLoadingListener<API, IHttpResult<T>> {
    private final View resView;
    private View loadingView;
    private View errorView;

    /**
     * @param resView the content view the loading and error views stand in for; it needs a parent
     */
    public _BaseLoadingHelper(View resView) {
        this.resView = resView;
    }

    public void _setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void _setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onLoadStart(API api, HttpRequest request) {
        showInPlace(loadingView);
    }

    @Override
    public void onLoadComplete(API api, HttpRequest request, IHttpResult<T> result) {
        showInPlace(null);
        __onComplete(request, result);
    }

    @Override
    public void onLoadError(API api, HttpRequest request, IHttpResult<T> result, boolean isHttpError, String error_message) {
        showInPlace(errorView);
        __onError(errorView, request, result, isHttpError, error_message);
    }

    /**
     * The request completed; the content is visible again.
     */
    public abstract void __onComplete(HttpRequest request, IHttpResult<T> result);

    /**
     * The request failed; errorView is shown in place of the content. The other arguments are
     * those onLoadError received. Does nothing by default.
     */
    public void __onError(View errorView, HttpRequest request, IHttpResult<T> result, boolean isHttpError, String error_message) {
    }

    /**
     * Puts stateView in place of the content, or shows the content again when stateView is null.
     */
    private void showInPlace(View stateView) {
        removeFromParent(loadingView);
        removeFromParent(errorView);
        ViewParent parent = resView.getParent();
        if (stateView == null || !(parent instanceof ViewGroup)) {
            resView.setVisibility(View.VISIBLE);
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        stateView.setVisibility(View.VISIBLE);
        group.addView(stateView, group.indexOfChild(resView), resView.getLayoutParams());
        resView.setVisibility(View.GONE);
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
