/*
 * Draws a chess board as an Android View from the GameState in the static mygame, with an optional
 * holdings column, move highlights, names, clocks, engine text and navigation arrows, and turns
 * taps into selections and move strings. Each onDraw runs setOffsets to fill the layout fields,
 * then setControls, then paints squares, pieces and overlays. The hit tests in handleMoveTap read
 * those same fields, so they follow the last frame drawn. A tap fills from, the next fills to, and
 * sendMove stores a premove or queues text on sendQueueConsole. The four-argument sendMove records
 * local moves, judges endings with checkResult and switches Timer-driven clocks.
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.solver.widgets.Rectangle;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Board squares class
 * This class handles all drawing of both the chess board and chess pieces,
 * and has methods for checking legal moves, and processing moves and squares and pieces pressed.
 */

public class BoardSquaresView extends View {

    //Global variables

    static GameState mygame = null;
    /**
     * Text of the last primary command built by setPrimary. It is static, so every instance of
     * this view shares it.
     */
    static String lastPrimary = "*";
    /**
     * Tile bitmaps scaled to the current square size and indexed by mySettings.boardTile, like
     * lightbitmap and darkbitmap. onDraw rebuilds every entry each frame from the unscaled
     * sources.
     */
    static Bitmap[] lightsizedbitmap;
    static Bitmap[] darksizedbitmap;

    /**
     * Unscaled tile images, MAX_TILES of each, loaded once in the constructor. Slots 3 and 4 share
     * the same light resource and differ only in the dark one.
     */
    static Bitmap[] lightbitmap;
    static Bitmap[] darkbitmap;
    /**
     * Piece images are indexed as [pieceType - 1][code - 1]. As the resource order in
     * fetchNeccesaryPieces shows, codes 1 to 6 are the white pawn, knight, bishop, rook, queen and
     * king and 7 to 12 the black ones. mysizedpieces holds the same row scaled for the current
     * square size, and rows load lazily, one set at a time.
     */
    static Bitmap[][] mypieces;
    static Bitmap[][] mysizedpieces;
    Bitmap woodGrain;

    int maxColors = 3;
    /**
     * Navigation arrow images: entries 0 to 3 are fast back, back, forward and fast forward, and 4
     * to 7 are the same four from the white resources. drawArrow picks the second four by adding 4
     * when the background is black. mysizedarrows holds them scaled each frame.
     */
    Bitmap[] myarrows;
    Bitmap[] mysizedarrows;
    int appearance = 0;
    /**
     * Selection state for the two-tap move. from is -1 with nothing selected, 0 to 63 for a board
     * square in display order (row 0 at the top), or crazySquareOffset + 1 to 10 for a holdings
     * box. to is set only by the second tap, and both return to -1 once a move is sent or
     * cancelled.
     */
    int from = -1;
    int to = -1;
    int backgroundColor;

    int darkSquareColor;
    int lightSquareColor;
    SharedSettings mySettings = null;

    int boardX;
    int boardY;
    int squareX ;
    int squareY;
    int coordinateDim;
    /**
     * Base added to holdings box numbers so they never overlap board indexes 0 to 63: a holdings
     * selection is offset + 1 to offset + 10, e.g. 103 for the third box. crazyXOffset is the
     * inset of the holdings column from the board edge and crazyY the height of one box, both set
     * in setOffsets.
     */
    int crazySquareOffset = 100;
    int crazyXOffset;
    int crazyY;
    /**
     * Added to the column bounds in detectSquareClicked; it starts at 0 and nothing in this class
     * changes it. extraBoardX records the centering shift from setOffsets, so the rank numbers sit
     * just left of a centered board.
     */
    int boardXoffset = 0;
    int extraBoardX=0;
    boolean embedded = false;
    /**
     * Set by setControls, true in portrait. getArrowHeight and getArrowWidth branch on it, so
     * their results fit the current orientation only after setControls has run.
     */
    boolean vertical = false;
    /**
     * While true, onDraw paints the promotion picker on top of the board and handleMoveTap sends
     * every tap to it until a choice is made.
     */
    boolean promotionShowing = false;
    Point dragPoint;
    /**
     * Outgoing command queue handed in by the constructor. sendToICS appends to it, and the
     * concurrent queue lets another thread take items without locking.
     */
    ConcurrentLinkedQueue <OutputDataClass> sendQueueConsole;
    /**
     * Alias of this, used throughout the class in place of this.
     */
    BoardSquaresView self = this;
    /**
     * Clock timer that startStopClock replaces or cancels. A new one is made only after the old
     * one is cancelled.
     */
    Timer myTimer ;

    /**
     * Landscape text and arrow area, filled by setConsoleBounds. In landscape, getArrowHeight and
     * getArrowWidth place the navigation arrows from these values, so they must be set before
     * arrows are drawn or tapped.
     */
    int consoleWidth;
    int consoleHeight;
    float consoleX;
    float consoleY;

    /**
     * Both start at 1, so every IDIOM == IPAD test holds and the larger sizes are chosen:
     * coordinateDim 30, examine offset 40 and clock offset 1.
     */
    int IDIOM = 1;
    int IPAD = 1;

    /**
     * maxPieces is the number of piece sets, matching the ten branches of fetchNeccesaryPieces,
     * and MAX_TILES is the number of tile pairs. mySettings.pieceType must lie in 1 to maxPieces
     * and mySettings.boardTile in 0 to MAX_TILES - 1.
     */
    int maxPieces=10;
    int MAX_TILES =5;
    private Paint mPaint = new Paint();
    private MediaPlayer mp = null;

    public boolean gettingAPulsarMove=false;
    /**
     * Width factor for the scaled arrow bitmaps; onDraw sets it to 0.9 before scaling.
     */
    float arrowStretch = 1;

    /**
     * Set by setOffsets when more than 0.6 of a square is free below the board. Portrait
     * setControls then lays out the engine text as two larger lines instead of one small one.
     */
    boolean lowerArrows=false;
    /**
     * When true, the four-argument sendMove skips the Chess960 rook-target castling check and does
     * not call reloadMovesFromMoveList.
     */
    boolean dontReloadMoves=false;
    /**
     * Orientation chosen in setOffsets from the screen size reported by ICSBoard, not from the
     * canvas size.
     */
    boolean portorait = true;
    /**
     * Move generator used by checkLegality, which creates it again if it is null.
     */
    moveGenerator generator = new moveGenerator();

