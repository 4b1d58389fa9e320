/*
 * Stand-in for com.zxing.activity.CaptureActivity (the app's embedded zxing camera scanner, not in
 * the sources and not served). Instead of the camera preview it lets the user choose a picture
 * that shows the code (ACTION_GET_CONTENT, image/*), decodes it with zxing core and finishes with
 * RESULT_OK and the decoded text in the extra "result". Its views are built in code.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	public static final String EXTRA_RESULT = "result";

	private static final int REQUEST_IMAGE = 1;
	// 解码前把长边缩到这个像素以内
	private static final int MAX_SIDE = 1024;

	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.parseColor("#333333"));

		hintView = new TextView(this);
		hintView.setText("请选择一张含有二维码的图片");
		hintView.setTextColor(Color.WHITE);
		hintView.setGravity(Gravity.CENTER);
		hintView.setPadding(0, 0, 0, pad);
		root.addView(hintView);

		Button pickButton = new Button(this);
		pickButton.setText("选择图片");
		pickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		root.addView(pickButton);

		Button cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancelButton);
		setContentView(root);
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(intent, REQUEST_IMAGE);
		} catch (ActivityNotFoundException e) {
			hintView.setText("没有可以选择图片的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			hintView.setText("未识别到二维码，请换一张图片");
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_RESULT, text);
		setResult(RESULT_OK, result);
		finish();
	}

	/** 返回图片里的码的文字，没有则 null */
	private String decode(Uri uri) {
		Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeBitmap(uri, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = decodeBitmap(uri, options);
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (NotFoundException e) {
			try {
				Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
				return result.getText();
			} catch (NotFoundException e2) {
				return null;
			}
		}
	}

	private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("无法打开 " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
