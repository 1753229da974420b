package com.ralvibex.glideutilities.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows the given strings in a Spinner, each in the given layout (a TextView).
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
