/*
 * Shows a card's daily data usage in two views fed by one request: a horizontal line chart and a
 * vertical list of days. onCreate picks the card id, builds the ListView and the RecyclerView,
 * then calls getData. getData posts the id with offset 0 and limit 30, converts each returned flux
 * to whole megabytes and fills the shared arrList. The list adapter reads arrList from the start,
 * while the chart adapter wraps the same list and is attached only once data arrives. The running
 * peak in max is shared with the chart adapter, so every chart segment is scaled against the same
 * ceiling.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.ui.TrafficFlowLineChart;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.LayoutUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowDetailActivity extends HeaderPanelActivity {


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list shared by the ArrayAdapter and the chart adapter; both see new items only after
     * notifyDataSetChanged.
     */
    private ArrayList<ItemDate> arrList = new ArrayList<>();
    private ArrayAdapter<ItemDate>mListAdapter;
    private String iccid;
    /**
     * Largest daily value in megabytes seen in the response, passed to every chart item as its
     * scale ceiling; it starts at 0 and only grows.
     */
    private int max =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail);
        // getExtras() returns null when the launching intent has no extras, so the catch falls
        // back to the same default id as a missing cardNum key.
        try {
            iccid = getIntent().getExtras().getString("cardNum",CLBManager.getSSID(this));
        }catch (Exception e)
        {
            iccid = CLBManager.getSSID(this);
        }
        // Both views must exist before getData, because its callback uses mRecyclerView and
        // mListAdapter.
        initListView();
        initRecycView();
        getData();
    }

    private void getData()
    {
        HttpClientUtil clientUtil = HttpClientUtil.getInstance(FlowDetailActivity.this);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("iccid",iccid);
        map.put("offset",0);
        map.put("limit",30);
       final Dialog dialog = createLoadingDialog(null);
        dialog.show();
        clientUtil.post(HttpRequestManager.getWCURL("/v1/fluxes/daily") ,map,new JsonCallBack(){
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if(isSuccess)
                {
                    JSONObject jsonObject;
                    JSONArray arr = response.optJSONArray("fluxs");
                    if(arr.length()==0)
                    AppUtil.showTst(FlowDetailActivity.this,"该用户暂无流量使用信息...");
                    else
                    {
                    for(int i=0;i<arr.length();i++)
                    {
                        try {
                            jsonObject = (JSONObject) arr.get(i);
                            // flux arrives as a numeric string; dividing by 1,000,000 and
                            // truncating to int turns "2500000" into 2.
                            int flux = (int)(Long.valueOf(jsonObject.optString("flux")) / (1000*1000L));
                            if(max < flux)
                            {
                                max = flux;
                            }
                            ItemDate card = new ItemDate(jsonObject.optString("used_at"),
                                    flux );
                            // Inserting at index i keeps items in response order, since arrList
                            // starts empty and getData runs once per activity.
                            arrList.add(i,card);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The chart adapter wraps arrList itself, not a copy, and is attached here so
                    // it only appears once there are days to draw.
                    MyLineChartAdapter adapter =new MyLineChartAdapter(arrList);

                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The list adapter was bound to arrList during setup, so it only needs to be
                    // told that the contents changed.
                    mListAdapter.notifyDataSetChanged();
                    }
                }else
                    AppUtil.showTst(FlowDetailActivity.this, "获取流量详情信息失败");
                // Runs on both success and failure responses, so the loading dialog is closed
                // either way.
                dialog.dismiss();
            }
        });
    }
    private void initListView()
    {
        // Resource id 0 is passed because getView is overridden and inflates its own row layout.
        mListAdapter = new ArrayAdapter<ItemDate>(this,0,arrList){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MyListHolder vh=null;
                // Rows are recycled: a row is inflated and its holder stored as the tag only when
                // convertView is null; otherwise the stored holder is reused.
                if(convertView == null)
                {
                    vh = new MyListHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_flow_detail_day,null);
                    vh.mData = (TextView) convertView.findViewById(R.id.tv_data);
                    vh.mDate = (TextView) convertView.findViewById(R.id.tv_date);
                    // The row is inflated without a parent, so its height is set here explicitly
                    // to 60dp.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutUtil.dip2px(getContext(), 60f)));
                    convertView.setTag(vh);
                }else
                {
                    vh = (MyListHolder) convertView.getTag();
                }
                ItemDate itemDate = getItem(position);
                // Shows the megabyte value with an M suffix, so 2 becomes "2M".
                vh.mData.setText(itemDate.mItemData+"M");
                vh.mDate.setText(itemDate.mItemDate);
                return convertView;
            }
            class MyListHolder
            {
                public TextView mData;
                public TextView mDate;
            }
        };
        ListView lv = (ListView) findViewById(R.id.lv_flow_detail);

        lv.setAdapter(mListAdapter);

    }

    private void initRecycView()
    {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the chart items out side by side, one per segment from one
        // day to the next.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }
    /**
     * Each item is a TrafficFlowLineChart that draws the segment from one day to the next, so n
     * days produce n-1 items.
     */
    class MyLineChartAdapter extends RecyclerView.Adapter<MyLineChartAdapter.MyViewHolder>
    {
        private ArrayList<ItemDate> data;

        public MyLineChartAdapter(ArrayList<ItemDate> data) {
            this.data = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View convertView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycle_view,viewGroup,false);

            return new MyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            if (getItemCount() != i)
            {
                // Because getItemCount is size-1, i runs from 0 to size-2 and data.get(i + 1)
                // stays in range. With 3 days, item 0 joins days 0 and 1, and item 1 joins days 1
                // and 2.
                myViewHolder.mItemView.setValue(data.get(i).mItemData, data.get(i + 1).mItemData, max);
            }else
                myViewHolder.mItemView.setValue(data.get(i).mItemData,0, max);

                Log.i("ninedau", "setMaxValue  max= " + max);
        }

        @Override
        public int getItemCount() {
            // One item fewer than days, because each item needs a following day as its end point.
            return data.size()-1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {

            public  TrafficFlowLineChart mItemView;
            public MyViewHolder(View itemView) {
                super(itemView);
                // The root of the inflated item layout is the chart itself, so it is cast
                // directly.
                mItemView = (TrafficFlowLineChart) itemView;
            }
        }
    }
    /**
     * One day's entry: the display date and the whole-megabyte value.
     */
    class ItemDate
    {
        public String mItemDate;
        public int mItemData;
        public ItemDate(String date,int data)
        {
            setCreat_at(date);
            mItemData = data;
        }
     /**
      * Parses from position 0 with the yyyy-MM-dd pattern, so any text after the date, such as a
      * time, is ignored. The date is then formatted again in the yyyy年MM月dd日 style for display.
      */
     public void    setCreat_at(String creat_at)
        {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = formatter.parse(creat_at, pos);

            formatter = new SimpleDateFormat(
                    "yyyy年MM月dd日");

            mItemDate = formatter.format(strtodate);
        }
    }
}
