/*
 * Runs the "more" screen, whose rows open other screens, share an invite, rate the app, or check
 * for a new version. Every click goes through one onClick that compares the view with the fields
 * filled by initView, so initView must run before registerListener. A version check runs
 * upgradeHttp, which records the mode, may show a cancelable progress dialog, and starts
 * UpgradeHandler on a new thread. Its listener passes the result to upgradeLogic, which shows an
 * UpgradeDialog, starts a download or shows a toast. isUpgradeing, upgradeModel and
 * progressUpgradeDialog are shared by the click path, the dialog's cancel listener and that
 * listener.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.handler.UpgradeHandler;
import com.lantalix.fd.common.helper.DataHandler;
import com.lantalix.fd.common.interfaces.OnDataRetrieveListener;
import com.lantalix.fd.dialog.UpgradeDialog;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.service.TxNetworkService;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.TxNetworkUtil;

public class MoreActivityOLD extends Activity implements View.OnClickListener {
    private static final String TAG = MoreActivityOLD.class.getSimpleName();
    /**
     * Mode of the latest upgradeHttp call. Mode 2 shows the progress dialog and toasts, mode 1
     * only shows the update dialog, and mode 3 starts the download without any dialog. This screen
     * only ever passes 2.
     */
    private int upgradeModel;

    /**
     * 正在升级
     */
    private boolean isUpgradeing = false;
    /**
     * Replaced by each showUpgrade call and kept so the result paths and onDestroy can dismiss
     * whichever dialog is current.
     */
    private ProgressDialog progressUpgradeDialog;

    /**
     * 顶部左侧返回按钮
     */
    private ImageView backBtn = null;
    /**
     * 顶部标题内容
     */
    private TextView more_title = null;

    /** 邀请好友 */
    private LinearLayout more_invite = null;

    private LinearLayout more_share = null;

    private LinearLayout more_version = null;

    /** 好评支持 */
    private LinearLayout more_score = null;

    private LinearLayout more_feedback = null;

    private LinearLayout more_question = null;

    private LinearLayout more_about = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the ApplicationPool list, which upgradeHttp clears when a forced
        // update is already downloading.
        ApplicationPool.getInstance().addActivity(this);
        // 设置界面
        setContentView(R.layout.activity_more);
        // 初始化
        initView();
        // 注册监听
        registerListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        more_title = (TextView) findViewById(R.id.title_text);
        more_invite = (LinearLayout) findViewById(R.id.more_invite);
        more_share = (LinearLayout) findViewById(R.id.more_share);
        more_version = (LinearLayout) findViewById(R.id.more_version);
        more_score = (LinearLayout) findViewById(R.id.more_score);
        more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
        more_question = (LinearLayout) findViewById(R.id.more_question);
        more_about = (LinearLayout) findViewById(R.id.more_about);

        more_title.setText(getString(R.string.more_title));

    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // Runs after initView. If the layout lacked one of these ids, its field would be null and
        // this would throw a NullPointerException.
        more_invite.setOnClickListener(this);
        more_share.setOnClickListener(this);
        more_version.setOnClickListener(this);
        more_score.setOnClickListener(this);
        more_feedback.setOnClickListener(this);
        more_about.setOnClickListener(this);
        more_question.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that may still be showing before the activity goes away.
        dismissUpgrade();
        super.onDestroy();
    }

    /**
     * Matches by reference against the fields from initView. A view that is none of them does
     * nothing.
     */
    @Override
    public void onClick(View v) {

        /*
         * 邀请好友
		 */
        if (v == more_invite) {
            invite();
        }
        /*
         * 分享应用
		 */
        else if (v == more_share) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);
        }
        /*
         * 升级版本
		 */
        else if (v == more_version) {
            TxNetworkService service = TxNetworkService.getInstance();
            // While a download is running the user only gets a toast. No new check is started.
            if (service != null && service.isDownLoading()) {
                Toast.makeText(
                        this,
                        getText(R.string.new_verion_downloading_title),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Mode 2 is the interactive check: progress dialog, plus toasts for no network, no
                // newer version and a failed request.
                upgradeHttp(2);
            }
        }
        /*
         * 五星支持
		 */
        else if (v == more_score) {
            TxNetworkUtil.asWeScore(this);
        }
        /*
         * 意见反馈
		 */
        else if (v == more_feedback) {
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivity(feedbackIntent);
        }
        /*
         * 关于我们
		 */
        else if (v == more_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        }
        /*
		 * 常见问题
		 */
        else if (v == more_question) {
            Intent intentAgreement = new Intent();
            intentAgreement.putExtra(ConstantPool.QUESTIONURL, ConstantPool.DEFAULT_QUESTION_URL);
            intentAgreement.setClass(this, QuestionActivity.class);
            startActivity(intentAgreement);
        }
        /*
         * 点击返回按钮
		 */
        else if (v == backBtn) {
            finish();
        }
    }

    private void invite() {
        // createChooser makes the picker appear every time, even if the user has set a default app
        // for sharing text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message)
                + "http://www.appsite.example");
        intent.setType("text/plain");//纯文本
        startActivity(Intent.createChooser(intent, getString(R.string.invite)));
    }

    /**
     * 显示升级窗口
     */
    private void showUpgrade() {
        // Dismisses any previous dialog first, so a repeated call from the isUpgradeing branch
        // does not stack a second dialog.
        dismissUpgrade();
        // The two trues make the dialog indeterminate and cancelable, so the back key fires the
        // cancel listener below.
        progressUpgradeDialog = ProgressDialog.show(this,
                getText(R.string.wifi_connect_hint),
                getText(R.string.version_upgrade_checking), true, true);
        progressUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the flag lets the next tap start a fresh request. Nothing here stops
                // the worker thread already started.
                isUpgradeing = false;
                progressUpgradeDialog.dismiss();
                LogUtils.LOGE(TAG, "===progressUpgradeDialog.dismiss()===");
            }
        });
    }

    /**
     * 隐藏显示窗口
     */
    private void dismissUpgrade() {
        if (progressUpgradeDialog != null) {
            progressUpgradeDialog.dismiss();
        }
    }

    private void upgradeHttp(int flag) {
        this.upgradeModel = flag;
        TxNetworkService service = TxNetworkService.getInstance();
        // Branch order matters: a running download comes first, then a check already in progress,
        // then connectivity. Only the last branch starts a request.
        if (service != null && service.isDownLoading()) {
            int forceUpd = SharedUtil.getSoftUpdate(this).getForceUpd();
            if (forceUpd == 1) {
                ApplicationPool.getInstance().clearActivity();
            }

        } else if (isUpgradeing) {
            // A check is already running, so no second thread is started. Mode 2 only shows the
            // progress dialog again.
            if (upgradeModel == 2) {
                showUpgrade();
            }

        } else if (!TxNetworkUtil.isNetConnected(this)) {
            // Without a connection only mode 2 warns the user; the other modes return silently.
            if (flag == 2) {
                Toast.makeText(this, R.string.setting_error_net_str, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Set before the thread starts, so a quick second tap lands in the isUpgradeing branch
            // instead of starting another request.
            isUpgradeing = true;
            if (upgradeModel == 2) {
                showUpgrade();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UpgradeHandler upHandler = new UpgradeHandler(MoreActivityOLD.this);
                    upHandler.setOnDataRetrieveListener(new OnDataRetrieveListener() {
                        @Override
                        public void onDataRetrieve(DataHandler dataHandler,
                                                   int resultCode, Object data) {
                            upgradeLogic(data, resultCode);
                            // Cleared only after upgradeLogic returns, so a tap during result
                            // handling still counts as a check in progress.
                            isUpgradeing = false;
                        }
                    });
                    upHandler.startNetWork();

                }
            }).start();
        }
    }

    /**
     * 处理升级接口的返回
     */
    private void upgradeLogic(Object data, int resultCode) {
        // GET_UPDATE_KEY_OK carries the reply as a String and GET_UPDATE_KEY_ERROR marks a failed
        // request. Any other code is ignored and no dialog is dismissed.
        LogUtils.putLog(this, "===upgradeLogic===" + "升级接口的返回:" + data);
        switch (resultCode) {
            case ConstantPool.GET_UPDATE_KEY_OK: {
                // The cast assumes this code always delivers a String.
                String jsonStr = (String) data;
                // A null result skips the update path and falls through to the up-to-date toast.
                Software software = UpgradeHandler.upgradeParse(jsonStr);
                if (software != null) {
                    // 有新版本则更新
                    boolean isInit = TxNetworkUtil.isInitVersion(this, software);
                    if (isInit) {
                        // The progress dialog is dismissed first, so it does not cover the update
                        // dialog.
                        if (upgradeModel == 2) {
                            dismissUpgrade();
                        }
                        if (upgradeModel == 2 || upgradeModel == 1) {
                            // 是否强制升级,1为强制更新,其他为可选更新
                            int forceUpd = software.getForceUpd();
                            // For example, forceUpd 1 uses the three-argument UpgradeDialog; 0 or
                            // any other value uses the two-argument one.
                            if (forceUpd == 1) {
                                // 强制升级
                                new UpgradeDialog(this, software, forceUpd).show();
                            } else {
                                // 可选升级
                                new UpgradeDialog(this, software).show();
                            }

                        } else if (upgradeModel == 3) {
                            // Mode 3 shows no dialog and starts the download service directly,
                            // passing false.
                            TxNetworkUtil.startDownApkService(this, software, false);
                        }
                        return;
                    }
                }
                // Reached when parsing gave null or isInitVersion returned false. In mode 2 this
                // tells the user the installed version is current.
                if (upgradeModel == 2) {
                    dismissUpgrade();
                    Toast.makeText(this, R.string.version_best_news, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case ConstantPool.GET_UPDATE_KEY_ERROR: {
                // A failed request is reported only in mode 2; modes 1 and 3 fail silently.
                if (upgradeModel == 2) {
                    dismissUpgrade();
                    Toast.makeText(this, R.string.wifi_details_http_fail, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
}
