/*
 * Splits a PGN file's text into games, tokenizes each game's movetext into SAN strings, and
 * replays those strings square by square on each game's 64-square board. spliceIntoGames fills
 * gameList, getMoveListForGameAt fills a game's movesList, and generateCoordinateMovesForGameAt
 * feeds that list through parseMove, whose castle, pawn and piece handlers end in
 * makeCoordinateMove. Index 0 is a8 and 63 is h1, so index / 8 is the row counted from rank 8 and
 * index % 8 is the file. Codes 1 to 6 are white pawn, knight, bishop, rook, queen and king, and 7
 * to 12 are the black ones. The square finders take the side to move from moveTop parity, with
 * even meaning white.
 */
package com.elbebex.michaeladams.diamondchess;

import java.io.File;
import java.util.ArrayList;

public class PgnFileClass {
    /**
     * Prefix that marks the first header of each game. The trailing space keeps a header such as
     * [EventDate from matching. When it equals "[ECO " the display helpers switch to the
     * opening-name format.
     */
    String startTag = "";
    /**
     * Games in file order, filled by spliceIntoGames and indexed by the other methods. Only
     * getPgnData range-checks its index; the others pass it straight to ArrayList.get.
     */
    ArrayList<PgnGameClass> gameList = new ArrayList<PgnGameClass>();
    /**
     * Set by getGameEntryForGameAt from the White header, cut to the same length limit used in the
     * label. It is cleared at the start of each call.
     */
    String whiteName = "";
    /**
     * Set by getGameEntryForGameAt from the Black header, with the same limit and reset as
     * whiteName.
     */
    String blackName = "";
    /**
     * Refers to this same instance, so self.x and this.x name the same field.
     */
    PgnFileClass self = this;
    File theFile = null;

    PgnFileClass()
    {
        //normally this is [Event "foo"]
        //but, if it's an eco file, it is [ECO
        startTag = "[Event ";
    }

    /**
     * Runs one pass over the text as a per-character state machine. Mode 0 waits until tmp starts
     * with startTag, mode 1 stores each header up to its ']' in the new game's tags, and mode 2
     * collects movetext from a leading '1' until the next '[' outside a brace comment or the last
     * character. Each game is appended to gameList when its movetext ends.
     */
    void spliceIntoGames(String fileData)
    {
        // Holds the game being filled. It is replaced only when a start tag is seen, so movetext
        // reached from mode 0 without a new start tag is written into whatever object this still
        // holds.
        PgnGameClass pgnGame = new PgnGameClass();
        String tmp = "";
        int i;
        int mode = 0; //0-waiting on start of game, 1-reading headers, 2-reading game
        // Set to 1 between '{' and '}'. While set, game boundaries and header handling are
        // suppressed, so a '[' or ']' inside a comment stays plain text.
        int isComment = 0;

        for (i = 0; i < fileData.length(); i++)
        {
            //new game starts
            if ((mode == 2) && ((fileData.charAt(i) == '[' && isComment == 0) || (i == fileData.length() - 1)))
            {
                // The current character is appended only after this block. The '[' that ends a
                // game therefore becomes the first character of the next header and is not stored
                // in moves, and at the last index the file's final character is left out of moves.
                pgnGame.moves = tmp;
                self.gameList.add(pgnGame);
                // The size check runs after the add, so the 2501st game is kept and the loop ends.
                // Setting mode to 0 stops the trailing add after the loop from storing this game a
                // second time.
                if (self.gameList.size() > 2500)
                {
                    mode = 0;
                    break;
                }

                tmp = "";
                mode = 0;
            }

            // Every character is accumulated, including newlines and brace text. The checks below
            // then decide whether tmp is discarded, stored as a header, or kept as movetext.
            tmp += fileData.charAt(i);
            if (fileData.charAt(i) == '{')
                isComment = 1;

            if (fileData.charAt(i) == '}')
                isComment = 0;

            // Outside comments, in modes 0 and 1, text that does not start with '[' is discarded
            // unless it starts with '1', which is taken as the first move number. For example, the
            // newline after a header gives tmp "\n", which is cleared, while "1" switches to mode
            // 2 and keeps accumulating.
            if (isComment == 0)
            {
                if (((mode == 0) || (mode == 1)) &&
                        !tmp.startsWith("["))
                {
                    if (!tmp.startsWith("1"))
                    {
                        tmp = "";
                    }
                    else
                    {
                        //moves start
                        mode = 2;
                    }
                }

                // Matches as soon as tmp reaches the length of startTag, for example after the
                // seven characters "[Event ". tmp is not cleared, so the header keeps growing
                // until its ']'. In mode 0, tmp is never cleared while it starts with '[', so the
                // first header of each game must be the start tag or no later game is recognized.
                if (mode == 0 && tmp.startsWith(self.startTag))
                {
                    pgnGame = new PgnGameClass();
                    mode = 1;
                }

                // A header ends at its ']'. The stored string is the whole bracketed header, such
                // as [White "name"], without the newlines around it, because those are cleared at
                // the check above.
                if (mode == 1 && fileData.charAt(i) == ']')
                {
                    pgnGame.tags.add(tmp);
                    tmp = "";
                }
            }
        }

        // The in-loop flush fires at the last index only when already in mode 2. This line
        // therefore catches a game that switches to mode 2 on the final character. The early break
        // leaves mode 0 and skips it.
        if (mode == 2)
            self.gameList.add(pgnGame);
    }

