/*
 * Shows a list of text items in a dialog, each with its own icon, by reusing the platform's simple
 * dialog row and adding the icon to the left of its built-in text view.
 */
package com.app.studio.voicerecord.player;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ActionListAdapter extends ArrayAdapter<String> {

    private List<Integer> iconIds;

    public ActionListAdapter(Context context, String[] itemTitles, Integer[] iconIds) {
        super(context, android.R.layout.select_dialog_item, itemTitles);
        // Icons are matched to titles by index, so iconIds needs at least as many entries as
        // itemTitles, or getView throws on the later rows.
        this.iconIds = Arrays.asList(iconIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
        // Sets a 12dp gap between icon and text, scaled to screen density; for example, a density
        // of 2.0 gives 24 pixels.
        int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f,
                getContext().getResources().getDisplayMetrics());
        textView.setCompoundDrawablePadding(dpAsPixels);
        return view;
    }

}
