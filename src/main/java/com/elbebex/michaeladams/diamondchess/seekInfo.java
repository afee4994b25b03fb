package com.elbebex.michaeladams.diamondchess;

import android.graphics.Color;

/**
 * One open seek as drawn on the seek graph. The parser fills the fields; SeekViewAndroid only
 * reads them.
 */
class seekInfo {

    int col = Color.BLACK;  //circle colour, also the colour of the seek text
    int compCol = 0;        //non-zero replaces col as the fill colour
    String rated = "r";     //"u" for unrated, drawn as a ring
    boolean computer = false;
    boolean onNotify = false;
    String index = "";      //seek number, sent back in "play <index>"
    String seekText = "";   //text shown when the seek is tapped
    String wild = "0";      //wild number or variant, "0" for plain chess

}
