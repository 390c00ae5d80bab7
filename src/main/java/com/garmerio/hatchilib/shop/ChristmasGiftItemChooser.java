/*
 * Picks a random Christmas gift item, weighted by the Double value BasketList maps to each item,
 * from a RandomCollection that is filled once at construction.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.AssetManager;

import java.util.Map;

public class ChristmasGiftItemChooser {
	private RandomCollection<ShopItem> items;

	public ChristmasGiftItemChooser(AssetManager assetManager){
		items = new RandomCollection<>();
		Map<ShopItem, Double> allItemsThatCanBeBought = BasketList.getAllChristmasItemsAndPrices(assetManager);
		items.setItems(allItemsThatCanBeBought);
	}

	public ShopItem choose(){
		return items.getWeightedRandom();
	}
}
