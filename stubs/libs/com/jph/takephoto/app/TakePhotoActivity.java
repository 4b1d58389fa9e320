/*
 * Stand-in for com.jph.takephoto.app.TakePhotoActivity (TakePhoto, not served by any registry):
 * an Activity whose TakePhoto hands a capture or pick on to the camera / gallery and calls
 * takeSuccess with the compressed images, or takeFail. Results of other requests pass through.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

public class TakePhotoActivity extends Activity {

	private TakePhoto takePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores no TakePhoto state, unlike the library, so recreation loses a pending capture's
		// output Uri.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
	}

	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhotoImpl(this);
		}
		return takePhoto;
	}

	public void takeSuccess(TResult result) {
	}

	public void takeFail(TResult result, String msg) {
	}
}
