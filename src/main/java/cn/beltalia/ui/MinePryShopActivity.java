/*
 * Shows the signed-in user's own posts as a paged list that loads with pull-down and pull-up.
 * onCreate wires the pull-to-refresh list to an inner adapter and requests page 1. requestData
 * posts the user id and page to the server, and its callback either replaces the adapter's rows
 * (page 1) or appends them (later pages). Each row shows the cached avatar and nickname with the
 * post's date, text, image grid and review state. Tapping a grid image opens PhotoViewActivity
 * with the post's full image list.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.adapter.PryShopGridImageAdapter;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ViewUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.navisdk.BNaviModuleManager;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MinePryShopActivity extends BaseActivity {

    private ImageView btnBack;
    private ListView listView;
    /**
     * Wraps listView; its pull-down and pull-up gestures drive requestData, and the request
     * callback ends both refresh states.
     */
    private PullToRefreshListView refreshListView;
    private ListAdapter mAdapter;
    private PreferencesUtil mPreferencesUtil;
    private ErrorCode mErrorCode;
    /**
     * Avatar and nickname are read once in onCreate and reused for every row, since every post
     * listed belongs to the current user.
     */
    private String mUserLogo;
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_pry_shop);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        // Enables pull-up paging; requestData's callback turns it off through setHasMoreData once
        // the total is reached.
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();

        // Both helpers take their context from BNaviModuleManager.getActivity() rather than this
        // activity.
        mPreferencesUtil = PreferencesUtil.getInstance(BNaviModuleManager.getActivity());
        mErrorCode = ErrorCode.getInstance(BNaviModuleManager.getActivity());

        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page comes from how many rows are loaded at 10 per page: 20 rows gives
                // 20 / 10 + 1 = 3, and 15 rows gives 15 / 10 + 1 = 2.
                requestData(mAdapter.getCount() / 10 + 1);
            }
        });

        // Loaded before the first request so the first rows drawn already have a name and avatar;
        // missing keys give empty strings.
        mUserLogo = mPreferencesUtil.getValue("key_login_user_avatar", "");
        mNickName = mPreferencesUtil.getValue("key_nick_name", "");
        requestData(1);
    }

    /**
     * Fetches one page of 10 posts for the stored user id; page 1 replaces the list and any higher
     * page appends to it.
     */
    private void requestData(final int page) {
        HttpUtil<PryShopBean> httpUtil = new HttpUtil<PryShopBean>(aQuery, new TypeToken<PryShopBean>() {
        }.getType());
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", mPreferencesUtil.getValue("key_user_id", ""));
        params.put("page", page);
        params.put("pagesize", "10");
        httpUtil.setOnHttpListener(new HttpListener<PryShopBean>() {
            @Override
            public void callback(String url, String response, PryShopBean s, AjaxStatus status) {
                // Both refresh indicators are closed first, so the spinner stops on success, on
                // error and on an empty body alike.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                int code = status.getCode();
                if (code == 200 && response != null) {
                    // A 200 response whose body did not parse into a bean leaves the list
                    // unchanged, with no error shown.
                    if (s == null) {
                        return;
                    }
                    if (page == 1) {
                        // The page-1 list is stored as is, even if null, in which case getCount
                        // reports 0 rows.
                        mAdapter.setData(s.getList());
                    } else if (s.getList() != null) {
                        mAdapter.addData(s.getList());
                    }
                    mAdapter.notifyDataSetChanged();

                    // Paging stays on while the server total is above the loaded count: total 25
                    // with 20 rows loaded allows another pull-up, while 20 rows loaded out of 20
                    // stops it.
                    refreshListView.setHasMoreData(!(s.getTotal() <= mAdapter.getCount()));
                } else {
                    // A non-200 status, or a 200 with no response body, is passed to ErrorCode to
                    // show an HTTP error.
                    mErrorCode.showHttpError(code);
                }
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void abort() {

            }
        });
        // Sent with the POST helper; the final true flag is passed through to HttpUtil unchanged.
        httpUtil.post(Constants.getUrl(BNaviModuleManager.getActivity(), "/index.php/MsyTeam/getTandianByUser"), params, true);
    }

    /**
     * Inner (not static) so getView can read the activity's avatar and nickname and call
     * startActivity.
     */
    public class ListAdapter extends BaseAdapter {

        /**
         * Null until the first response; addData keeps this same list and grows it in place.
         */
        private List<PryShopBean.ListBean> mData;

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from each post's server id.
            return mData.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Reuses the recycled row's ViewHolder from the view tag so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pry_shop_mine, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final PryShopBean.ListBean bean = mData.get(position);

            // The avatar path is turned into a full URL with Constants.getUrl; if loading fails,
            // ic_pic_bg is shown instead.
            Glide.with(parent.getContext()).load(Constants.getUrl(parent.getContext(), mUserLogo)).error(R.drawable.ic_pic_bg).into(vh.ivUserLogo);
            vh.tvUserName.setText(mNickName);
            vh.tvIssueTime.setText(DateTimeUtil.toShortDate(bean.getCreate_time()));
            vh.tvDescription.setText(bean.getContent());

            vh.btnLike.setText(String.valueOf(bean.getLikes()));
            vh.btnLike.setTag(bean.getLikes());

            PryShopGridImageAdapter imageAdapter = new PryShopGridImageAdapter();
            imageAdapter.setData(bean.getImages());
            vh.gridView.setAdapter(imageAdapter);
            // Sizes the nested grid for 3 columns from its content, because a GridView inside a
            // list row does not size itself to its items.
            ViewUtil.calGridViewWidthAndHeigh(3, vh.gridView);

            // Every optional view is hidden first so a recycled row keeps nothing from its earlier
            // post; the switch then shows only what the review state needs.
            vh.btnLike.setVisibility(View.GONE);
            vh.tvCheckInfo.setVisibility(View.GONE);
            vh.tvCheckMessage.setVisibility(View.GONE);
            //0-待审核,1-审核通过,2-审核不通过
            switch (bean.getExamined()) {
                case 0:
                    //待审核
                    vh.tvCheckInfo.setVisibility(View.VISIBLE);
                    vh.tvCheckInfo.setText("待审核");
                    break;
                case 1:
                    //审核通过
                    vh.btnLike.setVisibility(View.VISIBLE);
                    // An islike value above 0 shows the button as selected.
                    vh.btnLike.setSelected(bean.getIslike() > 0);
                    vh.btnLike.setText(String.valueOf(bean.getLikes()));
                    break;
                case 2:
                    //审核不通过
                    vh.tvCheckInfo.setVisibility(View.VISIBLE);
                    vh.tvCheckMessage.setVisibility(View.VISIBLE);
                    vh.tvCheckInfo.setText("审核不通过");
                    vh.tvCheckMessage.setText(String.format("审核意见: %s", bean.getReason()));
                    break;
            }
            vh.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The click listener is set again on each bind and captures this row's final bean, so
            // a recycled row opens its current post's images.
            vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<String> descriptionList = new ArrayList<>();
                    // Builds two parallel lists, URLs and captions, with null captions turned into
                    // empty strings, so the index passed matches the same image in both.
                    List<PryShopBean.ListBean.ImagesBean> images = bean.getImages();
                    for (int i = 0; i < images.size(); i++) {
                        list.add(images.get(i).getImage_url());
                        descriptionList.add(images.get(i).getContent() == null ? "" : images.get(i).getContent());
                    }
                    Intent intent = new Intent(view.getContext(), PhotoViewActivity.class);
                    intent.putExtra("INTENT_DATA_INDEX", position);
                    intent.putExtra("INTENT_DATA_URL", list);
                    intent.putExtra("INTENT_DATA_DESCRIPTION", descriptionList);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public List<PryShopBean.ListBean> getData() {
            return mData;
        }

        /**
         * Only stores the list; the caller must call notifyDataSetChanged, as requestData does.
         */
        public void setData(List<PryShopBean.ListBean> data) {
            mData = data;
        }

        /**
         * If nothing is loaded yet, the incoming list becomes the backing list itself; otherwise
         * its items are appended.
         */
        public void addData(List<PryShopBean.ListBean> data) {
            if (mData == null) {
                mData = data;
            } else {
                mData.addAll(data);
            }
        }
    }

    /**
     * Static holder that caches the row's child views; it is stored as the row's tag and read back
     * in getView.
     */
    public static class ViewHolder {
        private RelativeLayout layoutContent;
        private ImageView ivUserLogo;
        private TextView tvUserName;
        private TextView tvIssueTime;
        private TextView btnLike;
        private TextView tvCheckInfo;
        private TextView tvDescription;
        private GridView gridView;
        private TextView tvCheckMessage;

        public ViewHolder(View itemView) {
            layoutContent = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            ivUserLogo = (ImageView) itemView.findViewById(R.id.iv_userLogo);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_userName);
            tvIssueTime = (TextView) itemView.findViewById(R.id.tv_issueTime);
            btnLike = (TextView) itemView.findViewById(R.id.btn_like);
            tvCheckInfo = (TextView) itemView.findViewById(R.id.tv_check_info);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            gridView = (GridView) itemView.findViewById(R.id.gridView);
            tvCheckMessage = (TextView) itemView.findViewById(R.id.tv_check_message);
        }
    }
}
