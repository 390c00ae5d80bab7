/*
 * Lists nine states of the pet and turns each one into a notification text. getNotificationMessage
 * picks a string resource for the state, using the personalised variant when the user's first name
 * is non-empty. It then fills the placeholders using String.format, and if the pet's name is empty
 * it substitutes a localized placeholder name.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.text.TextUtils;

public enum ActionType {
	HUNGRY, BORED, MISSES_YOU, SLEEPY, POOPED, SICK, VERY_SICK, EVOLVED, DEAD;
	
	public String getNotificationMessage(Context c, String hatchisName, String usersFirstName) {
    	String message = "";
    	// Every one of the nine constants has its own case below, so this default ID is never the
    	// one used.
    	int messageId = R.string._wants_attention;
    	// A null or empty pet name is replaced by the localized "your hatchi" string before
    	// formatting.
    	if(TextUtils.isEmpty(hatchisName)) {
    		hatchisName = c.getString(R.string.your_hatchi);
    	}
    	boolean canPersonalise = !TextUtils.isEmpty(usersFirstName);
    	switch(this) {
    	case HUNGRY:
    		if(canPersonalise) {
    			messageId = R.string.im_hungry_personalised;
    		} else {
    			messageId = R.string.im_hungry;
    		}
    		break;
    	case BORED:
    		if(canPersonalise) {
    			messageId = R.string.im_bored_personalised;
    		} else {
    			messageId = R.string.im_bored;
    		}
    		break;
    	case MISSES_YOU:
    		if(canPersonalise) {
    			messageId = R.string.i_miss_you_personalised;
    		} else {
    			messageId = R.string.i_miss_you;
    		}
    		break;
    	case SLEEPY:
    		if(canPersonalise) {
    			messageId = R.string.im_sleepy_personalised;
    		} else {
    			messageId = R.string.im_sleepy;
    		}
    		break;
    	case POOPED:
    		if(canPersonalise) {
    			messageId = R.string.ive_made_a_mess_personalised;
    		} else {
    			messageId = R.string.ive_made_a_mess;
    		}
    		break;
    	case SICK:
    		if(canPersonalise) {
    			messageId = R.string.im_sick_personalised;
    		} else {
    			messageId = R.string.im_sick;
    		}
    		break;
    	case VERY_SICK:
    		if(canPersonalise) {
    			messageId = R.string.im_very_sick_personalised;
    		} else {
    			messageId = R.string.im_very_sick;
    		}
    		break;
    	case EVOLVED:
    		if(canPersonalise) {
    			messageId = R.string.ive_evolved_personalised;
    		} else {
    			messageId = R.string.ive_evolved;
    		}
    		break;
    	case DEAD:
    		// DEAD always uses the non-personalised string, so it is formatted with the pet name
    		// alone even when a first name is given.
    		canPersonalise = false;
    		messageId =  R.string.im_dead;
    		break;
    	}
    	// Personalised strings take the user's first name as the first format argument and the pet
    	// name as the second; all other strings take only the pet name.
    	message = (canPersonalise) ? String.format(c.getString(messageId), usersFirstName, hatchisName) : String.format(c.getString(messageId), hatchisName);
    	return message;
    }
}
