/*
 * An EditTextPreference whose constructors pass straight to the parent. Its added show() opens the
 * edit dialog from code, without the user tapping the preference.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class MyEditTextPref extends EditTextPreference {

    public MyEditTextPref(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyEditTextPref(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyEditTextPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditTextPref(Context context) {
        super(context);
    }

    public void show() {
        // showDialog is protected in the parent class; passing null means the dialog has no saved
        // state to restore.
        this.showDialog(null);
    }
}
