/*
 * Lists the packages fetched for this device's IMSI and lets the user request a change on one of
 * them. Network calls run on plain threads. listFlowInfo fills changeListDate, postFlowInfo calls
 * HttpDownUtil for the row at mPosition, and changeFlowInfo reads that row's new state back. Each
 * thread reports to the handler by message code, and on the main thread the handler either starts
 * the next thread or updates the views. mPosition is shared state: a row's button sets it before
 * the confirm dialog opens, so the post and the refresh both act on that row.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalix.fd.R;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.inter.OnChangListView;
import com.lantalix.fd.ui.widget.NotityChange;
import com.lantalix.fd.utils.Flow_Info;
import com.lantalix.fd.utils.SharedUtil;

import java.util.ArrayList;

public class FlowActionActivity extends Activity implements View.OnClickListener {
	/**
	 * State codes compared with each item's state in getView. "1" gives a clickable button, while
	 * "2" and "3" give disabled buttons with different images.
	 */
	private String CHANGE="1";
	private String CHANGE_ING="2";
	private String CHANGE_ED="3";
	TextView titleText;
	ImageView back_img;
	ListView changeListView;
	ArrayList<Flow_Info> changeListDate;
	ChangeListAdapter changeListAdapter;
	Context mContext;
	NotityChange dalog;
	public int mPosition; 
	/**
	 * Codes: -1 means the list load threw, 0 means the list was loaded, 1 means the post finished
	 * so the state re-read starts, and 2 means a row's state changed so the rows redraw.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case -1:
			setContentView(R.layout.activity_flow_action);
			Toast.makeText(mContext, "移动网络访问失败", Toast.LENGTH_SHORT).show();
		break;
		case 0:
		// An empty list swaps the whole content view, so changeListView is no longer on screen
		// afterwards.
		if(changeListDate.size()==0||changeListDate==null){
			setFlowNull();
		}else{
			changeListAdapter=new ChangeListAdapter();
			// The footer is added before setAdapter, which older ListView versions require for
			// footers.
			setFooterList();
			changeListView.setAdapter(changeListAdapter);
		}
		break;
		case 1:
			new Thread(changeFlowInfo).start();
		break;
		case 2:
			changeListAdapter.notifyDataSetChanged();
		break;
		}
			};
	};
	Runnable listFlowInfo =new Runnable() {
		@Override
		public void run() {
			try {
				// Any exception from the fetch or the log line sends -1 instead of 0.
				changeListDate=HttpDownUtil.getDataByGet(SharedUtil.getIMSI(mContext));
				Log.e("list列表",""+changeListDate.size());
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	};
	Runnable changeFlowInfo=new Runnable() {
		public void run() {
			// Reads mPosition as it stands when this thread runs. The returned string replaces the
			// row's state, which getView then maps to images.
			String status=HttpDownUtil.getDataByGet(SharedUtil.getIMSI(mContext),changeListDate.get(mPosition).wnumber);
			changeListDate.get(mPosition).state=status;
			handler.sendEmptyMessage(2);
		};
	};
	Runnable postFlowInfo=new Runnable() {
		@Override
		public void run() {
		// The result is not used. Message 1 chains into changeFlowInfo, so the row's state is read
		// back only after this call returns.
		HttpDownUtil.getDataByGet(SharedUtil.getIMSI(mContext), changeListDate.get(mPosition).wnumber, "2");
		handler.sendEmptyMessage(1);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_action);
		mContext=this;
		// When isNoteIntent returns false, initView never runs, so no views are bound and no fetch
		// starts.
		if(HttpDownUtil.isNoteIntent(mContext)){
		initView();
		}
	}

	private void initView() {
		titleText=(TextView)findViewById(R.id.title_text);
		back_img=(ImageView)findViewById(R.id.back_btn);
		changeListView=(ListView)findViewById(R.id.change_proft);
         titleText.setText("流量包");
         back_img.setOnClickListener(this);
         // An empty list stands in until the fetch thread replaces the reference with its result.
         changeListDate=new ArrayList<Flow_Info>();
         new Thread(listFlowInfo).start();
	}

	@Override
	public void onClick(View v) {
	finish();
	}
	public class ChangeListAdapter extends BaseAdapter{
		OnChangListView onChangeListView;
		@Override
		public int getCount() {
			return changeListDate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.change_item, null);
				viewHolder.img = (ImageView)convertView.findViewById(R.id.chang_img);
				viewHolder.bt = (ImageView)convertView.findViewById(R.id.chang_bt_img);
				viewHolder.tv=(TextView)convertView.findViewById(R.id.chang_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Takes the date part before the first space and splits it on '-'. Pieces 1 and 2
			// become the month and day in the label.
			String timeValue=changeListDate.get(position).edatetime;
			timeValue.trim();
			String str_date[]=timeValue.split(" ");
			String s[]=str_date[0].split("-");
			viewHolder.tv.setText("有效日期截止到"+s[1]+"月"+s[2]+"日");
			// A state matching none of the three codes leaves whatever images and listener the
			// recycled view last had.
			if(changeListDate.get(position).state.equals(CHANGE)){
				viewHolder.img.setImageResource(R.drawable.change_item);
				viewHolder.bt.setImageResource(R.drawable.change_bt);
				viewHolder.bt.setClickable(true);
				viewHolder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row index is stored before the dialog opens, and postFlowInfo later
						// reads it when the user confirms.
						mPosition=position;
						getDialog();
					}
				});
			}else if(changeListDate.get(position).state.equals(CHANGE_ING)){
				viewHolder.img.setImageResource(R.drawable.change_item);
				viewHolder.bt.setImageResource(R.drawable.changing_bt);
				viewHolder.bt.setClickable(false);
			}else if(changeListDate.get(position).state.equals(CHANGE_ED)){
				viewHolder.img.setImageResource(R.drawable.changed_img);
				viewHolder.bt.setImageResource(R.drawable.changed_bt);
				viewHolder.bt.setClickable(false);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			ImageView bt;
			TextView tv;
		}
		public void setOnChangeListView(OnChangListView onchangeListView){
		onChangeListView=onchangeListView;
		}
	
}
	/**
	 * Builds the confirmation dialog at full display width with a custom animation. Its confirm
	 * click starts postFlowInfo on a new thread and closes the dialog.
	 */
	public void getDialog(){
		dalog=new NotityChange(mContext);
		Window dialogWindow = dalog.getWindow();
		WindowManager windowManager = getWindowManager();
		dialogWindow.setWindowAnimations(R.style.share_dialog_sty); //添加动画
		Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		 WindowManager.LayoutParams lp = dalog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dalog.getWindow().setAttributes(lp);
		dalog.setclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(postFlowInfo).start();
				dalog.dismiss();
			}
		});
		dalog.show();
	}
	public void setFooterList(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.change_text_img, null);
		changeListView.addFooterView(view);
	}
	public void setFlowNull(){
		setContentView(R.layout.chang_text_msg);
	}
}
