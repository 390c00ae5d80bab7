package com.garmerio.hatchilib.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerio.hatchilib.FacebookApiWrapper;
import com.garmerio.hatchilib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's Facebook friends and sends the one tapped a Christmas gift as an app request.
 * The gift leaves the inventory only once the request has gone out, then the list closes. The
 * wrapper must be set, and signed in, before the dialog is shown.
 */
public class FriendListFragment extends DialogFragment {

	public interface OnDismissListener {
		/**
		 * The list has closed, whether a gift was sent or not.
		 */
		public void dimissed();
	}

	private static final String TITLE = "Send a gift to a friend";
	private static final String FINDING_FRIENDS = "Finding your friends...";
	private static final String NO_FRIENDS = "None of your friends play Hatchi yet.";

	FacebookApiWrapper mFacebookWrapper;
	OnDismissListener mDismissListener;
	boolean mDismissNotified;

	ListView mListView;
	TextView mEmptyText;
	FriendAdapter mAdapter;
	Typeface mFont;

	final ArrayList<String> mFriendIds = new ArrayList<String>();
	final ArrayList<String> mFriendNames = new ArrayList<String>();

	public void setFacebookWrapper(FacebookApiWrapper wrapper) {
		mFacebookWrapper = wrapper;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);

		View v = inflater.inflate(R.layout.friend_list_fragment, null);
		mFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setTypeface(mFont);
		title.setText(TITLE);

		mEmptyText = (TextView) v.findViewById(R.id.friend_list_empty);
		mEmptyText.setTypeface(mFont);

		mListView = (ListView) v.findViewById(R.id.friend_list);
		mListView.setEmptyView(mEmptyText);
		mAdapter = new FriendAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendGift(mFriendIds.get(position));
			}
		});

		if (mFacebookWrapper == null) {
			mEmptyText.setText(NO_FRIENDS);
		} else {
			mEmptyText.setText(FINDING_FRIENDS);
			// Heard only on success; after a failed request the list stays empty.
			mFacebookWrapper.getFriendsList(new FacebookApiWrapper.OnFoundFriendsListener() {

				@Override
				public void FoundFriends(JSONArray friends) {
					showFriends(friends);
				}
			});
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView = null;
		mEmptyText = null;
	}

	/**
	 * Friends are Graph user objects; only "id" and "name" are read, and one without an id is
	 * left out.
	 */
	void showFriends(JSONArray friends) {
		// The answer may come after the list has closed.
		if (mListView == null)
			return;

		mFriendIds.clear();
		mFriendNames.clear();
		if (friends != null) {
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.optJSONObject(i);
				if (friend == null)
					continue;
				String id = friend.optString("id", "");
				if (id.length() == 0)
					continue;
				mFriendIds.add(id);
				mFriendNames.add(friend.optString("name", id));
			}
		}
		mEmptyText.setText(NO_FRIENDS);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A cancelled request changes nothing and leaves the list open; a failed one is reported by
	 * the wrapper and leaves it open too, so another friend can be tried.
	 */
	void sendGift(String friendId) {
		if (mFacebookWrapper == null || getActivity() == null)
			return;

		final Context context = getActivity().getApplicationContext();
		mFacebookWrapper.sendRequestData(getActivity(), friendId, InventoryFragment.XMAS_GIFT_ID,
				new FacebookApiWrapper.OnItemSentListener() {

					@Override
					public void itemSent(int item_id) {
						if (item_id != InventoryFragment.XMAS_GIFT_ID)
							return;
						InventoryFragment.takeFromInventory(context, InventoryFragment.XMAS_GIFT_ID);
						if (isAdded()) {
							// The inventory is told now, while it is surely still there.
							notifyDismissed();
							dismiss();
						}
					}
				});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The dialog also goes away when its screen is torn down; the listener is not told then,
		// as its screen is going too.
		if (getActivity() != null)
			notifyDismissed();
	}

	private void notifyDismissed() {
		if (!mDismissNotified && mDismissListener != null) {
			mDismissNotified = true;
			mDismissListener.dimissed();
		}
	}

	private class FriendAdapter extends ArrayAdapter<String> {

		FriendAdapter() {
			super(getActivity(), android.R.layout.simple_list_item_1, mFriendNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTypeface(mFont);
			return view;
		}
	}
}
