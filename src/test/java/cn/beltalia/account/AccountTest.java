/*
 * Drives the account screens end to end under Robolectric, checking what the UI shows or toasts
 * and also what the backend's store and PreferencesUtil hold afterwards. The helpers build on one
 * another. type and text reach views by id. follow waits for the next started activity and opens
 * it. smsStep chains phone entry, the code screen and the screen after it. settings signs in and
 * opens the settings screen from the 我的 tab. The tests assume the seeded accounts: 13800000000 as
 * user id 1 and 13900000000 as id 2, both with password 123456.
 */
package cn.beltalia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.beltalia.BackendRule;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.server.BackendServer;
import cn.beltalia.server.Row;
import cn.beltalia.ui.MineChangeLoginActivity;
import cn.beltalia.ui.MineChangePhoneActivity;
import cn.beltalia.ui.MineFindPwdActivity;
import cn.beltalia.ui.MineFindPwdSecondActivity;
import cn.beltalia.ui.MineLoginActvity;
import cn.beltalia.ui.MineMessageFragment;
import cn.beltalia.ui.MineModifyMsgActivity;
import cn.beltalia.ui.MineModifyPasswordActivity;
import cn.beltalia.ui.MineRegFirstActivity;
import cn.beltalia.ui.MineRegSecondActivity;
import cn.beltalia.ui.MineSettingActivity;
import cn.beltalia.ui.MineShowCodeActivity;
import cn.beltalia.ui.MsyServiceActivity;
import cn.beltalia.ui.UserCodeActivity;
import cn.beltalia.ui.newUI.SetPostUrlActivity;
import cn.beltalia.util.PreferencesUtil;
import cn.jpush.android.api.JPushInterface;

