/*
 * Rewrites a space-separated list of coordinate moves such as "e2e4 e7e8q" into algebraic
 * notation, replaying each ply on a private copy of the board so later plies see the effect of
 * earlier ones. For every token getPgn reads both squares through moveToCordinates and chooses
 * pawn, king or piece notation from the code on the origin square. It uses moveGenerator and
 * isPinned to decide disambiguation, applies the move, then asks GameState through findKing
 * whether to add "+". Any exception, such as a token shorter than four characters, makes it return
 * the input unchanged.
 */
package com.elbebex.michaeladams.diamondchess;

class pgnWriter {

    /**
     * Piece codes are 1 to 6 for pawn, knight, bishop, rook, queen and king, 7 to 12 for the other
     * side, and 0 for empty. playercolor 1 mirrors both columns and rows, and numberMoves puts "n.
     * " before each even-indexed token.
     */
    String getPgn(String pgn, int playercolor, int[] board0, boolean numberMoves) {
        int[] board = new int[64];
        for (int x = 0; x < 64; x++) { // cheap copy
            board[x] = board0[x];
        }
        StringBuilder retval = new StringBuilder();
        moveToCordinates convert = new moveToCordinates();
        moveGenerator mg = new moveGenerator();
        int isenp = 0;
        int iscas = 0;

        // Two spaces in a row yield an empty token, which throws in getxmove and makes the whole
        // call fall back to pgn.
        String[] moves = pgn.split(" ");
        int movecount = 0;
        try {
            for (int x = 0; x < moves.length; x++) {
                if (x % 2 == 0 && numberMoves) {
                    movecount = movecount + 1;
                    retval.append(movecount);
                    retval.append(".");
                    retval.append(" ");
                }
                String move = moves[x];
                // Any promotion suffix is dropped here but read back from moves[x] below.
                if (move.length() > 4)
                    move = move.substring(0, 4);

                int fromx = convert.getxmove(move, 0, playercolor, 0);
                int fromy = convert.getymove(move, 0);
                if (playercolor == 1) fromy = 7 - fromy;
                // With playercolor 0, "e2" gives column 3 and row 1, so index 11; with playercolor
                // 1 it gives column 4 and row 6, so 52.
                int ffrom = (8 * fromy) + fromx;

                int tox = convert.getxmove(move, 2, playercolor, 0);
                int toy = convert.getymove(move, 2);
                if (playercolor == 1) toy = 7 - toy;
                int fto = (8 * toy) + tox;

                int[] attacke = new int[150]; // maximum size of double tripled queens could be 3*(6+6+4)=48*3=144 labels
                int[] attackt = new int[150];

                String from = move.substring(0, 2);
                String to = move.substring(2, 4);

                String pro = "";
                int piece = board[ffrom];

                if (piece == 1 || piece == 7) {
                    if (from.charAt(0) == to.charAt(0)) {
                        retval.append(to);
                    } else {
                        if (board[fto] == 0) {
                            retval.append(from.charAt(0));
                            retval.append("x");
                            retval.append(to);
                            // A diagonal pawn move onto an empty square is treated as en passant,
                            // so the apply step below also clears the pawn that was passed.
                            isenp = 1;
                        } else {
                            retval.append(from.charAt(0));
                            retval.append("x");
                            retval.append(to);
                        }
                    }
                    // A five-character move ends in the piece letter, written as "=Q"; in a
                    // six-character one the piece is the last character, as in "=Q".
                    if (moves[x].length() == 5 && (to.charAt(1) == '1' || to.charAt(1) == '8')) {
                        retval.append("=" + moves[x].substring(4, 5).toUpperCase());
                        pro = moves[x].substring(4, 5);
                    } else if (moves[x].length() == 6 && (to.charAt(1) == '1' || to.charAt(1) == '8')) {
                        retval.append(moves[x].substring(4, 6));
                        pro = moves[x].substring(5, 6);
                    }

                } else if (piece == 6 || piece == 12) {
                    // A two-square king step is castling; the c-file maps to column 5 unflipped
                    // and column 2 flipped, so tox 2 or 5 means the long side.
                    if ((ffrom - fto == 2) || (fto - ffrom == 2)) {
                        if (tox == 2 || tox == 5) {
                            retval.append("O-O-O");
                            iscas = 2;
                        } else {
                            retval.append("O-O");
                            iscas = 1;
                        }
                    } else {
                        String sep = "";
                        if (board[fto] != 0) sep = "x";
                        retval.append("K");
                        retval.append(sep);
                        retval.append(to);
                    }
                } else {
                    // moveGenerator fills attacke with origin squares and attackt with target
                    // squares for every piece with this code, with cr as the running count passed
                    // between calls.
                    int cr = 0;
                    String sep = "";
                    String subset = "";
                    if (piece == 2 || piece == 8) {
                        subset = "N";
                        int white = 0;
                        if (piece == 2) white = 1;
                        cr = mg.generateKnightMoves(attacke, attackt, board, 0, white, piece); // static attacks
                    }
                    if (board[ffrom] == 3 || board[ffrom] == 9) {
                        subset = "B";
                        int white = 0;
                        if (piece == 3) white = 1;
                        cr = mg.generateBishopMoves(attacke, attackt, board, cr, white, piece);   // sliding attacks
                    }
                    if (board[ffrom] == 4 || board[ffrom] == 10) {
                        subset = "R";
                        int white = 0;
                        if (piece == 4) white = 1;
                        cr = mg.generateRookMoves(attacke, attackt, board, cr, white, piece);   // sliding attacks
                    }
                    if (board[ffrom] == 5 || board[ffrom] == 11) {
                        subset = "Q";
                        int white = 0;
                        if (piece == 5) white = 1;
                        cr = mg.generateRookMoves(attacke, attackt, board, cr, white, piece);   // sliding attacks
                        cr = mg.generateBishopMoves(attacke, attackt, board, cr, white, board[ffrom]);   // sliding attacks
                    }
                    // Only a positive code on the destination counts as a capture.
                    if (board[fto] > 0) sep = "x";
                    String disambiguation = "";
                    // specific disambiguities for multiples of same piece
                    for (int i = 0; i < cr; i++) {
                        if (attackt[i] == fto && attacke[i] != ffrom) {
                            if (!isPinned(attacke[i], fto, playercolor, board)) {
                                if (attacke[i] % 8 == fromx)
                                    disambiguation = from.substring(1, 2);
                                else
                                    disambiguation = from.substring(0, 1);
                            }
                        }
                    }
                    retval.append(subset);
                    retval.append(disambiguation);
                    retval.append(sep);
                    retval.append(to);
                }

                // do move this ply

                if (isenp == 1) {
                    board[fto] = board[ffrom];
                    board[ffrom] = 0;
                    isenp = 0;
                    // The captured pawn sits one row behind the destination, toward the mover; the
                    // fto>32 test picks which way.
                    if (fto > 32) board[fto - 8] = 0;
                    else board[fto + 8] = 0;
                } else if (iscas > 0) {
                    board[fto] = board[ffrom];
                    board[ffrom] = 0;
                    iscas = 0;
                    if (tox > 4) {//queenside
                        // The rook is taken from column 7 of the destination row when tox>4,
                        // otherwise from column 0, and lands beside the king on the side it came
                        // from.
                        int rookfrom = (8 * toy) + 7;
                        int rook = board[rookfrom];
                        board[rookfrom] = 0;
                        if (ffrom > fto) board[fto + 1] = rook;
                        else board[fto - 1] = rook;
                    } else {
                        int rookfrom = 8 * toy;
                        int rook = board[rookfrom];
                        board[rookfrom] = 0;
                        if (ffrom > fto) board[fto + 1] = rook;
                        else board[fto - 1] = rook;
                    }
                } else if (!pro.equals("")) {
                    if (piece == 1 || piece == 7) //either side
                    {
                        // A second-side pawn (7) adds 6, so "q" becomes 11 rather than 5.
                        int side = piece == 7 ? 6 : 0;
                        pro = pro.toLowerCase();
                        if (pro.equals("q")) board[fto] = 5 + side;
                        if (pro.equals("r")) board[fto] = 4 + side;
                        if (pro.equals("b")) board[fto] = 3 + side;
                        if (pro.equals("n")) board[fto] = 2 + side;
                        if (pro.equals("k")) board[fto] = 6 + side;
                        board[ffrom] = 0;
                    } else {
                        board[fto] = board[ffrom];
                        board[ffrom] = 0;
                    }
                } else {
                    board[fto] = board[ffrom];
                    board[ffrom] = 0;
                }

                String side = "Black";
                if (playercolor == 1) side = "White";
                // With reverse false, findKing looks up the king opposing the moved piece, so "+"
                // reflects whether the move attacks that king.
                int c = findKing(board[fto], board, false);
                if (GameState.incheck(c, board, side) == 1) retval.append("+");
                retval.append(" ");

            }
        } catch (Exception er) {
            return pgn;
        }

        // An empty result also falls back to the input text.
        if (!retval.toString().equals("")) return retval.toString();
        else return pgn;
    }

