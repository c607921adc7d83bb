/*
 * A FrameLayout that stacks a ViewPager filling the whole view with a horizontal strip of
 * indicator dots pinned to its bottom edge. Adapter and page-change listener calls are forwarded
 * straight to the inner pager. setCurrentItem moves the pager. Once setIndicatorNums has filled
 * the strip and set itemSize, it also marks one dot selected and resets the dot recorded in
 * lastPagerIndex, so these fields must stay in step with the strip's children.
 */
package com.lantalix.fd.infos.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantalix.fd.R;

/**
 * 基于ViewPager 包装
 */
public class BannerViewPager extends FrameLayout {
    /**
     * 指示器当前所在item的位置
     */
    private int lastPagerIndex;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private int itemSize;
    private ImageView itemView;
    public BannerViewPager(Context context) {
        this(context,null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(layoutParams);

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the pager, so FrameLayout draws the dots on top of the pages.
        addView(mIndicatorLayout);

        LayoutParams indicatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = Gravity.BOTTOM ;
        mIndicatorLayout.setLayoutParams(indicatorLayoutParams);

    }

    public void setAdapter(PagerAdapter adapter){
        mViewPager.setAdapter(adapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    public void setCurrentItem(int position){
        mViewPager.setCurrentItem(position);

        // Dots are left untouched while itemSize is zero, which is the case until setIndicatorNums
        // runs.
        if(itemSize!=0){
            int scroll = position/itemSize;//当前滚动的个数
            int index = position%scroll;
            //切换指示器
            ImageView imageView = (ImageView) mIndicatorLayout.getChildAt(index);
            imageView.setImageResource(selectIndicator());

            // The old dot is reset only when it differs, so setting the same page twice does not
            // clear the dot just selected.
            if(lastPagerIndex !=index){
                ImageView oldImageView = (ImageView) mIndicatorLayout.getChildAt(lastPagerIndex);
                oldImageView.setImageResource(noSelectIndicator());
            }
            lastPagerIndex = index;
        }
    }

    /**
     * Appends dots without removing existing ones, so a second call grows the strip while itemSize
     * holds only the latest count.
     */
    private void setIndicatorNums(int number){
        itemSize = number;
        //设置指示器的数量
        for (int i = 0; i < number ; i++) {
            mIndicatorLayout.addView(getIndicatorView());
        }
    }

    private ImageView getIndicatorView() {

        // Inflated with a null parent, so the item layout's root layout attributes are dropped and
        // addView gives it default params.
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_indicator,null);
        imageView.setImageResource(noSelectIndicator());
        return imageView;
    }

    private int noSelectIndicator(){
        return R.drawable.indicator_no_selecter;
    }

    private int selectIndicator(){
        return R.drawable.indicator_selecter;
    }



}