/** Register, log in, recover and change the password, log out, phone, profile, member code, push, server URL. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Each test gets its own backend through this rule; its store, waitFor, settle, next and
	 * signIn helpers are used throughout.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * The assertions read the app's login keys (key_login_true, key_user_id, key_login_token and
	 * others) through this instance.
	 */
	private static PreferencesUtil prefs() {
		return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The cast is unchecked, so the id must name an EditText on that activity's current layout; an
	 * id not on the layout gives a NullPointerException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for any TextView, EditText included, so it reads typed fields as well as labels.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the app to start an activity and opens it. */
	private <T extends Activity> T follow(Class<T> cls) {
		// peekNextStartedActivity leaves the intent queued, so backend.next can still take it
		// after the wait.
		backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return backend.next(cls);
	}

	/** The main screen with 我的 open (login or the logged-in page); the first run's city picker is left aside. */
	private ActivityController<MainActivity> mine() {
		// setup runs the activity through create, start and resume; the queue is then cleared so a
		// first-run activity is not mistaken for the one a test follows.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		c.get().findViewById(R.id.tab_mine).performClick();
		// The tab shows either the login form or the user info block, depending on whether someone
		// is signed in, so either one ends the wait.
		backend.waitFor(() -> c.get().findViewById(R.id.loginButton) != null || c.get().findViewById(R.id.layout_user_info) != null);
		backend.settle();
		return c;
	}

	/** Logs in on a screen that holds the MineLogin views. */
	private static void login(Activity a, String phone, String password) {
		type(a, R.id.phoneEdit, phone);
		type(a, R.id.passwordEdit, password);
		a.findViewById(R.id.loginButton).performClick();
	}

	/** Sends the code, types what the stand-in issued, and opens the screen after the check. */
	private <T extends Activity> T smsStep(Activity a, int phoneEdit, int button, String phone, int tag, Class<T> next) {
		type(a, phoneEdit, phone);
		a.findViewById(button).performClick();
		MineShowCodeActivity code = follow(MineShowCodeActivity.class);
		type(code, R.id.code_text, backend.store().smsCode(phone, tag));
		code.findViewById(R.id.btn_commit_validate).performClick();
		return follow(next);
	}

	/** Waits for the profile to load, types the nickname, taps 保存 and waits for the screen to close. */
	private void saveNickname(MineModifyMsgActivity a, String nickname) {
		// The nickname field is filled from the server; waiting for the seeded value keeps a late
		// load from overwriting the typed text.
		assertTrue(backend.waitFor(() -> "吃货小张".equals(text(a, R.id.et_nickname))));
		type(a, R.id.et_nickname, nickname);
		ArrayList<View> save = new ArrayList<>();
		// The save control is found by its caption rather than an id, and the first match is
		// clicked.
		a.getWindow().getDecorView().findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
		save.get(0).performClick();
		// The screen finishing is the sign that the save round trip ended.
		assertTrue(backend.waitFor(a::isFinishing));
	}

	private MineSettingActivity settings() {
		// Signing in first makes 我的 show the logged-in page, the only one with
		// mine_setting_layout.
		backend.signIn("13800000000");
		mine().get().findViewById(R.id.mine_setting_layout).performClick();
		return follow(MineSettingActivity.class);
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() {
		ActivityController<MainActivity> mc = mine();
		mc.get().findViewById(R.id.regButton).performClick();
		// The main screen is stopped as it would be under the registration screens, so it can
		// later be restarted with the intent that returns to it.
		mc.pause().stop();
		MineRegFirstActivity first = follow(MineRegFirstActivity.class);
		// Tag 1 reads the registration code issued for this number.
		MineRegSecondActivity second = smsStep(first, R.id.reg_phoneEdit, R.id.comRegPhoneButton, "13700000001", 1, MineRegSecondActivity.class);
		second.findViewById(R.id.termsView).performClick();
		WebView terms = follow(MsyServiceActivity.class).findViewById(R.id.descView);
		// The terms are loaded with loadDataWithBaseURL, so the test polls its last data until the
		// agreement title appears.
		assertTrue(backend.waitFor(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null
				&& shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("美食易会员协议")));
		type(second, R.id.passwordEdit, "abc123");
		type(second, R.id.confirmpwEdit, "abc123");
		type(second, R.id.surnameEdit, "王");
		type(second, R.id.nameEdit, "五");
		((CheckBox) second.findViewById(R.id.agreementBox)).setChecked(true);
		second.findViewById(R.id.regButton).performClick();
		// Registration logs the new member in directly; there is no separate login step.
		assertTrue(backend.waitFor(() -> prefs().getValue("key_login_true", false)));
		Row u = backend.store().userByPhone("13700000001");
		assertEquals("abc123", u.s("password"));
		assertEquals(u.s("id"), prefs().getValue("key_user_id", ""));
		assertEquals(u.s("access_token"), prefs().getValue("key_login_token", ""));
		assertEquals("13700000001", prefs().getValue("key_login_username", ""));
		assertTrue(second.isFinishing());
		// back on the main screen (stopped meanwhile), 我的 shows the new member
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Delivering the intent and restarting makes 我的 redraw; the name shown joins the surname
		// and given name typed above.
		mc.newIntent(back).restart().resume();
		assertTrue(backend.waitFor(() -> mc.get().findViewById(R.id.txt_user_name) != null));
		assertEquals("用户姓名 : 王五", text(mc.get(), R.id.txt_user_name));
		// registering the number again gets no code, with the code's own message
		first = Robolectric.buildActivity(MineRegFirstActivity.class).setup().get();
		type(first, R.id.reg_phoneEdit, "13700000001");
		first.findViewById(R.id.comRegPhoneButton).performClick();
		assertTrue(backend.waitFor(() -> "手机号码已经存在！".equals(ShadowToast.getTextOfLatestToast())));
		// No code screen is started for a number that is already taken.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerRefusals() {
		MineRegFirstActivity first = Robolectric.buildActivity(MineRegFirstActivity.class).setup().get();
		type(first, R.id.reg_phoneEdit, "1234");
		first.findViewById(R.id.comRegPhoneButton).performClick();
		// A malformed number is refused locally, so the toast is there without waiting.
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// a wrong code keeps the code screen
		type(first, R.id.reg_phoneEdit, "13700000002");
		first.findViewById(R.id.comRegPhoneButton).performClick();
		MineShowCodeActivity code = follow(MineShowCodeActivity.class);
		// Types whichever of two fixed codes differs from the issued one, so the check is sure to
		// fail.
		type(code, R.id.code_text, "000000".equals(backend.store().smsCode("13700000002", 1)) ? "111111" : "000000");
		code.findViewById(R.id.btn_commit_validate).performClick();
		assertTrue(backend.waitFor(() -> "验证码校验失败,请重新发送！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(code.isFinishing());
		// register without a validated code; then with one, for a number taken in the meantime
		backend.store().validated.add("13900000000#1");
		for (String[] c : new String[][] { { "13700000002", "验证码失效,请重新发送短信验证！" }, { "13900000000", "该手机已经被注册过帐号,登录即可！" } }) {
			// The second screen is opened directly with the phone in the user_phone extra,
			// skipping the code step.
			MineRegSecondActivity second = Robolectric.buildActivity(MineRegSecondActivity.class, new Intent().putExtra("user_phone", c[0])).setup().get();
			type(second, R.id.passwordEdit, "abc123");
			type(second, R.id.confirmpwEdit, "abc123");
			type(second, R.id.surnameEdit, "王");
			((CheckBox) second.findViewById(R.id.agreementBox)).setChecked(true);
			second.findViewById(R.id.regButton).performClick();
			assertTrue(backend.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
		}
		// Neither refused attempt created an account or changed the existing one's password.
		assertNull(backend.store().userByPhone("13700000002"));
		assertEquals("123456", backend.store().userByPhone("13900000000").s("password"));
	}

	@Test
	public void loginFromMineTabRefusesEmptyPhoneAndWrongPassword() {
		MainActivity main = mine().get();
		// An empty phone is caught before any request, so no wait is needed.
		login(main, "", "123456");
		assertEquals("请填写手机.", ShadowToast.getTextOfLatestToast());
		login(main, "13800000000", "654321");
		assertTrue(backend.waitFor(() -> "用户密码错误！".equals(ShadowToast.getTextOfLatestToast())));
		login(main, "13600000000", "123456");
		assertTrue(backend.waitFor(() -> "账户不存在！".equals(ShadowToast.getTextOfLatestToast())));
		// None of the three failures left a login flag behind.
		assertFalse(prefs().getValue("key_login_true", false));
		login(main, "13800000000", "123456");
		// On success the form is replaced by the user info block in the same activity.
		assertTrue(backend.waitFor(() -> main.findViewById(R.id.txt_user_name) != null));
		assertEquals("用户姓名 : 张三", text(main, R.id.txt_user_name));
		assertEquals("张先生", prefs().getValue("key_family_name", ""));
	}

	@Test
	public void loginFromLoginScreenReturnsOk() {
		MineLoginActvity a = Robolectric.buildActivity(MineLoginActvity.class).setup().get();
		login(a, "13900000000", "123456");
		// Opened on its own, the login screen reports success to its caller with RESULT_OK and
		// closes.
		assertTrue(backend.waitFor(a::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("2", prefs().getValue("key_user_id", ""));
		// The stored explorer role comes from the second seeded account's data; the default 0
		// would show it was not written.
		assertEquals(1, prefs().getValue("key_user_tandian_role", 0));
	}

	@Test
	public void recoverForgottenPasswordThenOnlyNewOneLogsIn() {
		mine().get().findViewById(R.id.findPwdButton).performClick();
		MineFindPwdActivity find = follow(MineFindPwdActivity.class);
		type(find, R.id.find_pwd_phoneEdit, "13600000000");
		find.findViewById(R.id.commitFindPwdButton).performClick();
		// An unknown number is refused before any code is sent.
		assertTrue(backend.waitFor(() -> "手机号码不存在！".equals(ShadowToast.getTextOfLatestToast())));
		MineFindPwdSecondActivity second = smsStep(find, R.id.find_pwd_phoneEdit, R.id.commitFindPwdButton, "13800000000", 2, MineFindPwdSecondActivity.class);
		type(second, R.id.find_passwordEdit, "newpw1");
		// A mismatch is checked locally, so the toast appears at once.
		type(second, R.id.find_confirmpwEdit, "newpw2");
		second.findViewById(R.id.btn_commit_findpwd).performClick();
		assertEquals("新密码与确认密码必须一致！", ShadowToast.getTextOfLatestToast());
		type(second, R.id.find_confirmpwEdit, "newpw1");
		second.findViewById(R.id.btn_commit_findpwd).performClick();
		// A successful reset returns to the main screen, where the old password no longer works.
		MainActivity main = follow(MainActivity.class);
		backend.waitFor(() -> main.findViewById(R.id.loginButton) != null);
		login(main, "13800000000", "123456");
		assertTrue(backend.waitFor(() -> "用户密码错误！".equals(ShadowToast.getTextOfLatestToast())));
		login(main, "13800000000", "newpw1");
		assertTrue(backend.waitFor(() -> prefs().getValue("key_login_true", false)));
		// the pass of a validated code is used up
		assertFalse(backend.store().validated.contains("13800000000#2"));
	}

	@Test
	public void changePasswordThenOnlyNewOneLogsIn() {
		settings().findViewById(R.id.linear_modify_pwd).performClick();
		MineModifyPasswordActivity a = follow(MineModifyPasswordActivity.class);
		// A wrong old password is refused by the server, with a generic failure toast.
		type(a, R.id.oldpwEdit, "000000");
		type(a, R.id.newpwEdit, "abc789");
		type(a, R.id.confirmpwEdit, "abc789");
		a.findViewById(R.id.submitButton).performClick();
		assertTrue(backend.waitFor(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.oldpwEdit, "123456");
		a.findViewById(R.id.submitButton).performClick();
		// After the change the user is logged out and sent to the login screen.
		MineLoginActvity login = follow(MineLoginActvity.class);
		// The default true means this passes only if the flag was actually written false.
		assertFalse(prefs().getValue("key_login_true", true));
		login(login, "13800000000", "123456");
		assertTrue(backend.waitFor(() -> "用户密码错误！".equals(ShadowToast.getTextOfLatestToast())));
		login(login, "13800000000", "abc789");
		assertTrue(backend.waitFor(login::isFinishing));
		assertTrue(prefs().getValue("key_login_true", false));
	}

	@Test
	public void logoutClearsMineTab() {
		backend.signIn("13800000000");
		ActivityController<MainActivity> main = mine();
		main.get().findViewById(R.id.mine_setting_layout).performClick();
		MineSettingActivity s = follow(MineSettingActivity.class);
		s.findViewById(R.id.logout_layout).performClick();
		assertTrue(backend.waitFor(s::isFinishing));
		// Pausing and resuming lets 我的 re-read the cleared login state.
		main.pause().resume();
		assertTrue(backend.waitFor(() -> main.get().findViewById(R.id.loginButton) != null));
		assertNull(main.get().findViewById(R.id.layout_user_info));
		// The default "x" shows that the id was cleared to the empty string, not left unset.
		assertEquals("", prefs().getValue("key_user_id", "x"));
		// Logging out also clears the token on the server side.
		assertEquals("", backend.store().userByPhone("13800000000").s("access_token"));
	}

	@Test
	public void changePhoneThenLoginWithNewNumber() {
		settings().findViewById(R.id.linear_modify_phone).performClick();
		MineChangePhoneActivity a = follow(MineChangePhoneActivity.class);
		assertEquals("13800000000", text(a, R.id.now_user_phone));
		// Tag 3 reads the code issued for the phone change.
		MineChangeLoginActivity re = smsStep(a, R.id.change_phoneEdit, R.id.comChangePhoneButton, "13700000003", 3, MineChangeLoginActivity.class);
		assertTrue(a.isFinishing());
		assertEquals("13800000000", text(re, R.id.change_old_phone));
		assertEquals("13700000003", text(re, R.id.change_new_phone));
		login(re, "13700000003", "123456");
		assertTrue(backend.waitFor(re::isFinishing));
		assertEquals("13700000003", prefs().getValue("key_login_username", ""));
		// The same account (id 1) now answers to the new number; the old number finds nothing.
		assertEquals("1", backend.store().userByPhone("13700000003").s("id"));
		assertNull(backend.store().userByPhone("13800000000"));
	}

	@Test
	public void editNicknameAndAvatarShowAfterReload() throws Exception {
		backend.signIn("13800000000");
		MainActivity main = mine().get();
		main.findViewById(R.id.layout_user_info).performClick();
		MineModifyMsgActivity a = follow(MineModifyMsgActivity.class);
		saveNickname(a, "新昵称");
		assertEquals("新昵称", backend.store().userByPhone("13800000000").s("nickname"));
		// The open 我的 page shows the new nickname without a reload.
		assertEquals("昵称 : 新昵称", text(main, R.id.txt_user_nick_name));

		main.findViewById(R.id.layout_user_info).performClick();
		MineModifyMsgActivity again = follow(MineModifyMsgActivity.class);
		assertTrue(backend.waitFor(() -> "新昵称".equals(text(again, R.id.et_nickname))));
		again.findViewById(R.id.iv_userLogo).performClick();
		// Item 1 of the photo dialog is the gallery choice, which the following ACTION_PICK
		// assertion confirms.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(again.getCacheDir(), "picked.png");
		// A real 40×40 PNG in the cache dir gives the app a file to decode and upload.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// Hands the picked file back as the result of that ACTION_PICK request.
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Uploaded avatars get a path under /upload/, which the app stores as the avatar
		// preference.
		assertTrue(backend.waitFor(() -> prefs().getValue("key_login_user_avatar", "").startsWith("/upload/")));
		assertEquals(prefs().getValue("key_login_user_avatar", ""), backend.store().userByPhone("13800000000").s("avatar"));
		// The backend kept non-empty bytes under the path saved on the user.
		assertTrue(backend.store().uploads.get(backend.store().userByPhone("13800000000").s("avatar")).data.length > 0);
	}

	@Test
	public void editSavesWhenRestoredWithoutTheMainScreen() throws Exception {
		backend.signIn("13800000000");
		// a new process restores this screen alone: no 我的 page has been made
		Field page = MineMessageFragment.class.getDeclaredField("instance");
		page.setAccessible(true);
		page.set(null, null);
		MineModifyMsgActivity a = Robolectric.buildActivity(MineModifyMsgActivity.class).setup().get();
		saveNickname(a, "新昵称");
		// The save must still reach the local nickname preference.
		assertEquals("新昵称", prefs().getValue("key_nick_name", ""));
	}

	@Test
	public void memberCodeShowsLoggedInUsersCode() {
		backend.signIn("13900000000");
		mine().get().findViewById(R.id.linear_gocode).performClick();
		// The member code shown is the user's id, 2 for this account.
		assertEquals("2", text(follow(UserCodeActivity.class), R.id.txt_user_code));
	}

	@Test
	public void pushSwitchKeepsItsState() {
		MineSettingActivity s = settings();
		CheckBox box = s.findViewById(R.id.showMsgBox);
		// Push starts enabled.
		assertTrue(box.isChecked());
		box.performClick();
		assertTrue(JPushInterface.isPushStopped(s));
		// A new settings screen reads the stored switch state rather than a default.
		MineSettingActivity again = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.showMsgBox)).isChecked());
		((CheckBox) again.findViewById(R.id.showMsgBox)).performClick();
		assertFalse(JPushInterface.isPushStopped(s));
	}

	@Test
	public void serverUrlTypedInIsWhereTheNextRequestGoes() throws Exception {
		MainActivity main = mine().get();
		// Seven taps on the title open the screen for setting the server URL.
		for (int i = 0; i < 7; i++) {
			main.findViewById(R.id.titleView).performClick();
		}
		SetPostUrlActivity set = follow(SetPostUrlActivity.class);
		// The screen shows the URL currently in use, the rule's backend.
		assertEquals(backend.baseUrl(), text(set, R.id.txt_post_url));
		// Port 0 lets a free port be chosen; this second server has its own store.
		BackendServer other = BackendServer.start(0);
		try {
			type(set, R.id.et_post_url, other.baseUrl());
			set.findViewById(R.id.btn_save_post_url).performClick();
			assertTrue(set.isFinishing());
			login(main, "13800000000", "123456");
			assertTrue(backend.waitFor(() -> prefs().getValue("key_login_true", false)));
			// The login went to the second server, whose issued token was stored.
			assertEquals(other.store().userByPhone("13800000000").s("access_token"), prefs().getValue("key_login_token", ""));
			// The first server's seeded token is untouched, so it saw no login.
			assertEquals("seedtoken1", backend.store().userByPhone("13800000000").s("access_token"));
		} finally {
			// The second server is stopped even when an assertion fails.
			other.stop();
		}
	}
}
