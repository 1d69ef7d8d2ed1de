package com.selsaza.core.app;

import android.widget.PopupWindow;

/**
 * PopupWindow that hands its result to whoever set _callBackListener.
 */
public class _BasePopupWindow extends PopupWindow {

    /**
     * Receives the popup's result; what tells kinds of results apart.
     */
    public interface OnCallBackListener {
        void callBack(int what, Object data);
    }

    public OnCallBackListener _callBackListener;

    public _BasePopupWindow(int width, int height) {
        super(width, height);
    }
}
