/*
 * Stand-in for com.jph.takephoto.compress.CompressConfig (TakePhoto, not served by any registry):
 * the largest size in bytes that a taken or picked image is compressed to.
 */
package com.jph.takephoto.compress;

public class CompressConfig {

	private int maxSize = 100 * 1024;

	public int getMaxSize() {
		return maxSize;
	}

	public static class Builder {
		private final CompressConfig config = new CompressConfig();

		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
