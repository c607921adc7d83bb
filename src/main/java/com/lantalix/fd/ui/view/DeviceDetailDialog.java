/*
 * Shows a bottom-anchored dialog with a device's vendor name, MAC address and IP address; its OK
 * button or a touch outside closes it. Both constructors build the view once through init, and
 * showDialog then fills the three text fields and shows the dialog, so one instance can be reused
 * for another device.
 */
package com.lantalix.fd.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.utils.StringUtil;

public class DeviceDetailDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;

    private TextView manufacturerText, macText, ipText;

    public DeviceDetailDialog(Context context) {
        // The single-argument form fixes the dialog's theme to device_dialog.
        super(context, R.style.device_dialog);
        init(context);
    }

    public DeviceDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_device_detail, null);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.device_dialog_animation);
        // The dialog sits at the bottom edge and stretches across the full width.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(view);

        manufacturerText = (TextView) view.findViewById(R.id.device_manufacturer_text);
        macText = (TextView) view.findViewById(R.id.device_mac_text);
        ipText = (TextView) view.findViewById(R.id.device_ip_text);
        Button sureBtn = (Button) view.findViewById(R.id.device_sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceDetailDialog.this.dismiss();
            }
        });
    }

    public void showDialog(DeviceInfo info) {
        // Unlike the list row's name, any remark is ignored here. The vendor is shown, or the
        // generic device name when the vendor check fails.
        manufacturerText.setText(getDeviceName(info));
        macText.setText(info.getMacAddr());
        ipText.setText(info.getIpAddr());
        this.show();
    }

    private String getDeviceName(DeviceInfo info) {
        if (StringUtil.isNotNull(info.getVendor())) {
            return info.getVendor();
        }
        return mContext.getString(R.string.device_name_text);
    }
}
