/*
 * Drives the Settings tab under Robolectric and checks that each choice takes effect. The checks
 * cover board drawing, console font sizes, game-console filters, chat time stamps, sounds, premove
 * and auto-queen, and whether settings survive a restart. Most tests pass FICS-style text straight
 * to MainActivity.icsParser; one plays a real game over localhost against a Peer socket client.
 * The tests then read views, pixels of drawn bitmaps and the data sources opened by shadowed media
 * players. Helpers build style-12 position lines, map square names to pixel positions on
 * BoardSquaresView and tap squares with touch events. The static gameNumber gives fed games fresh
 * numbers within the class.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab jobs G1-G4 and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * Shared by the tests in this class and only ever increased. The short style12 overload and
     * several tests take ++gameNumber, so the most recent game fed through that overload is
     * gameNumber itself.
     */
    private static int gameNumber = 100;

    /** G1: piece set, board colours, tiles, application colour, coordinates and move arrows show on the board. */
    @Test
    public void boardLookFollowsTheChoices() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        select(settings, R.id.boardSpinner, 3);        // Gray
        select(settings, R.id.applicationSpinner, 6);  // Black
        select(settings, R.id.piecesSpinner, 4);       // Alpha
        setToggle(settings, R.id.movearrow, true);
        setToggle(settings, R.id.coordinatesToggle, false);
        // Feeds a position after e2-e4 with black to move and relation -1. This gives the board a
        // last move for the arrow check and a white king on e1 for the piece check.
        feed(style12("rnbqkbnr pppppppp -------- -------- ----P--- -------- PPPP-PPP RNBQKBNR", "B", "-1", "P/e2-e4", "e4"));
        AppHost.openTab(MainActivity.BOARD_TAB);
        BoardSquaresView board = MainActivity.mySquares;
        Bitmap shot = draw();
        // The top-left pixel lies in the application background, which must now be the Black
        // choice made above.
        assertEquals(Color.BLACK, shot.getPixel(1, 1));
        assertEquals(Color.parseColor("#F0F0F0"), centre(shot, "a4"));
        assertEquals(Color.parseColor("#969696"), centre(shot, "b4"));
        assertTrue(isRed(arrowBand(shot, "e3")));   // the arrow e2-e4 crosses e3
        assertPieceFromSet(shot, "e1", 5, 6);          // white king of the Alpha set
        // These values are saved so the later check can show that turning coordinates on moves the
        // board or shrinks its squares.
        int plainX = board.boardX, plainSquare = board.squareX;

        settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        select(settings, R.id.boardSpinner, 11);       // Wood: tile 3
        setToggle(settings, R.id.movearrow, false);
        setToggle(settings, R.id.coordinatesToggle, true);
        AppHost.openTab(MainActivity.BOARD_TAB);
        shot = draw();
        assertTrue(board.boardX != plainX || board.squareX < plainSquare);
        assertFalse(isRed(arrowBand(shot, "e3")));
        // b4 is a dark square. A pixel 3 px in from its corner must equal the same pixel of dark
        // tile 3, which shows that Wood draws the tile image rather than a flat colour.
        int[] at = corner(board, "b4");
        Bitmap tile = BoardSquaresView.darksizedbitmap[3];
        assertEquals(tile.getPixel(3, 3), shot.getPixel(at[0] + 3, at[1] + 3));

        // Without ++, gameNumber names the game the short style12 call opened above, so this line
        // ends that game.
        feed("{Game " + gameNumber + " (Me vs. You) You resigns} 1-0\n");   // the computer is not played during a game
        int[] alpha = whiteKingPixels();
        select(AppHost.openTab(MainActivity.SETTINGS_TAB), R.id.piecesSpinner, 0);   // Fantasy
        int[] fantasy = whiteKingPixels();
        // Index 0, 1 and 2 are the Board, Explorer and computer boards; each must change when the
        // piece set changes.
        for (int i = 0; i < 3; i++) {
            assertTrue("board " + i, alpha[i] != fantasy[i]);
        }
    }

    /** G2: font sizes reach the consoles on the tab switch; the analysis shows the chosen number of lines. */
    @Test
    public void fontSizesAndAnalysisLines() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        ((SeekBar) settings.findViewById(R.id.fontSeekBar)).setProgress(10);
        ((SeekBar) settings.findViewById(R.id.analysisFontSeekBar)).setProgress(0);   // the bar stops at 7
        // The labels pad sizes to two digits, so 7 reads as 07.
        assertEquals("Font size 10", text(settings, R.id.fontSizeLabel));
        assertEquals("Analysis Font size 07", text(settings, R.id.analysisFontSizeLabel));
        // Position 2 of the lines spinner is checked below as three engine lines: "3) " present
        // and "4) " absent.
        select(settings, R.id.analysisLines, 2);

        // Games left open by earlier tests end, so the board shows no game in play and offers analysis.
        for (GameState open : new ArrayList<>(DataParsing.openGames)) {
            // The loop iterates over a copy, so each result line can change openGames while the
            // loop runs.
            feed("{Game " + open.gameNumber + " (" + open.whiteName + " vs. " + open.blackName + ") Someone resigns} 1-0\n");
        }
        // switchTab is used rather than openTab, so the tab listener's delayed work has run before
        // the text sizes are read.
        Activity board = switchTab(MainActivity.BOARD_TAB);
        // getTextSize returns pixels, so the chosen sizes go through sp with the display metrics
        // and are compared within 0.01.
        assertEquals(sp(10), ((TextView) board.findViewById(R.id.game_console)).getTextSize(), 0.01);
        assertEquals(sp(7), ((TextView) board.findViewById(R.id.stockfish_console)).getTextSize(), 0.01);
        Activity console = switchTab(MainActivity.CONSOLE_TAB);
        assertEquals(sp(10), ((TextView) console.findViewById(R.id.tv)).getTextSize(), 0.01);

        board = switchTab(MainActivity.BOARD_TAB);
        Button engine = board.findViewById(R.id.stockfish);
        engine.performClick();
        TextView analysis = board.findViewById(R.id.stockfish_console);
        // The engine output arrives over time, so this polls for a third numbered line rather than
        // waiting a fixed time.
        AppHost.waitFor("three engine lines", 30, () -> analysis.getText().toString().contains("3) "));
        assertFalse(analysis.getText().toString().contains("4) "));
        engine.performClick();
    }

    /** G3: console filters, chat time stamps and sound switches as set in the Settings tab. */
    @Test
    public void consoleFiltersStampsAndSounds() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.tellsInGameSwitch, true);
        setToggle(settings, R.id.notifyInGameSwitch, true);
        setToggle(settings, R.id.channelsInGameSwitch, false);
        setToggle(settings, R.id.timestampChatSwitch, false);
        setToggle(settings, R.id.othersounds, true);
        Activity board = AppHost.openTab(MainActivity.BOARD_TAB);
        // Three lines arrive at once: a tell, an arrival notification and channel 50 text. With
        // channels off in game, only the channel text stays out of the game console, and only the
        // tell sounds because other sounds are on.
        List<String> played = sounds(() -> feed("Alice tells you: hello there\n"
                + "Notification: Bob has arrived.\nCarl(50): channel text\n"));
        String game = text(board, R.id.game_console);
        assertTrue(game, game.contains("*Alice tells you: hello there"));
        assertTrue(game, game.contains("Notification: Bob has arrived."));
        assertFalse(game, game.contains("channel text"));
        assertEquals(List.of("tell"), played);
    }

    /** G3 rules: each game-console filter hides only its own kind of line; other lines always show. */
    @Test
    public void gameConsoleFilterBranches() throws Exception {
        AppHost.start();
        Activity board = AppHost.openTab(MainActivity.BOARD_TAB);
        // One line of each kind: tell, say, notification, shout, channel, channel with a title,
        // and kibitz. Says and kibitzes have no switch of their own.
        String lines = "Ann tells you: t1\nAnn says: s1\nNotification: n1 has arrived.\nBen shouts: h1\nBen(7): c1\nBen(TD)(7): q1\nBen[12] kibitzes: k1\n";
        setFilters(false);
        feed(lines);
        String off = text(board, R.id.game_console);
        // All three switches are turned on after the lines arrived; the checks below expect the
        // hidden lines to appear once the console is shown again.
        setFilters(true);
        AppHost.openTab(MainActivity.BOARD_TAB);
        // The empty line gives the console a new update after the filters change; no new text is
        // added.
        feed("\n");
        String on = text(board, R.id.game_console);
        for (String hidden : new String[]{"t1", "n1", "h1", "c1"}) {
            assertFalse(hidden, off.contains(hidden));
            assertTrue(hidden, on.contains(hidden));
        }
        for (String always : new String[]{"s1", "k1"}) {
            assertTrue(always, off.contains(always));
        }
    }

    /** G3 rules: time stamps on chat lines only while the switch is on; notifications never get one. */
    @Test
    public void chatTimeStamps() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.timestampChatSwitch, true);
        // With stamps on, the tell and the channel line must get an [hh:mm] prefix, but the
        // notification must not.
        feed("Dan tells you: stamped\nDan(4): chan stamped\nNotification: Dan has arrived.\n");
        setToggle(settings, R.id.timestampChatSwitch, false);
        feed("Dan tells you: plain\n");
        Activity console = AppHost.openTab(MainActivity.CONSOLE_TAB);
        String shown = text(console, R.id.tv);
        assertTrue(shown, shown.matches("(?s).*\\[\\d\\d:\\d\\d\\] Dan tells you: stamped.*"));
        assertTrue(shown, shown.matches("(?s).*\\[\\d\\d:\\d\\d\\] Dan\\(4\\): chan stamped.*"));
        // The newline directly before the text shows that no stamp sits at the start of that line.
        assertTrue(shown, shown.contains("\nNotification: Dan has arrived."));
        // Sent after stamps were switched off, so this tell must also start right after a newline.
        assertTrue(shown, shown.contains("\nDan tells you: plain"));
    }

    /** G3 rules: game sounds for one's own games, observe sounds for watched ones, other sounds for tells. */
    @Test
    public void soundSwitches() throws Exception {
        // Each MediaPlayer the app creates is recorded, so the end of the test can check that
        // every one but the last was released.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.gamesounds, true);
        setToggle(settings, R.id.observesounds, false);
        setToggle(settings, R.id.othersounds, false);
        String start = "rnbqkbnr pppppppp -------- -------- -------- -------- PPPPPPPP RNBQKBNR";
        String after = "rnbqkbnr pppppppp -------- -------- ----P--- -------- PPPP-PPP RNBQKBNR";
        // In the style-12 lines below, relation 1 or -1 marks the user's own game and 0 a watched
        // one.
        int mine = ++gameNumber;
        // With game sounds on, a Creating line plays the game-start sound.
        assertEquals(List.of("gamestart"), sounds(() -> feed("Creating: Me (1500) You (1500) unrated blitz 5 0\n")));
        feed(style12(mine, start, "W", "1", "none", "none", 1));
        assertEquals(List.of("move"), sounds(() -> feed(style12(mine, after, "B", "-1", "P/e2-e4", "e4", 1))));
        // Other sounds are off, so this tell must stay silent.
        assertEquals(List.of(), sounds(() -> feed("Eve tells you: quiet\n")));
        int watched = ++gameNumber;
        feed(style12(watched, start, "W", "0", "none", "none", 1));
        // Observe sounds are off, so neither this move nor the end of the watched game makes a
        // sound.
        assertEquals(List.of(), sounds(() -> feed(style12(watched, after, "B", "0", "P/e2-e4", "e4", 1))));
        assertEquals(List.of(), sounds(() -> feed("{Game " + watched + " (Me vs. You) You resigns} 1-0\n")));

        setToggle(settings, R.id.gamesounds, false);
        setToggle(settings, R.id.observesounds, true);
        setToggle(settings, R.id.othersounds, true);
        int other = ++gameNumber;
        feed(style12(other, start, "W", "0", "none", "none", 1));
        // The switches are now reversed: the watched game's end sounds, the user's own game's end
        // does not, and tells sound again.
        assertEquals(List.of("gameend"), sounds(() -> feed("{Game " + other + " (A vs. B) B resigns} 1-0\n")));
        assertEquals(List.of(), sounds(() -> feed("{Game " + mine + " (Me vs. You) You resigns} 1-0\n")));
        assertEquals(List.of("tell"), sounds(() -> feed("Eve tells you: loud\n")));
        // The last player is skipped because it belongs to the final tell.
        for (MediaPlayer player : players.subList(0, players.size() - 1)) {   // each released for the next
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** G3: with premove and auto-queen on, a promotion tapped during the opponent's move goes out as a queen when the turn comes. */
    @Test
    public void premoveAndAutoQueenInAGame() throws Exception {
        // Creating the peer starts the socket server on port 5000 if needed and logs in as
        // Opponent with style 12 set, all before the app connects.
        Peer peer = new Peer("Opponent");
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.premove, true);
        setToggle(settings, R.id.autoqueen, true);
        Activity connect = AppHost.openTab(MainActivity.CONNECT_TAB);
        ((RadioButton) connect.findViewById(R.id.radioCustom)).setChecked(true);
        ((EditText) connect.findViewById(R.id.custominput)).setText("localhost");
        connect.findViewById(R.id.guestConBtnButton).performClick();
        AppHost.waitFor("guest login", 20, () -> MainActivity.mySettings.whoAmI.startsWith("Guest"));
        // The peer challenges the guest and takes black, so the app plays white and moves first.
        peer.send("match " + MainActivity.mySettings.whoAmI + " 5 0 black");
        Activity console = AppHost.openTab(MainActivity.CONSOLE_TAB);
        AppHost.waitFor("challenge", 20, () -> text(console, R.id.tv).contains("Challenge:"));
        ((EditText) console.findViewById(R.id.input)).setText("accept\n");
        // Relation "1" means it is the app's move, which the first tap needs.
        AppHost.waitFor("game on the board", 20, () -> BoardSquaresView.mygame != null
                && BoardSquaresView.mygame.blackName.equals("Opponent") && BoardSquaresView.mygame.relationToGame.equals("1"));
        AppHost.openTab(MainActivity.BOARD_TAB);
        // Each row holds the app's from and to squares and then the peer's reply in coordinate
        // form. The white pawn goes e4, takes d5 and takes c6 while black replies d5, c6 and Nf6.
        String[][] moves = {{"e2", "e4", "d7d5"}, {"e4", "d5", "c7c6"}, {"d5", "c6", "g8f6"}};
        for (String[] move : moves) {
            play(move[0], move[1]);
            peer.expect("<12> .*/" + move[0] + "-" + move[1] + " ");
            peer.send(move[2]);
            // The last two characters of the reply name its target square. The next tap waits
            // until that square is filled and the turn is back, so it does not act on a stale
            // board.
            int reached = index(move[2].substring(2));
            AppHost.waitFor("my turn", 20, () -> BoardSquaresView.mygame.relationToGame.equals("1")
                    && BoardSquaresView.mygame.board[reached] != 0);
        }
        // c6 takes b7, which leaves the pawn one step from a8 with black to move.
        play("c6", "b7");
        peer.expect("<12> .*c6-b7");
        AppHost.waitFor("opponent's turn", 20, () -> BoardSquaresView.mygame.relationToGame.equals("-1"));
        // Tapped while it is the opponent's move, so this becomes a premove; with auto-queen on,
        // no picker opens.
        play("b7", "a8");
        assertFalse(MainActivity.mySquares.promotionShowing);
        // Once the peer moves, the stored premove is sent, and the peer's board line must show it
        // as a queen promotion on a8.
        peer.send("b8d7");
        peer.expect("<12> .* P/b7-a8=Q ");
    }

    /** G3 rules: auto-queen off opens the promotion picker; premove off ignores taps during the opponent's move. */
    @Test
    public void autoQueenOffAndPremoveOff() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.autoqueen, false);
        setToggle(settings, R.id.premove, false);
        // White pawns stand on a2 and b7 and a black rook on a8, so a2-a4 is an ordinary move and
        // b7-a8 a promotion with capture.
        String ranks = "r---k--- -P------ -------- -------- -------- -------- P------- ----K---";
        // Black to move with relation -1, so every tap below comes during the opponent's move.
        feed(style12(++gameNumber, ranks, "B", "-1", "none", "none", 30));
        AppHost.openTab(MainActivity.BOARD_TAB);
        play("a2", "a4");
        // With premove off, both taps are ignored: no premove is stored and no from square stays
        // selected.
        assertEquals("", BoardSquaresView.mygame.premoveMade);
        assertEquals(-1, MainActivity.mySquares.from);

        setToggle(AppHost.openTab(MainActivity.SETTINGS_TAB), R.id.premove, true);
        AppHost.openTab(MainActivity.BOARD_TAB);
        play("a2", "a4");
        assertEquals("$a2a4", BoardSquaresView.mygame.premoveMade);

        // A new game number with white to move and relation 1 makes it the app's turn, so the
        // promotion tap plays at once; with auto-queen off, the picker must show.
        feed(style12(++gameNumber, ranks, "W", "1", "none", "none", 30));
        play("b7", "a8");
        assertTrue(MainActivity.mySquares.promotionShowing);
    }

    /** G4: every setting is still set after the app is started again. */
    @Test
    public void settingsKeptAcrossStarts() throws Exception {
        AppHost.start();
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        ((SeekBar) settings.findViewById(R.id.fontSeekBar)).setProgress(11);
        ((SeekBar) settings.findViewById(R.id.analysisFontSeekBar)).setProgress(9);
        // Every spinner position chosen here must read the same after the restart.
        int[] spinners = {R.id.boardSpinner, R.id.applicationSpinner, R.id.piecesSpinner, R.id.analysisLines};
        int[] choices = {2, 1, 1, 3};
        for (int i = 0; i < spinners.length; i++) {
            select(settings, spinners[i], choices[i]);
        }
        int[] toggles = {R.id.timestampChatSwitch, R.id.tellsInGameSwitch, R.id.notifyInGameSwitch, R.id.channelsInGameSwitch,
                R.id.gamesounds, R.id.observesounds, R.id.othersounds, R.id.autoqueen, R.id.premove, R.id.movearrow, R.id.coordinatesToggle};
        boolean[] before = new boolean[toggles.length];
        // Each toggle is flipped from whatever state it had, so the test holds from any start;
        // after the restart each must read the opposite of its saved state.
        for (int i = 0; i < toggles.length; i++) {
            ToggleButton toggle = settings.findViewById(toggles[i]);
            before[i] = toggle.isChecked();
            toggle.performClick();
        }

        // The restart must bring back every value set above, checked against the arrays kept in
        // this test.
        AppHost.newProcess();
        AppHost.start();
        settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        assertEquals(11, ((SeekBar) settings.findViewById(R.id.fontSeekBar)).getProgress());
        assertEquals(9, ((SeekBar) settings.findViewById(R.id.analysisFontSeekBar)).getProgress());
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(choices[i], ((Spinner) settings.findViewById(spinners[i])).getSelectedItemPosition());
        }
        for (int i = 0; i < toggles.length; i++) {
            assertEquals("toggle " + i, !before[i], ((ToggleButton) settings.findViewById(toggles[i])).isChecked());
        }
        // The dark square colour is checked on the settings object itself, not only on the
        // spinner, after the board choice at position 2.
        assertEquals(Color.parseColor("#A584C6"), MainActivity.mySettings.darkSquareColor);
    }

    // ------------------------------------------------------------------ helpers

    private static void setFilters(boolean on) {
        // The Settings tab is left shown, so callers open the Board tab again before reading it.
        Activity settings = AppHost.openTab(MainActivity.SETTINGS_TAB);
        setToggle(settings, R.id.tellsInGameSwitch, on);
        setToggle(settings, R.id.notifyInGameSwitch, on);
        setToggle(settings, R.id.channelsInGameSwitch, on);
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Runs pending main-thread work, so the selection listener's effect is in place before the
        // caller continues.
        AppHost.idle();
    }

    private static void setToggle(Activity activity, int id, boolean on) {
        ToggleButton toggle = activity.findViewById(id);
        // Clicks only when the state differs, because the click is what runs the toggle's
        // listener; setChecked alone would not fire an OnClickListener.
        if (toggle.isChecked() != on) {
            toggle.performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Switches tab and lets the tab listener's delayed work run. */
    private static Activity switchTab(int tab) {
        Activity shown = AppHost.openTab(tab);
        // Moves the main looper's clock forward 100 ms, so work posted with a delay up to that
        // runs before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown;
    }

    private static float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                MainActivity.getAppContext().getResources().getDisplayMetrics());
    }

    private static void feed(String serverText) {
        // Passes the text to the parser as if it had come from the server, with no socket
        // involved.
        MainActivity.icsParser.getData(serverText);
        AppHost.idle();
    }

    /**
     * Takes a fresh game number each time and uses move number 1.
     */
    private static String style12(String ranks, String side, String relation, String verbose, String pretty) {
        return style12(++gameNumber, ranks, side, relation, verbose, pretty, 1);
    }

    private static String style12(int number, String ranks, String side, String relation, String verbose, String pretty, int moveNo) {
        // Style-12 fields in order: eight ranks, side to move, no double-push file, no castling
        // rights, a zero fifty-move count, game number, players Me and You, relation, 5 0 clock,
        // 39 material each, 300 s each, move number, verbose move, time taken, pretty move, then
        // flip 0, clock running 1 and lag 0.
        return "<12> " + ranks + " " + side + " -1 0 0 0 0 0 " + number + " Me You " + relation
                + " 5 0 39 39 300 300 " + moveNo + " " + verbose + " (0:00) " + pretty + " 0 1 0\n";
    }

    /** The names of the sounds the app plays while the action runs, as Robolectric's media player sees them. */
    private static List<String> sounds(Runnable action) throws Exception {
        // Records every data source a player opens; returning a MediaInfo gives the shadow player
        // media info for any source.
        List<DataSource> opened = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        action.run();
        // Sounds play on SoundThread threads, so waiting until none is alive lets every source for
        // the action be opened before the list is read.
        AppHost.waitFor("sound threads", 10, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof MainActivity.SoundThread && t.isAlive()));
        String[] names = {"move", "gamestart", "gameend", "tell", "buzzer"};
        int[] raw = {R.raw.move_hit_hurt, R.raw.ios_game_start, R.raw.ios_game_end, R.raw.ios_tell, R.raw.buzzer};
        List<String> played = new ArrayList<>();
        // Each opened source is matched against android.resource URIs of the five raw files. The
        // names come out in opening order, and sources matching none of them are dropped.
        for (DataSource source : opened) {
            for (int i = 0; i < names.length; i++) {
                String uri = "android.resource://" + MainActivity.getAppContext().getPackageName() + "/" + raw[i];
                if (source.equals(DataSource.toDataSource(uri))) {
                    played.add(names[i]);
                }
            }
        }
        return played;
    }

    private static Bitmap draw() {
        BoardSquaresView board = MainActivity.mySquares;
        Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(shot));
        board.draw(new Canvas(shot));   // the background colour is set during a draw
        return shot;
    }

    private static Bitmap shot(android.view.View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The centre pixel of e1, the white king's square, on the Board, Explorer and computer boards. */
    private static int[] whiteKingPixels() {
        AppHost.openTab(MainActivity.BOARD_TAB);
        int board = centre(draw(), "e1");
        AppHost.openTab(MainActivity.EXPLORE_TAB);
        OpeningsBoardSquareView explorer = MainActivity.openingMySquares;
        // The x offset is 4.5 squares and the y offset 7.5 squares, the centre of e1 with white at
        // the bottom; integer division rounds each offset down.
        int opening = shot(explorer).getPixel(explorer.boardX + explorer.squareX * 9 / 2, explorer.boardY + explorer.squareY * 15 / 2);
        Activity connect = AppHost.openTab(MainActivity.CONNECT_TAB);
        // The computer board is opened only when it is missing or detached, so repeated calls do
        // not click Play Computer again.
        if (ICSConnect.pulsarView == null || ICSConnect.pulsarView.getParent() == null) {
            connect.findViewById(R.id.playComputer).performClick();
            AppHost.idle();
        }
        PulsarBoardSquaresView computer = ICSConnect.pulsarView;
        // Uses that game's own square index, so e1 % 8 and e1 / 8 give the column and row of its
        // layout.
        int e1 = computer.mygame.getSquareFromMove("e1");
        Bitmap screen = shot(computer);
        return new int[]{board, opening, screen.getPixel(computer.boardX + (e1 % 8) * computer.squareX + computer.squareX / 2,
                computer.boardY + (e1 / 8) * computer.squareY + computer.squareY / 2)};
    }

    /** Top-left corner of a square (white at the bottom). */
    private static int[] corner(BoardSquaresView board, String square) {
        int column = square.charAt(0) - 'a';
        // Rows count down from rank 8, so a8 is column 0, row 0 and h1 is column 7, row 7.
        int row = '8' - square.charAt(1);
        // When flipType is "1", both column and row are mirrored.
        if (BoardSquaresView.mygame.flipType.equals("1")) {
            column = 7 - column;
            row = 7 - row;
        }
        // The row step also uses squareX, so squares are taken to be square.
        return new int[]{board.boardX + board.squareX * column, board.boardY + board.squareX * row};
    }

    private static int centre(Bitmap shot, String square) {
        int[] at = corner(MainActivity.mySquares, square);
        int half = MainActivity.mySquares.squareX / 2;
        return shot.getPixel(at[0] + half, at[1] + half);
    }

    /** A pixel inside the band of lines that makes a move arrow through the square's centre. */
    private static int arrowBand(Bitmap shot, String square) {
        int[] at = corner(MainActivity.mySquares, square);
        int size = MainActivity.mySquares.squareX;
        // One twentieth of a square right of the centre, inside the band a vertical arrow such as
        // e2-e4 draws.
        return shot.getPixel(at[0] + size / 2 + size / 20, at[1] + size / 2);
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    /** Some opaque pixel of the piece image of the given set (1-based) is drawn on the square. */
    private static void assertPieceFromSet(Bitmap shot, String square, int set, int piece) {
        // Set and piece are 1-based: set 5, piece 6 reads mysizedpieces[4][5].
        Bitmap image = BoardSquaresView.mysizedpieces[set - 1][piece - 1];
        int[] at = corner(MainActivity.mySquares, square);
        int matched = 0, opaque = 0;
        // Every third pixel is sampled in both directions; the piece is expected 2 px in from the
        // square's corner.
        for (int y = 0; y < image.getHeight(); y += 3) {
            for (int x = 0; x < image.getWidth(); x += 3) {
                if (Color.alpha(image.getPixel(x, y)) == 255) {
                    opaque++;
                    if (image.getPixel(x, y) == shot.getPixel(at[0] + 2 + x, at[1] + 2 + y)) {
                        matched++;
                    }
                }
            }
        }
        // Every sampled opaque pixel must match, and at least one must exist, so an empty image
        // cannot pass.
        assertTrue(opaque > 0 && matched == opaque);
    }

    private static void tap(String square) {
        BoardSquaresView board = MainActivity.mySquares;
        // Draws first, so the offsets read below match what was drawn.
        draw();
        int[] at = corner(board, square);
        float half = board.squareX / 2f;
        // Sends a single ACTION_DOWN at the square's centre with no matching up event.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + half, at[1] + half, 0));
        AppHost.idle();
    }

    /** Index into GameState.board: a8 = 0, h1 = 63. */
    private static int index(String square) {
        // For example, e4 gives (8 - 4) * 8 + 4 = 36.
        return ('8' - square.charAt(1)) * 8 + (square.charAt(0) - 'a');
    }

    private static void play(String from, String to) {
        // The first tap selects the from square and the second chooses the target.
        tap(from);
        tap(to);
    }
}


