/*
 * Picks a random ShopItem from BasketList's map, each item's chance proportional to its Double
 * value; non-positive values are never picked.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.AssetManager;

import java.util.Map;

public class MysteryBoxItemChooser {

	private RandomCollection<ShopItem> items;
	
	public MysteryBoxItemChooser(AssetManager manager) {
		items = new RandomCollection<ShopItem>();
		Map<ShopItem, Double> allItemsThatCanBeBought = BasketList.getAllInventoryItemsAndPrices(manager);
		items.setItems(allItemsThatCanBeBought);
	}
	
	public ShopItem choose() {
		return items.getWeightedRandom();
	}
}
