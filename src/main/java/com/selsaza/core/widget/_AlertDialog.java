/*
 * Builds a framework AlertDialog with a title, a message, an ok button and a cancel button. The
 * Builder creates the dialog at once, and each setter writes straight to that dialog and returns
 * the Builder for chaining. show() displays the dialog and hands it back.
 */
package com.selsaza.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog with an ok and a cancel button, made through its Builder.
 */
public class _AlertDialog extends AlertDialog {

    protected _AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * The one dialog every setter changes; calling show() twice shows this same instance
         * again.
         */
        private final _AlertDialog dialog;

        public Builder(Context context) {
            dialog = new _AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The ok button is the dialog's positive button and the cancel button its negative one, so
         * the listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE as its which argument.
         */
        public Builder setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public _AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
