/*
 * Splits PGN text into game objects, builds short summary lines from their tags, and replays a
 * game's SAN moves onto its board as from/to square indices. spliceIntoGames must run first: it
 * fills gameList, which every index-based method reads. getMoveListForGameAt turns a game's move
 * text into tokens in movesList. generateCoordinateMovesForGameAt then replays that list once
 * through parseMove, which sends each token to a castling, drop, pawn or piece resolver; each
 * resolver searches game.board and calls game.makeCoordinateMove. The board is a 64-entry array
 * with index 0 at a8 and 63 at h1; 0 is empty, 1 to 6 are white pawn, knight, bishop, rook, queen
 * and king, and 7 to 12 are the black ones.
 */
package com.elbebex.michaeladams.diamondchess;

import java.io.File;
import java.util.ArrayList;

public class PulsarPgnFileClass {

	/**
	 * Prefix that opens a game in spliceIntoGames; when it equals "[ECO " the summary methods
	 * build ECO, opening and variation text instead of names and results.
	 */
	String   startTag = "";
	/**
	 * After spliceIntoGames the games are in reverse file order; every index argument of the
	 * accessors refers to a position in this list.
	 */
	ArrayList<PulsarPgnGameClass> gameList = new ArrayList<PulsarPgnGameClass>();
	/**
	 * whiteName and blackName are set as side effects of getGameEntryForGameAt: the truncated
	 * White and Black values of the last game summarized, or empty when that game lacks the tag.
	 */
	String   whiteName     = "";
	String   blackName     = "";
	/**
	 * Alias of this; the methods reach gameList and startTag through it, which is the same as
	 * using the fields directly.
	 */
	PulsarPgnFileClass self  = this;
	File theFile = null;

/////////////////////////////////////////////////////////////////////////////////	
	PulsarPgnFileClass() {

		// Games are recognized by their Event tag unless a caller changes startTag afterwards.
		startTag = "[Event ";
	}
///////////////////////////////////////////////////////////////////////////	
	void    spliceIntoGames( String pgnText) {
		
		
		// Walks the text one character at a time through the three doingTags states. Any exception
		// ends the scan, but games already added are kept and the list is still reversed below.
		try {
		PulsarPgnGameClass  currGame = new PulsarPgnGameClass();
		
		int doingTags= 0; // 0 =none, 1= tags, 2= moves
		// Both flags are set to 1 on an opening brace or parenthesis and to 0 on the closing one
		// rather than counted, so nesting is not tracked; parentheses count only outside braces.
		int braceDepth= 0;
		int parenDepth= 0;
		
		// Holds the text gathered since the last reset: a tag being read, or the whole move text
		// of the current game.
		String s = "";

		for ( int a =0; a < pgnText.length(); a++) {
			
// if starting new game at tag, saving the old game
			if ((doingTags==2)   &&   
					   ((pgnText.charAt(a) == '['  &&  
					     braceDepth == 0    &&
					     parenDepth == 0)     ||
					     
	    		      a==(pgnText.length()-1)    )    ) 	{

				  // A game ends at a '[' outside any comment or variation, or at the last
				  // character; that last character is not yet appended at this point, so it is
				  // left out of the saved moves.
				  currGame.moves   = s;  // add moves to object
	 		
			     self.gameList.add( currGame);
				  
		          // The scan stops once the list passes 2500 entries, so one call keeps at most
		          // 2501 games.
		          if ( self.gameList.size() > 2500) {
			        doingTags= 0;
			        break;
		          }
		          // After the reset, the '[' that ended the game is appended to the fresh s below,
		          // so it starts the next game's first tag.
		          doingTags=0;
		          s="";
			}

			// The character is appended before the parenthesis state changes, so an opening '('
			// lands in s but the variation and its closing ')' do not; "e4 (d4) e5" is kept as "e4
			// ( e5".
			if ( parenDepth == 0) 
	 		
				  s= s + pgnText.charAt(a);
			
			// Brace characters are appended too, so comments stay in the move text and any
			// parentheses inside them are ignored.
			if ( pgnText.charAt(a) == '{')
		    			braceDepth= 1;
			if ( pgnText.charAt(a) == '}')
    			braceDepth= 0;
			
			if (braceDepth==0) {
					
				if ( pgnText.charAt(a) == '(') 
		    		parenDepth=1;
				if ( pgnText.charAt(a) == ')') 
					parenDepth=0;
					
					
				if (parenDepth==0) {
				
// must be lenient here -- poor tag std. Find [
					if ((doingTags == 0 || doingTags ==1) &&
						!s.startsWith( "[")) {
						// Text between tags, such as a newline, is dropped here; text starting
						// with '1' is read as the first move number and switches to move state, so
						// move text that does not start with '1' is discarded.
						if (!s.startsWith( "1") ) 
    							s= "";
						else
							doingTags= 2; // move text begins
					}
				
// look for start tag
					if ( doingTags == 0    &&
						 s.startsWith( self.startTag)){ 
			    		// This matches once s has grown to the full prefix, e.g. after the seventh
			    		// character of "[Event "; the new game then gets that tag when its ']'
			    		// arrives, and every later tag after it.
			    		currGame = new PulsarPgnGameClass();
						doingTags= 1;
					}
				
					if ( doingTags == 1    &&
						 pgnText.charAt(a)==']') {
						// Each complete tag is stored with its brackets included.
						currGame.tags.add( s);
						s= "";
					}
				}
			}
					
		}
		// Adds a game that is still in move state when the loop ends; its moves field is not
		// assigned on this path.
		if (doingTags==2) {
			self.gameList.add( currGame);
		}
		}
		catch( Exception  e) {}
		
// must reverse game list order -- 2500 to 1 from 1 to 2500
		
		ArrayList<PulsarPgnGameClass> gameList2 = new ArrayList<PulsarPgnGameClass>();

		// Reverses the whole list through a copy, so index 0 holds the last game of the text;
		// games A, B, C become C, B, A.
		for( int a=self.gameList.size() -1 ; a>=0 ; a--) {
			gameList2.add( self.gameList.get(a));	
		}
		for ( int a=0; a< gameList2.size(); a++) {
			self.gameList.set(a, gameList2.get( a));
		}
	}
////////////////////////////////////////////////////////////////
//sets variant and, if 960, board startup		
	void   setVariant( PulsarPgnGameClass game) {
		
		// Matching is by lowercase prefix, so "crazyhouse" or "three-check" map to the display
		// names below; anything unmatched, an empty value included, becomes "Chess".
		String v= game.getVariant().toLowerCase();
		
		if (v.startsWith("atomic"))
			game.variant= "Atomic";
		
		else if (v.startsWith("crazyhouse"))
			game.variant= "Crazyhouse";
		
		else if (v.startsWith("loser"))
			game.variant= "Loser's";
		
		else if (v.startsWith("giveaway"))
			game.variant= "Giveaway";
		
		else if (v.startsWith("three"))
			game.variant= "Three Checks";
		
		else if  ( v.startsWith("chess960")) {
			game.variant= "Chess960";
			game.setFenBoard();}
		else 
			game.variant= "Chess";
	}
/////////////////////////////////////////////////////
	String   getFenForGameAt( int index) {
		
		// These accessors do no index check, so an out-of-range index throws from ArrayList.get;
		// getPgnData returns an empty string instead.
		return self.gameList.get( index).getFen();
	}
	String   getVariantForGameAt( int index) {
		
		return self.gameList.get( index).variant;
	}
	
