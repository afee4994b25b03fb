package com.elbebex.michaeladams.diamondchess;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a UCI engine for the Explorer's analysis view. Commands taken from engineQueue are sent to
 * the engine verbatim; "quit\n" ends the engine and the thread. The latest "info ... pv" line of
 * each MultiPV line is shown in analysisTextView. runningengine reuses this for the Board tab.
 */
public class OpeningsRunningEngine implements Runnable {

    static String lastEngineTextSet = "";
    static volatile String bestMove = "";    //first PV move of line 1, e.g. "e2e4"
    static volatile String bestMovePgn = ""; //bestMove in SAN

    //both are replaced from outside (OpeningsView.initialize), so always read the field
    volatile ConcurrentLinkedQueue<String> engineQueue;
    volatile TextView analysisTextView;

    File engineFile;
    int[] liveBoard;       //the caller's board, a8 = 0
    int analysisLines;
    boolean scoreAsWhite;

    Process process;
    BufferedWriter toEngine;
    BufferedReader fromEngine;
    Handler handler;
    volatile boolean quitting = false;
    volatile boolean engineEnded = false;
    volatile boolean uciOk = false;
    volatile boolean readyOk = false;

    //shared with the reader thread, guarded by lock
    final Object lock = new Object();
    PvLine[] lines;                    //latest line per multipv, index 1..analysisLines
    int[] searchBoard = new int[64];   //position of the current search
    boolean whiteToMove = true;
    int positionCount = 0;             //"position" commands sent
    int goSent = 0;                    //"go" commands sent
    int bestMovesSeen = 0;             //"bestmove" replies read
    boolean dirty = false;             //new lines since the last display

    static final long DISPLAY_INTERVAL = 250; //ms between view updates
    static final int MAX_PV_MOVES = 16;

    //one parsed "info" line
    static class PvLine {
        int depth;
        boolean mate;
        int score;   //centipawns or mate in moves, from the side to move
        String pv;
    }

    public OpeningsRunningEngine(File engine, ConcurrentLinkedQueue<String> engineQueue, TextView tv, int[] board, int analysisLines, OpeningsSharedSettings settings) {
        this(engine, engineQueue, tv, board, analysisLines, settings != null && settings.scoreAsWhite);
    }

    OpeningsRunningEngine(File engine, ConcurrentLinkedQueue<String> queue, TextView tv, int[] board, int lineCount, boolean asWhite) {
        engineFile = engine;
        engineQueue = queue;
        analysisTextView = tv;
        liveBoard = board;
        analysisLines = lineCount < 1 ? 1 : lineCount;
        scoreAsWhite = asWhite;
        lines = new PvLine[analysisLines + 1];
        copyLiveBoard();
    }

    //the queue to poll; runningengine reads ICSBoard's static instead
    ConcurrentLinkedQueue<String> currentQueue() {
        return engineQueue;
    }

    //keeps the best move for Move Now; runningengine does not
    void publishBestMove(String move, String pgn) {
        bestMove = move;
        bestMovePgn = pgn;
    }

    //remembers the text for a view rebuild; runningengine does not
    void rememberText(String text) {
        lastEngineTextSet = text;
    }

