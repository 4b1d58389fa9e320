/*
 * Keeps the ordered dishes in a static two-level map. The outer SparseArray is keyed by mainIndex,
 * and the inner one by an int derived from the dish's itemIndex and its chosen taste and attribute
 * ids, so each variant of a dish is its own entry with its own count. setOrdered adds or removes
 * one unit and returns the totals from getCount; the other methods read or remove entries from the
 * same shared map, which lasts until clear. PriceCountTempArray is a separate static store of
 * integer lists per mainIndex.
 */
package cn.beltalia.util;

import android.util.SparseArray;

import cn.beltalia.bean.DishesDetail;
import cn.beltalia.bean.cookAttrOptionBean;
import cn.beltalia.bean.cookTypeBean;

import java.util.ArrayList;
import java.util.List;

public class Price {
	private static SparseArray<SparseArray<OrderedBean>> ORDERED_LIST = new SparseArray<SparseArray<OrderedBean>>();

	/**
	 * Returns {total price, total count} over every stored entry after the change, as getCount
	 * gives it.
	 */
	public static int[] setOrdered(int mainIndex, int itemIndex, DishesDetail detail, int priceInt, int count,
								   List<cookTypeBean> cookTypeBeans, List<cookAttrOptionBean> cookAttrOptionBeans, Boolean isPlus) {
		// 得到第一个平台数组
		SparseArray<OrderedBean> array = ORDERED_LIST.get(mainIndex);
		if (array == null) {
			array = new SparseArray<OrderedBean>();
		}
		// Key from the text of itemIndex followed by each id. For example, item 3 with cook id 12
		// and attr id 5 give "3125". Its hash is the key, so any number of ids fits an int.
		String arrayIndex=""+itemIndex;
		if(cookTypeBeans!=null){
			for (cookTypeBean cookTypeBean : cookTypeBeans) {
				arrayIndex=arrayIndex+cookTypeBean.getCook_id();
			}
		}
		if(cookAttrOptionBeans!=null){
			for (cookAttrOptionBean cookAttrOptionBean : cookAttrOptionBeans) {
				arrayIndex=arrayIndex+cookAttrOptionBean.getAttr_id();
			}
		}
		// 得到第二个平台级别map的bean
		// The stored entry of this variant is found by its ids, as two variants can give the same
		// key. A new variant takes that key, or the next free one when another variant holds it.
		int numberItem = arrayIndex.hashCode();
		// variantOf separates the parts. Item 31 with cook 2 and item 3 with cook 12, both with
		// attr 5, share the key text "3125", but here they give "31:2,:5," and "3:12,:5," and stay
		// apart.
		String variant = variantOf(itemIndex, cookTypeBeans, cookAttrOptionBeans);
		OrderedBean orderedBean = null;
		for (int i = 0; i < array.size() && orderedBean == null; i++) {
			OrderedBean b = array.valueAt(i);
			if (variant.equals(variantOf(b.itemIndex, b.cookTypeBeans, b.cookAttrOptionBeans))) {
				orderedBean = b;
				numberItem = array.keyAt(i);
			}
		}
		if (orderedBean == null) {
			// If another variant holds the hashed key, the next higher ints are tried until one is
			// free.
			while (array.get(numberItem) != null) {
				numberItem++;
			}
		}
		// 判断bean是否存在,存在则增减数量，不存在就添加
		if (orderedBean != null) {
			int cur_count;
			if (isPlus) {
				cur_count = orderedBean.count + 1;
			} else {
				cur_count = orderedBean.count - 1;
			}
			// Stored counts start at 1 and move by one, so an entry that reaches 0 is removed
			// instead of kept.
			if (cur_count == 0) {
				array.remove(numberItem);
			} else {
				// The replacement takes priceInt and both lists from this call, and priceTotal is
				// recomputed from the new count.
				array.put(numberItem,
						new OrderedBean(priceInt, cur_count, detail, mainIndex, itemIndex, cookTypeBeans, cookAttrOptionBeans));
			}
		} else {
			array.put(numberItem,
					new OrderedBean(priceInt, 1, detail, mainIndex, itemIndex, cookTypeBeans, cookAttrOptionBeans));
		}
		// SparseArray.append acts as put when mainIndex is not above every existing key, so this
		// stores a new group or rewrites the same one.
		ORDERED_LIST.append(mainIndex, array);

		return getCount();
	}

	/**
	 * A null list and an empty one give the same text. Ids are compared in list order, so the same
	 * options in another order make a different variant.
	 */
	private static String variantOf(int itemIndex, List<cookTypeBean> cookTypeBeans,
									List<cookAttrOptionBean> cookAttrOptionBeans) {
		StringBuilder sb = new StringBuilder().append(itemIndex).append(':');
		if (cookTypeBeans != null) {
			for (cookTypeBean b : cookTypeBeans) {
				sb.append(b.getCook_id()).append(',');
			}
		}
		sb.append(':');
		if (cookAttrOptionBeans != null) {
			for (cookAttrOptionBean b : cookAttrOptionBeans) {
				sb.append(b.getAttr_id()).append(',');
			}
		}
		return sb.toString();
	}

	public static class OrderedBean {
		public int itemIndex;
		public int priceInt;
		public int count;
		public int priceTotal;
		public int mainIndex;
		public DishesDetail detail;
		public List<cookTypeBean> cookTypeBeans;
		public List<cookAttrOptionBean> cookAttrOptionBeans;