    /**
     * Makes the move on board, asks GameState whether it leaves the mover's king in check, then
     * restores both squares. board[fto] holds the moved piece until it is copied back, so the
     * restore order matters.
     */
    boolean isPinned(int firing, int fto, int pcolor, int[] board) {
        int captured = board[fto];
        // reverse true picks the firing piece's own king, located before the trial move.
        int kingSquare = findKing(board[firing], board, true);
        board[fto] = board[firing];
        board[firing] = 0;
        String side = "Black";
        if (pcolor == 1) side = "White";
        int check = GameState.incheck(kingSquare, board, side);
        board[firing] = board[fto];
        board[fto] = captured;
        if (check == 1) return true;
        return false;
    }

    /**
     * Returns the king's square index plus one, or -1 when none is found; a code above 6 counts as
     * the second side.
     */
    int findKing(int p, int[] board, boolean reverse) {
        int piece = 6;
        int pside = 1;
        if (p > 6) pside = 0;
        // For p 3 with reverse false the search is for 12; for p 9 with reverse false it is for 6;
        // reverse true swaps these.
        if (!reverse && pside == 1 || reverse && pside == 0) piece = 12;
        for (int x = 0; x < 64; x++) {
            if (board[x] == piece) {
                return (x + 1);
            }
        }
        return -1;
    }

}
