/*
 * Stand-in for com.jph.takephoto.app.TakePhoto (TakePhoto, not served by any registry): starts a
 * capture or a pick; the activity's onActivityResult hands the answer back to it.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;

public interface TakePhoto {

	void onEnableCompress(CompressConfig config, boolean showCompressDialog);

	/** 拍照，照片写到 outPutUri */
	void onPickFromCapture(Uri outPutUri);

	/** 从图库选最多 limit 张 */
	void onPickMultiple(int limit);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
