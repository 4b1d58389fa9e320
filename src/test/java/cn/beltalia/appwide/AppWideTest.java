/*
 * Robolectric tests drive the 我的 tab, the feedback and about screens, the update check and the
 * cache settings fragment against the backend held by BackendRule. Each test checks both what the
 * screens show and what the rule's store recorded. mine() and follow() are the shared path: the
 * main screen is set up, earlier intents are dropped, the tab is clicked, and each later screen is
 * opened from the next started intent. Toasts, dialogs and the WebView's loaded data are read
 * through Robolectric shadows, and stored settings through PreferencesUtil. Work finishes
 * asynchronously, so assertions wait through backend.waitFor first.
 */
package cn.beltalia.appwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.server.Row;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.MoreFragment;
import cn.beltalia.ui.MsyServiceActivity;
import cn.beltalia.ui.SuggestActivity;
import cn.beltalia.util.CacheUtil;
import cn.beltalia.util.DateTimeUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.UpdateManager;
import cn.beltalia.util.VersionUtil;

/** Feedback, about, the update check, the older cache controls. */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

	@Rule
	public BackendRule backend = new BackendRule();

	private static PreferencesUtil prefs() {
		// Uses the application context, so it reads the same preferences the screens wrote.
		return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The main screen with 我的 open (the first run's city picker left aside). */
	private MainActivity mine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clearing the queue makes later peekNextStartedActivity checks see only activities
		// started by the clicks that follow, not those started during setup.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main.findViewById(R.id.tab_mine).performClick();
		// The 我的 page fills in asynchronously; updateLayout appearing is taken as the sign its
		// rows are in place to be clicked.
		backend.waitFor(() -> main.findViewById(R.id.updateLayout) != null);
		return main;
	}

	private <T extends Activity> T follow(Class<T> cls) {
		// Waits for any started activity, whatever its class, unlike BookingTest.started, which
		// also checks the intent's target.
		backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return backend.next(cls);
	}

	/** The view of a window that shows this text (buttons that the code finds by onClick only). */
	private static View byText(View root, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case.
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException and fails the test when nothing matches; with several
		// matches, the first found wins.
		return out.get(0);
	}

	@Test
	public void feedbackFromMineReachesStandIn() {
		// Needed because without a login the submit leads to the login screen instead, as
		// feedbackNeedsTextThenLogin shows.
		backend.signIn("13800000000");
		mine().findViewById(R.id.suggestLayout).performClick();
		SuggestActivity s = follow(SuggestActivity.class);
		((EditText) s.findViewById(R.id.suggestEdit)).setText("菜单字太小");
		byText(s.getWindow().getDecorView(), "提交").performClick();
		// Waiting for the screen to finish lets the submission complete before the toast and the
		// stored row are checked.
		assertTrue(backend.waitFor(s::isFinishing));
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The row holds what the app sent: the typed text, the signed-in user's id (1 for this
		// number) and feedback_type 1.
		Row f = backend.store().feedbacks.get(0);
		assertEquals("菜单字太小", f.s("content"));
		assertEquals("1", f.s("userId"));
		assertEquals("1", f.s("feedback_type"));
	}

	@Test
	public void feedbackNeedsTextThenLogin() {
		// Built directly with no sign-in, so both of the screen's checks run in order: empty text
		// first, then the login.
		SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		View submit = byText(s.getWindow().getDecorView(), "提交");
		submit.performClick();
		assertEquals("建议呢?", ShadowToast.getTextOfLatestToast());
		// No activity was started after the empty-text toast, which shows the text check comes
		// before the login check.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		((EditText) s.findViewById(R.id.suggestEdit)).setText("好");
		submit.performClick();
		assertEquals("请选登录", ShadowToast.getTextOfLatestToast());
		// The second click, with text present, is expected to have queued the login screen.
		backend.next(MineLoginActvity.class);
		// Nothing is stored and the feedback screen stays open.
		assertTrue(backend.store().feedbacks.isEmpty());
		assertFalse(s.isFinishing());
	}

	@Test
	public void aboutFromMineShowsStandInText() {
		mine().findViewById(R.id.aboutLayout).performClick();
		WebView about = follow(MsyServiceActivity.class).findViewById(R.id.descView);
		// The about text arrives asynchronously and goes into the WebView by loadDataWithBaseURL;
		// the shadow records the last such call, so the wait polls for it.
		assertTrue(backend.waitFor(() -> shadowOf(about).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("关于美食易"));
	}

	/**
	 * Shared by both update tests: it returns the latest dialog of any kind, and the caller checks
	 * its contents.
	 */
	private Dialog checkUpdateFromMine() {
		mine().findViewById(R.id.updateLayout).performClick();
		assertTrue(backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionOfferedDownloadedFromStandInAndInstalled() throws Exception {
		Dialog notice = checkUpdateFromMine();
		String tip = ((TextView) notice.findViewById(R.id.update_tip_text)).getText().toString();
		// Checked by substring, with the tip passed as the failure message so a failing run shows
		// what was displayed.
		assertTrue(tip, tip.contains("有新的版本1.1(5.2M)") && tip.contains("新增探店功能"));
		notice.findViewById(R.id.comfirmUpdateButton).performClick();
		// The install intent is the first activity started after confirming, so waiting for it
		// gives the download time to finish.
		assertTrue(backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is read as a local file and opened as a zip; its first entry
		// containing 1.1 shows the saved bytes are those served for that version.
		File apk = new File(install.getData().getPath());
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
			assertNotNull(zip.getNextEntry());
			assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("1.1"));
		}
	}

	@Test
	public void sameVersionSaysNoneAndDailyCheckStaysQuiet() throws Exception {
		// Serving 1.0, the same version as the app's own, leaves nothing newer to offer.
		backend.store().version.put("version", "1.0");
		Dialog notice = checkUpdateFromMine();
		assertEquals("暂时没有新的版本！", ((TextView) notice.findViewById(R.id.update_tip_text)).getText().toString());
		assertEquals(View.GONE, notice.findViewById(R.id.comfirmUpdateButton).getVisibility());
		// Clears the dialog record so the final assertNull sees only dialogs from the daily check.
		ShadowDialog.reset();
		// the Home tab's daily check on Wi-Fi: nothing to say, so nothing shown; today noted
		new UpdateManager(Robolectric.buildActivity(Activity.class).setup().get()).oneDayCheckUpdateInfo();
		// Asserted before any looper idling, so the date is written during the call itself.
		assertEquals(DateTimeUtil.getShortToday(), prefs().getValue("key_last_check_update_date", ""));
		// About one second in total (50 rounds of 20 ms). Idling the main looper and really
		// sleeping alternate, so that both work on other threads and whatever they post to the
		// main looper get to run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionRule() {
		// Parts compare as numbers from the left: 1.10 is newer than 1.9 since 10 > 9, which a
		// string comparison would not give. An equal prefix plus an extra part is newer (1.0 to
		// 1.0.1). A higher earlier part wins whatever the length (1.1 over 1.0.9). A non-numeric
		// part (1.x) does not count as newer.
		assertTrue(VersionUtil.isNewVersion("1.0".split("\\."), "1.1".split("\\.")));
		assertTrue(VersionUtil.isNewVersion("1.0".split("\\."), "1.0.1".split("\\.")));
		assertTrue(VersionUtil.isNewVersion("1.9".split("\\."), "1.10".split("\\.")));
		assertFalse(VersionUtil.isNewVersion("1.0".split("\\."), "1.0".split("\\.")));
		assertFalse(VersionUtil.isNewVersion("1.1".split("\\."), "1.0.9".split("\\.")));
		assertFalse(VersionUtil.isNewVersion("1.0".split("\\."), "1.x".split("\\.")));
	}

	@Test
	public void moreFragmentSetsCacheSizeAndClearsCache() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity a = c.get();
		// commitNow attaches the fragment synchronously, so its views can be found on the next
		// line.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
		((RadioButton) a.findViewById(R.id.cache200mView)).performClick();
		// The 0L default makes getValue return a long; the stored value is the size the 200m
		// button sets.
		assertEquals(209715200L, prefs().getValue("key_cache_size", 0L));
		// An entry is written first so the clear can be seen to remove it; the URL serves only as
		// the cache key.
		CacheUtil.setJsonCache(a, "http://x/index.php/ADGetData/getHomeAdvert", "[]");
		a.findViewById(R.id.cleanCacheView).performClick();
		// Clearing finishes asynchronously, and its toast is the sign it is done.
		assertTrue(backend.waitFor(() -> "已清空缓存".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(CacheUtil.getJsonCache(a, "http://x/index.php/ADGetData/getHomeAdvert"));
		// shown again, the stored size is the one checked
		FragmentActivity b = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		b.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
		// The fragment reads key_cache_size when shown and checks the matching button, here the
		// 200m one set above.
		assertTrue(((RadioButton) b.findViewById(R.id.cache200mView)).isChecked());
	}
}
