/*
 * A link movement method that hit-tests a finger release against URL spans before deferring to
 * LinkMovementMethod for the actual handling.
 */
package org.velrolia.lib.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.velrolia.lib.PermissionsActivity;

public final class UrlMovementMethod extends LinkMovementMethod {
    
    /**
     * Must be non-null by the time a URL span is released on, because the touch handler
     * dereferences it.
     */
    public io.reactivex.internal.functions.a activityRef;

    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Only a release is hit-tested, and every other action keeps the default handling.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Converts the touch point into layout coordinates by subtracting the total padding and
        // then adding the scroll. For example, x 50 with left padding 16 and scrollX 10 gives 44.
        int totalPaddingLeft = x - textView.getTotalPaddingLeft();
        int totalPaddingTop = y - textView.getTotalPaddingTop();
        int scrollX = totalPaddingLeft + textView.getScrollX();
        int scrollY = totalPaddingTop + textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(scrollY);
        int offsetForHorizontal = layout.getOffsetForHorizontal(line, scrollX);
        // Querying a zero-width range at the touched offset returns the spans that cover that
        // character.
        URLSpan[] uRLSpanArr = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, URLSpan.class);
        if (uRLSpanArr.length == 0) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        uRLSpanArr[0].getURL();
        io.reactivex.internal.functions.a functionAdapter = this.activityRef;
        functionAdapter.getClass();
        int i = PermissionsActivity.RESULT_NONE;
        ((PermissionsActivity) functionAdapter.b_3).getClass();
        // A hit on a span still goes to LinkMovementMethod, whose release handling clicks that
        // span.
        return super.onTouchEvent(textView, spannable, motionEvent);
    }


}
