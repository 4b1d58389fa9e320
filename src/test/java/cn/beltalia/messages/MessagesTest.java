/*
 * Exercises the message tab, article details, the consumption list and push handling against the
 * backend, reading rows straight from each list's adapter. list unwraps a PullToRefreshListView.
 * rows and click subtract or add header views, so positions count data rows only. shareTo picks a
 * platform in the share dialog and returns the intent wrapped in the chooser. push broadcasts a
 * JPush-style intent and drains the main looper. The main field keeps the controller built by
 * messages() or by the sharing test, so tests can switch tabs and pause or resume it.
 */
package cn.beltalia.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.discover.Rows;
import cn.beltalia.server.Store;
import cn.beltalia.ui.ConDetailActivity;
import cn.beltalia.ui.ConPresentDetailActivity;
import cn.beltalia.ui.ConsumeListActivity;
import cn.beltalia.ui.MineCouPonActivity;
import cn.beltalia.ui.NewsDetail2Activity;
import cn.beltalia.ui.NewsIndustryMessageActivity;
import cn.beltalia.ui.SubjectListActivity;
import cn.beltalia.ui.VipCardADetailActivity;
import cn.jpush.android.api.JPushInterface;

/** The message centre, reading and sharing an article, consumption messages, push, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Set by messages() or the sharing test; tests that build their own screens leave it unused.
	 */
	private ActivityController<MainActivity> main;

	/** The main screen on the 消息 tab; its list. */
	private ListView messages() {
		// Builds a fresh main screen on each call, so the returned list belongs to that new
		// controller.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_subject).performClick();
		return main.get().findViewById(R.id.subjectListView);
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Pull-to-refresh views wrap the real ListView, whose adapter and header counts the other
		// helpers need.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static View row(ListView list, int position) {
		// With no convertView the adapter builds a new row, so the view reflects its data at the
		// moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int rows(ListView list) {
		// A list without an adapter counts as empty; header and footer views are subtracted, so an
		// adapter count of 5 with one header and one footer gives 3 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void click(ListView list, int position) {
		// The adapter row is taken by data index, but performItemClick wants the list position, so
		// with one header data row 2 is clicked at position 3.
		list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), position);
	}

	/** Picks a platform in the share panel once it shows; the intent handed to the share sheet. */
	Intent shareTo(String platform) {
		// The dialog and its list appear only after the panel is built, so both are waited for.
		assertTrue(backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		ListView panel = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < panel.getAdapter().getCount(); i++) {
			// Items match on their label text; the loop goes on past a match but clicks only equal
			// labels.
			if (platform.equals(panel.getAdapter().getItem(i).toString())) {
				panel.performItemClick(null, i, i);
			}
		}
		// The app starts a chooser, and the real share intent rides inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void messageCentreListsTheUsersMessagesAndMarksRead() {
		ListView messages = messages();
		assertEquals(1, rows(messages)); // 行业资讯 only, before login
		main.get().findViewById(R.id.tab_mine).performClick();
		assertTrue(backend.waitFor(() -> main.get().findViewById(R.id.loginButton) != null));
		((EditText) main.get().findViewById(R.id.phoneEdit)).setText("13800000000");
		((EditText) main.get().findViewById(R.id.passwordEdit)).setText("123456");
		// Lets pending work end before the login tap, so the login result is not raced.
		backend.settle();
		main.get().findViewById(R.id.loginButton).performClick();
		// Back on the message tab, which fills from the logged-in user's data.
		main.get().findViewById(R.id.tab_subject).performClick();
		// Logged in, there are three rows: industry news, consumption records and the newest
		// article.
		assertTrue(backend.waitFor(() -> rows(messages) == 3));
		assertEquals("消费记录", text(row(messages, 1), R.id.nameView));
		View article = row(messages, 2);
		assertEquals("夏日消暑糖水推荐", text(article, R.id.newTitleView)); // the stand-in's newest article
		assertEquals(View.VISIBLE, article.findViewById(R.id.img_is_read).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.img_unread).getVisibility());

		click(messages, 2);
		NewsDetail2Activity detail = backend.next(NewsDetail2Activity.class);
		assertTrue(backend.waitFor(() -> "夏日消暑糖水推荐".equals(text(detail, R.id.newsTitleView))));
		// Pausing and resuming makes the tab reload, now with the article read.
		main.pause().resume(); // back on the list: read now
		assertEquals(View.GONE, row(messages, 2).findViewById(R.id.img_is_read).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.img_unread).getVisibility());

		click(messages, 1);
		ListView consume = list(backend.next(ConsumeListActivity.class), R.id.activity_subject_list);
		// The expected count comes from the store's pushes for user 1, not from a fixed number.
		int pushes = Store.all(backend.store().pushes, "userId", "1").size();
		assertTrue(backend.waitFor(() -> rows(consume) == pushes));
		assertEquals("您在祖庙老字号茶楼的预订已确认", text(row(consume, 0), R.id.newTitleView));

		click(messages, 0);
		ListView industry = list(backend.next(NewsIndustryMessageActivity.class), R.id.newsListView);
		// The industry list loads the three news items.
		assertTrue(backend.waitFor(() -> rows(industry) == 3));
		assertEquals("佛山餐饮协会发布年度美食榜单", text(row(industry, 0), R.id.newTitleView));
	}

	@Test
	public void articleShowsItsTextAndPictureAndSharesTheStandInsLink() {
		click(messages(), 0); // 行业资讯
		ListView industry = list(backend.next(NewsIndustryMessageActivity.class), R.id.newsListView);
		assertTrue(backend.waitFor(() -> rows(industry) == 3));
		// all 3 of the stand-in's total: no more to load
		assertEquals("没有更多数据了", Rows.text(row(industry, industry.getAdapter().getCount() - 1)).trim());
		click(industry, 0);
		NewsDetail2Activity detail = backend.next(NewsDetail2Activity.class);
		View share = detail.findViewById(R.id.newShareButton_top);
		// The share button is shown only once the article has loaded.
		assertTrue(backend.waitFor(() -> share.getVisibility() == View.VISIBLE));
		assertEquals("佛山餐饮协会发布年度美食榜单", text(detail, R.id.newsTitleView));
		String html = shadowOf((WebView) detail.findViewById(R.id.descView)).getLastLoadDataWithBaseURL().data;
		// Image sources in the body are made absolute against the backend's base URL.
		assertTrue(html, html.contains("本年度美食榜单共评出五十家特色餐厅") && html.contains("<img src=\"" + backend.baseUrl() + "/img/news4.png\""));

		share.performClick();
		String sent = shareTo("短信").getStringExtra(Intent.EXTRA_TEXT);
		// The shared text carries the article title and a share.html link with type 0 and the
		// article id.
		assertEquals("向您分享一篇【美食易】资讯：佛山餐饮协会发布年度美食榜单。，点击可查看：" + backend.baseUrl() + "/share.html?type=0&id=4", sent);
	}

	/** The activity the app started last (not opened): its class is checked, its intent returned. */
	static Intent started(Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue, so each call checks the next
		// start in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void consumptionAndGiftMessagesOpenTheirDetails() {
		backend.signIn("13800000000");
		ListView consume = list(Robolectric.buildActivity(ConsumeListActivity.class).setup().get(), R.id.activity_subject_list);
		// User 1's six consumption messages.
		assertTrue(backend.waitFor(() -> rows(consume) == 6));
		click(consume, 4); // 您在顺德人家消费了50元 (type 6)
		ConDetailActivity spent = backend.next(ConDetailActivity.class);
		assertTrue(backend.waitFor(() -> "您于用餐后使用会员卡支付50元，感谢光临！".equals(text(spent, R.id.content1View))));
		assertEquals("顺德人家", text(spent, R.id.txt_res_name));
		LinearLayout rows = spent.findViewById(R.id.otherPush);
		// This message offers two follow-up rows, each starting its own screen when clicked.
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick(); // 会员卡余额 → that card
		assertEquals("1", started(VipCardADetailActivity.class).getStringExtra("cardId"));
		rows.getChildAt(1).performClick(); // 获赠代金券 → my coupons
		started(MineCouPonActivity.class);

		click(consume, 2); // 李四转赠给您2张代金券 (type 7)
		ConPresentDetailActivity gift = backend.next(ConPresentDetailActivity.class);
		assertTrue(backend.waitFor(() -> "李四（13900000000）转赠给您德记火锅代金券2张，长期有效。".equals(text(gift, R.id.content1View))));

		click(consume, 1); // 美食易新版上线 (an announcement) → its article
		NewsDetail2Activity article = backend.next(NewsDetail2Activity.class);
		assertTrue(backend.waitFor(() -> "美食易新版上线".equals(text(article, R.id.newsTitleView))));
	}

	/** A push as the JPush stand-in delivers it: its action and the message JSON (a SubjectBean plus action). */
	static void push(String action, String json) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, json)
				.putExtra(JPushInterface.EXTRA_ALERT, "新消息").putExtra(JPushInterface.EXTRA_MSG_ID, "m1"));
		// Idling the main looper runs the receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A column message with action create; the tests derive a delete message from it with replace.
	 */
	static final String COLUMN = "{\"action\":\"create\",\"id\":\"11\",\"column_id\":\"4\",\"column_type\":\"2\","
			+ "\"columnName\":\"饮食健康\",\"title\":\"秋冬进补指南\",\"create_time\":\"2015-01-08 10:00:00\"}";

	@Test
	public void pushedMessageShowsInTheMessageTab() {
		ListView messages = messages();
		// Leaving the message tab lets the later check prove that opening the notification brings
		// it back.
		main.get().findViewById(R.id.tab_home).performClick();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, COLUMN);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.img_unread).getVisibility());
		// The opened action needs no payload; it only makes the app start MainActivity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null); // the user taps the notification
		main.newIntent(started(MainActivity.class)); // singleTask: the running one gets it
		assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("SubjectFragment").isVisible());
		// The pushed column message joins the industry row.
		assertEquals(2, rows(messages));
		View row = row(messages, 1);
		assertEquals("饮食健康", text(row, R.id.nameView));
		assertEquals("秋冬进补指南", text(row, R.id.newTitleView));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_is_read).getVisibility());

		click(messages, 1);
		ListView column = list(backend.next(SubjectListActivity.class), R.id.activity_subject_list);
		assertTrue(backend.waitFor(() -> rows(column) == 1));
		// The column's own list shows the pushed article.
		assertEquals("秋冬进补指南", text(row(column, 0), R.id.titleView));
	}

	@Test
	public void sharingTheAppFromMineHandsTheInvitationToTheShareSheet() {
		backend.signIn("13800000000");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tab_mine).performClick();
		assertTrue(backend.waitFor(() -> main.get().findViewById(R.id.shareLayout) != null));
		main.get().findViewById(R.id.shareLayout).performClick();
		Intent send = shareTo("微信好友");
		assertEquals("我用过“美食易”这手机软件，很棒，可订位点菜，吃完还有电子代金券。", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("用过的人都说好！ http://m.foodapp.example/download-weixin-2.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void customPushMessageCreatesAndDeletesAMessage() {
		ListView messages = messages();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, COLUMN);
		// A custom message with action create adds a row at once, with no notification.
		assertEquals(2, rows(messages));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, COLUMN.replace("create", "delete"));
		// The matching delete removes it again.
		assertEquals(1, rows(messages));
	}

	private NewsDetail2Activity article(String newId) {
		// Opens an article directly by its newId extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetail2Activity.class).putExtra("newId", newId);
		return Robolectric.buildActivity(NewsDetail2Activity.class, intent).setup().get();
	}

	@Test
	public void articleMissingOrNotShareableOrLinkRefused() {
		NewsDetail2Activity missing = article("99");
		// An unknown id shows the network-error layout instead of an article.
		assertTrue(backend.waitFor(() -> missing.findViewById(R.id.neterrorLayout).getVisibility() == View.VISIBLE));
		NewsDetail2Activity notShared = article("5");
		assertTrue(backend.waitFor(() -> "顺德获评世界美食之都".equals(text(notShared, R.id.newsTitleView))));
		// This article loads, but sharing is not offered for it.
		assertEquals(View.GONE, notShared.findViewById(R.id.newShareButton_top).getVisibility());

		NewsDetail2Activity gone = article("4");
		View share = gone.findViewById(R.id.newShareButton_top);
		assertTrue(backend.waitFor(() -> share.getVisibility() == View.VISIBLE));
		// The article is removed after it loaded, so only the share link request fails.
		backend.store().news.remove(Store.find(backend.store().news, "id", "4")); // withdrawn meanwhile: 5701
		share.performClick();
		assertTrue(backend.waitFor(() -> "获取分享链接失败！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void consumptionListWantsAKnownLoggedInUser() {
		Robolectric.buildActivity(ConsumeListActivity.class).setup();
		// With nobody logged in the list refuses to load and explains why.
		assertTrue(backend.waitFor(() -> "登录后才会显示消费记录".equals(ShadowToast.getTextOfLatestToast())));
		backend.signIn("13800000000");
		backend.store().users.remove(backend.store().user("1")); // the account is gone: 40002
		ListView consume = list(Robolectric.buildActivity(ConsumeListActivity.class).setup().get(), R.id.activity_subject_list);
		// showedToast checks every toast shown, not only the latest.
		assertTrue(backend.waitFor(() -> ShadowToast.showedToast("请重新登录！")));
		// The list stays empty for an account the server no longer knows.
		assertEquals(0, rows(consume));
	}
}
