/*
 * Generates candidate chess moves for one piece code at a time on a 64-entry int board, where
 * square % 8 is the file and 0 marks an empty square. Each generator scans every square for
 * mPiece, appends each (from, to) pair through addMove at position index of the parallel _from and
 * _to arrays, and returns the next free position. A caller can therefore chain generators onto the
 * same arrays and read the final count. compare decides ownership: a square holding the mover's
 * own piece blocks the move, and an opposing piece is added as a capture. No king-safety test is
 * made here.
 */
package com.elbebex.michaeladams.diamondchess;

class moveGenerator {


    /**
     * The upward branch, toward higher squares, is taken for side 1 at ply 0 or side 0 at ply 1;
     * every other pairing goes downward, so a given side reverses direction when plyFromBase
     * changes. Each branch adds a double step from its start row, a single step, two diagonal
     * captures and the moves beside an enemy pawn, then returns the next free slot.
     */
    int generatePawnMoves (   int[]   _from    , int []   _to , int []  board , int index , int side , int  mPiece , int  plyFromBase )   // side and plyFromBase together pick the pawn direction
    {
        int attackIndex ;

        if ( ( side == 1   && plyFromBase == 0 ) || ( side == 0 && plyFromBase == 1 )  ) {
            for (int square = 0; square < 64; square++) {

                if (board[square] == mPiece) {

                    if (square > 7 && square < 16)       // double initial pawn move
                    {
                        // Both the square ahead and the landing square must be empty; for example,
                        // a pawn on 12 needs 20 and 28 empty to reach 28.
                        if (board[square + 8] == 0 && board[square + 16] == 0) {

                            index = addMove(square, square + 16, _from, _to, index);
                        }
                    }

                    if (board[square + 8] == 0)       // one square move
                    {
                        index = addMove(square, square + 8, _from, _to, index);
                    }

                    attackIndex = square + 9;   // capture

                    // attackIndex < 64 keeps the index in range, and file 7 is excluded so that +9
                    // cannot wrap onto file 0 of the row after next. board > 0 limits this to
                    // occupied squares, and compare then drops the mover's own pieces.
                    if (attackIndex < 64 && square % 8 != 7 && board[attackIndex] > 0) {
                        if (!compare(board[attackIndex], side)) {
                            index = addMove(square, attackIndex, _from, _to, index);
                        }
                    }

                    attackIndex = square + 7;   // capture
                    // +7 goes one file lower, so file 0 is excluded; otherwise square 16 would
                    // yield 23, the far edge of its own row.
                    if (square % 8 != 0 && board[attackIndex] > 0) {
                        if (!compare(board[attackIndex], side)) {
                            index = addMove(square, attackIndex, _from, _to, index);

                        }
                    }


                    // Requires the pawn on squares 32 to 39, an empty diagonal square, and on
                    // square+1 an opposing piece of code 1 or 7. For side 1, compare(1,1) is true,
                    // so only code 7 qualifies; for side 0, only code 1 does. The move lands on
                    // the empty square diagonally behind that piece.
                    if (square + 9 < 64 && square % 8 != 7 && board[square + 9] == 0 && square > 31 && square < 40 && !compare(board[square + 1], side) &&  (board[square + 1] == 1 || board[square + 1] == 7) )  {
                        index = addMove(square, square + 9, _from, _to, index);   // capture of an adjacent pawn
                    }

                    // Mirror of the previous check, using square-1 and square+7 with file 0
                    // excluded.
                    if (square % 8 != 0 && board[square + 7] == 0 && square > 31 && square < 40 && !compare(board[square - 1], side ) && (board[square - 1] == 1 || board[square - 1] == 7))  {
                        index = addMove(square, square + 7, _from, _to, index);  // capture of an adjacent pawn
                    }
                }
            }
        }     else  {


            for (int square = 0; square < 64; square++) {

                if (board[square] == mPiece) {

                    // In the downward branch the start row is squares 48 to 55; for example, 52
                    // needs 44 and 36 empty to reach 36.
                    if (square > 47 && square < 56)       // double initial pawn move
                    {
                        if (board[square - 8] == 0 && board[square - 16] == 0) {

                            index = addMove(square, square - 16, _from, _to, index);
                        }
                    }

                    if (board[square - 8] == 0)       // one square move
                    {
                        index = addMove(square, square - 8, _from, _to, index);
                    }

                    attackIndex = square - 9;   // capture

                    // -9 goes one file lower, so file 0 is excluded; the -7 capture below excludes
                    // file 7 for the same reason.
                    if (attackIndex >= 0 && square % 8 != 0 && board[attackIndex] > 0) {

                        if (!compare(board[attackIndex], side)) {
                            index = addMove(square, attackIndex, _from, _to, index);
                        }

                    }

                    attackIndex = square - 7;   // capture

                    if (square % 8 != 7 && board[attackIndex] > 0) {

                        if (!compare(board[attackIndex], side)) {
                            index = addMove(square, attackIndex, _from, _to, index);
                        }
                    }

                    // Downward moves beside an enemy pawn use squares 24 to 31: square-1 pairs
                    // with -9 and square+1 with -7, under the same code-1-or-7 rule as the upward
                    // branch.
                    if (square - 9 >= 0 && square % 8 != 0 && board[square - 9] == 0 && square > 23 && square < 32 && !compare(board[square - 1], side) &&  (board[square - 1] == 1 || board[square - 1] == 7) )  {
                        index = addMove(square, square - 9, _from, _to, index);  // capture of an adjacent pawn
                    }

                    if (square % 8 != 7 && board[square - 7] == 0 && square > 23 && square < 32 && !compare(board[square + 1], side) &&  (board[square + 1] == 1 || board[square + 1] == 7)) {
                        index = addMove(square, square - 7, _from, _to, index);  // capture of an adjacent pawn
                    }
                }
            }

        }
        return index ;
    }


