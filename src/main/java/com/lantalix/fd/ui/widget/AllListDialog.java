/*
 * Builds a titleless dialog of seven purchase options that outside touches cannot cancel, and uses
 * two Wifi_Close_Info records and the current time to gray out and disable the options that cannot
 * be bought. The constructors only bind the views, and no option has a listener until setOnClick
 * runs. setOnClick applies its checks in a fixed order, so a view's final state is set by the last
 * block that touches it.
 */
package com.lantalix.fd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.fd.R;
import com.lantalix.fd.utils.Wifi_Close_Info;

import java.util.Date;

public class AllListDialog  extends Dialog{

    private Context context;
    private TextView zeroFree;
    private TextView thirtyFree;
    private TextView allFC;
    private TextView monthFree;
    private TextView zreoClose;
    private TextView thirtyClose;
    private TextView monthClose;

    /**
     * Views are looked up after setContentView, since findViewById only finds them once the layout
     * is set.
     */
    public AllListDialog(final Context context) {
        super(context);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        zeroFree = (TextView) this.findViewById(R.id.list_zeroFree);
        zreoClose = (TextView) this.findViewById(R.id.list_zeroClose);
        thirtyFree = (TextView) this.findViewById(R.id.list_30free);
        thirtyClose = (TextView) this.findViewById(R.id.list_30close);
        monthFree = (TextView) this.findViewById(R.id.list_monthfree);
        monthClose = (TextView) this.findViewById(R.id.list_monthclose);
        allFC = (TextView) this.findViewById(R.id.list_all);
    }

    /**
     * Hands the theme to Dialog; otherwise this matches the constructor above.
     */
    public AllListDialog(final Context context , int theme) {
        super(context, theme);
        this.context = context;

        //设置不显示原来的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list);

        //设置点周围不会消失
        setCanceledOnTouchOutside(false);

        zeroFree = (TextView) this.findViewById(R.id.list_zeroFree);
        zreoClose = (TextView) this.findViewById(R.id.list_zeroClose);
        thirtyFree = (TextView) this.findViewById(R.id.list_30free);
        thirtyClose = (TextView) this.findViewById(R.id.list_30close);
        monthFree = (TextView) this.findViewById(R.id.list_monthfree);
        monthClose = (TextView) this.findViewById(R.id.list_monthclose);
        allFC = (TextView) this.findViewById(R.id.list_all);

    }

    /**
     * wifi_info governs zeroFree, thirtyFree and monthFree, close_Info governs zreoClose,
     * thirtyClose and monthClose, and allFC depends on both; both records must be non-null because
     * their fields are read directly.
     */
    public void setOnClick(View.OnClickListener clickListener , Wifi_Close_Info wifi_info , Wifi_Close_Info close_Info){
        // Every time field below is compared with this single reading, in milliseconds; & and |
        // evaluate both sides, which makes no difference for plain comparisons.
        long nowTime = (new Date()).getTime();

        // 高速0元免流  高速30元免流
        //如果此时在月包周期之内
        if(((wifi_info.monthCX_nextStart < nowTime) & (wifi_info.monthCX_nextEnd > nowTime)) | (wifi_info.monthCX_nextStart == 0) | (wifi_info.monthCX_nextEnd == 0)){
            //免流监听
            zeroFree.setOnClickListener(clickListener);
            zeroFree.setClickable(true);
        }else{
            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);
        }

        //无论如何都不能购买
        if((wifi_info.monthCX_nextStart < nowTime) & (wifi_info.monthCX_nextEnd > nowTime)){
            // Together with the check above, zeroFree stays enabled only when now is outside
            // (monthCX_nextStart, monthCX_nextEnd) and a bound is 0: start = 0 and end = 0 enables
            // it, but start = 0 with end in the future counts as inside and grays it.
            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);
        }

        // 普通0元免流  普通30元免流
        //如果此时在月包周期之内
        if(((close_Info.monthCX_nextStart < nowTime) & (close_Info.monthCX_nextEnd > nowTime)) | (close_Info.monthCX_nextStart == 0) | (close_Info.monthCX_nextEnd == 0)){
            //免流监听
            zreoClose.setOnClickListener(clickListener);
            zreoClose.setClickable(true);
        }else{
            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);
        }

        //无论如何都不能购买
        if((close_Info.monthCX_nextStart < nowTime) & (close_Info.monthCX_nextEnd > nowTime)){
            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);
        }

        // Setting a listener also makes a view clickable, so both thirty options start enabled and
        // are only disabled by the month and double checks below.
        thirtyFree.setOnClickListener(clickListener);
        thirtyClose.setOnClickListener(clickListener);

        //普通非高速月包
        if(close_Info.monthBao_endTime > nowTime){
            // An active normal month package also grays zreoClose, overriding the result of the
            // checks above.
            monthClose.setTextColor(Color.GRAY);
            monthClose.setClickable(false);

            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);

            thirtyClose.setTextColor(Color.GRAY);
            thirtyClose.setClickable(false);

            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);

        }else{
            monthClose.setOnClickListener(clickListener);
            monthClose.setClickable(true);
        }

        //高速月包
        if(wifi_info.monthBao_endTime > nowTime){
            monthFree.setTextColor(Color.GRAY);
            monthFree.setClickable(false);

            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);

            thirtyFree.setTextColor(Color.GRAY);
            thirtyFree.setClickable(false);

            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);
        }else{
            // monthFree's color goes back to the title color, undoing gray left by an earlier
            // call; its listener is attached only in the last else branch.
            monthFree.setTextColor(context.getResources().getColor(R.color.bg_title_color));
            monthFree.setClickable(true);
        }

        //双包
        if((close_Info.doubleBao_endTime > nowTime) | (wifi_info.doubleBao_endTime > nowTime)){
            // An active double package in either record grays and disables all seven options.
            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);

            monthClose.setTextColor(Color.GRAY);
            monthFree.setTextColor(Color.GRAY);
            monthFree.setClickable(false);
            monthClose.setClickable(false);

            thirtyFree.setTextColor(Color.GRAY);
            thirtyFree.setClickable(false);

            thirtyClose.setTextColor(Color.GRAY);
            thirtyClose.setClickable(false);

            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);

            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);

        }else{
            // As the last block, this leaves monthFree, monthClose and allFC clickable with the
            // shared listener whenever neither double package is active.
            monthFree.setOnClickListener(clickListener);
            monthClose.setOnClickListener(clickListener);
            allFC.setOnClickListener(clickListener);
            monthFree.setClickable(true);
            monthClose.setClickable(true);
            allFC.setClickable(true);


        }

    }
}
