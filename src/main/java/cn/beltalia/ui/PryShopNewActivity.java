/*
 * Lets a signed-in user build a new post from a text body and up to 16 images, where each image is
 * uploaded on its own before the post is sent. Tapping the trailing empty grid cell opens a
 * camera-or-gallery chooser through TakePhoto. takeSuccess wraps the compressed files as
 * ImagesBean items, and requestUploadImage starts one ImageUploadThread per item. Each thread's
 * callback attaches the server's ImageUploadResultBean to its item and only then appends the item
 * to ListAdapter. Tapping an uploaded cell opens PryShopImageContentActivity, whose returned
 * caption is written back into that item. requestCommit then sends every stored upload result,
 * numbered by grid order, together with the text.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.ImageUploadResultBean;
import cn.beltalia.bean.PryShopBean;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;
import cn.beltalia.util.ToastUtil;
import cn.beltalia.util.ViewUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.navisdk.BNaviModuleManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Photo picking results arrive through the takeSuccess and takeFail callbacks inherited from
 * TakePhotoActivity, while the three header buttons are routed through this class's own onClick.
 */
public class PryShopNewActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageView btnBack;
    private TextView btnConfirm;
    private EditText etContent;
    private GridView gridView;
    private ListAdapter mAdapter;
    private AQuery aQuery;
    private PreferencesUtil mPreferencesUtil;
    private ProgressDialogUtil mProgressDialogUtil;
    private TakePhoto mTakePhoto;
    private ErrorCode mErrorCode;
    private TextView btnPryShopRule;

    /**
     * Request code used to start the caption editor; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_CODE_IMAGE_CONTENT = 0x11b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_new);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        etContent = (EditText) findViewById(R.id.et_content);
        gridView = (GridView) findViewById(R.id.gridView);
        btnPryShopRule = (TextView) findViewById(R.id.btn_pryShopRule);
        aQuery = new AQuery(this);
        // The adapter starts with null data, so the grid first shows only the add cell (getCount
        // gives 0 + 1 = 1).
        mAdapter = new ListAdapter();
        gridView.setAdapter(mAdapter);
        mTakePhoto = getTakePhoto();
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mErrorCode = ErrorCode.getInstance(this);
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnPryShopRule.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for the trailing add cell, because reading past the end of
                // the list, or from a null list, throws inside getItem. A null item therefore
                // means the user wants to add images.
                Object item = mAdapter.getItem(position);
                if (item == null) {
                    showImageTypeDialog();
                } else {
                    Intent intent = new Intent(PryShopNewActivity.this, PryShopImageContentActivity.class);
                    intent.putExtra("INTENT_DATA_IMAGE_PATH", ((PryShopBean.ListBean.ImagesBean) item).getImage_url());
                    intent.putExtra("INTENT_DATA_CONTENT", ((PryShopBean.ListBean.ImagesBean) item).getContent());
                    // The position is passed along and comes back in the result, so
                    // onActivityResult knows which item to update; it equals the list index
                    // because the add cell is always last.
                    intent.putExtra("INTENT_DATA_IMAGE_INDEX", position);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_CONTENT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                requestCommit();
                break;
            case R.id.btn_pryShopRule:
                startActivity(new Intent(this, PryShopRuleActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The index defaults to -1 when the extra is absent, and in that case the caption is
        // discarded.
        if (requestCode == REQUEST_CODE_IMAGE_CONTENT && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("INTENT_DATA_CONTENT");
            int imageIndex = data.getIntExtra("INTENT_DATA_IMAGE_INDEX", -1);
            if (imageIndex != -1) {
                // The caption is stored twice: on the item, so the editor reopens with it, and on
                // its upload result, because requestCommit sends only the upload results.
                mAdapter.getData().get(imageIndex).setContent(content);
                mAdapter.getData().get(imageIndex).getImageUploadResult().setContent(content);
            }
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Each picked image is referenced by its compressed path, which the grid later loads as a
        // File and the upload thread sends as the file part.
        ArrayList<TImage> images = result.getImages();
        List<PryShopBean.ListBean.ImagesBean> temp = new ArrayList<>();
        for (TImage img : images) {
            PryShopBean.ListBean.ImagesBean imagesBean = new PryShopBean.ListBean.ImagesBean();
            imagesBean.setImage_url(img.getCompressPath());
            temp.add(imagesBean);
        }
        // Nothing is added to the grid here; each item appears only after its own upload returns a
        // result.
        requestUploadImage(temp);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        ToastUtil.showToast(this, "图片获取失败，请重试或选择其他图片");
    }

    public void showImageTypeDialog() {
        // Compression is switched on with a 100 * 1024 = 102400 byte cap before either pick mode
        // starts, so both camera and gallery images pass through it.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(100 * 1024)
                .create();
        TakePhoto takePhoto = mTakePhoto;
        takePhoto.onEnableCompress(config, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 is only preselected and nothing starts until an item is tapped; the dialog is
        // dismissed after either choice.
        builder.setSingleChoiceItems(new String[]{"拍照", "从图库选择"}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        File cacheDir = getExternalCacheDir();
                        // Each camera shot goes to a new file in the external cache directory,
                        // named after the current time in milliseconds, so successive captures get
                        // separate files.
                        String imgPath = cacheDir + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File file = new File(imgPath);
                        Uri imageUri = Uri.fromFile(file);
                        mTakePhoto.onPickFromCapture(imageUri);
                        break;
                    case 1:
                        // Gallery picking is capped at the remaining slots: with 5 images already
                        // in the grid, up to 16 - 5 = 11 may be picked. The add cell is hidden at
                        // 16, so this limit is at least 1 whenever the dialog can open.
                        int i = (mAdapter.getData() == null ? 0 : mAdapter.getData().size());
                        mTakePhoto.onPickMultiple(16 - i);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void requestUploadImage(List<PryShopBean.ListBean.ImagesBean> data) {
        // A null list is ignored without any message.
        if (data != null) {
            String uid = mPreferencesUtil.getValue("key_user_id", "");
            String token = mPreferencesUtil.getValue("key_login_token", "");
            // Uploading needs both the saved user id and the login token. If either is missing, no
            // request is made: a login prompt is shown and MainActivity is switched to its
            // MineFragment tab.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                mProgressDialogUtil.setMessage("上传图片", "正在上传");
                mProgressDialogUtil.show();
                // All threads start at once, so items join the grid in the order their uploads
                // finish, not in the order they were picked.
                for (int i = 0; i < data.size(); i++) {
                    new ImageUploadThread(i, uid, token, data.get(i)).start();
                }
            } else {
                ToastUtil.showToast(BNaviModuleManager.getActivity(), "请先登录");
                MainActivity.getInstance().setCurrentTabByTag(MineFragment.class.getSimpleName());
            }
        }
    }

    private void requestCommit() {
        List<PryShopBean.ListBean.ImagesBean> imageData = mAdapter.getData();
        String content = etContent.getText().toString();
        // Both the text and at least one uploaded image are required, and this check runs before
        // the progress dialog opens or any request is made.
        if (TextUtils.isEmpty(content) || imageData == null || imageData.isEmpty()) {
            ToastUtil.showToast(this, "请填写文字内容及上传图片");
            return;
        }
        mProgressDialogUtil.setMessage("请稍后", "正在上传");
        mProgressDialogUtil.show();
        String uid = mPreferencesUtil.getValue("key_user_id", "");
        String token = mPreferencesUtil.getValue("key_login_token", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("user_token", token);
        ArrayList<ImageUploadResultBean> imageDataList = new ArrayList<>();
        // Each upload result gets its grid position as seq, so the server receives images in
        // display order; for example, the third cell sends seq 2. This also overwrites the seq
        // stored on the item's own result object.
        for (int i = 0; i < imageData.size(); i++) {
            ImageUploadResultBean imageUploadResult = imageData.get(i).getImageUploadResult();
            imageUploadResult.setSeq(i);
            imageDataList.add(imageUploadResult);
        }
        // The upload results travel as one JSON array string in the images field, next to the
        // plain content field.
        params.put("images", new Gson().toJson(imageDataList));
        params.put("content", content);
        HttpUtil<String> httpUtil = new HttpUtil<>(aQuery, new TypeToken<String>() {}.getType());
        httpUtil.setOnHttpListener(new HttpListener<String>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, String s, AjaxStatus status) {
                int code = status.getCode();
                // Success needs HTTP 200 and a non-null body; any other outcome closes the dialog
                // and shows the status through ErrorCode.
                if (code == 200 && response != null) {
                    // A stored tandian role of 0 always opens PryShopSuccessActivity. Any other
                    // role opens PryShopSuccessExemptActivity, unless its don't-show-again
                    // checkbox was saved as checked, in which case no success screen appears.
                    if (mPreferencesUtil.getValue("key_user_tandian_role", 0) == 0) {
                        Intent intent = new Intent(PryShopNewActivity.this, PryShopSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        boolean tandianDarenDontShowAgain = mPreferencesUtil.getValue("key_user_tandian_daren_dont_show_again", false);
                        if (!tandianDarenDontShowAgain) {
                            Intent intent = new Intent(PryShopNewActivity.this, PryShopSuccessExemptActivity.class);
                            startActivity(intent);
                        }
                    }
                    mProgressDialogUtil.dismiss();
                    // RESULT_OK tells the calling screen that a post was created. This activity
                    // finishes even while a success screen is being opened on top of it.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    mProgressDialogUtil.dismiss();
                    mErrorCode.showHttpError(code);
                }
            }

            @Override
            public void abort() {

            }
        });
        httpUtil.post(Constants.getUrl(BNaviModuleManager.getActivity(), "/index.php/Tandian/newTandian"), params, true);
    }

    /**
     * Uploads one image off the UI thread. Grid changes made in its HTTP callback are posted
     * through runOnUiThread, so the adapter and the views are only changed on the main thread.
     */
    public class ImageUploadThread extends Thread {

        private int imageIndex = -1;
        private String uid;
        private String token;
        private PryShopBean.ListBean.ImagesBean mImage;

        public ImageUploadThread(int imageIndex, String uid, String token, PryShopBean.ListBean.ImagesBean image) {
            this.imageIndex = imageIndex;
            this.uid = uid;
            this.token = token;
            mImage = image;
        }

        @Override
        public void run() {
            super.run();
            uploadImage();
        }

        private void uploadImage() {
            // A null item or an empty path returns early, so no request is made for it.
            if (mImage == null) {
                return;
            }
            String imageUri = mImage.getImage_url();
            if (TextUtils.isEmpty(imageUri)) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("user_token", token);
            // The image goes in the request as a File object under the image key, beside the same
            // uid and token used for the final commit.
            params.put("image", new File(imageUri));
            HttpUtil<ImageUploadResultBean> httpUtil = new HttpUtil<>(aQuery, new TypeToken<ImageUploadResultBean>() {}.getType());
            httpUtil.setOnHttpListener(new HttpListener<ImageUploadResultBean>() {
                @Override
                public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

                }

                @Override
                public void callback(String url, String response, ImageUploadResultBean resultBean, AjaxStatus status) {
                    // A body of exactly 500 is treated as an expired session: logout runs, and
                    // this item is dropped without reaching the grid.
                    if ("500".equals(response)) {
                        logout();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A parsed result counts as success. The item keeps the result for
                            // requestCommit, is appended to the grid, and the grid height is
                            // recomputed so every row shows. A null result only shows a failure
                            // toast, and the item is not kept.
                            if (resultBean != null) {
                                mImage.setImageUploadResult(resultBean);
                                mAdapter.addData(mImage);
                                mAdapter.notifyDataSetChanged();
                                ViewUtil.setGridViewHeight(gridView);
                            } else {
                                ToastUtil.showToast(PryShopNewActivity.this, "部分图片上传失败，请重新选择");
                            }
                            mProgressDialogUtil.dismiss();
                        }
                    });
                }

                @Override
                public void abort() {

                }
            });
            httpUtil.post(Constants.getUrl(BNaviModuleManager.getActivity(), "/index.php/Tandian/uploadImage"), params, true);
        }
    }

    public class ListAdapter extends BaseAdapter {
        private List<PryShopBean.ListBean.ImagesBean> mData;

        /**
         * Example counts: 3 images give 4 cells, 16 images give 16 cells, and null data gives 1
         * cell.
         */
        @Override
        public int getCount() {
            // one extra cell for the "add image" button until 16 images are present
            return (mData == null ? 0 : mData.size()) + (mData != null && mData.size() >= 16 ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // A null list or a position past the end makes get throw, and that exception becomes
            // null, which callers read as the add cell.
            Object o = null;
            try {
                o = mData.get(position);
            } catch (Exception e) {
                o = null;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the grid click handler works from the position, never from the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Cells are inflated once and then reused, with the ViewHolder kept in the view's tag
            // so lookups are not repeated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pry_shop_new_image, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            PryShopBean.ListBean.ImagesBean bean = null;
            try {
                bean = mData.get(position);
            } catch (Exception e) {
            }
            // A recycled view may come from either kind of cell, so the delete button's visibility
            // is reset on every bind.
            vh.btnDelete.setVisibility(bean == null ? View.GONE : View.VISIBLE);

            if (bean == null) {
                Glide.with(parent.getContext()).load(R.drawable.ic_img_upload_bg).into(vh.imageView);
            } else {
                // Thumbnails load from the local compressed file, not from the server, and show a
                // placeholder if loading fails.
                Glide.with(parent.getContext()).load(new File(bean.getImage_url())).error(R.drawable.ic_pic_bg).centerCrop().into(vh.imageView);
                vh.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the position captured when this view was bound. The
                        // grid height is then recomputed, since removing from 16 items brings the
                        // add cell back (15 + 1 cells).
                        mData.remove(position);
                        notifyDataSetChanged();
                        ViewUtil.setGridViewHeight(gridView);
                    }
                });
            }
            return convertView;
        }

        public List<PryShopBean.ListBean.ImagesBean> getData() {
            return mData;
        }

        public void setData(List<PryShopBean.ListBean.ImagesBean> data) {
            mData = data;
        }

        /**
         * Creates the list on the first successful upload; from then on getData never returns
         * null, even after every item is deleted.
         */
        public void addData(PryShopBean.ListBean.ImagesBean bean) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.add(bean);
        }
    }

    /**
     * Holds a grid cell's picture view and delete button, so getView looks them up only once per
     * inflated cell.
     */
    public static class ViewHolder {
        private ImageView imageView;
        private ImageView btnDelete;

        public ViewHolder(View itemView) {
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.btnDelete = (ImageView) itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Reached when an upload reports an expired session. It posts the saved user id and password
     * to the logout endpoint. Whatever the response, it then clears the saved login fields, resets
     * the push alias and finishes this screen.
     */
    private void logout() {
        String userId = mPreferencesUtil.getValue("key_user_id", "");
        String password = mPreferencesUtil.getValue("key_login_password", "");
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("userId", userId);
        params.put("password", password);
        HttpUtil<Object> httpUtil = new HttpUtil<>(aQuery, new TypeToken<Object>() {}.getType());
        httpUtil.setOnHttpListener(new HttpListener<Object>() {
            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, Object o, AjaxStatus status) {
                ToastUtil.showToast(PryShopNewActivity.this, "登录超时，请重新登录");
                mPreferencesUtil.setValue("key_login_true", false);
                mPreferencesUtil.setValue("key_login_username", "");
                mPreferencesUtil.setValue("key_login_token", "");
                mPreferencesUtil.setValue("key_login_password", "");
                mPreferencesUtil.setValue("key_family_name", "");
                mPreferencesUtil.setValue("key_user_id", "");
                // 取消推送消息
                JPushInterface.resumePush(aQuery.getContext());
                // An empty alias is set after push is resumed; a non-zero result code from that
                // call shows a failure toast.
                JPushInterface.setAlias(aQuery.getContext(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int arg0, String arg1, Set<String> arg2) {
                        if (arg0 != 0) {
                            ToastUtil.showToast(aQuery.getContext(), "注销推送消息失败!");
                        }
                    }
                });
                // Finishes only this screen, so the user goes back to the previous one with the
                // login fields already cleared.
                finish();
            }

            @Override
            public void abort() {

            }
        }).post(Constants.getUrl(getApplicationContext(), "/index.php/User133/do_logout"), params);
    }
}
