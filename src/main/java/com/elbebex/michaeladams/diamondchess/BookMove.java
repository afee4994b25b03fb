package com.elbebex.michaeladams.diamondchess;

/**
 * A move with a count, linked to other nodes through up and right.
 */
class BookMove {
    String move = "";
    int count = 0;
    com.elbebex.michaeladams.diamondchess.BookMove up = null;
    com.elbebex.michaeladams.diamondchess.BookMove right = null;
}
