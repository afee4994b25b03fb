package com.elbebex.michaeladams.diamondchess;

import java.math.BigInteger;
import java.util.Random;

/**
 * Keys for the opening-book position hash (OpeningsGameState2.getKey). Every key comes from a
 * Random with a fixed seed, so the keys are the same at every start and the methods can be run
 * again safely. Call generateHashKeys1 then generateHashKeys2.
 */
class HashKeysClass {

    static BigInteger globalinitialhash;
    static BigInteger[][] hashboard; //[square 0..63, a8 = 0][piece 1..12], piece 0 unused
    static BigInteger hashtoggle;    //black to move
    static BigInteger hashwk, hashwq, hashbk, hashbq, hashenpass;

    // 2^60. Every other key is below it, so the XOR of all keys keeps this bit: a key is always
    // positive and has 19 decimal digits.
    static final BigInteger TOP_BIT = BigInteger.ONE.shiftLeft(60);

    /**
     * Start key and the square/piece keys.
     */
    static void generateHashKeys1() {
        Random r = new Random(20190611L);
        globalinitialhash = TOP_BIT.or(nextKey(r));
        BigInteger[][] keys = new BigInteger[64][13];
        for (int sq = 0; sq < 64; sq++) {
            keys[sq][0] = BigInteger.ZERO;
            for (int p = 1; p < 13; p++) {
                keys[sq][p] = nextKey(r);
            }
        }
        hashboard = keys;
    }

    /**
     * Side-to-move, castling and en passant keys.
     */
    static void generateHashKeys2() {
        Random r = new Random(20190612L);
        hashtoggle = nextKey(r);
        hashwk = nextKey(r);
        hashwq = nextKey(r);
        hashbk = nextKey(r);
        hashbq = nextKey(r);
        hashenpass = nextKey(r);
    }

    //a non-negative 60 bit key
    private static BigInteger nextKey(Random r) {
        return BigInteger.valueOf(r.nextLong() >>> 4);
    }
}
