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
 * Row text comes from myFile by position. The string list only sets the row count, so both must
 * describe the same games in the same order.
 */
class OpeningsGamesAdapter extends ArrayAdapter<String> {

    PgnFileClass myFile;


    public OpeningsGamesAdapter(Context context,
                                ArrayList<String> gameEntries, PgnFileClass pgn) {

        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, gameEntries);
       myFile = pgn;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflates only when no view is recycled. A recycled row has its text and colours
            // reset below.
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.openings_game_list_single, parent, false);
        }
        // Lookup view for data population
        
        TextView tvName = (TextView) convertView.findViewById(R.id.txt);
       
        
        // Populate the data into the template view using the data object
        
        tvName.setText(myFile.getGameEntryForGameAt(position, true));
       
      
       
       // Colours are set on every call so each row shows black text on white.
       tvName.setTextColor(Color.parseColor("#000000"));
       tvName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        
       
       TextView tv2 = (TextView) convertView.findViewById(R.id.subTxt);
      
       tv2.setText(myFile.getDetailGameEntryForGameAt(position));
       tv2.setTextColor(Color.parseColor("#000000"));
       tv2.setBackgroundColor(Color.parseColor("#FFFFFF"));
       
       
        
        // Return the completed view to render on screen
        return convertView;
    }
}
