/*
 * Keeps the state of one chess game: a 64-square board of piece codes, the move lists, castling
 * and en passant data, crazyhouse holdings and the text shown for each side. Moves are stored as
 * coordinate strings and reloadMovesFromMoveList replays them from the start. Each replayed move
 * goes through makeMove, and the position's XOR key is then passed to the book and opening-code
 * lookups. After the replay it refreshes the display board and queues a UCI position command for
 * the engine. fetchMoves copies the board to a 1-based array, runs one of two pseudo-legal
 * generators and strikes moves the variant does not allow. The variant rules are chosen by the
 * ratingType string, and several methods also branch on playerColor and flipType; the static
 * scrollMoveTop and the ray tables are shared by every instance.
 */
package com.elbebex.michaeladams.diamondchess;

import android.util.Log;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

class OpeningsGameState2 {

    /**
     * Optional label that setMaterialCount writes the score into; null is allowed and is then
     * skipped.
     */
    TextView materialLabel;
	/**
	 * Three Checks counters, cleared by initializeBoard and raised by makeMove through incheck.
	 * whiteChecks grows when the black king stands attacked after a move at an even moveTop, and
	 * blackChecks when the white king does after an odd one.
	 */
	int blackChecks;
	int whiteChecks;
    String moveNumber;
    /**
     * Outgoing engine commands. updateEngine empties it before adding a new command, except that a
     * queue holding a quit command is never cleared.
     */
    ConcurrentLinkedQueue<String> engineQueue;
    Databasehelper myDbHelper;
    EcoDatabaseHelper myEcoDbHelper;
	/**
	 * Static ray tables shared by all instances and built once by generatepossible. Row 0 holds
	 * the step of each of four directions; entries 1..64 hold the number of steps from that
	 * 1-based square to the board edge.
	 */
	static int[][] possbish;
	static int[][] possrook;
	/**
	 * Per-ply from and to squares written by addToLine, 1-based and mirrored for a White player.
	 */
	bookLine line;
    /**
     * 0-based squares of each king and of the two rooks found first and second in index order. A
     * moved king or rook sets its entry to -1, which fetchMoves turns into square 0 of the 1-based
     * board.
     */
    CastleStruct castleRights;
    /**
     * Castling and en passant flags folded into the hash key by getKey; setRights rewrites them on
     * every physical move, whichever board that move is made on.
     */
    hashRights rights;
    /**
     * Piece codes for 64 squares with index 0 = a8 and 63 = h1. Codes 1..6 are white pawn, knight,
     * bishop, rook, queen and king, 7..12 the black pieces in the same order, and 0 is empty.
     */
    int[] board;
	/**
	 * The board as drawn: a plain copy of board, or the board rotated by 180 degrees when userFlip
	 * is set.
	 */
	int[] displayBoard;
	/**
	 * Slots 0..4 count white P, N, B, R, Q in hand and slots 5..9 the black ones; getHoldingNumber
	 * maps a piece code to its slot.
	 */
	int[] holdings; //current board holdings
	/**
	 * Crazyhouse lists of the piece codes in hand, one entry per piece, using slots 1..31 with 0
	 * marking a free slot.
	 */
	int[] blackplops;
	int[] whiteplops;
	/**
	 * Slots 1..16 hold the square of each piece that began as a pawn, including after it promotes;
	 * -1 marks a free slot. updatePlops uses these lists to put a captured promoted piece in hand
	 * as a pawn.
	 */
	int[] blackpawns; //squares on the current board
	int[] whitepawns;
	/**
	 * Marks the square a pawn skipped on a double step. blackenpassant holds 1 after a black
	 * double step and whiteenpassant holds 7 after a white one; each value is the code of the pawn
	 * allowed to capture there. makeMove clears each array after one reply.
	 */
	int[] blackenpassant;
	int[] whiteenpassant;
	/**
	 * Output of fetchMoves in entries 1..genMovesTop. Entries are 0-based squares, a drop source
	 * is crazySquareOffset plus a slot number, and a struck move has -1 in genMovesTo.
	 */
	int[] genMovesFrom;
	int[] genMovesTo;
	double[] times;
	int[][] positions;
	/**
	 * One row per ply. Squares go in 0..63, the six castle squares in 64..69 and a side flag in
	 * 70; checkForRepDrawResult compares rows.
	 */
	int[][] drawboards;
	String whiteName;
	String blackName;
	/**
	 * Text of the last replayed move: the move number, then a space for an even ply or '.. ' for
	 * an odd one, then the pgnWriter text.
	 */
	String lastMove;
	/**
	 * Outside timed games these hold the computer side's rating text, written by writeRating, not
	 * a time.
	 */
	String whiteClock;
	String blackClock;
	String sideToMove;
	String gameNumber;
	String materialCount;
	String increment;
	String flipType;
	String relationToGame;
	String whiteTitle;
	String blackTitle;
	/**
	 * Cleared by initializeBoard; in Three Checks makeMove reuses them to show the check counts.
	 */
	String whiteELO;
	String blackELO;
	String rated;
	String ratingType;
	boolean iamexamining;
	/**
	 * Squares of the last move. makeMove stores 63 minus the square when flipType is '1', while
	 * setLastFromTo stores the plain square.
	 */
	int lastFrom;
	int lastTo;
	boolean blackClockRunning;
	boolean whiteClockRunning;
	String clockRunning;
	/**
	 * Value parsed from the seconds string in runningClockUpdate; currentClockStartMs holds the
	 * wall-clock milliseconds of that same update.
	 */
	float runningClockMs;
	double currentClockStartMs;
	String whiteClockSeconds;
	String blackClockSeconds;
	ArrayList<String> realPgnMoveList = new ArrayList<>();
	/**
	 * Moves in coordinate notation, such as e2e4, e7e8Q, or P@e4 for a drop, in the order played.
	 */
	ArrayList<String> moveList = new ArrayList<>();
	ArrayList<String> reverseMoveList = new ArrayList<>();
	/**
	 * The game taken from a pgn file. possibleSwapBackToPgnMoveList copies it back into moveList
	 * while the shown moves still follow it.
	 */
	ArrayList<String> pgnMoveList = new ArrayList<>();
	ArrayList<String> pgnReverseMoveList = new ArrayList<>();
	/**
	 * Alias of this, so self.x and x name the same field throughout.
	 */
	OpeningsGameState2 self = this;
	String observingGameNumber;
	String resultCode;
	int lastKingMoveBlack;
	int lastKingMoveWhite;
	PgnFileClass myFile;
	/**
	 * Number of plies applied to board. Its parity gives the side to move, even for White, and
	 * makeMove reads it before the caller raises it.
	 */
	int moveTop;
	/**
	 * Ply being viewed. It is static and so shared by every instance; replay, engine commands and
	 * move generation stop at it when it is below moveTop.
	 */
	static int scrollMoveTop;
	int genMovesTop;
	int maxDepth;
	int maxDifficulties;
	/**
	 * Base for drop pseudo-squares: offset+1..+5 are P, N, B, R, Q of one colour and offset+6..+10
	 * the same pieces of the other colour.
	 */
	int crazySquareOffset;
	long globalinitialhash;
	long hashwk;
	long hashbk;
	long hashwq;
	long hashbq;
	long hashenpass;
	long hashtoggle;
	long[][] hashboard;
	boolean timedGame;
	int timeControl;
	int timeControlMoves;
	/**
	 * Plies since the last pawn move, pawn drop or capture, as counted by makeMove.
	 */
	int fiftyMoveCounter;
	int postop;
	String playerColor;
	String colorChoice;
	boolean outOfBook;
	/**
	 * Static, so it holds the last command queued by any instance.
	 */
	static String lastEngineCommand = "";
	boolean firstGame;
	/**
	 * -1 means no pgn entry; any other value turns on the pgn swap-back at the end of
	 * reloadMovesFromMoveList.
	 */
	int pgnEntry;
	String pgnListing;
	String myLines;
	String myOpeningCode;
	String myOpeningCodeFull;
	boolean userFlip;
	boolean toolbarShowing;

	/**
	 * Allocates the arrays, sets default names and options and sets up the start position.
	 * playerColor and ratingType are assigned before initializeBoard runs, since it and setRating
	 * read them. fetchMoves comes last because it needs the board, the castle squares and the ray
	 * tables.
	 */
	OpeningsGameState2(Databasehelper dbhelper, EcoDatabaseHelper ecodbhelper, ConcurrentLinkedQueue<String> theQueue, TextView materialLabelX) {
        materialLabel = materialLabelX;

        moveNumber = "";

        engineQueue = theQueue;
        myDbHelper = dbhelper;
        myEcoDbHelper = ecodbhelper;

        line = new bookLine();
        castleRights = new CastleStruct();
        rights = new hashRights();
        board = new int[64];
        displayBoard = new int[64];
        holdings = new int[10];
        blackplops = new int[32];
        whiteplops = new int[32];
        blackpawns = new int[17];
        whitepawns = new int[17];

		// The ray tables must exist before fetchMoves, at the end of this constructor, reads them.
		initializePosRookPosBishop();
		
        blackenpassant = new int[64];
        whiteenpassant = new int[64];
        genMovesFrom = new int[1000];
        genMovesTo = new int[1000];
        times = new double[2000];
	
        positions = new int[2000][65];
        drawboards = new int[2000][75];
	
        whiteName = "Player";
        blackName = "Pulsar";
        lastMove = " ";
        whiteClock = " ";
        blackClock = " ";
        sideToMove = " ";
        gameNumber = " ";
        // 39 is a full army scored at 1, 3, 3, 5 and 9: 8 + 12 + 10 + 9.
        materialCount = "39-39";
        increment = " ";
        flipType = "1";
        relationToGame = "2";
        self.whiteTitle = "";
        self.blackTitle = "C";
        self.whiteELO = "";
        self.blackELO = "";
        self.rated = "";
        self.ratingType = "Chess";
        self.iamexamining = true;
        self.lastFrom = -1;
        self.lastTo = -1;
        self.blackClockRunning = false;
        self.whiteClockRunning = false;
        self.clockRunning = "0";
        self.runningClockMs = 0;
        self.currentClockStartMs = 0;
        self.whiteClockSeconds = "0";
        self.blackClockSeconds = "0";
        self.observingGameNumber = "";
        self.resultCode = "*";
        self.lastKingMoveBlack = -1;
        self.lastKingMoveWhite = -1;
        self.moveTop = 0;
        // scrollMoveTop is static, so creating an instance also resets the viewed ply seen by any
        // other instance.
        scrollMoveTop = 0;
        self.maxDepth = 1;
        self.maxDifficulties = 7;
        self.crazySquareOffset = 100;
        self.timedGame = false;
        self.timeControl = 60;
        self.timeControlMoves = 40;
        self.fiftyMoveCounter = 0;
        self.postop = 0;
        self.playerColor = "White";
        self.colorChoice = "Rotate Color";
        self.firstGame = true;
		self.pgnEntry = -1;
		self.pgnListing = "";

        // With these defaults setRating writes '1200' into blackClock, because the player is
        // White, maxDepth is 1 and blackName starts with 'Pulsar'.
        initializeBoard();

        copyToDisplayBoard();

        updateDrawBoard();

        initializeCrazyHoldings();

        self.outOfBook = false;
		fetchMoves();

		self.gameNumber = "";

		self.myLines = "";
		self.myOpeningCode = "";
		self.myOpeningCodeFull = "";

		self.userFlip = false;
		self.toolbarShowing = false;
    }
	
	/**
	 * Allocates the shared 5 x 65 ray tables and fills them. Later calls return at once, so every
	 * instance uses one copy.
	 */
	static void initializePosRookPosBishop() {

		// the tables are shared, build them only once
		if (possbish != null && possrook != null) {
			return;
		}
	
		possrook = new int[5][65];
		possbish = new int[5][65];

		generatepossible();
	}

	/**
	 * Asks the book database for moves of the position key, passing the smaller of scrollMoveTop
	 * and moveTop. The opening-code fields are filled only from the fourth ply on, and below four
	 * plies both are emptied. An empty lookup result leaves the previous code in place, so a found
	 * name stays until another one is found.
	 */
	void populateOpening(String key) {
		String output;
		int k;

		k = scrollMoveTop;
		if (k > moveTop)
			k = moveTop;
		myDbHelper.fetchMoves(key, k);

		if (moveTop < 4 || scrollMoveTop < 4) {
			self.myOpeningCode = "";
			self.myOpeningCodeFull = "";
			return;
		}

		output = myEcoDbHelper.fetchEco(key);
		if (!output.equals("")) {
			self.myOpeningCode = output;
		}

		output = myEcoDbHelper.fetchEco(key);
		if (!output.equals("")) {
			myOpeningCodeFull = output;
		}
	}
	
	/**
	 * Stores the current position in the drawboards row for moveTop: squares in 0..63, the six
	 * castle squares in 64..69, and in 70 a flag. The flag is 1 when moveTop is even for a White
	 * player or odd for any other player, else 0. drawboards has 2000 rows, so moveTop must stay
	 * below 2000.
	 */
	void updateDrawBoard() {
		int i, j;
		
		j = moveTop;

		for (i = 0; i < 64; i++) {
			drawboards[moveTop][i] = board[i];
		}

		drawboards[moveTop][64] = self.castleRights.k1w;
		drawboards[moveTop][65] = self.castleRights.k1b;
		drawboards[moveTop][66] = self.castleRights.r1w;
		drawboards[moveTop][67] = self.castleRights.r2w;
		drawboards[moveTop][68] = self.castleRights.r1b;
		drawboards[moveTop][69] = self.castleRights.r2b;

		if (playerColor.equals("White") && (j % 2 == 0)) {
			drawboards[moveTop][70] = 1;
		}
		else if (playerColor.equals("White") && (j % 2 == 1)) {
			drawboards[moveTop][70] = 0;
		}
		else if (!playerColor.equals("White") && (j % 2 == 0)) {
			drawboards[moveTop][70] = 0;
		}
		else if (!playerColor.equals("White") && (j % 2 == 1)) {
			drawboards[moveTop][70] = 1;
		}
	}

