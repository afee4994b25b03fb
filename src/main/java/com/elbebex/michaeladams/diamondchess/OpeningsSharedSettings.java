/*
 * Holds the app's display, sound, chat and board-appearance settings as package-visible fields,
 * with defaults assigned in the constructor. Several settings are stored as numbered types, and
 * each set* method turns its type into concrete colors or image and tile choices, so a type field
 * has to be changed before its matching setter is called. The constructor assigns every type field
 * first, then runs the four setters, then readPreferences. Colors are ints made by
 * Color.parseColor from hex strings.
 */
package com.elbebex.michaeladams.diamondchess;

import android.graphics.Color;

public class OpeningsSharedSettings {

    OpeningsSharedSettings self = this;
    /**
     * fontSize starts at 18, between fontMinSize 7 and fontMaxSize 24; this class only stores
     * these bounds and does not enforce them.
     */
    double fontSize = 18;
    double fontMinSize = 7;
    double fontMaxSize = 24;
    /**
     * This initial value is overwritten when the constructor calls setBoardColors, which takes it
     * from boardColorType.
     */
    int darkSquareColor = Color.parseColor("#0E72C7");
    int lightSquareColor;
    int boardBackgroundColor;
    int moveAreaBackgroundColor;
    int analysisAreaBackgroundColor;
    int moveAreaSecondaryBackgroundColor;
    int moveAreaHeaderColor;
    boolean gameSounds;
    boolean otherSounds;
    boolean showStatusBar;
    boolean sendILoggedOn;
    boolean lockScreen;
    boolean showLegalMoves;
    boolean pulsarSounds;
    String mainChatSelector;
    String bottomChatSelector;
    String topChatSelector;
    String mainSelectedPrefix;
    String splitSelectedPrefix;
    String mainVisibleSelectedPrefix;
    String splitVisibleSelectedPrefix;
    boolean splitBoardShowing;
    boolean saveNamePass;
    String whoAmI;
    String lastTeller;
    boolean showCoordinates;
    /**
     * These six hold the fixed numbers 1 to 6 set in the constructor; pieceType defaults to 1, the
     * same value as fantasy_pieces.
     */
    int fantasy_pieces;
    int spatial_pieces;
    int eyes_pieces;
    int merida_pieces;
    int alpha_pieces;
    int monge_mix;
    int maxPieces;
    int pieceType;
    /**
     * Each *ColorType field selects a case in its setter; the application and board types are
     * 1-based, because their setters subtract 1 before matching.
     */
    int applicationColorType;
    int boardColorType;
    int moveAreaColorType;
    int analysisAreaColorType;
    int maxApplicationColorTypes;
    int maxBoardColorTypes;
    boolean enginePlay;
    boolean dragMove;
    boolean useBoardTile;
    int boardTile;
    boolean useImageBackground;
    int backgroundImageType;
    boolean force32Bit;
    boolean scoreAsWhite;



