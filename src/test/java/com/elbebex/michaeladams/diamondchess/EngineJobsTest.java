/*
 * Drives the app under Robolectric against a local chess server and a real engine process, to
 * check that engine analysis on the Board tab and in the Explorer starts, follows the position
 * being shown and stops when it should. Every test begins with start(), which resets process state
 * and the Explorer's static analysis flags before the app is built. The Board test logs in as a
 * guest on localhost and has two Peer clients play a game that it observes. It reads the top
 * engine line through first(), while play() keeps the peers in step by waiting for each move on
 * the other side's board. The Explorer tests put moves on the board by tapping them in through
 * ExplorerJobsTest.play.
 */
package com.elbebex.michaeladams.diamondchess;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Pattern;

import static org.junit.Assert.*;

/** Engine analysis with Debian's stockfish: Board tab (B12) and Explorer (E9), then their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineJobsTest {

    /** One engine line as the runners write it: score, depth, moves. */
    static final Pattern LINE = Pattern.compile("[+-]\\d+\\.\\d\\d  d\\d+  \\S+");

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        OpeningsView.analysisShowing = false;          // the Explorer's analysis state, as a new process has it
        OpeningsView.stopShowing = true;
        OpeningsView.analysisLinesShowing = 1;
        // The flags are set after newProcess and before start, so the Explorer that start builds
        // sees these values and not the ones an earlier test left in the static fields.
        AppHost.start();
    }

    /**
     * Both LINE and first() match against this full multi-line text of the console.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    // ---------------------------------------------------------------- B12

    @Test
    public void b12_boardTabStockfishFollowsTheShownPosition() throws Exception {
        ICSConnect connect = (ICSConnect) AppHost.openTab(0);
        connect.findViewById(R.id.radioCustom).performClick();
        ((EditText) connect.findViewById(R.id.custominput)).setText("localhost");
        // The server is started after localhost is typed and before the connect click, so the
        // guest login below has a server to reach.
        Peer.startServer();
        connect.findViewById(R.id.guestConBtnButton).performClick();
        // A non-empty whoAmI is taken as the sign that the guest session exists; the wait limit is
        // 20.
        AppHost.waitFor("session", 20, () -> !MainActivity.mySettings.whoAmI.isEmpty());
        // The user watches two players' game from its fourth move, with the engine on.
        String whiteName = BoardGamesTest.name("Wh");
        Peer white = new Peer(whiteName), black = BoardGamesTest.blackAgainst(white, whiteName);
        // These six plies reach 3...Bc5 with White to move, which is the first board the observer
        // sees.
        play(white, black, "e2e4 e7e5 g1f3 b8c6 f1c4 f8c5");
        ((EditText) ((ICSConsole) MainActivity.consoleManager.consoleAcivity).findViewById(R.id.input)).append("observe " + whiteName + "\n");
        // The wait needs both a current game and relationToGame "0"; until the observe command is
        // answered, mygame may be null.
        AppHost.waitFor("observed board", 20, () -> BoardSquaresView.mygame != null && BoardSquaresView.mygame.relationToGame.equals("0"));

        ICSBoard board = (ICSBoard) AppHost.openTab(3);
        Button stockfish = board.findViewById(R.id.stockfish);
        TextView lines = board.findViewById(R.id.stockfish_console);
        // The button must be visible before the click, and the console becomes visible at once on
        // the click, before any engine output arrives.
        assertEquals(View.VISIBLE, stockfish.getVisibility());
        stockfish.performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        AppHost.waitFor("engine lines", 20, () -> LINE.matcher(text(lines)).find());

        // 4.O-O Qh4 5.Nxh4: each step shows lines for the position on the board
        play(white, black, "e1g1 d8h4 f3h4");
        // moveTop reaches 3 once the three plies just played have arrived on the observed board.
        AppHost.waitFor("the moves", 20, () -> BoardSquaresView.mygame.moveTop == 3);
        AppHost.waitFor("live lines for Black", 20, () -> first(lines, "Nf6"));
        BoardGamesTest.tapArrow(2);                    // after 4...Qh4 White takes the queen
        AppHost.waitFor("lines after the castle", 20, () -> first(lines, "Nxh4"));
        BoardGamesTest.tapArrow(4);
        AppHost.waitFor("live lines again", 20, () -> first(lines, "Nf6"));
        BoardGamesTest.tapArrow(1);                    // the first board seen: White to move after 3...Bc5
        AppHost.waitFor("lines for the first board", 20, () -> first(lines, "(O-O|N?c3|d3|a4|b4)"));
        BoardGamesTest.tapArrow(3);                    // after 4.O-O Black to move
        AppHost.waitFor("lines after 4.O-O", 20, () -> first(lines, "Nf6"));

        // The user's own game starts: the button and the analysis go until it ends.
        String opponent = BoardGamesTest.name("Op");
        Peer peer = new Peer(opponent);
        peer.send("seek 5 0");
        peer.expect("Your seek has been posted");
        // The runner is captured before the user's game starts, so the checks below look at this
        // exact engine process.
        OpeningsRunningEngine runner = ICSBoard.runner;
        BoardGamesTest.send("$play " + opponent);
        // All four conditions must hold together: the button and the console are hidden, and the
        // engine is marked ended with its process gone.
        AppHost.waitFor("engine stopped for the game", 20, () -> stockfish.getVisibility() == View.INVISIBLE
                && lines.getVisibility() == View.INVISIBLE && runner.engineEnded && !runner.process.isAlive());
        peer.send("resign");
        AppHost.waitFor("button back after the game", 20, () -> stockfish.getVisibility() == View.VISIBLE);

        // The first click starts a new runner, which is captured in second; the next click stops
        // it and hides the console at once.
        stockfish.performClick();
        OpeningsRunningEngine second = ICSBoard.runner;
        stockfish.performClick();
        assertEquals(View.INVISIBLE, lines.getVisibility());
        // The process can outlive the click, so only its end is waited for here.
        AppHost.waitFor("engine process ended", 20, () -> second.engineEnded && !second.process.isAlive());
        AppHost.disconnect();
        // Each peer sends quit so that no session stays open on the server.
        for (Peer p : new Peer[]{white, black, peer}) p.send("quit");
    }


    /** True when the first engine line begins with a move that matches the expression. */
    static boolean first(TextView lines, String move) {
        // Without MULTILINE, ^ anchors only at the very start of the text, so only the first
        // engine line is tested. The move is a regex, and it must be followed by a space or the
        // end of the text; for example, "+0.40  d20  Nf6 O-O" matches "Nf6", but "Nf6+" would not.
        return Pattern.compile("^\\S+  d\\d+  " + move + "( |$)").matcher(text(lines)).find();
    }

    /** The two peers play the moves in turn; each move waits for the other's board (a king's e1g1 / e8g8 is a castle). */
    static void play(Peer white, Peer black, String moves) throws Exception {
        // Moves alternate sides by index: even indices are White's moves, odd indices are Black's.
        String[] m = moves.split(" ");
        for (int i = 0; i < m.length; i++) {
            (i % 2 == 0 ? white : black).send(m[i]);
            // A move is turned into the text a style-12 board line shows: "e2e4" becomes "/e2-e4",
            // and exactly "e1g1" or "e8g8" becomes " o-o".
            String shown = m[i].matches("e1g1|e8g8") ? " o-o" : "/" + m[i].substring(0, 2) + "-" + m[i].substring(2, 4);
            (i % 2 == 0 ? black : white).expect("<12> .*" + shown + " ");     // not the mover's own echo of a castle
        }
    }

    // ---------------------------------------------------------------- E9

    OpeningsView explorer() throws Exception {
        // The wait until the opening book database is open comes before resetBoard; resetBoard
        // clears the static game state left by earlier tests.
        OpeningsView explorer = (OpeningsView) AppHost.openTab(2);
        AppHost.waitFor("book", 20, () -> OpeningsView.myDbHelper.isDatabaseOpened);
        explorer.resetBoard();
        return explorer;
    }

    @Test
    public void e9_explorerAnalysisStartStopLinesMoveNow() throws Exception {
        OpeningsView explorer = explorer();
        Button analysis = explorer.findViewById(R.id.analysisButton), stop = explorer.findViewById(R.id.stopAnalysis),
                moveNow = explorer.findViewById(R.id.moveNow), plus = explorer.findViewById(R.id.linesplus),
                minus = explorer.findViewById(R.id.linesminus);
        TextView lines = explorer.findViewById(R.id.analysis_view);

        // The analysis button's label changes to "Moves" and the book grid hides, both at once.
        analysis.performClick();
        assertEquals("Moves", analysis.getText().toString());
        assertEquals(View.INVISIBLE, explorer.findViewById(R.id.book_list).getVisibility());
        AppHost.waitFor("engine lines", 20, () -> LINE.matcher(text(lines)).find());
        // With one line, the lines carry no "1) " numbering.
        assertFalse(text(lines).contains("1) "));

        // The runner is captured before Stop is pressed, so the wait below checks the process that
        // was actually stopped.
        OpeningsRunningEngine first = OpeningsView.runner;
        stop.performClick();
        assertEquals("Start", stop.getText().toString());
        assertEquals(View.INVISIBLE, moveNow.getVisibility());
        AppHost.waitFor("engine process ended", 20, () -> first.engineEnded && !first.process.isAlive());

        plus.performClick();
        plus.performClick();                           // 3 lines from the next start
        stop.performClick();
        assertEquals("Stop", stop.getText().toString());
        // Splitting on newlines and getting exactly three parts shows that there are three lines
        // and no more.
        AppHost.waitFor("three lines", 30, () -> text(lines).contains("3) ") && text(lines).split("\n").length == 3);
        minus.performClick();
        minus.performClick();
        // The engine started above is captured here, because the next click stops it.
        OpeningsRunningEngine second = OpeningsView.runner;
        stop.performClick();
        AppHost.waitFor("engine process ended", 20, () -> second.engineEnded);
        // Two minus clicks took the count back to one, which applies from this restart.
        stop.performClick();                           // one line again
        AppHost.waitFor("one line", 30, () -> LINE.matcher(text(lines)).find() && !text(lines).contains("1) "));

        // Move Now: with Qxf7 mate on the board the engine's move is certain
        ExplorerJobsTest.play("e2e4 e7e5 d1h5 b8c6 f1c4 g8f6");
        // The static bestMove is polled until the engine settles on the mating move for the
        // position.
        AppHost.waitFor("best move", 20, () -> OpeningsRunningEngine.bestMove.equals("h5f7"));
        moveNow.performClick();
        AppHost.idle();
        // Index 6 is the seventh ply, the one that follows the six tapped plies.
        assertEquals("h5f7", MainActivity.myOpeningsGame.moveList.get(6));
        assertTrue(text(lines), text(lines).contains("Made move Qxf7"));
        // Making the move leaves the stop button reading Start, so analysis is not running after
        // Move Now.
        assertEquals("Start", stop.getText().toString());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void explorerBookIgnoresTapsDuringAnalysisAndLeavingTheTabStopsTheEngine() throws Exception {
        OpeningsView explorer = explorer();
        explorer.findViewById(R.id.analysisButton).performClick();
        OpeningsRunningEngine runner = OpeningsView.runner;
        ((GridView) explorer.findViewById(R.id.book_list)).performItemClick(null, 5, 5);   // "1 e4"
        AppHost.idle();
        // An empty move list shows that the tap played nothing while analysis ran.
        assertEquals(0, MainActivity.myOpeningsGame.moveList.size());
        AppHost.openTab(3);
        // Switching to tab 3 must end the Explorer's engine process.
        AppHost.waitFor("engine process ended", 20, () -> runner.engineEnded && !runner.process.isAlive());
        OpeningsView back = (OpeningsView) AppHost.openTab(2);
        // Coming back, the Explorer shows analysis as stopped and hides Move Now.
        assertEquals("Start", ((Button) back.findViewById(R.id.stopAnalysis)).getText().toString());
        assertEquals(View.INVISIBLE, back.findViewById(R.id.moveNow).getVisibility());
    }
}
