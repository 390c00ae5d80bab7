/*
 * Dialog that offers the upgrade to the full game. It inflates its layout, applies a custom font
 * asset to the heading, the benefits text and both buttons, and handles both buttons itself.
 * "Later" only closes the dialog. "Upgrade" opens ShopActivity with extras asking it to buy the
 * game and to give free coins on purchase, then closes the dialog.
 */
package com.garmerio.hatchilib;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garmerio.hatchilib.shop.ShopActivity;

public class UpgradeToFullDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View m_view= inflater.inflate(R.layout.fragment_upgrade_to_full,null);
		Typeface m_font=Typeface.createFromAsset(getActivity().getAssets(),"KappluschEF.otf");
		TextView m_heading=(TextView)m_view.findViewById(R.id.textview_header);
		TextView m_upgradeMessage=(TextView)m_view.findViewById(R.id.textview_benefits);
		Button later=(Button) m_view.findViewById(R.id.button_later);
		Button upgrade=(Button) m_view.findViewById(R.id.button_upgrade);
		
		upgrade.setTypeface(m_font);
		m_heading.setTypeface(m_font);
		m_upgradeMessage.setTypeface(m_font);
		later.setTypeface(m_font);
		
		later.setOnClickListener(this);
		upgrade.setOnClickListener(this);
		
		// The string resource holds HTML markup, which Html.fromHtml turns into styled text.
		String upgradeString=getResources().getString(R.string.upgrade_message);
		m_upgradeMessage.setText(Html.fromHtml(upgradeString));
		
		getDialog().getWindow().setWindowAnimations(R.style.dialog_slide_animations);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
		// Window features must be requested before content is added to the dialog, and
		// DialogFragment sets the returned view as the dialog's content only after onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return m_view;
	}

	@Override
	public void onClick(View v) {
		// Every click plays the select sound first, whichever button was pressed.
		MainActivity.playSoundfromService(getActivity().getApplicationContext(), R.raw.select);
		
		if(v.getId()==R.id.button_later){
			dismiss();
		}
		else if(v.getId()==R.id.button_upgrade){
			Intent intent=new Intent(getActivity(),ShopActivity.class);
			intent.putExtra("BUY_GAME", true);
			intent.putExtra("GIVE_FREE_COINS_ON_PURCHASE",true);
			startActivity(intent);
			dismiss();
		}	
	}

}
