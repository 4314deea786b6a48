/*
 * Shows the user's recharge orders in a pull-to-refresh list, fetched ten at a time from the
 * orders endpoint. initPaidData posts the current offset, and addData parses the reply with Gson.
 * addData then puts a month header row before each new month and fills or extends OrdersAdapter,
 * while handler stops the refresh and load-more indicators. offset and the last month seen (data)
 * are shared state: onLoadMore moves offset on by 10, and onRefresh resets both and clears the
 * adapter. Tapping an order that is not closed opens RechargeActivity for its card, and an OK
 * result from there reloads the list.
 */
package com.app.chonglangbao.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.NewOrders;
import com.app.chonglangbao.model.OrderInfo;
import com.app.chonglangbao.ui.WaterDropListView;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.LayoutUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends HeaderPanelActivity implements WaterDropListView.IWaterDropListViewListener {
    /**
     * Status strings compared with getStatus. Closed orders show as done and ignore taps; created
     * ones show as unpaid.
     */
    public static final String ORDER_PAID = "paid";
    public static final String ORDER_CREATE = "created";
    public static final String ORDER_CLOSED = "closed";
    public static final String ORDER_CANCLED = "canceled";
    private WaterDropListView lv;
    private OrdersAdapter adapter;
    private Dialog dialog;
    private RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        lv = (WaterDropListView) findViewById(R.id.lv_order);
        rl = (RelativeLayout) findViewById(R.id.rl_no_order);
        // Load-more starts enabled. addData switches it off once a page comes back short or empty.
        lv.setPullLoadEnable(true);
        lv.setWaterDropListViewListener(this);
        // The dialog is shown before the first request and dismissed in that request's callback.
        dialog = createLoadingDialog(null);
        dialog.show();
        initPaidData();
        initListener();
    }

    private void initListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read from the list view's own adapter. Header rows are TypeDate
                // instances and ignore taps.
                NewOrders.OrdersEntity orders = (NewOrders.OrdersEntity) lv.getAdapter().getItem(position);

                if (orders instanceof TypeDate)
                    return;
                // Any order that is not closed is passed on as a one-item card_list holding the
                // ICCID, with the alias in brackets when one exists. Request code 1 lets
                // onActivityResult refresh afterwards.
                if (!orders.getStatus().equals(ORDER_CLOSED)) {
                    ArrayList cardList = new ArrayList<>();
                    StringBuffer prams = new StringBuffer();
                    String iccid = orders.getIccid();
                    String alias = orders.getAlias();
                    prams.append(iccid);
                    if (!TextUtils.isEmpty(alias))
                        prams.append("(" + alias + ")");
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("card_list", cardList);
                    if (prams != null) {
                        cardList.add(prams.toString());
                        Intent intent = new Intent(OrderActivity.this, RechargeActivity.class).putExtras(bundle);
                        //让intent关闭后立即刷新数据
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
    }

    /**
     * 从offset开始加载当前用户的订单
     */
    private void initPaidData() {
        // Requests the page that starts at the current offset. Every response, good or bad, closes
        // the loading dialog; a failure also stops the refresh and load-more indicators.
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        HashMap<String, Object> map = new HashMap<>();
        // Start index of the page, sent as the offset parameter.
        map.put("offset", offset);
        client.post(HttpRequestManager.getWCURL("/v1/fluxes/orders/users"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable t) {
                dialog.dismiss();

                if (success) {
                    setTextVisity(false);
                    addData(jsonObject);
                } else {
                    // A failed first page is shown as a network problem. A failed later page keeps
                    // the list and steps the offset back, so the next load-more asks for it again.
                    if (offset == 0) {
                        showNoOrder("没有网络，请检查网络连接...");
                        setTextVisity(true);
                    } else {
                        offset -= 10;
                    }
                    handler.sendEmptyMessage(LOAD_MORE_FINISH);
                    handler.sendEmptyMessage(REFLUSE_FINISH);
                }
            }
        });
    }

    /**
     * Sets the message shown in the no-order panel. setTextVisity decides whether that panel or
     * the list is visible.
     */
    public void showNoOrder(String text) {
        TextView tv = (TextView) findViewById(R.id.tv_no_order);

        tv.setText(text);
    }

    /**
     * true shows the no-order panel and hides the list. false does the reverse.
     */
    public void setTextVisity(boolean visity) {
        TextView tv = (TextView) findViewById(R.id.tv_no_order);
        findViewById(R.id.rl_no_order).setVisibility(View.VISIBLE);
        if (visity) {
            rl.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Month label of the last order handled. It is kept across pages, so a page that continues the
     * same month adds no second header. onRefresh clears it.
     */
    String data = null;

    /**
     * Turns one page of the reply into rows. Headers are inserted into the parsed list itself, and
     * that same list becomes or extends the adapter's contents.
     */
    private void addData(JSONObject o) {
        Gson gson = new Gson();
        NewOrders orders = gson.fromJson(o.toString(), NewOrders.class);
        // An empty page ends paging and stops both indicators; only an empty first page shows the
        // no-order panel.
        if (orders.getOrders().size() == 0) {
            //若到底部
            if (offset == 0) {
                showNoOrder("您暂无订单，请移步充值界面充值");
                setTextVisity(true);
            }
            handler.sendEmptyMessage(LOAD_MORE_FINISH);
            handler.sendEmptyMessage(REFLUSE_FINISH);
            lv.setPullLoadEnable(false);
        } else {
            // A page with fewer than 10 orders is taken as the last one, so load-more is turned
            // off.
            if (orders.getOrders().size() < 10) {
                lv.setPullLoadEnable(false);
            }
            ArrayList<NewOrders.OrdersEntity> list = (ArrayList<NewOrders.OrdersEntity>) orders.getOrders();
            //在每个月份的第一条订单前插入月份标题
            for (int i = 0; i < orders.getOrders().size(); i++) {
                NewOrders.OrdersEntity entity = list.get(i);

                String date = entity.getCreated_at();
                int index = date.indexOf("月");
                // The label is the created_at text up to and including 月, so two orders share a
                // header only when that prefix is identical.
                String dataNew = date.substring(0, index + 1);
                if (data == null) {
                    data = dataNew;
                    list.add(i, new TypeDate(data));
                    i++;
                } else {
                    if (data.equals(dataNew)) {
                        continue;
                    } else {
                        data = dataNew;
                        list.add(i, new TypeDate(dataNew));
                        i++;
                    }
                }
            }
            // A non-empty adapter, as after a load-more, is extended. Otherwise (first load, or
            // after onRefresh cleared it) a new adapter wraps the parsed list, and only then is
            // the refresh indicator stopped here.
            if (adapter != null && !adapter.isEmpty()) {
                adapter.addAll(orders.getOrders());
            } else {
                adapter = new OrdersAdapter(OrderActivity.this, orders.getOrders());
                lv.setAdapter(adapter);
                handler.sendEmptyMessage(REFLUSE_FINISH);
            }
            handler.sendEmptyMessage(LOAD_MORE_FINISH);
        }
    }

    /**
     * Start index of the next page to request. It moves in steps of 10, matching the page size
     * addData assumes.
     */
    int offset = 0;

    public static final int LOAD_MORE_FINISH = 0;
    public static final int REFLUSE_FINISH = 1;
    private ArrayList<String> list = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MORE_FINISH:
                    lv.stopLoadMore();
                    break;
                case REFLUSE_FINISH:
                    lv.stopRefresh();
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Reset before the request so the reply is handled as a first page: month headers start
        // again and a fresh adapter is built.
        offset = 0;
        data = null;
        lv.setPullLoadEnable(true);
        if (adapter != null) {
            adapter.clear();
        }
        initPaidData();
    }

    @Override
    public void onLoadMore() {
        // Moves on to the next page of 10 before requesting it.
        offset += 10;
        initPaidData();
    }

    /**
     * Placeholder order that carries only a month label. addData inserts it as a header row, and
     * OrdersAdapter draws it as a plain TextView.
     */
    class TypeDate extends NewOrders.OrdersEntity {
        String data;

        public TypeDate(String data) {
            this.data = data;
        }
    }

    /**
     * Binds OrderInfo.Orders rows with the same layout, flux formatting and status text as
     * OrdersAdapter, but without header rows or alias.
     */
    class MyAdapter extends ArrayAdapter<OrderInfo.Orders> {
        private LayoutInflater inflater;
        static final int TYPE_DATA = 0;
        static final int TYPE_ITEM = 1;
        private ArrayList<OrderInfo.Orders> list;

        public MyAdapter(Context context, List<OrderInfo.Orders> objects) {
            super(context, 0, objects);
            list = (ArrayList<OrderInfo.Orders>) objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_order_item, null);
                holder.card = (TextView) convertView.findViewById(R.id.tv_order_card);
                holder.date = (TextView) convertView.findViewById(R.id.tv_order_date);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_order_detail);
                holder.status = (TextView) convertView.findViewById(R.id.tv_order_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OrderInfo.Orders orders = getItem(position);

            holder.card.setText("卡号" + orders.getIccid());

            holder.date.setText(orders.getCreated_at());

            double flux = orders.getItem().getFlux();
            int price = orders.getItem().getPrice();
            // Same flux and price formatting as in OrdersAdapter.
            if (flux < 1) {
                holder.detail.setText((int) (flux * 1000) + "Mb/" + "¥" + price);
            } else {
                holder.detail.setText((int) flux + "G/" + "¥" + price);
            }

            String status = orders.getStatus();
            if (status.equals(ORDER_CLOSED)) {
                holder.status.setText("已完成");
                convertView.setEnabled(false);
            } else if (status.equals(ORDER_CREATE)) {
                holder.status.setText("未支付");
            }
            convertView.setTag(holder);
            return convertView;

        }
    }

    /**
     * Adapter over the list built by addData, whose items mix real orders with TypeDate headers.
     */
    class OrdersAdapter extends ArrayAdapter<NewOrders.OrdersEntity> {
        private LayoutInflater inflater;
        static final int TYPE_DATA = 0;
        static final int TYPE_ITEM = 1;
        private ArrayList<NewOrders.OrdersEntity> list;

        private HashMap<String, TextView> map = new HashMap<>();
        public OrdersAdapter(Context context, List<NewOrders.OrdersEntity> objects) {
            super(context, 0, objects);
            list = (ArrayList<NewOrders.OrdersEntity>) objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder = null;
            NewOrders.OrdersEntity orders = getItem(position);
            if (orders instanceof TypeDate){
                // Header views are cached per month label in map and returned in place of
                // convertView, so each label keeps reusing its own TextView.
                View vi = map.get(((TypeDate)orders).data);
                if (vi==null){
                    vi = new TextView(getContext());
                    vi.setBackgroundColor(Color.TRANSPARENT);
                    vi.setPadding(LayoutUtil.dip2px(getContext(),10f), LayoutUtil.dip2px(getContext(),5f), 0, LayoutUtil.dip2px(getContext(),5f));
                    map.put(((TypeDate)orders).data,(TextView)vi);
                }
                ((TextView)vi).setText(((TypeDate)orders).data);
                vi.setEnabled(false);
                return vi;
            }

            // A recycled header TextView carries no holder tag, so it is replaced by a fresh item
            // layout, just as a null convertView is.
            if (convertView == null || convertView instanceof TextView){
                holder = new OrderViewHolder();
                convertView = inflater.inflate(R.layout.view_order_item, null);
                holder.card = (TextView) convertView.findViewById(R.id.tv_order_card);
                holder.date = (TextView) convertView.findViewById(R.id.tv_order_date);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_order_detail);
                holder.status = (TextView) convertView.findViewById(R.id.tv_order_status);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }

            if (orders.getIccid() == null) {
                Log.i("ninedau", "null");
            }
            holder.card.setText("卡号" +orders.getIccid());
            String alias = orders.getAlias();
            // With an alias, the card line reads alias(卡号ICCID) and is marked selected. Without
            // one it shows only the ICCID, replacing the text set just above.
            if (!TextUtils.isEmpty(alias)) {
                holder.card.setText(alias + "(卡号" + orders.getIccid() + ")");
                holder.card.setSelected(true);
            } else {
                holder.card.setText(orders.getIccid());
            }

            holder.date.setText(orders.getCreated_at());

            // Flux below 1 is shown in Mb as flux times 1000, truncated, so 0.5 gives 500Mb/¥ plus
            // the price. Otherwise whole G is shown, so 2.7 gives 2G.
            double flux = orders.getItem().getFlux();
            int price = orders.getItem().getPrice();
            if (flux < 1) {
                holder.detail.setText((int) (flux * 1000) + "Mb/" + "¥" + price);
            } else {
                holder.detail.setText((int) flux + "G/" + "¥" + price);
            }

            String status = orders.getStatus();
            // A recycled row may have shown a closed order, so its text and state start afresh.
            holder.status.setText("");
            convertView.setEnabled(true);
            if (status.equals(ORDER_CLOSED)) {
                holder.status.setText("已完成");
                convertView.setEnabled(false);
            } else if (status.equals(ORDER_CREATE)) {
                holder.status.setText("未支付");
            }
            convertView.setTag(holder);
            return convertView;

        }
    }

    /**
     * Holders cache the four text views of view_order_item on the row's tag. ViewHolder serves
     * MyAdapter and OrderViewHolder serves OrdersAdapter.
     */
    class ViewHolder {
        TextView card;
        TextView date;
        TextView detail;
        TextView status;

    }

    class OrderViewHolder {
        TextView card;
        TextView date;
        TextView detail;
        TextView status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list from its first page after RechargeActivity returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }
}
