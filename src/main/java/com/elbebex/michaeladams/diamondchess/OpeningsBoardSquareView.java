/*
 * Draws an interactive chessboard for an opening explorer, takes board taps to build moves, and
 * steps through the recorded move list with four arrow buttons. onDraw lays out the squares from
 * the canvas size, then draws the bottom bar and arrows, the square colors and tiles, the pieces
 * from mygame.displayBoard, the last-move and legal-target outlines, the Crazyhouse holdings
 * column and the promotion picker. Touches go to handleMoveTap, which keeps the first tap in from
 * and the second in to, checks them against the generated move list in mygame, and passes finished
 * moves to sendMove. sendMove appends the move to the forward and mirrored move lists, regenerates
 * moves and runs checkResult, which writes any result text into mygame.gameNumber. Drawing and
 * input share the layout fields set by setOffsets and the static bitmaps and settings held in
 * BoardSquaresView and MainActivity.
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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.solver.widgets.Rectangle;

import java.util.Timer;

/**
 * A board view bound to one OpeningsGameState2; nearly all game state is read from and written to
 * mygame, and this class keeps only the layout, the current selection and the scaled bitmaps.
 */
public class OpeningsBoardSquareView extends View {
	int maxColors = 3;
	/**
	 * Number of light and dark tile bitmaps that onDraw rescales to the square size on every draw.
	 */
	static int MAX_TILES = 4;
	/**
	 * Static, so a value set by the constructor or updateSettings is shared by every instance of
	 * this view.
	 */
	static int Pieces = 4;
	static int boardBackground = 1;
	static int tileType;
	static int OLIVE = 1;
	static int CHERRY = 2;
	static int BLUE = 3;
	static int GREEN = 4;
	static int TAN = 5;
	static int TAN2 = 6;
	static int GREEN2 = 7;
	static int MARBLE;
	int appearance = 0;
	int boardX, boardY, squareX, squareY;
	/**
	 * Selection codes: -1 means nothing selected, 0-63 is a board index, and crazySquareOffset + c
	 * (c from 1 to 10) is a Crazyhouse holdings candidate whose count is holdings[c - 1].
	 */
	int from = -1, to = -1;
	int coordinateDim;
	/**
	 * Selection codes above this value mark holdings candidates rather than board squares; board
	 * indexes never go above 63.
	 */
	int crazySquareOffset = 100;
	/**
	 * Horizontal inset of the holdings column and the height of one holdings slot, both set by
	 * setOffsets.
	 */
	int crazyXOffset;
	int crazyY;
	boolean embedded = false;
	boolean vertical = false;
	boolean promotionShowing = false;
	/**
	 * Refers to this same instance; members are reached through it throughout the class.
	 */
	OpeningsBoardSquareView self = this;
	/**
	 * Both values are 1, so every IDIOM == IPAD test takes its first branch (coordinateDim 30,
	 * examine offset 40).
	 */
	int IDIOM = 1;
	int IPAD = 1;
	boolean landscape;
	boolean portrait;
	float consoleX, consoleY;
	int consoleWidth, consoleHeight;
	int maxPieces = 6;
	int backgroundColor;
	Point dragPoint;
	private Paint mPaint = new Paint();
	private MediaPlayer mp = null;
	boolean playSound;
	/**
	 * Width factor of the arrow bitmaps; onDraw sets it to 0.9 and detectArrowClicked uses it so
	 * the tap area matches the drawn width.
	 */
	float arrowStretch = 1;
	OpeningsGameState2 mygame;
	/**
	 * Indexes 0 to 3 hold back-to-start, back-one, forward-one and forward-to-end; drawArrow(n)
	 * sits at getArrowWidth(n + 1) and detectArrowClicked reports n + 1 for it.
	 */
	Bitmap myarrows[] = new Bitmap[4];
	Bitmap mysizedarrows[] = new Bitmap[4];
	/**
	 * This instance's own settings object; showCoordinates, enginePlay, pulsarSounds and the
	 * holdings-column tile flag are read from it, while onDraw takes colors, tiles and the piece
	 * set from MainActivity.mySettings.
	 */
	OpeningsSharedSettings mySettings = new OpeningsSharedSettings();	
	Timer myTimer;
	int lightSquareColor, darkSquareColor;
	/**
	 * Set only while loadPgnGame replays moves, so that sendMove skips the reload and playSound
	 * stays silent.
	 */
	boolean dontReloadMoves = false;
	/**
	 * The full starting material for each side: 8 pawns + 2×3 + 2×3 + 2×5 + 9 = 39.
	 */
	String materialCountText = "39-39";

