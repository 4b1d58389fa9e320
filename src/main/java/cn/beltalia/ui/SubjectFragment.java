/*
 * Shows the subject rows stored by SubjectDBHelper in a list and sends a tapped row to a screen
 * chosen by its column id and column type. onCreateView creates the helper, the list and the
 * adapter. getSqlSubject then reloads every row into the shared mList and refreshes the adapter.
 * onResume and any broadcast on the subject-change action repeat that reload. Each reload and each
 * tap ends with a get-push broadcast, sent after any read flag is written. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package cn.beltalia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.adapter.SubjectAdatper;
import cn.beltalia.bean.SubjectBean;
import cn.beltalia.db.SubjectDBHelper;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.AQuery;

import java.util.LinkedList;

public class SubjectFragment extends Fragment {
	/**
	 * Built in onCreateView over the inflated view; setTitle looks up its ids through it, so it
	 * must exist first.
	 */
	AQuery aQuery = null;
	private ErrorCode mErrorCode;
	private ProgressDialogUtil mProgressDialogUtil;
	private ListView mListView;
	private SubjectAdatper subjectAdatper;
	/**
	 * Backing list handed to the adapter once; getSqlSubject refills this same instance in place
	 * so the adapter keeps seeing it.
	 */
	private LinkedList<SubjectBean> mList;
	private SubjectDBHelper subjectDBHelper;

	private void setTitle() {
		aQuery.id(R.id.backButton).visibility(View.GONE);
		aQuery.id(R.id.titleView).text("消息");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subject_fragment, container,
				false);
		aQuery = new AQuery(getActivity(), view);
		// Must be set before getSqlSubject runs, because that method reads all rows through it.
		subjectDBHelper = new SubjectDBHelper(getActivity());
		setTitle();
		mListView = (ListView) view.findViewById(R.id.subjectListView);
		// initView must come before getSqlSubject, since the reload writes into mList and notifies
		// the adapter that initView creates.
		initView();
		getSqlSubject();
		return view;
	}

	private void initView() {
		mErrorCode = ErrorCode.getInstance(getActivity());
		mProgressDialogUtil = ProgressDialogUtil.getInstance(getActivity());

		mList = new LinkedList<SubjectBean>();
		subjectAdatper = new SubjectAdatper(getActivity(), mList);
		mListView.setAdapter(subjectAdatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The row's bean comes from the view's tag under key_tag, not from the position
				// argument.
				Object obj = view.getTag(R.string.key_tag);
				SubjectBean subject = (SubjectBean) obj;

				Intent intent = null;
				SubjectDBHelper subjectDBHelper = new SubjectDBHelper(
						getActivity());
				// Column id -2 opens the consume list and -1 opens the industry news list. Any
				// other id routes on column type: 1 goes to industry news, 2 to a column list, 3
				// to the gift list and 0 to a news detail; a null or other type falls back to
				// industry news. For example, type "2" with id "7" opens SubjectListActivity with
				// columnId "7".
				if ("-2".equals(subject.getColumn_id())) {
					intent = new Intent(getActivity(), ConsumeListActivity.class);
					// The read flag is written before the new screen starts, so the reload in
					// onResume shows the row as read on return.
					subjectDBHelper.upDateIsRead(subject.getColumn_id()); // 把已经查看的置为已读
					getActivity().startActivity(intent);

					getActivity().sendBroadcast(
							new Intent("cn.beltalia.main.getpush.action"));

				} else if ("-1".equals(subject.getColumn_id())) {
					intent = new Intent(getActivity(),
							NewsIndustryMessageActivity.class);
					intent.putExtra("news_type", NewsBaseActivity.NEWS_TYPE_INDUSTRY); // 行业资讯型
					subjectDBHelper.upDateIsRead(subject.getColumn_id()); // 把已经查看的置为已读
					getActivity().startActivity(intent);
					getActivity().sendBroadcast(
							new Intent("cn.beltalia.main.getpush.action"));
				} else {
					if (subject.getColumn_type() != null
							&& "1".equals(subject.getColumn_type())) {
						intent = new Intent(getActivity(),
								NewsIndustryMessageActivity.class);
						intent.putExtra("news_type", NewsBaseActivity.NEWS_TYPE_INDUSTRY); // 行业资讯型
						subjectDBHelper.upDateIsRead(subject.getColumn_id()); // 把已经查看的置为已读
					} else if (subject.getColumn_type() != null
							&& "2".equals(subject.getColumn_type())) {
						intent = new Intent(getActivity(),
								SubjectListActivity.class);
						// These keys match SubjectListActivity's INTENT_SUBJECT_ID and
						// INTENT_SUBJECT_TITLE; no "type" extra is set, so that screen reads its
						// default of 0.
						intent.putExtra("columnId", subject.getColumn_id());
						intent.putExtra("subject_title",
								subject.getColumnName());
						subjectDBHelper.upDateIsRead(subject.getColumn_id()); // 把已经查看的置为已读
					} else if (subject.getColumn_type() != null
							&& "3".equals(subject.getColumn_type())) {
						intent = new Intent(getActivity(),
								RobGiftListActivity.class);
						// Only this branch marks rows read without passing an id.
						subjectDBHelper.upDateIsRead3(); // 把已经查看的置为已读
					} else if (subject.getColumn_type() != null
							&& "0".equals(subject.getColumn_type())) {
						intent = new Intent(getActivity(),
								NewsDetail2Activity.class);
						// Type 0 is keyed by the row's own id rather than its column id, both for
						// the extra and for upDateIsRead2.
						intent.putExtra("newId", subject.getId());
						subjectDBHelper.upDateIsRead2(subject.getId()); // 把已经查看的置为已读
					} else {
						intent = new Intent(getActivity(),
								NewsIndustryMessageActivity.class);
						intent.putExtra("news_type", NewsBaseActivity.NEWS_TYPE_INDUSTRY); // 行业资讯型
						subjectDBHelper.upDateIsRead(subject.getColumn_id()); // 把已经查看的置为已读
					}
					getActivity().startActivity(intent);
					getActivity().sendBroadcast(
							new Intent("cn.beltalia.main.getpush.action"));
				}
			}

		});
		// Paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(subjectChangeReceiver, new IntentFilter("cn.beltalia.main.subjectchange.action"));
	}

	/**
	 * Any broadcast with the subject-change action reloads the list from the database.
	 */
	BroadcastReceiver subjectChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getSqlSubject();
		}
	};
	
	/**
	 * Replaces the list contents with every stored row, then notifies the adapter and broadcasts
	 * get-push. On first display it runs twice: once from onCreateView and once from onResume.
	 */
	private void getSqlSubject() {
		LinkedList<SubjectBean> subjectBeans = subjectDBHelper.selectAll();
		mList.clear();
		mList.addAll(subjectBeans);
		subjectAdatper.notifyDataSetChanged();
		getActivity().sendBroadcast(
				new Intent("cn.beltalia.main.getpush.action"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// The reload happens before super.onResume, so rows marked read in a screen opened from
		// here show as read when the user comes back.
		getSqlSubject();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in initView.
		getActivity().unregisterReceiver(subjectChangeReceiver);
		super.onDestroy();
	}

}
