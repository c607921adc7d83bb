/*
 * Shows a bottom-anchored dialog for editing a device's remark. init builds the layout and wires
 * both buttons once, and showDialog must then be called with the device, which it stores and uses
 * to prefill the field. On OK the trimmed text goes first to the registered OnRemarkListener and
 * then to ConnectDevice's addRemark under the device's MAC address, after which the dialog closes.
 * The cancel button only closes the dialog.
 */
package com.lantalix.fd.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.common.ap.ConnectDevice;
import com.lantalix.fd.common.interfaces.OnRemarkListener;
import com.lantalix.fd.infos.DeviceInfo;
import com.lantalix.fd.utils.StringUtil;

public class DeviceRemarkDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;

    private EditText remarkEdit;

    /**
     * Set by showDialog and read by the OK handler, so showDialog must run before OK is pressed.
     */
    private DeviceInfo info;
    private OnRemarkListener listener;

    public DeviceRemarkDialog(Context context) {
        super(context, R.style.device_dialog);
        init(context);
    }

    public DeviceRemarkDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The listener is optional; when it is unset, OK still hands the remark to ConnectDevice.
     */
    public void setOnRemarkListener(OnRemarkListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_device_remark, null);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.device_dialog_animation);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(view);

        remarkEdit = (EditText) view.findViewById(R.id.device_remark_edit);
        TextView sureBtn = (TextView) view.findViewById(R.id.device_remark_ok);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkEdit.getText().toString().trim();
                // Text that StringUtil.isNotNull rejects is replaced by an empty string. A blank
                // entry therefore passes an empty remark on instead of leaving the earlier remark
                // in place.
                if (!StringUtil.isNotNull(remark)) {
                    remark = "";
                }
                if (listener != null) {
                    listener.onRemark(remark, info);
                }
                ConnectDevice.getInstance(mContext).addRemark(info.getMacAddr(), remark);
                DeviceRemarkDialog.this.dismiss();
            }
        });
        TextView noBtn = (TextView) view.findViewById(R.id.device_remark_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceRemarkDialog.this.dismiss();
            }
        });
    }

    public void showDialog(DeviceInfo info) {

        this.info = info;
        String remark = info.getRemark();
        // The field is prefilled only when the device already has a remark; otherwise it keeps
        // whatever the layout or an earlier showDialog call left in it.
        if (StringUtil.isNotNull(remark)) {
            remarkEdit.setText(remark);
        }
        this.show();
    }
}
