/*
 * Measures the data passed through the hotspot interface by reading /proc/net/dev once a second on
 * a worker thread, and broadcasts the session total and the increase per sample. The constructor
 * starts the worker, which waits on syncToken until startControl resets the baseline and wakes it.
 * pauseControl and closeWifiAp send the worker back to waiting, and stopControl ends its loop.
 * When the total reaches the shared limit, the handler broadcasts it, clears the limit and closes
 * the hotspot; savaFlow stores the session through FlowDao.
 */
package com.lantalix.fd.common.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.common.db.FlowDao;
import com.lantalix.fd.infos.FlowInfo;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.SharedUtil;
import com.lantalix.fd.utils.LormedexApUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlowControl {
    private static final String TAG = FlowControl.class.getSimpleName();
    /**
     * Used only as the Message what code that carries a limit hit from the worker thread to
     * sendMaxFlowBroadcast.
     */
    private static final int SHARE_MAX_FLOW = 0x20;
    /**
     * Polling interval of 1000 ms; savaFlow also requires ten of these (10 s) between startControl
     * and the save.
     */
    private static final long SPACE_TIME = 1 * 1000;
    private static SimpleDateFormat identifierFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * stopControl sets this back to null, so the next getInstance builds a new object with a new
     * worker thread.
     */
    private static FlowControl instance = null;
    private Context mContext = null;
    private boolean isRun = true;// 统计线程是否继续运行
    private boolean isControl = false;// 是否控制流量
    /**
     * -1 means no baseline has been read yet; getCurrentFlow stores the first total read after
     * startControl here.
     */
    private float startFlow = -1;// 开启热点后开始统计的流量值
    private float lastFlow = 0;
    private long startTime;
    /**
     * Set by startControl and cleared by the first save, so each session writes at most one
     * record.
     */
    private boolean isCanSave = false;
    private FlowInfo mFlowInfo;
    private boolean isSendFlow = true;
    private Object syncToken = new Object();

    /**
     * Starts the worker at once; it finds isControl false and waits until startControl or
     * stopControl notifies syncToken.
     */
    public FlowControl(Context context) {
        this.mContext = context;
        flowStatistic();
    }

    /**
     * Later calls return the existing object and ignore their context argument.
     */
    public static FlowControl getInstance(Context context) {
        if (instance == null) {
            instance = new FlowControl(context);
        }
        return instance;
    }

    public boolean isControl() {
        return isControl;
    }

    /**
     * 开始控制流量
     */
    public void startControl() {
        // Ignored when control is already on or the hotspot is off. The baseline, last total and
        // start time are reset before the worker is woken, so the first new sample becomes the new
        // baseline.
        if (!isControl && ApHelper.getInstance(mContext).isWifiApEnabled()) {
            isCanSave = true;
            startFlow = -1;
            lastFlow = 0;
            startTime = System.currentTimeMillis();
            isRun = true;
            isControl = true;
            synchronized (syncToken) {
                syncToken.notify();
            }
        }
    }

    /**
     * 暂停流量控制
     */
    public void pauseControl() {
        // Only clears the flag; the worker finishes its current sample and sleep, then waits on
        // its next pass.
        isControl = false;
    }

    /**
     * 关闭热点
     */
    public void closeWifiAp() {
        pauseControl();
        // savaFlow keeps the value passed in, so clearing lastFlow afterwards does not change the
        // saved record.
        savaFlow(lastFlow);
        lastFlow = 0;
    }

    /**
     * 停止流量控制
     */
    public void stopControl() {
        // Saves while lastFlow still holds the session total; the notify lets a waiting worker see
        // isRun false and leave its loop.
        savaFlow(lastFlow);
        isRun = false;
        isControl = false;
        instance = null;
        synchronized (syncToken) {
            syncToken.notify();
        }
    }

    public boolean isSendFlow() {
        return isSendFlow;
    }

    public void setSendFlow(boolean isSendFlow) {
        this.isSendFlow = isSendFlow;
    }

    // 发送流量广播
    private void sendFlowBroadcast(float d, float speed) {
        // After setSendFlow(false), samples are still taken and the limit still checked; only this
        // broadcast is skipped.
        if (isSendFlow) {
            Intent intent = new Intent();
            intent.setAction(ConstantPool.ACTION_DYNAMIC_FLOW);
            intent.putExtra(ConstantPool.FLOW_VALUE, d);
            intent.putExtra(ConstantPool.FLOW_SPEED, speed);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs
     * FlowControl. Field initializers run before the constructor body, so it exists before the
     * worker starts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_MAX_FLOW:
                    float maxFlow = (Float) msg.obj;
                    sendMaxFlowBroadcast(maxFlow);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    // 发送最大流量广播
    private void sendMaxFlowBroadcast(float maxFlow) {
        LogUtils.LOGV(TAG, "==sendMaxFlowBroadcast==" + maxFlow);
        Intent intent = new Intent();
        intent.setAction(ConstantPool.ACTION_MAX_FLOW);
        intent.putExtra(ConstantPool.FLOW_VALUE, maxFlow);
        mContext.sendBroadcast(intent);
        // A limit of zero stops shareFlow from sending more limit messages, because it requires a
        // limit above zero.
        SharedUtil.setShareFlow(mContext, 0);
        ApHelper apHelper = ApHelper.getInstance(mContext);
        if (apHelper.isWifiApEnabled()) {
            apHelper.cloaseAp();
        }
    }

    private void savaFlow(final float flow) {
        LogUtils.LOGI(TAG, "=====savaFlow===="+flow);
        final long endtime = System.currentTimeMillis();
        final long startime = startTime;
        // startTime is 0 until the first startControl, so a close before any session saves
        // nothing. The times are copied into locals so the background thread uses the values taken
        // at call time.
        if (startime != 0 && (endtime - startime >= SPACE_TIME * 10)) {
            if (isCanSave) {
                // Cleared before the thread starts, so a later closeWifiAp or stopControl in the
                // same session inserts no second record.
                isCanSave = false;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // mFlowInfo is set only when shareFlow accepts a sample, so a session
                        // without a readable sample only logs.
                        if (mFlowInfo != null) {
                            FlowInfo info = mFlowInfo;
                            info.setStartFlow(startFlow);
                            info.setEndtime(endtime);
                            info.setStartime(startime);
                            info.setFlow(flow);
                            // Read when the thread runs; after a limit hit, sendMaxFlowBroadcast
                            // has already set it to 0.
                            info.setMaxFlow(SharedUtil.getShareFlow(mContext));
                            // The key comes from the session start time, not the save time, so a
                            // session that crosses midnight is filed under its start day.
                            String identifier = identifierFormat.format(new Date(startime));
                            LogUtils.LOGE(TAG, "==标识==" + identifier);
                            info.setIdentifier(identifier);
                            FlowDao dao = FlowDao.getInstance(mContext);
                            dao.itemInsert(info);
                        } else {
                            LogUtils.LOGE(TAG, "==mFlowInfo==" + mFlowInfo);
                        }
                    }
                }).start();
            }
        }
    }

    // 计算流量
    private void flowStatistic() {
        // 开启线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        if (isControl) {
                            shareFlow();
                            Thread.sleep(SPACE_TIME);
                        } else {
                            synchronized (syncToken) {
                                LogUtils.LOGW(TAG, "syncToken.wait()");
                                // The thread blocks here until startControl or stopControl calls
                                // notify on syncToken; both flags are checked again under the lock
                                // so a notify just before the wait is not missed.
                                if (!isControl && isRun) {
                                    syncToken.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop then checks isRun again and
                        // carries on.
                        LogUtils.LOGE(TAG, "==flowStatistic==InterruptedException==" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    private void shareFlow() {
        // A null reading (interface missing or unreadable) skips this round without touching
        // lastFlow.
        FlowInfo info = getReadFlow();
        if (info != null) {
            final float flow = getCurrentFlow(info);
            // A total below the previous one is dropped, so speed is never negative and lastFlow
            // keeps its old value.
            if (flow >= lastFlow) {
                // Increase since the previous sample, taken about one SPACE_TIME earlier; totals
                // of 300.0 then 420.0 give a speed of 120.0.
                final float speed = flow - lastFlow;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        sendFlowBroadcast(flow, speed);
                    }
                });
                lastFlow = flow;
                mFlowInfo = info;
                int maxFlow = SharedUtil.getShareFlow(mContext);// 最大流量

                // The total is already bytes/1024, so dividing again and truncating gives whole
                // units of 1024 of those: 3072.0 gives 3, and 3071.9 gives 2.
                int curFlow = (int) (flow / 1024);

                // A limit of zero or below means no limit. Otherwise a message is sent on each
                // accepted sample at or above the limit until the limit is cleared.
                if ((curFlow >= maxFlow) && maxFlow > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(SHARE_MAX_FLOW, flow));
                }
            }
        } else {
            LogUtils.LOGI(TAG, "==shareFlow==FlowInfo==" + info);
        }
    }

    /**
     * Example: the first sample after startControl has rx 2048.0 and tx 1024.0, so startFlow
     * becomes 3072.0 and the result is 0. A later sum of 3584.0 returns 512.0.
     */
    private float getCurrentFlow(FlowInfo info) {
        float currentFlow = info.getRx_bytes() + info.getTx_bytes();
        if (startFlow == -1) {
            startFlow = currentFlow;
        }

        return currentFlow - startFlow;
    }

    // 获取流量值
    private FlowInfo getReadFlow() {
        BufferedReader br = null;
        FlowInfo flowInfo = null;
        // A line is used only when its first field equals this name exactly.
        String flowFace = LormedexApUtil.getDevice_type(mContext);
        try {
            br = new BufferedReader(new FileReader("/proc/net/dev"));
            String line;
            while (null != (line = br.readLine())) {
                line = line.trim();
                // Trimming and splitting on runs of spaces gives the interface name, eight receive
                // columns, then eight transmit columns.
                String[] splitted = line.split(" +");
                // Lines with fewer than six fields are skipped. If the name matched on more than
                // one line, the last match would win.
                if (splitted != null && splitted.length >= 6) {
                    String face = splitted[0].replaceAll(" ", "");
                    if (face.equals(flowFace)) {
                        flowInfo = new FlowInfo();
                        float rx_bytes = 0;
                        float rx_packets = 0;
                        float tx_bytes = 0;
                        float tx_packets = 0;
                        for (int i = 0; i < splitted.length; i++) {
                            line = splitted[i];
                            line = line.replaceAll(" ", "");
                            switch (i) {
                                case 0:
                                    flowInfo.setFace(line);
                                    break;
                                case 1:
                                    rx_bytes = Float.parseFloat(line);
                                    // Byte counters are stored divided by 1024; the packet counts
                                    // are divided in the same way.
                                    rx_bytes = rx_bytes / 1024;
                                    flowInfo.setRx_bytes(rx_bytes);
                                    break;
                                case 2:
                                    rx_packets = Float.parseFloat(line);
                                    rx_packets = rx_packets / 1024;
                                    flowInfo.setRx_packets(rx_packets);
                                    break;
                                case 3:
                                    flowInfo.setRx_errs(line);
                                    break;
                                case 4:
                                    flowInfo.setRx_drop(line);
                                    break;
                                case 5:
                                    flowInfo.setRx_fifo(line);
                                    break;
                                case 6:
                                    flowInfo.setRx_frame(line);
                                    break;
                                case 7:
                                    flowInfo.setRx_compressed(line);
                                    break;
                                case 8:
                                    flowInfo.setRx_multicast(line);
                                    break;
                                case 9:
                                    // Index 9 is the first transmit column, the sent byte count.
                                    tx_bytes = Float.parseFloat(line);
                                    tx_bytes = tx_bytes / 1024;
                                    flowInfo.setTx_bytes(tx_bytes);
                                    break;
                                case 10:
                                    tx_packets = Float.parseFloat(line);
                                    tx_packets = tx_packets / 1024;
                                    flowInfo.setTx_packets(tx_packets);
                                    break;
                                case 11:
                                    flowInfo.setTx_errs(line);
                                    break;
                                case 12:
                                    flowInfo.setTx_drop(line);
                                    break;
                                case 13:
                                    flowInfo.setTx_fifo(line);
                                    break;
                                case 14:
                                    flowInfo.setTx_colls(line);
                                    break;
                                case 15:
                                    flowInfo.setTx_carrier(line);
                                    break;
                                case 16:
                                    flowInfo.setTx_compressed(line);
                                    break;

                            }

                        }
                    }
                }
            }

        } catch (NumberFormatException e) {
            // One field that fails to parse discards the whole reading and ends the scan.
            LogUtils.LOGE(TAG, "==getReadFlow==NumberFormatException==" + e.getMessage());
            flowInfo = null;
        } catch (FileNotFoundException e) {
            LogUtils.LOGE(TAG, "==getReadFlow==FileNotFoundException==" + e.getMessage());
            flowInfo = null;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "==getReadFlow==IOException==" + e.getMessage());
            flowInfo = null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the file can't be read, a number fails to parse or no line matched the
        // interface.
        return flowInfo;
    }
}