    /**
     * Tokenizes a game's movetext into SAN strings, dropping move numbers and brace comments, and
     * returns the game's movesList. Once the game is marked parsed, the stored list is returned
     * untouched. Otherwise tokens are appended to the existing movesList, which this method does
     * not clear.
     */
    ArrayList<String> getMoveListForGameAt(int gameIndex)
    {
        PgnGameClass pgnGame = self.gameList.get(gameIndex);

        if (pgnGame.parsed == true && pgnGame.movesList != null)
            return pgnGame.movesList;

        String allMoves = pgnGame.moves;
        // Line breaks become spaces in all three common forms. Runs of 5, 4, 3 and then 2 spaces
        // are shortened in that order: a run of 7 spaces becomes 3 after the first step and 1
        // after the third. A leftover double space is handled in the loop, where an empty token at
        // a space is skipped.
        allMoves = allMoves.replace("\n\r", " ");
        allMoves = allMoves.replace("\r\n", " ");
        allMoves = allMoves.replace("\n", " ");
        allMoves = allMoves.replace("     ", " ");
        allMoves = allMoves.replace("    ", " ");
        allMoves = allMoves.replace("   ", " ");
        allMoves = allMoves.replace("  ", " ");

        //its the move number
        int i = 1;
        // Nesting level of brace comments. While it is above zero, every character is skipped.
        int commentDepth = 0;
        //0-waiting on space, 1-at dot, 2-waiting on next space
        int mode = 0;

        // tmp holds the token being built: a move number such as "12." in mode 0, white's move in
        // mode 1, and black's move in mode 2. i is the next expected move number.
        String tmp = "";

        for (int a = 0; a < allMoves.length(); a++)
        {
            // A '$' outside a comment ends tokenizing entirely, so no token after the first
            // numeric annotation glyph is listed.
            if (allMoves.charAt(a) == '$' && commentDepth == 0)
            {
                break;
            }


            // Opening a comment throws away any partial token but keeps the mode. A comment
            // between white's and black's moves therefore still leaves black's move to be read in
            // mode 2.
            if (allMoves.charAt(a) == '{')
            {
                commentDepth++;
                tmp = "";
                continue;
            }
            else if (allMoves.charAt(a) == '}')
            {
                // When the outermost comment closes, the index moves to the character after '}',
                // and that character is processed in this same pass. If '}' was the last
                // character, the loop ends.
                commentDepth--;
                if (commentDepth != 0)
                    continue;
                a++;
                if (a >= allMoves.length())
                {
                    break;
                }

                tmp = "";
            }

            if (commentDepth > 0)
            {
                continue;
            }

            //1.   e4    f6
            boolean icontinue = false;

            // A space ends black's move. The move is stored and the tokenizer goes back to waiting
            // for the next move number. A space with nothing collected, such as from a double
            // space, is flagged so it is not added to tmp.
            if (allMoves.charAt(a) == ' ' && mode == 2)
            {
                if (tmp.length() != 0)
                {
                    tmp = tmp.trim();
                    pgnGame.movesList.add(tmp);
                    mode = 0;
                    tmp = "";
                }
                else
                {
                    icontinue = true;
                }
            }

            // A space ends white's move and switches to mode 2 for black's reply. The mode 2 test
            // above has already run for this character, so a single space cannot end both moves.
            if (allMoves.charAt(a) == ' ' && mode == 1)
            {
                if (tmp.length() != 0)
                {
                    tmp = tmp.trim();
                    pgnGame.movesList.add(tmp);
                    tmp = "";
                    mode = 2;
                }
                else
                {
                    icontinue = true;
                }
            }

            if (icontinue == false)
            {
                tmp += allMoves.charAt(a);
            }
            else
            {
                icontinue = false;
            }

            // In mode 0 the token "i." marks the start of white's move. i advances at once, so the
            // checks below already expect the next number. For example, with i = 3 the characters
            // '3' and '.' give "3.", mode becomes 1 and i becomes 4.
            if (tmp.equals("" + i + ".") && mode == 0)
            {
                mode = 1;
                i++;
                tmp = "";
            }

            // Filters mode 0 text that cannot begin the expected number. Below 10, one wrong first
            // character is cleared. From 10 on, tmp may reach two characters, or three from 100,
            // before a mismatch is cleared, since "1" can start "12". For example, with i = 12,
            // "13" is cleared at length 2. In modes 1 and 2 nothing here changes tmp.
            if (tmp.startsWith("" + i) || i >= 10 || mode != 0)
            {
                if (tmp.startsWith(" ") && mode == 0)
                {
                    tmp = "";
                    continue;
                }
                else
                if (!tmp.startsWith("" + i) && (i > 9 && i < 100 && tmp.length() == 2 && mode == 0))
                {
                    tmp = "";
                    continue;
                }
                else
                if (!tmp.startsWith("" + i) && (i > 99 && tmp.length() == 3 && mode == 0))
                {
                    tmp = "";
                    continue;
                }
            }
            else
            {
                tmp = "";
                continue;
            }
        }

        // When the movetext ends after white's move, a following result such as 1-0 is collected
        // as black's token if a space follows it. parseMove returns false for it, so replay stops
        // there. A final token with no space after it is never added.
        return pgnGame.movesList;
    }

    /**
     * Rebuilds PGN text for one game: each stored header on its own line with line breaks removed,
     * then a blank line, then the movetext on a single line. An index outside gameList returns an
     * empty string instead of throwing.
     */
    String getPgnData(int selectedGame)
    {
        if (selectedGame < 0 || selectedGame > self.gameList.size() - 1)
            return "";
        PgnGameClass pgnGame = self.gameList.get(selectedGame);
        String ret = "";

        for (int a = 0; a < pgnGame.tags.size(); a++)
        {
            ret += pgnGame.tags.get(a).replace("\n", "").replace("\r", "");
            ret += "\n";
        }

        ret += "\n";

        ret += pgnGame.moves.replace("\n\r", " ").replace("\r\n", " ").replace("\n", " ");

        return ret;
    }

