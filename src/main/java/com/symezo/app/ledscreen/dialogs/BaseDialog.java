/*
 * Common base for the dialog fragments here: it defines the argument keys that subclasses read,
 * and a show helper that replaces an earlier instance of the same subclass.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;

public class BaseDialog extends DialogFragment{

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_OK_BUTTON_TITLE = "ok_button_title";
    public static final String KEY_CANCEL_BUTTON_TITLE = "cancel_button_title";

    public void show(final Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // The tag is the runtime subclass name, so each dialog type replaces only its own earlier
        // instance.
        Fragment prev = activity.getFragmentManager().findFragmentByTag(this.getClass().getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        this.show(ft, this.getClass().getSimpleName());
    }
}
