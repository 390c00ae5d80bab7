/*
 * A dialog fragment that shows the multiplayer help layout in a dialog with no title, which closes
 * when the user touches outside it.
 */
package com.garmerio.hatchilib;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BattleHelpFragment extends DialogFragment{

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		DialogFragment dia = this;
        // requestWindowFeature has to be called before the dialog's content is shown, and
        // onCreateView runs before that point.
        dia.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set outside cancel
        dia.getDialog().setCanceledOnTouchOutside(true);

        View v = inflater.inflate(R.layout.multiplayer_help, null);

        return v;
    }
}
