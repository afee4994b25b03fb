/*
 * Drives the play-against-the-computer board end to end under Robolectric, acting only as a user
 * would by clicking buttons, picking popup menu items and dispatching touch events on squares.
 * Every test goes through openBoard, then newGame, gameMenu and play, which all reach the board
 * through the static ICSConnect.pulsarView, so that view and its mygame state persist until a new
 * process or an explicit reset clears them. Each UI action is followed by AppHost.idle so posted
 * work runs before the next assertion. Computer replies run on RunPulsar threads, which play and
 * thinking poll until they finish. The helpers are static so other test classes can import them.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing the computer (Connect tab, "Play Computer"): jobs P1-P9 through the app. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerJobsTest {

    /**
     * The board must hang directly under the Connect tab's screen container; the iccButton then
     * acts as the way back.
     */
    @Test
    public void p1_openComputerBoardAndGoBack() throws Exception {
        ICSConnect connect = openBoard();
        PulsarBoardSquaresView view = ICSConnect.pulsarView;
        assertSame(connect.findViewById(R.id.screen), view.getParent());
        assertEquals("Player", view.mygame.whiteName);
        assertEquals("Pulsar", view.mygame.blackName);
        assertEquals("1200", view.mygame.blackClock);   // the computer's rating at level Easy

        connect.findViewById(R.id.iccButton).performClick();
        AppHost.idle();
        // Leaving detaches the board view rather than destroying it, so its parent becomes null
        // while the Connect tab's own playComputer button is in the layout again.
        assertNull(view.getParent());
        assertNotNull(connect.findViewById(R.id.playComputer));
    }

    @Test
    public void p2_newGameDialogThenComputerRepliesFromBookThenEngine() throws Exception {
        ICSConnect connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        // Level index 1 is expected to set search depth 2 and change the computer's shown title
        // and rating.
        newGame(connect, 1, "Chess", "White", true);
        assertEquals(2, game.maxDepth);
        assertEquals("Pulsar", game.blackName);
        assertEquals("C", game.blackTitle);
        assertEquals("1300", game.blackClock);   // level "Beginner"

        // The chess book's one reply to 1.Nf3 is d7d5 (the stand-in's first legal move is b8a6).
        // It takes at least 500 ms at this level; taps on Black's pieces meanwhile do nothing.
        tap("g1");
        tap("f3");
        tap("e7");
        tap("e5");
        // Waiting on !thinking() rather than on moveTop lets the ignored taps on e7 and e5 show up
        // as extra moves if they were wrongly accepted.
        AppHost.waitFor("the computer's reply", 20, () -> !thinking());
        AppHost.idle();
        assertEquals(Arrays.asList("g1f3", "d7d5"), game.moveList);
        // 2.h3 is in no book line: the reply is the engine stand-in's, the first legal move.
        play("h2h3");
        assertEquals(Arrays.asList("g1f3", "d7d5", "h2h3", "b8a6"), game.moveList);
        // lastMove carries surrounding spaces, hence trim; the reply is Black's second move,
        // written "2.." plus SAN.
        assertEquals("2.. Na6", game.lastMove.trim());
    }

    @Test
    public void p3_twoPlayersOnOneDevice() throws Exception {
        ICSConnect connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        // With the computer switch off both sides move by taps, the second side is named Player2,
        // and the fool's mate must end the game and write a 0-1 result to the saved log.
        newGame(connect, 0, "Chess", "White", false);
        assertEquals("Player", game.whiteName);
        assertEquals("Player2", game.blackName);
        play("f2f3", "e7e5", "g2g4", "d8h4");
        assertEquals(Arrays.asList("f2f3", "e7e5", "g2g4", "d8h4"), game.moveList);
        assertEquals("Player2 Wins", game.gameNumber);
        assertTrue(savedLog().contains("[Result \"0-1\"]"));
    }

    @Test
    public void p4_crazyhouseDropFromTheHoldingsBlocksAMate() throws Exception {
        ICSConnect connect = openBoard();
        PulsarBoardSquaresView view = ICSConnect.pulsarView;
        newGame(connect, 0, "Crazyhouse", "White", false);
        play("b1c3", "d7d5", "c3d5", "e7e5", "f2f3", "f8c5", "g2g4", "d8h4");
        assertEquals("", view.mygame.gameNumber);          // not mate: White holds a pawn
        assertEquals(1, view.mygame.holdings[0]);
        // Tap the white pawn in the holdings column (its lowest slot), then g3.
        touch(view, view.boardX + 8 * view.squareX + view.squareX / 2f, view.boardY + 9 * view.crazyY + view.crazyY / 2f);
        tap("g3");
        // The drop is the ninth half-move, index 8, and is recorded in "P@square" form.
        assertEquals("P@g3", view.mygame.moveList.get(8));
        assertEquals(1, view.mygame.board[view.mygame.getSquareFromMove("g3")]);
        assertEquals(0, view.mygame.holdings[0]);
    }

    @Test
    public void p5_timedLevelClocksRunAndTimeIsAddedAtMove40() throws Exception {
        ICSConnect connect = openBoard();
        PulsarBoardSquaresView view = ICSConnect.pulsarView;
        PulsarGameState game = view.mygame;
        newGame(connect, 7, "Chess", "White", true);        // "40 moves 3 min"
        assertEquals("3:00", game.whiteClock);
        assertEquals("3:00", game.blackClock);
        play("a2a3");                                       // out of book: the stand-in replies
        // Only the side to move runs: White's clock drops to 2:59 while Black's stays at 3:00.
        AppHost.waitFor("White's clock to run", 10, () -> game.whiteClock.equals("2:59"));
        assertEquals("3:00", game.blackClock);
        // A new timed game starts at its own time control; the old game's clock ticks no more.
        newGame(connect, 8, "Chess", "White", true);        // "40 moves 5 min"
        // The pause is longer than a second, so any tick still scheduled from the old game's timer
        // would have changed a clock by now.
        Thread.sleep(1500);
        AppHost.idle();
        assertEquals("5:00", game.whiteClock);
        assertEquals("5:00", game.blackClock);
        for (String color : new String[] {"White", "Black"}) {
            newGame(connect, 7, "Chess", color, true);
            assertEquals("3:00 3:00", game.whiteClock + " " + game.blackClock);
            if (color.equals("Black")) {                    // ranks run 1 to 8 down the left edge
                StringBuilder ranks = new StringBuilder();
                // A Canvas subclass captures each drawText call; text drawn at x == 2 is the
                // left-edge rank labels, concatenated in drawing order.
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        if (x == 2) ranks.append(text);
                    }
                });
                assertEquals("12345678", ranks.toString());
            }
            // Play on to move 40: a pawn push (pawns are 1 and 7) where there is one, else quiet
            // moves in turn, so nothing is captured and no position comes back.
            while (game.moveTop < 80) {
                assertEquals("game goes on " + game.moveList, "", game.gameNumber);
                // fetchMoves fills genMovesFrom and genMovesTo from index 1 up to genMovesTop,
                // which is why the loop starts at 1.
                game.fetchMoves();
                java.util.List<String> quiet = new java.util.ArrayList<>();
                String push = null;
                for (int k = 1; k <= game.genMovesTop; k++) {
                    int from = game.genMovesFrom[k], to = game.genMovesTo[k];
                    // Skips entries with no target square, any capture (target occupied) and pawn
                    // moves into board indices 0 to 7.
                    if (to == -1 || game.board[to] != 0 || (game.board[from] % 6 == 1 && to < 8)) continue;
                    String move = game.getMoveFromSquare(from) + game.getMoveFromSquare(to);
                    quiet.add(move);
                    if (game.board[from] % 6 == 1) push = move;
                }
                // Without a pawn push the quiet moves are cycled by move number: at moveTop 10
                // with 4 quiet moves, 10 / 2 % 4 = 1 picks the second one.
                play(push != null ? push : quiet.get(game.moveTop / 2 % quiet.size()));
            }
            // After move 40 Black's clock shows 3 more minutes at once, the player's own as it runs.
            AppHost.waitFor(color + ": the clocks to gain 3 minutes", 10, () -> minutes(game.blackClock) >= 5
                    && minutes(color.equals("White") ? game.whiteClock : game.blackClock) >= 5);
        }
    }

    @Test
    public void p6_retractResignMailRematch() throws Exception {
        ICSConnect connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        newGame(connect, 0, "Chess", "White", true);
        play("g1f3");
        // Retract takes back both the player's move and the computer's reply, so the game returns
        // to move 0.
        gameMenu(connect, "Retract Move");
        assertEquals(0, game.moveTop);
        assertTrue(game.moveList.isEmpty());
        play("g1f3", "h2h3");
        gameMenu(connect, "Resign");
        assertEquals("Player Resigns", game.gameNumber);
        String log = savedLog();
        // The log must hold the resignation result, the moves in SAN including both book and
        // engine replies, and the result text as a comment.
        assertTrue(log, log.contains("[Result \"0-1\"]") && log.contains("1. Nf3 d5 2. h3 Na6") && log.contains("{Player Resigns}"));

        gameMenu(connect, "Mail Game");
        // Mail Game starts a chooser whose EXTRA_INTENT extra carries the mail intent with subject
        // and PGN text.
        Intent chooser = shadowOf(connect).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pulsar Chess on Android Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("{Player Resigns}"));

        gameMenu(connect, "Rematch");
        // Rematch resets the move count and result, and the book answers 1.Nf3 with d5 again.
        assertEquals(0, game.moveTop);
        assertEquals("", game.gameNumber);
        play("g1f3");
        assertEquals("d7d5", game.moveList.get(1));
    }

    @Test
    public void p7_rulesPopup() throws Exception {
        ICSConnect connect = openBoard();
        connect.findViewById(R.id.rulesButton).performClick();
        AppHost.idle();
        // The rules button shows a PopupWindow, so the shadow application's latest popup window is
        // the one just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(R.id.webView);
        assertEquals("file:///android_asset/rules.html", shadowOf(web).getLastLoadedUrl());
        // The asset behind the loaded URL must exist, or the WebView would show nothing.
        assertNotNull(connect.getAssets().open("rules.html"));
        popup.getContentView().findViewById(R.id.btnDone).performClick();
        // Done must dismiss the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void p8_levelAndVariantKeptAfterRestart() throws Exception {
        ICSConnect connect = openBoard();
        newGame(connect, 2, "Atomic", "White", true);        // "Patzer"
        // A new process keeps only what the app persisted, yet ICSConnect.pulsarView is a static
        // in this JVM and would otherwise survive.
        AppHost.newProcess();
        ICSConnect.pulsarView = null;                        // a new process has no board yet
        connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        // Variant, depth and rating must come back from the persisted settings, not from the old
        // view.
        assertEquals("Atomic", game.ratingType);
        assertEquals(3, game.maxDepth);
        assertEquals("1550", game.blackClock);
        gameMenu(connect, "New Game");
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Patzer", ((Spinner) dialog.findViewById(R.id.levelSpinner)).getSelectedItem());
        assertEquals("Atomic", ((Spinner) dialog.findViewById(R.id.variantSpinner)).getSelectedItem());
        // Cancel closes the dialog without starting a game, leaving the restored settings
        // untouched.
        dialog.findViewById(R.id.btnCancel).performClick();
    }

    @Test
    public void p9_openPulsarLogFileListAndCopyPgn() throws Exception {
        ICSConnect connect = openBoard();
        newGame(connect, 0, "Chess", "White", false);
        // Two finished games give two entries in the Pulsar log file.
        play("f2f3", "e7e5", "g2g4", "d8h4");                // first game: mate
        newGame(connect, 0, "Chess", "White", true);
        play("g1f3");
        gameMenu(connect, "Resign");                          // second game: resigned

        // Tab index 3 is the ICS board, whose options menu opens the log file list.
        ICSBoard board = (ICSBoard) AppHost.openTab(3);
        board.findViewById(R.id.optionsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        AppHost.clickMenuItem(menu, "Open Pulsar Log File");
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pgn_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 must be the resigned second game, so the list shows the newest game first.
        assertEquals("Player - Pulsar 0-1", ((TextView) row.findViewById(R.id.txt)).getText().toString().trim());   // newest first
        // Clicking a row opens a popup menu of actions on that game.
        list.performItemClick(row, 0, 0);
        AppHost.clickMenuItem(ShadowPopupMenu.getLatestPopupMenu(), "Copy PGN to Clipboard");
        ClipboardManager clipboard = (ClipboardManager) board.getSystemService(Context.CLIPBOARD_SERVICE);
        String pgn = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied PGN must be the resigned game, which contains Nf3.
        assertTrue(pgn, pgn.contains("[Result \"0-1\"]") && pgn.contains("Nf3"));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app and opens the computer board (shown again by itself if it was open before). */
    static ICSConnect openBoard() {
        // AppHost.start and openTab(0) bring up the app on the Connect tab.
        AppHost.start();
        ICSConnect connect = (ICSConnect) AppHost.openTab(0);
        // Play Computer is clicked only when there is no board or it is detached; a board still
        // shown is reused with its game.
        if (ICSConnect.pulsarView == null || ICSConnect.pulsarView.getParent() == null) {
            connect.findViewById(R.id.playComputer).performClick();
            AppHost.idle();
        }
        return connect;
    }

    /** True while a RunPulsar thread (the computer's reply) is still running. */
    static boolean thinking() {
        // Scans every live thread in the JVM for a RunPulsar instance, so it also sees reply
        // threads started by earlier actions.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PulsarBoardSquaresView.RunPulsar);
    }

    static String savedLog() throws Exception {
        // The log is the app's own PGN file in its external files directory; all games are
        // appended, which is why ComputerRulesTest checks only the text after the last [Event.
        File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
        return new String(Files.readAllBytes(file.toPath()));
    }

    static int minutes(String clock) {
        // Returns the whole minutes before the colon: "2:59" gives 2 and "5:58" gives 5; a clock
        // without a colon makes substring throw.
        return Integer.parseInt(clock.substring(0, clock.indexOf(':')));
    }

    /** Picks an item of the board's game menu ("New Game", "Rematch", ...) as the user does. */
    static void gameMenu(ICSConnect connect, String title) {
        // gameButton opens a PopupMenu whose item is then clicked by its title.
        connect.findViewById(R.id.gameButton).performClick();
        AppHost.clickMenuItem(ShadowPopupMenu.getLatestPopupMenu(), title);
    }


    /** "New Game" dialog: picks level (index), variant, colour and the computer switch, then Start. */
    static void newGame(ICSConnect connect, int level, String variant, String color, boolean computer) {
        gameMenu(connect, "New Game");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View dialog = popup.getContentView();
        ((Spinner) dialog.findViewById(R.id.levelSpinner)).setSelection(level);
        Spinner variants = dialog.findViewById(R.id.variantSpinner);
        for (int i = 0; i < variants.getCount(); i++) {
            if (variants.getItemAtPosition(i).equals(variant)) variants.setSelection(i);
        }
        Spinner colors = dialog.findViewById(R.id.colorSpinner);
        for (int i = 0; i < colors.getCount(); i++) {
            if (colors.getItemAtPosition(i).equals(color)) colors.setSelection(i);
        }
        ((Switch) dialog.findViewById(R.id.computerSwitch)).setChecked(computer);
        // Lets work posted by the selections run before Start is clicked.
        AppHost.idle();
        dialog.findViewById(R.id.btnStart).performClick();
        AppHost.idle();
    }

    /** Taps a square (named as the board shows it, e.g. "e2") at its centre. */
    static void tap(String square) {
        PulsarBoardSquaresView view = ICSConnect.pulsarView;
        // squareX stays 0 until the view has drawn once, so one offscreen draw computes the square
        // sizes.
        if (view.squareX == 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // Indices run 0 to 63 row by row: index 52 is column 52 % 8 = 4, row 52 / 8 = 6, so x =
        // boardX + 4 * squareX + squareX / 2.
        int index = view.mygame.getSquareFromMove(square);
        touch(view, view.boardX + (index % 8) * view.squareX + view.squareX / 2f,
                view.boardY + (index / 8) * view.squareY + view.squareY / 2f);
    }

    static void touch(View view, float x, float y) {
        // Down and up at one point with the same timestamps count as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Plays moves by touch ("e2e4" taps e2 then e4), waiting for the computer's reply after each when it plays. */
    static void play(String... moves) throws Exception {
        PulsarBoardSquaresView view = ICSConnect.pulsarView;
        for (String move : moves) {
            // Counted before the taps so the wait can expect exactly this move plus one reply.
            int before = view.mygame.moveTop;
            tap(move.substring(0, 2));
            tap(move.substring(2, 4));
            // moveList, not moveTop: the reply's thread counts moveTop up from 0 while it replays the game.
            assertTrue("move " + move + " taken", view.mygame.moveList.size() > before);
            // Waits only when the computer plays and the game is not over; after a mate or
            // resignation no reply comes.
            if (view.mySettings.enginePlay && view.mygame.gameNumber.equals("")) {
                // Both the move count and the end of every RunPulsar thread are awaited, since the
                // reply thread updates moveTop while it runs.
                AppHost.waitFor("the computer's reply", 20, () -> view.mygame.moveTop == before + 2 && !thinking());
                AppHost.idle();
            }
        }
    }
}
