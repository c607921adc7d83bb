/*
 * Lets the user pick a data ("flow") or timer package and a price, orders it through the Billing
 * SDK, and on success reports the purchase to the server with HttpDownUtil on a background thread
 * before finishing with a result. initMap sets up the SDK and its listeners, initView wires the
 * spinner and radio group, and checking the flow radio at the end of initView fills the spinner.
 * The spinner choice writes the price into choseMoney, and setBilling and the billing callbacks
 * read that text back. A free ("0") order is tracked per package by SharedUtil flags and end dates
 * under "buyzero".
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.main.Billing;
import com.billing.main.OnListener;
import com.billing.main.PhoneNumListener;
import com.billing.main.ProgressBar;
import com.lantalix.fd.R;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.utils.Flow_Info;
import com.lantalix.fd.utils.PrefData;
import com.lantalix.fd.utils.SharedUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

public class ChoseFlowActivity extends Activity implements View.OnClickListener {
	Spinner choseSpin;
	TextView choseMoney;
	TextView choseTextTile;
	ImageView back_img;
	Button choseFlowMoney;
	RadioButton choseFlowRadio;
	RadioButton choseTimeRadio;

	/**
	 * Holds "-1" until a phone number arrives; being static, the value carries over to later
	 * instances of this screen.
	 */
	public static String phoneNumber = "-1";

	Flow_Info flowInfo;

	HashMap<String, String> map;

	/**
	 * Parallel arrays: str_num[i] is the package size offered and str_money[i] its price, so "10"
	 * is the free "0" option.
	 */
	String[] str_num = { "80", "30", "10" };
	String[] str_money = { "2", "1", "0" };

	ArrayAdapter<String> spinAdapter;

	private ProgressBar progressBar;// 支付按钮验证对话框

	private RadioGroup radioGroup;
	private Billing billing;// 收费包

	//计费渠道号码
	private String CHANNELID = "";

	private Context mContext;

	/**
	 * Hides Activity.RESULT_OK, so a successful report returns result code 1001 to the caller.
	 */
	private final int RESULT_OK = 1001;
	private int type = 0; //充值类型，随结果回传

	//计费计数器
	public static int BUM_MONEY = 0;
	/**
	 * BUM_MONEY accumulates across orders and instances, while MONEY holds only the latest order's
	 * amount, which initFlowInfo copies.
	 */
	public static int MONEY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_flow);
		flowInfo = new Flow_Info();
		progressBar = new ProgressBar();
		mContext = ChoseFlowActivity.this;

		// initMap needs mContext, so it must run after mContext is set; it must also run before
		// initView so the map exists when the spinner's listener first fires.
		initMap();
		initView();

	}

	private void loadData() {
	}

	private void initView() {
		choseSpin = (Spinner) findViewById(R.id.chose_spin);
		choseMoney = (TextView) findViewById(R.id.chose_money);
		choseTextTile = (TextView) findViewById(R.id.title_text);
		back_img = (ImageView) findViewById(R.id.back_btn);
		choseFlowMoney = (Button) findViewById(R.id.chose_click);
		choseFlowRadio = (RadioButton) findViewById(R.id.chose_function_flower);
		choseTimeRadio = (RadioButton) findViewById(R.id.chose_function_timer);
		radioGroup = (RadioGroup) findViewById(R.id.chose_function_grup);
		choseFlowMoney.setOnClickListener(this);
		spinAdapter = new ArrayAdapter<String>(ChoseFlowActivity.this, android.R.layout.simple_spinner_dropdown_item,
				str_num);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		choseSpin.setAdapter(spinAdapter);
		choseSpin.setOnItemSelectedListener(new SpinnerSelectedListener());
		choseTextTile.setText(getString(R.string.chose_title));
		back_img.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean flowIsOnce = SharedUtil.getSharePreBoolean(mContext, "buyzero", "isonce_flow");
				long Flowtime = SharedUtil.getSharePrelong(mContext, "buyzero", "buydate_end_flow");
				boolean timerIsOnce = SharedUtil.getSharePreBoolean(mContext, "buyzero", "isonce_timer");
				long Timertime = SharedUtil.getSharePrelong(mContext, "buyzero", "buydate_end_timer");

				// 下个月第一天零点
				Date currentData = new Date();
				//当前月份
				int XMonth=currentData.getMonth();
				// Setting the day to 1 before moving the month gives the first day of next month
				// at midnight, e.g. on 20 March, month 2, this becomes 1 March, then setMonth(3)
				// gives 1 April 00:00.
				currentData.setDate(1);
				currentData.setHours(0);
				currentData.setMinutes(0);
				currentData.setSeconds(0);
				currentData.setMonth(XMonth+1);
				switch (checkedId) {
					case R.id.chose_function_flower:
						if(flowIsOnce){
							// The stored end is the last day of the month after the free order, so
							// the option stays hidden only during the ordering month: ordered in
							// May, the end is 30 June; in May, 1 June <= 30 June hides it, and in
							// June, 1 July > 30 June shows it again and clears the flag.
							if (currentData.getTime() <= Flowtime) {
								//0元已购买且未到期，不显示0元选项
								if(flowIsOnce){
									str_num=new String[]{"80","30"};
									str_money=new String[]{"2","1"};
								}
							}else{
								str_num=new String[]{"80","30","10"};
								str_money=new String[]{"2","1","0"};
								SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_flow",false);
							}

						}else{
							str_num=new String[]{"80","30","10"};
							str_money=new String[]{"2","1","0"};
						}
						break;
					case R.id.chose_function_timer:
						if(timerIsOnce){
							if(currentData.getTime() <= Timertime){
								if(timerIsOnce){
									str_num=new String[]{"80","30"};
									str_money=new String[]{"2","1"};
								}
							}else{
								str_num=new String[]{"80","30","10"};
								str_money=new String[]{"2","1","0"};
								SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_timer",false);
							}
						}else{
							str_num=new String[]{"80","30","10"};
							str_money=new String[]{"2","1","0"};
						}
						break;
					default:
						break;
				}
				// A new adapter is needed because the arrays were replaced and the old adapter
				// still holds the previous array.
				spinAdapter=new ArrayAdapter<String>(ChoseFlowActivity.this, android.R.layout.simple_spinner_dropdown_item,
						str_num);
				choseSpin.setAdapter(spinAdapter);
			}
		});
		// Checking the radio in code fires the listener above, which fills the spinner for the
		// first time.
		choseFlowRadio.setChecked(true);
	}

	public void initMap() {
		// Built once from the full arrays; the shorter str_num arrays set later still find their
		// prices here because they reuse the same keys.
		map = new HashMap<String, String>();
		for (int i = 0; i < str_num.length; i++) {
			map.put(str_num[i], str_money[i]);
		}

		billing = Billing.getInstance(); // 收费
		CHANNELID = SharedUtil.getChannelId(mContext);
		//参数分别为（上下文，AppKey，AppId，计费渠道号码）
		billing.init(mContext, "YOUR_APP_KEY", "YOUR_APP_ID", CHANNELID);

		// 计费成功与失败监听器
		billing.setBillingListener(new OnListener() {
			// 计费成功
			@Override
			public void success(String TXCODE, String TXMSG) {
				// Reads the SDK's private phonenum field by reflection and adopts it only while
				// phoneNumber still holds "-1", so a number already supplied by the phone-number
				// listener is kept.
				try {
					// 通过反射读取计费包内部的手机号码
					Field phonenum = billing.getClass().getDeclaredField("phonenum");

					phonenum .setAccessible(true);
					String num = (String) phonenum.get(billing);
					if (phoneNumber.equals("-1")) {
						phoneNumber = num;
						flowInfo.phone = phoneNumber;
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				// The report runs off the UI thread; flowInfoHttp then closes the progress bar and
				// finishes the activity.
				new Thread(flowInfoHttp).start();

			}

			// 计费失败
			@Override
			public void faile(String TXCODE, String TXMSG) {
				Toast.makeText(mContext, "失败状态码： " + TXCODE, Toast.LENGTH_SHORT).show();
				if (progressBar != null) {
					progressBar.closeProgressBar();
				}
				// A failed free order undoes the flags setBilling wrote before ordering, so the
				// free option reappears.
				if(choseMoney.getText().toString().equals("0")){
					SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_timer",false);
					SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_flow",false);
				}
			}

			// 取消订购
			@Override
			public void cancel() {
				Toast.makeText(mContext, "已取消购买", Toast.LENGTH_SHORT).show();
				if (progressBar != null) {
					progressBar.closeProgressBar();
				}
				// A cancelled free order likewise clears both free-order flags.
				if(choseMoney.getText().toString().equals("0")){
					SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_timer",false);
					SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_flow",false);
				}
			}
		});


		// 手机号获取监听器
		billing.setPhoneNumListener(new PhoneNumListener() {
			@Override
			public void success(String TXMSG) {
				// Overwrites any earlier number, including one read by reflection.
				phoneNumber = TXMSG;
			}

			@Override
			public void faile(String TXMSG) {
				Toast.makeText(mContext, TXMSG, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		// Asks the SDK for the phone number on every resume; the answer arrives through the
		// PhoneNumListener set in initMap.
		super.onResume();
		// 获取手机号
		billing.GETPhoneNum(mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chose_click:
				setBilling();
				// initFlowInfo must follow setBilling, because it copies MONEY, which setBilling
				// has just set for this order.
				initFlowInfo(flowInfo);
				break;
			case R.id.back_btn:
				setResult(0);//返回值为0
				finish();
				break;


			default:
				break;
		}
	}

	public void setBilling() {

		// Picks the product code from the checked radio and the price shown in choseMoney, e.g.
		// flow at "2" gives type 3, adds 2 to BUM_MONEY and orders with its own code, while both
		// "1" options share one code.
		if (choseFlowRadio.isChecked()) {
			if (choseMoney.getText().toString() != null && choseMoney.getText().equals("1")) {
				type = 1;
				BUM_MONEY+=1;
				MONEY = 1;
				billing.order(mContext, "14444434848614050", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				progressBar.showProgressBar(this, "请稍候...");
			} else if (choseMoney.getText().toString() != null && choseMoney.getText().equals("2")) {
				type = 3;
				BUM_MONEY+=2;
				MONEY = 2;
				billing.order(mContext, "14616529117194620", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				progressBar.showProgressBar(this, "请稍候...");
			} else if (choseMoney.getText().toString() != null && choseMoney.getText().equals("0")) {
				type = 9;
				BUM_MONEY+=1;
				MONEY = 0;
				billing.order(mContext, "14444435369387057", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				progressBar.showProgressBar(this, "请稍候...");
				// Moving two months ahead and setting day 0 lands on the last day of next month,
				// e.g. on 10 May, month 4, setMonth(6) gives 10 July and setDate(0) gives 30 June,
				// then 23:59:59.
				Date lastmothfree = new Date();
				//下个月最后一天
				int month = lastmothfree.getMonth();
				lastmothfree.setMonth(month+2);
				lastmothfree.setDate(0);
				lastmothfree.setHours(23);
				lastmothfree.setMinutes(59);
				lastmothfree.setSeconds(59);
				// The flag and end date are written when the order is placed, before its outcome
				// is known.
				SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_flow",true);
				SharedUtil.putSharePreLong(mContext, "buyzero","buydate_end_flow",lastmothfree.getTime());
			}
		} if (choseTimeRadio.isChecked()) {
			if (choseMoney.getText().toString() != null && choseMoney.getText().equals("1")) {
				type = 2;
				BUM_MONEY+=1;
				MONEY = 1;
				billing.order(mContext, "14444434848614050", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				progressBar.showProgressBar(this, "请稍候...");
			} else if (choseMoney.getText().toString() != null && choseMoney.getText().equals("2")) {
				type = 4;
				BUM_MONEY+=2;
				MONEY = 2;
				billing.order(mContext, "14616529411424814", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				progressBar.showProgressBar(this, "请稍候...");
			} else if (choseMoney.getText().toString() != null && choseMoney.getText().equals("0")) {
				type = 10;
				BUM_MONEY+=1;
				MONEY = 0;
				billing.order(mContext, "14444435369387057", PrefData.getInstance().getID(new Date()), "WIFI共享精灵", Color.parseColor(getString(R.color.bg_dialog)));
				Date lastmothfree = new Date();
				//下个月最后一天
				int month = lastmothfree.getMonth();
				lastmothfree.setMonth(month+2);
				lastmothfree.setDate(0);
				lastmothfree.setHours(23);
				lastmothfree.setMinutes(59);
				lastmothfree.setSeconds(59);
				SharedUtil.putSharePreBoolean(mContext, "buyzero","isonce_timer",true);
				SharedUtil.putSharePreLong(mContext, "buyzero","buydate_end_timer",lastmothfree.getTime());
			}
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Looks up the price for the chosen size in map, e.g. position 1 of {"80","30"} is
			// "30", shown as "1".
			choseMoney.setText(map.get(str_num[position]));
			parent.setVisibility(View.VISIBLE);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	public void initFlowInfo(Flow_Info flowInfo) {
		// Fills the object that flowInfoHttp sends; phone still holds "-1" if no number has
		// arrived.
		flowInfo.dateandtime = SharedUtil.getDataAndTime();

		flowInfo.IMEI = SharedUtil.getIMSI(mContext);

		flowInfo.phone = phoneNumber;
		flowInfo.amount = MONEY;

	}

	Runnable flowInfoHttp = new Runnable() {

		@Override
		public void run() {
			// Runs on the thread started by the billing success listener; a result of 1 means the
			// server accepted the report.
			int result = HttpDownUtil.HttpFlowClient(flowInfo, mContext);

			if (progressBar != null) {
				progressBar.closeProgressBar();
			}
			// On success the caller gets code 1001, with the "1001" extra carrying type and
			// "result" set to 1.
			if (result == 1) {
				Intent intent = new Intent();
				intent.putExtra("1001", type);
				intent.putExtra("result", 1);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				setResult(0);
				intent.putExtra("1001", type);
				intent.putExtra("result", 0);
				finish();
			}
		}
	};

}