	ArrayList<String>  getMoveListForGameAt( int index) {
		
		PulsarPgnGameClass g = self.gameList.get( index);
		
		// The list is reused only after generateCoordinateMovesForGameAt has marked the game
		// parsed; until then each call tokenizes the move text again.
		if (g.parsed && g.movesList !=null)
			return( g.movesList);
		
		// The variant is normalized first so the later replay compares against display names such
		// as "Chess960" when castling.
		setVariant( g);
		
		// Line breaks become spaces, then runs of two to five spaces are shortened; each replace
		// makes one pass, so a long run may keep more than one space, which the tokenizer skips
		// anyway.
		String  s = g.moves.replace( "\n\r", " ").replace( "\r\n", " ").replace( "\n", " ");
		
		s= s.replace( "     ", " ").replace( "    ", " ").replace( "   ", " ").replace( "  ", " ");
		
		// num is the move number expected next; it advances only when its full text, such as "7.",
		// has been read.
		int  num=1;
		int  braceDepth=0;
		int  side= 0; // 0 = awaiting move number, 1 = white move, 2 = black move
		// space is a one-shot flag that keeps a separating space out of s2 when no move text is
		// pending.
		int   space= 0;
		String s2 = "";
		
		// Trace for "1. e4 e5 2.": "1." matches num, so num becomes 2 and side 1. The space after
		// it is skipped. "e4" is stored when the next space arrives and side becomes 2. " e5" is
		// trimmed and stored at the following space, and side returns to 0. The leading space left
		// in s2 is discarded, and "2." moves num to 3.
		for ( int a=0; a < s.length(); a++) {
			// A '$' outside comments ends tokenizing for the game by pushing a past the end; the
			// token in progress and all later text are not collected.
			if (s.charAt(a)=='$' && braceDepth==0) {
				a= 10000000;}
			else {
		
			// Here comment depth is counted, unlike in spliceIntoGames, and the partial token is
			// dropped on entry.
			if (s.charAt(a)=='{') {
				braceDepth++;
				s2 = "";
				continue;
			}
		
			if (s.charAt(a)=='}') {
				braceDepth--;
				if ( braceDepth != 0)
					continue;
				// When the outer comment closes, the '}' is skipped and the next character is
				// handled in this same pass; at the end of the text the loop stops.
				a= a+1;
				if ( a>=s.length())
				    break;
				s2 = "";
			}
			
			if (!(braceDepth > 0)) {
			
// if dealing with move number do not allow progress until clean	
				if ( s.charAt( a) == ' ' && side==2) {
				   // A space ends a pending token: black's token is stored and side returns to 0
				   // here, white's is stored and side moves to 2 below; a space with nothing
				   // pending is only flagged so it is not appended.
				   if ( s2.length() != 0) {	   
					   String   s3= s2.trim();
					   g.movesList.add(s3);
					   side= 0;
					   s2="";
				   }
					else {
						space=1;}
				   }	
				
				if ( s.charAt( a) == ' '  && side==1) {
				   if ( s2.length() != 0) {	   
					   String   s3= s2.trim();

					   g.movesList.add(s3);
					   s2="";
					   side= 2;
				   }
					else {
						space=1;}
				   }

				// The space that ended a token is still appended, leaving s2 as " "; in side 0 the
				// test below clears it, while in sides 1 and 2 trim removes it when the token is
				// stored.
				if ( space==0)
					s2= s2 + s.charAt( a);
				else space=0;
				
// start when see num. then add . to it
				if ( s2.equals( num + "." )   &&
				     side == 0) 	{ 
				
					num= num+1;
			    	side= 1;
			    	s2= "";
				}
				// Keeps s2 while it can still be a move number or a move in progress and clears it
				// otherwise, which drops result marks and stray text between moves. For num 10 to
				// 99 a one-character s2 is kept because it cannot be compared yet, and a
				// two-character one must start with num: with num 12, "1" and "12" are kept and
				// "13" is cleared.
				if ( (s2.startsWith( num + "") || num >= 10 || side != 0 ) &&
					 !(s2.startsWith( " ") && side==0) 	&&
					 !(!s2.startsWith( num + "")    && 
					   num > 9  &&
					   num < 100  &&
					   s2.length() ==2  &&
					   side==0)    &&
					 !(!s2.startsWith( num + "")    && 
					   num > 99  &&
					   s2.length() ==3  &&
					   side==0)     ) {
				
					  	// still collecting a move or a move number
					 
				} else s2="";
			}
			}
		}
		
		// The game's own movesList object is returned.
		return( g.movesList);
	}
//////////////////////////////////////////////////
	String getPgnData( int x) {
		
		String           s = "";
		
		// An out-of-range index, including any index on an empty list, gives an empty string.
		if (x < 0 || x > (self.gameList.size() - 1))
			return("");
	
		PulsarPgnGameClass game       = self.gameList.get( x);
		
		// Each tag goes on its own line with CR and LF removed; a blank line then separates the
		// tags from the move text, which is flattened to a single line.
		for ( int y=0; y < game.tags.size(); y++) {
			String t = game.tags.get( y);
			s= s + t.replace( "\n", "").replace( "\r", "") + "\n";
		}
		
		s=s+ "\n";

		String mm = game.moves;
			
		s= s + mm.replace( "\n\r", " ").replace( "\r\n", " ").replace( "\n", " ");
		
		return( s);
	}
////////////////////////////////////////////////////////////
	
//get recap game entry for sublist of games		
	String  getGameEntryForGameAt( int k, boolean detail) {
		
		String    s = "";
		// The name fields are cleared first so they never carry over from a game summarized
		// earlier.
		whiteName   = "";
		blackName   = "";
		
		// No bounds check is made on k.
		PulsarPgnGameClass game       = self.gameList.get( k);
		
		for ( int x=0; x < game.tags.size(); x++) {
			
			String t = game.tags.get( x);
			
			// In ECO mode the summary is "code opening variation"; the ECO tag restarts s, so the
			// result relies on these tags coming in that order.
			if ( self.startTag.equals( "[ECO ")) {	   
				if ( t.startsWith( "[ECO "))
					s= game.stripTag( t);
				if ( t.startsWith( "[Opening "))
					s= s + " " + game.stripTag( t);
				if ( t.startsWith( "[Variation "))
					s= s + " " + game.stripTag( t);
			} 

			else {	

				// Names are cut to 20 characters, or to 12 in detail mode.
				int len= 20;  
				if ( detail==true) len=12;

				// The White tag restarts s, so text built from earlier tags is discarded.
				if ( t.startsWith( "[White ")) { 
					s= game.stripTag( t);
					if ( s.length() > len) 	    
						s= s.substring( 0, len);
					whiteName= s;
				}

				if ( t.startsWith( "[Black ")) {		

					String b= game.stripTag( t);
					if ( b.length() > len) 	    
						b= b.substring( 0, len);	
					blackName= b;
					s= s + " - " + b;
				}

				// With tags in the order White, Black, Result and a "1/2-1/2" result, detail gives
				// e.g. "Alpha - Beta 1/2"; without detail s becomes just "1/2", and the names
				// remain only in whiteName and blackName.
				if ( t.startsWith( "[Result ")) {
					String prev= s + " ";  
			     	s= game.stripTag( t);
					if ( s.startsWith( "1/2")) s= "1/2";
					if ( detail == true)
					    s= prev + s; 	
				}                           
			}
		}

		    
		return( s);
	}
	//detailrecap game entry for sublist of games
	String  getDetailGameEntryForGameAt( int k) {
		
		PulsarPgnGameClass game       = self.gameList.get( k);
		String    s = "";
		
		for ( int x=0; x < game.tags.size(); x++) {
			
			String t = game.tags.get( x);
			
			if ( self.startTag.equals( "[ECO ")) {	   
				if ( t.startsWith( "[ECO "))
					s= game.stripTag( t);
				if ( t.startsWith( "[Opening "))
					s= s + " " + game.stripTag( t);
				if ( t.startsWith( "[Variation "))
					s= s + " " + game.stripTag( t);
			} 
			else {	 
				// Outside ECO mode the result is the Event value followed by " Date: " and the
				// date value; the Event tag restarts s, so a Date tag placed before it is lost.
				if ( t.startsWith( "[Event "))
					s= game.stripTag( t);
				if ( t.startsWith( "[Date ")) {
					s= s + " Date: ";
					s= s + game.stripTag( t);
				}
			}
		}
		return( s);
	}

