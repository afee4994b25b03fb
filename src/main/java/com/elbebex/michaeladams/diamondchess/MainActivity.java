/*
 * Builds a five-tab host (Connect, Console, Explorer, Board, Settings) and, once per process, the
 * static objects the tabs share: a send queue, settings, two console managers, the board squares
 * view, the parser and a connection run on its own thread. Each static is built only while null,
 * so a recreated activity reuses the existing ones, and the build order matters because the parser
 * takes the squares view and the connection takes the parser. After a configuration change, the
 * board or explorer tab lays itself out again once the next layout pass ends. Sounds play on
 * short-lived threads that take turns replacing one shared MediaPlayer.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MainActivity extends TabActivity {

    /**
     * The one queue handed to the board view, the parser and the connection, so all three share
     * the same instance.
     */
    static ConcurrentLinkedQueue<OutputDataClass> sendQueueConsole;
    public static MainActivity myActivity;
    private static Context context;
    static ConnectionClass myConnection;
    static DataParsing icsParser;
    static BoardSquaresView mySquares;
    static ConsoleManager consoleManager,gameConsoleManager;
    static SharedSettings mySettings;

    static OpeningsGameState2 myOpeningsGame;
    static OpeningsBoardSquareView openingMySquares;

    private static MediaPlayer mp;

    // Load native library
    static {
        // Runs when the class is first initialized, before onCreate; if the library cannot be
        // found the load throws UnsatisfiedLinkError.
        System.loadLibrary("Pulsar2009ios");
    }


    /**
     * These indices follow the order of the addTab calls in onCreate, so reordering the tabs means
     * renumbering these.
     */
    static int CONNECT_TAB = 0;
    static int CONSOLE_TAB = 1;
    static int EXPLORE_TAB = 2;
    static int BOARD_TAB = 3;
    static int SETTINGS_TAB = 4;

    static GameVariables gameV;
    public class GameVariables {
        TabHost host;

        GameVariables() {}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The tab is read now, so the deferred action acts on the tab that was current when the
        // change arrived.
        final int currentTab = this.getTabHost().getCurrentTab();
        // The layouts are chosen by the decor view's measured size, which may still be the old
        // one here, so the switch waits for the next layout pass.
        afterNextLayout(getWindow().getDecorView(), new Runnable() { public void run() {
        // The casts hold because BoardView extends ICSBoard and ExplorerView extends OpeningsView,
        // and these are the activities of tabs 3 and 2.
        if(currentTab == BOARD_TAB) {
        	
        	((ICSBoard) getLocalActivityManager().getCurrentActivity()).setupOrientatoin();
        	
        } else if(currentTab == EXPLORE_TAB) {
        	
        	((OpeningsView) getLocalActivityManager().getCurrentActivity()).initialize();
        	
        }
        }});
    }

    /** Runs the action once, after the next layout pass of the window that holds the view. */
    static void afterNextLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { public void onGlobalLayout() {
            // The listener removes itself before running the action, so the action runs once even
            // if it triggers another layout.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            action.run();
        }});
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        myActivity = this;

        // Statics outlive this activity instance, so later onCreate calls in the same process skip
        // every block guarded by a null check.
        if(sendQueueConsole == null) {
            sendQueueConsole = new ConcurrentLinkedQueue<OutputDataClass>();
        }

        //Create settings class if it doesn't exist
        if(mySettings == null) {
            mySettings = new SharedSettings();
        }

        //Create ICS console manager if it does not exist already, similiar and next thing for game manager
        if(consoleManager == null) {
            consoleManager = new ConsoleManager("console");
        }

        if(gameConsoleManager == null) {
            gameConsoleManager = new ConsoleManager("game");
        }

        // Built before the parser, which receives it.
        if(mySquares == null) {
            mySquares = new BoardSquaresView(this, new GameState(),  MainActivity.mySettings, sendQueueConsole);
        }

        if(icsParser == null) {
            icsParser = new DataParsing(  sendQueueConsole,
                    consoleManager,
                    gameConsoleManager,MainActivity.mySettings,  MainActivity.mySquares);
        }


        Intent intent ;  //Android Intent - A description of an operation to be performed

        intent = new Intent(this, BoardView.class);
        Intent intent2 = new Intent(this, ExplorerView.class);
        Intent intent3 = new Intent(this, ConsoleView.class);
        Intent intent4 = new Intent(this, ConnectView.class);
        Intent intent5 = new Intent(this, SettingsView.class);



        // Unlike the statics, the holder and the tabs are rebuilt on every onCreate.
        gameV = new GameVariables();
        gameV.host = this.getTabHost();  //Return a sub-class of TabHost that provides a nice default implementation of a tabbed host
        gameV.host.setFitsSystemWindows(true);

        gameV.host.addTab(gameV.host.newTabSpec("One").setIndicator("Connect").setContent(intent4));
        gameV.host.addTab(gameV.host.newTabSpec("Two").setIndicator("Console").setContent(intent3));
        gameV.host.addTab(gameV.host.newTabSpec("Three").setIndicator("Explorer").setContent(intent2));
        gameV.host.addTab(gameV.host.newTabSpec("Four").setIndicator("Board").setContent(intent));
        gameV.host.addTab(gameV.host.newTabSpec("Five").setIndicator("Settings").setContent(intent5));


        OnTabChangeListener myTabChangeListener = new OnTabChangeListener() {

            public void onTabChanged(final String tabId) {

                // The Handler attaches to the looper of the thread calling onTabChanged, and the
                // run reads the current tab 50 ms later instead of using tabId.
                Handler handler = new Handler();

                handler.postDelayed(new  Runnable() {
                    @Override
                    public void run() {

                        try {
                            if(gameV.host.getCurrentTab() == BOARD_TAB) {
                                mySquares.invalidate();
                                gameConsoleManager.setFontSize(MainActivity.mySettings.fontSize);
                            }

                            if(gameV.host.getCurrentTab() == CONSOLE_TAB)   {
                                consoleManager.setFontSize(MainActivity.mySettings.fontSize);
                            }
                        }
                        catch(Exception e) {
                            // Any exception from the refresh is discarded, so a failure leaves
                            // that tab unrefreshed instead of ending the app.
                            ;
                        }

                    }
                }, 50);


            }
        };

        gameV.host.setOnTabChangedListener(myTabChangeListener);

        //This thread does the socket connection to the ICS

        if(myConnection == null) {
            // Made and started only once per process, so a recreated activity does not open a
            // second connection thread.
            myConnection = new ConnectionClass(   sendQueueConsole,
                    mySettings,  consoleManager, icsParser);

            Thread thr = new Thread(myConnection);
            thr.start();
        }

    }


    //Returns the application context, for use where no context is at hand

    public static Context getAppContext() {
        // Null until the first onCreate has run.
        return MainActivity.context;
    }

    public static Activity getAppActivity() {
        return MainActivity.myActivity;
    }

    static void playSound(String soundName) {

        // A first player is made here so SoundThread always has one to check and release.
        if(mp == null) {mp = new MediaPlayer();}

        // Each call starts a new thread, and the player is replaced and released inside it.
        SoundThread soundThread = new SoundThread(soundName);

        // Returns at once; the player is stopped, replaced and started on the new thread.
        soundThread.start();


    }


    /**
     * These subclasses only call super; each gives one tab its own activity class to name in its
     * Intent.
     */
    public static class BoardView extends ICSBoard {
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);



        }
    }

    public static class ExplorerView extends OpeningsView {
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


        }
    }

    public static class ConsoleView extends ICSConsole {
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }
    }

    public static class ConnectView extends ICSConnect {
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }
    }

    public static class SettingsView extends ICSSettings {
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }
    }

    /**
     * Holds the sound name passed to playSound and maps it to a raw resource in run.
     */
    public static class SoundThread extends Thread {
        String soundName;
        SoundThread(String name) {
            soundName = name;
        }

        public void run() {
            // One thread at a time stops, replaces and starts the shared player.
            synchronized (SoundThread.class) {
            // A sound that is still playing is cut off, so a new call always interrupts the last
            // one.
            if(mp.isPlaying()) {
                mp.stop();
            }

            try {
                // The player before is released once the next one is made.
                MediaPlayer old = mp;
                // For example, "tell" builds a player for ios_tell, the old player is released and
                // the new one starts.
                if(soundName.equals("move")) {
                    mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.move_hit_hurt);
                } else if(soundName.equals("gamestart")){
                    mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_start);
                } else if(soundName.equals("gameend")){
                    mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_end);
                } else if(soundName.equals("tell")){
                    mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_tell);
                } else if(soundName.equals("buzzer")){
                    mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.buzzer);
                }
                else {
                    // An unknown name returns before release, so the current player is kept and
                    // only stopped; the lock is freed on return.
                    return;
                }

                // The old player is released only after the new one exists, so mp always refers to
                // a player that has not been released.
                old.release();
                mp.start();
            }
            catch(Exception e) {}
            }
        }
    }

    /**
     * An activity that shows one bundled asset page in a WebView.
     */
    public static class GenericClass extends Activity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            WebView myWB = new WebView(this);
            // The file name comes from a string resource, resolved against the app's assets
            // folder.
            myWB.loadUrl("file:///android_asset/" + getString(R.string.rules));
            setContentView(myWB);

        }

    }

}
