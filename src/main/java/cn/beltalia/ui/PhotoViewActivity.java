/*
 * Shows a full-screen pager of images whose paths arrive as an ArrayList extra, opening at the
 * requested index. Descriptions come from a parallel list that may be shorter or missing; the
 * caption shows the 1-based position, the total and the matching description. Each page loads its
 * image through Glide from a path passed through Constants.getUrl, with a fallback picture on
 * error.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.util.Constants;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看探店图片，左右滑动切换，从INTENT_DATA_INDEX那张开始，下方显示序号和图片说明
 */
public class PhotoViewActivity extends BaseActivity {

    public static final String INTENT_DATA_INDEX = "INTENT_DATA_INDEX";
    public static final String INTENT_DATA_URL = "INTENT_DATA_URL";
    public static final String INTENT_DATA_DESCRIPTION = "INTENT_DATA_DESCRIPTION";

    private ViewPager viewPager;
    private TextView tvDescription;

    private List<String> mUrls;
    private List<String> mDescriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvDescription = (TextView) findViewById(R.id.tv_description);

        mUrls = getIntent().getStringArrayListExtra(INTENT_DATA_URL);
        mDescriptions = getIntent().getStringArrayListExtra(INTENT_DATA_DESCRIPTION);
        // With no URLs there is nothing to show, so the screen closes before any adapter is set.
        if (mUrls == null || mUrls.isEmpty()) {
            finish();
            return;
        }
        if (mDescriptions == null) {
            // An empty list lets showDescription fall back to a blank caption without null checks.
            mDescriptions = new ArrayList<>();
        }
        int index = getIntent().getIntExtra(INTENT_DATA_INDEX, 0);

        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDescription(position);
            }
        });
        viewPager.setCurrentItem(index);
        // Read back from the pager because ViewPager clamps an out-of-range index to a valid page.
        showDescription(viewPager.getCurrentItem());
    }

    private void showDescription(int position) {
        // With 5 URLs and 3 descriptions, position 4 shows "5/5" followed by an empty description.
        String description = position < mDescriptions.size() ? mDescriptions.get(position) : "";
        tvDescription.setText((position + 1) + "/" + mUrls.size() + "  " + description);
    }

    public class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide is bound to this activity, so loads follow its lifecycle; the view is added to
            // the container before loading starts.
            Glide.with(PhotoViewActivity.this).load(Constants.getUrl(PhotoViewActivity.this, mUrls.get(position)))
                    .error(R.drawable.ic_pic_bg)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing discarded pages keeps only the pages near the current one alive.
            container.removeView((View) object);
        }
    }
}
