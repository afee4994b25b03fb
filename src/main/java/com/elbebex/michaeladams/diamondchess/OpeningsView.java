/*
 * Runs an opening explorer screen: a chess board view and game state held in MainActivity statics,
 * a grid of book moves filled by a database helper, and an analysis panel that an engine thread
 * fills while it reads commands from a shared queue. onCreate swaps in fresh database helpers and
 * starts a background thread that copies bundled PGN files and opens the databases, then posts the
 * first move lookup to the main thread. Each onResume runs initialize, which picks the portrait or
 * landscape layout, moves the shared board view into it and wires the buttons, and runs it again
 * if the next layout pass measures the other orientation. Analysis state lives in static fields,
 * so it outlives each rebuilt layout and activity instance. The actions menu flips the board,
 * loads PGN games, resets, appends the board to a user PGN file and shows info popups.
 */
package com.elbebex.michaeladams.diamondchess;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.IOUtils;

/**
 * Much of the state is static, so a new instance takes over the board view, game state, adapter,
 * engine runner and queue left by the one before it; instance fields are rebuilt by onCreate and
 * initialize.
 */
public class OpeningsView extends Activity {

    /**
     * One less than the settings' pieceType; it reaches the board view only when that view is
     * first built, so a later change doesn't reach an existing view.
     */
    int Pieces;
    int tileType;
    boolean sound;

    /**
     * True when the measured height exceeds the width; onResume compares it with a fresh
     * measurement to decide whether initialize must run again.
     */
    public static boolean portorait;

    /**
     * Set while one of this screen's popups is open so a second one is not stacked on top; the
     * popups' close paths clear it.
     */
    boolean popupShowing = false;
    Activity myContext = this;

    /**
     * The most recent instance; the static screen size helpers read its window, so they need
     * onCreate to have run.
     */
    static OpeningsView myBoard;
    /**
     * Replaced on every onCreate after the previous helper's database is closed; the grid adapter
     * is registered on it as movesView.
     */
    static Databasehelper myDbHelper;
    static EcoDatabaseHelper myEcoDbHelper;

    /**
     * True while the analysis panel is shown in place of the book move grid; static, so a rebuilt
     * layout restores the panel.
     */
    public static boolean analysisShowing;
    /**
     * Number of engine lines, kept between 1 and 5 by the plus and minus buttons; a runner
     * receives it only when startAnalysis constructs one.
     */
    static int analysisLinesShowing = 1;

    String[] txt = {"Installing", "Database", "Inst", "Data", "Installing"};
    GridView list;

    OpeningsSharedSettings mySettings;

    /**
     * The engine runnable started last, null until the first analysis; initialize points it at the
     * new layout's text view and the queue.
     */
    static OpeningsRunningEngine runner;
    /**
     * True while the engine is meant to run and the button reads Stop, false when it reads Start;
     * opening the panel sets it to true again.
     */
    public static boolean stopShowing = true;

    static int coresUsed = 1, hashUsed = 16;
    /**
     * Directory remembered from a chooser opened with rememberLastPath set; null until then.
     */
    static File lastDirectoryOpened;
    static int myWidth, myHeight;

    /**
     * Created once and shared by the game state and each runner; the UI adds commands such as the
     * quit line for the engine thread to take.
     */
    static ConcurrentLinkedQueue<String> engineQueue;

    /**
     * Kept across instances; initialize only swaps in the new settings, so the from and to move
     * lists it holds survive a rebuild.
     */
    static CustomList listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the old helpers close before new ones open the same databases, and a game
        // state kept from an earlier instance is handed the new helpers before the installer
        // thread uses them.
        super.onCreate(savedInstanceState);

        Pieces = MainActivity.mySettings.pieceType - 1;
        tileType = 0;
        sound = true;

        // The two hash key tables are generated before any helper or game state is created here.
        HashKeysClass.generateHashKeys1();
        HashKeysClass.generateHashKeys2();
        
        // Set first because the helper constructors below take it as their context.
        myBoard = this;
        // A new Explorer closes the databases of the one before it, and the kept game takes the
        // new helpers.
        if (myDbHelper != null) {
            myDbHelper.closeDataBase();
            myEcoDbHelper.closeDataBase();
        }
        myDbHelper = new Databasehelper(myBoard);
        myEcoDbHelper = new EcoDatabaseHelper(myBoard);
        if (MainActivity.myOpeningsGame != null) {
            MainActivity.myOpeningsGame.myDbHelper = myDbHelper;
            MainActivity.myOpeningsGame.myEcoDbHelper = myEcoDbHelper;
        }