	/**
	 * Counts the non-king pieces of each colour and keeps the code of the last one seen, so
	 * whitePiece and blackPiece only describe a side that has at most one. Giveaway has its own
	 * test: exactly one white and one black bishop, no king anywhere, and both bishops on squares
	 * of one colour.
	 */
	boolean checkForInsufficientDraw() {
		//four cases - white has only king - black has only king
		//white has only king and minor - black has only king
		//black has only king and minor - white has only king
		//white has only minor and black has only minor
		int i;
		int whiteCount = 0;
		int blackCount = 0;
		int whitePiece = 0;
		int blackPiece = 0;
		boolean sameColor = false;
		int color = -1;

		for (i = 0; i < 64; i++) {
			if (board[i] > 0 && board[i] < 6) {
				whiteCount++;
				whitePiece = board[i];
			}
			if (board[i] > 6 && board[i] < 12) {
				blackCount++;
				blackPiece = board[i];
			}
		}

		if (self.ratingType.equals("Giveaway")) {
			if (whiteCount != 1 || blackCount != 1 || whitePiece != 3 || blackPiece != 9) {
				return false;
			}

			sameColor = false;
			for (i = 0; i < 64; i++) {
				if (self.board[i] == 6 || self.board[i] == 12) {
					return false;
				}
				else if (self.board[i] == 3 || self.board[i] == 9) {
					// colour of the square from its row and column
					if (color == -1) {
						color = (i / 8 + i % 8) % 2;
					}
					else {
						// Example: bishops on index 2 (row 0, column 2) and index 61 (row 7,
						// column 5) give 2 % 2 and 12 % 2, both 0, so they share a colour and the
						// result is true.
						if ((i / 8 + i % 8) % 2 == color) {
							sameColor = true;
						}
					}
				}
			}
			if (sameColor == false) {
				return false;
			}

			return true;
		}

		// A count above one rules out every drawn case. A count of 0 leaves the piece code at 0,
		// which the next test accepts as a bare king.
		if ((whiteCount > 1) || (blackCount > 1)) {
			return false;
		}

		if ((whitePiece == 2 || whitePiece == 3 || whitePiece == 0) && (blackPiece == 8 || blackPiece == 9 || blackPiece == 0)) {
			return true;
		}

		return false;
	}

	/**
	 * Counts earlier rows of drawboards, from moveTop-2 down to row 1, whose 64 squares equal the
	 * row at moveTop and whose castle squares equal the live castleRights. Two such rows plus the
	 * current one make three occurrences, so the result is true. updateDrawBoard must already have
	 * written the row at moveTop.
	 */
	boolean checkForRepDrawResult() {
		int k, j;
		int repCount;

		repCount = 0;

		for (k = self.moveTop-2; k > 0; k--) {

			for (j = 0; j < 64; j++) {
				if (drawboards[k][j] != drawboards[self.moveTop][j]) {
					break;
				}
			}

			// j is below 64 only when the inner loop broke on a differing square.
			if (j != 64) {
				continue;
			}

			if (checkCastleRightsMatch(k) == true) {
				repCount++;
			}
		}

		if (repCount >= 2) {
			return true;
		}

		return false;
	}

	/**
	 * Compares the castle squares stored in 64..69 of row index with the live castleRights, not
	 * with the row at moveTop; any one difference gives false.
	 */
	boolean checkCastleRightsMatch(int index) {
		boolean matched = true;

		if (drawboards[index][64] != self.castleRights.k1w) {
			matched = false;
		}
		if (drawboards[index][65] != self.castleRights.k1b) {
			matched = false;
		}
		if (drawboards[index][66] != self.castleRights.r1w) {
			matched = false;
		}
		if (drawboards[index][67] != self.castleRights.r2w) {
			matched = false;
		}
		if (drawboards[index][68] != self.castleRights.r1b) {
			matched = false;
		}
		if (drawboards[index][69] != self.castleRights.r2b) {
			matched = false;
		}

		return matched;
	}

	/**
	 * Refreshes displayBoard from board; with userFlip set, flipBoard then overwrites every entry
	 * with the rotated board.
	 */
	void copyToDisplayBoard() {
		int i;
		
		for (i = 0; i < 64; i++) {
			displayBoard[i] = board[i];
		}
		
		if (self.userFlip) {
			flipBoard();
		}
	}

	/**
	 * Puts the start position on board and resets the per-game state: moveTop, check counts, pawn
	 * lists, holdings, castle squares, fifty-move counter and hash rights. It leaves moveList
	 * alone, so reloadMovesFromMoveList can call it and then replay the list. flipType becomes '0'
	 * for a Black player or a user flip and '1' otherwise, and makeMove mirrors lastFrom and
	 * lastTo by it.
	 */
	void initializeBoard() {
		int i;
		int foundFirstWhite;
		int foundFirstBlack;
		int whiteIndex;
		int blackIndex;

		self.moveTop = 0;
		whiteChecks = 0;
		blackChecks = 0;

		self.whiteELO = "";
		self.blackELO = "";
		setRating();

		self.board = setBoardToStartPosition(self.board);

		// flipBoard writes only displayBoard; board keeps White on rows 6 and 7 either way.
		if (playerColor.equals("Black") || self.userFlip == true) {
			flipBoard();
			self.flipType = "0";
		}
		else {
			self.flipType = "1";
		}

		for (i = 0; i < 32; i++) {
			blackplops[i] = 0;
			whiteplops[i] = 0;
		}

		// Slot 0 of each pawn list is never used. The start position fills slots 1..8, with white
		// pawns on 48..55 and black pawns on 8..15.
		for (i = 0; i < 17; i++) {
			whitepawns[i] = -1;
			blackpawns[i] = -1;
		}

		whiteIndex = 1;
		blackIndex = 1;
		for (i = 0; i < 64; i++) {
			if (self.board[i] == 1) {
				whitepawns[whiteIndex] = i;
				whiteIndex++;
			}
			else if (self.board[i] == 7) {
				blackpawns[blackIndex] = i;
				blackIndex++;
			}
		}

		for (i = 0; i < 10; i++) {
			holdings[i] = 0;
		}

		// The first rook met in index order becomes r1 and the second r2, giving 56 and 63 for
		// White and 0 and 7 for Black in the start position.
		foundFirstWhite = 0;
		foundFirstBlack = 0;
		for (i = 0; i < 64; i++) {
			if (self.board[i] == 6) {
				self.castleRights.k1w = i;
			}

			if (self.board[i] == 12) {
				self.castleRights.k1b = i;
			}

			if (self.board[i] == 4 && foundFirstWhite == 0) {
				self.castleRights.r1w = i;
				foundFirstWhite = 1;
			}
			else if (self.board[i] == 4) {
				self.castleRights.r2w = i;
			}

			if (self.board[i] == 10 && foundFirstBlack == 0) {
				self.castleRights.r1b = i;
				foundFirstBlack = 1;
			}
			else if (self.board[i] == 10) {
				self.castleRights.r2b = i;
			}
		}
	
		self.fiftyMoveCounter = 0;
	
		// All four castling flags are on and no en passant square is set, as in the start
		// position.
		self.rights.wq = 1;
		self.rights.wk = 1;
		self.rights.bq = 1;
		self.rights.bk = 1;
		self.rights.enpas = 0;

	}

	/**
	 * Writes the start position into the given array and returns that same array. Black pieces go
	 * on 0..7 (rook, knight, bishop, queen, king, bishop, knight, rook) and black pawns on 8..15.
	 * White pawns go on 48..55 and the white pieces on 56..63 with the king on 60; every other
	 * square is 0. The array needs at least 64 entries.
	 */
	int[] setBoardToStartPosition(int[] Board) {
		int i;
		
		for (i = 0; i < 64; i++) {
			if (i == 0) {
				Board[i] = 10;
			}
			else if (i == 1) {
				Board[i] = 8;
			}
			else if (i == 2) {
				Board[i] = 9;
			}
			else if (i == 3) {
				Board[i] = 11;
			}
			else if (i == 4) {
				Board[i] = 12;
			}
			else if (i == 5) {
				Board[i] = 9;
			}
			else if (i == 6) {
				Board[i] = 8;
			}
			else if (i == 7) {
				Board[i] = 10;
			}
			else if (i == 56) {
				Board[i] = 4;
			}
			else if (i == 57) {
				Board[i] = 2;
			}
			else if (i == 58) {
				Board[i] = 3;
			}
			else if (i == 59) {
				Board[i] = 5;
			}
			else if (i == 60) {
				Board[i] = 6;
			}
			else if (i == 61) {
				Board[i] = 3;
			}
			else if (i == 62) {
				Board[i] = 2;
			}
			else if (i == 63) {
				Board[i] = 4;
			}
			else
			if (i > 7 && i < 16) {
				Board[i] = 7;
			}
			else if (i > 47 && i < 56) {
				Board[i] = 1;
			}
			else {
				Board[i] = 0;
			}
		}
		return Board;
	}
	
