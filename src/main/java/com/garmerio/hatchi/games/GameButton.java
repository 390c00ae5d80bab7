/*
 * Builds a game tile by inflating a layout into itself and giving its title and description a font
 * loaded from an asset. The setters fill the title, description and icon, and
 * settingsClickListener attaches one listener to both the second icon and its container, so a tap
 * on either reaches it.
 */
package com.garmerio.hatchi.games;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

public class GameButton extends RelativeLayout {
	private TextView titleText, descText;
	private ImageView iv, iv2;
	private LinearLayout lay;
	private Typeface mFont;

	public GameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the root and attach set to true, the layout's views become children of
		// the tile, which lets the findViewById calls below find them.
		li.inflate(R.layout.games_element, this, true);

		titleText = (TextView) findViewById(R.id.game_title);
		descText = (TextView) findViewById(R.id.game_desc);
		iv = (ImageView) findViewById(R.id.icon);
		iv2 = (ImageView) findViewById(R.id.icon2);
		lay = (LinearLayout) findViewById(R.id.icon2container);
		mFont = Typeface.createFromAsset(context.getAssets(), "KappluschEF.otf");
		titleText.setTypeface(mFont);
		descText.setTypeface(mFont);
	}

	void settingsClickListener(View.OnClickListener listener) {
		// Go to settings listener
		iv2.setOnClickListener(listener);
		lay.setOnClickListener(listener);
	}

	void setTitle(String str) {
		titleText.setText(str);
	}

	void setIcon(int icon) {
		iv.setImageResource(icon);
	}

	void setDescription(String str) {
		descText.setText(str);
	}
}