    public void run() {
        try {
            process = new ProcessBuilder(engineFile.getAbsolutePath()).redirectErrorStream(true).start();
            toEngine = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            fromEngine = new BufferedReader(new InputStreamReader(process.getInputStream()));
        } catch (Exception e) {
            showText("Engine did not start.");
            shutdown();
            return;
        }

        Thread reader = new Thread(new Runnable() {
            public void run() {
                readEngine();
            }
        });
        reader.setDaemon(true);
        reader.start();

        try {
            send("uci\n");
            waitFor(true);
            send("setoption name MultiPV value " + analysisLines + "\n");
            send("isready\n");
            waitFor(false);

            ConcurrentLinkedQueue<String> lastQueue = currentQueue();
            long lastShown = 0;
            while (!engineEnded) {
                ConcurrentLinkedQueue<String> q = currentQueue();
                //a replaced queue may still hold a command (e.g. "quit") sent before the swap
                if (lastQueue != null && lastQueue != q && forwardAll(lastQueue)) {
                    break;
                }
                lastQueue = q;
                if (q != null && forwardAll(q)) {
                    break;
                }

                long now = System.currentTimeMillis();
                if (now - lastShown >= DISPLAY_INTERVAL) {
                    boolean show;
                    synchronized (lock) {
                        show = dirty;
                        dirty = false;
                    }
                    if (show) {
                        display();
                        lastShown = now;
                    }
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            //engine gone or thread interrupted
        }
        shutdown();
    }

    /**
     * Sends every queued command. Returns true when "quit" was taken.
     */
    boolean forwardAll(ConcurrentLinkedQueue<String> q) throws IOException {
        String command;
        while ((command = q.poll()) != null) {
            if (command.trim().equals("quit")) {
                quitting = true;
                return true;
            }
            synchronized (lock) {
                for (String line : command.split("\n")) {
                    line = line.trim();
                    if (line.startsWith("position")) {
                        setPosition(line);
                        positionCount++;
                        lines = new PvLine[analysisLines + 1];
                        dirty = false;
                        publishBestMove("", "");
                    } else if (line.startsWith("go")) {
                        goSent++;
                    }
                }
            }
            send(command);
        }
        return false;
    }

    /**
     * Reads the board and side to move of a "position" command. A FEN gives both; with startpos
     * the caller's board is the position and the number of moves gives the side.
     */
    void setPosition(String line) {
        String[] t = line.split("\\s+");
        int movesAt = -1;
        for (int i = 0; i < t.length; i++) {
            if (t[i].equals("moves")) {
                movesAt = i;
                break;
            }
        }
        int moveCount = movesAt < 0 ? 0 : t.length - movesAt - 1;

        if (t.length > 3 && t[1].equals("fen")) {
            whiteToMove = !t[3].equals("b");
            if (!readFen(t[2]) || moveCount > 0)
                copyLiveBoard();
        } else {
            whiteToMove = true;
            copyLiveBoard();
        }
        if (moveCount % 2 == 1)
            whiteToMove = !whiteToMove;
    }

    void copyLiveBoard() {
        if (liveBoard == null) return;
        for (int i = 0; i < 64 && i < liveBoard.length; i++)
            searchBoard[i] = liveBoard[i];
    }

    //FEN placement into searchBoard: a8 = 0, white P N B R Q K = 1..6, black 7..12
    boolean readFen(String placement) {
        int[] b = new int[64];
        int sq = 0;
        String pieces = "PNBRQK";
        for (int i = 0; i < placement.length(); i++) {
            char c = placement.charAt(i);
            if (c == '/') continue;
            if (c >= '1' && c <= '8') {
                sq += c - '0';
                continue;
            }
            int p = pieces.indexOf(Character.toUpperCase(c));
            if (p < 0 || sq > 63) return false;
            b[sq++] = Character.isUpperCase(c) ? p + 1 : p + 7;
        }
        if (sq != 64) return false;
        searchBoard = b;
        return true;
    }

    void send(String s) throws IOException {
        toEngine.write(s);
        toEngine.flush();
    }

    //waits up to 10 s for uciok (or readyok)
    void waitFor(boolean uci) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!engineEnded && System.currentTimeMillis() < end) {
            if (uci ? uciOk : readyOk) return;
            Thread.sleep(10);
        }
    }

    /**
     * Reader thread: keeps the latest info line of each MultiPV line. Lines read while an earlier
     * search has not yet answered its "stop" with "bestmove" belong to that search and are skipped.
     */
    void readEngine() {
        try {
            String line;
            while ((line = fromEngine.readLine()) != null) {
                if (line.startsWith("info") && line.contains(" pv ")) {
                    PvLine pv = parseInfo(line);
                    if (pv == null) continue;
                    synchronized (lock) {
                        int k = multipvOf(line);
                        if (goSent > 0 && bestMovesSeen >= goSent - 1 && k >= 1 && k <= analysisLines) {
                            lines[k] = pv;
                            dirty = true;
                        }
                    }
                } else if (line.startsWith("bestmove")) {
                    synchronized (lock) {
                        bestMovesSeen++;
                    }
                } else if (line.startsWith("uciok")) {
                    uciOk = true;
                } else if (line.startsWith("readyok")) {
                    readyOk = true;
                }
            }
        } catch (Exception e) {
            //stream closed
        }
        engineEnded = true;
    }

