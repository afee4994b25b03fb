package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/**
 * Game state and move logic share one object: boards, clocks, history, pockets and books are
 * package-visible fields that the methods read and write directly, so every change is seen by all
 * callers at once.
 */
public class PulsarGameState {
    /**
     * Alias of this; the methods mix self.x, this.x and bare names for the same fields.
     */
    PulsarGameState self = this;
    /**
     * Per-ply from and to squares filled by addToLine, 1-based and mirrored for a White player;
     * slot 1 holds the first ply, so at most 2999 plies fit.
     */
    bookLine line = new bookLine();
    /**
     * Squares of each king and of its two castling rooks, set by initializeBoard; makeMove sets an
     * entry to -1 once that piece moves, which is how a lost castling right is recorded.
     */
    CastleStruct castleRights = new CastleStruct();
    /**
     * Slider tables built by generatepossible on 1-based squares: row d (1-4) holds the step for
     * direction d at index 0 and, at index n, how many steps fit before the edge from square n.
     * Being static, they are shared by every instance and reallocated by each constructor.
     */
    static int[][] possrook;
    static int[][] possbish;
    /**
     * Current position, index 0 at the top left and 63 at the bottom right as drawn; 0 is empty,
     * 1-6 are White pawn, knight, bishop, rook, queen and king, and 7-12 the same Black pieces.
     */
    int[] board = new int[64];
    /**
     * Copy of board taken by copyToDisplayBoard, so replaying moves on board does not change what
     * is shown until the copy is refreshed.
     */
    int[] displayBoard = new int[64];
    /**
     * Unflipped start position rebuilt by updatePGNStartBoard as the base for PGN conversion.
     */
    int[] startBoard = new int[64];
    /**
     * En passant marks by square: blackenpassant holds 1 on the square a Black pawn just skipped,
     * where a White pawn may capture, and whiteenpassant holds 7 on the square a White pawn
     * skipped; makeMove clears a side's marks after the opponent's next board move.
     */
    int[] blackenpassant = new int[64];
    int[] whiteenpassant = new int[64];
    /**
     * Crazyhouse pocket counts: entries 0-4 are White pawn, knight, bishop, rook and queen, 5-9
     * the same for Black, matching getHoldingNumber.
     */
    int[] holdings = new int[10];

    /**
     * Pocket contents as piece codes in slots from index 1, with 0 marking a free slot;
     * updatePlops adds captured pieces and removes dropped ones.
     */
    int[] blackplops = new int[32];
    int[] whiteplops = new int[32];
    /**
     * Squares of each side's pawns from index 1, -1 for a free slot; a piece captured on a listed
     * square is pocketed as a pawn.
     */
    int[] blackpawns = new int[17];
    int[] whitepawns = new int[17];
    /**
     * Move lists produced by fetchMoves, used from index 1 to genMovesTop; a pair of -1 marks a
     * move removed as illegal, and drops carry crazySquareOffset+1 to +10 in genMovesFrom.
     */
    int[] genMovesFrom = new int[1000];
    int[] genMovesTo = new int[1000];

    double times[] = new double[2000];
    int[][] positions = new int[2000][65];
    /**
     * One row per ply written by updateDrawBoard: columns 0-63 copy board, 64-69 copy castleRights
     * and 70 flags whose turn it is; checkForRepDrawResult compares these rows.
     */
    int[][] drawboards = new int[2000][75];
    String whiteName;
    String blackName;
    String lastMove;
    /**
     * Clock text, or the engine's rating when writeRating runs in an untimed game.
     */
    String whiteClock;
    String blackClock;
    String sideToMove;
    String gameNumber;
    /**
     * Material count shown as white-black, written by setMaterialCount; 39-39 is the full start
     * set.
     */
    String initialTime;
    String increment;
    /**
     * 1 when White sits at the bottom, 0 after initializeBoard has flipped the board for a Black
     * player; read by makeMove and getMoveFromSquare.
     */
    String flipType;
    String relationToGame;
    String whiteTitle;
    String blackTitle;
    /**
     * In Three Checks these carry the running check counts as text instead of ratings.
     */
    String whiteELO;
    String blackELO;
    String rated;
    String ratingType;
    boolean iamexamining;
    /**
     * Squares of the last move for highlighting, -1 when none; makeMove mirrors them as 63 -
     * square when flipType is 1.
     */
    int lastFrom;
    int lastTo;
    boolean blackClockRunning;
    boolean whiteClockRunning;
    String clockRunning;
    float runningClockMs;
    /**
     * Wall-clock start in milliseconds of the running clock, taken from Calendar by
     * runningClockUpdate.
     */
    double currentClockStartMs;
    String whiteClockSeconds;
    String blackClockSeconds;
    String observingGameNumber;
    /**
     * Result code as getPgn reads it: 0 White won, 1 Black won, 2 draw, anything else still
     * running.
     */
    String resultCode = "*";
    String moveNumber;
    /**
     * Plies played so far; its parity gives the side to move (even is White) in makeMove,
     * getSquareFromMove, fetchMoves and updateDrawBoard.
     */
    int moveTop;
    /**
     * Ply shown while stepping through history; reloadMovesFromMoveList replays only this many
     * moves.
     */
    int scrollMoveTop;
    int genMovesTop;
    /**
     * Checks given in Three Checks, counted in makeMove and reset by initializeBoard.
     */
    int whiteChecks;
    int blackChecks;


    /**
     * Level from the saved preferences; 1-7 are untimed strengths and 8-14 select a timed game in
     * the constructor.
     */
    int maxDepth = 1;
    int maxDifficulties = 7;
    /**
     * Base added to drop codes in fetchMoves: offset+1 to +5 are White pawn-to-queen drops and
     * offset+6 to +10 the Black ones.
     */
    int crazySquareOffset = 100;

    boolean timedGame = false;
    int timeControl = 60;  //seconds
    int timeControlMoves = 40;
    /**
     * Plies since the last pawn move, capture or pawn drop, kept by makeMove.
     */
    int fiftyMoveCounter = 0;


    /**
     * Moves as coordinate text in play order; getPgn and getABookMove read this list for a White
     * player.
     */
    ArrayList<String> moveList = new ArrayList<String>();
    /**
     * The same plies as text from the other side's view, read instead of moveList when the player
     * is Black.
     */
    ArrayList<String> reverseMoveList = new ArrayList<String>();

    int postop = 0;
    String playerColor = "White";
    String colorChoice="Rotate Color";
    boolean firstGame = true;

    /**
     * Roots of the opening trees filled by buildBooks; each node's up link leads to its replies
     * and its right link to the next alternative.
     */
    BookMove atomicBookBlack = new BookMove();
    BookMove atomicBookWhite = new BookMove();
    BookMove loserblack = new BookMove();
    BookMove losersWhite = new BookMove();

    BookMove crazyBlack = new BookMove();
    BookMove crazyWhite = new BookMove();
    BookMove suicideBlack = new BookMove();
    BookMove suicideWhite = new BookMove();
    BookMove threeBlack = new BookMove();
    BookMove threeWhite = new BookMove();
    BookMove chessBook = new BookMove();

    /**
     * King square and two rook squares per colour, -1 once a right is gone; fetchMoves builds a
     * 1-based, colour-arranged copy in which -1 becomes 0.
     */
    class CastleStruct {
        int k1b;
        int k1w;
        int r1b;
        int r1w;
        int r2b;
        int r2w;
    }

    /**
     * Per-ply squares indexed by ply number from 1.
     */
    class bookLine {
        int[] from = new int[3000];
        int[] to = new int[3000];
    }

    /**
     * Order matters here: the slider tables must exist before generatepossible fills them,
     * generatepossible must run before fetchMoves calls castleincheck, and timedGame must be
     * settled before initializeBoard, whose setRating does nothing in a timed game.
     */
    PulsarGameState() {
        // Replaced on every construction, so all instances share the tables of the latest one.
        possrook = new int[5][65];
        possbish = new int[5][65];

        OpeningsGameState2.initializePosRookPosBishop();

        whiteName = "Player";
        blackName = "Pulsar";
        lastMove = " ";
        whiteClock = " ";
        blackClock = " ";
        sideToMove = " ";
        gameNumber = " ";
        initialTime = "39-39";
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
        self.runningClockMs = 0f;
        self.currentClockStartMs = 0d;
        self.whiteClockSeconds = "0";
        self.blackClockSeconds = "0";
        self.observingGameNumber = "";
        self.resultCode = "*";
        self.moveTop = 0;
        self.scrollMoveTop = 0;
        self.maxDepth = 1;
        self.maxDifficulties = 7;
        self.crazySquareOffset = 100;

        self.timedGame = false;
        self.timeControl = 60;  //seconds
        self.timeControlMoves = 40;
        self.fiftyMoveCounter = 0;

            Activity theAppActivity = MainActivity.getAppActivity();
            // Variant and level chosen in settings come from private preferences; a missing
            // variant keeps Chess and a missing or zero level keeps maxDepth 1.
            SharedPreferences preferences = MainActivity.getAppActivity().getSharedPreferences("com.example.pulsarchessengine", theAppActivity.MODE_PRIVATE);

            String variantName = preferences.getString("variant_type", "none");
            if (!variantName.equals("none")) {
                this.ratingType = variantName;
            }

            long levelType = preferences.getLong("level_type",0);


            if (levelType>0) {
                // The stored level is one above maxDepth, e.g. level_type 3 gives maxDepth 2.
                self.maxDepth = (int) (levelType - 1);
            }

        // Levels above maxDifficulties become timed games: maxDepth 8 gives 180 seconds, 9 gives
        // 300, and so on up to 14 with 3600; a higher maxDepth keeps the default 60.
        if (self.maxDepth > maxDifficulties) {
            self.timedGame = true;

            if (maxDepth == maxDifficulties + 1) {
                this.timeControl = 180;
            } else
            if (maxDepth == maxDifficulties + 2) {
                this.timeControl = 300;
            } else
            if (maxDepth == maxDifficulties + 3) {
                this.timeControl = 600;
            } else
            if (maxDepth == maxDifficulties + 4) {
                this.timeControl = 900;
            } else
            if (maxDepth == maxDifficulties + 5) {
                this.timeControl = 1500;
            } else
            if (maxDepth == maxDifficulties + 6) {
                this.timeControl = 2400;
            } else
            if (maxDepth == maxDifficulties + 7) {
                this.timeControl = 3600;
            }

            // Both clocks start at the full time, e.g. 300 seconds shown as 5:00.
            self.whiteClock = getClockFromSeconds("" + self.timeControl);
            self.blackClock = getClockFromSeconds("" + self.timeControl);

        }

        // initializeBoard resets position and castle squares, which copyToDisplayBoard and
        // updateDrawBoard then record as ply 0.
        initializeBoard();
        copyToDisplayBoard();
        updateDrawBoard();
        this.initializeCrazyHoldings();

        generatepossible();

        // outOfBook is declared further down, but field initializers run before the constructor
        // body, so its place in the file does not matter.
        self.outOfBook = false;

        // Fills genMovesFrom and genMovesTo for the start position.
        fetchMoves();
        self.gameNumber = "";

        // Loads the raw book resources into the tree roots, so construction needs the app activity
        // and its resources.
        buildBooks();
    }

    /**
     * Saves the position after ply moveTop into row moveTop of drawboards. Column 70 is 1 when
     * moveTop's parity gives the player's colour the move: for a White player it is 1 at moveTop 4
     * and 0 at 5; for a Black player the other way round.
     */
    void updateDrawBoard() {

        for (int i = 0; i < 64; i++) {
            drawboards[moveTop][i] = board[i];
        }
        // Castle squares are stored so a repeated position only counts when castling options also
        // match.
        drawboards[moveTop][64] = castleRights.k1w;
        drawboards[moveTop][65] = castleRights.k1b;
        drawboards[moveTop][66] = castleRights.r1w;
        drawboards[moveTop][67] = castleRights.r2w;
        drawboards[moveTop][68] = castleRights.r1b;
        drawboards[moveTop][69] = castleRights.r2b;

        //player to move flag
        if (playerColor.equals("White") && moveTop % 2 == 0) {
            drawboards[moveTop][70] = 1;
        } else if (playerColor.equals("White") && moveTop % 2 == 1) {
            drawboards[moveTop][70] = 0;
        } else if (!playerColor.equals("White") && moveTop % 2 == 0) {
            drawboards[moveTop][70] = 0;
        } else if (!playerColor.equals("White") && moveTop % 2 == 1) {
            drawboards[moveTop][70] = 1;
        }

    }