	// initializes the game board and replays up to movesToGet moves
	
	void    generateCoordinateMovesForGameAt( int x, int movesToGet) {
		
		// No bounds check; a null entry, a missing move list or an already replayed game returns
		// at once.
		PulsarPgnGameClass      game       = self.gameList.get( x);

		if (game == null || game.movesList == null || game.parsed)
			return;
		
		// The flag is set before the replay, so a game is replayed at most once, even when parsing
		// stops early or movesToGet is shorter than the list; from then on getMoveListForGameAt
		// returns the stored list.
		game.parsed = true;
		
		////////////////////
		
		game.initializeBoard();
		
		// Moves are applied in order from the board set up by initializeBoard, stopping at
		// movesToGet or at the first move parseMove cannot resolve, so the board shows the
		// resolved prefix.
		for ( int b=0; b < game.movesList.size(); b++) {
			
			if ( b >= movesToGet) 
				break;
			
//Generate move
			
			String  s= "" + game.movesList.get( b);
				
			if ( !parseMove( s, game))
				break;
						
		}
		//////////
	}
	String   stripEndSymbols( String s) {  // removes check and mate marks
		// Removing these marks lets the length-based forms below match, e.g. "Nf3+" becomes the
		// three-character "Nf3".
		s= s.replace( "+", "");
		s= s.replace( "#", "");
		return( s);
	}
/////////////////////////////////////////////////////////////////	
	boolean   parseMove( String move2, PulsarPgnGameClass game) {
		
		// Classifies a SAN token by its first two characters and hands it to one resolver, whose
		// result says whether game.makeCoordinateMove accepted the move. Castling is matched on
		// the first pass; an empty or one-character token, or one whose first character is neither
		// a file nor N, B, R, Q or K, returns false.
		boolean isPawnMove      =false;
		boolean isPieceMove     =false;
		boolean isCrazyhouseDrop=false;
		String s2               ="";
		int     status          = 0;
		String move             = stripEndSymbols( move2);
		
		for ( int a=0; a < move.length(); a++) {  // check for KSC, QSC, and move type
			s2= s2 + move.charAt( a);
			
			if (move.equals( "o-o") || move.equals( "O-O") || move.equals( "0-0") ) {
				return( makeKingSideCastle( game)); }
			
			if ( move.equals( "o-o-o") || move.equals( "O-O-O") || move.equals( "0-0-0") ) {
		    	return( makeQueenSideCastle( game)); }
			
			// Type decisions are made once, at the second character. A drop is recognized by '@'
			// there, as in "N@f3"; only when it is not a drop is a leading file letter taken as a
			// pawn move.
			if ( status==0  && a==1) {

				char  ch1        =move.charAt( 0);
				char  ch2        =move.charAt( 1);
				
				if ( ch2 == '@') { 
					status=1;
					isCrazyhouseDrop= true;
				}
				
				if ( isCrazyhouseDrop == false) {
					isPawnMove =    isPawnMove( ch1, ch2);
					if ( isPawnMove) 
						status=1;
				}
			}
			
			// Reached with status 0 only when neither the drop test nor the pawn test matched.
			if ( status==0  && a==1) {  // check for piece move

				char  ch1  =move.charAt( 0);
				
				isPieceMove=    isPieceMove( ch1);   
				
				if ( isPieceMove) 
					status=1;
				
				
			}
			
			
			if (  status==1    && 
				  isCrazyhouseDrop==true) {
				return( makeCrazyhouseDrop( move, game));
			}
			
			if (  status==1    && 
				  isPawnMove) {
				return(  makePawnMove( move, game));
  			
			}
			
			if (  status==1    && 
				  isPieceMove) {
				return(  makePieceMove( move, game));
		
			}
		}
		// status can only be set at the second character, so a token not classified there runs the
		// loop to its end and fails.
		return( false);
	}
///////////////////////////////////////////////////////////	

