package cn.beltalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.beltalia.server.BackendServer;
import cn.beltalia.server.Row;
import cn.beltalia.server.Store;
import cn.beltalia.start.StartWindow;
import cn.beltalia.util.PreferencesUtil;

/**
 * Starts the backend stand-in (cn.beltalia.server) on 127.0.0.1 before each test, points the app's
 * server-URL setting (key_post_url) at it and stops it afterwards. The stand-in answers on its own
 * threads; the app's callbacks run on the main looper, which {@link #waitFor} idles.
 */
public class BackendRule extends ExternalResource {

	/** 750 rounds of 20 ms: about 15 s (Robolectric fakes System.currentTimeMillis, so rounds are counted). */
	private static final int ROUNDS = 750;

	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = BackendServer.start(0);
		PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("key_post_url", server.baseUrl());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The stand-in's data: read it to check what a job did, change it to set a job up. */
	public Store store() {
		return server.store();
	}

	public String baseUrl() {
		return server.baseUrl();
	}

	/** Runs the main looper, its clock going on 20 ms a round (delayed loads included), until the condition holds; false after 15 s. */
	public boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < ROUNDS; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Opens the next activity the app started, as a device would: from a copy of its intent. */
	public <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Assert.assertNotNull("no activity was started", intent);
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, StartWindow.copy(intent)).setup().get();
	}

	/** Leaves the app logged in as a stand-in user, with the settings that a login through MineLogin writes. */
	public void signIn(String phone) {
		Row user = store().userByPhone(phone);
		PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.setValue("key_login_true", true);
		prefs.setValue("key_user_id", user.s("id"));
		prefs.setValue("key_login_username", phone);
		prefs.setValue("key_login_password", user.s("password"));
		prefs.setValue("key_login_token", user.s("access_token"));
		prefs.setValue("key_family_name", user.s("family_name"));
		prefs.setValue("key_nick_name", user.s("nickname"));
		prefs.setValue("key_user_tandian_role", user.i("tandian_role"));
	}

	/**
	 * Lets the loads in flight end (about a second). A screen's loads share one loading dialog: one that ends
	 * later closes it under another request, whose dismiss listener then aborts that request (log in after).
	 */
	public void settle() {
		int[] rounds = {0};
		waitFor(() -> ++rounds[0] > 50);
	}
}
