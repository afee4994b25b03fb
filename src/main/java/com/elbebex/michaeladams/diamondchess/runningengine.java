package com.elbebex.michaeladams.diamondchess;

import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs the UCI engine for the Board tab's analysis console. It works like OpeningsRunningEngine,
 * but takes its commands from the static ICSBoard.engineQueue, which is read on every poll because
 * ICSBoard.onCreate replaces it. The side to move comes from the FEN of each "position fen".
 * The position of a command with moves is the one the board shows after the arrows' replay.
 */
public class runningengine extends OpeningsRunningEngine {

    public runningengine(File engine, TextView console, int[] board, int analysisLines, SharedSettings settings) {
        super(engine, null, console, board, analysisLines, settings != null && settings.scoreAsWhite);
    }

    @Override
    ConcurrentLinkedQueue<String> currentQueue() {
        return ICSBoard.engineQueue;
    }

    //the scroll board loadScrollBoard has just built, turned back to a8 = 0 when Black is at the bottom
    @Override
    void copyLiveBoard() {
        GameState shown = BoardSquaresView.mygame;
        if (shown == null)
            return;
        int[] b = shown.scrollBoard.clone();
        if (shown.flipType.equals("1"))
            shown.flipBoard(b);
        searchBoard = b;
    }

    //the Explorer's Move Now statics are not touched from the Board tab
    @Override
    void publishBestMove(String move, String pgn) {
    }

    @Override
    void rememberText(String text) {
    }
}
