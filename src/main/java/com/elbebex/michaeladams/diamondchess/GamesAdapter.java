package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds game listing rows into the game_list_single layout.
 */
class GamesAdapter extends ArrayAdapter<String> {
		public GamesAdapter(Context context, ArrayList<String> objects) {
	        super(context, 0, objects);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Get the data item for this position
	        String gameLabel = getItem(position);
	        // Check if an existing view is being reused, otherwise inflate the view
	        if (convertView == null) {
	           convertView = LayoutInflater.from(getContext()).inflate(R.layout.game_list_single, parent, false);
	         }
	         // Lookup view for data population
	         TextView myChildTextView = (TextView) convertView.findViewById(R.id.txt);
	         // Populate the view from the current game listing
	         myChildTextView.setText(MainActivity.mySettings.currentGameListing.get(position));
	         // Return the completed view to render on screen

	         myChildTextView.setTextColor(Color.parseColor("#000000"));
	         // Colors are set on every bind because recycled views are reused.
	         myChildTextView.setBackgroundColor(Color.parseColor("#FFFFFF"));

	         return convertView;
	     }
 
}