    static int multipvOf(String line) {
        String[] t = line.split("\\s+");
        for (int i = 0; i < t.length - 1; i++) {
            if (t[i].equals("multipv")) {
                try {
                    return Integer.parseInt(t[i + 1]);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return 1;
    }

    //parses "info ... depth D ... score cp X | mate Y ... pv m1 m2 ..."; null without score or pv
    static PvLine parseInfo(String line) {
        String[] t = line.split("\\s+");
        PvLine p = new PvLine();
        boolean hasScore = false;
        try {
            for (int i = 1; i < t.length; i++) {
                if (t[i].equals("depth") && i + 1 < t.length) {
                    p.depth = Integer.parseInt(t[i + 1]);
                } else if (t[i].equals("score") && i + 2 < t.length) {
                    p.mate = t[i + 1].equals("mate");
                    p.score = Integer.parseInt(t[i + 2]);
                    hasScore = true;
                } else if (t[i].equals("pv")) {
                    StringBuilder sb = new StringBuilder();
                    for (int j = i + 1; j < t.length && j <= i + MAX_PV_MOVES; j++) {
                        if (sb.length() > 0) sb.append(" ");
                        sb.append(t[j]);
                    }
                    p.pv = sb.toString();
                    break;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (!hasScore || p.pv == null || p.pv.equals("")) return null;
        return p;
    }

    /**
     * Builds one text line per MultiPV line (score, depth, moves in SAN) and shows it.
     */
    void display() {
        PvLine[] shown;
        int[] board;
        boolean white;
        int position;
        synchronized (lock) {
            position = positionCount;
            shown = lines.clone();
            board = searchBoard.clone();
            white = whiteToMove;
        }

        StringBuilder text = new StringBuilder();
        for (int k = 1; k < shown.length; k++) {
            PvLine p = shown[k];
            if (p == null) continue;
            if (text.length() > 0) text.append("\n");
            if (analysisLines > 1) text.append(k).append(") ");
            text.append(scoreText(p, white)).append("  d").append(p.depth).append("  ");
            text.append(toSan(p.pv, board));
        }
        if (text.length() == 0) return;

        if (shown[1] != null) {
            String first = shown[1].pv.split(" ")[0];
            String pgn = toSan(first, board);
            synchronized (lock) {
                //publish only if no new position arrived meanwhile
                if (position == positionCount)
                    publishBestMove(first, pgn);
            }
        }
        showText(text.toString());
    }

    //e.g. "+0.35" or "#-3"; from White's side when scoreAsWhite is set
    String scoreText(PvLine p, boolean white) {
        int s = p.score;
        if (scoreAsWhite && !white) s = -s;
        if (p.mate) return "#" + s;
        return String.format(Locale.US, "%+.2f", s / 100.0);
    }

    static String toSan(String moves, int[] board) {
        try {
            return new pgnWriter().getPgn(moves, 1, board, false).trim();
        } catch (Exception e) {
            return moves;
        }
    }

    //posts the text to the current view on the UI thread
    void showText(final String text) {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                TextView tv = analysisTextView;
                ConcurrentLinkedQueue<String> q = currentQueue();
                //a stop may be pending; then the view already shows something else
                if (tv == null || quitting || (q != null && q.contains("quit\n")))
                    return;
                tv.setText(text);
                rememberText(text);
            }
        });
    }

    //sends quit, ends the process and closes the streams
    void shutdown() {
        try {
            if (toEngine != null) send("quit\n");
        } catch (Exception e) {
        }
        if (process != null) process.destroy();
        try {
            if (toEngine != null) toEngine.close();
        } catch (Exception e) {
        }
        try {
            if (fromEngine != null) fromEngine.close();
        } catch (Exception e) {
        }
        engineEnded = true;
    }
}
