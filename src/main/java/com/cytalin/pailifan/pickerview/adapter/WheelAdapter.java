/*
 * Defines how a wheel reads its items: the item count, the item at an index, and an item's index.
 */
package com.cytalin.pailifan.pickerview.adapter;

/**
 * Wheel adapter
 */
public interface WheelAdapter<T> {

	int getItemsCount();

	T getItem(int index);

	int indexOf(T o);
}
