/*
 * Lets the signed-in user view and edit their surname, given name, nickname, sex and avatar. On
 * create, initData fetches the current profile from the server and fills the form, and a watcher
 * keeps the nickname counter up to date. submitData checks that the surname is filled, then
 * modify_msg posts the fields; on success it saves derived display names in preferences, refreshes
 * MineMessageFragment when it exists, and closes the screen. Tapping the avatar offers camera or
 * gallery; onActivityResult scales the image into the file at picPath, and uploadUserLogo posts it
 * and stores the returned URL. picPath is the shared file that the camera writes and the scaled
 * upload overwrites.
 */
package cn.beltalia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import cn.beltalia.R;
import cn.beltalia.bean.ImageUploadResultBean;
import cn.beltalia.bean.UserInfo;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.FileUtil;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.InputMethodUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心-修改个人信息
 */
public class MineModifyMsgActivity extends BaseActivity implements View.OnClickListener{
	private PreferencesUtil mPreferencesUtil = null;
	private ProgressDialogUtil mProgressDialogUtil = null;
	private ErrorCode mErrorCode = null;
	/**
	 * Set at the end of onCreate to "user_logo.png" in the external cache directory; both the
	 * camera output and the scaled upload copy live here.
	 */
	private String picPath ;
	/**
	 * The two request codes only need to differ from each other, so onActivityResult can tell
	 * camera results from gallery results.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 0xf6;
	private static final int REQUEST_CODE_SELECT_IMAGE = 0x87;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_modify_msg);
		
		mPreferencesUtil = PreferencesUtil.getInstance(MineModifyMsgActivity.this);
		mProgressDialogUtil = ProgressDialogUtil.getInstance(MineModifyMsgActivity.this);
		mErrorCode = ErrorCode.getInstance(MineModifyMsgActivity.this);

		// The request is asynchronous, and its callback sets the counter directly, so the counter
		// is right whether or not the watcher added below sees that text.
		initData();
		
		aQuery.id(R.id.et_nickname).getEditText().addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Shows the current length over 16, e.g. "Tom" gives "3/16"; nothing here stops
				// the user typing past 16.
				aQuery.id(R.id.tv_nickname_length).text((s == null ? 0 : s.length()) + "/16");
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		
		});
		aQuery.id(R.id.iv_userLogo).clicked(this);
		File file = getExternalCacheDir();
		picPath = file + "/user_logo.png";
	}
	private void initData() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the stored login phone and password, with empty strings if they are absent.
		params.put("phone", mPreferencesUtil.getValue("key_login_username", ""));
		params.put("password", mPreferencesUtil.getValue("key_login_password", ""));
		
		HttpUtil<List<UserInfo>> httpUtil = new HttpUtil<List<UserInfo>>(aQuery, new TypeToken<List<UserInfo>>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<List<UserInfo>>() {
			@Override
			public void callback(String url, String result, List<UserInfo> objList, AjaxStatus status) {
				int httpCode = status.getCode();
				// Success needs both HTTP 200 and a body; show(result) returns true when the body
				// carries a server error, and in that case the form stays empty.
				if(httpCode == 200 && result != null)  {
					boolean error = mErrorCode.show(result);
					if(!error){
						// The avatar URL is read from preferences, not from this response, and
						// resolved through Constants.getUrl; the default drawable covers loading
						// and failure.
						Glide.with(MineModifyMsgActivity.this).load(Constants.getUrl(MineModifyMsgActivity.this,mPreferencesUtil.getValue("key_login_user_avatar", "" ))).
						placeholder(R.drawable.ic_no_user_logo).error(R.drawable.ic_no_user_logo)
						.into(aQuery.id(R.id.iv_userLogo).getImageView());
						// Only the first UserInfo in the returned list is used.
						aQuery.id(R.id.modify_firstnameEdit).text(objList.get(0).getFamily_name());
						aQuery.id(R.id.modify_nameEdit).text(objList.get(0).getName());
						aQuery.id(R.id.et_nickname).text(objList.get(0).getNickname());
						aQuery.id(R.id.tv_nickname_length).text((objList.get(0).getNickname() == null ? 0 : objList.get(0).getNickname().length()) + "/16");
						// "1" means female; any other value leaves the radio group as the layout
						// set it.
						if("1".equals(objList.get(0).getSex())){
							((RadioGroup)findViewById(R.id.modify_sexRadioGroup)).check(R.id.modfiy_femaleButton);
						}
					}
				}else{
					mErrorCode.showHttpError(httpCode);
				}
			}
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCb) {
				
			}
			@Override
			public void abort() {}
		});
		Context ctx = getApplicationContext();
		httpUtil.post(Constants.getUrl(ctx, "/index.php/User133/get_user_msg"), params);
	}
	
	/****
	 * 提交数据
	 * @param v
	 */
	public void submitData(View v){
		// check only requires the surname; the other fields may be blank.
		if(check()){
			// 隐藏输入法
			InputMethodUtil.hideSoftInput(MineModifyMsgActivity.this, v);

			mProgressDialogUtil.setMessage("提示", "正在修改");
			mProgressDialogUtil.show();
			
			// The progress dialog shown above is dismissed inside modify_msg's callback on every
			// branch.
			modify_msg();
		}
	}
	private void modify_msg(){
		final String surnameText = aQuery.id(R.id.modify_firstnameEdit).getText().toString().trim();
		final String nameText = aQuery.id(R.id.modify_nameEdit).getText().toString().trim();
		final String nicknameText = aQuery.id(R.id.et_nickname).getText().toString().trim();
		// Male checked gives "0", anything else "1", the same encoding initData reads.
		final String sex;
		if(aQuery.id(R.id.modfiy_maleButton).isChecked()){
			sex = "0";
		}else{
			sex = "1";
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("user_token", mPreferencesUtil.getValue("key_login_token", ""));
		params.put("family_name", surnameText);
		params.put("name", nameText);
		params.put("sex", sex);
		params.put("nickname", nicknameText);
		
		HttpUtil<String> httpUtil = new HttpUtil<String>(aQuery, new TypeToken<String>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<String>() {
			@Override
			public void callback(String url, String result, String objList, AjaxStatus status) {
				int httpCode = status.getCode();
				if(httpCode == 200 && result != null)  {
					// On a server-reported error the dialog closes but the screen stays open with
					// the user's input, so they can retry.
					if(mErrorCode.show(result)){
						mProgressDialogUtil.dismiss();
						return;
					}
					// Builds a polite form of address from the surname, e.g. surname "王" with sex
					// "1" gives "王女士", otherwise "王先生".
					String nameString = null;
					if("1".equals(sex)){
						nameString = surnameText+"女士";
					}else{
						nameString = surnameText+"先生";
					}
					mPreferencesUtil.setValue("key_family_name", nameString);
					// The full name is stored as surname followed by given name with no separator.
					mPreferencesUtil.setValue("key_login_long_name", surnameText + nameText);
					mPreferencesUtil.setValue("key_nick_name", nicknameText);
					mProgressDialogUtil.dismiss();
					// The page is missing when this screen was restored alone; it shows the
					// stored values when it is made again.
					if (MineMessageFragment.getInstance() != null) {
						MineMessageFragment.getInstance().updateUserInfo();
					}
					finish();
				}else{
					mErrorCode.showHttpError(httpCode);
					mProgressDialogUtil.dismiss();
				}
			}
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCb) {
				
			}
			@Override
			public void abort() {}
		});
		Context ctx = getApplicationContext();
		httpUtil.post(Constants.getUrl(ctx, "/index.php/MsyUser/updateUserInfo"), params,true);
	}
	/**
	 * 验证
	 * @return
	 */
	private boolean check(){
		// Returns false when the surname is empty; isFill has already shown the toast and moved
		// focus by then.
		boolean bool = true;
		if(!isFill(R.id.modify_firstnameEdit)){
			bool = false;
		}
		return bool;
	}
	/**
	 * 是否为空
	 * @param id
	 * @return true not to empty
	 */
	private boolean isFill(int id){
		boolean bool = true;
		String values = aQuery.id(id).getText().toString().trim();
		String message = null;
		// Only the surname field has a rule; any other id passes as filled.
		switch(id){
		case R.id.modify_firstnameEdit:
			message = "请填写姓";
			if(TextUtils.isEmpty(values)){
				ToastUtil.showToast(this, message);
				aQuery.id(id).getEditText().requestFocus();
				bool = false;
			}
			break;
		}
		return bool;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_userLogo:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			// Item 0 starts selected; picking either item launches its intent and closes the
			// dialog at once.
			ab.setSingleChoiceItems(new String[]{"拍照", "从图库选择"}, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						startActivityForResult(getCaptureIntent(), REQUEST_CODE_TAKE_PHOTO);
						break;
					case 1:
						startActivityForResult(getSelectImageIntent(), REQUEST_CODE_SELECT_IMAGE);
						break;
					}
					dialog.dismiss();
				}
			});
			ab.create().show();
			break;
		}
	}
	public Intent getCaptureIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(picPath)));
		return intent;
	}

	public Intent getSelectImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
		return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored and nothing is uploaded.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_TAKE_PHOTO){
				try {
					 Bitmap sourceBitmap = BitmapFactory.decodeFile(picPath);
					 // Scales to exactly 500x500 whatever the source shape, so a 4000x3000 photo
					 // is squeezed to a square; PNG is lossless, so the 80 quality value has no
					 // effect.
					 Bitmap targetBitmap = Bitmap.createScaledBitmap(sourceBitmap, 500, 500, true);
					 // Overwrites the camera's original at picPath with the scaled image before
					 // uploading it.
					 targetBitmap.compress(CompressFormat.PNG, 80, new FileOutputStream(picPath));
					 uploadUserLogo(new File(picPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else if(requestCode == REQUEST_CODE_SELECT_IMAGE){
				Uri uri = data.getData();
				// The picked image is resolved to a file and only read; its scaled copy goes to
				// picPath, so the gallery file itself is left unchanged.
				File file = FileUtil.getUriFile(MineModifyMsgActivity.this, uri);
				try {
					Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
					 Bitmap targetBitmap = Bitmap.createScaledBitmap(sourceBitmap, 500, 500, true);
					 targetBitmap.compress(CompressFormat.PNG, 80, new FileOutputStream(picPath));
					 uploadUserLogo(new File(picPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void uploadUserLogo(File image){
		mProgressDialogUtil.setMessage("提示", "正在上传");
		mProgressDialogUtil.show();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mPreferencesUtil.getValue("key_user_id", ""));
		params.put("user_token", mPreferencesUtil.getValue("key_login_token", ""));
		params.put("avatar", image);
		
		HttpUtil<ImageUploadResultBean> httpUtil = new HttpUtil<ImageUploadResultBean>(aQuery, new TypeToken<ImageUploadResultBean>(){}.getType());
		httpUtil.setOnHttpListener(new HttpListener<ImageUploadResultBean>() {
			@Override
			public void callback(String url, String result, ImageUploadResultBean objList, AjaxStatus status) {
				// Success is judged only by whether a result bean was parsed, not by the HTTP
				// code; the dialog is dismissed after either branch.
				if(objList != null)  {
					String imageUrl = objList.getUrl();
					Glide.with(MineModifyMsgActivity.this).load(Constants.getUrl(MineModifyMsgActivity.this,imageUrl)).
					placeholder(R.drawable.ic_no_user_logo).error(R.drawable.ic_no_user_logo)
					.into(aQuery.id(R.id.iv_userLogo).getImageView());
					// Saving the new URL means later profile loads and MineMessageFragment show
					// the new avatar.
					mPreferencesUtil.setValue("key_login_user_avatar", imageUrl);
					if (MineMessageFragment.getInstance() != null) {
						MineMessageFragment.getInstance().updateUserInfo();
					}
				}else{
					ToastUtil.showToast(MineModifyMsgActivity.this,"上传失败" );
				}
				mProgressDialogUtil.dismiss();
			}
			@Override
			public void initAjaxCallback(AjaxCallback<?> ajaxCb) {
				
			}
			@Override
			public void abort() {}
		});
		Context ctx = getApplicationContext();
		httpUtil.post(Constants.getUrl(ctx, "/index.php/MsyUser/avatarUpload"), params,true);
	}
}
