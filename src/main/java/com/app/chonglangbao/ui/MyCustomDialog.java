/*
 * Wraps a Dialog built from layout_dialog, with a constructor for each variant. The input variant
 * shows an edit box. The message variant hides the edit container and shows content text. Further
 * variants show OK only, add a smaller second line, or add that line plus a selectable checkbox.
 * Every variant sends OK and Cancel through one click listener, which reports the choice to
 * OnCustomDialogListener.back and then dismisses. The content setters act on the content text
 * view, which only the message constructors look up.
 */
package com.app.chonglangbao.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.chonglangbao.R;

/**
 *
 * 弹出的自定义对话框，可以输入名字，并没有对名字的校验。
 *
 */
public class MyCustomDialog {
    private Dialog dialog;
    private String title;
    private TextView tvOK;
    private TextView tvCancel;
    private TextView tvTitle;
    private OnCustomDialogListener customDialogListener;
    private TextView tvContent;

    /**
     * OK passes true with the trimmed input, or null when the box is hidden; Cancel passes false
     * and null. Both buttons end in dismiss, after the callback returns.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ok:
                    String name = null;
                    // The message variants hide the edit box's container, so the box counts as
                    // hidden there.
                    if (etName.isShown()) {
                        name = etName.getText().toString().trim();
                    }
                    customDialogListener.back(true, name);
                    break;
                case R.id.tv_cancel:
                    customDialogListener.back(false, null);
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    };

    EditText etName;
    private FrameLayout fl;

    /**
     * Input variant: the edit box stays visible and no content line is set up, so OK returns what
     * was typed, e.g. "  Tom " becomes "Tom".
     */
    public MyCustomDialog(Context context, String title, OnCustomDialogListener customDialogListener) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.layout_dialog);
        this.title = title;
        this.customDialogListener = customDialogListener;
        etName = (EditText) dialog.findViewById(R.id.dialog_et);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        tvOK.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    /**
     * Message variant: the content line shows info in place of the edit box.
     */
    public MyCustomDialog(Context context,  String title,String info, OnCustomDialogListener customDialogListener) {
        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(R.layout.layout_dialog);
        // Cancelable, so the back key closes the dialog without passing through the click
        // listener, and back is not called in that case.
        dialog.setCancelable(true);
        this.title = title;
        this.customDialogListener = customDialogListener;
        etName = (EditText) dialog.findViewById(R.id.dialog_et);
        fl = (FrameLayout)dialog.findViewById(R.id.fl_edit);
        fl.setVisibility(View.GONE);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvContent=(TextView)dialog.findViewById(R.id.tv_dialog_content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(info);
        tvTitle.setText(title);
        tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tvOK.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    public MyCustomDialog(Context context, boolean isVisitBtn, String title, String info, OnCustomDialogListener customDialogListener) {
        // Builds the message variant, then hides Cancel and its divider and gives OK the
        // single-button background.
        this(context, title, info, customDialogListener);
        tvCancel.setVisibility(View.GONE);
        dialog.findViewById(R.id.line).setVisibility(View.GONE);
        tvOK.setBackgroundResource(R.drawable.bg_dialog_just_ok_sel);
    }

    /**
     * The message variant plus a second, smaller line filled from smallInfo.
     */
    public MyCustomDialog(Context context, String title, String info,String smallInfo, OnCustomDialogListener customDialogListener) {
        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCancelable(true);
        this.title = title;
        this.customDialogListener = customDialogListener;
        etName = (EditText) dialog.findViewById(R.id.dialog_et);
        fl = (FrameLayout)dialog.findViewById(R.id.fl_edit);
        fl.setVisibility(View.GONE);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvContent=(TextView)dialog.findViewById(R.id.tv_dialog_content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(info);
        tv_small = (TextView) dialog.findViewById(R.id.tv_small_content);
        tv_small.setVisibility(View.VISIBLE);
        tv_small.setText(smallInfo);
        tvTitle.setText(title);
        tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tvOK.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    private TextView tv_small;
    private CheckBox add_black;

    /**
     * Builds the small-text variant and also shows the add_black checkbox.
     */
    public MyCustomDialog(Context context, boolean showCheckbox, String title, String info, String smallInfo, OnCustomDialogListener customDialogListener) {
        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCancelable(true);
        this.title = title;
        this.customDialogListener = customDialogListener;
        etName = (EditText) dialog.findViewById(R.id.dialog_et);
        fl = (FrameLayout)dialog.findViewById(R.id.fl_edit);
        fl.setVisibility(View.GONE);
        tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        tvContent=(TextView)dialog.findViewById(R.id.tv_dialog_content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(info);
        tv_small = (TextView) dialog.findViewById(R.id.tv_small_content);
        tv_small.setVisibility(View.VISIBLE);
        tv_small.setText(smallInfo);
        add_black = (CheckBox)dialog.findViewById(R.id.add_black);
        add_black.setVisibility(View.VISIBLE);
        // Tapping the middle area flips the checkbox's selected state, which is kept apart from
        // its checked state.
        dialog.findViewById(R.id.middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_black.setSelected(!add_black.isSelected());
            }
        });
        tvTitle.setText(title);
        tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
        tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tvOK.setOnClickListener(clickListener);
        tvCancel.setOnClickListener(clickListener);
    }

    /**
     * 自定义两个按钮的文字
     */
    public void setButtonText(String ok, String cancel) {
        tvOK.setText(ok);
        tvCancel.setText(cancel);
    }
    /**
     * 自定义Text大小
     */
    public void setTextContentSize(int textSize){
        // Resizes only while the content line is visible. TextView.setTextSize(float) treats the
        // value as sp.
        if(tvContent.getVisibility()==View.VISIBLE){
            tvContent.setTextSize(textSize);
        }
    }

    public interface OnCustomDialogListener {
        /**
         * 对话框的回调函数
         * @param confirm 是否点击为确认
         * @param name 输入的名字，输入框隐藏时为null
         */
        void back(boolean confirm, String name);
    }

    public void setContextGravity(int gravity){
        // CENTER_VERTICAL is always ORed in, so Gravity.LEFT gives left-aligned text that stays
        // vertically centered.
        tvContent.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }
    public void setTextColorFromLocation(int fromSet,int offSet,int color){
        // Rebuilds from plain text, so any earlier color span is lost and only one range is
        // colored at a time. fromSet is inclusive and offSet exclusive, so (0, 3, RED) on "Delete
        // file?" colors "Del". Indices past the text length make setSpan throw
        // IndexOutOfBoundsException.
        SpannableString sp = new SpannableString(tvContent.getText().toString());
        sp.setSpan(new ForegroundColorSpan(color), fromSet, offSet, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvContent.setText(sp);
    }

    /**
     * Replaces the content with plain text, which drops any color span set before.
     */
    public void setTextContext(String textContext){
        tvContent.setText(textContext);
    }

    public void show(){
        dialog.show();
    }
    public void dismissDialog(){
        dialog.dismiss();
    }
}