    OpeningsSharedSettings(){

        self.lightSquareColor = Color.parseColor("#CBE0FF");
        self.boardBackgroundColor = Color.parseColor("#9BD0FF");
        self.moveAreaBackgroundColor = Color.parseColor("#D2B48D");
        self.analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");
        self.moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");
        self.moveAreaHeaderColor = Color.parseColor("#F5DEB3");
        self.gameSounds = true;
        self.otherSounds = true;
        self.showStatusBar = true;
        self.sendILoggedOn = false;
        self.lockScreen = true;
        self.showLegalMoves = true;
        self.pulsarSounds = true;
        self.mainChatSelector = "";
        self.bottomChatSelector = "";
        self.topChatSelector = "";
        // All four prefixes start as the same word, and the three chat selectors start empty.
        self.mainSelectedPrefix = "Command";
        self.splitSelectedPrefix = "Command";
        self.mainVisibleSelectedPrefix = "Command";
        self.splitVisibleSelectedPrefix = "Command";
        self.splitBoardShowing = false;
        self.saveNamePass = true;
        self.whoAmI = "";
        self.lastTeller = "";
        self.showCoordinates = true;
        self.fantasy_pieces = 1;
        self.spatial_pieces = 2;
        self.eyes_pieces = 3;
        self.merida_pieces = 4;
        self.alpha_pieces = 5;
        self.monge_mix = 6;
        self.maxPieces = 10;
        self.pieceType = 1;
        // With applicationColorType 7 the setter works with type 6, which keeps the default
        // background color and also turns on the image background with image 0.
        self.applicationColorType = 7;
        self.boardColorType = 1;
        self.moveAreaColorType = 2;
        self.analysisAreaColorType = 5;
        self.maxApplicationColorTypes = 8;
        self.maxBoardColorTypes = 7;
        self.enginePlay = false;
        this.dragMove = false;
        this.useBoardTile = false;
        this.boardTile = 0;
        this.useImageBackground = false;
        this.backgroundImageType = 0;
        self.force32Bit = false;
        self.scoreAsWhite = true;
        // The setters read the type fields assigned above, so they have to run after them, and
        // each overwrites colors given earlier here: moveAreaColorType 2 replaces the tan
        // move-area colors with white ones, and analysisAreaColorType 5 makes the analysis area
        // black.
        this.setApplicationBackgroundColor();
        this.setBoardColors();
        this.setMoveAreaBackgroundColor();
        this.setAnalysisAreaBackgroundColor();
        this.readPreferences();

    }


    /**
     * Maps moveAreaColorType 1 to 4 to three colors each: background, secondary background and
     * header.
     */
    void setMoveAreaBackgroundColor(){

        if(self.moveAreaColorType == 1){
            self.moveAreaBackgroundColor = Color.parseColor("#D2B48D");//tan
            self.moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");//burlywood
            self.moveAreaHeaderColor = Color.parseColor("#F5DEB3");//wheat
        }
        else if(self.moveAreaColorType == 2){
            self.moveAreaBackgroundColor = Color.parseColor("#FFFFFF");//white
            self.moveAreaSecondaryBackgroundColor = Color.parseColor("#E5E5E5");//close to white
            self.moveAreaHeaderColor = Color.parseColor("#D2D2D2");//close to that one
        }
        else if(self.moveAreaColorType == 3){
            self.moveAreaBackgroundColor = Color.parseColor("#B0E0E6");//powderblue
            self.moveAreaSecondaryBackgroundColor = Color.parseColor("#E0FFFF");//lightcyan
            self.moveAreaHeaderColor = Color.parseColor("#87CEEB");//skyblue
        }
        else if(self.moveAreaColorType == 4){
            self.moveAreaBackgroundColor = Color.parseColor("#000000");//black
            self.moveAreaSecondaryBackgroundColor = Color.parseColor("#303030");//dark grey
            self.moveAreaHeaderColor = Color.parseColor("#000000");//black
        }
        else{
            // Any other value restores the type 1 background pair but leaves moveAreaHeaderColor
            // as it was.
            self.moveAreaBackgroundColor = Color.parseColor("#D2B48D");//default tan
            self.moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");//burlywood
        }
    }


    /**
     * Maps analysisAreaColorType 1 to 5 to one color; any other value, including 0 or a negative,
     * falls back to white like type 1.
     */
    void setAnalysisAreaBackgroundColor(){

        if(self.analysisAreaColorType == 1){
            self.analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");//white
        }
        else if(self.analysisAreaColorType == 2){
            self.analysisAreaBackgroundColor = Color.parseColor("#FFEFD5");//papaya whip
        }
        else if(self.analysisAreaColorType == 3){
            self.analysisAreaBackgroundColor = Color.parseColor("#B0E0E6");//powderblue
        }
        else if(self.analysisAreaColorType == 4){
            self.analysisAreaBackgroundColor = Color.parseColor("#E9E9E9");//close to white
        }
        else if(self.analysisAreaColorType == 5){
            self.analysisAreaBackgroundColor = Color.parseColor("#000000");//black
        }
        else{
            self.analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");//white
        }
    }


