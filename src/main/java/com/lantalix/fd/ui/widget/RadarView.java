/*
 * Draws a radar of concentric white rings around a single centered child view and places an icon
 * for each DeviceInfo at a random point on one of the rings. onLayout derives the ring geometry
 * (center, innerCircle, sum) that every drawing path uses; onDraw then picks by radarState between
 * nothing (0, 1), a static full radar with devices (2, via open or setDeviceList) and an animated
 * ring count (3, via opening). The animation thread only changes num and posts messages, and the
 * handler does the invalidate. deployMap keeps each device's first position, keyed by MAC, until
 * the lists are cleared.
 */
package com.lantalix.fd.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lantalix.fd.R;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.infos.RadarInfo;
import com.lantalix.fd.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 雷达View
 */

public class RadarView extends ViewGroup {

    /**
     * 日志标签
     */
    private static final String TAG = RadarView.class.getSimpleName();

    /**
     * 每次绘制波纹的时间间隔
     */
    private final static int RADAR_SLEEP_TIME = 800;

    /**
     * 常量 正在打开雷达
     */
    private final static int RADAR_OPENING = 0x0010;

    private Context mContext;

    private float mViewGroupHeight;

    private float mViewGroupWidth;

    /**
     * 区分关闭/打开的状态
     */
    private int radarState;

    /**
     * 存入deviceinfo信息的list
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

    /**
     * 存入radarinfo信息的map
     */
    private Map<String, RadarInfo> deployMap = new HashMap<String, RadarInfo>();

    /**
     * 小图片所在矩形的对角线一半
     */
    private float innerCircle = 0;

    /**
     * 扫描的波纹的距离间隔
     */
    private float space = 30;

    /**
     * 较头像稍大一点的额外像素
     */
    private float spaceAdd = 4;

    private Resources res;

    private float centerW;
    private float centerH;

    /**
     * Number of rings drawn when fully open; it is set only in onLayout, so it is 0 before the
     * first layout and at least 3 afterwards.
     */
    private int sum = 0;

    private int num = 0;//可变的波纹动画个数
    private int count=1;//count为num增长的参数

    private Paint mPaint;

    /**
     * Guards against starting a second animation thread and also serves as that thread's loop
     * flag. open() and close() clear it to stop the loop.
     */
    private volatile boolean isOpening = false;

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(Context context) {
        super(context);
        init(context);
    }

    //初始化方法
    private void init(Context context) {
        mContext = context;
        res = mContext.getResources();
        //读取波纹间隔尺寸
        space = res.getDimension(R.dimen.radar_space);
        spaceAdd = res.getDimension(R.dimen.radar_space_add);
        //告诉ViewGroup实际绘制
        setWillNotDraw(false);

        //笔刷
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStyle(Paint.Style.STROKE);//空心 圆环效果
        mPaint.setColor(Color.WHITE);//画笔颜色
        mPaint.setStrokeWidth(2);//画笔宽度-这样就可以画一条线了
        // centerH and innerCircle are still 0 here, so num becomes 0; usable values come from
        // onLayout and open().
        num=(int)((centerH-innerCircle)/space);
    }

    /**
     * 清空设备列表信息
     */
    public void clearList(){
        // Dropping deployMap too means every device gets a fresh random position the next time it
        // is drawn.
        deviceList.clear();
        deployMap.clear();
        close();
    }

    /**
     * 盒子变化的回调方法 通知雷达扫描信息 乱序的
     * @param list 盒子的在线信息
     */
    public void setDeviceList(List<DeviceInfo> list) {
        //先清空当前的list
        deviceList.clear();
        //把传入的list放入到总的list中
        deviceList.addAll(list);

        // An empty list also drops the cached positions; a non-empty list keeps them, including
        // entries for MACs no longer in the list.
        int size = deviceList.size();
        if (size == 0) {
            deployMap.clear();
        }
        open();
    }

    //雷达开始
    public void open() {
        // Clearing isOpening ends the animation thread's loop after its current sleep, and
        // removing queued RADAR_OPENING messages drops redraws it has already posted.
        isOpening = false;
        mHandler.removeMessages(RADAR_OPENING);//清空队列
        count = 1;
        num=sum;
        radarState = 2;
        invalidate();//刷新
    }