	/**
	 * Stores the display options, loads the four arrow bitmaps at their full size (onDraw scales
	 * them) and routes every touch to handleMoveTap.
	 */
	OpeningsBoardSquareView(Context context, OpeningsGameState2 ngame,
			int pieces, int tt, boolean ps) {
		super(context);

		Pieces = pieces;
		tileType = tt;
		playSound = ps;
		mygame = ngame;
		self.embedded = true;
		
		// ///////////////////////////////////////////////////////
		// LOAD THE NAVIGATION ARROWS
		// ///////////////////////////////////////////////////////
		myarrows[0] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_back_x2);
		myarrows[1] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_back);
		myarrows[2] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_forward);
		myarrows[3] = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.btn_forward_x2);
		// turn on touch response here to handle touch events for movement
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleMoveTap(v, event);
				// The value of handleMoveTap is dropped; returning false leaves the event to the
				// view's own onTouchEvent.
				return false;
			}
		});
	}

	/**
	 * Invalidates so that the next onDraw uses the new piece set, tile type and sound flag.
	 */
	void updateSettings(int pieces, int tt, boolean ps) {
		Pieces = pieces;
		tileType = tt;
		playSound = ps;
		invalidate();
	}

	/**
	 * This routine draws the legal to square highlights for the displayed
	 * board.
	 * 
	 * @param c
	 * @param paint
	 */
	void drawLegalToSquares(Canvas c, Paint paint) {
		// Nothing is outlined when no square is selected, or when from lies between 64 and
		// crazySquareOffset.
		int x, y;
		if (self.from < 0)
			return;
		if (self.from > 63 && self.from < crazySquareOffset)
			return;
		// ///////////////////////////////////////////////////
		// NOW SHOW TARGET SQUARES
		// ///////////////////////////////////////////////////
		for (int i = 1; i <= self.mygame.genMovesTop; i++) {
			// The test is the same for either player color, so every generated move that leaves
			// from gets an outline; genMoves is 1-based and runs up to genMovesTop inclusive.
			if ((self.mygame.playerColor.equals("White") && self.mygame.genMovesFrom[i] == self.from)
					|| (self.mygame.playerColor.equals("Black") && self.mygame.genMovesFrom[i] == self.from)) {

				// genMovesTo is a board index, so /8 gives the row and %8 the column; the call
				// below passes them as (column, row). Example: to = 12 gives row 1, column 4, and
				// a flipped board shows it at row 6, column 3.
				x = self.mygame.genMovesTo[i] / 8;
				y = self.mygame.genMovesTo[i] % 8;
				if (self.mygame.userFlip) {
					y = 7 - y;
					x = 7 - x;
				}
				// Board color type 2 uses a blue outline; every other type uses green.
				if(self.mySettings.boardColorType!=2)
					paint.setColor(Color.parseColor("#14D714"));
				else
					paint.setColor(Color.parseColor("#1450C8"));
					
				drawColoredLineAroundSquare(c, paint, y, x);
			}
		}
	}

	/**
	 * x is the screen column and y the screen row; the frame is drawn inside the square so it
	 * doesn't spill onto neighbors.
	 */
	void drawColoredLineAroundSquare(Canvas c, Paint paint, int x, int y) {
		// Each pass draws all four edges shifted 1 pixel further inward, giving a frame 4 pixels
		// thick.
		for (int i = 0; i < 4; i++) {
			c.drawLine(self.boardX + x * self.squareX, self.boardY + y
					* self.squareY + i, self.boardX + (x + 1) * self.squareX,
					self.boardY + self.squareY * y + i, paint);
			c.drawLine(self.boardX + x * self.squareX + i, self.boardY + y
					* self.squareY, self.boardX + self.squareX * x + i,
					self.boardY + self.squareY * (y + 1), paint);
			c.drawLine(self.boardX + (x + 1) * self.squareX - i, self.boardY + y
					* self.squareY, self.boardX + self.squareX * (x + 1) - i,
					self.boardY + self.squareY * (y + 1), paint);
			c.drawLine(self.boardX + x * self.squareX, self.boardY + (y + 1)
					* self.squareY - i, self.boardX + (x + 1) * self.squareX,
					self.boardY + (y + 1) * self.squareY - i, paint);

		}

	}

	/**
	 * Piece codes 1-5 count for White and 7-11 for Black, weighted 1, 3, 3, 5 and 9; the king
	 * codes 6 and 12 add nothing. Example: an untouched start position gives "39-39".
	 */
	void setMaterialCountLabelText() {
		int white = 0;
		int black = 0;
		for (int i = 0; i < 64; i++) {
			if (self.mygame.board[i] == 1)
				white++;
			if (self.mygame.board[i] == 2)
				white += 3;
			if (self.mygame.board[i] == 3)
				white += 3;
			if (self.mygame.board[i] == 4)
				white += 5;
			if (self.mygame.board[i] == 5)
				white += 9;
			if (self.mygame.board[i] == 7)
				black++;
			if (self.mygame.board[i] == 8)
				black += 3;
			if (self.mygame.board[i] == 9)
				black += 3;
			if (self.mygame.board[i] == 10)
				black += 5;
			if (self.mygame.board[i] == 11)
				black += 9;
		}
		materialCountText = "" + white + "-" + black;
	}
	/**
	 * This is the main Draw routine for the Chess Board
	 * 
	 * @param c
	 */
	
	@Override
	protected void onDraw(Canvas c) {
		// Every draw recomputes the layout and rescales all bitmaps, so a size or setting change
		// needs no extra step beyond invalidate().
		int x, y, index;
		super.onDraw(c);

		// The background is reapplied from the shared settings on each draw, either as one of two
		// image drawables or as a plain color.
		backgroundColor = MainActivity.mySettings.boardBackgroundColor;
		if (MainActivity.mySettings.useImageBackground == true) {
			if (MainActivity.mySettings.backgroundImageType == 0)
				this.setBackground(getResources().getDrawable(R.drawable.grain_pattern_2));
			else
				this.setBackground(getResources().getDrawable(R.drawable.wood_grain_2));
			
		} else {
			setBackgroundColor(backgroundColor);
		}
		
		Rectangle myRect;
		myRect = new Rectangle();
		
		// setOffsets below must run before any drawing, since every position comes from the
		// boardX, boardY and square sizes it sets.
		int viewWidth = c.getWidth(); // width of canvas
		int viewHeight = c.getHeight(); // Height of canvas

		// ///////////////////////////////////////////
		// SET THE OFFSETS HERE
		// ///////////////////////////////////////////
		setOffsets(viewWidth, viewHeight);
		if (self.mySettings != null) {
			self.lightSquareColor = MainActivity.mySettings.lightSquareColor;
			self.darkSquareColor = MainActivity.mySettings.darkSquareColor;
		}
		// Runs before the scaling loop below, which reads BoardSquaresView.mypieces for the
		// current pieceType.
		MainActivity.mySquares.fetchNeccesaryPieces();
		// The bottom bar, labels, arrows and coordinates are drawn first, so the board squares are
		// painted over anything that overlaps them.
		setControls(c, viewWidth, viewHeight);
		// pieceType is 1-based; each of the 12 pieces is scaled 2 pixels smaller than the square,
		// matching the 2-pixel inset in drawPiece.
		for(int i=0;i<12;i++){
			BoardSquaresView.mysizedpieces[MainActivity.mySettings.pieceType-1][i] = Bitmap.createScaledBitmap(
				BoardSquaresView.mypieces[MainActivity.mySettings.pieceType-1][i], squareX-2, squareY-2, false);
		}
		// Arrows take 0.9 of a square in width and 3/5 of a square in height.
		for(int i=0;i<4;i++) {
			float rescale = 0.9f;
			arrowStretch = rescale;
			mysizedarrows[i] = Bitmap.createScaledBitmap(myarrows[i], (int)(squareX*rescale), squareY*3/5, false);
		}
		// ///////////////////////////////////////////////////////
		// CREATE THE DISPLAYBOARD SIZED BITMAPS BASED ON THE
		// CURRENT SQUARE DIMENSIONS
		// ///////////////////////////////////////////////////////
		for (int i = 0; i < MAX_TILES; i++) {
			// The tiles are scaled to the full square so they can be drawn at the square's
			// top-left corner without clipping.
			BoardSquaresView.lightsizedbitmap[i] = Bitmap
					.createScaledBitmap(BoardSquaresView.lightbitmap[i], squareX, squareY,
							false);
			BoardSquaresView.darksizedbitmap[i] = Bitmap
					.createScaledBitmap(BoardSquaresView.darkbitmap[i], squareX, squareY,
							false);
		}

		// y is the screen row and x the screen column, so y*8+x is a display index; displayBoard
		// is indexed the same way.
		for (y = 0; y < 8; y++)
			for (x = 0; x < 8; x++) {
				myRect = new Rectangle();
					
				myRect.x = self.boardX + x * self.squareX;
				// squareX doubles as the height; setOffsets always gives squareX and squareY the
				// same value.
				myRect.y = self.boardY + y * self.squareX;
				myRect.width = self.squareX;
				myRect.height = self.squareX;


				// True means a dark square. Example: x = 0, y = 0 gives (0 + 1) % 2 = 1, so the
				// top-left square is light, while x = 1, y = 0 gives 2 % 2 = 0, dark.
				boolean square_color = (x + (y + 1) % 2) % 2 == 0;
				int squareColor = 0x000000;
				boolean flipType = self.mygame.userFlip;
				// from is a board index, so a flipped board shows it at 63 - from. With from = -1
				// this becomes 64 and a holdings code becomes negative, so neither matches a
				// square.
				if(y*8+x == (flipType ? 63 - self.from : self.from)) {
					mPaint.setColor(Color.parseColor("#C81D10"));					
				}
				else {
					if (square_color) {
						squareColor = self.darkSquareColor;
					} else {
						squareColor = self.lightSquareColor;
					}
					mPaint.setColor(squareColor);
				}
				mPaint.setStyle(Paint.Style.FILL);
				Rect rect = new Rect(myRect.x,myRect.y,myRect.x+myRect.width,myRect.y+myRect.height);
				// The selected square is always a solid red fill, even when board tiles are in
				// use.
				if (y*8+x == (flipType ? 63 - self.from : self.from) || !MainActivity.mySettings.useBoardTile)
					c.drawRect(rect, mPaint);
				else {
					if (square_color) c.drawBitmap(BoardSquaresView.darksizedbitmap[MainActivity.mySettings.boardTile], myRect.x,  myRect.y, null);
					else c.drawBitmap(BoardSquaresView.lightsizedbitmap[MainActivity.mySettings.boardTile],myRect.x,  myRect.y, null);
					
				}
				
				// Codes above 0 are pieces; drawPiece reads the bitmap at code - 1.
				if ((index = self.mygame.displayBoard[(y) * 8 + x]) > 0) {
					drawPiece(c, mPaint, myRect, index);
				}
				// //////////////////////////////////////////////
				// DRAW MOVE BOXES HERE
				// //////////////////////////////////////////////

				int from = self.mygame.lastFrom;
				// The last-move squares are board indexes and are mirrored as 63 - n when either
				// flip is on. A lastFrom or lastTo of -1 becomes 64 and so marks no square.
				int to = self.mygame.lastTo;
				if(self.mygame.flipType.equals("1") || self.mygame.userFlip) {
					from = 63-from;
					to = 63-to;
				}
				// The last move is outlined in red at the end of the list and in magenta while the
				// view is scrolled back.
				int moveColor = Color.parseColor("#D71414");
				if(mygame.scrollMoveTop!=mygame.moveTop)
					moveColor = Color.parseColor("#d714C8");
				
				if(y*8+x == from) {
					mPaint.setColor(moveColor);
					drawColoredLineAroundSquare(c, mPaint, x, y);
				}
				else if(y*8+x == to) {
					mPaint.setColor(moveColor);
					drawColoredLineAroundSquare(c, mPaint, x, y);
				}

			}
		// ///////////////////////////////////////////////////////////
		// //////////SHOW POSSIBLE LEGAL MOVE TO SQUARES HERE IF FROM
		// /// ALREADY SET
		// ///////////////////////////////////////////////////////////
		drawLegalToSquares(c, mPaint);
		// ///////////////////////////////////////////////////////////
		// DRAW CANDIDATE BOXES IF IN CRAZYHOUSE, EVEN IF MOVED FROM
		// BUT NOT TO
		// ///////////////////////////////////////////////////////////
		if (self.mygame.ratingType.equals("Crazyhouse")) {
			// Runs after drawLegalToSquares, so the holdings column is drawn over the move
			// outlines. Slot j is drawn (9 - j) slot heights below boardY, so slot 0 is the
			// lowest.
			int candidate = -1;
			
			int selectedSlot = -1;
			// ////////////////////////////////////////////////////////////
			// FIRST DRAW THE MOVED CANDIDATE OR NOT
			// /////////////////////////////////////////////////////////////
			for (int j = 0; j < 10; j++) {
				// This maps the selected drop candidate back to its slot j. In the flipped layout
				// detectSquareClicked returns offset + 1 + j, so 103 gives candidate 3 and slot 2.
				// Unflipped, slots 0-4 give candidate 6-10 and slots 5-9 give candidate 1-5.
				if (self.from > self.crazySquareOffset) {
					candidate = self.from - self.crazySquareOffset;
					if (!self.mygame.flipType.equals("1"))
						selectedSlot = candidate > 5 ? candidate - 6 : candidate + 4;
					else
						selectedSlot = candidate - 1;
				}
				// The selected candidate's slot is filled red; the other slots alternate dark on
				// even j and light on odd j.
				if (j == selectedSlot) {
					mPaint.setColor(Color.parseColor("#C81D10"));
				} else {

					if (j % 2 == 0)
						mPaint.setColor(self.darkSquareColor);
					else
						mPaint.setColor(self.lightSquareColor);
				}
				// Each slot is crazyY tall, and ten slots cover 0.9 of the board height because
				// setOffsets makes crazyY one tenth of 90% of the board size.
				Rect s = new Rect(
						self.boardX + 8 * self.squareX + crazyXOffset,
						self.boardY + (9-j) * self.crazyY,
						self.boardX + 9 * self.squareX + crazyXOffset,
						self.boardY + (9-j) * self.crazyY + self.crazyY);

				myRect = new Rectangle();
				myRect.x = self.boardX + 8 * self.squareX + self.crazyXOffset;
				// The piece rectangle sits 0.2 of a slot higher than the slot's fill rectangle,
				// and the tile bitmaps are drawn from the same corner.
				myRect.y = self.boardY + (9-j) * self.crazyY - (int)(self.crazyY*0.2f);
				myRect.width = self.squareX - self.crazyXOffset;
				myRect.height = self.crazyY - (int)(self.crazyY*2.0f/3.0f);
				 // The selected slot always gets a solid fill, just as the selected board square
				 // does.
				 if(!mySettings.useBoardTile ||  j == selectedSlot)
					 c.drawRect(s, mPaint);
				 else {
				 	if(j%2==0)
						 c.drawBitmap(BoardSquaresView.darksizedbitmap[mySettings.boardTile], myRect.x,  myRect.y, null);
					else
						 c.drawBitmap(BoardSquaresView.lightsizedbitmap[mySettings.boardTile],myRect.x,  myRect.y, null);
				 }

				// With flipType "1", slot j shows holdings[j]. Holdings 0-4 are drawn as codes 1-5
				// and holdings 5-9 as codes 7-11, so king codes never appear here.
				if (self.mygame.flipType.equals("1")) {
					if (self.mygame.holdings[j] > 0) {
						int ind = j;
						if (ind > 4)
							ind = ind + 2;
						else
							ind = ind + 1;
						drawPiece(c, mPaint, myRect, ind);

						// A count is printed only when more than one piece of the kind is held.
						if (self.mygame.holdings[j] > 1)
							drawPlunkCount(c, "" + self.mygame.holdings[j],
									myRect.x, (int) (myRect.y + 0.2 * self.crazyY));

					}
				} else {
					// Otherwise the two halves swap: slot j shows holdings[j + 5] for j < 5 and
					// holdings[j - 5] after that. Example: slot 0 at the bottom shows holdings[5],
					// drawn as code 7.
					int index4 = j - 5;
					if (j < 5)
						index4 = j + 5;
					if (self.mygame.holdings[index4] > 0) {
						int ind = index4;
						if (ind > 4)
							ind = ind + 2;
						else
							ind = ind + 1;
						drawPiece(c, mPaint, myRect, ind);
						if (self.mygame.holdings[index4] > 1)
							drawPlunkCount(c, "" + self.mygame.holdings[index4],
									myRect.x, (int) (myRect.y + 0.2 * self.crazyY));

					}
				}
			}

		}

		// Drawn last so the picker covers the board.
		if (promotionShowing)
			drawPromotionView(c);
	}

	/**
	 * i selects the arrow bitmap, and y is the row line from getArrowHeight; the bitmap is drawn a
	 * third of a square above it.
	 */
	void drawArrow(int i,float x, float y, Canvas c) {
		Paint paint = new Paint();
		// col marks a black background, where the arrows are drawn more opaque
		int col = 0;
		// Compared against opaque black, the only background that gets the stronger alpha levels.
		if(backgroundColor ==Color.parseColor("#000000") )
			col = 4;
		else
			col = 0;
		
		try {

			paint.setAlpha(80);
			if (col == 4)
				paint.setAlpha(250);
			// Back arrows fade when scrollMoveTop is below 1 (already at the start); forward
			// arrows fade when scrollMoveTop equals moveTop (already at the end).
			if(i==0||i==1) {
				if(mygame.scrollMoveTop<1) {					
					if (col == 4) {
						paint.setAlpha(140);
					} else {
						paint.setAlpha(30);
					}
				}
			}
			else if(i==2||i==3){
				if(mygame.scrollMoveTop==self.mygame.moveTop) {
					if (col == 4) {					
						paint.setAlpha(140);
					} else paint.setAlpha(30);
				}
			}

			c.drawBitmap(mysizedarrows[i], x, y - squareY/3, paint);

		} catch (Exception e) {
			// Any failure, such as a missing scaled bitmap, prints a fixed text on the canvas
			// instead of throwing out of onDraw.
			c.drawText("exception ", 250, 40, mPaint);
		}
	}

	/**
	 * This routine faciltates the drawing of a piece on the board
	 * 
	 * @param c
	 * @param paint
	 * @param r
	 * @param index
	 */
	void drawPiece(Canvas c, Paint paint, Rectangle r, int index) {

		// index is a 1-based piece code, mapped to column index - 1 of the scaled set for the
		// current piece type; the +2 inset centers the bitmap, which is scaled 2 pixels smaller
		// than a square.
		try {
			c.drawBitmap(BoardSquaresView.mysizedpieces[MainActivity.mySettings.pieceType-1][index - 1], r.x+2, r.y+2,
					null);

		} catch (Exception e) {
			c.drawText("exception ", 250, 40, mPaint);
		}

	}

	/**
	 * This routine shows a promotion view for a piece moving on the last rank
	 * 
	 * @param c
	 */
	void drawPromotionView(Canvas c) {
		// Pieces from + 1 through to are offered: codes 2-5 normally, and 2-6 in Giveaway, where
		// to becomes 5 and the king is added.
		int from = 1, to = 4; // pieces 2 up to and including to
		Paint paint = new Paint();
		Rectangle fr;
		int offs = 0;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#FFFFFF"));
		// A white band covering board rows 1 and 2 forms the picker background.
		Rect r = new Rect();
		r.top = this.boardY + this.squareX;
		r.bottom = this.boardY + this.squareX * 3;
		r.right = this.boardX + this.squareX * 8;
		r.left = this.boardX+0;
		c.drawRect(r, paint);
		if ("Giveaway".equals(self.mygame.ratingType))
			to = 5;
		// The side that promotes is taken from the earlier of moveTop and scrollMoveTop; an odd
		// count adds 6 to each code, so Black's pieces (7 and up) are shown.
		int ci = self.mygame.moveTop;
		if(ci>self.mygame.scrollMoveTop)
			ci = self.mygame.scrollMoveTop;
		
		if (ci % 2 == 1)
			offs = 1;
		
		// Pieces run from the highest code on the left down to code 2 on the right. Example with
		// to = 4: i = 5 is drawn at x = 2 squares and i = 2 at x = 5 squares.
		for (int i = to + 1; i > from; i--) {

			fr = new Rectangle();
			// The x position isn't offset by boardX; getPromotionPieceClicked uses the same
			// formula, so drawing and hit testing still agree.
			fr.x = this.squareX * 2 + this.squareX * (to - i + 1);
			fr.y = self.boardY + (int) (this.squareX * 1.5);

			fr.width = (int) (this.squareX * 0.9);
			fr.height = (int) (this.squareX * 0.9);

			drawPiece(c, paint, fr, 6 * offs + i);
		}

	}

	/**
	 * Returns the piece code from 2 to 5 (6 in Giveaway) under the tap, or -1; handleMoveTap maps
	 * 6, 5, 4, 3 and 2 to K, Q, R, B and N.
	 */
	int getPromotionPieceClicked(int x, int y) {
		int to = 4;
		Rectangle fr;

		if ("Giveaway".equals(self.mygame.ratingType))
			to = 5;

		for (int i = to + 1; i > 1; i--) {

			fr = new Rectangle();
			fr.x = this.squareX * 2 + this.squareX * (to - i + 1);
			fr.y = self.boardY + (int) (this.squareX * 1.5);

			fr.width = (int) (this.squareX * 0.9);
			fr.height = (int) (this.squareX * 0.9);

			// Strict comparisons, so a tap exactly on a cell edge doesn't count.
			if ((x > fr.x && x < fr.x + fr.width)
					&& (y > fr.y && y < fr.y + fr.height))
				return i;

		}

		return -1;
	}

	/**
	 * Returns 40 while examining (the IPAD value here) and 0 otherwise.
	 */
	int getExamineOffset() {
		int offset = 0;

		if (self.mygame.iamexamining) {
			if (IDIOM == IPAD)
				offset = 40;
			else
				offset = 25;

		}
		return offset;
	}

	/**
	 * This routine sets the boardX, boardY, squareX and squareY values
	 * 
	 * @param viewWidth
	 * @param viewHeight
	 */
	void setOffsets(int viewWidth, int viewHeight) {
		// Example: a view of 720×1000 gives dim = 100×8 = 800, capped at 720, so squareX = 90;
		// boardX = 0 is below 45, so dim becomes 675, squareX 84 and boardX = 720 - 672 - 4 = 44;
		// boardY = 100×3/5 = 60 and crazyY = (675×9/10)/10 = 60.
		int dim = 0;

		self.coordinateDim = 20;

		if (IDIOM == IPAD)
			self.coordinateDim = 30;

		// The board is sized to 8/10 of the view height, leaving room above and below for the
		// labels and the arrow row, and is capped at the view width.
		dim = viewHeight / 10;
		dim = dim * 8;

		if (dim > viewWidth) {
			dim = viewWidth;
		}

		self.squareX = dim / 8;
		self.squareY = dim / 8;
		self.boardX = (viewWidth - (self.squareX * 8)) / 2;
		// When the side margin is under half a square, the board shrinks by half a square and is
		// pushed to the right edge with a 4-pixel gap, which leaves room on the left for the rank
		// numbers.
		if (self.boardX < self.squareX / 2) {
			dim = dim - self.squareX / 2;
			self.squareX = dim / 8;
			self.squareY = dim / 8;
			self.boardX = viewWidth - self.squareX * 8 - 4;
		}

		// The board starts 3/5 of a tenth of the view height from the top.
		self.boardY = viewHeight / 10;
		self.boardY = self.boardY * 3 / 5;

		self.crazyY = ((dim * 9) / 10) / 10;
		self.crazyXOffset = 5;

		// //////////////////////////////////////////////////////////////////////////////
		// IF THE SCREEN ORIENTATION DOES NOT MATCH THE VIEW, RE-INITIALIZE THE BOARD
		// ///////////////////////////////////////////////////////////////////////////////
		int width =  OpeningsView.getScreenWidth();
		// orient is true when the screen is taller than it is wide; a mismatch with the stored
		// OpeningsView size means the board was set up for the other orientation.
		int height = OpeningsView.getScreenHeight();
		boolean orient = true;
		if(width>=height) {
			orient = false;
		}
	
		if((orient&&OpeningsView.myWidth>OpeningsView.myHeight) || (!orient&&OpeningsView.myHeight>OpeningsView.myWidth)) {
			// initialize is posted to the main looper so it runs after this draw, not inside it;
			// it is posted again on every draw while the mismatch lasts, and any exception it
			// throws is ignored.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable(){
				@Override
				public void run(){
					try {
						OpeningsView.myBoard.initialize();
					} catch (Exception e) {
					}
				}
			});
			
		}


	}

	void setConsoleBounds(int viewWidth, int viewHeight) {

		// Console bounds are set only for a view at least as wide as it is tall.
		if (viewWidth < viewHeight)
			return;
		setOffsets(viewWidth, viewHeight);
		int examineOffset = getExamineOffset();
		if (!OpeningsView.portorait) {
			self.consoleY = 200;
			self.consoleX = self.boardX + 8 * self.squareX + 5;

			// In Crazyhouse the console starts one square further right, beyond the holdings
			// column.
			if (self.mygame.ratingType.equals("Crazyhouse"))
				self.consoleX = self.boardX + 9 * self.squareX + 5;
			self.consoleWidth = (int) (viewWidth - self.consoleX - 10);
			self.consoleHeight = self.squareY * 3;

		}
	}


	/**
	 * The count is drawn at the left of the holdings column, 0.8 of a square below y, in text 0.4
	 * of a square tall.
	 */
	void drawPlunkCount(Canvas c,String plunk, int x, int y) {
		Paint paint = new Paint();
		paint.setTextSize(this.squareX*0.4f);
		paint.setColor(Color.BLACK);
		c.drawText(plunk, this.boardX+8*this.squareX+(int)(this.squareX*0.05), y+ (int)(squareX*0.8),paint);

	}

	void setTopLabelRectsOnIpad() {
	}

	boolean isTall() {
		return true;
	}

	
	void setupNameLabels() {
		
	}
	/**
	 * vertical is set when the canvas is taller than wide, but reset to false below whenever
	 * portrait is false.
	 */
	void setControls(Canvas c, int width, int height) {
		
		if(height>width)
			self.vertical = true;
		// The material label's text size follows the square size, one third of a square in pixels.
		self.mygame.materialLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.squareY/3);

		Rectangle myRect = new Rectangle();
		Paint paint = new Paint();

		// Text is white on a black background and black on any other.
		int color = 0;
		if (backgroundColor == Color.parseColor("#000000"))
			color = Color.parseColor("#FFFFFF");
		else
			color = Color.parseColor("#000000");
		paint.setColor(color);
		paint.setTextSize(this.squareX * 0.3f);

		Paint itemPaint = new Paint();
		itemPaint.setColor(Color.parseColor("#AAAAAA"));

		// A grey bar 3/5 of a square tall runs along the bottom edge of the canvas.
		int top = height - this.squareY * 3 / 5;
		
		Rect r = new Rect();
		r.top = top;
		r.bottom = height;
		r.right = width;
		r.left = 0;
		int bottomRectWidth = this.squareY*3/5;
		myRect.x = 0;
		myRect.y = height - this.squareY / 2;
		myRect.width = width;
		myRect.height = bottomRectWidth;
		
		c.drawRect(r, itemPaint);
		if(self.portrait==false) {
		    self.vertical = false;
		    int xp = self.boardX;

		    float yTop = height - (float)(this.squareY*0.2);

		    // gameNumber carries result text such as "Player Wins" from checkResult and takes
		    // priority; otherwise the opening code is shown, prefixed by the pgn listing when a
		    // pgn game is selected (pgnEntry is not -1).
		    if(self.mygame.pgnEntry==-1) {
		    	if(!self.mygame.gameNumber.equals("")) {
				    c.drawText(self.mygame.gameNumber, xp, yTop, paint);
				}
				else	    	  
		    		c.drawText(self.mygame.myOpeningCode, xp, yTop, paint);
		    }
		    else {
		    	String s = self.mygame.pgnListing+"";
		    	s = s + "  ";
		    	s = s + self.mygame.myOpeningCode;
			    	  
		    	if(!self.mygame.gameNumber.equals("")) {
					    c.drawText(self.mygame.gameNumber, xp, yTop, paint);
					}
					else	    	  
			    		c.drawText(s, xp, yTop, paint);
		    }
		}
		paint.setTextSize(this.squareX * 0.4f);
		// The navigation arrows are drawn and tappable only while examining.
		if(self.mygame.iamexamining) {
			float top3=getArrowHeight();
			drawArrow(0,getArrowWidth("1"),top3,c);
			drawArrow(1,getArrowWidth("2"),top3,c);
			drawArrow(2,getArrowWidth("3"),top3,c);
			drawArrow(3,getArrowWidth("4"),top3,c);
		}
		paint.setTextSize(this.squareX * 0.35f);
		String lastMove = "";
		// "none" marks that there is no last move, and then nothing is printed.
		if(!self.mygame.lastMove.equals("none"))
			lastMove = " "+self.mygame.lastMove;
		c.drawText(lastMove,this.boardX,getArrowHeight()+this.squareY/6, paint);

		// //////////////////////////////////////////////////////////////////////////////////
		// DO I NEED TO DRAW OUT THE RANK AND FILE ON OUTSIDE OF BOARD?
		// ///////////////////////////////////////////////////////////////////////////////
		if (self.mySettings.showCoordinates){
			// Ranks run 8 to 1 down the left edge unless userFlip is on, which reverses them, and
			// each is drawn 0.3 of a square left of the board.
			paint.setTextSize(squareX*0.25f);
			for (int m = 0; m < 8; m++) {
				String h = "" + (m + 1);
				if(!self.mygame.userFlip)
				  h = "" + (8 - m);
				c.drawText(h, this.boardX-(int)(this.squareX*0.3), this.boardY + m
						* this.squareY+this.squareX/6, paint);
			}

			for (int ii = 0; ii < 8; ii++) {
				String a = "" + (ii+1);
				// Files a to h run along the bottom at 8.2 squares below boardY, reversed when
				// userFlip is on.
				if(self.mygame.userFlip)
				  a = "" + (8 - ii);
				a = getRowLetter(a);
				c.drawText(a, this.boardX + ii * this.squareX + this.squareX/4,
						this.boardY + (int)((float)this.squareY*8.2), paint);

			}
		}

	}

	/**
	 * Maps "1" to "8" onto files a to h; any other string also yields "h".
	 */
	String getRowLetter(String s) {
		if (s.equals("1"))
			return "a";
		if (s.equals("2"))
			return "b";
		if (s.equals("3"))
			return "c";
		if (s.equals("4"))
			return "d";
		if (s.equals("5"))
			return "e";
		if (s.equals("6"))
			return "f";
		if (s.equals("7"))
			return "g";
		return "h";
	}

	/**
	 * With coordinates shown the arrow row moves to 8.5 squares below boardY, clear of the file
	 * letters at 8.2; otherwise it sits at 8.3.
	 */
	float getArrowHeight() {
		float top=0;
		if(self.mySettings.showCoordinates)
			top = (float)(this.boardY+this.squareY*8.5);
		else
			top = (float)(this.boardY+this.squareY*8.3);
	    return top;
	}
	/**
	 * Keys "1" to "4" give left edges 1.9, 3.1, 4.0 and 5.2 squares right of boardX. Example:
	 * boardX 44 and squareX 84 put arrow "2" at 44 + 260.4 = 304.4. Any other key returns 0.
	 */
	float getArrowWidth(String w) {
		float left = 0;
			
		if (w.equals("1")) {
			left = (float)(self.boardX+this.squareX*1.9);
		} else if (w.equals("2")) {
			left = (float)(self.boardX+this.squareX*3.1);
		} else if (w.equals("3")) {
			left = (float)(self.boardX+this.squareX*4.0);
		} else if (w.equals("4")) {
			left = (float)(self.boardX + this.squareX*5.2);
		} else if (w.equals("1")) {
			left = self.consoleX+50;
		}
		 else if (w.equals("2")) {
			left =  self.consoleX + self.consoleWidth/2 - 50;

		} else if (w.equals("3")) {
			left =  self.consoleX + self.consoleWidth/2 + 10;

		} else if (w.equals("4")) {
			left = self.consoleX + self.consoleWidth - 100;

		}
		return left;
	}

	/**
	 * This routine handles taps on the board, the promotion view and the
	 * navigation arrows
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	boolean handleMoveTap(View v, MotionEvent event) {

		// Only ACTION_DOWN is handled; every other action returns false untouched.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			Point m = new Point();
			m.x = (int) event.getX();
			m.y = (int) event.getY();
			// ////////////////////////////////////////////////////
			// FIRST RESPOND TO PROMOTION PIECE BEING CLICKED
			// ////////////////////////////////////////////////////
			if (self.promotionShowing) {
				// While the picker is open, a tap outside its pieces is consumed and changes
				// nothing, so the picker stays up until a piece is chosen.
				int kind = getPromotionPieceClicked(m.x, m.y);
				if (kind == -1)
					return true;
				// Q is the fallback letter when none of the listed codes match.
				String promo = "Q";

				if(kind==6)
					promo = "K";
				else if (kind == 5)
					promo = "Q";
				
				else if (kind == 4)
					promo = "R";
				else if (kind == 3)
					promo = "B";
				else if (kind == 2)
					promo = "N";
				sendMove(self.from, self.to, promo);
				self.to = -1;
				self.from = -1;
				self.promotionShowing = false;
				invalidate();
				return true;
			}
			// Arrow taps are checked before board taps, so a tap in the arrow row never selects a
			// square.
			if (self.mygame.iamexamining) {
				int arrow = detectArrowClicked(m.x, m.y);
				if (arrow > 0) {
					// //////////////////////////////////////////////////////////////
					// ARROWS SCROLL THROUGH THE MOVE LIST WITHOUT MODIFYING IT
					// /////////////////////////////////////////////////////////////
					if (arrow == 1) {

						// Back to the start: clears the selection, the result or game text, the
						// opening code and the last-move markers, then rebuilds the position and
						// the opening for key 0.
						self.to = -1;
						self.from = -1;
						self.mygame.scrollMoveTop = 0;
						self.mygame.gameNumber = "";
						self.mygame.myOpeningCode = "";
						self.mygame.lastTo = -1;
						self.mygame.lastFrom = -1;
						self.mygame.reloadMovesFromMoveList();
						self.mygame.populateOpening(self.mygame.getKey(0));
						self.mygame.fetchMoves();
						invalidate();
						
					}
					// Back one move, never below 0; reaching 0 also clears the last-move markers,
					// since no move precedes the start.
					if (arrow == 2) {// ////////////////////////////////// BACK ONE
						self.to = -1;
						self.from = -1;
						if(self.mygame.scrollMoveTop>0)
							self.mygame.scrollMoveTop--;
						else
							self.mygame.scrollMoveTop = 0;
						self.mygame.gameNumber = "";
						if(self.mygame.scrollMoveTop==0) {
							
							self.mygame.lastTo = -1;
							self.mygame.lastFrom = -1;
						}
						
						self.mygame.reloadMovesFromMoveList();
						self.mygame.populateOpening(self.mygame.getKey(self.mygame.scrollMoveTop));
						
						self.mygame.fetchMoves();
						invalidate();
					}
					// Forward one move, never past moveTop; gameNumber and the opening text are
					// left as they are.
					if (arrow == 3) {// ////////////////////////////////// FORWARD ONE
						self.to = -1;
						self.from = -1;
						if(self.mygame.scrollMoveTop<self.mygame.moveTop)
							self.mygame.scrollMoveTop++;
						self.mygame.reloadMovesFromMoveList();
						
						self.mygame.fetchMoves();
						invalidate();
					}
					
					if (arrow == 4) {// ////////////////////////////////// FORWARD TO END
						self.to = -1;
						self.from = -1;
						self.mygame.scrollMoveTop = self.mygame.moveTop;
						self.mygame.reloadMovesFromMoveList();
						
						self.mygame.fetchMoves();
						invalidate();
					}
					// Every arrow tap is consumed here, including one that changes nothing at
					// either end of the list.
					return true;
				}
			}
			//////////////////////////////////////////////////////////////
			// IF A GAME IS IN PROGRESS, THIS MEANS WE SHOULD IGNORE TOUCHES
			///////////////////////////////////////////////////////////////
			if(ICSBoard.amPlayingAnyGame()) 
				return true;

			// A non-empty gameNumber, which checkResult fills with result text, blocks further
			// moves until the back arrows clear it.
			if (!self.mygame.gameNumber.equals(""))
				return true;
			
			// First tap. An empty square, a piece of the side not to move, or a holdings slot with
			// no pieces resets from to -1, as does a from with no generated move.
			if (self.from < 0) {
				self.from = detectSquareClicked(m.x, m.y);
				// A missed tap leaves from at -1, which IMovedMyPiece rejects, so it stays -1.
				if(self.from <self.crazySquareOffset) {
					if(self.from>-1&&self.from<64) {
						if(self.mygame.board[self.from]==0) {
							self.from=-1;
						}
					}
					if(!IMovedMyPiece(self.from))
						self.from = -1;
				}
				// For a candidate code offset + c the count is holdings[c - 1]; both holdings
				// layouts drawn by onDraw keep this mapping.
				if(self.from > self.crazySquareOffset) {
					if(self.from-self.crazySquareOffset-1 >-1) {
						if(self.mygame.holdings[self.from-self.crazySquareOffset-1]<1) {
							self.from=-1;
						}
					}
				}
				//////////////////////////////////////////////////////////////////
				// DO I HAVE POSSIBLE MOVES FROM THIS SQUARE THAT ARE LEGAL?
				//////////////////////////////////////////////////////////////////
				if(checkIfPsuedoLegalFrom()==false)
					self.from = -1;
			} else {
				// Second tap. A miss (-1) keeps the current selection and just redraws. While a
				// board square is selected, detectSquareClicked returns -1 for any holdings slot,
				// so to is then always a board index.
				self.to = detectSquareClicked(m.x, m.y);
				if(self.to>-1)  {
					// Tapping the selected square or slot again clears the selection.
					if(self.to == self.from) {
						self.to = -1;
						self.from = -1;
						invalidate();
						return true;
					}
					// The move must be in the generated list and must not land on a piece of the
					// mover's own color.
					if(self.from<self.crazySquareOffset&&checkIfPsuedoLegal()) {
						////////////////////////////////////////////////////////
						// DO I NEED TO DETECT PROMOTIONS HERE?
						////////////////////////////////////////////////////////
						if(((self.to>=56&&self.to<=63)||(self.to<=7&&self.to>=0))&&self.from>=0) {
							// Codes 1 and 7 are the pawns. A pawn reaching index 0-7 or 56-63
							// opens the picker and keeps from and to until a piece is chosen.
							if(self.mygame.board[self.from]==1||self.mygame.board[self.from]==7) {
								promotionShowing = true;
								invalidate();
								return true;
							}
						}
						
						sendMove(self.from,self.to,"");
						self.to = -1;
						self.from = -1;
						return true;
					}
					//////////////////////////////////////////////////
					// IF FROM CRAZYHOUSE CANDIDATE, MOVE WILL BE FINE
					//////////////////////////////////////////////////
					else if(self.from>=self.crazySquareOffset) {
						 // A drop onto an occupied square cancels the selection; an empty target
						 // is sent without checking the generated list.
						 if(self.to>-1&&self.mygame.board[self.to]>0) {
						    self.to = -1;
						    self.from = -1;
						    invalidate();
						    return true;
						 }
						 sendMove(self.from,self.to,"");
						 self.to = -1;
						 self.from = -1;
						return true;
					}
					else {
						// Any other second tap on the board that isn't a legal move clears the
						// selection.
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
	
	/// check if I moved my piece for drop or move
	boolean IMovedMyPiece(int sq) {
		// The side to move comes from the earlier of moveTop and scrollMoveTop: even means White
		// (codes 1-6), odd means Black (codes 7-12). Example: after one move (count 1), a square
		// holding code 3 is rejected.
		int me = self.mygame.moveTop;
		if(self.mygame.scrollMoveTop<self.mygame.moveTop)
			me = self.mygame.scrollMoveTop;
		// Indexes outside 0-63 always return false, and so does -1.
		if(me%2==0&&(sq<0||sq>63||self.mygame.board[sq]>6))
			return false;
		else if(me%2==1&&(sq<0||sq>63||self.mygame.board[sq]<7)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when any generated move, 1-based through genMovesTop, starts at from; this also covers
	 * holdings codes if they appear in genMovesFrom.
	 */
	boolean checkIfPsuedoLegalFrom() {
		for(int i=1;i<=self.mygame.genMovesTop;i++) {
			if(self.mygame.genMovesFrom[i]==self.from) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Needs from and to both in 0-63, since both index board directly.
	 */
	boolean checkIfPsuedoLegal() {
		
		int fromp = self.mygame.board[self.from];
		int top = self.mygame.board[self.to];
		
		// Codes 1-6 and 7-12 are the two colors; landing on a piece of the same color fails before
		// the move list is scanned.
		if(fromp>0&&fromp<7) 
			if(top>0&&top<7)
				return false;
		if(fromp>6&&fromp<13) 
			if(top>6&&top<13)
				return false;
		for(int i=1;i<=self.mygame.genMovesTop;i++) {
			if(self.mygame.genMovesFrom[i]==self.from && self.mygame.genMovesTo[i]==self.to) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns 1 to 4 for the arrow under the tap, or 0. The tap band is half a square above and
	 * below the arrow row, which covers the drawn bitmaps.
	 */
	int detectArrowClicked(float x, float y) {
		float height = (float) (this.squareY * 0.5);
		float top=0;
		float left=0;
		float stretch = arrowStretch;
		float width = squareX * stretch;
		top=getArrowHeight();
		if (y > top - height && y < top + height) {
			left=getArrowWidth("1");
			if (x > left && x < left + width) {
				return 1;
			}
			left=getArrowWidth("2");
			if (x > left && x < left + width) {
				return 2;
			}
			left=getArrowWidth("3");
			if (x > left && x < left + width) {
				return 3;
			}
			left=getArrowWidth("4");
			if (x > left && x < left + width) {
				return 4;
			}
		}
		return 0;
	}

	/**
	 * This routine determines a (x, y) input from a touch event and determines
	 * which square was clicked
	 * 
	 * @param clientX
	 * @param clientY
	 * 
	 * @return
	 */
	int detectSquareClicked(float clientX, float clientY) {
		// Returns a board index, offset + c for a holdings slot, or -1.
		int index = -1;
		int col, row;
		boolean bFlipBoard = self.mygame.userFlip;

		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				// Cells are half-open, so a point on a shared edge belongs to the square to its
				// right or below.
				if (clientX >= (self.boardX + x * self.squareX) && clientX < (self.boardX + (x + 1) * self.squareX)
						&& clientY >= (self.boardY + y * self.squareY) && clientY <  (self.boardY + (y + 1)* self.squareY)) {
					// Flipping gives (7 - y)*8 + 7 - x, which equals 63 - (y*8 + x).
					if(!bFlipBoard)
						index = y * 8 + x;
					else
						index = (7 - y) * 8 + 7 - x;
					return index;
				}

			}
		// /////////////////////////////////////////////////////
		// CHECK CRAZYHOUSE CANDIDATES HERE
		// /////////////////////////////////////////////////////
		if (self.mygame.ratingType.equals("Crazyhouse")) {
			// The holdings column spans the full board height, but its ten slots fill only 90% of
			// it.
			if (clientX >= (self.boardX + 8 * self.squareX+self.crazyXOffset)
					&& clientX <= (self.boardX + 9 * self.squareX)
					&& clientY >= (self.boardY) && clientY <= (self.boardY + 8*self.squareY)) {
				// row counts slots from the top of the board, and slot j = 9 - row. Example: with
				// crazyY 60, a tap 630 pixels down gives row 10 and j = -1, rejected below.
				row = ((int) clientY - self.boardY) / self.crazyY;
				int y = 9-row;
									

				if (y < 0)
					return -1;
				else if (y > 9)
					return -1;

				// With flipType "0", rows 5-9 give candidates 10 down to 6 and rows 0-4 give 5
				// down to 1. Example: row 9 (slot 0, the bottom) gives 14 - 9 + 1 = 6.
				if (self.mygame.flipType.equals("0")) {
					if (y < 5)
						index = 14 - row;
					else
						index = 4 - row;
					index++;

					// While anything is selected, only the already selected slot registers, so a
					// second tap there can deselect; any other slot returns -1.
					if(self.from>=0&&self.from-crazySquareOffset!=index)
						return -1;

					return crazySquareOffset + index;
				} else {
					// Any flipType other than "0" gives candidate j + 1 for slot j, matching the
					// holdings[j] layout onDraw uses for flipType "1".
					index = 10 - row;
					if(self.from>=0&&self.from-crazySquareOffset!=index)
						return -1;
					return crazySquareOffset + index;
				}
			}
		}
		return -1;
	}

	//////////////////////////////////////////////////////////////
	// THIS METHOD DROPS THE MOVES AFTER THE SCROLL POSITION
	// FROM THE MOVE LISTS
	/////////////////////////////////////////////////////////////
	void resetMoveLists() {
			
		// Removes moveTop - scrollMoveTop entries from the end of both lists. Example: moveTop 10
		// and scrollMoveTop 6 remove 4 moves from each.
		for(int m=self.mygame.moveTop-1;m>=self.mygame.scrollMoveTop;m--) {
			self.mygame.moveList.remove(self.mygame.moveList.size()-1);
			self.mygame.reverseMoveList.remove(self.mygame.reverseMoveList.size()-1);
		}
		// The end of the list now matches the scroll position, so later moves append from there.
		self.mygame.moveTop = self.mygame.scrollMoveTop;
	}
	/**
	 * This method sends the appropriate move
	 * 
	 * @param from
	 * @param to
	 * @param promo
	 */
	void sendMove(int from, int to, String promo) {
		String move = "";
		// Making a move while scrolled back drops every later move before the new one is added.
		if(self.mygame.moveTop!=self.mygame.scrollMoveTop)
			resetMoveLists();
		// The move string is two squares from getMoveFromSquare followed by the promotion letter,
		// or nothing.
		move +=self.mygame.getMoveFromSquare(from);
		move +=self.mygame.getMoveFromSquare(to);
		move +=promo;
		self.mygame.addMoveToMoveList(move);
		// The reverse list gets the same move with both squares mirrored as 63 - n.
		move = "";
		move +=self.mygame.getMoveFromSquare(63-from);
		move +=self.mygame.getMoveFromSquare(63-to);
		move +=promo;
		self.mygame.addMoveToReverseMoveList(move);
		// Skipped during a pgn replay.
		if(!self.dontReloadMoves)
			self.mygame.reloadMovesFromMoveList();
		invalidate();
		// Regenerates the move list for the new position; checkResult below reads genMoves, so
		// this must come first.
		self.mygame.fetchMoves();
		
		boolean result = false;
		// With engine play every move is judged as the player's. Otherwise a count that is odd for
		// White or even for Black means the local player just moved, and the opposite parity means
		// the opponent did.
		if(self.mySettings.enginePlay) {
			result = checkResult(false);
		}
		else if (self.mygame.playerColor.equals("White") && (self.mygame.moveTop%2==1)) {
			result = checkResult(false);  // me
		}
		else if(self.mygame.playerColor.equals("White") && (self.mygame.moveTop%2==0)) {
			result = checkResult(true);  // opp

		}
		else if(self.mygame.playerColor.equals("Black") && (self.mygame.moveTop%2==0)) {
			result = checkResult(false);  // me
		}
		else if(self.mygame.playerColor.equals("Black") && (self.mygame.moveTop%2==1)) {
			result = checkResult(true);  // opp
		}
		// Only a detected result sets resultCode.
		if(result)
			setResultCode();
		// With pulsar sounds on and no result, checkResult(true) runs again just to pick the
		// sound, and it also writes gameNumber if it finds a result.
		if(self.mySettings.pulsarSounds && result)
			playSound("gameend");

		else if(self.mySettings.pulsarSounds && !checkResult(true))
			playSound("move");
		
	}

	void setResultCode() {
		// A "Wins" text with an odd move count gives "0" and with an even count gives "1"; any
		// text starting "Stalemate" or "Draw" gives "2".
		if(self.mygame.moveTop%2==1 && self.mygame.gameNumber.endsWith("Wins"))
			self.mygame.resultCode = "0";
		if(self.mygame.moveTop%2==0 && self.mygame.gameNumber.endsWith("Wins"))
			self.mygame.resultCode = "1";
		if(self.mygame.gameNumber.startsWith("Stalemate")  || self.mygame.gameNumber.startsWith("Draw"))
			self.mygame.resultCode = "2";
	}
	/**
	 * this method checks for the result of a move for each variant and
	 * for repetition and fifty move draws
	 * 
	 * @param playerMoved
	 * @return
	 */
	boolean checkResult(boolean playerMoved) {
		// false judges the position from the local player's side (a found loss goes to the engine
		// or Player2) and true from the opponent's; the two branches mirror each other's color
		// tests and win labels.
		if(!playerMoved) {
			// In Atomic, white_alive records the opponent's king and black_alive the player's own
			// king.
			int white_alive = 0;
			int black_alive = 0;
			// The first side found without a king decides the game; the opponent's missing king is
			// tested first.
			if (self.mygame.ratingType.equals("Atomic")) {
				for (int i = 0; i < 64; i++) {
					if ((self.mygame.board[i] == 6 && self.mygame.playerColor.equals("Black"))
							|| (self.mygame.board[i] == 12 && self.mygame.playerColor.equals("White"))) {
						white_alive = 1;
					} else if ((self.mygame.board[i] == 12 && self.mygame.playerColor.equals("Black"))
							|| (self.mygame.board[i] == 6 && self.mygame.playerColor.equals("White")))
						black_alive = 1;
				}
				if (white_alive == 0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				} else if (black_alive == 0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				}

			} else if (self.mygame.ratingType.equals("Three Checks")) {
				// 1 from checkLegalMovesResult is checkmate and 2 is stalemate; a third check by
				// the player's color also wins.
				int result = checkLegalMovesResult();
				if (result == 1) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				} else if (result == 2) {
					self.mygame.gameNumber = "Stalemate";
					return true;
				}
				else if ((self.mygame.whiteChecks==3&&self.mygame.playerColor.equals("White"))||
					 (self.mygame.blackChecks==3&&self.mygame.playerColor.equals("Black"))) {
					
					self.mygame.gameNumber = "Player Wins";
					return true;
				}
				
			} else if (self.mygame.ratingType.equals("Loser's")) {
				
				// beg + 1 to beg + 5 covers the non-king pieces of one color: codes 1-5 for White
				// and 7-11 for Black. The player losing all of them wins.
				int beg =0;
				if(self.mygame.playerColor.equals("Black"))
					beg = 6;
				int my_pieces=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+6)) 
							my_pieces++;
					}
				}
				if(my_pieces==0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				}				

				beg =0;
				if(self.mygame.playerColor.equals("White"))
					beg = 6;
				black_alive=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+6)) 
							black_alive++;
					}
				}
				if (black_alive == 0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					
					return true;
				}
				// In Loser's, having no legal move, whether mate or stalemate, counts as a win for
				// the opponent.
				int result = checkLegalMovesResult();
				if (result == 1 || result==2) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;

				} 
			} else if (self.mygame.ratingType.equals("Giveaway")) {

				// In Giveaway the bound is beg + 7, so the king counts as a piece, giving codes
				// 1-6 or 7-12.
				int beg =0;
				if(self.mygame.playerColor.equals("Black"))
					beg = 6;
				int my_pieces=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+7)) 
							my_pieces++;
					}
				}
				 
				if(my_pieces==0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				}				

				beg =0;
				if(self.mygame.playerColor.equals("White"))
					beg = 6;
				black_alive=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+7)) 
							black_alive++;
					}
				}
				if (black_alive == 0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				}


				if (self.mygame.checkForInsufficientDraw()) {
					self.mygame.gameNumber = "Draw/Material";
					return true;
				}
				
				// With no generated move whose from and to are both set, the side to move is out
				// of moves, and the opponent wins.
				boolean mated = true;

				for (int i = 1; i <= self.mygame.genMovesTop; i++) {
					if(self.mygame.genMovesFrom[i]!=-1&&self.mygame.genMovesTo[i]!=-1)
							mated = false;
				}
				if(mated) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					
					else
						self.mygame.gameNumber = "Player2 Wins";
					
					return true;
				}
			}
			else if (self.mygame.ratingType.equals("Crazyhouse")) {
				int result = checkLegalMovesResult();
				if (result == 1) {					
					self.mygame.gameNumber = "Player Wins";
					return true;
				} else if (result == 2) {					
						self.mygame.gameNumber = "Stalemate";
						return true;
				}
				
			}
			else if (self.mygame.ratingType.equals("Chess")) {
				int result = checkLegalMovesResult();
				if (result == 1) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				} else if (result == 2) {					
						self.mygame.gameNumber = "Stalemate";
						return true;
				}

				if (self.mygame.checkForInsufficientDraw()) {
					self.mygame.gameNumber = "Draw/Material";
					
					return true;
				}
				
			}

			///////////////////////////////////////////////////////
			// CHECK FOR REPETITION HERE
			///////////////////////////////////////////////////////
			if (self.mygame.checkForRepDrawResult()) {
				// Repetition and fifty-move draws are tested for every variant, but only after the
				// variant's own checks found nothing.
				self.mygame.gameNumber = "Draw/Rep";
				return true;
			}
			
			// The counter is compared with 100, so it counts half-moves.
			if (self.mygame.fiftyMoveCounter == 100) {
				self.mygame.gameNumber = "Draw/50";
				
				return true;
			}
		}
		else {
			// Mirror of the branch above: here the local player's king or pieces missing means the
			// opponent wins.
			int white_alive = 0;
			int black_alive = 0;
			// white_alive here marks the player's own king and black_alive the opponent's.
			if (self.mygame.ratingType.equals("Atomic")) {
				for (int i = 0; i < 64; i++) {
					if ((self.mygame.board[i] == 6 && self.mygame.playerColor.equals("White"))
							|| (self.mygame.board[i] == 12 && self.mygame.playerColor.equals("Black"))) {
						white_alive = 1;
					} else if ((self.mygame.board[i] == 12 && self.mygame.playerColor.equals("White")))
						black_alive = 1;
					else if ((self.mygame.board[i] == 6 && self.mygame.playerColor.equals("Black"))) 
							black_alive = 1;
				}
				if (white_alive == 0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				} else if (black_alive == 0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				}

			} else if (self.mygame.ratingType.equals("Three Checks")) {
				int result = checkLegalMovesResult();
				if (result == 1) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				} else if (result == 2) {
					self.mygame.gameNumber = "Stalemate";
					return true;
				}
				else if ((self.mygame.whiteChecks==3&&self.mygame.playerColor.equals("Black"))||
					 (self.mygame.blackChecks==3&&self.mygame.playerColor.equals("White"))) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				}
				
			} else if (self.mygame.ratingType.equals("Loser's")) {
				
				int beg =0;
				if(self.mygame.playerColor.equals("White"))
					beg = 6;
				int my_pieces=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+6)) 
							my_pieces++;
					}
				}
				if(my_pieces==0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				}				

				beg =0;
				if(self.mygame.playerColor.equals("Black"))
					beg = 6;
				black_alive=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+6)) 
							black_alive++;
					}
				}
				if (black_alive == 0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				}
				int result = checkLegalMovesResult();
				if (result == 1 || result==2) {
					self.mygame.gameNumber = "Player Wins";
					
					return true;

				} 
			} else if (self.mygame.ratingType.equals("Giveaway")) {

				int beg =0;
				if(self.mygame.playerColor.equals("White"))
					beg = 6;
				int my_pieces=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+7)) 
							my_pieces++;
					}
				}
				 
				if(my_pieces==0) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				}				

				beg =0;
				if(self.mygame.playerColor.equals("Black"))
					beg = 6;
				black_alive=0;
				for (int i = 0; i < 64; i++) {
					if (self.mygame.board[i] > 0) {
						if (self.mygame.board[i] > beg
								&& (self.mygame.board[i] < beg+7)) 
							black_alive++;
					}
				}
				if (black_alive == 0) {
					self.mygame.gameNumber = "Player Wins";
					return true;
				}


				if (self.mygame.checkForInsufficientDraw()) {
					self.mygame.gameNumber = "Draw/Material";
					return true;
				}
				
				boolean mated = true;

				for (int i = 1; i <= self.mygame.genMovesTop; i++) {
					if(self.mygame.genMovesFrom[i]!=-1&&self.mygame.genMovesTo[i]!=-1)
							mated = false;
				}
				if(mated) {
					  self.mygame.gameNumber = "Player Wins";
					
					return true;
				}
			}
			else if (self.mygame.ratingType.equals("Crazyhouse")) {
				int result = checkLegalMovesResult();
				if (result == 1) {					
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				} else if (result == 2) {					
						self.mygame.gameNumber = "Stalemate";
						return true;
				}
				
			}
			else if (self.mygame.ratingType.equals("Chess")) {
				int result = checkLegalMovesResult();
				if (result == 1) {
					if(self.mySettings.enginePlay)
						self.mygame.gameNumber = "Pulsar Wins";
					else
						self.mygame.gameNumber = "Player2 Wins";
					return true;
				} else if (result == 2) {					
						self.mygame.gameNumber = "Stalemate";
						return true;
				}

				if (self.mygame.checkForInsufficientDraw()) {
					self.mygame.gameNumber = "Draw/Material";
					
					return true;
				}
				
			}

			///////////////////////////////////////////////////////
			// CHECK FOR REPETITION HERE
			///////////////////////////////////////////////////////
			if (self.mygame.checkForRepDrawResult()) {
				self.mygame.gameNumber = "Draw/Rep";
				return true;
			}
			
			if (self.mygame.fiftyMoveCounter == 100) {
				self.mygame.gameNumber = "Draw/50";
				
				return true;
			}
		}

		return false;
	}

	/**
	 * This routine checks all possible moves for a result such as checkmate or
	 * stalemate;
	 * 
	 * @return
	 */
	int checkLegalMovesResult() {
		// Any generated move with both ends set means a legal move exists, so the game goes on and
		// the result is 0.
		for (int i = 1; i <= self.mygame.genMovesTop; i++) {
			if (!(self.mygame.genMovesFrom[i]==-1||self.mygame.genMovesTo[i]==-1))
					return 0;
		}
		///////////////////////////////////////////////
		//  NO LEGAL MOVES, AM I IN CHECK HERE?
		///////////////////////////////////////////////
		int whosemove = 6;

		// The side to move comes from moveTop alone, not the scroll position: even looks for code
		// 6, odd for code 12.
		if (self.mygame.moveTop % 2 == 1)
			whosemove = 12;
		int king = -1;

		for (int i = 0; i < 64; i++) {
			if (self.mygame.board[i] == whosemove) {
				// incheck is given the king's square as a 1-based index.
				king = i + 1;
				break;
			}
		}
		// No king of that color on the board gives 0, not mate or stalemate.
		if (king == -1)
			return 0;
		int gboard[];
		// incheck gets a copy, not the game's own board array.
		gboard = new int[64];
		for (int j = 0; j < 64; j++) {
			gboard[j] = self.mygame.board[j];
		}
		
		// Without moves, being in check is mate (1); otherwise it is stalemate (2).
		if (OpeningsGameState2.incheck(king, gboard, self.mygame.playerColor) == 1)
			return 1;

		
		return 2;
	}

	/**
	 * This routine replays the selected pgn game through sendMove and copies
	 * the resulting move lists into the pgn move lists
	 */
	void loadPgnGame() {
		// Both pgn lists are emptied first, so a game without moves leaves them empty.
		self.mygame.pgnMoveList.clear();
		self.mygame.pgnReverseMoveList.clear();
		PgnGameClass pgc = self.mygame.myFile.gameList
				.get(self.mygame.pgnEntry);
		
		int from;
		int to;
		// Each recorded move goes through sendMove, so the main move lists and the move generation
		// advance one move at a time.
		for (int i = 0; i < pgc.moveTop; i++) {		
			from = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getFrom(i);
			to = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getTo(i);
			int promo = pgc.promotion[i];
			String promoStr = "";
			// The piece letter alone follows the squares ("b7a8N"), the form makeMove reads.
			if(promo==5||promo==11) promoStr = "Q";
			if(promo==4||promo==10) promoStr = "R";
			if(promo==3||promo==9) promoStr = "B";
			if(promo==2||promo==8) promoStr = "N";
			// Turning the flag on for each sendMove call skips the per-move reload and keeps the
			// replay silent.
			self.dontReloadMoves = true;
			sendMove(from,to,promoStr);
			self.dontReloadMoves = false;
			
		}
		// Once the moves are replayed, the main move list is copied into the pgn lists.
		if(pgc.moveTop>0) {
			self.mygame.pgnMoveList.clear();
			self.mygame.pgnReverseMoveList.clear();

			for(int i=0;i<self.mygame.moveList.size();i++) {
				self.mygame.pgnMoveList.add(self.mygame.moveList.get(i));
				// The reverse entry is copied only while its index is inside the reverse list.
				if(i<self.mygame.reverseMoveList.size())
					self.mygame.pgnReverseMoveList.add(self.mygame.reverseMoveList.get(i));
			}			
		}
	}

	void playSound(String file) {
		// Silent during a pgn replay, and whenever sound was turned off through the constructor or
		// updateSettings.
		if(!self.dontReloadMoves) {
			if(playSound) {
				MainActivity.playSound(file);
			}
		}
	}
}
