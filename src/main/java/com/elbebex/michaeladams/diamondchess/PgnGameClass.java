/*
 * Models one chess game as a 64-square int board plus a record of moves, and reads the game's PGN
 * tag lines. At the start, indices 0 to 15 hold codes 7 to 12 and indices 48 to 63 hold codes 1 to
 * 6, with 0 for an empty square. initializeBoard sets that position. Each makeCoordinateMove then
 * records the move in the from/to arrays, updates the fifty-move counter and castle squares, and
 * hands the board change to makeAPhysicalMove. setRights and checkReachability keep a separate set
 * of castling and en-passant flags for a board passed in, and the tag getters pull quoted values
 * out of tags with stripTag.
 */
package com.elbebex.michaeladams.diamondchess;

import java.util.ArrayList;

public class PgnGameClass {

    /**
     * The move code treats 1 and 7 as each side's pawns, 4 and 10 as rooks and 6 and 12 as kings.
     */
    int[] board = new int[64];
    int fiftyMoveCounter;
    /**
     * Holds square numbers that are compared with a moving piece's from-square; a field set to -1
     * no longer matches any square.
     */
    pgnCastleStruct castleRights = new pgnCastleStruct();
    /**
     * from, to and promotion are parallel arrays indexed by move number and sized to maxmoves;
     * promotion is only read here, and an entry of 0 means no promotion piece was chosen.
     */
    int[] from = new int[800];
    int[] to = new int[800];
    int[] promotion = new int[800];
    ArrayList<String> tags = new ArrayList<String>();
    ArrayList<String> movesList = new ArrayList<String>();
    PgnGameClass self = this;
    pgnHashRights rights = new pgnHashRights();
    int maxmoves = 800;

    String moves = "";
    int moveTop = 0;
    boolean parsed = false;


    PgnGameClass(){

    }


    void initializeBoard(){

        for(int count = 0; count < 64; count++){
            if(count == 0)
                self.board[count] = 10;
            else if(count == 1)
                self.board[count] = 8;
            else if(count == 2)
                self.board[count] = 9;
            else if(count == 3)
                self.board[count] = 11;
            else if(count == 4)
                self.board[count] = 12;
            else if(count == 5)
                self.board[count] = 9;
            else if(count == 6)
                self.board[count] = 8;
            else if(count == 7)
                self.board[count] = 10;
            else if(count == 56)
                self.board[count] = 4;
            else if(count == 57)
                self.board[count] = 2;
            else if(count == 58)
                self.board[count] = 3;
            else if(count == 59)
                self.board[count] = 5;
            else if(count == 60)
                self.board[count] = 6;
            else if(count == 61)
                self.board[count] = 3;
            else if(count == 62)
                self.board[count] = 2;
            else if(count == 63)
                self.board[count] = 4;
            else if(count > 7 && count < 16)
                self.board[count] = 7;
            else if(count > 47 && count < 56)
                self.board[count] = 1;
            else
                self.board[count] = 0;
        }
        // A fresh board starts the counter at zero; moveTop and the castle squares are left as
        // they are.
        self.fiftyMoveCounter = 0;
    }


    void addToLine(int fromSquare, int toSquare){

        // Only 799 of the 800 slots are used; once moveTop reaches 799, further moves are not
        // recorded, though makeCoordinateMove still plays them on the board.
        if(self.moveTop < self.maxmoves - 1){
            self.from[self.moveTop] = fromSquare;
            self.to[self.moveTop++] = toSquare;
        }
    }


