/*
 * Runs the board screen of a chess server client. It places the shared board view
 * `MainActivity.mySquares` into a portrait or landscape layout and wires a game console, an engine
 * analysis console and two popup menus. Most menu actions queue text commands on
 * `MainActivity.sendQueueConsole`, prefixed with "$" in fics mode or "multi " otherwise. Stockfish
 * analysis runs on a `runningengine` thread that is started and stopped through `engine_showing`
 * and `engineQueue`. Saved PGN logs can be listed, copied, mailed or replayed to the server as an
 * examined game. The static `popupShowing` flag lets only one popup open at a time, and `onCreate`
 * must set `myBoard` before `onResume` measures the screen through it.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most state is static so that helper classes such as `SeekGameClass` and `SendMessageClass` can
 * reach it. `myBoard` always points at the most recently created instance.
 */
public class ICSBoard extends Activity {

    /**
     * The seek graph view inside `seekGraphWindow`. It is cleared together with the window in
     * `dismissSeekGraph` and when the activity is left by the back key.
     */
    static SeekViewAndroid graph;
    /**
     * Guard that every popup opener checks before it builds a window. Openers set it, and
     * `dismissGameList`, `dismissSeekGraph` and the PGN list's own buttons clear it.
     * `openPgnGameList` only reads it.
     */
    static boolean popupShowing = false;
   
    /**
     * The last screen size read by `setupOrientatoin`, taken from the decor view's measured size
     * or from the display size.
     */
    static int myWidth = 0;
    static int myHeight = 0;
    /**
     * The parsed PGN log currently listed. It is replaced by `OpenLogFile` or `OpenPulsarLogFile`,
     * and the list popup, `getPgnFromGame` and `loadPgnGameScratch` index into its `gameList`.
     */
    PulsarPgnFileClass myFile;

    /**
     * Ids for items in the options and actions popup menus. The click listener of each menu
     * switches on these values, so they must stay distinct. The PGN item menu uses its own literal
     * ids 1 and 2 in a separate listener.
     */
    final int CHOICE_OBSERVE_ID			   = 1;
    final int CHOICE_FOLLOW_ID			   = 2;
    final int CHOICE_UNFOLLOW_ID		   = 3;
    final int CHOICE_REMATCH_ID			   = 4;
    final int CHOICE_EXAMINE_ID			   = 5;
    final int CHOICE_RESIGN_ID			   = 6;
    final int CHOICE_DRAW_ID			   = 7;
    final int CHOICE_ABORT_ID			   = 8;
    final int CHOICE_TRAINING_BOT_ID	   = 9;
    final int CHOICE_HISTORY_ID			   = 10;
    final int CHOICE_SEEK_GAME_ID          = 11;
    final int CHOICE_SAY_MESSAGE_ID        = 12;
    final int CHOICE_SAY_WHISPER_ID        = 13;
    final int CHOICE_SAY_KIBITZ_ID         = 14;
    final int CHOICE_UNEXAMINE_ID          = 15;
    final int CHOICE_MAILSTORED_ID         = 16;
    final int CHOICE_UNOBSERVE_ID          = 17;
    final int CHOICE_LOG_FILE_ID           = 18;
    final int CHOICE_SEEK_GRAPH            = 19;
    final int CHOICE_EXAMINE_LAST          = 20;
    final int CHOICE_START_PULSAR          = 21;
    final int CHOICE_PULSAR_LOG_FILE_ID    = 22;


    /**
     * Records which log was last opened. The mail button uses it to pick the attachment file name
     * and the mail subject.
     */
    public enum LOGFILETYPE {
        FICS,
        PULSAR
    };

    /**
     * True while analysis is wanted or running. `startAnalysis` does nothing unless this is
     * already true, so the caller sets it first. `stopAnalysis` clears it after queueing the quit
     * command.
     */
    static boolean engine_showing = false;
    static SeekGameClass mySeeker = null;
	static SendMessageClass myMessage = null;
	static runningengine runner = null;
    /**
     * Created anew in every `onCreate`. `stopAnalysis` adds "quit\n" here, and `startAnalysis`
     * empties it before starting a new runner, so a quit from an earlier stop is not left waiting
     * in it.
     */
    static ConcurrentLinkedQueue<String> engineQueue = null;
    /**
     * Set in `onCreate`. The static `getScreenWidth` and `getScreenHeight` dereference it, and it
     * is passed to the seek and message windows.
     */
    static ICSBoard myBoard = null;
    Button engineButton;
    TextView analysisConsole = null;
    TextView boardConsole = null;
    /**
     * `startAnalysis` changes this in two steps. It first names the asset that `copyFile` copies,
     * then names the native library that is actually run, so the value depends on whether analysis
     * has been started yet.
     */
    String ENGINE_FILE_NAME = "stockfish-armeabi";

    /**
     * Adapter over `mySettings.currentGameListing` for the history popup. It is rebuilt each time
     * that popup opens and set to null by `dismissGameList`.
     */
    static GamesAdapter gamesAdapter;
    // Send to Pulsar or Diamond
    public LOGFILETYPE logChoice = LOGFILETYPE.FICS;

    static PopupWindow historyPopupWindow;
    static PopupWindow seekGraphWindow;
    static boolean portorait = true;

