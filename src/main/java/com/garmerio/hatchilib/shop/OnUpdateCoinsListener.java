/*
 * Single callback telling a listener to refresh the coin display.
 */
package com.garmerio.hatchilib.shop;

public interface OnUpdateCoinsListener {
	void onUpdateCoins();
}