        // The installer runs off the main thread, so initialize in onResume may ask the helper for
        // moves before the database is open; once opening succeeds, the posted lookup at the end
        // runs again.
        InstallerRunnable installerRunnable = new InstallerRunnable();
        new Thread(installerRunnable).start();

    }

    /**
     * Copies bundled PGN files, then creates and opens the book database, then the ECO one. Each
     * step has its own catch, so a failure is logged or dropped and the later steps still run.
     */
    public class InstallerRunnable implements Runnable {
        @Override
        public void run() {
            installPgn();

            try {
                // A failed create is only logged; opening is still tried, and a failure there
                // skips the posted lookup.
                myDbHelper.createDatabase();
            } catch (IOException e) {
                Log.d("TAG", "initialize: robin failed to create database");
            }
            try {
                myDbHelper.openDatabase();
                // The lookup is posted to the main looper, the same thread initialize uses for its
                // own lookup, so the two never run at the same time.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                // An empty lastKey with lastHashMoveTop -1 means no lookup has run yet, so the
                // opening is filled from the key of the current moveTop; otherwise the last lookup
                // is repeated with its stored key and move top.
                if (myDbHelper.lastKey.equals("") && myDbHelper.lastHashMoveTop == -1) {
                    MainActivity.myOpeningsGame.populateOpening(MainActivity.myOpeningsGame.getKey(MainActivity.myOpeningsGame.moveTop));
                } else {
                    myDbHelper.fetchMoves(myDbHelper.lastKey, myDbHelper.lastHashMoveTop);
                }

                    }
                });
            } catch (Exception ex) {
                Log.d("TAG", "initialize: robin failed to open database");
            }

            // Failures with the ECO database are dropped without a log.
            try {
                myEcoDbHelper.createDatabase();
            } catch (IOException ioe) {

            }
            try {
                myEcoDbHelper.openDatabase();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Rebuilds the whole screen on every resume, since the layout and its listeners are set up
     * only in initialize.
     */
    @Override
    public void onResume() {

        super.onResume();

        initialize();
        // A tab that was hidden during a rotation still has its old measured size here, so the
        // layout is chosen again from the size that the next layout pass gives it.
        MainActivity.afterNextLayout(getWindow().getDecorView(), new Runnable() { public void run() {
            // E.g. portorait was set from a stale 1080 by 1920 size, the laid-out window then
            // measures 1920 by 1080, true differs from false and the screen is rebuilt in
            // landscape; a matching orientation skips the second rebuild.
            if (portorait != getScreenHeight() > getScreenWidth()) initialize();
        }});

    }

    @Override
    protected void onPause() {

        super.onPause();

        // A running analysis is stopped on pause; initialize then shows Start, so the engine stays
        // off until the user starts it again.
        pauseEngineSafe();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true at once when write access is already granted. Otherwise it requests both
     * storage permissions and returns false; the answer comes later through the activity's
     * permission result callback with EXTERNAL_REQUEST.
     */
    public boolean requestForPermission() {

        if (canAccessExternalSd()) {
            return true;
        }

        requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);

        return false;
    }

    public final String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public final int EXTERNAL_REQUEST = 138;

    /**
     * Checks the write permission alone; the read permission is requested together with it but is
     * not checked here.
     */
    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    //-----------------------------------------------

    void pauseEngineSafe() {

        // Acts only while the panel shows and the engine runs; runStopStartAnalysis then queues
        // quit and flips the buttons to Start.
        if (analysisShowing && stopShowing) {
            runStopStartAnalysis();
        }
    }

    //----------------------------------------------------

    void initialize() {

        // Cleared because the content view is replaced below; a flag left set from before would
        // block every menu popup on the new layout.
        popupShowing = false;

        // applicationColorType 7 picks white text on the buttons and move area color type 4; any
        // other value picks black text and type 2.
        boolean darkAppColor = MainActivity.mySettings.applicationColorType == 7;

        // Created once per process; each runner started later shares this same queue.
        if (engineQueue == null)
            engineQueue = new ConcurrentLinkedQueue<String>();

        // The board view is static and outlives each layout; a view can have only one parent, so
        // it is taken off the old layout before addView below, which would otherwise throw.
        if (MainActivity.openingMySquares != null && MainActivity.openingMySquares.getParent() != null) {
            ((LinearLayout) MainActivity.openingMySquares.getParent()).removeView(MainActivity.openingMySquares);
        }

        // A fresh settings object each time; the adapter and the analysis panel colors read from
        // this one.
        mySettings = new OpeningsSharedSettings();
        if (darkAppColor) {
            mySettings.moveAreaColorType = 4;
        } else {
            mySettings.moveAreaColorType = 2;
        }
        mySettings.setMoveAreaBackgroundColor();
        
        if (MainActivity.myOpeningsGame == null)
            MainActivity.myOpeningsGame = new OpeningsGameState2(myDbHelper, myEcoDbHelper, engineQueue, null);

        // Built only once, with the first instance as its context; later instances reuse it.
        if (MainActivity.openingMySquares == null)
            MainActivity.openingMySquares = new OpeningsBoardSquareView(this, MainActivity.myOpeningsGame, Pieces, tileType, sound);

        // Measured size once the decor view has been laid out, else the display's full size; see
        // getScreenWidth.
        myWidth = getScreenWidth();
        myHeight = getScreenHeight();
        if (myHeight > myWidth)
            portorait = true;
        else
            portorait = false;

        if (portorait)
            setContentView(R.layout.openings_main_view);
        else
            setContentView(R.layout.openings_main_view_landscape);

        // The label is rebound to the new layout before the count is written, otherwise the count
        // would go to a view that is no longer shown.
        MainActivity.myOpeningsGame.materialLabel = (TextView) findViewById(R.id.materialLabel);
        MainActivity.myOpeningsGame.setMaterialCount();

        LinearLayout layout = (LinearLayout) findViewById(R.id.screen);
        layout.addView(MainActivity.openingMySquares);

        MainActivity.openingMySquares.invalidate();

        if (listAdapter == null)
            listAdapter = new CustomList(this, txt, mySettings);
        else
            listAdapter.mySettings = mySettings;

        // While any game is being played, taps on the move grid are ignored and the analysis panel
        // won't open.
        listAdapter.playing = ICSBoard.amPlayingAnyGame();
        // The helper writes its move results into this adapter.
        OpeningsView.myDbHelper.movesView = listAdapter;

        list = (GridView) findViewById(R.id.book_list);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int click, long id) {

                // Taps do nothing while analysis shows, while a game is played, before the
                // database is open, or past the last move row. With 3 moves in from and to, cells
                // 0 to 19 are valid and click 20 meets 3*5+5 <= 20.
                if (analysisShowing) {
                } else if (listAdapter.playing) {
                } else if (!OpeningsView.myDbHelper.isDatabaseOpened) {
                } else if (listAdapter.from.size() * 5 + 5 <= click || listAdapter.to.size() * 5 + 5 <= click) {
                } else {
                    int row = (click / 5) - 1;  // five cells per row, the first row holds no move

                    // Cells 0 to 4 give row -1 and are dropped; click 12 gives 12/5-1 = 1, the
                    // second move pair.
                    if (row >= 0)
                        MainActivity.openingMySquares.sendMove(listAdapter.from.get(row), listAdapter.to.get(row), "");
                }
            }
        });  // end setOnItemClickListener

        // The grid and the analysis panel share the same space; only one is visible at a time.
        if (analysisShowing)
            list.setVisibility(View.INVISIBLE);
        else
            list.setVisibility(View.VISIBLE);
        //----------------------------------------------------------
        // Analysis Text View
        final TextView tv = findViewById(R.id.analysis_view);
        // White by default; when a runner exists, the colors set further down replace it with the
        // settings' analysis colors.
        tv.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // With more than one engine line, each line stays unwrapped and the panel scrolls
        // sideways.
        if (analysisLinesShowing > 1)
            tv.setHorizontallyScrolling(true);
        else
            tv.setHorizontallyScrolling(false);

        if (!analysisShowing)
            tv.setVisibility(TextView.INVISIBLE);
        else {
            tv.setVisibility(TextView.VISIBLE);
            // The last engine text is restored so the panel isn't blank after a rebuild.
            if (runner != null)
                tv.setText(OpeningsRunningEngine.lastEngineTextSet);
        }
        //----------------------------------------------------------
        TextView iccButton = findViewById(R.id.iccButton);
        // Not every layout has this view, so it is hidden only when found.
        if (iccButton != null)
            iccButton.setVisibility(TextView.INVISIBLE);
        //----------------------------------------------------------
        TextView engineLabel = (TextView) findViewById(R.id.engineLabel);

        if (!analysisShowing)
            engineLabel.setVisibility(TextView.INVISIBLE);
        else
            engineLabel.setVisibility(TextView.VISIBLE);
        //----------------------------------------------------------
        // Stop Analysis Button
        final Button stopButton = (Button) findViewById(R.id.stopAnalysis);
        final Button moveNowButton = (Button) findViewById(R.id.moveNow);

        if (darkAppColor) {
            stopButton.setTextColor(Color.parseColor("#FFFFFF"));
            moveNowButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            stopButton.setTextColor(Color.parseColor("#000000"));
            moveNowButton.setTextColor(Color.parseColor("#000000"));
        }

        // Stop with Move Now visible while the engine runs, Start with Move Now hidden while it is
        // stopped.
        if (analysisShowing) {

            stopButton.setVisibility(Button.VISIBLE);

            if (stopShowing) {
                stopButton.setText("Stop");
                moveNowButton.setVisibility(Button.VISIBLE);
            } else {
                stopButton.setText("Start");
                moveNowButton.setVisibility(Button.INVISIBLE);
            }

        } else {

            stopButton.setVisibility(Button.INVISIBLE);
            moveNowButton.setVisibility(Button.INVISIBLE);

        }

        //----------------------------------------------------------
        // Analysis Moves Button
        final Button analysisButton = (Button) findViewById(R.id.analysisButton);
        if (analysisShowing)
            analysisButton.setText("Moves");
        else
            analysisButton.setText("Analysis");

        if (darkAppColor) {
            analysisButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            analysisButton.setTextColor(Color.parseColor("#000000"));
        }

        //----------------------------------------------------------
        if (runner != null) {
            // The running engine thread writes to analysisTextView, so it is pointed at the new
            // layout's view, and the queue is reassigned too. analysisAreaColorType 5 picks white
            // text, any other value black.
            final TextView tv2 = (TextView) findViewById(R.id.analysis_view);
            tv2.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
            if (mySettings.analysisAreaColorType == 5) {
                tv2.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                tv2.setTextColor(Color.parseColor("#000000"));
            }

            runner.analysisTextView = tv2;
            runner.engineQueue = engineQueue;
        }
        //----------------------------------------------------------
        stopButton.setOnClickListener(new View.OnClickListener() {

            // Toggles the engine between running and stopped.
            public void onClick(View v) {

                runStopStartAnalysis();
            }
        });

        //----------------------------------------------------------
        moveNowButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Move Now needs the panel open, the engine running and an empty moveNumber in the
                // game state; otherwise the tap is ignored.
                if (!analysisShowing)
                    return;

                if (!stopShowing)
                    return;

                if (!MainActivity.myOpeningsGame.moveNumber.equals("")) {
                    return;
                }

                // The best move is read as coordinates, such as "e2e4". Characters 0-1 give the
                // source square and 2-3 the target square, and anything after the fourth character
                // is not passed on. A move shorter than 4 characters is ignored. Both are read once,
                // here: the engine thread clears them when the move below reaches it.
                String bestMove = OpeningsRunningEngine.bestMove, bestMovePgn = OpeningsRunningEngine.bestMovePgn;
                if (bestMove.length() < 4)
                    return;

                String fromMove = bestMove.substring(0, 2);
                String toMove = bestMove.substring(2, 4);

                int from = MainActivity.myOpeningsGame.getSquareFromMove(fromMove);
                int to = MainActivity.myOpeningsGame.getSquareFromMove(toMove);

                MainActivity.openingMySquares.sendMove(from, to, "");

                // Once the move is sent the analysis is stopped: stopShowing is true here, so quit
                // is queued and the buttons switch to Start.
                runStopStartAnalysis();

                // The message is also stored as lastEngineTextSet so a rebuilt layout shows it
                // instead of older engine text.
                String moveMade = "\n\n       Made move " + bestMovePgn;
                tv.setText(moveMade);
                OpeningsRunningEngine.lastEngineTextSet = moveMade;

            }
        });
        //----------------------------------------------------------
        // Analysis Lines Button
        final Button linesplus = (Button) findViewById(R.id.linesplus);
        final Button linesminus = (Button) findViewById(R.id.linesminus);

        if (darkAppColor) {
            linesplus.setTextColor(Color.parseColor("#FFFFFF"));
            linesminus.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            linesplus.setTextColor(Color.parseColor("#000000"));
            linesminus.setTextColor(Color.parseColor("#000000"));
        }

        linesplus.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (!analysisShowing)
                    return;

                // Five is the ceiling, and at 5 a tap changes nothing. A running engine keeps the
                // count it started with, since the count reaches a runner only through
                // startAnalysis.
                if (analysisLinesShowing < 5) {
                    analysisLinesShowing += 1;
                    tv.setHorizontallyScrolling(true);
                }

            }
        });
        linesminus.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only decreases while analysis shows and never below 1; line wrapping comes back
                // once the count is 1.
                if (analysisShowing && analysisLinesShowing > 1) {
                    analysisLinesShowing -= 1;
                }

                if (analysisLinesShowing == 1)
                    tv.setHorizontallyScrolling(false);

            }
        });

        if (analysisShowing) {
            linesplus.setVisibility(TextView.VISIBLE);
            linesminus.setVisibility(TextView.VISIBLE);
        } else {
            linesplus.setVisibility(TextView.INVISIBLE);
            linesminus.setVisibility(TextView.INVISIBLE);
        }

        //----------------------------------------------------------

        analysisButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opening the panel is refused during a game; closing it is always allowed.
                if (!analysisShowing && ICSBoard.amPlayingAnyGame())
                    return;

                analysisShowing = !analysisShowing;
                if (analysisShowing)
                    list.setVisibility(View.INVISIBLE);
                else {
                    list.setVisibility(View.VISIBLE);
                    // Closing while the engine runs queues quit; stopShowing is left true here.
                    if (stopShowing)
                        engineQueue.add("quit\n");
                }

                if (analysisShowing) {
                    linesplus.setVisibility(TextView.VISIBLE);
                    linesminus.setVisibility(TextView.VISIBLE);
                } else {
                    linesplus.setVisibility(TextView.INVISIBLE);
                    linesminus.setVisibility(TextView.INVISIBLE);
                }

                if (!analysisShowing)
                    tv.setVisibility(TextView.INVISIBLE);
                else
                    tv.setVisibility(TextView.VISIBLE);

                if (analysisShowing)
                    analysisButton.setText("Moves");
                else
                    analysisButton.setText("Analysis");


                if (!analysisShowing)
                    engineLabel.setVisibility(TextView.INVISIBLE);
                else
                    engineLabel.setVisibility(TextView.VISIBLE);

                if (analysisShowing) {

                    stopButton.setVisibility(Button.VISIBLE);
                    stopButton.setText("Stop");

                    moveNowButton.setVisibility(Button.VISIBLE);

                    // Opening the panel always starts a fresh engine, whatever stopShowing was
                    // before.
                    stopShowing = true;

                } else {

                    stopButton.setVisibility(Button.INVISIBLE);
                    moveNowButton.setVisibility(Button.INVISIBLE);

                }

                if (analysisShowing) {
                    final TextView tv2 = (TextView) findViewById(R.id.analysis_view);
                    tv2.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
                    if (mySettings.analysisAreaColorType == 5) {
                        tv2.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        tv2.setTextColor(Color.parseColor("#000000"));
                    }

                    // startAnalysis runs after the flag has flipped, since it returns at once
                    // while analysisShowing is false.
                    startAnalysis();
                }

            }
        }); // end setOnClickListener

        // Same choice as the installer's posted task, so the new adapter is refilled with either
        // the opening at moveTop or the last fetched moves.
        if (OpeningsView.myDbHelper.lastKey.equals("") && OpeningsView.myDbHelper.lastHashMoveTop == -1) {
            MainActivity.myOpeningsGame.populateOpening(MainActivity.myOpeningsGame.getKey(MainActivity.myOpeningsGame.moveTop));
        } else {
                myDbHelper.fetchMoves(OpeningsView.myDbHelper.lastKey, OpeningsView.myDbHelper.lastHashMoveTop);
        }

        setNameLabels();
        // The window background takes the move area color chosen above.
        setAppBackground(mySettings);

        final Button actionsButton = (Button) findViewById(R.id.actionsButton);

        if (darkAppColor) {
            actionsButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            actionsButton.setTextColor(Color.parseColor("#000000"));
        }

        actionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The menu is anchored to the button; populateMenu fills it and shows it.
                PopupMenu menu = new PopupMenu(myContext, view);
                populateMenu(menu);

            }
        });

    } // end initialize

    /**
     * Toggles the engine. Stopping queues quit; starting is refused during a game and returns
     * before the flag flips, so the buttons stay on Start. The buttons are looked up in the
     * current content view on each call, so this works after a rebuild.
     */
    void runStopStartAnalysis() {

        if (!analysisShowing)
            return;

        if (stopShowing) {
            engineQueue.add("quit\n");
        } else {
            if (ICSBoard.amPlayingAnyGame())
                return;

            startAnalysis();
        }

        stopShowing = !stopShowing;

        Button stopButton = (Button) findViewById(R.id.stopAnalysis);
        Button moveNowButton = (Button) findViewById(R.id.moveNow);

        if (stopShowing) {
            stopButton.setText("Stop");
            moveNowButton.setVisibility(Button.VISIBLE);
        } else {
            stopButton.setText("Start");
            moveNowButton.setVisibility(Button.INVISIBLE);
        }
    }



    /**
     * Library names that getEngineFile matches against a directory listing.
     */
    static final String STOCKFISH11_ENGINE_FILE_BEFORE_P_INSTALL = "stockfish-11-arm64-pgo.so";
    static final String STOCKFISH10_ENGINE_FILE_BEFORE_P_INSTALL = "stockfish-10-armv7.so";
    static final String STOCKFISH10_X86_64_ENGINE_FILE_BEFORE_P_INSTALL = "stockfish-x86_64.so";
    static final String STOCKFISH10_X86_ENGINE_FILE_BEFORE_P_INSTALL = "stockfish-x86.so";

    /**
     * startAnalysis overwrites this before building the engine path; copyFile also reads it as its
     * asset name.
     */
    String ENGINE_FILE_NAME = "stockfish-armeabi";

    void startAnalysis() {

        if (!analysisShowing)
            return;

        // The engine ships as a native library, so it is looked up in the app's native library
        // directory.
        String enginePath = getApplicationInfo().nativeLibraryDir;
        ENGINE_FILE_NAME = "lib_stockfish.so";

        File engine = new File(enginePath, ENGINE_FILE_NAME);

        // Nothing starts when the file is missing.
        if (engine.exists()) {
            // Marks the binary executable before the runner launches it.
            engine.setExecutable(true);

            // With an empty queue, the game state is asked to update the engine first; when
            // commands are already waiting, that call is skipped.
            if (engineQueue.size() == 0) {
                MainActivity.myOpeningsGame.updateEngine();
            }

            TextView tv = (TextView) findViewById(R.id.analysis_view);
            // Each start builds a new runner with the current board, line count and settings and
            // runs it on its own thread; the static runner field then points at it.
            runner = new OpeningsRunningEngine(engine, engineQueue, tv, MainActivity.myOpeningsGame.board, analysisLinesShowing, mySettings);
            new Thread(runner).start();
        }
    }

    /**
     * Scans the files in enginePath by substring. An x86_64 or x86 name returns at its first
     * match, so listing order decides between them; otherwise the armv7 name wins over the arm64
     * one, and with no match it returns none. E.g. a listing with both arm files gives the armv7
     * name.
     */
    String getEngineFile(String enginePath) {

        File corefiles = new File(enginePath);
        File[] dir = corefiles.listFiles();

        boolean have64 = false;
        boolean have32 = false;

        for (int i = 0; i < dir.length; i++) {

            if (dir[i].getName().contains(STOCKFISH11_ENGINE_FILE_BEFORE_P_INSTALL))
                have64 = true;
            else if (dir[i].getName().contains(STOCKFISH10_ENGINE_FILE_BEFORE_P_INSTALL)) {
                have32 = true;
            } else if (dir[i].getName().contains(STOCKFISH10_X86_64_ENGINE_FILE_BEFORE_P_INSTALL))
                return STOCKFISH10_X86_64_ENGINE_FILE_BEFORE_P_INSTALL;
            else if (dir[i].getName().contains(STOCKFISH10_X86_ENGINE_FILE_BEFORE_P_INSTALL))
                return STOCKFISH10_X86_ENGINE_FILE_BEFORE_P_INSTALL;
        }

        if (have32)
            return STOCKFISH10_ENGINE_FILE_BEFORE_P_INSTALL;

        if (have64)
            return STOCKFISH11_ENGINE_FILE_BEFORE_P_INSTALL;

        return "none";
    }

    /**
     * Colors the whole window behind the layout.
     */
    public void setAppBackground(OpeningsSharedSettings settings) {

        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(settings.moveAreaBackgroundColor);
    }

    /**
     * Item ids for the actions menu; the listener's switch matches on them.
     */
    final int CHOICE_ONE_ID = 1;
    final int CHOICE_TWO_ID = 2;
    final int CHOICE_THREE_ID = 3;
    final int CHOICE_FOUR_ID = 4;
    final int CHOICE_FIVE_ID = 5;
    final int CHOICE_SIX_ID = 6;
    final int CHOICE_SEVEN_ID = 7;
    final int CHOICE_EIGHT_ID = 8;

    /**
     * Five items are always added, and Show Game Data only while a PGN game is loaded (pgnEntry
     * above -1). The listener is set after show; taps arrive later on the main thread.
     */
    void populateMenu(PopupMenu menu) {

        menu.getMenu().add(0, CHOICE_ONE_ID, 0, "Flip");
        menu.getMenu().add(0, CHOICE_THREE_ID, 0, "Open App's Pgn");
        menu.getMenu().add(0, CHOICE_FOUR_ID, 0, "Reset Board");
        menu.getMenu().add(0, CHOICE_FIVE_ID, 0, "Save Board to Pgn");
        menu.getMenu().add(0, CHOICE_SIX_ID, 0, "About Save Board");

        if (MainActivity.myOpeningsGame.pgnEntry > -1)
            menu.getMenu().add(0, CHOICE_SEVEN_ID, 0, "Show Game Data");

        menu.show();

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case CHOICE_ONE_ID:
                        flip();
                        break;
                    case CHOICE_TWO_ID:
                        if (analysisShowing && stopShowing)
                            runStopStartAnalysis();
                        if (MainActivity.myOpeningsGame.myFile != null && MainActivity.myOpeningsGame.myFile.gameList.size() > 0) {
                            openPgnGameList();
                        } else if (lastDirectoryOpened == null) {
                            openFileChooser(Environment.getExternalStorageDirectory(), true);
                        } else {
                            openFileChooser(lastDirectoryOpened, true);
                        }
                        break;
                    case CHOICE_THREE_ID:
                        // A running engine is stopped before another file is opened; reset does
                        // the same below.
                        if (analysisShowing && stopShowing)
                            runStopStartAnalysis();
                        // The app's own PGN folder; false keeps lastDirectoryOpened unchanged.
                        openFileChooser(getExternalFilesDir(null), false);
                        break;
                    case CHOICE_FOUR_ID:
                        if (analysisShowing && stopShowing)
                            runStopStartAnalysis();
                        resetBoard();
                        break;
                    case CHOICE_FIVE_ID:
                        saveBoardToPgn();
                        break;
                    case CHOICE_SIX_ID:
                        showAboutSaveBoard();
                        break;
                    case CHOICE_SEVEN_ID:
                        displayGameData();
                        break;
                    case CHOICE_EIGHT_ID:
                        displayAboutOpeningTree();
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Opens a chooser dialog at file; a picked .pgn file, in any letter case, is read whole,
     * parsed and made the game state's current file.
     */
    void openFileChooser(File file, boolean rememberLastPath) {

        FileChooser myChooser = new FileChooser(this, file, rememberLastPath);
        myChooser.setFileListener(new FileChooser.FileSelectedListener() {
            public void fileSelected(File file) {

                String fileContent = "";
                // Any other file resets the board instead of loading.
                if (!file.getPath().toLowerCase().endsWith(".pgn")) {
                    resetBoard();
                    return;
                }

                try {

                    fileContent = getStringFromFile(file.getPath());

                    // The directory is remembered only after a successful read, and only if this
                    // chooser was asked to keep it.
                    if (myChooser.saveLastPath && myChooser.defaultPath != null) {
                        lastDirectoryOpened = myChooser.defaultPath;
                    }

                } catch (Exception e) {
                    // A file that can't be read leaves the file loaded before it in place.
                    return;
                }

                PgnFileClass pgnFileClass = new PgnFileClass();
                // The game list opens only when parsing yields at least one game.
                pgnFileClass.spliceIntoGames(fileContent);

                // The parsed file replaces the current one even when it holds no games.
                MainActivity.myOpeningsGame.myFile = pgnFileClass;
                MainActivity.myOpeningsGame.myFile.theFile = file;      // needed for resending later

                if (MainActivity.myOpeningsGame.myFile.gameList.size() > 0) {
                    openPgnGameList();
                }

            }

        }).showDialog();
    }

    /**
     * Toggles userFlip, then flips the game state's board and redraws the view.
     */
    void flip() {

        MainActivity.openingMySquares.mygame.userFlip = !MainActivity.openingMySquares.mygame.userFlip;
        MainActivity.openingMySquares.mygame.flipBoard();
        MainActivity.openingMySquares.invalidate();

    }

    /**
     * Returns the relative name data; copyFile joins it with ENGINE_FILE_NAME for its first
     * existence check.
     */
    public static String getDataPath() {

        return "data";
    } // getDataPath

    /**
     * Copies the asset named ENGINE_FILE_NAME into a data folder under the app's files directory,
     * creating the folder when needed. It returns early when the target already exists, so the
     * copy is done once; an IOException is only logged.
     */
    void copyFile() {

        String destinationPath = getDataPath() + File.separator + ENGINE_FILE_NAME;
        File engine = new File(destinationPath);
        if (engine.exists())
            return;

        try {

            InputStream in = null;

            in = getAssets().open(ENGINE_FILE_NAME);

            Log.d("TAG", "copyFile: robin made in ");

            String filesDir = getFilesDir().getAbsolutePath();
            filesDir = filesDir + File.separator + "data";
            File f = new File(filesDir);    // will be the directory of the engine too
            if (!f.exists())
                f.mkdirs();

            File t = new File(f, ENGINE_FILE_NAME);

            if (t.exists())
                return;

            t.createNewFile();

            DataOutputStream out = new DataOutputStream(new FileOutputStream(t.getAbsolutePath()));

            // Up to 800000 bytes move per read; read returns -1 at the end of the asset, which
            // ends the loop.
            byte[] buffer = new byte[800000];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.close();

        } catch (IOException e) {
            Log.e("Error", e.toString());
        }
    } // copyFile

    /**
     * Reads line by line and appends a newline after each line, so CR LF endings become LF and the
     * result always ends with a newline; e.g. a CR LF b gives a LF b LF. Bytes are decoded with
     * the default charset, and closing the reader closes is as well.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        reader.close();
        return sb.toString();
    } // convertStreamToString

    /**
     * Reads the whole file through convertStreamToString, so its line endings come back as LF.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    } // getStringFromFile

    //----------------------------------------------------------------------------------------------
    void loadPgnGameScratch(int gameNumber) {

        // resetBoard runs after pgnListing is taken and before pgnEntry is set, because reset sets
        // pgnEntry to -1; the game's move lists are read only after the board is cleared.
        MainActivity.myOpeningsGame.pgnListing = MainActivity.myOpeningsGame.myFile.getGameEntryForGameAt(gameNumber, false);
        resetBoard();
        MainActivity.myOpeningsGame.realPgnMoveList = MainActivity.myOpeningsGame.myFile.getMoveListForGameAt(gameNumber);
        MainActivity.myOpeningsGame.myFile.generateCoordinateMovesForGameAt(gameNumber, 500);
        MainActivity.myOpeningsGame.pgnEntry = gameNumber;
        MainActivity.openingMySquares.loadPgnGame();
        // scrollMoveTop 0 shows the game from its starting position.
        MainActivity.myOpeningsGame.scrollMoveTop = 0;
        MainActivity.myOpeningsGame.gameNumber = "";
        MainActivity.myOpeningsGame.myOpeningCode = "";
        MainActivity.myOpeningsGame.lastTo = MainActivity.myOpeningsGame.lastFrom = -1;
        MainActivity.myOpeningsGame.reloadMovesFromMoveList();
        MainActivity.myOpeningsGame.fetchMoves();

        // The player names appear now that pgnEntry is set.
        setNameLabels();
        MainActivity.openingMySquares.invalidate();
    }

    /**
     * Clears the game to the start: both move tops 0, no last move, no loaded game, empty move
     * lists. Moves are fetched before the opening is filled from the key of move 0, and the name
     * labels clear because pgnEntry is -1.
     */
    void resetBoard() {

        MainActivity.myOpeningsGame.initializeBoard();
        MainActivity.myOpeningsGame.scrollMoveTop = 0;
        MainActivity.myOpeningsGame.moveTop = 0;
        MainActivity.myOpeningsGame.lastTo = MainActivity.myOpeningsGame.lastFrom = -1;
        MainActivity.myOpeningsGame.lastMove = "";
        MainActivity.myOpeningsGame.gameNumber = "";
        MainActivity.myOpeningsGame.pgnEntry = -1;
        MainActivity.myOpeningsGame.moveList.clear();
        MainActivity.myOpeningsGame.reverseMoveList.clear();
        MainActivity.myOpeningsGame.reloadMovesFromMoveList();
        MainActivity.myOpeningsGame.fetchMoves();
        MainActivity.myOpeningsGame.myOpeningCode = "";
        MainActivity.myOpeningsGame.populateOpening(MainActivity.myOpeningsGame.getKey(MainActivity.myOpeningsGame.moveTop));
        setNameLabels();
        MainActivity.openingMySquares.invalidate();
    }

    void openPgnGameList() {

        // Returns when a popup is already open or no file with games is loaded.
        if (popupShowing || MainActivity.myOpeningsGame.myFile == null || MainActivity.myOpeningsGame.myFile.gameList.size() < 1)
            return;

        popupShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.openings_pgn_game_list, null);

        ListView pgnList = (ListView) layout.findViewById(R.id.pgn_list);
        ArrayList<String> itemCaptions = new ArrayList<>();

        for (int n = 0; n < MainActivity.myOpeningsGame.myFile.gameList.size(); ++n) {
            itemCaptions.add(MainActivity.myOpeningsGame.myFile.getGameEntryForGameAt(n, true));
        }

        pgnList.setAdapter(new OpeningsGamesAdapter(this, itemCaptions, MainActivity.myOpeningsGame.myFile));

        // popUp
        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // The popup is focusable, so the back key or a tap outside also closes it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });

        pgnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int gameNumber, long id) {

                // The flag is cleared before loading; dismiss also clears it through the listener.
                popupShowing = false;

                loadPgnGameScratch(gameNumber);

                popupWindow.dismiss();
            }
        });

        Button openAppPgn = layout.findViewById(R.id.openAppPgnButton);

        openAppPgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list closes before the chooser opens on the app's PGN folder.
                popupShowing = false;
                popupWindow.dismiss();

                openFileChooser(getExternalFilesDir(null), false);
            }
        });

        Button done = layout.findViewById(R.id.pgnCancel);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupShowing = false;
                popupWindow.dismiss();

            }
        });

        Button sendMail = layout.findViewById(R.id.mailGamesButton);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list stays open while the mail chooser is shown.
                mailGames();

            }
        });

        // Shown centered over the screen layout.
        popupWindow.showAtLocation((View) findViewById(R.id.screen), Gravity.CENTER, 0, 0);

    } // end openPgnGameList

    //-------------------------------------------------------------------------------------------------------------
    void installPgn() {

        // Copies these eleven bundled files to the app's external files folder; a file already
        // there is skipped, so each is copied only while missing.
        String[] fileList = new String[11];
        fileList[0] = "64_great_games.pgn";
        fileList[1] = "aeroflotopa19.pgn";
        fileList[2] = "Capablanca.pgn";
        fileList[3] = "fischer_60_mem.pgn";
        fileList[4] = "Kasparov.pgn";
        fileList[5] = "norway17.pgn";
        fileList[6] = "WijkaanZee2017.pgn";
        fileList[7] = "morphy-1858.pgn";
        fileList[8] = "tarrasch_300_book.pgn";
        fileList[9] = "wch-cand2020.pgn";
        fileList[10] = "100-games-66-07.pgn";

        for (String fn : fileList) {
            copyPgnFile(fn);
        }

    }

    //--------------------------------------------------
    void copyPgnFile(String fileName) {

        // The asset is read whole as UTF-8 and written in append mode to the file just created
        // empty, so the file holds the text once; a failed write deletes the file so a later run
        // copies it again.
        File pgnFile = new File(getExternalFilesDir(null), fileName);
        try {

            if (pgnFile.exists())
                return;

            pgnFile.createNewFile();

            InputStream in = getAssets().open(fileName);

            StringWriter writer = new StringWriter();
            IOUtils.copy(in, writer, "UTF-8");
            String pgnText = writer.toString();
            writer.close();
            in.close();

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(pgnFile, true));
                out.write(pgnText);
                out.close();
            } catch (Exception e) {
                pgnFile.delete();
            }

        } catch (IOException e) {
            // A file left empty or half written would be skipped by the exists check for good.
            pgnFile.delete();
            Log.e("Error", e.toString());
        }

    }

    /**
     * Reads the stream to its end as UTF-8 in 4096-char blocks and keeps line endings as they are,
     * unlike convertStreamToString. The stream is not closed here.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[4 * 1024];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    void mailGames() {
        try {
            // A VmPolicy built with nothing set to detect replaces the current one, so no VM
            // policy checks apply to what follows.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            File gameFile = MainActivity.myOpeningsGame.myFile.theFile;
            if (gameFile != null && gameFile.exists()) {
                // The stored file is only mailed if it still exists; any failure, including a
                // missing myFile, ends silently in the catch. The mail app reads it through the
                // app's FileProvider.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", gameFile);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "OpeningTree Games File");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears both labels, then shows the loaded game's white and black names only when a PGN game
     * and its file are present. Text size is a third of the square height in pixels, e.g. squareY
     * 120 gives 40 px; integer division drops any remainder.
     */
    void setNameLabels() {
        final TextView wl = (TextView) findViewById(R.id.whiteLabel);
        final TextView bl = (TextView) findViewById(R.id.blackLabel);
        wl.setText("");
        bl.setText("");

        if (MainActivity.myOpeningsGame != null && MainActivity.myOpeningsGame.pgnEntry > -1 && MainActivity.myOpeningsGame.myFile != null) {

            wl.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.openingMySquares.squareY / 3);
            bl.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.openingMySquares.squareY / 3);

            wl.setText(MainActivity.myOpeningsGame.myFile.whiteName);
            bl.setText(MainActivity.myOpeningsGame.myFile.blackName);

        }
    } // setNameLabels

    //----------------------------------------------------------------------------------------------
    void saveBoardToPgn() {

        // Nothing is saved before the first move.
        if (MainActivity.openingMySquares.mygame.scrollMoveTop < 1)
            return;

        // getPgn ends with a newline, so the added CR LF leaves a blank line between games
        // appended to the file.
        String pgn = getPgn() + "\r\n";

        try {

            // Created when missing, then appended to; errors at either step are dropped.
            File userGamesFile = new File(getExternalFilesDir(null), "openings-user-games.pgn");

            if (!userGamesFile.exists()) {
                userGamesFile.createNewFile();
            }

            try {
                BufferedWriter out = new BufferedWriter(new FileWriter(userGamesFile, true));
                out.write(pgn);
                out.close();
            } catch (Exception e) {

            }

        } catch (Exception e) {

        }
    } // saveBoardToPgn

    /**
     * Builds a PGN with seven tag lines and the moves up to scrollMoveTop, ending in the * result.
     */
    String getPgn() {

        String pgn = "";
        pgn = "[Event \"" + "OpeningTree" + "\"]\n";
        pgn = pgn + "[Site \"" + "Android" + "\"]\n";

        pgn = pgn + "[Date \"";
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0, hence the +1; month and day are padded, e.g. March 5
        // gives .03.05 after the year.
        String month = "" + (now.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
            month = "0" + month;
        String day = "" + now.get(Calendar.DAY_OF_MONTH);
        if (day.length() == 1)
            day = "0" + day;
        String date = now.get(Calendar.YEAR) + "." + month + "." + day;
        pgn = pgn + date;
        pgn = pgn + "\"]\n";

        pgn = pgn + "[Round \"-\"]\n";
        String playerName = "";
        // The name is Openings when there is no opening code, else the full opening name, falling
        // back to the code when that is empty; the same name fills White and Black.
        if (MainActivity.openingMySquares.mygame.myOpeningCode.equals(""))
            playerName = "Openings";
        else
            playerName = MainActivity.openingMySquares.mygame.myOpeningCodeFull;

        if (playerName.equals(""))
            playerName = MainActivity.openingMySquares.mygame.myOpeningCode;

        // Cut to 20 characters; a 27 character name keeps its first 20.
        if (playerName.length() > 20)
            playerName = playerName.substring(0, 20);

        pgn = pgn + "[White \"";
        pgn = pgn + playerName;
        pgn = pgn + "\"]\n";
        pgn = pgn + "[Black \"";
        pgn = pgn + playerName;
        pgn = pgn + "\"]\n";
        pgn = pgn + "[Result \"*\"]\n";

        int myMove = 0;
        int pgnMoveNumber = 0;
        // A move number comes before each even index, so the moves e4, e5, Nf3 give 1. e4 e5 2.
        // Nf3 followed by the result.
        while (myMove < MainActivity.openingMySquares.mygame.scrollMoveTop) {

            if (myMove % 2 == 0) {
                pgnMoveNumber++;
                pgn = pgn + pgnMoveNumber + ". ";
            }

            pgn = pgn + MainActivity.openingMySquares.mygame.moveList.get(myMove);
            pgn = pgn + " ";

            myMove++;
        }
        pgn = pgn + "*\n";

        return pgn;

    } // getPgn

    //--------------------------------------------------------------------------------
    static boolean saveBoardDeleteState;

    /**
     * Shows the Save Board help text in a full-screen popup that isn't focusable; its Done and
     * Confirm buttons close it and clear popupShowing.
     */
    void showAboutSaveBoard() {

        if (popupShowing)
            return;

        popupShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.save_board_pgn, null);

        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        popupWindow.showAtLocation((View) findViewById(R.id.screen), Gravity.CENTER, 0, 0);
        // Delete starts unarmed each time the popup opens.
        saveBoardDeleteState = false;

        Button btnDone = layout.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupShowing = false;
                popupWindow.dismiss();

            }
        });

        boolean fileExists = false;

        try {

            File userGamesFile = new File(getExternalFilesDir(null), "openings-user-games.pgn");
            fileExists = userGamesFile.exists();
        } catch (Exception e) {

        }

        final Button btnDelete = layout.findViewById(R.id.btnDelete);
        final Button btnConfirm = layout.findViewById(R.id.btnConfirmDelete);

        TextView aboutSaveBoardTextView = (TextView) layout.findViewById(R.id.aboutSaveBoardTextView);
        aboutSaveBoardTextView.setMovementMethod(new ScrollingMovementMethod());

        // Without a saved file both delete buttons stay hidden; with one, Delete arms a two-step
        // delete.
        if (!fileExists) {
            btnDelete.setVisibility(Button.INVISIBLE);
            btnConfirm.setVisibility(Button.INVISIBLE);
            aboutSaveBoardTextView.setText("Save Board To PGN saves the current moves on the board to a PGN game file named openings-user-games.pgn that can be accessed under Open App's Pgn.\n\nGames save with opening name as player's names such as Sicilian vs Sicilian for readily determining which game is what.\n\nAfter opening the file in Open App's Pgn to view the games there is an option to mail the file and games out as an email attachment as a way of exporting. Saved data can then be viewed via the file on other devices or applications.\n\nThis functionality allows a user to snap shot some favorite lines or related lines and review their work later as a study aid.\n" +
                    "\nNo Boards yet saved. If you have boards saved there will be an option to delete the file at bottom of this view, useful after mailing the games out to start over");
        } else {
            aboutSaveBoardTextView.setText("Save Board To PGN saves the current moves on the board to a PGN game file named openings-user-games.pgn that can be accessed under Open App's Pgn.\n\nGames save with opening name as player's names such as Sicilian vs Sicilian for readily determining which game is what.\n\nAfter opening the file in Open App's Pgn to view the games there is an option to mail the file and games out as an email attachment as a way of exporting. Saved data can then be viewed via the file on other devices or applications.\n\nThis functionality allows a user to snap shot some favorite lines or related lines and review their work later as a study aid.\n" +
                    "\nClick Delete below at bottom to delete your save board Pgn file, useful after mailing file/games out to start over. There will be an option to confirm");
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Delete toggles between armed, showing Cancel and Confirm, and unarmed.
                    saveBoardDeleteState = !saveBoardDeleteState;
                    if (saveBoardDeleteState) {
                        btnDelete.setText("Cancel");
                        btnConfirm.setVisibility(Button.VISIBLE);
                    } else {
                        btnDelete.setText("Delete");
                        btnConfirm.setVisibility(Button.INVISIBLE);
                    }

                }
            });

            // Confirm stays hidden until Delete arms it.
            btnConfirm.setVisibility(Button.INVISIBLE);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deletes only while armed, then closes the popup.
                    if (!saveBoardDeleteState)
                        return;

                    try {

                        File userGamesFile = new File(getExternalFilesDir(null), "openings-user-games.pgn");

                        if (userGamesFile.exists()) {
                            userGamesFile.delete();
                        }
                    } catch (Exception e) {

                    }

                    popupShowing = false;
                    popupWindow.dismiss();

                }
            });
        }

    } // showAboutSaveBoard

    /**
     * Reuses the save board layout with its delete buttons hidden to show the loaded game's PGN
     * data; a negative pgnEntry means no game is loaded, and nothing opens.
     */
    void displayGameData() {

        if (popupShowing)
            return;

        if (MainActivity.myOpeningsGame.pgnEntry < 0)
            return;

        popupShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.save_board_pgn, null);

        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        popupWindow.showAtLocation((View) findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        Button btnDone = layout.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupShowing = false;
                popupWindow.dismiss();

            }
        });

        Button btnDelete = layout.findViewById(R.id.btnDelete);
        Button btnConfirm = layout.findViewById(R.id.btnConfirmDelete);
        btnDelete.setVisibility(Button.INVISIBLE);
        btnConfirm.setVisibility(Button.INVISIBLE);

        TextView aboutSaveBoardTextView = (TextView) layout.findViewById(R.id.aboutSaveBoardTextView);
        aboutSaveBoardTextView.setText(MainActivity.myOpeningsGame.myFile.getPgnData(MainActivity.myOpeningsGame.pgnEntry));
        aboutSaveBoardTextView.setMovementMethod(new ScrollingMovementMethod());

    } // displayGameData

    /**
     * Reuses the same layout to show an about text with the app's version name, which stays empty
     * when the package lookup fails.
     */
    void displayAboutOpeningTree() {

        if (popupShowing)
            return;

        popupShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.save_board_pgn, null);

        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        popupWindow.showAtLocation((View) findViewById(R.id.screen), Gravity.CENTER, 0, 0);

        Button btnDone = layout.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupShowing = false;
                popupWindow.dismiss();

            }
        });

        Button btnDelete = layout.findViewById(R.id.btnDelete);
        Button btnConfirm = layout.findViewById(R.id.btnConfirmDelete);
        btnDelete.setVisibility(Button.INVISIBLE);
        btnConfirm.setVisibility(Button.INVISIBLE);

        TextView aboutSaveBoardTextView = (TextView) layout.findViewById(R.id.aboutSaveBoardTextView);
        String version = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String text = "OpeningTree v" + version + " was originally developed for iOS and is now on Android.  Comments below on how the book was built refer to the process of building it for the orignal iOS app.\n\n";
        text = text + "The engine used is Stockfish 10 and it's available at www.stockfishchess.org. We use the binaries available on their download link for Android.\n\n";
        text = text + "OpeningTree's book is based on master games from a commercial database were both players are rated 2300 or higher. There seem to be about 40-50 thousand of those a year off the top of my head. The book in the original release was smaller, 60k games. And the conventional database used games from 2008-2011. It's been updated with 180,000 more games from 2014-2017 with both players rated over 2300. The early book was smaller because at the time the database could not contain many positions without growing to a large file size. This issue has been fixed.\n\n";
        text = text + "I have boosted some less played openings with more games pre-2008 such as the Budapest which has most all games from 1995-2007 added in and the kings gambit which has maybe 300 games from 95-99.\n\n";
        text = text + "I first saw the idea of a 2300 and up rated games book in the original Fritz power books sold in the early 00s. OpeningTree tries to offer a modern power book from high rated master games.\n\n";
        text = text + "For support contact HelpDesk at mail.example. We welcome reviews so we know how we are doing.\n\n";

        aboutSaveBoardTextView.setText(text);
        aboutSaveBoardTextView.setMovementMethod(new ScrollingMovementMethod());
    }
    //--------------------------------------------------------------------------------

    static int getScreenWidth() {

        // The decor view's measured width once laid out; before the first layout it is 0, so the
        // display's full size is used, which includes the system bars.
        int screenWidth = myBoard.getWindow().getDecorView().getMeasuredWidth();
        if (screenWidth > 0)
            return screenWidth;

        Point size = new Point();
        myBoard.getWindowManager().getDefaultDisplay().getRealSize(size);
        screenWidth = size.x;

        return screenWidth;
    }

    //----------------------------------------------------------------------------------------------------
    static int getScreenHeight() {

        // Same fallback as getScreenWidth, for the height.
        int screenHeight = myBoard.getWindow().getDecorView().getMeasuredHeight();
        if (screenHeight > 0)
            return screenHeight;

        Point size = new Point();
        myBoard.getWindowManager().getDefaultDisplay().getRealSize(size);

        screenHeight = size.y;

        return screenHeight;
    }
    //----------------------------------------------------------------------------------------------------

} // end OpeningsView
