/*
 * Callbacks for the buy-coins and purchase-upgrade actions.
 */
package com.garmerio.hatchilib.shop;

public interface OnMakePurchaseItemsListener {
	void onBuyCoins();
	void onPurchaseUpgradeClicked();
}
