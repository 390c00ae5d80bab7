/*
 * Renders a list of InventoryItem objects as one of three row kinds chosen per position: section
 * headers, empty-text placeholders, and item rows showing icon, title, description and quantity.
 * updateItems swaps the whole backing list and refreshes the view, while getView inflates a fresh
 * layout on every call and applies the single typeface loaded in the constructor.
 */
package com.garmerio.hatchilib.shop;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

import java.util.List;

public class InventoryItemsAdapter extends ArrayAdapter<InventoryItem> {
    
    private Context context;
    private LayoutInflater viewInflater;
    private Typeface typeface;
    
    public InventoryItemsAdapter(Context context, int textViewResourceId, List<InventoryItem> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            viewInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Loaded once and reused on every row, so the font asset is read only when the adapter
            // is built.
            typeface = Typeface.createFromAsset(context.getAssets(), "KappluschEF.otf");
    }
    
    /**
     * Replaces the contents in place, so the same adapter instance can stay attached to its list.
     */
    public void updateItems(List<InventoryItem> objects) {
    	clear();
    	for (InventoryItem item : objects) {
    		add(item);
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Holds the views and item of one item row; getView stores it as the row view's tag.
     */
    class ViewHolder {
            public TextView ItemTitle;
            public TextView ItemDescription;
            public TextView ItemQuantities;
            public ImageView ItemIcon;
            public InventoryItem InventoryItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    		View v;
    		ViewHolder holder;
            // Flags are checked before the item branch, so a flagged row never shows item fields,
            // and the header wins if both flags are set.
            if (getItem(position).isSectionHeader()) {
            	 v = viewInflater.inflate(R.layout.title, null);
                 TextView text = (TextView) v
                                 .findViewById(R.id.textview_title);
                 text.setTypeface(typeface);
                 text.setText(getItem(position).name);
                 
                 v.setOnClickListener(null);
            	
            } else if (getItem(position).isEmptyText()) {
            	 v = viewInflater.inflate(R.layout.list_empty_text, null);
                 TextView text = (TextView) v.findViewById(R.id.list_empty_text);
                 
                 text.setText(getItem(position).name);
                 
                 v.setOnClickListener(null);
            } else {
				 // A new row is inflated on each call; convertView is not reused.
				 v = viewInflater.inflate(R.layout.inventory_element, null);
				 holder = new ViewHolder();
            	
                 holder.ItemTitle = (TextView) v.findViewById(R.id.textview_title);
                 holder.ItemDescription = (TextView) v.findViewById(R.id.textview_description);
                 holder.ItemQuantities = (TextView) v.findViewById(R.id.textview_quantity);
                 holder.ItemIcon = (ImageView) v.findViewById(R.id.imageview_icon);
                 holder.ItemTitle.setTypeface(typeface);
                 holder.ItemDescription.setTypeface(typeface);
                 holder.ItemQuantities.setTypeface(typeface);
                                      
                 v.setTag(holder);
                          InventoryItem item = getItem(position);
                         // Looks up a drawable resource named exactly like imageName;
                         // getIdentifier returns 0 when no such resource exists.
                         int drawableID = context.getResources().getIdentifier(item.imageName, "drawable", context.getPackageName());
                     holder.InventoryItem = item;
                     holder.ItemQuantities.setText("x "+item.quantity);
                     holder.ItemTitle.setText(item.name);
                     holder.ItemIcon.setImageResource(drawableID);
                     holder.ItemDescription.setText(item.description);  
                    
                     // Gift rows override the values set just above: the title becomes the fixed
                     // text "Christmas Gift" and the description becomes the sender.
                     if (item.isGift){
                     holder.ItemTitle.setText("Christmas Gift");
                     holder.ItemDescription.setText(item.giftSender);
                     }
            }
               
            return v;
    }  
 

}
