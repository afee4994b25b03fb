package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
    final List<DataSource> sounds = new CopyOnWriteArrayList<>();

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
            sounds.add(ds);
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
    public void tearDown() throws Exception {
        AppHost.disconnect();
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
        AppHost.clickMenuItem(ShadowPopupMenu.getLatestPopupMenu(), title);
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


    /** Starts a game against the peer: the peer seeks, the user's client answers it. */
    void startGame(boolean meWhite) throws Exception {
        peer.send("seek 5 0 " + (meWhite ? "black" : "white"));
        peer.expect("Your seek has been posted");
        send("$play " + peerName);
        peer.expect("<12> .* " + (meWhite ? me + " " + peerName : peerName + " " + me) + " ");
        AppHost.waitFor("game on the board", 20, () -> shown() != null
                && (shown().relationToGame.equals("1") || shown().relationToGame.equals("-1")));
    }

    static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://" + MainActivity.getAppContext().getPackageName() + "/" + raw);
    }

    void waitRelation(String rel) throws Exception {
        try {
            AppHost.waitFor("relation " + rel, 20, () -> rel.equals(shown().relationToGame));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; moves " + shown().moveList + " rel " + shown().relationToGame
                    + " console " + gameConsole());
        }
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
        AppHost.waitFor("game start in the game console", 10, () -> gameConsole().contains("Creating"));
    }

    /** B3: moves by touch go to the server; the board, clocks and last move follow. */
    @Test
    public void playByTouch() throws Exception {
        MainActivity.mySettings.autoQueen = false;
        startGame(true);
        AppHost.tapBoard("e2");
        AppHost.tapBoard("e4");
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
        AppHost.tapBoard("e4");
        AppHost.tapBoard("e6");
        AppHost.waitFor("buzzer", 10, () -> sounds.contains(sound(R.raw.buzzer)));
        assertEquals("1", shown().relationToGame);

        // A premove is stored while it is the peer's move and goes out when the turn comes.
        AppHost.tapBoard("g1");
        AppHost.tapBoard("f3");
        waitRelation("-1");
        AppHost.tapBoard("f1");
        AppHost.tapBoard("c4");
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
        // White's a-pawn makes its way to a7 while Black answers.
        playAsWhite("a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "h7h6", "a6a7", "h6h5");
        AppHost.tapBoard("a7");
        AppHost.tapBoard("b8");
        assertTrue(MainActivity.mySquares.promotionShowing);
        // The picker shows queen, rook, bishop, knight; tap the knight.
        BoardSquaresView v = MainActivity.mySquares;
        int sq = v.squareX;
        AppHost.tap(v, sq * 2 + sq * 3 + sq * 0.45f, v.boardY + sq * 1.5f + sq * 0.45f);
        peer.expect("<12> .* P/a7-b8=N ");
        assertFalse(v.promotionShowing);
    }

    void waitConsole(String text) throws Exception {
        AppHost.waitFor("game console shows " + text, 20, () -> gameConsole().contains(text));
    }

    /** Types into the message popup after its command word and sends it. */
    void sendMessage(String text) {
        View popup = ICSBoard.myMessage.messagePopup.getContentView();
        ((EditText) popup.findViewById(R.id.inputmessage)).append(text);
        popup.findViewById(R.id.sendMessageButton).performClick();
        AppHost.idle();
    }

    /** B4: Draw, Resign and Abort reach the opponent and the game's end shows. */
    @Test
    public void drawResignAbort() throws Exception {
        startGame(true);
        menu(R.id.actonsButton, "Draw");
        peer.expect(me + " offers you a draw");
        waitConsole("Draw request sent.");
        peer.send("draw");
        waitRelation("-3");
        assertEquals("1/2-1/2", shown().pgnResult);
        assertFalse(ICSBoard.amPlayingAnyGame());
        waitConsole("drawn by mutual agreement");

        startGame(false);
        menu(R.id.actonsButton, "Resign");
        peer.expect(me + " resigns\\} 1-0");
        waitRelation("-3");
        assertEquals("1-0", shown().pgnResult);

        startGame(true);
        menu(R.id.actonsButton, "Abort");
        peer.expect("Game aborted on move 1\\} \\*");
        waitRelation("-3");
        assertFalse(menuHas(R.id.actonsButton, "Resign"));
    }

    /** B5: Tell Opponent, Kibitz and Whisper go out; the replies show in the game console. */
    @Test
    public void tellKibitzWhisper() throws Exception {
        startGame(true);
        menu(R.id.actonsButton, "Tell Opponent");
        sendMessage("good luck");
        peer.expect(me + "\\[\\d+\\] says: good luck");
        peer.send("say thanks");
        waitConsole("says: thanks");
        peer.send("resign");
        waitRelation("-3");

        // Watching the peer's examined game: Kibitz.
        peer.send("examine");
        peer.expect("examine \\(scratch\\) mode");
        menu(R.id.optionsButton, "Watch Game");
        waitRelation("-2");
        menu(R.id.actonsButton, "Kibitz");
        sendMessage("nice line");
        peer.expect(me + "\\(----\\)\\[\\d+\\] kibitzes: nice line");
        peer.send("kibitz thank you");
        waitConsole("kibitzes: thank you");
        peer.send("unexamine");

        // Watching a played game with another watcher: Whisper.
        Peer black = blackAgainst(peer, peerName);
        Peer watcher = new Peer(name("Wa"));
        watcher.send("observe " + peerName);
        watcher.expect("<12> ");
        menu(R.id.optionsButton, "Watch Game");
        waitRelation("0");
        menu(R.id.actonsButton, "Whisper");
        sendMessage("white is better");
        watcher.expect(me + "\\(----\\)\\[\\d+\\] whispers: white is better");
        watcher.send("whisper agreed");
        waitConsole("whispers: agreed");
        black.send("quit");
        watcher.send("quit");
    }

    /** B6: after a game, Rematch starts a new one and Mail Last Game sends mailstored. */
    @Test
    public void rematchAndMail() throws Exception {
        startGame(true);
        AppHost.tapBoard("e2");
        AppHost.tapBoard("e4");
        peer.expect("P/e2-e4");
        peer.send("resign");
        waitRelation("-3");
        menu(R.id.actonsButton, "Mail Last Game");
        waitConsole("history mailed to " + me.toLowerCase());
        menu(R.id.actonsButton, "Rematch");
        peer.expect("Challenge: " + me);
        peer.send("accept");
        AppHost.waitFor("rematch on the board", 20, () -> "-1".equals(shown().relationToGame));
        assertEquals(peerName, shown().whiteName);
    }

    /** B7: Watch Game follows a game's moves; +/- switch between open games; Stop Observing. */
    @Test
    public void watchGames() throws Exception {
        Peer black = blackAgainst(peer, peerName);
        menu(R.id.optionsButton, "Watch Game");
        waitRelation("0");
        GameState watched = shown();
        peer.send("d2d4");
        AppHost.waitFor("observed move", 20, () -> watched.moveList.size() == 1);
        assertEquals("d2d4", watched.moveList.get(0));

        // A second open game: the user's own examined board.
        menu(R.id.actonsButton, "Examine Mode");
        waitRelation("2");
        GameState examined = shown();
        board.findViewById(R.id.gameplus).performClick();
        assertEquals(watched, shown());
        board.findViewById(R.id.gameminus).performClick();
        assertEquals(examined, shown());
        board.findViewById(R.id.gameminus).performClick();
        assertEquals(watched, shown());

        menu(R.id.actonsButton, "Stop Observing");
        AppHost.waitFor("game left", 20, () -> !DataParsing.openGames.contains(watched));
        assertEquals(examined, shown());
        black.send("quit");
    }

    /** Starts a game between two players on the server: White seeks, a new peer plays it as Black. */
    static Peer blackAgainst(Peer white, String whiteName) throws Exception {
        Peer black = new Peer(name("Bl"));
        white.send("seek 5 0 white");
        white.expect("Your seek has been posted");
        black.send("play " + whiteName);
        black.expect("<12> ");
        return black;
    }

    static void tapArrow(int arrow) {
        BoardSquaresView v = MainActivity.mySquares;
        drawBoard();
        float x = v.getArrowWidth("" + arrow) + (arrow == 3 ? 0.35f * v.squareX : v.squareX / 3f);
        AppHost.tap(v, x, v.getArrowHeight());
    }

    /** Plays moves in turn, the user's by touch as White and the peer's from its client. */
    void playAsWhite(String... moves) throws Exception {
        for (int i = 0; i < moves.length; i++) {
            if (i % 2 == 0) {
                AppHost.tapBoard(moves[i].substring(0, 2));
                AppHost.tapBoard(moves[i].substring(2));
                waitRelation("-1");
            } else {
                peer.send(moves[i]);
                waitRelation("1");
            }
        }
    }

    /** Plays the given moves, the user as White, then the peer resigns: a finished game to look back on. */
    void playedGame(String... moves) throws Exception {
        startGame(true);
        playAsWhite(moves);
        peer.send("resign");
        waitRelation("-3");
    }

    /** B8: the arrows replay an observed game locally and step the server's examined game. */
    @Test
    public void stepThroughMoves() throws Exception {
        Peer black = blackAgainst(peer, peerName);
        menu(R.id.optionsButton, "Watch Game");
        waitRelation("0");
        peer.send("e2e4");
        black.expect("P/e2-e4");
        black.send("e7e5");
        AppHost.waitFor("two moves", 20, () -> shown().moveTop == 2);
        tapArrow(2);
        assertEquals(1, shown().scrollMoveTop);
        assertEquals(0, shown().scrollBoard[28]);          // e5 empty again
        assertEquals(1, shown().scrollBoard[36]);          // white pawn on e4
        tapArrow(1);
        assertEquals(0, shown().scrollMoveTop);
        tapArrow(4);
        assertEquals(2, shown().scrollMoveTop);
        menu(R.id.actonsButton, "Stop Observing");
        black.send("quit");

        menu(R.id.actonsButton, "Examine Mode");
        waitRelation("2");
        AppHost.tapBoard("d2");
        AppHost.tapBoard("d4");
        AppHost.waitFor("examined move", 20, () -> shown().moveTop == 1);
        tapArrow(2);
        waitConsole(me + " backs up 1 move");
        AppHost.waitFor("back at the start", 20, () -> shown().moveTop == 0);
        tapArrow(3);
        AppHost.waitFor("forward again", 20, () -> shown().moveTop == 1);
        assertEquals("d2d4", shown().moveList.get(0));
    }

    /** B9: Examine Mode, UnExamine, Examine Last Game. */
    @Test
    public void examineModes() throws Exception {
        menu(R.id.actonsButton, "Examine Mode");
        waitRelation("2");
        assertTrue(menuHas(R.id.actonsButton, "UnExamine"));
        GameState scratch = shown();
        menu(R.id.actonsButton, "UnExamine");
        AppHost.waitFor("examine left", 20, () -> !DataParsing.openGames.contains(scratch));

        playedGame("e2e4", "e7e5");
        menu(R.id.actonsButton, "Examine Last Game");
        waitRelation("2");
        assertEquals(me, shown().whiteName);
        assertEquals(peerName, shown().blackName);
    }

    /** B10: My Recent Games lists the server's history; a tapped game is examined. */
    @Test
    public void recentGames() throws Exception {
        playedGame("d2d4", "d7d5");
        menu(R.id.optionsButton, "My Recent Games");
        AppHost.waitFor("history rows", 20, () -> MainActivity.mySettings.currentGameListing.size() == 3);
        android.widget.ListView list = ICSBoard.historyPopupWindow.getContentView().findViewById(R.id.ListView01);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(MainActivity.mySettings.currentGameListing.get(2).contains(peerName));
        list.performItemClick(null, 2, 2);
        waitRelation("2");
        assertEquals(me, shown().whiteName);
    }

    /** B11: a finished game goes to the log; Open Log File lists it; copy and examine it. */
    @Test
    public void gameLog() throws Exception {
        java.io.File log = new java.io.File(board.getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
        log.delete();
        playedGame("e2e4", "c7c5");
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("[White \"" + me + "\"]") && text.contains("1-0"));

        menu(R.id.optionsButton, "Open Log File");
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = window.getContentView().findViewById(R.id.pgn_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PopupMenu item = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(item).getOnMenuItemClickListener().onMenuItemClick(item.getMenu().getItem(1));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) board.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("c5"));

        window.getContentView().findViewById(R.id.mailGamesButton).performClick();
        android.content.Intent mail = shadowOf(board).getNextStartedActivity();
        assertTrue(mail.toString(), mail != null);
        android.content.Intent send = mail.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getScheme());

        shadowOf(item).getOnMenuItemClickListener().onMenuItemClick(item.getMenu().getItem(0));
        waitRelation("2");
        AppHost.waitFor("game replayed", 20, () -> shown().moveTop == 2 && me.equals(shown().whiteName));
    }

    /** B11 rule: a logged game with a pawn capture written by files only ("exd") is examined whole. */
    @Test
    public void examineLoggedGameWithFileToFileCapture() throws Exception {
        java.io.File log = new java.io.File(board.getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
        java.nio.file.Files.write(log.toPath(), "[Event \"x\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 d5 2. exd Qxd5 *\n".getBytes());
        menu(R.id.optionsButton, "Open Log File");
        android.widget.ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pgn_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PopupMenu item = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(item).getOnMenuItemClickListener().onMenuItemClick(item.getMenu().getItem(0));
        AppHost.waitFor("game replayed", 20, () -> shown().moveTop == 4);
        assertEquals(11, shown().board[27]);                  // Black's queen on d5
    }

    /** B2: the seek graph draws the peer's seek; a double tap plays it and the game starts. */
    @Test
    public void seekGraph() throws Exception {
        peer.send("seek 5 0");
        peer.expect("Your seek has been posted");
        menu(R.id.optionsButton, "Seek Graph");
        AppHost.waitFor("seek in the graph", 20, () -> count(MainActivity.mySettings.seekViewData) == 1);
        android.widget.PopupWindow window = ICSBoard.seekGraphWindow;
        AppHost.openTab(MainActivity.CONSOLE_TAB);            // the board pauses and resumes with the graph open
        AppHost.openTab(MainActivity.BOARD_TAB);
        menu(R.id.optionsButton, "Seek Graph");               // no second graph over the first
        assertSame(window, ICSBoard.seekGraphWindow);
        SeekViewAndroid graph = ICSBoard.graph;
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 700);
        graph.draw(new Canvas(Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888)));
        // The peer's 5 0 seek is a blitz seek of rating 0: a circle on the bottom row, tapped at its drawn centre.
        seekGraphData d = MainActivity.mySettings.seekViewData;
        int i = 0;
        while (d.blitzGrid[i] == null) i++;
        assertEquals("bottom row", 0, i / d.blitzW);
        int[] at = {graph.blitzBaseX + i * graph.blitzSeekW + graph.blitzSeekW / 2, graph.baseHeightBottom};
        AppHost.tap(graph, at[0], at[1]);
        assertTrue(graph.seekText.startsWith(peerName));
        AppHost.tap(graph, at[0], at[1]);
        AppHost.waitFor("game from the graph", 20, () -> "-1".equals(shown().relationToGame));
        assertEquals(peerName, shown().whiteName);
        AppHost.waitFor("seek removed", 20, () -> count(MainActivity.mySettings.seekViewData) == 0);
    }

    static int count(seekGraphData d) {
        int n = 0;
        for (seekInfo[] grid : new seekInfo[][]{d.bulletGrid, d.blitzGrid, d.standardGrid})
            for (seekInfo s : grid) if (s != null) n++;
        return n;
    }

    /** B13: the landscape board has an input; typed commands go out and the game console shows replies. */
    @Test
    public void landscapeBoard() throws Exception {
        startGame(true);
        RuntimeEnvironment.setQualifiers("+land");
        // The window takes its landscape size, then the activity hears of the change.
        View decor = MainActivity.myActivity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), decor.getHeight()), h = Math.min(decor.getWidth(), decor.getHeight());
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        AppHost.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppHost.idle();
        EditText input = board.findViewById(R.id.input);
        assertTrue("landscape layout", input != null);
        input.append("say hello\n");
        peer.expect(me + "\\[\\d+\\] says: hello");
        assertEquals("", input.getText().toString());
        peer.send("say hi there");
        waitConsole("says: hi there");
    }

    // ---------------------------------------------------------------- parser rules

    static final String START = "rnbqkbnr pppppppp -------- -------- -------- -------- PPPPPPPP RNBQKBNR";
    static final String AFTER_E4 = "rnbqkbnr pppppppp -------- -------- ----P--- -------- PPPP-PPP RNBQKBNR";

    static String s12(String board, String side, int num, String rel, int moveNo, String verbose, String pretty) {
        return "<12> " + board + " " + side + " -1 1 1 1 1 0 " + num + " Wname Bname " + rel + " 5 0 39 39 300 290 "
                + moveNo + " " + verbose + " (0:00) " + pretty + " 0 1 0\n";
    }

    static void parse(String text) {
        MainActivity.icsParser.getData(text);
        AppHost.idle();
    }

    static GameState game(String num) {
        for (GameState g : DataParsing.openGames) if (g.gameNumber.equals(num)) return g;
        return null;
    }

    /** Board lines go to the game of their number; a repeated line is no new move. */
    @Test
    public void style12RoutingAndRefresh() {
        parse(s12(START, "W", 71, "0", 1, "none", "none"));
        parse(s12(START, "W", 72, "0", 1, "none", "none"));
        assertEquals(2, DataParsing.openGames.size());
        parse(s12(AFTER_E4, "B", 72, "0", 1, "P/e2-e4", "e4"));
        assertEquals(0, game("71").moveList.size());
        assertEquals(1, game("72").moveList.size());
        assertEquals(1, game("72").board[36]);
        parse(s12(AFTER_E4, "B", 72, "0", 1, "P/e2-e4", "e4"));
        assertEquals(1, game("72").moveList.size());
        assertEquals("1", game("72").clockRunning);
        assertEquals(290000f, game("72").runningClockMs, 1f);
        // Taken back: the move leaves the list.
        parse(s12(START, "W", 72, "0", 1, "none", "none"));
        assertEquals(0, game("72").moveList.size());
    }

    /** A game first seen mid-game replays from that board, with Black's castle and the promoted piece, as the engine gets them. */
    @Test
    public void replayFromTheFirstBoardSeen() {
        parse(s12("r---k--r -P---ppp -------- -------- -------- -------- -----PPP ------K-", "B", 81, "0", 30, "K/f1-g1", "Kg1"));
        parse(s12("r----rk- -P---ppp -------- -------- -------- -------- -----PPP ------K-", "W", 81, "0", 31, "o-o", "O-O"));
        parse(s12("N----rk- -----ppp -------- -------- -------- -------- -----PPP ------K-", "B", 81, "0", 31, "P/b7-a8=N", "bxa8=N"));
        GameState g = game("81");
        assertEquals("[o-o, b7a8=N]", g.moveList.toString());
        g.scrollMoveTop = 2;
        g.loadScrollBoard();
        assertEquals(2, g.scrollBoard[0]);                 // the knight on a8
        assertEquals(10, g.scrollBoard[5]);                // Black castled: rook f8, king g8
        assertEquals(12, g.scrollBoard[6]);
        ICSBoard.engineQueue.clear();
        g.updateEngine();                                  // the game on the board, watched
        assertEquals("stop\nstop\nposition fen r3k2r/1P3ppp/8/8/8/8/5PPP/6K1 b KQkq - 0 moves e8g8 b7a8n\ngo infinite\n", ICSBoard.engineQueue.poll());
    }

    /** A played game's end: result kept, clock stopped, out of play, saved once; an observed one is not saved. */
    @Test
    public void gameEndTakesGameOutOfPlay() throws Exception {
        java.io.File log = new java.io.File(board.getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
        log.delete();
        parse("{Game 73 (Wname vs. Bname) Creating unrated blitz match.}\n" + s12(START, "W", 73, "1", 1, "none", "none"));
        parse(s12(START, "W", 74, "0", 1, "none", "none"));
        assertTrue(ICSBoard.amPlayingAnyGame());
        parse("{Game 74 (Wname vs. Bname) Wname resigns} 0-1\n");
        assertFalse(log.exists());
        parse("{Game 73 (Wname vs. Bname) Bname resigns} 1-0\n{Game 73 (Wname vs. Bname) Bname resigns} 1-0\n");
        GameState g = game("73");
        assertEquals("-3", g.relationToGame);
        assertEquals("1-0", g.pgnResult);
        assertEquals("0", g.clockRunning);
        assertFalse(ICSBoard.amPlayingAnyGame());
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()));
        assertEquals(text.indexOf("[Result"), text.lastIndexOf("[Result"));
    }

    /** Seek lines add, replace, remove and clear seeks in the graph data. */
    @Test
    public void seekLines() {
        parse("<sc>\n<s> 5 w=Alpha ti=00 rt=1500 t=5 i=0 r=r tp=blitz c=? rr=0-9999 a=t f=f\n"
                + "<s> 6 w=Beta ti=02 rt=1800 t=1 i=0 r=u tp=lightning c=W rr=0-9999 a=t f=f\n");
        seekGraphData d = MainActivity.mySettings.seekViewData;
        assertEquals(2, count(d));
        assertTrue(d.bulletGrid[2 + 18 * d.bulletW].computer);
        assertEquals("r", d.blitzGrid[2 + 15 * d.blitzW].rated);
        parse("<sr> 5\n");
        assertEquals(1, count(d));
        parse("<sc>\n");
        assertEquals(0, count(d));
    }

    /** History answer: header rows carry "none", game rows an examine command. */
    @Test
    public void historyRows() {
        MainActivity.mySettings.currentGameListing.clear();
        MainActivity.mySettings.currentGameCommands.clear();
        parse("History for Alpha:\n                  Opponent      Type         ECO End Date\n"
                + " 0: + ---- W ---- Beta          [ bu  5   0] A00 Res Mon Jan 01 10:00 UTC 2024\n"
                + "12: = ---- B ---- Gamma         [ bu  5   0] A00 Agr Mon Jan 01 11:00 UTC 2024\n\nfics% ");
        assertEquals(4, MainActivity.mySettings.currentGameListing.size());
        assertEquals("none", MainActivity.mySettings.currentGameCommands.get(1));
        assertEquals("$examine Alpha 0", MainActivity.mySettings.currentGameCommands.get(2));
        assertEquals("$examine Alpha 12", MainActivity.mySettings.currentGameCommands.get(3));
    }
}
