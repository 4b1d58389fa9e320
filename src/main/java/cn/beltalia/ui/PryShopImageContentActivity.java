/*
 * Shows one local image with an editable caption and sends the caption, together with the image's
 * index, back to the caller. The caller passes the index, a file path and the old caption, and
 * without an index the screen closes at once. Confirm returns RESULT_OK with the text and the same
 * index, while back closes without setting a result.
 */
package cn.beltalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beltalia.R;

import com.bumptech.glide.Glide;

import java.io.File;

public class PryShopImageContentActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_DATA_IMAGE_PATH = "INTENT_DATA_IMAGE_PATH";
    public static final String INTENT_DATA_IMAGE_INDEX = "INTENT_DATA_IMAGE_INDEX";
    public static final String INTENT_DATA_CONTENT = "INTENT_DATA_CONTENT";

    private ImageView btnBack;
    private TextView btnConfirm;
    private ImageView imageView;
    private EditText etContent;

    private int mImageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pry_shop_image_content);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        imageView = (ImageView) findViewById(R.id.imageView);
        etContent = (EditText) findViewById(R.id.et_content);

        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        String imagePath = getIntent().getStringExtra(INTENT_DATA_IMAGE_PATH);
        String oldImageContent = getIntent().getStringExtra(INTENT_DATA_CONTENT);
        // -1 is the default when no index extra was sent, and that case closes the screen; the
        // path is loaded as a file only when an index is present.
        mImageIndex = getIntent().getIntExtra(INTENT_DATA_IMAGE_INDEX, -1);

        if (mImageIndex == -1) {
            finish();
        } else {
            etContent.setText(oldImageContent);
            Glide.with(this).load(new File(imagePath)).into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_confirm:
                // The index is returned unchanged so the caller can tell which image the caption
                // belongs to; an empty field returns an empty string.
                String content = etContent.getText().toString();
                Intent intent = new Intent();
                intent.putExtra(INTENT_DATA_CONTENT, content);
                intent.putExtra(INTENT_DATA_IMAGE_INDEX, mImageIndex);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