    /**
     * Builds the list label for one game from its headers and records the cut player names in
     * whiteName and blackName. The result depends on header order. White resets the label, Black
     * appends " - " and its name, and Result replaces the label with the score, prefixing the
     * names only when showIndex is true. With showIndex false, the label is just the score when
     * Result follows the name headers.
     */
    String getGameEntryForGameAt(int gameIndex, boolean showIndex)
    {
        String displayStr = "";
        this.whiteName = "";
        this.blackName = "";

        PgnGameClass pgnGame = self.gameList.get(gameIndex);

        for (int t = 0; t < pgnGame.tags.size(); t++)
        {
            String cur = pgnGame.tags.get(t);
            //this is an eco file, so show eco only.  replace displayStr
            if (self.startTag.equals("[ECO "))
            {
                // In ECO mode, the ECO header resets the label and Opening and Variation are
                // appended with a space. An Opening header placed before ECO is therefore lost,
                // and all other headers are skipped.
                if (cur.startsWith("[ECO "))
                {
                    displayStr = pgnGame.stripTag(cur);
                }
                if (cur.startsWith("[Opening "))
                {
                    displayStr += " ";
                    displayStr += pgnGame.stripTag(cur);
                }
                if (cur.startsWith("[Variation "))
                {
                    displayStr += " ";
                    displayStr += pgnGame.stripTag(cur);
                }

                continue;
            }

            // Names are cut to this many characters. For example, a 15-character name keeps its
            // first 12 characters when showIndex is true, or all 15 otherwise.
            int tagLimit = 20;
            if (showIndex == true)
                tagLimit = 12; //12 instead of 20 to keep scores next to names

            if (cur.startsWith("[White "))
            {
                displayStr = pgnGame.stripTag(cur);
                if (displayStr.length() > tagLimit)
                    displayStr = displayStr.substring(0, tagLimit);
                this.whiteName = displayStr;
            }
            if (cur.startsWith("[Black "))
            {
                String tmp = pgnGame.stripTag(cur);
                if (tmp.length() > tagLimit)
                    tmp = tmp.substring(0, tagLimit);
                this.blackName = tmp;

                displayStr += " - ";
                displayStr += tmp;
            }
            if (cur.startsWith("[Result "))
            {
                // tmp keeps the names built so far plus a space. A drawn result starting with 1/2
                // is shortened to "1/2", giving a label such as "name - name 1/2" when showIndex
                // is true.
                String tmp = displayStr + " ";
                displayStr = pgnGame.stripTag(cur);
                if (displayStr.startsWith("1/2"))
                    displayStr = "1/2";
                if (showIndex == true)
                    displayStr = tmp + displayStr;
            }
        }

        return displayStr;
    }

    /**
     * Builds the secondary label. In ECO mode it is the same opening text as
     * getGameEntryForGameAt. Otherwise it is the stripped Event header followed by " Date: " and
     * the stripped Date header. Event resets the label, so a Date header placed before Event is
     * dropped.
     */
    String getDetailGameEntryForGameAt(int gameIndex)
    {
        PgnGameClass pgnGame = self.gameList.get(gameIndex);
        String displayStr = "";

        for (int t = 0; t < pgnGame.tags.size(); t++)
        {
            String cur = pgnGame.tags.get(t);
            //this is an eco file, so show eco only.  replace displayStr
            if (self.startTag.equals("[ECO "))
            {
                if (cur.startsWith("[ECO "))
                {
                    displayStr = pgnGame.stripTag(cur);
                }
                if (cur.startsWith("[Opening "))
                {
                    displayStr += " ";
                    displayStr += pgnGame.stripTag(cur);
                }
                if (cur.startsWith("[Variation "))
                {
                    displayStr += " ";
                    displayStr += pgnGame.stripTag(cur);
                }

                continue;
            }

            if (cur.startsWith("[Event "))
            {
                displayStr = pgnGame.stripTag(cur);
            }

            if (cur.startsWith("[Date "))
            {
                String tmp = pgnGame.stripTag(cur);
                displayStr += " Date: ";
                displayStr += tmp;
            }
        }

        return displayStr;
    }

    //gets coordinate based moves for game at
    void generateCoordinateMovesForGameAt(int index, int limit)
    {
        // Replays the first limit SAN tokens of the game and stops at the first token that cannot
        // be resolved or played. movesList must already be filled by getMoveListForGameAt, since
        // an empty list replays nothing.
        PgnGameClass pgnGame = self.gameList.get(index);
        if (pgnGame == null) return;
        if (pgnGame.movesList == null) return;
        if (pgnGame.parsed == true) return;
        // The game is marked parsed before replay, even when replay stops early. A second call
        // then returns at once, and getMoveListForGameAt returns the stored list without
        // tokenizing again.
        pgnGame.parsed = true;

        // Called before the first token, so every square lookup below reads the board this sets
        // up.
        pgnGame.initializeBoard();
        int a = 0;
        boolean rc;

        //foreach move in standard PGN moves
        //e4, Nf3, etc, etc
        for (a = 0; a < pgnGame.movesList.size(); a++)
        {
            //this way move list can be limited
            if (a >= limit)
                break;

            String cur = pgnGame.movesList.get(a);
            rc = parseMove(cur, pgnGame);
            if (rc == false)
                break;
        }
    }

    String stripEndSymbols(String allMoves)
    {
        // Removes check and mate marks anywhere in the token, so "Qxf7#" becomes "Qxf7" and the
        // length-based forms in the handlers see only the piece, squares and promotion.
        allMoves = allMoves.replace("+", "");
        allMoves = allMoves.replace("#", "");

        return allMoves;
    }

    /**
     * Resolves one SAN token and plays it, returning false when the token fits none of the handled
     * forms. Castling is matched against the whole token in letter O, lowercase o, or digit zero
     * form. Otherwise the first character decides between a pawn move (file letter) and a piece
     * move (N, B, R, Q, K). Tokens starting with anything else, such as a result, return false.
     */
    boolean parseMove(String moveStr, PgnGameClass pgnGame)
    {
        moveStr = stripEndSymbols(moveStr);

        String nextHalf = "";
        int parseMode = 0;
        boolean isPawn = false;
        boolean isPiece = false;

        for (int a = 0; a < moveStr.length(); a++)
        {
            nextHalf += moveStr.charAt(a);

            //castling
            if (moveStr.equals("o-o") || moveStr.equals("O-O") || moveStr.equals("0-0"))
            {
                return makeKingSideCastle(pgnGame);
            }

            if (moveStr.equals("o-o-o") || moveStr.equals("O-O-O") || moveStr.equals("0-0-0"))
            {
                return makeQueenSideCastle(pgnGame);
            }

            // Both tests run only when a is 1, so every non-castling token is dispatched on its
            // second character and the loop never goes further. A one-character token leaves the
            // loop and returns false.
            if (parseMode == 0 && a == 1)
            {
                isPawn = isPawnMove(moveStr.charAt(0), moveStr.charAt(1));
                if (isPawn)
                    parseMode = 1;
            }

            if (parseMode == 0 && a == 1)
            {
                isPiece = isPieceMove(moveStr.charAt(0));
                if (isPiece)
                    parseMode = 1;
            }

            if (parseMode == 1 && isPawn)
                return makePawnMove(moveStr, pgnGame);

            if (parseMode == 1 && isPiece)
                return makePieceMove(moveStr, pgnGame);
        }

        return false;
    }