    /**
     * Keeps the game, settings and output queue, loads the arrow and tile images at once, and
     * leaves piece images to fetchNeccesaryPieces. Because mygame is static, constructing a view
     * replaces the game seen by every instance.
     */
    public BoardSquaresView(Context context, GameState iGame, SharedSettings iSettings, ConcurrentLinkedQueue<OutputDataClass> icsSendQueueConsole) {
        super(context);
        sendQueueConsole = icsSendQueueConsole;

        mygame = iGame;
        mySettings = iSettings;
        mypieces = new Bitmap[maxPieces][12];
        mysizedpieces = new Bitmap[maxPieces][12];
        myarrows = new Bitmap[8];
        mysizedarrows = new Bitmap[8];
        lightbitmap = new Bitmap[MAX_TILES];
        darkbitmap = new Bitmap[MAX_TILES];
        myarrows[0] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back_x2);
        myarrows[1] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back);
        myarrows[2] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward);
        myarrows[3] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward_x2);
        myarrows[4] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back_x2_white);
        myarrows[5] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back_white);
        myarrows[6] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward_white);
        myarrows[7] = BitmapFactory.decodeResource(getResources(), R.drawable.btn_forward_x2_white);

        lightbitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.mlight);
        darkbitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.mdark);
        lightbitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.olight);
        darkbitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.odark);
        lightbitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.clight);
        darkbitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.cdark);
        lightbitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.wdlight);
        darkbitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.wddark2);
        lightbitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.wdlight);
        darkbitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.wddark);
        woodGrain = BitmapFactory.decodeResource(getResources(), R.drawable.grain_pattern_2);
        lightsizedbitmap = new Bitmap[MAX_TILES];
        darksizedbitmap = new Bitmap[MAX_TILES];

        // Copies, so that scaling never writes over the original tiles.
        lightsizedbitmap = lightbitmap.clone();
        darksizedbitmap = darkbitmap.clone();

        // The listener passes each event to handleMoveTap and returns false, so the event is not
        // consumed here. handleMoveTap acts on ACTION_DOWN only, and its own result is discarded.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                handleMoveTap(v,event);
                return false;
            }
        });
    }

    /**
     * Decodes the twelve images of the set chosen by the 1-based mySettings.pieceType into row
     * pieceType - 1 of mypieces, once per set. Each branch fills its row and returns.
     */
    void fetchNeccesaryPieces() {
        
        // Only slot 0 is tested because every branch fills all twelve slots together, so a
        // non-null first image means the whole row is loaded. A pieceType outside 1 to 10 indexes
        // outside mypieces.
        if (mypieces[mySettings.pieceType-1][0] == null) {
            if((mySettings.pieceType - 1) == 0) {
                mypieces[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wp);
                mypieces[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wn);
                mypieces[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wb);
                mypieces[0][3] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wr);
                mypieces[0][4] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wq);
                mypieces[0][5] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_wk);
                mypieces[0][6] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_bp);
                mypieces[0][7] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_bn);
                mypieces[0][8] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_bb);
                mypieces[0][9] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_br);
                mypieces[0][10] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_bq);
                mypieces[0][11] = BitmapFactory.decodeResource(getResources(), R.drawable.fantasy_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 1) {
                mypieces[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wp);
                mypieces[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wn);
                mypieces[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wb);
                mypieces[1][3] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wr);
                mypieces[1][4] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wq);
                mypieces[1][5] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_wk);
                mypieces[1][6] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_bp);
                mypieces[1][7] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_bn);
                mypieces[1][8] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_bb);
                mypieces[1][9] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_br);
                mypieces[1][10] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_bq);
                mypieces[1][11] = BitmapFactory.decodeResource(getResources(), R.drawable.spatial_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 2) {
                mypieces[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wp);
                mypieces[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wn);
                mypieces[2][2] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wb);
                mypieces[2][3] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wr);
                mypieces[2][4] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wq);
                mypieces[2][5] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_wk);
                mypieces[2][6] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_bp);
                mypieces[2][7] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_bn);
                mypieces[2][8] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_bb);
                mypieces[2][9] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_br);
                mypieces[2][10] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_bq);
                mypieces[2][11] = BitmapFactory.decodeResource(getResources(), R.drawable.eyes_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 3) {
                mypieces[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wp);
                mypieces[3][1] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wn);
                mypieces[3][2] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wb);
                mypieces[3][3] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wr);
                mypieces[3][4] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wq);
                mypieces[3][5] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_wk);
                mypieces[3][6] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_bp);
                mypieces[3][7] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_bn);
                mypieces[3][8] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_bb);
                mypieces[3][9] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_br);
                mypieces[3][10] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_bq);
                mypieces[3][11] = BitmapFactory.decodeResource(getResources(), R.drawable.merida_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 4) {
                mypieces[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wp);
                mypieces[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wn);
                mypieces[4][2] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wb);
                mypieces[4][3] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wr);
                mypieces[4][4] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wq);
                mypieces[4][5] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_wk);
                mypieces[4][6] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_bp);
                mypieces[4][7] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_bn);
                mypieces[4][8] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_bb);
                mypieces[4][9] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_br);
                mypieces[4][10] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_bq);
                mypieces[4][11] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 5) {
                mypieces[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wp);
                mypieces[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wn);
                mypieces[5][2] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wb);
                mypieces[5][3] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wr);
                mypieces[5][4] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wq);
                mypieces[5][5] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_wk);
                mypieces[5][6] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_bp);
                mypieces[5][7] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_bn);
                mypieces[5][8] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_bb);
                mypieces[5][9] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_br);
                mypieces[5][10] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_bq);
                mypieces[5][11] = BitmapFactory.decodeResource(getResources(), R.drawable.mongemix_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 6) {
                mypieces[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wp);
                mypieces[6][1] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wn);
                mypieces[6][2] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wb);
                mypieces[6][3] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wr);
                mypieces[6][4] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wq);
                mypieces[6][5] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_wk);
                mypieces[6][6] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_bp);
                mypieces[6][7] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_bn);
                mypieces[6][8] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_bb);
                mypieces[6][9] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_br);
                mypieces[6][10] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_bq);
                mypieces[6][11] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 7) {
                mypieces[7][0] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wp);
                mypieces[7][1] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wn);
                mypieces[7][2] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wb);
                mypieces[7][3] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wr);
                mypieces[7][4] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wq);
                mypieces[7][5] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_wk);
                mypieces[7][6] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_bp);
                mypieces[7][7] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_bn);
                mypieces[7][8] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_bb);
                mypieces[7][9] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_br);
                mypieces[7][10] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_bq);
                mypieces[7][11] = BitmapFactory.decodeResource(getResources(), R.drawable.merida2_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 8) {
                mypieces[8][0] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wp);
                mypieces[8][1] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wn);
                mypieces[8][2] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wb);
                mypieces[8][3] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wr);
                mypieces[8][4] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wq);
                mypieces[8][5] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_wk);
                mypieces[8][6] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_bp);
                mypieces[8][7] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_bn);
                mypieces[8][8] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_bb);
                mypieces[8][9] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_br);
                mypieces[8][10] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_bq);
                mypieces[8][11] = BitmapFactory.decodeResource(getResources(), R.drawable.alpha2_bk);
                return;
            }
            if((mySettings.pieceType - 1) == 9) {
                mypieces[9][0] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wp);
                mypieces[9][1] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wn);
                mypieces[9][2] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wb);
                mypieces[9][3] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wr);
                mypieces[9][4] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wq);
                mypieces[9][5] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_wk);
                mypieces[9][6] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_bp);
                mypieces[9][7] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_bn);
                mypieces[9][8] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_bb);
                mypieces[9][9] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_br);
                mypieces[9][10] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_bq);
                mypieces[9][11] = BitmapFactory.decodeResource(getResources(), R.drawable.uscf2_bk);
                return;
            }
        }
        
    }

    /**
     * Fills and frames each square that a generated move starting at from can reach. It uses the
     * 1-based genMovesFrom and genMovesTo arrays up to genMovesTop. Nothing is drawn when the
     * setting is off or no square is selected.
     */
    void drawLegalToSquares(Canvas c, Paint p) {

        if(self.mySettings.showLegalMoves == false) return;
        if( self.from < 0)
            return;

        // Values from 64 up to crazySquareOffset - 1 stop here. A holdings code above the offset
        // goes on and is compared with genMovesFrom like a square index.
        if(self.from > 63 && self.from < self.crazySquareOffset)
            return;

        Rectangle r = new Rectangle();
        for(int i=1;i <= mygame.genMovesTop;++i) {
            //legalTos
            if((mygame.playerColor.equals("White") ) && mygame.genMovesFrom[i] == self.from || (( mygame.playerColor.equals("Black") ) && mygame.genMovesFrom[i] == self.from)) {
                //chess960 castle to square shift
                int row= mygame.genMovesTo[i] / 8;
                // A square index splits into row and column, e.g. 45 gives row 5, column 5. Moves
                // are matched against from as stored, so genMovesFrom must use the same display
                // indexing as the selection.
                int column =mygame.genMovesTo[i] % 8;
                // In Chess960, an entry whose fischeryes value is -1 or -2 is a castling move. It
                // is drawn on the rook square from castleRights (r1w or r2w for White, r1b or r2b
                // for Black) instead of its genMovesTo square. A right stored as 0 or less keeps
                // the plain target.
                if ((mygame.ratingType.equals("Chess960") && mygame.playerColor.equals("White"))) {
                    if (mygame.fischeryes[i] == -1 && mygame.castleRights.r1w > 0) {
                        row = (mygame.castleRights.r1w/8);
                        column = mygame.castleRights.r1w%8;
                    } else
                    if (mygame.fischeryes[i] == -2 && mygame.castleRights.r2w > 0) {
                        row = (mygame.castleRights.r2w/8);
                        column = mygame.castleRights.r2w%8;
                    }
                }
                if ((mygame.ratingType.equals("Chess960") && mygame.playerColor.equals("Black"))) {
                    if (mygame.fischeryes[i] == -1 && mygame.castleRights.r1b > 0) {
                        row = (mygame.castleRights.r1b/8);
                        column = mygame.castleRights.r1b%8;
                    } else
                    if (mygame.fischeryes[i] == -2 && mygame.castleRights.r2b > 0) {
                        row = (mygame.castleRights.r2b/8);
                        column = mygame.castleRights.r2b%8;
                    }
                }
                // Both axes use squareX. Every assignment in setOffsets sets squareX and squareY
                // to the same value, so the squares stay square.
                r.x = self.boardX + self.squareX * column;
                r.y = self.boardY + self.squareX * row;
                r.width = self.squareX ;
                r.height = self.squareX;
                p.setColor(Color.parseColor("#32CD32"));

                // The fill is inset 3 pixels on every side. The 3-pixel frame from
                // drawColoredLineAroundSquare then covers that margin in the second color, so each
                // target shows as a filled square with a border.
                c.drawRect(new Rect(r.x+3, r.y+3, r.x+r.width -3, r.y+r.height-3), p);
                p.setColor(Color.parseColor("#000000"));
                drawColoredLineAroundSquare(c,p,column,row,3);

            }
        }


    }
    /**
     * Draws a frame of the given thickness around one board square. For each step it draws
     * one-pixel lines on each edge, the i-th line moved i pixels inward: top, left, right and
     * bottom in turn. A width of 4 with 80-pixel squares gives a 4-pixel border inside the square.
     */
    void drawColoredLineAroundSquare(Canvas c, Paint p, int column, int row, int width) {
        for(int i=0; i < width;++i) {
            c.drawLine(self.boardX + self.squareX * column, self.boardY + self.squareY * row + i, self.boardX + self.squareX * (column+1), self.boardY + self.squareY * row + i, p);
            c.drawLine(self.boardX + self.squareX * column + i, self.boardY + self.squareY * row, self.boardX + self.squareX * column + i, self.boardY + self.squareY * (row+1), p);
            c.drawLine(self.boardX + self.squareX * (column+1) - i, self.boardY + self.squareY * row, self.boardX + self.squareX *(column +1) - i, self.boardY + self.squareY *(row + 1), p);
            c.drawLine(self.boardX + self.squareX * column , self.boardY + self.squareY * (row +1) - i, self.boardX + self.squareX *(column +1)  , self.boardY + self.squareY * (row +1) - i , p);
        }

    }
    
    /**
     * Paints one frame. setOffsets runs first because every position below reads the layout fields
     * it sets; setControls then draws the text and navigation arrows and sets vertical. Next the
     * bitmaps are rescaled. Then come the squares, the last-move and premove frames, legal
     * targets, pieces, holdings, the last-move arrow and the promotion picker, each layer over the
     * one before.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // backgroundColor is read again each frame. drawArrow and setControls compare it with
        // black to choose light text and the alternate arrow images.
        self.backgroundColor = mySettings.boardBackgroundColor;

        // With an image background, type 0 selects one drawable and any other value the other;
        // otherwise the plain color is applied.
        if(mySettings.useImageBackground) {
            if(mySettings.backgroundImageType == 0)
                this.setBackground(getResources().getDrawable(R.drawable.grain_pattern_2));
            else
                this.setBackground(getResources().getDrawable(R.drawable.wood_grain_2));
        } else
            this.setBackgroundColor(this.backgroundColor);

        int w = c.getWidth();
        int h = c.getHeight();
        Rectangle entireViewR = new Rectangle();

        setOffsets(w,h);

        if ( mySettings != null)
        {
            lightSquareColor = mySettings.lightSquareColor;
            darkSquareColor = mySettings.darkSquareColor;
        }


        // setControls draws the navigation arrows from mysizedarrows, which are rescaled just
        // after it. The arrows shown therefore use the scaling left by the previous frame.
        setControls(c,w,h);

        // Each arrow is scaled to 0.9 of a square wide and 3/5 of a square tall, e.g. 72 by 48
        // pixels for 80-pixel squares.
        for(int j = 0; j < 8; ++j)
        {
            arrowStretch = 0.9f;
            mysizedarrows[j] = Bitmap.createScaledBitmap(myarrows[j], (int)(squareX*arrowStretch), squareY*3/5, false);
        }


        fetchNeccesaryPieces();

        //scale pieces and tiles to the square size
        for( int i = 0; i < 12; ++i) {
            // Pieces are scaled to the square size minus 2 and drawn 2 pixels in by drawPiece, so
            // each image ends flush with the square's right and bottom edges.
            mysizedpieces[mySettings.pieceType - 1][i] = Bitmap.createScaledBitmap(mypieces[mySettings.pieceType-1][i], squareX -2, squareY -2, false);

        }
        // Every tile slot is rescaled each frame, so changing mySettings.boardTile needs no
        // reload.
        for( int i = 0; i < MAX_TILES; ++i)
        {
            lightsizedbitmap[i] = Bitmap.createScaledBitmap(lightbitmap[i], squareX, squareY, false);
            darksizedbitmap[i] = Bitmap.createScaledBitmap(darkbitmap[i], squareX, squareY, false);
        }
        // j is the row from the top and i the column, so the square index is j * 8 + i. This is
        // the same display indexing used by from, detectSquareClicked and the board arrays read
        // here.
        for(int j = 0; j < 8; ++j)
        {

            for(int i = 0; i < 8; ++i) {

                //make a rectangle for this square
                Rectangle r = new Rectangle();
                r.x  = self.boardX + self.squareX*i;
                r.y  = self.boardY + self.squareX *j;
                r.width = self.squareX;
                r.height = self.squareX;
                // toggle mixes column and row parity, and even values are dark squares. Row 0,
                // column 0 gives 1 (light); row 0, column 1 gives 2 (dark); row 1, column 0 gives
                // 0 (dark).
                int toggle = (i + (j + 1) % 2);

                int x = r.x;
                int y = r.y;
                int width=  r.x + r.width - 0;
                int height = r.y + r.height - 0;
                Rect rect = new Rect(x,y,width,height);

                //set board square color
                int squareColor;
                // The selected square gets a fixed selection color. It is always painted as a
                // plain rectangle, even with tiles on, because the tile branch below skips the
                // from square.
                squareColor = ((j*8)+i == from)? Color.parseColor("#C81D10") : toggle % 2 == 0 ?self.darkSquareColor : self.lightSquareColor;
                //draw this square (filled)
                mPaint.setColor(squareColor);
                mPaint.setStyle(Paint.Style.FILL);
                if((j*8)+i != from && mySettings.useBoardTile) {
                    if (toggle % 2 == 0)
                        c.drawBitmap(darksizedbitmap[mySettings.boardTile], r.x, r.y, null);
                    else
                        c.drawBitmap(lightsizedbitmap[mySettings.boardTile], r.x, r.y, null);
                } else {
                    //draw this square (filled)
                    c.drawRect(rect, mPaint);
                }
                int lastFrom = mygame.lastFrom;
                int lastTo = mygame.lastTo;
                int premoveFrom = mygame.premoveFrom;
                int premoveTo = mygame.premoveTo;
                // lastFrom and lastTo are mirrored with 63 - index when flipType is "1", e.g. 12
                // becomes 51. premoveFrom and premoveTo are used as stored, because sendMove saves
                // them in display order before any mirroring.
                if(mygame.flipType.equals("1")) {
                    lastFrom = 63 - lastFrom;
                    lastTo = 63 - lastTo;
                }

                int lastMoveColor =  Color.parseColor("#D71414");
                int premoveColor =  Color.parseColor("#3030E0");
                // When the shown position is scrolled away from the latest move, the last move is
                // framed in a second color, so the board can be told apart from the live one.
                if(mygame.scrollMoveTop != mygame.moveTop)
                    lastMoveColor =  Color.parseColor("#d714C8");


                //draw last move line arounds squares
                if((j * 8 + i == lastFrom) || (j*8 + i) == lastTo ) {
                    mPaint.setColor(lastMoveColor);
                    drawColoredLineAroundSquare(c,mPaint,i,j,4);
                } else


                //draw premove around from and to squares
                if(mygame.relationToGame.equals("-1") && (!mygame.premoveMade.equals("")) ) {
                    // Reached only for squares outside the last move, because the premove test
                    // hangs on the else above. Premove frames also need relationToGame "-1" and
                    // stored premove text.
                    if( (j * 8 + i) == premoveFrom || (j * 8 + i) == premoveTo) {
                        mPaint.setColor(premoveColor);
                        drawColoredLineAroundSquare(c,mPaint,i,j,4);
                    }
                }
            }
        }

        //highlight the legal destination squares (if setting is on)
        drawLegalToSquares(c,mPaint);

        //pieces
        for(int j = 0; j < 8; ++j)
        {
            for(int i = 0; i < 8; ++i) {

                // The scrolled position from scrollBoard is shown only when scrolled back in a
                // scroll-back variant that is observed or in relation "-3"; otherwise displayBoard
                // is drawn. A code of 0 or below leaves the square empty.
                if (mygame.scrollMoveTop < mygame.moveTop && isScrollBackVariant() && (isObservedGame() || isSposition())) {
                    if (mygame.scrollBoard[(j * 8) + i] > 0) {

                        Rectangle r = new Rectangle();
                        r.x = self.boardX + self.squareX * i;
                        r.y = self.boardY + self.squareX * j;
                        r.width = self.squareX;
                        r.height = self.squareX;
                        drawPiece(c, mPaint, r, mygame.scrollBoard[(j * 8) + i]);
                    }
                } else {
                    if (mygame.displayBoard[(j * 8) + i] > 0) {
                        Rectangle r = new Rectangle();
                        r.x = self.boardX + self.squareX * i;
                        r.y = self.boardY + self.squareX * j;
                        r.width = self.squareX;
                        r.height = self.squareX;
                        drawPiece(c, mPaint, r, mygame.displayBoard[(j * 8) + i]);
                    }
                }
            }
        }

        // With wild 23, a column of ten holdings boxes is drawn right of the eight board columns.
        // Box j sits (9 - j) * crazyY below boardY, so box 0 is at the bottom and box 9 at the
        // top. With crazyY 90, box 0 spans boardY + 810 to boardY + 900.
        if(mygame.wild == 23) {
            for(int j = 0; j < 10; ++j)
            {
                // selectedBox turns a selected holdings code back into its box index for the red
                // highlight: code - offset - 1, with the two halves of the column swapped when
                // flipped. A selected board square, or no selection, gives -1, which matches no box.
                int selectedBox = 0;
                if(self.from  > self.crazySquareOffset) {
                    selectedBox = self.from - self.crazySquareOffset;
                    selectedBox = selectedBox -1;
                    if(mygame.flipType.equals("1"))
                        selectedBox = selectedBox > 4 ? selectedBox - 5 : selectedBox + 5;
                } else
                    selectedBox = -1;

                if(j == (selectedBox))
                {
                    mPaint.setColor(Color.parseColor("#C81D10"));
                }
                else {
                    if (j % 2 == 0)
                        mPaint.setColor(self.darkSquareColor);
                    else
                        mPaint.setColor(self.lightSquareColor);
                }
                Rect rect = new Rect(self.boardX + self.squareX * 8 + self.crazyXOffset, self.boardY + (9 - j) * self.crazyY, self.boardX + self.squareX * 9 + self.crazyXOffset, self.boardY + (9 - j) * self.crazyY + self.crazyY);
                Rectangle r = new Rectangle();
                r.x =  self.boardX + self.squareX * 8 + self.crazyXOffset;
                // Pieces and tiles in a box are drawn from a corner lifted a fifth of a box above
                // the box's top edge.
                r.y = self.boardY + (9 - j) * self.crazyY - ((int)(self.crazyY * .2f));
                r.width = self.squareX - self.crazyXOffset;
                r.height = self.crazyY - ((int)(self.crazyY * 2.0f / 3.0f));
                if (self.mySettings.useBoardTile && j != selectedBox) {
                    if (j % 2 == 0)
                        c.drawBitmap(darksizedbitmap[mySettings.boardTile], r.x, r.y, null);
                    else
                        c.drawBitmap(lightsizedbitmap[mySettings.boardTile], r.x, r.y, null);
                }
                else
                    c.drawRect(rect, mPaint);

                // Unflipped, box j shows holdings[j], with piece code j + 1 for boxes 0 to 4 and j
                // + 2 for 5 to 9, skipping the white king code 6; box 5 shows code 7. Flipped, the
                // two halves trade places: box 0 shows holdings[5] and box 5 shows holdings[0].
                if(!mygame.flipType.equals("1")) {
                    if (mygame.holdings[j] > 0) {
                        int piece = (j > 4) ?  j + 2 : j + 1;
                        drawPiece(c, mPaint, r, piece);
                        // The count is written only when more than one piece of that kind is held;
                        // a single piece is shown by its image alone.
                        if (mygame.holdings[j] > 1) {
                            String holding = "" + mygame.holdings[j];
                            drawPlunkCount(c, holding, r.x, (int)(r.y + (self.crazyY * .2)));
                        }
                    }
                } else {
                    int holdingIndex = j - 5;
                    if(j < 5)
                        holdingIndex = j + 5;

                    if (mygame.holdings[holdingIndex] > 0) {
                        int piece = (holdingIndex > 4) ?  holdingIndex + 2 : holdingIndex + 1;
                        drawPiece(c, mPaint, r, piece);
                        if (mygame.holdings[holdingIndex] > 1) {
                            String holding = "" + mygame.holdings[holdingIndex];
                            drawPlunkCount(c, holding, r.x, (int)(r.y + (self.crazyY * .2)));
                        }
                    }
                }
            }
        }

        //draw last move arrow if they want it
        if(MainActivity.mySettings.drawMoveArrows) {
            //draw last move arrow
            paintLastMoveArrow(boardX, boardY, squareX, squareY, mygame.lastFrom, mygame.lastTo, c);
        }

        //draw promotion view
        if(self.promotionShowing) {
            drawPromotionView(c);
        }

    }

    /**
     * Draws the last move as a band of one-pixel lines joining the centers of its two squares.
     * onDraw calls it with the stored lastFrom and lastTo when
     * MainActivity.mySettings.drawMoveArrows is on. Nothing is drawn for out-of-range squares,
     * while scrolled back, or when relationToGame is "2". flipType "1" mirrors both squares with
     * 63 - index.
     */
    public void paintLastMoveArrow(int boardX, int boardY, int squareWidth, int squareHeight, int lastFrom, int lastTo, Canvas canvas) {
        if (lastFrom < 0 || lastTo < 0 || lastFrom > 64 || lastTo > 64) {
            return;
        }
        if(mygame.scrollMoveTop != mygame.moveTop)
            return;

        if(mygame.relationToGame.equals("2") )
            return;

        if(mygame.flipType.equals("1")) {
            lastFrom = 63 - lastFrom;
            lastTo = 63 - lastTo;
        }
        int startOffsetX = squareWidth/10;
        int startOffsetY = squareHeight/10;
        // Centers follow from the index. Square 12 with 80-pixel squares and boardX 30 gives x = 4
        // * 80 + 40 + 30 = 390 and y = 1 * 80 + 40 + boardY.
        int fromX = (lastFrom % 8) * squareWidth + (squareWidth/2) + boardX;
        int fromY = (lastFrom / 8) * squareHeight + (squareHeight/2) + boardY;
        int toX = lastTo % 8 * squareWidth + (squareWidth/2) + boardX;
        int toY = (lastTo / 8) * squareHeight + (squareHeight/2) + boardY;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FF0000"));
        // The band is a tenth of a square thick, e.g. 8 lines for 80 pixels. Moves that change row
        // are thickened by shifting copies sideways, and moves within one row by shifting copies
        // down, so the band has width in both cases.
        if((lastFrom / 8) != (lastTo/8)) {
            for(int i = 0; i < startOffsetX;++i)
                canvas.drawLine(fromX + i, fromY, toX + i, toY, paint);
        } else {
            for(int i = 0; i < startOffsetY;++i)
                canvas.drawLine(fromX, fromY + i, toX, toY + i, paint);
        }
    }
    /**
     * Draws arrow number which (0 to 3) with its top a third of a square above y. On a black
     * background it uses the white images (which + 4) at alpha 250 instead of 80. The back arrows
     * fade (alpha 30, or 140 on black) at the first move and the forward arrows at the latest
     * move, unless relationToGame is "2". An exception leaves the text "exception" on the canvas
     * instead.
     */
    void drawArrow(int which, float x, float y, Canvas c) {
        try {
            int offset = 0;
            if (this.backgroundColor == Color.parseColor("#000000")) {
                offset = 4;
            }
            Paint paint = new Paint();
            paint.setAlpha(80);
            if (offset == 4)
                paint.setAlpha(250);

            if ((which == 0 || which == 1) && mygame.scrollMoveTop < 1 && !mygame.relationToGame.equals("2")) {
                if (offset == 4)
                    paint.setAlpha(140);
                else
                    paint.setAlpha(30);
            }
            if (((which == 2 || which == 3) && mygame.scrollMoveTop == mygame.moveTop && !mygame.relationToGame.equals("2"))) {
                if (offset == 4)
                    paint.setAlpha(140);
                else
                    paint.setAlpha(30);
            }

            c.drawBitmap(mysizedarrows[which + offset], x, y - (squareY / 3), paint);

        } catch (Exception e) {
            c.drawText("exception ", 250, 40, mPaint);

        }
    }
    
    /**
     * Draws piece code 1 to 12 from the scaled set at a 2-pixel inset. A code of 0 or above 12
     * fails inside the try, and the catch writes "exception" on the canvas.
     */
    void drawPiece(Canvas c, Paint paint, Rectangle r, int piece) {
        try {
            //draw the piece
            c.drawBitmap(mysizedpieces[mySettings.pieceType - 1][piece - 1], r.x + 2, r.y + 2, null);

        } catch (Exception e) {

            c.drawText("exception ", 250, 40, paint);

        }
    }

    /**
     * Paints a band across the board from one to three squares below its top, with the promotion
     * choices on it. The row runs queen, rook, bishop, knight, with the king added first for
     * Giveaway. An odd number of entries in moveList picks the black images (code + 6).
     */
    void drawPromotionView(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFF"));
        Rect white = new Rect();
        white.top = self.boardY + self.squareX;
        white.bottom = self.boardY + self.squareX*3;
        white.right = self.boardX + self.squareX * 8;
        white.left = self.boardX;
        canvas.drawRect(white,paint);

        int loopTop = 4;
        if(mygame.ratingType.equals("Giveaway"))
            loopTop = 5;
        int color = 0;
        if((mygame.moveList.size() % 2 ) == 1)
            color = 1;
        for (int piece = loopTop + 1; piece > 1; piece--) {
            Rectangle r = new Rectangle();
            // Each choice sits one square further right, measured from the left edge of the view,
            // not from boardX. With loopTop 4, piece 5 lands at 3 squares and piece 2 at 5.
            // getPromotionPieceClicked repeats this geometry, so the two must change together.
            r.x = self.squareX * 2 + (int)((self.squareX * (loopTop - piece + 1))) ;
            r.y = self.boardY + ((int)(self.squareX * 1.5));
            r.width = (int)(self.squareX * .9);
            r.height = (int)(self.squareX * .9);

            drawPiece(canvas,paint,r,color*6 + piece);
        }


    }

    //returns the piece number of the tapped promotion choice, or -1
    int getPromotionPieceClicked(int x, int y) {
        int loopTop = 4;
        if(mygame.ratingType.equals("Giveaway"))
            loopTop = 5;
        int color = 0;
        if((mygame.moveList.size() % 2 ) == 1)
            color = 1;
        for (int piece = loopTop + 1; piece > 1; piece--) {
            Rectangle r = new Rectangle();
            r.x = self.squareX * 2 + ((int)((self.squareX * (loopTop - piece + 1)))) ;
            r.y = self.boardY + ((int)(self.squareX * 1.5));
            r.width = (int)(self.squareX * .9);
            r.height = (int)(self.squareX * .9);
            // The hit box is 0.9 of a square with strict bounds, so taps on an edge miss. The
            // returned number is the white code 2 to 6 for either color; handleMoveTap only needs
            // the kind.
            if(x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height) {
                return piece;
            }
        }
        return -1;

    }

    /**
     * Horizontal room for examine controls: 40 pixels while examining with IDIOM equal to IPAD, 25
     * when examining otherwise, and 0 when not examining.
     */
    int getExamineOffset() {
        if (mygame.iamexamining) {
            if(IDIOM == IPAD) {
                return 40;
            } else
                return 25;
        } else
            return 0;
    }
    /**
     * Fills the layout fields from the canvas size w by h; portrait sizes the board from the
     * width, landscape from the height. Worked portrait example, 1080 by 1920 with coordinates on,
     * wild 0 and no examining: x is 0 and dimensions 1080, not shrunk since 135 is not above 192.
     * Less 30 that gives 1050 and squares of 131. boardX is 30 plus shiftOver (1080 - 21 - 1048) /
     * 2 = 5, so 35, and boardY ends at one square, 131.
     */
    void setOffsets(int w, int h) {
        // Orientation comes from the screen size reported by ICSBoard, so a canvas of another
        // shape can still take the portrait path.
        int screenWidth = ICSBoard.getScreenWidth();
        int screenHeight = ICSBoard.getScreenHeight();
        portorait = false;
        if( screenHeight > screenWidth)
            portorait = true;

        int IsDisplayingExamineButtons = getExamineOffset();
        self.coordinateDim = 20;
        if((IDIOM) == IPAD)
            self.coordinateDim = 30;

        int extraExamineOffsetlast = 50;

        if((IDIOM) == IPAD)
            extraExamineOffsetlast = 90;

        int x=extraExamineOffsetlast;
        if(portorait)
            x = 0;
        int y=0;
        // In landscape x starts at 90 (IDIOM equal to IPAD) plus the examine offset; in portrait
        // only the examine offset remains.
        x = x + IsDisplayingExamineButtons;

        int yOffset = 60;
        if(!portorait) {
            yOffset = h/13;
        }
        // y starts as 60% of the difference between the sides, e.g. (1920 - 1080) * 6 / 10 = 504.
        // Landscape then resets it to 5, and portrait later replaces the board top with one square
        // height.
        if ( h > w) {
            y = (h - w) * 6 / 10;
        } else {
            y = (w - h) * 6 / 10;
        }
        if (!portorait ) {
            y = 5;
        }

        //board dimensions calculation
        int dimensions;
        if(portorait)
            dimensions = w - x;
        else
            dimensions = h - yOffset;
        // If a width-based square would be taller than a tenth of the height, the board is sized
        // again from 5/6 of the height. That value is reduced by a 25-pixel margin, or 50 without
        // coordinates, and y moves to h / 12.
        if(portorait && dimensions / 8 > h / 10) {
            dimensions = h * 5 / 6;
            x = 25;

            if(MainActivity.mySettings != null) {
                if( MainActivity.mySettings.showCoordinates == false)
                    x = 50;

            }

            dimensions = dimensions - x;
            y = h / 12;
        }
        // heightShort keeps the height left under this early y, before portrait moves the board
        // top. The landscape sizing and the lowerArrows test use it.
        int heightShort = h - y;
        if(self.mySettings.showCoordinates)
            dimensions = dimensions - self.coordinateDim;
        // Eight squares across, or nine with wild 23 so the holdings column fits beside the board,
        // e.g. 1050 / 9 = 116.
        self.squareY = self.squareX = dimensions / 8;
        if( mygame.wild == 23) {
            self.squareY = self.squareX = dimensions / 9;
        }
        // Landscape sizes the board from the smaller of two thirds of the width less 20 and
        // heightShort, less 60 for relation "-3" and less the coordinate strip. For 1920 by 1080:
        // min(1260, 1075) = 1075, minus 30 gives 1045 and squares of 130. The wild 23 division by
        // nine is not applied here.
        if ( !portorait )
        {
            int co = self.coordinateDim;
            if(!MainActivity.mySquares.mySettings.showCoordinates)
                co = 0;
            int landscapeDimensions = w * 2 / 3 - 20;
            if(heightShort <= landscapeDimensions)
                landscapeDimensions = heightShort;
            if(mygame.relationToGame.equals("-3")) {
                landscapeDimensions = landscapeDimensions - 60;
            }

            self.squareX = self.squareY = (landscapeDimensions - co) / 8;
        }
        // One holdings box is 9/100 of the board dimension, e.g. 94 for 1050; landscape later
        // resets it to 8/10 of a square.
        self.crazyY = dimensions * 9/10 / 10;
        self.crazyXOffset  = 5;
        self.boardX = 0;
        if (self.mySettings.showCoordinates)
            self.boardX += self.coordinateDim;

        // In portrait the coordinate strip becomes a third of a square, or 0 without coordinates,
        // and the board is centered. shiftOver is half the width left after eight squares (nine
        // with wild 23) and half the strip; a negative shift is dropped.
        if (portorait) {
            self.coordinateDim = self.squareY / 3;

            if(!MainActivity.mySettings.showCoordinates)
                self.coordinateDim = 0;
            y = self.squareX;

            int eightSquares = 1;
            if(mygame.wild == 23)
                eightSquares++;
            eightSquares += 7;
            int shiftOver =  (w - self.coordinateDim/2 - eightSquares * self.squareX)/2;

            if (shiftOver > 0) {
                self.boardX += shiftOver;
                self.extraBoardX = shiftOver;
            } else
                self.extraBoardX=0;

        } else
            self.extraBoardX=0;

        self.boardY = y;
        // Landscape centers the board vertically in heightShort, less the coordinate strip when
        // shown; e.g. (1075 - 1040 - 30) / 2 = 2.
        if (!portorait)
            {
                y = (heightShort - (self.squareY * 8)) / 2;
                if(MainActivity.mySquares.mySettings.showCoordinates)
                    y = (heightShort - (self.squareY * 8) - self.coordinateDim) / 2 ;

                self.boardY = y;
                self.crazyY = self.squareY * 8 / 10;
            }
        // lowerArrows is set when the space under the board exceeds 0.6 of a square. In the
        // portrait example, 1416 - (131 + 1048) = 237 is above 78.
        if ( heightShort - (self.boardY + self.squareY * 8) > (int)(self.squareY * .6))
            self.lowerArrows = true;
        else
            self.lowerArrows = false;

        // If the stored screen size disagrees with the orientation just chosen, setupOrientatoin
        // is posted to the main looper. It then runs after this draw rather than inside it, and
        // any exception it throws is dropped.
        if((self.portorait && ICSBoard.myWidth > ICSBoard.myHeight) || (!self.portorait && ICSBoard.myHeight > ICSBoard.myWidth)) {
            //re-layout for the new orientation on the main looper
            Runnable runnable;

            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ICSBoard.myBoard.setupOrientatoin();

                    } catch (Exception x) {
                    }
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }

    }
    /**
     * Acts only when the canvas is at least as wide as it is tall. It recomputes the layout and,
     * in landscape, places a console area 5 pixels right of the board, or of the holdings column
     * with wild 23. The area starts 200 pixels down, is three squares tall and reaches to 10
     * pixels from the right edge.
     */
    void setConsoleBounds(int w, int h)
    {
        if(w < h)
            return ;
        setOffsets(w,h);
        int offsetExamineButton = getExamineOffset();
        if(!portorait) {
            self.consoleY = 200;
            self.consoleX = self.boardX + self.squareX * 8 + 5;
            if(mygame.wild == 23) {
                self.consoleX = self.boardX + self.squareX * 9 + 5;
            }
            self.consoleWidth = w - (int)self.consoleX - 10;
            self.consoleHeight = self.squareY * 3;
        }

    }
    /**
     * Writes a holdings count at 0.4 of a square in size. The horizontal position comes from
     * boardX and squareX, just right of the board edge, and the baseline is 0.8 of a square below
     * y.
     */
    void drawPlunkCount(Canvas c, String piecesString, int x, int y) {
        Paint p = new Paint();
        p.setTextSize(self.squareX * .4f);
            p.setColor(Color.parseColor("#000000"));
        int x1 = self.boardX + (self.squareX *8) + (int)(self.squareX * .05);
        y = y + (int)(self.squareX * .8);

        c.drawText(piecesString, x1, y, p);
    }

    /**
     * Draws the game labels, names with titles and ratings, clocks, last move, material, game
     * number, engine text, navigation arrows and coordinates. Landscape puts them in a column
     * right of the board, portrait above and below it. It also sets vertical, which the arrow
     * placement reads.
     */
    void setControls(Canvas c,int w, int h)
    {
        String whitePlayerTitle="";
        if(!mygame.whiteTitle.equals(""))
            whitePlayerTitle = "(" + mygame.whiteTitle + ")";
        // A name line is the name, then a title in parentheses if any, then a space and the
        // rating. flipType "1" swaps the two name lines and the two clocks, so the variables white
        // and black then hold the other side's text.
        String white = mygame.whiteName + whitePlayerTitle + " " + mygame.whiteELO ;

        String blackPlayerTitle ="";
        if (!mygame.blackTitle.equals(""))
            blackPlayerTitle = "(" + mygame.blackTitle + ")";
        String black = mygame.blackName + blackPlayerTitle + " " + mygame.blackELO;
        if(mygame.flipType.equals("1")) {
            String swapper = white;
            white = black;
            black = swapper;
        }

        String whiteClock = mygame.whiteClock;
        String blackClock = mygame.blackClock;
        if(mygame.flipType.equals("1")) {
            String swapper = whiteClock;
            whiteClock = blackClock;
            blackClock = swapper;

        }

        String labels = ""+ mygame.initialTime + " " + mygame.increment + " " + mygame.rated +" " + mygame.ratingType;

        //landscape display
        if(!portorait) {
            self.vertical = false;
            Paint p = new Paint();
            p.setTextSize(self.squareX *.4f );
            if(self.backgroundColor == Color.parseColor("#000000"))
                p.setColor(Color.parseColor("#FFFFFF"));
            else
                p.setColor(Color.parseColor("#000000"));

            // The text size doubles as the drop of the first line, so the labels line begins one
            // line below the top of the view.
            float vertShift = p.getTextSize();

            float x =  self.boardX + self.squareX * 8 + 8;
            if(mygame.wild == 23)
                x =  self.boardX + self.squareX * 9 + 8;

            c.drawText(labels, x, 10+vertShift, p);

            float y = self.squareY * 3.2f;
            labels = "";
            if(!mygame.lastMove.equals("none"))
                labels=" "+ mygame.lastMove;

            c.drawText(labels, x, y, p);

            String matcount=mygame.materialCount;

            c.drawText(matcount, x, y+self.squareX * 3 / 5, p);
            // A player of Black gets White's name near the top (1.4 squares plus a line below
            // boardY) and their own name near the bottom (6 squares plus 40). Otherwise Black's
            // name is near the top at 3/4 of a square and White's at the bottom.
            if(mygame.playerColor.equals("Black")) {
                y = self.boardY + (self.squareY * 14 / 10);
                y = y + vertShift;
                c.drawText(white, x, y, p);
                c.drawText(whiteClock, x + 20, y + (self.squareY / 2), p);
            }
            int offset;
            if(mygame.playerColor.equals("Black")) {
                offset = (self.squareY * 30 / 5);
                y = self.boardY + offset + 40;

            } else {
                offset = (int) ((3.0f / 4.0f) * self.squareY);
                y = self.boardY + offset;
            }

            c.drawText(black, x, y, p);
            // Black's clock goes under Black's name: near the top, or at the bottom for a Black
            // player, as White's does below.
            if(mygame.playerColor.equals("Black"))
                y = y + (self.squareY / 2);
            else
                y = (int)(self.boardY + (self.squareY * 12 / 10));

            // With a PGN entry selected (pgnEntry above -1), the listing takes the place of
            // Black's clock.
            if(mygame.pgnEntry > -1)
                c.drawText(mygame.pgnListing, x + 20, y, p);
            else
                c.drawText(blackClock, x + 20, y, p);

            if(mygame.playerColor.equals("White")) {
                offset = (self.squareY * 30 / 5);
                y = self.boardY + offset + 40;
                c.drawText(white, x, y, p);
                c.drawText(whiteClock, x + 20, y + (self.squareY/2), p);
            }

            y = (int)(self.boardY + (self.squareY * 17 / 10));
            String myNumber = "Game #: " + mygame.gameNumber;
            c.drawText(myNumber, x+20, y, p);

            y = self.boardY + (self.squareY * 7) + 40;

            float textY =  (float)(y + (self.squareX * .45));
            float heightFraction = .25f;
            p.setTextSize(self.squareX * heightFraction);
            String scoreText = mygame.thinkingScore;
            // The short tags "D:" and "S:" are spelled out only when showThinking is on and there
            // is a score.
            if(mygame.showThinking && mygame.thinkingScore.length() > 0) {
                scoreText = scoreText.replace("D:", "Depth:");
                scoreText = scoreText.replace("S:", "Score:");
            }
            c.drawText(scoreText, x, textY, p);

            textY = (float)(textY + self.squareX * .45);
            c.drawText(mygame.thinkingLine, x ,textY, p);

        }  else {

            // In portrait lowerY serves only as a flag: non-zero when lowerArrows leaves room for
            // two engine lines.
            float lowerY = (float)(self.squareY*.25);
            if(!self.lowerArrows)
                lowerY = 0;

            Paint p = new Paint();
            p.setTextSize(self.squareX * .4f);
            if(self.backgroundColor == Color.parseColor("#000000"))
                p.setColor(Color.parseColor("#FFFFFF"));
            else
                p.setColor(Color.parseColor("#000000"));

            self.vertical = true;
            getExamineOffset();

            // Clocks go 6 squares right of boardX. clockOffset lifts them 1 pixel (IDIOM equal to
            // IPAD, or examining) instead of 5.
            float x = self.boardX + self.squareX * 6;
            int clockOffset=5;
            if(IDIOM == IPAD || mygame.iamexamining)
                clockOffset = 1;
            float y = self.boardY-5;

            // The top line joins the game number with the time-control labels, and with IDIOM
            // equal to IPAD the last move too. It is drawn 5 pixels above the board.
            String theGameNumber = mygame.gameNumber + " " + labels;
            if(!mygame.lastMove.equals("none") && IDIOM == IPAD)
                theGameNumber = theGameNumber + "   " + mygame.lastMove;

            c.drawText(theGameNumber, self.boardX + 15, y, p);
            getArrowHeight();

            float valueHeight = p.getTextSize();
            // A player of Black gets White's name and clock one text line above the game number
            // line. The clock is lifted by clockOffset only when that line lies below 50 pixels.
            if(mygame.playerColor.equals("Black")) {
                //playing black
                y = self.boardY - valueHeight - 5;
                c.drawText(white, self.boardX  + 15, y, p);

                if( y > 50)
                    y = y - clockOffset;
                if(IDIOM != IPAD) {

                    if (mygame.pgnEntry > -1)
                        c.drawText(mygame.pgnListing, x + 0 + 0, y - 5, p);
                    else
                        c.drawText(whiteClock, x + 0 + 0, y - 5, p);
                }
                else
                if (mygame.pgnEntry > -1)
                    c.drawText(mygame.pgnListing, x + 0 + 0, y - 5, p);
                else
                    c.drawText(whiteClock, x + 0 + 0, y - 5, p);
            }
            // bottomY puts a name under the board, 8.9 squares down plus the coordinate strip, or
            // 8.4 squares when relationToGame is "1" or "-1".
            float bottomY = (float)(self.squareY * 8.9) + self.boardY + self.coordinateDim;
            // iamblack becomes 1 in the branch where the player is not Black, and only then does a
            // selected PGN listing replace Black's clock.
            int iamblack = 0;
            if(mygame.relationToGame.equals("1") || mygame.relationToGame.equals("-1"))
                bottomY = (float)(self.squareY * 8.4) + self.boardY + self.coordinateDim;
            if(mygame.playerColor.equals("Black")) {
                y = bottomY;
            } else {
                y = self.boardY - valueHeight - 5;
                iamblack = 1;
            }
            c.drawText(black, self.boardX + 15, y, p);
            if( y > 50)
                y = y - clockOffset;
            if(IDIOM != IPAD) {

                if (mygame.pgnEntry > -1 && iamblack != 0)
                    c.drawText(mygame.pgnListing, x + 0 + 0, y - 5, p);
                else
                    c.drawText(blackClock, x + 0 + 0, y - 5, p);
            }
            else
            if(mygame.pgnEntry > -1 && iamblack != 0)
                c.drawText(mygame.pgnListing, x + 0 + 0, y - 5, p);
            else
                c.drawText(blackClock, x + 0 + 0, y - 5, p);


            if(mygame.playerColor.equals("White")) {
                c.drawText(white, self.boardX + 15, bottomY, p);
                c.drawText(whiteClock, x + 0 +  0, bottomY - clockOffset, p);
            }

            float textY = bottomY;

            // Despite its name, height is the x position of the engine score: a fifth of the view
            // width, moved 60 pixels right for lines starting with "Book".
            int height = getWidth() / 5;
            if(mygame.thinkingScore.trim().startsWith("Book"))
                height = height + 60;
            // With room under the board, the score and line take two lines at 0.35 of a square,
            // pushed down a further 0.45 of a square for Three Checks. Otherwise they share one
            // line at 0.17 of a square.
            if(lowerY > 0) {
                if (mygame.ratingType.equals("Three Checks"))
                    textY = (float) (textY + self.squareX * .45);
                float heightFraction = .35f;
                p.setTextSize(self.squareX * heightFraction);
                String scoreText = mygame.thinkingScore;
                if(mygame.showThinking && mygame.thinkingScore.length() > 0 ) {

                    scoreText = scoreText.replace("D:", "Depth:");
                    scoreText = scoreText.replace("S:", "Score:");
                }
                c.drawText(scoreText, height, textY, p);

                textY = (float)(textY + self.squareX * .45);
                height = getWidth() / 20;
                c.drawText(mygame.thinkingLine, height, textY, p);

            } else {
                float heightFraction = .17f;
                p.setTextSize(self.squareX * heightFraction);
                String scoreText = mygame.thinkingScore + " " + mygame.thinkingLine;
                c.drawText(scoreText, height, textY, p);
            }

        }

        Paint p = new Paint();
        if(self.backgroundColor == Color.parseColor("#000000"))
            p.setColor(Color.parseColor("#FFFFFF"));
        else
            p.setColor(Color.parseColor("#000000"));
        p.setTextSize(self.squareX * .4f);


        // Arrows appear while examining, or in a scroll-back variant that is observed or in
        // relation "-3". Landscape first runs setConsoleBounds, because getArrowHeight and
        // getArrowWidth read consoleX, consoleY and consoleHeight there.
        if(mygame.iamexamining ||(isScrollBackVariant() &&(isObservedGame() || isSposition()))) 
        {
            if (!portorait) {
                setConsoleBounds(w,h);
            }
            float height = getArrowHeight();
            float width = getArrowWidth("1");
            drawArrow(0, width, height,c);

            width = getArrowWidth("2");
            drawArrow(1, width, height, c);

            width = getArrowWidth("3");
            drawArrow(2, width, height, c);

            width = getArrowWidth("4");
            drawArrow(3, width, height, c);
        }
        // Ranks go down the left side at extraBoardX + 2, from 8 at the top when playing White and
        // from 1 otherwise. Files go under the board at 8.2 squares, from a on the left, except
        // that a player of Black gets h first.
        if(self.mySettings.showCoordinates)
        {
            p.setTextSize(self.squareX * .25f);
            //rows
            for(int i = 0; i < 8; ++i)
            {
                String rowAddress = "" + (i + 1);
                if(mygame.playerColor.equals("White"))
                    rowAddress = "" + (8-i);
                float y = self.boardY + self.squareY*i + self.squareX / 6;
                c.drawText(rowAddress, self.extraBoardX + 2, y, p);

            }
            //columns
            for(int i = 0; i < 8; ++i)
                {
                    String rowAddress = "" + (i + 1);
                    if(mygame.playerColor.equals("Black"))
                        rowAddress = "" + (8-i);
                    rowAddress = getRowLetter(rowAddress);
                    float y = self.boardY + (int)((self.squareY * 8.2));
                    float x = self.boardX + self.squareX * i + self.squareX / 4;
                    c.drawText(rowAddress,x,y,p);

                }
        }

    }
    /**
     * Turns "1" to "8" into the file letters a to h; any other text also gives "h".
     */
    String getRowLetter(String row) {
        if (row.equals("1"))
            return "a";
        if (row.equals("2"))
            return "b";
        if (row.equals("3"))
            return "c";
        if (row.equals("4"))
            return "d";
        if (row.equals("5"))
            return "e";
        if (row.equals("6"))
            return "f";
        if (row.equals("7"))
            return "g";
        if (row.equals("8"))
            return "h";

        return "h";
    }
    /**
     * Vertical position of the arrow row. In portrait it is 8.4 squares below boardY, plus
     * coordinateDim when coordinates show; in landscape it is 5 pixels under the console. Portrait
     * with squareY 131, boardY 131 and a 43-pixel strip gives 1100.4 + 131 + 43 = 1274.4.
     */
    float getArrowHeight() {
        float height = 0;

        if(self.vertical) {
            if(self.mySettings.showCoordinates) {
                height = (float) ((self.squareY * 8.4)) + self.boardY + self.coordinateDim;
            } else {
                height = (float) ((self.squareY * 8.4));
                height = height + self.boardY;
            }
        }
        else {
            height = self.consoleY + self.consoleHeight + 5;
        }

        return height;
    }
    /**
     * Horizontal position of arrow "1" to "4". Portrait uses fixed multiples of a square from
     * boardX: 1.9, 3.1, 4.0 and 5.2. Landscape spreads them from consoleX + 10 in steps of 17/64
     * of the width left beside the board. For example, (1920 - (8 * 130 + 30)) * 17 / 64 = 225
     * gives offsets 0, 225, 450 and 675.
     */
    float getArrowWidth(String pic) {
        float width = 0;
        if (self.vertical == true ) {
            if (pic.equals("1"))
            {
                return (float) (self.boardX + self.squareX * 1.9);
            }
            else
            if (pic.equals("2"))
            {
                return (float) (self.boardX + self.squareX * 3.1);
            }
            else
            if (pic.equals("3"))
            {
                return (float) (self.boardX + self.squareX * 4.0);
            }
            else
            if (pic.equals("4"))
            {
                return (float) (self.boardX + self.squareX * 5.20);
            }
        }
        int boardSquares = 8;
        if(mygame.wild == 23)
            boardSquares++;

        int eightSquares = getWidth() - (self.squareX * boardSquares + self.coordinateDim);
        eightSquares = eightSquares * 17 / 64;
        if (pic.equals("1"))
        {
            width = self.consoleX + 10;
        }
        else
        if (pic.equals("2"))
        {
            width = self.consoleX + 10 + eightSquares;
        }
        else
        if (pic.equals("3"))
        {
            width = self.consoleX + 10 + (2 * eightSquares);
        }
        else
        if (pic.equals("4"))
        {
            width = self.consoleX + 10 + (3 * eightSquares);
        }

        return width;
    }
    /**
     * Checks that the piece on f can reach t among the moveGenerator moves for its kind. Both
     * squares come in display order and are mirrored to board order when flipType is "1". Pawns,
     * knights, bishops, rooks and queens are checked; a king (6 or 12), an empty square or an
     * exception gives true.
     */
    boolean checkLegality( int f, int t) {

        try {
            if(generator == null) 
                generator = new moveGenerator();

            if (mygame.flipType.equals("1")) {
                f = 63 - f;
                t = 63 - t;
            }
            int from = f;
            int to = t;
            int piece = mygame.board[from];
            int []froms = new int[256];
            int []legalTos =new int[256];

            int cnt = 0;
            int white = 0;
            // white is 1 for codes below 7, which includes an empty square.
            if(mygame.board[from] < 7) white = 1;
            if(piece==1||piece==2||piece==3||piece==4 || piece==5|| piece == 7 || piece == 8 || piece ==9 || piece == 10 || piece ==11) {

                if (piece == 1 || piece == 7)
                    cnt = generator.generatePawnMoves(froms, legalTos, mygame.board, 0, white, piece, 1);
                else if (piece == 3 || piece == 9)
                    cnt = generator.generateBishopMoves(froms, legalTos, mygame.board, 0, white, piece);
                else if (piece == 4 || piece == 10)
                    cnt = generator.generateRookMoves(froms, legalTos, mygame.board, 0, white, piece);
                else if (piece == 2 || piece == 8)
                    cnt = generator.generateKnightMoves(froms, legalTos, mygame.board, 0, white, piece);
                else {
                    // A queen's moves are the bishop's followed by the rook's. The second call
                    // starts at the count the first returned, so both lists share the arrays.
                    cnt = generator.generateBishopMoves(froms, legalTos, mygame.board, 0, white, piece);
                    cnt = generator.generateRookMoves(froms, legalTos, mygame.board, cnt, white, piece);
                }

                // Legal only if a generated pair matches both squares. The 256 slots hold the
                // moves of one piece.
                int matches = 0;
                for(int i = 0; i < cnt; ++i) {
                    if(legalTos[i] == to && froms[i] == from) {
                        matches++;
                    }
                }
                if(matches==0) 
                    return false;
            }
        } catch (Exception x) {
        }


        return true;
    }
    /**
     * Legality is enforced only for wild 0 with relationToGame "-1" or "1".
     */
    boolean legalityEnforced() {
        if(mygame.wild != 0)
            return false;
        if(mygame.relationToGame.equals("-1") || mygame.relationToGame.equals("1") )
            return true;
    return false;
    }
    /**
     * from is in display order and is mirrored when flipped. A black code with "W" to move, or a
     * white code with "B" to move, gives false. An empty square counts as white, and any other
     * sideToMove value or an exception gives true.
     */
    boolean checkIfImMovingMyOwnPiece(int from) {
        try {
            int piece = mygame.board[from];
            if (mygame.flipType.equals("1")) {

                piece = mygame.board[63 - from];
            }

            if (piece > 6 && mygame.sideToMove.equals("W"))
                return false;
            if (piece < 7 && mygame.sideToMove.equals("B"))
                return false;
        } catch (Exception x) {

        }
        return true;

    }

    /**
     * Acts on ACTION_DOWN only, in this order: the promotion picker if shown, then the navigation
     * arrows, then the two-tap move. The first tap fills from; the second fills to and sends or
     * cancels. Early returns skip the final invalidate unless they call it themselves.
     */
    boolean handleMoveTap(View v,MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                Point tapPoint = new Point();
                tapPoint.x = (int)event.getX();

                tapPoint.y = (int)event.getY();
                // While the picker is up, a tap outside the choices does nothing and keeps the
                // selection. A choice sends the pending move with its letter and clears the state.
                if (self.promotionShowing) {
                    int piece = getPromotionPieceClicked(tapPoint.x,tapPoint.y);
                    if(piece == -1) {
                        return true;
                    }
                    String promotionPiece =  "Q";
                    // getPromotionPieceClicked returns white codes 2 to 6, mapped to N, B, R, Q
                    // and K. Code 6 comes back only when the picker offered the king, for
                    // Giveaway.
                    if(piece == 6)
                        promotionPiece =  "K";
                    else
                    if(piece == 5)
                        promotionPiece =  "Q";
                    else
                    if(piece == 4)
                        promotionPiece =  "R";
                    else
                    if(piece == 3)
                        promotionPiece =  "B";
                    else
                    if(piece == 2)
                        promotionPiece =  "N";
                    sendMove(self.from, self.to, promotionPiece);
                    self.to = -1;
                    self.from = -1;
                    self.promotionShowing = false;

                    invalidate();
                    return true;
                }
                // While examining a game that is neither observed nor in relation "-3", arrow taps
                // are sent as backward and forward commands, with 999 to jump to either end. The
                // prefix is "$" under the fics setting and "multi " otherwise. A tap that hits no
                // arrow falls through to square selection.
                if(BoardSquaresView.mygame.iamexamining && !isObservedGame() && !isSposition()) {
                    int whichArrow = detectArrowClicked(tapPoint.x,tapPoint.y);
                    if( whichArrow > 0) {
                        if(mySettings.fics) {
                            if (whichArrow == 1)
                                sendToICS("$backward 999");
                            if (whichArrow == 2)
                                sendToICS("$backward");
                            if (whichArrow == 3)
                                sendToICS("$forward");
                            if (whichArrow == 4)
                                sendToICS("$forward 999");
                        } else {
                            if (whichArrow == 1)
                                sendToICS("multi backward 999");
                            if (whichArrow == 2)
                                sendToICS("multi backward");
                            if (whichArrow == 3)
                                sendToICS("multi forward");
                            if (whichArrow == 4)
                                sendToICS("multi forward 999");
                        }
                        self.to = -1;
                        self.from = -1;
                        return true;
                    }

                } else
                if(isScrollBackVariant() &&(isObservedGame() || isSposition())) {

                    //scroll back gets here
                    int whichArrow = detectArrowClicked(tapPoint.x,tapPoint.y);

                    // Scrolling is local. Only scrollMoveTop changes, kept within 0..moveTop, and
                    // loadScrollBoard rebuilds the board onDraw shows; the engine gets that position.
                    if( whichArrow > 0) {
                        {//scroll back arrows
                            if (whichArrow == 1)
                            {
                                BoardSquaresView.mygame.scrollMoveTop = 0;

                            }
                            if (whichArrow == 2)
                            {
                                if(BoardSquaresView.mygame.scrollMoveTop > 0 ) {

                                    BoardSquaresView.mygame.scrollMoveTop--;
                                }
                            }
                            if (whichArrow == 3)
                            {
                                if (BoardSquaresView.mygame.scrollMoveTop < BoardSquaresView.mygame.moveTop) {
                                    BoardSquaresView.mygame.scrollMoveTop++;
                                }
                            }
                            if (whichArrow == 4)
                            {
                                BoardSquaresView.mygame.scrollMoveTop = BoardSquaresView.mygame.moveTop;
                            }
                            BoardSquaresView.mygame.loadScrollBoard();
                            // The engine follows the shown position, at the live end from its board.
                            if (BoardSquaresView.mygame.scrollMoveTop == BoardSquaresView.mygame.moveTop)
                                BoardSquaresView.mygame.updateEngineFenOnly();
                            else
                                BoardSquaresView.mygame.updateEngine();
                            invalidate();
                            self.to = -1;
                            self.from = -1;
                        }
                        return true;
                    }
                }

                int lastFrom = from;

            // With relationToGame "-1" and premoves turned off in MainActivity.mySettings, taps on
            // squares are ignored.
            if(BoardSquaresView.mygame.relationToGame.equals("-1")  && MainActivity.mySettings.preMove == false) {
                return true;
            }
            // First tap: detectSquareClicked gives a board index, a holdings code, or -1 for a
            // miss, which leaves nothing selected.
            if( self.from < 0 ) {
                    self.from = detectSquareClicked(tapPoint.x,tapPoint.y);

                    if((self.from >= 0 && self.from <= 63))
                    {
                        // With legality enforced in relation "1", a tap on a piece of the side not
                        // to move is rejected at once.
                        if( legalityEnforced() && checkIfImMovingMyOwnPiece(self.from) == false && BoardSquaresView.mygame.relationToGame.equals("1")) {
                            self.from = -1;
                            invalidate();
                            return true;
                        }
                    }
                    // Tapping the from square of a stored premove cancels the premove instead of
                    // starting a new selection.
                    if(BoardSquaresView.mygame.relationToGame.equals("-1") &&  (! BoardSquaresView.mygame.premoveMade.equals(""))) {
                        if(self.from == BoardSquaresView.mygame.premoveFrom) {
                            BoardSquaresView.mygame.premoveTo = -1;
                            BoardSquaresView.mygame.premoveFrom = -1;
                            self.from = -1;
                            BoardSquaresView.mygame.premoveMade = "";
                            invalidate();
                            return true;
                        }
                    }
                    // A tap on an empty square clears the selection. The board array is read when
                    // flipType is "0", and displayBoard when it is "1".
                    if( self.from < self.crazySquareOffset) {
                        if ((self.from >= 0) && ((BoardSquaresView.mygame.board[self.from] == 0 && BoardSquaresView.mygame.flipType.equals("0")) || (BoardSquaresView.mygame.displayBoard[self.from] == 0 && BoardSquaresView.mygame .flipType.equals("1")))) {
                            self.from = -1;
                        }
                    }
                    // An empty holdings box cannot be selected; code 103, for example, checks
                    // holdings[2].
                    if(self.from > self.crazySquareOffset) {
                            if ((BoardSquaresView.mygame.holdings[self.from - self.crazySquareOffset -  1] < 1 ) ) {

                            self.from = -1;
                        }
                    }

                } else {
                    // Second tap. A miss (-1) keeps from selected, so the user can tap again.
                    self.to = detectSquareClicked(tapPoint.x,tapPoint.y);
                    if(self.to > -1) {
                        // Tapping the selected square again cancels the selection and clears any
                        // premove text.
                        if( self.to == self.from) {
                            self.to = -1;
                            self.from = -1;
                            BoardSquaresView.mygame.premoveMade = "";
                            invalidate();
                            return true;
                        }

                        if( self.from < self.crazySquareOffset ) {
                            boolean promotion = false;

                            // A pawn code (1 or 7) on displayBoard at from, moving to row 0 or row
                            // 7, counts as a promotion whatever its color.
                            if( (self.to >= 56 || self.to <= 7) &&  self.from >= 0 && (BoardSquaresView.mygame.displayBoard[self.from] == 7 || BoardSquaresView.mygame.displayBoard[self.from] == 1)) {
                                promotion = true;
                            }

                            // The picker opens when autoQueen is off, and always for wild 17 and
                            // 26. from and to stay set so the picker's tap can send the move. With
                            // autoQueen on otherwise, the move goes without a promotion suffix.
                            if(promotion && (! self.mySettings.autoQueen || BoardSquaresView.mygame.wild == 17 || BoardSquaresView.mygame.wild == 26) ) {
                                self.promotionShowing = true;
                                invalidate();
                                return true;
                            }
                            //if moved piece to legal square
                            if(legalityEnforced() && checkLegality(self.from,self.to) == false) {
                                // A move that fails checkLegality plays the buzzer and clears the
                                // selection without sending.
                                MainActivity.playSound("buzzer");

                                self.to = -1;
                                self.from = -1;
                                invalidate();
                                return true;
                            }

                            //visual move before response from console
                            if( ! BoardSquaresView.mygame.relationToGame.equals("-1")) {
                                // In relation "1" the board array is updated at once, mirrored
                                // with 63 - index when flipped, and copied to displayBoard, so the
                                // move shows before any reply. Premoves in relation "-1" leave the
                                // board alone.
                                if(self.to >= 0 && self.from >= 0 && self.to <= 63 && self.from <= 63) {
                                    if (BoardSquaresView.mygame.relationToGame.equals("1")) {
                                        if (BoardSquaresView.mygame.flipType.equals("0")) {
                                            BoardSquaresView.mygame.board[self.to] = BoardSquaresView.mygame.board[self.from];
                                            BoardSquaresView.mygame.board[self.from] = 0;
                                        } else {
                                            BoardSquaresView.mygame.board[63 - self.to] = BoardSquaresView.mygame.board[63 - self.from];
                                            BoardSquaresView.mygame.board[63 - self.from] = 0;
                                        }
                                        BoardSquaresView.mygame.copyToDisplayBoard();
                                    }
                                }
                            }
                            sendMove(self.from, self.to, "");
                        } else if ( self.from >= self.crazySquareOffset) {
                            if(! BoardSquaresView.mygame.relationToGame.equals("-1")) {
                                // Holdings codes map to piece codes by skipping 6, the white king
                                // code. So offset + 1..5 give 1..5 and offset + 6..10 give 7..11.
                                // As for a move, a flipped view writes at 63 - index.
                                int p = self.from - self.crazySquareOffset;
                                if (p > 5)
                                    p++;
                                BoardSquaresView.mygame.board[BoardSquaresView.mygame.flipType.equals("0") ? self.to : 63 - self.to] = p;
                            }

                            sendMove(self.from,self.to,"");
                        }
                    // Any second tap that hit a square ends the selection, whether the move was
                    // sent above or not.
                    self.to = -1;
                    self.from = -1;
                    }
                }

        }
        invalidate();
        return true;
    }

    /**
     * Returns 1 to 4 for the arrow under the tap, or 0. arrowSize is two thirds of a square, e.g.
     * 60 for 90-pixel squares. The row spans from a third of arrowSize above getArrowHeight to
     * half of it below, here 20 above and 30 below. Arrow 1 accepts a full arrowSize either side
     * of its x, arrow 3 takes 0.7 of a square to the right, and the others arrowSize to the right.
     * Tests run in order, so an overlap goes to the lower number.
     */
    int detectArrowClicked(float x, float y) {
        int ret = 0;
        float arrowSize = self.squareX * 2/3;
        float height = getArrowHeight();
        if( y > height - (arrowSize / 3) && y < height + (arrowSize / 2)) {

                float width = getArrowWidth("1");
                if (x > width - (arrowSize) && x < width + (arrowSize)) {
                    ret = 1;
                    return ret;
                }

                width = getArrowWidth("2");
                if (x > width && x < width + (arrowSize)) {
                    ret = 2;
                    return ret;
                }

                width = getArrowWidth("3");
                if (x > width && x < width + (.7 * self.squareX)) {
                    ret = 3;
                    return ret;
                }

                width = getArrowWidth("4");
                if (x > width && x < width + (arrowSize)) {
                    ret = 4;
                    return ret;
                }

        }
        return ret;
    }
    /**
     * Board squares are tested first, with half-open bounds, and give row * 8 + column. Otherwise,
     * with wild 23, a tap in the holdings column gives crazySquareOffset + 1 to 10, and anything
     * else gives -1.
     */
    int detectSquareClicked(float x, float y)
    {
        int i,j;
        for (i = 0; i < 8; ++i)
            for (j = 0; j < 8; ++j)
                if (x >= self.boardX + self.boardXoffset + (j * self.squareX) && x < self.boardX + self.boardXoffset + ((j+1) * self.squareX))
                {
                    if (y >= self.boardY + (self.squareY * i) && y < self.boardY + (self.squareY * (i+1)))
                    {
                        return (i*8) + j;
                    }
                }


        if( mygame.wild == 23)
        {
            //holdings tap
            if(
            x >= self.boardX + self.boardXoffset + (self.squareX * 8) + self.crazyXOffset && x <= self.boardX + self.boardXoffset  + ((self.squareX) * 9))
            {
                if ((y >= self.boardY) && y <= self.boardY + self.squareY * 8)
                {
                    // box counts holdings boxes from the board top. Unflipped, the code is 10 -
                    // box, matching onDraw, where box j sits at row 9 - j and shows holdings[j]. y
                    // - boardY of 200 with crazyY 94 gives box 2, code 8, returned as 108.
                    // Flipped, the halves swap: box 6 gives 14 - 6 + 1 = 9, and box 0 gives 4 - 0
                    // + 1 = 5.
                    int box = (int)y - self.boardY;
                    box = box/ self.crazyY;
                    int holdingCode = 9 -  box;
                    // A tap within eight squares but below the tenth box gives a box above 9, a
                    // negative code and -1.
                    if(holdingCode < 0)
                        return -1;
                    if(holdingCode > 9)
                        return -1;
                    if(mygame.flipType.equals("1")) {
                        if( holdingCode < 5)
                            holdingCode = 14 - box;
                        else
                            holdingCode = 4 - box;

                        holdingCode = holdingCode + 1;
                        // When something is already selected, only the same box counts, and a
                        // second tap there cancels the drop selection. A holdings tap after a
                        // board selection returns -1.
                        if (self.from >= 0 && self.from - self.crazySquareOffset != holdingCode) {
                            return -1;
                        }
                        holdingCode = holdingCode + self.crazySquareOffset;
                    } else {
                        holdingCode = 10 - box;
                        if(self.from >= 0 && self.from - self.crazySquareOffset  != holdingCode) {
                            return -1;

                        }
                        holdingCode = holdingCode + self.crazySquareOffset;
                    }
                    return holdingCode;
                }
            }

        }
        return -1;
    }
    /**
     * Turns a selection into a command. In relation "-1" it stores the squares, in display order,
     * and the text as a premove instead of queuing it. Holdings codes are kept as they are; board
     * sources and the target are mirrored with 63 - index when flipped. setPrimary runs first, so
     * any primary command is queued before the move. The text is "$" under fics or "multi ", then
     * the two square names, then "=" and the piece letter when promoting.
     */
    void sendMove(int f,int t, String pawnPromo) {

        if (mygame.relationToGame.equals("-1")) {
            mygame.premoveFrom = f;
            mygame.premoveTo = t;

        }
        int lowLevelFrom = f;
        int lowLevelTo = t;

        if (mygame.flipType.equals("1")) {
            if (f < self.crazySquareOffset)
                lowLevelFrom = 63 - f;

            lowLevelTo = 63 - t;

        }
        setPrimary();
        String symbol = "$";
        if(mySettings.fics == false)
            symbol = "multi ";
        // getMoveFromSquare here is GameState's, called on mygame.
        String move = symbol + mygame.getMoveFromSquare(lowLevelFrom)+ mygame.getMoveFromSquare(lowLevelTo);
        if(!pawnPromo.equals(""))
            pawnPromo = "=" + pawnPromo;
        move = move + pawnPromo;

        if (mygame.relationToGame.equals("-1")) {
            mygame.premoveMade = move;
            return;
        }

        sendToICS(move);

    }

    /**
     * Reports by move-count parity whether the piece on from belongs to the side to move. The
     * count is moveTop, or scrollMoveTop while a PGN entry is scrolled back. Even needs a code of
     * 6 or less, which also lets an empty square pass; odd needs 7 or more on a board square.
     */
    boolean IMovedMyPiece(int from ) {
        int side;
        int moveTop = mygame.moveTop;
        if(mygame.moveTop > mygame.scrollMoveTop && (mygame.pgnEntry > -1))
            moveTop = mygame.scrollMoveTop;
        side = moveTop % 2;
        if( side == 0) {
            if(from < 0 || from > 63)
                return false;
            if( mygame.board[from] > 6)
                return false;
        }
        if( side == 1) {
            if (from >= 0 && from <= 63 && mygame.board[from] >= 7 ) {
            }
            else
                return false;
        }


        return true;
    }

    /**
     * Saves the player's remaining milliseconds in times[moveTop] and stops the timer. Remaining
     * time is runningClockMs less the time since currentClockStartMs. A player of Black gains
     * timeControl seconds, shown in Black's clock text, when moveTop + 1 is a multiple of twice
     * timeControlMoves, e.g. moveTop 79 with 40 moves per control.
     */
    void stopPlayerClock()  {

            double now = ((mygame.runningClockMs - (System.currentTimeMillis() - mygame.currentClockStartMs)) / 1000.0);
            now = now * 1000;

            if( mygame.playerColor.equals("Black") && (((mygame.moveTop + 1) % (mygame.timeControlMoves * 2)) == 0 ) ) {
                now += (mygame.timeControl * 1000 );
                mygame.blackClock = mygame.getClockFromSeconds("" + now/1000.0);
            }
            mygame.times[mygame.moveTop] = now;
            startStopClock("0");
    }

    /**
     * Starts the player's clock from the time saved for the previous move and restarts the timer.
     * White gains timeControl seconds whenever moveTop is a multiple of twice timeControlMoves,
     * including 0. Black at move 1 and White at move 2 start from a full timeControl instead.
     */
    void startPlayerClock(){
        int ctime = 0;
        if(mygame.moveTop > 0)
            ctime = (int) mygame.times[mygame.moveTop - 1];
        if( mygame.playerColor.equals("White") && mygame.moveTop % (mygame.timeControlMoves * 2) == 0) {
            ctime += mygame.timeControl * 1000;
        }
        if( mygame.playerColor.equals("Black") && mygame.moveTop == 1)
            ctime = mygame.timeControl * 1000;
        if( mygame.playerColor.equals("White") && mygame.moveTop == 2)
            ctime = mygame.timeControl * 1000;

        if(mygame.playerColor.equals("White"))
        mygame.runningClockUpdate("W", ""+ctime, "1" );
        else
            mygame.runningClockUpdate("B", ""+ctime, "1" );

        self.startStopClock("1");

    }

    /**
     * Does for the opponent's clock what stopPlayerClock does for the player's. The bonus goes to
     * Black's clock text when the player is White and moveTop is a multiple of twice
     * timeControlMoves.
     */
    void stopComputerClock() {

        double now = ((mygame.runningClockMs - (System.currentTimeMillis() - mygame.currentClockStartMs)) / 1000.0);
        now = now * 1000;

        int movetop = mygame.moveTop;
        if( mygame.playerColor.equals("White") && (( movetop % (mygame.timeControlMoves * 2)) == 0) ) {
            now += (mygame.timeControl * 1000 );
            mygame.blackClock = mygame.getClockFromSeconds("" + now/1000.0);
        }
        mygame.times[mygame.moveTop] = now;
        startStopClock("0");
    }
    /**
     * Starts the opponent's clock: a full timeControl at moves 1 and 2, the saved time of the
     * previous move later, and 0 at move 0. When the player is Black, the opponent gains the bonus
     * on multiples of twice timeControlMoves.
     */
    void startComputerClock(){
        int ctime = 0;
        if(mygame.moveTop == 1 || mygame.moveTop == 2)
            ctime = mygame.timeControl * 1000;
        else
        if(mygame.moveTop > 1)
            ctime = (int) mygame.times[mygame.moveTop - 1];

        int whichMove  = mygame.moveTop;
        if( mygame.playerColor.equals("Black") && (((whichMove) % (mygame.timeControlMoves * 2)) == 0 ) )
            ctime += mygame.timeControl * 1000;

        if(mygame.playerColor.equals("White"))
            mygame.runningClockUpdate("B", ""+ctime, "1" );
        else
            mygame.runningClockUpdate("W", ""+ctime, "1" );

        startStopClock("1");

    }

    /**
     * Drops moves past the shown position from both move lists, one entry per move from each, then
     * makes that position the latest. moveTop 10 with scrollMoveTop 6 removes 4 from the end of
     * each list.
     */
    void resetMoveLists() {
        for(int i = mygame.moveTop - 1; i >= mygame.scrollMoveTop; --i) {
            mygame.moveList.remove(mygame.moveList.size() - 1);
            mygame.reverseMoveList.remove(mygame.reverseMoveList.size() - 1);
        }
        mygame.moveTop = mygame.scrollMoveTop;

    }

    /**
     * Records a move made on this device. It truncates the lists if scrolled back and appends the
     * move, or a castle, to the move and reverse lists. Then it rebuilds the position, checks for
     * an ending, plays sounds and switches the clocks.
     */
    void sendMove(int f,int t, String pawnPromo, int castleDirection) {

        if( mygame.moveTop != mygame.scrollMoveTop)
            resetMoveLists();

        int lowLevelFrom = f;
        int lowLevelTo = t;
        boolean castling =false;

        //chess960 castle to square shift
        if(mygame.ratingType.equals("Chess960")) {
            // A castleDirection of 1 records "o-o" and 2 records "o-o-o". Otherwise, in Chess960,
            // a piece moving onto a piece of its own color castles when the target is a rook
            // square from castleRights. For White r1w gives "o-o-o" and r2w "o-o"; for Black r1b
            // gives "o-o" and r2b "o-o-o".
            if(castleDirection > 0) {
                if (castleDirection == 1) {

                    mygame.addMoveToMoveList("o-o");
                    mygame.addMoveToReverseMoveList("o-o");
                    castling = true;
                }
                else if (castleDirection == 2) {

                    mygame.addMoveToMoveList("o-o-o");
                    mygame.addMoveToReverseMoveList("o-o-o");
                    castling = true;
                }
            }
            else
            if(mygame.board[f] > 0 && mygame.board[f] < 7 && dontReloadMoves == false) {
                if(mygame.board[t] > 0 && mygame.board[t] < 7 ) {
                    if (t == mygame.castleRights.r1w) {

                        mygame.addMoveToMoveList("o-o-o");
                        mygame.addMoveToReverseMoveList("o-o-o");
                        castling = true;
                    }
                    if (t == mygame.castleRights.r2w) {

                        mygame.addMoveToMoveList("o-o");
                        mygame.addMoveToReverseMoveList("o-o");
                        castling = true;
                    }
                }
            } else
            if(mygame.board[f] > 6 && mygame.board[f] < 13 && dontReloadMoves == false) {
                if(mygame.board[t] > 6 && mygame.board[t] < 13 ) {
                    if (t == mygame.castleRights.r1b) {

                        mygame.addMoveToMoveList("o-o");
                        mygame.addMoveToReverseMoveList("o-o");
                        castling = true;
                    }
                    if (t == mygame.castleRights.r2b) {

                        mygame.addMoveToMoveList("o-o-o");
                        mygame.addMoveToReverseMoveList("o-o-o");
                        castling = true;
                    }
                }
            }
        }

        if( castling == false ) {

            // The move is the two square names with pawnPromo appended as given, without "=". The
            // reverse move names the mirrored squares (63 - index, e.g. 52 becomes 11). A wild 23
            // drop keeps its "X@" prefix in place of the mirrored source.
            String move = "" + mygame.getMoveFromSquare(lowLevelFrom) + mygame.getMoveFromSquare(lowLevelTo);
            move = move + pawnPromo;
            mygame.addMoveToMoveList("" + move);

            String reverseMove = "";
            if( mygame.wild == 23 && move.contains("@") )
            {
                if( move.length() > 2)
                    reverseMove = "" + move.substring(0,2);
            } else
                reverseMove = "" + mygame.getMoveFromSquare(63 - lowLevelFrom);
            reverseMove = reverseMove + mygame.getMoveFromSquare(63 - lowLevelTo);
            reverseMove = reverseMove + pawnPromo;
            mygame.addMoveToReverseMoveList(reverseMove);
        }

        if(!self.dontReloadMoves)
            mygame.reloadMovesFromMoveList();

        invalidate();

        //set result
        boolean iswon =false;
        // With enginePlay the result is judged with swapRoles false. Otherwise swapRoles is false
        // for White with an odd moveTop or Black with an even one, and true for the other two
        // cases.
        if(self.mySettings.enginePlay)
            iswon = checkResult(false);
        else {
            if (mygame.playerColor.equals("White") && mygame.moveTop % 2 == 1)
                iswon = checkResult(false);
            else if (mygame.playerColor.equals("White") && mygame.moveTop % 2 == 0)
                iswon = checkResult(true);
            else if (mygame.playerColor.equals("Black") && mygame.moveTop % 2 == 0)
                iswon = checkResult(false);
            else if (mygame.playerColor.equals("Black") && mygame.moveTop % 2 == 1)
                iswon = checkResult(true);
        }

        if( iswon )
            setResultCode();

        // The move sound plays only when checkResult(true) finds no ending. That extra call can
        // also write gameNumber when it does find one.
        if (self.mySettings.gameSounds)
        {
            if (iswon)
                self.playSound("gameend");
            else
            if( checkResult(true) == false )
                self.playSound("move");
        }

        // Engine games stop here unless the game ended. The clocks below are switched only for
        // timed games without the engine.
        if ( iswon == false && self.mySettings.enginePlay)
            return;

        // For White an odd moveList size, and for Black an even one, stops the player's clock and
        // starts the opponent's. White's first move, at moveTop 1, skips the stop. The other
        // parity stops the opponent's clock and starts the player's.
        if(iswon == false && self.mySettings.enginePlay == false && mygame.timedGame) {
            if (mygame.playerColor.equals("White"))   {
                    if (mygame.moveList.size() % 2 == 1) {
                       if (mygame.moveTop > 1)
                            self.stopPlayerClock();
                        self.startComputerClock();
                    } else {

                        self.stopComputerClock();
                        self.startPlayerClock();
                    }

                } else {
                    if (mygame.moveList.size() % 2 == 0) {
                        self.stopPlayerClock();
                        self.startComputerClock();
                    } else {

                        self.stopComputerClock();
                        self.startPlayerClock();
                    }

                }

        }

        //stop clocks when the game has ended
        if(iswon == true && self.mySettings.enginePlay == false && mygame.timedGame) {
            // Only the clock picked by the same parity is stopped.
            if (mygame.playerColor.equals("White"))   {
                if (mygame.moveList.size() % 2 == 1) {
                    self.stopPlayerClock();
                } else {

                    self.stopComputerClock();
                }

            } else {
                if (mygame.moveList.size() % 2 == 0) {
                    self.stopPlayerClock();
                } else {

                    self.stopComputerClock();
                }

            }
        }

        invalidate();
    }
    /**
     * Clears both engine texts when status is false or showThinking is off. Otherwise the line is
     * mirrored for a player of Black and for Giveaway, Atomic and Loser's. For Chess, Loser's and
     * Three Checks it is then rewritten by pgnWriter from a copy of the board, with color 1 for
     * White and 0 otherwise.
     */
    void setThinkingLines(boolean status, int scroll) {
        if( status == false || mygame.showThinking == false) {
            mygame.thinkingLine = "";
            mygame.thinkingScore = "";

        } else {

            if (mygame.playerColor.equals("Black") || mygame.ratingType.equals("Giveaway") || mygame.ratingType.equals("Atomic") || mygame.ratingType.equals("Loser's"))
                justifyThinkingLine();

            if (mygame.ratingType.equals("Chess") ||
                    mygame.ratingType.equals("Loser's") ||
                    mygame.ratingType.equals("Three Checks")) {
                //color 1 white 0 black
                pgnWriter writer = new pgnWriter();
                int color = 0;
                if (mygame.playerColor.equals("White"))
                    color = 1;
                int[] temps = new int[64];
                int l = 0;
                while (l < 64) {
                    temps[l] = mygame.board[l];
                    ++l;
                }
                mygame.thinkingLine = writer.getPgn(mygame.thinkingLine, color, temps, false);
            }
        }
    }

    //mirrors every move of the thinking line to the other side of the board
    void justifyThinkingLine() {
        // Splits the line on spaces, with the last character also closing a move. Tokens shorter
        // than four characters are dropped, and anything past the fourth character, such as a
        // promotion letter, is not kept. A drop keeps its "X@" source, and squares are mirrored
        // with 63 - index.
        String move = "";
        String result="";
        for(int i = 0; i < mygame.thinkingLine.length(); ++i)
        {
            if(mygame.thinkingLine.charAt(i) !=' ')
                move = move + mygame.thinkingLine.charAt(i);
            if(mygame.thinkingLine.charAt(i) ==' ' || (i == mygame.thinkingLine.length() - 1)) {
                if (move.length() >= 4) {
                    String from = move.substring(0, 2);
                    String to = move.substring(2, 4);

                    boolean isDrop = false;
                    if (from.contains("@"))
                        isDrop = true;
                    int fromSquare = mygame.getSquareFromMove(from);
                    int toSquare = mygame.getSquareFromMove(to);
                    String str = "";
                    if (isDrop)
                        str = "" + from;
                    else {
                        str = "" + mygame.getMoveFromSquare(63 - fromSquare);
                    }
                    str = str + mygame.getMoveFromSquare(63 - toSquare);
                    result = result + str + " ";
                }
                move = "";
            }
        }

        mygame.thinkingLine = result.trim();

    }

    /**
     * drawboards is flattened row by row, row ply starting at ply * 75. 2000 * 75 = 150000 fills the
     * array. The button stays disabled until the thinking lines are rebuilt.
     */
    void _getAThinkingPulsarMove(final Button b) {

            b.setEnabled(false);
            gettingAPulsarMove = true;

            int[] mDrawBoards = new int[150000];
            int ply = 0;
            while( ply < 2000)
            {
                int j = 0;
                while( j < 75)
                {
                    mDrawBoards[ply * 75 + j] = mygame.drawboards[ply][j];
                    ++j;
                }
                ++ply;
            }
            int rootPly = mygame.scrollMoveTop % 2;

            // Runs on the calling thread, so the button is enabled again before this returns.
            setThinkingLines(true,1);

            b.setEnabled(true);

            invalidate();

    }

    /**
     * Turns the ending text in gameNumber into resultCode. Any text ending in "Wins" maps by
     * moveTop parity: odd gives "0" and even "1", reversed for Loser's and Giveaway. Texts
     * starting with "Stalemate" or "Draw" give "2", and other texts leave resultCode as it was.
     */
    void setResultCode() {
        boolean lossBased = false;
        if (mygame.ratingType.equals("Loser's") || mygame.ratingType.equals("Giveaway"))
            lossBased = true;

        if (lossBased == false) {
            if (mygame.moveTop % 2 == 1 && mygame.gameNumber.endsWith("Wins"))
                mygame.resultCode = "0";
            if (mygame.moveTop % 2 == 0 && mygame.gameNumber.endsWith("Wins"))
                mygame.resultCode = "1";

        } else {
            if (mygame.moveTop % 2 == 1 && mygame.gameNumber.endsWith("Wins"))
                mygame.resultCode = "1";
            if (mygame.moveTop % 2 == 0 && mygame.gameNumber.endsWith("Wins"))
                mygame.resultCode = "0";
        }

        if (mygame.gameNumber.startsWith("Stalemate"))
            mygame.resultCode = "2";

        if (mygame.gameNumber.startsWith("Draw"))
            mygame.resultCode = "2";
    }
    /**
     * Appends the current board to positions at the next postop, in slots 1 to 64 of that row.
     * When the player is White the two colors trade codes, 1 to 6 with 7 to 12, so 5 becomes 11;
     * otherwise the codes are copied. A code above 12 leaves 0 in the slot.
     */
    void updatePulsarDrawBoards() {
        boolean iamwhite = mygame.playerColor.equals("White");
        int [] temps = new int[65];
        int slot = 0;
        int offset = 1;
        for(int i = 0; i < 64; ++i) {
            slot = i + offset;
            if (iamwhite) {
                if (mygame.board[i] == 0)
                temps[slot] = 0;
                else if (mygame.board[i] == 1)
                temps[slot] = 7;
                else if (mygame.board[i] == 2)
                temps[slot] = 8;
                else if (mygame.board[i] == 3)
                temps[slot] = 9;
                else if (mygame.board[i] == 4)
                temps[slot] = 10;
                else if (mygame.board[i] == 5)
                temps[slot] = 11;
                else if (mygame.board[i] == 6)
                temps[slot] = 12;
                else if (mygame.board[i] == 7)
                temps[slot] = 1;
                else if (mygame.board[i] == 8)
                temps[slot] = 2;
                else if (mygame.board[i] == 9)
                temps[slot] = 3;
                else if (mygame.board[i] == 10)
                temps[slot] = 4;
                else if (mygame.board[i] == 11)
                temps[slot] = 5;
                else if (mygame.board[i] == 12)
                temps[slot] = 6;
            } else {
                temps[slot] = mygame.board[i];
            }
        }
        mygame.postop++;
        for(int i = 1; i < 65; ++i)
            mygame.positions[mygame.postop][i] = temps[i];
    }
    /**
     * Judges the position, writes the ending text to gameNumber and returns true when the game is
     * over. With swapRoles false, a mate, a missing opposing king or three checks count for the
     * player and the mirror cases for the opponent; true swaps those outcomes. The opponent's win
     * text depends on enginePlay. Checks run by ratingType, with wild 23 only if no earlier
     * ratingType matched. Repetition and the fifty-move count come after any variant check that
     * did not end the game.
     */
    boolean checkResult(boolean swapRoles) {
        int kingstart = 6;
        if(swapRoles ==false) {
            if (mygame.ratingType.equals("Atomic")) {
                int whiteFound=0;
                int blackFound=0;
                for(int i=0; i <64; ++i) {
                    // Despite the names, whiteFound records the opponent's king (code 6 for a
                    // player of Black, 12 for White) and blackFound the player's own. A missing
                    // opponent king is the player's win.
                    if ((mygame.board[i] == kingstart && mygame.playerColor.equals("Black")) || (mygame.board[i] == 6 + kingstart && mygame.playerColor.equals("White")))
                        whiteFound = 1;
                    else
                    if ((mygame.board[i] == kingstart + 6 && mygame.playerColor.equals("Black")) || (mygame.board[i] ==  kingstart && mygame.playerColor.equals("White")))
                        blackFound = 1;
                }
                if(whiteFound==0) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                if(blackFound==0) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";

                    return true;
                }

            } else
            if (mygame.ratingType.equals("Three Checks")) {
                int result=checkLegalMovesResult();
                if(result == 1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                else
                if(result == 2) {

                    mygame.gameNumber = "Stalemate";
                    return true;
                } else
                if( mygame.whiteChecks == 3 && mygame.playerColor.equals("White") || mygame.blackChecks == 3 && mygame.playerColor.equals("Black")) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
            } else
            if (mygame.ratingType.equals("Loser's")) {
                //I need a piece
                int base = 0;
                int firsts = 0;
                if (mygame.playerColor.equals("Black"))
                    base = 6;
                // Loser's counts non-king pieces, codes base + 1 to base + 5. It counts the
                // player's own first (base 6 for Black), and none left is the player's win; then
                // it counts the opponent's. Mate or stalemate then goes to the opponent.
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 6))
                        firsts++;
                if(firsts==0)  {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                //they need a piece
                base = 0;
                int seconds = 0;
                if (mygame.playerColor.equals("White"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 6))
                        seconds++;
                if(seconds==0)  {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                //in check and no legal moves
                int result = checkLegalMovesResult();
                if(result==1||result==2) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }
            } else
            if (mygame.ratingType.equals("Giveaway")) {
                //I need a piece
                int base = 0;
                int firsts = 0;
                if (mygame.playerColor.equals("Black"))
                    base = 6;
                // Giveaway counts up to base + 6, so kings count as pieces. After the material
                // counts and an insufficient-material draw, having no generated move with both
                // squares set is the opponent's win.
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 7))
                        firsts++;
                if(firsts==0)  {
                    mygame.gameNumber = "Player Wins";

                    return true;
                }
                //they need a piece
                base = 0;
                int seconds = 0;
                if (mygame.playerColor.equals("White"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 7))
                        seconds++;
                if(seconds==0)  {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                //draw
                if(mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }
                //check for legal
                int count=0;
                for(int i=1; i <=mygame.genMovesTop;++i) {
                    if(mygame.genMovesFrom[i] != -1 && mygame.genMovesTo[i] != -1)
                        count++;
                }
                if(count==0)  {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }

            } else
            if(mygame.wild == 23) {
                int result=checkLegalMovesResult();
                if(result == 1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                else
                if(result == 2) {

                    mygame.gameNumber = "Stalemate";
                    return true;
                }
            } else
            if (mygame.ratingType.equals("Chess") ||mygame.ratingType.equals("Chess960")) {
                int result=checkLegalMovesResult();
                if(result == 1) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                else
                if(result == 2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }
                //draw material
                if(mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }

            }
            //draw repitition
            if(mygame.checkForRepDrawResult()) {
                mygame.gameNumber = "Draw/Rep";
                return true;
            }
            //50 move rule
            if(mygame.fiftyMoveCounter == 100) {
                // fiftyMoveCounter counts half-moves, and only the exact value 100 ends the game
                // as a draw.
                mygame.gameNumber = "Draw/50";
                return true;
            }
        } else {
            // Same checks with the sides traded. whiteFound now marks the player's own king, and
            // the Loser's and Giveaway counts start with the opponent's pieces. Mate or stalemate
            // in Loser's, and running out of moves in Giveaway, go to the player.
            if (mygame.ratingType.equals("Atomic")) {
                int whiteFound=0;
                int blackFound=0;
                for(int i=0; i <64; ++i) {
                    if ((mygame.board[i] == kingstart && mygame.playerColor.equals("White")) || (mygame.board[i] ==  kingstart+6 && mygame.playerColor.equals("Black")))
                        whiteFound = 1;
                    else
                    if ((mygame.board[i] == kingstart + 6 && mygame.playerColor.equals("White")) || (mygame.board[i] ==  kingstart && mygame.playerColor.equals("Black")))
                        blackFound = 1;
                }
                if(whiteFound==0) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }
                if(blackFound==0) {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }

            } else
            if (mygame.ratingType.equals("Three Checks")) {
                int result=checkLegalMovesResult();
                if(result == 1) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                else
                if(result == 2) {

                    mygame.gameNumber = "Stalemate";
                    return true;
                } else
                if( mygame.whiteChecks == 3 && mygame.playerColor.equals("Black") || mygame.blackChecks == 3 && mygame.playerColor.equals("White")) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";

                    return true;
                }


            } else
            if (mygame.ratingType.equals("Loser's")) {
                //I need a piece
                int base = 0;
                int firsts = 0;
                if (mygame.playerColor.equals("White"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 6))
                        firsts++;
                if(firsts==0) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;

                }
                //they need a piece
                base = 0;
                int seconds = 0;
                if (mygame.playerColor.equals("Black"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 6))
                        seconds++;
                if(seconds==0)  {
                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                int result = checkLegalMovesResult();
                if(result==1||result==2) {
                    mygame.gameNumber = "Player Wins";
                    return true;

                }
            } else
            if (mygame.ratingType.equals("Giveaway")) {
                //I need a piece
                int base = 0;
                int firsts = 0;
                if (mygame.playerColor.equals("White"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 7))
                        firsts++;
                if(firsts==0)  {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";
                    return true;
                }
                //they need a piece
                base = 0;
                int seconds = 0;
                if (mygame.playerColor.equals("Black"))
                    base = 6;
                for(int i = 0; i < 64; ++i)
                    if (mygame.board[i] > 0 && (mygame.board[i] > base && mygame.board[i] < base + 7))
                        seconds++;
                if(seconds==0)  {

                    mygame.gameNumber = "Player Wins";
                    return true;
                }
                //draw
                if(mygame.checkForInsufficientDraw()) {
                    mygame.gameNumber = "Draw/Material";
                    return true;
                }
                //check for legal
                int count=0;
                for(int i=1; i <=mygame.genMovesTop;++i) {
                    if(mygame.genMovesFrom[i] != -1 && mygame.genMovesTo[i] != -1)
                        count++;
                }
                if(count==0)   {

                    mygame.gameNumber = "Player Wins";
                    return true;
                }

            } else
            if(mygame.wild == 23) {
                int result=checkLegalMovesResult();
                if(result == 1) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";

                    return true;
                }
                else
                if(result == 2) {

                    mygame.gameNumber = "Stalemate";
                    return true;
                }
            }  else
            if (mygame.ratingType.equals("Chess") ||mygame.ratingType.equals("Chess960")) {

                int result=checkLegalMovesResult();
                if(result == 1) {
                    if (self.mySettings.enginePlay )
                        mygame.gameNumber = "Pulsar Wins";
                    else
                        mygame.gameNumber = "Player2 Wins";

                    return true;
                }
                else
                if(result == 2) {
                    mygame.gameNumber = "Stalemate";
                    return true;
                }
                //draw material
                if(mygame.checkForInsufficientDraw()) {


                    mygame.gameNumber = "Draw/Material";
                    return true;
                }
            }

            //draw repitition
            if(mygame.checkForRepDrawResult()) {
                mygame.gameNumber = "Draw/Rep";
                return true;
            }
            //50 move rule
            if(mygame.fiftyMoveCounter == 100) {

                mygame.gameNumber = "Draw/50";
                return true;
            }

        }
        return false;
    }
    /**
     * Returns 0 while any generated move has both squares set. Otherwise it finds the king of the
     * side to move by moveTop parity (6 for even, 12 for odd) and passes its index plus one to
     * GameState.incheck on a copy of the board. It returns 1 when incheck gives 1 and 2 otherwise,
     * which callers treat as mate and stalemate. No king found gives 0.
     */
    int checkLegalMovesResult() {

        for(int i=1; i <=mygame.genMovesTop;++i) {
            if(mygame.genMovesFrom[i] != -1 && mygame.genMovesTo[i] != -1)
                return 0;
        }
        int piece = 6;
        if(mygame.moveTop % 2==1)
            piece = 12;
        int king = -1;
        for(int t = 0; t < 64; ++t)
            if(mygame.board[t] == piece) {
                king = t + 1;
                break;
            }
        if(king == -1)
            return 0;
        int tempboard[] = new int[64];
        for(int i = 0; i < 64; ++i)
            tempboard[i] = mygame.board[i];
        if(GameState.incheck(king,tempboard,mygame.playerColor) == 1)
            return 1;
        return 2;

    }

    /**
     * "0" cancels the running timer; anything else replaces it with a new one. The old timer is
     * cancelled first, so it schedules no more ticks once the new one starts.
     */
    void startStopClock(String instruction) {
        if(instruction.equals("0")) {
            if(myTimer != null) {
                try {
                    myTimer.cancel();
                    myTimer.purge();

                } catch (Exception x) {
                }
            }

            return;
        }

        //make new timer
        if(myTimer != null) {
            try {
                myTimer.cancel();
                myTimer.purge();

            } catch (Exception x) {
            }
        }
        myTimer = new Timer();

        // schedule the timer to tick every 100ms, starting after 100ms
        myTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // The Timer runs on its own thread, so each tick moves to the UI thread through
                // MainActivity's activity before timerTicked touches the clocks and invalidates.
                MainActivity.getAppActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        timerTicked();
                    }
                });

            }
        }, 100, 100);
    }
    /**
     * Updates the text of the running clock, White's first, and redraws; nothing happens for
     * relationToGame "2" or "-3". Remaining seconds are runningClockMs / 1000 less the seconds
     * since currentClockStartMs, truncated to an int. 300000 ms with the clock started 12 seconds
     * ago gives about 288.
     */
    void timerTicked() {

            if (mygame.relationToGame.equals("2") || mygame.relationToGame.equals("-3")) {

                return;
            }

        if(mygame.whiteClockRunning) {
            try {
                int now = (int) ((mygame.runningClockMs / 1000.0f) - ((System.currentTimeMillis() / 1000) - mygame.currentClockStartMs / 1000.0));
                mygame.whiteClock = mygame.getClockFromSeconds("" + now);
            } catch(Exception x) {

            }
            invalidate();
        } else
        if(mygame.blackClockRunning) {

            try {
                int now = (int)((mygame.runningClockMs / 1000.0f) - ((System.currentTimeMillis()/1000) - mygame.currentClockStartMs/1000.0));
                mygame.blackClock= mygame.getClockFromSeconds("" + now);
            } catch(Exception x) {

            }
            invalidate();

        }

    }

    /**
     * Under fics, an empty move list in relation "-3" is not scrollable. Otherwise wild 0, 17, 25
     * and 26 allow local scrolling, and other values do not.
     */
    boolean isScrollBackVariant() {
        if (MainActivity.mySettings.fics == true) {
            if(mygame.moveList.size() < 1 && mygame.relationToGame.equals("-3")) {
                return false;
            }
        }




        if(mygame.wild == 0 || mygame.wild == 17  || mygame.wild == 25 || mygame.wild == 26 )
            return true;

        return false;
    }
    /**
     * "0" and "-2" count as observed; isSposition below is true only for "-3".
     */
    boolean isObservedGame() {
        if(mygame.relationToGame.equals("0") || mygame.relationToGame.equals("-2"))
            return true;

        return false;
    }
    boolean isSposition() {
        if(mygame.relationToGame.equals("-3"))
            return true;

        return false;
    }
    //echo game number in primary channel
    void setPrimary() {

        // Only relations "-2", "2", "-1", "1" and "0" go on. Under fics, "2", "-1" and "1" stop,
        // and so do guest or unknown users. The command text is recorded in lastPrimary before it
        // is queued.
        if(mygame.relationToGame.equals("-2") || mygame.relationToGame.equals("2")|| mygame.relationToGame.equals("-1")|| mygame.relationToGame.equals("1") || mygame.relationToGame.equals("0")) {
            if(mySettings.fics && (mygame.relationToGame.equals("2") || mygame.relationToGame.equals("-1")|| mygame.relationToGame.equals("1")))
                return;

            if(notICCGuest() == false)
                return;
        }
        else
            return;
        String symbol = "$";
        if(mySettings.fics == false)
            symbol = "multi ";
        String primary = symbol + "primary " + mygame.gameNumber;

        lastPrimary = ""+primary;
        sendToICS(primary);

    }

    /**
     * False when the settings or whoAmI are missing or empty, or when the name starts with "guest"
     * and a digit, e.g. "guest123". Names such as "guestX" or "Guest1" still give true, since
     * startsWith is case-sensitive.
     */
    boolean notICCGuest() {
        if( MainActivity.mySettings == null )
            return false;
        if( MainActivity.mySettings.whoAmI == null || MainActivity.mySettings.whoAmI.equals("") )
            return false;

        if( MainActivity.mySettings.whoAmI.startsWith("guest0") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest1") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest2") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest3") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest4") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest5") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest6") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest7") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest8") )
            return false;
        if( MainActivity.mySettings.whoAmI.startsWith("guest9") )
            return false;

        return true;
    }
    /**
     * Wraps the text in an OutputDataClass and adds it to sendQueueConsole; this method sends
     * nothing directly.
     */
    void sendToICS(String s) {
        OutputDataClass od = new OutputDataClass();
        od.sendData = s;
        sendQueueConsole.add(od);

    }

    //square index to algebraic name; negative values and holdings indexes give drop prefixes
    String getMoveFromSquare(int square) {
        // Negative codes -1 to -5 give the uppercase drop prefixes P, N, B, R and Q, and -7 to -11
        // the lowercase ones. Holdings codes offset + 1 to + 5 and + 6 to + 10 do the same, so box
        // 6 maps to "p@". Other negatives, and codes past offset + 10, give "".
        String file = "";
        if (square < 0) {
            if (square == -1)
                return "P@";
            if (square == -2)
                return "N@";
            if (square == -3)
                return "B@";
            if (square == -4)
                return "R@";
            if (square == -5)
                return "Q@";
            if (square == -7)
                return "p@";
            if (square == -8)
                return "n@";
            if (square == -9)
                return "b@";
            if (square == -10)
                return "r@";
            if (square == -11)
                return "q@";
            return "";
        }
        int offset = self.crazySquareOffset;
        if (square > offset) {
            if (square == offset + 1)
                return "P@";
            if (square == offset + 2)
                return "N@";
            if (square == offset + 3)
                return "B@";
            if (square == offset + 4)
                return "R@";
            if (square == offset + 5)
                return "Q@";
            if (square == offset + 6)
                return "p@";
            if (square == offset + 7)
                return "n@";
            if (square == offset + 8)
                return "b@";
            if (square == offset + 9)
                return "r@";
            if (square == offset + 10)
                return "q@";
            return "";
        }
        // Row 0 is rank 8, so 52 is row 6, column 4, or "e2". Indexes 64 to 100 pass every row
        // test and return the file letter alone.
        int row = square / 8;
        int column = square % 8;
        if (column == 0)
            file = "a";
        else if (column == 1)
            file = "b";
        else if (column == 2)
            file = "c";
        else if (column == 3)
            file = "d";
        else if (column == 4)
            file = "e";
        else if (column == 5)
            file = "f";
        else if (column == 6)
            file = "g";
        else if (column == 7)
            file = "h";
        if (row == 0)
            return file + "8";
        if (row == 1)
            return file + "7";
        if (row == 2)
            return file + "6";
        if (row == 3)
            return file + "5";
        if (row == 4)
            return file + "4";
        if (row == 5)
            return file + "3";
        if (row == 6)
            return file + "2";
        if (row == 7)
            return file + "1";
        return file;
    }

    boolean checkIfPsuedoLegal() {
        return true;
    }

    boolean checkIfPsuedoLegalFrom() {
        return false;
    }

    boolean isTall() {
        return true;
    }

    void playSound(String sound) {
    }
}
