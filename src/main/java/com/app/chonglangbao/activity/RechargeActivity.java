/*
 * Lets the user buy a traffic package for one or more cards and shows how much traffic each card
 * has left. The card list comes in the launching Intent; onCreate then sets off three chains of
 * requests. For a single card, the used-traffic response reaches the main-thread handler, which
 * animates the progress bar one percent per step. For several cards, a left-traffic request fills
 * list and a ListView. A package list fills the selectable adapter, and paying goes through
 * createOrder, then WeChat or aliPay, then mPayHandler.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.GetCardsCallBack;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.LeftTrafficCard;
import com.app.chonglangbao.model.NetFlowPackage;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.StringUtil;
import com.app.chonglangbao.wxapi.WXPay;
import com.com.alipay.sdk.pay.demo.OrderInfo;
import com.google.gson.Gson;
import com.tencent.stat.StatService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends HeaderPanelActivity implements
		GetCardsCallBack
{

	/**
	 * Separate instance passed to HttpClientUtil as its GetCardsCallBack; it can act on this
	 * screen only because the card fields it uses are static.
	 */
	RechargeActivity listener;

	/**
	 * Intent extra key; onCreate finishes at once when the extra is missing.
	 */
	public static final String EXT_CARDLIST = "card_list";

	/**
	 * Card entries, each an ICCID that may be followed by "(alias)"; every request strips
	 * everything from the first "(" onward.
	 */
	private static ArrayList<String> cardList;

	private static TextView cardTxt;

	ArrayList<TrafficCardManagerActivity.CardItem> listCardItem;
	HttpClientUtil utils;

	@Override
	public void dataChange(HttpClientUtil client, String value)
	{
		// Values are appended, not replaced, so each call adds to the alias already shown, e.g.
		// value "home" shows "entry(home)".
		dataChangedAlias.append(value);

		if (!TextUtils.isEmpty(dataChangedAlias))
		{
			cardTxt.setText(cardList.get(0) + "(" + dataChangedAlias + ")");
		} else
		{
			cardTxt.setText(cardList.get(0));
		}
	}

	/**
	 * Static alias buffer, created fresh in each onCreate and filled by dataChange.
	 */
	static StringBuffer dataChangedAlias;
	/**
	 * Delay in milliseconds between two progress animation steps.
	 */
	private static final int AnimPreTime = 20;
	private float total_target;// 当前流量占总流量百分比
	private double flux;//当前剩余流量
	private double total;//总流量

	/**
	 * Schedules the next animation frame, so a SHOW message and this method form a loop that
	 * climbs one percent per 20 ms. Below total_target the value grows by 1; once past it, the
	 * value stays at total_target + 1. Example with total_target 42.5: 0 gives 1, 1 gives 2, …, 42
	 * gives 43, and 43 gives 43.5, which repeats.
	 */
	public void setTrafficProgress(float nextProgress)
	{

		float target;
		if (nextProgress > total_target)
		{
			target = total_target + 1;
		} else if (nextProgress < 0)
		{
			target = 0;
		} else
		{
			target = nextProgress + 1;
		}

		// Drops any pending step so that only one animation chain runs at a time.
		handler.removeCallbacksAndMessages(null);
		Message msg = new Message();
		msg.arg1 = SHOW;
		msg.obj = target;
		handler.sendMessageDelayed(msg, AnimPreTime);
	}

	/**
	 * Shows the left-traffic label with the number part coloured, and caps the figure at flux. The
	 * animation's last step can overshoot, e.g. 43.5% of the total against a real 42.5%; the cap
	 * keeps the label from passing the true remainder.
	 */
	private void setTrafficText(double trafficNum)
	{
		String resutls = StringUtil
				.trafficEndPrefix((long) (trafficNum > flux ? flux : trafficNum));
		String showValue = getResources().getString(R.string.left_traffic)
				+ " " + resutls;
		SpannableString tSS = new SpannableString(showValue);
		// The span covers only the trailing number, from length minus its length to the end.
		tSS.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.bg_app)),
				showValue.length() - resutls.length(), showValue.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tvLeftTraffic.setText(tSS);
	}

	public static final int GET_DATA = 1;
	public static final int SHOW = 2;
	public static final int SHOW_LEFT_TRAFFIC = 3;

	/**
	 * Scratch fields written both by the handler and by TrafficLeftAdapter.getView; they hold only
	 * the last card processed.
	 */
	long left;
	LeftTrafficCard leftTraffic;
	private ListView lv_traffic_left;
	private ProgressBar rechargeProgress;
	private TextView tvLeftTraffic;
	/**
	 * Main-thread handler dispatching on msg.arg1, not msg.what, for the three codes above.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.arg1)
			{
			case GET_DATA:
				JSONObject obj = (JSONObject) msg.obj;
				total = obj.optDouble("total_flux");
				flux = total - obj.optDouble("used_flux");// 剩余流量
				if (flux < 0)
				{
					flux = 0;
				}
				// Example: total 1000 and used 250 give flux 750 and total_target 75, so the bar
				// animates up to 75 of its max of 100.
				total_target = (float) ((flux / total) * 100);// 剩余流量占总流量百分比
				rechargeProgress.setMax(100);
				setTrafficProgress(0);
				cardTxt.setVisibility(View.VISIBLE);
				cardTxt.setSelected(true);

				Dialog dialog = createLoadingDialog("\u6b63\u5728\u52a0\u8f7d\u6570\u636e");
				dialog.show();
				// An entry with no "(" splits into one piece, so it has no alias yet and the card
				// utility is asked for it; an entry that already has an alias is shown as it is.
				if (1 >= cardList.get(0).split("[(]").length)
				{
					utils.initCardsAndGetICCID(RechargeActivity.this, cardList.get(0));// 进入这里就会拿iccid和别名的自动刷新和改变
				} else
				{
					cardTxt.setText(cardList.get(0));
				}

				dialog.dismiss();
				break;
			case SHOW:
				float progress = (Float) msg.obj;
				rechargeProgress.setProgress((int) progress);
				// Converts the animated percentage back into traffic for the label, e.g. total
				// 1000 at step 30 shows 300.
				setTrafficText(((total / 100.0) * progress));
				setTrafficProgress(progress);
				break;
			case RechargeActivity.SHOW_LEFT_TRAFFIC:
				if (cardList.size() == 1)
				{
					leftTraffic = list.get(0);
					left = leftTraffic.total_flux - leftTraffic.used_flux;
					cardTxt.setVisibility(View.VISIBLE);
					cardTxt.setSelected(true);
					lv_traffic_left.setVisibility(View.GONE);
					cardTxt.setText(leftTraffic.iccid + " \u5269\u4f59\u6d41\u91cf:"
							+ StringUtil.trafficEndPrefix(left));
				} else
				{
					cardTxt.setVisibility(View.GONE);
					lv_traffic_left.setVisibility(View.VISIBLE);
					// One row per card the server answered for; a card left out of the answer gets
					// no row, and each row finds its cardList entry by ICCID.
					for (int i = 0; i < list.size(); i++)
					{
						leftTraffic = list.get(i);
						String s = cardList.get(i);
						left = leftTraffic.total_flux - leftTraffic.used_flux;
						if (left < 0)
						{
							left = 0;
						}
						lv_traffic_left.setAdapter(new TrafficLeftAdapter());
						// Sizes the list to show at most three rows; more rows scroll inside it.
						if (list.size() < 3)
						{
							setListViewHeightBasedOnChildren(lv_traffic_left,
									list.size(), list.size());
						} else
						{
							setListViewHeightBasedOnChildren(lv_traffic_left,
									list.size(), 3);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Message.what code used to route the Alipay result to mPayHandler.
	 */
	private static final int RQF_PAY = 0x111;
	/**
	 * Receives the Alipay result on the main thread. A null result, from an exception in the pay
	 * thread, falls into the failure branch. On success it returns to MainActivity with CLEAR_TOP.
	 */
	private Handler mPayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == RQF_PAY)
			{
				String result = (String) msg.obj;
				// 判断resultStatus 为9000则代表支付成功
				if (result != null && result.startsWith("resultStatus={9000}"))
				{
					Properties prop = new Properties();
					prop.setProperty("name", "pay_success");
					StatService.trackCustomKVEvent(RechargeActivity.this,
							"ali_pay", prop);
					AppUtil.showTst(RechargeActivity.this, "\u652f\u4ed8\u6210\u529f");
					startActivity(new Intent(RechargeActivity.this,
							MainActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
							"notifyUpdate", false));

				} else
				{
					Properties prop = new Properties();
					prop.setProperty("name", "pay_failure");
					StatService.trackCustomKVEvent(RechargeActivity.this,
							"ali_pay", prop);
					AppUtil.showTst(RechargeActivity.this, "\u652f\u4ed8\u5931\u8d25");
				}
			}
		}

	};

	/**
	 * The order matters: cardTxt, cardList, the alias buffer and utils must exist before initData
	 * and the handler use them, and initView must run before initData changes the list's
	 * visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_recharge);
		if (!getIntent().hasExtra(EXT_CARDLIST))
		{
			finish();
			return;
		}
		cardTxt = (TextView) findViewById(R.id.txt_cardNum);
		cardList = getIntent().getStringArrayListExtra(EXT_CARDLIST);
		dataChangedAlias = new StringBuffer();
		utils = new HttpClientUtil();
		// the listener only touches the static card fields
		listener = new RechargeActivity();
		utils.setFListener(listener);
		initView();
		initData();
		requestNetFlowPackageList();
	}

	private void initView()
	{
		lv_traffic_left = (ListView) findViewById(R.id.lv_traffic_left);
	}

	private String requestList;

	/**
	 * Joins the card ICCIDs with commas, e.g. ["111(a)", "222"] gives "111,222". Then it picks the
	 * single-card detail pane or the multi-card list.
	 */
	private void initData()
	{
		for (int i = 0; i < cardList.size(); i++)
		{
			if (i == 0)
			{
				requestList = cardList.get(i).split("[(]")[0];
			} else
			{
				requestList = requestList + "," + cardList.get(i).split("[(]")[0];
			}
		}
		if (cardList.size() == 1)
		{
			lv_traffic_left.setVisibility(View.GONE);
			findViewById(R.id.rl_traffic_detail).setVisibility(
					View.VISIBLE);
			requestTraffic();
		} else
		{
			findViewById(R.id.rl_traffic_detail)
					.setVisibility(View.GONE);
			CLBManager.instance(this);
			list = new ArrayList<LeftTrafficCard>();
			final Dialog dialog = createLoadingDialog(null);
			dialog.show();

			// Only a non-empty parse posts SHOW_LEFT_TRAFFIC. A "cards" element that fails to read
			// is logged and skipped.
			CLBManager.getLeftTrafficCard(this, requestList,
					new JsonCallBack()
					{

						@Override
						public void onJSONResponse(boolean isSuccess,
								JSONObject response, Throwable error)
						{
							dialog.dismiss();
							if (isSuccess)
							{
								JSONArray arr = response.optJSONArray("cards");
								for (int i = 0; i < arr.length(); i++)
								{
									try
									{
										JSONObject obj = (JSONObject) arr.get(i);
										Gson gson = new Gson();
										LeftTrafficCard card = gson.fromJson(
												obj.toString(),
												LeftTrafficCard.class);

										list.add(card);
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
								if (list.size() != 0)
								{
									Message msg = new Message();
									msg.arg1 = RechargeActivity.SHOW_LEFT_TRAFFIC;
									handler.sendMessage(msg);
								}
							} else
							{
								AppUtil.showTst(RechargeActivity.this,
										"\u83b7\u53d6\u5269\u4f59\u6d41\u91cf\u5931\u8d25...");
								AppUtil.showTst(RechargeActivity.this,
										response.optString("message"));
							}
						}
					});

		}
	}

	/**
	 * The progress bar and label are looked up here, so they exist only on the single-card path,
	 * which is the only one that posts GET_DATA.
	 */
	private void requestTraffic()
	{
		rechargeProgress = (ProgressBar) findViewById(R.id.pb);
		tvLeftTraffic = (TextView) findViewById(R.id.tv_left_traffic);
		HttpClientUtil client = HttpClientUtil.getInstance(this);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("iccid", cardList.get(0).split("[(]")[0]);
		client.post(HttpRequestManager.getWCURL("/v1/cards/used"), map,
				new JsonCallBack()
				{
					@Override
					public void onJSONResponse(boolean isSuccess,
							JSONObject response, Throwable error)
					{
						if (isSuccess)
						{
							Message msg = new Message();
							msg.obj = response;
							msg.arg1 = GET_DATA;
							handler.sendMessage(msg);
						} else
						{
							AppUtil.showTst(RechargeActivity.this, "\u5269\u4f59\u6d41\u91cf\u83b7\u53d6\u5931\u8d25");
						}
					}
				});
	}

	ViewHolder selectedHolder;
	ListView listView;
	ArrayAdapter<NetFlowPackage> adapter;
	/**
	 * Adapter position of the checked package, or -1; getView uses it so that recycled rows show
	 * the right checkbox state.
	 */
	private int selectedId = -1;
	private ArrayList<LeftTrafficCard> list;

	/**
	 * Builds a fresh package adapter and installs it. The caller must call this before adding
	 * items, because it replaces adapter.
	 */
	void updateUi()
	{
		listView = (ListView) findViewById(R.id.listView);

		adapter = new ArrayAdapter<NetFlowPackage>(this, 0)
		{
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent)
			{
				ViewHolder holder = null;
				if (convertView == null)
				{
					convertView = View.inflate(getContext(),
							R.layout.ly_traffic_package_item, null);
					holder = new ViewHolder();
					holder.checkbox = (ImageView) convertView
							.findViewById(R.id.checkbox);
					holder.price = (TextView) convertView
							.findViewById(R.id.txt_price);
					holder.timeLimit = (TextView) convertView
							.findViewById(R.id.txt_date_length);
					holder.netFlowSize = (TextView) convertView
							.findViewById(R.id.txt_size);
					holder.actionInfo = (TextView) convertView
							.findViewById(R.id.tv_action_info);
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				NetFlowPackage netFlowPackage = getItem(position);
				if (netFlowPackage.info != null)
				{
					holder.actionInfo.setVisibility(View.VISIBLE);
					holder.actionInfo.setText(netFlowPackage.info);
					convertView.findViewById(R.id.img_action).setVisibility(
							View.VISIBLE);
				} else
				{
					holder.actionInfo.setVisibility(View.INVISIBLE);
					convertView.findViewById(R.id.img_action).setVisibility(
							View.INVISIBLE);
				}

				DecimalFormat priceFormat = new DecimalFormat("\uffe50");
				holder.price.setText(priceFormat.format(netFlowPackage.price));
				// Durations in whole multiples of 12 months are shown divided by 12 with one
				// suffix, e.g. 24 gives 2. Others, e.g. 18, show the month count with the other
				// suffix.
				if (netFlowPackage.time % 12 == 0)
				{
					holder.timeLimit.setText(String.format("%d\u5e74",
							netFlowPackage.time / 12));
				} else
				{
					holder.timeLimit.setText(String.format("%d\u4e2a\u6708",
							netFlowPackage.time));
				}
				// Sizes under 1 are scaled by 1E9 into a byte count for StringUtil; the last
				// character of its result is dropped and the text drawn smaller.
				if (netFlowPackage.flux < 1)
				{
					// below 1G, convert to bytes for a smaller unit
					String fluxes = StringUtil
							.trafficEndPrefix((long) (netFlowPackage.flux * 1E09F));
					// remove B
					fluxes = fluxes.substring(0, fluxes.length() - 1);
					holder.netFlowSize.setText(fluxes);
					holder.netFlowSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.dip2px(
							getContext(), 8));
				} else
				{
					// The pattern rounds to a whole number before the G suffix, e.g. 3.0 gives
					// "3G".
					DecimalFormat fluxFormat = new DecimalFormat("0G");
					holder.netFlowSize.setText(fluxFormat
							.format(netFlowPackage.flux));
					holder.netFlowSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.dip2px(
							getContext(), 11));
				}

				if (selectedId == position)
				{
					holder.checkbox.setSelected(true);
				} else
				{
					holder.checkbox.setSelected(false);
				}
				holder.netFlowPackage = netFlowPackage;
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ViewHolder holder = (ViewHolder) view.getTag();
				// Clicking the checked row again toggles it; clicking another row checks it and
				// unchecks the previous one, so at most one is checked.
				if (holder == selectedHolder)
				{
					holder.checkbox.setSelected(holder.checkbox.isSelected() ? false
							: true);
					if (!holder.checkbox.isSelected())
					{
						selectedHolder = null;
					}
				} else
				{
					holder.checkbox.setSelected(true);
					if (selectedHolder != null)
						selectedHolder.checkbox.setSelected(false);
					selectedHolder = holder;
				}

				if (selectedHolder != null)
				{
					NetFlowPackage mPac = adapter.getItem(position);
					// The total is the package price times the number of cards. The index before
					// the "(price x count)" breakdown is saved so that setTextSize can shrink the
					// breakdown.
					String price = "\u00a5" + (mPac.price * cardList.size());
					int length = price.length();
					price += "(" + mPac.price + "x" + cardList.size() + ")";
					((TextView) findViewById(R.id.tv_total))
							.setText(setTextSize(price, length));
					selectedId = position;
				} else
				{
					((TextView) findViewById(R.id.tv_total)).setText("\u00a50");
					selectedId = -1;
				}
			}
		});
	}

	/**
	 * Renders value from fromSet to the end at 60% of the normal size.
	 */
	SpannableString setTextSize(String value, int fromSet)
	{
		SpannableString sp = new SpannableString(value);
		sp.setSpan(new RelativeSizeSpan(0.6f), fromSet, value.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return sp;
	}

	/**
	 * Fetches the packages on offer and fills the adapter. Items that are not JSON objects are
	 * skipped.
	 */
	void requestNetFlowPackageList()
	{

		HttpClientUtil client = HttpClientUtil.getInstance(this);
		final Dialog dialog = createLoadingDialog(null);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// With several cards no iccid is sent. With one card the entry is sent as stored in
		// cardList, without its "(alias)" part.
		if (cardList.size() == 1)
		{
			map.put("iccid", cardList.get(0).split("[(]")[0]);
		} else
		{
			map = null;
		}
		dialog.show();
		client.post(HttpRequestManager.getWCURL("/v1/fluxes/items"), map,
				new JsonCallBack()
				{
					@Override
					public void onJSONResponse(boolean isSuccess,
							JSONObject response, Throwable error)
					{
						dialog.dismiss();
						if (isSuccess)
						{
							JSONArray array = response.optJSONArray("items");

							updateUi();
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject obj = array.optJSONObject(i);
								if (obj == null)
									continue;
								Gson gson = new Gson();
								NetFlowPackage netFlowPackage = gson.fromJson(
										obj.toString(), NetFlowPackage.class);
								adapter.add(netFlowPackage);
							}
						} else
						{
							dialog.dismiss();
							Toast.makeText(RechargeActivity.this, "\u83b7\u53d6\u5957\u9910\u5217\u8868\u5931\u8d25",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Measures every row with an unspecified spec (0, 0), then sets the height to num average
	 * rows. The division happens first in integer math, e.g. 5 rows totalling 503 px with num 3
	 * give 100 * 3 = 300. The layout params must be MarginLayoutParams for the cast; the margins
	 * are in pixels.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int total,
			int num)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight / total * num;
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	/**
	 * Only opens the payment chooser when a package is checked, and logs a click statistic first.
	 */
	public void reCharge(View v)
	{
		if (selectedHolder == null)
		{
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u5957\u9910", Toast.LENGTH_SHORT).show();
		} else
		{
			Properties prop = new Properties();
			prop.put("name", "iccid_charge");
			StatService.trackCustomKVEvent(RechargeActivity.this,
					"button_click", prop);
			choosePay();
		}
	}

	View payView;

	/**
	 * Inflates the ViewStub once and wires its listeners on that first call; later calls only show
	 * it again. The panel slides up from one own height below over 500 ms and stays put through
	 * fillAfter.
	 */
	void choosePay()
	{
		if (payView == null)
		{
			payView = ((ViewStub) findViewById(R.id.pay_view)).inflate();
			payView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the panel slides it down by its own height and hides it when the
					// slide ends.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							payView.getHeight());
					animation.setDuration(500);
					animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// The show animation keeps its end state through fillAfter, so it is
							// cleared before the view is set to GONE.
							payView.clearAnimation();
							payView.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
					});
					payView.startAnimation(animation);
				}
			});

			findViewById(R.id.btn_wx).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							createOrder(WX_PAY);
						}
					});

			findViewById(R.id.btn_alipay).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							createOrder(ALI_PAY);
						}
					});

		}
		payView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 1.F,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		payView.startAnimation(animation);
	}

	/**
	 * Asks the server for the Alipay pay_info of the combined order id, then runs PayTask.pay on a
	 * new thread, since that call blocks. Its result string goes to mPayHandler on the main
	 * thread.
	 */
	private void aliPay(final OrderInfo orderInfo)
	{
		HttpClientUtil client = HttpClientUtil.getInstance(this);
		HashMap<String, Object> map = new HashMap<String, Object>();

		final Dialog progressDialog = createLoadingDialog("\u62c9\u8d77\u652f\u4ed8\u754c\u9762\u4e2d...");
		progressDialog.show();
		map.put("order_id", orderInfo.mOrderId);
		client.post(HttpRequestManager.getWCURL("/v1/pay/alipay/create"), map,
				new JsonCallBack()
				{
					@Override
					public void onJSONResponse(boolean isSuccess,
							final JSONObject response, Throwable error)
					{
						progressDialog.dismiss();
						if (isSuccess)
						{
							Runnable payRunnable = new Runnable()
							{

								@Override
								public void run()
								{
									PayTask alipay = new PayTask(
											RechargeActivity.this);
									String result = null;
									try
									{
										String info = response
												.getString("pay_info");
										result = alipay.pay(info);
									} catch (Exception e)
									{

									}

									Message msg = new Message();
									msg.what = RQF_PAY;
									msg.obj = result;
									mPayHandler.sendMessage(msg);
								}
							};
							new Thread(payRunnable).start();
						} else
						{
							AppUtil.showTst(RechargeActivity.this, "\u652f\u4ed8\u4fe1\u606f\u9519\u8bef");
						}
					}
				});
	}

	/**
	 * Payment channel codes passed to createOrder.
	 */
	static final int WX_PAY = 1;
	static final int ALI_PAY = 2;

	/**
	 * Creates orders for the selected package on every card; each returned order id is joined with
	 * commas for the chosen payment channel.
	 */
	private void createOrder(final int pay)
	{
		HttpClientUtil client = HttpClientUtil.getInstance(this);
		final Dialog dialog = createLoadingDialog("\u751f\u6210\u652f\u4ed8\u8ba2\u5355\u4e2d...");
		dialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The package is read by the selected position: the selected row's view, and so its
		// holder, may since have been reused for another package.
		final NetFlowPackage selected = adapter.getItem(selectedId);
		map.put("item_id", selected.id);
		String iccids = "";
		for (String card : cardList)
		{
			iccids += "," + card.split("[(]")[0];
		}
		// Strips the leading comma that the loop adds, e.g. ",111,222" gives "111,222".
		iccids = iccids.substring(1, iccids.length());
		map.put("iccid", iccids);

		client.post(HttpRequestManager.getWCURL("/v1/fluxes/orders/create"), map,
				new JsonCallBack()
				{
					@Override
					public void onJSONResponse(boolean isSuccess,
							JSONObject response, Throwable error)
					{
						dialog.dismiss();
						if (isSuccess)
						{
							try
							{
								OrderInfo orderInfo = new OrderInfo();
								JSONArray orderArray = response
										.optJSONArray("orders");

								// Any exception from here on shows the failure toast. The price is
								// charged once per order returned.
								orderInfo.price = selected.price
										* orderArray.length();
								orderInfo.desc = selected.package_name;

								for (int i = 0; i < orderArray.length(); i++)
								{
									orderInfo.mOrderId += orderArray
											.optJSONObject(i).optString("id")
											+ ",";
								}
								// Removes the trailing comma added after the last id. With no
								// orders this throws and ends in the failure toast.
								orderInfo.mOrderId = orderInfo.mOrderId
										.substring(0, orderInfo.mOrderId
												.length() - 1);
								if (pay == WX_PAY)
								{
									WXPay.create(RechargeActivity.this).pay(
											orderInfo);
								} else
								{
									aliPay(orderInfo);
								}
							} catch (Exception e)
							{
								AppUtil.showTst(RechargeActivity.this, "\u652f\u4ed8\u5931\u8d25");
							}
						} else
						{
							Toast.makeText(RechargeActivity.this, "\u751f\u6210\u8ba2\u5355\u5931\u8d25",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Caches one package row's child views so that getView avoids repeated lookups.
	 */
	static class ViewHolder
	{
		TextView price;
		TextView timeLimit;
		TextView actionInfo;
		TextView netFlowSize;
		ImageView checkbox;
		NetFlowPackage netFlowPackage;
	}

	/**
	 * One row per entry of list; its name is the cardList entry with the same ICCID, alias
	 * included, or the bare ICCID.
	 */
	class TrafficLeftAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TrafficLeftViewHolder holder = null;
			if (convertView == null)
			{
				convertView = View.inflate(RechargeActivity.this,
						R.layout.item_traffic_left, null);
				holder = new TrafficLeftViewHolder();
				convertView.setTag(holder);
			} else
			{
				holder = (TrafficLeftViewHolder) convertView.getTag();
			}
			leftTraffic = list.get(position);
			left = leftTraffic.total_flux - leftTraffic.used_flux;
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			String name = leftTraffic.iccid;
			for (String card : cardList)
			{
				if (card.split("[(]")[0].equals(leftTraffic.iccid))
					name = card;
			}
			holder.tv.setText(name + " \u5269\u4f59\u6d41\u91cf:"
					+ StringUtil.trafficEndPrefix(left));
			holder.tv.setSelected(true);
			return convertView;
		}

	}

	class TrafficLeftViewHolder
	{
		TextView tv;
	}

	/**
	 * Back closes the activity directly and returns false instead of passing the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
