/*
 * Polls the kernel ARP table on a background thread while the hotspot is on, and hands the
 * connected clients to a listener through a Handler. The poll thread loops while isRun is set.
 * While isScan is set it reads the table and then sleeps spaceTime; otherwise it waits on
 * syncToken until startScan or destroyScan notifies it. Each read fills entries from MacDeviceDao
 * records, which are cached per MAC in deviceCache. MACs with no record or an unmatched record are
 * posted as NEW_DEVICE_LIST, and a worker thread then looks them up in MacExternalDao, stores them
 * as matched and caches them. deviceCache is guarded by syncMap and shared by the poll thread, the
 * worker thread and addRemark.
 */
package com.lantalix.fd.common.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantalix.fd.common.db.MacDeviceDao;
import com.lantalix.fd.common.db.MacExternalDao;
import com.lantalix.fd.common.interfaces.OnScanDeviceListener;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.StringUtil;
import com.lantalix.fd.utils.LormedexApUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简介：连接设备查询
 */
public class ConnectDevice {
    private static final String TAG = ConnectDevice.class.getSimpleName();
    /**
     * getInstance keeps this instance, and destroyScan clears it so that the next getInstance
     * builds a fresh object with a new poll thread.
     */
    private static ConnectDevice instance = null;

    private Context mContext;
    private OnScanDeviceListener listener;

    private boolean isUpdateing = false;
    /**
     * Set by closeWifiAp so that device lists still queued in the handler are dropped. startScan
     * clears it again.
     */
    private boolean isClearing = false;
    /**
     * Both flags are volatile because callers write them while the poll thread reads them.
     */
    private volatile boolean isRun = true;
    private volatile boolean isScan = false;
    /**
     * Milliseconds between reads. The value is read on every loop, so setSpaceTime takes effect at
     * the next sleep.
     */
    private long spaceTime = 3000;// 初始化多久查询一次的时间

    /**
     * Keyed by upper-case MAC, which matches the form getReadDevice produces.
     */
    private Map<String, DeviceInfo> deviceCache = null;

    private Object syncToken = new Object();
    private Object syncMap = new Object();

