/*
 * Lets the user set a traffic alert threshold or turn alerts off. Two check boxes act as a
 * mutually exclusive pair, and typing in the number field checks the alert box. A popup list of
 * preset values fills the field when a row is tapped. On confirm, an analytics event is sent and
 * the choice is saved through CLBManager before the screen closes.
 */
package com.app.chonglangbao.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 流量告警
 */
public class TrafficNoticeActivity extends HeaderPanelActivity {


	/**
	 * Row that anchors the popup on first show and sets its size.
	 */
	private LinearLayout layout;
	private ImageButton imgbtnNum;
	private EditText editNum;
    private Button btnOk;
    private PopupWindow pop;
    private CheckBox cbNotice;
    private CheckBox cbMyself;

    private DropdownAdapter adapter;

    /**
     * Copy of the field's text, taken each time the alert box becomes checked.
     */
    public String saveNum;
    private String num;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_traffic_notice);

		 getViews();

		 // The adapter and list view are created once and reused every time the popup is shown.
		 adapter = new DropdownAdapter(this, getData());
		 final ListView listView = new ListView(this);
		 listView.setAdapter(adapter);

		 imgbtnNum.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 // The popup is built on the first tap, sized to the row's width and four times
				 // its height, and shown under the row. Later taps toggle it, reopening it under
				 // the number field instead.
				 if (pop == null){
					 pop = new PopupWindow(listView, layout.getWidth(),layout.getHeight()*4);
					 pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop));
					 pop.showAsDropDown(layout);
				 }else{
					 if (pop.isShowing()){
						 pop.dismiss();
					 }else{
						 pop.showAsDropDown(editNum);
					 }
				 }
			 }
		 });
	}

	/**
	 * Preset thresholds offered in the dropdown; each call returns a new list.
	 */
	public List<String> getData(){
		List<String> num = new ArrayList<String>();
		num.add("50");
		num.add("100");
		num.add("200");
		num.add("300");
		num.add("500");
		return num;
	}
	
	public void getViews()
	{
		layout = (LinearLayout) findViewById(R.id.layout_num);
		imgbtnNum = (ImageButton) findViewById(R.id.imgbtn_num);
		editNum = (EditText) findViewById(R.id.et_num);
		cbNotice = (CheckBox) findViewById(R.id.cb_notice);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//MTA统计
				Properties prop = new Properties();
				prop.setProperty("name", "notice_modify");//事件属性的值
				StatService.trackCustomKVEvent(TrafficNoticeActivity.this, "button_click", prop);

				// The text is saved as typed when notices are on. "0" is saved to mean notices are
				// off, matching the check when the screen loads; so is an empty number.
				if (cbNotice.isChecked() && editNum.getText().length() > 0){
					String value = editNum.getText().toString();
                    CLBManager.saveNotice(TrafficNoticeActivity.this, value, 0);
				}else{
                    CLBManager.saveNotice(TrafficNoticeActivity.this, "0", 0);
				}
				AppUtil.showTst(TrafficNoticeActivity.this, "恭喜,修改成功");
				finish();
			}
		});

		editNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit, including setText from the dropdown or the initial load, checks the
				// alert box, which in turn unchecks the off box.
				if (!cbNotice.isChecked()){
					cbNotice.setChecked(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cbNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the alert box with an empty or "0" field fills in 50, so an enabled
				// alert has a value. That setText re-enters the text watcher, which finds the box
				// already checked.
				if (isChecked){
					String num = editNum.getText().toString().trim();
					if (num == null || num.equals("0") || num.equals("")){
						editNum.setText("50");
					}
					saveNum = editNum.getText().toString();
				}
				// The boxes mirror each other: each listener sets the other to the opposite state.
				// setChecked with an unchanged state fires no callback, so the back-and-forth
				// stops after one step.
				cbMyself.setChecked(!isChecked);
			}
		});

		// cbMyself must be assigned before the load below changes either box, because the
		// alert-box listener dereferences it.
		cbMyself = (CheckBox) findViewById(R.id.cb_myself);
		cbMyself.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbNotice.setChecked(!isChecked);
			}
		});
		
		// A saved null or "0" selects the off box; otherwise the value is shown and the alert box
		// is checked. Setting the text already checks the alert box through the watcher.
		num = getTrafficNotice();
		if (num == null || num.equals("0")){
			cbMyself.setChecked(true);
		}else{
			editNum.setText(num);
			cbNotice.setChecked(true);
		}
	}

	/**
	 * Renders each preset as a tappable row that copies its value into the number field and closes
	 * the popup.
	 */
	class DropdownAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;
		private LayoutInflater layoutInflater;
		private TextView content;

		public DropdownAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(context);
            final String editContent = list.get(position);
			View view = layoutInflater.inflate(R.layout.list_row, null);
			content = (TextView) view.findViewById(R.id.text_row);
			content.setText(list.get(position).toString());
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editNum.setText(editContent);
					// pop is set by the time any row exists, since the list is shown only inside
					// it.
					pop.dismiss();
				}
			});
			return view;
		}
	}


	
	@Override
	protected void onStop() {
        super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing an open popup before the activity is destroyed keeps its window from
		// outliving the activity.
		if (pop != null) {
			pop.dismiss();
		}
		super.onDestroy();
	}
}
