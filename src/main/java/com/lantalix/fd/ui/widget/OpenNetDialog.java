/*
 * Asks for confirmation in a titleless dialog that handles its own two buttons: the confirm button
 * calls openNet(true) on the ApHelper instance for the stored context, and either button dismisses
 * the dialog. Outside-touch cancel is left at Dialog's default.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.utils.ApHelper;

public class OpenNetDialog extends Dialog implements View.OnClickListener {

    private TextView openNetTextView;
    private TextView cancelTextView;
    private Context context;
    public OpenNetDialog(Context context) {
        super(context);
        this.context = context;
        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_net);
        initView();
    }

    public OpenNetDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_net);
        initView();
    }

    /**
     * Must run after setContentView in both constructors, since both buttons come from
     * R.layout.dialog_open_net.
     */
    private void initView(){
        openNetTextView = (TextView)findViewById(R.id.open_net_sure_btn);
        cancelTextView = (TextView)findViewById(R.id.open_net_cancel_btn);

        openNetTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.open_net_sure_btn:
                // The dialog is dismissed only after openNet returns, so a call that throws leaves
                // it open.
                ApHelper.getInstance(context).openNet(true);
                dismiss();
                break;
            case R.id.open_net_cancel_btn:
                dismiss();
                break;
        }
    }
}
