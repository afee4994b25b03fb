/*
 * Holds the state of one chess game: the live board decoded from server style-12 lines, a scroll
 * board rebuilt by replaying moveList up to scrollMoveTop, per-ply snapshots for draw checks,
 * crazyhouse holdings, clocks and player data. Boards have 64 entries with index 0 at a8, codes 1
 * to 6 for white pawn, knight, bishop, rook, queen and king, and 7 to 12 for the same black
 * pieces. Moves enter through setLastFromTo and addToMoveList, which keep moveTop and
 * scrollMoveTop in step, and loadScrollBoard replays them through makeMove. updateEngine and
 * updateEngineFenOnly queue UCI text for an engine. mySettings must be set before loadScrollBoard
 * runs.
 */
package com.elbebex.michaeladams.diamondchess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

//The state of the game.
public class GameState {

	
	static String lastEngineCommand = "";
	
	//Settings
	SharedSettings mySettings;
	
	//Thinking outputs
	String thinkingScore = "";
	String thinkingLine = "";
	boolean showThinking = true;
	boolean showBookMoves = true;
	
	//Use fen board
	boolean useFenBoard = false;
	
	//Move lists field
	ArrayList<String> moveList = new ArrayList<String>();
	/**
	 * Kept parallel to moveList only by swapInPgnMoves, which rebuilds both lists index for index
	 * from pgnMoveList and pgnReverseMoveList. addMoveToReverseMoveList appends here without
	 * touching moveTop, and takeBackMoves does not trim this list.
	 */
	ArrayList<String> reverseMoveList = new ArrayList<String>();
	/**
	 * Filled from field 20 of each style-12 line whose last move is not "none". getPgn prints it
	 * paired by index with pgnPartialFens, and possibleSwapBackToPgnMoveList compares it with
	 * moveList.
	 */
	ArrayList<String> pgnMoveList = new ArrayList<String>();
	/**
	 * Read by swapInPgnMoves with the same indexes as pgnMoveList, so it must be at least as long
	 * as that list.
	 */
	ArrayList<String> pgnReverseMoveList = new ArrayList<String>();
	int round = 0;
	String pgnListing = "";
	
	//Armageddon game
	ArrayList<String> realPgnMoveList = new ArrayList<String>();
	int pgnEntry = -1;
	
	/**
	 * Every method reaches fields through self, which is this same object, so self.moveTop and
	 * moveTop name one field.
	 */
	GameState self = this;
	
    //Current book line
    bookLine line = new bookLine();

    //Castle rights
    CastleStruct castleRights = new CastleStruct();

    //Boards in game state
    int[] board = new int[64];
    /**
     * Copy of board used for drawing, turned 180 degrees by flipBoard when flipType is "1";
     * copyToDisplayBoard rebuilds it from board.
     */
    int[] displayBoard = new int[64];
    /**
     * Start position that initializeBoard copies instead of the standard layout whenever
     * useFenBoard is true. It is filled by setFenBoard or generateChess960FenBoard, and getFRFen
     * turns it into FEN text.
     */
    int[] fenBoard = new int[64];
    /**
     * Start that loadScrollBoard copies into scrollBoard when the FICS setting is on; with the
     * setting off the standard layout is used instead.
     */
    int[] initialScrollBoard = new int[64];
    // The position initialScrollBoard holds, as a UCI "position" command names it.
    String scrollStartPosition = "startpos";
    /**
     * The board that makeMove and reloadMovesFromMoveList write to, so stepping through earlier
     * moves never changes board itself.
     */
    int[] scrollBoard = new int[64];

    //Plops fields
    int[] holdings = new int[10];
    /**
     * Codes of captured pieces held for drops, one per slot. updatePlops uses slots from index 1
     * upward, and a 0 marks a free slot.
     */
    int[] blackplops = new int[32];
    int[] whiteplops = new int[32];
    /**
     * Board squares of each side's pawns in slots 1 to 16, with -1 for a free slot. updatePlops
     * moves an entry whenever the piece on its square moves, so a promoted pawn stays listed.
     */
    int[] blackpawns = new int[17];
    int[] whitepawns = new int[17];

    int[] blackenpassant = new int[64]; //used for removing en passant black pawns
    int[] whiteenpassant = new int[64]; //used for removing en passamt white pawns
    int whiteChecks;
    int blackChecks;
    int blackTime;
    int whiteTime;
    String moveNumber;

    //Important move fields
    int[] genMovesFrom = new int[1000];
    int[] genMovesTo = new int[1000];
    int[] fischeryes = new int[1000];
    int genMovesTop;

    double[] times = new double[2000];
    int[][] positions = new int[2000][65];
    //Board per ply: 0-63 squares, 64-69 castle rights, 70 side to move flag
    int[][] drawboards = new int[2000][75];

    //Clocks and other info
    //Clock stuff
    String whiteName = "Player";
    String blackName = "Player2";
    String lastMove = " ";
    String whiteClock = " ";
    String blackClock = " ";
    String sideToMove = "W";
    String gameNumber = " ";
    String initialTime = " - ";
    String materialCount = "39-39";
    String increment = " ";
    /**
     * Set from field 21 of a style-12 line. "1" means displayBoard is turned 180 degrees, and
     * getMoveFromSquare and loadScrollBoard also test it.
     */
    String flipType = "0";
    
    //-3 isolated no game, -2 obs, 2 ex, 1 my move, -1 op moves
    String relationToGame = "-3";
    
    //Extra info
    String whiteTitle = "";
    String blackTitle = "";
    String whiteELO = "";
    String blackELO = "";
    String rated = "";
    String ratingType = "Chess";

    //are we examining?
    boolean iamexamining = true;
    /**
     * Board indexes of the last move's from and to squares, -1 when no move is marked.
     * setLastFromTo and makeCastleMove set them, and both setGameStartedParms methods reset them.
     */
    int lastFrom = -1;
    int lastTo = -1;

    //Real clocks
    boolean blackClockRunning = false;
    boolean whiteClockRunning = false;
    String clockRunning = "0";
    /**
     * Milliseconds parsed from the last running-clock message; currentClockStartMs records the
     * wall time in milliseconds at which that message was handled.
     */
    float runningClockMs = 0;
    double currentClockStartMs = 0;

    /**
     * Raw second counts from style-12 fields 15 and 16; whiteClock and blackClock hold the same
     * times as minutes-and-seconds text.
     */
    String whiteClockSeconds = "0";
    String blackClockSeconds = "0";

    //Game number observing.
    String observingGameNumber = "";

    //game result
    String resultCode = "*";

    //top depth
    int moveTop = 0;
    /**
     * Number of moves from moveList that scrollBoard shows. addToMoveList advances it only when it
     * equals moveTop, and takeBackMoves keeps it no larger than moveTop.
     */
    int scrollMoveTop = 0;
    /**
     * Engine level from 1 to 7 that setRating turns into a displayed rating; any other value shows
     * no rating.
     */
    int maxDepth = 1;
    int oldMaxDepth = -1;
    int maxDifficulties = 7;

    //Crazy square offset
    int crazySquareOffset = 100;

    //Is this game timed?
    boolean timedGame = false;

    //Time control and time control moves
    int timeControl = 60;
    int timeControlMoves= 40;

    //50 move counter
    int fiftyMoveCounter = 0;

    //Post information
    int postop = 0;

    /**
     * Builds a game at the standard start with White as the player colour. Order matters here: the
     * sliding tables are allocated before generatepossible fills them, and playerColor is set
     * before updateDrawBoard reads it for the side flag of ply 0.
     */
    GameState() {

    	// possrook and possbish are static, so every new GameState replaces the tables that the
    	// static incheck reads for all games.
    	possrook = new int[5][65];
        possbish = new int[5][65];
    	
        blackenpassant = new int[64];
        whiteenpassant = new int[64];
        genMovesFrom = new int[1000];
        genMovesTo = new int[1000];
        fischeryes = new int[1000];
    	times = new double[2000];
    	positions = new int[2000][65];
    	drawboards = new int[2000][75];
        
    	//Who is playing
        playerColor = "White";
        colorChoice = "Rotate Color";
        
        //Initialize the board
        initializeBoard();
        //Initialize holdings set to 0
        initializeCrazyHoldings();
        //Copy to display and flip
        copyToDisplayBoard();
        //Update draw board
        updateDrawBoard();
        //Update holdings
        initializeCrazyHoldings();
        //First game flag
        firstGame = true;

        //Generate possible squares guide
        generatepossible();

        //Are we out of opening book
        outOfBook = false;

        //Game number
        gameNumber = "";
    }
    
    //Load scroll board
    void loadScrollBoard() {
    	
    	// Rebuilds scrollBoard from the start position. With the FICS setting every square is
    	// copied from initialScrollBoard; otherwise the standard layout is written, black pieces
    	// on 0 to 15 and white on 48 to 63, the same codes initializeBoard uses.
    	for (int j = 0; j < 64; j++) {
        	
        	// The setting is tested per square but has one value for the whole loop, so a single
        	// branch fills all 64 squares.
        	if (self.mySettings.fics) {
        		
        		self.scrollBoard[j] = self.initialScrollBoard[j];
        		
        	} else if (j == 0) {
            	
            	self.scrollBoard[j] = 10;
            	
            } else if (j == 1) {
            	
            	self.scrollBoard[j] = 8;
            	
            } else if (j == 2) {
            	
            	self.scrollBoard[j] = 9;
            	
            } else if (j == 3) {
            	
            	self.scrollBoard[j] = 11;
            	
            } else if (j == 4) {
            	
            	self.scrollBoard[j] = 12;
            	
            } else if (j == 5) {
            	
            	self.scrollBoard[j] = 9;
            	
            } else if (j == 6) {
            	
            	self.scrollBoard[j] = 8;
            	
            } else if (j == 7) {
            	
            	self.scrollBoard[j] = 10;
            	
            } else if (j == 56) {
            	
            	self.scrollBoard[j] = 4;
            	
            } else if (j == 57) {
            	
            	self.scrollBoard[j] = 2;
            	
            } else if (j == 58) {
            	
            	self.scrollBoard[j] = 3;
            	
            } else if (j == 59) {
            	
            	self.scrollBoard[j] = 5;
            	
            } else if (j == 60) {
            	
            	self.scrollBoard[j] = 6;
            	
            } else if (j == 61) {
            	
            	self.scrollBoard[j] = 3;
            	
            } else if (j == 62) {
            	
            	self.scrollBoard[j] = 2;
            	
            } else if (j == 63) {
            	
            	self.scrollBoard[j] = 4;
            	
            } else if (j > 7 && j < 16) {
            	
            	self.scrollBoard[j] = 7;
            	
            } else if (j > 47 && j < 56) {
            	
            	self.scrollBoard[j] = 1;
            	
            } else {
            	
            	self.scrollBoard[j] = 0;
            	
            }
            
        }
    	
    	//Flip if fics playing black
    	if (self.mySettings.fics && self.flipType.equals("1")) {
    		
    		// makeMove addresses squares in a8-at-0 order. For a FICS start under flipType "1" the
    		// board is turned before the replay and back after it, so it ends in the orientation
    		// of initialScrollBoard; for the standard start only the final turn applies, leaving
    		// scrollBoard turned 180 degrees.
    		GameState.this.flipBoard(self.scrollBoard);
    	}
    	
    	// Replays the first scrollMoveTop moves of moveList onto scrollBoard.
    	reloadMovesFromMoveList();
    	
    	//Flip back
    	if (self.flipType.equals("1")) {
    		GameState.this.flipBoard(self.scrollBoard);
    	}
    }
    
    //Generate a fen from chess 960
    void generateChess960FenBoard() {
    	
    	// Setting this flag makes the next initializeBoard copy fenBoard instead of writing the
    	// standard layout.
    	useFenBoard = true;
    	
    	for (int j = 0; j < 64; j++) {
        	
        	//Initialize empty
        	self.fenBoard[j] = 0;   	
            
        }
    	
    	//Pawns currentlySetting
    	for (int i = 0; i < 8; i++) {
    		
    		//Pawns
    		self.fenBoard[i + 8] = 7;
    		// Black pawns fill 8 to 15 and white pawns 48 to 55. Each back-rank piece below is
    		// written on rank 8 with its black code and mirrored 56 squares later on rank 1 with
    		// the white code.
    		self.fenBoard[i + 48] = 1;
    		
    	}
    	
    	Random rand = new Random();
    	
    	// The first bishop goes on an even index, 0, 2, 4 or 6, and the second below on an odd
    	// index, so each side's two bishops stand on squares of different colours.
    	int randomNumber = rand.nextInt(4);
    	randomNumber = 2 * randomNumber;
    	
    	self.fenBoard[randomNumber] = 9;
    	self.fenBoard[randomNumber + 56] = 3;
    	
    	randomNumber = rand.nextInt(4);
    	randomNumber = 2 * randomNumber + 1;
    	
    	self.fenBoard[randomNumber] = 9;
    	self.fenBoard[randomNumber + 56] = 3;
    	
    	//Set queen
    	int ch960Queen = rand.nextInt(6);
    	// The queen takes the empty square whose position among the six left is ch960Queen.
    	// spotsRemaining counts empties seen minus one: with bishops on 2 and 5 and ch960Queen 3,
    	// the count reaches 3 at index 4, so the queen goes there.
    	int spotsRemaining = -1;
    	
    	for (int queen = 0; queen < 8; queen++) {
    		
    		if (self.fenBoard[queen] == 0) {
    			
    			spotsRemaining = spotsRemaining + 1;
    			
    		}
    		
    		if (spotsRemaining == ch960Queen) {
    			
    			//Set queens
    			self.fenBoard[queen] = 11;
    			self.fenBoard[queen + 56] = 5;
    			break;
    			
    		}
    		
    	}
    	
    	//Set knight
    	int ch960Knight = rand.nextInt(5);
    	// The same counting picks the first knight among the five empty squares left, and the loop
    	// below picks the second among four.
    	spotsRemaining = -1;
    	
    	for (int knight = 0; knight < 8; knight++) {
    		
    		if (self.fenBoard[knight] == 0) {
    			
    			spotsRemaining = spotsRemaining + 1;
    			
    		}
    		
    		if (spotsRemaining == ch960Knight) {
    			
    			//Set knights
    			self.fenBoard[knight] = 8;
    			self.fenBoard[knight + 56] = 2;
    			break;
    			
    		}
    		
    	}
    	
    	//Set knight
    	int ch960Knight2 = rand.nextInt(4);
    	spotsRemaining = -1;
    	
    	for (int knight = 0; knight < 8; knight++) {
    		
    		if (self.fenBoard[knight] == 0) {
    			
    			spotsRemaining = spotsRemaining + 1;
    			
    		}
    		
    		if (spotsRemaining == ch960Knight2) {
    			
    			//Set knights
    			self.fenBoard[knight] = 8;
    			self.fenBoard[knight + 56] = 2;
    			break;
    			
    		}
    		
    	}
    	
    	//Set other pieces
    	int spotsLeft = 3;
    	
    	// The three squares still empty are filled in file order as rook, king, rook while
    	// spotsLeft falls 3, 2, 1, so the king always stands between the two rooks.
    	for (int j = 0; j < 8; j++) {
    		
    		//If empty, fill it if available
    		if(self.fenBoard[j] == 0) {
    			
    			//Set correct pieces
        		if (spotsLeft == 3) {
        			
        			self.fenBoard[j] = 10;
                	self.fenBoard[j + 56] = 4;
                	spotsLeft = spotsLeft - 1;
        			
        		} else if (spotsLeft == 1) {
        			
        			self.fenBoard[j] = 10;
                	self.fenBoard[j + 56] = 4;
                	spotsLeft = spotsLeft - 1;
        			
        		} else if (spotsLeft == 2) {
        			
        			self.fenBoard[j] = 12;
                	self.fenBoard[j + 56] = 6;
                	spotsLeft = spotsLeft - 1;
        			
        		}
    			
    		}
    		
    	}
    	
    }
    
    //Copy the board to draw board
    void updateDrawBoard() {
    	
    	// Stores the position at ply moveTop in drawboards: squares 0 to 63, then the six castle
    	// squares, then the side flag. moveTop must stay below 2000, the number of rows.
    	for (int j = 0; j < 64; j++) {
        	
        	drawboards[self.moveTop][j] = board[j];
        	
        }

        drawboards[self.moveTop][64] = self.castleRights.k1w;
        drawboards[self.moveTop][65] = self.castleRights.k1b;
        drawboards[self.moveTop][66] = self.castleRights.r1w;
        drawboards[self.moveTop][67] = self.castleRights.r2w;
        drawboards[self.moveTop][68] = self.castleRights.r1b;
        drawboards[self.moveTop][69] = self.castleRights.r2b;

        // The flag is 1 on even plies when playerColor is "White" and on odd plies otherwise;
        // playerColor "Black" with moveTop 3 gives 1.
        if (playerColor.equals("White") && moveTop % 2 == 0) {
            drawboards[self.moveTop][70] = 1;
        } else if (playerColor.equals("White") && moveTop % 2 == 1) {
            drawboards[self.moveTop][70] = 0;
        } else if (!playerColor.equals("White") && moveTop % 2 == 0) {
            drawboards[self.moveTop][70] = 0;
        } else if (!playerColor.equals("White") && moveTop % 2 == 1) {
            drawboards[self.moveTop][70] = 1;
        }
        
    }
    