    //正在打开设备
    public void opening(){
        if (!isOpening) {
            isOpening = true;
            radarState = 3;
            //总的圆圈 sum
            new Thread(new Runnable() {

                public void run() {
                    while (isOpening) {
                        try {
                            // Before the first layout sum is 0, so the thread only sleeps and
                            // posts nothing.
                            if (sum > 0) {
                                // Cycles num through 1..sum and then 0; with sum = 3 and count
                                // starting at 1, successive ticks give 1, 2, 3, 0, 1, so the rings
                                // grow and reset every RADAR_SLEEP_TIME ms.
                                num = (count % (sum+1));
                                mHandler.sendEmptyMessage(RADAR_OPENING);
                                count++;
                            }
                            Thread.sleep(RADAR_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    //雷达关闭
    public void close() {
        // State 0 makes onDraw draw no rings or devices; the centered child is still drawn by the
        // ViewGroup.
        isOpening = false;
        num = 0;
        radarState = 0;
        invalidate();
    }

    //雷达关闭动画(暂不实现)
    public void closeing() {
        // State 1 has no case in onDraw, so it draws nothing, as state 0 does, but unlike close()
        // it leaves isOpening and any running thread as they are.
        num = 0;
        radarState = 1;
        invalidate();
    }

    //handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created by the no-argument constructor when the view is built, so it handles
            // messages on the looper of the thread that constructed the view.
            switch (msg.what) {

                case RADAR_OPENING:
                    invalidate();//刷新
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //测量子控件
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that onLayout can read the child's measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //把中心图片放在正中间 并计算圈子的参数
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mViewGroupWidth = getMeasuredWidth();
        mViewGroupHeight = getMeasuredHeight();
        // Only the first child is laid out, and at least one child is required, since
        // getChildAt(0) returns null otherwise.
        View childView = getChildAt(0);
        int mChildWidth = childView.getMeasuredWidth();
        int mChildHeight = childView.getMeasuredHeight();

        int cl = (int) ((mViewGroupWidth - mChildWidth) / 2);
        int ct = (int) ((mViewGroupHeight - mChildHeight) / 2);
        int cr = cl + mChildWidth;
        int cb = ct + mChildHeight;

        childView.layout(cl, ct, cr, cb);
        //小图片所在矩形的对角线一半
        innerCircle = (float) (Math.sqrt(Math.pow(mChildWidth, 2) + Math.pow(mChildHeight, 2)) / 2 - spaceAdd);
        // For a 100 x 100 child, innerCircle is 141.4 / 2 - spaceAdd, that is 70.7 - spaceAdd.
        centerW =  mViewGroupWidth / 2;
        centerH =  mViewGroupHeight / 2;

        //求出总的要绘制的圆圈个数 动画部分的总个数
        if (centerW > centerH) {//横着放
            // The shorter half-side bounds the rings; a 600 x 800 view with innerCircle 66 and
            // space 30 uses centerW = 300, giving (300 - 66 - 20) / 30 = 7 after truncation, plus
            // 2, so sum = 9.
            sum = (int) ((centerH - innerCircle - 20) / space) + 2;
        } else {//竖着放
            sum = (int) ((centerW - innerCircle - 20) / space) + 2;
        }
        sum = sum < 3 ? 3 : sum;//如果算出来的总圈数小于我的最小的值
    }

    //绘制图片的方法
    @Override
    protected void onDraw(Canvas canvas) {
        // States 0 and 1 draw nothing here; 2 draws sum rings plus devices, and 3 draws only the
        // current num rings.
        switch (radarState) {
            case 0:
                //关闭
                break;
            case 2:
                openDraw(canvas);//开启画图方法
                break;
            case 3:
                //正在打开
                for (int i = 0; i < num; i++) {
                    // Same ring formula as openDraw, so the animation steps through the rings the
                    // open state shows; alpha drops by 25.5 per ring and reaches 0 at i = 10.
                    float radius = innerCircle + space * (i - 1);
                    mPaint.setAlpha(Math.max(0, (int) (255 - 25.5 * i)));
                    canvas.drawCircle(centerW, centerH, radius, mPaint);
                }
                break;
            default:
                break;
        }

        super.onDraw(canvas);
    }


    /**
     * 打开状态下绘图
     */
    private void openDraw(Canvas canvas){
        //数据变化 圈子出现的
        for (int i = 0; i < sum; i++) {//sum在onlayout中拿到结果了
            // With i = 0 the radius is innerCircle - space, one step inside innerCircle.
            float radius = innerCircle + space * (i - 1);//圈子的半径
            mPaint.setAlpha(Math.max(0, (int) (255 - 25.5 * i)));//alpha为0-255 随着圈越大，颜色越浅
            //绘制实际的圈
            canvas.drawCircle(centerW, centerH, radius, mPaint);

        }
        //筛选本次有变化的设备列表信息---设备信息---盒子
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            String mac = info.getMacAddr();

            //ui位置保存的map中如果已经有了该设备的位置信息
            //那么我再分配位置的时候 就是读取上一次 此设备的位置信息 而不是 更新设备所在的位置。
            //更新设备位置信息 会使盒子的位置一直改变 不好看 因此这里就是 在第一次展示那个设备的时候，就记下了设备坐标和设备类型，直到下一次重开设备 才有所更新。
            if (deployMap.containsKey(mac)){
                // The lookup is by MAC alone, so two DeviceInfo entries with the same MAC share
                // one position.
                RadarInfo radarInfo = deployMap.get(mac);

                //根据已经算好的位置 和 设备类型 显示图片
                showImage(canvas, radarInfo.getCoordX(), radarInfo.getCoordY(), radarInfo.getResId());
            }else {
                //分配新的随机位置，并展示
                //乘以10000取整
                int randomCount = (int) Math.round(Math.random() * 10000) % sum;

                //0-359度随机取整
                double randomAngle = (int) Math.round(Math.random() * 10000) % 360;

                //获得图标的位置坐标
                float radius = innerCircle + space * (randomCount - 1);
                // randomCount is in 0..sum-1, which puts the icon on one of the drawn rings;
                // randomCount 2 with innerCircle 66 and space 30 gives radius 96.
                float cx = (float) (centerW + radius * StringUtil.cos(randomAngle));
                float cy = (float) (centerH + radius * StringUtil.sin(randomAngle));
                //根据盒子类型显示图片
                int resId = getDeviceType(info.getDevicety());

                //显示图片
                showImage(canvas, cx, cy, resId);

                //保存刚刚设置的位置信息到map
                RadarInfo radarInfo = new RadarInfo(mac, info.getDevicety(), cx, cy, resId);
                deployMap.put(mac, radarInfo);

            }

        }
    }

    /**
     *
     * @param canvas
     * @param cx //图片中心的x坐标
     * @param cy //图片中心的y坐标
     * @param resId //图片的资源id
     */
    private void showImage(Canvas canvas, float cx, float cy, int resId){
        // The bitmap is decoded from resources on every draw of every device and recycled right
        // after, so no bitmap outlives this call.
        final Bitmap bmp = BitmapFactory.decodeResource(res, resId);
        float left = cx - bmp.getWidth() / 2;
        float top = cy - bmp.getHeight() / 2;
        mPaint.setAlpha(255);//不透明度设置为255 完全不透明
        canvas.drawBitmap(bmp, left, top, mPaint);//绘制bitmap
        bmp.recycle();//很直观 回收
    }

    private int getDeviceType(String devicety){
        // Null, unknown or StringUtil-rejected types keep the phone icon; only exact,
        // case-sensitive matches of phone, pc and pad are recognised.
        int resId = R.drawable.image_radar_phone;

        if (StringUtil.isNotNull(devicety)) {
            if (devicety.equals("phone")) {
                resId = R.drawable.image_radar_phone;

            } else if (devicety.equals("pc")) {
                resId = R.drawable.image_radar_pc;

            } else if (devicety.equals("pad")) {
                resId = R.drawable.image_radar_pad;

            }
        }

        return resId;
    }
}
