/*
 * Drives the 探店 composer from the feed through the feed helper of PryShopTest, and checks what the
 * app sends by reading the rows and uploads that the backend rule's store keeps. composer() opens
 * the composer from the feed. pick() answers its gallery request with real PNG files, caption()
 * sets a picture's text on the screen it opens, and commit() publishes. One account's post is
 * stored with examined "1" and gets the exempt screen; another's is stored with examined "0" and
 * shows as pending under 我的探店. A token reissued before the upload logs the app out and stores
 * nothing.
 */
package cn.beltalia.tandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import cn.beltalia.BackendRule;
import cn.beltalia.R;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.ui.MinePryShopActivity;
import cn.beltalia.ui.PryShopImageContentActivity;
import cn.beltalia.ui.PryShopNewActivity;
import cn.beltalia.ui.PryShopSuccessActivity;
import cn.beltalia.ui.PryShopSuccessExemptActivity;
import cn.beltalia.util.PreferencesUtil;

import com.lee.pullrefresh.PullToRefreshListView;

/**
 * Publish a 探店 post (pictures through the photo stand-in) and see my own posts, from
 * the 美食 tab against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PryShopNewTest {

	@Rule
	public BackendRule backend = new BackendRule();

	final PryShopTest feed = new PryShopTest();

	/** The composer, opened with 发布 (btn_newPryShop) on the feed. */
	PryShopNewActivity composer() {
		// Must be set before feed() runs, because feed() polls through this rule.
		feed.backend = backend;
		feed.feed("1");
		feed.fragment().getView().findViewById(R.id.btn_newPryShop).performClick();
		// The composer that the click started is taken from the rule by its class.
		return backend.next(PryShopNewActivity.class);
	}

	/** Taps the add cell, chooses 从图库选择 and picks count pictures in the gallery that it opens. */
	static void pick(PryShopNewActivity composer, int count) throws Exception {
		GridView grid = (GridView) composer.findViewById(R.id.gridView);
		// The add cell is always last: after two pictures the grid counts 3 and the add cell is
		// index 2, as the first test waits for.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		// Index 1 of the latest dialog is the gallery choice that this helper relies on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The composer starts its picker for a result, which lets receiveResult below deliver the
		// chosen pictures to it.
		ShadowActivity.IntentForResult request = shadowOf(composer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// Reads and discards the next start recorded on the application, so that later lookups of
		// started activities do not return this gallery request.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ClipData clip = null;
		for (int i = 0; i < count; i++) {
			// Each picture is a real 320×240 PNG in the cache directory, named gallery0.png,
			// gallery1.png and so on. The first is red and the rest are blue, so the first two
			// always differ.
			File f = new File(composer.getCacheDir(), "gallery" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(f)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
			// The first item creates the ClipData with its image/png type and later items are
			// appended. With a count of 0 the clip stays null and the result carries no pictures.
			if (clip == null) {
				clip = new ClipData("images", new String[] {"image/png"}, item);
			} else {
				clip.addItem(item);
			}
		}
		Intent data = new Intent();
		data.setClipData(clip);
		// Delivers RESULT_OK with the clip to the request captured above, as if the gallery had
		// returned.
		shadowOf(composer).receiveResult(request.intent, Activity.RESULT_OK, data);
	}

	/** Taps picture index and gives it a caption on the screen that opens. */
	void caption(PryShopNewActivity composer, int index, String text) {
		GridView grid = (GridView) composer.findViewById(R.id.gridView);
		// Tapping an index below the add cell opens the caption screen for that picture instead of
		// the add dialog.
		grid.performItemClick(null, index, 0);
		PryShopImageContentActivity content = backend.next(PryShopImageContentActivity.class);
		((EditText) content.findViewById(R.id.et_content)).setText(text);
		content.findViewById(R.id.btn_confirm).performClick();
		// Hands the caption screen's result back to the composer; until then the caption is not
		// applied to the grid.
		PryShopTest.back(composer, content);
	}

	/** Writes the text and taps 发布 (btn_confirm). */
	static void commit(PryShopNewActivity composer, String text) {
		((EditText) composer.findViewById(R.id.et_content)).setText(text);
		composer.findViewById(R.id.btn_confirm).performClick();
	}

	Row post(String content) {
		// Matches on the post text, so each test publishes text that no other stored row has.
		return Store.find(backend.store().tandians, "content", content);
	}

	@Test
	public void darenPublishesTwoPicturesSeenInFeedAndMyPosts() throws Exception {
		backend.signIn("13900000000");
		PryShopNewActivity composer = composer();
		// An empty text with no pictures is refused with a toast, and the composer stays open for
		// the next steps.
		commit(composer, "");
		assertEquals("请填写文字内容及上传图片", ShadowToast.getTextOfLatestToast());

		pick(composer, 2);
		GridView grid = (GridView) composer.findViewById(R.id.gridView);
		// Two pictures plus the add cell make 3. The count is polled through the rule, not read
		// once, because the pictures appear in the grid only after the rule's wait.
		assertTrue(backend.waitFor(() -> grid.getAdapter().getCount() == 3));
		caption(composer, 0, "门面");
		caption(composer, 1, "招牌菜");
		commit(composer, "新开的烧鹅店，皮脆肉嫩。");
		assertTrue(backend.waitFor(() -> composer.isFinishing()));
		// Publishing finishes the composer with RESULT_OK, which back() later passes to the main
		// screen.
		assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());

		Row p = post("新开的烧鹅店，皮脆肉嫩。");
		List<Map<String, Object>> images = p.maps("images");
		// Images are stored in grid order with their captions, and each image_url is a key of the
		// store's uploads, so the pictures were uploaded before the post.
		assertEquals(2, images.size());
		assertEquals("门面", images.get(0).get("content"));
		assertEquals("招牌菜", images.get(1).get("content"));
		assertTrue(backend.store().uploads.containsKey(Row.str(images.get(1).get("image_url"))));
		// This account's post is stored as already examined, unlike the one in
		// normalUsersPostWaitsForReview, which is stored with "0".
		assertEquals("1", p.s("examined"));

		// a 达人 is told the post is shown at once; 不再提示 is remembered
		PryShopSuccessExemptActivity exempt = backend.next(PryShopSuccessExemptActivity.class);
		exempt.findViewById(R.id.cb_tandian_daren_dont_show_again).performClick();
		// Tapping the checkbox stores true under that preference key.
		assertTrue(PreferencesUtil.getInstance(exempt).getValue("key_user_tandian_daren_dont_show_again", false));

		// the feed reloads and shows it first
		PryShopTest.back(feed.main, composer);
		ListView list = ((PullToRefreshListView) feed.fragment().getView().findViewById(R.id.refreshListView)).getRefreshableView();
		assertTrue(backend.waitFor(() -> PryShopTest.row(list, p.s("id")) == 0));
		View row = PryShopTest.view(list, p.s("id"));
		assertEquals("新开的烧鹅店，皮脆肉嫩。", PryShopTest.text(row.findViewById(R.id.tv_description)));
		// The feed row shows only the two pictures and no add cell.
		assertEquals(2, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());

		MinePryShopActivity mine = myPosts();
		PryShopBean.ListBean first = firstPost(mine);
		assertEquals("新开的烧鹅店，皮脆肉嫩。", first.getContent());
		assertEquals("招牌菜", first.getImages().get(1).getContent());
	}

	@Test
	public void normalUsersPostWaitsForReview() throws Exception {
		backend.signIn("13800000000");
		PryShopNewActivity composer = composer();
		pick(composer, 1);
		GridView grid = (GridView) composer.findViewById(R.id.gridView);
		assertTrue(backend.waitFor(() -> grid.getAdapter().getCount() == 2));
		commit(composer, "街角的云吞面");
		assertTrue(backend.waitFor(() -> composer.isFinishing()));
		backend.next(PryShopSuccessActivity.class);
		// This account gets the plain success screen, and its post is stored unexamined.
		assertEquals("0", post("街角的云吞面").s("examined"));

		MinePryShopActivity mine = myPosts();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.refreshListView)).getRefreshableView();
		// The new post is the first row of 我的探店.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("街角的云吞面", PryShopTest.text(row.findViewById(R.id.tv_description)));
		assertEquals("待审核", PryShopTest.text(row.findViewById(R.id.tv_check_info)));
		// A pending post shows 待审核 and hides its like button.
		assertEquals(View.GONE, row.findViewById(R.id.btn_like).getVisibility());
		// a refused post shows the reason (seeded post 4)
		View refused = list.getAdapter().getView(PryShopTest.row(list, "4"), null, list);
		assertEquals("审核意见: 图片不清晰，请重新上传", PryShopTest.text(refused.findViewById(R.id.tv_check_message)));
	}

	@Test
	public void expiredTokenLogsOutOnUpload() throws Exception {
		backend.signIn("13800000000");
		PryShopNewActivity composer = composer();
		// the user logged in elsewhere since: the token the app holds is no longer valid
		backend.store().issueToken(backend.store().userByPhone("13800000000"));
		pick(composer, 1);
		// The failed upload alone closes the composer; commit() is never called.
		assertTrue(backend.waitFor(() -> composer.isFinishing()));
		assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
		PreferencesUtil prefs = PreferencesUtil.getInstance(composer);
		// The login flag, user id and token are cleared in the app's preferences, and the store
		// row's access_token is empty as well.
		assertFalse(prefs.getValue("key_login_true", true));
		assertEquals("", prefs.getValue("key_user_id", "x"));
		assertEquals("", prefs.getValue("key_login_token", "x"));
		assertEquals("", backend.store().userByPhone("13800000000").s("access_token"));
		// The store still holds only its 4 seeded posts, so nothing was published.
		assertEquals(4, backend.store().tandians.size());
	}

	/** 我的 tab → 我的探店, its list loaded. */
	MinePryShopActivity myPosts() {
		feed.main.findViewById(R.id.tab_mine).performClick();
		feed.main.findViewById(R.id.linear_pry_shop).performClick();
		MinePryShopActivity mine = backend.next(MinePryShopActivity.class);
		// Waits until the list's first item is a post bean; firstPost returns null until then.
		assertTrue(backend.waitFor(() -> firstPost(mine) != null));
		return mine;
	}

	static PryShopBean.ListBean firstPost(MinePryShopActivity mine) {
		// Returns null when the list is empty or its first item is not a post bean, so the result
		// can serve as a wait condition.
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.refreshListView)).getRefreshableView();
		return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof PryShopBean.ListBean
				? (PryShopBean.ListBean) list.getAdapter().getItem(0) : null;
	}
}
