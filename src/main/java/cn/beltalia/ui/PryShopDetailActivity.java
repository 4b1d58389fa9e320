/*
 * Shows one shop post passed in through the intent: the author's avatar, name and time, the text,
 * the like count and a list of images, with options to like the post or open the images full
 * screen. onCreate reads the bean and closes the screen if it is missing; otherwise it binds the
 * views and sets the listeners. The nested ListAdapter and ViewHolder draw each image row.
 * requestLike needs a stored user id and token, posts the like, and on success updates the button
 * and the bean's like flag, so a second tap only shows a toast.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.util.ViewUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.navisdk.BNaviModuleManager;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PryShopDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the PryShopBean.ListBean to show;
     * PryShopFragment.showDetailActivity uses it.
     */
    public static final String PRY_SHOP_DETAIL_DATA = "PRY_SHOP_DETAIL_DATA";

    private ImageView btnBack;
    private RelativeLayout layoutContent;
    private ImageView ivUserLogo;
    private TextView tvUserName;
    private TextView tvIssueTime;
    private TextView tvDescription;
    private ListView listView;
    private TextView btnLike;
    private NestedScrollView nsvDetail;

    /**
     * Post being shown. It is set once in onCreate and read by every click listener, and
     * requestLike sets its like flag on success.
     */
    private PryShopBean.ListBean mData;
    private PreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_detail);

        mPreferencesUtil = PreferencesUtil.getInstance(this);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        ivUserLogo = (ImageView) findViewById(R.id.iv_userLogo);
        tvUserName = (TextView) findViewById(R.id.tv_userName);
        tvIssueTime = (TextView) findViewById(R.id.tv_issueTime);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        listView = (ListView) findViewById(R.id.listView);
        btnLike = (TextView) findViewById(R.id.btn_like);
        nsvDetail = (NestedScrollView) findViewById(R.id.nsv_detail);

        // A missing extra leaves mData null, and a value of another type makes the cast throw,
        // which is caught here; both cases end in the finish() below.
        try {
            Serializable serializable = getIntent().getSerializableExtra(PRY_SHOP_DETAIL_DATA);
            mData = (PryShopBean.ListBean) serializable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish() does not stop onCreate, so all binding and listener setup sits in the else
        // branch and is skipped when there is no post.
        if (mData == null) {
            finish();
        } else {
            Glide.with(this).load(Constants.getUrl(this, mData.getAvatar()))
                    .error(R.drawable.ic_pic_bg)
                    .into(ivUserLogo);
            tvUserName.setText(mData.getNickname());
            tvIssueTime.setText(DateTimeUtil.getLongHHMM(mData.getCreate_time()));
            tvDescription.setText(mData.getContent());
            btnLike.setSelected(mData.getIslike() > 0);
            btnLike.setText(String.valueOf(mData.getLikes()));
            // The starting like count is kept as the button's tag, and requestLike reads it back
            // to show the count plus one; for example, a tag of 7 shows 8 after a successful like.
            btnLike.setTag(mData.getLikes());

            List<PryShopBean.ListBean.ImagesBean> imageUrls = mData.getImages();

            ListAdapter adapter = new ListAdapter();
            adapter.setData(imageUrls);
            listView.setAdapter(adapter);

            // Runs after the list has laid out its rows, so the ViewUtil helper works on measured
            // children; the scroll view is then put back at the top.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.setListViewHeight(listView);
                    nsvDetail.scrollTo(0, 0);
                }
            });

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A request is sent only while the like flag is below 1; a successful like
                    // sets it to 1, so any later tap only shows a toast.
                    if (mData.getIslike() < 1) {
                        requestLike(mData, (TextView) v);
                    } else {
                        ToastUtil.showToast(v.getContext(), "已经赞了");
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Builds parallel lists, one URL and one caption per image in the same order,
                    // with a null caption turned into an empty string. The viewer opens at the
                    // tapped position, so tapping the second row opens index 1.
                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<String> descriptions = new ArrayList<>();
                    List<PryShopBean.ListBean.ImagesBean> imageUrls = mData.getImages();
                    for (int i = 0; i < imageUrls.size(); i++) {
                        urls.add(imageUrls.get(i).getImage_url());
                        descriptions.add(imageUrls.get(i).getContent() == null ? "" : imageUrls.get(i).getContent());
                    }
                    Intent intent = new Intent(view.getContext(), PhotoViewActivity.class);
                    intent.putExtra("INTENT_DATA_INDEX", position);
                    intent.putExtra("INTENT_DATA_URL", urls);
                    intent.putExtra("INTENT_DATA_DESCRIPTION", descriptions);
                    startActivity(intent);
                }
            });
        }
    }

    public static class ViewHolder {
        private ImageView imageView;
        private TextView textView;

        public ViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            textView = (TextView) convertView.findViewById(R.id.textView);
        }
    }

    /**
     * Adapter for the post's images. It holds the list passed to setData and shows no rows while
     * that list is null. getItem and getItemId return fixed values because the click listener
     * works by position.
     */
    public static class ListAdapter extends BaseAdapter {

        private List<PryShopBean.ListBean.ImagesBean> mData;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row recycling: a new row is inflated and its ViewHolder is stored as the tag, and a
            // recycled row reuses that holder, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pry_shop_detail_image, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            PryShopBean.ListBean.ImagesBean data = mData.get(position);

            Glide.with(parent.getContext())
                    .load(Constants.getUrl(parent.getContext(), data.getImage_url()))
                    .into(vh.imageView);

            // The caption view is hidden when the text is null or empty. Both visibility and text
            // are set on every bind because a recycled row still carries the previous image's
            // values.
            vh.textView.setVisibility(TextUtils.isEmpty(data.getContent()) ? View.GONE:View.VISIBLE);
            vh.textView.setText(data.getContent());

            return convertView;
        }

        public void setData(List<PryShopBean.ListBean.ImagesBean> data) {
            mData = data;
        }
    }

    private void requestLike(final PryShopBean.ListBean bean, final TextView textView) {
        HttpUtil<PryShopBean> httpUtil = new HttpUtil<>(aQuery, new TypeToken<PryShopBean>() {
        }.getType());

        String uid = mPreferencesUtil.getValue("key_user_id", "");
        String token = mPreferencesUtil.getValue("key_login_token", "");

        // Without both a stored user id and token no request is sent: the main screen switches to
        // the tab tagged with MineFragment's simple name, and this screen closes so that tab
        // shows.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ToastUtil.showToast(this, "请先登录");
            MainActivity.getInstance().setCurrentTabByTag(MineFragment.class.getSimpleName());
            finish();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("user_token", token);
        params.put("tid", bean.getId());

        httpUtil.setOnHttpListener(new HttpListener<PryShopBean>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {
            }

            @Override
            public void callback(String url, String response, PryShopBean s, AjaxStatus ajaxStatus) {
                // Success is marked by a response string equal to "20000". The new count comes
                // from the button's tag, and only the like flag is changed on the bean.
                if ("20000".equals(response)) {
                    Integer likeCount = Integer.valueOf(textView.getTag().toString());
                    textView.setText(String.valueOf(likeCount + 1));
                    textView.setSelected(true);
                    bean.setIslike(1);
                } else {
                    // An empty or null response shows the failure text alone; any other response
                    // is added after an error label.
                    String msg = TextUtils.isEmpty(response) ? "" : "，错误：" + response;
                    ToastUtil.showToast(BNaviModuleManager.getActivity(), "点赞失败" + msg);
                }
            }

            @Override
            public void abort() {
            }
        });
        httpUtil.post(Constants.getUrl(BNaviModuleManager.getActivity(), "/index.php/Tandian/like"), params, true);
    }

}
