/*
 * Shows a titleless success dialog from R.layout.view_success_dialog that outside touches cannot
 * cancel, with one button whose click goes to a listener supplied by the caller.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.fd.R;

public class WifiSuccessDialog extends Dialog {
    private Context context;
    private TextView wifi_ok;

    public WifiSuccessDialog(final Context context) {
        super(context);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_success_dialog);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        wifi_ok = (TextView)this.findViewById(R.id.shengqianlou_btn);
    }

    /**
     * Same as the constructor above, with the theme passed to Dialog.
     */
    public WifiSuccessDialog(final Context context, int theme) {
        super(context, theme);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_success_dialog);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        wifi_ok = (TextView)this.findViewById(R.id.shengqianlou_btn);
    }
    /**
     * The dialog does not dismiss itself on this click; the listener has to call dismiss() if the
     * dialog should close.
     */
    public void setOnClick(View.OnClickListener clickListener){
        wifi_ok.setOnClickListener(clickListener);
    }
}
