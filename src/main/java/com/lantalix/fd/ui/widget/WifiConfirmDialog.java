/*
 * Shows a titleless confirmation dialog from R.layout.view_comfirem_dialoy that outside touches
 * cannot cancel, with two buttons whose clicks go to one listener given by the caller.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.fd.R;

public class WifiConfirmDialog extends Dialog{

    private Context context;
    private TextView wifi_goBtn;
    private TextView wifi_guessBtn;

    /**
     * 构造方法
     */
    public WifiConfirmDialog(final Context context) {
        super(context);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_comfirem_dialoy);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        // The ids wifi_go and wifi_guess are also used by WifiAgainBuyDialog, so a shared listener
        // can switch on them for both dialogs.
        wifi_goBtn = (TextView)this.findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView)this.findViewById(R.id.wifi_guess);
    }

    public WifiConfirmDialog(final Context context, int theme) {
        super(context, theme);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_comfirem_dialoy);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        wifi_goBtn = (TextView)this.findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView)this.findViewById(R.id.wifi_guess);
    }
    /**
     * Both buttons share the listener, so it has to distinguish them, for instance by view id; no
     * listener is set until this runs.
     */
    public void setOnClick(View.OnClickListener clickListener){
        wifi_goBtn.setOnClickListener(clickListener);
        wifi_guessBtn.setOnClickListener(clickListener);
    }
}
