/*
 * A settings-style row that inflates view_user_info into itself. It shows a label plus one of
 * three trailing parts: info text with an arrow, a round picture, or a checkbox. Attributes read
 * once in init choose the mode. The picture flag takes priority, and the checkbox flag is read
 * only when the picture flag is off. The checkbox state lives in its selected flag, which a
 * listener copies from the checked state.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;

/**
 * 自定义的View，在RelativeLayout 中放置了一个TextView。可以通过属性设置成带有选取按钮的样式
 *
 */
public class RlViewItem extends RelativeLayout {
    private String type;
    private String typeValue;
    private String textValue;
    private int picRes;
    private TextView tvInfo;
    private TextView tvType;
    private TextView tvArrow;
    private CircleImageView imgIcon;
    private boolean textVisit;
    private boolean picVisit;
    private boolean checkBoxVisit = false;
    private CheckBox cb;

    /**
     * Inflates the layout with default attributes; the setters rely on the views that init creates.
     */
    public RlViewItem(Context context) {
        this(context, null);
    }

    public RlViewItem(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(attrs);
    }

    public RlViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 初始化属性
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RlViewItemItemView);
        type = arr.getString(R.styleable.RlViewItemItemView_ri_type);
        typeValue = arr.getString(R.styleable.RlViewItemItemView_ri_typeValue);
        textValue = arr.getString(R.styleable.RlViewItemItemView_ri_textValue);
        picVisit = arr.getBoolean(R.styleable.RlViewItemItemView_ri_picVisible, false);
        // Picture mode wins: when ri_picVisible is true the checkbox attribute is never read, and
        // both other flags stay false.
        if(!picVisit){
            checkBoxVisit = arr.getBoolean(R.styleable.RlViewItemItemView_ri_checkBoxVisible, false);
            textVisit = !checkBoxVisit;
        }
        arr.recycle();

        // 初始化界面
        View.inflate(getContext(), R.layout.view_user_info, this);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvArrow = (TextView)findViewById(R.id.tv_arrow);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        imgIcon = (CircleImageView) findViewById(R.id.img_icon);
        cb = (CheckBox)findViewById(R.id.cb);
        // Checkbox mode hides the info text and the arrow; picture mode hides only the info text
        // and keeps the arrow.
        if(checkBoxVisit){
            tvInfo.setVisibility(GONE);
            tvArrow.setVisibility(GONE);
            cb.setVisibility(VISIBLE);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps selected equal to checked; setCheckBox writes the same flag.
                    cb.setSelected(isChecked);
                }
            });
        }else if(picVisit){
            tvInfo.setVisibility(GONE);
            imgIcon.setVisibility(VISIBLE);
        }

        updateView();
    }

    private void updateView() {
        setTextValue(textValue);
        setTypeValue(type);
        // A picRes of 0 means no picture has been chosen, so the default face image is shown; any
        // non-zero id is used as given.
        if (picRes == 0) {
            setPicRes(R.mipmap.ic_face);
        } else {
            setPicRes(picRes);
        }
    }

    public void setTextValue(String value) {
        tvInfo.setText(value);
    }
    public void setPicRes(int res){
        imgIcon.setImageResource(res);
    }
    public void setPicDrawable(Drawable d){
        imgIcon.setImageDrawable(d);
    }

    public void setCheckBox(boolean select) {
        // Sets only the selected state. The checked state and its listener are not touched, so
        // isChecked can differ from it.
        cb.setSelected(select);
    }
    public void setTypeValue(String type) {
        tvType.setText(type);
    }

    public void setArrowVisit(boolean b) {
        if(b){
            tvArrow.setVisibility(VISIBLE);
        }else{
            // INVISIBLE, not GONE, so the arrow keeps its space and the row does not shift.
            tvArrow.setVisibility(INVISIBLE);
        }
    }

    public void setPicUrl(Uri output) {
        // A null Uri is ignored, and the current picture stays.
        if(output != null) {
            imgIcon.setImageURI(output);
        }
    }

    public ImageView getIconView() {
        return imgIcon;
    }

    public Bitmap getIcon() {
        Bitmap bitmap = null;
        if(imgIcon != null) {
            // Returns the picture view's drawing cache, a bitmap of how the view renders rather
            // than the source image. Caching stays enabled afterward.
            imgIcon.setDrawingCacheEnabled(true);
            bitmap = imgIcon.getDrawingCache();
        }
        return bitmap;
    }
}