    /**
     * Counts non-king pieces per side and remembers the code of the last one seen. Outside
     * Giveaway it returns true when each side has at most one such piece and that piece is a
     * knight or bishop: knight against nothing gives whiteCount 1, type 2, blackCount 0, type 0,
     * so true, while a single rook gives false.
     */
    boolean checkForInsufficientDraw() {
        int whiteCount = 0;
        int blackCount = 0;
        int whitePieceType = 0;
        int blackPieceType = 0;

        for (int i = 0; i < 64; i++) {
            int piece = board[i];
            if (piece > 0 && piece < 6) {
                whiteCount++;
                whitePieceType = piece;
            }
            if (piece > 6 && piece < 12) {
                blackCount++;
                blackPieceType = piece;
            }
        }

        // In Giveaway, only a lone white bishop against a lone black bishop, with no king on the
        // board, can return true: when they stand on opposite square colours, (row + file) % 2.
        if (self.ratingType.equals("Giveaway")) {
            if (whiteCount == 1 && blackCount == 1 && whitePieceType == 3 && blackPieceType == 9) {
                boolean bishopsOpposite = false;
                int bishopColor = -1;
                for (int i = 0; i < 64; i++) {
                    int piece = self.board[i];
                    if (piece == 6 || (piece == 12)) {
                        return false;
                    }
                    if (piece == 3 || (piece == 9)) {
                        if (bishopColor == -1) {
                            bishopColor = (i / 8 + i % 8) % 2;
                        } else {
                            if ((i / 8 + i % 8) % 2 != bishopColor) {
                                bishopsOpposite = true;
                            }
                        }
                    }
                }
                if (bishopsOpposite == true) {
                    return true;
                }
            }

            return false;
        } else {
            // Both counts under 2, and each remembered type 0, a knight or a bishop; one bishop
            // each gives true.
            if (whiteCount < 2 && blackCount < 2
                    && (whitePieceType == 2 || whitePieceType == 3 || whitePieceType == 0)
                    && (blackPieceType == 8 || blackPieceType == 9 || blackPieceType == 0)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Detects a third occurrence: rows moveTop-2 down to 1 are compared with row moveTop on their
     * 64 squares and with the present castleRights, and two matches return true. Row 0 is not
     * visited and column 70 is not part of the test, so rows of either parity can match.
     */
    boolean checkForRepDrawResult() {

        // The scan starts two plies back; for moveTop 8 it visits rows 6, 5, 4, 3, 2 and 1.
        int i = self.moveTop - 2;

        int matchNum = 0;
        while (i > 0) {
            boolean match = true;

            for (int j = 0; j < 64; j++) {
                if (drawboards[i][j] != drawboards[self.moveTop][j]) {
                    match = false;
                    break;
                }
            }

            // Castling rights are checked against the live castleRights rather than the stored row
            // moveTop.
            if (match == true && checkCastleRightsMatch(i) == true) {
                matchNum++;
            }

            i--;
        }

        if (matchNum >= 2) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Compares columns 64-69 of the given row with castleRights; any difference gives false.
     */
    boolean checkCastleRightsMatch(int rowNum) {

        boolean match = true;

        if (drawboards[rowNum][64] != self.castleRights.k1w) {
            match = false;
        }
        if (drawboards[rowNum][65] != self.castleRights.k1b) {
            match = false;
        }
        if (drawboards[rowNum][66] != self.castleRights.r1w) {
            match = false;
        }
        if (drawboards[rowNum][67] != self.castleRights.r2w) {
            match = false;
        }
        if (drawboards[rowNum][68] != self.castleRights.r1b) {
            match = false;
        }
        if (drawboards[rowNum][69] != self.castleRights.r2b) {
            return false;
        }

        return match;

    }

    /**
     * Refreshes what the view shows; replay code calls it once at the end so intermediate
     * positions are not displayed.
     */
    void copyToDisplayBoard() {
        for (int i = 0; i < 64; i++) {
            displayBoard[i] = board[i];
        }
    }

    /**
     * Resets to the standard start, Black on rows 0-1 and White on rows 6-7, flipped by 180
     * degrees for a Black player, then rebuilds the pawn lists, empties the pockets and records
     * king and rook squares from the resulting board. moveTop, check counts and the fifty-move
     * counter return to 0, while moveList and reverseMoveList are kept so reloadMovesFromMoveList
     * can replay them.
     */
    void initializeBoard() {
        int i;
        self.moveTop = 0;
        whiteChecks = 0;
        blackChecks = 0;

        self.whiteELO = "";
        self.blackELO = "";
        // setRating writes the engine's strength into the clock fields, so timedGame, ratingType
        // and maxDepth must already be set.
        setRating();

        for (i = 0; i < 64; i++) {
            if (i == 0) self.board[i] = 10;  //black rook;
            else if (i == 1) self.board[i] = 8; //black knight
            else if (i == 2) self.board[i] = 9; //black bishop
            else if (i == 3) self.board[i] = 11; //black queen
            else if (i == 4) self.board[i] = 12;  //black king
            else if (i == 5) self.board[i] = 9; //black bishop
            else if (i == 6) self.board[i] = 8; //black knight
            else if (i == 7) self.board[i] = 10;  //black rook
            else if (i == 56) self.board[i] = 4;  //white rook
            else if (i == 57) self.board[i] = 2; //white knight
            else if (i == 58) self.board[i] = 3; //white bishop
            else if (i == 59) self.board[i] = 5; //white queen
            else if (i == 60) self.board[i] = 6;  //white king
            else if (i == 61) self.board[i] = 3; //white bishop
            else if (i == 62) self.board[i] = 2; //white knight
            else if (i == 63) self.board[i] = 4;  //white rook

            else if (i > 7 && i < 16) self.board[i] = 7; //black pawns
            else if (i > 47 && i < 56) self.board[i] = 1; //white pawns
            else {
                self.board[i] = 0;
            }
        }

        // For a Black player the board is rotated so Black's pieces sit at the bottom, and
        // flipType 0 tells the coordinate helpers.
        if (playerColor.equals("Black")) {
            flipBoard();
            self.flipType = "0";
        } else {
            self.flipType = "1";
        }

        for (i = 0; i < 32; i++) {
            blackplops[i] = 0;
            whiteplops[i] = 0;
        }

        for (i = 0; i < 17; i++) {
            whitepawns[i] = -1;
            blackpawns[i] = -1;
        }

        // Slots start at 1 because index 0 of the pawn lists is never used; at the start White's
        // eight pawns fill slots 1-8 in board order.
        int wpawn = 1;
        int bpawn = 1;
        for (i = 0; i < 64; i++) {
            if (self.board[i] == 1) {
                whitepawns[wpawn] = i;
                wpawn++;
            }
            if (self.board[i] == 7) {
                blackpawns[bpawn] = i;
                bpawn++;
            }
        }

        for (i = 0; i < 10; i++) {
            holdings[i] = 0;
        }

        // The first rook of a colour met in index order becomes r1 and the next r2; for a White
        // player that gives r1w 56, r2w 63, k1w 60 and r1b 0, r2b 7, k1b 4.
        boolean whiteRook1set = false;
        boolean blackRook1set = false;
        for (i = 0; i < 64; i++) {
            if (self.board[i] == 6) {
                self.castleRights.k1w = i;
            }
            if (self.board[i] == 12) {
                self.castleRights.k1b = i;
            }
            if (self.board[i] == 4 && !whiteRook1set) {
                self.castleRights.r1w = i;
                whiteRook1set = true;
            } else if (self.board[i] == 4) {
                self.castleRights.r2w = i;
            }
            if (self.board[i] == 10 && !blackRook1set) {
                self.castleRights.r1b = i;
                blackRook1set = true;
            } else if (self.board[i] == 10) {
                self.castleRights.r2b = i;
            }
        }

        self.fiftyMoveCounter = 0;
    }

    /**
     * In untimed games shows the engine's rating for the level and variant: Chess and Loser's
     * share one scale, Atomic, Three Checks and Giveaway another, Crazyhouse its own. Levels
     * outside 1-7 write an empty rating, and other variants leave the fields unchanged.
     */
    void setRating() {
        if (!self.timedGame) {
            if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's")) {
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
            } else if (self.ratingType.equals("Crazyhouse")) {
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
            } else if (ratingType.equals("Atomic") || self.ratingType.equals("Three Checks") || self.ratingType.equals("Giveaway")) {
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
            }
        }
    }

    /**
     * Puts the rating in the clock field of the side whose name starts with Pulsar and blanks the
     * player's side; a White player against Pulsar at level 3 in Chess gets whiteClock empty and
     * blackClock 1400.
     */
    void writeRating(String Rating) {
        if (self.playerColor.equals("White")) {
            self.whiteClock = "";
            if (self.blackName.startsWith("Pulsar")) {
                self.blackClock = Rating;
            } else {
                self.blackClock = "";
            }
        } else {
            if (self.whiteName.startsWith("Pulsar")) {
                self.whiteClock = Rating;
            } else {
                self.whiteClock = "";
            }
            self.blackClock = "";

        }
    }

    /**
     * Appending moves the shown ply to the newest one, so any scrolling back ends when a move is
     * played.
     */
    void addMoveToMoveList(String move) {
        self.moveList.add(move);
        self.moveTop++;
        self.scrollMoveTop = self.moveTop;

    }

    /**
     * The caller keeps this list parallel to moveList; getPgn and getABookMove index both by ply.
     */
    void addMoveToReverseMoveList(String move) {
        self.reverseMoveList.add(move);
    }

    /**
     * Rebuilds board by replaying moveList from the start position up to scrollMoveTop, serving
     * both stepping through history and re-syncing after changes. moveTop is advanced during the
     * replay because makeMove relies on its parity, then restored. On the last shown ply it also
     * builds lastMove, and at the end it refreshes the display copy and the material text.
     */
    void reloadMovesFromMoveList() {

        int savedMoveTop = self.moveTop;


        // Replay always begins from the start position, which also resets pockets, castle squares,
        // pawn lists and check counts.
        initializeBoard();
        int i;
        for (i = 0; i < self.moveList.size(); i++) {
            if (i >= self.scrollMoveTop) {
                break;
            }
            String move = self.moveList.get(i);
            // Only the last shown ply becomes lastMove text, built from the board before that move
            // is made.
            if (i == self.moveList.size() - 1 || i == self.scrollMoveTop - 1) {
                //show the last move
                String moveListWithCaptures = self.moveList.get(i);
                // For a Black player the other-side text is used when it exists for this ply.
                if (playerColor.equals("White") == false && self.reverseMoveList.size() > i) {
                    moveListWithCaptures = self.reverseMoveList.get(i);
                }
                // Move numbers: ply 0 gives 1, ply 1 gives 1 with two dots, ply 2 gives 2, and so
                // on.
                String pre = "" + (i + 2) / 2;
                String post = " ";
                if (i % 2 == 1) {
                    post = ".. ";
                }

                //drops are not converted to pgn
                if (self.moveList.get(i).contains("@") == false) {
                    // Drops keep their coordinate text; other moves go through pgnWriter with the
                    // current board, which still holds the position before the move, and 1 is
                    // passed when the player is White.
                    pgnWriter toPgn = new pgnWriter();
                    boolean isWhiteToMove = false;
                    if (playerColor.equals("White")) {
                        isWhiteToMove = true;
                    }
                    moveListWithCaptures = toPgn.getPgn(moveListWithCaptures, isWhiteToMove ? 1 : 0, board, false);
                }

                self.lastMove = pre + post + moveListWithCaptures;
            }

            // moveTop must follow the replay so makeMove picks the right side for drops, en
            // passant clearing and check counting.
            makeMove(move);
            self.moveTop++;

        }

        // During the loop moveTop only reached the shown ply, so the true ply count is restored
        // here.
        self.moveTop = savedMoveTop;


        copyToDisplayBoard();
        if (i > 0) {
            int moveToCheck = self.moveTop;
            if (self.scrollMoveTop < self.moveTop) moveToCheck = self.scrollMoveTop;
            if (moveToCheck % 2 == 1) {
                int lastMoveNumber = moveToCheck / 2;
            } else {
                int lastMoveNumber = moveToCheck / 2;
            }
        } else {
            // Nothing replayed, so no last move is shown.
            self.lastMove = "";
        }
        setMaterialCount();

        // When scrolled back, board holds an earlier position, so writing it into row moveTop is
        // skipped.
        if (self.moveTop == self.moveList.size()) {
            updateDrawBoard();
        }
    }

    /**
     * Material per side with pawn 1, knight and bishop 3, rook 5, queen 9; kings are not counted.
     */
    void setMaterialCount() {
        int white = 0;
        int black = 0;
        for (int i = 0; i < 64; i++) {
            if (board[i] == 1) white++;
            else if (board[i] == 2 || board[i] == 3) white += 3;
            else if (board[i] == 4) white += 5;
            else if (board[i] == 5) white += 9;
            else if (board[i] == 7) black++;
            else if (board[i] == 8 || board[i] == 9) black += 3;
            else if (board[i] == 10) black += 5;
            else if (board[i] == 11) black += 9;
        }

        // The full start set is 8 + 6 + 6 + 10 + 9 = 39 for each side, giving 39-39.
        self.initialTime = "" + white + "-" + black;
    }

    /**
     * Records the move for ply moveTop+1 in line on 1-based squares.
     */
    void addToLine(int from, int to) {
        //make sure look up works for 1-64
        int from1To64 = from + 1;
        int to1To64 = to + 1;

        if (self.playerColor.equals("White")) {
            // A White player's squares are mirrored: e2, index 52 and 53 after the shift, is
            // stored as 12.
            from1To64 = 65 - from1To64; //reverse position
            to1To64 = 65 - to1To64; //reverse position
        }

        self.line.from[self.moveTop + 1] = from1To64;
        self.line.to[self.moveTop + 1] = to1To64;
    }

    /**
     * Turns a 0-based square into coordinate text with row 0 as rank 8, e.g. 52 gives e2. Values
     * above crazySquareOffset are drop sources and give the piece letter followed by @; values
     * above offset+10 give an empty string.
     */
    String getMoveFromSquare(int square) {

        if (square > self.crazySquareOffset) {

            // The swap keeps a value within 101-110 and maps each piece letter onto itself, e.g.
            // 102 becomes 107 and both read N@.
            if (self.flipType.equals("0")) {
                if (square > self.crazySquareOffset + 5) {
                    //is black
                    square -= 5;
                } else {
                    square += 5;
                }
            }

            if (square == self.crazySquareOffset + 1) {
                return "P@";
            } else if (square == self.crazySquareOffset + 2) {
                return "N@";
            } else if (square == self.crazySquareOffset + 3) {
                return "B@";
            } else if (square == self.crazySquareOffset + 4) {
                return "R@";
            } else if (square == self.crazySquareOffset + 5) {
                return "Q@";
            } else if (square == self.crazySquareOffset + 6) {
                return "P@";
            } else if (square == self.crazySquareOffset + 7) {
                return "N@";
            } else if (square == self.crazySquareOffset + 8) {
                return "B@";
            } else if (square == self.crazySquareOffset + 9) {
                return "R@";
            } else if (square == self.crazySquareOffset + 10) {
                return "Q@";
            } else {
                return "";
            }
        }

        // Row 0 is the top row and is named rank 8 whatever the board orientation.
        int row = square / 8;
        int column = square % 8;

        String moveToPost = "";
        if (column == 0) moveToPost = "a";
        else if (column == 1) moveToPost = "b";
        else if (column == 2) moveToPost = "c";
        else if (column == 3) moveToPost = "d";
        else if (column == 4) moveToPost = "e";
        else if (column == 5) moveToPost = "f";
        else if (column == 6) moveToPost = "g";
        else if (column == 7) moveToPost = "h";

        if (row == 0) {
            moveToPost += "8";
        } else if (row == 1) {
            moveToPost += "7";
        } else if (row == 2) {
            moveToPost += "6";
        } else if (row == 3) {
            moveToPost += "5";
        } else if (row == 4) {
            moveToPost += "4";
        } else if (row == 5) {
            moveToPost += "3";
        } else if (row == 6) {
            moveToPost += "2";
        } else if (row == 7) {
            moveToPost += "1";
        }

        return moveToPost;

    }

    /**
     * Applies one move given as coordinate text. Steps that read the board before the move (line
     * record, pockets, fifty-move counter, castle rights) run first, then makeAPhysicalMove
     * changes the board, then en passant marks and check counts are derived from the new board.
     * moveTop is not advanced here; during the call an even moveTop means White is moving.
     */
    void makeMove(String move) {
        self.firstGame = false;
        //allow promotions

        move = move.trim();
        // e2e4 gives from e2 and to e4, e7e8Q gives to e8Q, and a drop P@e4 gives from P@ and to
        // e4.
        String fromSquare = move.substring(0, 2);
        String toSquare = move.substring(2);
        String promotion = "";
        int promotePiece = 0;
        // A third character on the target names the promotion piece; K is accepted as well and
        // becomes a king.
        if (toSquare.length() > 2) {
            if (toSquare.length() == 3) {
                promotion = toSquare.substring(2);

                if (promotion.endsWith("Q")) {
                    promotePiece = 5;
                } else if (promotion.endsWith("R")) {
                    promotePiece = 4;
                } else if (promotion.endsWith("B")) {
                    promotePiece = 3;
                } else if (promotion.endsWith("N")) {
                    promotePiece = 2;
                } else if (promotion.endsWith("K")) {
                    promotePiece = 6;
                }
            }
            toSquare = toSquare.substring(0, 2);
        }

        // Board squares come back as 0-63; drops come back as a negative piece code, -1 to -5 for
        // White and -7 to -11 for Black.
        int fromSquareInt = getSquareFromMove(fromSquare);
        int toSquareInt = getSquareFromMove(toSquare);
        // Called before the board changes; the ply slot used is moveTop+1.
        addToLine(fromSquareInt, toSquareInt);

        // In Crazyhouse a negative from square is a drop and has no square to highlight.
        if (self.ratingType.equals("Crazyhouse") && fromSquareInt < 0) {
            //dropped piece has no from square
            self.lastFrom = -1;
        } else {
            if (self.flipType.equals("1")) {
                self.lastFrom = 63 - fromSquareInt;
            } else {
                self.lastFrom = fromSquareInt;
            }

        }
        if (self.flipType.equals("1")) {
            self.lastTo = 63 - toSquareInt;
        } else {
            self.lastTo = toSquareInt;
        }

        // Must run before the move is made, since updatePlops reads the captured piece and the
        // mover from board.
        if (self.ratingType.equals("Crazyhouse")) {
            updatePlops(fromSquareInt, toSquareInt);
        }


        //fifty move counter
        if (fromSquareInt != -7 && fromSquareInt != -1){
            if (fromSquareInt >= 0 && (self.board[fromSquareInt] == 1 || self.board[fromSquareInt] == 7)) {
                self.fiftyMoveCounter = 0;
            } else if (self.board[toSquareInt] > 0) {
                self.fiftyMoveCounter = 0;
            } else {
                self.fiftyMoveCounter++;
            }
        } else {
            self.fiftyMoveCounter = 0;
        }

        // Castle rights are cleared by reading the piece still on the from square: a king move
        // drops all three of its side's entries, a rook leaving its recorded square drops only
        // that one.
        if (fromSquareInt >= 0) {
            if (self.board[fromSquareInt] == 6) {
                self.castleRights.r2w = -1;
                self.castleRights.r1w = -1;
                self.castleRights.k1w = -1;
            }

            if (self.board[fromSquareInt] == 4 && fromSquareInt == self.castleRights.r1w) {
                self.castleRights.r1w = -1;
            } else if (self.board[fromSquareInt] == 4 && fromSquareInt == self.castleRights.r2w) {
                self.castleRights.r2w = -1;
            }

            if (self.board[fromSquareInt] == 12) {
                self.castleRights.r2b = -1;
                self.castleRights.r1b = -1;
                self.castleRights.k1b = -1;
            }

            if (self.board[fromSquareInt] == 10 && fromSquareInt == self.castleRights.r1b) {
                self.castleRights.r1b = -1;
            } else if (self.board[fromSquareInt] == 10 && fromSquareInt == self.castleRights.r2b) {
                self.castleRights.r2b = -1;
            }
        }

        makeAPhysicalMove(self.board, fromSquareInt, toSquareInt, promotePiece);

        //en passant
        if (fromSquareInt >= 0) {
            // A two-square pawn step marks the skipped square: a White pawn from 52 to 36 gives
            // from - to = 16, so whiteenpassant[44] becomes 7. Both directions are tested because
            // either colour may sit at the bottom.
            if ((self.board[toSquareInt] == 1) && (toSquareInt - fromSquareInt == 16)) {
                self.whiteenpassant[toSquareInt - 8] = 7;
            }

            if ((self.board[toSquareInt] == 1) && (fromSquareInt - toSquareInt == 16)) {
                self.whiteenpassant[fromSquareInt - 8] = 7;
            }

            if ((self.board[toSquareInt] == 7) && (toSquareInt - fromSquareInt == 16)) {
                self.blackenpassant[toSquareInt - 8] = 1;
            }

            if ((self.board[toSquareInt] == 7) && (fromSquareInt - toSquareInt == 16)) {
                self.blackenpassant[fromSquareInt - 8] = 1;
            }

            // Clears the marks the mover could have used: after White's move (even moveTop)
            // Black's marks go, after Black's move White's. This runs after the new mark is set,
            // which survives because it sits in the other array; drops skip this whole block,
            // clearing included.
            if (self.moveTop % 2 == 0)
            {
                for (int i = 0; i < 64; i++) {
                    self.blackenpassant[i] = 0;  //clear black's en passant entries
                }
            } else
            {
                for (int i = 0; i < 64; i++) {
                    self.whiteenpassant[i] = 0;  //clear white's en passant entries
                }
            }
        }

        // Each ply that leaves the other king attacked adds one to the mover's count; incheck
        // takes a 1-based square.
        if (self.ratingType.equals("Three Checks")) {
            if ((self.moveTop + 1) % 2 == 1) //add for white
            {
                for (int i = 0; i < 64; i++) {
                    if (self.board[i] == 12) {
                        whiteChecks = whiteChecks + incheck(i + 1, board, playerColor);
                        break;
                    }
                }
            }
            if ((self.moveTop + 1) % 2 == 0) { //add for black
                for (int i = 0; i < 64; i++) {
                    if (self.board[i] == 6) {
                        blackChecks = blackChecks + incheck(i + 1, board, playerColor);
                        break;
                    }
                }
            }
            // The ELO fields show the counts in this variant, e.g. White Checks: 2.
            self.whiteELO = "White Checks: ";
            self.blackELO = "Black Checks: ";
            self.whiteELO += whiteChecks;
            self.blackELO += blackChecks;

        }
    }

    /**
     * Moves a piece on any board array, so fetchMoves can try moves on a copy; it writes only to
     * the array given while reading the variant, player colour and en passant marks from this
     * object. A negative from square drops piece code -from. Castling is recognised by a king
     * moving two columns, promotion by a pawn on the far row, and en passant by a diagonal pawn
     * step onto a marked square.
     */
    void makeAPhysicalMove(int[] board, int fromSquareInt, int toSquareInt, int promotePiece) {
        if (fromSquareInt >= 0) {
            // In Atomic a capture clears the capturer first and then explodes the target square,
            // so neither piece remains.
            if (self.ratingType.equals("Atomic") == true && board[toSquareInt] > 0) {
                board[fromSquareInt] = 0;
                makeAtomicCapture(toSquareInt, board);
            } else {
                board[toSquareInt] = board[fromSquareInt];
                board[fromSquareInt] = 0;
            }
        } else {
            // Drop: the piece code is the negated from value, e.g. -8 places a Black knight.
            board[toSquareInt] = -fromSquareInt;
        }

        //move rook if castle

        if (fromSquareInt >= 0) {
            // A White king moving two columns castles: the rook in the corner on that side is
            // removed and a rook is put on the square the king crossed. Which corner depends on
            // which colour is at the bottom; for a White player 60 to 62 empties 63 and puts a
            // rook on 61.
            if (board[toSquareInt] == 6) {
                if (toSquareInt - fromSquareInt == 2 || fromSquareInt - toSquareInt == 2) {
                    if (toSquareInt - fromSquareInt == 2) {
                        //castle
                        if (self.playerColor.equals("White")) {
                            board[63] = 0;
                        } else {
                            board[7] = 0;
                        }

                        board[toSquareInt - 1] = 4;
                    } else //toSquare - fromSquare = -2
                    {

                        if (self.playerColor.equals("White")) {
                            board[56] = 0;
                        } else {
                            board[0] = 0;
                        }
                        board[toSquareInt + 1] = 4;
                    }
                }
            }

            //for Black Castle
            if (board[toSquareInt] == 12) {
                // Same for the Black king; with White at the bottom, 4 to 6 empties 7 and puts a
                // Black rook on 5.
                if (toSquareInt - fromSquareInt == 2 || fromSquareInt - toSquareInt == 2) {
                    if (toSquareInt - fromSquareInt == 2) {
                        //castle
                        if (self.playerColor.equals("White")) {
                            board[7] = 0;
                        } else {
                            board[63] = 0;
                        }
                        board[toSquareInt - 1] = 10;
                    } else //toSquare - fromSquare = -2
                    {
                        if (self.playerColor.equals("White")) {
                            board[0] = 0;
                        } else {
                            board[56] = 0;
                        }

                        board[toSquareInt + 1] = 10;
                    }
                }
            }

            // With White at the bottom, White pawns promote on row 0 and Black pawns on row 7;
            // with no piece given a queen is used, and promotePiece + 6 turns the choice into the
            // Black code.
            if (self.playerColor.equals("White")) {
                if (board[toSquareInt] == 1 && toSquareInt < 8) {
                    if (promotePiece == 0) {
                        board[toSquareInt] = 5;
                    } else {
                        board[toSquareInt] = promotePiece;
                    }
                }
                if (board[toSquareInt] == 7 && toSquareInt >= 56) {
                    if (promotePiece == 0) {
                        board[toSquareInt] = 11;
                    } else {
                        board[toSquareInt] = promotePiece + 6;
                    }
                }
            } else { //black at bottom

                if (board[toSquareInt] == 1 && toSquareInt >= 56) {
                    if (promotePiece == 0) {
                        board[toSquareInt] = 5;
                    } else {
                        board[toSquareInt] = promotePiece;
                    }
                }
                if (board[toSquareInt] == 7 && toSquareInt < 8) {
                    if (promotePiece == 0) {
                        board[toSquareInt] = 11;
                    } else {
                        board[toSquareInt] = promotePiece + 6;
                    }
                }
            }

            //enpassant move
            if ((toSquareInt - fromSquareInt == 7) && (board[toSquareInt] == 1) && (self.blackenpassant[toSquareInt] == 1)) {
                // En passant: a White pawn ending a diagonal step on a square marked 1 in
                // blackenpassant removes the pawn one row back toward its starting row. The next
                // three tests cover the other diagonal and direction; the last four do the same
                // for Black pawns and whiteenpassant.
                board[toSquareInt - 8] = 0;
                // In Atomic the en passant capture also explodes around the landing square.
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((toSquareInt - fromSquareInt == 9) && (board[toSquareInt] == 1) && (self.blackenpassant[toSquareInt] == 1)) {
                board[toSquareInt - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((fromSquareInt - toSquareInt == 7) && (board[toSquareInt] == 1) && (self.blackenpassant[toSquareInt] == 1)) {
                board[toSquareInt + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((fromSquareInt - toSquareInt == 9) && (board[toSquareInt] == 1) && (self.blackenpassant[toSquareInt] == 1)) {
                board[toSquareInt + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((toSquareInt - fromSquareInt == 7) && (board[toSquareInt] == 7) && (self.whiteenpassant[toSquareInt] == 7)) {
                board[toSquareInt - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((toSquareInt - fromSquareInt == 9) && (board[toSquareInt] == 7) && (self.whiteenpassant[toSquareInt] == 7)) {
                board[toSquareInt - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((fromSquareInt - toSquareInt == 7) && (board[toSquareInt] == 7) && (self.whiteenpassant[toSquareInt] == 7)) {
                board[toSquareInt + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }
            if ((fromSquareInt - toSquareInt == 9) && (board[toSquareInt] == 7) && (self.whiteenpassant[toSquareInt] == 7)) {
                board[toSquareInt + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquareInt, board);
                }
            }

        }
    }

    /**
     * Keeps Crazyhouse pockets in step with a move and must run before the board changes. A
     * capture puts the taken piece into the capturer's pocket with its colour switched, or a pawn
     * if the square was in a pawn list; en passant is detected separately because its target is
     * empty. The mover's pawn-list entry follows it, and a drop leaves the pocket and, for a pawn,
     * rejoins the list.
     */
    void updatePlops(int fromSquareInt, int toSquareInt) {

        int i;
        int capturedPiece = self.board[toSquareInt];
        int pocketPiece = 0;

        //captured piece changes colour in the pocket
        if (capturedPiece > 6) {
            // Colour switch for the pocket: a captured Black knight (8) becomes a White knight (2)
            // for White's pocket.
            capturedPiece = capturedPiece - 6;
            pocketPiece = capturedPiece;
        } else if (capturedPiece > 0 && capturedPiece < 7) {
            capturedPiece = capturedPiece + 6;
            pocketPiece = capturedPiece;
        }

        // A captured piece standing on a square in the opponent's pawn list, such as a promoted
        // pawn, is pocketed as a pawn and its list slot is freed.
        if (pocketPiece > 0 && pocketPiece < 6) {//positive valued pieces white
            for (i = 1; i < 17; i++) {
                if (blackpawns[i] == toSquareInt) {
                    blackpawns[i] = -1;
                    pocketPiece = 1;
                    break;
                }
            }
        }

        if (pocketPiece > 6 && pocketPiece < 12) { //black pieces
            for (i = 1; i < 17; i++) {
                if (whitepawns[i] == toSquareInt) {
                    whitepawns[i] = -1;
                    pocketPiece = 7;
                    break;
                }
            }
        }

        //en passant capture
        if (fromSquareInt > -1 && pocketPiece == 0 && (toSquareInt - fromSquareInt) % 8 != 0) {

            // En passant is a pawn moving diagonally onto an empty square; the mover's own pawn
            // code becomes the pocket piece, and the pawn taken sits one row back toward the
            // mover's start, e.g. 28 to 19 takes the pawn on 27.
            if (self.board[fromSquareInt] == 1 || self.board[fromSquareInt] == 7) {
                if (fromSquareInt > -1 && self.board[fromSquareInt] == 1) {
                    pocketPiece = 1;
                } else if (self.board[fromSquareInt] == 7) {
                    pocketPiece = 7;
                }
                int enPassantSquare;
                if (fromSquareInt > toSquareInt) {
                    enPassantSquare = toSquareInt + 8;
                } else {
                    enPassantSquare = toSquareInt - 8;
                }

                if (pocketPiece > 0 && pocketPiece < 6) {
                    for (i = 1; i < 17; i++) {
                        if (blackpawns[i] == enPassantSquare) {
                            blackpawns[i] = -1;
                            pocketPiece = 1;
                            break;
                        }
                    }
                }

                if (pocketPiece > 6 && pocketPiece < 12) {
                    for (i = 1; i < 17; i++) {
                        if (whitepawns[i] == enPassantSquare) {
                            whitepawns[i] = -1;
                            pocketPiece = 7;
                            break;
                        }
                    }
                }

            }

        }

        // Any White piece (1-6) leaving a square listed in whitepawns carries the entry to its new
        // square, and likewise for Black, so a pawn is followed through promotion and later moves.
        if (fromSquareInt > -1 && self.board[fromSquareInt] > 0 && self.board[fromSquareInt] < 7) {
            for (i = 1; i < 17; i++) {
                if (whitepawns[i] == fromSquareInt) {
                    whitepawns[i] = toSquareInt;
                    break;
                }
            }
        } else if (fromSquareInt > -1) {
            for (i = 1; i < 17; i++) {
                if (blackpawns[i] == fromSquareInt) {
                    blackpawns[i] = toSquareInt;
                    break;
                }
            }
        }

        // Adds the pocket piece to the first free slot from index 1 and raises its count;
        // White-coded pieces go to whiteplops and all others to blackplops.
        if (pocketPiece > 0) {

            if (pocketPiece > 0 && pocketPiece < 6) {
                for (i = 1; i < 32; i++) {
                    if (whiteplops[i] == 0) {
                        // getHoldingNumber picks the count slot; an index outside 0-9 adds
                        // nothing, and the slot search ends at the first free slot either way.
                        int holdIndex = getHoldingNumber(pocketPiece);
                        if (holdIndex >= 0) {
                            if (holdIndex < self.holdings.length) {
                                whiteplops[i] = pocketPiece;
                                self.holdings[holdIndex]++;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (i = 1; i < 32; i++) {
                    if (blackplops[i] == 0) {
                        int holdIndex = getHoldingNumber(pocketPiece);
                        if (holdIndex >= 0) {
                            if (holdIndex < self.holdings.length) {
                                blackplops[i] = pocketPiece;
                                self.holdings[holdIndex]++;
                            }
                        }
                        break;
                    }
                }
            }
        }

        // A drop (negative from) lowers that piece's count and frees its plops slot; a dropped
        // pawn takes the first free pawn-list slot so it is tracked again.
        if (-fromSquareInt > 0) {

            //dropped piece leaves the pocket
            int piece = -fromSquareInt;
            int holdIndex = getHoldingNumber(-fromSquareInt);
            self.holdings[holdIndex]--;
            if (piece < 6) {
                for (i = 1; i < 32; i++) {
                    if (whiteplops[i] == piece) {
                        whiteplops[i] = 0;
                        break;
                    }
                }
            } else if (piece > 6) {
                for (i = 1; i < 32; i++) {
                    if (blackplops[i] == piece) {
                        blackplops[i] = 0;
                        break;
                    }
                }
            }

            if (piece == 1) {
                for (i = 1; i < 17; i++) {
                    if (whitepawns[i] == -1) {
                        whitepawns[i] = toSquareInt;
                        break;
                    }
                }
            }
            if (piece == 7) {
                for (i = 1; i < 17; i++) {
                    if (blackpawns[i] == -1) {
                        blackpawns[i] = toSquareInt;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Atomic explosion: clears the capture square and its eight neighbours except pawns, which
     * survive. Column tests keep the blast on the board: for square 8, on the left edge, the +7
     * and -1 neighbours are skipped because they would wrap to the right edge.
     */
    void makeAtomicCapture(int captureSquare, int[] board) {

        if (captureSquare + 8 < 64) {
            if (board[captureSquare + 8] != 7 && board[captureSquare + 8] != 1) {
                board[captureSquare + 8] = 0;
            }
        }

        if (captureSquare + 7 < 64 && (captureSquare) % 8 != 0) {
            if (board[captureSquare + 7] != 7 && board[captureSquare + 7] != 1) {
                board[captureSquare + 7] = 0;
            }
        }

        if (captureSquare + 9 < 64 && (captureSquare + 1) % 8 != 0) {
            if (board[captureSquare + 9] != 7 && board[captureSquare + 9] != 1) {
                board[captureSquare + 9] = 0;
            }
        }

        if (captureSquare - 8 >= 0) {
            if (board[captureSquare - 8] != 7 && board[captureSquare - 8] != 1) {
                board[captureSquare - 8] = 0;
            }
        }

        if (captureSquare - 7 >= 0 && (captureSquare + 1) % 8 != 0) {
            if (board[captureSquare - 7] != 7 && board[captureSquare - 7] != 1) {
                board[captureSquare - 7] = 0;
            }
        }

        if (captureSquare - 9 >= 0 && (captureSquare) % 8 != 0) {
            if (board[captureSquare - 9] != 7 && board[captureSquare - 9] != 1) {
                board[captureSquare - 9] = 0;
            }
        }

        if (captureSquare + 1 < 64 && (captureSquare + 1) % 8 != 0) {
            if (board[captureSquare + 1] != 7 && board[captureSquare + 1] != 1) {
                board[captureSquare + 1] = 0;
            }
        }

        if (captureSquare - 1 >= 0 && (captureSquare) % 8 != 0) {
            if (board[captureSquare - 1] != 7 && board[captureSquare - 1] != 1) {
                board[captureSquare - 1] = 0;
            }
        }

        // Cleared last, so the capturing piece at this square is removed even when it is a pawn.
        board[captureSquare] = 0;
    }

    /**
     * Parses a two-character square into 0-63, file a-h as column and rank 8 as row 0, so e2 gives
     * 4 + 6*8 = 52. A piece letter followed by @ gives a negative drop code whose colour comes
     * from moveTop parity. Unknown characters count as 0, so bad text falls back to a8, and text
     * under two characters throws.
     */
    int getSquareFromMove(String move) {
        int square = 0;

        if (move.substring(0, 2).endsWith("@")) {
            if (move.substring(0, 2).startsWith("P")) {
                // Odd moveTop means Black is dropping, so the Black code is used: P@ gives -7
                // instead of -1.
                if ((self.moveTop + 1) % 2 == 0) {
                    return -7;
                }
                return -1;
            }

            if (move.substring(0, 2).startsWith("N")) {
                if ((self.moveTop + 1) % 2 == 0) {
                    return -8;
                }
                return -2;
            }

            if (move.substring(0, 2).startsWith("B")) {
                if ((self.moveTop + 1) % 2 == 0) {
                    return -9;
                }
                return -3;
            }

            if (move.substring(0, 2).startsWith("R")) {
                if ((self.moveTop + 1) % 2 == 0) {
                    return -10;
                }
                return -4;
            }

            if (move.substring(0, 2).startsWith("Q")) {
                if ((self.moveTop + 1) % 2 == 0) {
                    return -11;
                }
                return -5;
            }

        }


        if (move.substring(0, 1).equals("a")) square = 0;
        else if (move.substring(0, 1).equals("b")) square = 1;
        else if (move.substring(0, 1).equals("c")) square = 2;
        else if (move.substring(0, 1).equals("d")) square = 3;
        else if (move.substring(0, 1).equals("e")) square = 4;
        else if (move.substring(0, 1).equals("f")) square = 5;
        else if (move.substring(0, 1).equals("g")) square = 6;
        else if (move.substring(0, 1).equals("h")) square = 7;

        int rank = 0;

        // substring(1) is the rest of the text, so only a two-character square matches a rank;
        // longer text leaves rank 0.
        if (move.substring(1).equals("8")) rank = 0;
        else if (move.substring(1).equals("7")) rank = 1;
        else if (move.substring(1).equals("6")) rank = 2;
        else if (move.substring(1).equals("5")) rank = 3;
        else if (move.substring(1).equals("4")) rank = 4;
        else if (move.substring(1).equals("3")) rank = 5;
        else if (move.substring(1).equals("2")) rank = 6;
        else if (move.substring(1).equals("1")) rank = 7;

        square += rank * 8;
        return square;

    }



    /**
     * Appends the game as PGN to a file in the app's external files folder. round is raised before
     * the text is built, even when fewer than two plies mean nothing is written.
     */
    void saveToPgn() {
        round++;
        String pgn = getPgn();

        if (moveList.size() < 2) {
            return;
        }

        //save to pgn
        pgn += "\r\n";

        File file;
        try{
            // getExternalFilesDir(null) is the app's own folder on external storage; the file is
            // created on first use.
            file = new File(MainActivity.getAppActivity().getExternalFilesDir(null), "android_pulsar_saved.pgn");


            if(!file.exists()){
                file.createNewFile();
            }

            // true opens the file for appending, so earlier games stay in it.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true /*append*/));
            writer.write(pgn);
            writer.close();

        }
        catch (Exception e) {
            // Write errors are only logged; no game state changes.
            Log.d("tag", "dana exception on file write");

        }

    }

    /**
     * Builds the standard start with Black at the top whatever the player's colour, as the base
     * for converting the whole game.
     */
    void updatePGNStartBoard() {
        for (int i = 0; i < 64; i++) {
            if (i == 0) {
                startBoard[i]= 10;  //black rook;
            } else if (i == 1) {
                startBoard[i]= 8; //black knight
            } else if (i == 2) {
                startBoard[i]= 9; //black bishop
            } else if (i == 3) {
                startBoard[i]= 11; //black queen
            } else if (i == 4) {
                startBoard[i]= 12;  //black king
            } else if (i == 5) {
                startBoard[i]= 9; //black bishop
            } else if (i == 6) {
                startBoard[i]= 8; //black knight
            } else if (i == 7) {
                startBoard[i]= 10;  //black rook
            } else if (i == 56) {
                startBoard[i]= 4;  //white rook
            } else if (i == 57) {
                startBoard[i]= 2; //white knight
            } else if (i == 58) {
                startBoard[i]= 3; //white bishop
            } else if (i == 59) {
                startBoard[i]= 5; //white queen
            } else if (i == 60) {
                startBoard[i]= 6;  //white king
            } else if (i == 61) {
                startBoard[i]= 3; //white bishop
            } else if (i == 62) {
                startBoard[i]= 2; //white knight
            } else if (i == 63) {
                startBoard[i]= 4;  //white rook
            } else if (i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15) {
                startBoard[i] = 7; //black pawns
            } else if (i == 48 || i == 49 || i == 50 || i == 51 || i == 52 || i == 53 || i == 54 || i == 55) {
                startBoard[i]= 1; //white pawns
            } else {
                startBoard[i]= 0;
            }
        }
    }

    /**
     * Builds the PGN text: tag pairs for variant and level, site, date, round, names and result,
     * then the moves. For Chess, Loser's and Three Checks the moves are converted by pgnWriter
     * from the start position; other variants keep numbered coordinate moves. The game number
     * follows in braces, then the result.
     */
    String getPgn() {

        // Level names indexed by maxDepth - 1: 1 gives Easy and 8 the first timed setting.
        ArrayList<String> levels = new ArrayList<String>(Arrays.asList("Easy","Beginner","Patzer","Normal","Moderate","Strong","Difficult",
                "40 moves 3 min", "40 moves 5 min", "40 moves 10 min", "40 moves 15 min",
                "40 moves 25 min", "40 moves 40 min", "40 moves 60 min"));





        String pgn = "[Event \"Pulsar " + self.ratingType;
        pgn +=" ";
        // Outside the list the numeric level is written instead.
        if (self.maxDepth-1 >= 0 && (self.maxDepth-1 < levels.size())) {
            pgn += levels.get(self.maxDepth - 1);
        } else{
            pgn += self.maxDepth-1;
        }
        pgn += "\"]\n";
        pgn += "[Site \"";
        pgn += "Android\"]\n";
        pgn += "[Date \"";

        Calendar calendarinstance = Calendar.getInstance();
        // Calendar months start at 0, hence +1; month and day get a leading 0 when they have one
        // digit.
        String month = "" + (calendarinstance.get(Calendar.MONTH) + 1);

        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = "" + calendarinstance.get(Calendar.DAY_OF_MONTH);

        if (day.length() == 1) {
            day = "0" + day;
        }
        String convertTime = "" + calendarinstance.get(Calendar.YEAR) + "." + month + "." + day;
        pgn += convertTime;

        pgn += "\"]\n";
        pgn += "[Round \"" + this.round + "\"]\n";

        pgn += "[White \"";
        pgn += self.whiteName;
        pgn += "\"]\n";
        pgn += "[Black \"";
        pgn += self.blackName;
        pgn += "\"]\n";

        if (this.resultCode.equals("0")) {
            pgn += "[Result \"1-0\"]\n";
        } else if (self.resultCode.equals("1")) {
            pgn += "[Result \"0-1\"]\n";
        } else if (self.resultCode.equals("2")) {
            pgn += "[Result \"1/2-1/2\"]\n";
        } else {
            // The unfinished result adds a blank line here; a variant tag then adds its own.
            pgn += "[Result \"*\"]\n\n";
        }

        if (self.ratingType.equals("Crazyhouse")) {
            pgn += "[Variant \"Crazyhouse\"]\n\n";
        } else if (self.ratingType.equals("Atomic")) {
            pgn += "[Variant \"Atomic\"]\n\n";
        } else if (self.ratingType.equals("Three Checks")) {
            pgn += "[Variant \"Three checks\"]\n\n";
        } else if (self.ratingType.equals("Loser's")) {
            pgn += "[Variant \"Loser's chess\"]\n\n";
        } else if (self.ratingType.equals("Giveaway")) {
            pgn += "[Variant \"Giveaway\"]\n\n";
        }

        String pgnMoves = "";
        String smithMoves = "";
        int moveNumber = 0;

        // Numbers each pair of plies: plies 0 and 1 get 1., plies 2 and 3 get 2., and so on.
        for (int i = 0; i < self.moveList.size(); i++) {

            if (i % 2 == 0) {
                moveNumber++;
                pgnMoves += moveNumber + ". ";
            }
            // A Black player's game is written from reverseMoveList; processPromotion inserts =
            // before any promotion letter.
            if (playerColor.equals("White")) {
                pgnMoves += processPromotion(self.moveList.get(i));
            } else {
                pgnMoves += processPromotion(self.reverseMoveList.get(i));
            }

            pgnMoves += " ";

            // The same moves without numbers, as the text handed to pgnWriter.
            if (playerColor.equals("White")) {
                smithMoves += processPromotion(self.moveList.get(i));
            } else {
                smithMoves += processPromotion(self.reverseMoveList.get(i));
            }
            smithMoves += " ";
        }

        // Only these variants go through pgnWriter, starting from the unflipped start board; the
        // numbered coordinate text is replaced by its output.
        if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's") ||self.ratingType.equals("Three Checks") ) {
            pgnWriter toPgn = new pgnWriter();
            updatePGNStartBoard();
            pgnMoves = toPgn.getPgn(smithMoves, 1, startBoard, true);
            pgn += pgnMoves;

        } else {
            pgn+= pgnMoves;
        }
        pgn += "\n";
        pgn += "{";
        pgn += self.gameNumber;
        pgn += "}\n";
        if (self.resultCode.equals("0")) {
            pgn += "1-0\n";
        } else if (self.resultCode.equals("1")) {
            pgn += "0-1\n";
        } else if (self.resultCode.equals("2")) {
            pgn += "1/2-1/2\n";
        } else {
            pgn += "*\n";
        }

        return pgn;

    }

    /**
     * Adds = before the promotion letter of a five-character move, e.g. e7e8q becomes e7e8=q; text
     * starting with o- or of any other length comes back unchanged, so drops like P@e4 pass
     * through.
     */
    String processPromotion(String move) {

        if (move.length() != 5 || move.startsWith("o-")) {
            return move;
        } else {
            String first = move.substring(0, 4);
            String last = move.substring(4, 5);
            return first + "=" + last;
        }

    }

    /**
     * Reads pocket text from a board line: scanning starts at index 4, the token after the fourth
     * space is White's pocket and the token after the sixth space Black's. The line needs six
     * spaces past index 4 and a space or newline after each token, or substring reads past the end
     * and throws.
     */
    void setCrazyBoard(String line) {


        int i = 3;
        String temp;
        int spacesPassed = 0;
        int finished = 1;
        String whitePocket = "";
        String blackPocket = "";
        while (finished != 0) {
            i++;
            temp = line.substring(i, i + 1);
            if (temp.equals(" ")) {
                spacesPassed++;
                // The fourth space starts White's pocket token.
                if (spacesPassed == 4) {
                    whitePocket = getNameFromString(line, i);
                    i++;
                }
                // The token after the sixth space is Black's, and the scan ends there.
                if (spacesPassed == 6) {
                    blackPocket = getNameFromString(line, i);
                    i++;
                    finished = 0;
                }
            }
        }

        whitePocket = whitePocket.trim();
        blackPocket = blackPocket.trim();
        parseCrazyHoldings(whitePocket, blackPocket);
    }

    void parseCrazyHoldings(String whiteHold, String blackHold) {
        //add holdings
        this.initializeCrazyHoldings();
        // Starts from empty counts, then drops the first and last character of White's text and
        // the first and last two of Black's before counting, so a nine-character Black text keeps
        // characters 1 to 6. White text under two characters or Black text under three throws.
        whiteHold = whiteHold.substring(1, whiteHold.length() - 1);
        blackHold = blackHold.substring(1, blackHold.length() - 2);
        int i = 0;
        // Each P, N, B, R or Q adds one to White's slots 0-4; other characters are ignored.
        for (i = 0; i < whiteHold.length(); i++) {
            String piece = whiteHold.substring(i, i + 1);
            if (piece.equals("P")) {
                self.holdings[0]++;
            }
            if (piece.equals("N")) {
                self.holdings[1]++;
            }
            if (piece.equals("B")) {
                self.holdings[2]++;
            }
            if (piece.equals("R")) {
                self.holdings[3]++;
            }
            if (piece.equals("Q")) {
                self.holdings[4]++;
            }
        }

        for (i = 0; i < blackHold.length(); i++) {
            String piece = blackHold.substring(i, i + 1);
            if (piece.equals("P")) {
                self.holdings[5]++;
            }
            if (piece.equals("N")) {
                self.holdings[6]++;
            }
            if (piece.equals("B")) {
                self.holdings[7]++;
            }
            if (piece.equals("R")) {
                self.holdings[8]++;
            }
            if (piece.equals("Q")) {
                self.holdings[9]++;
            }
        }

    }

    /**
     * Empties both pockets' counts; the plops lists are left as they are.
     */
    void initializeCrazyHoldings() {
        for (int i = 0; i < 10; i++) {
            self.holdings[i] = 0;
        }
    }

    /**
     * Sets the highlight squares from text such as e2e4 to 52 and 36, with row 0 as rank 8 and no
     * mirroring, unlike makeMove; text under four characters leaves them unchanged.
     */
    void setLastFromTo(String line) {
        if (line.length() < 4) {
            return;
        }
        String fromFile = line.substring(0, 1);
        String fromRank = line.substring(1, 2);
        String toFile = line.substring(2, 3);
        String toRank = line.substring(3, 4);

        int fromColumn = getColumn(fromFile);
        int fromRow = getRow(fromRank);
        self.lastFrom = (fromRow * 8) + fromColumn;
        int toColumn = getColumn(toFile);
        int toRow = getRow(toRank);

        self.lastTo = (toRow * 8) + toColumn;

    }

    /**
     * Unknown or longer text gives column 0, the same as a.
     */
    int getColumn(String fileLetter) {
        if (fileLetter.length() != 1) {
            return 0;
        }

        if (fileLetter.equals("a")) {
            return 0;
        }
        if (fileLetter.equals("b")) {
            return 1;
        }
        if (fileLetter.equals("c")) {
            return 2;
        }
        if (fileLetter.equals("d")) {
            return 3;
        }
        if (fileLetter.equals("e")) {
            return 4;
        }
        if (fileLetter.equals("f")) {
            return 5;
        }
        if (fileLetter.equals("g")) {
            return 6;
        }
        if (fileLetter.equals("h")) {
            return 7;
        }

        return 0;
    }

    /**
     * Rank 1 is row 7 and rank 8 row 0; unknown text gives 0, the same as rank 8.
     */
    int getRow(String rankNum) {
        if (rankNum.length() != 1) {
            return 0;
        }

        if (rankNum.equals("1")) {
            return 7;
        }
        if (rankNum.equals("2")) {
            return 6;
        }
        if (rankNum.equals("3")) {
            return 5;
        }
        if (rankNum.equals("4")) {
            return 4;
        }
        if (rankNum.equals("5")) {
            return 3;
        }
        if (rankNum.equals("6")) {
            return 2;
        }
        if (rankNum.equals("7")) {
            return 1;
        }
        if (rankNum.equals("8")) {
            return 0;
        }

        return 0;
    }

    /**
     * Only clears iamexamining; board and move lists stay as they are.
     */
    void myGameEnded() {

        self.iamexamining = false;

    }

    /**
     * Rotates the board by 180 degrees: square i receives what was on 63 - i, so the White king on
     * 60 goes to 3. The copy is needed because writing in place would overwrite squares not yet
     * read.
     */
    void flipBoard() {
        int[] tempBoard = new int[64];
        int i;
        for (i = 0; i < 64; i++) {
            tempBoard[i] = self.board[i];
        }
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                board[row * 8 + column] = tempBoard[(7 - row) * 8 + (7 - column)]; //there is a flip!
            }
        }

    }

    /**
     * Letter to piece code, upper case White and lower case Black; - and unknown text give 0.
     */
    int stringToPiece(String p) {
        int piece = 0;
        if (p.equals("-")) {
            piece = 0;
        } else if (p.equals("P")) {
            piece = 1;
        } else if (p.equals("N")) {
            piece = 2;
        } else if (p.equals("B")) {
            piece = 3;
        } else if (p.equals("R")) {
            piece = 4;
        } else if (p.equals("Q")) {
            piece = 5;
        } else if (p.equals("K")) {
            piece = 6;
        } else if (p.equals("p")) {
            piece = 7;
        } else if (p.equals("n")) {
            piece = 8;
        } else if (p.equals("b")) {
            piece = 9;
        } else if (p.equals("r")) {
            piece = 10;
        } else if (p.equals("q")) {
            piece = 11;
        } else if (p.equals("k")) {
            piece = 12;
        }
        return piece;
    }

    /**
     * Returns the token from startIndex up to the next space or newline, trimmed, so a space at
     * startIndex is dropped. Reading begins one past startIndex; without a later space or newline
     * the loop reads past the end and throws.
     */
    String getNameFromString(String line, int startIndex) {

        int i = startIndex;
        String nextChar = "";
        //read up to the next space or newline
        while (true) {
            i++;
            nextChar = line.substring(i, i + 1);
            if (nextChar.equals(" ") || nextChar.equals("\n")) {
                break;
            }
        }

        return line.substring(startIndex, i).trim();
    }

    /**
     * Formats seconds as m:ss, e.g. "90" gives "1:30" and "-75" gives "-1:15"; "287.5" is cut to
     * 287. Text that is not a number is treated as 0 and gives "0:00".
     */
    String getClockFromSeconds(String seconds) {
        //takes in seconds as a String
        int secondsInt = 0;
        try {
            secondsInt = (int) Double.parseDouble(seconds);
        } catch (Exception ex) {

        }


        // Integer division truncates toward zero, so -30 gives minutes 0 and seconds -30, shown as
        // -0:30.
        int minutes = secondsInt / 60;
        int secondsTotal = secondsInt - minutes * 60;

        //fix negatives
        boolean negative = false;
        if (secondsTotal < 0) {
            negative = true;
            secondsTotal *= -1;
        }
        if (minutes < 0) {
            negative = true;
            minutes *= -1;
        }
        String minutesString = "" + minutes;

        String secondsString = "" + secondsTotal;
        // Seconds are padded to two digits, e.g. 65 gives 1:05.
        if (secondsString.length() == 1) {
            secondsString = "0" + secondsString;
        }
        String clock = minutesString + ":" + secondsString;
        if (negative == true) {
            clock = "-" + clock;
        }
        return clock;
    }

    /**
     * Starts or stops the running clock display. updateType 0 stops both clocks unless the clock
     * still running belongs to the side other than currentTurn; any other updateType starts the
     * clock of currentTurn (W for White, anything else Black) from nextTime, timed from now.
     */
    void runningClockUpdate(String currentTurn, String nextTime, String updateType) {

        if (updateType.equals("0")) {
            if ((currentTurn.equals("B") && self.whiteClockRunning)
                    || (currentTurn.equals("W") && self.blackClockRunning)) {
            } else {
                self.whiteClockRunning = false;
                self.blackClockRunning = false;
                self.clockRunning = "0";
            }
            return;
        } else //updateType is not 0
        {
            if (currentTurn.equals("W")) {
                self.whiteClockRunning = true;
                self.blackClockRunning = false;
            } else {
                self.whiteClockRunning = false;
                self.blackClockRunning = true;
            }
            // Text that does not parse leaves the previous runningClockMs in place.
            try {
				self.runningClockMs = Float.parseFloat(nextTime);
			} catch (Exception e) {}
			Calendar calendarinstance = Calendar.getInstance();

            // Start time in milliseconds, paired with runningClockMs for the running display.
            self.currentClockStartMs = calendarinstance.getTimeInMillis();
			self.clockRunning = "1";
        }

    }

    /**
     * Returns 1 when the piece on 1-based kingsquare of a real board is attacked, else 0. It
     * builds a 1-based copy with the same colour arrangement fetchMoves uses, then looks for
     * pawns, knights, sliders along the generatepossible tables and an adjacent king. Being
     * static, it reads only its arguments and the static tables, so generatepossible must have run
     * first.
     */
    static int incheck(int kingsquare, int[] board, String playerColor) {
        int[] ninvert = new int[65];
        int n;

        boolean playerIsBlack = false;
        if (playerColor.equals("Black")) {
            playerIsBlack = true;
        }

        // For a White player the colours swap so White's pieces carry 7-12; for a Black player the
        // codes are copied.
        for (n = 0; n < 64; n++) {
            if (playerIsBlack == false) {
                if (board[n] == 0) ninvert[n + 1] = 0;
                else if (board[n] == 1) ninvert[n + 1] = 7;
                else if (board[n] == 2) ninvert[n + 1] = 8;
                else if (board[n] == 3) ninvert[n + 1] = 9;
                else if (board[n] == 4) ninvert[n + 1] = 10;
                else if (board[n] == 5) ninvert[n + 1] = 11;
                else if (board[n] == 6) ninvert[n + 1] = 12;
                else if (board[n] == 7) ninvert[n + 1] = 1;
                else if (board[n] == 8) ninvert[n + 1] = 2;
                else if (board[n] == 9) ninvert[n + 1] = 3;
                else if (board[n] == 10) ninvert[n + 1] = 4;
                else if (board[n] == 11) ninvert[n + 1] = 5;
                else if (board[n] == 12) ninvert[n + 1] = 6;
            } else {
                ninvert[n + 1] = board[n];
            }
        }

        // Squares outside 1-64 never count as attacked.
        if (kingsquare < 1 || kingsquare > 64) {
            return 0;
        }

        //a white king on the square is attacked by black pieces (values 7-12)
        int pawnofset;
        // A king coded 6 is tested against codes 7-12 and pawns below it; any other occupant
        // against codes 1-6 and pawns above it. pawnofset adds 6 to every attacker code below.
        if (ninvert[kingsquare] == 6) {
            pawnofset = 6;
        } else {
            pawnofset = 0;
        }

        //check pawn attack
        if (pawnofset == 0) {
            // Pawn diagonals: % 8 tests on the 1-based square stop a diagonal that would wrap,
            // e.g. kingsquare 8 on the right edge skips the -7 step because square 1 lies on the
            // left edge.
            if (kingsquare - 7 > 0) {
                if (ninvert[kingsquare - 7] == 1 + pawnofset) { //diagonal
                    if (kingsquare % 8 != 0) //no wrap
                    {
                        return 1;
                    }
                }
            }
            if (kingsquare - 9 > 0) {
                if (ninvert[kingsquare - 9] == 1 + pawnofset) {
                    if (kingsquare % 8 != 1) //no wrap
                    {
                        return 1;
                    }
                }
            }
        } else //for black p
        {
            if (kingsquare + 7 < 65) {
                if (ninvert[kingsquare + 7] == 1 + pawnofset) {
                    if (kingsquare % 8 != 1) //no wrap
                    {
                        return 1;
                    }
                }
            }
            if (kingsquare + 9 < 65) {
                if (ninvert[kingsquare + 9] == 1 + pawnofset) {
                    if (kingsquare % 8 != 0) //no wrap
                    {
                        return 1;
                    }
                }
            }
        }

        //knights
        if (kingsquare + 15 < 65) {
            // On the 1-based board % 8 == 1 is the left edge and % 8 == 0 the right, so +15 (two
            // rows down, one column left) needs a square off the left edge, and +6 (two columns
            // left) needs one off the two leftmost columns.
            if (kingsquare % 8 != 1) { //check for wrap now!
                if (ninvert[kingsquare + 15] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare + 17 < 65) {
            if (kingsquare % 8 != 0) { //check for wrap now!
                if (ninvert[kingsquare + 17] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare + 6 < 65) {
            if (kingsquare % 8 != 1 && kingsquare % 8 != 2) { //check for wrap now!
                if (ninvert[kingsquare + 6] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare + 10 < 65) {
            if (kingsquare % 8 != 7 && kingsquare % 8 != 0) { //check for wrap now!
                if (ninvert[kingsquare + 10] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare - 17 > 0) {
            if (kingsquare % 8 != 1) { //check for wrap now!
                if (ninvert[kingsquare - 17] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare - 15 > 0) {
            if (kingsquare % 8 != 0) { //check for wrap now!
                if (ninvert[kingsquare - 15] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare - 6 > 0) {
            if (kingsquare % 8 != 0 && kingsquare % 8 != 7) { //check for wrap now!
                if (ninvert[kingsquare - 6] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (kingsquare - 10 > 0) {
            if (kingsquare % 8 != 1 && kingsquare % 8 != 2) { //check for wrap now!
                if (ninvert[kingsquare - 10] == 2 + pawnofset) {
                    return 1;
                }
            }
        }

        //bishops
        int n2 = 1;
        // Each diagonal walks up to the table count for this square, stopping at the first piece:
        // an attacking bishop or queen, or the attacking king on the first step, means check; any
        // other piece blocks, and n2 = 8 ends the walk since counts never exceed 7.
        while (n2 < possbish[1][kingsquare] + 1) {

            int square = possbish[1][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 3 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possbish[4][kingsquare] + 1) {

            int square = possbish[4][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 3 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possbish[2][kingsquare] + 1) {

            int square = possbish[2][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 3 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possbish[3][kingsquare] + 1) {

            int square = possbish[3][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 3 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        //rooks
        n2 = 1;
        // Rook lines work the same way, with rooks and queens as attackers.
        while (n2 < possrook[1][kingsquare] + 1) {

            int square = possrook[1][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 4 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possrook[3][kingsquare] + 1) {

            int square = possrook[3][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 4 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possrook[2][kingsquare] + 1) {

            int square = possrook[2][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 4 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        n2 = 1;
        while (n2 < possrook[4][kingsquare] + 1) {

            int square = possrook[4][0] * n2;
            if (kingsquare + square > 0 && kingsquare + square < 65) {
                if (ninvert[kingsquare + square] > 0) {
                    if (ninvert[kingsquare + square] == 4 + pawnofset || ninvert[kingsquare + square] == 5 + pawnofset || (ninvert[kingsquare + square] == 6 + pawnofset && n2 == 1)) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }
        // No attacker on any line.
        return 0;
    }

    //fills the direction step (index 0) and the number of free steps per square
    void generatepossible()
    {
        // Clears counts for squares 1-64 in rows 1-4; index 0 gets the steps set below.
        int n, n2;

        for (n = 1; n < 65; n++) {
            for (n2 = 1; n2 < 5; n2++) {
                this.possbish[n2][n] = 0;
                this.possrook[n2][n] = 0;
            }
        }

        // Diagonal steps on the 1-based board: 1 is +9 (down right), 2 is -7 (up right), 3 is -9
        // (up left), 4 is +7 (down left).
        this.possbish[1][0] = 9;
        this.possbish[2][0] = -7;
        this.possbish[3][0] = -9;
        this.possbish[4][0] = 7;

        for (n = 1; n < 65; n++) {
            for (n2 = 1; n2 < 8; n2++) {
                // Counts steps until the next square would leave the board or the previous one is
                // already on the edge; from square 1 (top left) +9 fits 7 times, from square 8
                // (top right) none.
                if (n + n2 * 9 < 65 && (n + (n2 - 1) * 9) % 8 != 0) {
                    this.possbish[1][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                if (n - n2 * 7 > 0 && (n - (n2 - 1) * 7) % 8 != 0) {
                    this.possbish[2][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                if (n - n2 * 9 > 0 && (n - (n2 - 1) * 9) % 8 != 1) {
                    this.possbish[3][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                if (n + n2 * 7 < 65 && (n + (n2 - 1) * 7) % 8 != 1) {
                    this.possbish[4][n]++;
                } else {
                    n2 = 8;
                }
            }
        }

        // Rook steps: 1 is +8 down, 2 is +1 right, 3 is -8 up, 4 is -1 left.
        this.possrook[1][0] = 8;
        this.possrook[2][0] = 1;
        this.possrook[3][0] = -8;
        this.possrook[4][0] = -1;
        for (n = 1; n < 65; n++) {

            for (n2 = 1; n2 < 8; n2++) {
                if (n + n2 * 8 < 65) {
                    this.possrook[1][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                // Rightward steps stop when the next square would start a new row, so square 6
                // gets 2, to 7 and 8.
                if ((n + n2) % 8 != 1) {
                    this.possrook[2][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                if (n - n2 * 8 > 0) {
                    this.possrook[3][n]++;
                } else {
                    n2 = 8;
                }
            }
            for (n2 = 1; n2 < 8; n2++) {
                if ((n - n2) % 8 != 0) {
                    this.possrook[4][n]++;
                } else {
                    n2 = 8;
                }
            }
        }
    }

    /**
     * Zeroes 33 entries, then fills plops from index 1 with one code per piece type the side to
     * move holds, pawn to queen. Codes follow the fetchMoves colour arrangement: the bottom side
     * gets 7-11 and the top side 1-5. A White player holding a knight and a queen at moveTop 0
     * gets 8 and 11.
     */
    void setFetchMovesPlops(int[] plops, int blackInvert) {
        int n = 0;
        int n2 = 0;
        for (n = 0; n < 33; n++) {
            plops[n] = 0;
        }


        if (self.moveTop % 2 == 1) //move to black
        {
            int plopIndex = 1;
            for (n = 5; n < 10; n++) {
                if (self.holdings[n] > 0) {
                    if (blackInvert == 1) {
                        // holdings slot 5, a Black pawn, becomes 7 for a Black player, whose side
                        // is at the bottom, and 1 otherwise.
                        plops[plopIndex] = n + 2;
                    } else {
                        plops[plopIndex] = n - 4;
                    }

                    plopIndex++;
                }
            }
        } else {
            int plopIndex = 1;
            for (n2 = 0; n2 < 5; n2++) {
                if (self.holdings[n2] > 0) {
                    if (blackInvert == 1) {
                        plops[plopIndex] = n2 + 1;
                    } else {
                        plops[plopIndex] = n2 + 7;
                    }
                    plopIndex++;
                }
            }
        }
    }

    /**
     * Generates moves for the side to move. The board is copied to 1-based ninvert so that the
     * bottom side is coded 7-12, castle squares and en passant marks are translated the same way,
     * and pulsargenmovesblack (bottom side) or pulsargenmoveswhite (top side) fills the lists.
     * Squares are then shifted back to 0-63, moves leaving the mover's king attacked become -1
     * pairs except in Giveaway and Atomic, Loser's and Giveaway keep only captures when any exist,
     * and drops are recoded above crazySquareOffset.
     */
    void fetchMoves() {

        //convert board to black pieces for incheck method.
        int[] ninvert = new int[65];
        int[] enPassantWhiteInvert = new int[65];
        int[] enPassantBlackInvert = new int[65];
        int n;
        CastleStruct blackCastleRights = new CastleStruct();
        // A local list that hides the field of the same name; it carries the pocket codes into the
        // generators.
        int[] blackplops = new int [33];

        int blackInvert = 0;

        if (playerColor.equals("Black")) {
            blackInvert = 1;
        }
        int usePlops= 0;
        if (self.ratingType.equals("Crazyhouse")){
            setFetchMovesPlops(blackplops, blackInvert);
            usePlops = 1;
        }


        int useAtomic = 0;
        if (self.ratingType.equals("Atomic")) {
            useAtomic = 1;
        }

        // Same colour arrangement as incheck, so generator and check test read the same codes.
        for (n = 0; n < 64; n++) {
            if (blackInvert == 0) {
                if (self.board[n] == 0) ninvert[n + 1] = 0;
                else if (self.board[n] == 1) ninvert[n + 1] = 7;
                else if (self.board[n] == 2) ninvert[n + 1] = 8;
                else if (self.board[n] == 3) ninvert[n + 1] = 9;
                else if (self.board[n] == 4) ninvert[n + 1] = 10;
                else if (self.board[n] == 5) ninvert[n + 1] = 11;
                else if (self.board[n] == 6) ninvert[n + 1] = 12;
                else if (self.board[n] == 7) ninvert[n + 1] = 1;
                else if (self.board[n] == 8) ninvert[n + 1] = 2;
                else if (self.board[n] == 9) ninvert[n + 1] = 3;
                else if (self.board[n] == 10) ninvert[n + 1] = 4;
                else if (self.board[n] == 11) ninvert[n + 1] = 5;
                else if (self.board[n] == 12) ninvert[n + 1] = 6;
            } else {
                ninvert[n + 1] = self.board[n];
            }
        }

        // Castle squares move to 1-based and, for a White player, swap colour names along with the
        // pieces; a lost right (-1) becomes 0, an entry ninvert never fills, so the generators'
        // rook test fails there.
        if (blackInvert == 0) {
            blackCastleRights.k1b = castleRights.k1w + 1;
            blackCastleRights.r1b = castleRights.r1w + 1;
            blackCastleRights.r2b = castleRights.r2w + 1;
            blackCastleRights.k1w = castleRights.k1b + 1;
            blackCastleRights.r1w = castleRights.r1b + 1;
            blackCastleRights.r2w = castleRights.r2b + 1;
        } else {
            blackCastleRights.k1w = castleRights.k1w + 1;
            blackCastleRights.r1w = castleRights.r1w + 1;
            blackCastleRights.r2w = castleRights.r2w + 1;
            blackCastleRights.k1b = castleRights.k1b + 1;
            blackCastleRights.r1b = castleRights.r1b + 1;
            blackCastleRights.r2b = castleRights.r2b + 1;
        }

        if (blackInvert == 0) {
            for (n = 0; n < 64; n++) {
                enPassantWhiteInvert[n + 1] = whiteenpassant[n];
                enPassantBlackInvert[n + 1] = blackenpassant[n];
            }
        } else {
            // For a Black player the marks swap arrays and codes: a White mark 7 becomes 1 for the
            // bottom side and a Black mark 1 becomes 7 for the top side.
            for (n = 0; n < 64; n++) {
                enPassantBlackInvert[n + 1] = whiteenpassant[n];
                if (enPassantBlackInvert[n + 1] == 7) {
                    enPassantBlackInvert[n + 1] = 1;
                }
                enPassantWhiteInvert[n + 1] = blackenpassant[n];
                if (enPassantWhiteInvert[n + 1] == 1) {
                    enPassantWhiteInvert[n + 1] = 7;
                }
            }
        }

        // The bottom side moves when moveTop's parity matches the player's colour (even for
        // White), so pulsargenmovesblack runs then.
        if (self.moveTop % 2 == 1 && self.playerColor.equals("Black")
                || self.moveTop % 2 == 0 && self.playerColor.equals("White")) {
            pulsargenmovesblack(self.genMovesTo, self.genMovesFrom, blackplops, usePlops, ninvert, blackCastleRights, enPassantBlackInvert, possrook, possbish, useAtomic);
        } else {
            pulsargenmoveswhite(self.genMovesTo, self.genMovesFrom, blackplops, usePlops, ninvert, blackCastleRights, enPassantWhiteInvert, possrook, possbish, useAtomic);
        }

        //convert squares from 1-64 to 0-63
        for (int k = 1; k <= self.genMovesTop; k++) {
            // Drops are negative and keep their value.
            self.genMovesTo[k]--;
            if (self.genMovesFrom[k] >= 0) {
                self.genMovesFrom[k]--;
            }
        }

        //drops on the inverted board swap piece colour
        if (usePlops == 1 && blackInvert == 0) {
            for (int k = 1; k <= self.genMovesTop; k++) {
                if (self.genMovesFrom[k] < 0) {
                    // For a White player the generator's drop codes are turned back into real
                    // colours: -8, a knight in the bottom side's coding, becomes -2, White's
                    // knight.
                    if (self.genMovesFrom[k] < -6) {
                        self.genMovesFrom[k] += 6;
                    } else {
                        self.genMovesFrom[k] -= 6;
                    }
                }
            }
        }

        //filter in check moves from move list
        int kingSquare = -1;
        int square;

        // The mover's king: Black's (12) at odd moveTop, White's (6) at even.
        for (square = 0; square < 64; square++) {
            if (self.moveTop % 2 == 1 && board[square] == 12) {
                kingSquare = square;
                break;
            }
            if (self.moveTop % 2 == 0 && board[square] == 6) {
                kingSquare = square;
                break;
            }

        }

        // In Giveaway and Atomic no move is removed for exposing the king.
        if (!self.ratingType.equals("Giveaway") && !self.ratingType.equals("Atomic")) {
            for (int k = 1; k <= self.genMovesTop; k++) {

                // Each candidate is tried on a fresh copy so board itself is untouched.
                int[] board2 = new int[64];
                int n2;
                for (n2 = 0; n2 < 64; n2++) {
                    board2[n2] = board[n2];
                }

                // Off-board entries are skipped; drops keep a negative from square and are still
                // tested.
                if (self.genMovesFrom[k] > 63 || self.genMovesTo[k] < 0 || self.genMovesTo[k] > 63) {
                    continue;
                }

                //check to see if my king can be attacked after I make a move!
                makeAPhysicalMove(board2, self.genMovesFrom[k], self.genMovesTo[k], 0);

                // If the king itself moves, its new square is tested; otherwise the square found
                // above.
                if (self.genMovesFrom[k] >= 0 && (board[self.genMovesFrom[k]] == 6 || board[self.genMovesFrom[k]] == 12)) {
                    //the king itself moved
                    if (incheck(self.genMovesTo[k] + 1, board2, playerColor) == 1) {
                        // Removed moves stay in the list as -1 pairs, so callers must skip them
                        // rather than trust genMovesTop alone.
                        self.genMovesFrom[k] = -1;
                        self.genMovesTo[k] = -1;
                    }
                } else {
                    if (incheck(kingSquare + 1, board2, playerColor) == 1) {
                        self.genMovesFrom[k] = -1;
                        self.genMovesTo[k] = -1;
                    }
                }
            }
        }

        //apply loser's
        if (self.ratingType.equals("Loser's") || self.ratingType.equals("Giveaway"))
        {
            // A capture is a move onto an occupied square or a diagonal pawn move, which also
            // covers en passant.
            boolean foundCapture = false;
            for (int k = 1; k <= self.genMovesTop; k++) {
                if (self.genMovesTo[k] != -1) {
                    if (self.board[self.genMovesTo[k]] > 0) {
                        foundCapture = true;
                    }
                    if ((self.board[self.genMovesFrom[k]] == 1 || self.board[self.genMovesFrom[k]] == 7)
                            && ((self.genMovesFrom[k] - self.genMovesTo[k]) % 8 != 0)) {
                        foundCapture = true;
                    }
                }
            }

            // When a capture exists, every move onto an empty square is removed except a diagonal
            // pawn move, which is en passant.
            if (foundCapture) {
                for (int k = 1; k <= self.genMovesTop; k++) {
                    if (self.genMovesTo[k] != -1) {

                        if (self.board[self.genMovesTo[k]] == 0) {
                            if (self.board[self.genMovesFrom[k]] == 1 || self.board[self.genMovesFrom[k]] == 7) {
                                if ((self.genMovesFrom[k] - self.genMovesTo[k]) % 8 == 0) {
                                    self.genMovesFrom[k] = -1;
                                    self.genMovesTo[k] = -1;
                                }
                            } else {
                                self.genMovesFrom[k] = -1;
                                self.genMovesTo[k] = -1;
                            }
                        }
                    }
                }
            }
        }

        //crazy drops are shifted above crazySquareOffset
        for (int k = 1; k <= self.genMovesTop; k++) {
            // -1 to -5 become 101-105 and -7 to -11 become 106-110, e.g. -8 gives 100 + 8 - 1 =
            // 107, which getMoveFromSquare reads as N@.
            if (self.genMovesFrom[k] < 0) {
                if (self.genMovesFrom[k] < -6) {
                    self.genMovesFrom[k] = self.crazySquareOffset - self.genMovesFrom[k] - 1;
                } else {
                    self.genMovesFrom[k] = self.crazySquareOffset - self.genMovesFrom[k];
                }
            }
        }
    }

    /**
     * Pseudo-legal moves for the side coded 7-12 in ninvert, which sits at the bottom and moves
     * toward lower squares. Squares are 1-based; moves are appended from index 1 and genMovesTop
     * is set at the end. King safety is only checked for castling; fetchMoves filters the rest.
     */
    void pulsargenmovesblack(int[] genMovesTo, int[] genMovesFrom, int[] blackplops, int addPlops, int[] ninvert, CastleStruct blackCastleRights, int[] enPassantBlackInvert, int[][] possrook, int[][] possbish, int useAtomic) {
        int square = 0;
        // Castle squares already converted to 1-based by fetchMoves; 0 stands for a lost right.
        int blackRook1 = blackCastleRights.r1b;
        int blackRook2 = blackCastleRights.r2b;
        int blackKing = blackCastleRights.k1b;
        int n, n2, n3;

        // Marks pocket codes already turned into drops so each piece type is offered once.
        int[] ghold2 = new int[13];

        for (n = 1; n < 13; n++) {
            ghold2[n] = 0;
        }

        self.genMovesTop = 0;

        int testSquare = 0;
        int totMoves = 0;

        for (square = 1; square < 65; square++) {
            if (ninvert[square] == 7) { //black pawn

                // Pawns move toward lower squares; a push needs an empty square ahead.
                testSquare = square - 8;
                if (testSquare >= 0 && (ninvert[testSquare] == 0)) {
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }

                // From squares above 48, the two bottom rows, a pawn may step two squares when
                // both squares ahead are empty.
                if (square > 48) { //pawn can move 2 squares
                    testSquare = square - 16;
                    if (ninvert[testSquare] == 0 && ninvert[square - 8] == 0) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                // Diagonal captures of codes 1-6; -7 goes up right, so a pawn on the right edge (%
                // 8 == 0) cannot use it.
                testSquare = square - 7;
                if (testSquare > 0 && ninvert[testSquare] > 0 && ninvert[testSquare] < 7 && (square % 8 != 0)) {
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }
                //black en passant capture
                if (testSquare > 0 && enPassantBlackInvert[testSquare] == 1 && (square % 8 != 0)) {
                    // En passant needs the mark on the target and a top-side pawn (code 1) right
                    // beside the mover.
                    if (square + 1 < 65 && ninvert[square + 1] == 1) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 9;
                if (testSquare > 0 && ninvert[testSquare] > 0 && ninvert[testSquare] < 7 && square % 8 != 1) {
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }
                //black en passant capture
                if (testSquare > 0 && enPassantBlackInvert[testSquare] == 1 && (square % 8 != 1)) {
                    if (square - 1 > 0 && ninvert[square - 1] == 1) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }
            }

            // Knight jumps onto empty or enemy squares, guarded against wrapping as in incheck.
            if (ninvert[square] == 8) {
                testSquare = square + 15;
                if (testSquare < 65 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 17;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 6;
                if (testSquare < 65 && square % 8 != 1 && square % 8 != 2) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 10;
                if (testSquare < 65 && square % 8 != 7 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 17;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 15;
                if (testSquare > 0 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 6;
                if (testSquare > 0 && square % 8 != 0 && square % 8 != 7) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 10;
                if (testSquare > 0 && square % 8 != 1 && square % 8 != 2) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }
            }

            // Slides along each diagonal until the edge, a friendly piece (stop before it) or an
            // enemy piece (stop after adding the capture); n = 8 ends the loop.
            if (ninvert[square] == 9 || ninvert[square] == 11) //black bishop or black queen
            {
                for (n = 1; n < 8; n++)
                {
                    // +9 goes down right; landing on % 8 == 1 would mean it wrapped past the right
                    // edge.
                    testSquare = square + n * 8 + n;
                    if (testSquare < 65) {
                        if (testSquare % 8 != 1) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n * 8 - n;
                    if (testSquare < 65) {
                        if (testSquare % 8 != 0) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {

                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8 + n;
                    if (testSquare > 0) {
                        if (testSquare % 8 != 1) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {

                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8 - n;
                    if (testSquare > 0) {
                        if (testSquare % 8 != 0)
                        {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {

                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }
            }

            // Vertical and horizontal slides with the same stopping rules; horizontal ones also
            // stop when a step would wrap into another row.
            if (ninvert[square] == 10 || ninvert[square] == 11) //black rook or black queen
            {
                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n * 8;
                    if (testSquare < 65) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8;
                    if (testSquare > 0) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n;
                    if (testSquare < 65 && testSquare % 8 != 1) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n;
                    if (testSquare > 0 && testSquare % 8 != 0) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }
            }

            // One-square king steps onto empty or enemy squares.
            if (ninvert[square] == 12) { //black king
                testSquare = square + 8;
                if (testSquare < 65) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 9;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 7;
                if (testSquare < 65 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 1;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 1;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 7;
                if (testSquare > 0 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 9;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 8;
                if (testSquare > 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 0 && ninvert[testSquare] < 7)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                //black castle - rook1 side
                if (square == blackKing && ninvert[blackRook1] == 10 && ninvert[square - 1] == 0 && ninvert[square - 2] == 0) {
                    // Castling toward rook1: king and rook on their recorded squares, the two
                    // squares beside the king empty, and the third empty or on the left edge. The
                    // king's square and both squares it passes must be unattacked; each passed
                    // square is tested by placing the king code there briefly.
                    if (ninvert[square - 3] == 0 || (square - 3) % 8 == 1) {
                        int kingsquare = square;
                        int inCheck = castleincheck(kingsquare, ninvert, possrook, possbish, useAtomic);

                        if (inCheck == 0) //test square one before king
                        {
                            int checkSquare = square - 1;

                            // The placement makes castleincheck use the king's attacker set; the
                            // square goes back to 0, which the test above required it to hold.
                            ninvert[checkSquare] = 12;
                            inCheck = castleincheck(checkSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[checkSquare] = 0;
                        }
                        if (inCheck == 0) //test square before square before king
                        {
                            int checkSquare = square - 2;

                            ninvert[checkSquare] = 12;
                            inCheck = castleincheck(checkSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[checkSquare] = 0;
                        }
                        if (inCheck == 0) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = square - 2;
                        }
                    }
                }

                //black castle - rook2 side
                if (square == blackKing && ninvert[blackRook2] == 10 && ninvert[square + 1] == 0 && ninvert[square + 2] == 0) {
                    // Castling toward rook2 mirrors the above toward the right edge.
                    if (ninvert[square + 3] == 0 || (square + 3) % 8 == 0) {
                        int kingsquare = square;
                        int inCheck = castleincheck(kingsquare, ninvert, possrook, possbish, useAtomic);

                        if (inCheck == 0) {
                            int checkSquare = square + 1;

                            ninvert[checkSquare] = 12;
                            inCheck = castleincheck(checkSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[checkSquare] = 0;
                        }
                        if (inCheck == 0) //test square after square after king
                        {
                            int checkSquare = square + 2;

                            ninvert[checkSquare] = 12;
                            inCheck = castleincheck(checkSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[checkSquare] = 0;
                        }

                        if (inCheck == 0) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = square + 2;
                        }
                    }
                }
            }

        }

        //add drops, the from square holds the negative piece
        if (addPlops == 1 && blackplops[0] != -1) {
            // setFetchMovesPlops zeroes index 0, so this pass runs whenever drops are enabled;
            // each pocket code seen for the first time adds a drop to every empty square.
            for (n3 = 1; n3 < 32; n3++) {
                if (ghold2[blackplops[n3]] == 0 && blackplops[n3] > 0) {
                    if (blackplops[n3] > 0 && blackplops[n3] < 13) {
                        for (n2 = 1; n2 < 65; n2++) {
                            if (ninvert[n2] == 0) {
                                // Only the pawn (7) is kept off squares 1-8 and 57-64, the top and
                                // bottom rows.
                                if (blackplops[n3] > 7 || (n2 < 57 && n2 > 8)) //no pawns rank 1 and 8
                                {
                                    totMoves++;
                                    genMovesFrom[totMoves] = -blackplops[n3];
                                    genMovesTo[totMoves] = n2;
                                }
                            }
                        }
                    }
                    ghold2[blackplops[n3]] = 1;
                }
            }
        }

        // Number of moves written; fetchMoves loops up to it.
        self.genMovesTop = totMoves;
    }

    /**
     * Same generator for the side coded 1-6, at the top and moving toward higher squares; captures
     * target codes 7-12 and pocket codes are 1-6.
     */
    void pulsargenmoveswhite(int[] genMovesTo, int[] genMovesFrom, int[] blackplops, int addPlops, int[] ninvert, CastleStruct blackCastleRights, int[] enPassantWhiteInvert, int[][] possrook, int[][] possbish, int useAtomic) {
        int square = 0;
        int whiteRook1 = blackCastleRights.r1w;
        int whiteRook2 = blackCastleRights.r2w;
        int whiteKing = blackCastleRights.k1w;
        int n, n2, n3;
        int testSquare = 0;
        int totMoves = 0;

        int[] ghold2 = new int[13];

        for (n = 1; n < 13; n++) {
            ghold2[n] = 0;
        }

        self.genMovesTop = 0;

        for (square = 1; square < 65; square++) {
            // Pawns move toward higher squares; a push needs an empty square ahead.
            if (ninvert[square] == 1) { //white pawn
                testSquare = square + 8;
                if (testSquare < 65 && ninvert[testSquare] == 0) {
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }

                // From squares 1-16 a pawn may step two squares when both squares ahead are empty.
                if (square < 17) { //pawn can move 2 squares
                    testSquare = square + 16;
                    if (ninvert[testSquare] == 0 && ninvert[square + 8] == 0) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                // +9 goes down right, so a pawn on the right edge cannot capture that way.
                testSquare = square + 9;
                if (testSquare < 65 && ninvert[testSquare] > 6 && ninvert[testSquare] < 13 && square % 8 != 0) { //last one is wrap
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }
                //white en passant capture
                if (testSquare < 65 && enPassantWhiteInvert[testSquare] == 7 && (square % 8 != 0)) {
                    // En passant for the top side needs a 7 mark on the target and a bottom-side
                    // pawn (7) beside the mover.
                    if (square + 1 < 65 && ninvert[square + 1] == 7) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 7;
                if (testSquare < 65 && ninvert[testSquare] > 6 && ninvert[testSquare] < 13 && square % 8 != 1) { //last one is wrap
                    totMoves++;
                    genMovesFrom[totMoves] = square;
                    genMovesTo[totMoves] = testSquare;
                }
                //white en passant capture
                if (testSquare < 65 && enPassantWhiteInvert[testSquare] == 7 && (square % 8 != 1)) {
                    if (square - 1 > 0 && ninvert[square - 1] == 7) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

            }

            // Knight jumps mirror the bottom side's with enemy codes 7-12.
            if (ninvert[square] == 2) //white knight
            {
                testSquare = square + 15;
                if (testSquare < 65 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 17;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 6;
                if (testSquare < 65 && square % 8 != 1 && square % 8 != 2) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 10;
                if (testSquare < 65 && square % 8 != 7 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 17;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 15;
                if (testSquare > 0 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 6;
                if (testSquare > 0 && square % 8 != 0 && square % 8 != 7) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 10;
                if (testSquare > 0 && square % 8 != 1 && square % 8 != 2) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }
            }

            // Diagonal slides with the same stopping rules, enemy codes 7-12.
            if (ninvert[square] == 3 || ninvert[square] == 5) //white bishop or white queen
            {
                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n * 8 + n;
                    if (testSquare < 65) {
                        if (testSquare % 8 != 1) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n * 8 - n;
                    if (testSquare < 65) {
                        if (testSquare % 8 != 0) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8 + n;
                    if (testSquare > 0) {
                        if (testSquare % 8 != 1) {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8 - n;
                    if (testSquare > 0) {
                        if (testSquare % 8 != 0)
                        {
                            if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                                totMoves++;
                                genMovesFrom[totMoves] = square;
                                genMovesTo[totMoves] = testSquare;
                                if (ninvert[testSquare] > 0) {
                                    n = 8;
                                }
                            } else {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }
            }

            // Straight slides with the same stopping rules, enemy codes 7-12.
            if (ninvert[square] == 4 || ninvert[square] == 5) //white rook or white queen
            {
                for (n = 1; n < 8; n++)
                {
                    testSquare = square + n * 8;
                    if (testSquare < 65) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++)
                {
                    testSquare = square - n * 8;
                    if (testSquare > 0) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++) //wrap
                {
                    testSquare = square + n;
                    if (testSquare < 65 && testSquare % 8 != 1) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }

                for (n = 1; n < 8; n++) //wrap
                {
                    testSquare = square - n;
                    if (testSquare > 0 && testSquare % 8 != 0) {
                        if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = testSquare;
                            if (ninvert[testSquare] > 0) {
                                n = 8;
                            }
                        } else {
                            n = 8;
                        }
                    } else {
                        n = 8;
                    }
                }
            }

            // One-square king steps onto empty or enemy squares.
            if (ninvert[square] == 6) { //white king
                testSquare = square + 8;
                if (testSquare < 65) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 9;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 7;
                if (testSquare < 65 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square + 1;
                if (testSquare < 65 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 1;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 7;
                if (testSquare > 0 && square % 8 != 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 9;
                if (testSquare > 0 && square % 8 != 1) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                testSquare = square - 8;
                if (testSquare > 0) {
                    if (ninvert[testSquare] == 0 || (ninvert[testSquare] > 6 && ninvert[testSquare] < 13)) {
                        totMoves++;
                        genMovesFrom[totMoves] = square;
                        genMovesTo[totMoves] = testSquare;
                    }
                }

                //white castle - rook1 side
                if (square == whiteKing && ninvert[whiteRook1] == 4 && ninvert[square - 1] == 0 && ninvert[square - 2] == 0) {
                    // Castling as for the bottom side, with king code 6 placed on the passed
                    // squares.
                    if (ninvert[square - 3] == 0 || (square - 3) % 8 == 1) {

                        int kingsquare = square;
                        int inCheck = castleincheck(kingsquare, ninvert, possrook, possbish, useAtomic);

                        if (inCheck == 0) {
                            testSquare = square - 1;

                            ninvert[testSquare] = 6;
                            inCheck = castleincheck(testSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[testSquare] = 0;
                        }

                        if (inCheck == 0) {
                            testSquare = square - 2;

                            ninvert[testSquare] = 6;
                            inCheck = castleincheck(testSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[testSquare] = 0;
                        }
                        if (inCheck == 0) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = square - 2;
                        }
                    }
                }

                //white castle - rook2 side
                if (square == whiteKing && ninvert[whiteRook2] == 4 && ninvert[square + 1] == 0 && ninvert[square + 2] == 0) {
                    if (ninvert[square + 3] == 0 || (square + 3) % 8 == 0) {

                        int kingsquare = square;
                        int inCheck = castleincheck(kingsquare, ninvert, possrook, possbish, useAtomic);

                        if (inCheck == 0) {
                            testSquare = square + 1;

                            ninvert[testSquare] = 6;
                            inCheck = castleincheck(testSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[testSquare] = 0;
                        }

                        if (inCheck == 0) {
                            testSquare = square + 2;

                            ninvert[testSquare] = 6;
                            inCheck = castleincheck(testSquare, ninvert, possrook, possbish, useAtomic);
                            ninvert[testSquare] = 0;
                        }
                        if (inCheck == 0) {
                            totMoves++;
                            genMovesFrom[totMoves] = square;
                            genMovesTo[totMoves] = square + 2;
                        }
                    }
                }
            }

        }

        //add drops, the from square holds the negative piece
        if (addPlops == 1 && blackplops[0] != -1) {
            for (n3 = 1; n3 < 32; n3++) {
                if (ghold2[blackplops[n3]] == 0 && blackplops[n3] > 0) {
                    if (blackplops[n3] > 0 && blackplops[n3] < 7) {
                        for (n2 = 1; n2 < 65; n2++) {
                            if (ninvert[n2] == 0) {
                                // Pawn drops (1) are kept off the top and bottom rows.
                                if (blackplops[n3] > 1 || (n2 < 57 && n2 > 8)) //no pawns rank 1 and 8
                                {
                                    totMoves++;
                                    genMovesFrom[totMoves] = -blackplops[n3];
                                    genMovesTo[totMoves] = n2;
                                }
                            }
                        }
                    }
                    ghold2[blackplops[n3]] = 1;
                }
            }
        }

        // Number of moves written; fetchMoves loops up to it.
        self.genMovesTop = totMoves;
    }

    /**
     * Attack test on a board already in generator coding and 1-based, used for castling, so unlike
     * incheck it does no colour swap. A king coded 6 on the square is tested against 7-12,
     * anything else against 1-6. In Atomic it reports no attack, so attacks never block castling
     * there.
     */
    int castleincheck(int square, int[] board, int[][] possrook, int[][] possbish, int useAtomic) {

        if (useAtomic == 1) {
            return 0;
        }

        int n2, testSquare;
        if (square < 1 || square > 64) {
            return 0;
        }

        int pawnofset;
        if (board[square] == 6) {
            pawnofset = 6;
        } else {
            pawnofset = 0;
        }

        //check pawn attack
        if (pawnofset == 0) {
            if (square - 7 > 0) {
                if (board[square - 7] == 1 + pawnofset) { //diagonal
                    if (square % 8 != 0) //no wrap
                    {
                        return 1;
                    }
                }
            }
            if (square - 9 > 0) {
                if (board[square - 9] == 1 + pawnofset) {
                    if (square % 8 != 1) //no wrap
                    {
                        return 1;
                    }
                }
            }
        } else //for black p
        {
            if (square + 7 < 65) {
                if (board[square + 7] == 1 + pawnofset) {
                    if (square % 8 != 1) //no wrap
                    {
                        return 1;
                    }
                }
            }
            if (square + 9 < 65) {
                if (board[square + 9] == 1 + pawnofset) {
                    if (square % 8 != 0) //no wrap
                    {
                        return 1;
                    }
                }
            }
        }

        //attacked by knight
        if (square + 15 < 65) {
            if (square % 8 != 1) { //check for wrap now!
                if (board[square + 15] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square + 17 < 65) {
            if (square % 8 != 0) { //check for wrap now!
                if (board[square + 17] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square + 6 < 65) {
            if (square % 8 != 1 && square % 8 != 2) { //check for wrap now!
                if (board[square + 6] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square + 10 < 65) {
            if (square % 8 != 7 && square % 8 != 0) { //check for wrap now!
                if (board[square + 10] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square - 17 > 0) {
            if (square % 8 != 1) { //check for wrap now!
                if (board[square - 17] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square - 15 > 0) {
            if (square % 8 != 0) { //check for wrap now!
                if (board[square - 15] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square - 6 > 0) {
            if (square % 8 != 0 && square % 8 != 7) { //check for wrap now!
                if (board[square - 6] == 2 + pawnofset) {
                    return 1;
                }
            }
        }
        if (square - 10 > 0) {
            if (square % 8 != 1 && square % 8 != 2) { //check for wrap now!
                if (board[square - 10] == 2 + pawnofset) {
                    return 1;
                }
            }
        }

        //bishops
        n2 = 1;
        // Diagonal walks as in incheck: bishops and queens attack along the line, the king only
        // from one step away.
        while (n2 < possbish[1][square] + 1) {
            testSquare = square + possbish[1][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 3 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possbish[4][square] + 1) {
            testSquare = square + possbish[4][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 3 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possbish[2][square] + 1) {
            testSquare = square + possbish[2][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 3 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }

                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possbish[3][square] + 1) {
            testSquare = square + possbish[3][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 3 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        //rooks
        n2 = 1;
        // Rook lines: rooks and queens along the line, the king only from one step away.
        while (n2 < possrook[1][square] + 1) {
            testSquare = square + possrook[1][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 4 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possrook[3][square] + 1) {
            testSquare = square + possrook[3][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 4 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possrook[2][square] + 1) {
            testSquare = square + possrook[2][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 4 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        n2 = 1;
        while (n2 < possrook[4][square] + 1) {
            testSquare = square + possrook[4][0] * n2;
            if (testSquare > 0 && testSquare < 65) {
                if (board[testSquare] > 0) {
                    if (board[testSquare] == 4 + pawnofset || board[testSquare] == 5 + pawnofset) {
                        return 1;
                    }
                    if (board[testSquare] == 6 + pawnofset && n2 == 1) {
                        return 1;
                    }
                    n2 = 8;
                }
            }
            n2++;
        }

        return 0;
    }


    PulsarSharedSettings mySettings;
    /**
     * PGN round number, raised by saveToPgn before each write.
     */
    int round = 0;
    boolean outOfBook = false;


    /**
     * Each call fills one tree root; since each name targets its own root, the order does not
     * matter.
     */
    void buildBooks(){
        buildBook("atomicBlack.txt");
        buildBook("atomicWhite.txt");
        buildBook("losersBlack.txt");
        buildBook("losersWhite.txt");
        buildBook("crazyBlack.txt");
        buildBook("crazyWhite.txt");
        buildBook("suicideBlack.txt");
        buildBook("suicideWhite.txt");
        buildBook("threeBlack.txt");
        buildBook("threeWhite.txt");

        buildBook("bigbook.txt");

    }

    /**
     * Opens the raw resource matching bookName and picks the tree root it fills.
     */
    void buildBook(String bookName){
        InputStream bookInputStream = null;
        BookMove toBuildBook = null;
        // The first two names form an if/else-if pair and the rest are separate ifs; a name
        // without a matching branch leaves the stream null, and nothing is built.
        if (bookName.equals("bigbook.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.bigbook);
            toBuildBook = self.chessBook;
        }
        else if (bookName.equals("atomicBlack.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.atomicbookblack);
            toBuildBook = self.atomicBookBlack;
        }
        if (bookName.equals("atomicWhite.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.atomicbookwhite);
            toBuildBook = self.atomicBookWhite;
        }

        if (bookName.equals("losersBlack.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.losersblack);
            toBuildBook = self.loserblack;
        }
        if (bookName.equals("losersWhite.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.loserswhite);
            toBuildBook = self.losersWhite;
        }

        if (bookName.equals("suicideBlack.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.suicidebookblack);
            toBuildBook = self.suicideBlack;
        }

        if (bookName.equals("suicideWhite.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.suicidebookwhite);
            toBuildBook = self.suicideWhite;
        }

        if (bookName.equals("threeBlack.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.threebookblack);
            toBuildBook = self.threeBlack;
        }
        if (bookName.equals("threeWhite.txt")) {
            bookInputStream = MainActivity.getAppActivity().getResources().openRawResource(R.raw.threebookwhite);
            toBuildBook = self.threeWhite;
        }

        // IOUtils reads the whole stream as UTF-8, and the finally block closes it whether or not
        // reading succeeds.
        if (bookInputStream != null) {
            String lines = "tempo";
            String[] lineStr = new String[0];
            try {
                lines = IOUtils.toString(bookInputStream, "UTF-8");
            } catch (Exception e){
            } finally {
                IOUtils.closeQuietly(bookInputStream);
            }
            // Splits on runs of CR and LF, so blank lines produce no entries.
            lineStr = lines.split("[\\r\\n]+");

            buildBookFromLines(toBuildBook,lineStr);
        }

    }

    /**
     * Each line is one opening sequence written as consecutive four-character moves, added one
     * level deeper per ply and starting again at the root for every line, so lines sharing a start
     * merge and raise counts.
     */
    void buildBookFromLines(BookMove toBuildBook,String[] lineStr){


        for (int i = 0; i < lineStr.length; i++){
            String thisLine = lineStr[i];

            ArrayList<String> thisMoves = new ArrayList<String>();
            //add 4 characters at a time to the move list

            BookMove currentBook = toBuildBook;

            int n = 0;
            while (n < thisLine.length()) {
                // A move is taken only when at least one character follows it: in e2e4e7e5 (8
                // characters) e2e4 is added but e7e5 is not, while a ninth character would include
                // it.
                if (n + 4 < thisLine.length()) {
                    String thisMove = thisLine.substring(n, n + 4);
                    // addMove returns the node for this move, which becomes the parent for the
                    // next one.
                    currentBook = addMove(currentBook, thisMove, thisMoves);
                    thisMoves.add(thisMove);
                }
                n = n + 4;
            }

        }


    }

    /**
     * Inserts a move into the tree. For the first move of a line (thisMoves empty) the sibling
     * list starting at currentBook is searched; otherwise the list under currentBook.up is. A
     * match has its count raised, a new move is appended at the end of the list with count 1, and
     * either way that node is returned.
     */
    BookMove addMove(BookMove currentBook, String thisMove,ArrayList<String> thisMoves) {

        // A null node is passed through, so the rest of the line adds nothing.
        if (currentBook ==  null){
            return currentBook;
        }

        // An empty move on a bare node just records itself with count 1.
        if (currentBook.up == null && currentBook.right ==  null && thisMove.equals("")) {
            currentBook.move = thisMove;
            currentBook.count= 1;
            return currentBook;
        }



        if (thisMoves.size() == 0) {
            while (currentBook != null) {
                 if (currentBook.move.equals(thisMove)) {
                     // same move, update count
                     currentBook.count += 1;
                     return currentBook;

                  } else if (currentBook.right != null) {
                    currentBook = currentBook.right;
                  }
                  else {
                      currentBook.right = new BookMove();
                      currentBook.right.move = thisMove;
                      currentBook.right.count = 1;
                      return currentBook.right;
                  }
            }
            return currentBook;
        }


        //add up
            if (currentBook.up ==  null) {
                // No replies yet, so the move becomes the first reply.
                currentBook.up = new BookMove();
                currentBook.up.move = thisMove;
                currentBook.up.count = 1;
                return currentBook.up;
            } else {
                //go up and through the right hand list
                currentBook = currentBook.up;
                // Walks the replies for a match, or appends a new reply at the end.
                while (currentBook != null){
                    if (currentBook.move.equals(thisMove)) {
                        //got a match
                        currentBook.count += 1;
                        return currentBook;
                    } else if (currentBook.right != null) {
                        currentBook = currentBook.right;
                    } else {
                        //time to add right - didn't find a match
                        currentBook.right =  new BookMove();
                        currentBook.right.move = thisMove;
                        currentBook.right.count = 1;
                        return currentBook.right;
                    }
                }
            }

        return currentBook;
    }

    /**
     * Follows a played sequence through the tree: each move is searched along the right links and
     * between moves the walk goes up to the replies. Returns the node of the last move, null if
     * any move is missing, or the root itself when the list is empty.
     */
    BookMove getBookMoveAt(BookMove thisBook, ArrayList<String> thisMoves){
        for (int i = 0; i < thisMoves.size(); i++) {
            while (thisBook.move.equals(thisMoves.get(i)) == false){
                thisBook = thisBook.right;
                if (thisBook ==  null)
                return null;
            }

            if (i < thisMoves.size()-1 ) {
                thisBook = thisBook.up;
                if (thisBook ==  null)
                    return null;
            }
        }
        return thisBook;
    }


    /**
     * Chooses an opening move for the engine from the tree for the current variant and player
     * colour. It finds the node of the last played move, gathers its replies with their counts,
     * flattens the counts after three plies and picks at random weighted by count; Crazyhouse
     * picks uniformly and uses no book after four plies. Returns an empty string when the position
     * is not in the book.
     */
    String getABookMove() {
        BookMove bookMove = null;



        // Chess and Crazyhouse share one tree; other variants use the tree whose name carries the
        // opposite of the player's colour, read with reverseMoveList when the player is Black.
        if (self.ratingType.equals("Chess") || self.ratingType.equals("Crazyhouse")) {
            if (playerColor.equals("White")) {
                bookMove = getBookMoveAt(self.chessBook,self.moveList);
            } else {
                bookMove = getBookMoveAt(self.chessBook,self.reverseMoveList);
            }
        } else if (self.ratingType.equals("Loser's")) {
            if (playerColor.equals("White")) {
                bookMove = getBookMoveAt(self.loserblack,self.moveList);
            } else {
                bookMove = getBookMoveAt(self.losersWhite,self.reverseMoveList);
            }
        }  else if (self.ratingType.equals("Three Checks")) {
            if (playerColor.equals("White")) {
                bookMove = getBookMoveAt(self.threeBlack,self.moveList);
            } else {
                bookMove = getBookMoveAt(self.threeWhite,self.reverseMoveList);
            }
        }   else if (self.ratingType.equals("Atomic")) {

            if (playerColor.equals("White")) {

                bookMove = getBookMoveAt(self.atomicBookBlack,self.moveList);
            } else {

                bookMove = getBookMoveAt(self.atomicBookWhite,self.reverseMoveList);
            }
        } else if (self.ratingType.equals("Giveaway")) {
            if (playerColor.equals("White")) {

                bookMove = getBookMoveAt(self.suicideBlack,self.moveList);
            } else {
                bookMove = getBookMoveAt(self.suicideWhite,self.reverseMoveList);
            }
        }


        if (bookMove ==  null)
        {
            return "";
        }

        // A known line with no stored reply ends the book.
        if ( bookMove.up ==  null && moveList.size() > 0) {
            return "";
        }
        // With moves played the candidates are the replies; with none, the first-move list itself.
        if (moveList.size() != 0) {
            bookMove = bookMove.up;
        }

        //have a book move
        ArrayList<String> moves = new ArrayList<String>();
        ArrayList<Integer> occur = new ArrayList<Integer>();
        int tot = 0;
        // Collects each candidate and its count; tot is their sum.
        while (bookMove != null) {
            BookMove newBook = new BookMove();
            newBook.move = bookMove.move;
            newBook.count = bookMove.count;
            moves.add(newBook.move);
            tot = tot + newBook.count;
            occur.add(new Integer(newBook.count));
            bookMove = bookMove.right;
        }

        // Once more than three plies are played each count is capped at the integer average:
        // counts 10, 2, 3 have average 5 and become 5, 2, 3 with total 10.
        if (moveList.size() > 3) {
            int ave = tot / occur.size();
            tot = 0;
            for (int i = 0; i < occur.size(); i++) {
                if (occur.get(i)> ave) {
                    occur.set(i,ave); //change to ave
                }
                tot = tot + occur.get(i);// now add to total
            }
        }

        Random rand = new Random();

        // Crazyhouse ignores counts and returns nothing once more than four plies are played.
        if (ratingType.equals("Crazyhouse")) {
            if (moveList.size() > 4) {
                return "";
            } else if (moves.size() ==  1){
                return moves.get(0);
            } else {
                return moves.get(rand.nextInt(moves.size()));
            }
        } else {
            if (moves.size() ==  1){
                return moves.get(0);
            } else {
                //pick weighted by occurrence count
                int picked = rand.nextInt(tot);
                // Cumulative pick: with counts 5, 2, 3 a draw of 0-4 chooses the first move, 5-6
                // the second and 7-9 the third.
                int totalInt = 0;
                for (int i = 0; i < moves.size(); i++) {
                    totalInt = totalInt + occur.get(i);
                    if (picked < totalInt) {
                        return moves.get(i);
                    }
                }
            }


        }

        // Reached only if the loop finds nothing; returns the last candidate.
        return moves.get( moves.size() - 1);
    }


    /**
     * Rotates a four-character move by 180 degrees, so e2e4 becomes d7d5; other lengths come back
     * unchanged.
     */
    String flipWhiteBookMoveToBlack(String whiteBookMove) {
        if (whiteBookMove.length() != 4) {
            return whiteBookMove;
        }

        //translate to computer ints
        String fromSquare = whiteBookMove.substring(0, 2);
        String toSquare = whiteBookMove.substring(2);

        int fromSquareInt = getSquareFromMove(fromSquare);
        int toSquareInt =  getSquareFromMove(toSquare);

        String newFrom = getAlgabraicFromSquare(fromSquareInt);
        String newTo = getAlgabraicFromSquare(toSquareInt);

        return newFrom + newTo;
    }

    //square name on the flipped board
    String getAlgabraicFromSquare(int square) {
        // Names square 63 - square in the usual orientation: the column is mirrored and row 0 is
        // rank 1, so 52 gives d7.
        int row = square / 8;
        int column = 7 - (square % 8);

        String moveToPost = "";
        if (column == 0) moveToPost = "a";
        else if (column == 1) moveToPost = "b";
        else if (column == 2) moveToPost = "c";
        else if (column == 3) moveToPost = "d";
        else if (column == 4) moveToPost = "e";
        else if (column == 5) moveToPost = "f";
        else if (column == 6) moveToPost = "g";
        else if (column == 7) moveToPost = "h";

        if (row == 0) {
            moveToPost += "1";
        } else if (row == 1) {
            moveToPost += "2";
        } else if (row == 2) {
            moveToPost += "3";
        } else if (row == 3) {
            moveToPost += "4";
        } else if (row == 4) {
            moveToPost += "5";
        } else if (row == 5) {
            moveToPost += "6";
        } else if (row == 6) {
            moveToPost += "7";
        } else if (row == 7) {
            moveToPost += "8";
        }

        return moveToPost;


    }

    /**
     * Checks a four-character book move against a fresh fetchMoves list, after rotating it onto
     * the flipped board for a Black player. genMovesFrom and genMovesTo are regenerated as a side
     * effect.
     */
    boolean verifyBookMoveIsLegal(String bookMove){
        if (bookMove.length() != 4) {
            return false;
        }

        if (playerColor.equals("Black")) {
            //translate coordinates
            String fromSquare = bookMove.substring(0, 2);
            String toSquare = bookMove.substring(2);

            int fromSquareInt = getSquareFromMove(fromSquare);
            int toSquareInt =  getSquareFromMove(toSquare);

            String newFrom = getAlgabraicFromSquare(fromSquareInt);
            String newTo = getAlgabraicFromSquare(toSquareInt);

            bookMove = newFrom + newTo;
        }

        //translate to computer ints
        String fromSquare = bookMove.substring(0, 2);
        String toSquare = bookMove.substring(2);

        int fromSquareInt = getSquareFromMove(fromSquare);
        int toSquareInt =  getSquareFromMove(toSquare);

        // Regenerates the list for the current position, replacing whatever genMovesFrom and
        // genMovesTo held.
        fetchMoves();
        for (int i = 1; i <= self.genMovesTop; i++) {
            if (fromSquareInt == self.genMovesFrom[i] && toSquareInt == self.genMovesTo[i]) {
                return true;
            }
        }
        return false;
    }


    /**
     * Maps White codes 1-5 to slots 0-4 and Black codes 7-11 to 5-9, so a Black rook, 10, gives 8.
     */
    int getHoldingNumber(int piece){
        if (piece < 6){
            return piece-1;
        } else {
            return piece-2;
        }
    }

}
