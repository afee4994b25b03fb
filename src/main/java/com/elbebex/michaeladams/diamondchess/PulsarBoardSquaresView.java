/*
 * Draws a chessboard with pieces, move highlights, coordinates, player and clock text, scroll
 * arrows, an optional Crazyhouse holdings column and a promotion picker, and turns taps into moves
 * for a PulsarGameState. Each onDraw first recomputes square size and board origin with
 * setOffsets, and the tap hit tests reuse those fields, so taps follow the most recent layout. A
 * move passes from handleMoveTap through the from and to selection fields into sendMove, which
 * records it and checks the variant's end conditions with checkResult. It then either starts a
 * RunPulsar thread for the native engine's reply or switches the two clocks. While that thread
 * runs, replying blocks board taps; the reply is recorded on that thread and the clock, redraw and
 * sound work is posted back to the UI thread.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.solver.widgets.Rectangle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Board and overlay state lives in instance fields shared by drawing, tap handling, clock code and
 * the engine thread; game data comes from mygame, display colours, tiles and piece images from
 * MainActivity.mySettings, and legal-move, coordinate, engine and sound switches from mySettings.
 */
public class PulsarBoardSquaresView extends View  {

    /**
     * Alias of this; every field access goes through it, including code in the anonymous listener,
     * the posted Runnables and RunPulsar, where a bare this would name the inner object.
     */
    PulsarBoardSquaresView self = this;

    /**
     * Four navigation images in the order back-twice, back, forward, forward-twice; the index is
     * the drawArrow choice and one less than what detectArrowClicked returns.
     */
    Bitmap[] myarrows;
    /**
     * Copies of myarrows rescaled on every onDraw to 0.9 of a square wide and 3/5 of a square
     * high.
     */
    Bitmap[] mysizedarrows;

    int maxColors = 3;

    static int boardBackground = 1;
    /**
     * Static like Pieces, so the values written by the latest constructor or updateSettings call
     * are shared by every instance of the view.
     */
    static int tileType;
    static int MARBLE = 0;
    static int OLIVE = 1;
    static int CHERRY = 2;
    static int BLUE = 3;
    static int GREEN = 4;
    static int TAN = 5;
    static int TAN2 = 6;
    static int GREEN2 = 7;

    PulsarGameState mygame;
    PulsarSharedSettings mySettings;

    /**
     * Both are 1, so IDIOM == IPAD holds unless one is changed, and the layout code takes its
     * larger values: coordinateDim 30, console offset 90, examine offset 40.
     */
    int IDIOM = 1;
    int IPAD = 1;

    int maxPieces = 10;
    static int Pieces = 4;


    /**
     * Count of board tile images rescaled per draw; the BoardSquaresView light and dark arrays and
     * their sized copies need at least this many entries.
     */
    int MAX_TILES = 5;

    int appearance = 0;

     /**
      * Selected origin: -1 for none, 0..63 for a board square (row * 8 + col, row 0 drawn at the
      * top), or crazySquareOffset plus 1..10 for a Crazyhouse holdings slot.
      */
     int from = -1;
     /**
      * Target square; outside handleMoveTap it stays -1 except while the promotion picker is open,
      * when from and to hold the pending pawn move.
      */
     int to = -1;

    /**
     * Ticker for the running clock, replaced on each start by startStopClock; null until the first
     * start.
     */
    Timer myTimer;

    /**
     * crazyXOffset is the gap in pixels between the board's right edge and the holdings column;
     * crazyY is the height of each of the ten holdings slots. Both are set by setOffsets.
     */
    int crazyXOffset;
    int crazyY;
    /**
     * Added to holdings slot numbers 1..10, so their codes, 101..110, never overlap board indexes
     * 0..63.
     */
    int crazySquareOffset = 100;

     Point dragPoint;

    /**
     * embedded drops the top console offset in setOffsets; vertical is set by setControls, true
     * when the canvas is not wider than tall, and picks the arrow layout in getArrowHeight and
     * getArrowWidth.
     */
    boolean embedded = false;
    boolean vertical = false;

    /**
     * While true, onDraw overlays the picker and handleMoveTap sends every tap to it before
     * anything else.
     */
    boolean promotionShowing = false;


    /**
     * Paint reused across the board loop; each square sets its own colour before drawing, and
     * outline colours are set right before drawColoredLineAroundSquare.
     */
    private Paint mPaint = new Paint();

    /**
     * Player of the sound in progress; non-null from creation until the delayed release sets it
     * back to null, and playSound defers new sounds while it is set.
     */
    private MediaPlayer mp = null;

    /**
     * Set just before the native engine call in _getAPulsarMove and cleared right after it
     * returns; book moves leave it false.
     */
    public boolean gettingAPulsarMove = false;
    /**
     * True from the start of a RunPulsar thread until it ends, so taps do not touch the game
     * while the computer's reply is found and played.
     */
    volatile boolean replying = false;

    /**
     * Console rectangle to the right of the board, set only by setConsoleBounds in landscape;
     * getArrowWidth and getArrowHeight place the arrows from it when vertical is false.
     */
    float consoleX;
    float consoleY;
    int consoleWidth;
    int consoleHeight;

    /**
     * Width factor of the arrow hit boxes in detectArrowClicked; onDraw sets it to 0.9 to match
     * the scaled arrow bitmaps.
     */
    float arrowStretch = 1.0f;

    /**
     * Native engine search. It gets the game state as flat arguments, with drawboards passed as
     * 2000 rows of 75 ints in one array, and returns move text that _getAPulsarMove reads as a
     * two-character origin (containing "@" for a drop), a two-character target and an optional
     * fifth promotion character.
     */
    public native String getAnEngineMove(boolean forEngine, int maxDepth, int moveTop, int maxDifficulties, int timeControl, int timeControlMoves,
                                  String ratingType, int whiteChecks, int blackChecks, String playerColor, int postop, int[] drawboards,
                                  int[] board, int[] whiteplops, int[] blackplops, int[] whitepawns, int[] blackpawns, int[] whiteenpassant,
                                  int[] blackenpassant, int k1w, int r1w, int r2w, int k1b, int r1b, int r2b);

    /**
     * Board geometry in pixels from setOffsets: the board's top-left corner and the square size;
     * squareY is always assigned the same value as squareX.
     */
    int boardX;
    int boardY;
    int squareX;
    int squareY;
    int coordinateDim;
    int backgroundColor;
    int lightSquareColor;
    int darkSquareColor;
    Bitmap woodGrain;

    /**
     * Set by setOffsets when more than 0.6 of a square of height remains below the board; arrows
     * and the bottom player line then move down a quarter square.
     */
    boolean lowerArrows = false;
    /**
     * Sound switch from the constructor or updateSettings; playSound returns at once when it is
     * false. mySettings.pulsarSounds is a separate gate checked by the callers.
     */
    boolean playSound;

