/*
 * Holds one book move string with a count and links named up and right.
 */
package com.elbebex.michaeladams.diamondchess;

class BookMove {
    String move = "";
    int count = 0;
    BookMove up = null;
    BookMove right = null;
}
