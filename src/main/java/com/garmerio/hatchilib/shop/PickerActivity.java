/*
 * Activity built on BaseGameActivity whose sign-in success and failure callbacks do nothing.
 */
package com.garmerio.hatchilib.shop;

import com.google.example.games.basegameutils.BaseGameActivity;

public class PickerActivity extends BaseGameActivity {
    @Override
    public void onSignInSucceeded() {

    }

    @Override
    public void onSignInFailed() {

    }
}
