package com.garritia.hd.view.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Activity that, while swipe-back is enabled, finishes when the user swipes rightwards from the
 * left edge of the screen (at least a third of its width). Other touches go to the views as usual.
 */
public class SwipeBackActivity extends AppCompatActivity {

    /** Width of the left edge where a swipe may start, in dp. */
    private static final int EDGE_SIZE_DP = 20;

    private boolean swipeBackEnabled = true;
    /** The current gesture started at the left edge. */
    private boolean tracking;
    /** The current gesture has been taken as a swipe; the views got a cancel. */
    private boolean swiping;
    private float downX, downY;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swipeBackEnabled) {
            // When disabled, every event goes to the views unchanged.
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The edge is 20dp in pixels, for example 60px at density 3. A gesture that starts
                // further right is never tracked.
                tracking = downX <= EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !swiping) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The move must pass the touch slop and be more rightwards than vertical. A
                    // leftward or mostly vertical move never starts a swipe.
                    if (dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > Math.abs(dy)) {
                        swiping = true;
                        // Views that got the down receive a cancel, at the event's coordinates, so
                        // nothing under the finger clicks or scrolls.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    // Once swiping, moves are consumed and never reach the views.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (swiping) {
                    swiping = false;
                    int width = getWindow().getDecorView().getWidth();
                    // Finishes only on an up that has travelled a third of the window width, for
                    // example 360px of 1080px. A shorter swipe or a cancel just ends.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX >= width / 3f) {
                        finish();
                    }
                    // Consumed, because the views already got their cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
