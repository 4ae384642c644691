package com.symerio.miaosha.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that stays until dismissed; callers may make it cancelable.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}