    /**
     * Reports a material draw from board. Kings are never counted, and whiteIsOnlyPiece and
     * blackIsOnlyPiece keep the last non-king code seen, which names a side's only piece when its
     * count is 1.
     */
    boolean checkForInsufficientDraw() {
    	
    	int pieceCountW = 0;
    	int pieceCountB = 0;
    	int whiteIsOnlyPiece = 0;
    	int blackIsOnlyPiece = 0;
    	
    	for (int j = 0; j < 64; j++) {
    		
    		if (board[j] > 0 && board[j] < 6) {
    			
    			pieceCountW = pieceCountW + 1;
    			whiteIsOnlyPiece = board[j];
    			
    		}
    		
    		if (board[j] > 6 && board[j] < 12) {
    			
    			pieceCountB = pieceCountB + 1;
    			blackIsOnlyPiece = board[j];
    			
    		}
    		
    	}
    	
    	//Giveaway
    	if (self.ratingType.equals("Giveaway")) {
    		
    		// In Giveaway this needs exactly one white bishop and one black bishop. It returns
    		// true when the bishops stand on opposite square colours, (row + file) % 2, so neither
    		// can ever take the other, and no king is on the board; a king on any square ends the
    		// scan with false.
    		if (pieceCountW == 1 && pieceCountB == 1 && whiteIsOnlyPiece == 3 && blackIsOnlyPiece == 9) {
    			
    			boolean repdraw = false;
    			int lastColor = -1;
    			
    			for (int j = 0; j < 64; j++) {
    				
    				if (self.board[j] != 6 && self.board[j] != 12) {
    				
	    				if (self.board[j] == 3 || self.board[j] == 9) {
	    					
	    					if (lastColor == -1) {
	    						
	    						// (row + file) % 2 gives the square colour: index 0, a8, gives 0
	    						// and index 1, b8, gives 1.
	    						lastColor = (j/8 + j%8)%2;
	    						
	    					} else if ((j/8 + j%8)%2 != lastColor) {
	    							
	    						repdraw = true;
	    							
	    					}
	    					
	    				}
    				
    				} else {
    					
    					repdraw = false;
    					break;
    					
    				}
    				
    			}
    			
    			if (repdraw == true) {
    				
    				return true;
    				
    			}
    			
    		}
    		
    	} else if (pieceCountW < 2 && pieceCountB < 2 && (whiteIsOnlyPiece == 2 || whiteIsOnlyPiece == 3 || whiteIsOnlyPiece == 0) && (blackIsOnlyPiece == 8 || blackIsOnlyPiece == 9 || blackIsOnlyPiece == 0)) {
    		
    		// Outside Giveaway a draw needs at most one non-king piece per side, each a knight, a
    		// bishop or nothing. King and bishop against a bare king give counts 1 and 0 with
    		// codes 3 and 0, so true; a lone white pawn, code 1, gives false.
    		return true;
    		
    	}
    	
    	return false;
    	
    }
    
    /**
     * Expects updateDrawBoard to have stored the current position at ply moveTop, since that row
     * is the one compared; castle squares are taken from the live castleRights rather than from
     * that row.
     */
    boolean checkForRepDrawResult() {
    	
    	// Compares the squares at ply moveTop with each earlier ply from moveTop - 2 down to 0.
    	// The castle entries stored at that ply must also match the current castleRights. Two
    	// earlier matches, plus the current position, report a repetition. The side flag at index
    	// 70 is not compared.
    	int repCount = 0;
    	
    	for (int ply = self.moveTop - 2; ply >= 0; ply--) {
    		
    		boolean differs = false;
    		
    		for (int j = 0; j < 64; j++) {
    			
    			if (drawboards[ply][j] != drawboards[self.moveTop][j]) {
    				
    				differs = true;
    				break;
    				
    			}
    			
    		}
    		
    		if (differs == false) {
    			
    			//Compare castle rights
    			boolean rights = GameState.this.checkCastleRightsMatch(ply);
    			
    			if (rights == true) {
    				
    				repCount = repCount + 1;
    				
    			}

    		}
    		
    	}
    	
    	// For example, rows at plies 2 and 6 equal to the row at ply 10, with equal castle
    	// squares, give repCount 2 and true.
    	if (repCount >= 2) {
			
			return true;
			
    	}
    	
    	return false;
    	
    }

    //Check castle rights match
    boolean checkCastleRightsMatch(int moveIndex) {
    	
    	// All six stored entries must equal the live castleRights, so one mismatch gives false. A
    	// row never written holds zeros, which match only castle squares at index 0.
    	boolean equals = true;
    	
    	if (drawboards[moveIndex][64] != self.castleRights.k1w) {
    		
    		equals = false;
    		
    	}
    	
    	if (drawboards[moveIndex][65] != self.castleRights.k1b) {
    		
    		equals = false;
    		
    	}
    	
    	if (drawboards[moveIndex][66] != self.castleRights.r1w) {
    		
    		equals = false;
    		
    	}
        	
    	if (drawboards[moveIndex][67] != self.castleRights.r2w) {
    		
    		equals = false;
    		
    	}
    	
    	if (drawboards[moveIndex][68] != self.castleRights.r1b) {
    		
    		equals = false;
    		
    	}
        	
    	if (drawboards[moveIndex][69] != self.castleRights.r2b) {
    		
    		equals = false;
    		
    	}
    	
    	//Default
    	return equals;
    	
    }
    
    //Copy to display board
    void copyToDisplayBoard() {
    	
    	// displayBoard is rebuilt from board on each call, so the flip below applies exactly once;
    	// calling flipBoard on displayBoard elsewhere, as setStyle12Board does, toggles the view
    	// instead.
    	for (int k = 0; k < 64; k++) {
    		
    		displayBoard[k] = board[k];
    		
    	}
    	
    	//Flip the board to display
    	if (flipType.equals("1")) {
    		
    		GameState.this.flipBoard(displayBoard);
    		
    	}
    	
    }

    //Initialize the board
    void initializeBoard() {

    	//Reset move counter
        self.moveTop = 0;
        //Set check counters
        whiteChecks = 0;
        blackChecks = 0;
        //Initialize the board
        self.whiteELO = "";
        // The rating fields are cleared here; setRating then writes any engine rating into the
        // clock strings, not into these fields.
        self.blackELO = "";
        //Set player ELO
        setRating();

        // With useFenBoard the stored start is copied; otherwise the standard layout goes in with
        // a8 at index 0, so black pieces take 0 to 15 and white pieces 48 to 63.
        for (int j = 0; j < 64; j++) {

            //Fen
            if (useFenBoard) {
                self.board[j] = self.fenBoard[j];
                //Standard
            } else if (j == 0) {
                self.board[j] = 10;
            } else if (j == 1) {
                self.board[j] = 8;
            } else if (j == 2) {
                self.board[j] = 9;
            } else if (j == 3) {
                self.board[j] = 11;
            } else if (j == 4) {
                self.board[j] = 12;
            } else if (j == 5) {
                self.board[j] = 9;
            } else if (j == 6) {
                self.board[j] = 8;
            } else if (j == 7) {
                self.board[j] = 10;
            } else if (j == 56) {
                self.board[j] = 4;
            } else if (j == 57) {
                self.board[j] = 2;
            } else if (j == 58) {
                self.board[j] = 3;
            } else if (j == 59) {
                self.board[j] = 5;
            } else if (j == 60) {
                self.board[j] = 6;
            } else if (j == 61) {
                self.board[j] = 3;
            } else if (j == 62) {
                self.board[j] = 2;
            } else if (j == 63) {
                self.board[j] = 4;
            } else if (j > 7 && j < 16) {
                self.board[j] = 7;
            } else if (j > 47 && j < 56) {
                self.board[j] = 1;
            } else {
                self.board[j] = 0;
            }

        }
     
        //Clear all plops
        for (int k = 0; k < 32; k++) {

            // Drop slots and pawn slots are wiped so nothing from an earlier game survives into
            // the new one.
            blackplops[k] = 0;
            whiteplops[k] = 0;

        }

        for (int k = 0; k < 17; k++) {

            // -1 marks a free pawn slot, which updatePlops looks for when a pawn is dropped.
            whitepawns[k] = -1;
            blackpawns[k] = -1;

        }

        //Set plops for pawn tracking
        int whiteNumber = 1;
        // Numbering starts at 1 because slot 0 of whitepawns and blackpawns is never used; the
        // standard start fills slots 1 to 8 of each.
        int blackNumber = 1;

        //For scanning board & adding pawns to plops
        for (int k = 0; k < 64; k++) {

            //White pawns
            if (self.board[k] == 1) {

                whitepawns[whiteNumber] = k;
                whiteNumber++;

                //Black pawns
            } else if (self.board[k] == 7) {

                blackpawns[blackNumber] = k;
                blackNumber++;

            }

        }

        //Clear holdings
        for (int j = 0; j < 10; j++) {

            self.holdings[j] = 0;

        }

        //Set king and rooks, first rook and second rook of each color
        boolean kingrookw = false;
        // Scanning upward, the first rook of each colour goes to r1 and a later one to r2. The
        // standard start gives k1w 60, r1w 56, r2w 63, k1b 4, r1b 0 and r2b 7. A colour with no
        // king or rook on the board leaves the earlier value in castleRights.
        boolean kingrookb = false;
        for (int j = 0; j < 64; j++) {

            //Castle rights variables
            if (self.board[j] == 6) {

                self.castleRights.k1w = j;

            }

            if (self.board[j] == 12) {

                self.castleRights.k1b = j;

            }

            //White castle rights
            if (self.board[j] == 4) {

                //First rook found, then second rook
                if (kingrookw == false) {

                    self.castleRights.r1w = j;
                    kingrookw = true;

                } else {

                    self.castleRights.r2w = j;

                }

            }
            //Black castle rights
            if (self.board[j] == 10) {

                //First rook found, then second rook
                if (kingrookb == false) {

                    self.castleRights.r1b = j;
                    kingrookb = true;

                } else {

                    self.castleRights.r2b = j;

                }

            }

        }

        //Set fifty move counter
        self.fiftyMoveCounter = 0;

    }
    
