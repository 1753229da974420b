package com.ralvibex.glideutilities.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows the given strings in the action bar's Spinner, each in the given layout (a TextView).
 */
public class ActionBarSpinnerAdapter extends ArrayAdapter<String> {

    public ActionBarSpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
