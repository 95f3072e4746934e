/*
 * Small replacement for PullToRefreshListView of the Android-PullToRefresh library, written for this
 * project (not the original). It wraps a ListView that, like the original's, holds one header row of
 * its own: the refresh indicator ("正在刷新...", shown only while refreshing; the row has no height
 * otherwise). That row is position 0, so the first adapter item is at position 1, and header views
 * the app adds with getRefreshableView().addHeaderView come after it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // set from the super constructor (createRefreshableView): so it must have no initializer here
    private TextView mIndicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list); // not the wrapper's id from attrs, as in the original
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mIndicator = new TextView(context);
        mIndicator.setText("正在刷新...");
        mIndicator.setTextColor(Color.GRAY);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setPadding(padding, padding, padding, padding);
        mIndicator.setVisibility(View.GONE);
        // a GONE view as a row would still take space; inside a FrameLayout the row is 0 high
        FrameLayout header = new FrameLayout(context);
        header.addView(mIndicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // the indicator row (position 0) has no height, so the list may count it as scrolled off:
        // position 1 shown from its top is the start too (the original library checks the same way)
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        return first == null
                || (listView.getFirstVisiblePosition() <= 1 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollList(1);
    }

    @Override
    protected void showRefreshing(boolean refreshing) {
        // A pull from the end also shows only this top row. For such a pull the library shows its
        // footer loading row instead.
        mIndicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // the original's loading row sits at the pulled end, in view, so its change re-lays out the
        // list (rows the app added meanwhile show); this row may be scrolled off, so ask for it here
        getRefreshableView().requestLayout();
    }
}
