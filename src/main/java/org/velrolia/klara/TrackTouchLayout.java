package org.velrolia.klara;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout that works as a horizontal slider: a touch anywhere on it picks a position across its
 * width. The listener gets the relative position (0 to 1) while the finger moves, whole steps from
 * 0 to max as they change, and the start and end of each touch.
 */
public class TrackTouchLayout extends FrameLayout {

    public interface OnProgressChangeListener {
        void onRelativeProgressChanged(float progress, boolean fromUser);

        void onTouch(boolean isTouched);

        void onProgressChanged(int progress, boolean fromUser);
    }

    public int max;
    public int progress;
    /**
     * A drag that comes within one step of this step stops on it; -1 means none.
     */
    public int stickyProgress = -1;
    public OnProgressChangeListener listener;

    public TrackTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setStickyProgress(int stickyProgress) {
        this.stickyProgress = stickyProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The whole layout is the slider, so its children never get the touch.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the pager and other parents from taking over a horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTouch(true);
                }
                // The first position of a touch is always reported.
                progress = -1;
                track(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                track(event.getX());
                // On release the relative position snaps to the chosen step.
                if (listener != null) {
                    listener.onRelativeProgressChanged(max > 0 ? (float) progress / max : 0f, true);
                    listener.onTouch(false);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void track(float x) {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        float relative = Math.max(0f, Math.min(1f, x / width));
        float position = relative * max;
        int step = Math.round(position);
        if (stickyProgress >= 0 && Math.abs(position - stickyProgress) < 1f) {
            step = stickyProgress;
            relative = max > 0 ? (float) step / max : 0f;
        }
        if (listener != null) {
            listener.onRelativeProgressChanged(relative, true);
        }
        if (step != progress) {
            progress = step;
            if (listener != null) {
                listener.onProgressChanged(step, true);
            }
        }
    }
}