    /**
     * Stores the display options in the shared static fields and the sound switch, decodes the
     * four arrow images and routes taps to handleMoveTap.
     */
    public PulsarBoardSquaresView(Context context, int pieces, int tile, boolean shouldPlaySound) {
        super(context);
        Pieces = pieces;
        tileType = tile;
        playSound = shouldPlaySound;

        myarrows = new Bitmap[4];
        mysizedarrows = new Bitmap[4];

        mygame = new PulsarGameState();
        mySettings = new PulsarSharedSettings();

        myarrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back_x2);
        myarrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back);
        myarrows[2] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward);
        myarrows[3] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward_x2);

        // handleMoveTap acts on ACTION_DOWN only; its result is dropped and false returned to the
        // view.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleMoveTap(view, motionEvent);
                return false;
            }
        });

        // With the player on Black and no moves recorded, the engine's first move is found here,
        // synchronously on the constructing thread, through the same _getAPulsarMove that
        // RunPulsar uses; replying is not set on this path.
        if (mygame.playerColor.equals("Black") && mygame.moveList.size() == 0) {
            _getAPulsarMove();
        }
    }

    boolean isTall () {
        return true;
    }

    /**
     * Rewrites the shared static options and the sound switch, then invalidate makes the next
     * onDraw use them.
     */
    void updateSettings(int pieces, int tile, boolean shouldPlaySounds) {
        Pieces = pieces;
        tileType = tile;
        playSound = shouldPlaySounds;
        invalidate();
    }

    /**
     * Outlines the target square of each generated move that starts at the current selection, when
     * mySettings.showLegalMoves is on.
     */
    void drawLegalToSquares(Canvas canvas, Paint paint) {

        if (!self.mySettings.showLegalMoves) { return; }
        if (self.from < 0) { return; }
        // Lets board squares 0..63 and holdings codes of crazySquareOffset and above through; a
        // selection of 64..99 draws nothing.
        if (!(self.from <= 63 || self.from >= self.crazySquareOffset)) {
            return;
        }

        // Generated moves are stored from index 1 through genMovesTop. Both colour tests compare
        // genMovesFrom against from, so any generated move from the selection is outlined.
        for (int i1=1; i1 <= self.mygame.genMovesTop; i1++) {
            if ((self.mygame.playerColor.equals("White") && self.mygame.genMovesFrom[i1] == self.from) ||
                    (self.mygame.playerColor.equals("Black") && self.mygame.genMovesFrom[i1] == self.from)) {

                // Target index to grid: row = to / 8 and col = to % 8, so 21 outlines row 2, col
                // 5.
                int toRow = self.mygame.genMovesTo[i1]/8;
                int toCol = self.mygame.genMovesTo[i1]%8;
                // Green outline except for boardColorType 2, which uses blue.
                if (self.mySettings.boardColorType != 2) {
                    paint.setColor(Color.parseColor("#14D714"));
                }
                else {
                    paint.setColor(Color.parseColor("#1450C8"));
                }
                drawColoredLineAroundSquare(canvas, paint, toCol, toRow);

            }
        }

    }

    /**
     * Draws four one-pixel lines per edge, each i pixels further in, giving a 4-pixel border
     * inside the square. With boardX 30, boardY 200 and squares of 100, col 2 and row 1 frame x
     * 230..330 and y 300..400.
     */
    void drawColoredLineAroundSquare(Canvas canvas, Paint paint, int col, int row) {

        for (int i = 0; i < 4; i++) {
            canvas.drawLine (self.boardX + col * self.squareX,self.boardY + row * self.squareY + i,self.boardX + (col+1) * self.squareX,self.boardY + row * self.squareY + i,paint);
            canvas.drawLine (self.boardX + col * self.squareX + i,self.boardY + row * self.squareY,self.boardX + col * self.squareX + i,self.boardY + (row+1)  * self.squareY,paint);
            canvas.drawLine (self.boardX + (col+1) * self.squareX - i,self.boardY + row * self.squareY,self.boardX + (col+1) * self.squareX - i,self.boardY + (row+1)  * self.squareY,paint);
            canvas.drawLine (self.boardX + (col) * self.squareX,self.boardY + (row+1) * self.squareY - i,self.boardX + (col+1) * self.squareX,self.boardY + (row+1)  * self.squareY - i,paint);
        }

    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        // The background is reset from MainActivity.mySettings on each draw: one of two grain
        // images when useImageBackground is set, else the plain colour. backgroundColor is also
        // read by drawArrow and setControls to detect a black background.
        self.backgroundColor = MainActivity.mySettings.boardBackgroundColor;

        if (MainActivity.mySettings.useImageBackground) {
            if (MainActivity.mySettings.backgroundImageType == 0) {
                setBackground(getResources().getDrawable(R.drawable.grain_pattern_2));
            }
            else {
                setBackground(getResources().getDrawable((R.drawable.wood_grain_2)));
            }
        }
        else {
            setBackgroundColor(self.backgroundColor);
        }

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // Layout is recomputed from the canvas size on every draw, before anything that uses
        // squareX, boardX or boardY; detectSquareClicked and detectArrowClicked reuse these values
        // for the taps that follow.
        setOffsets(canvasWidth, canvasHeight);
        if (self.mySettings != null) {
            self.lightSquareColor = MainActivity.mySettings.lightSquareColor;
            self.darkSquareColor = MainActivity.mySettings.darkSquareColor;
        }

        // Draws the title, player, clock and coordinate text and, while examining, the arrows,
        // using mysizedarrows as left by the previous draw, since they are rescaled further down.
        setControls(canvas, canvasWidth, canvasHeight);

        // Runs before the scaling loop, which reads BoardSquaresView.mypieces for the selected
        // pieceType; pieceType is 1-based, hence the -1 below.
        MainActivity.mySquares.fetchNeccesaryPieces();

        // Twelve images per set, white codes 1..6 at indexes 0..5 and black 7..12 at 6..11; they
        // are cut to squareX - 2 so drawPiece's 2-pixel inset keeps each inside its square.
        for (int i = 0; i < 12; i++) {
            BoardSquaresView.mysizedpieces[MainActivity.mySettings.pieceType-1][i] = Bitmap.createScaledBitmap(BoardSquaresView.mypieces[MainActivity.mySettings.pieceType-1][i], squareX-2, squareY-2, false);
        }

        for (int i = 0; i < 4; i++) {
            arrowStretch = 0.9f;
            mysizedarrows[i] = Bitmap.createScaledBitmap(myarrows[i], (int)(squareX * 0.9f), squareY * 3 / 5, false);
        }

        // Light and dark tile images are rescaled to one square on each draw; boardTile picks
        // which of the MAX_TILES is drawn.
        for (int i = 0; i < MAX_TILES; i++) {
            BoardSquaresView.lightsizedbitmap[i] = Bitmap.createScaledBitmap(BoardSquaresView.lightbitmap[i],squareX, squareY, false);
            BoardSquaresView.darksizedbitmap[i] = Bitmap.createScaledBitmap(BoardSquaresView.darkbitmap[i], squareX, squareY, false);
        }

        // Row 0 is drawn at the top; the square index is row * 8 + col, the same index
        // displayBoard and detectSquareClicked use.
        for (int row=0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                Rectangle rect = new Rectangle();
                rect.x = boardX + (squareX * col);
                rect.y = boardY + (squareX * row);
                rect.width = squareX;
                rect.height = squareX;

                // Colour parity: even gives dark, odd light. Row 0, col 0 gives 1 (light); row 7,
                // col 0 gives 0 (dark).
                int option = ((row+1)%2) + col;

                int x = rect.x;
                int y = rect.y;
                int w =  rect.x + rect.width;
                int h = rect.y + rect.height;

                Rect myrect1 = new Rect(x, y, w , h);

                // The selected origin is filled red and skips the tile image; other squares use a
                // tile when useBoardTile is on, else the flat square colour.
                int currentSquare = row * 8 + col;
                int fillColor;
                if (currentSquare == from) {
                    fillColor = Color.parseColor("#C81D10");
                    mPaint.setColor(fillColor);
                }
                else {
                    if (option % 2 == 0) {
                        fillColor = self.darkSquareColor;
                    }
                    else {
                        fillColor = self.lightSquareColor;
                    }
                    mPaint.setColor(fillColor);
                }
                mPaint.setStyle(Paint.Style.FILL);

                if (currentSquare != from && MainActivity.mySettings.useBoardTile) {
                    if (option % 2 == 0) {
                        canvas.drawBitmap(BoardSquaresView.darksizedbitmap[MainActivity.mySettings.boardTile], rect.x , rect.y, null);
                    }
                    else {
                        canvas.drawBitmap(BoardSquaresView.lightsizedbitmap[MainActivity.mySettings.boardTile], rect.x, rect.y, null);
                    }
                }
                else {
                    canvas.drawRect(myrect1, mPaint);
                }


                // displayBoard holds 0 for an empty square or a piece code 1..12.
                if ((self.mygame.displayBoard[currentSquare] > 0)) {
                    drawPiece(canvas, mPaint, rect, self.mygame.displayBoard[currentSquare]);
                }

                // lastFrom and lastTo are mirrored with 63 - index when flipType is "1", so 12
                // becomes 51. A -1 for no move becomes 64 there and still matches no square.
                int lastFrom = self.mygame.lastFrom;
                int lastTo = self.mygame.lastTo;

                if (self.mygame.flipType.equals("1")) {
                    lastFrom = 63 - lastFrom;
                    lastTo = 63 - lastTo;
                }

                int lastMoveColor = Color.parseColor("#D71414");

                // Red marks the latest move; magenta is used instead while scrolled back, when
                // scrollMoveTop differs from moveTop.
                if (self.mygame.scrollMoveTop != self.mygame.moveTop) {
                    lastMoveColor = Color.parseColor("#d714C8");
                }

                if (currentSquare == lastFrom) {
                    mPaint.setColor(lastMoveColor);
                    drawColoredLineAroundSquare(canvas, mPaint, col, row);
                }
                else if (currentSquare == lastTo) {
                    mPaint.setColor(lastMoveColor);
                    drawColoredLineAroundSquare(canvas, mPaint, col, row);
                }
            }
        }

        // Drawn after all 64 squares, so later tiles do not cover the legal-target outlines.
        drawLegalToSquares(canvas, mPaint);

        // Crazyhouse holdings column: ten slots in the extra ninth column, slot i drawn (9 - i) *
        // crazyY below boardY, so slot 0 is at the bottom and slot 9 at the top.
        if (self.mygame.ratingType.equals("Crazyhouse")) {
            for (int i = 0; i < 10; i++) {

                int selectedSquare = -1;
                // Converts a holdings selection back into a drawing slot. For example, when flipped,
                // tapping the slot drawn at i = 3 stores 104, and 104 - 100 - 1 gives 3 again.
                // Unflipped, the two halves of the column swap.
                if (self.from > self.crazySquareOffset) {
                    selectedSquare = self.from - self.crazySquareOffset - 1;
                       if (!self.mygame.flipType.equals("1")) {
                        selectedSquare = selectedSquare > 4 ? selectedSquare - 5 : selectedSquare + 5;
                    }
                }

                if (i == selectedSquare) {
                    mPaint.setColor(Color.parseColor("#C81D10"));
                }
                else {
                    if (i % 2 ==  0) {
                        mPaint.setColor(self.darkSquareColor);
                    }
                    else {
                        mPaint.setColor(self.lightSquareColor);
                    }
                }

                // myrect1 is the slot's background; rect, used for the tile image and the piece,
                // starts 0.2 of a slot higher.
                Rect myrect1 = new Rect(boardX + squareX * 8 + crazyXOffset, boardY + ((9-i) * crazyY), boardX + squareX * 9 + crazyXOffset, boardY + ((9-i) * crazyY) + crazyY);

                Rectangle rect = new Rectangle();

                rect.x = boardX + squareX * 8 + crazyXOffset;
                rect.y = boardY + ((9-i) * crazyY) - (int)(crazyY * 0.2f);
                rect.width = squareX - crazyXOffset;
                rect.height = crazyY - (int)(crazyY * 2.0f/3.0f);


                if (MainActivity.mySettings.useBoardTile && i != selectedSquare) {
                    if (i % 2 == 0) {
                        canvas.drawBitmap(BoardSquaresView.darksizedbitmap[MainActivity.mySettings.boardTile], rect.x, rect.y, null);
                    }
                    else {
                        canvas.drawBitmap(BoardSquaresView.lightsizedbitmap[MainActivity.mySettings.boardTile], rect.x, rect.y, null);
                    }
                }
                else {
                    canvas.drawRect(myrect1, mPaint);
                }

                // Flipped, slot i shows holdings[i]. The piece code skips the kings: slots 0..4
                // give codes 1..5 and slots 5..9 give 7..11. A count above 1 is drawn beside the
                // piece.
                if (self.mygame.flipType.equals("1")) {
                    if (self.mygame.holdings[i] > 0) {
                        int pieceIndex = i + 1;

                        if (i > 4) {
                            pieceIndex += 1;
                        }

                        drawPiece(canvas, mPaint, rect, pieceIndex);
                        if ((self.mygame.holdings[i]) > 1) {
                            drawPlunkCount(canvas, "" + (self.mygame.holdings[i]), rect.x, (int)(rect.y + (self.crazyY * 0.2)));
                        }
                    }
                }
                else {
                    // Unflipped, the halves swap: slot i shows holdings[(i + 5) % 10], so slot 0
                    // shows holdings[5] with piece code 7, and slot 5 shows holdings[0] with code
                    // 1.
                    int holdingIndex = i - 5;

                    if (i < 5) {
                        holdingIndex = i + 5;
                    }
                    if (self.mygame.holdings[holdingIndex] > 0) {
                        int pieceIndex = holdingIndex + 1;

                        if (holdingIndex > 4) {
                            pieceIndex += 1;
                        }

                        drawPiece(canvas, mPaint, rect, pieceIndex);
                        if ((self.mygame.holdings[holdingIndex]) > 1) {
                            drawPlunkCount(canvas, "" + (self.mygame.holdings[holdingIndex]), rect.x, (int)(rect.y + (self.crazyY * 0.2)));
                        }
                    }
                }
            }

        }

        // Drawn last so the picker covers the board.
        if (promotionShowing) {
            drawPromotionView(canvas);
        }
    }

    /**
     * Draws arrow choice at renderX, a third of a square above renderY. Alpha is 80, or 250 on a
     * black background; arrows that cannot move further are dimmed to 30 (140 on black): back
     * arrows while scrollMoveTop is below 1, forward arrows once scrollMoveTop reaches moveTop.
     */
    void drawArrow(int choice, float renderX, float renderY, Canvas canvas) {

        try {
            boolean darkMode = false;

            // Dark mode applies only when backgroundColor is exactly opaque black.
            if (backgroundColor == Color.parseColor("#000000")) {
                darkMode = true;
            }
            Paint paint = new Paint();
            paint.setAlpha(80);
            if (darkMode) {
                paint.setAlpha(250);
            }

            if ((choice == 0) || (choice == 1)) {
                if (self.mygame.scrollMoveTop < 1) {
                    if (darkMode) {
                        paint.setAlpha(140);
                    } else {
                        paint.setAlpha(30);
                    }
                }
            }
            else {
                if ((choice == 2) || (choice == 3)) {
                    if (self.mygame.scrollMoveTop == self.mygame.moveTop) {
                        if (darkMode) {
                            paint.setAlpha(140);
                        } else {
                            paint.setAlpha(30);
                        }
                    }


                }
            }

            canvas.drawBitmap(mysizedarrows[choice], renderX, renderY-(squareY / 3), paint);
        }
        catch(Exception ex) {
            canvas.drawText("exception ", 250, 40, mPaint);

        }



    }

    /**
     * Draws piece code 1..12 from the scaled set, 2 pixels inside rect's corner. Any exception,
     * such as a code outside that range, is caught and the text "exception " drawn at (250, 40)
     * instead.
     */
    void drawPiece(Canvas canvas, Paint myPaint, Rectangle rect, int piece) {
        try {
            canvas.drawBitmap(BoardSquaresView.mysizedpieces[MainActivity.mySettings.pieceType-1][piece-1], rect.x + 2, rect.y + 2, null);
        }
        catch(Exception ex) {
            canvas.drawText("exception ", 250, 40, myPaint);
        }
    }

    /**
     * White band over board rows 1 and 2 with one piece per promotion choice, laid out in the same
     * geometry getPromotionPieceClicked tests, so the two must change together.
     */
    void drawPromotionView(Canvas canvas){
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        int fillColor = Color.parseColor("#FFFFFF");
        mPaint.setColor(fillColor);
        Rect promRect = new Rect();
        // Band height is measured with squareX, which equals squareY.
        promRect.top = boardY + squareX;
        promRect.bottom = boardY + squareX * 3;
        promRect.right = boardX + squareX * 8;
        promRect.left = boardX;
        canvas.drawRect(promRect, mPaint);

        // Giveaway adds a fifth choice, the king (code 6).
        int numPieces = 4;
        if (self.mygame.ratingType.equals("Giveaway")) {
            numPieces = 5;
        }

        // black pieces follow the six white pieces in the piece images
        int offset = 0;
        if (self.mygame.moveList.size()%2 == 1) {
            offset = 6;
        }
        // Codes run from numPieces + 1 down to 2 and are placed left to right from two squares in:
        // with four choices the queen (5) sits at 2 squares, then rook at 3, bishop at 4 and
        // knight at 5.
        for (int i = numPieces + 1; i > 1; i--) {

            int x = (squareX * (numPieces - i + 1)) + (squareX * 2);

            Rectangle rect = new Rectangle();
            rect.x = x;
            rect.y = boardY + (int)((squareX * 1.5));
            rect.width = (int)(squareX * 0.9);
            rect.height = (int)(squareX * 0.9);
            int pieceIndex = i + offset;
            drawPiece(canvas, mPaint, rect, pieceIndex);
        }
    }

    /**
     * Returns the piece code (2..6) whose box contains the tap, or -1. Borders are exclusive, and
     * each box is 0.9 of a square wide, starting at the same x as in drawPromotionView.
     */
    int getPromotionPieceClicked(int x, int y) {
        int numPieces = 4;

        if (self.mygame.ratingType.equals("Giveaway")) {
            numPieces = 5;
        }

        for (int i = numPieces + 1; i > 1; i--) {
            int x1 = (squareX * (numPieces - i + 1)) + (squareX * 2);
            Rectangle rect = new Rectangle();
            rect.x =  x1;
            rect.y = boardY + (int)((squareX * 1.5));
            rect.width = (int)(squareX * 0.9);
            rect.height = (int)(squareX * 0.9);
            if (x > rect.x && x < (rect.x + rect.width) && y > rect.y && y < (rect.y + rect.height)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Extra console offset while examining: 40 when IDIOM == IPAD, else 25; 0 when not examining.
     */
    int getExamineOffset() {

        int examOffset = 0;

        if (self.mygame.iamexamining) {
            if (IDIOM == IPAD) {
                examOffset = 40;
            }
            else {
                examOffset = 25;
            }
        }
        return examOffset;
    }

    /**
     * Sets coordinateDim, square size, crazyY, crazyXOffset, boardX, boardY and lowerArrows from
     * the canvas size. Example: portrait 1080 x 1920, IDIOM == IPAD, not examining or embedded, no
     * coordinates: buttonOffset = 840 * 4 / 10 = 336, the width stays 1080 because 1080 < 1494,
     * squareX = 135, crazyY = 97, boardY = 336, and 1584 - 336 - 1080 = 168 > 81 sets lowerArrows.
     */
    void setOffsets(int canvasWidth, int canvasHeight) {

        int consoleOffset = getExamineOffset();
        self.coordinateDim = 20;
        if (IDIOM == IPAD) {
            self.coordinateDim = 30;
        }
        int consoleOffsetY = 50;
        if (IDIOM == IPAD) {
            consoleOffsetY = 90;
        }

        consoleOffsetY += consoleOffset;

        int playerInfoHeight = 60;

        // In landscape the player-info strip is a thirteenth of the height instead of 60 pixels.
        if (canvasWidth > canvasHeight) {
            playerInfoHeight = canvasHeight/13;
        }

        if (self.embedded) {
            consoleOffsetY = 0;
        }
        else {
            if (IDIOM != IPAD) {
                consoleOffsetY = consoleOffset + 95;
            }
        }

        // Portrait puts four tenths of the spare height above the board; landscape uses a fixed 10
        // pixels.
        int buttonOffset = (canvasHeight - canvasWidth) * 4 / 10;
        if (canvasWidth > canvasHeight) {
            buttonOffset =  10;
        }
        int boardHeight = canvasHeight - buttonOffset;
        int allowableBoardWidth = canvasWidth;

        // In portrait the width is reduced only when it is at least the height left after the
        // console and button offsets; it then becomes the larger of that height and the width
        // minus the console offset. Landscape uses the height minus the info strip.
        if (canvasWidth < canvasHeight) {
            boardHeight = canvasHeight - consoleOffsetY - buttonOffset;
            int boardWidth = canvasWidth - consoleOffsetY;
            if (canvasWidth >= boardHeight) {
                if (boardWidth < boardHeight) {
                    allowableBoardWidth = boardHeight;
                }
                else {
                    allowableBoardWidth = boardWidth;
                }
            }
        }
        else {
            allowableBoardWidth = canvasHeight - playerInfoHeight;
        }

        // The height used for lowerArrows is the canvas height minus the button offset, not the
        // reduced value above.
        boardHeight = canvasHeight - buttonOffset;

        // With coordinates on, the rank labels take coordinateDim pixels on the left: the width
        // shrinks by that much and boardX starts there.
        if (self.mySettings.showCoordinates) {
            allowableBoardWidth -= self.coordinateDim;
        }

        self.squareX = allowableBoardWidth / 8;
        self.squareY = self.squareX;

        // Crazyhouse splits the width into nine columns so the holdings column fits beside the
        // board.
        if (self.mygame.ratingType.equals("Crazyhouse")) {
            self.squareX = allowableBoardWidth / 9;
            self.squareY = self.squareX;
        }

        // Integer arithmetic: 1080 * 9 / 10 / 10 = 97, so the ten slots span 0.9 of the width.
        self.crazyY = allowableBoardWidth * 9 / 10/10;
        self.crazyXOffset = 5;

        self.boardX = 0;

        if (self.mySettings.showCoordinates) {
            self.boardX = self.coordinateDim;
        }

        self.boardY = buttonOffset;

        // (int)(squareY * 0.6) truncates; with squareY 135 the threshold is 81.
        if ((boardHeight - (self.boardY)  - (8 * self.squareY)) > (int)(self.squareY * 0.6)) {
            self.lowerArrows = true;
        }
        else {
            self.lowerArrows = false;
        }


    }

    /**
     * Landscape only: recomputes the layout, then places the console right of the board (nine
     * columns in Crazyhouse), 200 pixels down, three squares tall and reaching to 10 pixels from
     * the right edge. A square canvas passes the first test but not the second and leaves the
     * console fields unchanged.
     */
    void setConsoleBounds(int canvasWidth, int canvasHeight) {
        if (canvasWidth < canvasHeight) {
            return;
        }
        setOffsets(canvasWidth, canvasHeight);

        if (canvasWidth > canvasHeight) {
            self.consoleY = 200;
            self.consoleX = self.boardX + self.squareX * 8 + 5;
            if (self.mygame.ratingType.equals("Crazyhouse")) {
                self.consoleX = self.boardX + self.squareX * 9 + 5;
            }
            self.consoleWidth = (int) (canvasWidth - consoleX - 10);
            self.consoleHeight = self.squareY * 3;
        }
    }

    /**
     * Draws a holdings count at 0.4 of a square. The x argument is replaced by the holdings
     * column's left edge plus 5% of a square, and y moves down 0.8 of a square.
     */
    void drawPlunkCount(Canvas canvas, String text, int x, int y) {
        float size = squareX * 0.40f;

        Paint mPaint = new Paint();
        mPaint.setTextSize(size);
        mPaint.setColor(Color.parseColor("#000000"));
        x = boardX + squareX * 8 + (int)(squareX * 0.05);
        y += (int)(squareX * 0.8);
        canvas.drawText(text, x, y, mPaint);
    }

    /**
     * Draws the game description, last move, names, titles, ratings, clocks and the gameNumber
     * text, then arrows and coordinates. In landscape the text sits in a column right of the
     * board, the opponent's name near the top and the player's six squares lower; in portrait the
     * opponent line is above the board and the player's below it.
     */
    void setControls(Canvas canvas, int canvasWidth, int canvasHeight) {

        if (canvasWidth > canvasHeight) {
            self.vertical = false;
            Paint mPaint = new Paint();
            mPaint.setTextSize(squareX * 0.4f);

            // White text on an exactly black background, black text otherwise.
            if (backgroundColor == Color.parseColor("#000000")) {
                mPaint.setColor(Color.parseColor("#FFFFFF"));
            }
            else {
                mPaint.setColor(Color.parseColor("#000000"));
            }

            // The text column starts 8 pixels right of the board, which has nine columns in
            // Crazyhouse.
            float x = self.boardX + self.squareX * 8 + 8;

            if (self.mygame.ratingType.equals("Crazyhouse")) {
                x = self.boardX + self.squareX * 9 + 8;
            }


            float textoffset = mPaint.getTextSize() + 10;
            String str = "" + self.mygame.initialTime;
            str = str + " ";
            str = str + self.mygame.increment;
            str = str + " ";
            str = str + self.mygame.rated;
            str = str + " ";
            str = str + self.mygame.ratingType;
            String text = str;

            // First line: initialTime, increment, rated and ratingType separated by spaces, drawn
            // one text height plus 10 pixels below the top.
            canvas.drawText(str, x, textoffset, mPaint);

            // The last move goes three squares down; the value "none" leaves that line empty.
            textoffset = squareX * 3;
            text = "";

            if (!self.mygame.lastMove.equals("none")) {
                str = "" + " " + self.mygame.lastMove;
                text = str;
            }

            canvas.drawText(text, x, textoffset, mPaint);

            String blackPlayer;
            String whitePlayer;

            if (self.mygame.playerColor.equals("Black")) {

                textoffset = mPaint.getTextSize() + 80;

                whitePlayer = "" + self.mygame.whiteName;

                if (!self.mygame.whiteTitle.equals("")) {
                    str = whitePlayer + "(";
                    str = str + self.mygame.whiteTitle;
                    whitePlayer = str + ")";
                }

                text = whitePlayer;
                canvas.drawText(text, x, textoffset, mPaint);

                text = "" + self.mygame.whiteClock;
                canvas.drawText(text, x + 20, textoffset + (squareY / 2), mPaint);
            }

            if (self.mygame.playerColor.equals("Black")) {
                textoffset = (self.squareY * 6) + 40 + self.boardY;
            }
            else {
                textoffset = mPaint.getTextSize() + 80;
            }

            blackPlayer = "" + self.mygame.blackName;
            if (!self.mygame.blackTitle.equals("")) {
                str = blackPlayer + "(";
                str = str + self.mygame.blackTitle;
                blackPlayer = str + ")";

            }

            text = blackPlayer;

            canvas.drawText(text, x, textoffset, mPaint);
            text = "" + self.mygame.blackClock;
            canvas.drawText(text, x + 20, textoffset + (squareY / 2), mPaint);

            if (self.mygame.playerColor.equals("White")) {
                textoffset = (self.squareY * 6) + 40 + self.boardY;
                whitePlayer = "" + self.mygame.whiteName;
                if (!self.mygame.whiteTitle.equals("")) {
                    str = whitePlayer + "(";
                    str = str + self.mygame.whiteTitle;
                    whitePlayer = str + ")";
                }
                text = whitePlayer;
                canvas.drawText(text, x, textoffset, mPaint);
                text = "" + self.mygame.whiteClock;
                canvas.drawText(text, x + 20, textoffset + (squareY / 2), mPaint);
            }

            // gameNumber, which also receives result texts such as "Player Wins", is drawn at 2.5
            // squares; the ratings follow at 3.5 and 4 squares, the opponent's first.
            text = "" + self.mygame.gameNumber;
            canvas.drawText(text, x + 20, squareY * 2.5f, mPaint);
            text = "" + self.mygame.whiteELO;
            String text2 = "" + self.mygame.blackELO;
            if (self.mygame.playerColor.equals("White")) {
                canvas.drawText(text2, x, squareY * 3.5f, mPaint);
                canvas.drawText(text, x, (int) (squareY * 4f), mPaint);
            } else {
                canvas.drawText(text, x, squareY * 3.5f, mPaint);
                canvas.drawText(text2, x, (int) (squareY * 4f), mPaint);
            }
        }
        else {
            Paint mPaint = new Paint();

            if (backgroundColor == Color.parseColor("#000000")) {
                mPaint.setColor(Color.parseColor("#FFFFFF"));
            }
            else {
                mPaint.setColor(Color.parseColor("#000000"));
            }

            float size = squareX * 0.4f;
            mPaint.setTextSize(size);

            self.vertical = true;
            float examineOffset = getExamineOffset();
            int x2 = self.boardX + self.squareX * 6;
            // yAdjust lifts the clock text slightly: 1 pixel normally, 5 when IDIOM != IPAD and
            // not examining.
            int yAdjust = 1;

            if (IDIOM != IPAD && !self.mygame.iamexamining) {
                yAdjust = 5;
            }

            // Portrait title line: 15 pixels in and 5 above the board, with gameNumber first.
            float x3 =  self.boardX + 15;
            float y3 = self.boardY - 5;

            // The bottom player line drops a quarter square when lowerArrows is set, matching
            // getArrowHeight.
            float arrowOffset = (float)(squareY * 0.25);

            if (!self.lowerArrows) {
                arrowOffset = 0;
            }

            String str = "" + self.mygame.gameNumber;

            str += " ";
            str += self.mygame.initialTime;
            str += " ";
            str += self.mygame.increment;
            str += " ";
            str += self.mygame.rated;
            str += " ";
            str += self.mygame.ratingType;
            String text = str;

            // With IDIOM == IPAD the last move joins the title line; otherwise it is drawn on its
            // own line at arrow height.
            if (!self.mygame.lastMove.equals("none") && IDIOM == IPAD) {
                text += "   ";
                text += self.mygame.lastMove;
            }

            canvas.drawText(text, x3 , y3, mPaint);

            float textoffset = getArrowHeight();

            if (!self.mygame.lastMove.equals("none") && IDIOM != IPAD) {
                text = "" + self.mygame.lastMove;
                canvas.drawText(text,x3,textoffset, mPaint);
            }

            String note;
            String blackPlayer;
            String whitePlayer;

            // Opponent line above the board when the player is Black: name, title in parentheses
            // if any, and rating; the clock is drawn six squares in and a few pixels higher.
            if (self.mygame.playerColor.equals("Black")) {
                textoffset = self.boardY - mPaint.getTextSize() - 5;
                whitePlayer = "" + self.mygame.whiteName;
                if (!self.mygame.whiteTitle.equals("")) {
                    note = whitePlayer + "(";
                    note = note + self.mygame.whiteTitle;
                    whitePlayer = note + ")";
                }
                text = whitePlayer + " " + self.mygame.whiteELO;
                canvas.drawText(text, x3, textoffset, mPaint);

                note = "" + self.mygame.whiteClock;

                if (textoffset > 50) {
                    textoffset -= yAdjust;
                }
                if (IDIOM != IPAD) {
                    canvas.drawText(note, x2, textoffset - 5, mPaint);
                } else {
                    canvas.drawText(note, x2, textoffset - 5, mPaint);
                }
            }

            // The player's line goes below the board at 8.6 squares plus boardY, the examine
            // offset, coordinateDim and the arrow offset; coordinateDim is added even with
            // coordinates off.
            if (self.mygame.playerColor.equals("Black")) {
                textoffset = (float)(squareY * 8.6) + self.boardY + examineOffset + self.coordinateDim + arrowOffset;
            }
            else {
                textoffset = self.boardY - mPaint.getTextSize() - 5;
            }

            blackPlayer = "" + self.mygame.blackName;

            if (!self.mygame.blackTitle.equals("")) {
                note = blackPlayer + "(";
                note = note + self.mygame.blackTitle;
                blackPlayer = note + ")";
            }
            text = blackPlayer + " " + self.mygame.blackELO;
            canvas.drawText(text, x3, textoffset, mPaint);

            note = "" + self.mygame.blackClock;

            if (textoffset > 50) {
                textoffset -= yAdjust;
            }
            if (IDIOM != IPAD) {
                canvas.drawText(note, x2, textoffset - 5, mPaint);
            }
            else {
                canvas.drawText(note, x2, textoffset - 5, mPaint);
            }

            if (self.mygame.playerColor.equals("White")) {
                textoffset = (float)(squareY * 8.6) + self.boardY + examineOffset + self.coordinateDim + arrowOffset;
                whitePlayer = "" + self.mygame.whiteName;
                if (!self.mygame.whiteTitle.equals("")) {
                    note = whitePlayer + "(";
                    note = note + self.mygame.whiteTitle;
                    whitePlayer = note + ")";
                }
                text = whitePlayer + " " + self.mygame.whiteELO;
                canvas.drawText(text, x3, textoffset, mPaint);

                note = "" + self.mygame.whiteClock;

                textoffset -= yAdjust;
                if (IDIOM != IPAD) {
                    canvas.drawText(note, x2, textoffset - 5, mPaint);
                }
                else {
                    canvas.drawText(note, x2, textoffset - 5, mPaint);
                }

            }

        }

        Paint arrowPaint = new Paint();

        float arrowTextSize = squareX * 0.4f;
        arrowPaint.setTextSize(arrowTextSize);

        // Arrows appear only while examining. In landscape the console bounds are computed first
        // because getArrowWidth and getArrowHeight read them.
        if (self.mygame.iamexamining) {

            if (canvasWidth > canvasHeight) {
                setConsoleBounds(canvasWidth, canvasHeight);
            }

            float myarrowHeight = getArrowHeight();
            drawArrow(0, getArrowWidth("1"), myarrowHeight, canvas);
            drawArrow(1, getArrowWidth("2"), myarrowHeight, canvas);
            drawArrow(2, getArrowWidth("3"), myarrowHeight, canvas);
            drawArrow(3, getArrowWidth("4"), myarrowHeight, canvas);
        }

        // Rank numbers run down the left edge at x = 2, top row "8" for White and "1" for Black;
        // file letters go under the board at 8.2 squares, a to h for White and h to a for Black.
        if (self.mySettings.showCoordinates) {

            float coordinateTextSize = squareX * 0.25f;

            arrowPaint.setTextSize(coordinateTextSize);

            String text = "";

            for (int i=0; i < 8; i++) {
                text = "" + (i + 1);
                if (self.mygame.playerColor.equals("White")) {

                    text = "" + (8-i);
                }
                canvas.drawText(text, 2, self.boardY + (i * squareY) + (squareX / 6), arrowPaint);
            }
            for (int i=0; i < 8; i++) {
                text = "" + (i+1);

                if (self.mygame.playerColor.equals("Black")) {
                    text = "" + (8-i);
                }
                // getRowLetter maps "1".."7" to a..g and anything else, including "8", to h.
                text = getRowLetter(text);

                int rectx = self.boardX + (i * squareX) + (squareX / 4);
                int recty = self.boardY + (int)(squareY * 8.2);
                canvas.drawText(text, rectx, recty, arrowPaint);
            }
        }
    }

    String getRowLetter(String text) {

        String str = "h";

        if (text.equals("1")) {
            str = "a";
        }
        if (text.equals("2")) {
            str = "b";
        }
        if (text.equals("3")) {
            str = "c";
        }
        if (text.equals("4")) {
            str = "d";
        }
        if (text.equals("5")) {
            str = "e";
        }
        if (text.equals("6")) {
            str = "f";
        }
        if (text.equals("7")) {
            str = "g";
        }

        return str;

    }

    /**
     * Baseline for the arrows. Landscape: just under the console, e.g. 200 + 3 * 100 + 5 = 505
     * with squares of 100. Portrait: 8.5 squares below boardY with coordinates, 8.3 without, plus
     * a quarter square when lowerArrows is set. vertical is false until setControls first runs.
     */
    float getArrowHeight() {

        float offset = (float)(squareY * 0.25);

        if (!self.lowerArrows) {
            offset = 0;
        }
        if (!self.vertical) {
            return self.consoleY + self.consoleHeight + 5;
        }
        else {
            if (self.mySettings.showCoordinates) {
                return (float) (squareY * 8.5) + self.boardY + offset;
            }

            return (float) (squareY * 8.3) + self.boardY + offset;
        }
    }

    /**
     * Left edge of arrow "1".."4". Portrait uses fixed square multiples: with boardX 0 and squares
     * of 135 they are 256.5, 418.5, 540 and 702. Landscape spreads them over the console: 50 in,
     * 75 either side of its middle and 100 from its right end. Any other text gives 0.
     */
    float getArrowWidth(String text) {

    if (self.vertical) {
        if (text.equals("1")) {
            return (float)(self.boardX + squareX * 1.9);
        }
        if (text.equals("2")) {
            return (float)(self.boardX + squareX * 3.1);
        }
        if (text.equals("3")) {
            return (float)(self.boardX + squareX * 4.0);
        }
        if (text.equals("4")) {
            return (float)(self.boardX + squareX * 5.2);
        }
    }

        if (text.equals("1")) {
            return self.consoleX + 50;
        }
        if (text.equals("2")) {
            return self.consoleX + (self.consoleWidth / 2) - 75;
        }
        if (text.equals("3")) {
            return self.consoleX + (self.consoleWidth / 2) + 75;
        }
        if (text.equals("4")) {
            return self.consoleX + (self.consoleWidth) - 100;
        }

        return 0;
    }

    /**
     * Handles a press only (ACTION_DOWN). Checks run in order: open promotion picker, navigation
     * arrows while examining, the game-over and reply guards, the scrolled-back guard, and last
     * the two-tap origin and target selection.
     */
    boolean handleMoveTap(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Point point = new Point();
            point.x = (int)event.getX();
            point.y = (int)event.getY();

            // With the picker open, a tap outside every choice is ignored and the picker stays; a
            // choice sends the stored from and to with its letter and closes the picker.
            if (self.promotionShowing) {
                int choice = getPromotionPieceClicked(point.x, point.y);

                if (choice == -1) {
                    return true;
                }

                // Code to letter: 6 K, 5 Q, 4 R, 3 B, 2 N; getPromotionPieceClicked returns
                // nothing else besides -1.
                String piece = "Q";

                if (choice == 6) {
                    piece = "K";
                }
                else if (choice == 5) {
                    piece = "Q";
                }
                else if (choice == 4) {
                    piece = "R";
                }
                else if (choice == 3) {
                    piece = "B";
                }
                else if (choice == 2) {
                    piece = "N";
                }

                sendMove(self.from, self.to, piece);

                self.to = -1;
                self.from = -1;
                self.promotionShowing = false;

                invalidate();
                return true;
            }

            // Arrow 1 jumps to the start and clears the last-move highlight, 2 steps back
            // (clearing the highlight at 0), 3 steps forward up to moveTop and 4 jumps to moveTop.
            // Each clears the selection and rebuilds the board with reloadMovesFromMoveList; a hit
            // on any arrow ends the tap.
            if (self.mygame.iamexamining) {
                int arrowSelected = detectArrowClicked(point.x, point.y);
                if (arrowSelected > 0) {
                    if (arrowSelected == 1) {
                        self.to = -1;
                        self.from = -1;
                        self.mygame.scrollMoveTop = 0;
                        self.mygame.lastTo = -1;
                        self.mygame.lastFrom = -1;
                        self.mygame.reloadMovesFromMoveList();
                        invalidate();
                    }
                    if (arrowSelected == 2) {
                        self.to = -1;
                        self.from = -1;
                        if (self.mygame.scrollMoveTop > 0) {
                            self.mygame.scrollMoveTop--;
                        }
                        if (self.mygame.scrollMoveTop == 0) {
                            self.mygame.lastTo = -1;
                            self.mygame.lastFrom = -1;
                        }
                        self.mygame.reloadMovesFromMoveList();
                        invalidate();
                    }
                    if (arrowSelected == 3) {
                        self.to = -1;
                        self.from = -1;
                        if (self.mygame.scrollMoveTop < self.mygame.moveTop) {
                            self.mygame.scrollMoveTop++;
                        }
                        self.mygame.reloadMovesFromMoveList();
                        invalidate();
                    }
                    if (arrowSelected == 4) {
                        self.to = -1;
                        self.from = -1;
                        self.mygame.scrollMoveTop = self.mygame.moveTop;
                        self.mygame.reloadMovesFromMoveList();
                        invalidate();
                    }
                    return true;
                }
            }

            // gameNumber is non-empty once a result has been written, so board input stops after
            // the game ends. While the computer's reply is found and played, input waits.
            if (!self.mygame.gameNumber.equals("") || replying) {
                return true;
            }

            // While an earlier position is shown, board taps are ignored, so moves are entered
            // only at the current position.
            if (self.mygame.moveTop != self.mygame.scrollMoveTop) {
                return true;
            }

            // With an origin selected, tapping another own piece moves the selection there instead
            // of trying a capture. White pieces are codes 1..6 and count when moveList has an even
            // size; Black's are 7..12 and count on an odd size. Holdings codes cannot arrive here:
            // detectSquareClicked gives -1 for another slot, and the same slot equals from.
            if ((self.from > -1) && (!self.promotionShowing)) {
                int index = detectSquareClicked(point.x, point.y);
                if ((index != self.from) && (index > -1)) {
                    if (this.mygame.board[index] > 0) {
                        if (this.mygame.playerColor.equals("White")) {
                            if (this.mygame.board[index] < 7 && this.mygame.moveList.size()%2 == 0) {
                                self.from = index;
                                invalidate();
                                return true;
                            }
                        }
                        else if ((!this.mygame.playerColor.equals("White"))) {
                            if (this.mygame.board[index] > 6 && this.mygame.moveList.size()%2 == 1) {
                                self.from = index;
                                invalidate();
                                return true;
                            }
                        }
                    }
                }
            }

            // First tap: a board square must hold a piece of the side to move by moveTop parity,
            // and a holdings slot must have a count of at least 1. Either way the origin must
            // appear in the generated move list, so a drop needs its holdings code in
            // genMovesFrom.
            if (self.from < 0) {
                self.from = detectSquareClicked(point.x, point.y);

                // A miss (-1) also lands here and is cleared by IMovedMyPiece.
                if (self.from < self.crazySquareOffset) {
                    if (self.from > -1 && self.from < 64 && self.mygame.board[self.from] == 0) {
                        self.from = -1;
                    }
                    else {
                        if (!IMovedMyPiece(self.from)) {
                            self.from = -1;
                        }
                    }
                }
                // Holdings code to index: 103 reads holdings[2].
                if (self.from > self.crazySquareOffset && (self.from - self.crazySquareOffset - 1) > -1) {
                    if (self.mygame.holdings[self.from - self.crazySquareOffset - 1] < 1) {
                        self.from = -1;
                    }
                }

                if (!checkIfPsuedoLegalFrom()) {
                    self.from = -1;
                }

            } else {
                // Second tap: the same square cancels. A board move must pass checkIfPsuedoLegal;
                // a pawn (code 1 or 7) reaching index 0..7 or 56..63 opens the picker and keeps
                // from and to, other moves are sent at once. A drop is refused on an occupied
                // square and otherwise sent with no generated-move check. Anything else clears the
                // selection, while a miss (-1) keeps the origin.
                self.to = detectSquareClicked(point.x, point.y);
                if (self.to > -1) {

                    if (self.to == self.from) {
                        self.to = -1;
                        self.from = -1;
                        invalidate();
                        return true;
                    }

                    if ((self.from < self.crazySquareOffset ) && checkIfPsuedoLegal()) {
                        if (((self.to >= 56 || self.to <= 7)) && self.from >= 0) {
                            if (this.mygame.board[self.from] == 7 || this.mygame.board[self.from] == 1) {
                                self.promotionShowing = true;
                                invalidate();
                                return true;
                            }
                        }
                        sendMove(self.from, self.to, "");
                        self.to = -1;
                        self.from = -1;
                        return true;
                    }
                    else if (self.from >= self.crazySquareOffset) {
                        if (self.to > -1) {
                            if (this.mygame.board[self.to] > 0) {
                                self.to = -1;
                                self.from = -1;
                                invalidate();
                                return true;
                            }
                        }

                        sendMove(self.from, self.to, "");
                        self.to = -1;
                        self.from = -1;
                        return true;
                    }
                    else {
                        self.to = -1;
                        self.from = -1;
                    }



                }
            }

            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Checks the origin against the side to move by moveTop parity: even accepts codes 0..6, odd
     * 7..12, and indexes outside 0..63 fail. The caller filters empty squares first.
     */
    boolean IMovedMyPiece(int from) {

        if (self.mygame.moveTop%2 == 0) {
            if (from < 0 || from > 63 || self.mygame.board[from] > 6) {
                return false;
            }
        }

        if (self.mygame.moveTop%2 == 1) {
            if (from < 0 || from > 63 || self.mygame.board[from] < 7) {
                return false;
            }
        }

        return true;

    }

    /**
     * True when any generated move, entries 1..genMovesTop, starts at from.
     */
    boolean checkIfPsuedoLegalFrom() {
        for (int i = 1; i <= self.mygame.genMovesTop; i++) {
            if (self.mygame.genMovesFrom[i] == self.from) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects a target holding a piece of the mover's own colour (both in 1..6 or both in 7..12),
     * then needs an exact from and to pair in the generated list. Both indexes must be 0..63,
     * since they index board.
     */
    boolean checkIfPsuedoLegal() {

        int piece1 = self.mygame.board[self.from];
        int piece2 = self.mygame.board[self.to];

        if (piece1 > 0 && piece1 < 7 && piece2 > 0 && piece2 < 7) {
            return false;
        }

        if (piece1 > 6 && piece1 < 13 && piece2 > 6 && piece2 < 13) {
            return false;
        }

        for (int i = 1; i <= self.mygame.genMovesTop; i++) {
            if (self.mygame.genMovesFrom[i] == self.from && self.mygame.genMovesTo[i] == self.to) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns arrow 1..4 or 0. The tap must lie within half a square of the arrow baseline, then
     * within squareX * arrowStretch right of an arrow's left edge; arrow 3 uses 0.6 of a square
     * instead. The first match in order 1..4 wins. With squares of 135 the band is baseline ± 67.5
     * and arrows 1, 2 and 4 are 121.5 wide.
     */
    int detectArrowClicked(float x, float y) {

        float variance = (float)(squareY * 0.5);

        float arrowHeight = getArrowHeight();
        if (y > (arrowHeight - variance) && y < (arrowHeight + variance)) {
            float startX = getArrowWidth("1");
            float  endX = startX + (squareX * arrowStretch);
            if (x > startX && x < endX) {
                return 1;
            }
            startX = getArrowWidth("2");
            endX = startX + (squareX * arrowStretch);
            if (x > startX && x < endX) {
                return 2;
            }
            startX = getArrowWidth("3");
            if (x > startX && x < startX + (variance * 1.2)) {
                return 3;
            }
            startX = getArrowWidth("4");
            endX = startX + (squareX * arrowStretch);
            if (x > startX && x < endX) {
                return 4;
            }

        }
        return 0;
    }

    /**
     * Maps a tap to a board index row * 8 + col, with each square's left and top edges inclusive
     * and right and bottom exclusive, to a holdings code, or to -1.
     */
    int detectSquareClicked(float x, float y) {

        for (int i=0; i < 8; i++) {
            for (int j=0; j < 8; j++) {
                if (x >= self.boardX+(j*self.squareX) && x < self.boardX + ((j+1)*self.squareX)) {
                    if (y >= self.boardY+(i*self.squareY) && y < self.boardY + ((i+1)*self.squareY)) {
                        return i*8+j;
                    }
                }
            }
        }

        // Holdings column: x from crazyXOffset past the board's right edge to the end of the ninth
        // column, y within the board's eight rows; row = (y - boardY) / crazyY counts slots from
        // the top, and rows past 9 give -1.
        if (self.mygame.ratingType.equals("Crazyhouse")) {
            if (x >= self.boardX+(self.squareX * 8) + self.crazyXOffset && x <= self.boardX+(self.squareX * 9)) {
                if (y >= self.boardY && y <= self.boardY+(self.squareY * 8)) {
                    int row = ((int)y - self.boardY)/self.crazyY;
                    int index = 9-row;

                    if (index < 0 || index > 9) {
                        return -1;
                    }

                    int piece_number = index+5;

                    // Unflipped, rows 0..4 give 5..1 and rows 5..9 give 10..6, so row 2 gives 103,
                    // matching the slot drawn there, which shows holdings[2]. Flipped, the number
                    // is 10 - row, so row 2 gives 108 for holdings[7]. Once a selection exists,
                    // only the same slot is returned, so its second tap cancels and any other slot
                    // gives -1.
                    if (self.mygame.flipType.equals("0")) {
                        piece_number = 4-row;
                        if (index < 5) {
                            piece_number = 14-row;
                        }
                        piece_number = piece_number + 1;

                        if (self.from >= 0 && (self.from - self.crazySquareOffset != piece_number)) {
                            return -1;
                        }

                        return piece_number + self.crazySquareOffset;

                    }
                    else {
                        piece_number = piece_number - 4;
                        if (self.from >= 0 && (self.from - self.crazySquareOffset != piece_number)) {
                            return -1;
                        }
                        return piece_number + self.crazySquareOffset;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Ends the player's turn: the remaining ms, runningClockMs minus the time since
     * currentClockStartMs, is saved in times[moveTop] for the next start, and the ticker stops.
     */
    void stopPlayerClock() {
        double d = self.mygame.runningClockMs - (System.currentTimeMillis() - self.mygame.currentClockStartMs);
        d = (d/1000.0)*1000;

        // When a time-control period ends, timeControl seconds are added. For example, with 40
        // moves per period, this happens at moveTop 80, after Black's 40th move (not at moveTop
        // 0, before the computer's first move as White).
        if (self.mygame.playerColor.equals("Black") && self.mygame.moveTop > 0 && self.mygame.moveTop%(self.mygame.timeControlMoves * 2) == 0) {
            d += (self.mygame.timeControl * 1000);
            self.mygame.blackClock = self.mygame.getClockFromSeconds("" + d/1000.0);
        }

        self.mygame.times[self.mygame.moveTop] = d;
        startStopClock("0");

    }

    /**
     * Starts the player's clock from the time saved at the previous ply, times[moveTop - 1], plus
     * timeControl seconds when White's period ends at a multiple of timeControlMoves * 2. At
     * moveTop 1 for Black and moveTop 2 for White the offset is reset to timeControl seconds:
     * timeControl 300 gives 300000.
     */
    void startPlayerClock() {
        int offset = 0;

        if (self.mygame.moveTop > 0) {
            offset = (int)self.mygame.times[self.mygame.moveTop-1];
        }

        if (self.mygame.playerColor.equals("White") && (self.mygame.moveTop)%(self.mygame.timeControlMoves * 2) == 0) {
            offset = offset + (self.mygame.timeControl * 1000);
        }

        if (self.mygame.playerColor.equals("Black") && (self.mygame.moveTop == 1)) {
            offset = (self.mygame.timeControl * 1000);
        }

        if (self.mygame.playerColor.equals("White") && (self.mygame.moveTop == 2)) {
            offset = (self.mygame.timeControl * 1000);
        }

        // runningClockUpdate gets the colour, the offset as text and "1"; startStopClock("1") then
        // starts the 100 ms ticker.
        if (self.mygame.playerColor.equals("White")) {
            self.mygame.runningClockUpdate("W", "" + offset, "1");
        }
        else {
            self.mygame.runningClockUpdate("B", "" + offset, "1");
        }
        self.startStopClock("1");
    }

    /**
     * Ends the computer's turn like stopPlayerClock; when the player is White the computer plays
     * Black and gets the period bonus here, shown at once in blackClock.
     */
    void stopComputerClock() {
        double d = self.mygame.runningClockMs - (System.currentTimeMillis() - self.mygame.currentClockStartMs);
        d = (d/1000.0)*1000;
        int top = self.mygame.moveTop;
        if (self.mygame.playerColor.equals("White") && (top)%(self.mygame.timeControlMoves * 2) == 0) {
            d += (self.mygame.timeControl * 1000);
            self.mygame.blackClock = self.mygame.getClockFromSeconds("" + d/1000.0);
        }
        self.mygame.times[self.mygame.moveTop] = d;
        startStopClock("0");
    }

    /**
     * Starts the computer's clock: moveTop 1 or 2 starts from timeControl seconds, later turns
     * from times[moveTop - 1]; playing White (player Black) it gets the period bonus at multiples
     * of timeControlMoves * 2. It runs the colour opposite playerColor.
     */
    void startComputerClock() {

        int offset = 0;

        if (self.mygame.moveTop == 1 || self.mygame.moveTop == 2) {
            offset = (self.mygame.timeControl * 1000);
        }
        else {
            if (self.mygame.moveTop > 1) {
                offset = (int)self.mygame.times[self.mygame.moveTop-1];
            }
        }

        int top = self.mygame.moveTop;

        if (self.mygame.playerColor.equals("Black") && (top)%(self.mygame.timeControlMoves * 2) == 0) {
            offset = offset + (self.mygame.timeControl * 1000);
        }

        if (self.mygame.playerColor.equals("White")) {
            self.mygame.runningClockUpdate("B", "" + offset, "1");
        }
        else {
            self.mygame.runningClockUpdate("W", "" + offset, "1");
        }
        self.startStopClock("1");
    }

    /**
     * Records a move the user entered: the text is both square names plus the promotion letter,
     * and a mirrored copy goes to the reverse move list. The board is then rebuilt, the result
     * checked from the mover's side and sounds played, and either the engine reply is started or,
     * in a two-player timed game, the clocks are switched.
     */
    void sendMove(int from, int to, String promoPiece) {

        String move = "";
        move = move + self.mygame.getMoveFromSquare(from);
        move = move + self.mygame.getMoveFromSquare(to);
        move = move + promoPiece;

        self.mygame.addMoveToMoveList(move);
        boolean gameEnded = false;

        String reverseMove = "";

        // A Crazyhouse drop keeps its two-character "@" prefix unmirrored; other moves mirror both
        // squares with 63 - index, so 12 to 28 becomes 51 to 35.
        if (self.mygame.ratingType.equals("Crazyhouse") && move.contains("@")) {
            String piece = "";
            if (move.length() > 2) {
                piece = move.substring(0, 2);
            }
            reverseMove += piece;

        }
        else {
            reverseMove = reverseMove + self.mygame.getMoveFromSquare(63 - from);
        }

        reverseMove = reverseMove + self.mygame.getMoveFromSquare(63 - to);

        reverseMove = reverseMove + promoPiece;

        self.mygame.addMoveToReverseMoveList(reverseMove);
        self.mygame.reloadMovesFromMoveList();

        invalidate();

        // checkResult reads genMovesTop and the genMoves arrays, so it runs after fetchMoves.
        self.mygame.fetchMoves();

        // Against the engine every move here is the player's. In two-player mode, parity after the
        // move tells who moved: the playerColor side is checked with false and the other side with
        // true, whose wins read "Player2 Wins".
        if (self.mySettings.enginePlay) {
            gameEnded = checkResult(false);
        }
        else {
            if (self.mygame.playerColor.equals("White") && self.mygame.moveTop%2 == 1) {
                gameEnded = checkResult(false);
            }
            else if (self.mygame.playerColor.equals("White") && self.mygame.moveTop%2 == 0) {
                gameEnded = checkResult(true);
            }
            else if (self.mygame.playerColor.equals("Black") && self.mygame.moveTop%2 == 0) {
                gameEnded = checkResult(false);
            }
            else if (self.mygame.playerColor.equals("Black") && self.mygame.moveTop%2 == 1) {
                gameEnded = checkResult(true);
            }
        }

        if (gameEnded) {
            setResultCode();
        }

        // The move sound plays only when checkResult(true) also finds no end; that call can write
        // gameNumber as well.
        if (self.mySettings.pulsarSounds && gameEnded) {
            playSound("gameend");
        }
        else if (self.mySettings.pulsarSounds && !checkResult(true)) {
            playSound("move");
        }

        // replying is set before the thread starts so taps are refused at once; the return skips
        // the final invalidate because the engine thread posts its own UI update.
        if (!gameEnded && self.mySettings.enginePlay) {
            replying = true;
            new RunPulsar().start();
            return;
        }
        else if (!gameEnded && !self.mySettings.enginePlay) {
            // Two-player timed game: moveList parity shows who just moved; that side's clock stops
            // and the other's starts. For White, the player clock is not stopped after the first
            // move (moveTop 1).
            if (self.mygame.timedGame) {
                if (self.mygame.playerColor.equals("White")) {
                    if (self.mygame.moveList.size()%2 == 1) {
                        if (self.mygame.moveTop > 1) {
                            stopPlayerClock();
                        }
                        startComputerClock();
                    }
                    else {
                        stopComputerClock();
                        startPlayerClock();
                    }
                }
                else {
                    if (self.mygame.moveList.size()%2 == 0) {
                        stopPlayerClock();
                        startComputerClock();
                    }
                    else {
                        stopComputerClock();
                        startPlayerClock();
                    }
                }
            }
        }

        // In a finished two-player timed game, the clock of whoever just moved is stopped and no
        // other is started.
        if (gameEnded && !self.mySettings.enginePlay && self.mygame.timedGame) {
            if (self.mygame.playerColor.equals("White")) {
                if (self.mygame.moveList.size()%2 == 1) {
                    stopPlayerClock();
                }
                else {
                    stopComputerClock();
                }
            }
            else {
                if (self.mygame.moveList.size()%2 == 0) {
                    stopPlayerClock();
                }
                else {
                    stopComputerClock();
                }
            }
        }

        invalidate();

    }

    /**
     * Engine reply off the UI thread; the finally block clears replying even when _getAPulsarMove
     * throws, so taps are not refused for good.
     */
    class RunPulsar extends Thread {

        @Override
        public void run() {
            try {
                _getAPulsarMove();
            } finally {
                replying = false;
            }
        }
    }

    /**
     * Finds and records the computer's move: a legal book move if there is one, else the native
     * engine. It runs on RunPulsar's thread, or on the constructing thread for Black's opening,
     * and at the end posts clock, redraw and sound work to the UI thread.
     */
    void _getAPulsarMove() {

        long startTime = System.currentTimeMillis();

        String movetext = "";

        // An illegal book move is discarded; a four-character one is turned to Black's side by
        // flipWhiteBookMoveToBlack when the player is Black.
        movetext = self.mygame.getABookMove();

        if (!self.mygame.verifyBookMoveIsLegal(movetext)) {
            movetext = "";
        }

        if (movetext.length() == 4 && self.mygame.playerColor.equals("Black")) {
            movetext = self.mygame.flipWhiteBookMoveToBlack(movetext);

        }

        // Timed games switch from the player's clock to the computer's before the search, so
        // search time counts against the computer.
        if (self.mygame.timedGame) {
            stopPlayerClock();
            startComputerClock();
        }

        if (movetext.equals("")) {

            // drawboards is copied row by row into one array: row i, column j goes to i * 75 + j,
            // so 2000 rows fill 150000 entries.
            int drawboard[] = new int[150000];

            for (int i = 0; i < 2000; i++) {
                for (int j = 0; j < 75; j++) {
                    drawboard[(i * 75 + j)] = self.mygame.drawboards[i][j];
                }
            }

            gettingAPulsarMove = true;

            movetext = getAnEngineMove(false, self.mygame.maxDepth, self.mygame.moveTop, self.mygame.maxDifficulties,
                    self.mygame.timeControl, self.mygame.timeControlMoves, self.mygame.ratingType, self.mygame.whiteChecks,
                    self.mygame.blackChecks, self.mygame.playerColor, self.mygame.postop, drawboard, self.mygame.board,
                    self.mygame.whiteplops, self.mygame.blackplops, self.mygame.whitepawns, self.mygame.blackpawns,
                    self.mygame.whiteenpassant, self.mygame.blackenpassant, self.mygame.castleRights.k1w,
                    self.mygame.castleRights.r1w, self.mygame.castleRights.r2w, self.mygame.castleRights.k1b,
                    self.mygame.castleRights.r1b, self.mygame.castleRights.r2b);

            gettingAPulsarMove = false;

            // If gameNumber is non-empty after the engine returns, a result has been set and the
            // reply is dropped without being played.
            if (!self.mygame.gameNumber.equals("")) {
                return;
            }

        }

        // At levels up to maxDifficulties the reply is padded to at least 500 ms from startTime: a
        // 120 ms search sleeps 380 ms. An interrupted sleep just ends early.
        if (self.mygame.maxDepth <= self.mygame.maxDifficulties) {
            long milliseconds = 500 - (System.currentTimeMillis() - startTime);
            if (milliseconds > 0) {
                try {
                    Thread.sleep(milliseconds);
                }
                catch(Exception e) {

                }
            }
        }

        // Reply format: origin in characters 0..1, target in 2..3, optional promotion at 4. Text
        // shorter than four characters makes substring throw; under RunPulsar the finally block
        // still clears replying.
        movetext = movetext.trim();

        String fromSquare = movetext.substring(0, 2);
        String toSquare = movetext.substring(2, 4);

        int fromIndex;
        int toIndex;

        boolean dropPieceMove = false;

        if (fromSquare.contains("@")) {
            dropPieceMove = true;
        }

        fromIndex = self.mygame.getSquareFromMove(fromSquare);
        toIndex = self.mygame.getSquareFromMove(toSquare);

        String fromName;
        String toName;

        String move1;

        // A drop keeps its "@" origin text; other origins are rebuilt from the square index, as is
        // the target.
        if (!dropPieceMove) {
            fromName = self.mygame.getMoveFromSquare(fromIndex);
            move1 = fromName;
        }
        else {
            move1 = fromSquare;
        }

        toName = self.mygame.getMoveFromSquare(toIndex);

        String move = move1 + toName;

        // Only a reply of exactly five characters adds the promotion letter; the reverse move
        // below carries no promotion letter.
        if (movetext.length() == 5) {
            String promo = movetext.substring(4, 5);
            move += promo;
        }

        self.mygame.addMoveToMoveList(move);

        String reverseMove;
        if (!dropPieceMove) {
            reverseMove = "" + self.mygame.getMoveFromSquare(63-fromIndex);
        }
        else {
            reverseMove = fromSquare;
        }
        reverseMove += self.mygame.getMoveFromSquare(63-toIndex);

        self.mygame.addMoveToReverseMoveList(reverseMove);
        self.mygame.reloadMovesFromMoveList();
        self.mygame.fetchMoves();

        // The flag is true for any finished game, including draws.
        boolean gameEnded = checkResult(true);

        // gameNumber is read before setResultCode and written back after it, so the result text
        // stored afterwards is the one read before the save.
        String resultString = self.mygame.gameNumber;

        if (gameEnded) {
            setResultCode();
            self.mygame.gameNumber = resultString;
        }

        // Clock, redraw and sound work runs on the UI thread: invalidate must be called there, and
        // playSound creates Handlers that need its Looper. In a timed game that goes on, the
        // redraw comes from the ticker that startPlayerClock starts.
        MainActivity.getAppActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (self.mygame.timedGame) {
                    stopComputerClock();
                    if (!gameEnded) {
                        startPlayerClock();
                    }
                    else {
                        invalidate();
                    }
                }
                else {
                    invalidate();
                }
                if (gameEnded && self.mySettings.pulsarSounds) {
                    playSound("gameend");
                }
            }
        });
    }

    /**
     * Result codes: "0" White wins, "1" Black wins, "2" a stalemate or draw. "Player Wins" goes to
     * the player's colour, "Pulsar Wins" and "Player2 Wins" to the other. The game is then saved.
     */
    void setResultCode() {
        if (self.mygame.gameNumber.endsWith("Wins")) {
            // Player White: "Player Wins" gives true == true, so "0"; "Pulsar Wins" gives false ==
            // true, so "1". "Player2 Wins" lacks the "Player " prefix and counts as the opponent's
            // win.
            self.mygame.resultCode = self.mygame.gameNumber.startsWith("Player ") == self.mygame.playerColor.equals("White") ? "0" : "1";
        }

        // "Stalemate" and the "Draw/..." texts map to "2"; any other gameNumber leaves resultCode
        // as it was before the save.
        if (self.mygame.gameNumber.startsWith("Stalemate") || self.mygame.gameNumber.startsWith("Draw")) {
            self.mygame.resultCode = "2";

        }

        self.mygame.saveToPgn();
    }

    void updatePulsarDrawBoards() {

        boolean playerIsWhite = self.mygame.playerColor.equals("White");

        // board squares are stored from index 1, with piece colours swapped when the player is white
        int board[] = new int[65];

        for (int i = 0; i < 64; i++) {
            if (playerIsWhite) {
                // Player White: white code 1 is stored as 7 and black 7 as 1, and likewise for all
                // twelve codes; 0 stays 0.
                if (self.mygame.board[i] == 0) { board[i + 1] = 0; }
                else if (self.mygame.board[i] == 1) { board[i + 1] = 7; }
                else if (self.mygame.board[i] == 2) { board[i + 1] = 8; }
                else if (self.mygame.board[i] == 3) { board[i + 1] = 9; }
                else if (self.mygame.board[i] == 4) { board[i + 1] = 10; }
                else if (self.mygame.board[i] == 5) { board[i + 1] = 11; }
                else if (self.mygame.board[i] == 6) { board[i + 1] = 12; }
                else if (self.mygame.board[i] == 7) { board[i + 1] = 1; }
                else if (self.mygame.board[i] == 8) { board[i + 1] = 2; }
                else if (self.mygame.board[i] == 9) { board[i + 1] = 3; }
                else if (self.mygame.board[i] == 10) { board[i + 1] = 4; }
                else if (self.mygame.board[i] == 11) { board[i + 1] = 5; }
                else if (self.mygame.board[i] == 12) { board[i + 1] = 6; }
            }
            else {
                board[i + 1] = self.mygame.board[i];
            }
        }

        // postop is advanced before the write, so positions[postop] is the newest entry; index 0
        // of each row is not written.
        self.mygame.postop++;

        for (int i = 1; i < 65; i++) {
            self.mygame.positions[self.mygame.postop][i] = board[i];
        }
    }

    /**
     * Sets gameNumber to a result text and returns true when the game is over. computerMoved false
     * judges the position after the player's move, true after the computer's or second player's;
     * the side with no legal move is the side to move. Variant rules come first, then repetition
     * and fifty-move draws for every ratingType, including ones not listed.
     */
    boolean checkResult(boolean computerMoved) {

        if (!computerMoved) {
            // Atomic: a missing king decides. The opponent's king code is 12 when the player is
            // White and 6 when Black; the opponent's loss is checked first.
            if (self.mygame.ratingType.equals("Atomic")) {
                boolean opponentKingFound = false;
                boolean playerKingFound = false;

                for (int i = 0; i < 64; i++) {
                    if ((self.mygame.board[i] == 6 && self.mygame.playerColor.equals("Black")) ||
                            (self.mygame.board[i] == 12 && self.mygame.playerColor.equals("White"))) {
                        opponentKingFound = true;
                    }
                    else if ((self.mygame.board[i] == 12 && self.mygame.playerColor.equals("Black")) ||
                            (self.mygame.board[i] == 6 && self.mygame.playerColor.equals("White"))) {
                        playerKingFound = true;
                    }
                }

                if (!opponentKingFound) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                if (!playerKingFound) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Three Checks")) {
                // Three Checks: mate of the side to move is a player win, stalemate gives
                // "Stalemate", and three checks by the player's colour also win.
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }

                if ((self.mygame.whiteChecks == 3 && self.mygame.playerColor.equals("White")) ||
                        (self.mygame.blackChecks == 3 && self.mygame.playerColor.equals("Black"))) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Loser's")) {
                // Loser's counts non-king pieces, codes above pieceBase and below pieceBase + 6,
                // that is 1..5 for White or 7..11 for Black. Running out of pieces wins, for the
                // player or for the opponent; after the player's move, mate or stalemate of the
                // side to move also goes to the opponent.
                int pieceBase = 0;
                if (self.mygame.playerColor.equals("Black")) {
                    pieceBase = 6;
                }

                int playerPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > pieceBase && self.mygame.board[i] < pieceBase + 6) {
                        playerPieces++;
                    }
                }

                if (playerPieces == 0) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                int opponentBase = 0;
                if (self.mygame.playerColor.equals("White")) {
                    opponentBase = 6;
                }

                int opponentPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > opponentBase && self.mygame.board[i] < opponentBase + 6) {
                        opponentPieces++;
                    }
                }

                if (opponentPieces == 0) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1 || legalMovesResult == 2) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Giveaway")) {
                // Giveaway counts every piece including the king (up to pieceBase + 6) and adds an
                // insufficient-material draw; a side to move with no generated move wins, here the
                // opponent.
                int pieceBase = 0;
                if (self.mygame.playerColor.equals("Black")) {
                    pieceBase = 6;
                }

                int playerPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > pieceBase && self.mygame.board[i] < pieceBase + 7) {
                        playerPieces++;
                    }
                }

                if (playerPieces == 0) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                int opponentBase = 0;
                if (self.mygame.playerColor.equals("White")) {
                    opponentBase = 6;
                }

                int opponentPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > opponentBase && self.mygame.board[i] < opponentBase + 7) {
                        opponentPieces++;
                    }
                }

                if (opponentPieces == 0) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                if (self.mygame.checkForInsufficientDraw()) {
                    self.mygame.gameNumber = "Draw/Material";
                    return true;
                }

                // Entries with -1 at either end do not count as a move.
                boolean hasMove = false;
                for (int i = 1; i <= self.mygame.genMovesTop; i++) {
                    if (self.mygame.genMovesFrom[i] != -1 && self.mygame.genMovesTo[i] != -1) {
                        hasMove = true;
                    }
                }

                if (!hasMove) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Crazyhouse")) {
                // Crazyhouse checks only mate and stalemate of the side to move; the Chess branch
                // below adds the insufficient-material draw.
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Chess")) {
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }

                if (self.mygame.checkForInsufficientDraw()) {
                    self.mygame.gameNumber = "Draw/Material";
                    return true;
                }
            }
        }
        else {
            // Mirror of the branch above for the computer's move: wins go to "Pulsar Wins" in
            // engine play or "Player2 Wins" otherwise, and the outcome in the computer's favour is
            // checked first.
            if (self.mygame.ratingType.equals("Atomic")) {
                boolean playerKingFound = false;
                boolean opponentKingFound = false;

                for (int i = 0; i < 64; i++) {
                    if ((self.mygame.board[i] == 6 && self.mygame.playerColor.equals("White")) ||
                            (self.mygame.board[i] == 12 && self.mygame.playerColor.equals("Black"))) {
                        playerKingFound = true;
                    }
                    else if (self.mygame.board[i] == 12 && self.mygame.playerColor.equals("White")) {
                        opponentKingFound = true;
                    }
                    else if (self.mygame.board[i] == 6 && self.mygame.playerColor.equals("Black")) {
                        opponentKingFound = true;
                    }
                }

                if (!playerKingFound) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                if (!opponentKingFound) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Three Checks")) {
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }

                if ((self.mygame.whiteChecks == 3 && self.mygame.playerColor.equals("Black")) ||
                        (self.mygame.blackChecks == 3 && self.mygame.playerColor.equals("White"))) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Loser's")) {
                // After the computer's move the roles swap: a Loser's mate or stalemate of the
                // side to move, and a Giveaway side to move with no move, count as player wins.
                int opponentBase = 0;
                if (self.mygame.playerColor.equals("White")) {
                    opponentBase = 6;
                }

                int opponentPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > opponentBase && self.mygame.board[i] < opponentBase + 6) {
                        opponentPieces++;
                    }
                }

                if (opponentPieces == 0) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                int pieceBase = 0;
                if (self.mygame.playerColor.equals("Black")) {
                    pieceBase = 6;
                }

                int playerPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > pieceBase && self.mygame.board[i] < pieceBase + 6) {
                        playerPieces++;
                    }
                }

                if (playerPieces == 0) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1 || legalMovesResult == 2) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Giveaway")) {
                int opponentBase = 0;
                if (self.mygame.playerColor.equals("White")) {
                    opponentBase = 6;
                }

                int opponentPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > opponentBase && self.mygame.board[i] < opponentBase + 7) {
                        opponentPieces++;
                    }
                }

                if (opponentPieces == 0) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                int pieceBase = 0;
                if (self.mygame.playerColor.equals("Black")) {
                    pieceBase = 6;
                }

                int playerPieces = 0;
                for (int i = 0; i < 64; i++) {
                    if (self.mygame.board[i] > 0 && self.mygame.board[i] > pieceBase && self.mygame.board[i] < pieceBase + 7) {
                        playerPieces++;
                    }
                }

                if (playerPieces == 0) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }

                if (self.mygame.checkForInsufficientDraw()) {
                    self.mygame.gameNumber = "Draw/Material";
                    return true;
                }

                boolean hasMove = false;
                for (int i = 1; i <= self.mygame.genMovesTop; i++) {
                    if (self.mygame.genMovesFrom[i] != -1 && self.mygame.genMovesTo[i] != -1) {
                        hasMove = true;
                    }
                }

                if (!hasMove) {
                    self.mygame.gameNumber = "Player Wins";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Crazyhouse")) {
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }
            }
            else if (self.mygame.ratingType.equals("Chess")) {
                int legalMovesResult = checkLegalMovesResult();

                if (legalMovesResult == 1) {
                    if (self.mySettings.enginePlay) {
                        self.mygame.gameNumber = "Pulsar Wins";
                    }
                    else {
                        self.mygame.gameNumber = "Player2 Wins";
                    }
                    return true;
                }

                if (legalMovesResult == 2) {
                    self.mygame.gameNumber = "Stalemate";
                    return true;
                }

                if (self.mygame.checkForInsufficientDraw()) {
                    self.mygame.gameNumber = "Draw/Material";
                    return true;
                }
            }
        }

        // Repetition and the fifty-move rule apply to every ratingType; fiftyMoveCounter must
        // equal 100 exactly.
        if (self.mygame.checkForRepDrawResult()) {
            self.mygame.gameNumber = "Draw/Rep";
            return true;
        }

        if (self.mygame.fiftyMoveCounter == 100) {
            self.mygame.gameNumber = "Draw/50";
            return true;
        }

        return false;
    }

    // 0 = a legal move exists, 1 = checkmate, 2 = stalemate
    int checkLegalMovesResult() {

        // Any generated entry with both ends set means a legal move exists.
        for (int i = 1; i <= self.mygame.genMovesTop; i++) {
            if (self.mygame.genMovesFrom[i] != -1 && self.mygame.genMovesTo[i] != -1) {
                return 0;
            }
        }

        // Side to move by moveTop parity: even looks for the white king (6), odd for the black
        // king (12). kingSquare is stored 1-based, as i + 1, for incheck.
        int kingPiece = 6;
        if (self.mygame.moveTop % 2 == 1) {
            kingPiece = 12;
        }

        int kingSquare = -1;
        for (int i = 0; i < 64; i++) {
            if (self.mygame.board[i] == kingPiece) {
                kingSquare = i + 1;
                break;
            }
        }

        // With no such king on the board the result is 0, not mate or stalemate.
        if (kingSquare == -1) {
            return 0;
        }

        // incheck gets a copy, so mygame.board itself is not handed to it. A result of 1 means the
        // king is attacked: no move plus check is mate, no move without check is stalemate.
        int boardCopy[] = new int[64];
        for (int i = 0; i < 64; i++) {
            boardCopy[i] = self.mygame.board[i];
        }

        if (PulsarGameState.incheck(kingSquare, boardCopy, this.mygame.playerColor) == 1) {
            return 1;
        }

        return 2;
    }

    /**
     * "0" stops the ticker. Any other value cancels and purges a running Timer and builds a new
     * one, since a cancelled Timer cannot be rescheduled; ticks come every 100 ms after a 100 ms
     * delay and post timerTicked to the UI thread. Exceptions from cancel are ignored.
     */
    void startStopClock(String start) {

        if (start.equals("0")) {
            if (self.myTimer != null) {
                try {
                    self.myTimer.cancel();
                    self.myTimer.purge();
                }
                catch (Exception e) {

                }
            }
            return;
        }

        if (self.myTimer != null) {
            try {
                self.myTimer.cancel();
                self.myTimer.purge();
            }
            catch (Exception e) {

            }
        }

        self.myTimer = new Timer();
        self.myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                MainActivity.getAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerTicked();
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Refreshes the running clock's text: seconds left = runningClockMs / 1000 minus the seconds
     * since currentClockStartMs, truncated by the cast, so 57.6 shows as 57. White is checked
     * first, and the redraw runs up to ten times a second.
     */
    void timerTicked() {

        if (self.mygame.whiteClockRunning) {
            try {
                int seconds = (int)(self.mygame.runningClockMs / 1000.0f - (System.currentTimeMillis() / 1000L - self.mygame.currentClockStartMs / 1000.0));
                self.mygame.whiteClock = self.mygame.getClockFromSeconds("" + seconds);
            }
            catch (Exception e) {

            }
            invalidate();
        }
        else if (self.mygame.blackClockRunning) {
            try {
                int seconds = (int)(self.mygame.runningClockMs / 1000.0f - (System.currentTimeMillis() / 1000L - self.mygame.currentClockStartMs / 1000.0));
                self.mygame.blackClock = self.mygame.getClockFromSeconds("" + seconds);
            }
            catch (Exception e) {

            }
            invalidate();
        }
    }

    /**
     * Plays "move", "gamestart" or "gameend" when the switch is on; other values do nothing. After
     * starting, mp is released and cleared duration + 100 ms later. Failures, such as
     * MediaPlayer.create returning null, are swallowed and leave mp null.
     */
    void playSound(String type) {

        if (!playSound) {
            return;
        }

        // a sound is still playing, try again shortly
        if (mp != null) {
            // A sound requested while another plays waits and retries every 100 ms with the same
            // type instead of cutting the first one off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playSound(type);
                    }
                    catch (Exception e) {

                    }
                }
            }, 100);
            return;
        }

        try {
            if (type.equals("move")) {
                mp = MediaPlayer.create(MainActivity.getAppContext(), R.raw.move_hit_hurt);
                int duration = mp.getDuration() + 100;
                mp.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mp.release();
                            mp = null;
                        }
                        catch (Exception e) {

                        }
                    }
                }, duration);
                return;
            }

            if (type.equals("gamestart")) {
                mp = MediaPlayer.create(MainActivity.getAppContext(), R.raw.ios_game_start);
                int duration = mp.getDuration() + 100;
                mp.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mp.release();
                            mp = null;
                        }
                        catch (Exception e) {

                        }
                    }
                }, duration);
                return;
            }

            if (type.equals("gameend")) {
                mp = MediaPlayer.create(MainActivity.getAppContext(), R.raw.ios_game_end);
                int duration = mp.getDuration() + 100;
                mp.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mp.release();
                            mp = null;
                        }
                        catch (Exception e) {

                        }
                    }
                }, duration);
            }
        }
        catch (Exception e) {

        }
    }

 }