    /**
     * Plays O-O as the king's two-square move: e1 (60) to g1 (62) for white, or e8 (4) to g8 (6)
     * for black, with the side chosen by moveTop parity. It returns false when that king is not on
     * its home square. Only the king's two squares are passed to makeCoordinateMove.
     */
    boolean makeKingSideCastle(PgnGameClass pgnGame)
    {
        int castleFrom = -1;
        int castleTo = -1;
        int kingPiece = 6;

        if (pgnGame.moveTop % 2 == 1)
        {
            kingPiece = 12;
        }

        //need to check castle hasnt moved
        if (kingPiece == 6)
        {
            if (pgnGame.board[60] == 6)
            {
                castleFrom = 60;
                castleTo = 62;
            }
        }

        if (kingPiece == 12)
        {
            if (pgnGame.board[4] == 12)
            {
                castleFrom = 4;
                castleTo = 6;
            }
        }

        if (castleFrom > -1 && castleTo > -1)
        {
            return pgnGame.makeCoordinateMove(castleFrom, castleTo);
        }

        return false;
    }

    /**
     * Works like the king-side case, but the king goes to c1 (58) for white or c8 (2) for black.
     */
    boolean makeQueenSideCastle(PgnGameClass pgnGame)
    {
        int castleFrom = -1;
        int castleTo = -1;
        int kingPiece = 6;

        if (pgnGame.moveTop % 2 == 1)
        {
            kingPiece = 12;
        }

        //need to check castle hasnt moved
        if (kingPiece == 6)
        {
            if (pgnGame.board[60] == 6)
            {
                castleFrom = 60;
                castleTo = 58;
            }
        }

        if (kingPiece == 12)
        {
            if (pgnGame.board[4] == 12)
            {
                castleFrom = 4;
                castleTo = 2;
            }
        }

        if (castleFrom > -1 && castleTo > -1)
        {
            return pgnGame.makeCoordinateMove(castleFrom, castleTo);
        }

        return false;
    }

    /**
     * Splits a piece token into a piece letter, a target square and an optional disambiguator, and
     * passes them to makePieceMove2. The handled forms are Nf3, Nbd2 or R1a3, and the captures
     * Nxd2, Nbxd2 and R1xa3. A five-character token without 'x' returns false.
     */
    boolean makePieceMove(String moveStr, PgnGameClass game)
    {
        int disambFile = -1;
        int disambRank = -1;
        //forms:
        //xxx - piece moves
        //xxxx - piece col move
        //xxx[x]xxx piece takes: 0 to x then, pos x to rest of string
        int capture = moveStr.indexOf("x");
        if (capture != -1)
        {
            String pieceMove = moveStr.substring(0, capture);
            // A two-character prefix, such as "Nb" in Nbxd2, carries a disambiguator. It is read
            // first as a file and, failing that, as a rank, so '1' becomes row 7.
            if (pieceMove.length() == 2) {
                pieceMove = moveStr.substring(0, 1);
                char disamb = moveStr.charAt(1);
                disambFile = getFile(disamb);
                if (disambFile == -1) {
                    disambRank = getRank(disamb);
                    if (disambRank == -1)
                        return false;
                }
            }
            //capture, tweak to proper substring length
            return makePieceMove2(pieceMove, moveStr.substring(capture + 1, moveStr.length()), game, disambFile, disambRank);
        }

        if (moveStr.length() == 3)
        {//piece move
            return makePieceMove2(moveStr.substring(0, 1), moveStr.substring(1, moveStr.length()), game, -1, -1);
        }

        if (moveStr.length() == 4) //disambiguating file letter given at [1]
        {//piece move
            String pieceMove = moveStr.substring(0, 1);
            // pos is the last two characters, the target square, such as "d2" in Nbd2.
            String pos = moveStr.substring(2, moveStr.length());
            char disamb = moveStr.charAt(1);
            //Nbd2 means use the b file to figure out which N
            //R1a3 means use the bottom row
            disambFile = getFile(disamb);
            if (disambFile == -1)
            {
                disambRank = getRank(disamb);
                if (disambRank == -1)
                    return false;
            }
            return makePieceMove2(pieceMove, pos, game, disambFile, disambRank);
        }

        return false;
    }

    //sets the promotion piece (0 if none) and returns the move without it
    String getPromotionPiece(String moveStr, PgnGameClass pgnGame)
    {
        // The last character picks the piece, in either case, and black's codes are 6 higher, so a
        // black queen is 11. Any other letter stores 0. The last two characters, '=' and the
        // letter, are always cut off, so "e8=Q" returns "e8".
        int ref = moveStr.length();
        int piece = 0;
        int whiteBlack = 0;
        if (pgnGame.moveTop % 2 == 1)
            whiteBlack = 6;

        if (moveStr.charAt(ref - 1) == 'Q')
            piece = whiteBlack + 5;
        if (moveStr.charAt(ref - 1) == 'R')
            piece = whiteBlack + 4;
        if (moveStr.charAt(ref - 1) == 'B')
            piece = whiteBlack + 3;
        if (moveStr.charAt(ref - 1) == 'N')
            piece = whiteBlack + 2;

        if (moveStr.charAt(ref - 1) == 'q')
            piece = whiteBlack + 5;
        if (moveStr.charAt(ref - 1) == 'r')
            piece = whiteBlack + 4;
        if (moveStr.charAt(ref - 1) == 'b')
            piece = whiteBlack + 3;
        if (moveStr.charAt(ref - 1) == 'n')
            piece = whiteBlack + 2;

        // The promotion is recorded under the current moveTop, before the move itself is made.
        pgnGame.promotion[pgnGame.moveTop] = piece;
        moveStr = moveStr.substring(0, ref - 2);

        return moveStr;
    }

