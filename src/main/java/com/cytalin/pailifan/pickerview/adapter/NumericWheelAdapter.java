/*
 * Maps wheel positions to consecutive integers. For min 1 and max 12 there are 12 items,
 * getItem(0) is 1 and indexOf(12) is 11, with no range checks.
 */
package com.cytalin.pailifan.pickerview.adapter;

/**
 * min 到 max 的整数滚轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public Integer getItem(int index) {
		return min + index;
	}

	@Override
	public int indexOf(Integer o) {
		return o - min;
	}
}
