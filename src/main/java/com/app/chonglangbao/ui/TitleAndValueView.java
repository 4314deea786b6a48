/*
 * A compound row that inflates view_main_weight into itself and shows a title and a value in two
 * TextViews, centred. The text, the colours and an optional drawable to the right of the value are
 * read from the TitleAndValueView XML attributes when the view is built. Each setter stores its
 * field and calls update, which re-applies every field to both TextViews. A null title or value is
 * shown as empty text.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;

public class TitleAndValueView extends LinearLayout{

    private String mTitle;
    private int    mTitleColor;

    private String mValue;
    private int    mValueColor;
    private int    mValueDrawableRes;
    
    private TextView mTvContent;
    private TextView mTvTitle;


    public TitleAndValueView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    public TitleAndValueView(Context context){
        super(context);

        init(null, 0);
    }

    public TitleAndValueView(Context context, AttributeSet attrs){
        super(context, attrs);

        init(attrs, 0);
    }

    /**
     * Defaults are a light gray title, a black value and resource id 0, meaning no drawable. The
     * fields must be filled and both TextViews found before update runs, because update reads them
     * all.
     */
    private void init(AttributeSet attrs, int defStyle){

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleAndValueView, defStyle, 0);

        mTitle = a.getString(R.styleable.TitleAndValueView_tv_title);
        mTitleColor = a.getColor(R.styleable.TitleAndValueView_tv_titleColor, Color.LTGRAY);


        mValue = a.getString(R.styleable.TitleAndValueView_tv_value);
        mValueColor = a.getColor(R.styleable.TitleAndValueView_tv_valueColor, Color.BLACK);
        mValueDrawableRes = a.getResourceId(R.styleable.TitleAndValueView_tv_valueDrawable, 0);
        a.recycle();

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below search those children.
        mInflater.inflate(R.layout.view_main_weight, this );

        mTvContent = (TextView) findViewById(R.id.tv_context);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        
        
        update();
    }
    
    

    /**
     * Rebuilds the whole display from the fields. It is cheap enough to call from every setter,
     * and like any view change it must run on the UI thread.
     */
    private void update()
    {
    	setGravity(Gravity.CENTER);
    	mTvContent.setText(getValue());
    	mTvContent.setTextColor(getValueColor());
    	if(mValueDrawableRes!=0){
    		// setCompoundDrawables draws a drawable only within the bounds already set on it, so
    		// the bounds are sized to its minimum width and height first. The third argument puts
    		// the drawable to the right of the value text.
    		Drawable left = getContext().getResources().getDrawable(mValueDrawableRes);
    		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
    		mTvContent.setCompoundDrawablePadding(1);
    		mTvContent.setCompoundDrawables(null, null, left, null);
    	}
    	mTvTitle.setText(getTitle());
    	mTvTitle.setTextColor(getTitleColor());
    }


    /**
     * Never returns null, so setText always receives a string.
     */
    public String getTitle()
    {
        return null == mTitle ? "" : mTitle;
    }

    
    public String getValue()
    {
        return null == mValue ? "" : mValue;
    }


    public int getTitleColor()
    {
        return mTitleColor;
    }

    
    public int getValueColor()
    {
        return mValueColor;
    }
    
	/**
	 * Each setter stores its field and then calls update, so the change shows at once.
	 */
	public void setTitle(String title) {
		mTitle = title;
		update();
	}
	
	public void setValue(String value) {
		mValue = value;
		update();
	}


	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
		update();
	}


	public void setValueColor(int valueColor) {
		mValueColor = valueColor;
		update();
	}

	/**
	 * The id is a drawable resource id, and 0 means no drawable.
	 */
	public void setValueDrawable(int id){
		this.mValueDrawableRes = id;
		update();
	}

}
