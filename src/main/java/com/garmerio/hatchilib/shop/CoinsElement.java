package com.garmerio.hatchilib.shop;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

/**
 * One coin bundle on the buy coins page, shown in a row the page already has. The row itself is
 * the button: its id becomes the bundle's index, which the click listener hands to buyCoins.
 */
public class CoinsElement {

	/**
	 * Icon edge in dp for size 1. The bigger bundles pass a bigger size, so their icons grow.
	 */
	private static final int ICON_SIZE_DP = 40;

	private String sku;
	private TextView priceText;

	/**
	 * @param layout the row that shows this bundle and takes the clicks
	 * @param sku the store's product id of the bundle, matched by getSku when prices arrive
	 * @param icon drawable of the bundle
	 * @param amount number of coins as shown, e.g. "5,000"
	 * @param price price shown until the store sends the real one through setPrice
	 * @param size how much bigger than the smallest bundle's icon this icon is, e.g. 1.8f
	 * @param id the bundle's index in the page's list of bundles, read back with getId()
	 * @param listener called with the row when it is tapped
	 * @param font font of both texts
	 */
	public CoinsElement(LinearLayout layout, String sku, int icon, String amount, String price,
			float size, int id, OnClickListener listener, Typeface font) {
		this.sku = sku;

		// A row laid out with these views already is used as it is; an empty one gets them here.
		if (layout.findViewById(R.id.coins_amount) == null) {
			LayoutInflater.from(layout.getContext()).inflate(R.layout.coins_element, layout, true);
		}

		ImageView iconView = (ImageView) layout.findViewById(R.id.coins_icon);
		TextView amountText = (TextView) layout.findViewById(R.id.coins_amount);
		priceText = (TextView) layout.findViewById(R.id.coins_price);

		iconView.setImageResource(icon);
		int edge = (int) (ICON_SIZE_DP * size * layout.getResources().getDisplayMetrics().density + 0.5f);
		ViewGroup.LayoutParams params = iconView.getLayoutParams();
		if (params != null) {
			params.width = edge;
			params.height = edge;
			iconView.setLayoutParams(params);
		}

		amountText.setTypeface(font);
		amountText.setText(amount);
		priceText.setTypeface(font);
		priceText.setText(price);

		layout.setId(id);
		layout.setClickable(true);
		layout.setOnClickListener(listener);
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Shows the price as the store gives it, currency included.
	 */
	public void setPrice(String price) {
		priceText.setText(price);
	}
}