    //Set rating
    void setRating() {
    	
    	//Only untimed games show an engine rating
        if (self.timedGame == false) {

            //Set ELO
            if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's")) {

                // Only untimed games reach here. Depth 1 to 7 picks a rating text from the table
                // for the rating type; a depth outside that range writes an empty text, which
                // blanks the rating.
                if (self.maxDepth == 1) {

                    writeRating("1200");

                } else if (self.maxDepth == 2) {

                    writeRating("1300");

                } else if (self.maxDepth == 3) {

                    writeRating("1400");

                } else if (self.maxDepth == 4) {

                    writeRating("1500");

                } else if (self.maxDepth == 5) {

                    writeRating("1700");

                } else if (self.maxDepth == 6) {

                    writeRating("1850");

                } else if (self.maxDepth == 7) {

                    writeRating("2000");

                } else {

                    writeRating("");

                }

            } else if (ratingType.equals("Atomic") || self.ratingType.equals("Three Checks") || self.ratingType.equals("Giveaway")) {

                // Atomic, Three Checks and Giveaway share one table, rising from 1200 at depth 1
                // to 2100 at depth 7.
                if (self.maxDepth == 1) {

                    writeRating("1200");

                } else if (self.maxDepth == 2) {

                    writeRating("1400");

                } else if (self.maxDepth == 3) {

                    writeRating("1550");

                } else if (self.maxDepth == 4) {

                    writeRating("1700");

                } else if (self.maxDepth == 5) {

                    writeRating("1900");

                } else if (self.maxDepth == 6) {

                    writeRating("2000");

                } else if (self.maxDepth == 7) {

                    writeRating("2100");

                } else {

                    writeRating("");

                }

            } else if (self.ratingType.equals("Crazyhouse")) {

                // A rating type not named in any branch writes nothing, so the clock strings keep
                // their previous text.
                if (self.maxDepth == 1) {

                    writeRating("1250");

                } else if (self.maxDepth == 2) {

                    writeRating("1500");

                } else if (self.maxDepth == 3) {

                    writeRating("1700");

                } else if (self.maxDepth == 4) {

                    writeRating("1800");

                } else if (self.maxDepth == 5) {

                    writeRating("1900");

                } else if (self.maxDepth == 6) {

                    writeRating("1950");

                } else if (self.maxDepth == 7) {

                    writeRating("2000");

                } else {

                    writeRating("");

                }

            }

        }
    	
    }
    
    //Write a rating
    void writeRating(String rating) {

        //Re-do both clocks
        if (self.playerColor.equals("White")) {

            // The player's own clock string is blanked, and the opponent's shows the rating only
            // when that opponent's name starts with the prefix tested; with playerColor "White",
            // blackName decides.
            self.whiteClock = "";

            //Show the rating for the Pulsar engine opponent
            if (self.blackName.startsWith("Pulsar")) {

                self.blackClock = rating;

            } else {

                self.blackClock = "";

            }

        } else {

            if (self.whiteName.startsWith("Pulsar")) {

                self.whiteClock = rating;

            } else {

                self.whiteClock = "";

            }

            self.blackClock = "";

        }

    }
    
    //Add a move to move list
    void addMoveToMoveList(String theMove) {
    	
    	//Add move
    	self.moveList.add(theMove);
    	
    	//Increment move
    	self.moveTop = self.moveTop + 1;
    	// Each added move snaps scrolling to the live end, unlike addToMoveList, which moves
    	// scrollMoveTop only when it was already there.
    	self.scrollMoveTop = self.moveTop;
    	
    }
    
    //Add Move helper 
    int addMove(int from, int to, int[] moveQ, int[] toQ, int index) {

        // Stores one from/to pair at index and returns the next free index, which the caller
        // keeps as its new top.
        moveQ[index] = from;
        toQ[index] = to;

        index = index + 1;

        return index;

    }
    
    /**
     * Only appends; moveTop and scrollMoveTop do not change here.
     */
    void addMoveToReverseMoveList(String theMove) {
    	
    	self.reverseMoveList.add(theMove);
    	
    }
    
    //Reload move
    void reloadMovesFromMoveList() {
    	
    	// lastmove and lastfen start empty, so the first move in the list is always applied.
    	String lastfen = "";
    	String lastmove = "";
    	
    	// Replays moveList onto scrollBoard up to scrollMoveTop. A move is skipped when it equals
    	// the last applied move and pgnPartialFens[i + 1] equals the FEN read for that applied
    	// move. When no entry exists at i + 1, the move is always applied.
    	for (int i = 0; i < self.moveList.size(); i++) {
    		
    		//Max allowed based on scrollMove
    		if (i < self.scrollMoveTop) {
    			
    			//Skip a move repeated with the same following position
    			if (!(lastmove.equals(self.moveList.get(i)) && (i + 1) < pgnPartialFens.size() && lastfen.equals(pgnPartialFens.get(i + 1)))) {
    				
    				// The index i is passed as the ply, which makeCastleMove uses to find the side
    				// that castles.
    				makeMove(self.moveList.get(i), i);
        			
        			lastmove = self.moveList.get(i);
        			// When no FEN exists for i + 1, lastfen keeps the FEN of an earlier move.
        			if ((i + 1) < self.pgnPartialFens.size()) {
        				
        				lastfen = self.pgnPartialFens.get(i + 1);
        				
        			}
        			
    			}
    			
    		}
    		
    	}
    	
    }
    
    /**
     * Sends the live position as a FEN, so the engine analyses it without a move history. Nothing
     * is sent unless an engine queue exists, this game is the one on screen, and relationToGame is
     * neither "-1" nor "1".
     */
    void updateEngineFenOnly() {
    	
    	//Only for the game on the board
    	if (ICSBoard.engineQueue != null && BoardSquaresView.mygame == GameState.this) {
    		
    		// In UCI, ucinewgame tells the engine the next position need not follow the previous
    		// one, and go infinite searches until the next stop arrives.
    		String command = "stop\n" +
	        		     "stop\n" +
	        		     "ucinewgame\n" +
	        		     "position fen " + GameState.this.getStockfishFen() + "\n" +
	        		     "go infinite\n";
    		
    		if (!self.relationToGame.equals("-1") && !self.relationToGame.equals("1")) {
    			
	        	//Send position to engines
	            ICSBoard.engineQueue.add(command);
            
    		}
    		
    	}
    	
    }
    
    //Update engine
    void updateEngine() {
    	
    	//If moving along the move list, do this section, else do section below
    	String command = "";
    	// Builds a UCI string from the first scrollMoveTop moves, lower-cased. With moves e2e4,
    	// e7e5, g1f3 and scrollMoveTop 2, the result is "stop\nstop\nposition startpos moves e2e4
    	// e7e5\ngo infinite\n". With no moves, or scrollMoveTop 0, only the start position is
    	// sent. The moves start from scrollStartPosition, the board loadScrollBoard replays from.
    	if (self.moveList.size() > 0 && self.scrollMoveTop > 0) {
    		
    		// The trailing space lets the loop below append "moves " and the move list.
    		command = "stop\n" + 
        		     "stop\n" +
        		     "position " + self.scrollStartPosition + " ";
    		
    	} else {
    		
    		command = "stop\n" + 
       		     "stop\n" +
       		     "position " + self.scrollStartPosition + "\n" + 
       		     "go infinite\n";
    		
    	}
    	
    	for (int i = 0; i < self.moveList.size(); i++) {
    		
    		if (i < self.scrollMoveTop) {
    			
	    		if (i == 0) {
	        		
	        		command = command + "moves ";
	        		
	        	}
	    		
	    		//Needs to be lower case, a castle as the king's move and a promotion as "e7e8q"
	    		String move = self.moveList.get(i).toLowerCase().replace("=", "");
	    		boolean whiteMoves = whiteMovesAt(i);
	    		// For example "o-o-o" at ply 1 from startpos is Black's move, so it is sent as
	    		// e8c8, and "o-o" at ply 0 becomes e1g1.
	    		if (move.startsWith("o-o"))
	    			move = (whiteMoves ? "e1" : "e8") + (move.equals("o-o") ? "g" : "c") + (whiteMoves ? "1" : "8");
	        	command = command + move;
	        	
	        	// A space separates moves; after the last move sent, at the end of moveList or at
	        	// ply scrollMoveTop - 1, the command ends with go infinite.
	        	if (i < self.moveList.size() - 1 && i < self.scrollMoveTop - 1) {
	        		
	        		command = command + " ";
	        		
	        	} else {
	        		
	        		command = command + "\ngo infinite\n";
	        		
	        	}
    		
    		}
        	
        }
        
    	// Sent under the same conditions as updateEngineFenOnly.
    	if (ICSBoard.engineQueue != null && BoardSquaresView.mygame == GameState.this
    			&& !self.relationToGame.equals("-1") && !self.relationToGame.equals("1")) {
    		ICSBoard.engineQueue.add(command);
    	}
    }
    
	/**
	 * Turns lastMove of MainActivity.mySquares.mygame into a ply count. As setStyle12Board builds
	 * it, lastMove starts with the move number followed by "." after a white move and ".." after a
	 * black move, so "12.e4" gives (12 - 1) * 2 + 1 = 23 and "12..e5" gives 24. Null settings,
	 * text that does not parse, or a number below 1 give 1.
	 */
	public static int getEngineTop() {
		
		if (MainActivity.mySettings == null) {
			
			return 1;
			
		} else if (MainActivity.mySettings.fics || !MainActivity.mySettings.fics) {
		
		String lastEntry = MainActivity.mySquares.mygame.lastMove;
    	int dotIndex = lastEntry.indexOf(".");
    	int doubleDotIndex = lastEntry.indexOf("..");
    	boolean hasDoubleDot = false;
    	
    	if (doubleDotIndex > -1) {
    		
    		hasDoubleDot = true;
    		
    	}
    	
    	String substring = lastEntry;
    	if (dotIndex > 0) {
    		
    		// Without a dot after index 0, as in "none", the whole text goes to parseInt, which
    		// fails, and the method falls through to 1.
    		substring = lastEntry.substring(0, dotIndex);
    		
    	}
    	
    	try {
    		
    		int newValue = Integer.parseInt(substring);
    		if (newValue > 0) {
    			
    			if (hasDoubleDot == false) {
    				
    				return (newValue-1)*2+1;
    				
    			} else {
    				
    				return (newValue)*2;
    				
    			}
    			
    		}
    		 
    	} catch (Exception e) {
    		
    	}
    	
    	} else {
    		
    		return MainActivity.mySquares.mygame.moveList.size();
    		
    	}
		
		//Otherwise start at 1 ply
		return 1;
        
    }
    
    //Swap in PGN moves at a depth
    void possibleSwapBackToPgnMoveList(int depth) {
    	
    	// Runs only when depth is within pgnMoveList. The first depth - avoid moves of both lists
    	// must match; only then, and only when depth is below the PGN length, may the PGN list
    	// replace moveList.
    	if (self.moveList != null && self.pgnMoveList != null && depth <= self.pgnMoveList.size()) {
    		
    		//Check for a swap of moveList - but first add one ply if swap at bottom.
    		int avoid = 0;
    		// At depth equal to the PGN length avoid is 1, so the prefix check stops one move
    		// short and no swap follows.
    		if (depth == self.pgnMoveList.size()) {
    			
    			avoid = 1;
    			
    		}
    		
    		//Check
    		int mismatch = 0;
    		int i = 0;
    		for (; i < (depth - avoid); i++) {
    			
    			//Must match internally or swap not possible
    			if (!self.moveList.get(i).equals(self.pgnMoveList.get(i))) {
    				
    				//No swap could be done
    				mismatch = 1;
    				break;
    				
    			}
    			
    		}
    		
    		//Swap in moves
    		if (mismatch == 0 && avoid == 0) {
    			
    			// Here i equals depth. A swap happens when moveList differs from the PGN at that
    			// ply, or when moveList ends there while the PGN goes on. With moveList e2e4 e7e5
    			// g1f3, PGN e2e4 e7e5 b1c3 d2d4 and depth 2, index 2 differs and swapInPgnMoves(2)
    			// runs.
    			if (i < self.moveList.size()) {
    				
    				if (!self.moveList.get(i).equals(self.pgnMoveList.get(i))) {
    					
    					swapInPgnMoves(depth);
    					
    				}
    				
    			} else if (self.pgnMoveList.size() > i) {
    				
    				swapInPgnMoves(depth);
    				
    			}
    			
    		}
    		
    	}
    	
    }
    
    //For PGN games now sometimes
    void swapInPgnMoves(int depth) {
    	
    	// Replaces moveList and reverseMoveList with the PGN lists index for index;
    	// pgnReverseMoveList must be at least as long as pgnMoveList or get throws.
    	self.moveList.clear();
    	self.reverseMoveList.clear();
		
		for (int i = 0; i < self.pgnMoveList.size(); i++) {
			
			self.moveList.add(self.pgnMoveList.get(i));
			self.reverseMoveList.add(self.pgnReverseMoveList.get(i));
			
		}
		
		// Scrolling moves to depth only when depth lies inside the new list; otherwise
		// scrollMoveTop keeps its value.
		if (depth < self.moveList.size()) {
			
			self.scrollMoveTop = depth;
			
		}
		
		// moveTop points past the last PGN move, so the live end becomes the end of the PGN.
		self.moveTop = self.moveList.size();
    	
    }
    
    //Set material count
    void setMaterialCount() {
    	
    	// Counts pawn 1, knight and bishop 3, rook 5, queen 9 and kings nothing; the standard
    	// start gives 8 + 12 + 10 + 9 = 39 per side, so "39-39".
    	int whiteCount = 0;
    	int blackCount = 0;
    	
    	for (int j = 0; j < 64; j++) {
    		
    		//Pawns
    		if (board[j] == 1) {
    			
    			whiteCount = whiteCount + 1;
    			
    		} else if (board[j] == 2 || board[j] == 3) {
    			
    			whiteCount = whiteCount + 3;
    			
    		} else if (board[j] == 4) {
    			
    			whiteCount = whiteCount + 5;
    			
    		} else if (board[j] == 5) {
    			
    			whiteCount = whiteCount + 9;
    			
    		} else if (board[j] == 7) {
    			
    			blackCount = blackCount + 1;
    			
    		} else if (board[j] == 8 || board[j] == 9) {
    			
    			blackCount = blackCount + 3;
    			
    		} else if (board[j] == 10) {
    			
    			blackCount = blackCount + 5;
    			
    		} else if (board[j] == 11) {
    			
    			blackCount = blackCount + 9;
    			
    		}
    		
    		
    	}
    	
    	self.materialCount = whiteCount + "-" + blackCount;
    	
    }
    
    /**
     * "White" or any other text. It sets the side flag in updateDrawBoard, the mirroring in
     * addToLine and which clock string writeRating fills.
     */
    String playerColor = "White";
    String colorChoice = "Rotate Color";
    boolean firstGame;

	/**
	 * Records a move into line at ply moveTop + 1 as 1-based squares. For White each square is
	 * then mirrored as 65 - s, so from square 52 becomes 53 and then 12; for any other colour it
	 * stays 53.
	 */
	void addToLine(int startingSquare, int endingSquare) {
    	
    	startingSquare = startingSquare + 1;
    	endingSquare = endingSquare + 1;
    	
    	//Flip if white
        if (self.playerColor.equals("White")) {
        	
            startingSquare = 65 - startingSquare;
            endingSquare = 65 - endingSquare;
            
        }
        
    	self.line.from[self.moveTop + 1] = startingSquare;
    	self.line.to[self.moveTop + 1] = endingSquare;
        
    }
    
    //Get move from square
    String getMoveFromSquare(int square) {
    	
    	// Turns a square code into text. Negative codes and codes above crazySquareOffset are
    	// drops and give only a piece letter and "@", such as "N@"; 0 to 63 give a square name.
    	String result = "";
    	
    	//Negative and crazy!
    	if (square < 0) {
    		
    		// Drop codes 1 to 5 and 7 to 11 name the same five pieces for White and Black; 6, 12
    		// and any other code give an empty string.
    		int dropCode = square * -1;
    		
    		if (dropCode == 1) {
    			
    			return "P@";
    			
    		}
    		
    		if (dropCode == 2) {
    			
    			return "N@";
    			
    		}
    		
    		if (dropCode == 3) {
    			
    			return "B@";
    			
    		}
    		
    		if (dropCode == 4) {
    			
    			return "R@";
    			
    		}
    		
    		if (dropCode == 5) {
    			
    			return "Q@";
    			
    		}
    		
    		if (dropCode == 7) {
    			
    			return "P@";
    			
    		}
    		
    		if (dropCode == 8) {
    			
    			return "N@";
    			
    		}
    		
    		if (dropCode == 9) {
    			
    			return "B@";
    			
    		}
    		
    		if (dropCode == 10) {
    			
    			return "R@";
    			
    		}
    		
    		if (dropCode == 11) {
    			
    			return "Q@";
    			
    		}
    		
    		return "";
    			
    	}
    	
    	//Shift for recent back rank numbers
    	if (square > self.crazySquareOffset) {
    		
    		//Process various numbers
    		if (self.flipType.equals("0")) {
    			
    			// With flipType "0" the two groups of five swap: 108 becomes 103 and 103 becomes
    			// 108, both "B@", so the colour slot changes but not the letter.
    			if (square > self.crazySquareOffset + 5) {
    				
    				square = square - 5;
    				
    			} else {
    				
    				square = square + 5;
    				
    			}
    			
    		}
    		
    		if (square == self.crazySquareOffset + 1) {
    			
    			return "P@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 2) {
    			
    			return "N@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 3) {
    			
    			return "B@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 4) {
    			
    			return "R@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 5) {
    			
    			return "Q@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 6) {
    			
    			return "P@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 7) {
    			
    			return "N@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 8) {
    			
    			return "B@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 9) {
    			
    			return "R@";
    			
    		}
    		
    		if (square == self.crazySquareOffset + 10) {
    			
    			return "Q@";
    			
    		}
    		
    		return "";
    		
    	}
    	
    	//Calculate other squres
    	int firstPart = square/8;
    	// The file comes from index % 8 and the rank from 8 - index / 8, since row 0 is rank 8; 52
    	// gives file 4 and row 6, so "e2".
    	int secondPart = square%8;
    	
    	if (secondPart == 0) {
    		
    		result = result + "a";
    		
    	} else if (secondPart == 1) {
    		
    		result = result + "b";
    	
    	} else if (secondPart == 2) {
    		
    		result = result + "c";
    		
    	} else if (secondPart == 3) {
    		
    		result = result + "d";
    		
    	} else if (secondPart == 4) {
    		
    		result = result + "e";
    		
    	} else if (secondPart == 5) {
    		
    		result = result + "f";
    		
    	} else if (secondPart == 6) {
    		
    		result = result + "g";
    		
    	} else if (secondPart == 7) {
    		
    		result = result + "h";
    		
    	}
    	
    	if (firstPart == 0) {
    		
    		result = result + "8";
    		
    	} else if (firstPart == 1) {
    		
    		result = result + "7";
    		
    	} else if (firstPart == 2) {
    		
    		result = result + "6";
    		
    	} else if (firstPart == 3) {
    		
    		result = result + "5";
    		
    	} else if (firstPart == 4) {
    		
    		result = result + "4";
    		
    	} else if (firstPart == 5) {
    		
    		result = result + "3";
    		
    	} else if (firstPart == 6) {
    		
    		result = result + "2";
    		
    	} else if (firstPart == 7) {
    		
    		result = result + "1";
    		
    	}
    	
    	return result;
    	
    }
    
    //Makes a castle move
    void makeFrCastleMove(String move, int moveTop) {
    	
    	// Any text other than "o-o" counts as long castling, type 2.
    	int moveType = 1;
    	
    	if (move.equals("o-o")) {
    		
    		//Set correct type
    		moveType = 1;
    		
    	} else {
    		
    		//Set correct type
    		moveType = 2;
    		
    	}
    	
    	// whiteMove is true for any playerColor except "Black" and tells makecastleCapture whether
    	// White sits at the bottom of the board.
    	boolean whiteMove = !(self.playerColor.equals("Black"));
    	
    	// This castle is made on board, the live position, not on scrollBoard.
    	makecastleCapture(moveType, moveTop, self.board, self.playerColor, (whiteMove ? 1 : 0));
    	
    	//Remove castle rights!
    	if (moveTop % 2 == 0) {
    		
    		// An even moveTop is White's move, so White's king and rook squares become -1, a value
    		// no square index takes.
    		self.castleRights.r2w = -1;
        	self.castleRights.r1w = -1;
        	self.castleRights.k1w = -1;
    		
    	} else {
    		
    		self.castleRights.r2b = -1;
        	self.castleRights.r1b = -1;
        	self.castleRights.k1b = -1;
        	
    	}
    	
    }
    
    //Make a move
    void makeMove(String move, int moveTop) {
    	
    	// Applies one moveList entry to scrollBoard. A castle goes through makeCastleMove; any
    	// exception there is dropped and the board keeps whatever it had.
    	if (move.equals("o-o") || move.equals("o-o-o")) {
    		
    		try {
    		
    		makeCastleMove(self.scrollBoard, move, moveTop, false);
    		
    		} catch (Exception e) {
    			
    		}
    		
    	} else {
    		
	    	//Split moves
	    	int moveFrom = -1;
	    	int moveTo = -1;
	    	int moveInt = 0;
	    	// The first two characters are the from square and the next two the to square. When
	    	// the rest is four characters long, as "e8=Q" in "e7e8=Q", its last letter picks the
	    	// promotion code, Q giving 5. "e7e8q" leaves a rest of three characters, so moveInt
	    	// stays 0 and makeAPhysicalMove promotes to a queen.
	    	String squareFrom = move.substring(0, 2);
	    	
	    	String squareTo = move.substring(2);
	    	if (squareTo.length() > 2) {
	    		
	    		squareTo = squareTo.substring(0, 2);
	    		if (move.substring(2).length() == 4) {
	    			
	    			String pieceSuffix = move.substring(2).substring(2, move.substring(2).length());
	    			if (pieceSuffix.endsWith("N")) {
	    				
	    				moveInt = 2;
	    				
	    			} else if (pieceSuffix.endsWith("B")) {
	    				
	    				moveInt = 3;
	    				
	    			} else if (pieceSuffix.endsWith("R")) {
	    				
	    				moveInt = 4;
	    				
	    			} else if (pieceSuffix.endsWith("Q")) {
	    				
	    				moveInt = 5;
	    				
	    			} else if (pieceSuffix.endsWith("K")) {
	    				
	    				moveInt = 6;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	moveFrom = getSquareFromMove(squareFrom);
	    	moveTo = getSquareFromMove(squareTo);
	    		
	    	makeAPhysicalMove(self.scrollBoard, moveFrom, moveTo, moveInt);
	    	
    	}
    	
    }
    
    //Physically move a piece on a board
    void makeAPhysicalMove(int[] theBoard, int moveFrom, int moveTo, int promoteMove) {
    	
    	// Moves a piece on theBoard and then applies the side effects: the rook of a two-file king
    	// move, pawn promotion and en passant removal. Squares outside 0 to 63 leave the board
    	// unchanged.
    	if (moveFrom >= 0 && moveTo >= 0 && moveFrom <= 63 && moveTo <= 63) {
    	
	    	boolean enpassant = false;
	    	
	    	if (moveFrom >= 0) {
	    		
		    	int pieceType = theBoard[moveFrom];
		    	// A pawn moving to an empty square on another file can only be capturing en
		    	// passant. A white pawn from 28 to 19 gives (28 - 19) % 8 = 1, so it is flagged,
		    	// and the pawn on 27 is removed below.
		    	if ((pieceType == 7 || pieceType == 1) && theBoard[moveTo] == 0 && ((moveFrom-moveTo)%8) != 0) {
		    		
		    		//Remove the en passant piece
		    		enpassant = true;
		    		
		    	}
		    	
		    	theBoard[moveTo] = pieceType;
		    	theBoard[moveFrom] = 0;
	    	
	    	}
	    	
	    	//Castle move if appropriate
	    	if (moveFrom >= 0) {
		    	// A white king moving two files also moves the corner rook: 60 to 62 clears 63 and
		    	// puts a rook on 61, 60 to 58 clears 56 and puts one on 59. The corners are fixed,
		    	// so only standard rook squares are handled.
		    	if (theBoard[moveTo] == 6) {
		    		
		    		//King move 2
		    		if ((moveTo - moveFrom) == 2 || (moveFrom - moveTo) == 2) {
		    			
		    			//King side
		    			if ((moveTo - moveFrom) == 2) {
		    				
		    				theBoard[63] = 0;
		    		    	theBoard[moveTo - 1] = 4;
		    				
		    			} else {
		    				
		    				theBoard[56] = 0;
		    		    	theBoard[moveTo + 1] = 4;
		    				
		    			}
		    			
		    		}
		    		
		    	}
	    	
	    	}
	    	
	    if (moveFrom >= 0) {
		    	
		    	// Black mirrors this on rank 8: 4 to 6 moves the rook from 7 to 5, and 4 to 2
		    	// moves it from 0 to 3.
		    	if (theBoard[moveTo] == 12) {
		    		
		    		//King move 2
		    		if ((moveTo - moveFrom) == 2 || (moveFrom - moveTo) == 2) {
		    			
		    			//King side
		    			if ((moveTo - moveFrom) == 2) {
		    				
		    				theBoard[7] = 0;
		    		    	theBoard[moveTo - 1] = 10;
		    				
		    			} else {
		    				
		    				theBoard[0] = 0;
		    		    	theBoard[moveTo + 1] = 10;
		    				
		    			}
		    			
		    		}
		    		
		    	}
	    	
	    	}
	    	
	    	//Promote pawns if needed
	    	if (moveFrom >= 0) {
	    		
		    	// A white pawn reaching row 0 becomes promoteMove, 2 to 5, or a queen when
		    	// promoteMove is 0.
		    	if (theBoard[moveTo] == 1 && moveTo < 8) {
		    		
		    		//Not needed
		    		if (promoteMove == 0) {
		    			
		    			//Promote to queen
		    			theBoard[moveTo] = 5;
		    			
		    		} else {
		    			
		    			theBoard[moveTo] = promoteMove;
		    			
		    		}
		    		
		    	}
	    	
	    	}
	    	
	    	if (moveFrom >= 0) {
		    	
		    	//Black pawn promote
		    	if (theBoard[moveTo] == 7 && moveTo >= 56) {
		    		
		    		//Not needed
		    		if (promoteMove == 0) {
		    			
		    			//Promote to queen
		    			theBoard[moveTo] = 11;
		    			
		    		} else {
		    				
			    		//White is 2 to 5
			    		//Black is 8 to 11
			    		theBoard[moveTo] = promoteMove + 6;
		    			
		    		}
		    		
		    	}
	    	
	    	}
	    	
	    	//Remove the pawn captured en passant
	    	if (moveFrom >= 0 && enpassant == true) {
	    		
	    		// The taken pawn stands at moveTo - 8 when the target is in the lower half, where
	    		// Black captures, and at moveTo + 8 in the upper half, where White does; target 19
	    		// removes 27.
	    		if (moveTo > 31) {
	    			
	    			theBoard[moveTo - 8] = 0;
	    			
	    		} else {
	    			
	    			theBoard[moveTo + 8] = 0;
	    			
	    		}
	    		
	    	}
    	
    	}
    	
    }
    
    /**
     * Updates crazyhouse drops and pawn tracking for one move. It reads the captured piece from
     * board[endingsquare] and the mover from board[startingsquare], so board must still hold the
     * position before the move.
     */
    void updatePlops(int startingsquare, int endingsquare) {
    	
    	int capturedPiece = 0;
        int droppedPiece = 0;

        //A captured black piece becomes the matching white piece
        int swappedPiece = 0;
        // The captured piece changes colour for the capturer: black knight 8 becomes 2, white
        // knight 2 becomes 8, and an empty square gives 0.
        if (self.board[endingsquare] <= 6) {

            swappedPiece = 0;

        } else {
    
        	swappedPiece = self.board[endingsquare] - 6;

        }

        //A captured white piece becomes the matching black piece
        if (self.board[endingsquare] >= 1 && self.board[endingsquare] <= 6) {

            swappedPiece = self.board[endingsquare] + 6;

        }

        capturedPiece = swappedPiece;

        //Negative starting square means a piece drop
        droppedPiece = -1 * startingsquare;

        //Clean up the fields
        if (capturedPiece > 0 && capturedPiece < 6) {

            // If the captured square is listed as a black pawn's, the piece goes to White as a
            // pawn even when it now has another code, as a promoted pawn does, and its slot is
            // freed.
            for (int i = 1; i < 17; i++) {

                if (blackpawns[i] == endingsquare) {

                    blackpawns[i] = -1;
                    capturedPiece = 1;
                    break;

                }

            }

        }
        if (capturedPiece > 6 && capturedPiece < 12) {

            for (int i = 1; i < 17; i++) {

                // The same rule for a piece taken from White, which Black receives as a pawn.
                if (whitepawns[i] == endingsquare) {

                    whitepawns[i] = -1;
                    capturedPiece = 7;
                    break;

                }

            }

        }

        //En passant correction if can be
        if (startingsquare > -1 && capturedPiece == 0 && ((endingsquare - startingsquare) % 8) != 0) {

            // Nothing was captured but the mover changed file: when the mover is a pawn this is an
            // en passant capture, and the taken pawn stands one rank behind endingsquare.
            boolean enpassantpossible = false;
            int leftpawn = self.board[startingsquare];
            if (leftpawn == 1 || leftpawn == 7) {

                enpassantpossible = true;

            }

            if (enpassantpossible) {

                //White pawn, or black identified
                if (startingsquare > -1 && leftpawn == 1) {

                    capturedPiece = 1;

                } else if (leftpawn == 7) {

                    capturedPiece = 7;

                }

                //Location of the captured piece
                int captured = 0;
                // A move to a lower index, White's direction, finds the taken pawn at endingsquare
                // + 8; the other direction finds it at endingsquare - 8.
                if (startingsquare > endingsquare) {

                    captured = endingsquare + 8;

                } else {

                    captured = endingsquare - 8;

                }

                if (capturedPiece > 0 && capturedPiece < 6) {

                    for (int i = 1; i < 17; i++) {

                        if (blackpawns[i] == captured) {

                            blackpawns[i] = -1;
                            capturedPiece = 1;
                            break;

                        }

                    }

                }
                if (capturedPiece > 6 && capturedPiece < 12) {

                    for (int i = 1; i < 17; i++) {

                        if (whitepawns[i] == captured) {

                            whitepawns[i] = -1;
                            capturedPiece = 7;
                            break;

                        }

                    }

                }

            }

        }

        if (startingsquare > -1) {

            //If a white pawn moved, change it's location in the field
            if (self.board[startingsquare] > 0 && self.board[startingsquare] < 7) {

                // A white mover, code 1 to 6, updates the whitepawns slot holding its start
                // square; any other code updates blackpawns. Pieces whose start square is not
                // listed leave both lists unchanged.
                for (int i = 1; i < 17; i++) {

                    if (whitepawns[i] == startingsquare) {

                        whitepawns[i] = endingsquare;
                        break;

                    }

                }

            } else {

                //If a black pawn is found, and moved, change it's location in plops
                for (int i = 1; i < 17; i++) {

                    if (blackpawns[i] == startingsquare) {

                        blackpawns[i] = endingsquare;
                        break;

                    }

                }

            }

        }

        //Clean up the captured piece
        if (capturedPiece > 0) {

            //White captured and taken into holdings
            if (capturedPiece > 0 && capturedPiece < 6) {

                // Codes 1 to 5 go to White: the first free whiteplops slot from 1 takes the code
                // and holdings counts it. A black knight taken by White arrives as 2 and raises
                // holdings[1]. A holdings index outside 0 to 9 stores nothing.
                for (int i = 1; i < 32; i++) {

                    if (whiteplops[i] == 0) {

                        int holdingNumber = getHoldingNumber(capturedPiece);
                        if (holdingNumber >= 0 && holdingNumber < self.holdings.length) {

                            whiteplops[i] = capturedPiece;
                            //Track in holdings
                            self.holdings[holdingNumber]++;

                        }
                        break;

                    }

                }
                //Piece black captured and taken into holdings
            } else {

                for (int i = 1; i < 32; i++) {

                    if (blackplops[i] == 0) {

                        int holdingNumber = getHoldingNumber(capturedPiece);
                        if (holdingNumber >= 0 && holdingNumber < self.holdings.length) {

                            blackplops[i] = capturedPiece;

                            //Track in holdings
                            self.holdings[holdingNumber]++;

                        }
                        break;

                    }

                }

            }

        }

        //White or black drops
        if (droppedPiece > 0) {

            //Remove the dropped piece from holdings
            self.holdings[getHoldingNumber(droppedPiece)]--;

            //White piece drops
            if (droppedPiece < 6) {

                // The first slot holding the dropped code is freed; droppedPiece is the negated
                // start square, so a start of -8 drops a black knight.
                for (int i = 1; i < 32; i++) {

                    if (whiteplops[i] == droppedPiece) {

                        whiteplops[i] = 0;
                        break;

                    }

                }
                //Black piece drops
            } else if (droppedPiece > 6) {

                for (int i = 1; i < 32; i++) {

                    if (blackplops[i] == droppedPiece) {

                        blackplops[i] = 0;
                        break;

                    }

                }

            }

            //White pawn drops
            if (droppedPiece == 1) {

                // A dropped pawn takes the first free pawn slot so its later moves are tracked.
                for (int i = 1; i < 17; i++) {

                    if (whitepawns[i] == -1) {

                        whitepawns[i] = endingsquare;
                        break;

                    }

                }

            }

            //Black pawn drops
            if (droppedPiece == 7) {

                for (int i = 1; i < 17; i++) {

                    if (blackpawns[i] == -1) {

                        blackpawns[i] = endingsquare;
                        break;

                    }

                }

            }

        }
    	
    }
    
    //Make atomic bomb capture
    void makeAtomicCapture(int movingsquare, int[] theBoard) {
    	
    	//Remove all non pawns around piece


        if (movingsquare + 8 < 64) {

            // Clears each of the eight neighbours unless it holds a pawn, then the capture square
            // itself. The file tests stop wrap-around: % 8 == 0 is the a-file and (s + 1) % 8 == 0
            // the h-file. At index 7, h8, the steps +9 and +1 are skipped while +7, +8 and -1 are
            // cleared.
            int crazystring = theBoard[movingsquare + 8];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare + 8] = 0;

            }

        }
        if (movingsquare + 7 < 64 && (movingsquare % 8) != 0) {

            int crazystring = theBoard[movingsquare + 7];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare + 7] = 0;

            }

        }
        if (movingsquare + 9 < 64 && ((movingsquare + 1) % 8) != 0) {

            int crazystring = theBoard[movingsquare + 9];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare + 9] = 0;

            }

        }
        if (movingsquare - 8 >= 0) {

            int crazystring = theBoard[movingsquare - 8];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare - 8] = 0;

            }

        }
        if (movingsquare - 7 >= 0 && ((movingsquare + 1) % 8) != 0) {

            int crazystring = theBoard[movingsquare - 7];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare - 7] = 0;

            }

        }
        if (movingsquare - 9 >= 0 && (movingsquare % 8) != 0) {

            int crazystring = theBoard[movingsquare - 9];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare - 9] = 0;

            }

        }
        if (movingsquare + 1 < 64 && (movingsquare + 1) % 8 != 0) {

            int crazystring = theBoard[movingsquare + 1];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare + 1] = 0;

            }

        }
        if (movingsquare - 1 >= 0 && (movingsquare % 8) != 0) {

            int crazystring = theBoard[movingsquare - 1];
            if (crazystring != 7 && crazystring != 1) {

                theBoard[movingsquare - 1] = 0;

            }

        }
        
        // The capture square is emptied even when it holds a pawn.
        theBoard[movingsquare] = 0;

    	
    }
    
    int getSquareFromMove(String theUserMove) {
    	
    	int moveFrom = -1;
    	
	    	//Converts a square such as d2 to an index, or a drop to a negative piece code
	    	if (theUserMove.substring(0, 2).endsWith("@")) {
	    		
	    		if (theUserMove.substring(0, 2).startsWith("P")) {
	    			
	    			// A drop takes a black code when moveTop + 1 is even, that is when moveTop is
	    			// odd: with moveTop 3 "N@f3" gives -8, and with moveTop 2 it gives -2.
	    			if ((self.moveTop + 1) % 2 == 0) {
	    				
	    				return -7;
	    				
	    			} else {
	    				
	    				return -1;
	    				
	    			}
	    			
	    		} else if (theUserMove.substring(0, 2).startsWith("N")) {
	    			
	    			if ((self.moveTop + 1) % 2 == 0) {
	    				
	    				return -8;
	    				
	    			} else {
	    				
	    				return -2;
	    				
	    			}
	    			
	    		} else if (theUserMove.substring(0, 2).startsWith("B")) {
	    			
	    			if ((self.moveTop + 1) % 2 == 0) {
	    				
	    				return -9;
	    				
	    			} else {
	    				
	    				return -3;
	    				
	    			}
	    			
	    		} else if (theUserMove.substring(0, 2).startsWith("R")) {
	    			
	    			if ((self.moveTop + 1) % 2 == 0) {
	    				
	    				return -10;
	    				
	    			} else {
	    				
	    				return -4;
	    				
	    			}
	    			
	    		} else if (theUserMove.substring(0, 2).startsWith("Q")) {
	    			
	    			if ((self.moveTop + 1) % 2 == 0) {
	    				
	    				return -11;
	    				
	    			} else {
	    				
	    				return -5;
	    				
	    			}
	    			
	    		}
	    		
	    	}
	    	
	    	// The text must hold at least two characters. File letter a to h gives 0 to 7 and the
	    	// rank adds (8 - rank) * 8, so "d2" gives 3 + 48 = 51. substring(1) must be the rank
	    	// digit alone; other text leaves the rank-8 offset, 0.
	    	int square = 0;
	    	if (theUserMove.substring(0, 1).equals("a")) {
	    		
	    		square = 0;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("b")) {
	    		
	    		square = 1;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("c")) {
	    		
	    		square = 2;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("d")) {
	    		
	    		square = 3;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("e")) {
	    		
	    		square = 4;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("f")) {
	    		
	    		square = 5;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("g")) {
	    		
	    		square = 6;
	    		
	    	}
	    	if (theUserMove.substring(0, 1).equals("h")) {
	    		
	    		square = 7;
	    		
	    	}
	    	
	    	if (theUserMove.substring(1).equals("7")) {
	    		
	    		square = square + 8;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("6")) {
	    		
	    		square = square + 16;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("5")) {
	    		
	    		square = square + 24;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("4")) {
	    		
	    		square = square + 32;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("3")) {
	    		
	    		square = square + 40;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("2")) {
	    		
	    		square = square + 48;
	    		
	    	}
	    	if (theUserMove.substring(1).equals("1")) {
	    		
	    		square = square + 56;
	    		
	    	}
	    	
	    	moveFrom = square;
	    	
	    	return moveFrom;
    }
    
    
    //Enpassant square to set
    String enpassantSquare = "";
    /**
     * One board placement per style-12 line while a game is played; getPgn and
     * reloadMovesFromMoveList pair these entries with moves by index.
     */
    ArrayList<String> pgnPartialFens = new ArrayList<String>();
    String pgnResult = "";
    //Castle rights
    String blackShort = "";
    /**
     * Castling letters K, Q, k and q or empty, set from style-12 fields 2 to 5 and joined into the
     * castling field of the engine FEN.
     */
    String blackLong = "";
    String whiteShort = "";
    String whiteLong = "";

    /**
     * Builds the en passant target square for the FEN. "-1" or a file outside 0 to 7 clears it;
     * otherwise the rank follows the field sideToMove: with Black to move the square is on rank 3,
     * so file "4" gives "e3", and with White to move it is on rank 6.
     */
    void setEnpassantLastSquare(String sideToMove, String fileNumber) {
    	
    	//If not an enpassant move, then reset
    	if (fileNumber.equals("-1")) {
    		
    		self.enpassantSquare = "";
    		
    	} else {
	    	
	    	String fileLetter = "";
	    	if (fileNumber.equals("0")) {
	    		
	    		//a
	    		fileLetter = "a";
	    		
	    	} else if (fileNumber.equals("1")) {
	    		
	    		//b
	    		fileLetter = "b";
	    		
	    	} else if (fileNumber.equals("2")) {
	    		
	    		//c
	    		fileLetter = "c";
	    		
	    	} else if (fileNumber.equals("3")) {
	    		
	    		//d
	    		fileLetter = "d";
	    		
	    	} else if (fileNumber.equals("4")) {
	    		
	    		//e
	    		fileLetter = "e";
	    		
	    	} else if (fileNumber.equals("5")) {
	    		
	    		//f
	    		fileLetter = "f";
	    		
	    	} else if (fileNumber.equals("6")) {
	    		
	    		//g
	    		fileLetter = "g";
	    		
	    	} else if (fileNumber.equals("7")) {
	    		
	    		//h
	    		fileLetter = "h";
	    		
	    	}
	    	
	    	if (fileLetter.equals("")) {
	    		
	    		self.enpassantSquare = "";
	    		
	    	} else if (self.sideToMove.equals("B")) {
	    		
	    		fileLetter = fileLetter + "3";
	    		self.enpassantSquare = fileLetter;
	    		
	    	} else {
	    		
	    		fileLetter = fileLetter + "6";
	    		self.enpassantSquare = fileLetter;
	    		
	    	}
    	}
    	
    }
    
    //Set the board based on a style 12 line
    void setStyle12Board(String theStringBuffer, boolean protectAgainstAmbushNotification) {
    	
    	// All parsing runs inside one try: an exception stops reading and keeps the fields already
    	// set, and updateEngineFenOnly still runs after the catch.
    	try {
    	
    	// Each square's previous value is saved as it is overwritten, so a board for another game
    	// can be put back.
    	int[] savedBoard = new int[64];
    	String savedSideToMove = "" + self.sideToMove;
    	String savedGameNumber = "" + self.gameNumber;
    	
    	//Fields after the board, counted by fieldNumber:
    	//1 side to move, followed by the en passant file (0 to 7, -1 for none)
    	//2 to 5 castle rights: white short, white long, black short, black long
    	//7 game number
    	//8 white name
    	//9 black name
    	//10 relation to game: -3 isolated position, -2 observing, 2 examining, 1 playing and my move, -1 playing and opponent's move
    	//11 initial time
    	//12 increment
    	//13 white strength
    	//14 black strength
    	//15 white remaining time
    	//16 black remaining time
    	//17 move number
    	//18 verbose notation of last move
    	//19 time taken for the last move
    	//20 last move
    	//21 flip field
    	
    	//Read the eight board rows after "<12>"
    	int charIndex = 4;
    	// Index 4 is the space after "<12>", so the first square is read at index 5. Each rank is
    	// 8 characters plus a space: rank 8 spans 5 to 12 and the next rank starts at 14. After
    	// the loop, charIndex sits on the space at 76, just before the side-to-move field.
    	for (int row = 0; row < 8; row++) {
    		
    		for (int column = 0; column < 8; column++) {
    			
    			charIndex = charIndex + 1;
    			int square = row * 8 + column;
    			savedBoard[square] = board[square];
    			board[square] = stringToPiece(theStringBuffer.substring(charIndex, charIndex + 1));
    			
    		}
    		
    		//Skip the space between rows
    		charIndex = charIndex + 1;
    		
    	}
    	
    	// displayBoard and materialCount come from the new squares before the fields are read, so
    	// this copy flips by the old flipType; field 21 turns displayBoard if the flag has
    	// changed.
    	copyToDisplayBoard();
    	setMaterialCount();
        
        int readingFields = 1;
        int fieldNumber = 0;
        while (readingFields == 1) {
        	
        	// Each pass either steps one character forward inside a field, or, on a space, moves
        	// fieldNumber to the next field. Field 1 skips the space test because charIndex +
        	// 1 already points at the side letter.
        	int nextPosition = charIndex + 1;
        	
        	//Go to the next space, except for the first field
        	if (!theStringBuffer.substring(nextPosition, nextPosition + 1).equals(" ") && fieldNumber != 0) {
        		
        		charIndex = nextPosition;
        		continue;
        		
        	}
        	
        	fieldNumber = fieldNumber + 1;

        	if (fieldNumber == 1) {
        		
        		// Field 1 reads the side letter at nextPosition and the en passant file just after
        		// it. Stepping nextPosition onto the space before the file makes the file's
        		// characters pass as part of field 1, so the next space starts field 2.
        		self.sideToMove = getNameFromString(theStringBuffer, nextPosition);
        		setEnpassantLastSquare(self.sideToMove, getNameFromString(theStringBuffer, nextPosition + 1));
        		if (self.relationToGame.equals("-1") || self.relationToGame.equals("1")) {
        			
        			// While a game is played, the placement of the new board is stored, one entry
        			// per line, for getPgn and reloadMovesFromMoveList.
        			self.pgnPartialFens.add(getPGNPartialFen());
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 2) {
        		
        		String castleRight = getNameFromString(theStringBuffer, nextPosition);
        		if (castleRight.equals("0")) {
        			
        			whiteShort = "";
        			
        		} else if (castleRight.equals("1")) {
        			
        			whiteShort = "K";
        			
        		}
        		
        		nextPosition = nextPosition + 1;

        	}
        	
        	if (fieldNumber == 3) {
                
        		String castleRight = getNameFromString(theStringBuffer, nextPosition);
        		if (castleRight.equals("0")) {
        			
        			whiteLong = "";
        			
        		} else if (castleRight.equals("1")) {
        			
        			whiteLong = "Q";
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 4) {
        		
        		String castleRight = getNameFromString(theStringBuffer, nextPosition);
        		if (castleRight.equals("0")) {
        			
        			blackShort = "";
        			
        		} else if (castleRight.equals("1")) {
        			
        			blackShort = "k";
        			
        		}
        		
        		nextPosition = nextPosition + 1;

        	}
        	
        	if (fieldNumber == 5) {
                
        		String castleRight = getNameFromString(theStringBuffer, nextPosition);
        		if (castleRight.equals("0")) {
        			
        			blackLong = "";
        			
        		} else if (castleRight.equals("1")) {
        			
        			blackLong = "q";
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 7) {
        		
        		self.gameNumber = getNameFromString(theStringBuffer, nextPosition);
        		
        		//A board for another game: restore the previous state
        		if (protectAgainstAmbushNotification == true && !self.gameNumber.equals(savedGameNumber)) {
        			
        			self.sideToMove = savedSideToMove;
        			self.gameNumber = savedGameNumber;
        			
        			for (int i = 0; i < 64; i++) {
        				
        				self.board[i] = savedBoard[i];
        				
        			}
        			
        			// This return skips updateEngineFenOnly, which runs only after a full or
        			// failed parse.
        			return;
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 8) {
        		
        		self.whiteName = getNameFromString(theStringBuffer, nextPosition);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 9) {
        		
        		self.blackName = getNameFromString(theStringBuffer, nextPosition);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 10) {
        		
        		self.relationToGame = getNameFromString(theStringBuffer, nextPosition);
        		// Relation "2" means examining; every other value clears iamexamining.
        		if (self.relationToGame.equals("2")) {
        			
        			self.iamexamining = true;
        			
        		} else {
        			
        			self.iamexamining = false;
        			
        		}
        		
        		if (self.relationToGame.equals("1") || self.relationToGame.equals("-1")) {
        			
        			// Marks in the shared settings that a played game has begun.
        			MainActivity.mySettings.startedAPlayedGame = true;
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 11) {
        		
        		self.initialTime = getNameFromString(theStringBuffer, nextPosition);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 12) {
        		
        		self.increment = getNameFromString(theStringBuffer, nextPosition);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 13) {
        		
        		// The strength text is kept plain and in brackets, "1500" becoming "[1500]".
        		self.whiteStrength = "";
        		self.whiteStrength = self.whiteStrength + getNameFromString(theStringBuffer, nextPosition);
        		
        		self.whiteStrengthBracketed = "[";
        		self.whiteStrengthBracketed = self.whiteStrengthBracketed + self.whiteStrength;
        		self.whiteStrengthBracketed = self.whiteStrengthBracketed + "]";
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 14) {
        		
        		self.blackStrength = "";
        		self.blackStrength = self.blackStrength + getNameFromString(theStringBuffer, nextPosition);
        		
        		self.blackStrengthBracketed = "[";
        		self.blackStrengthBracketed = self.blackStrengthBracketed + self.blackStrength;
        		self.blackStrengthBracketed = self.blackStrengthBracketed + "]";
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 15) {
        		
        		self.whiteClockSeconds = getNameFromString(theStringBuffer, nextPosition);
        		// The same time as text: 185 seconds becomes "3:05".
        		self.whiteClock = getClockFromSeconds(self.whiteClockSeconds);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 16) {
        		
        		self.blackClockSeconds = getNameFromString(theStringBuffer, nextPosition);
        		self.blackClock = getClockFromSeconds(self.blackClockSeconds);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 17) {
        		
        		// The server's move number is lowered by one unless Black is to move, then "." or
        		// ".." is added. After White's 12th move it reads 12 with Black to move and
        		// becomes "12."; after Black's 12th it reads 13 with White to move and becomes
        		// "12..". getEngineTop parses this prefix.
        		self.moveNumber = getNameFromString(theStringBuffer, nextPosition);
        		
        		try {
        			
        			int number = Integer.parseInt(self.moveNumber);
        			if (!self.sideToMove.equals("B")) {
	        			
	        			number = number - 1;
	        			
	        		}
        			self.moveNumber = "" + number;
        			
        		} catch (Exception e) {
        			
        		}
        		
        		if (self.sideToMove.equals("W")) {
        			
        			self.moveNumber = self.moveNumber + "..";
        			
        		} else {
        			
        			self.moveNumber = self.moveNumber + ".";
        			
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	} 
        	
        	if (fieldNumber == 18) {
        		
        		self.verboseMove = getNameFromString(theStringBuffer, nextPosition);
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 20) {
        		
        		self.lastMove = getNameFromString(theStringBuffer, nextPosition);
        		
        		// craftyLastMove is reset on every line. Unless the move is "none", it is added to
        		// pgnMoveList and lastMove gets the move-number prefix, such as "12." before the
        		// move.
        		self.craftyLastMove = "none";
        		
        		if (!self.lastMove.equals("none")) {
        			
        			self.pgnMoveList.add(self.lastMove);
        			self.lastMove = self.moveNumber + self.lastMove;
        		
        		}
        		
        		nextPosition = nextPosition + 1;
        		
        	}
        	
        	if (fieldNumber == 21) {
        		
        		String oldFlip = self.flipType;
        		
        		// The flip flag is the single character after the field's leading space.
        		self.flipType = theStringBuffer.substring(nextPosition + 1, nextPosition + 2);
        		
        		//Flip
        		if (!self.flipType.equals(oldFlip)) {
        			
        			GameState.this.flipBoard(self.displayBoard);
        			
        		}
        		
        		charIndex = nextPosition;
        		readingFields = 0;
            	break;
            	
        	}
        	
        	charIndex = nextPosition;
        	
        }
    	
    	} catch (Exception h) {
    		
    	}
    	updateEngineFenOnly();
    }
    
    //Return move with "=" before a promotion piece
    String processPromotion(String userPromote) {
    	
    	// Inserts "=" before the fifth character of a five-character move, so "e7e8q" becomes
    	// "e7e8=q". "o-o-o" also has five characters, so castles are excluded by their "o-" start.
    	if (userPromote.length() == 5 && !userPromote.startsWith("o-")) {
    		
    		return userPromote.substring(0, 4) + "=" + userPromote.substring(4, 5);
    		
    	}
    	
    	//Default
    	return userPromote;
    	
    }
    
    //Get FR fen
    String getFRFen() {
    	
    	// Builds the placement from fenBoard row by row, rank 8 first, writing runs of empty
    	// squares as digits, an empty rank as "8", then adds the fixed tail " w KQkq - 0" whatever
    	// the board holds.
    	String fen = "";
        //Prepare a FEN for the Chess960 server
        for (int i = 0; i < 8; i++) {

            int emptyCount = 0;

            for (int j = 0; j < 8; j++) {

                if (self.fenBoard[(i * 8 + j)] == 0) {

                    emptyCount++;

                    //Square not empty, recording it to the storeString then
                } else {

                    if (emptyCount > 0) {
                        fen = fen + emptyCount;
                        emptyCount = 0;
                    }

                    if (self.fenBoard[i * 8 + j] == 1) {
                        fen = fen + "P";
                    }
                    if (self.fenBoard[i * 8 + j] == 2) {
                        fen = fen + "N";
                    }
                    if (self.fenBoard[i * 8 + j] == 3) {
                        fen = fen + "B";
                    }
                    if (self.fenBoard[i * 8 + j] == 4) {
                        fen = fen + "R";
                    }
                    if (self.fenBoard[i * 8 + j] == 5) {
                        fen = fen + "Q";
                    }
                    if (self.fenBoard[i * 8 + j] == 6) {
                        fen = fen + "K";
                    }
                    if (self.fenBoard[i * 8 + j] == 7) {
                        fen = fen + "p";

                    }
                    if (self.fenBoard[i * 8 + j] == 8) {
                        fen = fen + "n";
                    }
                    if (self.fenBoard[i * 8 + j] == 9) {
                        fen = fen + "b";
                    }
                    if (self.fenBoard[i * 8 + j] == 10) {
                        fen = fen + "r";
                    }
                    if (self.fenBoard[i * 8 + j] == 11) {
                        fen = fen + "q";
                    }
                    if (self.fenBoard[i * 8 + j] == 12) {
                        fen = fen + "k";
                    }

                }

            }

            //End with countEmpty or not
            if (emptyCount > 0) {

                fen = fen + emptyCount;

            }

            if (i < 7) {

                fen = fen + "/";

            }

        }

        fen = fen + " w KQkq - 0";
        
        //Return FR string
        return fen;
        
    }
    
    //Set chess 960 fen board
    void setFenBoard(String fen) {
    	
    	//Initialize empty board
    	for (int j = 0; j < 64; j++) {
        	
        	//Initialize empty
        	self.fenBoard[j] = 0;   	
            
        }
    	
    	// Setting the flag makes initializeBoard use this board as the start.
    	useFenBoard = true;
    	
    	int squareIndex = 0;
    	
    	// Piece letters set a square and digits skip that many squares; every other character,
    	// such as "/", is ignored. The loop ends as soon as squareIndex passes 63, so letters in
    	// the fields after the placement, such as "b" for the side or "KQkq", are never read as
    	// pieces.
    	for (int i = 0; i < fen.length(); i++) {
    		
    		if (fen.charAt(i) == 'P') {
                self.fenBoard[squareIndex] = 1;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'N') {
                self.fenBoard[squareIndex] = 2;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'B') {
                self.fenBoard[squareIndex] = 3;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'R') {
                self.fenBoard[squareIndex] = 4;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'Q') {
                self.fenBoard[squareIndex] = 5;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'K') {
                self.fenBoard[squareIndex] = 6;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'p') {
                self.fenBoard[squareIndex] = 7;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'n') {
                self.fenBoard[squareIndex] = 8;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'b') {
                self.fenBoard[squareIndex] = 9;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'r') {
                self.fenBoard[squareIndex] = 10;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'q') {
                self.fenBoard[squareIndex] = 11;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == 'k') {
                self.fenBoard[squareIndex] = 12;
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == '1') {
                squareIndex = squareIndex + 1;
            } else if (fen.charAt(i) == '2') {
                squareIndex = squareIndex + 2;
            } else if (fen.charAt(i) == '3') {
                squareIndex = squareIndex + 3;
            } else if (fen.charAt(i) == '4') {
                squareIndex = squareIndex + 4;
            } else if (fen.charAt(i) == '5') {
                squareIndex = squareIndex + 5;
            } else if (fen.charAt(i) == '6') {
                squareIndex = squareIndex + 6;
            } else if (fen.charAt(i) == '7') {
                squareIndex = squareIndex + 7;
            } else if (fen.charAt(i) == '8') {
                squareIndex = squareIndex + 8;
            }
    		
    		//Board full
    		if (squareIndex > 63) {
    			
    			break;
    			
    		}
    		
    	}
    	
    }
    
    //Setting from style 12 crazy house (include holdings)
    void setCrazyBoard(String crazyString) {

        // Walks the line one character at a time, counting spaces from index 4; the text after the
        // fourth space is White's holdings and after the sixth Black's. No test guards the end, so
        // a line with fewer spaces makes substring throw out of this method.
        int charIndex = 3;
        
        //Holdings are the fourth and sixth fields
        boolean readingFields = true;
        int fieldNumber = 0;
        String whiteHoldings = "";
        String blackHoldings = "";
        while (readingFields == true) {
        	
        	//Go to next
        	charIndex = charIndex + 1;
        	if (crazyString.substring(charIndex, charIndex + 1).equals(" ")) {
        		
        		fieldNumber = fieldNumber + 1;
            	
            	if (fieldNumber == 4) {
            		
            		whiteHoldings = getNameFromString(crazyString, charIndex);
            		
            		charIndex = charIndex + 1;
            		
            	}
            	
        		if (fieldNumber == 6) {
            		
            		blackHoldings = getNameFromString(crazyString, charIndex);
            		
            		readingFields = false;
                	break;
            		
            	}
            	
        	}
        	
        }
        
        //Parse crazy holdings string
        parseCrazyHoldings(whiteHoldings.trim(), blackHoldings.trim());
    	
    }
    
    //Parse crazy holdings string 
    void parseCrazyHoldings(String whiteRawString, String blackRawString) {
    	
    	// Holdings are cleared first, so each call replaces all ten counts.
    	initializeCrazyHoldings();
    	
    	//Strip off brackets
    	whiteRawString = whiteRawString.substring(1, whiteRawString.length() - 1);
    	// The first and last characters, the brackets, are cut off, so "[PPN]" becomes "PPN". A
    	// string shorter than two characters makes substring throw.
    	blackRawString = blackRawString.substring(1, blackRawString.length() - 1);
    	
    	//Add any pieces found to ply one
    	int whiteIndex = 0;
    	
    	// Each P, N, B, R or Q adds one to holdings 0 to 4, so "PPN" gives holdings[0] = 2 and
    	// holdings[1] = 1. Any other character, lower case included, is skipped.
    	while (whiteIndex < whiteRawString.length()) {
    		
    		String currentString = whiteRawString.substring(whiteIndex, whiteIndex + 1);
    		if (currentString.equals("P")) {
    			
    			self.holdings[0]++;
    			
    		}
    		
    		if (currentString.equals("N")) {
    			
    			self.holdings[1]++;
    			
    		}
    		
    		if (currentString.equals("B")) {
    			
    			self.holdings[2]++;
    			
    		}
    		
    		if (currentString.equals("R")) {
    			
    			self.holdings[3]++;
    			
    		}
    		
    		if (currentString.equals("Q")) {
    			
    			self.holdings[4]++;
    			
    		}
    		
    		//Mark as read
    		whiteIndex = whiteIndex + 1;
    		
    	}
    	
    	//Add any pieces found to ply one
    	int blackIndex = 0;
    	
    	// Black's text is read with the same upper-case letters and fills holdings 5 to 9.
    	while (blackIndex < blackRawString.length()) {
    		
    		String currentString = blackRawString.substring(blackIndex, blackIndex + 1);
    		if (currentString.equals("P")) {
    			
    			self.holdings[5]++;
    			
    		}
    		
    		if (currentString.equals("N")) {
    			
    			self.holdings[6]++;
    			
    		}
    		
    		if (currentString.equals("B")) {
    			
    			self.holdings[7]++;
    			
    		}
    		
    		if (currentString.equals("R")) {
    			
    			self.holdings[8]++;
    			
    		}
    		
    		if (currentString.equals("Q")) {
    			
    			self.holdings[9]++;
    			
    		}
    		
    		//Mark as read
    		blackIndex = blackIndex + 1;
    		
    	}
    	
    }
    
    
    //Initialize crazy holddings set to 0
    void initializeCrazyHoldings() {
    	
    	for (int i = 0; i < 10; i++) {
    		
    		self.holdings[i] = 0;
    		
    	}
    	
    }
    
    //Takeback x moves along the way - also pgn
    void takeBackMoves(int numberTimesTakeback) {
    	
    	// Removes up to numberTimesTakeback moves from the end of moveList, only when moveTop is
    	// at least that many. With 10 moves and both counters at 10, taking back 2 leaves 8 moves
    	// and both counters at 8; the other move lists are not trimmed.
    	int lastIndex = self.moveList.size();
		
    	if (self.moveTop - numberTimesTakeback >= 0) {
    		
    		lastIndex = lastIndex - 1;
    		
    		for (int i = lastIndex; i > lastIndex - numberTimesTakeback; i--) {
    			
    			if (i > -1 && i < self.moveList.size()) {
    			
	    			//Remove the moves
	    			self.moveList.remove(i);
	    			
	    			self.moveTop = self.moveTop - 1;
	    			//Detect if after this move replay onwards
	    			if (self.scrollMoveTop > self.moveTop) {
	    				
	    				self.scrollMoveTop = self.moveTop;
	    				
	    			}
    			
    			}
    			
    		}
    		
    	}
    	
    }
    
    //Add to move list for a capture
    void addToMoveList(String theMove) {
    	
    	// Castles are kept whole, a promotion such as "e7e8=Q" keeps its piece for makeMove, and
    	// other moves are cut to four characters. Anything shorter is dropped and no counter
    	// changes. The scroll position advances only when it was at the live end.
    	if (theMove.equals("o-o") || theMove.equals("o-o-o")) {
		
			
			self.moveList.add(theMove);
			
		} else {
			
			if (theMove.length() >= 4) {
	    		
	    		self.moveList.add(theMove.length() >= 6 && theMove.charAt(4) == '=' ? theMove.substring(0, 6) : theMove.substring(0, 4));
	    		
	    	} else {
	    		
	    		return;
	    		
	    	}
			
		}
    	
    	// Scrolling follows the live end only when it was there: counters 5 and 5 become 6 and 6,
    	// while a scroll position of 3 stays 3.
    	if (self.scrollMoveTop == self.moveTop) {
    		
    		self.scrollMoveTop = self.scrollMoveTop + 1;
    		
    	}
    	
    	self.moveTop = self.moveTop + 1;
    	
    }
    
    //When a move has been made, mark the From and To squares
    void setLastFromTo(String theMove) {

        String fromKey = "";
        String toKey = "";

        if (theMove.equals("o-o") || theMove.equals("o-o-o")) {

        	// A castle is added first so makeCastleMove gets its index, moveList.size() - 1, for
        	// finding the side that castles.
        	addToMoveList(theMove);
        	
        	// makeCastleMove runs in marking mode on a copy, so board is untouched; it only sets
        	// lastFrom and lastTo.
        	int[] tempBoard = new int[64];
        	for (int i = 0; i < 64; i++) {
        		
        		if (self.flipType.equals("1")) {
        			
        			// Reading 63 - i turns the copy by 180 degrees when flipType is "1".
        			tempBoard[i] = self.board[63 - i];
        			
        		} else {
        		
        			tempBoard[i] = self.board[i];
        			
        		}
        		
        	}
        	
            GameState.this.makeCastleMove(tempBoard, theMove, self.moveList.size() - 1, true);

        } else {
        	
        	if (theMove.length() >= 4) {
        		
        		fromKey = theMove.substring(0, 1);
                fromKey = fromKey + theMove.substring(1, 2);
                toKey = theMove.substring(2, 3);
                toKey = toKey + theMove.substring(3, 4);
        		
        	} else {
        		
        		return;
        		
        	}
            

            // getRow counts rows from rank 8, so "e2e4" gives lastFrom 6 * 8 + 4 = 52 and lastTo
            // 36.
            int colFr = getColumn(fromKey.substring(0, 1));
            int rowFr = getRow(fromKey.substring(1, 2));
            self.lastFrom = rowFr * 8 + colFr;

            int colTo = getColumn(toKey.substring(0, 1));
            int rowTo = getRow(toKey.substring(1, 2));
            self.lastTo = rowTo * 8 + colTo;
            
            //Add to move list
            GameState.this.addToMoveList(theMove);

        }

    }

    //Whether White makes the move at this index of moveList, which starts at scrollStartPosition
    boolean whiteMovesAt(int ply) {
    	
    	// Ply 0 belongs to the side to move in scrollStartPosition: with "startpos" ply 0 is
    	// White's, and with a FEN containing " b " ply 0 is Black's and ply 1 White's.
    	return (ply % 2 == 0) != self.scrollStartPosition.contains(" b ");
    	
    }
    
    //Moves the king for a castle move, or only marks it when dummyBoard is set
    void makeCastleMove(int[] testBoard, String theMove, int moveTop, boolean dummyBoard) {

        int kingTo = -1;
        int attemptedKingFrom = -1;
        // At plies 0 to 2 the side follows from the side to move of scrollStartPosition.
        String theColor = whiteMovesAt(moveTop) ? "W" : "B";

        //Get color from the move two plies back
        if (moveTop > 2) {

            // The colour comes from the same side's previous move, two plies back: if the piece
            // now on that move's target is black, Black is castling.
            String lastMove = self.moveList.get(moveTop - 2);
            
            if (lastMove.length() >= 4) {

                // getSquareFromMove reads the first two characters of the rest, so "g1f3" gives
                // f3, index 45.
                int lastTarget = getSquareFromMove(lastMove.substring(2));
                if (lastTarget >= 0 && lastTarget < 64) {

                    if (testBoard[lastTarget] >= 7) {

                        theColor = "B";

                    }

                }
            	
            }
        }

        //Look for the king from all locations
        for (int i = 0; i < 64; i++) {

            // The first king of that colour in index order is the one moved.
            if ((testBoard[i] == 12 && theColor.equals("B")) || (testBoard[i] == 6 && theColor.equals("W"))) {

                attemptedKingFrom = i;
                break;

            }

        }

        //Castle if the king was found
        if (attemptedKingFrom > -1) {

            //Direction is reversed when only marking the move
            if (theMove.equals("o-o-o")) {

                kingTo = attemptedKingFrom - 2;
                if (dummyBoard) {

                    kingTo = attemptedKingFrom + 2;

                }

            } else {

                kingTo = attemptedKingFrom + 2;
                if (dummyBoard) {

                    kingTo = attemptedKingFrom - 2;

                }

            }

            if (attemptedKingFrom >= 0 && kingTo >= 0 && attemptedKingFrom < 64 && kingTo < 64) {

                if (dummyBoard) {
                	
                	self.lastFrom = attemptedKingFrom;
                    self.lastTo = kingTo;
                    
                } else {
            		
            		// makeAPhysicalMove sees the king step two files and moves the rook as well:
            		// White's "o-o" from 60 to 62 also moves the rook from 63 to 61.
            		GameState.this.makeAPhysicalMove(testBoard, attemptedKingFrom, kingTo, 0);

                }

            }

        }

    }

    //Get column letter to col number
    int getColumn(String theKey) {
    	
    	// A key that is not a single letter a to h gives 0, the a-file.
    	if (theKey.length() != 1) {
    		
    		return 0;
    		
    	}

        if (theKey.equals("a")) {

            return 0;

        }
        if (theKey.equals("b")) {

            return 1;

        }
        if (theKey.equals("c")) {

            return 2;

        }
        if (theKey.equals("d")) {

            return 3;

        }
        if (theKey.equals("e")) {

            return 4;

        }
        if (theKey.equals("f")) {

            return 5;

        }
        if (theKey.equals("g")) {

            return 6;

        }
        if (theKey.equals("h")) {

            return 7;

        }

        return 0;

    }

    //Get row from number to ICS perspective
    int getRow(String theKey) {
    	
    	// Rows count from rank 8, so "1" gives 7 and "8" gives 0; other text gives 0.
    	if (theKey.length() != 1) {
    		
    		return 0;
    		
    	}

        if (theKey.equals("1")) {

            return 7;

        }
        if (theKey.equals("2")) {

            return 6;

        }
        if (theKey.equals("3")) {

            return 5;

        }
        if (theKey.equals("4")) {

            return 4;

        }
        if (theKey.equals("5")) {

            return 3;

        }
        if (theKey.equals("6")) {

            return 2;

        }
        if (theKey.equals("7")) {

            return 1;

        }
        if (theKey.equals("8")) {

            return 0;

        }

        return 0;

    }
    
    //Set game started parms
    void setGameStartedParms(String wildNo, String ratingType, String examineCode, String ratedCode, String whiteElo, String blackElo, String whiteTitle, String blackTitle) {

        self.whiteTitle = whiteTitle;
        self.blackTitle = blackTitle;
        self.whiteELO = whiteElo;
        self.blackELO = blackElo;

        // "Wild" and "Loser's" are replaced by the name for the wild number in wildNo.
        self.ratingType = ratingType;
        if (self.ratingType.equals("Wild") || self.ratingType.equals("Loser's")) {

            self.ratingType = getWildType(wildNo);

        }

        // ratedCode "1" gives "r" and anything else "u", the letter getPgn writes into the Event
        // tag.
        if (ratedCode.equals("1")) {

            self.rated = "r";

        } else {

            self.rated = "u";
        }

        //0 is normal game, 1 is for exs
        if (examineCode.equals("0")) {

            self.iamexamining = true;

        } else {

            self.iamexamining = false;

        }
        // Both marks return to -1, meaning no marked move, for the new game.
        self.lastTo = -1;
        self.lastFrom = -1;

        //Initialize holdings
        initializeCrazyHoldings();

    }
    
    //ICS version
    void setGameStartedParmsFics(String ratingType, String ratedCode, String whiteElo, String blackElo, String whiteTitle, String blackTitle, String wildNo) {
        
        self.whiteTitle = whiteTitle;
        self.blackTitle = blackTitle;
        self.whiteELO = whiteElo;
        self.blackELO = blackElo;

        // wild comes from wildNo when one is given, text that is not a number leaving 0. Without
        // it the rating type name picks 23, 17, 26 or 27, numbers getWildType names zhouse,
        // Loser's, Giveaway and Atomic, and getPgn turns into a Variant tag.
        self.ratingType = ratingType;
        self.wild = 0;
        if (wildNo != null) {
        	
        	try {
        		
        		self.wild = Integer.parseInt(wildNo);
        		
        	} catch (Exception e) {
        		
        	}
        	
        } else if (self.ratingType.equals("Crazyhouse")) {
        	
        	self.wild = 23;
        	
        } else if (self.ratingType.equals("losers")) {
        	
        	self.wild = 17;
        	
        } else if (self.ratingType.equals("suicide")) {
        	
        	self.wild = 26;
        	
        } else if (self.ratingType.equals("atomic")) {
        	
        	self.wild = 27;
        	
        }
        

        if (ratedCode.equals("1")) {

            self.rated = "r";

        } else {

            self.rated = "u";
        }

        self.lastTo = -1;
        self.lastFrom = -1;

        //Initialize holdings
        initializeCrazyHoldings();

    }
    
    String whiteStrength = "";
    String whiteStrengthBracketed = "";
    String blackStrength = "";
    String blackStrengthBracketed = "";
    String verboseMove = "";
    String craftyLastMove = "";
    /**
     * Wild number of the current game; getPgn writes a Variant tag only for 17, 23, 25, 26 and 27.
     */
    int wild = 0;
    String premoveMade = "";
    int premoveFrom = -1;
    int premoveTo = -1;
    String gameResult = "";
    
    //Get wild type to write to GUI
    String getWildType(String theInput) {

        // Maps a wild number given as text to the label shown, for example "22" to "960"; several
        // numbers share "Shuffle" or "Odds", and text not listed gives "Wild".
        if (theInput.equals("0")) {

            return "Chess";

        }
        if (theInput.equals("1")) {

            return "Shuffle";

        }
        if (theInput.equals("2")) {

            return "Shuffle";

        }
        if (theInput.equals("3")) {

            return "Shuffle";

        }
        if (theInput.equals("4")) {

            return "Shuffle";

        }
        if (theInput.equals("5")) {

            return "Reversed";

        }
        if (theInput.equals("6")) {

            return "Empty";

        }
        if (theInput.equals("7")) {

            return "3 Pawns";

        }
        if (theInput.equals("8")) {

            return "Advanced";

        }
        if (theInput.equals("9")) {

            return "2Kings";

        }
        if (theInput.equals("10")) {

            return "Odds";

        }
        if (theInput.equals("11")) {

            return "Odds";

        }
        if (theInput.equals("12")) {

            return "Odds";

        }
        if (theInput.equals("13")) {

            return "Odds";

        }
        if (theInput.equals("14")) {

            return "Rook Odds";

        }
        if (theInput.equals("15")) {

            return "BN";

        }
        if (theInput.equals("16")) {

            return "Krieg";

        }
        if (theInput.equals("17")) {

            return "Loser's";

        }
        if (theInput.equals("18")) {

            return "w18";

        }
        if (theInput.equals("19")) {

            return "KNNkp";

        }
        if (theInput.equals("20")) {

            return "w20";

        }
        if (theInput.equals("21")) {

            return "Thematic";

        }
        if (theInput.equals("22")) {

            return "960";

        }
        if (theInput.equals("23")) {

            return "zhouse";

        }
        if (theInput.equals("24")) {

            return "Bug";

        }
        if (theInput.equals("25")) {

            return "3Checks";

        }
        if (theInput.equals("26")) {

            return "Giveaway";

        }
        if (theInput.equals("27")) {

            return "Atomic";

        }
        if (theInput.equals("28")) {

            return "Shatranj";

        }

        return "Wild";

    }
    
    //My game ended
    void myGameEnded() {
    	
    	self.iamexamining = false;
    	
    }
    
    //Flip a board
    void flipBoard(int[] boardToFlip) {
    	
    	// The old squares are copied first so every read sees the board before the turn. Square p
    	// * 8 + i takes (7 - p) * 8 + (7 - i), which is 63 minus the index: 0 and 63 swap, 4 and
    	// 59 swap. Turning twice restores the board.
    	int[] temp = new int[64];
        //Copy the important board.
        for (int p = 0; p < 64; p++) {
            temp[p] = boardToFlip[p];
        }

        //Rotate by 180 degrees
        for (int p = 0; p < 8; p++) {

            for (int i = 0; i < 8; i++) {
                boardToFlip[(p * 8) + i] = temp[((7 - p) * 8) + (7 - i)];
            }

        }
    	
    }
    
    //String to piece
    int stringToPiece(String pieceType) {
    	
    	// Maps one style-12 character to a piece code: upper case for White 1 to 6, lower case for
    	// Black 7 to 12, and "-" or any unknown character to 0.
    	if (pieceType.equals("-")) {
    		
    		return 0;
    		
    	}
    	
    	if (pieceType.equals("P")) {
    		
    		return 1;
    		
    	}
    	
    	if (pieceType.equals("N")) {
    		
    		return 2;
    		
    	}

    	if (pieceType.equals("B")) {
    		
    		return 3;
    		
    	}
    	
    	if (pieceType.equals("R")) {
    		
    		return 4;
    		
    	}
    	
    	if (pieceType.equals("Q")) {
    		
    		return 5;
    		
    	}
    	
    	if (pieceType.equals("K")) {
    		
    		return 6;
    		
    	}

    	if (pieceType.equals("p")) {
    		
    		return 7;
    		
    	}
    	
    	if (pieceType.equals("n")) {
    		
    		return 8;
    		
    	}
    	
    	if (pieceType.equals("b")) {
    		
    		return 9;
    		
    	}
    	
    	if (pieceType.equals("r")) {
    		
    		return 10;
    		
    	}
    	
    	if (pieceType.equals("q")) {
    		
    		return 11;
    		
    	}
    	
    	if (pieceType.equals("k")) {
    		
    		return 12;
    		
    	}
    	
    	return 0;
    	
    }
    
    //Read the text from a position up to the next space or newline
    String getNameFromString(String theStringBuffer, int start) {
    	
        // Scans from start + 1 to the next space or newline and returns the text from start up to
        // it, trimmed, so a leading space at start is dropped; with start on the side letter of "W
        // -1" it returns "W". A string with no later space or newline makes substring throw, which
        // setStyle12Board catches.
        int point = start;
        int counter = 1;
        boolean finish = true;

        while (finish == true) {

            point = point + 1;

            //White space or newline
            if (theStringBuffer.substring(point, point + 1).equals(" ") || theStringBuffer.substring(point, point + 1).equals("\n")) {

                counter = point;
                finish = false;

            }

        }

        //Remove leading spaces
        int nameLength = counter - start;
        if (nameLength > 0) {

            return theStringBuffer.substring(start, start + nameLength).trim();

        }

        return "";

    	
    }
    
    //Go from clock seconds to clock itself
    String getClockFromSeconds(String clockSeconds) {
    	
    	// Text that does not parse counts as 0 and gives "0:00". Minutes and seconds are split
    	// with Java's signed remainder, so 185 gives "3:05", and -75 gives minutes -1 and seconds
    	// -15, written "-1:15".
    	int clockInteger = 0;
    	boolean isNegative = false;
    	try {
			
			clockInteger = Integer.parseInt(clockSeconds);
			
		} catch (Exception main) {
			
		}
		
		//Minutes and seconds
		int leftPart = (clockInteger - (clockInteger%60))/60;
		int rightPart = clockInteger - leftPart*60;
		if (rightPart < 0) {
			
			rightPart = rightPart*(-1);
			isNegative = true;
			
		}
		
		if (leftPart < 0) {
			
			leftPart = leftPart*(-1);
			isNegative = true;
			
		}
		
		String stringLeft = leftPart + "";
		String stringRight = rightPart + "";
		String stringRightFinal = stringRight;
		
		//Left part is always ok
		if (stringRight.length() == 1) {
			
			stringRightFinal = "0" + stringRight;
			
		}
		
		String stringFinal = stringLeft + ":";
		stringFinal = stringFinal + stringRightFinal;
		
		if (isNegative == true) {
			
			stringFinal = "-" + stringFinal;
			
		}
		
		return stringFinal;
    	
    }
    
    //Running clock update
    void runningClockUpdate(String color, String timeInMs, String runningOrNot) {
    	
    	//If clock not running, set to 0 and invalidate the timer
    	if (runningOrNot.equals("0")) {
    		
    		//Need to stop the timer regardless...
    		if ((color.equals("B") && self.whiteClockRunning == true) || (color.equals("W") && self.blackClockRunning == true)) {
    			
    			//Exit, erroneous data
    			return;
    			
    		}
    		
    		// A stop for one colour is dropped while the other colour's clock runs; otherwise both
    		// clocks stop here.
    		self.whiteClockRunning = false;
    		self.blackClockRunning = false;
    		self.clockRunning = "0";
    		
    		//Done
    		return;
    		
    	}
    	
    	//Otherwise set the correct clock to running
    	if (color.equals("W")) {
    		
    		self.whiteClockRunning = true;
    		self.blackClockRunning = false;
    		
    	} else {
    		
    		self.whiteClockRunning = false;
    		self.blackClockRunning = true;
    		
    	}
    	
    	try {
    		
    		// Text that does not parse keeps the previous millisecond value.
    		self.runningClockMs = Float.parseFloat(timeInMs);
    		
    	} catch (Exception e) {
    		
    	}
    	
    	//Set clock running
    	Calendar cal = Calendar.getInstance();
    	// The wall time, in milliseconds, at which this remaining time was handled.
    	self.currentClockStartMs = (double)cal.getTimeInMillis();
    	
    	//Marked as running
    	self.clockRunning = "1";
    	
    }
    
    //Check for incheck
    static int incheck(int squareIn, int[] myTestingBoard, String boardType) {
    	
    	//Test
    	int result = 0;
    	// Returns 1 when the piece on 1-based square squareIn is attacked, 0 otherwise. The
    	// 0-based board is copied to 1 to 64; with boardType "Black" codes are kept, with anything
    	// else colours swap, 1 becoming 7 and 7 becoming 1. A white king on the square looks for
    	// black attackers, codes 7 to 12; anything else looks for white ones.
    	int square = squareIn;
    	int kingWhite = 0;
    	int[] testBoard = new int[65];
    	boolean whiteMove = false;

    	//Translate board for maximum compatibility
    	if (boardType.equals("Black")) {

    		whiteMove = true;

    	}

    	//Copy the testing board to reverse it if black is choosing opening moves
    	for (int i = 0; i < 64; i++) {

    		//White
    		if (whiteMove) {

    			testBoard[i + 1] = myTestingBoard[i];

    			//Black
    		} else {

    			if (myTestingBoard[i] == 0) {

    				testBoard[i + 1] = 0;

    			} else if (myTestingBoard[i] == 1) {

    				testBoard[i + 1] = 7;

    			} else if (myTestingBoard[i] == 2) {

    				testBoard[i + 1] = 8;

    			} else if (myTestingBoard[i] == 3) {

    				testBoard[i + 1] = 9;

    			} else if (myTestingBoard[i] == 4) {

    				testBoard[i + 1] = 10;

    			} else if (myTestingBoard[i] == 5) {

    				testBoard[i + 1] = 11;

    			} else if (myTestingBoard[i] == 6) {

    				testBoard[i + 1] = 12;

    			} else if (myTestingBoard[i] == 7) {

    				testBoard[i + 1] = 1;

    			} else if (myTestingBoard[i] == 8) {

    				testBoard[i + 1] = 2;

    			} else if (myTestingBoard[i] == 9) {

    				testBoard[i + 1] = 3;

    			} else if (myTestingBoard[i] == 10) {

    				testBoard[i + 1] = 4;

    			} else if (myTestingBoard[i] == 11) {

    				testBoard[i + 1] = 5;

    			} else if (myTestingBoard[i] == 12) {

    				testBoard[i + 1] = 6;

    			}

    		}

    	}

    	if (square < 1 || square > 64) {

    		return 0;

    	}
    	
    	//Attacker offset: 6 when the square holds the white king, otherwise 0
    	if (testBoard[square] == 6) {

    		kingWhite = 6;

    	}

    	//Check pawns
    	if (kingWhite == 0) {
    		
    		// In this 1-based numbering, square % 8 == 1 is the a-file and square % 8 == 0 is
    		// the h-file. These guards stop a diagonal step from wrapping onto the far side of the
    		// board. With kingWhite 0 the pawn looked for is code 1 at square - 7 and at square
    		// - 9.
    		if (square - 7 > 0 && testBoard[square - 7] == kingWhite + 1 && (square % 8) != 0) {
    			
    			return 1;
    			
    		}
    		
    		if (square - 9 > 0 && testBoard[square - 9] == kingWhite + 1 && (square % 8) != 1) {
    			
    			return 1;
    		}
    	}
    	
    	if (kingWhite == 6) {
    		
    		// Against a white king the pawn looked for is code 7 at square + 7 and at square +
    		// 9.
    		if (square + 7 < 65 && testBoard[square + 7] == kingWhite + 1 && (square % 8) != 1) {
    			
    			return 1;
    			
    		}
    		
    		if (square + 9 < 65 && testBoard[square + 9] == kingWhite + 1 && (square % 8) != 0) {
    			
    			return 1;
    			
    		}
    		
    	}
    	
    	//Check knights
    	if (square + 15 < 65 && (square % 8) != 1 && testBoard[square + 15] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	// Knight jumps of plus or minus 6, 10, 15 and 17 each carry file tests so the jump cannot
    	// wrap across the board edge; kingWhite + 2 is the attacking knight code, 2 or 8.
    	if (square + 17 < 65 && (square % 8) != 0 && testBoard[square + 17] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	if (square + 6 < 65 && (square % 8) != 1 && (square % 8) != 2 && testBoard[square + 6] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	if (square + 10 < 65 && (square % 8) != 7 && (square % 8) != 0 && testBoard[square + 10] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	if (square - 17 > 0 && (square % 8) != 1 && testBoard[square - 17] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	if (square - 15 > 0 && (square % 8) != 0 && testBoard[square - 15] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	
    	if (square - 6 > 0 && (square % 8) != 0 && (square % 8) != 7 && testBoard[square - 6] == kingWhite + 2) {
    		
    		return 1;
    		
    	}
    	if (square - 10 > 0 && (square % 8) != 1 && (square % 8) != 2 && testBoard[square - 10] == kingWhite + 2) {
    		
    		return 1;
    		
    	}

    	//Check bishops
		for (int i = 1; i < possbish[1][square] + 1; i++) {
		
			// possbish[1][0] holds the offset 9, so step i tests square + 9 * i, up to the count
			// possbish[1][square] that stays on the board.
			int castlestring = possbish[1][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					// A bishop or queen anywhere along the ray gives check. A king gives check
					// only on the first step (i == 1).
					if (testBoard[castlestring] == kingWhite + 3 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					// The first occupied square blocks the ray. Setting i to 8 ends the loop,
					// because no count in the tables exceeds 7.
					i = 8;
					
				}
				
			}
			
		}

		//Check bishops
		for (int i = 1; i < possbish[4][square] + 1; i++) {
		
			int castlestring = possbish[4][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 3 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
		
		//Check bishops
		for (int i = 1; i < possbish[2][square] + 1; i++) {
		
			int castlestring = possbish[2][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 3 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
		
		//Check bishops
		for (int i = 1; i < possbish[3][square] + 1; i++) {
		
			int castlestring = possbish[3][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 3 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
		
		//Check rooks
    	for (int i = 1; i < possrook[1][square] + 1; i++) {
		
			// Rook rays use the offsets 8, -8, 1 and -1 from possrook row 0; a rook or queen of
			// the attacking colour along a ray gives check.
			int castlestring = possrook[1][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 4 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
		//Check rooks
    	for (int i = 1; i < possrook[3][square] + 1; i++) {
		
			int castlestring = possrook[3][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 4 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
    	
    	//Check rooks
		for (int i = 1; i < possrook[2][square] + 1; i++) {
		
			int castlestring = possrook[2][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 4 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
    	
    	//Check rooks
		for (int i = 1; i < possrook[4][square] + 1; i++) {
		
			int castlestring = possrook[4][0] * i + square;
			
			if (castlestring > 0 && castlestring < 65) {
				
				if (testBoard[castlestring] > 0) {
					
					if (testBoard[castlestring] == kingWhite + 4 || testBoard[castlestring] == kingWhite + 5 || (testBoard[castlestring] == kingWhite + 6 && i == 1)) {
						
						return 1;
						
					}
					
					i = 8;
					
				}
				
			}
			
		}
    	
    	
    	// result is never changed, so reaching this line always returns 0.
    	return result;
    	
    }
	
    /**
     * Row 0 holds the offset of each of the four directions, and row d, column s, the number of
     * steps from 1-based square s before the edge, such as possrook[2][1] = 7 to the right of a8.
     * Being static, they are shared by all games and rebuilt by every constructor.
     */
    static int[][] possrook;
    static int[][] possbish;

    /**
     * Generates the number of squares sliding pieces can move in each direction
     */ 
	void generatepossible() {

		
		//Wipe
		for (int ff = 1; ff < 65; ff++) {

			// Columns 1 to 64 are cleared; column 0 keeps the offsets written below.
			for (int i = 1; i < 5; i++) {

				possbish[i][ff] = 0;
				possrook[i][ff] = 0;

			}

		}
		
		//Direction offsets
		possbish[1][0] = 9;
		possbish[2][0] = -7;
		possbish[3][0] = -9;
		possbish[4][0] = 7;
		
		//Bishops
		for (int i = 1; i < 65; i++) {
			
			//Down right
			for (int j = 1; j < 8; j++) {
				
				// A +9 step from a square on the h-file, 1-based % 8 == 0, would wrap, so counting
				// stops there: square 8, h8, gets 0 and square 1, a8, gets 7.
				if (i + 9 * j < 65 && ((i + 9 * (j - 1)) % 8) != 0) {
					
					possbish[1][i] = possbish[1][i] + 1;
					
				} else {
					
					// j = 8 ends the loop at the first step that fails.
					j = 8;
					
				}
				
			}
			
			//Up right
			for (int j = 1; j < 8; j++) {
				
				// The -7 step also goes right, with the same h-file stop; the -9 and +7 steps
				// below go left and stop at the a-file, % 8 == 1.
				if (i - 7 * j > 0 && ((i - 7 * (j - 1)) % 8) != 0) {
					
					possbish[2][i] = possbish[2][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
			//Up left
			for (int j = 1; j < 8; j++) {
				
				if (i - 9 * j > 0 && ((i - 9 * (j - 1)) % 8) != 1) {
					
					possbish[3][i] = possbish[3][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
			//Down left
			for (int j = 1; j < 8; j++) {
				
				if (i + 7 * j < 65 && ((i + 7 * (j - 1)) % 8) != 1) {
					
					possbish[4][i] = possbish[4][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
		}
		
		//Direction offsets
		possrook[1][0] = 8;
		possrook[2][0] = 1;
		possrook[3][0] = -8;
		possrook[4][0] = -1;
		
	    //Rooks
		for (int i = 1; i < 65; i++) {
			
			//Down rows
			for (int j = 1; j < 8; j++) {
				
				// Vertical steps need only stay between 1 and 64: square 1 gets 7 downward and
				// square 57, a1, gets 0.
				if (i + 8 * j < 65) {
					
					possrook[1][i] = possrook[1][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
			//Right columns
			for (int j = 1; j < 8; j++) {
				
				// A value of i + j with % 8 == 1 would be the a-file of the next rank, so the
				// count stops there. Square 8 (h8) gets 0.
				if (((i + j)) % 8 != 1) {
					
					possrook[2][i] = possrook[2][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
			//Up rows
			for (int j = 1; j < 8; j++) {
				
				if (i - 8 * j > 0) {
					
					possrook[3][i] = possrook[3][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
			//Left columns
			for (int j = 1; j < 8; j++) {
				
				if (((i - j)) % 8 != 0) {
					
					possrook[4][i] = possrook[4][i] + 1;
					
				} else {
					
					j = 8;
					
				}
				
			}
			
		}
		
	}
	
	boolean outOfBook = false;

	
	//get possible moves based on holdings of the current player
	void setFetchMovesPlops(int[] fetchMoveAddPlops, int setWhite1Or0) {
		
		
		//Clear
		for (int i = 0; i < 33; i++) {
			
			// fetchMoveAddPlops must hold at least 33 entries; slots from 1 receive one code per
			// piece type in hand, and the rest stay 0.
			fetchMoveAddPlops[i] = 0;
			
		}
		
		//Odd ply: holdings 5 to 9
		if (self.moveTop % 2 == 1) {
			
			// Odd plies read Black's holdings 5 to 9. With setWhite1Or0 1 the codes are black,
			// counter + 2 giving 7 to 11; otherwise they are white, counter - 4 giving 1 to 5.
			int i = 1;
			
			for (int counter = 5; counter < 10; counter++) {
				
				//Available
				if (self.holdings[counter] > 0) {
					
					if (setWhite1Or0 == 1) {
						
						fetchMoveAddPlops[i] = counter + 2;
						
					} else {
						
						fetchMoveAddPlops[i] = counter - 4;
						
					}
					
					i = i + 1;
					
				}
				
			}
			
			
		} else {
			
			//Even ply: holdings 0 to 4
			int i = 1;
			
			// Even plies read White's holdings 0 to 4: setWhite1Or0 1 gives white codes counter +
			// 1, 1 to 5, and 0 gives black codes counter + 7. With holdings[1] at 1, a knight in
			// hand, the slot gets 2 or 8.
			for (int counter = 0; counter < 5; counter++) {
				
				//Available
				if (self.holdings[counter] > 0) {
					
					if (setWhite1Or0 == 1) {
						
						fetchMoveAddPlops[i] = counter + 1;
						
					} else {
						
						fetchMoveAddPlops[i] = counter + 7;
						
					}
					
					i = i + 1;
					
				}
				
			}
			
		}
		
	}
	
	//Castle for chess 960, type 1 short and type 2 long
	void makecastleCapture(int castleType, int moveTop, int[] theBoard, String playerColor, int whiteOnBottom) {
		
		// An even moveTop castles White, an odd one Black. King and rook squares are cleared
		// before the new ones are written, so either piece may already stand on its target.
		// whiteOnBottom 0 means the board is turned, so every target is mirrored: White's short
		// castle puts king and rook on 62 and 61, or on 1 and 2.
		if (moveTop % 2 == 0) {
			
			if (castleType == 1) {
				
				int kingSquare = getKingWhiteFR(theBoard, whiteOnBottom);
				int rookSquare = getKingRookWhiteFR(theBoard, whiteOnBottom);
				if (kingSquare == -1 || rookSquare == -1) {
					
					return;
					
				}
				
				theBoard[kingSquare] = 0;
				theBoard[rookSquare] = 0;
				if (whiteOnBottom == 1) {
					
					theBoard[62] = 6;
					theBoard[61] = 4;
					
				} else {
					
					theBoard[1] = 6;
					theBoard[2] = 4;
					
				}
				
			}
			
			// Long castling puts White's king and rook on 58 and 59, or 5 and 4 when turned;
			// Black's go to 2 and 3, or 61 and 60.
			if (castleType == 2) {
				
				int kingSquare = getKingWhiteFR(theBoard, whiteOnBottom);
				int rookSquare = getQueenRookWhiteFR(theBoard, whiteOnBottom);
				if (kingSquare != -1 && rookSquare != -1) {
					
					theBoard[kingSquare] = 0;
					theBoard[rookSquare] = 0;
					if (whiteOnBottom == 1) {
						
						theBoard[58] = 6;
						theBoard[59] = 4;
						return;
						
					}
					
					theBoard[5] = 6;
					theBoard[4] = 4;
					return;
					
				}
				
			}
			
		} else {
			
			// Black's short castle uses 6 and 5, or 57 and 58 when the board is turned.
			if (castleType == 1) {
				
				int kingSquare = getKingBlackFR(theBoard, whiteOnBottom);
				int rookSquare = getKingRookBlackFR(theBoard, whiteOnBottom);
				if (kingSquare == -1 || rookSquare == -1) {
					
					return;
					
				}
				
				theBoard[kingSquare] = 0;
				theBoard[rookSquare] = 0;
				if (whiteOnBottom == 1) {
					
					theBoard[6] = 12;
					theBoard[5] = 10;
					
				} else {
					
					theBoard[57] = 12;
					theBoard[58] = 10;
					
				}
				
			}
			
			if (castleType == 2) {
				
				int kingSquare = getKingBlackFR(theBoard, whiteOnBottom);
				int rookSquare = getQueenRookBlackFR(theBoard, whiteOnBottom);
				if (kingSquare != -1 && rookSquare != -1) {
					
					theBoard[kingSquare] = 0;
					theBoard[rookSquare] = 0;
					if (whiteOnBottom == 1) {
						
						theBoard[2] = 12;
						theBoard[3] = 10;
						return;
						
					}
					
					theBoard[61] = 12;
					theBoard[60] = 10;
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * The white king is sought on rank 1, indexes 56 to 63, when White is at the bottom, and on
	 * row 0 to 7 otherwise; -1 means not found.
	 */
	int getKingWhiteFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 1) {
			
			for (int i = 56; i < 64; i++) {
				
				if (theBoard[i] == 6) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 0; i <= 7; i++) {
			
			if (theBoard[i] == 6) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	int getKingBlackFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 0) {
			
			for (int i = 56; i < 64; i++) {
				
				if (theBoard[i] == 12) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 0; i <= 7; i++) {
			
			if (theBoard[i] == 12) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * The search starts from the h-file end of the row, from 63 down with White at the bottom and
	 * from 0 up on a turned board, so the rook nearest the h-file is found.
	 */
	int getKingRookWhiteFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 1) {
			
			for (int i = 63; i >= 56; i--) {
				
				if (theBoard[i] == 4) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 0; i <= 7; i++) {
			
			if (theBoard[i] == 4) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * The queen-side rook is the one nearest the a-file: found from 56 up, or from 7 down on a
	 * turned board.
	 */
	int getQueenRookWhiteFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 1) {
			
			for (int i = 56; i <= 63; i++) {
				
				if (theBoard[i] == 4) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 7; i >= 0; i--) {
			
			if (theBoard[i] == 4) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * Black's rooks use the top row with White at the bottom, searched from 7 down for the king
	 * side; on a turned board the bottom row is searched from 56 up.
	 */
	int getKingRookBlackFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 1) {
			
			for (int i = 7; i >= 0; i--) {
				
				if (theBoard[i] == 10) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 56; i <= 63; i++) {
			
			if (theBoard[i] == 10) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * Black's queen-side rook is found from 0 up, or from 63 down on a turned board.
	 */
	int getQueenRookBlackFR(int[] theBoard, int whiteOnBottom) {
		
		if (whiteOnBottom == 1) {
			
			for (int i = 0; i <= 7; i++) {
				
				if (theBoard[i] == 10) {
					
					return i;
					
				}
				
			}
			
			return -1;
			
		}
		
		for (int i = 63; i >= 56; i--) {
			
			if (theBoard[i] == 10) {
				
				return i;
				
			}
			
		}
		
		return -1;
		
	}
	
	//Get fen to send to engine
	String getStockfishFen() {
		
		// Builds a FEN from the live board: placement, side in lower case, castling letters or
		// "-", en passant square or "-", then a half-move count of 0. The standard start with all
		// four castling letters set gives "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq -
		// 0".
		String sideString = "" + self.sideToMove.toLowerCase();
		String fenString = getPGNPartialFen() + " " + sideString + " ";
		
		int whiteCastle = 0;
		int blackCastle = 0;
		
		if (!(whiteShort.equals("") && whiteLong.equals(""))) {
			
			fenString = fenString + whiteShort;
			fenString = fenString + whiteLong;
			whiteCastle = 1;
			
		}
		
		if (!blackShort.equals("") || !blackLong.equals("")) {
			
			fenString = fenString + blackShort;
			fenString = fenString + blackLong;
			blackCastle = 1;
			
		}
		
		if (blackCastle == 0 && whiteCastle == 0) {
			
			fenString = fenString + "-";
			
		}
		
		if (enpassantSquare.equals("")) {
			
			return fenString + " - 0";
			
		}
		
		fenString = fenString + " ";
		fenString = fenString + enpassantSquare;
		return fenString + " 0";
		
	}
	
	//Get the piece placement part of a fen
	String getPGNPartialFen() {
		
		// Reads board row 0 first, so the text starts with rank 8, and runs of empty squares
		// become digits.
		int[] tempBoard = new int[64];
		for (int i = 0; i < 64; i++) {
			
			tempBoard[i] = self.board[i];
			
		}
		
		String fen = "";
		for (int i = 0; i < 8; i++) {
			
			int emptyCount = 0;
			
			for (int j = 0; j < 8; j++) {
				
				if (tempBoard[i * 8 + j] == 0) {
					
					emptyCount++;
					
				} else {
					
					if (emptyCount > 0) {
						fen = fen + emptyCount;
						emptyCount = 0;
					}
					
					if (tempBoard[i * 8 + j] == 1) {
						fen = fen + "P";
					} else if (tempBoard[i * 8 + j] == 2) {
						fen = fen + "N";
					} else if (tempBoard[i * 8 + j] == 3) {
						fen = fen + "B";
					} else if (tempBoard[i * 8 + j] == 4) {
						fen = fen + "R";
					} else if (tempBoard[i * 8 + j] == 5) {
						fen = fen + "Q";
					} else if (tempBoard[i * 8 + j] == 6) {
						fen = fen + "K";
					} else if (tempBoard[i * 8 + j] == 7) {
						fen = fen + "p";
					} else if (tempBoard[i * 8 + j] == 8) {
						fen = fen + "n";
					} else if (tempBoard[i * 8 + j] == 9) {
						fen = fen + "b";
					} else if (tempBoard[i * 8 + j] == 10) {
						fen = fen + "r";
					} else if (tempBoard[i * 8 + j] == 11) {
						fen = fen + "q";
					} else if (tempBoard[i * 8 + j] == 12) {
						fen = fen + "k";
					}
					
				}
				
			}
			
			if (emptyCount > 0) {
				
				fen = fen + emptyCount;
				
			}
			
			if (i < 7) {
				
				fen = fen + "/";
				
			}
			
		}
		
		return fen;
		
	}
	
	//Append the game to the pgn log file
	void saveToPgn() {
		
		// The game text plus CRLF is appended to the file named by the settings in the app's
		// external files folder, which is created first if missing; any exception is ignored.
		String pgnString = getPgn() + "\r\n";
		
		try {
			
			File file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), MainActivity.mySettings.pgnLogFile);
			if (!file.exists()) {
				
				file.createNewFile();
				
			}
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(pgnString);
			writer.close();
			
		} catch (Exception e) {
			
		}
		
	}
	
	//Build the pgn of the game
	String getPgn() {
		
		// Writes the header tags: Event from time, increment, rated letter and rating type, then
		// Site, Date from the current calendar, White, Black and Result.
		String pgnString = "[Event \"FICS " + self.initialTime;
		pgnString = pgnString + " ";
		pgnString = pgnString + self.increment;
		pgnString = pgnString + " ";
		pgnString = pgnString + self.rated;
		pgnString = pgnString + " ";
		pgnString = pgnString + self.ratingType;
		pgnString = pgnString + "\"]\n";
		pgnString = pgnString + "[Site \"";
		pgnString = pgnString + "FICS\"]\n";
		pgnString = pgnString + "[Date \"";
		
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1; month and day are padded to two digits, so
		// March 5 gives "03" and "05".
		String month = "" + (cal.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			
			month = "0" + month;
			
		}
		String day = "" + cal.get(Calendar.DAY_OF_MONTH);
		if (day.length() == 1) {
			
			day = "0" + day;
			
		}
		pgnString = pgnString + cal.get(Calendar.YEAR) + "." + month + "." + day;
		pgnString = pgnString + "\"]\n";
		pgnString = pgnString + "[Round \"-\"]\n";
		pgnString = pgnString + "[White \"";
		
		//Guests are written under a generic name
		if (MainActivity.mySettings.guest && self.whiteName.equals(self.mySettings.whoAmI) && self.mySettings.whoAmI.startsWith("Guest")) {
			
			// The user's own guest name is written through getGuestUser rather than as it stands.
			pgnString = pgnString + getGuestUser(self.whiteName);
			
		} else {
			
			pgnString = pgnString + self.whiteName;
			
		}
		
		pgnString = pgnString + "\"]\n";
		pgnString = pgnString + "[Black \"";
		
		if (MainActivity.mySettings.guest && self.blackName.equals(self.mySettings.whoAmI) && self.mySettings.whoAmI.startsWith("Guest")) {
			
			pgnString = pgnString + getGuestUser(self.blackName);
			
		} else {
			
			pgnString = pgnString + self.blackName;
			
		}
		
		pgnString = pgnString + "\"]\n";
		pgnString = pgnString + "[Result \"";
		pgnString = pgnString + pgnResult;
		pgnString = pgnString + "\"]\n";
		
		// Only wild 23, 27, 25, 17 and 26 add a Variant tag and the blank line after it; other
		// games end the header after Result.
		if (self.wild == 23) {
			
			pgnString = pgnString + "[Variant \"Crazyhouse\"]\n\n";
			
		} else if (self.wild == 27) {
			
			pgnString = pgnString + "[Variant \"Atomic\"]\n\n";
			
		} else if (self.wild == 25) {
			
			pgnString = pgnString + "[Variant \"Three checks\"]\n\n";
			
		} else if (self.wild == 17) {
			
			pgnString = pgnString + "[Variant \"Loser's chess\"]\n\n";
			
		} else if (self.wild == 26) {
			
			pgnString = pgnString + "[Variant \"Giveaway\"]\n\n";
			
		}
		
		int moveCount = 0;
		int skipped = 0;
		String lastmove = "";
		String lastfen = "";
		
		// Moves are paired with pgnPartialFens by index, and the loop stops at the shorter list.
		for (int i = 0; i < self.pgnMoveList.size() && i < self.pgnPartialFens.size(); i++) {
			
			//Skip a repeated move with the same position
			if (lastmove.equals(self.pgnMoveList.get(i)) && lastfen.equals(self.pgnPartialFens.get(i))) {
				
				// A move equal to the last one written, with the same placement, is dropped and
				// counted in skipped, so numbering still alternates. Moves e4, e4 again with the
				// same placement, e5 and Nf3 give "1. e4 e5 2. Nf3".
				skipped = skipped + 1;
				
			} else {
				
				if ((i - skipped) % 2 == 0) {
					
					moveCount = moveCount + 1;
					pgnString = pgnString + moveCount + ". ";
					
				}
				
				pgnString = pgnString + self.pgnMoveList.get(i);
				pgnString = pgnString + " ";
				lastmove = self.pgnMoveList.get(i);
				lastfen = self.pgnPartialFens.get(i);
				
			}
			
		}
		
		// The result is written once in braces as a comment and again as the closing token of the
		// game.
		pgnString = pgnString + "\n{";
		pgnString = pgnString + self.pgnResult;
		pgnString = pgnString + "}\n";
		pgnString = pgnString + pgnResult;
		return pgnString + "\n";
		
	}
	
	//Generic name for a guest
	static String getGuestUser(String guestName) {
		
		// Replaces the first five characters with a fixed name and keeps the rest; the caller uses
		// it only for names starting with "Guest", so "GuestXYZW" keeps "XYZW".
		if (guestName.length() > 5) {
			
			return "DiamondUser" + guestName.substring(5);
			
		}
		
		return "DiamondUser";
		
	}
	
	//Whether a piece belongs to the given side, 1 for white
	boolean compare(int piece, int side) {
		
		// Codes up to 6, the empty 0 included, count as White, and 7 and above count as Black. Any
		// side other than 1 means Black.
		if (side == 1) {
			
			return piece < 7;
			
		}
		
		return piece > 6;
		
	}
	
	//Index of a piece in holdings
	int getHoldingNumber(int piece) {
		
		// Codes 1 to 5 give holdings 0 to 4 and codes 7 to 11 give 5 to 9, the layout
		// parseCrazyHoldings fills.
		if (piece < 6) {
			
			return piece - 1;
			
		}
		
		return piece - 2;
		
	}
    
    //Create class to store book lines
    class bookLine {
    	
    	//Positions that we move between two squares
    	int[] from = new int[3000];
    	/**
    	 * Indexed by ply and written at moveTop + 1 by addToLine with 1-based squares; the 3000
    	 * entries bound the ply.
    	 */
    	int[] to = new int[3000];
    	
    }
    
    //King and rook squares for castling
    class CastleStruct {
    	
    	/**
    	 * Board indexes of each colour's king and of its first and second rook in scan order.
    	 * initializeBoard sets them, makeFrCastleMove sets a side's three to -1 after castling,
    	 * and checkCastleRightsMatch compares them with drawboards.
    	 */
    	int k1b;
    	int k1w;
    	int r1b;
    	int r1w;
    	int r2b;
    	int r2w;
    	
    }

}
