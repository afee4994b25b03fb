/*
 * Holds the app's display, sound, chat and piece-style preferences as package-visible fields, and
 * the constructor fills them with defaults. Square colors and the background color are not chosen
 * directly. setBoardColors and setApplicationBackgroundColor derive them from the 1-based codes
 * boardColorType and applicationColorType, so they must be called again after either code changes.
 * The same two methods switch the board between flat colors and a tile (useBoardTile, boardTile),
 * and the background between a color and an image (useImageBackground, backgroundImageType).
 */
package com.elbebex.michaeladams.diamondchess;

import android.graphics.Color;

public class PulsarSharedSettings {

    /**
     * Points at this same object, so self.x and a bare x name one field; the class uses both forms
     * interchangeably.
     */
    PulsarSharedSettings self = this;

    /**
     * Default text size, inside the 7.0 to 24.0 range held by the next two fields.
     */
    double fontSize = 18.0;
    double fontMinSize = 7.0;
    double fontMaxSize = 24.0;

    /**
     * Only a starting value: the constructor's call to setBoardColors replaces it from
     * boardColorType.
     */
    int darkSquareColor = Color.parseColor("#0E72C7");
    int lightSquareColor;
    int boardBackgroundColor;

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

    int fantasy_pieces;
    int spatial_pieces;
    int eyes_pieces;
    int merida_pieces;
    int alpha_pieces;
    int monge_mix;
    int maxPieces;

    int pieceType;

    int applicationColorType;
    int boardColorType;
    int maxApplicationColorTypes;
    int maxBoardColorTypes;

    boolean enginePlay;

    boolean dragMove;
    boolean useBoardTile;
    int boardTile;

    boolean useImageBackground;
    int backgroundImageType;

    PulsarSharedSettings() {

        self.lightSquareColor = Color.parseColor("#CBE0FF");
        self.boardBackgroundColor = Color.parseColor("#9BD0FF");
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
        self.mainSelectedPrefix = "Command";
        self.splitSelectedPrefix = "Command";
        self.mainVisibleSelectedPrefix = "Command";
        self.splitVisibleSelectedPrefix = "Command";
        self.splitBoardShowing = false;
        self.saveNamePass = true;
        self.whoAmI = "";
        self.lastTeller = "";
        self.showCoordinates = true;

        // Piece-set codes run 1 to 6 and pieceType holds one of them, defaulting to 4; maxPieces
        // is derived as monge_mix + 4, which is 10.
        self.fantasy_pieces = 1;
        self.spatial_pieces = 2;
        self.eyes_pieces = 3;
        self.merida_pieces = 4;
        self.alpha_pieces = 5;
        self.monge_mix = 6;
        self.maxPieces = self.monge_mix + 4;

        self.pieceType = self.merida_pieces;
        // Both codes are 1-based, and the two setter calls below turn these defaults into colors.
        self.applicationColorType = 6;
        self.boardColorType = 4;
        self.maxApplicationColorTypes = 2;

        // need to update this if number of colors change.
        self.maxBoardColorTypes = 7;
        self.enginePlay = true;

        // Both calls must follow the type codes above. Code 6 gives the sixth background color,
        // and board code 4 gives the black-and-white pair, replacing the blue values set earlier.
        setApplicationBackgroundColor();
        setBoardColors();

        // These run after the setters and reset the tile and image flags those setters produced.
        // With the default codes both setters already leave them false and 0, so nothing changes;
        // a default code that selects a tile or image would be undone here.
        dragMove = false;
        useBoardTile = false;
        boardTile = 0;
        useImageBackground = false;
        backgroundImageType = 0;

    }

