/*
 * Exercises the Explorer tab through its views under Robolectric. Moves are made by drawing the
 * board into a bitmap and dispatching touches at computed square centres. The book grid is read
 * and tapped through its adapter, and the action menu, the file chooser dialog and popup windows
 * are driven through Robolectric shadows. The game state sits in static fields reached through
 * MainActivity, so openExplorer resets the board and deletes the user PGN file before each test.
 * The job tests cover book counts, touch moves, arrows, opening names, flip, PGN open, mail, save
 * and delete. The rule tests pin down hash keys, Black-side scoring, naming from ply 4, flipped
 * marking and stalemate.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Explorer tab's jobs (E1-E8), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExplorerJobsTest {

    /**
     * Set in openExplorer before each test; every non-static helper looks up views through it.
     */
    OpeningsView explorer;

    @Before
    public void openExplorer() throws Exception {
        AppHost.newProcess();
        AppHost.start();
        explorer = (OpeningsView) AppHost.openTab(2);
        // The grid fills only after the book loads, so the test waits until the "1 e4" cell is
        // there.
        AppHost.waitFor("book moves", 20, () -> book().contains("1 e4"));
        explorer.resetBoard();   // the game state is static, as in one process
        // Deleting the saved file makes the save tests start without it, whatever tests ran
        // before.
        new File(explorer.getExternalFilesDir(null), "openings-user-games.pgn").delete();
    }

    // ---------------------------------------------------------------- helpers

    static OpeningsGameState2 game() {
        return MainActivity.myOpeningsGame;
    }

    static OpeningsBoardSquareView board() {
        return MainActivity.openingMySquares;
    }

    /** The texts of the book grid's cells, as the adapter draws them. */
    List<String> book() {
        GridView grid = explorer.findViewById(R.id.book_list);
        List<String> cells = new ArrayList<>();
        // getView is called with no recycled view, so each cell is inflated fresh and its text is
        // read from R.id.txt.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt);
            cells.add(cell.getText().toString());
        }
        return cells;
    }

    /** Book moves only (the first cell of each row after the header). */
    List<String> bookMoves() {
        List<String> cells = book(), moves = new ArrayList<>();
        // Cells come in rows of five, with the header at 0 to 4, so the moves sit at 5, 10, 15 and
        // so on.
        for (int i = 5; i < cells.size(); i += 5) {
            moves.add(cells.get(i));
        }
        return moves;
    }

    /** Draws the board as the screen would; its geometry is set while drawing. */
    static Bitmap draw() {
        OpeningsBoardSquareView b = board();
        Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        b.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(float x, float y) {
        // Drawing first makes boardX and squareX current before the touch coordinates are used.
        draw();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        board().dispatchTouchEvent(down);
        // The event is a single ACTION_DOWN; idle then runs whatever work the touch posted.
        AppHost.idle();
    }

    /** Square index 0=a8..63=h1 of a name such as "e2". */
    static int sq(String name) {
        // Rank 8 maps to row 0 and file a to column 0. For "e2", (8 - 2) * 8 + 4 = 52.
        return (8 - (name.charAt(1) - '0')) * 8 + name.charAt(0) - 'a';
    }

    static void tapSquare(String name) {
        draw();
        OpeningsBoardSquareView b = board();
        // When the board is flipped, the square is mirrored through the centre; for example, e2
        // (52) is tapped at shown index 11.
        int s = game().userFlip ? 63 - sq(name) : sq(name);
        // The touch lands on the centre of the shown square: column s % 8 and row s / 8 give the
        // offset, plus half a square.
        touch(b.boardX + (s % 8) * b.squareX + b.squareX / 2f, b.boardY + (s / 8) * b.squareY + b.squareY / 2f);
    }

    /** A point on the top edge of an unflipped square, where outlines are drawn. */
    static int edgeX(String name) {
        return board().boardX + (sq(name) % 8) * board().squareX + board().squareX / 2;
    }

    static int edgeY(String name) {
        // One pixel below the square's top border, so the sample reads the outline and not the
        // piece.
        return board().boardY + (sq(name) / 8) * board().squareY + 1;
    }

    /** Plays coordinate moves ("e2e4 e7e5") by tapping from- and to-squares. */
    static void play(String moves) {
        for (String m : moves.split(" ")) {
            tapSquare(m.substring(0, 2));
            tapSquare(m.substring(2, 4));
        }
    }

    /** Moves a pawn onto the last rank and picks the knight on the strip that opens. */
    static void promoteToKnight(String from, String to) {
        tapSquare(from);
        tapSquare(to);
        assertTrue(board().promotionShowing);
        OpeningsBoardSquareView b = board();
        // The knight is tapped at 5.45 square widths from the left and 1.95 square widths below
        // the top of the board.
        float knightX = b.squareX * 2 + b.squareX * 3 + b.squareX * 0.45f;
        touch(knightX, b.boardY + b.squareX * 1.95f);
    }

    /** The arrows under the board: 1 start, 2 back, 3 forward, 4 end. */
    static void arrow(int n) {
        draw();
        OpeningsBoardSquareView b = board();
        // x is getArrowWidth for the arrow's label plus half of squareX times arrowStretch; y is
        // getArrowHeight.
        touch(b.getArrowWidth("" + n) + b.squareX * b.arrowStretch / 2, b.getArrowHeight());
    }

    void menu(String title) {
        explorer.findViewById(R.id.actionsButton).performClick();
        // The popup that the click just opened is the latest one, and the item is chosen by its
        // visible title.
        AppHost.clickMenuItem(ShadowPopupMenu.getLatestPopupMenu(), title);
    }

    List<String> menuTitles() {
        explorer.findViewById(R.id.actionsButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The topmost window (a PopupWindow's content). */
    View topWindow() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(explorer.getWindowManager())).getViews();
        // The last view added to the window manager is taken as the one on top.
        return views.get(views.size() - 1);
    }

    /** Picks a file in the "Open App's Pgn" chooser. */
    void chooseFile(String name) {
        // The chooser's list is found by searching the latest dialog's view tree.
        ListView files = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).toString().equals(name)) {
                files.performItemClick(null, i, i);
                AppHost.idle();
                return;
            }
        }
        // Reached only when no item's text equals the name.
        fail(name + " not listed");
    }

    static ListView findList(View v) {
        // Depth-first and pre-order: the first ListView found wins, and null comes back when the
        // tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void e1_bookMovesWithCounts() {
        // Counted from the 13 games of the bundled PGN files: 1.e4 in 7, all won by White; 1.d4 in 4,
        // Lasker-Thomas 1-0, Bernstein-Capablanca, R.Byrne-Fischer and Anand-Carlsen 0-1; 1.f4 in
        // Lasker-Bauer 1-0; 1.Nf3 in D.Byrne-Fischer 0-1. No game was drawn.
        assertEquals(List.of("Move", "Win", "Draw", "Loss", "%",
                "1 e4", "7", "0", "0", "100.0",
                "1 d4", "1", "0", "3", "25.0",
                "1 f4", "1", "0", "0", "100.0",
                "1 Nf3", "0", "0", "1", "0.0"), book());
        play("c2c4");                          // in no game: the header alone
        assertEquals(List.of("Move", "Win", "Draw", "Loss", "%"), book());
        explorer.resetBoard();
        play("d2d4 g8f6 c2c4");                // Anand-Carlsen 2...e6 and R.Byrne-Fischer 2...g6, both 0-1
        assertEquals(List.of("Move", "Win", "Draw", "Loss", "%",
                "2..e6", "1", "0", "0", "100.0",
                "2..g6", "1", "0", "0", "100.0"), book());
    }

    @Test
    public void e2_tapBookRowPlaysIt() {
        GridView grid = explorer.findViewById(R.id.book_list);
        // A tap on any cell of a row plays that row's move.
        grid.performItemClick(null, 11, 11);   // "1 d4" row, its Win cell
        AppHost.idle();
        assertEquals("d2d4", game().moveList.get(0));
        assertEquals(1, game().displayBoard[sq("d4")]);
        assertEquals("1..Nf6", bookMoves().get(0));
        grid.performItemClick(null, 2, 2);     // header row: nothing
        AppHost.idle();
        // Still one ply: the header tap added nothing.
        assertEquals(1, game().moveList.size());
        // each listed move leads on along its game: the first rows play Anand-Carlsen to its end
        while (book().size() > 5) {
            int plies = game().moveList.size();
            grid.performItemClick(null, 5, 5);
            AppHost.idle();
            // Each tap on the first row must add exactly one ply until only the header is left.
            assertEquals(plies + 1, game().moveList.size());
        }
        assertEquals(56, game().moveList.size());
        assertEquals("b1e1", game().moveList.get(55));
    }

    @Test
    public void e3_movePiecesByTouch() throws Exception {
        Bitmap before = draw();
        tapSquare("e2");
        assertEquals(sq("e2"), board().from);
        Bitmap after = draw();                 // legal targets outlined (green), others not
        int e4 = after.getPixel(edgeX("e4"), edgeY("e4"));
        assertNotEquals(before.getPixel(edgeX("e4"), edgeY("e4")), e4);
        // The pixel must be clearly green, with green more than twice red and twice blue; the
        // message shows it in hex.
        assertTrue(Integer.toHexString(e4), Color.green(e4) > 2 * Color.red(e4) && Color.green(e4) > 2 * Color.blue(e4));
        assertEquals(before.getPixel(edgeX("e5"), edgeY("e5")), after.getPixel(edgeX("e5"), edgeY("e5")));
        tapSquare("e5");                       // not a legal target: selection dropped
        assertEquals(0, game().moveList.size());
        play("e2e4");
        assertEquals(List.of("e2e4"), game().moveList);
        // lastMove carries padding, so it is trimmed before the compare.
        assertEquals("1 e4", game().lastMove.trim());
        assertEquals("1..c6", bookMoves().get(0));
        // promotion: the pawn reaching the last rank opens the strip, the knight is chosen
        play("d7d5 e4d5 c7c6 d5c6 g8f6 c6b7 b8d7");
        promoteToKnight("b7", "a8");
        assertEquals("b7a8N", game().moveList.get(game().moveList.size() - 1));
        // The promoted piece must stand on a8 with the value that the knight pick gives.
        assertEquals(2, game().displayBoard[sq("a8")]);
        // mate shows and blocks taps until stepping back
        explorer.resetBoard();
        play("f2f3 e7e5 g2g4 d8h4");
        // gameNumber holds the result text once the game is over.
        assertTrue(game().gameNumber, game().gameNumber.endsWith("Wins"));
        // The tap after mate is ignored, so the list still holds the four plies.
        play("a2a3");
        assertEquals(4, game().moveList.size());
    }

    @Test
    public void e4_arrowsStepAndBranch() {
        play("e2e4 e7e5 g1f3");
        arrow(2);
        // Stepping back moves only scrollMoveTop, so the move list keeps its three plies while f3
        // shows empty.
        assertEquals(2, OpeningsGameState2.scrollMoveTop);
        assertEquals(0, game().displayBoard[sq("f3")]);
        assertEquals("2 Nf3", bookMoves().get(0));
        arrow(1);
        assertEquals(1, game().displayBoard[sq("e2")]);
        assertEquals("1 e4", bookMoves().get(0));
        arrow(4);
        // After arrow 4, Nf3 is shown again, so the end of the list is shown.
        assertEquals(2, game().displayBoard[sq("f3")]);
        arrow(2);
        arrow(2);
        arrow(3);                              // after 1.e4 e5
        play("d2d4");                          // branches: Nf3 is dropped
        assertEquals(List.of("e2e4", "e7e5", "d2d4"), game().moveList);
        // The new move replaces everything after the shown ply, so moveTop is 3 again, counting
        // d2d4.
        assertEquals(3, game().moveTop);
    }

    @Test
    public void e5_openingNameFromPly4() {
        play("e2e4 e7e5 g1f3 b8c6");
        // The name appears at ply 4.
        assertEquals("C44 King's pawn game", game().myOpeningCode);
        play("f1b5");
        assertEquals("C60 Ruy Lopez (Spanish opening)", game().myOpeningCode);
        arrow(2);
        // Stepping back to ply 4 brings back the name of that position.
        assertEquals("C44 King's pawn game", game().myOpeningCode);
    }

    @Test
    public void e6_flipAndReset() {
        menu("Flip");
        assertTrue(game().userFlip);
        assertEquals(6, game().displayBoard[63 - sq("e1")]);   // white king shown at the top
        play("e2e4");                                          // taps map back through the flip
        assertEquals(List.of("e2e4"), game().moveList);
        menu("Flip");
        assertFalse(game().userFlip);
        // A reset puts the start position back, with no moves and the start-position book rows.
        menu("Reset Board");
        assertEquals(0, game().moveList.size());
        assertEquals(1, game().displayBoard[sq("e2")]);
        assertEquals("1 e4", bookMoves().get(0));
    }

    @Test
    public void e7_openAppPgnStepShowDataMail() throws Exception {
        File more = new File(explorer.getExternalFilesDir(null), "more");
        more.mkdirs();
        // The copy goes in a subfolder so that the chooser has to open a folder first.
        Files.copy(new File(explorer.getExternalFilesDir(null), "morphy-1858.pgn").toPath(), new File(more, "morphy-copy.pgn").toPath());
        menu("Open App's Pgn");
        chooseFile("more");                      // a folder opens in the chooser, ".." goes back
        chooseFile("..");
        chooseFile("more");
        chooseFile("morphy-copy.pgn");
        // The back key is sent as a down event and an up event to the list window on top.
        topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();                          // the back key closed the list: it opens again
        menu("Open App's Pgn");
        chooseFile("more");
        chooseFile("morphy-copy.pgn");
        View gameList = topWindow();
        ListView games = gameList.findViewById(R.id.pgn_list);
        gameList.findViewById(R.id.mailGamesButton).performClick();
        // The mail action starts a chooser, and the ACTION_SEND intent itself is read from the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(explorer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());                // the mail app may read it
        // The send intent must carry the read grant for the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = explorer.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();                                     // the app's provider serves the file
            // The size the provider reports must equal the file's length on disk.
            assertEquals(new File(more, "morphy-copy.pgn").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Position 0 loads the first game of the file.
        games.performItemClick(null, 0, 0);
        AppHost.idle();
        assertEquals("Morphy, Paul", ((TextView) explorer.findViewById(R.id.whiteLabel)).getText().toString());
        assertEquals(1, game().displayBoard[sq("e2")]);          // at the start, moves ready
        // One step forward shows White's first move on e4, and the book then lists replies to it.
        arrow(3);
        assertEquals(1, game().displayBoard[sq("e4")]);
        assertEquals("1..c6", bookMoves().get(0));
        menu("Show Game Data");
        String data = ((TextView) topWindow().findViewById(R.id.aboutSaveBoardTextView)).getText().toString();
        // The game data popup shows the game's header and moves, including the venue tag and the
        // final mating move.
        assertTrue(data, data.contains("Paris Opera") && data.contains("Rd8#"));
    }

    @Test
    public void e8_saveBoardToPgnThenOpenAndDelete() throws Exception {
        File saved = new File(explorer.getExternalFilesDir(null), "openings-user-games.pgn");
        menu("Save Board to Pgn");                 // nothing at ply 0
        // With no moves on the board, the save writes no file.
        assertFalse(saved.exists());
        play("e2e4 d7d5 e4d5 c7c6 d5c6 g8f6 c6b7 b8d7");
        promoteToKnight("b7", "a8");
        menu("Save Board to Pgn");
        String pgn = new String(Files.readAllBytes(saved.toPath()));
        // Moves are written as coordinates with move numbers, and the game ends with "*"; the
        // promotion appears as b7a8N in move 5.
        assertTrue(pgn, pgn.contains("[White \"Openings\"]") && pgn.contains("1. e2e4 d7d5 ") && pgn.contains("5. b7a8N *"));
        menu("Reset Board");
        menu("Open App's Pgn");
        chooseFile("openings-user-games.pgn");
        View gameList = topWindow();
        ((ListView) gameList.findViewById(R.id.pgn_list)).performItemClick(null, 0, 0);
        AppHost.idle();
        // The loaded game opens at the start, so arrow 4 steps to its end.
        arrow(4);
        assertEquals(List.of("e2e4", "d7d5", "e4d5", "c7c6", "d5c6", "g8f6", "c6b7", "b8d7", "b7a8N"), game().moveList);
        assertEquals(2, game().displayBoard[sq("a8")]);          // the chosen knight
        menu("About Save Board");
        View about = topWindow();
        assertTrue(((TextView) about.findViewById(R.id.aboutSaveBoardTextView)).getText().toString().contains("openings-user-games.pgn"));
        Button delete = about.findViewById(R.id.btnDelete), confirm = about.findViewById(R.id.btnConfirmDelete);
        delete.performClick();
        // Delete only shows the confirm button; the file goes only after confirm is pressed.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertFalse(saved.exists());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void keysAreStableNonNegativeAndIgnoreMoveOrder() {
        // The four plies reach, by a different order, the position that the opening data names
        // D30.
        play("c2c4 e7e6 d2d4 d7d5");                     // transposes to 1.d4 d5 2.c4 e6
        assertEquals("D30 Queen's gambit declined", game().myOpeningCode);
        String key = game().getKey(game().moveTop);
        HashKeysClass.generateHashKeys1();               // as each new Explorer does
        HashKeysClass.generateHashKeys2();
        // Rebuilding the hash tables must give the same key for the same position, so keys do not
        // change between Explorer instances.
        assertEquals(key, game().getKey(game().moveTop));
        for (int i = 0; i < 5; i++) {
            arrow(2);
            String k = game().getKey(OpeningsGameState2.scrollMoveTop);
            // Each key must be exactly 19 digits with no leading zero or minus sign.
            assertTrue(k, k.matches("[1-9][0-9]{18}"));  // positive: a table name, never "-..."
        }
    }

    @Test
    public void blackToMoveIsScoredForBlack() {
        play("d2d4");
        List<String> cells = book();
        // With Black to move, rows are ordered by Black's wins, so Nf6 with 2 comes first.
        assertEquals(List.of("1..Nf6", "1..d5", "1..e6"), bookMoves());   // by Black's wins: 2, 1, 0
        // The Win column counts wins for the side to move, here Black, so Nf6 shows 2 wins and
        // 100.0%.
        assertEquals(List.of("1..Nf6", "2", "0", "0", "100.0"), cells.subList(5, 10));
    }

    @Test
    public void openingNameOnlyFromPly4AndKeptWhereUnknown() throws Exception {
        play("d2d4 d7d5 c2c4");                          // D06 is in the data, but at ply 3
        assertEquals("", game().myOpeningCode);
        play("e7e6");
        assertEquals("D30 Queen's gambit declined", game().myOpeningCode);
        menu("Save Board to Pgn");                       // players named after the opening, 20 chars
        String pgn = new String(Files.readAllBytes(new File(explorer.getExternalFilesDir(null), "openings-user-games.pgn").toPath()));
        // The opening name is cut to its first 20 characters: "D30 Queen's gambit d" is 4 + 8 + 7
        // + 1 characters.
        assertTrue(pgn, pgn.contains("[White \"D30 Queen's gambit d\"]"));
        play("g1f3");                                    // no name for this position: the last stays
        assertEquals("D30 Queen's gambit declined", game().myOpeningCode);
        arrow(2);
        arrow(2);                                        // back to ply 3: cleared
        // At ply 3 no name is shown, even though the name at ply 4 was set.
        assertEquals("", game().myOpeningCode);
    }

    @Test
    public void flippedBoardMarksTheTappedSquare() {
        menu("Flip");
        tapSquare("e2");
        assertEquals(sq("e2"), board().from);
        OpeningsBoardSquareView b = board();
        int shown = 63 - sq("e2");
        // The pixel is sampled 3 pixels below the top edge of the square as shown flipped, at
        // index 63 - 52 = 11.
        int pixel = draw().getPixel(b.boardX + (shown % 8) * b.squareX + b.squareX / 2, b.boardY + (shown / 8) * b.squareY + 3);
        // The tapped square's mark must be exactly this colour.
        assertEquals(Color.parseColor("#C81D10"), pixel);
    }

    @Test
    public void stalemateBlocksMovesUntilSteppingBack() {
        play("e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6");
        // Nineteen plies end with Black having no legal move while not in check.
        assertEquals("Stalemate", game().gameNumber);
        play("g6g5");
        // The tap after stalemate is ignored, so the list stays at 19.
        assertEquals(19, game().moveList.size());
        arrow(2);
        // Stepping back one ply clears the result text.
        assertEquals("", game().gameNumber);
        play("c8b8");                                    // a different 10th move branches
        // The new move takes index 18, the place of the nineteenth ply it replaces.
        assertEquals("c8b8", game().moveList.get(18));
    }
}
