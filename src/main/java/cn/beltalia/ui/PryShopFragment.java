/*
 * Lists shop posts ten per page in a pull-to-refresh list. From a row the user can like a post,
 * open its detail screen or view its images, and the screen also offers creating a post or
 * switching to the menu fragment. onCreateView finds the views and attaches the adapter, and
 * onActivityCreated sets the listeners and loads page 1. requestData replaces the adapter's list
 * for page 1 and appends for later pages, then tells the list whether more remain. Page 1 is
 * reloaded after returning from the new-post screen with RESULT_OK, or from the detail screen with
 * any result.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.adapter.PryShopGridImageAdapter;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.util.ViewUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PryShopFragment extends Fragment {

    /**
     * onActivityResult uses these request codes to tell a return from the new-post screen apart
     * from a return from the detail screen.
     */
    public static final int REQUEST_CODE_NEW_PRY_SHOP = 874;
    public static final int REQUEST_CODE_PRY_SHOP_DETAIL = 1001;
    private TextView btnPryShop;
    private TextView btnProductMenu;
    private ImageView btnNewPryShop;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ListAdapter mAdapter;

    private AQuery aQuery;
    private ErrorCode mErrorCode;
    private PreferencesUtil mPreferencesUtil;
    /**
     * Set through setParentFragment. While it is null, the menu button does nothing.
     */
    private MeishiFragment mParentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pry_shop, container, false);
        btnPryShop = (TextView) view.findViewById(R.id.btn_pryShop);
        btnProductMenu = (TextView) view.findViewById(R.id.btn_product_menu);
        btnNewPryShop = (ImageView) view.findViewById(R.id.btn_newPryShop);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);

        aQuery = new AQuery(getActivity(), view);
        mPreferencesUtil = PreferencesUtil.getInstance(getActivity());
        mErrorCode = ErrorCode.getInstance(getActivity());

        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initEvent();

        // The first load asks for page 1, which replaces whatever list the adapter holds.
        requestData(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NEW_PRY_SHOP && resultCode == Activity.RESULT_OK) {
            requestData(1);
        } else if (requestCode == REQUEST_CODE_PRY_SHOP_DETAIL) {
            requestData(1);
        }
    }

    private void initEvent() {
        btnNewPryShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a post needs both a stored user id and token; without them the main
                // screen switches to the tab tagged with MineFragment's simple name and nothing is
                // started.
                String uid = mPreferencesUtil.getValue("key_user_id", "");
                String token = mPreferencesUtil.getValue("key_login_token", "");
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    ToastUtil.showToast(getActivity(), "请先登录");
                    MainActivity.getInstance().setCurrentTabByTag(MineFragment.class.getSimpleName());
                    return;
                }
                Intent intent = new Intent(getActivity(), PryShopNewActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NEW_PRY_SHOP);
            }
        });

        btnProductMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentFragment != null) {
                    mParentFragment.switchFragment(1);
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page comes from the rows already loaded at ten per page: 20 rows give
                // 20/10+1 = 3, and 25 rows also give 3 because integer division drops the
                // remainder.
                int page = mAdapter.getCount() / 10 + 1;
                requestData(page);
            }
        });
    }

    /**
     * Loads one page of posts: page 1 starts a fresh list and any higher page is appended. The
     * user id and token are sent even when empty, as empty strings.
     */
    public void requestData(final int page) {
        HttpUtil<PryShopBean> httpUtil = new HttpUtil<>(aQuery, new TypeToken<PryShopBean>() {
        }.getType());

        HashMap<String, Object> params = new HashMap<>();

        params.put("uid", mPreferencesUtil.getValue("key_user_id", ""));
        params.put("user_token", mPreferencesUtil.getValue("key_login_token", ""));
        params.put("page", page);
        params.put("pagesize", "10");
        params.put("filter", "1");

        httpUtil.setOnHttpListener(new HttpListener<PryShopBean>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, PryShopBean s, AjaxStatus ajaxStatus) {
                // Both refresh indicators are stopped first, so neither stays active whether the
                // request worked or not.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                int statusCode = ajaxStatus.getCode();
                // Success needs HTTP 200 and a non-null response. The parsed bean s then provides
                // both the page's list and the server total.
                if (statusCode == 200 && response != null) {
                    // 请求成功
                    if (page == 1) {
                        // Page 1 replaces the adapter's list, so a pull-down or reload drops the
                        // older pages; later pages are added to the end through addData.
                        mAdapter.setData(s.getList());
                    } else {
                        mAdapter.addData(s.getList());
                    }

                    mAdapter.notifyDataSetChanged();
                    // More data remains while the server total is larger than the rows held. For
                    // example, a total of 25 with 20 rows allows another pull-up, while 25 of 25
                    // does not.
                    refreshListView.setHasMoreData(s.getTotal() > mAdapter.getCount());
                } else {
                    // Any other status, including 200 with a null response, goes to ErrorCode,
                    // which shows the HTTP error.
                    mErrorCode.showHttpError(statusCode);
                }
            }

            @Override
            public void abort() {

            }
        });

        httpUtil.post(Constants.getUrl(getActivity(), "/index.php/Tandian/getList"), params, true);
    }

    /**
     * Row adapter for the post list. It holds the list given by setData or addData, shows no rows
     * while that list is null, and uses each post's id as the item id.
     */
    public class ListAdapter extends BaseAdapter {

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
            return mData.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pry_shop, parent, false);

                vh = new ViewHolder(convertView);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // 设置数据
            final PryShopBean.ListBean bean = mData.get(position);

            // The loading image shows both while the avatar loads and when loading fails.
            Glide.with(parent.getContext())
                    .load(Constants.getUrl(parent.getContext(), bean.getAvatar()))
                    .placeholder(R.drawable.ic_image_loading)
                    .error(R.drawable.ic_image_loading)
                    .into(vh.ivUserLogo);

            vh.tvUserName.setText(bean.getNickname());
            vh.tvIssueTime.setText(DateTimeUtil.toShortDate(bean.getCreate_time()));
            vh.tvDescription.setText(bean.getContent());
            vh.btnLike.setSelected(bean.getIslike() > 0);
            vh.btnLike.setText(String.valueOf(bean.getLikes()));

            // A new grid adapter is made on every bind, so a recycled row never shows the previous
            // post's images.
            PryShopGridImageAdapter gridAdapter = new PryShopGridImageAdapter();
            gridAdapter.setData(bean.getImages());
            vh.gridView.setAdapter(gridAdapter);

            ViewUtil.calGridViewWidthAndHeigh(3, vh.gridView);

            // All listeners are set again on every bind, so each one captures this row's bean and
            // not the post a recycled row showed before.
            vh.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a post whose like flag is below 1 sends a request; a post already liked
                    // just gets a toast.
                    if (bean.getIslike() < 1) {
                        requestLike(bean, (TextView) v);
                    } else {
                        ToastUtil.showToast(v.getContext(), "已经赞了");
                    }
                }
            });

            vh.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailActivity(bean);
                }
            });

            vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Builds parallel URL and caption lists in image order, with null captions as
                    // empty strings. The viewer opens at the tapped grid position.
                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<String> descriptions = new ArrayList<>();
                    List<PryShopBean.ListBean.ImagesBean> imageUrls = bean.getImages();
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

            return convertView;
        }

        public List<PryShopBean.ListBean> getData() {
            return mData;
        }

        public void setData(List<PryShopBean.ListBean> data) {
            mData = data;
        }

        /**
         * When a list is already held, the new items are added to that same list object; when none
         * is held yet, the given list is used as it is.
         */
        public void addData(List<PryShopBean.ListBean> data) {
            if (mData == null) {
                mData = data;
            } else {
                mData.addAll(data);
            }
        }
    }

    public static class ViewHolder {
        private RelativeLayout layoutContent;
        private ImageView ivUserLogo;
        private TextView tvUserName;
        private TextView tvIssueTime;
        private TextView tvDescription;
        private GridView gridView;
        private TextView btnLike;

        public ViewHolder(View convertView) {
            layoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
            ivUserLogo = (ImageView) convertView.findViewById(R.id.iv_userLogo);
            tvUserName = (TextView) convertView.findViewById(R.id.tv_userName);
            tvIssueTime = (TextView) convertView.findViewById(R.id.tv_issueTime);
            btnLike = (TextView) convertView.findViewById(R.id.btn_like);
            tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            gridView = (GridView) convertView.findViewById(R.id.gridView);
        }
    }

    /**
     * Likes a post from the list. On success both the bean and the tapped button change, so the
     * row keeps the new count and liked state when it is bound again after scrolling.
     */
    private void requestLike(final PryShopBean.ListBean bean, final TextView textView) {
        HttpUtil<PryShopBean> httpUtil = new HttpUtil<>(aQuery, new TypeToken<PryShopBean>() {
        }.getType());

        String uid = mPreferencesUtil.getValue("key_user_id", "");
        String token = mPreferencesUtil.getValue("key_login_token", "");

        // Without a stored user id and token, the tab tagged with MineFragment's simple name is
        // selected and no request is sent.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ToastUtil.showToast(getActivity(), "请先登录");
            MainActivity.getInstance().setCurrentTabByTag(MineFragment.class.getSimpleName());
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
                // The response string "20000" marks success. The count comes from the bean, so 7
                // likes become 8 in both the bean and the button.
                if ("20000".equals(response)) {
                    int likeCount = bean.getLikes() + 1;
                    bean.setLikes(likeCount);
                    bean.setIslike(1);
                    textView.setText(String.valueOf(likeCount));
                    textView.setSelected(true);
                } else {
                    // An empty or null response shows the failure text alone; any other response
                    // is added after an error label.
                    String msg = TextUtils.isEmpty(response) ? "" : "，错误：" + response;
                    ToastUtil.showToast(getActivity(), "点赞失败" + msg);
                }
            }

            @Override
            public void abort() {

            }
        });

        httpUtil.post(Constants.getUrl(getActivity(), "/index.php/Tandian/like"), params, true);
    }

    /**
     * Opens the detail screen with the post's bean as a serializable extra; when that screen
     * returns, onActivityResult reloads page 1.
     */
    public void showDetailActivity(PryShopBean.ListBean data) {
        Intent intent = new Intent(getContext(), PryShopDetailActivity.class);
        intent.putExtra(PryShopDetailActivity.PRY_SHOP_DETAIL_DATA, data);
        startActivityForResult(intent, REQUEST_CODE_PRY_SHOP_DETAIL);
    }

    /**
     * Gives the containing MeishiFragment, which receives the menu button's switchFragment(1)
     * call.
     */
    public void setParentFragment(MeishiFragment parentFragment) {
        mParentFragment = parentFragment;
    }
}
