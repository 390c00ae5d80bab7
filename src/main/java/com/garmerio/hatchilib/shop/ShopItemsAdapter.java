/*
 * An ArrayAdapter that draws the shop list from ShopItem rows. Section headers use the title
 * layout, which shows only the name. Other rows use basket_element, which shows name, description,
 * price and an optional drawable. The drawable is looked up by its resource name from the item.
 * Every call inflates a new row rather than reusing convertView, and the row is tagged with its
 * ShopItem.
 */
package com.garmerio.hatchilib.shop;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

import java.util.List;

public class ShopItemsAdapter extends ArrayAdapter<ShopItem>{
	
	private List<ShopItem> shopItems;
	private LayoutInflater viewInflater;
	private Context context;
	private Typeface typeface;

	public ShopItemsAdapter(Context context, int textViewResourceId, List<ShopItem> shopItems) {
		super(context, textViewResourceId, shopItems);
		this.context = context;
		this.shopItems = shopItems;
		// Inflater and typeface are created once per adapter and reused for every row.
		viewInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "KappluschEF.otf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        ShopItem item=shopItems.get(position);
        
        if (item.isSectionHeader()) {
            v = viewInflater.inflate(R.layout.title, null);
            TextView textViewTitle = (TextView) v.findViewById(R.id.textview_title);
            textViewTitle.setTypeface(typeface);
            textViewTitle.setText(item.getName());
            // Clearing the click listener on header rows means header taps are not handled by the
            // row view.
            v.setOnClickListener(null);
        } 
        else {
            v = viewInflater.inflate(R.layout.basket_element, null);
            TextView textViewTitle = (TextView) v.findViewById(R.id.textview_title);
            TextView textViewDescription = (TextView) v.findViewById(R.id.textview_description);
            TextView textViewPrice = (TextView) v.findViewById(R.id.textview_price);
            
        	ImageView imageViewItem = (ImageView) v.findViewById(R.id.imageview_icon);
        
            textViewTitle.setTypeface(typeface);
            textViewDescription.setTypeface(typeface);
            textViewPrice.setTypeface(typeface);
            textViewTitle.setText(item.getName());
            // Concatenating with "" shows the int price as plain decimal text.
            textViewPrice.setText(""+item.getPrice());
            textViewDescription.setText(item.getDescription());
            
            if (item.hasImage())
            {
	            // getIdentifier returns 0 when no drawable has that name. The id is logged under
	            // "shopitems" so such a miss shows in the log.
	            int ident = context.getResources().getIdentifier(item.getImageName(),
	                    "drawable", context.getPackageName());
	            
	            Log.d("shopitems",item.getImageName()+" ident"+ident);
	            
	            imageViewItem.setImageResource(ident);
	            
	            imageViewItem.setVisibility(View.VISIBLE);
            }
            else
            {
            	/* Align title to left of screen if no image: */
            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textViewTitle.getLayoutParams();
            	// Without an image, the title is pinned to the parent's left edge instead of
            	// sitting beside the hidden icon.
            	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	imageViewItem.setVisibility(View.GONE);
            }
        }
        
        // The tag carries the ShopItem, so a click handler can get the item from the row view
        // alone.
        v.setTag(item);

        return v;
	}
	
}