	/**
	 * Picks a rating string from maxDepth 1..7 with one table per rating type and passes it to
	 * writeRating. A depth outside 1..7 writes an empty string, and an unknown rating type writes
	 * nothing. Timed games return at once and leave the clock strings unchanged. Example: Atomic
	 * at depth 3 gives '1550', Crazyhouse at depth 3 gives '1700'.
	 */
	void setRating() {
		int level;

		if (self.timedGame) {
			return;
		}

		if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's")) {
			level = self.maxDepth;
			if (level == 1) {
				writeRating("1200");
				return;
			}
			if (level == 2) {
				writeRating("1300");
				return;
			}
			if (level == 3) {
				writeRating("1400");
				return;
			}
			if (level == 4) {
				writeRating("1500");
				return;
			}
			if (level == 5) {
				writeRating("1700");
				return;
			}
			if (level == 6) {
				writeRating("1850");
				return;
			}
			if (level == 7) {
				writeRating("2000");
				return;
			}

			writeRating("");
		}
		else if (ratingType.equals("Atomic")) {
			level = self.maxDepth;
			if (level == 1) {
				writeRating("1200");
				return;
			}
			if (level == 2) {
				writeRating("1400");
				return;
			}
			if (level == 3) {
				writeRating("1550");
				return;
			}
			if (level == 4) {
				writeRating("1700");
				return;
			}
			if (level == 5) {
				writeRating("1900");
				return;
			}
			if (level == 6) {
				writeRating("2000");
				return;
			}
			if (level == 7) {
				writeRating("2100");
				return;
			}

			writeRating("");
		}
		else if (self.ratingType.equals("Three Checks") || self.ratingType.equals("Giveaway")) {
			level = self.maxDepth;
			if (level == 1) {
				writeRating("1200");
				return;
			}
			if (level == 2) {
				writeRating("1400");
				return;
			}
			if (level == 3) {
				writeRating("1550");
				return;
			}
			if (level == 4) {
				writeRating("1700");
				return;
			}
			if (level == 5) {
				writeRating("1900");
				return;
			}
			if (level == 6) {
				writeRating("2000");
				return;
			}
			if (level == 7) {
				writeRating("2100");
				return;
			}

			writeRating("");
		}
		else if (self.ratingType.equals("Crazyhouse")) {
			level = self.maxDepth;
			if (level == 1) {
				writeRating("1250");
				return;
			}
			if (level == 2) {
				writeRating("1500");
				return;
			}
			if (level == 3) {
				writeRating("1700");
				return;
			}
			if (level == 4) {
				writeRating("1800");
				return;
			}
			if (level == 5) {
				writeRating("1900");
				return;
			}
			if (level == 6) {
				writeRating("1950");
				return;
			}
			if (level == 7) {
				writeRating("2000");
				return;
			}

			writeRating("");
		}
		
	}
	
	/**
	 * Puts the rating into the clock string of the side opposite playerColor, but only when that
	 * side's name starts with 'Pulsar'. The player's own clock string, and that of an opponent
	 * with another name, is emptied. Example: playerColor 'White', blackName 'Pulsar' and '1300'
	 * give whiteClock '' and blackClock '1300'.
	 */
	void writeRating(String rating) {
		
		if (self.playerColor.equals("White")) {
			self.whiteClock = "";
			if (self.blackName.startsWith("Pulsar")) {
				self.blackClock = rating;
			}
			else {
				self.blackClock = "";
			}
		}
		else {
			if (self.whiteName.startsWith("Pulsar")) {
				self.whiteClock = rating;
			}
			else {
				self.whiteClock = "";
			}
			self.blackClock = "";
		}
        
	}
	
	/**
	 * Appends a move and moves both the ply count and the static viewed ply to the new end, so the
	 * next replay and engine command include it. board is not changed here; makeMove is not
	 * called.
	 */
	void addMoveToMoveList(String move) {

		self.moveList.add(move);
		self.moveTop++;
		scrollMoveTop = self.moveTop;
	}
	
	/**
	 * Only reverseMoveList grows; moveTop and scrollMoveTop stay as they are.
	 */
	void addMoveToReverseMoveList(String move) {
        
		self.reverseMoveList.add(move);

	}

	/**
	 * Rebuilds board from the start by replaying moveList up to scrollMoveTop, then restores
	 * moveTop to its value before the call. Each move goes through makeMove before moveTop is
	 * raised, because makeMove and getSquareFromMove take the side to move from moveTop's parity.
	 * Each new position key then goes to populateOpening. Example: moveList e2e4, e7e5, g1f3 with
	 * scrollMoveTop 2 replays two moves, lastMove starts with '1.. ' for e7e5, and moveTop returns
	 * to 3.
	 */
	void reloadMovesFromMoveList() {
		int i, j;
		String move;
		String sign;
        String pgnMoveString;

		j = moveTop;
	
		// initializeBoard sets moveTop to 0, so the loop below counts it up ply by ply.
		initializeBoard();
	
		for (i = 0; i < self.moveList.size(); i++) {
			if (i >= scrollMoveTop) {
				break;
			}

			move = self.moveList.get(i);

			// The text for the last replayed move is made before makeMove, while board still holds
			// the position the move is played from.
			if (i==self.moveList.size()-1 || i == scrollMoveTop-1)
			 {
				 pgnMoveString = self.moveList.get(i);
				 sign = (i + 2) / 2 + "";

				 lastMove = sign + (i % 2 == 0 ? " " : ".. ") + new pgnWriter().getPgn(pgnMoveString,playerColor.equals("White") ? 1 : 0 ,board,false);
			}

			makeMove(move);
			moveTop++;
			populateOpening(getKey(moveTop));
		}
	
		// When no move was replayed the last-move text is empty.
		if (i <= 0) {
			self.lastMove = "";
		}
	
		moveTop = j;
		copyToDisplayBoard();
	
		setMaterialCount();
		// The drawboards row is written only when the whole list is replayed, so viewing an
		// earlier ply leaves the rows as they were.
		if (self.moveTop == self.moveList.size()) {
			updateDrawBoard();
		}
	
		populateMyLines();
	
		updateEngine();

		// The pgn check receives the number of moves now shown: scrollMoveTop, capped at the list
		// size.
		if (self.pgnEntry > -1) {
			possibleSwapBackToPgnMoveList(moveList.size() > scrollMoveTop ? scrollMoveTop : moveList.size());
		}

	}
	
	/**
	 * Builds one UCI command for the viewed position and queues it. Moves are lowercased and '='
	 * is removed, so 'e7e8=Q' is sent as 'e7e8q'. Example: moveList e2e4, e7e5 with scrollMoveTop
	 * 2 gives the lines stop, stop, 'position startpos moves e2e4 e7e5' and 'go infinite'. With no
	 * move to send, the command is the start position followed by go infinite.
	 */
	void updateEngine() {
		int i;
		String command;
	
		if (self.moveList.size() > 0 && OpeningsGameState2.scrollMoveTop > 0) {
			command = "stop\nstop\nposition startpos ";
		}
		else {
			command = "stop\nstop\nposition startpos\ngo infinite\n";
		}

		// Moves past scrollMoveTop are left out. The move that ends the list or the viewed range
		// gets the go infinite line instead of a trailing space.
		for (i = 0; i < self.moveList.size(); i++) {
			if (i >= OpeningsGameState2.scrollMoveTop) {
				break;
			}

			if (i == 0) {
				command += "moves ";
			}

			command += self.moveList.get(i).toLowerCase();
            // replace runs over the whole command each time, which strips '=' from every move
            // added so far.
            command = command.replace("=","");
			if (i < self.moveList.size()-1 && i < OpeningsGameState2.scrollMoveTop-1) {
				command += " ";
				continue;
			}

			command += "\ngo infinite\n";
		}

		boolean analysisOn = OpeningsView.analysisShowing;
		// Pending commands are dropped unless analysis is showing with stopShowing set; a queue
		// that holds a quit command is never cleared.
		if (!analysisOn || (analysisOn && !OpeningsView.stopShowing)) {
			if (!engineQueue.contains("quit\n")) {
				engineQueue.clear();
			}
		}

        // Stored in a static field, so every instance can read the last command sent by any of
        // them.
        lastEngineCommand = command;
		engineQueue.add(command);

	}

	/**
	 * Returns the static viewed ply that updateEngine limits the command to.
	 */
	public static int getEngineTop() {

		return OpeningsGameState2.scrollMoveTop;
	}
    
	// puts the pgn moves back when the move list follows the pgn line up to theListSize
	void possibleSwapBackToPgnMoveList(int theListSize) {
		int idx;
		boolean sameIndexCheck = false;

		if (self.moveList == null || self.pgnMoveList == null || theListSize > self.pgnMoveList.size()) {
			return;
		}

		// When theListSize equals the pgn length, the method returns after the comparison without
		// swapping, whatever it found.
		if (theListSize == self.pgnMoveList.size()) {
			sameIndexCheck = true;
		}

		// Each of the first theListSize moves must match the pgn; one mismatch means the shown
		// moves have left the pgn line, and nothing is swapped.
		for (idx = 0; idx < theListSize - (sameIndexCheck ? 1 : 0); idx++) {
			if (!self.moveList.get(idx).equals(self.pgnMoveList.get(idx))) {
				return;
			}
		}

		if (sameIndexCheck == true) {
			return;
		}

		// Swaps when the move after the shared prefix differs from the pgn move, or when moveList
		// ends at the prefix and the pgn goes on. Example: pgn e2e4 e7e5 g1f3, moveList e2e4 e7e5
		// d2d4 and theListSize 2 match on two moves; d2d4 differs from g1f3, so the pgn moves are
		// put back.
		if (idx < self.moveList.size()) {
			if (!self.moveList.get(idx).equals(self.pgnMoveList.get(idx))) {
				swapInPgnMoves(theListSize);
				return;
			}
		}
		else if (self.pgnMoveList.size() > idx) {
			swapInPgnMoves(theListSize);
			return;
		}
	}

	/**
	 * Replaces moveList and reverseMoveList with copies of the pgn lists, sets moveTop to their
	 * length and keeps the view at theSize when that is shorter. pgnReverseMoveList needs at least
	 * as many entries as pgnMoveList, or get throws. board is not replayed here. In the previous
	 * example moveTop becomes 3 and scrollMoveTop 2.
	 */
	void swapInPgnMoves(int theSize) {
		int idx;

		self.moveList.clear();
		self.reverseMoveList.clear();

		for (idx = 0; idx < self.pgnMoveList.size(); idx++) {
			self.moveList.add(self.pgnMoveList.get(idx));
			self.reverseMoveList.add(self.pgnReverseMoveList.get(idx));
		}

		if (theSize < self.moveList.size()) {
			scrollMoveTop = theSize;
		}

		self.moveTop = self.moveList.size();
	}

	/**
	 * Scores pawns 1, knights and bishops 3, rooks 5 and queens 9, with kings not counted, and
	 * stores the totals as 'white-black'. Example: after White wins a knight from the start
	 * position the text is '39-36'.
	 */
	void setMaterialCount() {
		int whiteCount = 0;
		int blackCount = 0;
		int i;
	
		for (i = 0; i < 64; i++) {
			if (board[i] == 1) {
				whiteCount += 1;
			}
			else if (board[i] == 2 || board[i] == 3) {
				whiteCount += 3;
			}
			else if (board[i] == 4) {
				whiteCount += 5;
			}
			else if (board[i] == 5) {
				whiteCount += 9;
			}
			else if (board[i] == 7) {
				blackCount += 1;
			}
			else if (board[i] == 8 || board[i] == 9) {
				blackCount += 3;
			}
			else if (board[i] == 10) {
				blackCount += 5;
			}
			else if (board[i] == 11) {
				blackCount += 9;
			}
		}
	
		self.materialCount = "" + whiteCount + "-" + blackCount;

		if (materialLabel != null) {
			materialLabel.setText(self.materialCount);
		}
	}
	
	/**
	 * Stores the move in line at slot moveTop + 1 as 1-based squares; for a White player each is
	 * mirrored as 65 minus the 1-based square. Example: for a White player e2e4 (0-based 52 and
	 * 36) becomes 53 and 37, then 12 and 28. line has 3000 slots, so moveTop must stay below 2999.
	 */
	void addToLine(int from, int to) {

		from++;
		to++;
		
		if (self.playerColor.equals("White")) {
			from = 65 - from;
			to = 65 - to;
		}

		self.line.from[self.moveTop + 1] = from;
		self.line.to[self.moveTop + 1] = to;

	}
	
	/**
	 * Turns a 0-based square into a name such as 'e2', or a pseudo-square above crazySquareOffset
	 * into a drop prefix such as 'N@'. With flipType '0' the two five-slot groups are exchanged
	 * first; both groups map to the letters P, N, B, R, Q. Example: 52 is row 6, column 4, giving
	 * 'e2', and 103 gives 'B@'.
	 */
	String getMoveFromSquare(int fromSquare) {
		String file;
		int thisColumn;
		int thisRow;


		if (fromSquare > self.crazySquareOffset) {
			if (self.flipType.equals("0")) {
				if (fromSquare > self.crazySquareOffset + 5) {
					fromSquare -= 5;
				}
				else {
					fromSquare += 5;
				}
			}

			if (fromSquare == self.crazySquareOffset + 1) {
				return "P@";
			}
			else if (fromSquare == self.crazySquareOffset + 2) {
				return "N@";
			}
			else if (fromSquare == self.crazySquareOffset + 3) {
				return "B@";
			}
			else if (fromSquare == self.crazySquareOffset + 4) {
				return "R@";
			}
			else if (fromSquare == self.crazySquareOffset + 5) {
				return "Q@";
			}
			else if (fromSquare == self.crazySquareOffset + 6) {
				return "P@";
			}
			else if (fromSquare == self.crazySquareOffset + 7) {
				return "N@";
			}
			else if (fromSquare == self.crazySquareOffset + 8) {
				return "B@";
			}
			else if (fromSquare == self.crazySquareOffset + 9) {
				return "R@";
			}
			else if (fromSquare == self.crazySquareOffset + 10) {
				return "Q@";
			}
			else {
				return "";
			}
		}
		
		// Row 0 is rank 8 and column 0 is file a, the same layout getSquareFromMove reads.
		thisRow = fromSquare / 8;
		thisColumn = fromSquare % 8;
    
		file = "";
    
		if (thisColumn == 0) {
			file = "a";
		}
		else if (thisColumn == 1) {
			file = "b";
		}
		else if (thisColumn == 2) {
			file = "c";
		}
		else if (thisColumn == 3) {
			file = "d";
		}
		else if (thisColumn == 4) {
			file = "e";
		}
		else if (thisColumn == 5) {
			file = "f";
		}
		else if (thisColumn == 6) {
			file = "g";
		}
		else if (thisColumn == 7) {
			file = "h";
		}
    
		if (thisRow == 0) {
			return file + "8";
		}
		else if (thisRow == 1) {
			return file + "7";
		}
		else if (thisRow == 2) {
			return file + "6";
		}
		else if (thisRow == 3) {
			return file + "5";
		}
		else if (thisRow == 4) {
			return file + "4";
		}
		else if (thisRow == 5) {
			return file + "3";
		}
		else if (thisRow == 6) {
			return file + "2";
		}
		else if (thisRow == 7) {
			return file + "1";
		}
    
		return file;
	}
	
	/**
	 * Applies one coordinate move such as 'e2e4', 'e7e8Q' or 'N@f3' to board and updates the book
	 * line, last-move squares, holdings, fifty-move counter, castle squares, en passant markers
	 * and Three Checks counts. moveTop must equal the number of plies played before this move; it
	 * is not raised here, so the caller raises it afterwards. updatePlops and the castle-square
	 * checks read the board before makeAPhysicalMove changes it.
	 */
	void makeMove(String move) {
		String fromPart;
		String toPart;
		int fromSquare;
		int toSquare;
		int promotion = 0;
	
		self.firstGame = false;
	
		move = move.trim();
	
		// The first two characters are the source square or a drop prefix such as 'P@'; the rest
		// is the target, with an optional promotion letter.
		fromPart = move.substring(0, 2);
		toPart = move.substring(2);
	
		// Only a single letter after the target counts as a promotion. A longer suffix such as
		// '=Q' leaves promotion at 0, which makeAPhysicalMove turns into a queen.
		if (toPart.length() > 2) {
			if (toPart.length() == 3) {
				String promotionPart = toPart.substring(2);
				if (promotionPart.endsWith("N")) {
					promotion = 2;
				}
				else if (promotionPart.endsWith("B")) {
					promotion = 3;
				}
				else if (promotionPart.endsWith("R")) {
					promotion = 4;
				}
				else if (promotionPart.endsWith("Q")) {
					promotion = 5;
				}
				else if (promotionPart.endsWith("K")) {
					promotion = 6;
				}
				else {
					promotion = 0;
				}
			}
			toPart = toPart.substring(0, 2);
		}
	
		fromSquare = getSquareFromMove(fromPart);
		toSquare = getSquareFromMove(toPart);

		addToLine(fromSquare, toSquare);

		// A crazyhouse drop has a negative source and no square to highlight. With flipType '1'
		// both squares are stored as 63 minus the square, so 52 becomes 11.
		if (self.ratingType.equals("Crazyhouse") && fromSquare < 0) {
			self.lastFrom = -1;
		}
		else if (self.flipType.equals("1")) {
			self.lastFrom = 63 - fromSquare;
		}
		else {
			self.lastFrom = fromSquare;
		}

		if (self.flipType.equals("1")) {
			self.lastTo = 63 - toSquare;
		}
		else {
			self.lastTo = toSquare;
		}

		// updatePlops must still see the captured piece on toSquare, so it runs before the board
		// changes.
		if (self.ratingType.equals("Crazyhouse")) {
			updatePlops(fromSquare, toSquare);
		}
	
		// -1 and -7 are pawn drops. A pawn move or a capture resets the counter, and a move to an
		// empty square raises it.
		if (fromSquare == -7 || fromSquare == -1) {
			self.fiftyMoveCounter = 0;
		}
		else if (fromSquare >= 0 && (self.board[fromSquare] == 1 || self.board[fromSquare] == 7)) {
			self.fiftyMoveCounter = 0;
		}
		else if (self.board[toSquare] <= 0) {
			self.fiftyMoveCounter++;
		}
		else {
			self.fiftyMoveCounter = 0;
		}
	
		// These checks read the moving piece from board, so they must come before
		// makeAPhysicalMove. A king move removes all three castle squares of its colour; a rook
		// move removes only its own.
		if (fromSquare >= 0) {
			if (self.board[fromSquare] == 6) {
				self.castleRights.r1w = -1;
				self.castleRights.r2w = -1;
				self.castleRights.k1w = -1;
			}

			if (self.board[fromSquare] == 4 && fromSquare == self.castleRights.r1w) {
				self.castleRights.r1w = -1;
			}
			else if (self.board[fromSquare] == 4 && fromSquare == self.castleRights.r2w) {
				self.castleRights.r2w = -1;
			}

			if (self.board[fromSquare] == 12) {
				self.castleRights.r1b = -1;
				self.castleRights.r2b = -1;
				self.castleRights.k1b = -1;
			}

			if (self.board[fromSquare] == 10 && fromSquare == self.castleRights.r1b) {
				self.castleRights.r1b = -1;
			}
			else if (self.board[fromSquare] == 10 && fromSquare == self.castleRights.r2b) {
				self.castleRights.r2b = -1;
			}

		}
	
		makeAPhysicalMove(self.board, fromSquare, toSquare, promotion);

		// A pawn that moved 16 squares marks the square it passed over, which is 8 past the lower
		// of its two squares, whichever way it travelled.
		if (fromSquare >= 0) {
			if (self.board[toSquare] == 1 && toSquare - fromSquare == 16) {
				whiteenpassant[toSquare-8] = 7;
			}
			if (self.board[toSquare] == 1 && fromSquare - toSquare == 16) {
				whiteenpassant[fromSquare-8] = 7;
			}
			if (self.board[toSquare] == 7 && toSquare - fromSquare == 16) {
				blackenpassant[toSquare - 8] = 1;
			}
			if (self.board[toSquare] == 7 && fromSquare - toSquare == 16) {
				blackenpassant[fromSquare - 8] = 1;
			}

			// Markers expire after one reply. On an even moveTop the black markers from the
			// previous ply are cleared, on an odd one the white markers; the marker just set
			// survives for the opponent's turn.
			if ((self.moveTop % 2) == 0) {
				for (int i = 0; i < 64; i++) {
					blackenpassant[i] = 0;
				}
			}
			else {
				for (int i = 0; i < 64; i++) {
					whiteenpassant[i] = 0;
				}
			}
		}
		
		// After a move at an even moveTop the black king is tested, after an odd one the white
		// king. incheck takes a 1-based square, hence i + 1.
		if (self.ratingType.equals("Three Checks")) {
			if (((self.moveTop + 1) % 2) == 1) {
				for (int i = 0; i < 64; i++) {
					if (self.board[i] == 12) {
						whiteChecks += incheck(i + 1,board, playerColor);
						break;
					}
				}
			}
			if (((self.moveTop + 1) % 2) == 0) {
				for (int i = 0; i < 64; i++) {
					if (self.board[i] == 6) {
						blackChecks += incheck(i + 1,board, playerColor);
						break;
					}
				}
			}
			self.whiteELO = "White Checks: ";
			self.blackELO = "Black Checks: ";
			self.whiteELO += whiteChecks;
			self.blackELO += blackChecks;
		}
	}

	/**
	 * Returns 1 when an opposing pawn stands directly beside toSquare on the same row, so it could
	 * answer the double step; an edge column looks to one side only. It reads the mover at
	 * fromSquare, so it runs before the move. Example: a white pawn (code 1) landing on 36 with a
	 * black pawn on 35 gives 1.
	 */
	int checkReachability(int[] tempBoard, int fromSquare, int toSquare) {
		int piece;

		if (tempBoard[fromSquare] == 1) {
			piece = 7;
		}
		else {
			piece = 1;
		}

		if (toSquare % 8 == 7) {
			if (tempBoard[toSquare - 1] == piece) {
				return 1;
			}
		}
		else if (toSquare % 8 == 0) {
			if (tempBoard[toSquare + 1] == piece) {
				return 1;
			}
		}
		else {
			if (tempBoard[toSquare - 1] == piece) {
				return 1;
			}
			else if (tempBoard[toSquare + 1] == piece) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Updates the hash flags in rights for a move about to be made on tempBoard, so it must run
	 * before the piece leaves fromSquare. enpas becomes 1 only for a double step from a pawn's
	 * start row that an opposing pawn can answer. A king move clears both castling flags of its
	 * colour, and a rook leaving 0, 7, 56 or 63 clears one.
	 */
	void setRights(int[] tempBoard, int fromSquare, int toSquare) {

		self.rights.enpas = 0;

		// a drop has no source square and changes no rights
		if (fromSquare < 0) {
			return;
		}
	
		// Black pawns start on 8..15 and step to higher indices; white pawns start on 48..55 and
		// step to lower ones.
		if (tempBoard[fromSquare] == 7 && fromSquare < 16 && fromSquare > 7 && ((toSquare - fromSquare) == 16)) {
			self.rights.enpas = 1;
		}
		if (tempBoard[fromSquare] == 1 && fromSquare < 56 && fromSquare > 47 && ((fromSquare - toSquare) == 16)) {
			self.rights.enpas = 1;
		}

		//check whether pawn can be reached
		if (self.rights.enpas == 1) {
			self.rights.enpas = checkReachability(tempBoard, fromSquare, toSquare);
		}

		if (tempBoard[fromSquare] == 6 || tempBoard[fromSquare] == 4) {
			if (tempBoard[fromSquare] == 6) {
				self.rights.wq = 0;
				self.rights.wk = 0;
			}
			else if (fromSquare == 63 && tempBoard[fromSquare] == 4) {
				self.rights.wk = 0;
			}
			else if (fromSquare == 56 && tempBoard[fromSquare] == 4) {
				self.rights.wq = 0;
			}
		}
	
		if (tempBoard[fromSquare] == 12 || tempBoard[fromSquare] == 10) {
			if (tempBoard[fromSquare] == 12) {
				self.rights.bq = 0;
				self.rights.bk = 0;
			}
			else if (fromSquare == 7 && tempBoard[fromSquare] == 10) {
				self.rights.bk = 0;
			}
			else if (fromSquare == 0 && tempBoard[fromSquare] == 10) {
				self.rights.bq = 0;
			}

		}
	
	}

	/**
	 * Moves a piece on tempBoard, which may be board or a scratch copy. A drop writes the piece
	 * code from the negative source, an Atomic capture explodes the target and castling also moves
	 * the rook. A pawn on the far row is promoted, and an en passant capture removes the passed
	 * pawn. Rook corners and promotion rows depend on playerColor, and en passant reads the live
	 * marker arrays.
	 */
	void makeAPhysicalMove(int[] tempBoard, int fromSquare, int toSquare, int promotion) {
	
		setRights(tempBoard, fromSquare, toSquare);

		if (fromSquare >= 0) {
			// The mover is removed before the blast, and the blast also clears toSquare, so the
			// capturing piece is lost with the captured one.
			if (self.ratingType.equals("Atomic") && tempBoard[toSquare] > 0) { //capture on atomic
				tempBoard[fromSquare] = 0;
				makeAtomicCapture(toSquare,tempBoard);
			}
			else {
				tempBoard[toSquare] = tempBoard[fromSquare];
				tempBoard[fromSquare] = 0;
			}
		}
		else {
			// Drop sources are negated piece codes, so -8 puts a black knight on toSquare.
			tempBoard[toSquare] = -fromSquare;
		}
	
		if (fromSquare >= 0) {
			// A king that moved two squares is castling. The rook lands on the square the king
			// passed, and its corner square is emptied.
			if (tempBoard[toSquare] == 6 &&  (toSquare - fromSquare == 2 || fromSquare - toSquare == 2)) {
				if (toSquare - fromSquare == 2) {
					if (self.playerColor.equals("White")) {
						tempBoard[63] = 0;
					}
					else {
						tempBoard[7] = 0;
					}
					tempBoard[toSquare - 1] = 4;
				}
				else {
					if (self.playerColor.equals("White")) {
						tempBoard[56] = 0;
					}
					else {
						tempBoard[0] = 0;
					}
					tempBoard[toSquare + 1] = 4;
				}
			}

			if (tempBoard[toSquare] == 12 &&  (toSquare - fromSquare == 2 || fromSquare - toSquare == 2)) {
				if (toSquare - fromSquare == 2) {
					if (self.playerColor.equals("White")) {
						tempBoard[7] = 0;
					}
					else {
						tempBoard[63] = 0;
					}
					tempBoard[toSquare - 1] = 10;
				}
				else {
					if (self.playerColor.equals("White")) {
						tempBoard[0] = 0;
					}
					else {
						tempBoard[56] = 0;
					}
					tempBoard[toSquare + 1] = 10;
				}
			}
		
			// Promotion 0 becomes a queen. A nonzero value is a white code and black adds 6, so 2
			// gives a white knight or, for black, code 8.
			if (self.playerColor.equals("White")) {
				if (tempBoard[toSquare] == 1 && toSquare < 8) {//promotion
					if (promotion == 0) {
						tempBoard[toSquare] = 5;
					}
					else {
						tempBoard[toSquare] = promotion;
					}
				}
				if (tempBoard[toSquare] == 7 && toSquare >= 56) {//promotion
					if (promotion == 0) {
						tempBoard[toSquare] = 11;
					}
					else {
						tempBoard[toSquare] = promotion + 6;
					}
				}
			}
			else {
				if (tempBoard[toSquare] == 1 && toSquare >= 56) {//promotion
					if (promotion == 0) {
						tempBoard[toSquare] = 5;
					}
					else {
						tempBoard[toSquare] = promotion;
					}
				}
				if (tempBoard[toSquare] == 7 && toSquare < 8) {//promotion
					if (promotion == 0) {
						tempBoard[toSquare] = 11;
					}
					else {
						tempBoard[toSquare] = promotion + 6;
					}
				}
			}
		
			// A pawn landing diagonally on a marked square takes the pawn one row back from
			// toSquare: toSquare-8 after a move to a higher index, toSquare+8 after a move to a
			// lower one. Example: from 28 to 19 with blackenpassant[19] set, the pawn on 27 is
			// removed. In Atomic the blast then follows on toSquare.
			if (toSquare - fromSquare == 7 && tempBoard[toSquare] == 1 && blackenpassant[toSquare] == 1) {
				tempBoard[toSquare-8] = 0;

				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			if (toSquare - fromSquare == 9 && tempBoard[toSquare] == 1 && blackenpassant[toSquare] == 1) {
				tempBoard[toSquare-8] = 0;
				
				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			if (fromSquare - toSquare == 7 && tempBoard[toSquare] == 1 && blackenpassant[toSquare] == 1) {
				tempBoard[toSquare + 8] = 0;

				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare, tempBoard);
				}

			}
			if (fromSquare - toSquare == 9 && tempBoard[toSquare] == 1 && blackenpassant[toSquare] == 1) {
				tempBoard[toSquare + 8] = 0;
				
				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			
			// The same four cases for a black pawn, using the whiteenpassant markers.
			if (toSquare - fromSquare == 7 && tempBoard[toSquare] == 7 && whiteenpassant[toSquare] == 7) {
				tempBoard[toSquare-8] = 0;

				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			if (toSquare - fromSquare == 9 && tempBoard[toSquare] == 7 && whiteenpassant[toSquare] == 7) {
				tempBoard[toSquare-8] = 0;
				
				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			if (fromSquare - toSquare == 7 && tempBoard[toSquare] == 7 && whiteenpassant[toSquare] == 7) {
				tempBoard[toSquare + 8] = 0;

				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
			if (fromSquare - toSquare == 9 && tempBoard[toSquare] == 7 && whiteenpassant[toSquare] == 7) {
				tempBoard[toSquare + 8] = 0;
				
				if (ratingType.equals("Atomic")) {
					makeAtomicCapture(toSquare,tempBoard);
				}
			}
		
		}
	}
	
	void initializeHash() {
	}
	
	void populateMyLines() {
	}

	long pulsarcomputestarthash(int startTop) {
		return 0;
	}

	/**
	 * Builds the position key by XOR. It starts from the initial value, adds one value per
	 * occupied square and piece code and a side toggle when top is odd. It then adds one value for
	 * each castling flag set in rights and one for the en passant flag. The result is the
	 * BigInteger's decimal string. If a step throws, the error is logged and the value built so
	 * far is returned, which is '0' if the initial value failed.
	 */
	String getKey(int top) {
		int i;
		BigInteger ourhash = new BigInteger("0");
		int p[];
	
		try {
			ourhash = new BigInteger(HashKeysClass.globalinitialhash.toString());
			p = new int[64];

			// Empty squares add nothing, so only occupied squares change the key.
			for (i=0;i<64;i++) {
				p[i] = board[i];
				if (p[i] > 0) {
					ourhash = HashKeysClass.hashboard[i][p[i]].xor(ourhash);
				}
			}

			if ((top % 2) == 1) {
				ourhash = HashKeysClass.hashtoggle.xor(ourhash);
			}

			if (self.rights.wk == 1) {
				ourhash = ourhash.xor(HashKeysClass.hashwk);
			}
			if (self.rights.wq == 1) {
				ourhash = ourhash.xor(HashKeysClass.hashwq);
			}
			if (self.rights.bk == 1) {
				ourhash = ourhash.xor(HashKeysClass.hashbk);
			}
			if (self.rights.bq == 1) {
				ourhash = ourhash.xor(HashKeysClass.hashbq);
			}
			if (self.rights.enpas == 1) {
				ourhash = ourhash.xor(HashKeysClass.hashenpass);
			}
	
		}
		catch (Exception e) {

			Log.d("TAG", "dev exception in getkey and message is " + e.getMessage());
		}
	
		return ourhash.toString();
	}
	
	String getEcoKey(int top) {
		return "";
	}

	/**
	 * Crazyhouse bookkeeping for one move, called before the board changes. A captured piece goes
	 * into the capturer's hand with its colour code swapped; if the pawn lists show it began as a
	 * pawn, it goes in as a pawn. Example: White taking a black knight that is not in blackpawns
	 * adds code 2 to whiteplops and raises holdings[1]. A drop takes one piece out of hand and,
	 * for a pawn, records its square.
	 */
	void updatePlops(int fromSquare, int toSquare) {
		int p;
		int j, k;

		int aplop;
		int piece;

		piece = self.board[toSquare];

		aplop = 0;

		if (piece > 6) {
			aplop = piece - 6;
		}
		else if (piece > 0 && piece < 7) {
			aplop = piece + 6;
		}

		// aplop 1..5 means a black piece was taken. If its square is in blackpawns it began as a
		// pawn, so it goes in hand as a white pawn.
		if (aplop > 0 && aplop < 6) {
			for (p = 1; p < 17; p++) {
				if (self.blackpawns[p] == toSquare) {
					self.blackpawns[p] = -1;
					aplop = 1;
					break;
				}
			}
		}
		if (aplop > 6 && aplop < 12) {
			for (p = 1; p < 17; p++) {
				if (self.whitepawns[p] == toSquare) {
					self.whitepawns[p] = -1;
					aplop = 7;
					break;
				}
			}
		}

		// en passant: the captured pawn is not on the target square
		if (fromSquare > -1 && aplop == 0 && (toSquare - fromSquare) % 8 != 0) {
			piece = self.board[fromSquare];
			if (piece == 1 || piece == 7) {
				if (fromSquare > -1 && piece == 1) {
					aplop = 1;
				}
				else if (piece == 7) {
					aplop = 7;
				}

				// The captured pawn is one row back toward the mover's source: toSquare+8 for a
				// move to a lower index, toSquare-8 otherwise. aplop is set from the mover's
				// colour before that pawn is looked up.
				if (fromSquare > toSquare) {
					p = toSquare + 8;
				}
				else {
					p = toSquare - 8;
				}

				if (aplop > 0 && aplop < 6) {
					for (j = 1; j < 17; j++) {
						if (self.blackpawns[j] == p) {
							self.blackpawns[j] = -1;
							aplop = 1;
							break;
						}
					}
				}
				if (aplop > 6 && aplop < 12) {
					for (j = 1; j < 17; j++) {
						if (self.whitepawns[j] == p) {
							self.whitepawns[j] = -1;
							aplop = 7;
							break;
						}
					}
				}
			}

		}

		// The moving piece's square is carried over in its pawn list, so a pawn keeps its slot
		// after it promotes.
		if (fromSquare > -1) {
			piece = self.board[fromSquare];
			if (piece > 0 && piece < 7) {
				for (k = 1; k < 17; k++) {
					if (self.whitepawns[k] == fromSquare) {
						self.whitepawns[k] = toSquare;
						break;
					}
				}
			}
			else {
				for (k = 1; k < 17; k++) {
					if (self.blackpawns[k] == fromSquare) {
						self.blackpawns[k] = toSquare;
						break;
					}
				}
			}
		}

		// The piece takes the first free slot from 1. With all 31 slots full it is neither listed
		// nor counted in holdings.
		if (aplop > 0 ) {
			if (aplop > 0 && aplop < 6) {
				for (int i = 1; i < 32; i++) {
					if (self.whiteplops[i] == 0) {
						self.whiteplops[i] = aplop;
						self.holdings[getHoldingNumber(aplop)]++;
						break;
					}
				}
			}
			else {
				for (int i = 1; i < 32; i++) {
					if (self.blackplops[i] == 0) {
						self.blackplops[i] = aplop;
						self.holdings[getHoldingNumber(aplop)]++;
						break;
					}
				}
			}
		}

		// A drop's source is the negated piece code. The piece leaves the hand and, for a pawn,
		// takes the first free slot of its pawn list.
		piece = -fromSquare;

		if (piece > 0) {

			holdings[getHoldingNumber(piece)]--;

			if (piece < 6) {
				for (int j1 = 1; j1 < 32; j1++) {
					if (self.whiteplops[j1] == piece) {
						self.whiteplops[j1] = 0;
						break;
					}
				}
			}
			else if (piece > 6) {
				for (int j1 = 1; j1 < 32; j1++) {
					if (self.blackplops[j1] == piece) {
						self.blackplops[j1] = 0;
						break;
					}
				}
			}
			if (piece == 1) {
				for (int j1 = 1; j1 < 17; j1++) {
					if (self.whitepawns[j1] == -1) {
						self.whitepawns[j1] = toSquare;
						break;
					}
				}
			}
			if (piece == 7) {
				for (int j1 = 1; j1 < 17; j1++) {
					if (self.blackpawns[j1] == -1) {
						self.blackpawns[j1] = toSquare;
						break;
					}
				}
			}

		}
	}

	/**
	 * Clears toSquare and each of its up to eight neighbours that is not a pawn; kings are cleared
	 * like other pieces. Column tests stop the blast from wrapping: toSquare % 8 != 0 guards the
	 * left side and (toSquare + 1) % 8 != 0 the right. Example: a capture on 27 clears 18, 19, 20,
	 * 26, 28, 34, 35 and 36, except any pawns there.
	 */
	void makeAtomicCapture(int toSquare, int[] tempBoard) {
		int px;

		// every neighbour except pawns is removed
		if (toSquare + 8 < 64) {
			px = tempBoard[toSquare + 8];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare + 8] = 0;
			}
		}

		if (toSquare + 7 < 64 && toSquare % 8 != 0) {
			px = tempBoard[toSquare + 7];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare + 7] = 0;
			}
		}
		if (toSquare + 9 < 64 && (toSquare + 1) % 8 != 0) {
			px = tempBoard[toSquare + 9];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare + 9] = 0;
			}

		}
		if (toSquare - 8 >= 0) {
			px = tempBoard[toSquare - 8];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare - 8] = 0;
			}

		}
		if (toSquare - 7 >= 0 && (toSquare + 1) % 8 != 0) {
			px = tempBoard[toSquare - 7];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare - 7] = 0;
			}

		}
		if (toSquare - 9 >= 0 && toSquare % 8 != 0) {
			px = tempBoard[toSquare - 9];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare - 9] = 0;
			}

		}
		if (toSquare + 1 < 64 && (toSquare + 1) % 8 != 0) {
			px = tempBoard[toSquare + 1];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare + 1] = 0;
			}

		}
		if (toSquare - 1 >= 0 && (toSquare % 8) != 0) {
			px = tempBoard[toSquare - 1];
			if (px == 7 || px == 1) {
			} else {
				tempBoard[toSquare - 1] = 0;
			}
		}
		tempBoard[toSquare] = 0;
	}

	/**
	 * Converts a two-character square name to a 0-based index, row times 8 plus column with rank 8
	 * on row 0. A drop prefix such as 'N@' becomes the negated piece code of the side to move:
	 * black codes -7..-11 when moveTop is odd, white codes -1..-5 when it is even. A character
	 * outside a..h or 1..8 counts as 0, and the rank part must be exactly one character. Example:
	 * 'e4' gives 4*8+4 = 36.
	 */
	int getSquareFromMove(String move) {
		int thisRow = 0;
		int thisColumn = 0;
	
		if (move.substring(0, 2).endsWith("@")) {
			if (move.substring(0,2).startsWith("P")) {
				if (((self.moveTop + 1) % 2) == 0) {
					return -7;
				}
				else {
					return -1;
				}
			}
			else if (move.substring(0,2).startsWith("N")) {
				if (((self.moveTop + 1) % 2) == 0) {
					return -8;
				}
				else {
					return -2;
				}
			}
			else if (move.substring(0,2).startsWith("B")) {
				if (((self.moveTop + 1) % 2) == 0) {
					return -9;
				}
				else {
					return -3;
				}
			}
			else if (move.substring(0,2).startsWith("R")) {
				if (((self.moveTop + 1) % 2) == 0) {
					return -10;
				}
				else {
					return -4;
				}
			}
			else if (move.substring(0,2).startsWith("Q")) {
				if (((self.moveTop + 1) % 2) == 0) {
					return -11;
				}
				else {
					return -5;
				}
			}
			
		}
	
		if (move.substring(0, 1).equals("a")) {
			thisColumn = 0;
		}
		if (move.substring(0, 1).equals("b")) {
			thisColumn = 1;
		}
		if (move.substring(0, 1).equals("c")) {
			thisColumn = 2;
		}
		if (move.substring(0, 1).equals("d")) {
			thisColumn = 3;
		}
		if (move.substring(0, 1).equals("e")) {
			thisColumn = 4;
		}
		if (move.substring(0, 1).equals("f")) {
			thisColumn = 5;
		}
		if (move.substring(0, 1).equals("g")) {
			thisColumn = 6;
		}
		if (move.substring(0, 1).equals("h")) {
			thisColumn = 7;
		}
	
		if (move.substring(1).equals("8")) {
			thisRow = 0;
		}
		if (move.substring(1).equals("7")) {
			thisRow = 1;
		}
		if (move.substring(1).equals("6")) {
			thisRow = 2;
		}
		if (move.substring(1).equals("5")) {
			thisRow = 3;
		}
		if (move.substring(1).equals("4")) {
			thisRow = 4;
		}
		if (move.substring(1).equals("3")) {
			thisRow = 5;
		}
		if (move.substring(1).equals("2")) {
			thisRow = 6;
		}
		if (move.substring(1).equals("1")) {
			thisRow = 7;
		}
	
		return (thisRow * 8) + thisColumn;
	}
	
	String getPgn() {
	
		return "";
	}
	
	/**
	 * Reads the holdings from a space-separated text line. It scans one character at a time from
	 * index 4; the word after the fourth space becomes White's letters and the word after the
	 * sixth space Black's. parseCrazyHoldings then counts them. Text that ends before the sixth
	 * space makes substring throw StringIndexOutOfBoundsException.
	 */
	void setCrazyBoard(String board) {
		int keepGoing;
		int position;
		int next;
		int spaceCount;
	
		keepGoing = 1;
		position = 3;
		spaceCount = 0;
		String whiteLetters = "";
		String blackLetters = "";
	
		while (keepGoing != 0) {
			next = position + 1;
			position += 2;
	
			if (board.substring(next, position).equals(" ")) {
				spaceCount++;
				if (spaceCount == 4) {
					whiteLetters = getNameFromString(board, next);
					next = position;
				}
				if (spaceCount == 6) {
					blackLetters = getNameFromString(board, next);
					position = next + 1;
					keepGoing = 0;
					continue;
				}
			}
			position = next;
		}
	
		parseCrazyHoldings(whiteLetters.trim(), blackLetters.trim());
	}
	
	/**
	 * Clears the holdings and counts the letters P, N, B, R and Q. White's string loses one
	 * character at each end and fills slots 0..4; Black's loses one at the start and two at the
	 * end and fills slots 5..9. Only upper-case letters count, for either colour. White's string
	 * needs at least two characters and Black's three, or substring throws. Example: White '[PPN]'
	 * gives holdings[0] = 2 and holdings[1] = 1.
	 */
	void parseCrazyHoldings(String whiteLetters, String blackLetters) {
	
		initializeCrazyHoldings();

		whiteLetters = whiteLetters.substring(1, whiteLetters.length() - 1);
		blackLetters = blackLetters.substring(1, blackLetters.length() - 2);
	
		for (int i = 0; i < whiteLetters.length(); i++) {
			if (whiteLetters.substring(i, i+1).equals("P")) {
				self.holdings[0]++;
			}
			if (whiteLetters.substring(i, i+1).equals("N")) {
				self.holdings[1]++;
			}
			if (whiteLetters.substring(i, i+1).equals("B")) {
				self.holdings[2]++;
			}
			if (whiteLetters.substring(i, i+1).equals("R")) {
				self.holdings[3]++;
			}
			if (whiteLetters.substring(i, i+1).equals("Q")) {
				self.holdings[4]++;
			}
		}
	
		for (int i = 0; i < blackLetters.length(); i++) {
			String t = blackLetters.substring(i, i+1);
			if (t.equals("P")) {
				self.holdings[5]++;
			}
			if (t.equals("N")) {
				self.holdings[6]++;
			}
			if (t.equals("B")) {
				self.holdings[7]++;
			}
			if (t.equals("R")) {
				self.holdings[8]++;
			}
			if (t.equals("Q")) {
				self.holdings[9]++;
			}
		}
	}
	
	void initializeCrazyHoldings() {
		for (int i = 0; i < 10; i++) {
			self.holdings[i] = 0;
		}
	}
	
	/**
	 * Sets lastFrom and lastTo from the first four characters of a coordinate move, without the
	 * 63-minus mirroring makeMove uses for flipType '1'. Moves shorter than four characters are
	 * ignored. Example: 'e2e4' gives 52 and 36.
	 */
	void setLastFromTo(String move) {
		int i, j;
	
		if (move.length() < 4) {
			return;
		}
	
		String from1 = move.substring(0,1);
		String from2 = move.substring(1,2);
		String to1 = move.substring(2,3);
		String to2 = move.substring(3,4);
	
		i = getColumn(from1);
		j = getRow(from2);
		self.lastFrom = j*8+i;
	
		i = getColumn(to1);
		j = getRow(to2);
		self.lastTo = j*8+i;
	
	}
	
	/**
	 * Maps a file letter a..h to 0..7. Anything else, including a string that is not one character
	 * long, gives 0.
	 */
	int getColumn(String s1) {
	
		if (s1.length() != 1) {
			return 0;
		}
	
		if (s1.equals("a")) {
			return 0;
		}
		if (s1.equals("b")) {
			return 1;
		}
		if (s1.equals("c")) {
			return 2;
		}
		if (s1.equals("d")) {
			return 3;
		}
		if (s1.equals("e")) {
			return 4;
		}
		if (s1.equals("f")) {
			return 5;
		}
		if (s1.equals("g")) {
			return 6;
		}
		if (s1.equals("h")) {
			return 7;
		}
	
		return 0;
	}
	
	/**
	 * Maps rank '8' to row 0 through '1' to row 7, matching the board layout; anything else gives
	 * 0.
	 */
	int getRow (String s1) {
	
		if (s1.length() != 1) {
			return 0;
		}
	
		if (s1.equals("1")) {
			return 7;
		}
		if (s1.equals("2")) {
			return 6;
		}
		if (s1.equals("3")) {
			return 5;
		}
		if (s1.equals("4")) {
			return 4;
		}
		if (s1.equals("5")) {
			return 3;
		}
		if (s1.equals("6")) {
			return 2;
		}
		if (s1.equals("7")) {
			return 1;
		}
		if (s1.equals("8")) {
			return 0;
		}
	
		return 0;
	}

	void myGameEnded() {

		self.iamexamining = false;

	}
	
	/**
	 * Writes displayBoard from board. With userFlip set it rotates by 180 degrees, so
	 * displayBoard[i] = board[63 - i]; otherwise it copies. board itself never changes.
	 */
	void flipBoard() {
		int i, j;
		int[] boardCopy;
		boardCopy = new int[64];
		
		for (i = 0; i < 64; i++) {
			boardCopy[i] = self.board[i];
		}
	
		for (i = 0; i < 8; i++) {
			for (j = 0; j < 8; j++) {
				if (self.userFlip) {
					displayBoard[i*8+j] = boardCopy[(7-i)*8+(7-j)];
				}
				else {
					displayBoard[i*8+j] = board[i*8+j];
				}
			}
		}
	}

	/**
	 * Maps a one-letter piece symbol to its code: upper case is white 1..6 and lower case black
	 * 7..12, in the order P, N, B, R, Q, K. '-' and any other string give 0.
	 */
	int stringToPiece(String letter) {
		if (letter.equals("-")) {
			return 0;
		}
		if (letter.equals("P")) {
			return 1;
		}
		if (letter.equals("N")) {
			return 2;
		}
		if (letter.equals("B")) {
			return 3;
		}
		if (letter.equals("R")) {
			return 4;
		}
		if (letter.equals("Q")) {
			return 5;
		}
		if (letter.equals("K")) {
			return 6;
		}
		if (letter.equals("p")) {
			return 7;
		}
		if (letter.equals("n")) {
			return 8;
		}
		if (letter.equals("b")) {
			return 9;
		}
		if (letter.equals("r")) {
			return 10;
		}
		if (letter.equals("q")) {
			return 11;
		}
		if (letter.equals("k")) {
			return 12;
		}
	
		return 0;
	}

	/**
	 * Returns the text from start up to, not including, the next space or newline after start,
	 * trimmed. The character at start is never tested, so a space there is removed only by trim.
	 * Without a terminator before the end of the text, substring throws.
	 */
	String getNameFromString(String text, int start) {
		int position = start;

		while (true) {
			int next = position + 1;
			String letter = text.substring(next, next + 1);
			if (letter.equals(" ") || letter.equals("\n")) {
				return text.substring(start, next).trim();
			}
			position = next;
		}
	}
	
	/**
	 * Formats whole seconds as minutes:seconds with two-digit seconds and a leading minus for
	 * negatives; text that does not parse counts as 0. Java division truncates toward zero, so
	 * both parts carry the sign and are made positive. Examples: '125' gives '2:05', '-75' gives
	 * '-1:15' and '-30' gives '-0:30'.
	 */
	String getClockFromSeconds(String clock) {
		int i, j;
		int positive;
		String n;
	
		positive = 1;
	
		i = 0;
	
		try {
			i = Integer.parseInt(clock);
		}
		catch (Exception e) {
		}
	
		j = i / 60;
	
		i -= j*60;
	
		if (i < 0) {
			i *= -1;
			positive = -1;
		}
	
		if (j < 0) {
			j *= -1;
			positive = -1;
		}
	
		n = "" + j;
	
		n += ":";
	
		String o = "" + i;
	
		if (o.length() == 1) {
			o = "0" + o;
		}
	
		n += o;
	
		if (positive == -1) {
			n = "-" + n;
		}
	
		return n;
	
	}
	
	/**
	 * Starts or stops the running clock. A stop ('0') for one colour while the other colour's
	 * clock runs is ignored; otherwise both clocks stop. A start runs White's clock for 'W' and
	 * Black's for any other colour, stores the parsed seconds and records the current time in
	 * milliseconds. An unparseable seconds value keeps the old one.
	 */
	void runningClockUpdate(String color, String seconds, String runState) {
		Calendar c;
	
		if (runState.equals("0")) {
			if ((color.equals("B")) && self.whiteClockRunning
					|| (color.equals("W")) && self.blackClockRunning) {
				return;
				}
		
			self.whiteClockRunning = false;
			self.blackClockRunning = false;
			self.clockRunning = "0";
			return;
		}
	
		if (color.equals("W")) {
			self.whiteClockRunning = true;
			self.blackClockRunning = false;
		} else {
			self.whiteClockRunning = false;
			self.blackClockRunning = true;
		}
	
		try {
			self.runningClockMs = Float.parseFloat(seconds);
		}
		catch (Exception e) {
		}
	
		c = Calendar.getInstance();
	
		self.currentClockStartMs = c.getTimeInMillis();
	
		self.clockRunning = "1";
	}

	/**
	 * Returns 1 if the piece on the given 1-based square is attacked, else 0. The board is copied
	 * to a 1-based array, with colours swapped unless playerColor is 'Black'. If the square then
	 * holds code 6 the attackers are codes 7..12, otherwise codes 1..6. Example: a White player
	 * with the black king (12) on index 4 calls incheck(5, ...); after the swap it reads 6, so
	 * White's pieces, now 7..12, are the attackers.
	 */
	static int incheck(int square, int[] tempBoard, String playerColor) {

		int i;
		int target;
		int piece;
		int[] bp;
		int king;

		// The copy is made before the range check; a square outside 1..64 gives 0.
		bp = new int[65];

		boolean blackflip = playerColor.equals("Black");
		for (int index = 0; index < 64; index++) {
			if (!blackflip) {
				if (tempBoard[index] == 0) {
					bp[index+1] = 0;
				}
				else if (tempBoard[index] == 1) {
					bp[index+1] = 7;
				}
				else if (tempBoard[index] == 2) {
					bp[index+1] = 8;
				}
				else if (tempBoard[index] == 3) {
					bp[index+1] = 9;
				}
				else if (tempBoard[index] == 4) {
					bp[index+1] = 10;
				}
				else if (tempBoard[index] == 5) {
					bp[index+1] = 11;
				}
				else if (tempBoard[index] == 6) {
					bp[index+1] = 12;
				}
				else if (tempBoard[index] == 7) {
					bp[index+1] = 1;
				}
				else if (tempBoard[index] == 8) {
					bp[index+1] = 2;
				}
				else if (tempBoard[index] == 9) {
					bp[index+1] = 3;
				}
				else if (tempBoard[index] == 10) {
					bp[index+1] = 4;
				}
				else if (tempBoard[index] == 11) {
					bp[index+1] = 5;
				}
				else if (tempBoard[index] == 12) {
					bp[index+1] = 6;
				}
			}
			else {
				bp[index+1] = tempBoard[index];
			}
		}

		if (square < 1 || square > 64) {
			return 0;
		}

		if (bp[square] == 6) {
			king = 6;
		}
		else {
			king = 0;
		}

		// With attackers 1..6 an attacking pawn sits at a lower index (square-7 or square-9), with
		// attackers 7..12 at a higher one. In 1-based numbering square % 8 == 0 is column h and 1
		// is column a, which the tests use to stop wrapping.
		target = square - 7;
		if (king == 0 && target > 0 && bp[target] == king + 1) {
			if (square % 8 != 0) {
				return 1;
			}
		}
		target = square - 9;
		if (king == 0 && target > 0 && bp[target] == king + 1) {
			if (square % 8 != 1) {
				return 1;
			}
		}
		target = square + 7;
		if (king == 6 && target < 65 && bp[target] == king + 1) {
			if (square % 8 != 1) {
				return 1;
			}
		}
		target = square + 9;
		if (king == 6 && target < 65 && bp[target] == king + 1) {
			if (square % 8 != 0) {
				return 1;
			}
		}
		// Knight jumps of ±6, ±10, ±15 and ±17, each barred from the columns where it would wrap
		// round the board edge.
		target = square + 15;
		if (target < 65 && square % 8 != 1
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square + 17;
		if (target < 65 && square % 8 != 0
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square + 6;
		if (target < 65 && square % 8 != 1 && square % 8 != 2
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square + 10;
		if (target < 65 && square % 8 != 7 && square % 8 != 0
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square - 17;
		if (target > 0 && square % 8 != 1
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square - 15;
		if (target > 0 && square % 8 != 0
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square - 6;
		if (target > 0 && square % 8 != 0 && square % 8 != 7
				&& bp[target] == king + 2) {
			return 1;
		}
		target = square - 10;
		if (target > 0 && square % 8 != 1 && square % 8 != 2
				&& bp[target] == king + 2) {
			return 1;
		}

		// row 0 of each table holds the step, the square's entry the number of steps
		for (i = 1; i < possbish[1][square] + 1; i++) {
			target = square + possbish[1][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					// The first occupied square ends the ray: a bishop or queen there, or a king
					// on the first step, means check. Anything else sets i to 8, which ends the
					// loop because no ray is longer than 7.
					if (piece == king + 3 || piece == king + 5  ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possbish[4][square] + 1; i++) {
			target = square + possbish[4][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 3 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possbish[2][square]+1; i++) {
			target = square + possbish[2][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 3 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possbish[3][square] + 1; i++) {
			target = square + possbish[3][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 3 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}


		//rooks begin here

		for (i = 1; i < possrook[1][square] + 1; i++) {
			target = square + possrook[1][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					// Rook rays look for codes king+4 and king+5, a rook or a queen, or a king one
					// step away.
					if (piece == king + 4 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possrook[3][square] + 1; i++) {
			target = square + possrook[3][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 4 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possrook[2][square] + 1; i++) {
			target = square + possrook[2][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 4 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}

		for (i = 1; i < possrook[4][square] + 1; i++) {
			target = square + possrook[4][0] * i;
			if (target > 0 && target < 65) {
				piece = bp[target];
				if (piece > 0) {
					if (piece == king + 4 || piece == king + 5 ||
							(piece == king + 6 && i == 1)) {
						return 1;
					}
					else {
						i = 8;
						continue;
					}
				}
			}
		}


		return 0;
	}

	/**
	 * Fills the shared ray tables for 1-based squares. Bishop directions are +9, -7, -9 and +7 and
	 * rook directions +8, +1, -8 and -1. Each count is the number of steps before the next one
	 * would leave the board or wrap to the other edge. Example: square 1 (a8) gets 7 steps of +9
	 * and 7 of +1, while square 8 (h8) gets none of +1. The tables must be allocated first.
	 */
	static void generatepossible() {
		int i,j;

		for (i = 1; i < 65; i++) {
			for (j = 1; j < 5; j++) {
				possbish[j][i] = 0;
				possrook[j][i] = 0;
			}
		}

		possbish[1][0] = 9;
		possbish[2][0] = -7;
		possbish[3][0] = -9;
		possbish[4][0] = 7;

		for (i = 1; i < 65; i++) {
			for (j = 1; j < 8; j++) {
				// A +9 step is allowed while the target is on the board and the square it starts
				// from is not in column h (square % 8 == 0).
				if (j * 9 + i < 65 && ((j-1) * 9 + i) % 8 != 0) {
					possbish[1][i]++;
				} else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if (i - j * 7 > 0 && (i - (j-1) * 7) % 8 != 0) {
					possbish[2][i]++;
				} else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if (i - j * 9 > 0 && (i - (j-1) * 9) % 8 != 1) {
					possbish[3][i]++;
				} else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if (j * 7 + i < 65 && ((j-1) * 7 + i) % 8 != 1) {
					possbish[4][i]++;
				} else {
					j = 8;
					continue;
				}
			}
		}

		possrook[1][0] = 8;
		possrook[2][0] = 1;
		possrook[3][0] = -8;
		possrook[4][0] = -1;

		for (i = 1; i < 65; i++) {
			for (j = 1; j < 8; j++) {
				if (j*8+i < 65) {
					possrook[1][i]++;
				}
				else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if ((i + j) % 8 != 1) {
					possrook[2][i]++;
				}
				else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if (i - j*8 > 0) {
					possrook[3][i]++;
				}
				else {
					j = 8;
					continue;
				}
			}

			for (j = 1; j < 8; j++) {
				if ((i - j) % 8 != 0) {
					possrook[4][i]++;
				}
				else {
					j = 8;
					continue;
				}
			}
		}
	}
	
	/**
	 * Fills plops from slot 1 with one code for each piece type the side to move holds. The types
	 * come from holdings 0..4 on an even moveTop and 5..9 on an odd one. Codes are in the
	 * generator's colours: unswapped for a Black player, swapped otherwise. plops[0] stays 0,
	 * which keeps drops on in the generators. Example: a White player on an even moveTop holding a
	 * knight gets code 8.
	 */
	void setFetchMovesPlops(int[] plops, int myAIColor) {
		int i;
		int l;
		for (i = 0; i < 33; i++) {
			plops[i] = 0;
		}
	
		if (self.moveTop % 2 == 1) {
			l = 1;
			for (i = 5; i < 10; i++) {
				if (self.holdings[i] > 0) {
					if (myAIColor == 1) {
						plops[l++] = i + 2;
					}
					else {
						plops[l++] = i - 4;
					}
				}
			}
		}
		else {
			l = 1;
			for (i = 0; i < 5; i++) {
				if (self.holdings[i] > 0) {
					if (myAIColor == 1) {
						plops[l++] = i + 1;
					}
					else {
						plops[l++] = i + 7;
					}
				}
			}
		}
	}

	/**
	 * Fills genMovesFrom and genMovesTo, entries 1..genMovesTop, with the moves of the side to
	 * move at the viewed ply. The board goes to a 1-based array, with colours swapped unless
	 * playerColor is 'Black', and castle squares and en passant markers are shifted the same way.
	 * After one generator runs, results return to 0-based and moves the variant does not allow are
	 * struck with -1. Drops are then renumbered above crazySquareOffset.
	 */
	void fetchMoves() {
		int[] engineBoard;
		int[] blackEnpassantCopy;
		int[] whiteEnpassantCopy;
		int checkFrom;
		int filterChecks;
		int kingSquare;
		int myAIColor;
		int processCrazyOnce;

		processCrazyOnce = 0;
		int saveMoveTop;
		saveMoveTop = self.moveTop;
		if (self.moveTop > scrollMoveTop) {
			saveMoveTop = scrollMoveTop;
		}

		engineBoard = new int[65];
		blackEnpassantCopy = new int[65];
		whiteEnpassantCopy = new int[65];
	
		CastleStruct myCastleRights;
		myCastleRights = new CastleStruct();
	
		if (playerColor.equals("Black")) {
			myAIColor = 1;
		} else {
			myAIColor = 0;
		}
	
		int[] plops;
		plops = new int[33];
		String ourRatingType;
	
		// Only Crazyhouse fills plops. The Atomic code '6' only sets the generators' last
		// argument, which makes castleincheck return 0.
		if (self.ratingType.equals("Crazyhouse")) {
			ourRatingType = "3";
			setFetchMovesPlops(plops, myAIColor);
			processCrazyOnce = 1;
		}
		else {
			ourRatingType = "2";
		}
		
		if (ratingType.equals("Atomic")) {
			ourRatingType = "6";
		}
	
		// 1-based copy of the board for the move generators
		for (int i = 0; i < 64; i++) {
			if (myAIColor == 0) {
				if (self.board[i] == 0) {
					engineBoard[i+1] = 0;
				}
				else if (self.board[i] == 1) {
					engineBoard[i+1] = 7;
				}
				else if (self.board[i] == 2) {
					engineBoard[i+1] = 8;
				}
				else if (self.board[i] == 3) {
					engineBoard[i+1] = 9;
				}
				else if (self.board[i] == 4) {
					engineBoard[i+1] = 10;
				}
				else if (self.board[i] == 5) {
					engineBoard[i+1] = 11;
				}
				else if (self.board[i] == 6) {
					engineBoard[i+1] = 12;
				}
				else if (self.board[i] == 7) {
					engineBoard[i+1] = 1;
				}
				else if (self.board[i] == 8) {
					engineBoard[i+1] = 2;
				}
				else if (self.board[i] == 9) {
					engineBoard[i+1] = 3;
				}
				else if (self.board[i] == 10) {
					engineBoard[i+1] = 4;
				}
				else if (self.board[i] == 11) {
					engineBoard[i+1] = 5;
				}
				else if (self.board[i] == 12) {
					engineBoard[i+1] = 6;
				}
			}
			else {
				engineBoard[i+1] = self.board[i];
			}
		}
	
		// Castle squares become 1-based and, on the swapped board, change colour too. A lost right
		// stored as -1 becomes 0, and engineBoard[0] is always 0, so the rook test in the
		// generators fails and no castling is produced.
		if (myAIColor == 0) {

			myCastleRights.k1b = self.castleRights.k1w+1;
			myCastleRights.r1b = self.castleRights.r1w+1;
			myCastleRights.r2b = self.castleRights.r2w+1;
			myCastleRights.k1w = self.castleRights.k1b+1;
			myCastleRights.r1w = self.castleRights.r1b+1;
			myCastleRights.r2w = self.castleRights.r2b+1;
		}
		else {
			myCastleRights.k1w = self.castleRights.k1w+1;
			myCastleRights.r1w = self.castleRights.r1w+1;
			myCastleRights.r2w = self.castleRights.r2w+1;
			myCastleRights.k1b = self.castleRights.k1b+1;
			myCastleRights.r1b = self.castleRights.r1b+1;
			myCastleRights.r2b = self.castleRights.r2b+1;
		}
	
		// Markers shift to 1-based. For a Black player the two arrays exchange roles and their
		// values are recoded, 7 to 1 and 1 to 7.
		if (myAIColor == 0) {
			for (int i = 0; i < 64; i++) {
				whiteEnpassantCopy[i+1] = whiteenpassant[i];
				blackEnpassantCopy[i+1] = blackenpassant[i];
			}
		}
		else {
			for (int i = 0; i < 64; i++) {
				blackEnpassantCopy[i+1] = whiteenpassant[i];
				if (blackEnpassantCopy[i+1] == 7) {
					blackEnpassantCopy[i+1] = 1;
				}
				whiteEnpassantCopy[i+1] = blackenpassant[i];
				if (whiteEnpassantCopy[i+1] == 1) {
					whiteEnpassantCopy[i+1] = 7;
				}
			}
		}

		// An even viewed ply with a White player, or an odd one with a Black player, runs the
		// generator for codes 7..12; the other cases run the one for codes 1..6.
		if (((saveMoveTop % 2 == 1) && (self.playerColor.equals("Black"))) || ((saveMoveTop % 2 == 0) && (self.playerColor.equals("White")))) {
			pulsargenmovesblack(self.genMovesTo,self.genMovesFrom,plops,processCrazyOnce,engineBoard,myCastleRights,blackEnpassantCopy,possrook,possbish, (ourRatingType.equals("6") ? 1 : 0));
		}
		else {
			pulsargenmoveswhite(self.genMovesTo,self.genMovesFrom,plops,processCrazyOnce,engineBoard,myCastleRights,whiteEnpassantCopy,possrook,possbish, (ourRatingType.equals("6") ? 1 : 0));
		}
	
		// back to 0-based squares
		for (int i = 1; i <= self.genMovesTop; i++) {
			self.genMovesTo[i]--;
			// Drop sources are negative piece codes and keep their value.
			if (self.genMovesFrom[i] >= 0) {
				self.genMovesFrom[i]--;
			}
		}
	
		// On the swapped board drop codes change colour back, -8 becoming -2 and -2 becoming -8,
		// to match board's codes.
		if (processCrazyOnce == 1 && myAIColor == 0) {
			for (int i = 1; i <= self.genMovesTop; i++) {
				if (self.genMovesFrom[i] < 0) {
					if (self.genMovesFrom[i] < -6) {
						self.genMovesFrom[i] += 6;
					}
					else {
						self.genMovesFrom[i] -= 6;
					}
				}
			}
		}
	
		// The 0-based king square of the side to move: code 12 on an odd viewed ply, code 6 on an
		// even one, and -1 if no such king is on the board.
		kingSquare = -1;
		for (int i = 0; i < 64; i++) {
			if (((saveMoveTop % 2 == 1) && board[i] == 12) || ((saveMoveTop % 2 == 0) && (board[i] == 6))) {
				kingSquare = i;
				break;
			}
		}
		// Giveaway and Atomic keep moves that leave the own king attacked.
		filterChecks = (self.ratingType.equals("Giveaway") || self.ratingType.equals("Atomic")) ? 0 : 1;

		// remove moves that leave the own king in check
		if (filterChecks == 1) {
			for (int i = 1; i <= self.genMovesTop; i++) {
				int[] tempBoard = new int[64];
				for (int j = 0; j < 64; j++) {
					tempBoard[j] = board[j];
				}

				// Drops, struck entries and any square outside 0..63 are skipped here and stay in
				// the list as they are.
				if (self.genMovesFrom[i] < 0 || self.genMovesFrom[i] > 63) {
					continue;
				}

				if (self.genMovesTo[i] < 0 || self.genMovesTo[i] > 63) {
					continue;
				}

				// Each trial move runs on a fresh copy of board, but setRights still writes
				// self.rights.
				makeAPhysicalMove(tempBoard,self.genMovesFrom[i],self.genMovesTo[i],0);

				if (self.genMovesTo[i] < 0) {
					continue;
				} else if (self.genMovesFrom[i] < 0 || (board[self.genMovesFrom[i]] == 6) ||
						(board[self.genMovesFrom[i]] == 12)){
					checkFrom = self.genMovesTo[i];//king moved so its new square is checked
					checkFrom++;
				}
				else {
					checkFrom = kingSquare+1;
				}

				// A struck move keeps its slot with -1 in both arrays; genMovesTop is not reduced.
				if (incheck(checkFrom,tempBoard, playerColor) == 1) {
					self.genMovesFrom[i] = -1;
					self.genMovesTo[i] = -1;
				}
			}
		}

		// captures are compulsory in Loser's and Giveaway
		if (self.ratingType.equals("Loser's") || self.ratingType.equals("Giveaway")) {
			boolean doesCaptureExist = false;

			for (int i = 1; i <= self.genMovesTop; i++) {
				if (self.genMovesTo[i] == -1) {
					continue;
				}

				// An occupied target, or a pawn moving to another column (en passant), counts as a
				// capture.
				if (board[self.genMovesTo[i]] > 0) {
					doesCaptureExist = true;
				}
				else if ((board[self.genMovesFrom[i]] == 1 || board[self.genMovesFrom[i]] == 7) &&
						(self.genMovesFrom[i]-self.genMovesTo[i]) % 8 != 0) {
					doesCaptureExist = true;
				}

			}

			if (doesCaptureExist) {
				for (int i = 1; i <= self.genMovesTop; i++) {
					if (self.genMovesTo[i] == -1) {
						continue;
					}

					// When a capture exists, every move to an empty square is struck except a
					// pawn's diagonal step.
					if (board[self.genMovesTo[i]] == 0 &&
							(board[self.genMovesFrom[i]] == 1 || board[self.genMovesFrom[i]] == 7)) {
						if ((self.genMovesFrom[i]-self.genMovesTo[i]) % 8 == 0) {
							self.genMovesFrom[i] = -1;
							self.genMovesTo[i] = -1;
						}
					}
					else if (board[self.genMovesTo[i]] == 0) {
						self.genMovesFrom[i] = -1;
						self.genMovesTo[i] = -1;
					}
				}
			}
		}

		// Drop codes become slot numbers: -1..-5 turn into offset+1..+5 and -7..-11 into
		// offset+6..+10. A struck entry's -1 also becomes offset+1, so struck moves are known by
		// genMovesTo == -1.
		for (int i = 1; i <= self.genMovesTop; i++) {
			if (self.genMovesFrom[i] < 0) {
				if (self.genMovesFrom[i] < -6) {
					self.genMovesFrom[i] = self.crazySquareOffset - self.genMovesFrom[i] - 1;
				}
				else {
					self.genMovesFrom[i] = self.crazySquareOffset - self.genMovesFrom[i];
				}
			}
		}

	}

	/**
	 * Generates pseudo-legal moves for the pieces coded 7..12 on a 1-based board into from and to,
	 * starting at index 1, and stores the count in genMovesTop. A target must be empty or hold a
	 * code 1..6. These pawns step toward lower indices, double-step from 49..56 and capture en
	 * passant on a square marked 1 with a code-1 pawn beside them. Drops follow when
	 * processCrazyOnce is 1 and plops[0] is not -1.
	 */
	void pulsargenmovesblack(int[] to, int[] from, int[] plops, int processCrazyOnce, int[] squares, CastleStruct cp, int[] enpassant, int[][] rposs, int[][] bposs, int atomic) {
		boolean[] seenpiece;
		seenpiece = new boolean[13];

		int rookQueenSide, rookKingSide, kingSquare;
		int target;
		int piece;
		int moveCount;

		rookQueenSide = cp.r1b;
		rookKingSide = cp.r2b;
		kingSquare = cp.k1b;

		for (int i = 1; i < 13; i++) {
			seenpiece[i] = false;
		}

		self.genMovesTop = 0;
		moveCount = 0;

		for (int i = 1; i < 65; i++) {
			if (squares[i] == 7) {
				if (i - 8 >= 0 && squares[i-8] == 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 8;
				}

				if (i > 48 && squares[i-16] == 0 && squares[i-8] == 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 16;
				}

				piece = squares[i-7];
				if (piece > 0 && piece < 7 && i % 8 != 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 7;
				}

				if (i - 7 > 0 && enpassant[i-7] == 1 && i % 8 != 0 && i + 1 < 65 && squares[i+1] == 1) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 7;
				}

				if (i - 9 > 0 && squares[i-9] > 0 && squares[i-9] < 7 && i % 8 != 1) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 9;
				}

				if (i - 9 > 0 && enpassant[i-9] == 1 && i % 8 != 1 && i - 1 > 0 && squares[i-1] == 1) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 9;
				}
			}

			// Knight jumps use the same column guards as incheck: % 8 == 1 is column a, 0 column
			// h, 2 column b and 7 column g.
			if (squares[i] == 8) {
				if (i + 15 < 65 && i % 8 != 1 && (squares[i+15] == 0 || squares[i+15] > 0 && squares[i+15] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 15;
				}

				if (i + 17 < 65 && i % 8 != 0 && (squares[i+17] == 0 || squares[i+17] > 0 && squares[i+17] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 17;
				}

				if (i + 6 < 65 && i % 8 != 1 && i % 8 != 2 && (squares[i+6] == 0 || squares[i+6] > 0 && squares[i+6] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 6;
				}

				if (i + 10 < 65 && i % 8 != 7 && i % 8 != 0 && (squares[i+10] == 0 || squares[i+10] > 0 && squares[i+10] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 10;
				}

				if (i - 17 > 0 && i % 8 != 1 && (squares[i-17] == 0 || squares[i-17] > 0 && squares[i-17] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 17;
				}

				if (i - 15 > 0 && i % 8 != 0 && (squares[i-15] == 0 || squares[i-15] > 0 && squares[i-15] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 15;
				}

				if (i - 6 > 0 && i % 8 != 0 && i % 8 != 7 && (squares[i-6] == 0 || squares[i-6] > 0 && squares[i-6] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 6;
				}

				if (i - 10 > 0 && i % 8 != 1 && i % 8 != 2 && (squares[i-10] == 0 || squares[i-10] > 0 && squares[i-10] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 10;
				}

			}

			// Each ray adds an empty square and goes on, adds an enemy piece and stops, and stops
			// without a move at an own piece or the edge; j = 8 ends the loop. The target % 8 test
			// catches a step that wrapped into the opposite column.
			if (squares[i] == 9 || squares[i] == 11) {
				for (int j = 1; j < 8; j++) {
					target = j*8+i+j;

					if (target < 65 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = j*8+i-j;

					if (target < 65 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8+j;

					if (target > 0 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8-j;

					if (target > 0 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}
			}

			// Rooks and queens scan the four straight rays; vertical rays only need the board
			// bounds.
			if (squares[i] == 10 || squares[i] == 11) {
				for (int j = 1; j < 8; j++) {
					target = j*8+i;

					if (target < 65 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8;

					if (target > 0 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i+j;

					if (target < 65 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j;

					if (target > 0 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 0 && squares[target] < 7)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}
			}

			if (squares[i] == 12) {
				if (i + 8 < 65 && (squares[i+8] == 0 || squares[i+8] > 0 && squares[i+8] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 8;
				}

				if (i + 9 < 65 && i % 8 != 0 && (squares[i+9] == 0 || squares[i+9] > 0 && squares[i+9] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 9;
				}

				if (i + 7 < 65 && i % 8 != 1 && (squares[i+7] == 0 || squares[i+7] > 0 && squares[i+7] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 7;
				}

				if (i + 1 < 65 && i % 8 != 0 && (squares[i+1] == 0 || squares[i+1] > 0 && squares[i+1] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 1;
				}

				if (i - 1 > 0 && i % 8 != 1 && (squares[i-1] == 0 || squares[i-1] > 0 && squares[i-1] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 1;
				}

				if (i - 7 > 0 && i % 8 != 0 && (squares[i-7] == 0 || squares[i-7] > 0 && squares[i-7] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 7;
				}

				if (i - 9 > 0 && i % 8 != 1 && (squares[i-9] == 0 || squares[i-9] > 0 && squares[i-9] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 9;
				}

				if (i - 8 > 0 && (squares[i-8] == 0 ||  squares[i-8] > 0 && squares[i-8] < 7)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 8;
				}

				// no castling out of or through check
				if (i == kingSquare && squares[rookQueenSide] == 10 && squares[i-1] == 0 && squares[i-2] == 0 && (squares[i-3] == 0 || (i-3) % 8 == 1)) {
					int clear = castleincheck(i, squares, rposs, bposs, atomic);

					if (clear == 0) {
						squares[i-1] = 12;
						clear = castleincheck(i-1, squares, rposs, bposs, atomic);
						squares[i-1] = 0;
					}
					if (clear == 0) {
						squares[i-2] = 12;
						clear = castleincheck(i-2, squares, rposs, bposs, atomic);
						squares[i-2] = 0;
					}
					if (clear == 0) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = i - 2;
					}
				}

				if (i == kingSquare && squares[rookKingSide] == 10 && squares[i+1] == 0 && squares[i+2] == 0 && (squares[i+3] == 0 || (i+3) % 8 == 0)) {
					int clear = castleincheck(i, squares, rposs, bposs, atomic);

					if (clear == 0) {
						squares[i+1] = 12;
						clear = castleincheck(i+1, squares, rposs, bposs, atomic);
						squares[i+1] = 0;
					}
					if (clear == 0) {
						squares[i+2] = 12;
						clear = castleincheck(i+2, squares, rposs, bposs, atomic);
						squares[i+2] = 0;
					}
					if (clear == 0) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = i + 2;
					}
				}
			}
		}

		// Each piece type in plops is dropped once on every empty square. Codes up to 7 are
		// limited to squares 9..56, off the first and last rows.
		if (processCrazyOnce == 1 && plops[0] != -1) {
			for (int i = 1; i < 32; i++) {
				piece = plops[i];
				if (!seenpiece[piece] && piece > 0) {
					if (piece < 13) {
						for (int h = 1; h < 65; h++) {
							if (squares[h] == 0 && (piece > 7 || h < 57 && h > 8)) {
								moveCount++;
								from[moveCount] = -piece;
								to[moveCount] = h;
							}
						}
					}
					seenpiece[piece] = true;
				}
			}
		}

		self.genMovesTop = moveCount;
	}

	/**
	 * Mirror of pulsargenmovesblack for codes 1..6. Targets must be empty or hold 7..12, and pawns
	 * step toward higher indices and double-step from 9..16. En passant uses markers of 7 with a
	 * code-7 pawn beside. Only codes 1..6 can be dropped, pawns only on 9..56.
	 */
	void pulsargenmoveswhite(int[] to, int[] from, int[] plops, int processCrazyOnce, int[] squares, CastleStruct cp, int[] enpassant, int[][] rposs, int[][] bposs, int atomic) {
		boolean[] seenpiece;
		seenpiece = new boolean[13];

		int rookQueenSide, rookKingSide, kingSquare;
		int target;
		int piece;
		int moveCount;

		rookQueenSide = cp.r1w;
		rookKingSide = cp.r2w;
		kingSquare = cp.k1w;

		for (int i = 1; i < 13; i++) {
			seenpiece[i] = false;
		}

		self.genMovesTop = 0;
		moveCount = 0;

		for (int i = 1; i < 65; i++) {
			if (squares[i] == 1) {
				if (i + 8 < 65 && squares[i+8] == 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 8;
				}

				if (i < 17 && squares[i+16] == 0 && squares[i+8] == 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 16;
				}

				if (i + 9 < 65 && squares[i+9] > 6 && squares[i+9] < 13 && i % 8 != 0) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 9;
				}

				if (i + 9 < 65 && enpassant[i+9] == 7 && i % 8 != 0 && i + 1 < 65 && squares[i+1] == 7) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 9;
				}

				if (i + 7 < 65 && squares[i+7] > 6 && squares[i+7] < 13 && i % 8 != 1) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 7;
				}

				if (i + 7 < 65 && enpassant[i+7] == 7 && i % 8 != 1 && i - 1 > 0 && squares[i-1] == 7) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 7;
				}
			}

			if (squares[i] == 2) {
				if (i + 15 < 65 && i % 8 != 1 && (squares[i+15] == 0 || squares[i+15] > 6 && squares[i+15] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 15;
				}

				if (i + 17 < 65 && i % 8 != 0 && (squares[i+17] == 0 || squares[i+17] > 6 && squares[i+17] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 17;
				}

				if (i + 6 < 65 && i % 8 != 1 && i % 8 != 2 && (squares[i+6] == 0 || squares[i+6] > 6 && squares[i+6] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 6;
				}

				if (i + 10 < 65 && i % 8 != 7 && i % 8 != 0 && (squares[i+10] == 0 || squares[i+10] > 6 && squares[i+10] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 10;
				}

				if (i - 17 > 0 && i % 8 != 1 && (squares[i-17] == 0 || squares[i-17] > 6 && squares[i-17] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 17;
				}

				if (i - 15 > 0 && i % 8 != 0 && (squares[i-15] == 0 || squares[i-15] > 6 && squares[i-15] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 15;
				}

				if (i - 6 > 0 && i % 8 != 0 && i % 8 != 7 && (squares[i-6] == 0 || squares[i-6] > 6 && squares[i-6] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 6;
				}

				if (i - 10 > 0 && i % 8 != 1 && i % 8 != 2 && (squares[i-10] == 0 || squares[i-10] > 6 && squares[i-10] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 10;
				}

			}

			if (squares[i] == 3 || squares[i] == 5) {
				for (int j = 1; j < 8; j++) {
					target = j*8+i+j;

					if (target < 65 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = j*8+i-j;

					if (target < 65 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8+j;

					if (target > 0 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8-j;

					if (target > 0 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}
			}

			if (squares[i] == 4 || squares[i] == 5) {
				for (int j = 1; j < 8; j++) {
					target = j*8+i;

					if (target < 65 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j*8;

					if (target > 0 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i+j;

					if (target < 65 && target % 8 != 1 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}

				for (int j = 1; j < 8; j++) {
					target = i-j;

					if (target > 0 && target % 8 != 0 && (squares[target] == 0 || squares[target] > 6 && squares[target] < 13)) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = target;
						if (squares[target] == 0) {
							continue;
						}
					}

					j = 8;
				}
			}

			if (squares[i] == 6) {
				if (i + 8 < 65 && (squares[i+8] == 0 || squares[i+8] > 6 && squares[i+8] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 8;
				}

				if (i + 9 < 65 && i % 8 != 0 && (squares[i+9] == 0 || squares[i+9] > 6 && squares[i+9] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 9;
				}

				if (i + 7 < 65 && i % 8 != 1 && (squares[i+7] == 0 || squares[i+7] > 6 && squares[i+7] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 7;
				}

				if (i + 1 < 65 && i % 8 != 0 && (squares[i+1] == 0 || squares[i+1] > 6 && squares[i+1] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i + 1;
				}

				if (i - 1 > 0 && i % 8 != 1 && (squares[i-1] == 0 || squares[i-1] > 6 && squares[i-1] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 1;
				}

				if (i - 7 > 0 && i % 8 != 0 && (squares[i-7] == 0 || squares[i-7] > 6 && squares[i-7] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 7;
				}

				if (i - 9 > 0 && i % 8 != 1 && (squares[i-9] == 0 || squares[i-9] > 6 && squares[i-9] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 9;
				}

				if (i - 8 > 0 && (squares[i-8] == 0 ||  squares[i-8] > 6 && squares[i-8] < 13)) {
					moveCount++;
					from[moveCount] = i;
					to[moveCount] = i - 8;
				}

				// no castling out of or through check
				if (i == kingSquare && squares[rookQueenSide] == 4 && squares[i-1] == 0 && squares[i-2] == 0 && (squares[i-3] == 0 || (i-3) % 8 == 1)) {
					int clear = castleincheck(i, squares, rposs, bposs, atomic);

					if (clear == 0) {
						squares[i-1] = 6;
						clear = castleincheck(i-1, squares, rposs, bposs, atomic);
						squares[i-1] = 0;
					}
					if (clear == 0) {
						squares[i-2] = 6;
						clear = castleincheck(i-2, squares, rposs, bposs, atomic);
						squares[i-2] = 0;
					}
					if (clear == 0) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = i - 2;
					}
				}

				if (i == kingSquare && squares[rookKingSide] == 4 && squares[i+1] == 0 && squares[i+2] == 0 && (squares[i+3] == 0 || (i+3) % 8 == 0)) {
					int clear = castleincheck(i, squares, rposs, bposs, atomic);

					if (clear == 0) {
						squares[i+1] = 6;
						clear = castleincheck(i+1, squares, rposs, bposs, atomic);
						squares[i+1] = 0;
					}
					if (clear == 0) {
						squares[i+2] = 6;
						clear = castleincheck(i+2, squares, rposs, bposs, atomic);
						squares[i+2] = 0;
					}
					if (clear == 0) {
						moveCount++;
						from[moveCount] = i;
						to[moveCount] = i + 2;
					}
				}
			}
		}

		if (processCrazyOnce == 1 && plops[0] != -1) {
			for (int i = 1; i < 32; i++) {
				piece = plops[i];
				if (!seenpiece[piece] && piece > 0) {
					if (piece < 7) {
						for (int h = 1; h < 65; h++) {
							if (squares[h] == 0 && (piece > 1 || h < 57 && h > 8)) {
								moveCount++;
								from[moveCount] = -piece;
								to[moveCount] = h;
							}
						}
					}
					seenpiece[piece] = true;
				}
			}
		}

		self.genMovesTop = moveCount;
	}

	/**
	 * Returns 1 if the 1-based square is attacked on an unswapped 1-based board and 0 otherwise.
	 * It always returns 0 when atomic is 1 or the square is out of range. The piece on the square
	 * sets the attacker colour: code 6 means attackers 7..12, anything else 1..6. The ray loops
	 * index the board directly and rely on the table counts to stay within 1..64.
	 */
	int castleincheck(int square, int[] tempBoard, int[][] rposs, int[][] bposs, int atomic) {

		int target;
		int piece;
		int i;
		int king;

		if (atomic == 1) {
			return 0;
		}

		if (square < 1 || square > 64) {
			return 0;
		}

		if (tempBoard[square] == 6) {
			king = 6;
		} else {
			king = 0;
		}

		if (king == 0) {
			target = square - 7;
			if (target > 0 && tempBoard[target] == king + 1 && square % 8 != 0) {
				return 1;
			}

			target = square - 9;
			if (target > 0 && tempBoard[target] == king + 1 && square % 8 != 1) {
				return 1;
			}
		}

		if (king == 6) {
			if (tempBoard[square + 7] == king + 1 && square % 8 != 1) {
				return 1;
			}

			if (tempBoard[square + 9] == king + 1 && square % 8 != 0) {
				return 1;
			}
		}

		target = square + 15;
		if (target < 65 && square % 8 != 1
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square + 17;
		if (target < 65 && square % 8 != 0
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square + 6;
		if (target < 65 && square % 8 != 1 && square % 8 != 2
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square + 10;
		if (target < 65 && square % 8 != 7 && square % 8 != 0
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square - 17;
		if (target > 0 && square % 8 != 1
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square - 15;
		if (target > 0 && square % 8 != 0
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square - 6;
		if (target > 0 && square % 8 != 0 && square % 8 != 7
				&& tempBoard[target] == king + 2) {
			return 1;
		}
		target = square - 10;
		if (target > 0 && square % 8 != 1 && square % 8 != 2
				&& tempBoard[target] == king + 2) {
			return 1;
		}

		for (i = 1; i < bposs[1][square] + 1; i++) {
			piece = tempBoard[bposs[1][0] * i + square];
			if (piece > 0) {
				if (piece == king + 3 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < bposs[4][square] + 1; i++) {
			piece = tempBoard[bposs[4][0] * i + square];
			if (piece > 0) {
				if (piece == king + 3 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < bposs[2][square] + 1; i++) {
			piece = tempBoard[bposs[2][0] * i + square];
			if (piece > 0) {
				if (piece == king + 3 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < bposs[3][square] + 1; i++) {
			piece = tempBoard[bposs[3][0] * i + square];
			if (piece > 0) {
				if (piece == king + 3 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < rposs[1][square] + 1; i++) {
			piece = tempBoard[rposs[1][0] * i + square];
			if (piece > 0) {
				if (piece == king + 4 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < rposs[3][square] + 1; i++) {
			piece = tempBoard[rposs[3][0] * i + square];
			if (piece > 0) {
				if (piece == king + 4 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < rposs[2][square] + 1; i++) {
			piece = tempBoard[rposs[2][0] * i + square];
			if (piece > 0) {
				if (piece == king + 4 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		for (i = 1; i < rposs[4][square] + 1; i++) {
			piece = tempBoard[rposs[4][0] * i + square];
			if (piece > 0) {
				if (piece == king + 4 || piece == king + 5 ||
						(piece == king + 6 && i == 1)) {
					return 1;
				}
				i = 8;
			}
		}

		return 0;
	}

	/**
	 * Maps a piece code to its holdings slot: 1..5 go to 0..4 and 7..11 to 5..9. Example: 9, a
	 * black bishop, gives 7.
	 */
	int getHoldingNumber(int piece) {
	int holdingNumber;

	if (piece < 6) {
		holdingNumber = piece-1;
	}
	else {
		holdingNumber = piece-2;
	}

	return holdingNumber;
}


	/**
	 * 1-based from and to squares per ply, written by addToLine at index moveTop + 1.
	 */
	class bookLine {

		int[] from = new int[3000];
		int[] to = new int[3000];
	}

	/**
	 * Flags, 1 or 0, for the four castling rights and a capturable en passant square, read by
	 * getKey.
	 */
	class hashRights {

        int wk;
        int wq;
        int bk;
        int bq;
        int enpas;
	}
	
	/**
	 * King and rook squares per colour, with r1 the rook found first in index order and -1 marking
	 * a lost right; fetchMoves builds a 1-based copy of it.
	 */
	class CastleStruct {

		int k1w;
		int r1w;
		int r2w;
		int k1b;
		int r1b;
		int r2b;
	}
	
}
