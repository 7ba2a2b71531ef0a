package com.brivezo.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Null-safe helpers for collections.
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * null gives 0.
	 */
	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	/**
	 * Returns null for a null list or an index out of range.
	 */
	public static <T> T get(List<T> list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * Appends source to target; either one null does nothing.
	 */
	public static <T> void addAll(List<T> target, List<? extends T> source) {
		if (target != null && source != null) {
			target.addAll(source);
		}
	}

	/**
	 * Sorts in place; a null list or comparator does nothing.
	 */
	public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
		if (list != null && comparator != null && list.size() > 1) {
			Collections.sort(list, comparator);
		}
	}
}
