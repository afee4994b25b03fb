/*
 * Groups an engine's file, directory and output stream with two on/off flags, uci and engineOn.
 */
package com.elbebex.michaeladams.diamondchess;

import java.io.File;
import java.io.OutputStream;

class Channels {
    File engineFile = null;
    File engineDirectory = null;
    OutputStream engineOut;
    boolean uci = true;
    boolean engineOn = true;
}