    /**
     * Normalizes and records any promotion, then chooses between the capture form, a two-character
     * push and a four-character coordinate move. For example, "dxe8Q" is rewritten to "dxe8=Q",
     * the promotion is stored, and the token shrinks to "dxe8", which becomes makePawnCapture("d",
     * "e8").
     */
    boolean makePawnMove(String moveStr, PgnGameClass game)
    {
        // The Explorer saves a promotion in coordinates, "g2h1Q": it is read as "g2h1=Q".
        if (moveStr.length() == 5)
            moveStr = moveStr.substring(0, 4) + "=" + moveStr.charAt(4);
        int ref = moveStr.length();
        if (ref > 2 && moveStr.charAt(ref - 2) == '=') {
            //set promotion piece
            moveStr = getPromotionPiece(moveStr, game);
        }

        //form:
        //xy
        //xyz (pawn takes)
        //xyzz - 3rd z is promotion
        int capture = moveStr.indexOf("x");
        // The text before 'x' is the pawn's file, and the text after it is the target: either a
        // file alone, as in bxc, or a square, as in bxc5.
        if (capture != -1)
        {
            String pawnOnFile = moveStr.substring(0, capture);
            //capture, tweak to proper substring length
            return makePawnCapture(pawnOnFile, moveStr.substring(capture + 1, moveStr.length()), game);
        }

        if (moveStr.length() == 2)
        {//forward pawn move
            return makeTwoCharPawnMove(moveStr, game);
        }

        if (moveStr.length() == 4)
        {//forward pawn move promotion
            return makeFourCharPawnMove(moveStr, game);
        }

        return false;
    }

    /**
     * For bxc, the target is the first square diagonally ahead on the adjacent file that holds an
     * enemy piece; for bxc5 the square is read directly. Then a pawn of the side to move on the
     * from file, diagonally behind that target, is searched for. A two-character file part leaves
     * both squares -1 and returns false.
     */
    boolean makePawnCapture(String pawnFile, String forwardMove, PgnGameClass pgnGame)
    {
        int pawnAt = -1;
        int toLocation = -1;
        if (pawnFile.length() == 1 && forwardMove.length() == 1) {
            char fromWhichFile = pawnFile.charAt(0);
            char toWhichFile = forwardMove.charAt(0);
            toLocation = getPawnFileFileCaptureSquare(fromWhichFile, toWhichFile, pgnGame);
            if (toLocation == -1) return false;
            pawnAt = getPawnOnFileCanCaptureOnSquare(fromWhichFile, toLocation, pgnGame);
        } else if (pawnFile.length() == 1 && forwardMove.length() == 2) {
            char fromWhichFile = pawnFile.charAt(0);
            toLocation = getSquareFromTwoChars(forwardMove.charAt(0), forwardMove.charAt(1));
            pawnAt = getPawnOnFileCanCaptureOnSquare(fromWhichFile, toLocation, pgnGame);
        } else if (pawnFile.length() == 2 && forwardMove.length() == 3) {
            //pawn disambiguation later - not yet ready
        }

        if (pawnAt == -1 || toLocation == -1) return false;

        return pgnGame.makeCoordinateMove(pawnAt, toLocation);
    }

    //just 2 chars
    boolean makeTwoCharPawnMove(String moveStr, PgnGameClass pgnGame)
    {
        // The destination comes from the token. The origin is found by looking one square, then
        // two squares, back along the file for a pawn of the side to move.
        char fileChar = moveStr.charAt(0);
        char rankChar = moveStr.charAt(1);
        int to = getSquareFromTwoChars(fileChar, rankChar);
        // rankChar - 0x30 turns the digit into its rank, e.g. '4' into 4.
        int from = getPawnOnFile(fileChar, rankChar - 0x30, pgnGame);

        if (from == -1 || to == -1)
            return false;
        return pgnGame.makeCoordinateMove(from, to);
    }

    //all 4 chars
    boolean makeFourCharPawnMove(String moveStr, PgnGameClass pgnGame)
    {
        // Reads a coordinate move such as "g2h1", left after a promotion suffix is cut, as two
        // squares directly, without checking which piece stands on the origin.
        int from = getSquareFromTwoChars(moveStr.charAt(0), moveStr.charAt(1));
        int to = getSquareFromTwoChars(moveStr.charAt(2), moveStr.charAt(3));
        if (from == -1 || to == -1)
            return false;
        return pgnGame.makeCoordinateMove(from, to);
    }

    /**
     * Converts a file letter and a rank digit to a board index with row 0 at rank 8: e4 gives (7 -
     * 3) * 8 + 4 = 36, a8 gives 0 and h1 gives 63. It returns -1 for a file outside a to h or a
     * rank outside 1 to 8.
     */
    int getSquareFromTwoChars(char alpha, char num)
    {
        int file;
        file = getFile(alpha);
        if (file == -1)
            return file;
        int rank = num - 0x30;
        if (rank < 1 || rank > 8)
            return -1;

        return ((7 - (num - 0x31)) * 8) + (file);
    }

    /**
     * Finds the pawn that can push to the given square, where num is the rank 1 to 8. For white,
     * the square one row toward rank 1 is tried before the square two rows back, so e4 (36) tries
     * e3 (44) and then e2 (52). For black, the rows toward rank 8 are tried, so e5 tries e6 (20)
     * and then e7 (12).
     */
    int getPawnOnFile(char alpha, int num, PgnGameClass game)
    {
        int file;
        file = getFile(alpha);
        if (file == -1)
            return file;
        if (num < 1 || num > 8)
            return -1;
        int rank = num - 1;

        //white  move now, can easily get rank direct
        if (game.moveTop % 2 == 0)
        {
            //pawn one square back
            if (game.board[(8 - rank) * 8 + file] == 1)
                return (8 - rank) * 8 + file;
            //pawn two squares back
            if (game.board[(9 - rank) * 8 + file] == 1)
                return (9 - rank) * 8 + file;
        }
        //black  move now
        else
        {
            //pawn one square back
            if (game.board[(6 - rank) * 8 + file] == 7)
                return (6 - rank) * 8 + file;
            //pawn two squares back
            if (game.board[(5 - rank) * 8 + file] == 7)
                return (5 - rank) * 8 + file;
        }

        return -1;
    }

