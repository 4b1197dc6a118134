/*
 * Helpers to compare lists ignoring order and to draw random integers.
 */
package com.norrovan.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListUtils {
	private static final Random random = new Random();

	//两个列表的元素相同，不计顺序
	public static boolean isEqualTwoList(List<?> list1, List<?> list2) {
		// Each element of list1 removes one equal element from a copy of list2, so duplicates must
		// match in count; [a,a,b] against [a,b,b] fails on the second a.
		List<Object> rest = new ArrayList<Object>(list2);
		for (Object o : list1) {
			if (!rest.remove(o)) {
				return false;
			}
		}
		return rest.isEmpty();
	}

	//[min, max]之间的随机数
	public static int getIndex(int min, int max) {
		// Both ends are included: min 3 and max 5 give 3 plus nextInt(3), so 3 to 5; max below min
		// makes nextInt throw.
		return min + random.nextInt(max - min + 1);
	}
}
