/*
 * Shows the More screen: entries that open other screens, share an invite, rate the app or check
 * for a newer version, above an auto-scrolling image banner. The banner list loads on a background
 * thread. The handler then adds one indicator dot per image, moves the pager to a page that maps
 * to the first image, and starts a thread that asks every five seconds for a one-page advance.
 * Pager callbacks pause that advance while the user drags. The version check shows a cancellable
 * progress dialog and compares server and local version numbers on a thread. The handler turns the
 * outcome into a toast or an update prompt.
 */
package com.lantalix.fd.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.fd.R;
import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.http.HttpDownUtil;
import com.lantalix.fd.infos.BannerBean;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.service.TxNetworkService;
import com.lantalix.fd.service.UpdateService;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.TxNetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多主页面
 */

@SuppressWarnings("all")
public class MoreActivity extends Activity implements View.OnClickListener {
    /**
     * Set by upgradeHttp and cleared only when the progress dialog is cancelled. The handler reads
     * it to decide whether a check result still counts.
     */
    private boolean isUpgradeing = false;
    private ImageView backBtn = null;
    private TextView more_title = null;
    private LinearLayout more_invite = null;
    private LinearLayout more_share = null;
    private LinearLayout more_version = null;
    private LinearLayout more_score = null;
    private LinearLayout more_feedback = null;
    private LinearLayout more_question = null;
    private LinearLayout more_about = null;

    private static final String TAG = MoreActivity.class.getSimpleName();

    private ViewPager mBannerViewPager;
    private LinearLayout mIndicatorLayout;
    private Context mContext;
    private List<BannerBean> bannerBeen;
    private bannerAdapter bannerAdapter;
    private ProgressDialog progressUpgradeDialog;
    private int upgradeModel;
    /**
     * Index of the currently highlighted indicator dot. It starts at 0 and always lies below
     * imageUrls' size once set by onPageSelected.
     */
    private int lastPagerPos;
    /**
     * Auto-scroll thread, the only reference onDestroy uses to stop the advance loop.
     */
    private Thread bannerThread;

    protected static final int ERROR = 1;
    /**
     * What values sent by the check thread in upgradeHttp.
     */
    protected static final int NO_UPDETA = 2;
    public static final int UPDATETIP = 3;

