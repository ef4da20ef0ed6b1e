/*
 * Debounces typing in the search field. Each edit cancels the pending message 1 on the activity's
 * dialog handler and posts a new one 600 ms later, so the message is delivered only after typing
 * pauses. The clear button is shown while the field has text.
 */
package org.velrolia.klara;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class SearchTextWatcher implements  TextWatcher {

    public final NewLocationActivity activity;

    public SearchTextWatcher(NewLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        activity.dialog.removeMessages(1);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        if (length < 1) {
            activity.clearButton.setVisibility(View.GONE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        Message msg = Message.obtain(activity.dialog, 1);
        // E.g. keys typed at 0, 200 and 400 ms leave one message, due at 1000 ms.
        activity.dialog.sendMessageDelayed(msg, 600);
    }

}
