/*
 * Stand-in for com.jph.takephoto.model.TImage (TakePhoto, not served by any registry): one taken
 * or picked image, as the path of its compressed JPEG copy.
 */
package com.jph.takephoto.model;

public class TImage {

	/**
	 * Only the compressed path; TakePhoto's TImage also keeps the original path.
	 */
	private final String compressPath;

	public TImage(String compressPath) {
		this.compressPath = compressPath;
	}

	public String getCompressPath() {
		return compressPath;
	}
}