    /**
     * 更新到主UI
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 666 means banner URLs are loaded; 777 advances the pager by one page.
            // A version check result is dropped once the check was cancelled or the screen left.
            if ((msg.what == NO_UPDETA || msg.what == UPDATETIP) && (!isUpgradeing || isFinishing())) {
                return;
            }
            switch (msg.what) {
                case NO_UPDETA:
                    dismissUpgrade();
                    Toast.makeText(MoreActivity.this,
                            R.string.version_best_news, Toast.LENGTH_SHORT).show();
                    break;
                case UPDATETIP:
                    dismissUpgrade();
                    showUpdataDialog();
                    break;
                case 666:
                    // One dot per URL, so a dot's child index equals position % imageUrls.size()
                    // in onPageSelected.
                    for (int i = 0; i < imageUrls.size(); i++) {
                        mIndicatorLayout.addView(getIndicatorView());
                    }
                    // Live pages are instantiated again, now with URLs available, so they get
                    // images.
                    bannerAdapter.notifyDataSetChanged();
                    // arg1 carries curItem from getBanner, a page index that is a multiple of the
                    // URL count.
                    mBannerViewPager.setCurrentItem(msg.arg1);
                    // Auto-scroll starts only once URLs exist. It keeps sending 777 until
                    // onDestroy interrupts it.
                    bannerThread = new Thread(runnable);
                    bannerThread.start();
                    break;
                case 777:
                    // Adds one to the current page. The adapter folds the larger index back onto
                    // the image list by modulo.
                    mBannerViewPager.setCurrentItem(mBannerViewPager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    /**
     * 弹出升级对话框
     */
    protected void showUpdataDialog() {
        // The positive button starts the update service by its action name. The negative button
        // only closes the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("软件更新");
        builer.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
        builer.setMessage("WIFI共享精灵检测到您目前不是最新版本，可能会影响部分功能的正常使用，请您尽快更新到最新版本");
        // 当点确定按钮时启动更新服务
        builer.setPositiveButton("开始更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startService(new Intent(UpdateService.name));
            }
        });
        builer.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * Runs off the main thread. It fills imageUrls from the fetched beans and posts 666 only when
     * at least one URL exists.
     */
    Runnable getBanner = new Runnable() {
        @Override
        public void run() {
            bannerBeen = HttpDownUtil.getMoreBannerData(MoreActivity.this);
            int curItem = 0;
            if (bannerBeen.size() != 0) {
                // Takes the largest multiple of the list size not above 1073741823, so curItem %
                // size is 0 and the first image shows. With 2 banners the remainder is 1, so
                // curItem is 1073741822. A start near the middle of the Integer.MAX_VALUE page
                // range leaves room to swipe both ways.
                curItem = (1024 * 1024 * 1024 - 1) - (1024 * 1024 * 1024 - 1) % bannerBeen.size();
            } else {
                // With no banners this value goes nowhere, since no message is sent below.
                curItem = 1024 * 1024 * 1024 - 1;
            }
            for (int i = 0; i < bannerBeen.size(); i++) {
                imageUrls.add(bannerBeen.get(i).getA_imgurl());
            }
            if (imageUrls.size() != 0 && imageUrls.size() == 2) {

            }
            // An empty list sends nothing, so no dots are added, no auto-scroll thread starts and
            // bannerThread stays null.
            if (imageUrls.size() != 0) {
                Message message = handle.obtainMessage();
                message.arg1 = curItem;
                message.what = 666;
                message.sendToTarget();
            }
        }
    };

    /**
     * Written by the pager listener on the main thread and read by the auto-scroll thread. It is
     * false while a page sits between positions or a scroll is active.
     */
    private boolean isBannerUpdate = true;
    /**
     * Sends one advance at once, then sleeps 5000 ms between further sends and skips any tick
     * where isBannerUpdate is false. An InterruptedException from sleep returns from run.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handle.sendEmptyMessage(777);
            while (true) {
                try {
                    if (isBannerUpdate) {
                        handle.sendEmptyMessage(777);
                    }
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    private List<ImageView> bannerImages;
    private List<String> imageUrls;
    /**
     * Decoded bitmaps keyed by URL. It lets pages recreated by the endless pager reuse an image
     * already fetched.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationPool.getInstance().addActivity(this);
        setContentView(R.layout.activity_more);
        mContext = this;
        initView();
        registerListener();
    }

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
        mBannerViewPager = (ViewPager) findViewById(R.id.more_banner_pager);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.more_indicator_layout);
        initBannerView();
        more_title.setText(getString(R.string.more_title));
    }

    private ImageView getIndicatorView() {
        return (ImageView) LayoutInflater.from(this).inflate(R.layout.item_indicator, null);
    }

    private void initBannerView() {
        bannerImages = new ArrayList<ImageView>();
        imageUrls = new ArrayList<String>();
        bannerAdapter = new bannerAdapter();
        mBannerViewPager.setAdapter(bannerAdapter);
        // Before URLs are known the adapter yields no views. The 666 message later moves the pager
        // to curItem.
        mBannerViewPager.setCurrentItem(1024 * 1024 * 1024 - 1);
        new Thread(getBanner).start();
        mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A nonzero offset means a page is mid-swipe, so auto-advance holds until the
                // pager rests at offset 0.
                if (positionOffset != 0) {
                    isBannerUpdate = false;
                } else {
                    isBannerUpdate = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (imageUrls.size() != 0) {
                    // Folds the page index onto a dot index. With 3 images, page 1073741824 gives
                    // dot 1, because 1073741823 is divisible by 3.
                    final int curpos = position % imageUrls.size();
                    ImageView imageView = (ImageView) mIndicatorLayout.getChildAt(curpos);
                    imageView.setImageResource(R.drawable.indicator_selecter);
                    // The old dot is reset only when a different dot was chosen, so reselecting
                    // the same image keeps it highlighted.
                    if (lastPagerPos != curpos) {
                        ((ImageView) mIndicatorLayout.getChildAt(lastPagerPos)).setImageResource(R.drawable.indicator_no_selecter);
                    }
                    lastPagerPos = curpos;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle pauses auto-advance.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isBannerUpdate = true;
                } else {
                    isBannerUpdate = false;
                    if (mBannerViewPager.getCurrentItem() == 0) {

                    }
                }
            }
        });
    }


    /**
     * Reports Integer.MAX_VALUE pages so the banner can be swiped far in either direction. Each
     * index maps onto imageUrls by modulo.
     */
    class bannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (Integer.MAX_VALUE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            ImageView imageView = null;
            int position = i;
            if (imageUrls.size() != 0) {
                position = i % imageUrls.size();
                // Guards against a negative remainder so get() receives an index from 0 to size-1.
                position = (position >= 0) ? position : (position + imageUrls.size());
                // A fresh view is inflated for every page, and BannerImageDown fills in its image
                // asynchronously.
                imageView = (ImageView) LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_banner, null);
                new BannerImageDown(imageView).execute(imageUrls.get(position));
                if (imageView.getParent() != null) {
                    container.removeView(imageView);
                }
                container.addView(imageView);
            }
            // Returns null while no URLs are loaded. isViewFromObject then matches no view, and
            // the page stays blank.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages made before the URLs arrived are empty, so every page is made again.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handle.removeCallbacks(runnable);
        handle.removeCallbacks(getBanner);
    }

    private void registerListener() {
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
        // Umeng page and session tracking, paired with the start calls in onResume under the same
        // TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Null when no URLs arrived, since the thread is created only in the 666 case.
        if (bannerThread != null) {
            bannerThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Dispatches by comparing the clicked view with each stored row. Back finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (v == more_invite) { // 邀请
            invite();
        } else if (v == more_share) {
            Intent intent = new Intent(this, ShareActivity.class);
            startActivity(intent);
        } else if (v == more_version) { // 版本介绍
            // A running download in the network service blocks a new check. The instance can be
            // null, so that is tested first.
            if (TxNetworkService.getInstance() != null && TxNetworkService.getInstance().isDownLoading()) {
                Toast.makeText(this, getText(R.string.new_verion_downloading_title), Toast.LENGTH_SHORT).show();
            } else {
                upgradeHttp(2);
            }
        } else if (v == more_score) { // 去评分
            TxNetworkUtil.asWeScore(this);
        } else if (v == more_feedback) { // 问题反馈
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivity(feedbackIntent);
        } else if (v == more_about) { // 关于
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (v == more_question) { // 常见问题
            Intent intentAgreement = new Intent();
            intentAgreement.putExtra(ConstantPool.QUESTIONURL, ConstantPool.DEFAULT_QUESTION_URL);
            intentAgreement.setClass(this, QuestionActivity.class);
            startActivity(intentAgreement);
        } else if (v == backBtn) {
            finish();
        }
    }

    /**
     * 邀请
     */
    private void invite() {
        // Shares the invite message followed by a fixed address as plain text through the system
        // chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.invite_message) +
                "http://www.app-home.example");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.invite)));
    }

    /**
     * Dismisses any earlier dialog first so progressUpgradeDialog tracks only one. The new dialog
     * is indeterminate and cancelable.
     */
    private void showUpgrade() {
        dismissUpgrade();
        progressUpgradeDialog = ProgressDialog.show(this,
                getText(R.string.wifi_connect_hint), getText(R.string.version_upgrade_checking), true, true);
        progressUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling does not stop the check thread; the handler drops its result.
                isUpgradeing = false;
                progressUpgradeDialog.dismiss();
                LogUtils.LOGE(TAG, "===progressUpgradeDialog.dismiss()===");
            }
        });
        progressUpgradeDialog.show();
    }

    private void dismissUpgrade() {
        if (progressUpgradeDialog != null) {
            progressUpgradeDialog.dismiss();
        }
    }

    /**
     * Without connectivity only a toast appears and isUpgradeing is untouched. Otherwise a thread
     * compares the server version from getClientInfo with the stored one. Server 12 against local
     * 11 sends UPDATETIP, while equal or lower sends NO_UPDETA.
     */
    private void upgradeHttp(final int flag) {
        if (HttpDownUtil.isConnectInent(mContext)) {
            showUpgrade();
            isUpgradeing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int versionEst = HttpDownUtil.getClientInfo(mContext);
                    int curVersion = SharedUtil.getCurVersion(mContext);
                    if (curVersion < versionEst) {
                        handle.sendEmptyMessage(MoreActivity.UPDATETIP);
                    } else {
                        handle.sendEmptyMessage(MoreActivity.NO_UPDETA);
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "网络连接异常，请检查是否有网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one URL on the AsyncTask background thread, using the bitmaps cache when the URL was
     * fetched before. It sets the result on the page's view only when a bitmap came back.
     */
    class BannerImageDown extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public BannerImageDown(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (bitmaps.containsKey(params[0])) {
                bitmap = bitmaps.get(params[0]);
            } else {
                URL url = null;
                try {
                    url = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    // A null decode result is cached too, so later pages for that URL get null
                    // from the map without a new download.
                    bitmaps.put(params[0], bitmap);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }

    }
}
