/*
 * Holds one PGN game: header tags, per-ply moves as from/to squares, and a 64-square board that
 * replays them. Squares run from 0 (a8, black's back rank) to 63 (h1); pieces are 1-6 for white
 * pawn, knight, bishop, rook, queen, king, 7-12 for black's, 0 empty. Replay starts with
 * initializeBoard, after setFenBoard for Chess960, then calls makeCoordinateMove per ply, which
 * records the move, updates the fifty-move counter and castling squares, and has makeAPhysicalMove
 * apply castling, promotion, en passant, drops and Atomic explosions. The tag getters pull quoted
 * values from header lines.
 */
package com.elbebex.michaeladams.diamondchess;

import java.util.ArrayList;

public class PulsarPgnGameClass {

    /**
     * Squares of the castling rooks and king; each is set to -1 once that piece moves.
     */
    pgnCastleStruct castleRights;
    /**
     * Castling flags for each wing and an en passant flag; setRights clears the castling ones and
     * recomputes enpas from the last move.
     */
    pgnHashRights rights;
    int[] board;
    /**
     * Starting position decoded from the FEN tag; it starts all zero until setFenBoard runs.
     */
    int[] fenBoard;
    /**
     * The from, to and fischerYes arrays are parallel per-ply records indexed by move number; a
     * negative from marks a drop of piece code -from.
     */
    int[] from;
    int[] to;
    /**
     * Requested promotion piece per ply, read at the current moveTop; 0 leaves the default queen.
     */
    int[] promotion;
    int[] fischerYes;
    /**
     * Plies since the last pawn move, pawn drop or capture.
     */
    int fiftyMoveCounter;
    ArrayList<String> tags;
    ArrayList<String> movesList;
    /**
     * Points to this object; the methods reach every field through it.
     */
    PulsarPgnGameClass self;
    /**
     * Capacity of the per-ply arrays; addToLine keeps at most maxmoves-1, i.e. 799, entries.
     */
    int maxmoves;
    String moves;
    /**
     * Count of recorded plies and index of the next one; its parity gives the side to move, even
     * for white.
     */
    int moveTop;
    String variant;
    boolean parsed;

    class pgnHashRights {
        int wq;
        int wk;
        int bq;
        int bk;
        int enpas;
    }

    class pgnCastleStruct {
        int r1w;
        int r2w;
        int k1w;
        int r1b;
        int r2b;
        int k1b;
    }

    PulsarPgnGameClass(){
        self = this;
        maxmoves = 800;
        moves = "";
        castleRights = new pgnCastleStruct();
        rights = new pgnHashRights();
        board = new int[64];
        fenBoard = new int[64];
        from = new int[maxmoves];
        to = new int[maxmoves];
        fischerYes = new int[maxmoves];
        promotion = new int[maxmoves];
        tags = new ArrayList<String>();
        movesList = new ArrayList<String>();
        fiftyMoveCounter = 0;
        moveTop = 0;
        variant = "Chess";
        parsed = false;
    }

    /**
     * Resets the board and the fifty-move counter; moveTop and the castling data are left
     * unchanged.
     */
    void initializeBoard(){
        for (int i = 0; i<64; i++) {
            // Chess960 copies fenBoard, so setFenBoard must run first or the board comes out
            // empty.
            if (variant.equals("Chess960")) {
                self.board[i] = self.fenBoard[i];
            } else {
                // Standard layout: black on squares 0-15 and white on 48-63, e.g. square 4 gets
                // the black king 12 and square 60 the white king 6.
                if (i == 0)
                    self.board[i] = 10;
                else if (i == 1)
                    self.board[i] = 8;
                else if (i == 2)
                    self.board[i] = 9;
                else if (i == 3)
                    self.board[i] = 11;
                else if (i == 4)
                    self.board[i] = 12;
                else if (i == 5)
                    self.board[i] = 9;
                else if (i == 6)
                    self.board[i] = 8;
                else if (i == 7)
                    self.board[i] = 10;
                else if (i == 56)
                    self.board[i] = 4;
                else if (i == 57)
                    self.board[i] = 2;
                else if (i == 58)
                    self.board[i] = 3;
                else if (i == 59)
                    self.board[i] = 5;
                else if (i == 60)
                    self.board[i] = 6;
                else if (i == 61)
                    self.board[i] = 3;
                else if (i == 62)
                    self.board[i] = 2;
                else if (i == 63)
                    self.board[i] = 4;
                else if (i > 7 && i < 16)
                    self.board[i] = 7;
                else if (i > 47 && i < 56)
                    self.board[i] = 1;
                else
                    self.board[i] = 0;
            }
        }
        self.fiftyMoveCounter = 0;
    }

