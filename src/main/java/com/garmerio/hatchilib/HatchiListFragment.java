/*
 * Dialog listing the user's pets, with an optional footer row to start a pet or buy a slot.
 * onCreateView loads a Hatchis list, and the adapter draws one row per pet. A footer is added only
 * while slots are below Hatchis.MAX_HATCHIS. Tapping a pet row reports its position through
 * OnHatchiChangedListener and dismisses the dialog. Tapping the footer either starts a new pet
 * through WelcomeScreen or runs buySlot, which charges coins and calls OnAddHatchiSlotListener.
 */
package com.garmerio.hatchilib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.HatchiView;

public class HatchiListFragment extends DialogFragment {
	OnHatchiChangedListener mListener;
	OnAddHatchiSlotListener mAddListener;
	ListView mListView;
	Hatchis mHatchis;
	View mFooterView;
	TextView mFooterText;
	boolean mAddHatchi;
	
	public interface OnHatchiChangedListener {
		public void hatchiChanged(int id);
	}
	
	public interface OnAddHatchiSlotListener {
		public void addHatchiSlot();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The title feature must be requested before the dialog's content is shown, which is why
		// it is set at the start of onCreateView.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		
		View v = inflater.inflate(R.layout.hatchi_list_fragment, null);
		
		mHatchis = new Hatchis(getActivity());
		mListView = (ListView) v.findViewById(R.id.hatchi_list);
		// Without a footer, the list shows only pets, and position maps straight to a pet index.
		if (mHatchis.getNumHatchiSlots() < Hatchis.MAX_HATCHIS) {
			mFooterView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hatchi_list_footer, null, false);
			mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
			setFooterText();
			mListView.addFooterView(mFooterView);
		}
		HatchiListAdapter adapter = new HatchiListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is matched by view identity, because it sits after the last pet row.
				if (view.equals(mFooterView)) {
					if (mAddHatchi) {
						addHatchi();
					} else {
						buySlot();
					}
				} else {
					// position is the index in mHatchis.getHatchis(), which the listener receives
					// as the pet id.
					if (mListener!=null)
						mListener.hatchiChanged(position);
					dismiss();
				}
			}
		});
		
		return v;
	}
	
	public void setFooterText() {
		// A free slot offers a new pet. Otherwise the price is the pet count times 1000, so 2 pets
		// give 2000 coins.
		if (mHatchis.getHatchis().size() < mHatchis.getNumHatchiSlots()) {
			mFooterText.setText(R.string.start_new_hatchi);
			mAddHatchi = true;
		} else {
			mFooterText.setText(getString(R.string.buy_new_slot) + " " + mHatchis.getHatchis().size() * 1000 + " coins");
			mAddHatchi = false;
		}
	}
	
	public void setOnHatchiChangedListener (OnHatchiChangedListener listener) {
		mListener = listener;
	}
	
	public void setOnAddHatchiSlotListener (OnAddHatchiSlotListener listener) {
		mAddListener = listener;
	}
	
	private class HatchiListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only pets are counted here. The footer row is added by ListView, not by this
			// adapter.
			return mHatchis.getHatchis().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View ConvertView, ViewGroup parent) {
			if (ConvertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				ConvertView = inflater.inflate(R.layout.hatchi_list_row, null);
			}
			
			TextView nameText = (TextView) ConvertView.findViewById(R.id.hatchi_name);
			TextView ageText = (TextView) ConvertView.findViewById(R.id.hatchi_age);
			TextView stateText = (TextView) ConvertView.findViewById(R.id.hatchi_state);
			TextView wellbeingText = (TextView) ConvertView.findViewById(R.id.hatchi_wellbeing);
			HatchiView hatchiView  = (HatchiView) ConvertView.findViewById(R.id.hatchi_image);
			
			Hatchi hatchi = mHatchis.getHatchis().get(position);
			hatchiView.setHatchi(hatchi);
			nameText.setText(hatchi.mName);
			// mLifeTime counts 10-second ticks
			int days = (int) (hatchi.mLifeTime / 8640L);
			// With mLifeTime at 9000, days is 1, hours is 25 - 24 = 1, and mins is 1500 - 1440 -
			// 60 = 0.
			int hours = (int) (hatchi.mLifeTime / 360L - days*24);
			int mins = (int) (hatchi.mLifeTime / 6L - days*24*60 - hours*60) ;
			ageText.setText(days + " Days " + hours + " Hours " + mins + " Mins");
			// Baby is the default, so a state outside 0 to 3 shows as Baby.
			int stateResId = R.string.Baby;
			switch (hatchi.mState) {
			case 0:
				stateResId = R.string.Baby;
				break;
			case 1:
				stateResId = R.string.Child;
				break;
			case 2:
				stateResId = R.string.Teen;
				break;
			case 3:
				stateResId = R.string.Adult;
				break;
			}
			stateText.setText(stateResId);
			wellbeingText.setText(hatchi.mTrait);
			
			return ConvertView;
		}
	}
	
	public void buySlot() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            // The charge uses the same pet-count times 1000 price shown in the footer
		            // text.
		            if(ShopActivity.spendCoins(getActivity(), (mHatchis.getHatchis().size() * 1000))) {
	    				mAddListener.addHatchiSlot();
	    				
	    				mHatchis.refreshList();
	    				
	    				// When the new slot reaches the maximum, the footer is removed. Otherwise
	    				// its text is recomputed, which may switch it to start a new pet.
	    				if (mHatchis.getNumHatchiSlots() == Hatchis.MAX_HATCHIS)
							mListView.removeFooterView(mFooterView);
	    				else {
	    					setFooterText();
	    				}
		            }
		            else 
		            	getActivity().showDialog(MainActivity.DIALOG_NOT_ENOUGH_COINS);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.want_purchase);
		builder.setMessage(R.string.extra_slot_text).setPositiveButton(R.string.ok, dialogClickListener)
		    .setNegativeButton("Cancel", dialogClickListener).show();		
	}
	
	public void addHatchi() {
		// The new_hatchi extra is set to true, and the host activity is finished so that
		// WelcomeScreen replaces it.
		getActivity().startActivity(new Intent(getActivity(), WelcomeScreen.class).putExtra("new_hatchi", true));
		getActivity().finish();
	}
}