		public OrderedBean(int priceInt, int count, DishesDetail detail, int mainIndex, int itemIndex,
						   List<cookTypeBean> cookTypeBeans, List<cookAttrOptionBean> cookAttrOptionBeans) {
			super();
			this.count = count;
			this.detail = detail;
			this.priceInt = priceInt;
			// priceTotal is set only here, so it follows count only while count is not written
			// afterwards; getCount sums this field.
			this.priceTotal = count * priceInt;
			this.mainIndex = mainIndex;
			this.itemIndex = itemIndex;
			this.cookTypeBeans = cookTypeBeans;
			this.cookAttrOptionBeans = cookAttrOptionBeans;
		}
	}

	public static SparseArray<SparseArray<OrderedBean>> getORDERED_LIST() {
		return ORDERED_LIST;
	}

	public static List<OrderedBean> getOrderedList() {
		List<OrderedBean> orderedList = new ArrayList<OrderedBean>();
		for (int i = 0; i < ORDERED_LIST.size(); i++) {
			int key = ORDERED_LIST.keyAt(i);
			SparseArray<OrderedBean> array = ORDERED_LIST.get(key);
			for (int j = 0; j < array.size(); j++) {
				int itemKey = array.keyAt(j);
				OrderedBean bean = array.get(itemKey);
				if (bean.count != 0) {
					orderedList.add(bean);
				}
			}
		}
		return orderedList;
	}

	/**
	 * For entries of price 1200 count 2 and price 500 count 1 this returns {2900, 3}: total price
	 * first, count second.
	 */
	public static int[] getCount() {
		int count = 0;
		int total = 0;
		int[] args = new int[2];
		for (int i = 0; i < ORDERED_LIST.size(); i++) {
			int key = ORDERED_LIST.keyAt(i);
			SparseArray<OrderedBean> array = ORDERED_LIST.get(key);
			for (int j = 0; j < array.size(); j++) {
				int itemKey = array.keyAt(j);
				OrderedBean bean = array.get(itemKey);
				count += bean.count;
				total += bean.priceTotal;
			}
		}
		args[0] = total;
		args[1] = count;
		return args;
	}

	/**
	 * Matches the stored itemIndex field, so every taste and attribute variant of that dish comes
	 * back; an unknown group gives an empty list.
	 */
	public static List<OrderedBean> getItemAt(int mainIndex, int itemIndex) {
		List<OrderedBean> orderedBeans = new ArrayList<Price.OrderedBean>();
		SparseArray<OrderedBean> array = ORDERED_LIST.get(mainIndex);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				OrderedBean orderedBean = array.valueAt(i);
				if (orderedBean.itemIndex == itemIndex) {
					orderedBeans.add(orderedBean);
				}
			}
		}
		return orderedBeans;
	}

	/**
	 * Looks up the inner key directly, so itemIndex must be the key that setOrdered gave the entry.
	 */
	public static OrderedBean getItemAtByIndex(int mainIndex, int itemIndex) {
		OrderedBean bean = null;
		SparseArray<OrderedBean> array = ORDERED_LIST.get(mainIndex);
		if (array != null) {
			bean = array.get(itemIndex);
		}
		return bean;
	}

	/**
	 * 根据index删除已点菜列表的列
	 * 
	 * @param mainIndex
	 * @param itemIndex
	 */
	public static void removeAt(int mainIndex, int itemIndex) {
		// itemIndex is the inner key from setOrdered, as in getItemAtByIndex; an absent group or
		// key changes nothing.
		SparseArray<OrderedBean> array = ORDERED_LIST.get(mainIndex);
		if (array != null) {
			array.remove(itemIndex);
		}
	}

	/**
	 * 根据index删除已点菜列表的行
	 * 
	 * @param mainIndex
	 */
	public static void removeAt(int mainIndex) {
		ORDERED_LIST.remove(mainIndex);
	}

	public static void clear() {
		ORDERED_LIST.clear();
	}

	public static class PriceCountTempArray {
		private static SparseArray<List<Integer>> PRICE_COUNT_LIST = new SparseArray<List<Integer>>();

		/**
		 * The stored list is changed in place. A list must already exist for mainIndex, and
		 * itemIndex must be below its size, or this throws.
		 */
		public static void put(int mainIndex, int itemIndex, int count) {
			List<Integer> countlist = get(mainIndex);
			countlist.set(itemIndex, count);
			PRICE_COUNT_LIST.put(mainIndex, countlist);
		}

		public static void put(int mainIndex, List<Integer> prices) {
			List<Integer> p = new ArrayList<Integer>();
			p.addAll(prices);
			PRICE_COUNT_LIST.put(mainIndex, p);
		}

		public static List<Integer> get(int mainIndex) {
			return PRICE_COUNT_LIST.get(mainIndex);
		}

		public static void removeAt(int mainIndex) {
			PRICE_COUNT_LIST.remove(mainIndex);
		}

		public static void clear() {
			PRICE_COUNT_LIST.clear();
		}

		/**
		 * Zeroes every value but keeps each list's length and every key.
		 */
		public static void reset() {
			for (int index = 0; index < PRICE_COUNT_LIST.size(); index++) {
				int key = PRICE_COUNT_LIST.keyAt(index);
				List<Integer> temp = PRICE_COUNT_LIST.get(key);
				for (int i = 0; i < temp.size(); i++) {
					temp.set(i, 0);
				}
				PRICE_COUNT_LIST.put(key, temp);
			}
		}
	}
}
