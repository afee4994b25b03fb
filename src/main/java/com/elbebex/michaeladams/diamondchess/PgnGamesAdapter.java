/*
 * Fills a list view of games: each row uses the two-line pgn_game_list_single layout and asks
 * myFile for the summary and detail text of the game at that row's position. The string list only
 * sets how many rows there are.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PgnGamesAdapter extends ArrayAdapter<String> {
    
    PulsarPgnFileClass myFile;

    public PgnGamesAdapter(Context context, ArrayList<String> numbers, PulsarPgnFileClass myFile) {

        super(context, 0, numbers);
        this.myFile = myFile;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        String numbers = getItem(position);

        // Rows are recycled, so the layout is inflated only when convertView is null, and text and
        // black-on-white colors are set again on every call so no old row's content is left
        // behind.
        if (convertView == null) {

            convertView=LayoutInflater.from(getContext()).inflate(R.layout.pgn_game_list_single,parent,false);
        }

        TextView top = (TextView) convertView.findViewById(R.id.txt);
        top.setText(myFile.getGameEntryForGameAt(position, true));
        top.setTextColor(Color.parseColor("#000000"));//000000
        top.setBackgroundColor(Color.parseColor("#FFFFFF"));//FFFFFF
        TextView bot = (TextView) convertView.findViewById(R.id.subTxt);
        bot.setText(myFile.getDetailGameEntryForGameAt(position));
        bot.setTextColor(Color.parseColor("#000000"));//000000
        bot.setBackgroundColor(Color.parseColor("#FFFFFF"));//FFFFFF

        return convertView;

    }
}