    /**
     * Converts the 1-based boardColorType to a 0-based type: 0 to 7 pick a dark and light square
     * color pair, and any other value switches to tiles.
     */
    void setBoardColors(){

        int type = self.boardColorType - 1;
        // Reset first so that picking a solid-color type after a tiled one turns tiles back off.
        useBoardTile = false;
        if(type == 0) {
            self.darkSquareColor = Color.parseColor("#0E72C7");
            self.lightSquareColor = Color.parseColor("#CBE0FF");//CBE0FF
        }
        else if(type == 1) {
            self.darkSquareColor = Color.parseColor("#00A080");//00A080
            self.lightSquareColor = Color.parseColor("#F0F0E0");//F0F0E0
        }
        else if(type == 2) {
            self.darkSquareColor = Color.parseColor("#A584C6");
            self.lightSquareColor = Color.parseColor("#D5B4DD");
        }
        else if(type == 3) {
            self.darkSquareColor = Color.parseColor("#969696");//grey
            self.lightSquareColor = Color.parseColor("#F0F0F0");//less grey
        }
        else if(type == 4) {
            self.darkSquareColor = Color.parseColor("#A0522C");//brown
            self.lightSquareColor = Color.parseColor("#D2B48C");//less brown
        }
        else if(type == 5) {
            self.darkSquareColor = Color.parseColor("#405D44");
            self.lightSquareColor = Color.parseColor("#8CB687");
        }
        else if(type == 6) {
            self.darkSquareColor = Color.parseColor("#BD7656");
            self.lightSquareColor = Color.parseColor("#F6D6AA");
        }
        else if(type == 7) {
            self.darkSquareColor = Color.parseColor("#80A1C9");
            self.lightSquareColor = Color.parseColor("#FFFFFB");
        }
        else{
            // Tiled boards still get the type 0 square colors, and boardTile is preset to 0, so
            // values outside 8 to 11 (boardColorType 0 gives type -1) use tile 0. Example:
            // boardColorType 10 gives type 9 and boardTile 1.
            this.useBoardTile = true;
            self.darkSquareColor = Color.parseColor("#0E72C7");
            self.lightSquareColor = Color.parseColor("#CBE0FF");//CBE0FF
            this.boardTile = 0;
            if(type == 8) {
                this.boardTile = 0;
            }
            else if(type == 9) {
                this.boardTile = 1;
            }
            else if(type == 10) {
                this.boardTile = 2;
            }
            else if(type == 11) {
                this.boardTile = 3;
            }
        }
    }


    /**
     * Converts the 1-based applicationColorType to a 0-based type: 0 to 5 pick the board
     * background color, and any other value gets the same color as type 0.
     */
    void setApplicationBackgroundColor(){

        // Cleared up front so that only types 6 and 7 leave an image background turned on.
        this.useImageBackground = false;
        int type = self.applicationColorType - 1;
        if(type == 0) {
            self.boardBackgroundColor = Color.parseColor("#90D0FF");
        }
        else if(type == 1) {
            self.boardBackgroundColor = Color.parseColor("#90FFD0");//90FFD0
        }
        else if(type == 2) {
            self.boardBackgroundColor = Color.parseColor("#BDBDBD");//grey
        }
        else if(type == 3) {
            self.boardBackgroundColor = Color.parseColor("#DDCD82");//yellow
        }
        else if(type == 4) {
            self.boardBackgroundColor = Color.parseColor("#DDC864");//yellow
        }
        else if(type == 5) {
            self.boardBackgroundColor = Color.parseColor("#FFFFFF");//white
        }
        else{
            self.boardBackgroundColor = Color.parseColor("#90D0FF");
        }
        // Types 6 and 7 first take the default color branch above and then add an image:
        // backgroundImageType 0 for type 6, 1 for type 7.
        if(type == 6 || type == 7){
            this.useImageBackground = true;
            this.backgroundImageType = 0;
            if(type == 7){
                this.backgroundImageType = 1;
            }
        }
    }



    void readPreferences(){
    }

}
