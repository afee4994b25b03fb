/*
 * Holds the app's settings in one mutable object: display colors, fonts, sounds, chat routing,
 * piece set and engine options, along with the chat logs, game listings and seek objects kept
 * beside them. The constructor starts from the field initializers, derives the board and
 * background colors from the two color-type numbers, builds the helper objects, and then overlays
 * whatever is stored in the app's private preferences. The color fields are only derived from
 * boardColorType and applicationColorType, so setBoardColors or setApplicationBackgroundColor has
 * to run again after either number changes.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;

public class SharedSettings {

    SharedSettings self = this;

    boolean amaonBuild = false ;

    boolean fics = true ;
    String whoAmI ="" ;
    boolean guest = false ;

    ChatLog chatLog = new ChatLog();
    ChatLog gameChatLog = new ChatLog();

    boolean timeStampChat = true ;
    boolean sendILoggedOn = false ;
    boolean showSeeks = true ;

    boolean drawMoveArrows = false;
    /**
     * Default size used until readPreferences finds a positive stored font_size.
     */
    int fontSize = 18 ;
    int analysisFontSize = 16;
    int analysisLines = 1 ;
    double fontMinSize = 7 ;
    double fontMaxSize = 24 ;


    int darkSquareColor = Color.parseColor("#0E72C7");
    int lightSquareColor = Color.parseColor("#CBE0FF");
    int boardBackgroundColor = Color.parseColor("#9BD0FF");

    boolean gameSounds = true ;
    boolean otherSounds = true ;
    boolean observeGameSounds = true ;

    boolean showStatusBar = true ;
    boolean lockScreen  = true ;
    boolean showLegalMoves = true ;

    String mainChatSelector = "" ;
    String bottomChatSelector = "" ;
    String topChatSelector = "" ;
    String mainSelectedPrefix = "Command" ;
    String splitSelectedPrefix = "Command" ;
    String mainVisibleSelectedPrefix = "Command" ;
    String splitVisibleSelectedPrefix = "Command" ;
    boolean splitBoardShowing = false;

    boolean saveNamePass = true;
    String lastTeller = "" ;

    boolean showCoordinates = false ;

    /**
     * Piece-set codes start at 1. readPreferences accepts a stored piece type from 1 to maxPieces,
     * so values 7 to 10 also pass even though no constant here names them.
     */
    int fantasy_pieces = 1 ;
    int spatial_pieces = 2 ;
    int eyes_pieces = 3 ;
    int merida_pieces = 4 ;
    int alpha_pieces = 5 ;
    int monge_mix = 6 ;
    int maxPieces = 10 ;

    /**
     * With boardColorType 12, setBoardColors computes index 11 and selects tile 3, which agrees
     * with the useBoardTile and boardTile initializers; applicationColorType 5 maps to index 4.
     */
    int pieceType = merida_pieces ;
    int applicationColorType = 5 ;
    int boardColorType = 12 ;

    int maxApplicationColorTypes = 7 ;
    int maxBoardColorTypes = 7 ;

    boolean enginePlay = true ;
    boolean preMove = true ;
    boolean autoQueen  = true ;

    boolean saysInMain = true ;
    boolean startedAPlayedGame = false ;

    boolean dragMove = false ;

    boolean useBoardTile = true ;
    int boardTile = 3 ;

    boolean useImageBackground = false;
    int backgroundImageType = 0 ;

    boolean showThinking  = false ;
    boolean showBookMoves = false ;
    boolean scoreAsWhite = false ;
    int userHashMultiple = 1;
    boolean channelsInGameConsole  = false ;
    boolean tellsInGameConsole = false ;
    boolean notifyInGameConsole  = false ;
    boolean scoreBookAsWhite = false ;

    String pgnLogFile = "android_diamond_saved.pgn" ;

    ArrayList <String>  currentGameListing;
    ArrayList <String>  currentGameCommands;

    F9Management tellManager ;

    SeekData  mySeek  ;
    seekGraphData seekViewData ;

    /**
     * readPreferences runs last, after the lists and helper objects exist, so stored values
     * replace the defaults; it re-runs both color methods itself.
     */
    SharedSettings() {

        setApplicationBackgroundColor() ;
        setBoardColors() ;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            userHashMultiple = 8 ;      // larger hash multiplier on API 24+
        }

        currentGameListing = new ArrayList <String> ( );
        currentGameCommands = new ArrayList <String> ( );

        tellManager = new F9Management( );

        mySeek  = new SeekData() ;

        seekViewData = new seekGraphData() ;

        readPreferences() ;
    }


    /**
     * Types 1 to 8 (index 0 to 7) pick a fixed dark/light pair with tiling off. Types 9 to 12 turn
     * tiling on, reset the pair to the first palette and set boardTile to index minus 8. Any other
     * value, such as 0 or 13, also ends with tiling on and tile 0. Example: type 10 gives index 9
     * and boardTile 1.
     */
    void setBoardColors () {

        int index = boardColorType - 1 ;

        // Cleared first so that every palette branch returns with tiling off; only the code after
        // index 7 turns it back on.
        useBoardTile = false ;


        if ( index == 0 ) {
            darkSquareColor = Color.parseColor("#0E72C7");
            lightSquareColor = Color.parseColor("#CBE0FF");
            return ;
        }

        if ( index == 1 ) {
            darkSquareColor = Color.parseColor("#00A080");
            lightSquareColor = Color.parseColor("#F0F0E0");
            return ;
        }

        if ( index == 2 ) {
            darkSquareColor = Color.parseColor("#A584C6");
            lightSquareColor = Color.parseColor("#D5B4DD");
            return ;
        }

        if ( index == 3 ) {
            darkSquareColor = Color.parseColor("#969696");
            lightSquareColor = Color.parseColor("#F0F0F0");
            return ;
        }

        if ( index == 4 ) {
            darkSquareColor = Color.parseColor("#A0522C");
            lightSquareColor = Color.parseColor("#D2B48C");
            return ;
        }

        if ( index == 5) {
            darkSquareColor = Color.parseColor("#405D44");
            lightSquareColor = Color.parseColor("#8CB687");
            return ;
        }

        if ( index == 6) {
            darkSquareColor = Color.parseColor("#BD7656");
            lightSquareColor = Color.parseColor("#F6D6AA");
            return ;
        }

        if ( index == 7) {
            darkSquareColor = Color.parseColor("#80A1C9");
            lightSquareColor = Color.parseColor("#FFFFFB");
            return ;
        }

        useBoardTile = true ;
        darkSquareColor = Color.parseColor("#0E72C7");
        lightSquareColor = Color.parseColor("#CBE0FF");

        // Pre-set to 0 so that an index outside 8 to 11 still leaves a defined tile number.
        boardTile = 0 ;
        if ( index == 8) {
            boardTile = 0 ;
            return ;
        }

        if ( index == 9) {
            boardTile = 1 ;
            return ;
        }

        if ( index == 10) {
            boardTile = 2 ;
            return ;
        }

        if ( index == 11) {
            boardTile = 3 ;
            return ;
        }

    }


    /**
     * Maps applicationColorType 1 to 7 (index 0 to 6) onto a fixed color, and any other value,
     * including 0 or 8, onto the color set after the last branch. Choosing any color type first
     * turns the image background off.
     */
    void setApplicationBackgroundColor( ) {

        useImageBackground = false ;
        int index = applicationColorType - 1 ;

        if ( index == 0 ) {
            boardBackgroundColor = Color.parseColor("#9BE0FF");
            return ;
        }

        if ( index == 1 ) {
            boardBackgroundColor = Color.parseColor("#9BFFE0");
            return ;
        }

        if ( index == 2 ) {
            boardBackgroundColor = Color.parseColor("#BDBDBD");
            return ;
        }

        if ( index == 3) {
            boardBackgroundColor = Color.parseColor("#66B29B");
            return ;
        }

        if ( index == 4) {
            boardBackgroundColor = Color.parseColor("#F5F5DC");
            return ;
        }

        if ( index == 5) {
            boardBackgroundColor = Color.parseColor("#FFFFFF");
            return ;
        }

        if ( index == 6) {
            boardBackgroundColor = Color.parseColor("#000000");
            return ;
        }


        boardBackgroundColor = Color.parseColor("#90D0FF");
    }


    /**
     * Every key is read as a long with default 0, and 0 means not stored, so a missing key keeps
     * the field's current value. Numeric keys accept any positive value, except piece_types, which
     * must be 1 to maxPieces. For on/off keys, 1 means true and 2 means false, and any other
     * number leaves the field unchanged.
     */
    void readPreferences () {

        // The returned activity is used without a null check, so a live activity must exist
        // whenever settings are read.
        Activity app = MainActivity.getAppActivity() ;

        SharedPreferences settings = app.getSharedPreferences("com.elbebex.sampleuser.diamondchess", Context.MODE_PRIVATE ) ;

        long temp = settings.getLong( "board_colors" , 0 ) ;
        if ( temp > 0 ) {
            // The cast to int keeps only the low 32 bits, so only values within int range come
            // back unchanged.
            boardColorType = (int)temp ;
        }
        // Called whether or not a value was stored, so the colors always match boardColorType; for
        // example, a stored 3 gives index 2 and the third palette.
        setBoardColors( ) ;


        temp = settings.getLong( "application_colors" , 0 ) ;
        if ( temp > 0 ) {
            applicationColorType = (int)temp ;
        }
        setApplicationBackgroundColor() ;

        temp = settings.getLong( "piece_types" , 0 ) ;
        // The upper bound is exclusive at maxPieces+1, so 10 is accepted, while 11 is ignored and
        // the merida default stays.
        if ( temp > 0 && temp < maxPieces+1) {
            pieceType = (int)temp ;
        }


        temp = settings.getLong( "font_size" , 0 ) ;
        if ( temp > 0 ) {
            fontSize = (int)temp ;
        }

        temp = settings.getLong( "analysis_font_size" , 0 ) ;
        if ( temp > 0 ) {
            analysisFontSize = (int)temp ;
        }

        temp = settings.getLong("analysis_lines", 0);
        if (temp > 0) {
            analysisLines = (int) temp;
        }

        // Because 0 is the value returned for a missing key, false is encoded as 2; every on/off
        // key below uses the same scheme.
        temp = settings.getLong( "game_sounds" , 0 ) ;
        if ( temp == 1 ) {
            gameSounds = true ;
        }
        else if ( temp == 2 ) {
            gameSounds = false ;
        }

        temp = settings.getLong( "observe_sounds" , 0 ) ;
        if ( temp == 1 ) {
            observeGameSounds = true ;
        }
        else if ( temp == 2 ) {
            observeGameSounds = false ;
        }


        temp = settings.getLong( "other_sounds" , 0 ) ;
        if ( temp == 1 ) {
            otherSounds = true ;
        }
        else if ( temp == 2 ) {
            otherSounds = false ;
        }

        temp = settings.getLong( "timestamp_chat" , 0 ) ;
        if ( temp == 1 ) {
            timeStampChat = true ;
        }
        else if ( temp == 2 ) {
            timeStampChat = false ;
        }

        temp = settings.getLong( "tells_in_game" , 0 ) ;
        if ( temp == 1 ) {
            tellsInGameConsole = true ;
        }
        else if ( temp == 2 ) {
            tellsInGameConsole = false ;
        }

        temp = settings.getLong( "notify_in_game" , 0 ) ;
        if ( temp == 1 ) {
            notifyInGameConsole = true ;
        }
        else if ( temp == 2 ) {
            notifyInGameConsole = false ;
        }
        temp = settings.getLong( "channels_in_game" , 0 ) ;
        if ( temp == 1 ) {
            channelsInGameConsole = true ;
        }
        else if ( temp == 2 ) {
            channelsInGameConsole = false ;
        }

        temp = settings.getLong( "auto_queen" , 0 ) ;
        if ( temp == 1 ) {
            autoQueen = true ;
        }
        else if ( temp == 2 ) {
            autoQueen = false ;
        }

        temp = settings.getLong( "pre_move" , 0 ) ;
        if ( temp == 1 ) {
            preMove = true ;
        }
        else if ( temp == 2 ) {
            preMove = false ;
        }

        temp = settings.getLong( "draw_arrow" , 0 ) ;
        if ( temp == 1 ) {
            drawMoveArrows = true ;
        }
        else if ( temp == 2 ) {
            drawMoveArrows = false ;
        }

        temp = settings.getLong("show_coordinates", 0);
        if (temp == 1) {
            showCoordinates = true;
        } else if (temp == 2) {
            showCoordinates = false;
        }

    }

}
