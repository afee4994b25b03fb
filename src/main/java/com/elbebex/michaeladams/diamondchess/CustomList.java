/*
 * Lists book moves as rows for a ListView, one string per row. Colors come from
 * OpeningsSharedSettings, and row backgrounds alternate in bands of five below a header band.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CustomList extends BaseAdapter {
    OpeningsSharedSettings mySettings = null;
    boolean playing = false;
    private final Activity context;
    public ArrayList<String> text;
    public ArrayList<Integer> from;
    public ArrayList<Integer> to;

    /**
     * Copies the moves into text. getCount follows text, so later adds to text change the row
     * count.
     */
    public CustomList(Activity context,
                      String[] moves, OpeningsSharedSettings newSettings) {

        this.context = context;
        text = new ArrayList<String>();
        from = new ArrayList<Integer>();
        to = new ArrayList<Integer>();
        mySettings = newSettings;
        for (int i = 0; i < moves.length; i++)
            text.add(moves[i]);
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.book_list_single, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);

        // Color type 4 gives white text; every other value gives black.
        if (mySettings.moveAreaColorType == 4)
            txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
        else
            txtTitle.setTextColor(Color.parseColor("#000000"));

        // While playing is true, every row shows a blank instead of its move.
        if (playing)
            txtTitle.setText(" ");
        else {
            if (i<text.size())
            txtTitle.setText(text.get(i));
            else
                txtTitle.setText("-");
        }

        rowView.getHeight();
        txtTitle.setTextSize(18);
        // Rows 0 to 4 get the header color. After that, (i/5)%2 alternates: rows 5 to 9 (band 1)
        // use the secondary color, and rows 10 to 14 (band 2) use the main background.
        if (i < 5)
            rowView.setBackgroundColor(mySettings.moveAreaHeaderColor);
        else if ((i/5)%2==0)
            rowView.setBackgroundColor(mySettings.moveAreaBackgroundColor);
        else
            rowView.setBackgroundColor(mySettings.moveAreaSecondaryBackgroundColor);
        return rowView;
    }

}
