/*
 * Shows a titleless dialog from R.layout.view_again_buy_dialoy with three buttons, and outside
 * touches cannot cancel it. The dialog handles no clicks itself: setOnClick gives all three views
 * one listener from the caller, which must tell them apart, for instance by view id.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.fd.R;

public class WifiAgainBuyDialog extends Dialog {

    private Context context;
    private TextView wifi_goBtn;
    private TextView wifi_guessBtn;
    private TextView wifi_flowBtn;
    /**
     * 构造方法
     */
    public WifiAgainBuyDialog(final Context context) {
        super(context);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_again_buy_dialoy);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        wifi_goBtn = (TextView)this.findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView)this.findViewById(R.id.wifi_guess);
        wifi_flowBtn = (TextView) findViewById(R.id.wifi_flow);
    }

    /**
     * Same setup as the constructor above, with the theme passed to Dialog.
     */
    public WifiAgainBuyDialog(final Context context, int theme) {
        super(context, theme);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_again_buy_dialoy);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        wifi_goBtn = (TextView)this.findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView)this.findViewById(R.id.wifi_guess);
        wifi_flowBtn = (TextView) findViewById(R.id.wifi_flow);

    }
    /**
     * Until this is called the buttons do nothing; each call replaces the listener on all three
     * views.
     */
    public void setOnClick(View.OnClickListener clickListener){
        wifi_goBtn.setOnClickListener(clickListener);
        wifi_guessBtn.setOnClickListener(clickListener);
        wifi_flowBtn.setOnClickListener(clickListener);
    }
}