    /**
     * Walks four diagonal rays of up to 7 steps from each mPiece square: +9 and -7 go toward
     * higher files, +7 and -9 toward lower ones. An empty target is added and the walk continues.
     * An opposing piece is added and ends the ray, and the mover's own piece ends it with no move.
     */
    int generateBishopMoves (   int[]   _from  ,   int [] _to , int []     board   ,   int   index  , int side , int mPiece  )
    {

        for (int square = 0; square < 64; square++) {

            if (board[square] == mPiece) {

                for (int step = 1; step < 8; step++) {

                    int targetSquare = square + step * 9;


                    // The test looks at the square reached on the previous step. From 6, step 1
                    // checks 6 (file 6) and adds 15; step 2 checks 15 (file 7) and stops before
                    // wrapping.
                    if (targetSquare > 63 || ( ( step - 1 ) * 9 + square ) % 8 == 7 ) {      // previous square of the ray is on the edge file
                        break;
                    }


                    if ( board [ targetSquare ] == 0 )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }    else if ( ! compare ( board [ targetSquare ] ,side )   )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    }
                    else
                        break ;
                }

                for (int step = 1; step < 8; step++) {

                    int targetSquare = square + step * 7;


                    // +7 heads toward file 0; from 9, square 16 is added, and the ray ends because
                    // 16 lies on file 0.
                    if (targetSquare > 63 || ( ( step - 1 ) * 7 + square ) % 8 == 0 ) { // previous square of the ray is on the edge file
                        break;
                    }


                    if ( board [ targetSquare ] == 0 )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }    else if ( ! compare ( board [ targetSquare ] ,side )   )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    }
                    else
                        break ;
                }

                for (int step = 1; step < 8; step++) {

                    int targetSquare  = square + step * - 7 ;

                    // -7 descends toward higher files, hence the file 7 test: from 57 the ray adds
                    // 50, 43, 36, 29, 22 and 15, then stops because 15 is on file 7.
                    if (targetSquare < 0  ||  ( ( step - 1 ) * -7 + square ) % 8 == 7 )   { // previous square of the ray is on the edge file
                        break ;
                    }

                    if ( board [ targetSquare ] == 0 )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }    else if ( ! compare ( board [ targetSquare ] ,side )   )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    }
                    else
                        break ;
                }

                for (int step = 1; step < 8; step++) {

                    int targetSquare  = square + step * - 9 ;

                    // -9 descends toward file 0, and targetSquare < 0 catches leaving the bottom
                    // row.
                    if (targetSquare < 0   ||  ( ( step - 1 ) * -9 + square ) % 8 == 0 )  { // previous square of the ray is on the edge file
                        break ;
                    }

                    if ( board [ targetSquare ] == 0 )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }    else if ( ! compare ( board [ targetSquare ] ,side )   )
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    }
                    else
                        break ;
                }

            }
        }



        return index ;
    }



    /**
     * Uses the same ray walk as the bishop along +8, +1, -8 and -1. Vertical rays need only the 0
     * to 63 range test, since a step of 8 keeps the file. Horizontal rays stop once the previously
     * reached square sits on the edge file they move toward.
     */
    int generateRookMoves (   int[]   _from  ,   int [] _to ,  int []    board  ,   int   index ,  int side , int mPiece  )
    {

        for (int square = 0; square < 64; square++) {

            if (board[square] == mPiece) {



                for ( int step = 1 ; step < 8 ; step++)
                {
                    int targetSquare = square + step * 8 ;

                    if ( targetSquare > 63 )  {
                        break ;
                    }

                    if ( board [ targetSquare ] == 0 ) {
                        index = addMove(square, targetSquare, _from, _to, index);
                    } else if  ( ! compare ( board [ targetSquare ] , side) ) {   // no friendly capture

                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    }  else
                        break ;
                }

                for ( int step = 1 ; step < 8 ; step++)
                {
                    int targetSquare = square + step  *  1 ;

                    // From 5 the walk adds 6 and 7; then the previous square, 7, is on file 7 and
                    // the ray ends.
                    if ( targetSquare > 63 || ( step - 1 + square ) % 8 == 7 )  {
                        break ;
                    }


                    if ( board [ targetSquare ] == 0 ) {
                        index = addMove(square, targetSquare, _from, _to, index);
                    } else if ( ! compare ( board [ targetSquare ] , side) ) {  // no friendly capture

                        index = addMove(square, targetSquare, _from, _to, index);
                        break;
                    } else
                        break ;
                }

                for ( int step = 1 ; step < 8 ; step++)
                {
                    int targetSquare = square + step * -8 ;

                    if ( targetSquare < 0 )  {
                        break ;
                    }


                    if ( board [ targetSquare ] == 0 ) {
                        index = addMove(square, targetSquare, _from, _to, index);
                    } else  if (! compare ( board [ targetSquare ] , side) ) {  // no friendly capture

                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    } else
                        break ;
                }

                for ( int step = 1 ; step < 8 ; step++)
                {
                    int targetSquare = square + step * -1 ;

                    // square-(step-1) is the previously reached square: from 10, squares 9 and 8
                    // are added, and the walk stops because 8 is on file 0.
                    if ( targetSquare < 0 || ( square - ( step - 1 ) ) % 8 == 0  )  {
                        break ;
                    }


                    if ( board [ targetSquare ] == 0 )  {
                        index = addMove(square, targetSquare, _from, _to, index);
                    } else  if (! compare ( board [ targetSquare ] , side) ) {  // no friendly capture

                        index = addMove(square, targetSquare, _from, _to, index);
                        break ;
                    } else
                        break ;
                }

            }

        }



        return index ;
    }

    /**
     * Tries eight offsets from each mPiece square: +10 and -6 move two files higher, +17 and -15
     * one file higher, +6 and -10 two files lower, and +15 and -17 one file lower. A wrap shows in
     * the target's file. A jump toward higher files that lands on file 0, or on file 1 for
     * two-file jumps, crossed the edge, and likewise file 7 or 6 for jumps toward lower files. An
     * empty if body means that offset is skipped.
     */
    int generateKnightMoves (   int[]   _from    , int []   _to ,  int []  board  ,   int  index ,  int side , int mPiece )
    {
        for (int square = 0; square < 64; square++) {

            if (board[square] == mPiece) {

                int targetSquare  = square + 10    ;

                // A knight on 7 gives 17 (file 1) and one on 6 gives 16 (file 0); both jumps
                // wrapped past file 7 and are dropped.
                if (targetSquare > 63 || (targetSquare % 8 == 0 || targetSquare % 8 == 1) ) {
                }
                else
                {
                    // An occupied target is added only when compare shows it is not the mover's
                    // own; an empty target is always added.
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] ,side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square + 17 ;

                if (targetSquare > 63 || targetSquare % 8 == 0 ) {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] , side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }  else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square + 6    ;

                if (targetSquare > 63 || (targetSquare % 8 == 7 || targetSquare % 8 == 6)) {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] ,side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square + 15 ;

                if (targetSquare > 63 || targetSquare % 8 == 7 )  {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] ,side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square - 10    ;

                // From 8 the target is -2 and fails the range test; from 17 it is 7, on file 7, so
                // that jump wrapped and is skipped.
                if (targetSquare < 0 || targetSquare % 8 == 6 || targetSquare % 8 == 7  )
                {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] , side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square - 17    ;

                if (targetSquare < 0 || targetSquare % 8 == 7) {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] , side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square - 6    ;

                if (targetSquare < 0 || targetSquare % 8 == 0 || targetSquare % 8 == 1) {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] , side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

                targetSquare  = square - 15    ;

                if (targetSquare < 0 || targetSquare % 8 == 0) {
                }
                else
                {
                    if ( board [ targetSquare ] != 0 )
                    {
                        if ( ! compare ( board [ targetSquare ] , side)   )
                        {
                            index = addMove(square, targetSquare, _from, _to, index);
                        }
                    }
                    else
                    {
                        index = addMove(square, targetSquare, _from, _to, index);
                    }
                }

            }

        }



        return index ;
    }

    /**
     * Writes one pair at moveIndex and returns moveIndex+1 without checking bounds, so callers
     * must size _from and _to for the most moves they can produce; otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    int addMove ( int fromSquare , int toSquare , int [] _from , int [] _to , int moveIndex )
    {
        _from[moveIndex] = fromSquare ;
        _to[moveIndex] = toSquare ;
        moveIndex++ ;

        return moveIndex ;
    }

    /**
     * Returns true when pieceType belongs to side: side 1 owns codes below 7, and any other side
     * value owns codes above 6. For example, compare(9,1) is false, so a side-1 piece may capture
     * code 9, while compare(3,1) is true, so it stops before code 3. Because compare(0,1) is also
     * true, the generators test for an empty square before relying on it.
     */
    boolean compare ( int pieceType , int side ) {

        if ( side == 1 ) {
            if (pieceType < 7) {
                return true;
            }
            return false;
        }   else {
            if ( pieceType > 6 ) {
                return true;
            }
            return false ;
        }
    }
}
