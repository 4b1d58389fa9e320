/*
 * Stand-in for com.jph.takephoto.model.TResult (TakePhoto, not served by any registry): the
 * images of one take or pick.
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {

	private final ArrayList<TImage> images;

	public TResult(ArrayList<TImage> images) {
		this.images = images;
	}

	public ArrayList<TImage> getImages() {
		return images;
	}
}
