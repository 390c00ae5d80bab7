/*
 * Turns the JSON list of Facebook app requests into gift items. FacebookApiWrapper.getRequestData
 * passes it here; each request from the hatchiapp namespace carrying the Christmas gift item id is
 * added to the inventory with its sender. Once the add succeeds, a toast shows the sender and the
 * request is deleted through the wrapper.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.widget.Toast;

import com.garmerio.hatchilib.shop.InventoryFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBDataHelper {

    Context mContext;

    public FBDataHelper(Context context) {
        mContext = context;
    }

    public void parseGiftRequestData(FacebookApiWrapper fb, JSONObject json) {
        try {
            JSONArray requestArray = json.getJSONArray("data");
            for(int i = 0; i < requestArray.length(); i++) {
                JSONObject request = requestArray.getJSONObject(i);
                if(isHatchiRequest(request)) {
                    if(request.has("data")) {
                        // A request's "data" field is a JSON object held as a string, so it is
                        // parsed a second time.
                        JSONObject extra = new JSONObject(request.getString("data"));
                        if(extra.has("item_id")) {
                            if(extra.getInt("item_id") == InventoryFragment.XMAS_GIFT_ID) {
                                String id = request.getString("id");
                                String sender_name = request.getJSONObject("from").getString("name");
                                // The request is deleted only after the inventory add reports
                                // true, so one that fails to add stays on the server and is seen
                                // again on the next fetch.
                                if(InventoryFragment.addGiftToInventory(mContext, InventoryFragment.XMAS_GIFT_ID, sender_name, id)) {
                                    Toast.makeText(mContext, "Gift received from " + sender_name, Toast.LENGTH_SHORT).show();
                                    fb.deleteRequest(mContext, id);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the request's application namespace is exactly "hatchiapp"; a missing
     * "application" object prints the exception and gives false.
     */
    public boolean isHatchiRequest(JSONObject request) {
        try {
            JSONObject application = request.getJSONObject("application");
            if(application.has("namespace")) {
                if(application.getString("namespace").equals("hatchiapp")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