	boolean   makeKingSideCastle( PulsarPgnGameClass game) {
		
		int whoMadeMove= -1;
		
		// 1 when moveTop is odd, i.e. black to move.
		int blackToMove= game.moveTop % 2;
		
		// In Chess960, makecastleCapture2 places king and rook directly, and the castle is then
		// recorded through addToLine.
		if ( game.variant.equals( "Chess960")) {
			makecastleCapture2( 1, game.moveTop,    game.board,  "White",  1);
			game.addToLine( 0, 0, 1);
			return( true);
		}
		
		if ( blackToMove == 1 )
			 whoMadeMove= 12; //piece
		else whoMadeMove = 6;
		
		
		int kingFrom= -1, kingTo= -1;
		
		// Standard castling passes only the king's squares to makeCoordinateMove: e1 (60) to g1
		// (62) for white or e8 (4) to g8 (6) for black, and only if that king is on its home
		// square; otherwise it returns false.
		if ( whoMadeMove == 6 && game.board[ 60] == 6)  { 
			kingFrom= 60; kingTo= 62;}
			
		if ( whoMadeMove == 12 && game.board[ 4] == 12)  { 
			kingFrom= 4; kingTo= 6;}
			
		if (  kingFrom > -1   &&  kingTo > -1 ) {
			return( game.makeCoordinateMove( kingFrom, kingTo));
		}
		
		return( false);
	}
	boolean   makeQueenSideCastle( PulsarPgnGameClass game) {
		
		int whoMadeMove=-1;
		
		int blackToMove= game.moveTop % 2;
		
		if ( game.variant.equals( "Chess960"))   {
			makecastleCapture2( 2, game.moveTop,  game.board,  "White",  1);
			game.addToLine( 0, 0, 2);
			return( true);
		}
		
		if ( blackToMove == 1 )
			 whoMadeMove=12; //piece
		else whoMadeMove=6;
		
		
		int kingFrom= -1, kingTo= -1;
		
		// Queen side uses e1 (60) to c1 (58) for white or e8 (4) to c8 (2) for black.
		if ( whoMadeMove==6  && game.board[ 60]==6) { 
			kingFrom= 60; kingTo= 58;}
			
		if ( whoMadeMove==12 && game.board[ 4]==12) { 
			kingFrom=4; kingTo=2;}
			
		if ( kingFrom > -1 && kingTo > -1 ) {
			return( game.makeCoordinateMove( kingFrom, kingTo));}
		
		return( false);
	}
	////////////////////////////////////////////
	boolean   makeCrazyhouseDrop( String move, PulsarPgnGameClass game) {
		
		// Splits "N@f3" at '@' into the piece letter and the target square; a prefix longer than
		// one character is rejected.
		int atAt= move.indexOf( "@");
		
		if (atAt           != -1) {
			
			String piece= move.substring(0, atAt);
			
			if ( piece.length() > 1) 
				return( false);
			
			return( makeCrazyhouseDrop2( piece,
									     move.substring( atAt+1, move.length()),
									     game));
		}
		return( false);
	}
	///////////////////////////////////////////////	
	boolean   makePieceMove( String move, PulsarPgnGameClass game) { 
		
		// Piece moves come in four shapes. "Nxe4" and "Nf3" are passed on as they are. "Nbxd7",
		// "R1xa3" and "Nbd7" carry one disambiguation character, read first as a file and
		// otherwise as a rank. A longer prefix or any other length fails.
		int xx= move.indexOf( "x");
		
		int fileCap= -1;
		int rankCap= -1;
		
		if (xx           != -1)          { //there is a capture
			
			String pc=    move.substring( 0, xx);
			
			if ( pc.length() == 2) {
				
				pc= move.substring( 0, 1);
				
				char ch= move.charAt( 1);
				
				// fileCap holds a file index 0 to 7 and rankCap the board row from getRank, so '1'
				// gives row 7; -1 means no restriction.
				fileCap= getFile( ch);
				if ( fileCap == -1) {
				rankCap= getRank( ch);
				if ( rankCap == -1)
				    return( false);
				}
			}	
			
			return( makePieceMove2( pc,
									move.substring( xx+1, move.length()),
									game,
									fileCap,
									rankCap));
		}            
		
		else if ( move.length() == 3) //no capture
			return( makePieceMove2( move.substring( 0, 1),
									move.substring( 1, move.length()),
									game,
									fileCap,
									rankCap));
		
		else if ( move.length() == 4) {
			
			String pc=    move.substring( 0, 1);
			// mt is the target after the disambiguation character, e.g. "d7" from "Nbd7".
			String mt=    move.substring( 2, move.length());
			
			char ch= move.charAt( 1);
			
			fileCap= getFile( ch);
			if ( fileCap == -1) {
			rankCap= getRank( ch);
			if ( rankCap == -1)
			    return( false);
			}
			return( makePieceMove2( pc, mt, game, fileCap, rankCap));
		}
		return( false);
	}
	////////////////////////////////////////////////////	
	String getPromotionPiece( String s2, PulsarPgnGameClass game) {
		
		// Stores the promoted piece code for the current ply in game.promotion and returns the
		// move with its promotion suffix removed.
		int len= s2.length();
		
		int pie= 0;
		
		// Black's codes are offset by 6, so "=Q" stores 5 for white and 11 for black; a K suffix
		// gives a king code, and an unknown letter stores 0.
		if ( game.moveTop%2 ==1)
			pie=6;
		else pie=0;
		
		if       ( s2.charAt( len-1) == 'Q')pie= pie + 5;
		else if  ( s2.charAt( len-1) == 'R')pie= pie + 4;
		else if  ( s2.charAt( len-1) == 'B')pie= pie + 3;
		else if  ( s2.charAt( len-1) == 'N')pie= pie + 2;
		else if  ( s2.charAt( len-1) == 'q')pie= pie + 5;
		else if  ( s2.charAt( len-1) == 'r')pie= pie + 4;
		else if  ( s2.charAt( len-1) == 'b')pie= pie + 3;
		else if  ( s2.charAt( len-1) == 'n')pie= pie + 2;
		else if  ( s2.charAt( len-1) == 'K'  ||
				   s2.charAt( len-1) == 'k') pie= pie + 6;
		else  pie=0;
		
		game.promotion[ game.moveTop]= pie;
		
		// A five-character move has its letter without '=', so "e7e8q" becomes "e7e8"; otherwise
		// the two-character "=X" suffix is cut, so "exd8=Q" becomes "exd8".
		if ( s2.length() == 5) 
			return( s2.substring( 0, len-1));
		
		return( s2.substring( 0, len-2));
	}
////////////////////////////////////	
	boolean   makePawnMove( String move, PulsarPgnGameClass game) {
		
		int len= move.length();
		
		if ( len > 2) {
			
			// A promotion is read either from "=X" or from a five-character move whose fourth
			// character is rank 8 or 1, as in "e7e8q" or "exd8Q"; a plain "exd5" has length 4 and
			// is not changed.
			if (move.charAt( len-2) =='=')  
				move= getPromotionPiece( move, game);
			
			else if ( move.length() == 5    &&   
					 (move.charAt( 3)=='8' || move.charAt(3)=='1')) 
				move= getPromotionPiece( move, game);
		}
		
		
		// Once the suffix is gone, "exd5" and "exd" go to the capture resolver, "e4" to the push
		// resolver and "e2e4" to the coordinate resolver.
		int x = move.indexOf(  "x");
		
		if (x != -1) {
			return( makePawnCapture( move.substring( 0, x),
				                     move.substring(x + 1, move.length()),
			                       game));
		}
		
		if ( move.length() == 2)
			return( makeTwoCharPawnMove( move, game));
		
		if ( move.length() == 4)
			return( makeFourCharPawnMove( move, game));
		
		return( false);
	}
/////////////////////////////////////////////	
	boolean   makePawnCapture( String s1  , String s2, PulsarPgnGameClass game) {
		
		int fromSquare=-1, toSquare= -1;
		
		// Two capture forms: in "exd" only files are named, so the target square is searched for;
		// in "exd5" the target is given and only the capturing pawn is searched for.
		if      ( s1.length() == 1    && 
				 s2.length() == 1) {
			
			char f1=  s1.charAt( 0);
			
			toSquare= getPawnFileFileCaptureSquare(   f1, s2.charAt( 0), game);
			
			if ( toSquare == -1) return( false);
			
			fromSquare= getPawnOnFileCanCaptureOnSquare( f1, toSquare,  game);
		}
		else if  ( s1.length() == 1    && 
				   s2.length() == 2) {
			
			char f1= s1.charAt( 0);
			toSquare= getSquareFromTwoChars( s2.charAt( 0), s2.charAt( 1));
			fromSquare= getPawnOnFileCanCaptureOnSquare( f1,  toSquare, game);
		}
		
		if ( fromSquare != -1  &&  toSquare != -1 ) {
			return( game.makeCoordinateMove( fromSquare,  toSquare)); }
		return( false);
	}
	boolean   makeTwoCharPawnMove( String s1, PulsarPgnGameClass game) {
		
		int fromSquare=-1, toSquare= -1;
		char ch1= s1.charAt( 0);
		char ch2= s1.charAt( 1);
		
		toSquare= getSquareFromTwoChars(  ch1, ch2);
		// The rank digit is passed as a number, e.g. "e4" gives 4, and the pawn one or two squares
		// behind that target is looked up.
		fromSquare= getPawnOnFile( ch1, ch2 - '0', game);
		
		if ( fromSquare != -1  &&  toSquare != -1 ) {
			return( game.makeCoordinateMove( fromSquare,  toSquare)); }
		return( false);
	}
	boolean   makeFourCharPawnMove( String s1, PulsarPgnGameClass game) {
		
		int fromSquare=  -1, toSquare=  -1;    // e2e4
		
		char a=   s1.charAt( 0);
		char b=   s1.charAt( 1);
		char c=   s1.charAt( 2);
		char d=   s1.charAt( 3);
		
		// Both squares are taken as written; the board is not read before makeCoordinateMove.
		fromSquare= getSquareFromTwoChars(  a, b);
		toSquare= getSquareFromTwoChars(  c, d);
		
		if ( fromSquare != -1  &&  toSquare != -1 ) {
			return( game.makeCoordinateMove( fromSquare,  toSquare)); }
		
		return( false);
	}
///////////////////////////////////////////////////////////////////////	
	int  getSquareFromTwoChars( char file1, char rank) {
		
		// Rank 8 sits on row 0, so the result works out to (8 - rank) * 8 + file: "e4" gives 4*8+4
		// = 36 and "a1" gives 56. A bad file or a rank outside 1 to 8 gives -1.
		int file= getFile( file1);
		
		if ( file == -1) return( file);
		
		int rankNumber=  rank - 48;
		
		if ( rankNumber < 1   ||  
			 rankNumber > 8) 
			return( -1);
		else 
			return( 7 - (rank-49))* 8 + file;
		
	}
	///////////////////////////////////
	int  getPawnOnFile( char file1, int  rank, PulsarPgnGameClass game) {
		
		// Finds the mover's pawn that reaches the square by a straight push, checking one square
		// behind first and then two.
		int file= getFile( file1);
		
		if ( file == -1) return( file);
		
		if ( rank < 1 ||  rank > 8) 
			return( -1);
		
		// With rank now 0-based, white's target row is 7 - rank, so the square one behind is on
		// row 8 - rank: for "e4" that is 44 (e3) and then 52 (e2). For black, "e5" checks 20 (e6)
		// and then 12 (e7).
		rank= rank - 1;	
			
		if ( game.moveTop % 2 == 0) {
			
			if (game.board[ ( 8 - rank) * 8 + file] == 1) {   // from one back
				return(           ( 8 - rank)*8 + file);}
			
			if (game.board[ ( 9 - rank) * 8 + file] == 1)  { // from 2 back
				return(             ( 9 - rank)*8 + file);}
		}
		
		else {
			
			if (game.board[ ( 6 - rank) * 8 + file] == 7)   {
				return(           (6 - rank)*8 + file);}
			if (game.board[ ( 5 - rank) * 8 + file] == 7)   {
				return(           (5 - rank)*8 + file);}
		}
		
		return( -1);
	}
/////////////////////////////////////////////////////////////////////
	int   getPawnFileFileCaptureSquare( char file1fc, char file2fc, PulsarPgnGameClass game) {
		
		// Resolves file-only captures such as "exd": the two files must be adjacent, and the
		// target is the first square on file2 one row ahead of a mover's pawn on file1 that holds
		// an opposing piece.
		int file1= getFile( file1fc);
		
		if ( file1 == -1) return( file1);
		
		int file2= getFile( file2fc);
		
		if ( file2 == -1) return( file2);
		
		if ( file1-1 != file2  &&  
			 file1+1 != file2) 
			return( -1);
		
		// White pawns capture toward lower indexes and black pawns toward higher ones; an empty
		// target never matches, since white needs a code above 6 there and black a code from 1 to
		// 6.
		if ( game.moveTop % 2 == 0) {
			
			for ( int z=1; z<8; z++)       // ........p... row5,6,7?
				if ( game.board[ (7-z) * 8 + file1] == 1) {
					if ( game.board[ (6-z) * 8 + file2] > 6) {
						return( (6-z) * 8 + file2);}
				}
		}
		else {
			for ( int z=0; z<7; z++)
				if ( game.board[ (z) * 8 + file1] == 7) {
					if ( game.board[ (z+1) * 8 + file2] > 0 &&
					     game.board[ (z+1) * 8 + file2] < 7) {
						return( (z+1) * 8 + file2);}
				}
		}
		
		return( -1);
	}
	int   getPawnOnFileCanCaptureOnSquare( char p_file1, int square, PulsarPgnGameClass game) {
		
		// Returns the mover's pawn on the given file that is one diagonal step from the target:
		// the target is 9 or 7 below the pawn's index for white and above it for black, so a white
		// pawn on e4 (36) reaches d5 (27) and f5 (29).
		int file1= getFile( p_file1);
		
		if ( file1 == -1) 
			return( file1);
		
		if ( game.moveTop % 2 == 0) {
			
			for ( int a=0; a<8; a++)       // ........p... row5,6,7?
				if ( game.board[ (7-a) * 8 + file1] == 1) {
					if ( ( (7-a) * 8 + file1) - 9 == square ||
						 ( (7-a) * 8 + file1) - 7 == square) { 
						return(    (7-a) * 8 + file1);}
				}
		}
		else {
			for ( int a=0; a<8; a++)
				if ( game.board[ (a) * 8 + file1] == 7) {
					if ( ( (a) * 8 + file1) + 9 == square ||
					     ( (a) * 8 + file1) + 7 == square) {
						return( (a) * 8 + file1);}
				}
		}
		
		return(-1);
	}                    
///////////////////////////////////////////////////////////////////////////////////	
	boolean   makeCrazyhouseDrop2( String p,
			                       String mt, PulsarPgnGameClass game) {
		
		// The start passed to makeCoordinateMove is the negated piece code: -1 to -5 for white P,
		// N, B, R and Q and -7 to -11 for black, marking a drop; black "N@f3" gives start -8 and
		// end 45.
		int start= -1;
		int end=   -1;
		
		if ( p.equals( "N")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			
			if ( game.moveTop % 2 == 1)
				start= -8;       //black
			else start= -2;           // white
		}
		
		if ( p.equals( "B")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			
			if ( game.moveTop % 2 == 1)
				start= -9;       //black
			else start= -3;           // white
		}
		
		if ( p.equals( "R")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			
			if ( game.moveTop % 2 == 1)
				start= -10;       //black
			else start= -4;           // white
		}
		
		if ( p.equals( "Q")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			
			if ( game.moveTop % 2 == 1)
				start= -11;       //black
			else start= -5;           // white
		}	
		if ( p.equals( "P")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			
			if ( game.moveTop % 2 == 1)
				start= -7;        //black
			else start= -1;           // white
		}
		
		// An unknown piece letter leaves end at -1 and fails here; -1 is also white's pawn drop
		// code, so start alone cannot show a failure.
		if ( start < 0     &&
			 end    > -1    &&
			 start > -12    &&
			 end   < 64)
			return( game.makeCoordinateMove( start, end));
		
		return( false);
	}
	boolean   makePieceMove2( String p,
			                  String mt, PulsarPgnGameClass game,
			                  int fileCap, int rankCap) {
		
		// Queen moves try the diagonal scan first and then the straight one; king moves run both
		// scans with the king code. The first piece found that passes the tests is used.
		int start= -1;
		int end=   -1;
		
		if     ( p.equals( "N")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			start= findKnightThatCanMoveTo( end, game, fileCap, rankCap);
		}
		if     ( p.equals( "B")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			start= findBishopThatCanMoveTo( end, game, false, false, fileCap, rankCap);
		}
		if     ( p.equals( "R")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			start= findRookThatCanMoveTo( end, game, false, false, fileCap, rankCap);
		}
		if     ( p.equals( "Q")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			start= findBishopThatCanMoveTo( end, game, true, false, fileCap, rankCap);
			if ( start==-1) start= findRookThatCanMoveTo( end, game, true, false, fileCap, rankCap);
		}
		if     ( p.equals( "K")) {
			end= getSquareFromTwoChars( mt.charAt( 0), mt.charAt( 1));
			start= findBishopThatCanMoveTo( end, game, false, true, fileCap, rankCap);
			if ( start==-1)
				start= findRookThatCanMoveTo( end, game, false, true, fileCap, rankCap);
		}

		// Both indexes must be on the board, so a -1 from any search fails here.
		if ( start >-1    && 
			 end>-1       &&
			 start<64     &&
			 end<64)
			
			return( game.makeCoordinateMove( start, end));
		
		return( false);
	}
	int   findKnightThatCanMoveTo( int end_square, PulsarPgnGameClass game,
			                   int fileCap, int rankCap) {
		
		if ( end_square < 0  ||  end_square > 63) 
			return( -1);
		
		// Checks the eight knight offsets from the target in a fixed order and returns the first
		// knight of the mover's code (2 white, 8 black) that fits the disambiguation and passes
		// the pin test. File guards stop an offset from wrapping to the far edge: for f3 (45), +17
		// gives g1 (62), but for h4 (39) it would give a1 (56), so it is skipped.
		int piece= -1;
		
		if ( game.moveTop % 2 == 1)
			piece= 8;
		else piece= 2;
			
// must check for discovered checks
				
			if ( end_square % 8 != 7     &&
				 end_square + 17 <64    &&
				 end_square + 17 >=0) {
				
				int s= end_square + 17;
				
				if ( game.board[   s] == piece)  {
					if ( inDiscoveredCheck( game,  s, end_square) == false)
						if ( ( s % 8 == fileCap || fileCap == -1) &&
								 ( s / 8 == rankCap || rankCap == -1)) 
						return( s);
				}
			}
				
			if ( end_square % 8 != 0     &&
				 end_square + 15 <64    &&
				 end_square + 15 >=0)       {
				
				int s= end_square + 15;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
							return( s);
				}
			}
				
