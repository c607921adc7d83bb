/*
 * Shows a titleless dialog from R.layout.notifychang_alertdialog that outside touches cannot
 * cancel, whose only wired view is the image notify_img; both constructors do the same setup, one
 * passing a theme to Dialog.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantalix.fd.R;

public class NotityChange extends Dialog {
    Context context;
    ImageView img;

    public NotityChange(Context context, int theme) {
        super(context, theme);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifychang_alertdialog);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        img = (ImageView) this.findViewById(R.id.notify_img);
    }

    public NotityChange(Context context){
        super(context);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifychang_alertdialog);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        img = (ImageView) this.findViewById(R.id.notify_img);
    }

    /**
     * Until a listener is supplied, tapping the image does nothing, and the dialog closes only
     * through back or dismiss().
     */
    public void setclickListener(View.OnClickListener clickListener){
        img.setOnClickListener(clickListener);
    }
}