    private static final int NEW_DEVICE_LIST = 0x10;
    private static final int UI_DEVICE_LIST = 0x11;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the instance. The listener callbacks and the start of updateDevice run on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_DEVICE_LIST:
                    List<DeviceInfo> tempList = (List<DeviceInfo>) msg.obj;
                    updateDevice(tempList);
                    break;
                case UI_DEVICE_LIST:
                    List<DeviceInfo> deviceList = (List<DeviceInfo>) msg.obj;
                    if (listener != null && !isClearing && deviceList != null) {
                        listener.onDeviceList(deviceList);
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * 【构造函数】
     */
    public ConnectDevice(Context context) {
        mContext = context;
        deviceCache = new HashMap<String, DeviceInfo>();

        // The poll thread starts at once but stays parked on syncToken until startScan sets
        // isScan.
        deviceQuery();
    }

    /**
     * 【获取单例】
     */
    public static ConnectDevice getInstance(Context context) {
        // There is no synchronization here, and the context is used only by the call that creates
        // the instance.
        if (instance == null) {
            instance = new ConnectDevice(context);
        }

        return instance;
    }

    /**
     * 设置回调接口
     */
    public void setOnScanDeviceListener(OnScanDeviceListener listener) {
        this.listener = listener;
    }

    public void setSpaceTime(long spaceTime) {
        this.spaceTime = spaceTime;
    }

    public void destroyScan() {
        // With isRun cleared, the notify below lets a waiting poll thread leave its loop. A
        // sleeping thread leaves after its sleep ends.
        isRun = false;
        isScan = false;
        instance = null;

        synchronized (syncToken) {
            syncToken.notify();
        }

    }

    public boolean isScan() {
        return isScan;
    }

    /**
     * 唤醒查询
     */
    public void startScan() {
        // Does nothing while a scan is already running or while the hotspot is off.
        if (isScan || !ApHelper.getInstance(mContext).isWifiApEnabled()) {
            return;
        }

        isRun = true;
        isScan = true;
        isClearing = false;

        synchronized (syncToken) {
            syncToken.notify();
        }
    }

    /**
     * 关闭热点时被调用
     */
    public void closeWifiAp() {
        // The flag is set before the listener is told to clear, so lists posted earlier cannot
        // refill it.
        isClearing = true;

        pauseScan();

        if (listener != null) {
            listener.onClearDevice();
        }
    }

    /**
     * 不能随意调用，只有当Ap关闭时才调用
     */
    public void pauseScan() {
        // Only clears the flag. The poll thread finishes its current read and sleep before it
        // waits on syncToken.
        isScan = false;
    }

    /**
     * 设备查询
     */
    private void deviceQuery() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                while (isRun) {
                    try {
                        if (isScan) {
                            List<DeviceInfo> deviceList = getDeviceList();
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    UI_DEVICE_LIST, deviceList));

                            // The sleep is taken outside the lock, so a notify during it is not
                            // what ends it.
                            Thread.sleep(spaceTime);
                        } else {
                            synchronized (syncToken) {
                                LogUtils.LOGW(TAG, "syncToken.wait()");

                                // Checked again under the lock, so a startScan or destroyScan
                                // between the check above and here is not missed.
                                if (!isScan && isRun) {
                                    syncToken.wait();
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop carries on while isRun stays
                        // set.
                        LogUtils.LOGE(TAG, "==deviceQuery==InterruptedException=="
                                + e.getMessage());
                    }
                }

            }
        }).start();
    }

    /**
     * 获取设备列表
     */
    private List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> deviceList = getReadDevice();
        List<DeviceInfo> tempList = new ArrayList<DeviceInfo>();
        boolean isFirst = false;

        // An empty cache marks a first pass. In that pass the interface name of the first ARP
        // entry is saved through LormedexApUtil.setDevice_type.
        if (deviceCache.isEmpty() || deviceCache.size() == 0) {
            isFirst = true;

            if (deviceList.size() > 0) {
                DeviceInfo info = deviceList.get(0);
                String device = info.getDevice();

                if (StringUtil.isNotNull(device)) {
                    LormedexApUtil.setDevice_type(mContext, device);
                }
            }
        }

        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            String mac = info.getMacAddr();

            // On the first pass every MAC goes to the database. An entry whose record has isMatch
            // 1 is filled in and returned but not queued; one with no record or an unmatched
            // record is queued.
            if (isFirst) {
                DeviceInfo device = MacDeviceDao.getInstance(mContext).queryItem(
                        mac);

                if (device != null) {
                    info.setVendor(device.getVendor());
                    info.setBrand(device.getBrand());
                    info.setRemark(device.getRemark());
                    info.setDevicety(device.getDevicety());

                    synchronized (syncMap) {
                        deviceCache.put(mac, device);
                    }

                    if (device.getIsMatch() != 1) {
                        tempList.add(info);
                    }
                } else {
                    tempList.add(info);
                }
            } else {
                synchronized (syncMap) {
                    // A cache hit skips the database; a cached MAC is queued for lookup again only
                    // while its record is not matched.
                    if (deviceCache.containsKey(mac)) {
                        DeviceInfo device = deviceCache.get(mac);

                        info.setVendor(device.getVendor());
                        info.setBrand(device.getBrand());
                        info.setRemark(device.getRemark());
                        info.setDevicety(device.getDevicety());

                        if (device.getIsMatch() != 1) {
                            tempList.add(info);
                        }
                    } else {
                        DeviceInfo device = MacDeviceDao.getInstance(mContext)
                                .queryItem(mac);

                        if (device != null) {
                            info.setVendor(device.getVendor());
                            info.setBrand(device.getBrand());
                            info.setRemark(device.getRemark());
                            info.setDevicety(device.getDevicety());

                            // This nests inside the syncMap block opened above, which works
                            // because Java monitors are reentrant.
                            synchronized (syncMap) {
                                deviceCache.put(mac, device);
                            }

                            if (device.getIsMatch() != 1) {
                                tempList.add(info);
                            }
                        } else {
                            tempList.add(info);
                        }
                    }
                }

            }

        }

        // Only a non-empty list is posted. It holds the same DeviceInfo objects as the returned
        // list, so updateDevice fills in fields on objects that were already handed to the
        // listener.
        if (tempList.size() > 0) {
            mHandler.sendMessage(mHandler.obtainMessage(NEW_DEVICE_LIST, tempList));
        }

        return deviceList;
    }

    /**
     * 返回连接的设备
     */
    private List<DeviceInfo> getReadDevice() {
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            lines:
            while ((line = reader.readLine()) != null) {

                // Fields are split on runs of spaces. A line whose six fields are IP, 0x1, 0x2, a
                // lower-case MAC, * and wlan0 ends up with the MAC in upper case and the interface
                // wlan0, and is then added.
                String[] splitted = line.trim().split(" +");
                // Drops the header row, which starts with "IP", and any row with fewer than four
                // fields.
                if ((splitted != null) && (splitted.length >= 4)
                        && !splitted[0].replaceAll(" ", "").equals("IP")) {

                    DeviceInfo clientScan = new DeviceInfo();
                    for (int i = 0; i < splitted.length; i++) {
                        String splitStr = splitted[i].replaceAll(" ", "");
                        switch (i) {
                            case 0:
                                if (splitStr.startsWith("10.")) {// 跳过 10. 网段的条目
                                    continue lines;
                                } else {
                                    clientScan.setIpAddr(splitStr);
                                    break;
                                }
                            case 1:
                                clientScan.setType(splitStr);
                                break;
                            case 2:
                                if (splitStr.equals("0x0")) {// 跳过标志为 0x0 的条目
                                    continue lines;
                                }
                                clientScan.setFlags(splitStr);
                                break;
                            case 3:
                                // An all-zero MAC ends the row. Rows that are kept are upper-cased
                                // so they match the deviceCache keys.
                                if (!splitStr.equals("00:00:00:00:00:00")) {
                                    clientScan.setMacAddr(splitStr
                                            .toUpperCase());
                                } else {
                                    continue lines;
                                }
                                break;
                            case 4:
                                clientScan.setMask(splitStr);
                                break;
                            case 5:
                                clientScan.setDevice(splitStr);

                                // An entry is added only when the sixth field is reached, so rows
                                // with fewer than six fields are never returned.
                                deviceList.add(clientScan);
                                break;
                        }
                    }
                }
            }
            return deviceList;

        } catch (FileNotFoundException e) {
            LogUtils.LOGE(TAG, "==getReadDevice==FileNotFoundException==" + e.getMessage());
            // If the file is missing or a read fails, the entries parsed so far are returned
            // instead of an error, and the finally block still closes the reader.
            return deviceList;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "==getReadDevice==IOException==" + e.getMessage());
            return deviceList;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新设备
     */
    private void updateDevice(final List<DeviceInfo> deviceList) {
        LogUtils.LOGE(TAG, "==updateDevice==" + deviceList.size());

        // A list arriving while isUpdateing is set is skipped; its MACs are uncached or cached
        // unmatched, so a later scan sends them again.
        if (!isUpdateing) {
            isUpdateing = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < deviceList.size(); i++) {
                        DeviceInfo info = deviceList.get(i);
                        String mac = info.getMacAddr();
                        // The lookup runs on its own thread, so the database work stays off the
                        // handler's thread.
                        DeviceInfo device = MacExternalDao.getInstance(
                                mContext).queryItem(mac);

                        if (device != null) {
                            info.setVendor(device.getVendor());
                            info.setBrand(device.getBrand());
                            info.setDevicety(device.getDevicety());

                        }

                        // The entry is marked matched even when the external lookup finds nothing,
                        // so later scans hit the cache and do not queue it again. The remark is
                        // not copied from the external record.
                        info.setIsMatch(1);
                        MacDeviceDao.getInstance(mContext).itemInsert(info);

                        synchronized (syncMap) {
                            deviceCache.put(mac, info);
                        }
                    }
                    // This is cleared on the worker thread, which lets the next NEW_DEVICE_LIST
                    // start a new update.
                    isUpdateing = false;
                }
            }).start();
        }

    }

    /**
     * {添加备注}
     */
    public void addRemark(String mac, String remark) {
        LogUtils.LOGI(TAG, "==addRemark==mac==" + mac);

        synchronized (syncMap) {
            // Only a cached record is changed in memory, which lets later scans copy the new
            // remark. The database is updated whether or not the MAC is cached.
            if (deviceCache.containsKey(mac)) {
                DeviceInfo device = deviceCache.get(mac);

                if (device != null) {
                    device.setRemark(remark);
                }
            }
        }

        MacDeviceDao.getInstance(mContext).addRemark(mac, remark);
    }

}
