/*
 * Turns coordinate move text into board indices: getxmove maps a file letter to a column, a
 * through h giving 7 down to 0 unless flip is 1, and also reads drop notation such as "N@e4" as a
 * negative piece code; getymove maps the rank digit to a row.
 */
package com.elbebex.michaeladams.diamondchess;

class moveToCordinates {

    int getxmove(String move, int pos, int flip, int plyIndex) {
        int retval = 0;
        // A drop such as "Q@e4" gives -5 on even plies and -11 on odd ones; any other letter
        // before '@' leaves 0 or -6.
        if (pos == 0 && move.charAt(1) == '@') {
            if (move.charAt(pos) == 'P') retval = -1;
            if (move.charAt(pos) == 'N') retval = -2;
            if (move.charAt(pos) == 'B') retval = -3;
            if (move.charAt(pos) == 'R') retval = -4;
            if (move.charAt(pos) == 'Q') retval = -5;
            if (plyIndex % 2 == 1) retval = retval - 6;
            return retval;
        }
        if (move.charAt(pos) == 'a') retval = 7;
        if (move.charAt(pos) == 'b') retval = 6;
        if (move.charAt(pos) == 'c') retval = 5;
        if (move.charAt(pos) == 'd') retval = 4;
        if (move.charAt(pos) == 'e') retval = 3;
        if (move.charAt(pos) == 'f') retval = 2;
        if (move.charAt(pos) == 'g') retval = 1;
        if (move.charAt(pos) == 'h') retval = 0;
        // With flip 1, "a" gives 0 and an unrecognised letter gives 7 instead of 0.
        if (flip == 1) retval = 7 - retval;
        return retval;
    }

    int getymove(String move, int pos) {
        // pos names the file character, so the rank digit is read one place later; anything
        // outside 1 to 8 gives row 0.
        pos++;
        if (move.charAt(pos) == '1') return 0;
        if (move.charAt(pos) == '2') return 1;
        if (move.charAt(pos) == '3') return 2;
        if (move.charAt(pos) == '4') return 3;
        if (move.charAt(pos) == '5') return 4;
        if (move.charAt(pos) == '6') return 5;
        if (move.charAt(pos) == '7') return 6;
        if (move.charAt(pos) == '8') return 7;
        return 0;
    }

}