    /**
     * When any popup is flagged, back closes every kind of popup and stays on this screen.
     * Otherwise the activity is left and the static popup references are dropped, so a later
     * instance does not try to reuse windows built on this one.
     */
    @Override
    public void onBackPressed() {
        if (popupShowing) {
            dismissGameList();
            dismissSeekGraph();
            if (mySeeker != null) {
                mySeeker.dismissSeekView();
            }
            if (myMessage != null) {
                myMessage.dismissSendMessageView();
            }
        } else {
            super.onBackPressed();
            seekGraphWindow = null;
            graph = null;
            historyPopupWindow = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
	   // The board layout is not built here; `onResume` builds it through `setupOrientatoin`.
	   // Replacing the queue drops any commands left by an earlier instance.
	   engineQueue = new ConcurrentLinkedQueue<String>();
	   myBoard = this;
        
    }
  

    /**
     * Analysis and all popups but the seek graph are closed whenever the activity leaves the
     * foreground. The seek graph stays open, and popupShowing with it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping analysis here also queues the engine's quit, so no engine output is produced
        // while the screen is away.
        if (engine_showing) {
            setConsoleEngineMode(false);
        }
        dismissGameList();
        if (mySeeker != null) {
            mySeeker.dismissSeekView();
        }
        if (myMessage != null) {
            myMessage.dismissSendMessageView();
        }
        popupShowing = seekGraphWindow != null;
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
        // Any configuration change returns the console area to the game console and stops
        // analysis. The user must press the engine button again to restart it.
        if (engine_showing) {
            setConsoleEngineMode(false);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();

        // Builds the layout from the current size, which may be stale if the tab was hidden. The
        // deferred check below corrects that.
        setupOrientatoin();
        // A tab that was hidden during a rotation still has its old measured size here, so the
        // layout is chosen again from the size that the next layout pass gives it.
        MainActivity.afterNextLayout(getWindow().getDecorView(), new Runnable() { public void run() {
            // Rebuilds only if the orientation really changed. For example, if `portorait` is true
            // and the next layout measures 1920 by 1080, the comparison is true != false, so the
            // landscape layout is loaded. A measure of 1080 by 1920 leaves the layout as it is.
            if (portorait != getScreenHeight() > getScreenWidth()) setupOrientatoin();
        }});

        // Runs after the layout is built, because it uses `engineButton` and the consoles that
        // `setupOrientatoin` just looked up.
        applyEngineRule();
	}

    /**
     * While any open game is being played, the engine button is hidden and analysis is stopped;
     * otherwise the button shows.
     */
    void applyEngineRule() {
        if (amPlayingAnyGame()) {
            setStockfishButtonVisible(false);
            setConsoleEngineMode(false);
        } else {
            setStockfishButtonVisible(true);
        }
    }

    /**
     * Replaces the whole content view on each call, so every view reference and listener below is
     * fetched and attached again for the new layout.
     */
    void setupOrientatoin() {

        myWidth = getScreenWidth();
        myHeight = getScreenHeight();
        // The board view is one object shared across layouts, and a View may have only one parent.
        // It must be detached from the old layout before `addView` below, or Android throws an
        // `IllegalStateException`. The cast assumes the old parent is a `LinearLayout`.
        if (MainActivity.mySquares.getParent() != null) {
            LinearLayout parent = (LinearLayout) MainActivity.mySquares.getParent();
            parent.removeView(MainActivity.mySquares);
        }
        // A square screen, with height equal to width, falls to the landscape layout.
        if (myHeight > myWidth) {
            portorait = true;
        } else {
            portorait = false;
        }

        if (portorait) {
            super.setContentView(R.layout.diamond_board_portrait);
        } else {
            super.setContentView(R.layout.diamond_board_landscape);
        }

        LinearLayout screen = (LinearLayout) findViewById(R.id.screen);
        screen.addView(MainActivity.mySquares);
        // This must follow `setContentView`, since it looks up the console views in the new
        // layout. It also resets the console to game mode, which stops any analysis.
        setupConsoles();
        // The board view shows `DataParsing.mygame` when one exists; otherwise it keeps the game
        // it already had.
        if (DataParsing.mygame != null) {
            MainActivity.mySquares.mygame = DataParsing.mygame;
        }
        MainActivity.mySquares.invalidate();

        Button optionsButton = (Button) findViewById(R.id.optionsButton);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new `PopupMenu` is built on every click. `populateOptionsMenu` adds the items,
                // shows the menu and attaches the handler.
                PopupMenu popup = new PopupMenu(MainActivity.getAppContext(), v);
                populateOptionsMenu(popup);
            }
        });
        Button actionButton = (Button) findViewById(R.id.actonsButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.getAppContext(), v);
                populateActionsMenu(popup);
            }
        });

        Button nextGame = (Button) findViewById(R.id.gameplus);
        Button prevGame = (Button) findViewById(R.id.gameminus);
        nextGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedNextGame();
            }
        });
        prevGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPrevGame();
            }
        });


        engineButton = (Button) findViewById(R.id.stockfish);
        engineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before `setConsoleEngineMode(true)`, because
                // `startAnalysis` checks it. The second press goes through `stopAnalysis`, which
                // clears the flag again.
                if (!engine_showing) {
                    ICSBoard.engine_showing = true;
                    setConsoleEngineMode(true);
                } else {
                    setConsoleEngineMode(false);
                }
            }
        });
        // Only in landscape is typed text sent from here. In portrait no watcher or console click
        // listener is attached by this method.
        if (!portorait) {
            final EditText input = (EditText) findViewById(R.id.input);
            input.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // A line is sent only when the last character typed is a newline. For example,
                    // typing "tell x hi" and pressing Enter gives "tell x hi\n"; the newline is
                    // stripped, the text is echoed to chat as typed_text, "tell x hi" is queued,
                    // and the field is cleared. A lone "\n" queues an empty command.
                    if (s.length() > 0) {
                        CharSequence worker = s.subSequence(s.length() - 1, s.length());
                        String lastCharacter = worker.toString();
                        if (lastCharacter.equalsIgnoreCase("\n")) {
                            OutputDataClass msg = new OutputDataClass();
                            msg.sendData = input.getText().toString();
                            if (msg.sendData.length() > 0) {
                                String test = msg.sendData.substring(msg.sendData.length() - 1, msg.sendData.length());
                                if (test.equalsIgnoreCase("\n")) {
                                    if (msg.sendData.length() == 1) {
                                        msg.sendData = "";
                                    } else {
                                        msg.sendData = msg.sendData.substring(0, msg.sendData.length() - 1);
                                    }
                                    msg.addChat(msg.sendData, "typed_text");
                                }
                            }
                            ReentrantLock l = new ReentrantLock();
                            try {
                                l.lock();
                                MainActivity.sendQueueConsole.add(msg);
                            } finally {
                                l.unlock();
                            }
                            // Clearing the field fires `onTextChanged` again with an empty
                            // sequence, which the length check above ignores, so nothing is sent
                            // twice.
                            input.setText("");
                            closeKeyboard();
                            input.invalidate();
                        }
                    }
                }
            });
            // Tapping the console hides the soft keyboard opened by the input field.
            boardConsole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeKeyboard();
                }
            });

        }

    }

    /**
     * Hands the new console and scroll views to `gameConsoleManager`, so incoming server text is
     * written into this layout. `updateChat` then refills the console with the text it already
     * holds.
     */
    void setupConsoles() {
        boardConsole		    = (TextView)findViewById(R.id.game_console);
        analysisConsole 		= (TextView)findViewById(R.id.stockfish_console);
        // With more than one analysis line, each engine line stays on a single row and scrolls
        // sideways instead of wrapping.
        if (MainActivity.mySettings.analysisLines > 1) {
            analysisConsole.setHorizontallyScrolling(true);
        } else {
            analysisConsole.setHorizontallyScrolling(false);
        }
        ScrollView scrollView   = 	(ScrollView)findViewById(R.id.scrllvwNo2);

        // Called on every layout rebuild, so an analysis running before a rotation is stopped
        // here.
        this.setConsoleEngineMode(false);

        MainActivity.gameConsoleManager.mainConsole = boardConsole;
        MainActivity.gameConsoleManager.scrollView  = scrollView;
        MainActivity.gameConsoleManager.consoleAcivity = this;
        boardConsole.setTextSize(MainActivity.mySettings.fontSize);
        boardConsole.setVerticalScrollBarEnabled(true);
        boardConsole.setHorizontallyScrolling(false);
        analysisConsole.setTextSize(MainActivity.mySettings.analysisFontSize);
        analysisConsole.setVerticalScrollBarEnabled(false);
        analysisConsole.setTextColor(Color.parseColor("#000000"));
        analysisConsole.setBackgroundColor(Color.parseColor("#FFFFFF"));
        analysisConsole.setText("Engine Analysis");

        MainActivity.gameConsoleManager.updateChat();
    }

    /**
     * Uses `INVISIBLE` rather than `GONE`, so the two consoles keep their space in the layout and
     * the swap does not move the board. The start and stop paths act only according to
     * `engine_showing`.
     */
    void setConsoleEngineMode(boolean enginemode) {

        if (enginemode) {
            boardConsole.setVisibility(View.INVISIBLE);
            analysisConsole.setVisibility(View.VISIBLE);
            startAnalysis();
        } else {
            boardConsole.setVisibility(View.VISIBLE);
            analysisConsole.setVisibility(View.INVISIBLE);
            stopAnalysis();
        }

    }

    /**
     * If the current layout has no input view, the lookup gives null and the exception from using
     * it is swallowed, so the call simply does nothing.
     */
    void closeKeyboard() {
        try {
            final EditText input = (EditText) findViewById(R.id.input);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
        }

    }



    /**
     * Acts only while analysis is running, and clears the flag after queueing, so repeated calls
     * queue a single "quit\n".
     */
    void stopAnalysis() {
        if (engine_showing) {

            engineQueue.add("quit\n");
            engine_showing = false;
        }
    }
    /**
     * The asset copy runs first, but the engine that is actually started is `lib_stockfish.so`
     * from the app's native library directory. If that file is missing, nothing starts and no
     * message is shown.
     */
    void startAnalysis() {

        if (engine_showing) {

            ENGINE_FILE_NAME = "stockfish-10-armv7";
            copyFile();
            String path = ICSBoard.getDataPath();
            File dir = new File(getFilesDir().getAbsolutePath()  + File.separator + "data");
            File engine = new File(dir,ENGINE_FILE_NAME);
            final String engineLocation = getApplicationInfo().nativeLibraryDir;
            File dirForLib = new File(engineLocation);

            ENGINE_FILE_NAME = "lib_stockfish.so";
            if (ENGINE_FILE_NAME.equals("none")) {
                    Toast.makeText(this, "did not find a stockfish in directory", Toast.LENGTH_LONG).show();
                return;
            }

            engine = new File(dirForLib, ENGINE_FILE_NAME);
            if (engine.exists()) {
                // Marks the library file executable before the runner launches it as a process.
                engine.setExecutable(true);
                TextView console = (TextView)findViewById(R.id.stockfish_console);
                engineQueue.clear();
                // The runner gets the analysis console, the board of the game currently shown and
                // the configured number of analysis lines. It runs on its own thread so the UI
                // thread is not blocked.
                ICSBoard.runner = new runningengine(engine,console, MainActivity.mySquares.mygame.board,MainActivity.mySettings.analysisLines,MainActivity.mySettings);
                (new Thread(ICSBoard.runner)).start();
                // For a game that `amPlayingAnyGame` would not count as played (relation other
                // than "-1" or "1"), the current position is pushed to the new engine right away.
                if ((!MainActivity.mySquares.mygame.relationToGame.equals("-1")) && (!MainActivity.mySquares.mygame.relationToGame.equals("1"))  ) {
                    MainActivity.mySquares.mygame.updateEngineFenOnly();
                }
            }
        }
    }

    /**
     * Scans the directory and picks an engine name. A name containing "stockfishx-86.so" returns
     * at once. Otherwise the armv7 build wins over the arm64 build when both are present, and
     * "none" means neither was found. A toast is shown for the directory and for each file.
     */
    String getEngineFile(String engineDir) {
        boolean fish10 = false;
        boolean fish11 = false;
        File entriesInDirectory =  new File(engineDir);
        File[] fileList = entriesInDirectory.listFiles();
            Toast.makeText(this, "engine dirctory is " + engineDir, Toast.LENGTH_LONG).show();

            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().contains("stockfish-11-arm64-pgo.so")) {
                    fish11 = true;
                } else if (fileList[i].getName().contains("stockfish-10-armv7.so")) {
                    fish10 = true;
                } else if (fileList[i].getName().contains("stockfishx-86.so")) {
                    return "stockfishx-86.so";
                }
                Toast.makeText(this, "file is " + fileList[i].getName(), Toast.LENGTH_LONG).show();

            }
            if (fish10) {
                return "stockfish-10-armv7.so";
            } else if (fish11) {
                return "stockfish-11-arm64-pgo.so";
            } else {
                return "none";
            }

    }

    /**
     * Moves to the next open game in list order and makes it the primary board. The clock call
     * passes "0" when the game's `clockRunning` is "0", and "1" otherwise unless the relation is
     * "2" or "-3", in which case the clock is left alone. Setting `scrollMoveTop` to `moveTop`
     * shows the latest move.
     */
    void clickedNextGame() {
        getNextOpenGame(true);
        MainActivity.mySquares.setPrimary();
        if (MainActivity.mySquares.mygame.clockRunning.equals("0")) {
            MainActivity.mySquares.startStopClock("0");
        } else if ((!MainActivity.mySquares.mygame.relationToGame.equals("2")) && (!MainActivity.mySquares.mygame.relationToGame.equals("-3"))) {
            MainActivity.mySquares.startStopClock("1");
        }
        MainActivity.mySquares.mygame.scrollMoveTop = MainActivity.mySquares.mygame.moveTop;
        MainActivity.mySquares.invalidate();
        // Engine access follows every open game, not only the new one. Analysis is stopped
        // whichever branch runs.
        if (ICSBoard.amPlayingAnyGame()) {
            engineButton.setVisibility(View.INVISIBLE);
            setConsoleEngineMode(false);
        } else {
            engineButton.setVisibility(View.VISIBLE);
        }
         setConsoleEngineMode(false);

    }
    /**
     * Same steps as `clickedNextGame`, but moving backwards through the open games.
     */
    void clickedPrevGame() {
        getNextOpenGame(false);
        MainActivity.mySquares.setPrimary();
        if (MainActivity.mySquares.mygame.clockRunning.equals("0")) {
            MainActivity.mySquares.startStopClock("0");
        } else if ((!MainActivity.mySquares.mygame.relationToGame.equals("2")) && (!MainActivity.mySquares.mygame.relationToGame.equals("-3"))) {
            MainActivity.mySquares.startStopClock("1");
        }
        if (ICSBoard.amPlayingAnyGame()) {
            engineButton.setVisibility(View.INVISIBLE);
            setConsoleEngineMode(false);
        } else {
            engineButton.setVisibility(View.VISIBLE);
        }
        setConsoleEngineMode(false);
        MainActivity.mySquares.mygame.scrollMoveTop = MainActivity.mySquares.mygame.moveTop;
        MainActivity.mySquares.invalidate();


    }

	
    /**
     * Checks all open games, not only the visible one, and stops at the first with relation "-1"
     * or "1". An empty list gives false.
     */
    static boolean amPlayingAnyGame() {
        int i;
        boolean aFlag = false;
        for (i = 0; i < DataParsing.openGames.size(); i++) {
            GameState aState = DataParsing.openGames.get(i);
            if ((aState.relationToGame.equals("-1")) || (aState.relationToGame.equals("1"))) {
                aFlag = true;
                break;
            }
        }

        return aFlag;
    }
    /**
     * True when any open game has relation "2". The menus use this to decide between Examine and
     * UnExamine and to leave examine mode before a seek.
     */
    boolean amExaminingAnyGame() {
        int i;
        for (i = 0; i < DataParsing.openGames.size(); i++) {
            GameState aState = DataParsing.openGames.get(i);
            if (aState.relationToGame.equals("2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hiding the button also stops analysis and calls `ICSConnect.removePulsar()`. Showing it only
     * restores visibility and does not start the engine.
     */
    void setStockfishButtonVisible(boolean enable) {
        if (!enable) {
            // disable button

            engineButton.setVisibility(View.INVISIBLE);
            setConsoleEngineMode(false);
            ICSConnect.removePulsar();
        } else {
            engineButton.setVisibility(View.VISIBLE);
        }

    }
	/**
	 * The current game is found by `gameNumber` string, and the neighbour wraps around. With 3
	 * games and the current at index 2, up gives (2+1)%3 = 0 and down gives (2+3-1)%3 = 1. If no
	 * game matches, `curIndex` ends at 3, so up gives 1 and down gives 2. With fewer than two
	 * games nothing changes.
	 */
	void getNextOpenGame(boolean goUpOrDown) {
		
		ArrayList<GameState> gameVec = DataParsing.openGames;
		int gameSize = gameVec.size();
		if (gameSize <= 1) {
			return;
		}
		int i;
		int curIndex =0;
		for (i = 0; i < gameVec.size(); i++) {
			GameState thisGame = gameVec.get(i);
			if (thisGame.gameNumber.equals(MainActivity.mySquares.mygame.gameNumber)) {
				break;
			}
			curIndex++;
		}

		int nextUp = (curIndex + 1) % gameSize;
		int nextDown = (curIndex + gameSize -1) % gameSize;
		
		int pickIndex = nextDown;
		if (goUpOrDown) {
			pickIndex = nextUp;
		}
		GameState pickGame = gameVec.get(pickIndex);
		MainActivity.mySquares.mygame = pickGame;
		MainActivity.mySquares.invalidate();
		
				
	}	
	
			
	/**
	 * Builds the options menu from current settings, shows it, then attaches a handler that turns
	 * each choice into a server command or a popup. The handler is attached before any click can
	 * be processed, because clicks arrive later on the UI thread.
	 */
	void populateOptionsMenu(PopupMenu v) {


		// Watch Game is offered in fics mode, or to registered users otherwise.
		if (MainActivity.mySettings.fics || (!MainActivity.mySettings.guest)) {
		    v.getMenu().add(0, CHOICE_OBSERVE_ID, 0, "Watch Game");
        }
		v.getMenu().add(0, CHOICE_HISTORY_ID, 0, "My Recent Games");
        v.getMenu().add(0, CHOICE_SEEK_GAME_ID, 0, "Seek a Game");
        v.getMenu().add(0, CHOICE_SEEK_GRAPH, 0, "Seek Graph");


        boolean showOpenWindow = false;
        // Each log item appears only if its file exists in the app's external files directory. Any
        // failure in that check, such as storage being unavailable, just leaves the item out.
        try {
            File f = new File(MainActivity.getAppActivity().getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
            if (f.exists()) {
                showOpenWindow = true;
            }
        } catch (Exception e) {
        }
        if (showOpenWindow) {
            v.getMenu().add(0, CHOICE_LOG_FILE_ID, 0, "Open Log File");
        }
        showOpenWindow = false;
        try {
            File f = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
            if (f.exists()) {
                showOpenWindow = true;
            }
        } catch (Exception e) {
        }
        if (showOpenWindow) {
            v.getMenu().add(0, CHOICE_PULSAR_LOG_FILE_ID, 0, "Open Pulsar Log File");
        }
        v.show();
        v.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Each server action sends the same command in fics form ("$...") or in "multi
                    // ..." form, chosen by `mySettings.fics` at click time.
                    case CHOICE_OBSERVE_ID:
                        OutputDataClass msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$observe *\n";
                        } else {
                            msg.sendData = "multi observe *\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_FOLLOW_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$follow *\n";
                        } else {
                            msg.sendData = "multi follow *\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_UNFOLLOW_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$follow\n";
                        } else {
                            msg.sendData = "multi unfollow\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    // The list starts empty because the listing and command lists are cleared
                    // before the adapter is built over them. The history request is queued only
                    // after the popup is shown.
                    case CHOICE_HISTORY_ID:
                        if (ICSBoard.popupShowing) {
                            break;
                        }
                        try {
                            ICSBoard.popupShowing = true;
                            LayoutInflater inflater = (LayoutInflater) ICSBoard.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                            View layout = inflater.inflate(R.layout.list_view_layout, null);
                            // Passing false makes the popup not focusable, so the back key reaches
                            // the activity, whose `onBackPressed` closes it through
                            // `popupShowing`.
                            ICSBoard.historyPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                            ListView aListView = (ListView) layout.findViewById(R.id.ListView01);
                            MainActivity.mySettings.currentGameListing.clear();
                            MainActivity.mySettings.currentGameCommands.clear();
                            ICSBoard.gamesAdapter = new GamesAdapter(MainActivity.getAppContext(), MainActivity.mySettings.currentGameListing);

                            aListView.setAdapter(ICSBoard.gamesAdapter);
                            aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    OutputDataClass msg = new OutputDataClass();
                                    // The command list is read at the same position as the tapped
                                    // row, so the two lists must stay in step. An entry of "none"
                                    // means the row sends nothing. In fics mode an unexamine is
                                    // queued first.
                                    msg.sendData = MainActivity.mySettings.currentGameCommands.get(position);
                                    if (!msg.sendData.equals("none")) {
                                        if (MainActivity.mySettings.fics) {
                                            OutputDataClass msg2 = new OutputDataClass();
                                            msg2.sendData = "$unexamine";
                                            MainActivity.sendQueueConsole.add(msg2);
                                        }

                                        MainActivity.sendQueueConsole.add(msg);
                                    }
                                    ICSBoard.this.dismissGameList();

                                }
                            });
                            Button dismissButton = (Button) layout.findViewById(R.id.dismissButtonHistory);
                            dismissButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ICSBoard.this.dismissGameList();
                                }
                            });
                            ICSBoard.historyPopupWindow.showAtLocation((View) ICSBoard.this.findViewById(R.id.screen), Gravity.CENTER, 0, 0);
                            OutputDataClass msg2 = new OutputDataClass();
                            if (MainActivity.mySettings.fics) {
                                msg2.sendData = "$history\n";
                            } else {
                                msg2.sendData = "multi history\n";
                            }

                            MainActivity.sendQueueConsole.add(msg2);

                        } catch (Exception e) {
                        }

                        break;
                    // In fics mode, any examined game is left before the seek window opens.
                    case CHOICE_SEEK_GAME_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            if (MainActivity.mySettings.fics) {
                                if (ICSBoard.this.amExaminingAnyGame()) {

                                    OutputDataClass msg2 = new OutputDataClass();
                                    msg2.sendData = "$unexamine\n";
                                    MainActivity.sendQueueConsole.add(msg2);
                                }
                            }

                            ICSBoard.mySeeker = new SeekGameClass(ICSBoard.myBoard);
                            ICSBoard.mySeeker.createSeekWindow();
                        } catch (Exception e) {
                        }

                        break;

                    // Failures while opening the graph are logged rather than shown to the user.
                    case CHOICE_SEEK_GRAPH:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            if (MainActivity.mySettings.fics) {
                                if (ICSBoard.this.amExaminingAnyGame()) {

                                    msg = new OutputDataClass();
                                    msg.sendData = "$unexamine\n";
                                    MainActivity.sendQueueConsole.add(msg);
                                }
                            }

                            ICSBoard.this.openSeekGraph();
                        } catch (Exception e) {
                            Log.d("TAG", "onMenuItemClick: robin " + e.getMessage());
                        }
                        break;

                    case CHOICE_LOG_FILE_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            ICSBoard.this.OpenLogFile();
                        } catch (Exception e) {
                        }
                        break;
                    case CHOICE_PULSAR_LOG_FILE_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            ICSBoard.this.OpenPulsarLogFile();
                        } catch (Exception e) {
                        }
                        break;
                }
                return true;
            }
        });
	}
	
	
	/**
	 * Checks only the game on the visible board, unlike `amPlayingAnyGame`, which checks every
	 * open game.
	 */
	boolean amPlayingOnVisibleBoard() {
		if ((MainActivity.mySquares.mygame.relationToGame.equals("1")) || 
			(MainActivity.mySquares.mygame.relationToGame.equals("-1"))) {
			
			return true;
		}
		return false;
	}
	
	
	/**
	 * Offers only Draw, Resign, Abort and a tell while playing on the visible board. Otherwise,
	 * examine items depend on the server mode: in fics mode Examine and UnExamine swap according
	 * to `amExaminingAnyGame`. Rematch and mail appear after a played game. Kibitz (relation "2"
	 * or "-2"), Whisper and Stop Observing (relation "0") follow the visible game's relation.
	 */
	void populateActionsMenu(PopupMenu v) {
		
		if (amPlayingOnVisibleBoard()) {
			v.getMenu().add(0, CHOICE_DRAW_ID, 0, "Draw");
			v.getMenu().add(0, CHOICE_RESIGN_ID, 0, "Resign");
			v.getMenu().add(0, CHOICE_ABORT_ID, 0, "Abort");

            if (!MainActivity.mySettings.guest || MainActivity.mySettings.fics) {
                v.getMenu().add(0, CHOICE_SAY_MESSAGE_ID, 0, "Tell Opponent");
            }
		} else {
            if (!MainActivity.mySettings.fics) {
                v.getMenu().add(0, CHOICE_EXAMINE_ID, 0, "Examine Mode");
                v.getMenu().add(0, CHOICE_EXAMINE_LAST, 0, "Examine Last Game");
                v.getMenu().add(0, CHOICE_TRAINING_BOT_ID, 0, "Play Trainingbot");
            } else {
                if (!amExaminingAnyGame()) {
                    v.getMenu().add(0, CHOICE_EXAMINE_ID, 0, "Examine Mode");
                    v.getMenu().add(0, CHOICE_EXAMINE_LAST, 0, "Examine Last Game");
                } else {
                    v.getMenu().add(0, CHOICE_UNEXAMINE_ID, 0, "UnExamine");

                }

            }
            if (MainActivity.mySettings.startedAPlayedGame) {
                if (!MainActivity.mySettings.guest || MainActivity.mySettings.fics) {
                    v.getMenu().add(0, CHOICE_SAY_MESSAGE_ID, 0, "Tell Last Opponent");
                }
                v.getMenu().add(0, CHOICE_REMATCH_ID, 0, "Rematch");
                if (!MainActivity.mySettings.guest) {
                    v.getMenu().add(0, CHOICE_MAILSTORED_ID, 0, "Mail Last Game");
                }
            }
    		if (!MainActivity.mySettings.guest) {
    			if (MainActivity.mySquares.mygame.relationToGame.equals("2")) {
    				v.getMenu().add(0, CHOICE_SAY_KIBITZ_ID, 0, "Kibitz");

    			} else if (MainActivity.mySquares.mygame.relationToGame.equals("-2")) {
    				v.getMenu().add(0,  CHOICE_SAY_KIBITZ_ID, 0, "Kibitz");

    			}
    
    			if (MainActivity.mySquares.mygame.relationToGame.equals("0")) {
    			    v.getMenu().add(0, CHOICE_SAY_WHISPER_ID, 0, "Whisper");			
    		
    			}
    		}
    		if (MainActivity.mySquares.mygame.relationToGame.equals("0")) {
    			 v.getMenu().add(0, CHOICE_UNOBSERVE_ID, 0, "Stop Observing");			
    				
    		}
            
		}
		
		v.show();
		v.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each case builds a new message, so no command text carries over between clicks.
                OutputDataClass msg = null;
                switch (item.getItemId()) {

                    case CHOICE_EXAMINE_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$examine\n";
                        } else {
                            msg.sendData = "multi examine\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_RESIGN_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$resign\n";
                        } else {
                            msg.sendData = "multi resign\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_ABORT_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$abort\n";
                        } else {
                            msg.sendData = "multi abort\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_DRAW_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$draw\n";
                        } else {
                            msg.sendData = "multi draw\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_UNEXAMINE_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$unexamine\n";
                        } else {
                            msg.sendData = "multi unexamine\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);
                        break;

                    case CHOICE_REMATCH_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$rematch\n";
                        } else {
                            msg.sendData = "multi rematch\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_EXAMINE_LAST:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "exl\n";
                        } else {
                            msg.sendData = "multi examine -1\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);

                        break;
                    case CHOICE_MAILSTORED_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$mailstored " + MainActivity.mySettings.whoAmI + " -1\n";
                        } else {
                            msg.sendData = "multi mailstored -1\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);
                        break;
                    // This item is added to the menu only outside fics mode, by the non-fics
                    // examine branch above.
                    case CHOICE_TRAINING_BOT_ID:
                        msg = new OutputDataClass();
                        if (!MainActivity.mySettings.fics) {
                            msg.sendData = "multi play trainingbot\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);
                        break;
                    case CHOICE_UNOBSERVE_ID:
                        msg = new OutputDataClass();
                        if (MainActivity.mySettings.fics) {
                            msg.sendData = "$unobserve\n";
                        } else {
                            msg.sendData = "multi unobserve\n";
                        }
                        MainActivity.sendQueueConsole.add(msg);
                        break;

                    // The three chat choices share `myMessage` and differ only in the mode string
                    // passed to `createMessageWindow`. The `popupShowing` guard stops a second
                    // window from opening over the first.
                    case CHOICE_SAY_MESSAGE_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            ICSBoard.myMessage = new SendMessageClass(ICSBoard.myBoard);
                            ICSBoard.myMessage.createMessageWindow("say");
                        } catch (Exception e) {
                        }

                        break;
                    case CHOICE_SAY_WHISPER_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            ICSBoard.myMessage = new SendMessageClass(ICSBoard.myBoard);
                            ICSBoard.myMessage.createMessageWindow("whisper");
                        } catch (Exception e) {
                        }

                        break;
                    case CHOICE_SAY_KIBITZ_ID:
                        if (ICSBoard.popupShowing) {
                            return true;
                        }
                        try {
                            ICSBoard.myMessage = new SendMessageClass(ICSBoard.myBoard);
                            ICSBoard.myMessage.createMessageWindow("kibitz");
                        } catch (Exception e) {
                        }

                        break;
                }
                return true;
            }
        });
    }

    /**
     * A relative path. `copyFile` checks against it, while files are actually written under
     * `getFilesDir()`.
     */
    public static String getDataPath() {

		return "data";

	}

    /**
     * Returns early if a file exists at the relative data path, or if the copy already exists
     * under the files directory's "data" folder. Otherwise it streams the asset into a new file in
     * chunks of up to 800000 bytes. A missing asset or a write failure is only logged.
     */
    void copyFile() {
        // Already exist
        String path = ICSBoard.getDataPath() + File.separator + ENGINE_FILE_NAME;
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        try {
            InputStream currentStream = getAssets().open(ENGINE_FILE_NAME);
            path = getFilesDir().getAbsolutePath() + File.separator + "data";

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File enginefile = new File(dir,ENGINE_FILE_NAME);
            if (!enginefile.exists()) {
                enginefile.createNewFile();

            } else { currentStream.close(); return;}

            DataOutputStream outStream = new DataOutputStream(new FileOutputStream(enginefile.getAbsolutePath()));
            int bufferSize = 800000;
            byte[] buffer = new byte[bufferSize];
            int length = 0;
            while ((length = currentStream.read(buffer)) > 0) {
                outStream.write(buffer,0,length);
            }
            currentStream.close();
            outStream.close();
        } catch (IOException e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Every line read gets "\n" appended, so CRLF endings become LF and the text always ends with
     * a newline. For example, "a\r\nb" becomes "a\nb\n". Closing the reader also closes the given
     * stream.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        // `convertStreamToString` has already closed the stream through its reader, and closing a
        // `FileInputStream` again has no effect.
        String ret = convertStreamToString(fin);
        // Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Clears the popup flag even when no history window is open. `onPause` calls this and then
     * sets the flag again from `seekGraphWindow`, so an open seek graph stays guarded.
     */
    void dismissGameList() {
        popupShowing = false;
        if (historyPopupWindow != null) {

            historyPopupWindow.dismiss();
            historyPopupWindow = null;
        }
        gamesAdapter = null;

    }

    /**
     * Clears the flag first, then stops any animation on the graph before dismissing, and drops
     * both references so the next open builds a fresh view.
     */
    void dismissSeekGraph() {
        popupShowing = false;
        if (seekGraphWindow != null) {
            if (graph != null) {
                graph.clearAnimation();
            }
            seekGraphWindow.dismiss();
            graph = null;
            seekGraphWindow = null;
        }
    }
   /**
    * Once the window has been laid out, it returns the decor view's measured width. Before the
    * first layout that value is 0, so it falls back to the display's real size, which includes
    * system bars. It needs `myBoard` to be set.
    */
   static int getScreenWidth() {
        int myrealWidth = 0;
        int measuredWidth = 0;
        measuredWidth = ICSBoard.myBoard.getWindow().getDecorView().getMeasuredWidth();
        if (measuredWidth > 0) {return measuredWidth;}
        Point size = new Point();
        ICSBoard.myBoard.getWindowManager().getDefaultDisplay().getRealSize(size);
        myrealWidth = size.x;
        int myrealHeight = size.y;
        return myrealWidth;

    }
    /**
     * Same method as `getScreenWidth`, returning the height instead.
     */
    static int getScreenHeight() {
        int myrealWidth = 0;
        int measuredHeight = 0;
        measuredHeight = ICSBoard.myBoard.getWindow().getDecorView().getMeasuredHeight();
        if (measuredHeight > 0) {return measuredHeight;}
        Point size = new Point();
        ICSBoard.myBoard.getWindowManager().getDefaultDisplay().getRealSize(size);
        myrealWidth = size.x;
        measuredHeight = size.y;
        return measuredHeight;

    }


    /**
     * Sets `logChoice` before reading, so the mail button in the list matches this log. A missing
     * file or a read error returns quietly, and an empty parse shows no list.
     */
    void OpenLogFile() {
        logChoice = LOGFILETYPE.FICS;
        String str = "";
        try {
            File f = new File(MainActivity.getAppActivity().getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
            if (!f.exists()) {
                return;
            }
            str = getStringFromFile(f.getPath());
        } catch (Exception e) {
            return;
        }
        PulsarPgnFileClass aFile = new PulsarPgnFileClass();
        aFile.spliceIntoGames(str);
        myFile = aFile;
        if (myFile.gameList.size() > 0) {
            openPgnGameList(false);
        }
    }
    /**
     * Same steps as `OpenLogFile`, but for the fixed Pulsar log name and with `logChoice` set to
     * PULSAR.
     */
    void OpenPulsarLogFile() {
        logChoice = LOGFILETYPE.PULSAR;

        String str = "";
        try {
            File f = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");
            if (!f.exists()) {
                return;
            }
            str = getStringFromFile(f.getPath());
        } catch (Exception e) {
            return;
        }
        PulsarPgnFileClass aFile = new PulsarPgnFileClass();
        aFile.spliceIntoGames(str);
        myFile = aFile;
        if (myFile.gameList.size() > 0) {
            openPgnGameList(false);
        }
    }

    /**
     * Returns without a popup when another is flagged, when there is no parsed file and
     * `startNewGame` is false, or when the file holds no games. Each row's text comes from
     * `getGameEntryForGameAt(i, true)`.
     */
    void openPgnGameList(boolean startNewGame) {
        if (ICSBoard.popupShowing) { return;}
        if (myFile == null) {
            if (!startNewGame) {
                return;
            }
        }
        if (myFile.gameList.size() < 1) { return;}

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.pgn_game_list,null);


        ListView aListView = (ListView) popup.findViewById(R.id.pgn_list);
        ArrayList<String> gameList = new ArrayList<String>();
        int i;
        String str;
        for (i = 0; i <myFile.gameList.size(); i++) {
            str = myFile.getGameEntryForGameAt(i,true);
            gameList.add(str);
        }



        PgnGamesAdapter adapter = new PgnGamesAdapter(MainActivity.getAppContext(), gameList,myFile);

        aListView.setAdapter(adapter);
        // Passing true makes this window focusable, so it takes key input itself, unlike the
        // history and seek popups.
        final PopupWindow popupWindow = new PopupWindow(popup,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, View arg1, final int position, long arg3) {
                PopupMenu popup = new PopupMenu(MainActivity.getAppContext(), arg1);

                // Tapping a row opens a small menu whose item ids 1 and 2 are handled in the
                // listener below, with `pos` captured as the row index.
                populateGameItemMenu(popup,"Examine Game","Copy PGN to Clipboard",position);
            }

            private void populateGameItemMenu(PopupMenu popup, String title,String title2,final int pos) {
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                    String filterTitle;
                    String filterInterval;
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case 1:

                                // The flag is cleared before the replay. The game's commands are
                                // queued, then the list window closes.
                                popupShowing = false;
                                loadPgnGameScratch(pos);
                                popupWindow.dismiss();
                                return true;

                            case 2: {
                                // Copies the game rebuilt by `getPgnFromGame` as plain text to the
                                // system clipboard.
                                String pgn = getPgnFromGame(pos);
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("text", pgn);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(ICSBoard.this, "Coppied Game", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        return false;
                    }

                });
                popup.getMenu().add(0, 1, 0, title);
                popup.getMenu().add(0, 2, 0, title2);
                popup.show();
            }

        });
        Button cancelButton = (Button) popup.findViewById(R.id.pgnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ICSBoard.popupShowing = false;
                popupWindow.dismiss();
            }
        });
        Button aMailButton = (Button) popup.findViewById(R.id.mailGamesButton);
        aMailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The log type is read when the button is clicked, so it reflects whichever log
                // was opened most recently. Nothing is sent if the file for that type does not
                // exist.
                LOGFILETYPE localLog = logChoice;
                try {
                    String header = "android_diamond_saved.pgn";
                    if (localLog == LOGFILETYPE.PULSAR) {
                        header = "android_pulsar_saved.pgn";
                    }
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    File f = new File(MainActivity.getAppActivity().getExternalFilesDir(null), header);
                    if (f.exists()) {
                        // The mail app reads the file through the app's FileProvider.
                        Uri URI = FileProvider.getUriForFile(ICSBoard.this, getPackageName() + ".fileprovider", f);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.setType("vnd.android.cursor.dir/email");
                        intent.putExtra(Intent.EXTRA_STREAM, URI);
                        if (logChoice == LOGFILETYPE.PULSAR) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Diamond Chess on Android Pulsar Log");
                        } else {
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Diamond Chess on Android Log");
                        }
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                } catch (Exception e) {
                }
            }
        });

        popupWindow.showAtLocation((View) myBoard.findViewById(R.id.screen), Gravity.CENTER, 0, 0);
    }
    /**
     * Joins the tag lines, each followed by a newline, and then the move text, with no blank line
     * between them. For tags `[White "a"]` and `[Black "b"]` and moves "1. e4 *", the result is
     * three lines. With no parsed file it returns "", and an index out of range throws.
     */
    String getPgnFromGame(int serial) {
        if (myFile == null) {return "";}
        PulsarPgnGameClass game = myFile.gameList.get(serial);
        String moves = game.moves;
        ArrayList<String> headers = game.tags;
        String headerAll = "";
        int i;
        for (i = 0; i < headers.size(); i++) {
            String thistag = headers.get(i);
            headerAll = headerAll + thistag + "\n";
        }
        return headerAll + moves;
    }

    /**
     * Replays a PGN game to the server by queueing commands in this order: leave any examined game
     * (fics), open an examine board or a match, set the player names, send each move, then commit
     * (fics) or a Result tag. Move lists are generated first, with at most 500 moves.
     */
    void loadPgnGameScratch(int game) {
        // Send these to the FICS server or engine
        String white;
        String black;
        if (myFile == null) {return;}
        myFile.getMoveListForGameAt(game);
        myFile.generateCoordinateMovesForGameAt(game,500); // limit of 500 moves
        PulsarPgnGameClass aGame = myFile.gameList.get(game);
        String variant = "";
        variant = aGame.getVariant();
        if (MainActivity.mySettings.fics) {
            if (amExaminingAnyGame()) {
                OutputDataClass msg = new OutputDataClass();
                msg.sendData = "$unexamine";
                MainActivity.sendQueueConsole.add(msg);
            }
        }
        if (MainActivity.mySettings.fics) {
            OutputDataClass msg = new OutputDataClass();
            // Variants are matched on the lowercased prefix. For example, "Crazyhouse chess"
            // becomes "$examine b crazyhouse", and an unknown or empty variant gives a plain
            // "$examine".
            if (variant.toLowerCase().startsWith("atomic")) {
                msg.sendData = "$examine b atomic";
            } else if (variant.toLowerCase().startsWith("loser")) {
                msg.sendData = "$examine b losers";
            } else if (variant.toLowerCase().startsWith("crazyhouse")) {
                msg.sendData = "$examine b crazyhouse";
            } else if (variant.toLowerCase().startsWith("giveaway")) {
                msg.sendData = "$examine b suicide";
            } else {
                msg.sendData = "$examine";
            }

            MainActivity.sendQueueConsole.add(msg);
        } else {
            OutputDataClass msg = new OutputDataClass();
            msg.sendData = "multi match " + MainActivity.mySettings.whoAmI;

            // Variant codes are appended only for registered users. For a guest, or for an
            // unmatched variant, the whole command is replaced by "multi examine".
            if (variant.toLowerCase().startsWith("atomic") && (!MainActivity.mySettings.guest)) {
                msg.sendData += " w27"; // need to tell the multi diamon it's atomic
            } else if (variant.toLowerCase().startsWith("loser") && (!MainActivity.mySettings.guest)) {
                msg.sendData += " w17";
            } else if (variant.toLowerCase().startsWith("crazyhouse") && (!MainActivity.mySettings.guest)) {
                msg.sendData += " w23";
            } else if (variant.toLowerCase().startsWith("giveaway") && (!MainActivity.mySettings.guest)) {
                msg.sendData += " w26";
            } else if (variant.toLowerCase().startsWith("three") && (!MainActivity.mySettings.guest)) {
                msg.sendData += " w25";
            } else {
                msg.sendData = "multi examine";
            }
            MainActivity.sendQueueConsole.add(msg);
        }

        // The return value is discarded; the call is made so that `whiteName` and `blackName` hold
        // this game's players when they are read on the next lines.
        myFile.getGameEntryForGameAt(game,false);
        white = myFile.whiteName;
        black = myFile.blackName;
        MainActivity.mySquares.setPrimary();
        int i;
        if (MainActivity.mySettings.fics) {
            OutputDataClass msgWhite = new OutputDataClass();
            OutputDataClass msgBlack = new OutputDataClass();
            msgWhite.sendData = "$wname " + sanitizeName(white);
            msgBlack.sendData =  "$bname " + sanitizeName(black);
            MainActivity.sendQueueConsole.add(msgWhite);
            MainActivity.sendQueueConsole.add(msgBlack);
        } else {
            OutputDataClass msgWhite = new OutputDataClass();
            OutputDataClass msgBlack = new OutputDataClass();
            msgWhite.sendData = "multi tag White " + white;
            msgBlack.sendData = "multi tag Black " + black;
            MainActivity.sendQueueConsole.add(msgWhite);
            MainActivity.sendQueueConsole.add(msgBlack);
        }
        // Sends each move as from-square and to-square text plus an optional promotion suffix. Two
        // promotion codes map to each piece, for example 5 or 11 to "=Q". If the squares read "e7"
        // and "e8" with promotion 5, fics mode queues "$e7e8=Q".
        for (i = 0; i < aGame.moveTop; i++) {
            int f = myFile.gameList.get(game).getFrom(i);
            int t = myFile.gameList.get(game).getTo(i);
            String moveText = "";
            int prom = aGame.promotion[i];
            String PROM = "";
            if (prom == 5 || prom == 11) {PROM = "=Q";}
            if (prom == 4 || prom == 10) {PROM = "=R";}
            if (prom == 3 || prom == 9) {PROM = "=B";}
            if (prom == 2 || prom == 8) {PROM = "=N";}
            moveText = MainActivity.mySquares.getMoveFromSquare(f) + MainActivity.mySquares.getMoveFromSquare(t) + PROM;
            String fullMessage = "";
            if (MainActivity.mySettings.fics) {
                fullMessage = "$" + moveText;
            } else {
                fullMessage = "multi " + moveText;
            }
            OutputDataClass msg = new OutputDataClass();
            msg.sendData = fullMessage + "";
            MainActivity.sendQueueConsole.add(msg);

        }
        if (MainActivity.mySettings.fics) {
            OutputDataClass msg = new OutputDataClass();
            msg.sendData = "$commit";
            MainActivity.sendQueueConsole.add(msg);
        } else {
            OutputDataClass msg = new OutputDataClass();
            // Result
            String stringResult = aGame.getLongResult();
            // An empty long result is sent as "*".
            if (!stringResult.equals("")) {
                msg.sendData = "multi tag Result " + aGame.getLongResult();
            } else {
               msg.sendData = "multi tag Result *";

            }
            MainActivity.sendQueueConsole.add(msg);
        }
    }

    /**
     * Strips commas and spaces and keeps at most 15 characters. For example, "White Player, Jr"
     * becomes "WhitePlayerJr", a 20-character name is cut to its first 15, and null becomes "".
     */
    String sanitizeName(String rawName) {
        if (rawName == null) {rawName = "";}
        String result = rawName.replace(",","").replace(" ", "");
        if (result.length() > 15) {
            return result.substring(0,15);
        }
        return result;

    }

    /**
     * Sets the flag before building the window, so a second request returns at the guard. The
     * window is not focusable, so back reaches `onBackPressed`, which calls `dismissSeekGraph`.
     * The graph view is given the settings' seek data, the send queue and the static seek list,
     * then added to the "seeks" container.
     */
    void openSeekGraph() {
        if (popupShowing) {return;}
        popupShowing = true;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.seek_graph_view, null);
        seekGraphWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        Button cancelButton = (Button) layout.findViewById(R.id.btnDone);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dismissSeekGraph();
            }
        });
        graph = new SeekViewAndroid(ICSBoard.myBoard.getApplicationContext(), MainActivity.mySettings.seekViewData,MainActivity.sendQueueConsole,SeekViewAndroid.aSeeks);
        LinearLayout aLayout = (LinearLayout)(layout.findViewById(R.id.seeks));
        aLayout.addView(graph);
        seekGraphWindow.showAtLocation((View) findViewById(R.id.screen), Gravity.CENTER, 0, 0);

    }


}
