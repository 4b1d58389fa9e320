/*
 * Part of the stand-in for TakePhoto (com.jph.takephoto, not served by any registry): capture goes
 * to ACTION_IMAGE_CAPTURE (the photo is written to the given Uri), a pick to ACTION_PICK on the
 * gallery (several images where the gallery allows it). Each image is then scaled and JPEG
 * compressed to at most the configured size into the cache dir, off the main thread, and the
 * activity's takeSuccess / takeFail is called on the main thread.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class TakePhotoImpl implements TakePhoto {

	// 与应用自己的请求码（如 0x11b）不同
	private static final int REQUEST_CAPTURE = 0x3e01;
	private static final int REQUEST_PICK = 0x3e02;
	// 压缩前先把长边缩到这个像素以内
	private static final int MAX_SIDE = 1280;

	private final TakePhotoActivity activity;
	private CompressConfig compressConfig = new CompressConfig.Builder().create();
	private Uri outPutUri;
	private int limit = 1;

	TakePhotoImpl(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		// showCompressDialog is ignored, so no progress dialog shows while images compress;
		// TakePhoto shows one when it is true.
		compressConfig = config;
	}

	@Override
	public void onPickFromCapture(Uri outPutUri) {
		this.outPutUri = outPutUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		start(intent, REQUEST_CAPTURE);
	}

	@Override
	public void onPickMultiple(int limit) {
		this.limit = limit;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
		start(intent, REQUEST_PICK);
	}

	private void start(Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			activity.takeFail(new TResult(new ArrayList<TImage>()), "没有可用的相机或图库");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK)) {
			return;
		}
		final List<Uri> uris = new ArrayList<Uri>();
		if (requestCode == REQUEST_CAPTURE) {
			uris.add(outPutUri);
		} else if (data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
		}
		new Thread() {
			@Override
			public void run() {
				final ArrayList<TImage> images = new ArrayList<TImage>();
				String error = uris.isEmpty() ? "没有选择图片" : null;
				for (int i = 0; i < uris.size() && error == null; i++) {
					try {
						images.add(new TImage(compress(uris.get(i), i)));
					} catch (IOException e) {
						error = "图片读取失败：" + e.getMessage();
					}
				}
				final String msg = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (msg == null) {
							activity.takeSuccess(new TResult(images));
						} else {
							activity.takeFail(new TResult(images), msg);
						}
					}
				});
			}
		}.start();
	}

	/** 缩放并压缩成不超过 maxSize 字节的 JPEG，返回文件路径 */
	private String compress(Uri uri, int index) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(uri, options);
		if (bitmap == null) {
			throw new IOException("不是图片 " + uri);
		}
		int maxSize = compressConfig.getMaxSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxSize && (quality > 10 || bitmap.getWidth() > 1)) {
			if (quality > 10) {
				quality -= 10;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
						Math.max(1, bitmap.getHeight() / 2), true);
			}
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		File file = new File(dir, "takephoto_" + System.currentTimeMillis() + "_" + index + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			out.writeTo(fos);
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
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
