/*
 * Supplies one pager page per URL in a string array, building on RecyclingPagerAdapter and loading
 * each page's image through the shared ImageLoader. getView reuses a recycled page through a
 * ViewHolder held in the view's tag and inflates business_summary_main_item only when no page is
 * passed in.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beltalia.R;
import cn.beltalia.util.AnimateFirstDisplayListener;
import cn.beltalia.util.Constants;
import cn.beltalia.widgets.viewpager.RecyclingPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class SummaryAdatper extends RecyclingPagerAdapter {
    private final LayoutInflater mLayoutInflater;
    private String[] urlList;
    private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public SummaryAdatper(Context context, String[] list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.urlList = list;
    }

    @Override
    public int getCount() {
        // The page count is the array length, so a null array throws here.
        return urlList.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The view is inflated without a parent, so the layout parameters on the XML root are
            // not applied.
            convertView = mLayoutInflater.inflate(R.layout.business_summary_main_item, null, false);
            holder = new ViewHolder();
            holder.picView = (ImageView) convertView.findViewById(R.id.picView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = urlList[position];

        // Every page call passes its own URL, so a reused ImageView is pointed at the image for
        // the current position.
        imageLoader.displayImage(url, holder.picView, Constants.IMAGE_OPTIONS, animateFirstListener);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView picView;
    }
}
