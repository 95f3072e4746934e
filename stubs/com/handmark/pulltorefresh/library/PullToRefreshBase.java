/*
 * Small replacement for PullToRefreshBase of the Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), written for this project from the way the app calls it.
 * It is not the original library: it keeps only the members the app uses, has no pull animation
 * and no library resources.
 *
 * Behaviour: a drag down while the wrapped view is at its start, or up while it is at its end, is a
 * pull when the mode allows that direction (see decidePull). Past the touch slop the wrapper takes
 * such a drag from the wrapped view; past PULL_THRESHOLD_DP it starts a refresh, which lasts until
 * onRefreshComplete(). All other touches go to the wrapped view as usual.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** Called for every allowed pull, whichever its direction. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the direction of the pull. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far (dp) a pull must go before it starts a refresh. */
    private static final int PULL_THRESHOLD_DP = 40;

    private enum Pull {
        DOWN, UP
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final float mPullThreshold;
    private Mode mMode = Mode.PULL_FROM_START; // the original library's default
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mPulling; // the current gesture is a pull: the wrapper has it, not the wrapped view

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold here is a fixed distance. The library instead compares the pull, divided
        // by its drag friction, with the height of its loading header.
        mPullThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Creates the wrapped view (it gets the XML attributes, as in the original library). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start (a drag down cannot scroll it). */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end (a drag up cannot scroll it). */
    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the refresh indicator. */
    protected abstract void showRefreshing(boolean refreshing);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** Replaces any OnRefreshListener2, as in the original library. */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    /** Replaces any OnRefreshListener, as in the original library. */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Ends the refreshing state and hides the indicator; the next pull may start a refresh. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            showRefreshing(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // take the gesture from the wrapped view once it is a pull; the intercept must come at the
        // touch slop, as past it the wrapped view starts scrolling and forbids interception
        trackPull(event);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // reached when the wrapped view took no part of the gesture, or after an interception
        trackPull(event);
        return true;
    }

    /** Follows one gesture: marks it a pull past the touch slop, starts the refresh past the threshold. */
    private void trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - mDownY;
            Pull pull = decidePull(dy);
            if (pull != null && Math.abs(dy) > mTouchSlop) {
                mPulling = true;
                if (Math.abs(dy) > mPullThreshold) {
                    // The refresh starts during the drag itself. The library starts it only when
                    // the finger is lifted past the threshold.
                    startRefreshing(pull); // from now on decidePull answers null: one call only
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The whole pull decision: which pull (if any) a drag of dy pixels (positive = down) means now.
     * Down at the start needs PULL_FROM_START or BOTH; up at the end needs PULL_FROM_END or BOTH.
     * None while refreshing, with DISABLED, or with no listener to call.
     */
    private Pull decidePull(float dy) {
        if (mRefreshing || (mOnRefreshListener == null && mOnRefreshListener2 == null)) {
            return null;
        }
        if (dy > 0 && isReadyForPullStart() && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
            return Pull.DOWN;
        }
        if (dy < 0 && isReadyForPullEnd() && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)) {
            return Pull.UP;
        }
        return null;
    }

    private void startRefreshing(Pull pull) {
        mRefreshing = true;
        showRefreshing(true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (pull == Pull.DOWN) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