    // apply a single move to the board model
    boolean makeCoordinateMove(int fromSquare, int toSquare){

        // The side to move comes from moveTop's parity: an even count promotes to 5, an odd count
        // to 11. A stored promotion choice replaces that only if it fits the mover's range, 2 to 4
        // or 8 to 10; moveTop 3 with promotion[3] = 9 promotes to 9. This has to be read before
        // addToLine increments moveTop.
        int promoted = 0;
        if(self.moveTop % 2 == 1)
            promoted = 11;
        else
            promoted = 5;
        if(self.promotion[self.moveTop] > 0){
            if(promoted == 5 && self.promotion[self.moveTop] > 1 && self.promotion[self.moveTop] < 5)
                promoted = self.promotion[self.moveTop];
            if(promoted == 11 && self.promotion[self.moveTop] > 7 && self.promotion[self.moveTop] < 11)
                promoted = self.promotion[self.moveTop];
        }

        addToLine(fromSquare, toSquare);

        // Drops from -7 or -1 reset the fifty-move counter. Other drops and non-pawn moves
        // increment it unless toSquare holds a piece (a value above 0), which counts as a capture
        // and resets it.
        if(fromSquare == -7 || fromSquare == -1){
            self.fiftyMoveCounter = 0;
        }
        else{
            if(fromSquare >= 0){
                if(self.board[fromSquare] == 1 || self.board[fromSquare] == 7){
                    self.fiftyMoveCounter = 0;
                }
                else{
                    if(self.board[toSquare] <= 0){
                        self.fiftyMoveCounter++;
                    }
                    else{
                        self.fiftyMoveCounter = 0;
                    }
                }

            }
            else{
                if(self.board[toSquare] <= 0){
                    self.fiftyMoveCounter++;
                }
                else{
                    self.fiftyMoveCounter = 0;
                }

            }
        }
        // Castle squares are updated before makeAPhysicalMove because afterwards board[fromSquare]
        // is 0 and the moving piece can no longer be identified. A king move clears its side's
        // rook and king squares; a rook move clears only the square it leaves.
        if(fromSquare >= 0 && self.board[fromSquare] == 6){
            self.castleRights.r1w = self.castleRights.r2w = self.castleRights.k1w = -1;
        }
        if(fromSquare >= 0 && self.board[fromSquare] == 4 && fromSquare == self.castleRights.r1w)
            self.castleRights.r1w = -1;
        else if(fromSquare >= 0 && self.board[fromSquare] == 4 && fromSquare == self.castleRights.r2w)
            self.castleRights.r2w = -1;
        if(fromSquare >= 0 && self.board[fromSquare] == 12){
            self.castleRights.r1b = self.castleRights.r2b = self.castleRights.k1b = -1;
        }
        if(fromSquare >= 0 && self.board[fromSquare] == 10 && fromSquare == self.castleRights.r1b)
            self.castleRights.r1b = -1;
        else if(fromSquare >= 0 && self.board[fromSquare] == 10 && fromSquare == self.castleRights.r2b)
            self.castleRights.r2b = -1;

        // promoted is passed for every move, but makeAPhysicalMove uses it only when a pawn
        // reaches the far row.
        makeAPhysicalMove(self.board, fromSquare, toSquare, promoted);

        return true;
    }


    /**
     * Returns 1 when an opposing pawn stands beside toSpot on the same row, else 0. The mover's
     * code is read from origin, so the board must still hold the pawn there. Column 7 checks only
     * its left neighbour and column 0 only its right, so no check wraps to another row. Example:
     * code 1 moving 52 to 36 looks for 7 on 35 and 37.
     */
    int checkReachability(int[] boardModel, int origin, int toSpot){

        int opponentPawn = 1;
        if(boardModel[origin] == 1)
            opponentPawn = 7;

        if(toSpot % 8 == 7){
            if(boardModel[toSpot - 1] == opponentPawn)
                return 1;
        }
        else if(toSpot % 8 == 0){
            if(boardModel[toSpot + 1] ==  opponentPawn)
                return 1;
        }
        else{
            if(boardModel[toSpot - 1] == opponentPawn)
                return 1;
            if(boardModel[toSpot + 1] == opponentPawn)
                return 1;
        }
        return 0;
    }


