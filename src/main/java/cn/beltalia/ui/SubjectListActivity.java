/*
 * Shows a paged list of one column's news items, fetched from getNewsList with column_id,
 * current_page and type 2. initView reads the column id and title from the launch intent. It first
 * fills the list from the cached JSON for page 1, then starts a pull-down refresh whose listener
 * calls getSubjectList. Pull-down resets currentPage to 1 and replaces the list, while scroll-load
 * appends the next page. Each successful response drops its final element, appends the rest,
 * advances currentPage and caches the raw JSON under the callback's URL.
 */
package cn.beltalia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.SubjectListAdatper;
import cn.beltalia.bean.SubjectOneBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class SubjectListActivity extends BaseActivity {
    /**
     * Intent extra keys; SubjectFragment supplies the title and column id.
     */
    public static final String INTENT_SUBJECT_TITLE = "subject_title";
    public static final String INTENT_SUBJECT_ID = "columnId";
    public static final String INTENT_SUBJECT_TYPE = "type";
    /**
     * Next page to request, starting at 1. Pull-down resets it to 1, and it is incremented only
     * after a page has been added.
     */
    private int currentPage = 1;
    private Context mContext;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private LinkedList<SubjectOneBean> mList;
    private SubjectListAdatper mSubjectListAdatper;
    private ErrorCode mErrorCode;
    private ProgressDialogUtil mProgressDialogUtil;
    private String columnId;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_list_activity);

        initView();
    }

    private void initView() {
        Intent getIntent = getIntent();
        String sub_title = getIntent.getStringExtra(INTENT_SUBJECT_TITLE);
        columnId = getIntent.getStringExtra(INTENT_SUBJECT_ID);
        type = getIntent.getIntExtra(INTENT_SUBJECT_TYPE, 0);
         
        setTitle(sub_title);

        mContext = this;
        mErrorCode = ErrorCode.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mPullListView = (PullToRefreshListView) findViewById(R.id.activity_subject_list);
        // Reaching the bottom by scrolling loads more rows, while the pull-up gesture is turned
        // off.
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullLoadEnabled(false);
        mListView = mPullListView.getRefreshableView();

        mList = new LinkedList<SubjectOneBean>();
        mSubjectListAdatper = new SubjectListAdatper(this, mList);
        mListView.setAdapter(mSubjectListAdatper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
            }

        });
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Reset before the request so a pull-down always fetches page 1 and, with
                        // isRefresh true, replaces the list.
                        currentPage = 1;
                        getSubjectList(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Both refresh indicators are closed before the next page is requested;
                        // the callback closes them again when it arrives.
                        mSubjectListAdatper.notifyDataSetChanged();
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        getSubjectList(false);
                    }
                });
        // The cache is read first so stored rows appear before the network refresh replaces them.
        // currentPage is still 1 here.
        initCache();
        doPullRefreshing();
    }

    private void initCache() {
        HttpUtil<Object> http = new HttpUtil<Object>(SubjectListActivity.this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("column_id", columnId);
        // initCache runs only from initView, so this is always the page-1 entry.
        params.put("current_page", currentPage);
        params.put("type", 2);
        String url = http.getCompleteURL(
                Constants.getUrl(getApplicationContext(), "/index.php/News/getNewsList"), params);
        try {
            String repString = CacheUtil.getJsonCache(SubjectListActivity.this, url);
            LinkedList<SubjectOneBean> mSubjectOneList = (LinkedList<SubjectOneBean>) new Gson()
                    .fromJson(
                            repString,
                            new TypeToken<LinkedList<SubjectOneBean>>() {
                            }.getType());
            if (mSubjectOneList != null) {
                // Trims the last element the same way the network path does, so cached and live
                // pages match.
                mSubjectOneList.removeLast();
                mList.clear();
                mList.addAll(mSubjectOneList);
                mSubjectListAdatper.notifyDataSetChanged();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * isRefresh true (pull-down) clears the list before appending; false (scroll-load) appends to
     * the existing rows.
     */
    private void getSubjectList(final Boolean isRefresh) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("column_id", columnId);
        params.put("current_page", currentPage);
        params.put("type", 2);

        final HttpUtil<LinkedList<SubjectOneBean>> http = new HttpUtil<LinkedList<SubjectOneBean>>(
                aQuery, new TypeToken<LinkedList<SubjectOneBean>>() {
        }.getType());
        http.setOnHttpListener(new HttpListener<LinkedList<SubjectOneBean>>() {
            @Override
            public void callback(String url, String jsonString,
                                 LinkedList<SubjectOneBean> mSubjectOneList, AjaxStatus status) {
                // Indicators, the update label and the progress dialog are reset first, whatever
                // the outcome.
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                mProgressDialogUtil.dismiss();

                int notHttpCode = status.getCode();
                // With a non-200 code and no body, the HTTP error is shown; the callback still
                // continues if a parsed list is present.
                if (notHttpCode != 200 && null == jsonString) {
                    mErrorCode.showHttpError(notHttpCode);
                    jsonString = null;
                    if (mSubjectOneList == null)
                        return;
                }

                // A true result from ErrorCode.show is treated as failure. A body of exactly
                // "8000" also switches off scroll loading, so no further pages are requested.
                if (mErrorCode.show(jsonString)) {
                    // 失败时。
                    if ("8000".equals(jsonString))
                        mPullListView.setScrollLoadEnabled(false);
                    return;
                } else {
                    // 如果数据为空
                    if (mSubjectOneList == null) {
                        mErrorCode.show("40001");
                        return;
                    }

                    // 下拉刷新。
                    if (isRefresh) {
                        // The old rows are cleared here, after a successful response, so a failed
                        // refresh leaves the old rows visible.
                        mList.clear();
                        mSubjectListAdatper.notifyDataSetChanged();
                    }

                    // The final element is dropped before appending; for example, a response of 11
                    // items adds 10 rows.
                    mSubjectOneList.removeLast();
                    mList.addAll(mSubjectOneList);

                    // More data is flagged when at least one item remains after trimming. A
                    // one-element response leaves 0 and stops further loading.
                    if (mSubjectOneList.size() >= 1) {
                        mPullListView.setHasMoreData(true);
                    } else {
                        mPullListView.setHasMoreData(false);
                    }

                    mSubjectListAdatper.notifyDataSetChanged();

                    // The page advances only on success, so a failed load asks for the same page
                    // again.
                    currentPage++;
                    try {
                        // Stores the raw JSON under the callback's URL so initCache can read page
                        // 1 from it on the next launch.
                        CacheUtil.setJsonCache(mContext, url, jsonString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        }).get(Constants.getUrl(getApplicationContext(), "/index.php/News/getNewsList"), params);

    }

    private void doPullRefreshing() {
        setLastUpdateTime();
        // Starts the pull-down refresh from code, which runs onPullDownToRefresh and fetches page
        // 1 from the network.
        mPullListView.doPullRefreshing(true, 100);
    }

    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
    }
}
