/*
 * Each spinner entry is a one-key map whose key is the text shown and whose value is the language
 * code. The same items back the closed view and the drop-down.
 */
package com.quasarix.realtimetranslation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/** Spinner items of LangUtil: shows each item's name; getItem(position) gives its {name: code}. */
public class LanguageAdapter extends ArrayAdapter<Map<String, String>> {

    public LanguageAdapter(Context context, List<Map<String, String>> languages) {
        // The platform's simple_spinner_item root is a TextView, which named() relies on when it
        // casts the view.
        super(context, android.R.layout.simple_spinner_item, languages);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Uses the map's first key as the label. An empty map throws NoSuchElementException, and a map
     * with more keys shows whichever comes first.
     */
    private View named(int position, View view) {
        ((TextView) view).setText(getItem(position).keySet().iterator().next());
        return view;
    }
}
