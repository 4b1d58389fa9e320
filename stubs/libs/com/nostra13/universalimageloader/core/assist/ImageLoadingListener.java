/*
 * Stand-in for the pre-1.8 Universal-Image-Loader interface
 * com.nostra13.universalimageloader.core.assist.ImageLoadingListener, which the app imports.
 * UIL 1.9.5 (served) keeps the same four callbacks in core.listener; this shim extends that
 * interface so 1.9.5's ImageLoader.displayImage(...) accepts the app's listeners.
 */
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
