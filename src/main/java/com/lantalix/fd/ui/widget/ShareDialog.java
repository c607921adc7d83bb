/*
 * Shows a titleless share dialog that holds the hotspot name and password passed to its
 * constructor and handles clicks on its image buttons itself. The drop-down image dismisses it,
 * and the SMS image opens an SMS composer prefilled with the name and password, then dismisses.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantalix.fd.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String apName , apPwd;
    private ImageView dropDownImageView;
    private ImageView smsImageView;
    private ImageView qqImageView;
    private ImageView weChatImageView;
    public ShareDialog(Context context , String apName , String apPWD){
        super(context);
        this.context = context;
        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        this.apName = apName;
        this.apPwd =apPWD;

        // Runs after setContentView and after the name and password are stored, so the views exist
        // when they are bound.
        initView();
    }

    private void initView(){
        dropDownImageView = (ImageView)findViewById(R.id.drop_down_img);
        smsImageView = (ImageView)findViewById(R.id.share_sms_img);
        qqImageView = (ImageView)findViewById(R.id.share_qq_img);
        weChatImageView = (ImageView)findViewById(R.id.share_wechat_img);

        dropDownImageView.setOnClickListener(this);
        smsImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        weChatImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.drop_down_img:
                dismiss();
                break;
            case R.id.share_sms_img:
                // An smsto: URI with no recipient and an empty address extra leave the recipient
                // for the user to choose; the sms_body extra carries the text.
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW , smsToUri);
                sendIntent.putExtra("address", "");
                sendIntent.putExtra("sms_body", "热点名：" + this.apName +"，密码：" + apPwd );
                // Uses the context given to the constructor; a null apName or apPwd appears as the
                // text null in the message.
                context.startActivity(sendIntent);
                dismiss();
                break;
        }
    }

}
