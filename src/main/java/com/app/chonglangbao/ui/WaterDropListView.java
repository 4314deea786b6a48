/*
 * Adds a pull-to-refresh state and a load-more state on top of ListView's own scrolling. The
 * header text's layout height is the pull state itself: touch moves grow or shrink it, and a
 * release either fixes it at mHeaderHeight and calls onRefresh or collapses it to 0. mRefreshing
 * and mLoading block new pulls and new loads until the owner calls stopRefresh or stopLoadMore,
 * which reset the text and height.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.utils.LayoutUtil;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is the first list
 * row, so item positions are one past the adapter's indices. Pulling the header down past its
 * full height and letting go refreshes; tapping the footer loads more.
 */
public class WaterDropListView extends ListView {

    /**
     * Both callbacks run on the touch or click that started them. The owner must call stopRefresh
     * or stopLoadMore when its work ends.
     */
    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IWaterDropListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    /**
     * The pull distance that triggers a refresh, and the header's height while refreshing.
     */
    private int mHeaderHeight;
    /**
     * -1 marks that no finger position is recorded; it is set back after each release.
     */
    private float mLastY = -1;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Gates startLoadMore and changes only through setPullLoadEnable.
     */
    private boolean mEnablePullLoad;

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 60 dp, for example 120 px at density 2.
        mHeaderHeight = LayoutUtil.dip2px(context, 60);

        // The text sits in a wrap_content container, so a text height of 0 really hides it.
        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderText = createText(context, "下拉刷新");
        header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so a tap on the header gives no item click.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterText = createText(context, "点击加载更多");
        // Hidden until setPullLoadEnable(true) is called.
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutUtil.dip2px(context, 48)));
        addFooterView(footer, null, false);
    }

    private TextView createText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setText(text);
        return tv;
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the load-more footer.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
        // Disabling also clears a load in progress, so a later enable accepts taps again.
        if (!enable) {
            mLoading = false;
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("点击加载更多");
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
        // Negative layout heights mean match_parent or wrap_content, so a shrinking pull is
        // clamped at 0 to keep the header hidden.
        lp.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(lp);
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderText.setText("正在刷新...");
        // Holds the header open at full height for as long as the refresh lasts.
        setHeaderHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap while load-more is disabled, loading or refreshing does nothing.
        if (mEnablePullLoad && !mLoading && !mRefreshing) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    // A move with no recorded down takes its own position, so its delta is 0.
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, a downward pull opens the header at half the finger's distance.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: with mHeaderHeight at 120 px, a 300 px pull gives 150 px and the
                    // text switches to the release prompt. A later upward move shrinks the header
                    // again.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / 2));
                    mHeaderText.setText(getHeaderHeight() >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list at its top while the header grows, and returning true stops
                    // ListView from scrolling for this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing && getHeaderHeight() > 0) {
                    // Only a real release starts a refresh; a cancel or a short pull collapses the
                    // header.
                    if (getHeaderHeight() >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The gesture was a pull, not a tap on a row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Clears the position so the next gesture starts fresh.
                mLastY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