			if ( end_square % 8 != 7     &&
				 end_square - 15 <64    &&
				 end_square - 15 >=0)     {
				
				int s= end_square - 15;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						    return( s);
				}
			}
				
			if ( end_square % 8 != 0     &&
				 end_square - 17 <64    &&
				 end_square - 17 >=0)      {
				
				int s= end_square - 17;
				if ( game.board[  s] == piece) {   
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						return( s);
				}
			}
				
			if ( end_square % 8 != 7     && 
				 end_square % 8 != 6     &&    
				 end_square + 10 < 64           &&
				 end_square + 10 >= 0) {
				
				int s= end_square + 10;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						return( s);
				}
			}
				
			if ( end_square % 8 != 0      &&
				 end_square % 8 != 1      &&
				 end_square + 6 < 64            &&
				 end_square + 6 >= 0)               {
				
				int s= end_square + 6;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						return( s);
				}
			}
				
			if ( end_square % 8 != 7      && 
				 end_square % 8 != 6      && 
				 end_square - 6 < 64            &&   
				 end_square - 6 >= 0)          {
				
				int s= end_square - 6;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false) 
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						return( s);		
				}
			}
				
			if ( end_square % 8 != 0      && 
				 end_square % 8 != 1      && 
				 end_square - 10 < 64            &&    
				 end_square - 10 >= 0)                {
				
				int s= end_square - 10;
				if ( game.board[  s] == piece)    {
					if ( inDiscoveredCheck( game,  s, end_square) == false)
					    if ( ( s % 8 == fileCap || fileCap == -1) &&
							 ( s / 8 == rankCap || rankCap == -1)) 
						    return( s);		
				}
			}
				
			return( -1);
				
	}
