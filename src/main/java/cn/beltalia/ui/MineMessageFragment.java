/*
 * Shows the logged-in member's page, built from values that login stored in preferences, and
 * routes each row tap to its own screen. onCreateView registers the fragment as the listener for
 * every row, fills in the hotline and version text, and then draws the user header through
 * updateUserInfo(). The fragment also keeps its most recently created instance in a static field
 * so other code can reach it through getInstance().
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.R;
import cn.beltalia.util.AppManager;
import cn.beltalia.util.Constants;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ShareUtil;
import cn.beltalia.util.UpdateManager;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

public class MineMessageFragment extends  Fragment implements
		View.OnClickListener {
	AQuery aQuery = null;
	private PreferencesUtil mPreferencesUtil;
     private  PackageManager mPackageManager;
     private  String msy_hotline;
    /**
     * Set in onCreateView, so it is null until the first view is created and then refers to the
     * latest fragment that created one.
     */
    private static MineMessageFragment instance;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_message_fragment, container, false);
		aQuery = new AQuery(getActivity(), view);
        instance = this;
        // Must be assigned before updateUserInfo() at the end of this method, which reads from it.
        mPreferencesUtil = PreferencesUtil.getInstance(getActivity());


		aQuery.id(R.id.suggestLayout).clicked(this);
		aQuery.id(R.id.shareLayout).clicked(this);
		aQuery.id(R.id.updateLayout).clicked(this);
		aQuery.id(R.id.telLayout).clicked(this);
		aQuery.id(R.id.aboutLayout).clicked(this);
        aQuery.id(R.id.mine_table_book_linear).clicked(this);
        aQuery.id(R.id.mine_dish_order_linear).clicked(this);
        aQuery.id(R.id.mine_setting_layout).clicked(this);
        aQuery.id(R.id.mine_card_linear).clicked(this);
        aQuery.id(R.id.linear_coupon).clicked(this);
        aQuery.id(R.id.linear_gocode).clicked(this);
        aQuery.id(R.id.linear_gift).clicked(this);
        aQuery.id(R.id.linear_pry_shop).clicked(this);
        aQuery.id(R.id.layout_user_info).clicked(this);

        // Same fallback as on the login screen: a built-in number is used when no hotline is
        // stored, and the tel: link dials whatever ends up here.
        msy_hotline = mPreferencesUtil.getValue("key_msy_hotline","");
        if (TextUtils.isEmpty(msy_hotline)) {
            msy_hotline = "0757-00000000";
        }

        aQuery.id(R.id.txt_msy_hotline).text("服务热线 : "+msy_hotline);
        mPackageManager = getActivity().getPackageManager();
        aQuery.id(R.id.versionView_2)
                .text("( 当前版本 : " + AppManager.getVersionName(getActivity(), mPackageManager, getActivity().getPackageName()) + " )");


        updateUserInfo();


		return view;
	}

    /**
     * Can be called again after the profile preferences change; it relies on aQuery and
     * mPreferencesUtil set by onCreateView, and on login having written the avatar path, long name
     * and nickname.
     */
    public void updateUserInfo() {

        // The stored avatar value is turned into a full address by Constants.getUrl before Glide
        // loads it into the header image; a missing value becomes an empty string before that
        // conversion.
        Glide.with(this).load(Constants.getUrl(getContext(), mPreferencesUtil.getValue("key_login_user_avatar", ""))).into(aQuery.id(R.id.iv_userLogo).getImageView());
        aQuery.id(R.id.txt_user_name).text( "用户姓名 : "+mPreferencesUtil.getValue("key_login_long_name",""));
        aQuery.id(R.id.txt_user_nick_name).text("昵称 : "+ mPreferencesUtil.getValue("key_nick_name",""));
    }

	
	private UpdateManager mUpdateManager;
	@Override
	public void onClick(View v) {
		// Every view registered in onCreateView lands here, and each id opens its own screen,
		// dial, share or update check.
		switch (v.getId()) {
        case R.id.linear_pry_shop:
            startActivity(new Intent(getContext(), MinePryShopActivity.class));
            break;
		case R.id.telLayout:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + msy_hotline));
			
			startActivity(intent);
			break;
		case R.id.aboutLayout:

            Intent intent_about = new Intent(getActivity(), MsyServiceActivity.class);
            intent_about.putExtra("type", "msydescription");
            startActivity(intent_about);




			break;
		case R.id.updateLayout:
			// Each tap creates a new UpdateManager and stores it in the field, replacing the
			// previous one.
			mUpdateManager = new UpdateManager(aQuery.getContext());
			mUpdateManager.checkUpdateInfo();
			break;
        case R.id.layout_user_info:

            Intent mineModifyMsgActivityIntent = new Intent(getActivity(), MineModifyMsgActivity.class);
            startActivity(mineModifyMsgActivityIntent);
            break;
        case R.id.linear_gocode:
            Intent intent_code = new Intent(getActivity(),UserCodeActivity.class);
            startActivity(intent_code);
            break;
        case R.id.mine_table_book_linear:
            Intent intent_table_book = new Intent(getActivity(),TableRecordActivity.class);
            startActivity(intent_table_book);
            break;

        case R.id.mine_dish_order_linear:
             Intent intent_dish_record = new Intent(getActivity(),DishesRecordActivity.class);
             startActivity(intent_dish_record);

            break;


        case R.id.mine_card_linear:
            Intent intent_card = new Intent(getActivity(),MineVipCardActivity.class);
            startActivity(intent_card);
            break;
        case R.id.linear_coupon:
            Intent intent_couPon = new Intent(getActivity(),MineCouPonActivity.class);
            startActivity(intent_couPon);
            break;
        case R.id.linear_gift:
            Intent intent_gift = new Intent(getActivity(),MineGiftActivity.class);
            startActivity(intent_gift);
            break;
		case R.id.shareLayout:
            // Builds a ShareUtil on this fragment's AQuery with mode 1 and calls doShare with null
            // content arguments.
            ShareUtil shareUtil= new ShareUtil(aQuery,1);
			shareUtil.doShare(true, null, null);
			break;
		case R.id.suggestLayout:
			Intent intent1 = new Intent(getActivity(), SuggestActivity.class);
			startActivity(intent1);
			break;
		case R.id.mine_setting_layout:
			Intent intent2 = new Intent(getActivity(), MineSettingActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    /**
     * Returns null until a view has been created.
     */
    public static MineMessageFragment getInstance(){
        return instance;
    }
}
