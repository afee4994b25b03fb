/*
 * Stores the seek form's last choices; its string fields are compared against the popup's spinner
 * entries.
 */
package com.elbebex.michaeladams.diamondchess;

class SeekData {

    String time;
    String inc;
    String wild;
    int minRating;
    int maxRating;
    boolean rated, formula;

    SeekData() {

        time = "10";
        inc = "0";
        wild = "0";
        minRating = 0;
        maxRating = 4000;
        rated = true;
        formula = false;

    }
}
