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
        AppHost.start();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    // ---------------------------------------------------------------- B12

    @Test
    public void b12_boardTabStockfishFollowsTheShownPosition() throws Exception {
        ICSConnect connect = (ICSConnect) AppHost.openTab(0);
        connect.findViewById(R.id.radioCustom).performClick();
        ((EditText) connect.findViewById(R.id.custominput)).setText("localhost");
        Peer.startServer();
        connect.findViewById(R.id.guestConBtnButton).performClick();
        AppHost.waitFor("session", 20, () -> !MainActivity.mySettings.whoAmI.isEmpty());
        // The user watches two players' game.
        String whiteName = BoardGamesTest.name("Wh");
        Peer white = new Peer(whiteName), black = BoardGamesTest.blackAgainst(white, whiteName);
        ((EditText) ((ICSConsole) MainActivity.consoleManager.consoleAcivity).findViewById(R.id.input)).append("observe " + whiteName + "\n");
        AppHost.waitFor("observed board", 20, () -> BoardSquaresView.mygame != null && BoardSquaresView.mygame.relationToGame.equals("0"));

        ICSBoard board = (ICSBoard) AppHost.openTab(3);
        Button stockfish = board.findViewById(R.id.stockfish);
        TextView lines = board.findViewById(R.id.stockfish_console);
        assertEquals(View.VISIBLE, stockfish.getVisibility());
        stockfish.performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        AppHost.waitFor("engine lines", 20, () -> LINE.matcher(text(lines)).find());

        white.send("e2e4");
        AppHost.waitFor("the move", 20, () -> BoardSquaresView.mygame.moveTop == 1);
        // now the lines start with Black's reply to 1.e4
        Pattern reply = Pattern.compile("  d\\d+  (c5|e5|e6|c6|d5|Nf6|d6|g6|Nc6)( |$)");
        Pattern opening = Pattern.compile("  d\\d+  (e4|d4|Nf3|c4|e3|g3|Nc3)( |$)");
        AppHost.waitFor("lines for Black", 20, () -> reply.matcher(text(lines)).find());
        BoardGamesTest.tapArrow(1);                    // back to the start: White's first moves
        AppHost.waitFor("lines for White", 20, () -> opening.matcher(text(lines)).find());
        BoardGamesTest.tapArrow(4);                    // the live position again
        AppHost.waitFor("lines for Black again", 20, () -> reply.matcher(text(lines)).find());

        // The user's own game starts: the button and the analysis go until it ends.
        String opponent = BoardGamesTest.name("Op");
        Peer peer = new Peer(opponent);
        peer.send("seek 5 0");
        peer.expect("Your seek has been posted");
        OpeningsRunningEngine runner = ICSBoard.runner;
        BoardGamesTest.send("$play " + opponent);
        AppHost.waitFor("engine stopped for the game", 20, () -> stockfish.getVisibility() == View.INVISIBLE
                && lines.getVisibility() == View.INVISIBLE && runner.engineEnded && !runner.process.isAlive());
        peer.send("resign");
        AppHost.waitFor("button back after the game", 20, () -> stockfish.getVisibility() == View.VISIBLE);

        stockfish.performClick();
        OpeningsRunningEngine second = ICSBoard.runner;
        stockfish.performClick();
        assertEquals(View.INVISIBLE, lines.getVisibility());
        AppHost.waitFor("engine process ended", 20, () -> second.engineEnded && !second.process.isAlive());
        AppHost.disconnect();
        for (Peer p : new Peer[]{white, black, peer}) p.send("quit");
    }


    // ---------------------------------------------------------------- E9

    OpeningsView explorer() throws Exception {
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

        analysis.performClick();
        assertEquals("Moves", analysis.getText().toString());
        assertEquals(View.INVISIBLE, explorer.findViewById(R.id.book_list).getVisibility());
        AppHost.waitFor("engine lines", 20, () -> LINE.matcher(text(lines)).find());
        assertFalse(text(lines).contains("1) "));

        OpeningsRunningEngine first = OpeningsView.runner;
        stop.performClick();
        assertEquals("Start", stop.getText().toString());
        assertEquals(View.INVISIBLE, moveNow.getVisibility());
        AppHost.waitFor("engine process ended", 20, () -> first.engineEnded && !first.process.isAlive());

        plus.performClick();
        plus.performClick();                           // 3 lines from the next start
        stop.performClick();
        assertEquals("Stop", stop.getText().toString());
        AppHost.waitFor("three lines", 30, () -> text(lines).contains("3) ") && text(lines).split("\n").length == 3);
        minus.performClick();
        minus.performClick();
        OpeningsRunningEngine second = OpeningsView.runner;
        stop.performClick();
        AppHost.waitFor("engine process ended", 20, () -> second.engineEnded);
        stop.performClick();                           // one line again
        AppHost.waitFor("one line", 30, () -> LINE.matcher(text(lines)).find() && !text(lines).contains("1) "));

        // Move Now: with Qxf7 mate on the board the engine's move is certain
        ExplorerJobsTest.play("e2e4 e7e5 d1h5 b8c6 f1c4 g8f6");
        AppHost.waitFor("best move", 20, () -> OpeningsRunningEngine.bestMove.equals("h5f7"));
        moveNow.performClick();
        AppHost.idle();
        assertEquals("h5f7", MainActivity.myOpeningsGame.moveList.get(6));
        assertTrue(text(lines), text(lines).contains("Made move Qxf7"));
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
        assertEquals(0, MainActivity.myOpeningsGame.moveList.size());
        AppHost.openTab(3);
        AppHost.waitFor("engine process ended", 20, () -> runner.engineEnded && !runner.process.isAlive());
        OpeningsView back = (OpeningsView) AppHost.openTab(2);
        assertEquals("Start", ((Button) back.findViewById(R.id.stopAnalysis)).getText().toString());
        assertEquals(View.INVISIBLE, back.findViewById(R.id.moveNow).getVisibility());
    }
}
