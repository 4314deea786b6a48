/*
 * A RelativeLayout title bar with a centered title, a left icon or text, and a right icon or text.
 * Each part is created the first time its setter runs and is then reused, so later calls only
 * change its content. init feeds XML attributes through these same setters. When the host Context
 * is a HeaderPanelActivity, building the left text, the right text or the right icon calls its
 * initHeaderPanel once for that view.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.activity.HeaderPanelActivity;
import com.app.chonglangbao.utils.LayoutUtil;

public class HeaderPanel extends RelativeLayout {

    protected TextView mTitleView;
    protected ImageView mLeftView;
    protected ImageView mRightView;
    protected TextView mLeftTextView;
    protected TextView mRightTextView;

    public HeaderPanel(Context context) {
        super(context);
        init(null, 0);
    }

    public HeaderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HeaderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * With no attributes, as when the panel is built in code, no part is created; parts appear
     * only when a setter is called.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.TitleAndValueView, defStyle, 0);
            // The title comes from the TitleAndValueView attribute set, not from HeaderPanel's
            // own. A missing or empty title leaves no title view at all.
            String title = a.getString(R.styleable.TitleAndValueView_tv_title);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            a.recycle();
            final TypedArray b = getContext().obtainStyledAttributes(
                    attrs, R.styleable.HeaderPanel, defStyle, 0);
            Drawable left = b.getDrawable(R.styleable.HeaderPanel_hp_leftIcon);
            if (left != null) {
                setLeftIcon(left);
            }

            // A right icon wins over right text: hp_rightText is read only when no hp_rightIcon
            // drawable is given.
            Drawable right = b.getDrawable(R.styleable.HeaderPanel_hp_rightIcon);
            if (right != null) {
                setRightIcon(right);
            } else {
                String text = b.getString(R.styleable.HeaderPanel_hp_rightText);
                if (!TextUtils.isEmpty(text)) {
                    setRightText(text);
                }
            }
            b.recycle();
        }
    }

    /**
     * Has no effect until setRightText has created the text view. Passing false uses GONE, so the
     * view stops taking up space.
     */
    public void setRightTextViewVisitable(boolean isVisitable){
        if(mRightTextView != null){
            if(isVisitable){
                mRightTextView.setVisibility(VISIBLE);
            }else{
                mRightTextView.setVisibility(GONE);
            }
        }
    }

    public void setLeftIcon(Drawable leftIcon) {
        if (mLeftView == null) {
            mLeftView = new ImageView(getContext());
            // Width wraps the drawable and height matches the panel; FIT_CENTER scales the icon
            // into that height minus the padding.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            mLeftView.setPadding(LayoutUtil.dip2px(getContext(), 15f), LayoutUtil.dip2px(getContext(), 5f), LayoutUtil.dip2px(getContext(), 10f), LayoutUtil.dip2px(getContext(), 5f));
            mLeftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(mLeftView, lp);
        }
        mLeftView.setImageDrawable(leftIcon);
    }

    public void setLeftText(String text) {
        if (mLeftTextView == null) {
            mLeftTextView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mLeftTextView.setGravity(Gravity.CENTER);
            mLeftTextView.setTextColor(Color.WHITE);
            mLeftTextView.setClickable(true);
            mLeftTextView.setPadding(LayoutUtil.dip2px(getContext(), 15), LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 5));
            // Only CENTER_VERTICAL is set, so the text view sits at the left edge in the same
            // place as the left icon; setLeftTextViewVisitable switches between the two.
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Called only when this view is first built, and before it is added to the panel.
            if (getContext() instanceof HeaderPanelActivity) {
                ((HeaderPanelActivity) getContext()).initHeaderPanel();
            }
            addView(mLeftTextView, lp);

        }
        mLeftTextView.setText(text);
    }

    /**
     * Swaps the left text and the left icon, so showing one hides the other. It also changes
     * mLeftView, so the left icon must be set before this is called.
     */
    public void setLeftTextViewVisitable(boolean isVisitable){
        if(mLeftTextView != null) {
            if (isVisitable) {
                mLeftTextView.setVisibility(VISIBLE);
                mLeftView.setVisibility(GONE);
            } else {
                mLeftTextView.setVisibility(GONE);
                mLeftView.setVisibility(VISIBLE);
            }
        }
    }


    public void setRightText(String text) {
        if (mRightTextView == null) {
            mRightTextView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mRightTextView.setGravity(Gravity.CENTER);
            mRightTextView.setTextColor(Color.WHITE);
            mRightTextView.setClickable(true);
            mRightTextView.setPadding(LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 15), LayoutUtil.dip2px(getContext(), 5));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (getContext() instanceof HeaderPanelActivity) {
                ((HeaderPanelActivity) getContext()).initHeaderPanel();
            }
            addView(mRightTextView, lp);

        }
        mRightTextView.setText(text);
    }

    public void setRightIcon(Drawable rightIcon) {
        if (mRightView == null) {
            mRightView = new ImageView(getContext());
            mRightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mRightView.setPadding(LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 5), LayoutUtil.dip2px(getContext(), 15), LayoutUtil.dip2px(getContext(), 5));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(mRightView, lp);

            // Unlike in the text setters, the host is told only after the icon view has been
            // added.
            if (getContext() instanceof HeaderPanelActivity) {
                ((HeaderPanelActivity) getContext()).initHeaderPanel();
            }
        }
        mRightView.setImageDrawable(rightIcon);
    }

    public void setTitle(CharSequence title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.setMargins(LayoutUtil.dip2px(getContext(), 10), 0, LayoutUtil.dip2px(getContext(), 10), 0);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.title_max_width));
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mTitleView.setGravity(Gravity.CENTER);

            // Index 0 makes the title the first child, so side views added later are drawn above
            // it where they overlap.
            addView(mTitleView, 0, lp);
        }
        mTitleView.setText(title);
    }


    public View getLeftView() {
        return mLeftView;
    }

    public View getRightView() {
        // Returns the right icon when one exists, otherwise the right text view, and null if
        // neither was ever created.
        return mRightView != null ? mRightView : mRightTextView;
    }

    public View getLeftTextView() {
        return mLeftTextView;
    }


}