    /**
     * Turns the 1-based boardColorType into a square-color pair. Codes 1 to 8 pick flat colors;
     * any other value takes the tile branch. For example, code 10 gives bkColorType 9, so
     * useBoardTile becomes true and boardTile 1.
     */
    void setBoardColors() {

        int backgroundColorTypeStart = 1;
        int bkColorType = self.boardColorType-backgroundColorTypeStart;

        // Cleared first so a flat-color code undoes an earlier tile choice.
        useBoardTile = false;

        if (bkColorType == 0) {
            // classic blue theme
            self.darkSquareColor = Color.parseColor("#0E72C7");
            self.lightSquareColor = Color.parseColor("#CBE0FF");
        }
        else if (bkColorType == 1) {
            // Lichess notwork chess color
            self.darkSquareColor = Color.parseColor("#00A080");
            self.lightSquareColor = Color.parseColor("#F0F0E0");
        }
        else if (bkColorType == 2) {
            // Alpha chess color
            self.darkSquareColor = Color.parseColor("#A584C6");
            self.lightSquareColor = Color.parseColor("#D5B4DD");
        }
        else if (bkColorType == 3) {
            // Black and White color
            self.darkSquareColor = Color.parseColor("#969696");
            self.lightSquareColor = Color.parseColor("#F0F0F0");
        }
        else if (bkColorType == 4) {
            // classic brown
            self.darkSquareColor = Color.parseColor("#A0522C");
            self.lightSquareColor = Color.parseColor("#D2B48C");
        }
        else if (bkColorType == 5) {
            // green
            self.darkSquareColor = Color.parseColor("#405D44");
            self.lightSquareColor = Color.parseColor("#8CB687");
        }
        else if (bkColorType == 6) {
            // icc tournament
            self.darkSquareColor = Color.parseColor("#BD7656");
            self.lightSquareColor = Color.parseColor("#F6D6AA");
        }
        else if (bkColorType == 7) {
            // blue icc tournament
            self.darkSquareColor = Color.parseColor("#80A1C9");
            self.lightSquareColor = Color.parseColor("#FFFFFB");
        }
        else {
            // Tile branch: the square colors fall back to the blue pair, and codes 9 to 12 select
            // tiles 0 to 3. Any other value, such as 0 or anything above 12, also lands here with
            // tile 0.
            useBoardTile = true;
            self.darkSquareColor = Color.parseColor("#0E72C7");
            self.lightSquareColor = Color.parseColor("#CBE0FF");
            boardTile = 0;
            if (bkColorType == 8) {
                boardTile = 0;
            }
            else if (bkColorType == 9) {
                boardTile = 1;
            }
            else if (bkColorType == 10) {
                boardTile = 2;
            }
            else if (bkColorType == 11) {
                boardTile = 3;
            }
        }

    }

    /**
     * Maps the 1-based applicationColorType to boardBackgroundColor. Codes 1 to 6 pick a color.
     * Codes 7 and 8 turn on an image background of type 0 or 1 while the color falls back to the
     * same value as code 1. Example: code 8 gives bkColorType 7, so useImageBackground is true and
     * backgroundImageType is 1.
     */
    void setApplicationBackgroundColor() {

        // background color application
        int backgroundColorTypeStart = 1;
        int bkColorType = self.applicationColorType-backgroundColorTypeStart;

        // Cleared first so a color code undoes an earlier image choice.
        useImageBackground = false;

        if (bkColorType == 0) {
            self.boardBackgroundColor = Color.parseColor("#90D0FF");
        }
        else if (bkColorType == 1) {
            self.boardBackgroundColor = Color.parseColor("#90FFD0");
        }
        else if (bkColorType == 2) {
            self.boardBackgroundColor = Color.parseColor("#BDBDBD");
        }
        else if (bkColorType == 3) {
            self.boardBackgroundColor = Color.parseColor("#DDCD82");
        }
        else if (bkColorType == 4) {
            self.boardBackgroundColor = Color.parseColor("#DDC864");
        }
        else if (bkColorType == 5) {
            self.boardBackgroundColor = Color.parseColor("#FFFFFF");
        }
        else {
            self.boardBackgroundColor = Color.parseColor("#90D0FF");
        }

        if (bkColorType == 6 || bkColorType == 7) {
            useImageBackground = true;
            backgroundImageType = 0;
            if (bkColorType == 7) {
                backgroundImageType = 1;
            }
        }
    }

}
