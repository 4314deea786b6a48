/*
 * Feeds DeviceBean rows to the pinned-section list, where each bean's type is both its view type
 * and whether it pins. Rows are plain TextViews built in code, styled once when created and given
 * new text on every bind.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.chonglangbao.model.DeviceBean;
import com.app.chonglangbao.utils.LayoutUtil;

import java.util.ArrayList;

/**
 * Rows of the device list; the section title rows (type 1) stay pinned at the top while
 * scrolling.
 */
public class DeviceManageListViewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    private ArrayList<DeviceBean> datas;

    public DeviceManageListViewAdapter(Context context, ArrayList<DeviceBean> datas) {
        this.context = context;
        // The list is kept by reference, not copied, so changes to it show after
        // notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its row when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1, which matches the count of two. The list recycles views only within one
        // type, and that is what lets getView style a row only once.
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == DeviceBean.TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceBean bean = getItem(position);
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            // Title rows are 36 dp high and device rows 48 dp.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LayoutUtil.dip2px(context, bean.type == DeviceBean.TYPE_TITLE ? 36 : 48)));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(LayoutUtil.dip2px(context, 15), 0, LayoutUtil.dip2px(context, 15), 0);
            if (bean.type == DeviceBean.TYPE_TITLE) {
                tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
                tv.setTextColor(Color.parseColor("#666666"));
            } else {
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextColor(Color.parseColor("#333333"));
            }
        }
        // Set on every call, because a recycled row still holds the text of the row it showed
        // before.
        tv.setText(bean.text);
        return tv;
    }
}
