/*
 * Paged list of videos for the restaurant id passed as "resId", shown in a pull-to-refresh list.
 * Pulling down resets to page 1 and replaces the list; scrolling to the end loads the next page
 * and appends it. currentPage is shared by both listeners and the response callback, which
 * advances it after each parsed page. Tapping a row opens NewsDetail2Activity for that video's id.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.VideoListAdatper;
import cn.beltalia.bean.VideoBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.PullToRefreshBase;
import com.lee.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;

public class VideoListActivity extends BaseActivity {


    private ListView mListView = null;

    private PullToRefreshListView mPullListView = null;

    private ErrorCode mErrorCode = null;

    private ProgressDialogUtil mProgressDialogUtil = null;

    private VideoListAdatper mSubjectListAdatper = null;

    /**
     * The 1-based number of the next page to request.
     */
    private int currentPage = 1;

    /**
     * The same instance is given to the adapter, so it is changed in place and never replaced.
     */
    private LinkedList<VideoBean> mList;

    private String resId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_list_activity);
        initView();
    }

    private void initView() {
        resId = getIntent().getStringExtra("resId");
        mErrorCode = ErrorCode.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mPullListView = (PullToRefreshListView) findViewById(R.id.activity_subject_list);
        // More pages load automatically when the list is scrolled to its end, not by pulling up.
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullLoadEnabled(false);
        mListView = mPullListView.getRefreshableView();

        mList = new LinkedList<VideoBean>();
        mSubjectListAdatper = new VideoListAdatper(this, mList);
        mListView.setAdapter(mSubjectListAdatper);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // This relies on the adapter storing each row's VideoBean as a view tag under
                // key_tag.
                Object o = view.getTag(R.string.key_tag);
                VideoBean aDetail = (VideoBean) o;
                Intent intent = new Intent(VideoListActivity.this, NewsDetail2Activity.class);
                intent.putExtra("newId", aDetail.getId());
                startActivity(intent);
            }
        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getVideoList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both indicators are completed before the fetch, and the callback completes them
                // again when the response arrives.
                mSubjectListAdatper.notifyDataSetChanged();
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                getVideoList(false);
            }
        });

        // The first load runs through the pull-down refresh path, so it starts at page 1.
        doPullRefreshing();

    }

    /**
     * When isRefresh is true, old items are cleared before the new page is added.
     */
    private void getVideoList(final Boolean isRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("res_id", resId);
        params.put("current_page", currentPage);
        HttpUtil<LinkedList<VideoBean>> httpUtil = new HttpUtil<LinkedList<VideoBean>>(aQuery,
                new TypeToken<LinkedList<VideoBean>>() {
                }.getType());
        httpUtil.setOnHttpListener(new HttpListener<LinkedList<VideoBean>>() {

            public void callback(String url, String json, LinkedList<VideoBean> object, AjaxStatus status) {
                // Indicators, the update label and the progress dialog are reset on every
                // response, including failures.
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
                setLastUpdateTime();
                mProgressDialogUtil.dismiss();
                int notHttpCode = status.getCode();
                // The error is shown only when the code is not 200 and there is no body.
                // Processing stops whenever no list was parsed.
                if (notHttpCode != 200 && json == null) {
                    mErrorCode.showHttpError(notHttpCode);
                }
                if (object == null) {
                    return;
                }
                // Clearing happens only after a list has parsed, so a failed refresh keeps the
                // items already shown.
                if (isRefresh) {
                    mList.clear();
                    mSubjectListAdatper.notifyDataSetChanged();
                }
                //去掉array中最后一个数据
                object.removeLast();
                // With the last element dropped, an 11-item response adds 10. A page left with at
                // least one item keeps scroll loading on, and a one-item response adds nothing and
                // turns it off.
                mList.addAll(object);
                if (object.size() >= 1) {
                    mPullListView.setHasMoreData(true);
                } else {
                    mPullListView.setHasMoreData(false);

                }
                mSubjectListAdatper.notifyDataSetChanged();
                // Advances only after a parsed response, so a failed page is requested again on
                // the next load.
                currentPage++;

            }

            @Override
            public void initAjaxCallback(AjaxCallback<?> cb) {
            }

            @Override
            public void abort() {
            }
        }).get(Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getVideoNewsList"),
                params);
    }


    private void doPullRefreshing() {
        setLastUpdateTime();
        mPullListView.doPullRefreshing(true, 100);
    }

    /**
     * Stamps the list's "last updated" label with the current date and time, both before the first
     * load and after each response.
     */
    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(DateTimeUtil.getNowDateTime());
    }


}