    // update rights based on move (fromSquare -> toSquare)
    void setRights(int[] boardModel, int fromSquare, int toSquare){

        // enpassent - could be captured next move
        self.rights.enpas = 0;
        // This reads the piece at fromSquare, so it has to run before the move is applied. enpas
        // is set only for a two-square step from a pawn's starting row, such as 52 to 36, and is
        // then kept only if checkReachability finds an opposing pawn beside the target.
        if(boardModel[fromSquare] == 7 && fromSquare < 16 && fromSquare > 7 && toSquare - fromSquare == 16)
            self.rights.enpas = 1;
        if(boardModel[fromSquare] == 1 && fromSquare < 56 && fromSquare > 47 && fromSquare - toSquare == 16)
            self.rights.enpas = 1;
        if(self.rights.enpas == 1)
            self.rights.enpas = checkReachability(boardModel, fromSquare, toSquare);

        // W Castle rights
        if(boardModel[fromSquare] == 6 || boardModel[fromSquare] == 4){
            // A king move clears both of its side's flags, while a rook move clears only the flag
            // for the corner it leaves: 63 or 56 here, 7 or 0 below.
            if(boardModel[fromSquare] == 6){
                self.rights.wq = self.rights.wk = 0;
            }
            else if(fromSquare == 63 && boardModel[fromSquare] == 4){
                self.rights.wk = 0;
            }
            else if(fromSquare == 56 && boardModel[fromSquare] == 4){
                self.rights.wq = 0;
            }
        }

        // B Castle rights
        if(boardModel[fromSquare] == 12 || boardModel[fromSquare] == 10){
            if(boardModel[fromSquare] == 12){
                self.rights.bq = self.rights.bk = 0;
            }
            else if(fromSquare == 7 && boardModel[fromSquare] == 10){
                self.rights.bk = 0;
            }
            else if(fromSquare == 0 && boardModel[fromSquare] == 10){
                self.rights.bq = 0;
            }
        }
    }


    /**
     * Edits boardModel in place without checking legality. The target piece is saved first so the
     * en-passant test at the end can tell a diagonal pawn move onto an empty square from a
     * capture.
     */
    void makeAPhysicalMove(int[] boardModel, int fromSquare, int toSquare, int promoted){

        int toPiece = boardModel[toSquare];
        // A drop (a negative from-square, -1 or -7 for a pawn) puts the piece -fromSquare on
        // toSquare, as in OpeningsGameState2.
        if(fromSquare < 0){
            boardModel[toSquare] = -fromSquare;
            return;
        }
        boardModel[toSquare] = boardModel[fromSquare];
        boardModel[fromSquare] = 0;

        // A king moving exactly two squares is castling, and its rook jumps over it: 60 to 62
        // empties 63 and puts 4 on 61, while 60 to 58 empties 56 and puts 4 on 59. The rook
        // corners are fixed here, not read from castleRights.
        if(boardModel[toSquare] == 6){
            if(toSquare - fromSquare == 2 || fromSquare - toSquare == 2){
                if(toSquare - fromSquare == 2){
                    boardModel[63] = 0;
                    boardModel[toSquare - 1] = 4;
                }
                else{
                    boardModel[56] = 0;
                    boardModel[toSquare + 1] = 4;
                }
            }
        }

        if(boardModel[toSquare] == 12){
            if(toSquare - fromSquare == 2 || fromSquare - toSquare == 2){
                if(toSquare - fromSquare == 2){
                    boardModel[7] = 0;
                    boardModel[toSquare - 1] = 10;
                }
                else{
                    boardModel[0] = 0;
                    boardModel[toSquare + 1] = 10;
                }
            }
        }

        // A code 1 pawn reaching indices 0 to 7 becomes promoted if that is 2 to 5, otherwise 5; a
        // code 7 pawn reaching 56 to 63 likewise becomes promoted if that is 8 to 11, otherwise
        // 11.
        if(boardModel[toSquare] == 1 && toSquare < 8){
            if(promoted != 0 && promoted <= 5 && promoted >= 2)
                boardModel[toSquare] = promoted;
            else
                boardModel[toSquare] = 5;
        }

        if(boardModel[toSquare] == 7 && toSquare >= 56){
            if(promoted != 0 && promoted <= 11 && promoted >= 8)
                boardModel[toSquare] = promoted;
            else
                boardModel[toSquare] = 11;
        }

        // check for regular en-passent captures
        if(toSquare - fromSquare == 7 && boardModel[toSquare] == 1 && toPiece == 0)
            boardModel[toSquare - 8] = 0;
        // A pawn moving diagonally (7 or 9 squares) onto an empty square has captured en passant,
        // so the square 8 back toward its start is cleared; a code 1 pawn going from 28 to 19
        // empties 27. A promoted pawn no longer carries a pawn code, so these tests skip it.
        if(toSquare - fromSquare == 9 && boardModel[toSquare] == 1 && toPiece == 0)
            boardModel[toSquare - 8] = 0;
        if(fromSquare - toSquare == 7 && boardModel[toSquare] == 1 && toPiece == 0)
            boardModel[toSquare + 8] = 0;
        if(fromSquare - toSquare == 9 && boardModel[toSquare] == 1 && toPiece == 0)
            boardModel[toSquare + 8] = 0;
        if(toSquare - fromSquare == 7 && boardModel[toSquare] == 7 && toPiece == 0)
            boardModel[toSquare - 8] = 0;
        if(toSquare - fromSquare == 9 && boardModel[toSquare] == 7 && toPiece == 0)
            boardModel[toSquare - 8] = 0;
        if(fromSquare - toSquare == 7 && boardModel[toSquare] == 7 && toPiece == 0)
            boardModel[toSquare + 8] = 0;
        if(fromSquare - toSquare == 9 && boardModel[toSquare] == 7 && toPiece == 0)
            boardModel[toSquare + 8] = 0;
    }



