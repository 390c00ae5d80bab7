// Stand-in for the Facebook SDK's callback manager. The stand-in dialogs and login deliver their
// results straight to the registered callbacks on the main looper, so no activity result is
// ever theirs: onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