    /**
     * Writes at moveTop only while moveTop < maxmoves-1; past that the ply is not recorded and
     * moveTop stays, while makeCoordinateMove still plays it on the board.
     */
    void addToLine(int from_, int to_, int fischer){
        if (self.moveTop<self.maxmoves-1) {
            self.from[self.moveTop] = from_;
            self.to[self.moveTop] = to_;
            self.fischerYes[self.moveTop] = fischer;
            self.moveTop++;
        }
    }

    /**
     * Plays one ply on board and records it; it returns true in every case.
     */
    boolean makeCoordinateMove(int from,int to) {
        int correctColor;
        // Default promotion piece is the mover's queen: 11 on odd plies (black) and 5 on even ones
        // (white).
        if (self.moveTop % 2 == 1) correctColor = 11;
        else correctColor = 5;
        // Read before addToLine increments moveTop. A requested knight, bishop or rook (2-4 for
        // white, 8-10 for black) replaces the queen; e.g. white with promote 2 gets a knight,
        // while white with promote 9 keeps the queen.
        int promote = self.promotion[self.moveTop];
        if (promote>0) {
            if (correctColor == 5 && promote>1 && promote<5)correctColor = promote;
            if (correctColor == 11 && promote>7 && promote<11)correctColor = promote;
        }
        addToLine(from, to,0);
        // Judged on the board before the move: pawn drops (-1, -7), pawn moves and captures reset
        // the count, and any other move or drop onto an empty square adds one, e.g. a knight drop
        // from -2 onto an empty square.
        if (from != -7 && from != -1) {
            if (from>=0 && (self.board[from] == 1 || self.board[from] == 7))
                self.fiftyMoveCounter = 0;
            else
                if (self.board[to] <=0) self.fiftyMoveCounter++;
                else self.fiftyMoveCounter = 0;
        }
        else {
            self.fiftyMoveCounter = 0;
        }
        // Castling squares are checked while the piece is still on from: a king move clears all
        // three entries of its color, and a rook leaving a recorded rook square clears only that
        // rook.
        if (from >= 0) {
            if (self.board[from] == 6) {
                self.castleRights.k1w = -1;
                self.castleRights.r1w = -1;
                self.castleRights.r2w = -1;
            }
            if (self.board[from] == 4 && from == self.castleRights.r1w)
                self.castleRights.r1w = -1;
            else if (self.board[from] == 4 && from == self.castleRights.r2w)
                self.castleRights.r2w = -1;
            if (self.board[from] == 12) {
                self.castleRights.k1b = -1;
                self.castleRights.r1b = -1;
                self.castleRights.r2b = -1;
            }
            if (self.board[from] == 10 && from == self.castleRights.r1b)
                self.castleRights.r1b = -1;
            else if (self.board[from] == 10 && from == self.castleRights.r2b)
                self.castleRights.r2b = -1;
        }
        // correctColor now holds the promotion piece that makeAPhysicalMove uses if a pawn reaches
        // the last row.
        makeAPhysicalMove(self.board, from, to, correctColor);
        return true;
    }
    /**
     * Returns 1 when a pawn of the other color stands beside to on the same row, so the double
     * step can be taken en passant; m must still show the mover on from.
     */
    int checkReachability( int[] m, int from, int to){
        int enemyPawn;
        if (m[from] == 1) enemyPawn = 7;
        else enemyPawn = 1;
        // Edge columns check one neighbor only, so to-1 or to+1 does not wrap onto the adjacent
        // row.
        if (to %8 ==7) {        //last column
            if (m[to-1] == enemyPawn ) return 1;
        }
        else if (to %8 ==0) {   //first column
            if (m[to+1] == enemyPawn ) return 1;
        }
        else {                  //middle
            if (m[to-1] == enemyPawn ) return 1;
            if (m[to+1] == enemyPawn ) return 1;
        }
        return 0;
    }
    /**
     * Reads the mover from m[from], so it must be called before the move is applied to m.
     */
    void setRights(int[] m, int from, int to) {
        self.rights.enpas = 0;
        // A black pawn on its start row (8-15) moving down 16, e.g. 12 to 28, or a white pawn on
        // 48-55 moving up 16, marks a possible en passant.
        if (m[from] == 7 && from < 16 && from> 7) {
            if (to-from == 16) {
                self.rights.enpas = 1;
            }
        }
        if (m[from] == 1 && from < 56 && from> 47) {
            if (from-to == 16)        self.rights.enpas = 1;
        }
        if (self.rights.enpas==1)  { //if not,no need to check
            self.rights.enpas = checkReachability(m,from,to);
        }
        // A king clears both flags of its color; a rook clears only the wing of the corner it
        // leaves (63 or 7 kingside, 56 or 0 queenside).
        int f = m[from];
        if (f == 6 || f== 4) {
            if (f == 6) {  self.rights.wq = 0; self.rights.wk = 0;}
            else if (from == 63 && f== 4) { self.rights.wk = 0;}
            else if (from == 56 && f== 4) { self.rights.wq = 0;}
        }
        f = m[from];
        if (f == 12 || f== 10) {
            if (f == 12) {  self.rights.bq = 0; self.rights.bk = 0;}
            else if (from == 7 && f== 10) { self.rights.bk = 0;}
            else if (from == 0 && f== 10) { self.rights.bq = 0;}
        }
    }