    //finds the capture square for a file to file pawn capture, e.g., bxc
    int getPawnFileFileCaptureSquare(char fromFile, char toFile, PgnGameClass pgnGame)
    {
        int fromFileNum;
        fromFileNum = getFile(fromFile);
        if (fromFileNum == -1)
            return fromFileNum;

        int toFileNum;
        toFileNum = getFile(toFile);
        if (toFileNum == -1)
            return toFileNum;

        // The two files must be adjacent, so bxc and bxa pass while bxd returns -1.
        if (fromFileNum - 1 != toFileNum && fromFileNum + 1 != toFileNum)
            return -1;

        //white  move now, can easily get rank direct
        if (pgnGame.moveTop % 2 == 0)
        {
            // White scans upward from its second rank. For each row with a white pawn on the from
            // file, the square one row up on the to file must hold a black piece (code above 6),
            // and the first match is returned. A pawn on b4 (33) with file c gives c5 (26).
            for (int rank = 1; rank < 8; rank++)
            {
                if (pgnGame.board[(7 - rank) * 8 + fromFileNum] == 1)
                {
                    if (pgnGame.board[(6 - rank) * 8 + toFileNum] > 6)
                    {
                        return (6 - rank) * 8 + toFileNum;
                    }
                }
            }
        }
        //black  move now
        else
        {
            // Black scans from row 0 (rank 8) downward and needs a white piece (codes 1 to 6) one
            // row down on the to file.
            for (int rank = 0; rank < 7; rank++)
            {
                if (pgnGame.board[(rank) * 8 + fromFileNum] == 7)
                {
                    if (pgnGame.board[(rank + 1) * 8 + toFileNum] > 0 && pgnGame.board[(rank + 1) * 8 + toFileNum] < 7)
                    {
                        return (rank + 1) * 8 + toFileNum;
                    }
                }
            }
        }

        return -1;
    }

    //finds the pawn on the file that can capture on toPos
    int getPawnOnFileCanCaptureOnSquare(char fromFile, int toPos, PgnGameClass pgnGame)
    {
        // Returns the first pawn of the side to move on the given file that sits diagonally behind
        // toPos. For white, the target must be index - 9 or index - 7, one row up; for black,
        // index + 9 or index + 7. A white pawn on b4 (33) reaches c5 (26) by - 7.
        int fromFileNum;
        fromFileNum = getFile(fromFile);
        if (fromFileNum == -1)
            return fromFileNum;

        //white  move now, can easily get rank direct
        if (pgnGame.moveTop % 2 == 0)
        {
            for (int rank = 0; rank < 8; rank++)
            {
                if (pgnGame.board[(7 - rank) * 8 + fromFileNum] == 1)
                {
                    if (((7 - rank) * 8 + fromFileNum) - 9 == toPos)
                        return (7 - rank) * 8 + fromFileNum;

                    if (((7 - rank) * 8 + fromFileNum) - 7 == toPos)
                        return (7 - rank) * 8 + fromFileNum;
                }
            }
        }
        //black  move now
        else
        {
            for (int rank = 0; rank < 8; rank++)
            {
                if (pgnGame.board[(rank) * 8 + fromFileNum] == 7)
                {
                    if (((rank) * 8 + fromFileNum) + 9 == toPos)
                        return (rank) * 8 + fromFileNum;
                    if (((rank) * 8 + fromFileNum) + 7 == toPos)
                        return (rank) * 8 + fromFileNum;
                }
            }
        }

        return -1;
    }

    //can pass -1 for disambFile/disambRank if not using those
    boolean makePieceMove2(String piece, String target, PgnGameClass game, int disambFile, int disambRank)
    {
        // Reads the target square from the first two characters of target and finds the origin
        // with the finder for the piece letter. Queen and king reuse the bishop and rook finders
        // with a flag that switches the piece code. The king is thus found as the first own king
        // along any open line from the target. Any other letter leaves both squares -1.
        int from = -1;
        int to = -1;

        if (piece.equals("N"))
        {
            to = getSquareFromTwoChars(target.charAt(0), target.charAt(1));
            from = findKnightThatCanMoveTo(to, game, disambFile, disambRank);
        }

        if (piece.equals("B"))
        {
            to = getSquareFromTwoChars(target.charAt(0), target.charAt(1));
            from = findBishopThatCanMoveTo(to, game, false, false, disambFile, disambRank);
        }

        if (piece.equals("R"))
        {
            to = getSquareFromTwoChars(target.charAt(0), target.charAt(1));
            from = findRookThatCanMoveTo(to, game, false, false, disambFile, disambRank);
        }

        if (piece.equals("Q"))
        {
            to = getSquareFromTwoChars(target.charAt(0), target.charAt(1));
            //2 moves in one - if you can bishop move there, or rook move there
            //queen indicated by the isQueen param
            from = findBishopThatCanMoveTo(to, game, true, false, disambFile, disambRank);
            // Diagonals are searched first and straight lines only when no diagonal queen
            // qualifies. When two queens can reach the target, the diagonal one is chosen unless
            // disambiguation excludes it.
            if (from == -1)
                from = findRookThatCanMoveTo(to, game, true, false, disambFile, disambRank);
        }

        if (piece.equals("K"))
        {
            to = getSquareFromTwoChars(target.charAt(0), target.charAt(1));
            //2 moves in one - if you can bishop move there, or rook move there
            //king indicated by the isKing param
            from = findBishopThatCanMoveTo(to, game, false, true, disambFile, disambRank);
            if (from == -1)
                from = findRookThatCanMoveTo(to, game, false, true, disambFile, disambRank);
        }

        // Also rejects an off-board target (-1 from getSquareFromTwoChars) before anything is
        // moved.
        if (from <= -1 || to <= -1 || from >= 64 || to >= 64)
            return false;

        return game.makeCoordinateMove(from, to);
    }

