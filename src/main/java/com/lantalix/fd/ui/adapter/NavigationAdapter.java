/*
 * Pages a guide screen from an array of drawable resource ids, one page per id. instantiateItem
 * inflates the same page layout for every position and sets that page's image as the view's
 * background. Only the last page also reveals a skip button. Pressing the skip button records
 * through SharedUtil that the guide has been shown, finishes the host activity and applies a slide
 * transition.
 */
package com.lantalix.fd.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lantalix.fd.R;
import com.lantalix.fd.utils.SharedUtil;

import java.util.List;

/*
 * 导航页面适配器
 */
public class NavigationAdapter extends PagerAdapter {

    private List<View> views;
    /**
     * Drawable resource ids, one per page; the array's length is the page count.
     */
    private int imagePaths[];
    private Activity activity;
    private Context context;
    @SuppressWarnings("unused")
    private boolean isAgree = true;

    private LayoutInflater mInflater;

    public NavigationAdapter(int[] imagePaths, Activity activity) {
        this.imagePaths = imagePaths;
        this.context = activity;
        this.activity = activity;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imagePaths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not cached: a page that leaves the pager's range is removed here and inflated
        // again when it comes back.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;
        // With a single image, position 0 is also the last position; the first branch wins, so
        // that page gets no skip button.
        if (position == 0) {
            convertView = getStartView(position);
        } else if (position == getCount() - 1) {
            convertView = getEndView(position);
        } else {
            convertView = getMidView(position);
        }
        // The view is added to the container before it is returned as the page's key.
        container.addView(convertView);
        return convertView;
    }

    private View getStartView(int position) {
        View convertView = mInflater.inflate(R.layout.adapter_navigation, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_navigation_img);
        imageView.setBackgroundResource(imagePaths[position]);
        return convertView;
    }

    private View getMidView(int position) {
        View convertView = mInflater.inflate(R.layout.adapter_navigation, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_navigation_img);
        imageView.setBackgroundResource(imagePaths[position]);
        return convertView;
    }

    private View getEndView(int position) {
        View convertView = mInflater.inflate(R.layout.adapter_navigation, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_navigation_img);
        imageView.setBackgroundResource(imagePaths[position]);
        // The skip button is part of the shared layout, but it is made visible and wired up only
        // here. The first and middle pages keep whatever visibility the layout gives the button.
        Button skipBtn = (Button) convertView.findViewById(R.id.guide_skip_btn);
        skipBtn.setVisibility(View.VISIBLE);
        skipBtn.setOnClickListener(gointoListener);
        return convertView;
    }

    final class HolderView {
        private ImageView item_img;
        private Button getIntoBtn;
    }

    private View.OnClickListener gointoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The guide flag is saved before the activity finishes, and overridePendingTransition
            // comes right after finish so that the exit uses these slide animations.
            SharedUtil.setShowGuide(context);
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    };

    private View.OnClickListener protocolListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }

    };

}
