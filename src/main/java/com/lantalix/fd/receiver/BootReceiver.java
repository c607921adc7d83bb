/*
 * Receives broadcasts and acts by action string. Boot completion and a hotspot timer alarm each
 * call LormedexApUtil.setTimerClose, with 0 and 1 respectively, and the alarm also closes the
 * hotspot through ApHelper. A service-destroy broadcast runs flowControl. User-present,
 * hotspot-state and data-state broadcasts match but do nothing, as does any unmatched action.
 */
package com.lantalix.fd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantalix.fd.common.constant.ConstantPool;
import com.lantalix.fd.utils.ApHelper;
import com.lantalix.fd.utils.LogUtils;
import com.lantalix.fd.utils.LormedexApUtil;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LogUtils.LOGE(TAG, "android.intent.action.BOOT_COMPLETED");
            LormedexApUtil.setTimerClose(context, 0);
        } else if (action.equals(ConstantPool.ACTION_WIFIAP_TIMER_ALARM)) {
            LogUtils.LOGE(TAG, ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
            LormedexApUtil.setTimerClose(context, 1);
            ApHelper apHelper = ApHelper.getInstance(context);
            // Close is requested only while ApHelper reports the hotspot as enabled.
            if (apHelper.isWifiApEnabled()) {
                apHelper.cloaseAp();
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED") || action.equals(
                "android.intent.action.ANY_DATA_STATE")) {
            // these actions are received but need no handling
        } else if (action.equals("com.lantalix.fd.service.destroy")) {
            LogUtils.LOGE(TAG, "com.lantalix.fd.service.destroy");
            LormedexApUtil.flowControl(context);
        }
    }


}
