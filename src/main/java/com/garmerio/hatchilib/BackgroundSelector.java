/*
 * A RelativeLayout that shows a shrinking snapshot behind a swipeable gallery of seven
 * backgrounds, and lets the user pick an owned one or buy one with coins. start() must run first:
 * it stores the MainActivity, installs the adapter and the click and selection listeners, and
 * selects the saved background; end() removes those listeners again. Choices are kept in default
 * SharedPreferences as CURRENT_BACKGROUND plus a BACKGROUND<n> bought flag per position. The
 * prices, titles and descriptions arrays are all indexed by the same gallery position.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.shop.ShopActivity;

public class BackgroundSelector extends RelativeLayout{

	private MainActivity main;
	private FrameLayout fl;
	private KGallery gal;
	private ImageView iv;
	private LinearLayout cont;
	private TextView title,desc;
	private TextView price;
	/**
	 * Coin price for each gallery position. Index 0 costs nothing and the click handler always
	 * treats it as owned; the selection listener only reads positions 0 to 6, matching the seven
	 * entries.
	 */
	private int[] prices ={0,750,1000,1250,1500,2500,5000};
	private String[] titles,descriptions;

	private SharedPreferences prefs;		
	public BackgroundSelector(Context context) {
		super(context);
		

		titles = context.getResources().getStringArray(R.array.backgroundTitles);
		descriptions = context.getResources().getStringArray(R.array.backgroundDescriptions);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);

		//inflate the layout from the xml file and attach it to this layout (RelativeLayout acts as root)
		li.inflate(R.layout.background_selector, this, true);


		fl = (FrameLayout) findViewById(R.id.framelayout);
		iv = (ImageView)findViewById(R.id.imageView);
		gal = (KGallery)findViewById(R.id.gallery);
		cont = (LinearLayout)findViewById(R.id.icon2container);


		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		title=(TextView) findViewById(R.id.title);
		desc = (TextView) findViewById(R.id.text);
		price=(TextView)findViewById(R.id.price);
		
		price.setTypeface(MainActivity.mFont);
		title.setTypeface(MainActivity.mFont);
		desc.setTypeface(MainActivity.mFont);

	}

	/**
	 * Detaches both gallery listeners so that no further clicks or selections reach this view.
	 */
	public void end()
	{
		gal.setOnItemClickListener(null);
		gal.setOnItemSelectedListener(null);

	}
	
	/**
	 * Stays true until the user moves to a position other than the saved one; while it is set, the
	 * selection listener ignores reports of the saved position so the Swipe hint stays in the
	 * description.
	 */
	boolean showGalleryInitText = true;

	/**
	 * OK handler of the purchase dialog; it reads the item from the gallery's selected position at
	 * the moment OK is pressed.
	 */
	DialogInterface.OnClickListener buyItemListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int position = gal.getSelectedItemPosition();


			SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(getContext());
			
			//decrease coins or return false (disable option)
			if(ShopActivity.spendCoins(getContext(),prices[position]))
			{
				//mark purchase successful/item available

				SharedPreferences.Editor editor = prefs.edit();
				// Runs only after spendCoins accepted the price. For example, position 3 costs
				// 1250 coins, then stores BACKGROUND3=true and CURRENT_BACKGROUND=3 before the
				// chooser closes.
				editor.putBoolean("BACKGROUND"+position, true);
				editor.putInt("CURRENT_BACKGROUND", position);
				editor.commit();

				main.endBackgroundChooserSlowly(getContext());
				// main is cleared after closing, so start() has to run again before another choice
				// can close the chooser.
				main=null;
			} else
				((Activity) getContext()).showDialog(MainActivity.DIALOG_NOT_ENOUGH_COINS);

		}
	};
	
	
	/**
	 * Takes the snapshot to show behind the gallery and the activity that is told to close the
	 * chooser once a background is chosen or bought.
	 */
	public void start(Bitmap b,final MainActivity m)
	{
		main=m;
		iv.setImageBitmap(b);
		//get current background - so we can indicate it is selected
		
		final int bg = prefs.getInt("CURRENT_BACKGROUND", 0);
		desc.setText(m.getString(R.string.Swipe));
		showGalleryInitText = true;
		cont.setVisibility(View.INVISIBLE);

		gal.setAdapter(new BackgroundAdapter(getContext()));

		// Shrinks the frame to 77.5% width and 75.4% height around a pivot at half its width and
		// 40% of its height; setFillAfter keeps the reduced size after the 300 ms run.
		ScaleAnimation sa = new ScaleAnimation(1,0.775f,1,0.754f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.4f);
		fl.setAnimation(sa);

		sa.setDuration(300);
		sa.setFillAfter(true);
		sa.startNow();


		AdapterView.OnItemClickListener itemSelected = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				

				//check if has purchased background
				if(prefs.getBoolean("BACKGROUND"+position, false) || position == 0)
				{

					// The position is owned, or is the free position 0, so it becomes current at
					// once and the chooser closes; an unowned position falls to the purchase
					// dialog below.
					SharedPreferences.Editor editor = prefs.edit();

					editor.putInt("CURRENT_BACKGROUND", position);
					editor.commit();


					main.endBackgroundChooserSlowly(getContext());
					main=null;//release memory

				}else{
					//ask to buy
					AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, buyItemListener)
					.setTitle(m.getString(R.string.Do_you)) 
					.setMessage( (titles[position] + "\n\n" + descriptions[position])); 		             

					// The dialog shows the position's title and description; OK goes to
					// buyItemListener, and Cancel only dismisses.
					Dialog d = dialog.create();

					d.show();
				}//end purchase background
			}

		};

		AdapterView.OnItemSelectedListener onItemSelected = new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions outside 0 to 6 are ignored, because they have no entry in prices.
				if(position>=0 && position <= 6)
				{
					//when the gallery is first displayed it reports the current position - ignore it until the user moves to another one
					if(showGalleryInitText == true)
					{
						if(position!=bg){
							showGalleryInitText = false;
						}else 
							return;
					}
					title.setText(titles[position]);
					desc.setText(descriptions[position]);


					// Position 0 counts as unbought here, but its price of 0 still hides the price
					// row. An unbought position 2 shows the row with 1000.
					boolean bought = false;
					if(position == 0)
						bought = false;
					else
						bought = prefs.getBoolean("BACKGROUND"+position, false);

					//show the price if not bought and not free
					if(!bought && prices[position]!=0)
					{
						cont.setVisibility(View.VISIBLE);
					}else{
						cont.setVisibility(View.INVISIBLE);
					}
					price.setText(prices[position]+"");

				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}


		};

		gal.setOnItemClickListener(itemSelected);
		gal.setOnItemSelectedListener(onItemSelected);

		// Selecting the saved background makes the gallery report it once; showGalleryInitText
		// swallows that report, so the title shows the saved item while the description keeps the
		// Swipe text.
		gal.setSelection(bg);
		title.setText(titles[bg]);
	}//end start

}
