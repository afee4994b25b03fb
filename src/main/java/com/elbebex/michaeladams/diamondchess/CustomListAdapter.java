/*
 * Shows a string list in rows of a given layout, in black on white, reusing recycled row views.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<String> {

    private List<String> items;

    private int id;

    private Context mContext;

    public CustomListAdapter(Context context,
                             int textViewResourceId,
                             List<String> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects;
    }
    @Override

    public View getView(int position, View v, ViewGroup parent) {
        View mView = v ;
        // A row is inflated only when no recycled view is passed in. The layout must contain
        // android.R.id.text1.
        if(mView == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        TextView text = (TextView) mView.findViewById(android.R.id.text1);

        // A null item leaves the row's existing text and colors untouched.
        if(items.get(position) != null )
        {
            text.setTextColor(Color.BLACK);
            text.setText(items.get(position));
            text.setBackgroundColor(Color.WHITE);
        }
        return mView;
    }}
