/*
 * Shows the user's traffic cards in a pull-to-refresh list and lets them recharge, rename or
 * unbind them. Rows live in listCardItem in display order: section-header rows (ScanType), an
 * optional row for the device currently connected, then cards fetched page by page from the
 * card-list endpoint. After each page, a second request fills in the remaining traffic of the rows
 * it added. Outside edit mode a tap opens recharge; the header's right button toggles edit mode,
 * where taps collect keys in selectedCardList and positions in selectedPositionList for the
 * bottom-bar buttons. List-view positions run one ahead of listCardItem indices, and each use of a
 * stored position subtracts one.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.LeftTrafficCard;
import com.app.chonglangbao.model.TrafficCard;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.WaterDropListView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.LayoutUtil;
import com.app.chonglangbao.utils.StringUtil;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficCardManagerActivity extends HeaderPanelActivity implements WaterDropListView.IWaterDropListViewListener {
    WaterDropListView listView;
    /**
     * Backing rows for the list, in display order; clearAdapter replaces it with a new list, and
     * the adapter works from its own copy that setList refreshes.
     */
    private ArrayList<CardItem> listCardItem;
    /**
     * True while the edit bottom bar is shown; getView then shows checkboxes, and onItemClick
     * toggles selection instead of opening recharge.
     */
    private boolean isEditModel;
    /**
     * Selection keys in edit mode, each the card number alone or "number(alias)" when the card has
     * an alias; null before the first edit and after exitEditMode.
     */
    ArrayList<String> selectedCardList;
    MyArrayAdapter adapter;
    private Button btnSelect;
    private Dialog dialog;
    /**
     * Captured once in onCreate; the delete button and setImageRes compare selections against it
     * so the device in use cannot be removed.
     */
    String currentDeviceId;
    String currentDeviceAlias;
    /**
     * Bottom bar of edit actions, looked up on the first header-right click; setImageRes and
     * initBottomImg assume it has been set by then.
     */
    View editBottom;
    /**
     * Created on the main thread, so messages run there: 1 ends the pull-to-refresh animation and
     * 2 ends load-more; getBindList posts both after each request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新界面
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listView.stopRefresh();
                    break;
                case 2:
                    listView.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Skips the reload on the first onResume, because onCreate has already requested the first
     * page.
     */
    private boolean isFrist = true;
    /**
     * List-view positions of the selected rows, stored as decimal strings, each one more than the
     * row's listCardItem index.
     */
    ArrayList<String> selectedPositionList = new ArrayList<>();
    /**
     * Offset of the next page asked from the server; reset to 0 on refresh and advanced by 10 per
     * load-more, matching limit.
     */
    private int OFFSET = 0;
    private int limit = 10;

    @Override
    public void onRefresh() {
        // Starting from offset 0 makes the success handler rebuild the base rows before appending
        // the first page, so old cards are not duplicated.
        OFFSET = 0;
        getBindList();
    }

    @Override
    public void onLoadMore() {
        // E.g. after two load-mores the third request asks for offset 20 with limit 10.
        OFFSET = OFFSET + 10;
        getBindList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_card_manager);
        listView = (WaterDropListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setWaterDropListViewListener(this);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrafficCardManagerActivity.this, ManualAddCardActivity.class);
                intent.putExtra("mode", ManualAddCardActivity.Manual);
                startActivityForResult(intent, 0);
            }
        });
        // The loading dialog is dismissed in getBindList's callback whether the request succeeds
        // or fails.
        dialog = createLoadingDialog(null);
        dialog.show();
        // clearAdapter runs before the adapter is built so the adapter starts with the header
        // rows; the first page is appended to them when the response arrives.
        clearAdapter();
        getBindList();
        adapter = new MyArrayAdapter(this, 0, listCardItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtract one because list-view positions run one ahead of listCardItem indices;
                // header rows ignore clicks.
                CardItem item = listCardItem.get(position - 1);
                if (item instanceof ScanType) {
                    return;
                } else {
                    // 在编辑状态
                    if (isEditModel) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (TextUtils.isEmpty(item.alias)) {
                            // The checkbox flips to selected when the card's key was not yet in
                            // the list. E.g. name A with alias Home uses the key A(Home).
                            holder.box.setSelected(!selectedCardList.contains(item.name));
                        } else {
                            // 如果有别名
                            holder.box.setSelected(!selectedCardList.contains(item.name + "(" + item.alias + ")"));
                        }
                        if (holder.box.isSelected()) {
                            if (TextUtils.isEmpty(item.alias)) {
                                selectedCardList.add(item.name);
                            } else {
                                selectedCardList.add(item.name + "(" + item.alias + ")");
                            }
                            selectedPositionList.add("" + position);
                        } else {
                            // Both key forms are removed because only one was added, depending on
                            // whether the alias was empty.
                            selectedCardList.remove(item.name);
                            selectedCardList.remove(item.name + "(" + item.alias + ")");
                            selectedPositionList.remove("" + position);
                        }
                        setImageRes();

                    } else {
                        // 非编辑状态
                        ArrayList<String> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(item.alias)) {
                            list.add(item.name + "(" + item.alias + ")");
                        } else {
                            list.add(item.name);
                        }
                        gotoRecharge(list);
                    }

                }
            }
        });

        mHeaderPanel.setRightText("编辑");
        mHeaderPanel.setRightTextViewVisitable(true);
        // Snapshot of the connected device's id and alias, read once here rather than on each
        // check.
        currentDeviceId = CLBManager.instance(this).getCurrentDeviceId();
        currentDeviceAlias = CLBManager.instance(this).getAlias();
    }

    /**
     * 设置底部图片状态
     */
    private void setImageRes() {
        // Recharge is enabled for one or more selections, rename for exactly one, and delete for
        // one or more unless the connected device is among them, the same rule the delete button
        // enforces with a toast.
        if (selectedCardList.size() > 0) {
            ((ImageView) editBottom.findViewById(R.id.img_recharge))
                    .setImageResource(R.drawable.ic_recharge_nor);
        } else {
            ((ImageView) editBottom.findViewById(R.id.img_recharge))
                    .setImageResource(R.mipmap.ic_unrecharge);
        }

        if (selectedCardList.size() == 1) {
            ((ImageView) editBottom.findViewById(R.id.img_reset_name))
                    .setImageResource(R.drawable.ic_reset_name_nor);
        } else {
            ((ImageView) editBottom.findViewById(R.id.img_reset_name))
                    .setImageResource(R.drawable.ic_reset_name_unuse);
        }

        if (selectedCardList.size() == 0) {
            ((ImageView) editBottom.findViewById(R.id.img_delete))
                    .setImageResource(R.drawable.ic_delete_unuse);
        } else {
            // Without a connected box there is no device to protect, so any selection may be
            // deleted.
            if (CLBManager.instance(this).isConnectBox()) {
                // 当前连接的设备
                if (selectedCardList.contains(currentDeviceId) || selectedCardList.contains(currentDeviceId + "(" + CLBManager.instance(this).getAlias() + ")")) {
                    ((ImageView) editBottom.findViewById(R.id.img_delete))
                            .setImageResource(R.drawable.ic_delete_unuse);

                } else {
                    ((ImageView) editBottom.findViewById(R.id.img_delete))
                            .setImageResource(R.drawable.ic_delete_nor);

                }
            } else {
                ((ImageView) editBottom.findViewById(R.id.img_delete))
                        .setImageResource(R.drawable.ic_delete_nor);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume after the first, the list is rebuilt from offset 0, so it is reloaded
        // from the server whenever the user returns to this screen.
        if (!isFrist) {
            // 返回界面时重新加载列表
            OFFSET = 0;
            clearAdapter();
            getBindList();
        } else {
            isFrist = false;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Both started activities use request code 0 and the result code is not checked, so
            // only the extras decide: a missing type reads as 1 and is ignored, while any other
            // type forwards the returned cardNum to recharge.
            int type = data.getIntExtra("type", 1);
            if (1 != type) {
                String card = data.getStringExtra("cardNum");
                ArrayList<String> list = new ArrayList<>();
                list.add(card);
                gotoRecharge(list);
            }
        }

    }

    /**
     * 获取绑定列表
     */
    void getBindList() {
        // Posts offset and limit to the card-list endpoint; the callback either appends the page
        // or turns off load-more.
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("offset", OFFSET);
        map.put("limit", limit);
        client.post(HttpRequestManager.getWCURL("/v1/cards/users"), map, new JsonCallBack() {

            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if (isSuccess) {
                    JSONArray array = response.optJSONArray("cards");
                    // An empty page means there are no more cards: load-more is turned off and the
                    // current rows stay, even on a refresh.
                    if (array.length() <= 0) {
                        AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，暂无更多历史记录");
                        listView.setPullLoadEnable(false);
                    } else {
                        // Only the first page rebuilds the base rows; later pages are appended
                        // after what is already shown.
                        if (OFFSET == 0) {
                            clearAdapter();
                        }
                        parseDataList(array);
                        listView.setPullLoadEnable(true);
                    }
                    dialog.dismiss();
                    // 延时结束刷新和加载更多

                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                handler.sendEmptyMessage(2);
                                handler.sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    executorService.shutdown();
                } else {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，已无更多历史记录");
                    listView.setPullLoadEnable(false);
                    // a failed request also ends the refresh and load-more
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(1);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * 获取去除别名后的卡号列表
     */
    ArrayList<String> getTrafficCardListWithNoAlias(
            ArrayList<String> sel) {
        // Returns null for null input, otherwise one number per entry with the "(alias)" suffix
        // cut off, e.g. "8986X(Home)" gives "8986X"; entries without a bracket pass through whole.
        ArrayList<String> card = null;
        // 传入为空时返回空
        if (sel == null) {
            card = null;
        } else {
            card = new ArrayList<String>();
            for (String name : sel) {
                // 取 '(' 之前的卡号，去掉括号中的别名
                String newcard = name.split("[(]")[0];
                card.add(newcard);
            }
        }

        return card;

    }

    /**
     * 删除绑定
     */
    void unBindCard(final ArrayList<String> selectedCard) {
        // The server unbinds by bare card number, so the alias suffixes are stripped first.
        ArrayList<String> card = getTrafficCardListWithNoAlias(selectedCard);

        CLBManager.unBindIccid(this, card, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response,
                                       Throwable error) {
                if (isSuccess) {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "恭喜,删除成功");
                    // 删除成功之后修改当前界面
                    // 排序之后，依次从集合移除
                    Collections.sort(selectedPositionList, Comparator.comparingInt(Integer::parseInt));
                    // Stored positions carry the list-view offset, hence loc - 1. Walking the
                    // positions, sorted as numbers, from last to first removes higher indices
                    // before lower ones.
                    for (int i = selectedPositionList.size() - 1; i >= 0; i--) {
                        int loc = Integer.valueOf(selectedPositionList.get(i));
                        listCardItem.remove(loc - 1);
                    }
                    selectedPositionList.clear();
                    selectedCardList.clear();
                    // setList copies the remaining rows into the adapter before the redraw;
                    // setImageRes then disables the buttons, since the selection is now empty.
                    adapter.setList(listCardItem);
                    adapter.notifyDataSetChanged();
                    setImageRes();
                } else {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，删除失败");
                }
            }
        });

    }

    /**
     * 重置列表数据
     */
    void clearAdapter() {
        // With a connected box that reports a device id, index 0 is the in-use header, index 1 the
        // device row and index 2 the history header; otherwise the history header alone sits at
        // index 0. parseDataList and getLeftTraffic expect the device row at index 1.
        listCardItem = new ArrayList<>();
        if (adapter != null) {
            adapter.clear();
        }
        if (CLBManager.instance(this).isConnectBox() && !TextUtils.isEmpty(CLBManager.instance(this).getCurrentDeviceId())) {
            // 已连接设备时，先加入正在使用的设备
            CardItem item = new CardItem();

            item.name = CLBManager.instance(this).getCurrentDeviceId();
            item.alias = CLBManager.instance(this).getAlias();
            // The device row's traffic comes from CLBManager, so it shows at once instead of the
            // -1 loading state.
            item.flux = CLBManager.instance(this).getLeftTraffic();
            String alias = CLBManager.instance(this).getAlias();
            if (alias != null) {
                item.alias = alias;
            }
            listCardItem.add(new ScanType("正在使用(未连接设备时，默认在首页显示此设备信息)"));
            listCardItem.add(item);
        }
        ScanType hisType = new ScanType("历史记录");
        listCardItem.add(hisType);
    }

    void parseDataList(JSONArray array) {
        // Index of the first row this page will add, passed to getLeftTraffic so only the new rows
        // are queried.
        int start = listCardItem.size();
        for (int i = 0; i < array.length(); i++) {//解析后台返回的数据
            JSONObject obj = array.optJSONObject(i);
            CardItem item = new CardItem();
            item.id = obj.optInt("id");
            item.name = obj.optString("iccid");
            item.alias = obj.optString("alias");
            item.content = obj.optString("packageName");

            // Each card number is written to Realm in its own transaction, whether or not it gets
            // a separate row below.
            Realm realm = Realm.getInstance(this);
            realm.beginTransaction();
            TrafficCard newCard = new TrafficCard();
            newCard.setIccid(item.name);
            realm.copyToRealmOrUpdate(newCard);
            realm.commitTransaction();

            // Any card returned by the server that matches the current device id is not added a
            // second time when clearAdapter has put that device's row at index 1.
            if (!(CLBManager.instance(this).isConnectBox() && item.name.equals(CLBManager.instance(this).getCurrentDeviceId()))) {
                listCardItem.add(item);
            } else {
                // 正在使用的设备已在列表中，只同步别名
                listCardItem.get(1).alias = item.alias;
                CLBManager.instance(this).setAlias(item.alias);
            }
        }
        adapter.setList(listCardItem);
        adapter.notifyDataSetChanged();
        getLeftTraffic(start);
    }

    /**
     * Joins the card numbers of rows start to end-1 with commas and asks the server for their
     * totals and usage. When the page added no rows, as when its only card was the connected
     * device, start equals end and index 1 is queried instead. E.g. rows 3 and 4 holding A and B
     * give "A,B" once the trailing comma is cut.
     */
    void getLeftTraffic(final int start) {
        int end = listCardItem.size();
        String iccidArr = new String();

        if (start == end) {
            iccidArr = iccidArr + listCardItem.get(1).name + ",";
        } else {
            for (int i = start; i < end; i++) {
                iccidArr = iccidArr + listCardItem.get(i).name + ",";
            }
        }
        iccidArr = iccidArr.substring(0, iccidArr.length() - 1);// 去掉最后一个逗号
        CLBManager.instance(this);
        CLBManager.getLeftTrafficCard(this, iccidArr, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if (isSuccess) {
                    JSONArray arr = response.optJSONArray("cards");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj;
                        try {
                            obj = (JSONObject) arr.get(i);
                            Gson gson = new Gson();
                            LeftTrafficCard lCard = gson.fromJson(obj.toString(), LeftTrafficCard.class);
                            // Remaining traffic is total minus used, clamped at zero: a total of
                            // 1000 and a use of 1200 give 0.
                            long flux = lCard.total_flux - lCard.used_flux;
                            if (flux <= 0) {
                                flux = 0;
                            }
                            // Response entry i is written to listCardItem index start + i, or to
                            // the current device's index 1 when that alone was queried. This
                            // relies on the server returning cards in the same order as the
                            // comma-separated iccids sent.
                            listCardItem.get(start == end ? 1 : start + i).flux = flux;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The second toast shows the server's own message text next to the generic
                    // one.
                    AppUtil.showTst(TrafficCardManagerActivity.this, "获取剩余流量失败...");
                    AppUtil.showTst(TrafficCardManagerActivity.this, response.optString("message"));

                }
            }
        });
    }


    /**
     * getCount and getView both read the private list, not ArrayAdapter's internal storage, which
     * is what clear empties.
     */
    class MyArrayAdapter extends ArrayAdapter<CardItem> {
        private ArrayList<CardItem> list;
        /**
         * One TextView per header title, reused on every call so each header row keeps a single
         * view.
         */
        Map<String, TextView> headerViews = new HashMap<>();

        public MyArrayAdapter(Context context, int resource, ArrayList<CardItem> list) {
            super(context, resource);
            this.list = list;
        }

        /**
         * Copies the row references into a new list: rows later added to or removed from
         * listCardItem show only after another setList, while field changes on the shared CardItem
         * objects, such as flux, show on the next notifyDataSetChanged.
         */
        public void setList(ArrayList<CardItem> list) {
            this.list.clear();
            this.list = new ArrayList<CardItem>();
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardItem item = list.get(position);
            // Header rows get a disabled plain TextView carrying the title.
            if (item instanceof ScanType) {

                // 分组标题
                TextView view = headerViews.get(item.name);
                if (view == null) {
                    view = new TextView(getContext());
                    view.setBackgroundColor(0);
                    view.setPadding(LayoutUtil.dip2px(getContext(),
                            10), LayoutUtil.dip2px(getContext(), 5), 0,
                            LayoutUtil.dip2px(getContext(), 5));
                    headerViews.put(item.name, view);
                }
                view.setText(item.name);
                view.setEnabled(false);
                return view;
            }
            // A recycled header TextView has no ViewHolder, so a fresh card layout is inflated in
            // that case too.
            if (convertView == null || (convertView instanceof TextView)) {
                convertView = View.inflate(getContext(), R.layout.ly_item_addcard,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.txtName = (TextView) convertView
                        .findViewById(R.id.name);
                holder.leftTraffic = (TextView) convertView
                        .findViewById(R.id.tv_left_flow);
                holder.txtAlias = (TextView) convertView
                        .findViewById(R.id.tv_alias);
                holder.box = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.state = (ImageView) convertView
                        .findViewById(R.id.state);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A flux of -1 means the remaining-traffic request has not yet filled this row.
            if (item.flux != -1) {
                holder.leftTraffic.setText(StringUtil.trafficEndPrefix(item.flux));
            } else {
                holder.leftTraffic.setText("加载中...");
            }
            // With an alias, the name gets a 6dp top margin above the alias line; without one the
            // alias is hidden and the name is pushed down 15dp.
            if (item.alias != null && !item.alias.equals("")) {
                holder.txtAlias.setText(item.alias);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, AppUtil.dip2px(getContext(), 6), 0, 0);
                holder.txtName.setLayoutParams(params);
                holder.txtAlias.setVisibility(View.VISIBLE);
            } else {
                holder.txtAlias.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, AppUtil.dip2px(getContext(), 15), 0, 0);
                holder.txtName.setLayoutParams(params);
                holder.txtName.setGravity(Gravity.CENTER_VERTICAL);

            }
            holder.txtName.setText(item.name);
            if (isEditModel) {
                holder.box.setVisibility(View.VISIBLE);


                // The checkbox matches either key form and stays clear when no selection list
                // exists.
                if (selectedCardList != null) {
                    if (selectedCardList.contains(item.name)) {
                        holder.box.setSelected(true);
                    } else if (selectedCardList.contains(item.name + "(" + item.alias + ")")) {
                        holder.box.setSelected(true);
                    } else {
                        holder.box.setSelected(false);
                    }
                } else {
                    holder.box.setSelected(false);
                }
                holder.state.setVisibility(View.GONE);
            } else {
                holder.box.setVisibility(View.GONE);
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageResource(R.mipmap.ic_arraw);
            }
            return convertView;

        }

    }

    /**
     * Views of one card row, kept in the row's tag so getView does not look them up again on
     * reuse.
     */
    public static class ViewHolder {
        TextView txtName;
        TextView txtAlias;
        TextView leftTraffic;
        ImageView state;
        CheckBox box;
    }

    /**
     * Marks a section-header row; its name holds the title text, and taps, select-all and getView
     * treat it apart from cards.
     */
    static class ScanType extends CardItem {
        public ScanType(String name) {
            super();
            this.name = name;
        }
    }

    /**
     * One list row: name is the card number, alias the user's label for it, flux the remaining
     * traffic with -1 meaning not loaded yet; id and content come from the server's id and
     * packageName.
     */
    public static class CardItem {
        public CardItem(String name, String alias, long flux) {
            super();
            this.name = name;
            this.flux = flux;
            this.alias = alias;

        }

        public CardItem() {
        }

        String name;
        String alias;
        long flux = -1;
        int id;
        String content;
    }

    /**
     * Opens the recharge screen with the given keys, which may still carry "(alias)" suffixes; an
     * empty list opens nothing.
     */
    void gotoRecharge(ArrayList<String> list) {
        Log.e("去充值", list.size() + "");
        if (list == null || list.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("card_list", list);
        startActivityForResult(intent, 0);
    }

    /**
     * 退出编辑模式
     */
    void exitEditMode(View view) {
        // Clears the mode flag and resets the bar icons; selectedCardList drops to null and is
        // recreated on the next entry into edit mode.
        isEditModel = false;
        initBottomImg();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        selectedCardList = null;
        mHeaderPanel.setRightText("编辑");
        mHeaderPanel.setLeftTextViewVisitable(false);
    }

    /**
     * Gives all three bottom-bar icons their disabled look, matching an empty selection.
     */
    private void initBottomImg() {
        ((ImageView) editBottom.findViewById(R.id.img_delete))
                .setImageResource(R.drawable.ic_delete_unuse);
        ((ImageView) editBottom.findViewById(R.id.img_reset_name))
                .setImageResource(R.drawable.ic_reset_name_unuse);

        ((ImageView) editBottom.findViewById(R.id.img_recharge))
                .setImageResource(R.mipmap.ic_unrecharge);
    }

    @Override
    protected void clickHeaderPanelRight() {
        // The bottom bar and its three button listeners are set up once, on the first click.
        if (editBottom == null) {
            editBottom = findViewById(R.id.bottom_parent);
            editBottom.findViewById(R.id.btn_delete)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The connected device cannot be unbound; any other non-empty
                            // selection asks for confirmation, showing the count, before
                            // unBindCard runs.
                            if (selectedCardList != null
                                    && selectedCardList.size() != 0) {
                                // 判断当前连的是否被选中
                                if (selectedCardList.contains(currentDeviceId) || selectedCardList.contains(currentDeviceId + "(" + CLBManager.instance(TrafficCardManagerActivity.this).getAlias() + ")")) {
                                    AppUtil.showTst(TrafficCardManagerActivity.this, "不能删除正在使用的设备");
                                } else {
                                    MyCustomDialog dialog = new MyCustomDialog(TrafficCardManagerActivity.this, "提示", "确认要删除所选的" + selectedCardList.size() + "张卡吗？", new MyCustomDialog.OnCustomDialogListener() {

                                        @Override
                                        public void back(boolean isSuccess, String str) {
                                            if (isSuccess) {
                                                unBindCard(selectedCardList);
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            } else {
                                AppUtil.showTst(TrafficCardManagerActivity.this, "请选中要删除的记录");
                            }
                        }
                    });
            editBottom.findViewById(R.id.btn_recharge).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Recharges every selected card at once; with none selected,
                            // gotoRecharge opens nothing.
                            gotoRecharge(selectedCardList);
                        }
                    });
            editBottom.findViewById(R.id.btn_reset_name).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Renaming needs exactly one selection; the text entered in the dialog
                            // is sent as the new alias.
                            if (selectedCardList.size() != 1) {
                                AppUtil.showTstShortTime(TrafficCardManagerActivity.this, "请选中一张流量卡进行重命名...");
                                return;
                            }
                            MyCustomDialog dialog = new MyCustomDialog(TrafficCardManagerActivity.this, "流量卡重命名", new MyCustomDialog.OnCustomDialogListener() {

                                @Override
                                public void back(boolean isSuccess, String str) {
                                    if (isSuccess) {
                                        gotoResetName(selectedCardList, str);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
        }
        // A visible bar means leave edit mode; otherwise enter it with fresh, empty selections.
        if (editBottom.isShown()) {
            exitEditMode(editBottom);
            btnSelect.setVisibility(View.VISIBLE);
        } else {
            isEditModel = true;
            editBottom.setVisibility(View.VISIBLE);
            mHeaderPanel.setRightText("取消");
            mHeaderPanel.setLeftText("全选");
            mHeaderPanel.setLeftTextViewVisitable(true);
            mHeaderPanel.getLeftTextView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCardList.clear();
                    selectedPositionList.clear();
                    // Header rows are skipped, so only card rows are selected; keys use the same
                    // name or "name(alias)" form, and positions the same list-view offset, as
                    // single clicks.
                    for (CardItem item : listCardItem) {
                        if (item instanceof ScanType) {
                            continue;
                        }
                        selectedPositionList.add("" + (listCardItem.indexOf(item) + 1));
                        if (TextUtils.isEmpty(item.alias)) {
                            selectedCardList.add(item.name);
                        } else {
                            selectedCardList.add(
                                    item.name + "(" + item.alias + ")");
                        }
                    }
                    setImageRes();
                    adapter.notifyDataSetChanged();
                }
            });
            // New lists on each entry, so no selection carries over from an earlier edit session.
            selectedCardList = new ArrayList<>();

            selectedPositionList = new ArrayList<String>();
            btnSelect.setVisibility(View.GONE);
        }
        // Redraws so the checkboxes appear or disappear with the mode.
        adapter.notifyDataSetChanged();
    }

    private void gotoResetName(final ArrayList<String> selectedCardList,
                               final String alias) {
        HttpClientUtil clientUtil = HttpClientUtil.getInstance(this);
        final HashMap map = new HashMap();
        // The server gets the bare card number of the only selection, with any alias suffix cut
        // off.
        map.put("iccid", selectedCardList.get(0).split("[(]")[0]);
        map.put("alias", alias);
        clientUtil.post(
                HttpRequestManager.getWCURL("/v1/cards/update"),
                map, new JsonCallBack() {

                    @Override
                    public void onJSONResponse(boolean isSuccess,
                                               JSONObject response, Throwable error) {
                        // The row is found from the first stored position, minus one for the
                        // list-view offset.
                        if (isSuccess) {
                            // 从列表中拿到位置
                            modifyAlias(
                                    Integer.valueOf(selectedPositionList
                                            .get(0)) - 1,
                                    alias);
                            // When the renamed card is the connected device, CLBManager's alias is
                            // updated too, so the in-use row keeps the new name when clearAdapter
                            // rebuilds the list.
                            if (map.get("iccid").equals(
                                    CLBManager.instance(TrafficCardManagerActivity.this)
                                            .getCurrentDeviceId())) {
                                CLBManager.instance(TrafficCardManagerActivity.this)
                                        .setAlias(alias);
                            }
                            AppUtil.showTstShortTime(TrafficCardManagerActivity.this, "添加成功");
                        } else {
                            AppUtil.showTst(TrafficCardManagerActivity.this, "别名添加不成功");
                        }
                    }
                });
    }

    /**
     * Updates the row's alias and replaces the selection with the new "name(alias)" key, so the
     * renamed row still shows as selected and later actions send the new key.
     */
    public void modifyAlias(int position, String alias) {

        listCardItem.get(position).alias = alias;
        selectedCardList.clear();
        selectedCardList.add(listCardItem.get(position).name + "(" + alias + ")");

        adapter.clear();
        adapter.setList(listCardItem);
        adapter.notifyDataSetChanged();
    }
}
