/*
 * Feedback screen that loads a list of common issues from the server, lets the user tick any of
 * them and type free text, then posts both. initSuggestData fetches the list and fills the
 * adapter, whose rows are built by initAdapter. Each row's ViewHolder keeps its item id, and the
 * item click listener toggles that id in selectedId. sendSuggest joins selectedId with commas,
 * sends it with the text, and closes the screen when the server accepts it. After loading, the
 * list is sized to its full content height so every row is laid out at once.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSuggestDetailActivity extends HeaderPanelActivity {

    ArrayList<SuggestItem> list = new ArrayList<SuggestItem>();
    /**
     * Ids of the ticked rows as strings, in tap order; because they are strings, remove drops the
     * matching value and not an element at that index.
     */
    ArrayList<String> selectedId = new ArrayList<String>();

    class SuggestItem{
        int id;
        String name;
    }
    /**
     * Per-row view cache stored as the row view's tag; id is overwritten on every bind, so a
     * recycled row always reports the item it currently shows.
     */
    class ViewHolder{
        int id;
        TextView tvName;
        CheckBox img;
    }
    private ListView lv;
    private ArrayAdapter<SuggestItem> adapter;
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_suggest);
        lv = (ListView) findViewById(R.id.lv);

        initSuggestData();
        initAdapter();
        initListener();
    }
    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers between
     * them, so the list needs no scrolling of its own. With three 50px rows and a 2px divider the
     * height becomes 150 + 2 * 2 = 154.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // The cast expects an ArrayAdapter, which initAdapter installs on this screen's list.
        ArrayAdapter listAdapter = (ArrayAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports the
            // size it wants.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    private void initListener() {
        et = (EditText) findViewById(R.id.et);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                // The toggle follows the CheckBox's selected state, not its checked state, and
                // pairs each add with a remove of the same id string.
                if (!holder.img.isSelected()) {
                    holder.img.setSelected(true);
                    selectedId.add(holder.id+"");
                }else{
                    holder.img.setSelected(false);
                    selectedId.remove(holder.id+"");
                }
            }
        });
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!et.hasFocusable()){// 这里我的需求是，如果已经获取到焦点，再次点击不响应
                    et.setFocusable(true);
                    et.requestFocus();
                    et.setFocusableInTouchMode(true);
                    et.performClick();
                }
            }
        });
        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggest();
            }
        });

    }

    private void initSuggestData() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);

        final Dialog dialog = createLoadingDialog(null);

        dialog.show();
        // The response callback fills adapter, which initAdapter creates later in onCreate, so
        // this relies on the callback running after onCreate has returned.
        client.post(HttpRequestManager.getWCURL("/v1/feedback/faq"), null, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean suc, JSONObject json, Throwable throwable) {
                // The loading dialog is closed before parsing, on success and on failure alike.
                dialog.dismiss();
                if (suc) {
                    try {
                        JSONArray arr = json.getJSONArray("faq");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            SuggestItem tmp = new SuggestItem();
                            // optInt and optString return default values instead of throwing when
                            // a field is missing, so an incomplete entry still becomes a row.
                            tmp.id = obj.optInt("id");
                            tmp.name = obj.optString("name");
                            adapter.add(tmp);
                        }
                        // Height is recomputed once, after every fetched row has been added.
                        setListViewHeightBasedOnChildren(lv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showTst(CustomerSuggestDetailActivity.this,"获取数据失败");
                }
            }
        });
    }

    private void initAdapter() {
        // Resource id 0 is never inflated because getView is overridden and inflates item_suggest
        // itself.
        adapter = new ArrayAdapter<SuggestItem>(this, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SuggestItem item = getItem(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(getContext(), R.layout.item_suggest, null);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_detail);
                    holder.img = (CheckBox) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tvName.setText(item.name);
                holder.id = item.id;

                final View finalConvertView = convertView;
                // The listener is set again on each bind so it carries this binding's position.
                // Tapping the checkbox runs the list's item click listener with the row view,
                // which gives the same toggle as tapping the row.
                holder.img.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lv.getOnItemClickListener()
                                        .onItemClick(lv, finalConvertView, position, 0L);
                            }
                        });

                return convertView;
            }
        };
        lv.setAdapter(adapter);
    }

    private void sendSuggest() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);

        final Dialog dialog = createLoadingDialog(null);
        String suggest = et.getText().toString();

        String idList = "";
        // Nothing is sent when no row is ticked and the text is empty; otherwise each part is
        // added to the request only when present.
        if(selectedId.size()==0 && suggest.length()==0){
            Log.i("ninedau","selectedId = "+selectedId);
            AppUtil.showTst(this,"亲,您还未给予任何建议哟...");

        }else{
            dialog.show();
            HashMap<String, Object> map = new HashMap<String, Object>();

            if(selectedId.size()!=0){
                // Joins the ids with commas and no trailing comma, so ids 3 then 7 give '3,7'.
                for(int i =0;i<selectedId.size();i++){
                    idList+=selectedId.get(i);
                    if ( i != selectedId.size()-1){
                        idList+=",";
                    }
                }
                map.put("id",idList);
            }

            if(suggest.length()>0) {
                map.put("content", suggest);
            }
            Log.i("ninedau","wo d asd asd asd dddddddddddd = "+map.get("id")+"context,="+map.get("content"));

            client.post(HttpRequestManager.getWCURL("/v1/feedback/create"), map, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean suc, JSONObject json, Throwable throwable) {
                    // On success the screen closes at once; any failure shows the same message
                    // about input length.
                    if (suc) {
                        AppUtil.showTst(CustomerSuggestDetailActivity.this,"恭喜提交成功，感谢您的支持...");
                        finish();
                    } else {
                        Log.i("ninedau","response = "+json.toString());

                        AppUtil.showTst(CustomerSuggestDetailActivity.this,"字符过长,请删减一些...");

                    }
                    // The dialog is closed last in both branches, after finish() on success.
                    dialog.dismiss();

                }
            });
        }
    }



}
