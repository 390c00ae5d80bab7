/*
 * Combines a BasketItem with the InventoryItem found by its itemID, which may be absent. When an
 * inventory match exists, name, description and image come from it; otherwise they come from the
 * basket entry. A row with no match and an empty description is treated as a section header.
 * Price, id, colour name and amount always come from the basket entry.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.AssetManager;
import android.text.TextUtils;

public class ShopItem {
	
	private BasketItem basketItem;
	private InventoryItem inventoryItem;
	
	public ShopItem(BasketItem basketItem, AssetManager am){
		this.basketItem = basketItem;
		// The lookup can give null, and every getter below checks for that before choosing a
		// source.
		inventoryItem = InventoryItem.getItemForID(basketItem.itemID, am);
	}
	
	public int getPrice(){
		return basketItem.price;
	}

	public boolean isSectionHeader() {
		if (inventoryItem == null && TextUtils.isEmpty(basketItem.desc)){
			return true;
		}
		else{
			return false;
		}
	}
	
	public String getName(){
		if (inventoryItem == null){
			return basketItem.name;
		}
		else{
			return inventoryItem.name;
		}
	}

	public String getDescription() {
		if (inventoryItem == null){
			return basketItem.desc;
		}
		else{
			return inventoryItem.description;
		}
	}

	public String getImageName() {
		if (inventoryItem == null){
			return basketItem.colourname;
		}
		else{
			return inventoryItem.imageName;
		}
	}
	
	public boolean hasImage() {
		return(!TextUtils.isEmpty(getImageName()));
	}
	
	public boolean canResideInInventory() {
		// An item can go into the inventory only when its basket name is empty.
		return (TextUtils.isEmpty(basketItem.name));
	}

	public int getBasketId() {
		return basketItem.ID;
	}
	
	public String getColourName()
	{
		return basketItem.colourname;
	}
	
	public int getInventoryItemObjectId() {
		// Items that can't go into the inventory report -1 here and an empty string for the
		// Facebook id.
		return (canResideInInventory()) ? inventoryItem.objectID : -1;
	}
	
	public String getInventoryItemFacebookItemId()
	{
		return (canResideInInventory()) ? inventoryItem.fbItemId : "";
	}

	public InventoryItem getInventoryItem() {
		return inventoryItem;
	}
	
	public int getAmount(){
		// A zero amount is written back into the basket item as 1, so later reads of
		// basketItem.amount also see 1.
		if (basketItem.amount == 0)
		{
			basketItem.amount = 1;
		}
		return basketItem.amount;
	}
}