    /**
     * Atomic explosion around to: each neighbor that is not a pawn is emptied, then to itself is
     * emptied, which removes the capturing piece too.
     */
    void makeAtomicCapture(int to, int[] m){
        int test;
        test = to+8;
        if (test<64){
            if (m[test] != 7 && m[test] != 1) m[test] = 0;
        }
        // Diagonal and sideways steps are skipped at the board edges so they do not reach the far
        // side of another row; e.g. for to = 0 only squares 1, 8 and 9 are tested.
        test = to+7;
        if (test<64){
            if (to%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        test = to+9;
        if (test<64){
            if ((to+1)%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        test = to-8;
        if (test>=0){
            if (m[test] != 7 && m[test] != 1) m[test] = 0;
        }
        test = to-7;
        if (test >=0){
            if ((to+1)%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        test = to-9;
        if (test >=0){
            if (to%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        test = to+1;
        if (test < 64){
            if (test%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        test = to-1;
        if (test >=0){
            if (to%8==0){
                // wraps around the board edge
            }
            else{
                if (m[test] != 7 && m[test] != 1) m[test] = 0;
            }
        }
        m[to] = 0;
    }

    //core move function without data structures
    void makeAPhysicalMove(int[] m, int from, int to, int c) {
        // The piece on to is noted before the move overwrites it; a nonzero value triggers the
        // Atomic explosion, and zero allows the en passant checks.
        int capture = m[to];

        // Drop: piece code -from is placed on to; -6 and -12 have no branch, so such a drop leaves
        // m unchanged.
        if (from < 0){
            if (from == -1) m[to] = 1;
            else if (from == -2) m[to] = 2;
            else if (from == -3) m[to] = 3;
            else if (from == -4) m[to] = 4;
            else if (from == -5) m[to] = 5;
            else if (from == -7) m[to] = 7;
            else if (from == -8) m[to] = 8;
            else if (from == -9) m[to] = 9;
            else if (from == -10) m[to] = 10;
            else if (from == -11) m[to] = 11;
        }
        else {
            m[to] = m[from];
            m[from] = 0;
            // Only a capture explodes.
            if (self.variant.equals("Atomic") && capture > 0) {
                // After the explosion m[to] is 0, so the castling, promotion and en passant checks
                // below do nothing for this move.
                makeAtomicCapture(to, m);
            }
            if (from >= 0) {
                if (m[to] == 6) {
                    // A king moving two squares castles with the rook taken from a fixed corner:
                    // 60 to 62 moves the rook from 63 to 61, and 60 to 58 moves it from 56 to 59.
                    if (to - from == 2 || from - to == 2) {
                        if (to - from == 2) {
                            m[63] = 0;
                            m[to - 1] = 4;
                        } else {
                            m[56] = 0;
                            m[to + 1] = 4;
                        }
                    }
                }
                if (m[to] == 12) {
                    if (to - from == 2 || from - to == 2) {
                        if (to - from == 2) {
                            m[7] = 0;
                            m[to - 1] = 10;
                        } else {
                            m[0] = 0;
                            m[to + 1] = 10;
                        }
                    }
                }
                // A pawn reaching row 0 (white) or 56-63 (black) becomes c when c is in that
                // color's range 2-5 or 8-11, otherwise a queen.
                if (m[to] == 1 && to < 8) {
                    if (c != 0 && c <= 5 && c >= 2) m[to] = c;
                    else m[to] = 5;
                }
                if (m[to] == 7 && to >= 56) {
                    if (c != 0 && c <= 11 && c >= 8) m[to] = c;
                    else m[to] = 11;
                }
                // A diagonal pawn step onto an empty square is treated as en passant, and the pawn
                // one row back from to is removed; e.g. white 28 to 19 removes 27. In Atomic the
                // explosion is centered on that removed pawn.
                if (to - from == 7 && m[to] == 1 && capture == 0) {
                    m[to - 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to - 8, m);
                    }
                }
                if (to - from == 9 && m[to] == 1 && capture == 0) {
                    m[to - 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to - 8, m);
                    }
                }
                if (from - to == 7 && m[to] == 1 && capture == 0) {
                    m[to + 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to + 8, m);
                    }
                }
                if (from - to == 9 && m[to] == 1 && capture == 0) {
                    m[to + 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to + 8, m);
                    }
                }
                if (to - from == 7 && m[to] == 7 && capture == 0) {
                    m[to - 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to - 8, m);
                    }
                }
                if (to - from == 9 && m[to] == 7 && capture == 0) {
                    m[to - 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to - 8, m);
                    }
                }
                if (from - to == 7 && m[to] == 7 && capture == 0) {
                    m[to + 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to + 8, m);
                    }
                }
                if (from - to == 9 && m[to] == 7 && capture == 0) {
                    m[to + 8] = 0;
                    if (self.variant.equals("Atomic")) {
                        makeAtomicCapture(to + 8, m);
                    }
                }
            }
        }
    }

    /**
     * Returns the text between the first two double quotes, e.g. [Result "1-0"] gives 1-0; with no
     * closing quote it returns the rest, and with no quote at all an empty string.
     */
    String stripTag(String _tag){
        String stripped = "";
        int state = 0;
        for (int i = 0; i<_tag.length(); i++){
            // The closing quote is tested before appending and the opening quote after, so neither
            // quote is copied.
            if (state == 1 && _tag.charAt(i) =='"') state = 2;
            if (state == 1) stripped += _tag.charAt(i);
            if (state == 0 && _tag.charAt(i) =='"') state = 1;
        }
        return stripped;
    }

    /**
     * Beyond the recorded plies this returns -1; the other per-ply getters return 0 or "" there.
     */
    int getFrom(int n){
        if (n <self.moveTop) return self.from[n];
        else return -1;
    }
    int getTo(int n){
        if (n <self.moveTop) return self.to[n];
        else return -1;
    }
    int getFischerYes(int n){
        if (n <self.moveTop) return self.fischerYes[n];
        else return 0;
    }
    String getMove(int n){
        if (n <self.moveTop) return self.movesList.get(n);
        else return "";
    }

    /**
     * Joins the values of every tag starting "[Result " (case-sensitive) and maps 1-0 to 1,
     * 1/2-1/2 to 0, 0-1 to -1, and anything else, such as a missing tag or "*", to 100.
     */
    int getResult(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[Result ";
            if (tag.startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        if (rs.equals("1-0"))
            return 1;
        else if (rs.equals("1/2-1/2"))
            return 0;
        else if (rs.equals("0-1"))
            return -1;
        else
            return 100;
    }

    /**
     * Prefix match is case-sensitive here and in getOpening and getVariation; several matching
     * tags are joined.
     */
    String getEco(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[ECO ";
            if (tag.startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        return rs;
    }

    String getOpening(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[Opening ";
            if (tag.startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        return rs;
    }

    String getVariation(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[Variation ";
            if (tag.startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        return rs;
    }

    String getVariant(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[variant ";
            // The tag is lower-cased before matching, so [Variant and [VARIANT both count.
            if (tag.toLowerCase().startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        return rs;
    }

    String getFen(){
        String rs ="";
        for (int i = 0; i<self.tags.size(); i++){
            String tag = self.tags.get(i);
            String firstChunk = "[fen ";
            if (tag.toLowerCase().startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        return rs;
    }

    /**
     * Decodes the FEN placement field into fenBoard from square 0 (a8) onward; digits skip that
     * many squares, and characters other than piece letters and 1-8, such as '/', are ignored.
     */
    void setFenBoard(){
        String fen = getFen();
        int position = 0;
        for (int square = 0; square<64; square++){
            fenBoard[square] = 0;
        }
        for (int i = 0; i<fen.length(); i++){
            if (fen.charAt(i) == 'P')
                { fenBoard[position] = 1; position++; }
            else if (fen.charAt(i) == 'N')
                { fenBoard[position] = 2; position++; }
            else if (fen.charAt(i) == 'B')
                { fenBoard[position] = 3; position++; }
            else if (fen.charAt(i) == 'R')
                { fenBoard[position] = 4; position++; }
            else if (fen.charAt(i) == 'Q')
                { fenBoard[position] = 5; position++; }
            else if (fen.charAt(i) == 'K')
                { fenBoard[position] = 6; position++; }
            else if (fen.charAt(i) == 'p')
                { fenBoard[position] = 7; position++; }
            else if (fen.charAt(i) == 'n')
                { fenBoard[position] = 8; position++; }
            else if (fen.charAt(i) == 'b')
                { fenBoard[position] = 9; position++; }
            else if (fen.charAt(i) == 'r')
                { fenBoard[position] = 10; position++; }
            else if (fen.charAt(i) == 'q')
                { fenBoard[position] = 11; position++; }
            else if (fen.charAt(i) == 'k')
                { fenBoard[position] = 12; position++; }
            else if (fen.charAt(i) == '1'){position+=1;}
            else if (fen.charAt(i) == '2'){position+=2;}
            else if (fen.charAt(i) == '3'){position+=3;}
            else if (fen.charAt(i) == '4'){position+=4;}
            else if (fen.charAt(i) == '5'){position+=5;}
            else if (fen.charAt(i) == '6'){position+=6;}
            else if (fen.charAt(i) == '7'){position+=7;}
            else if (fen.charAt(i) == '8'){position+=8;}
            // Stops once all 64 squares are passed, so the later FEN fields, whose letters such as
            // 'b' or 'K' match piece codes, are never placed.
            if (position>63) break;
        }
    }

    /**
     * Same Result lookup as getResult, returning the text itself when it is one of the three
     * outcomes and "" otherwise.
     */
    String getLongResult(){
        String rs ="";
        for (int i = 0; i<tags.size(); i++){
            String tag = tags.get(i);
            String firstChunk = "[Result ";
            if (tag.startsWith(firstChunk)){
                rs += stripTag(tag);
            }
        }
        if (rs.equals("1-0") || rs.equals("1/2-1/2") || rs.equals("0-1"))
            return rs;
        else
            return "";
    }
}