    //returns the square of a knight that can move to toSquare, or -1
    int findKnightThatCanMoveTo(int toSquare, PgnGameClass pgnGame, int disambFile, int disambRank)
    {
        // Tries the eight knight offsets from the target in a fixed order and returns the first
        // square holding a knight of the side to move that passes the disambiguation and
        // discovered-check tests; this order decides when two knights qualify. Each offset has a
        // file guard on the target so a jump cannot wrap across the edge. For Nf3 (45), +17 gives
        // 62, which is g1.
        if (toSquare < 0 || toSquare > 63) return -1;
        //choose W/B knight
        int knight = 2;
        if (pgnGame.moveTop % 2 == 1)
            knight = 8;

        int test = -1;

        test = 17 + toSquare;
        // disambFile must equal test % 8 and disambRank must equal test / 8, the row with 0 at
        // rank 8 as getRank returns it. A value of -1 accepts any file or row.
        if (toSquare % 8 != 7 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = 15 + toSquare;
        if (toSquare % 8 != 0 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = -15 + toSquare;
        if (toSquare % 8 != 7 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = -17 + toSquare;
        if (toSquare % 8 != 0 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        // The offsets ±10 and ±6 shift two files, so the target must be at least two files from
        // that edge. The offsets ±17 and ±15 shift one file, so they need only one.
        test = 10 + toSquare;
        if (toSquare % 8 != 7 && toSquare % 8 != 6 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = 6 + toSquare;
        if (toSquare % 8 != 0 && toSquare % 8 != 1 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = -6 + toSquare;
        if (toSquare % 8 != 7 && toSquare % 8 != 6 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        test = -10 + toSquare;
        if (toSquare % 8 != 0 && toSquare % 8 != 1 && test < 64 && test >= 0 && pgnGame.board[test] == knight) {
            if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                    (test % 8 == disambFile || disambFile == -1) &&
                    (test / 8 == disambRank || disambRank == -1)) {
                return test;
            }
        }

        return -1;
    }

    //note: same function is used for bishops, queens and kings
    int findBishopThatCanMoveTo(int toSquare, PgnGameClass pgnGame, boolean isQueen, boolean isKing, int disambFile, int disambRank)
    {
        // Walks the four diagonals outward from the target: +9 toward rank 1 and the h-file, +7
        // toward rank 1 and the a-file, -7 toward rank 8 and the h-file, and -9 toward rank 8 and
        // the a-file. A ray stops at the edge, detected when the file jumps the wrong way, as when
        // h3 (47) + 9 gives 56 on the a-file.
        if (toSquare < 0 || toSquare > 63) return -1;
        //choose W/B piece
        int piece = 3;
        if (pgnGame.moveTop % 2 == 1)
            piece = 9;

        if (isQueen == true) {
            if (pgnGame.moveTop % 2 == 1)
                piece = 11;
            else
                piece = 5;
        }
        if (isKing == true) {
            if (pgnGame.moveTop % 2 == 1)
                piece = 12;
            else
                piece = 6;
        }

        int mult = 1;
        while (mult < 8) {
            int test = toSquare + 9 * mult;
            //bump into side of board, lets out early
            if (test % 8 < toSquare % 8 || test >= 64)
                break;

            // Even when a matching piece is rejected here, the occupied-square check below ends
            // this ray, so a second piece behind it is never reached.
            if (pgnGame.board[test] == piece) {
                if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                        (test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            //note: have to change multiplier because moving to west!!
            int test = toSquare + 7 * mult;
            //bump into side of board, lets out early
            if (test % 8 > toSquare % 8 || test >= 64)
                break;

            if (pgnGame.board[test] == piece) {
                if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                        (test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            int test = toSquare + -7 * mult;
            //bump into side of board, lets out early
            if (test % 8 < toSquare % 8 || test < 0)
                break;

            if (pgnGame.board[test] == piece) {
                if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                        (test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            //note: have to change multiplier because moving to west!!
            int test = toSquare + -9 * mult;
            //bump into side of board, lets out early
            if (test % 8 > toSquare % 8 || test < 0)
                break;

            if (pgnGame.board[test] == piece) {
                if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                        (test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        //couldn't find a bishop
        return -1;
    }

    //note same function is used for rooks, queens and kings
    int findRookThatCanMoveTo(int toSquare, PgnGameClass pgnGame, boolean isQueen, boolean isKing, int disambFile, int disambRank)
    {
        // Runs the same ray search along the four straight lines: +8 toward rank 1, -8 toward rank
        // 8, -1 toward the a-file and +1 toward the h-file. Vertical rays need only the index
        // bounds. Sideways rays stop when the file wraps, so from target 32 on the a-file, -1
        // gives 31 on the h-file and ends the ray.
        if (toSquare < 0 || toSquare > 63) return -1;
        //choose W/B piece
        int piece = 4;
        if (pgnGame.moveTop % 2 == 1)
            piece = 10;

        if (isQueen == true) {
            if (pgnGame.moveTop % 2 == 1)
                piece = 11;
            else
                piece = 5;
        }

        if (isKing == true) {
            if (pgnGame.moveTop % 2 == 1)
                piece = 12;
            else
                piece = 6;
        }

        int mult = 1;
        while (mult < 8) {
            int test = toSquare + 8 * mult;
            //bump into side of board, lets out early
            if (test >= 64) break;
            if (pgnGame.board[test] == piece) {
                if (inDiscoveredCheck(pgnGame, test, toSquare) == false &&
                        (test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            int test = toSquare - 8 * mult;
            //bump into side of board, lets out early
            if (test < 0)
                break;
            if (pgnGame.board[test] == piece) {
                if ((test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    if (inDiscoveredCheck(pgnGame, test, toSquare) == false)
                        return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            int test = toSquare - mult;

            //bump into side of board, lets out early
            if (test % 8 > toSquare % 8 || test < 0)
                break;
            if (pgnGame.board[test] == piece) {
                if ((test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    if (inDiscoveredCheck(pgnGame, test, toSquare) == false)
                        return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        mult = 1;
        while (mult < 8) {
            int test = toSquare + mult;
            //bump into side of board, lets out early
            if (test % 8 < toSquare % 8 || test >= 64)
                break;
            if (pgnGame.board[test] == piece) {
                if ((test % 8 == disambFile || disambFile == -1) &&
                        (test / 8 == disambRank || disambRank == -1)) {
                    if (inDiscoveredCheck(pgnGame, test, toSquare) == false)
                        return test;
                }
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            mult++;
        }

        //couldn't find a rook
        return -1;
    }

    /**
     * Reports whether moving the piece on fromSquare to toSquare leaves its own king attacked
     * along a line. The board is changed in place for the test, with the piece moved and any piece
     * on toSquare removed, and restored before returning. Only rook, bishop and queen attacks are
     * looked for, and a king move returns false at once.
     */
    boolean inDiscoveredCheck(PgnGameClass pgnGame, int fromSquare, int toSquare)
    {
        //if king moves it has to be to a safe spot
        if (pgnGame.board[fromSquare] == 6 || pgnGame.board[fromSquare] == 12)
            return false;

        //own king of the moving piece
        int king = 12;
        // The colour comes from the moving piece, not from moveTop: codes 1 to 5 are white, so the
        // white king 6 is searched for.
        if (pgnGame.board[fromSquare] < 6)
            king = 6;

        //find king
        int kingIndex = -1;
        for (int k = 0; k < 64; k++)
        {
            if (pgnGame.board[k] == king)
            {
                kingIndex = k;
                break;
            }
        }

        // A board with no king of that colour counts as no check, so the candidate piece is
        // accepted.
        if (kingIndex == -1)
            return false;

        //switch piece then undo at end
        int savedToPiece = pgnGame.board[toSquare];
        // The piece on toSquare is saved so the restore below can put it back. Nothing between
        // here and the restore returns early, so the board always ends up unchanged.
        pgnGame.board[toSquare] = pgnGame.board[fromSquare];
        pgnGame.board[fromSquare] = 0;

        //enemy pieces: bishop +3, rook +4, queen +5
        int enemyStartOffset = 6;
        // enemyStartOffset is added to 3, 4 and 5 to give the enemy bishop, rook and queen codes.
        // A white king (6) looks for 9, 10 and 11, and a black king looks for 3, 4 and 5.
        if (pgnGame.board[kingIndex] != 6)
            enemyStartOffset = 0;
        boolean inCheck = false;

        // Four straight rays from the king (+8, -8, -1, +1) look for an enemy rook or queen. The
        // first occupied square ends each ray, and this includes the moved piece on its new
        // square.
        for (int d = 1; d < 8; d++)
        {
            int test = kingIndex + (d * 8);
            if (test >= 64)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 4 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;
        }

        for (int d = 1; d < 8; d++)
        {
            int test = kingIndex - (d * 8);
            if (test < 0)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 4 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;
        }

        for (int d = 1; d < 8; d++)
        {
            int test = kingIndex - d;
            if (test % 8 > kingIndex % 8 || test < 0)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 4 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;
        }

        for (int d = 1; d < 8; d++)
        {
            int test = kingIndex + d;
            if (test % 8 < kingIndex % 8 || test >= 64)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 4 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;
        }

        // Four diagonal rays (+9, +7, -7, -9) look for an enemy bishop or queen, using the same
        // file-wrap test as the bishop finder.
        int dir = 1;
        while (dir < 8)
        {
            int test = kingIndex + (9 * dir);
            //make sure it doesn't go off the board
            if (test % 8 < kingIndex % 8 || test >= 64)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 3 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            dir++;
        }

        dir = 1;
        while (dir < 8)
        {
            int test = kingIndex + (7 * dir);
            //make sure it doesn't go off the board
            if (test % 8 > kingIndex % 8 || test >= 64)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 3 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            dir++;
        }

        dir = 1;
        while (dir < 8)
        {
            int test = kingIndex + (-7 * dir);
            //make sure it doesn't go off the board
            if (test % 8 < kingIndex % 8 || test < 0)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 3 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            dir++;
        }

        dir = 1;
        while (dir < 8)
        {
            int test = kingIndex + (-9 * dir);
            //make sure it doesn't go off the board
            if (test % 8 > kingIndex % 8 || test < 0)
                break;
            if (pgnGame.board[test] == enemyStartOffset + 3 ||
                    pgnGame.board[test] == enemyStartOffset + 5)
            {
                inCheck = true;
                break;
            }

            //any piece in the way stops it right there
            if (pgnGame.board[test] > 0)
                break;

            dir++;
        }

        //unswitch
        pgnGame.board[fromSquare] = pgnGame.board[toSquare];
        pgnGame.board[toSquare] = savedToPiece;

        return inCheck;
    }

    //returns 0-7, or -1
    int getFile(char alpha)
    {
        // Only lowercase letters are accepted, so an uppercase file letter returns -1.
        if (alpha == 'a') return 0;
        else if (alpha == 'b') return 1;
        else if (alpha == 'c') return 2;
        else if (alpha == 'd') return 3;
        else if (alpha == 'e') return 4;
        else if (alpha == 'f') return 5;
        else if (alpha == 'g') return 6;
        else if (alpha == 'h') return 7;
        return -1;
    }

    int getRank(char rank)
    {
        // Returns the row index with 0 at rank 8, the same numbering as index / 8, so '1' gives 7
        // and '8' gives 0. Any character outside '1' to '8' gives -1.
        int rankNumber = rank - 0x30;
        if (rankNumber > 0 && rankNumber <= 8)
            return 8 - rankNumber;
        return -1;
    }

    boolean isPawnMove(char firstLetter, char secondLetter)
    {
        // The first character alone decides: a token is a pawn move exactly when it starts with a
        // lowercase file letter.
        if (firstLetter == 'a') return true;
        else if (firstLetter == 'b') return true;
        else if (firstLetter == 'c') return true;
        else if (firstLetter == 'd') return true;
        else if (firstLetter == 'e') return true;
        else if (firstLetter == 'f') return true;
        else if (firstLetter == 'g') return true;
        else if (firstLetter == 'h') return true;
        return false;
    }

    boolean isPieceMove(char firstLetter)
    {
        // Only uppercase letters count as pieces. Because isPawnMove is checked first, a token
        // starting with lowercase 'b' is always read as a b-file pawn move.
        if (firstLetter == 'N') return true;
        else if (firstLetter == 'B') return true;
        else if (firstLetter == 'R') return true;
        else if (firstLetter == 'Q') return true;
        else if (firstLetter == 'K') return true;
        return false;
    }
}