////////////////////////////////////////////////////
	int   findBishopThatCanMoveTo( int end_square, PulsarPgnGameClass game, boolean isQ, boolean isK,
	                                	       int fileCap, int rankCap) {
		
		int piece= -1;
		
		if ( end_square < 0  ||  end_square > 63) return( -1);
		
		// Codes are bishop 3/9, queen 5/11 and king 6/12 for white/black; each nested else binds
		// to the inner if, so when isQ or isK is false the earlier code stands.
		if ( game.moveTop % 2 == 1)
			piece= 9;
		else piece= 3;
		
		if ( isQ == true)
			if ( game.moveTop % 2 == 1)
				piece= 11;
		else piece= 5;
		
		if ( isK == true)
			if ( game.moveTop % 2 == 1)
				piece= 12;
		else piece= 6;
			
		            //   e .. 
		            //   . t ..
		            //    . . t
		            
		for (  int a=1; a<8; a++) {
			// Walks each diagonal outward from the target; a file smaller than the target's after
			// a +9 step means the walk wrapped past the h-file, which ends the ray.
			if ( (end_square +  (9 * a)) % 8 < end_square % 8 ||  end_square + (9 * a) >= 64) break;
			int s= end_square + 9 * a;
			if ( game.board[   s] == piece)    {
				if ( inDiscoveredCheck( game,  s, end_square) == false) 
				    if ( ( s % 8 == fileCap || fileCap == -1) &&
						 ( s / 8 == rankCap || rankCap == -1)) 
				        return( s);
			}
			// A blocker ends the ray even when it is the wanted piece turned down by
			// disambiguation or by the pin test.
			if ( game.board[   s] > 0)  
				break;
		} 
		            //    . t . .
		            //    .  t  .
		            //    .   t .
		            //    .    te
		for (  int a=1; a<8; a++) {
			if ( (end_square + 7 * a) % 8 > end_square % 8   ||  end_square + 7 * a >= 64) break;
			int s= end_square + 7 * a;
			if ( game.board[   s] == piece)    {
				if ( inDiscoveredCheck( game,  s, end_square) == false) 
				    if ( ( s % 8 == fileCap || fileCap == -1) &&
						 ( s / 8 == rankCap || rankCap == -1)) 
					    return( s);
			}
			if ( game.board[ s] > 0)  break;
		}
		
		            //    .   t .
		            //    .  t  .
		            //    . t   .
		            //    te    .
		for (  int a=1; a<8; a++) {
			if ( (end_square + (-7 * a)) % 8 < end_square % 8  ||  end_square + (-7 * a) < 0) break;
			int s= end_square + (-7 * a);
			if ( game.board[   s] == piece)    {
				if ( inDiscoveredCheck( game,  s, end_square) == false) 
				    if ( ( s % 8 == fileCap || fileCap == -1) &&
						 ( s / 8 == rankCap || rankCap == -1))
				        return( s);
			}
			if ( game.board[   s] > 0)  break;
		}
		
		            //   . t  e
		            //    ..   .
		for (  int a=1; a<8; a++) {
			// The last ray returns -1 directly where the others break, which ends the search the
			// same way.
			if ( (end_square +  (-9 * a)) % 8 > end_square % 8  ||  end_square +  (-9 * a) < 0) return( -1);
			int s= end_square + (-9 * a);
			if ( game.board[   s] == piece)     {
				if ( inDiscoveredCheck( game,  s, end_square) == false) 
				    if ( ( s % 8 == fileCap || fileCap == -1) &&
						 ( s / 8 == rankCap || rankCap == -1))
				        return( s);
			}
			if ( game.board[   s] > 0)  return( -1);
		} 
		return( -1);
	}
