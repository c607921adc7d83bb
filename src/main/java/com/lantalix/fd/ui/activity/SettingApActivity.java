package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.ui.widget.AllListDialog;
import com.lantalix.fd.ui.widget.WifiAgainBuyDialog;
import com.lantalix.fd.ui.widget.WifiConfirmDialog;
import com.lantalix.fd.ui.widget.WifiSuccessDialog;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.PrefData;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.StringUtil;
import com.lantalix.fd.utils.Wifi_Close_Info;
import com.lantalix.fd.utils.LormedexApUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 设置AP控制的activity
 * 
 */
public class SettingApActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Serves both as the log tag and as the page name passed to MobclickAgent in onResume and
     * onPause.
     */
    private static final String TAG = SettingApActivity.class.getSimpleName();

    /**
     * 定时器每次更新的时间间隔
     */
    private static final long TIMER_SPACE_TIME = 15 * 1000;
    /**
     * Message code the timer thread posts to mHandler, which then recomputes the remaining time
     * from the stored close time.
     */
    private static final int REFRESH_SHOW_TIME = 1808;
    /**
     * 86,400,000 ms; added to the current time when the chosen close time has already passed
     * today, which moves the target to the same clock time tomorrow.
     */
    private static final long DAY_OF_MILLISECOND = 24*60*60*1000;

    /**
     * Message codes for the ctrlSdk answer: GETSTATE_share comes from the shared-flow path,
     * GETSTATE from the scheduled-close path; the value returned by the server travels in arg1.
     */
    private static final int GETSTATE_share = 111;
    private static final int GETSTATE = 222;

    /**
     * Set to this activity in onCreate; worker threads also use it for PrefData and HttpDownUtil
     * calls.
     */
    private Context mContext;

    private ImageView backBtn;// 返回按钮
    private TextView titleText;// 标题
    private LinearLayout setting_root;

    // *********流量管理*******************
    private RelativeLayout itemFlow;
    private TextView flowText;
    private CheckBox flowCheck;
    private View flowView;
    private LinearLayout flowLayout;
    private EditText flowEdit;
    private Button flowBtn;

    // **********定时关闭******************
    private RelativeLayout itemTime;
    private TextView timeText;
    private CheckBox timeCheck;
    private View timeView;
    private RelativeLayout timeLayout;
    private TimePicker timePicker;
    private Button timeBtn;

    // *********连接设置******************
    private Button wifi_goBtn;

    // *********显示通知栏******************
    private CheckBox notifiCheck;

    /**
     * Taken from resources and applied with COMPLEX_UNIT_PX, so the sizes below are pixel values,
     * not sp.
     */
    private int defaultColor;// 默认字体颜色
    /**
     * Also embedded in the size attributes of the HTML strings built by showFlowText and
     * setTimeText.
     */
    private float timeSize;// 时间和流量数字的字体大小
    private float noCheckedSize;// 流量或者定时没有选中时的字体大小
    private float defaultSize;// 默认字体大小

    private int timeColor;// 时间显示的字体颜色
    private String shareFlow;// 分享流量的提示内容
    /**
     * The three pieces are joined around the hour and minute numbers in setTimeText; the spaces
     * added in initDate keep the numbers apart from the words.
     */
    private String starTimeStr;
    private String midTimeStr;
    private String endTimeStr;
    /**
     * Shows the remaining scheduled-close uses as computed by updateNumber from close_Info.
     */
    private TextView closeNumEdit;   //auto
    /**
     * Shows the remaining shared-flow uses as computed by updateNumber from wifi_Info.
     */
    private TextView shareFreeNumEdit; //share
    /**
     * Written only by the time picker's change listener and read when the time button is pressed,
     * so they hold the last picked time.
     */
    private int mHour, mMinute;//时间

    /**
     * Becomes true when either ctrlSdk call returns 1 and is never reset while the activity lives;
     * after that the submit buttons save a setting that has no available use without charging
     * anything.
     */
    private boolean isSDK = false;//服务器控制接口是否返回1
    /**
     * Set together with buy by wifishareset and autocloseset: month true with buy false charges a
     * free use, month false with buy true spends a bought use, and both false charges nothing.
     */
    private boolean month;//是否使用包月免费次数
    private boolean buy = false; //是否使用购买的次数

    // 0--点击wifi购买，1--点击共享流量-》提交，2--点击定时关闭-》提交
    private int closeOrfree = -1;

    /**
     * The timer thread loops while this is true; only onDestroy sets it to false.
     */
    private boolean isRun = true;// 计时线程是否执行
    /**
     * True while the countdown should refresh; starTimer sets it and pauseTimer clears it, and the
     * thread parks on syncToken whenever it is false.
     */
    private boolean isTiming = false;// 是否开始定时更新
    /**
     * Guards timer() so at most one worker thread is started per activity instance.
     */
    private boolean isThread = false;// 是否开启工作线程
    /**
     * True once a close time has really been set or restored; when the countdown reaches zero,
     * only then does mHandler uncheck timeCheck and cancel the schedule.
     */
    private boolean isCanClose = false;// 是否点击"开启定时关闭"
    private Object syncToken = new Object();//计时线程等待和唤醒用的锁

    /**
     * Created once in showComfirem and reused; its click listener is replaced on every call.
     */
    private WifiConfirmDialog confirmDialog = null;// 免费或者购买弹出提示的对话框
    private WifiAgainBuyDialog wifiAgainBuyDialg = null;// 免费或者购买弹出提示的对话框
    /**
     * Set by onCheckedChanged to the box the user last touched, so the dialogs' decline button can
     * untick it.
     */
    private CheckBox curCheck = null;// 当前点击的按钮
    AllListDialog allListDialog;

    /**
     * Shared-flow usage record holding free, bought and package fields; replaced by GETLIST data
     * and saved under "sharewifi" plus imsi.
     */
    private Wifi_Close_Info wifi_Info; //wifi闭净流量管理
    /**
     * Scheduled-close usage record of the same type, saved under "closeauto" plus imsi.
     */
    private Wifi_Close_Info close_Info; //auto闭净流量管理
    /**
     * Part of both preference keys, so it has to be loaded before either record is read.
     */
    private String imsi = ""; //唯一闭净流量条件

    /**
     * 0 after the Wi-Fi settings button, 1 for the shared-flow path, 2 for the scheduled-close
     * path; the AllListDialog cancel handler uses it to decide which box to untick.
     */
    int btnWitch = -1; //要点击的button的选中状态
    private final int GETLIST = 333;
    /**
     * Purchase kind read in onActivityResult; updateWifiClosesSuccess uses it to choose which
     * record gets how many uses.
     */
    private int type = 0;

    private View.OnClickListener allOnClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the app-wide ApplicationPool.
        ApplicationPool.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_ap);
        mContext =this;
        // Read before the records because every preference key is built from it.
        imsi = SharedUtil.getIMSI(mContext);//唯一闭净流量条件
        initView();
        setListener();
        // Both records have to be loaded before updateNumber, which dereferences them without a
        // null check.
        wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
        close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
        updateNumber();
        // The server list is only requested when a connection is reported; offline, the locally
        // stored records stay in use.
        if(HttpDownUtil.isConnectInent(mContext)){
            new Thread(runList).start();
        }
        // initDate restores the check states; the notification box's listener was already attached
        // in setListener, so restoring it saves the same value again, whereas the flow and time
        // boxes are restored silently.
        initDate();
        flowCheck.setOnCheckedChangeListener(this);// 恢复勾选之后再监听，恢复不触发勾选处理
        timeCheck.setOnCheckedChangeListener(this);
    }

    private void wifictrl() {
        // Runs the server query off the main thread; the answer arrives in mHandler as
        // GETSTATE_share.
        new Thread(runCtrlSDK_share).start();
    }

    private void autoctrl() {
        // Same query for the scheduled-close path; the answer arrives as GETSTATE.
        new Thread(runCtrlSDK).start();
    }
    private void updateNumber() {
        // Refreshes both remaining-use labels and, for each record whose free uses are spent while
        // the next free window is already open, saves the record and pushes it to the server.
        long curTime = new Date().getTime();//当前时间
        // The window bounds used for the shared-flow check below are read from close_Info, not
        // from wifi_Info.
        Long monthwifiCloseStart=close_Info.monthfree_nextstartime;
        Long monthwifiCloseEnd=close_Info.monthfree_nextendtime;
        // Each record allows two free uses; e.g. wififreenum 1 and wifibuynum 3 gives free 1 and
        // the label "剩余4次", while a count of 2 or more shows only the bought uses.
        int free = 2 - wifi_Info.wififreenum;
        if (free >= 0) {
            shareFreeNumEdit.setText("剩余" + (wifi_Info.wifibuynum + free) + "次");
        } else {
            shareFreeNumEdit.setText("剩余" + wifi_Info.wifibuynum + "次");
        }
        boolean wifiFreeUsedUp = wifi_Info.wififreenum >= 2; //免费闭净流量次数用完
        boolean wifiMonthFreeActive = monthwifiCloseStart<=curTime;//是否过了免费闭净流量的开始时间
        // Non-short-circuit & evaluates every part; all three must hold, and then the record is
        // saved and pushed unchanged, which repeats on every call while the window stays open.
        if (wifiFreeUsedUp & wifiMonthFreeActive & (curTime <= monthwifiCloseEnd)) {
            PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                }
            }).start();
        }
        // Same count logic for the scheduled-close record, e.g. wififreenum 0 and wifibuynum 0
        // gives "剩余2次".
        int freev = 2 - close_Info.wififreenum;
        if (freev >= 0) {
            closeNumEdit.setText("剩余" + (close_Info.wifibuynum + freev) + "次");
        } else {
            closeNumEdit.setText("剩余" + close_Info.wifibuynum + "次");
        }
        Long monthautoCloseStart=close_Info.monthfree_nextstartime;
        Long monthautoCloseEnd=close_Info.monthfree_nextendtime;
        boolean closeFreeUsedUp = close_Info.wififreenum >= 2; //免费闭净流量次数用完
        boolean closeMonthFreeActive = monthautoCloseStart<=curTime;//是否过了免费闭净流量的开始时间
        // Same window test as above, this time on close_Info, pushed with kind 2.
        if (closeFreeUsedUp & closeMonthFreeActive & (curTime <= monthautoCloseEnd)) {
            PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread(){
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }.start();
        }
    }

    /* 初始化view */
    private void initView() {
        // 标题
        titleText = (TextView) findViewById(R.id.title_text);
        backBtn = (ImageView) findViewById(R.id.back_btn);

        // 流量
        itemFlow = (RelativeLayout) findViewById(R.id.item_flow_layout);
        flowText = (TextView) findViewById(R.id.setting_flow_text);
        flowCheck = (CheckBox) findViewById(R.id.setting_check_flow);
        flowView = findViewById(R.id.setting_flow_line);
        flowLayout = (LinearLayout) findViewById(R.id.setting_flow_layout);
        flowEdit = (EditText) findViewById(R.id.setting_flow_edit);
        closeNumEdit = (TextView) findViewById(R.id.setting_closenum_text);
        shareFreeNumEdit = (TextView) findViewById(R.id.setting_sharenum_text);
        flowBtn = (Button) findViewById(R.id.setting_flow_btn);

        //定时
        itemTime = (RelativeLayout) findViewById(R.id.item_time_layout);
        timeText = (TextView) findViewById(R.id.setting_time_text);
        timeCheck = (CheckBox) findViewById(R.id.setting_check_time);
        timeView = findViewById(R.id.setting_time_line);
        timeLayout = (RelativeLayout) findViewById(R.id.setting_time_layout);
        timePicker = (TimePicker) findViewById(R.id.setting_time_picker);
        // The 24-hour view keeps the picker's hour in the same 0-23 range as Calendar.HOUR_OF_DAY,
        // which the time-setting code compares it against.
        timePicker.setIs24HourView(true);//设置时间选择器为24小时制
        timeBtn = (Button) findViewById(R.id.setting_time_btn);

        //WiFi连接设置
        wifi_goBtn = (Button) findViewById(R.id.setting_wifi_go);

        //提示及连接数
        notifiCheck = (CheckBox) findViewById(R.id.setting_check_notifi);

        setting_root = (LinearLayout) findViewById(R.id.setting_root);
    }

    /* 初始化数据 */
    private void initDate() {
        titleText.setText(R.string.setting_ap_title);
        Resources res = getResources();
        // Both colours come from the same resource, so time text and default text share one
        // colour.
        defaultColor = res.getColor(R.color.device_title_color);// 设置字体默认颜色
        timeColor = res.getColor(R.color.device_title_color);// 设置时间字体颜色
        defaultSize = res.getDimension(R.dimen.text_size_24);// 默认字体大小
        timeSize = res.getDimension(R.dimen.text_size_34);// 时间和流量数字的字体大小

        noCheckedSize = res.getDimension(R.dimen.text_size_28);// 控制标题未选中字体大小

        shareFlow = getString(R.string.setting_share_flow_text);// 分享流量的提示内容

        // The flow box is restored as ticked only when a positive amount was stored and the
        // hotspot is still on; a stored amount with the hotspot off leaves the box unticked.
        int flow = SharedUtil.getShareFlow(SettingApActivity.this);// 获取之前设置分享流量数
        if (flow > 0 && ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
            flowCheck.setChecked(true);// 选中流量
            flowLayout.setVisibility(View.GONE);// 设置设置editView消失
            flowView.setVisibility(View.VISIBLE);// 设置view线展示

        } else {
            flowCheck.setChecked(false);// 未选中流量
        }

        // Only a first size; showFlowText further down sets flowText's size again from the stored
        // amount.
        if (!flowCheck.isChecked()) {
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        } else {
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        }

        // timeCheck is restored later in this method, so this size follows the box's state from
        // the layout; setTimeText overrides it when a pending close time is restored.
        if (!timeCheck.isChecked()) {
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        } else {
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        }

        // Runs whether or not the box was ticked, so a positive stored amount is shown even when
        // the hotspot is off.
        showFlowText(flow);// 显示流量大小

        starTimeStr = getString(R.string.setting_share_start) + " ";// 开始时间提示的方式
        midTimeStr = " " + getString(R.string.setting_share_mid) + " ";// 中间连接的方式
        endTimeStr = " " + getString(R.string.setting_share_end);// 结尾方式

        // Example: stored close time 14:30 today and now 12:00 gives 9,000,000 ms, which
        // setTimeText shows as 2 hours 30 minutes.
        long seTime = SharedUtil.getTimingClose(SettingApActivity.this);// 获取之前存储的结束时间
        long currentTime = System.currentTimeMillis();// 当前时间
        long interval = seTime - currentTime;// 计算剩余时间
        // 设置之前存储结束时间依然使用且wifi热点依旧开启
        if (interval > 0 && ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
            // Restores the state a successful set left behind, so expiry in mHandler unticks the
            // box and the "shortly" text can appear.
            isCanClose = true;// 是之前点击关闭定时操作
            timeCheck.setChecked(true);// 选择定时关闭
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(seTime);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);// 获取上次定时关闭的小时
            int minute = mCalendar.get(Calendar.MINUTE);// 获取上次定时关闭的分钟
            // Puts the picker on the restored time so reopening the editor shows the scheduled
            // hour and minute.
            timePicker.setCurrentHour(hour); // 设置timePicker界面上的小时数
            timePicker.setCurrentMinute(minute);// 设置timePicker界面上的分钟数
            timeLayout.setVisibility(View.GONE);// 设置时间设置框目前消失
            timeView.setVisibility(View.VISIBLE);// 展示分隔线

            // setTimeText draws nothing unless timeCheck is ticked, which the restore above has
            // just done.
            setTimeText(interval);// 设置时间
        } else {
            // No pending close time, or the hotspot is off: the box stays unticked and only the
            // divider is shown.
            timeCheck.setChecked(false);
            timeLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);

        }
        boolean notifiState = SharedUtil.isShowWifiAp(SettingApActivity.this);// 是否显示通知栏判断方式内容
        notifiCheck.setChecked(notifiState);// 是否显示通知栏

    }

    /* 设置监听事件 */
    private void setListener() {
        backBtn.setOnClickListener(this);
        itemFlow.setOnClickListener(this);
        flowBtn.setOnClickListener(this);

        itemTime.setOnClickListener(this);
        timeBtn.setOnClickListener(this);

        wifi_goBtn.setOnClickListener(this);

        notifiCheck.setOnCheckedChangeListener(this);

        // The only writer of the mHour and mMinute fields, which the time button reads.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the time button uses this value, and it reads the clock again first.
        long currenTime = new Date().getTime();// 获取当前时间
        switch (v.getId()) {
            case R.id.back_btn:// 返回
                finish();
                break;
            //WiFi连接设置
            case R.id.setting_wifi_go:
                // Opens the same purchase dialog the feature paths use when no use is available.
                btnWitch = 0;
                showComfirem();
                break;
            case R.id.item_flow_layout: {// 分享流量点击
                // Both feature rows require the hotspot to be on and their box ticked; they only
                // toggle the editor against the divider line and change no stored data.
                if (!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
                    Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!flowCheck.isChecked()) {
                    Toast.makeText(SettingApActivity.this, R.string.setting_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (flowLayout.getVisibility() == View.GONE) {// 目前设置框不可见
                        flowLayout.setVisibility(View.VISIBLE);// 设置设置框可见
                        flowView.setVisibility(View.GONE);// 设置分隔线消失
                    } else {// 设置设置框可见
                        flowLayout.setVisibility(View.GONE);// 设置设置框消失
                        flowView.setVisibility(View.VISIBLE);// 设置分割线可见
                    }
                }
            }
                break;

            case R.id.setting_flow_btn: {// 点击确定分享流量设置
                // An empty or non-numeric entry leaves flow at 0; a negative number parses but
                // then fails the flow > 0 test, so both end in the failure toast.
                String flowStr = flowEdit.getText().toString();// 获取设置分享的流量数目
                int flow = 0;
                if (StringUtil.isNotNull(flowStr)) {
                    try {
                        flow = Integer.parseInt(flowStr);
                    } catch (NumberFormatException e) {
                        flow = 0;// 获取分享流量数目
                        e.printStackTrace();
                    }
                }
                // When a local use is available, the amount is saved and then charged according to
                // month and buy as set by the last wifishareset run.
                if (isShare()) {//是否包年包季包月或有免费次数
                    if (flow > 0) {
                        SharedUtil.setShareFlow(SettingApActivity.this, flow);// 存储分享流量
                        showFlowText(flow);// 显示流量数目
                        flowLayout.setVisibility(View.GONE);// flowLayout设置消失
                        flowView.setVisibility(View.VISIBLE);// flowView展示
                        Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT)
                                .show();
                        // Bought path: one bought use is spent, e.g. 3 becomes 2, the label is
                        // refreshed, and the record is saved before the server push.
                        if (!month & buy) {
                            wifi_Info.wifibuynum = wifi_Info.wifibuynum - 1;
                            updateNumber();
                            PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            new Thread() {
                                @Override
                                public void run() {
                                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                                }
                            }.start();
                        } else if (month & !buy) {
                            if (wifi_Info.wififreenum < 2) {
                                wifi_Info.wififreenum = wifi_Info.wififreenum + 1;
                            }
                            // Reaching two free uses opens a window covering the whole next month,
                            // e.g. set on 15 March it runs from 1 April 00:00:00 to 30 April
                            // 23:59:59.
                            if (wifi_Info.wififreenum >= 2) {
                                // 下月初开始到下月末结束的免费时间
                                Date dateCur = new Date();
                                int currentMonth = dateCur.getMonth();
                                // The day is set to 1 before the month is advanced so a late day
                                // such as the 31st cannot spill past the next month.
                                dateCur.setDate(1);
                                dateCur.setHours(0);
                                dateCur.setMinutes(0);
                                dateCur.setSeconds(0);
                                dateCur.setMonth(currentMonth + 1);
                                wifi_Info.monthfree_nextstartime = dateCur.getTime();
                                Date lastmothfree = new Date();
                                // Advancing two months and then setting day 0 steps back to the
                                // last day of the month in between.
                                lastmothfree.setMonth(lastmothfree.getMonth() + 2);
                                lastmothfree.setDate(0);
                                lastmothfree.setHours(23);
                                lastmothfree.setMinutes(59);
                                lastmothfree.setSeconds(59);
                                wifi_Info.monthfree_nextendtime = lastmothfree.getTime();
                            }
                            // The record is saved locally before the push thread starts, so the
                            // label and stored copy already match the new counts.
                            PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            updateNumber();
                            new Thread() {
                                @Override
                                public void run() {
                                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                                }
                            }.start();
                        }

                    } else {
                        Toast.makeText(SettingApActivity.this, R.string.setting_flow_fail, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Reached after a ctrlSdk answer of 1: the amount is saved with no use
                    // charged.
                    if (isSDK) {
                        if (flow > 0) {
                            SharedUtil.setShareFlow(SettingApActivity.this, flow);// 存储分享流量
                            showFlowText(flow);
                            flowLayout.setVisibility(View.GONE);
                            flowView.setVisibility(View.VISIBLE);
                            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            Toast.makeText(SettingApActivity.this, R.string.setting_flow_fail, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // No local use and no server grant: the purchase dialog opens and btnWitch
                        // records the shared-flow path.
                        btnWitch = 1;
                        showComfirem();
                    }

                }

            }
                break;
            case R.id.item_time_layout: {// 定时关闭
                if (!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
                    Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!timeCheck.isChecked()) {
                    Toast.makeText(SettingApActivity.this, R.string.setting_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (timeLayout.getVisibility() == View.GONE) {// 目前设置框不可见
                        timeLayout.setVisibility(View.VISIBLE);// 设置设置框可见
                        timeView.setVisibility(View.GONE);// 设置分隔线消失
                    } else {// 目前设置框可见
                        timeLayout.setVisibility(View.GONE);// 设置设置框设置框消失
                        timeView.setVisibility(View.VISIBLE);// 分割线可见
                    }
                }
            }
                break;
            case R.id.setting_time_btn:// 定时关闭按钮设置
                currenTime = System.currentTimeMillis();// 当前时间

                // With a local use available, setShareTime does the date math and charges the use
                // only if the time is accepted.
                if (isAuto()) {//是否包年包季包月或有免费次数
                    setShareTime(currenTime, mHour, mMinute);
                } else {
                    // Reached after a ctrlSdk answer of 1: the same date math as setShareTime, but
                    // no use is charged and a rejected time gives no toast.
                    if (isSDK) {
                        Date curDate = new Date(currenTime);
                        curDate.setSeconds(0);
                        // nextDate starts as the same object as curDate, so the setters below
                        // change it unless it was replaced by tomorrow's date.
                        Date nextDate = curDate;
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(currenTime);
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);// 当前的小时
                        int minute = mCalendar.get(Calendar.MINUTE);// 当前的分钟
                        // Only a target strictly earlier than now moves to tomorrow, e.g. at 23:10
                        // a target of 01:00 becomes 01:00 tomorrow, about 110 minutes ahead.
                        if (hour > mHour || (hour == mHour && minute > mMinute)) {
                            long time = currenTime + DAY_OF_MILLISECOND;// 设置的时间已过，顺延到明天
                            nextDate = new Date(time);
                        }

                        nextDate.setHours(mHour);// 设置小时
                        nextDate.setMinutes(mMinute);// 设置分钟
                        nextDate.setSeconds(0);// 设置秒数目

                        long settime = nextDate.getTime();// 获取

                        long interval = settime - currenTime;
                        // The target must be more than a minute away; a target in the current
                        // minute gives zero or a negative interval and is ignored.
                        if (interval > 60 * 1000) {
                            isCanClose = true;// 可以点击"开启定时关闭"
                            // Called with 0 whenever a close time is set; cancelling the schedule
                            // calls it with 1.
                            LormedexApUtil.setTimerClose(SettingApActivity.this, 0);
                            SharedUtil.setTimingClose(SettingApActivity.this, settime);// 存储定时关闭时间
                            setTimeText(interval);// 开始计算时间
                            timeLayout.setVisibility(View.GONE);// 设置时间框消失
                            timeView.setVisibility(View.VISIBLE);// 分割线展示
                            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } else {
                        btnWitch = 2;
                        showComfirem();
                    }

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes to the notification box also reach this method, so each branch first checks
        // which box fired.
        if (buttonView == flowCheck) {
            if (isChecked) {
                curCheck = flowCheck;
                // A matching closeOrfree means a re-check of this box: the availability path runs
                // without the hotspot test and the flag is cleared.
                if (closeOrfree == 1) {
                    if (isShare()) {
                        wifishareset();
                    } else {
                        wifictrl();
                    }
                    closeOrfree = -1;
                } else {
                    if (!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
                        flowCheck.setChecked(false);
                        Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    } else {
                        // Marks the shared-flow path before the ladder runs, so a later re-check
                        // of the same box is recognised.
                        closeOrfree = 1;
                        if (isShare()) {
                            wifishareset();
                        } else {
                            wifictrl();
                        }
                    }
                    // The label stays at the unticked size until a successful submit calls
                    // showFlowText with a positive amount.
                    flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
                }
            } else {
                // Unticking hides the editor, stores 0 as the shared amount and brings back the
                // default prompt.
                flowLayout.setVisibility(View.GONE);
                flowView.setVisibility(View.VISIBLE);

                SharedUtil.setShareFlow(SettingApActivity.this, 0);// 存储分享流量

                showFlowText(0);// 显示分享流量
            }
        } else if (buttonView == timeCheck) {
            // Recorded for both ticking and unticking, so the dialogs always act on the last
            // touched box.
            curCheck = timeCheck;
            if (isChecked) {// 选中定时
                if (closeOrfree == 2) {
                    if (isAuto()) {
                        autocloseset();
                    } else {
                        autoctrl();
                    }
                    closeOrfree = -1;
                } else {
                    if (!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
                        timeCheck.setChecked(false);
                        Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    } else {
                        closeOrfree = 2;
                        if (isAuto()) {
                            autocloseset();
                        } else {
                            autoctrl();
                        }
                    }

                }
            } else {// 关闭定时
                // Unticking cancels the schedule: timer paused, stored close time set to 0 so
                // initDate and mHandler see nothing pending, and LormedexApUtil told with 1.
                timeLayout.setVisibility(View.GONE);// 时间框消失
                timeView.setVisibility(View.VISIBLE);// 分割机展示
                timeText.setText(R.string.setting_time_text);// 提示字号为选择字号
                timeText.setTextColor(defaultColor);// 设置提示字号为默认颜色
                pauseTimer();// 暂停计时器

                SharedUtil.setTimingClose(SettingApActivity.this, 0L);// 设置原始超时时间为0
                LormedexApUtil.setTimerClose(SettingApActivity.this, 1);

                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
            }
        } else if (buttonView == notifiCheck) {
            // Only stores the preference; the box itself is restored from it in initDate.
            SharedUtil.setShowWifiAp(SettingApActivity.this, isChecked);// 设置是否显示通知栏
        }
    }

    private void payfor() {
        // Builds the purchase list dialog on the current usage records; cancelling it unticks the
        // box of the path btnWitch names.
        allListDialog = new AllListDialog(mContext, R.style.open_net_dialog);
        // Either record can be null after a GETLIST reply, so it is reloaded from PrefData before
        // the dialog receives it.
        if(wifi_Info == null){
            wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
        }
        if(close_Info == null){
            close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
        }
        allListDialog.setOnClick(this,wifi_Info, close_Info);
        allListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (btnWitch == 1) {
                    flowCheck.setChecked(false);
                } else if (btnWitch == 2) {
                    timeCheck.setChecked(false);
                }
            }
        });

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = allListDialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width before showing it.
        lp.width = display.getWidth(); // 设置宽度
        allListDialog.getWindow().setAttributes(lp);
        allListDialog.show();
    }

    /*** 显示流量大小 */
    private void showFlowText(float flow) {
        // Example: 50 renders as the prompt text, a pink "50" and "  M"; the float is cast to int,
        // so 12.7 would show as 12.
        if (flow > 0) {
            Spanned text = Html.fromHtml("<font color=\"#333333\" size=\"" + defaultSize + "\">"
                    + shareFlow + "</font> <font color=\"#ec3799\" size=\"" + timeSize + "\">" + (int) flow
                    + "</font><font color=\"#333333\" size=\"" + defaultSize + "\">" + "  M" + "</font>");// 计算分享流量的字体设置
            flowText.setText(text);
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

        } else {
            // Zero or a negative amount brings back the plain prompt in the default colour and the
            // unticked size.
            flowText.setText(R.string.setting_flow_text);// 控制分享流量，字体方式
            flowText.setTextColor(defaultColor);
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        }
    }

    /*** 设置定时关闭 */
    private void setShareTime(long currenTime, int hour, int minute) {
        // currenTime is the moment the button was pressed; hour and minute are the picked target.
        Date curDate = new Date(currenTime);
        curDate.setSeconds(0);

        // nextDate is the same object as curDate unless the target has to move to tomorrow.
        Date nextDate = curDate;

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(currenTime);
        // These locals hide the fields of the same name and hold the current clock, not the picked
        // time.
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);// 当前的小时
        int mMinute = mCalendar.get(Calendar.MINUTE);// 当前的分钟

        // Example: at 22:40:30 a target of 22:45 stays today, giving 270,000 ms and an accepted
        // time; a target of 22:41 gives 30,000 ms and the failure toast.
        if (hour < mHour || (hour == mHour && minute < mMinute)) {
            long time = currenTime + DAY_OF_MILLISECOND;
            nextDate = new Date(time);
        }
        nextDate.setHours(hour);// 设置小时
        nextDate.setMinutes(minute);// 设置分钟
        nextDate.setSeconds(0);// 设置秒数

        long settime = nextDate.getTime();// 结束时间

        long interval = settime - currenTime;// 时间间隔
        // Only a target more than one minute away is stored, shown and charged.
        if (interval > 60 * 1000) {
            isCanClose = true;
            LormedexApUtil.setTimerClose(SettingApActivity.this, 0);
            SharedUtil.setTimingClose(SettingApActivity.this, settime);// 存储定时关闭时间

            setTimeText(interval);// 显示时间
            timeLayout.setVisibility(View.GONE);// 设置设置框消失
            timeView.setVisibility(View.VISIBLE);// 设置view展示
            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT).show();

            // The use is charged only after the time has been accepted and stored.
            updateMonthFree();

            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        } else {
            Toast.makeText(SettingApActivity.this, R.string.setting_time_fail, Toast.LENGTH_SHORT).show();
        }
    }



    /*** 扣除定时关闭的购买次数或累计免费次数 */
    private void updateMonthFree() {
        // Same charging rule as the shared-flow submit, on close_Info with push kind 2: a bought
        // use is spent, a free use is counted up to 2, a package charges nothing.
        if (!month & buy) {
            close_Info.wifibuynum = close_Info.wifibuynum - 1;
            updateNumber();
            PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread() {
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }.start();
        } else if (month & !buy) {
            if (close_Info.wififreenum < 2) {
                close_Info.wififreenum = close_Info.wififreenum + 1;
            }
            // Two free uses open the next-month window, e.g. on 15 March it runs from 1 April
            // 00:00:00 to 30 April 23:59:59.
            if (close_Info.wififreenum >= 2) {
                // 下月初开始到下月末结束的免费时间
                Date dateCur = new Date();
                int currentMonth = dateCur.getMonth();
                dateCur.setDate(1);
                dateCur.setHours(0);
                dateCur.setMinutes(0);
                dateCur.setSeconds(0);
                // The day was already set to 1, so advancing the month cannot skip a short month.
                dateCur.setMonth(currentMonth + 1);
                close_Info.monthfree_nextstartime = dateCur.getTime();
                Date lastmothfree = new Date();
                int mm = lastmothfree.getMonth();
                // Two months forward and day 0 gives the last day of the following month.
                lastmothfree.setMonth(mm + 2);
                lastmothfree.setDate(0);
                lastmothfree.setHours(23);
                lastmothfree.setMinutes(59);
                lastmothfree.setSeconds(59);
                close_Info.monthfree_nextendtime = lastmothfree.getTime();
            }
            updateNumber();
            PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread() {
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }.start();

        }
    }

    /*** 设置时间提示内容 */
    private void setTimeText(long time) {
        LogUtils.LOGI(TAG, "==setTimeText==");
        // Nothing is drawn while the box is unticked, so a tick arriving after cancellation cannot
        // bring the countdown back.
        if (timeCheck.isChecked()) {
            // Integer division truncates, e.g. 9,000,000 ms is 150 minutes, 2 hours 30 minutes,
            // while 59,999 ms is 0 minutes.
            long interval = (time / 1000 / 60);// 计算时间间隔-分钟
            int hour = (int) (interval / 60);// 计算小时
            int minute = (int) (interval % 60);// 计算分钟

            // One hour or more shows both numbers; under an hour only the minutes; under a minute
            // falls to the last branch.
            if (hour > 0) {
                Spanned text = Html.fromHtml("<font color=\"#333333\" size=\"" + defaultSize + "\">"
                        + starTimeStr + "</font> <font color=\"#ec3799\" size=\"" + timeSize + "\">" + hour
                        + "</font><font color=\"#333333\" size=\"" + defaultSize + "\">" + midTimeStr
                        + "</font><font color=\"#ec3799\" size=\"" + timeSize + "\">" + minute
                        + "</font><font color=\"#333333\" size=\"" + defaultSize + "\">" + endTimeStr
                        + "</font>");
                timeText.setText(text);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            } else if (minute > 0) {
                Spanned text = Html.fromHtml("<font color=\"#333333\" size=\"" + defaultSize + "\">"
                        + starTimeStr + "</font><font color=\"#ec3799\" size=\"" + timeSize + "\">"
                        + minute + "</font><font color=\"#333333\" size=\"" + defaultSize + "\">"
                        + endTimeStr + "</font>");
                timeText.setText(text);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            } else {
                // A positive remainder under a minute after a real set shows the "shortly" text;
                // otherwise the prompt to choose a time is shown at the unticked size.
                if (time > 0 && isCanClose) {
                    timeText.setText(R.string.setting_shortly_time);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
                } else {
                    timeText.setText(R.string.setting_close_time);
                    timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
                }
                timeText.setTextColor(defaultColor);

            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Only clears the flag; the thread finishes its current sleep and then waits on syncToken.
        pauseTimer();// 暂停计时
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Restarts the countdown only if timeCheck is ticked and it is not already timing.
        starTimer();// 开始计时
    }

    @Override
    protected void onDestroy() {
        // isRun is cleared and the lock notified so a waiting thread leaves its loop; a thread in
        // its sleep leaves once the sleep ends, at most 15 seconds later.
        if (isThread) {
            isRun = false;
            isTiming = false;
            synchronized (syncToken) {
                syncToken.notify();// 唤醒线程使其退出
            }
            isThread = false;
        }
        super.onDestroy();
    }

    /*** 开始计时 */
    private void starTimer() {
        // Sets the flag and wakes the thread if it is waiting; the thread itself is created only
        // by timer(), which showAutoCloseSet calls.
        if (!isTiming && timeCheck.isChecked()) {
            isTiming = true;
            synchronized (syncToken) {
                syncToken.notify();
            }
        }
    }

    /*** 暂停计时 */
    private void pauseTimer() {
        isTiming = false;
    }

    /*** 开启工作线程，计时时定期刷新剩余时间，暂停时等待唤醒 */
    private void timer() {
        // isThread keeps repeated calls from starting a second worker.
        if (!isThread) {
            isThread = true;
            new Thread() {
                @Override
                public void run() {
                    // While timing, a refresh is posted straight away and then every 15 seconds;
                    // otherwise the thread waits on syncToken until starTimer or onDestroy
                    // notifies.
                    while (isRun) {
                        try {
                            if (isTiming) {
                                mHandler.sendEmptyMessage(REFRESH_SHOW_TIME);
                                Thread.sleep(TIMER_SPACE_TIME);
                                continue;
                            }
                            synchronized (syncToken) {
                                LogUtils.LOGW(TAG, "syncToken.wait()");
                                // The flags are checked again inside the lock, so a change made
                                // before the lock was taken skips the wait.
                                if (!isTiming && isRun) {
                                    syncToken.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interruption is only logged; the loop goes on and checks isRun
                            // again.
                            LogUtils.LOGE(TAG, "==deviceQuery==InterruptedException==" + e.getMessage());
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 更新进度条
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SHOW_TIME: {
                    // The remaining time is recomputed from the stored close time on every tick,
                    // so pauses never make the display drift.
                    long seTime = SharedUtil.getTimingClose(SettingApActivity.this);// 获取设置时间截
                    long time = seTime - System.currentTimeMillis();// 获取设置之间和当前系统时间间隔
                    if (time > 0) {
                        setTimeText(time);// timeText设置间隔时间

                    } else {
                        // On expiry, unticking the box runs the cancel branch of onCheckedChanged,
                        // which also pauses the timer; without isCanClose the tick only logs and
                        // timing goes on.
                        if (isCanClose) {
                            timeCheck.setChecked(false);
                        }
                        LogUtils.LOGE(TAG, "==REFRESH_SHOW_TIME==");
                    }
                }
                break;

                case GETSTATE_share:
                    // A server answer of 1 marks isSDK and opens the purchase dialog; any other
                    // value opens the flow editor directly.
                    if (msg.arg1 == 1) {
                        isSDK = true;
                        btnWitch = 1;
                        showComfirem();
                    } else {
                        showShareFreeSet();
                    }
                    break;

                case GETSTATE:
                    // Same handling for the scheduled-close path, with btnWitch 2 and the time
                    // editor.
                    if (msg.arg1 == 1) {
                        isSDK = true;
                        btnWitch = 2;
                        showComfirem();
                    } else {
                        showAutoCloseSet();
                    }

                    break;

                case GETLIST:
                    // Entries with atype 1 replace wifi_Info and entries with atype 2 replace
                    // close_Info, each saved under its key; a type absent from the list keeps its
                    // current record.
                    ArrayList<Wifi_Close_Info> list = (ArrayList<Wifi_Close_Info>) msg.getData().getSerializable("list");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).atype == 1) {
                                wifi_Info = null;
                                wifi_Info = list.get(i);
                                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            }
                            if (list.get(i).atype == 2) {
                                close_Info = null;
                                close_Info = list.get(i);
                                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                            }
                        }
                        if (wifi_Info == null) {
                            wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
                        }
                        if (close_Info == null) {
                            close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
                        }
                    } else {
                        wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
                        close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
                    }

                    updateNumber();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable runCtrlSDK = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread; the ctrlSdk result is carried in arg1 to the GETSTATE
            // branch.
            Message msg = new Message();
            msg.what = GETSTATE;
            int value = HttpDownUtil.ctrlSdk(mContext);
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        }
    };
    Runnable runCtrlSDK_share = new Runnable() {
        @Override
        public void run() {
            // Same query, tagged GETSTATE_share so mHandler opens the shared-flow editor or the
            // dialog.
            Message msg = new Message();
            msg.what = GETSTATE_share;
            int value = HttpDownUtil.ctrlSdk(mContext);
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        }
    };

    Runnable runList = new Runnable() {
        @Override
        public void run() {
            // The list is wrapped as a Serializable in a Bundle and handed to the GETLIST branch
            // on the main thread.
            ArrayList<Wifi_Close_Info> list = HttpDownUtil.getInfos(mContext);
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putSerializable("list", list);
            msg.setData(bun);
            msg.what = GETLIST;
            mHandler.sendMessage(msg);
        }
    };
    Runnable updateInfoClose=new Runnable() {
        @Override
        public void run() {
            // Pushes close_Info with kind 2, the same call the inline threads make for the
            // scheduled-close record.
            HttpDownUtil.updateInfo(close_Info,mContext, 2);
        }
    };

    /*** 设置分享流量 */
    private void showShareFreeSet() {
        // Opens the editor; the last used amount is filled in only when the field is empty and
        // that amount is positive, so text the user already typed is kept.
        flowLayout.setVisibility(View.VISIBLE);
        flowView.setVisibility(View.GONE);
        String flowStr = flowEdit.getText().toString();

        if (!StringUtil.isNotNull(flowStr)) {
            int flow = SharedUtil.getLastFlow(SettingApActivity.this);
            if (flow > 0) {
                flowEdit.setText(String.valueOf(flow));
            }
        }
    }

    /*** 设置定时关闭 */
    private void showAutoCloseSet() {
        // Cleared until a time is actually set, so a missing or expired stored time shows the
        // prompt instead of unticking the box.
        isCanClose = false;
        Calendar mCalendar = Calendar.getInstance();
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        timeText.setText(R.string.setting_close_time);
        timeText.setTextColor(defaultColor);

        // The picker starts at the current time.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timeLayout.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);

        // Starts the worker thread on first use and then wakes it so the countdown begins
        // refreshing.
        timer();// 开启工作线程

        starTimer();// 开始计时
    }



    private void showSuccessDialog() {
        final WifiSuccessDialog successDialog = new WifiSuccessDialog(mContext, R.style.open_net_dialog);
        successDialog.getWindow().setWindowAnimations(R.style.share_dialog_sty);
        successDialog.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // 0 just clears the flag; 1 and 2 tick the matching box again, which re-enters
                // onCheckedChanged with closeOrfree already matching.
                switch (closeOrfree) {
                    case 0:
                        closeOrfree = -1;
                        break;
                    case 1:
                        flowCheck.setChecked(true);
                        break;
                    case 2:
                        timeCheck.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = successDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        successDialog.getWindow().setAttributes(lp);
        successDialog.show();
    }

    //更新买完wifi和auto闭净流量get次数
    private void updateWifiClosesSuccess() {
        if (wifi_Info == null) {
            wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
        }
        if (close_Info == null) {
            close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
        }

        // Last second of the current month: a month is added and day 0 then steps back, e.g. 15
        // March gives 31 March 23:59:59.
        Date currentMonthEnd = new Date();//本月末
        currentMonthEnd.setHours(23);
        currentMonthEnd.setMinutes(59);
        currentMonthEnd.setSeconds(59);
        currentMonthEnd.setMonth(currentMonthEnd.getMonth() + 1);
        currentMonthEnd.setDate(0);
        Date nextStart  = new Date();//下月初
        int m = nextStart.getMonth();
        nextStart.setDate(1);
        nextStart.setHours(0);
        nextStart.setMinutes(0);
        nextStart.setSeconds(0);
        nextStart.setMonth(m + 1);
        Date nextEnd = new Date();//下月末
        int mm = nextEnd.getMonth();
        nextEnd.setMonth(mm + 2);
        nextEnd.setDate(0);
        nextEnd.setHours(23);
        nextEnd.setMinutes(59);
        nextEnd.setSeconds(59);

        // Kinds 1, 3, 5 and 9 add 30, 80, 200 and 10 bought uses to wifi_Info; kinds 2, 4, 6 and
        // 10 add the same to close_Info; kind 7 starts doubleBao on both until the end of this
        // month; any other value changes nothing.
        switch (type) {
            case 1:
                wifi_Info.wifibuynum = wifi_Info.wifibuynum + 30;
                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }.start();
                break;
            case 2:
                close_Info.wifibuynum = close_Info.wifibuynum + 30;
                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }.start();
                break;
            case 3:
                wifi_Info.wifibuynum = wifi_Info.wifibuynum + 80;
                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }.start();
                break;
            case 4:
                close_Info.wifibuynum = close_Info.wifibuynum + 80;
                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }.start();
                break;
            case 5:
                wifi_Info.wifibuynum = wifi_Info.wifibuynum + 200;
                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }.start();
                break;
            case 6:
                close_Info.wifibuynum = close_Info.wifibuynum + 200;
                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }.start();
                break;
            case 7:
                // Both records get the package flag and the same end time, are saved, and are
                // pushed together with kind 3.
                wifi_Info.doubleBao = true;
                close_Info.doubleBao = true;
                close_Info.doubleBao_endTime = currentMonthEnd.getTime();
                wifi_Info.doubleBao_endTime = currentMonthEnd.getTime();
                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 3);
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 3);
                    }
                }.start();
                break;
            case 9:
                wifi_Info.wifibuynum = wifi_Info.wifibuynum + 10;
                PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }.start();
                break;
            case 10:
                close_Info.wifibuynum = close_Info.wifibuynum + 10;
                PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread() {
                    @Override
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }.start();
                break;
            default:
                break;
        }
        // Refreshes the labels from whatever the purchase changed.
        updateNumber();
    }

    //是否可以重置并重新使用免费闭净流量
    private void autocloseset() {
        // Ladder for the scheduled-close path; the first matching rung opens the editor and sets
        // month and buy, which updateMonthFree reads only later at submit.
        if (close_Info == null) {
            close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
        }
        btnWitch = 2;
        long curTime = new Date().getTime();//当前时间
        Long monthautoCloseStart = close_Info.monthfree_nextstartime;
        Long monthautoCloseEnd = close_Info.monthfree_nextendtime;
        boolean doubleBao = close_Info.doubleBao;
        // An active doubleBao or month package opens the editor with both flags false, so no use
        // is charged.
        if (curTime < close_Info.doubleBao_endTime & doubleBao) {
            showAutoCloseSet();
            buy = false;
            month = false;
        } else if (close_Info.isMonthBao & curTime < close_Info.monthBao_endTime) {
            showAutoCloseSet();
            buy = false;
            month = false;
        }
        // 免费次数未用完或未设置下月免费开始时间：使用免费次数，显示定时设置框
        else if (close_Info.wififreenum < 2 | monthautoCloseStart==0) {
            showAutoCloseSet();
            buy = false;
            month = true;
        }
        // 免费次数用完但处于免费时间内：重置免费次数并同步服务器，显示定时设置框
        else if (close_Info.wififreenum >= 2 & monthautoCloseStart<=curTime & curTime<=monthautoCloseEnd) {
            // Inside the window the free count goes back to 0 and is saved and pushed before the
            // editor opens.
            close_Info.wififreenum = 0;
            PrefData.getInstance().saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread() {
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }.start();
            showAutoCloseSet();
            buy = false;
            month = true;

        }
        // 还有购买的次数：使用购买次数，显示定时设置框
        else if (close_Info.wifibuynum  > 0) {
            showAutoCloseSet();
            buy = true;
            month = false;
        }
        // 没有可用次数：显示购买弹出框
        else {
            // Nothing available: the purchase dialog opens, and month and buy keep their earlier
            // values.
            showComfirem();
        }
    }

    //是否可以重置并重新使用免费闭净流量
    private void wifishareset( ) {
        // Same ladder as autocloseset, on wifi_Info, opening the flow editor and pushing with kind
        // 1.
        if(wifi_Info == null){
            wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
        }

        btnWitch = 1;
        long curTime = new Date().getTime();//当前时间
        Long monthFreeStart = wifi_Info.monthfree_nextstartime;
        Long monthFreeEnd = wifi_Info.monthfree_nextendtime;
        boolean doubleBao = wifi_Info.doubleBao;
        if (curTime < wifi_Info.doubleBao_endTime & doubleBao) {
            showShareFreeSet();
            buy = false;
            month = false;
        } else if (wifi_Info.isMonthBao & curTime < wifi_Info.monthBao_endTime) {
            showShareFreeSet();
            buy = false;
            month = false;
        }
        // 免费次数未用完或未设置下月免费开始时间：使用免费次数，显示流量设置框
        else if (monthFreeStart == 0| wifi_Info.wififreenum < 2) {
            buy = false;
            month = true;
            showShareFreeSet();
        }
        // 免费次数用完但处于免费时间内：重置免费次数并同步服务器，显示流量设置框
        else if (wifi_Info.wififreenum >= 2 & curTime>=monthFreeStart & curTime<=monthFreeEnd) {
            // A new window resets the free count to 0, e.g. two uses in March then a tick on 3
            // April within 1 to 30 April makes two free uses available again.
            wifi_Info.wififreenum = 0;
            PrefData.getInstance().saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
            buy = false;
            month = true;
            showShareFreeSet();
            new Thread() {
                @Override
                public void run() {
                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                }
            }.start();
        }
        // 还有购买的次数：使用购买次数，显示流量设置框
        else if (wifi_Info.wifibuynum > 0) {
            showShareFreeSet();
            buy = true;
            month = false;
        }
        // 没有可用次数：显示购买弹出框
        else {
            // Nothing available: the purchase dialog opens; btnWitch is already 1 for the cancel
            // handling.
            showComfirem();
        }
    }

    /*** 开启或者购买弹出框 */
    private void showComfirem() {
        // The dialog is built and sized to the display width only once; later calls just replace
        // the listener and show it again.
        if (confirmDialog == null) {
            confirmDialog = new WifiConfirmDialog(mContext, R.style.open_net_dialog);
            Window dialogWindow = confirmDialog.getWindow();
            WindowManager windowManager = getWindowManager();
            dialogWindow.setWindowAnimations(R.style.share_dialog_sty);
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            confirmDialog.getWindow().setAttributes(lp);
        }

        confirmDialog.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.wifi_go:
                        confirmDialog.dismiss();
                        // Opens the purchase screen with request code 0; the result comes back in
                        // onActivityResult.
                        startActivityForResult(new Intent(SettingApActivity.this, ChoseFlowActivity.class),0);
                        break;

                    case R.id.wifi_guess:
                        confirmDialog.dismiss();
                        // Unticking runs onCheckedChanged, which clears the stored flow amount or
                        // cancels the scheduled close.
                        if (curCheck != null && curCheck.isChecked()) {
                            curCheck.setChecked(false);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        confirmDialog.show();
    }

    /*** 购买成功弹窗 */
    public void showBuyAgain(String textPromat) {
        // The prompt text is applied only when the dialog is first built; later calls show it with
        // the text from that first call.
        if (wifiAgainBuyDialg == null) {
            wifiAgainBuyDialg = new WifiAgainBuyDialog(mContext, R.style.open_net_dialog);
            TextView tv = (TextView) wifiAgainBuyDialg.findViewById(R.id.text_promat);
            tv.setText(textPromat);
            Window dialogWindow = wifiAgainBuyDialg.getWindow();
            WindowManager windowManager = getWindowManager();
            dialogWindow.setWindowAnimations(R.style.share_dialog_sty);
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = wifiAgainBuyDialg.getWindow().getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            wifiAgainBuyDialg.getWindow().setAttributes(lp);
        }
        wifiAgainBuyDialg.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.wifi_go:
                        wifiAgainBuyDialg.dismiss();
                        startActivityForResult(new Intent(SettingApActivity.this, ChoseFlowActivity.class),0);
                        break;

                    case R.id.wifi_guess:
                        wifiAgainBuyDialg.dismiss();
                        if (curCheck != null && curCheck.isChecked()) {
                            curCheck.setChecked(false);
                        }
                        break;
                    case  R.id.wifi_flow:
                        wifiAgainBuyDialg.dismiss();
                        // The third button opens FlowActionActivity without waiting for a result.
                        startActivity(new Intent(mContext, FlowActionActivity.class));
                        break;

                    default:
                        break;
                }
            }
        });
        wifiAgainBuyDialg.show();
    }

    //共享流量此时是否可用（包月、免费次数或购买次数）
    private boolean isShare() {
        // Same ladder as wifishareset but without side effects: true when a package, a free use,
        // an open free window or a bought use is available, otherwise false.
        boolean canUse = false;
        if(wifi_Info == null){
            wifi_Info = PrefData.getInstance().readFreeClose(mContext, "sharewifi" + imsi);
        }
        long curTime = new Date().getTime();//当前时间
        Long monthFreeStart = wifi_Info.monthfree_nextstartime;
        Long monthFreeEnd = wifi_Info.monthfree_nextendtime;
        boolean doubleBao = wifi_Info.doubleBao;
        if (curTime < wifi_Info.doubleBao_endTime & doubleBao) {
            return  true;
        } else if (wifi_Info.isMonthBao & curTime < wifi_Info.monthBao_endTime) {
            return  true;
        }
        // 免费次数未用完或未设置下月免费开始时间
        else if (monthFreeStart==0 | wifi_Info.wififreenum < 2) {
            return  true;
        }
        // 免费次数用完但处于免费时间内
        else if (wifi_Info.wififreenum >= 2 & curTime>=monthFreeStart & curTime<=monthFreeEnd) {
            return  true;
        }
        // 还有购买的次数
        else if (wifi_Info.wifibuynum > 0) {
            return  true;
        }
        // 没有可用次数
        else {
            return canUse;
        }
    }
    //定时关闭此时是否可用（包月、免费次数或购买次数）
    private boolean isAuto() {
        // Same check as isShare on close_Info, matching the rungs of autocloseset.
        boolean canUse = false;
        if(close_Info == null){
             close_Info = PrefData.getInstance().readFreeClose(mContext, "closeauto" + imsi);
        }
        long curTime = new Date().getTime();//当前时间
        Long monthautoCloseStart = close_Info.monthfree_nextstartime;
        Long monthautoCloseEnd = close_Info.monthfree_nextendtime;
        boolean doubleBao = close_Info.doubleBao;
        if (curTime < close_Info.doubleBao_endTime & doubleBao) {
            return true;
        } else if (close_Info.isMonthBao & curTime < close_Info.monthBao_endTime) {
            return true;
        }
        // 免费次数未用完或未设置下月免费开始时间
        else if (close_Info.wififreenum < 2 | monthautoCloseStart==0) {
            return true;
        }
        // 免费次数用完但处于免费时间内
        else if (close_Info.wififreenum >= 2 & monthautoCloseStart<=curTime & curTime<=monthautoCloseEnd) {
            return true;
        }
        // 还有购买的次数
        else if (close_Info.wifibuynum > 0) {
            return true;
        }
        // 没有可用次数
        else {
            return canUse;
        }
    }


    public void setChoseDialog() {
        // A non-cancelable prompt, so only its two buttons close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("WiFi共享精灵提醒您：") // 标题
                .setMessage("可使用次数不足.赶快点击购买次数，现在购买更有移动流量包赠送！")
                .setPositiveButton("点击购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The width is set on a copy of the activity window's attributes and applied to the dialog
        // window after show.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        AlertDialog ad = dialog.show();// 显示
        ad.getWindow().setAttributes(lp);
    }

    //支付成功回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 is handled; the purchase kind comes from the extra whose key is
        // that code as text, and a missing extra gives 0, which adds nothing.
        if (resultCode == 1001) {
            type = data.getIntExtra(String.valueOf(resultCode), 0);
            // A result extra of 1 picks the first message and anything else the second; the counts
            // are updated in either case.
            if(data.getIntExtra("result",0) == 1){
                String str = mContext.getResources().getString(R.string.wifi_comfirem_message2);
                showBuyAgain(str);
            }else{
                String str = mContext.getResources().getString(R.string.wifi_comfirem_message3);
                showBuyAgain(str);
            }
            updateWifiClosesSuccess();
        }

    }
}
