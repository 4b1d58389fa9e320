/*
 * Hosts the bottom-tab shell, where each tab is identified by the simple class name of its
 * Fragment. Every route to a tab ends in setCurrentTabByTag: a button press, a broadcast carrying
 * change_tag, or an intent extra current_tab. That method hides the other tab fragments, creates
 * the requested one on first use, and re-checks the matching RadioButton; the button's listener
 * then calls back in and stops at the currentTag check. A receiver registered in onCreate and
 * removed in onDestroy refreshes the unread dot from preferences, the app-wide flag and the
 * subject database.
 */
package cn.beltalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.beltalia.bean.SubjectBean;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.db.SubjectDBHelper;
import cn.beltalia.ui.HomeFragment;
import cn.beltalia.ui.MeishiFragment;
import cn.beltalia.ui.MineFragment;
import cn.beltalia.ui.OrdersFragment;
import cn.beltalia.ui.RestaurantFragment;
import cn.beltalia.ui.SubjectFragment;
import cn.beltalia.util.PreferencesUtil;

/**
 * @ClassName: MainActivity
 * @Description: 主界面。底部五个标签（首页、餐厅、美食、消息、我的），标签名即Fragment的简单类名，用hide/show切换；
 *               OrdersFragment（订单）没有按钮，只能按标签切换过去。
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate, and cleared in onDestroy only if it still refers to this activity.
	 */
	private static MainActivity instance = null;
	/** 标签页，前五个与底部按钮一一对应 **/
	private static final Class<?>[] TAB_CLASSES = { HomeFragment.class, RestaurantFragment.class,
			MeishiFragment.class, SubjectFragment.class, MineFragment.class, OrdersFragment.class };
	/**
	 * Parallel to TAB_CLASSES by index; OrdersFragment at index 5 has no entry here, and
	 * setCurrentTabByTag relies on that.
	 */
	private static final int[] TAB_BUTTONS = { R.id.tab_home, R.id.tab_restaurant, R.id.tab_meishi,
			R.id.tab_subject, R.id.tab_mine };
	private RadioGroup tabGroup;
	private String currentTag = null;
	/** 要取消的订座记录 **/
	private TableRecord cancelTableOrderInfo = null;

	/**
	 * 主界面广播：切换标签、检查未读消息（红点）
	 */
	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other registered action, here the push action, only refreshes the unread dot.
			if ("cn.beltalia.main.changeCurTag.action".equals(intent.getAction())) {
				setCurrentTabByTag(intent.getStringExtra("change_tag"));
			} else {
				checkUnreadMsg();
			}
		}
	};

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main_fragment_tabs);
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Index i links a button id to the tag of TAB_CLASSES[i]; for example tab_subject
				// at index 3 opens SubjectFragment.
				for (int i = 0; i < TAB_BUTTONS.length; i++) {
					// 取消选中旧按钮时RadioGroup也会报它的id，只理会选中的按钮
					if (TAB_BUTTONS[i] == checkedId && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
						setCurrentTabByTag(TAB_CLASSES[i].getSimpleName());
					}
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.beltalia.main.changeCurTag.action");
		filter.addAction("cn.beltalia.main.getpush.action");
		registerReceiver(mainReceiver, filter);

		String tag = getIntent().getStringExtra("current_tab");
		// Without the extra, the home tab is shown first.
		setCurrentTabByTag(tag != null ? tag : HomeFragment.class.getSimpleName());
		checkUnreadMsg();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String tag = intent.getStringExtra("current_tab");
		// Unlike onCreate there is no fallback, so an intent without the extra keeps the current
		// tab.
		if (tag != null) {
			setCurrentTabByTag(tag);
		}
	}

	/**
	 * 切换到指定标签页（Fragment的简单类名），第一次切换时才创建该Fragment
	 */
	public void setCurrentTabByTag(String tag) {
		int index = -1;
		// A null or unknown tag matches no class and leaves index at -1.
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			if (TAB_CLASSES[i].getSimpleName().equals(tag)) {
				index = i;
			}
		}
		// The index test runs first, so a null tag returns before tag.equals is reached. The
		// currentTag test also ends the re-entry caused by tabGroup.check below.
		if (index == -1 || tag.equals(currentTag)) {
			return;
		}
		// Assigned before tabGroup.check so that the listener's nested call returns at once.
		currentTag = tag;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (Class<?> c : TAB_CLASSES) {
			Fragment f = fm.findFragmentByTag(c.getSimpleName());
			if (f != null && !c.getSimpleName().equals(tag)) {
				ft.hide(f);
			}
		}
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			// Added under the same tag it is looked up by, so later switches find and show this
			// instance instead of creating another.
			ft.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_CLASSES[index].getName()), tag);
		} else {
			ft.show(fragment);
		}
		// Allows a switch triggered by a broadcast after the state was saved, at the cost that
		// this change may not be restored.
		ft.commitAllowingStateLoss();
		// 立即执行，调用者随后就能操作该页（setMeiShiFragmentTab、附近餐厅广播）
		fm.executePendingTransactions();
		// For OrdersFragment (index 5) no button fits, so all buttons are unchecked. clearCheck
		// reports -1, which matches no button in the listener.
		if (index < TAB_BUTTONS.length) {
			tabGroup.check(TAB_BUTTONS[index]);
		} else {
			tabGroup.clearCheck();
		}
	}

	/**
	 * 美食标签页内切换：0 探店，1 美食
	 */
	public void setMeiShiFragmentTab(int index) {
		MeishiFragment meishiFragment = (MeishiFragment) getSupportFragmentManager().findFragmentByTag(
				MeishiFragment.class.getSimpleName());
		// Does nothing if the food tab has never been opened.
		if (meishiFragment != null) {
			meishiFragment.switchFragment(index);
		}
	}

	/**
	 * 检查未读消息，有则在“消息”按钮旁显示红点
	 */
	public void checkUnreadMsg() {
		// Unread if the stored count is positive or the app-wide flag is set; the loop below can
		// only turn this on, never off.
		boolean hasUnread = PreferencesUtil.getInstance(this).getValue("key_unread_msg", 0) > 0
				|| ((FoodApp) getApplication()).isHasNew();
		for (SubjectBean subject : new SubjectDBHelper(this).selectAll()) {
			// isRead为"1"表示未读
			if ("1".equals(subject.getIsRead())) {
				hasUnread = true;
			}
		}
		findViewById(R.id.img_unread).setVisibility(hasUnread ? View.VISIBLE : View.GONE);
	}

	public TableRecord getCancelTableOrderInfo() {
		return cancelTableOrderInfo;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mainReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
