package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Board tab, server games: the user (a registered name) plays a second socket client. */
@RunWith(RobolectricTestRunner.class)
public class BoardGamesTest {

    static final Random RND = new Random();
    String me;
    String peerName;
    Peer peer;
    Activity board;
    final List<String> sounds = new CopyOnWriteArrayList<>();

    static String name(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < 6; i++) sb.append((char) ('a' + RND.nextInt(26)));
        return sb.toString();
    }

    @Before
    public void setUp() throws Exception {
        Peer.startServer();
        AppHost.newProcess();
        ICSBoard.popupShowing = false;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds.add(ds.toString());
            return new ShadowMediaPlayer.MediaInfo();
        });
        AppHost.start();
        me = name("Me");
        peerName = name("Op");
        login(me);
        peer = new Peer(peerName);
        board = AppHost.openTab(3);
    }

    @After
    public void tearDown() {
        send("quit");
        if (peer != null) peer.send("quit");
    }

    // ---------------------------------------------------------------- helpers

    static void send(String command) {
        OutputDataClass o = new OutputDataClass();
        o.sendData = command;
        MainActivity.sendQueueConsole.add(o);
    }

    static void login(String name) throws Exception {
        Activity c = AppHost.openTab(0);
        ((RadioButton) c.findViewById(R.id.radioCustom)).performClick();
        ((EditText) c.findViewById(R.id.custominput)).setText("localhost");
        ((EditText) c.findViewById(R.id.conNameField)).setText(name);
        ((EditText) c.findViewById(R.id.conPassField)).setText("secret");
        c.findViewById(R.id.conBtnButton).performClick();
        AppHost.waitFor("login as " + name, 20, () -> name.equals(MainActivity.mySettings.whoAmI));
    }

    static GameState shown() {
        return BoardSquaresView.mygame;
    }

    /** Clicks a menu item of the popup the button opens, as the user would. */
    void menu(int buttonId, String title) {
        board.findViewById(buttonId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    boolean menuHas(int buttonId, String title) {
        board.findViewById(buttonId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) return true;
        return false;
    }

    String gameConsole() {
        AppHost.idle();
        return ((TextView) board.findViewById(R.id.game_console)).getText().toString();
    }

    /** Draws the board so its layout (square positions) is current. */
    static void drawBoard() {
        BoardSquaresView v = MainActivity.mySquares;
        int w = v.getWidth() > 0 ? v.getWidth() : 400;
        int h = v.getHeight() > 0 ? v.getHeight() : 700;
        v.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    /** Taps a square named like "e2", as the board shows it (flipped or not). */
    static void tap(String square) {
        int index = ('8' - square.charAt(1)) * 8 + (square.charAt(0) - 'a');
        if (shown().flipType.equals("1")) index = 63 - index;
        tapDisplay(index);
    }

    static void tapDisplay(int index) {
        BoardSquaresView v = MainActivity.mySquares;
        drawBoard();
        float x = v.boardX + v.boardXoffset + (index % 8) * v.squareX + v.squareX / 2f;
        float y = v.boardY + (index / 8) * v.squareY + v.squareY / 2f;
        tapAt(v, x, y);
    }

    static void tapAt(View v, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Starts a game against the peer: the peer seeks, the user's client answers it. */
    void startGame(boolean meWhite) throws Exception {
        peer.send("seek 5 0 " + (meWhite ? "black" : "white"));
        peer.expect("Your seek has been posted");
        send("$play " + peerName);
        peer.expect("<12> .* " + (meWhite ? me + " " + peerName : peerName + " " + me) + " ");
        AppHost.waitFor("game on the board", 20, () -> shown() != null
                && (shown().relationToGame.equals("1") || shown().relationToGame.equals("-1")));
    }

    void waitRelation(String rel) throws Exception {
        AppHost.waitFor("relation " + rel, 20, () -> rel.equals(shown().relationToGame));
    }

    // ---------------------------------------------------------------- jobs

    /** B1: the seek dialog posts a seek; the peer plays it and the game starts on the board. */
    @Test
    public void seekAGame() throws Exception {
        menu(R.id.optionsButton, "Seek a Game");
        View dialog = ICSBoard.mySeeker.seekPopup.getContentView();
        ((Button) dialog.findViewById(R.id.btnPost)).performClick();
        peer.expect(me + " .* seeking");
        peer.send("play " + me);
        AppHost.waitFor("game started", 20, () -> "1".equals(shown().relationToGame));
        assertEquals(me, shown().whiteName);
        assertEquals(peerName, shown().blackName);
        assertTrue(DataParsing.openGames.contains(shown()));
        assertTrue(gameConsole().contains("Creating"));
    }

    /** B3: moves by touch go to the server; the board, clocks and last move follow. */
    @Test
    public void playByTouch() throws Exception {
        MainActivity.mySettings.autoQueen = false;
        startGame(true);
        tap("e2");
        tap("e4");
        peer.expect("<12> .* P/e2-e4 ");
        waitRelation("-1");
        assertEquals("e2e4", shown().moveList.get(0));
        assertEquals(52, shown().lastFrom);
        assertEquals(36, shown().lastTo);
        assertEquals("1", shown().clockRunning);
        assertTrue(shown().blackClockRunning);

        // An illegal move buzzes and sends nothing.
        peer.send("e7e5");
        waitRelation("1");
        int before = MainActivity.sendQueueConsole.size();
        tap("e4");
        tap("e6");
        AppHost.waitFor("buzzer", 10, () -> sounds.stream().anyMatch(s -> s.contains("" + R.raw.buzzer)));
        assertEquals("1", shown().relationToGame);

        // A premove is stored while it is the peer's move and goes out when the turn comes.
        tap("g1");
        tap("f3");
        waitRelation("-1");
        tap("f1");
        tap("c4");
        assertEquals("$f1c4", shown().premoveMade);
        peer.send("b8c6");
        peer.expect("<12> .* B/f1-c4 ");
        AppHost.waitFor("premove sent", 20, () -> shown().moveList.size() == 5);
        assertEquals("", shown().premoveMade);
    }

    /** B3: a pawn reaching the last rank opens the promotion picker; the choice is sent. */
    @Test
    public void promotionPicker() throws Exception {
        MainActivity.mySettings.autoQueen = false;
        startGame(true);
        // White's a-pawn captures its way to b7 while Black answers.
        String[] moves = {"a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "h7h6", "a6b7", "h6h5"};
        for (int i = 0; i < moves.length; i++) {
            if (i % 2 == 0) {
                tap(moves[i].substring(0, 2));
                tap(moves[i].substring(2));
                waitRelation("-1");
            } else {
                peer.send(moves[i]);
                waitRelation("1");
            }
        }
        tap("b7");
        tap("a8");
        assertTrue(MainActivity.mySquares.promotionShowing);
        // The picker shows queen, rook, bishop, knight; tap the knight.
        BoardSquaresView v = MainActivity.mySquares;
        int sq = v.squareX;
        tapAt(v, sq * 2 + sq * 3 + sq * 0.45f, v.boardY + sq * 1.5f + sq * 0.45f);
        peer.expect("<12> .* P/b7-a8=N ");
        assertFalse(v.promotionShowing);
    }
}