////////////////////////////////////////////////////
	int   findRookThatCanMoveTo( int end_square, PulsarPgnGameClass game, boolean isQ, boolean isK,
	                         int fileCap, int rankCap) {
		
		int piece= -1;
		
		if ( end_square < 0  ||  end_square > 63) return( -1);
		
		// Rook codes are 4 for white and 10 for black, with the same queen and king overrides as
		// in the bishop search.
		if ( game.moveTop % 2 == 1)
			piece= 10;
		else piece= 4;
		
		if ( isQ == true)
			if ( game.moveTop % 2 == 1)
				piece= 11;
		else piece= 5;
		
		if ( isK == true)
			if ( game.moveTop % 2 == 1)
				piece= 12;
		else piece= 6;
				
		// Scans down the board (+8), then up (-8), left (-1) and right (+1) from the target; the
		// sideways rays stop at the board edge with the same file comparison the bishop scan uses.
		for (  int a=1; a<8; a++) {
			if ( end_square + (8 * a) >= 64) break;
				int s= end_square + 8 * a;
			if ( game.board[   s] == piece)   {
				if ( inDiscoveredCheck( game,  s, end_square) == false) 
	    		    if ( ( s % 8 == fileCap || fileCap == -1) &&
						 ( s / 8 == rankCap || rankCap == -1)) 
				        return( s);
			}
			if ( game.board[   s] > 0)  
				break;
		}
		
		for (  int a=1; a<8; a++) {
			if ( end_square - (8 * a) < 0) break;
				int s= end_square - 8 * a; 
			if ( game.board[   s] == piece)     {
				
				if ( ( s % 8 == fileCap || fileCap == -1) &&
					 ( s / 8 == rankCap || rankCap == -1)) {

					if ( inDiscoveredCheck( game,  s, end_square) == false) {
					    return( s);	
					}
				}
			}
			if ( game.board[   s] > 0)  break;
		}
		
		for (  int a=1; a<8; a++) {
			if ( (end_square - (1 * a)) % 8 > end_square % 8  || 
				    end_square - (1 * a) < 0)  break;
			int s= end_square - (1 * a);
			if ( game.board[   s] == piece)    {
				
				if ( ( s % 8 == fileCap || fileCap == -1) &&
					 ( s / 8 == rankCap || rankCap == -1)) {
					
					if ( inDiscoveredCheck( game,  s, end_square) == false) {
					    return( s);	 
					}
				}
			}
			if ( game.board[   s] > 0)  break;
		}
		
		for (  int a=1; a<8; a++) {
			if ( (end_square + (1 * a)) % 8 < end_square % 8  || 
				    end_square + (1 * a) >= 64) return( -1);
			int s= end_square + (1 * a);
			if ( game.board[   s] == piece)   {
				
				if ( ( s % 8 == fileCap || fileCap == -1) &&
					 ( s / 8 == rankCap || rankCap == -1)) {
					
					if ( inDiscoveredCheck( game,  s, end_square) == false) { 
						return( s);	 
					}
				}
			}
			if ( game.board[   s] > 0)  return( -1);
		}
		return( -1);
	}
	//////////////////////////////////////////////////////////////////	
	boolean   inDiscoveredCheck( PulsarPgnGameClass game, int start, int end) {
		
		// King moves are never tested; the method returns false for them.
		if ( game.board[ start] == 6)  // king doesn't block 
			return( false);
		if ( game.board[ start] == 12) 
			return( false);
		
		int kingSq;
		int king;
		
		// The mover's own king is looked up, with codes below 6 counted as white.
		if ( game.board[ start] < 6)
		     king= 6;
		else king= 12;
		
		for ( int a=0; a<64; a++) 
			if ( game.board[ a] == king) { 
				kingSq= a;
				
				// The board is changed in place for the test: the piece moves to end and the
				// square's old occupant is saved in temp so it can be put back.
				int temp= game.board[ end];
				
				game.board[ end]= game.board[ start];  // move piece
				game.board[ start]=0;
				
				boolean v=  false;
				
				// min shifts the attacker codes to the enemy side: for white's king, rook, queen
				// and bishop become 10, 11 and 9; for black's king they are 4, 5 and 3.
				int min= 0;
				if     ( game.board[ kingSq] == 6)
						 min=    6;
				else min=    0;
				
				// Only sliding attackers are looked for, rooks and queens along ranks and files
				// and bishops and queens along diagonals, each ray stopping at its first piece.
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + (8 * a1);
					if ( s>=64) break;
					
					if ( game.board[   s] == min+4  || 
						 game.board[   s] == min+5) {  v= true; break;}
					if ( game.board[   s] > 0) break;
				}
				
				for (  int a1= 1; a1<8; a1++) {
					
					int s= kingSq - (8 * a1);
					if ( s<0) break;
					
					if ( game.board[   s] == min+4  || 
    					 game.board[   s] == min+5) {  v= true; break;}
						
					if ( game.board[   s] > 0) break; 
				}
					
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq - a1;
					if ( s % 8  > kingSq % 8  ||  s < 0) break;
					if ( game.board[ s] == min+4  || 
						 game.board[ s] == min+5) {  v= true; break;}
					if ( game.board[ s] > 0)break; 
				}
				
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + a1;
					if ( s % 8  < kingSq % 8  ||  s >= 64) break;
					if ( game.board[ s] == min+4  || 
						game.board[ s] == min+5) {  v= true ; break;}
					if ( game.board[  s] > 0) break;
				}
				
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + (9 * a1);
					if ( s % 8  < kingSq % 8  ||  s >= 64) break;
					if ( game.board[  s] == min+3  || 
						 game.board[  s] == min+5) {  v= true; break;}
					if ( game.board[  s] > 0)break; }
				
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + (7 * a1);
					if ( s % 8  > kingSq % 8  ||  s >= 64) break;
					if ( game.board[   s] == min+3  || 
						 game.board[   s] == min+5) {  v= true; break;}		
					if ( game.board[   s] > 0)break; }

				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + (-7 * a1);
					if ( s % 8  < kingSq % 8  ||  s < 0) break;
					if ( game.board[   s] == min+3  || 
						 game.board[   s] == min+5) {  v= true; break;}	
					if ( game.board[   s] > 0)break; }
				
				for (  int a1= 1; a1<8; a1++)  {
					
					int s= kingSq + (-9 * a1);
					if ( s % 8  > kingSq % 8  ||  s < 0) break;
					if ( game.board[  s] == min+3  || 
						 game.board[  s] == min+5) {  v= true;break;}
					if ( game.board[  s] > 0)break; 
				}

				// The piece goes back to start before end gets its saved occupant, so a captured
				// piece reappears and the board is unchanged on return.
				game.board[start]= game.board[end];   // move piece back
				game.board[end]=0;
				
				game.board[ end]= temp;  // restore captured square
					
				return( v);
		}
		// With no king of the mover's colour on the board no test is made, and the move counts as
		// not exposing one.
		return( false);
	}
	//////////////////////////////////////////////////////////////
	void   makecastleCapture2( int kOrQ,   int moveTop, int[] board, String h, int normalSetup) {
		
		// Moves king and rook to fixed castled squares; moveTop even means white. With
		// normalSetup 1 white ends on g1/f1 (62/61) or c1/d1 (58/59). If king or rook is not found
		// the board is left unchanged.
		if ( h.equals( "White"))
		   ;
		else;
		
		if ( moveTop % 2 == 0) {         //white castles
			
			if ( kOrQ == 1) {    //king side
				int kingWhiteFR2= getKingWhiteFR2( board, normalSetup);
				int rookWhiteFR2= getKingRookWhiteFR2( board, normalSetup);
				
				if (  kingWhiteFR2 == -1   ||   rookWhiteFR2 == -1) 
					return;    //castling not allowed
				
				// Both start squares are cleared before the target squares are written, so a king
				// or rook that already stands on a target square keeps it; e.g. a king on g1 with
				// the rook on h1 still ends as king g1, rook f1.
				board[ kingWhiteFR2]= 0;
				board[ rookWhiteFR2]= 0;
				
				if ( normalSetup == 1) {
			    	board[ 62]= 6;
			    	board[ 61]= 4; }
				else {
					// With any other normalSetup the board is read turned round, white on row 0,
					// so g1 and f1 become indexes 1 and 2.
					board[ 1]= 6;
			    	board[ 2]= 4; }
			}
			
			if ( kOrQ == 2) {
				int kingWhiteFR2= getKingWhiteFR2( board, normalSetup);
				int rookWhiteFR2= getQueenRookWhiteFR2( board, normalSetup);
				
				if (  kingWhiteFR2 == -1   ||  
					  rookWhiteFR2 == -1) 
					return;    //castling not allowed
				
				board[ kingWhiteFR2]= 0;
				board[ rookWhiteFR2]= 0;
				
				if ( normalSetup == 1) {
			    	board[ 58]= 6;
					board[ 59]= 4; }

				else  {
					board[ 5]= 6;
			    	board[ 4]= 4; }
			}
		}
		
		else {
			
			////////////////////////////////////////////////////////// black
			
			if ( kOrQ == 1) {
				// For black with normalSetup 1, king side ends on g8/f8 (6/5) and queen side on
				// c8/d8 (2/3).
				int kingBlackFR2=     getKingBlackFR2( board, normalSetup);
				int rookBlackFR2=     getKingRookBlackFR2( board, normalSetup);
				
				if (  kingBlackFR2 == -1   ||  
					  rookBlackFR2 == -1) 
					return;    //castling not allowed
				
				board[ kingBlackFR2]= 0;
				board[ rookBlackFR2]= 0;
				
				if ( normalSetup == 1) {
			    	board[ 6]= 12;
			    	board[ 5]= 10; }
				
				else {
					board[ 57]= 12;
			    	board[ 58]= 10; }
			}
			
			if ( kOrQ == 2) {
				int kingBlackFR2=     getKingBlackFR2( board, normalSetup);
				int rookBlackFR2=     getQueenRookBlackFR2( board, normalSetup);
				
				if (  kingBlackFR2 == -1   ||   rookBlackFR2 == -1) 
					return;    //castling not allowed
				
				board[ kingBlackFR2]= 0;
				board[ rookBlackFR2]= 0;
				
				if ( normalSetup == 1) {
			    	board[ 2]=  12;
					board[ 3]=  10; }

				else {
					board[ 61]= 12;
			    	board[ 60]= 10; }
			}
		}
	}
	////////////////////////////////////////////////////////	
	int   getKingWhiteFR2( int[] board, int normalSetup) {
		
	    // Returns the first white king on white's back row, row 7 (indexes 56 to 63) when
	    // normalSetup is 1 and row 0 otherwise, or -1.
	    if ( normalSetup == 1) {	
	    	for ( int y=56; y<64; y++)   
			    if ( board[ y] == 6) 
				    return( y);
		}
	    else {
	    	for ( int y=0; y<=7; y++)   
			    if ( board[ y] == 6) 
				   return( y);
	    }
		return( -1);
	}
	int   getKingBlackFR2( int[] board, int normalSetup) {
		
		// Here the test is normalSetup == 0: 0 searches row 7, and every other value, 1 included,
		// searches row 0.
		if (  normalSetup == 0) {
	    	for ( int y=56; y<64; y++)   
			    if ( board[ y] == 12) 
				    return( y);
		}
		else {
			for ( int y=0; y<=7; y++)  {
			    if ( board[ y] == 12) 
				   return( y);
		    }
		}
		return( -1);
	}
	int   getKingRookWhiteFR2( int[] board, int normalSetup) {
		
		// The king-side rook is the one nearest the h-file end, found from 63 downward for
		// normalSetup 1 or from 0 upward on the turned board; the queen-side search scans the
		// opposite way, so with two rooks on the row each search finds a different one.
		if (  normalSetup == 1) {
	    	for ( int y=63; y>=56; y--)   
			    if ( board[ y] == 4)
				    return( y);
		}
		else {
			for ( int y=0; y<=7; y++)   
			    if ( board[ y] == 4)
				   return( y);
		}
		return( -1);
	}
	int   getQueenRookWhiteFR2( int[] board, int normalSetup) {
		
		if (  normalSetup == 1) {
			for ( int y=56; y<=63; y++)   
			    if ( board[ y] == 4) 
				    return( y);
		}
		else {
			for ( int y=7; y>=0; y--)   
			    if ( board[ y] == 4) 
				    return( y);
		}
		return( -1);
	}
	////////////////
	int   getKingRookBlackFR2( int[] board, int normalSetup) {
		
		// For black with normalSetup 1 the king-side rook is the first found from 7 downward, and
		// the queen-side rook the first from 0 upward.
		if (  normalSetup == 1) {
		    for ( int y=7; y>=0; y--)   
			    if ( board[ y] == 10) 
				    return( y);
		}
		else {
			for ( int y=56; y<=63; y++)   
			    if ( board[ y] == 10) 
				    return( y);
		}
		return( -1);
	}
	int   getQueenRookBlackFR2( int[] board, int normalSetup) {
		
		if (  normalSetup == 1) { 
	    	for ( int y=0; y<=7; y++)
			    if ( board[ y] == 10) 
				    return( y);
		}
		else {
			for ( int y=63; y>=56; y--)   
			    if ( board[ y] == 10) 
				    return( y);
		}
		return( -1);
	}
	////////////////////////////////////////////////////////////////////////
	int  getFile( char ch) {
		
		// File letters a to h give 0 to 7; anything else, capitals included, gives -1.
		if      ( ch == 'a') return( 0); 
		else if ( ch == 'b') return( 1); 
		else if ( ch == 'c') return( 2); 
		else if ( ch == 'd') return( 3); 
		else if ( ch == 'e') return( 4); 
		else if ( ch == 'f') return( 5); 
		else if ( ch == 'g') return( 6); 
		else if ( ch == 'h') return( 7); 
		else                 return( -1);
	}
	////////////////////////////////////////////
	int  getRank( char ch) {
		
		// Returns the board row, not the rank, to match s / 8 in the search methods: '1' gives 7,
		// '8' gives 0, and other characters give -1.
		int rankNumber=  ch - 48;
		
		if ( rankNumber < 1 ||  rankNumber > 8)
			 return( -1);
		else return( 7 - (rankNumber -1));	
	}
	///////////////////////////////////////////////
	boolean   isPawnMove( char c1, char c2) {
		
		// Only c1 decides, so any token starting with a to h counts as a pawn move.
		if ( c1== 'a') return( true);
		if ( c1== 'b') return( true);
		if ( c1== 'c') return( true);
		if ( c1== 'd') return( true);
		if ( c1== 'e') return( true);
		if ( c1== 'f') return( true);
		if ( c1== 'g') return( true);
		if ( c1== 'h') return( true);
		
		return( false);
	}
	boolean   isPieceMove( char ch) {
		
		// Only capital piece letters are accepted; lowercase letters such as 'n' are not.
		if ( ch== 'N') return( true);
		if ( ch== 'B') return( true);
		if ( ch== 'R') return( true);
		if ( ch== 'Q') return( true);
		if ( ch== 'K') return( true);
		return( false);
	}
}