    /**
     * Returns the text between the first two double quotes, so [ECO "B20"] gives B20. flag is 0
     * before the opening quote, 1 inside and 2 after it; a tag with no quote gives an empty
     * string, and one with no closing quote gives the rest of the line.
     */
    String stripTag(String tag){

        String value = "";
        int flag = 0;
        for(int count = 0; count < tag.length(); count++){
            if(flag == 1 && tag.charAt(count) == '\"'){
                flag = 2;
            }
            if(flag == 1)
                value = value + tag.charAt(count);
            if(flag == 0 && tag.charAt(count) == '\"')
                flag = 1;
        }
        return value;
    }


    int getFrom(int place){

        // -1 marks a place at or beyond moveTop, one past the last recorded move.
        if(place < self.moveTop)
            return self.from[place];
        return -1;
    }


    int getTo(int place){

        if(place < self.moveTop)
            return self.to[place];
        return -1;
    }


    String getMove(int place){

        // Bounded by moveTop like getFrom, although the string comes from movesList, a separate
        // list; past the end it returns an empty string.
        if(place < self.moveTop)
            return self.movesList.get(place);
        return "";
    }


    // 1 = white wins, 0 = draw, -1 = black wins, 100 = no result
    int getResult(){

        String value = "";
        // The values of every Result tag are joined, so two such tags match none of the three
        // results and give 100, as does a missing tag or a value like *.
        for(int count = 0; count < self.tags.size(); count++){
            String toCheck = self.tags.get(count);
            if(toCheck.startsWith("[Result "))
                value = value + stripTag(toCheck);
        }
        if(value.equals("1-0"))
            return 1;
        if(value.equals("1/2-1/2"))
            return 0;
        if(value.equals("0-1"))
            return -1;
        return 100;
    }


    String getEco(){

        String value = "";
        // Joins the quoted values of all ECO tags; the space in the prefix keeps longer tag names
        // from matching, and no tag gives an empty string.
        for(int count = 0; count < self.tags.size(); count++){
            String toCheck = self.tags.get(count);
            if(toCheck.startsWith("[ECO "))
                value = value + stripTag(toCheck);
        }
        return value;
    }


    String getOpening(){

        String value = "";
        // Same scan as getEco, for the Opening tag.
        for(int count = 0; count < self.tags.size(); count++){
            String toCheck = self.tags.get(count);
            if(toCheck.startsWith("[Opening "))
                value = value + stripTag(toCheck);
        }
        return value;
    }


    String getVariation(){

        String value = "";
        // Same scan as getEco, for the Variation tag.
        for(int count = 0; count < self.tags.size(); count++){
            String toCheck = self.tags.get(count);
            if(toCheck.startsWith("[Variation "))
                value = value + stripTag(toCheck);
        }
        return value;
    }



    /**
     * Flags written by setRights: each castling flag is cleared to 0 when its king or rook moves,
     * and enpas is 1 only after a double pawn step that an adjacent pawn could capture.
     */
    class pgnHashRights{

        int wk;
        int wq;
        int bk;
        int bq;
        int enpas;
    }


    /**
     * Square numbers of each side's rooks and king, checked by makeCoordinateMove; -1 means that
     * piece has moved.
     */
    class pgnCastleStruct{

        int r2w;
        int r1w;
        int k1w;
        int r2b;
        int r1b;
        int k1b;
    }



}
