/*
 * Turns a view's touch stream into click, long press, pinch zoom and drag callbacks on
 * DragListener, and consumes every event. ACTION_DOWN resets all flags and schedules a long-press
 * runnable on the main looper; moving past the touch slop, a second finger, lifting or a cancel
 * removes it. Drags follow raw screen coordinates, and when a target view was given its
 * translation shifts by the same deltas. A click is reported on ACTION_UP only if the gesture
 * never moved, long-pressed or zoomed.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 触摸处理：单击、长按、双指缩放、拖动；给了目标View时拖动会移动它
 */
public class DragTouchListener implements View.OnTouchListener {

    public interface DragListener {
        void onClick(View view);

        void onLongPress(View view);

        void onZooming(float scale);

        void onDragging(View view, int curX, int curY, int deltaX, int deltaY);

        void actionDown(View view);

        void actionUp(View view);
    }

    private final View mTarget;
    private final DragListener mListener;
    /**
     * Bound to the main looper, so the long-press callback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private float mDownX, mDownY, mLastX, mLastY;
    private float mStartDist;
    /**
     * mZooming is true only while a pinch is active; mZoomed stays true for the rest of the
     * gesture, so a pinch never ends as a click.
     */
    private boolean mMoved, mLongPressed, mZooming, mZoomed;
    private Runnable mLongPress;

    public DragTouchListener(View target, DragListener listener) {
        mTarget = target;
        mListener = listener;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                // Reset here because the fields still hold the previous gesture's values.
                mMoved = mLongPressed = mZooming = mZoomed = false;
                mLongPress = new Runnable() {
                    @Override
                    public void run() {
                        mLongPressed = true;
                        mListener.onLongPress(v);
                    }
                };
                mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                mListener.actionDown(v);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mStartDist = distance(event);
                    // Two fingers at the same point give a distance of 0 and start no zoom, which
                    // keeps the scale ratio in ACTION_MOVE from dividing by zero.
                    mZooming = mStartDist > 0;
                    mZoomed |= mZooming;
                    cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2) {
                    // Scale is relative to the distance at the start of the pinch: fingers 100 px
                    // apart at the start and 150 px apart now give 1.5.
                    mListener.onZooming(distance(event) / mStartDist);
                    break;
                }
                float x = event.getRawX(), y = event.getRawY();
                // A drag starts only once the finger leaves the slop square around the down point,
                // so small jitter still counts as a tap.
                if (!mMoved && (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop)) {
                    mMoved = true;
                    cancelLongPress();
                }
                if (mMoved) {
                    // Deltas are measured from the last reported point and truncated to int.
                    // Moving from 100.0 to 103.7 gives dx 3, and because mLastX keeps 103.7 the
                    // fraction carries into the next delta.
                    int dx = (int) (x - mLastX), dy = (int) (y - mLastY);
                    View moved = mTarget;
                    if (moved != null) {
                        moved.setTranslationX(moved.getTranslationX() + dx);
                        moved.setTranslationY(moved.getTranslationY() + dy);
                    }
                    mListener.onDragging(v, (int) x, (int) y, dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the zoom; later moves of the remaining finger can still
                // drag, but mZoomed still blocks the click.
                mZooming = false;
                break;
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                if (!mMoved && !mLongPressed && !mZoomed) {
                    mListener.onClick(v);
                }
                mListener.actionUp(v);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                // A cancelled gesture reports actionUp but never onClick.
                mListener.actionUp(v);
                break;
        }
        return true;
    }

    private void cancelLongPress() {
        if (mLongPress != null) {
            mHandler.removeCallbacks(mLongPress);
        }
    }

    /**
     * Uses pointer-relative coordinates, which is enough because only the difference between the
     * two pointers matters.
     */
    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
