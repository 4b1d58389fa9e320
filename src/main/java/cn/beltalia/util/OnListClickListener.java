/*
 * Callback for list clicks: a whole-row click, or a tagged sub-view click identified by an
 * ITEM_TAG constant.
 */
package cn.beltalia.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnListClickListener {

    int ITEM_TAG0 = 0;
    int ITEM_TAG1 = 1;
    int ITEM_TAG2 = 2;

    void onItemClick(int position);
    void onTagClick(int position, @ItemView int tagPosition);

    /**
     * Source retention, so the marker is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemView {

    }

}
