package com.elbebex.michaeladams.diamondchess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.elbebex.michaeladams.diamondchess.ComputerJobsTest.gameMenu;
import static com.elbebex.michaeladams.diamondchess.ComputerJobsTest.newGame;
import static com.elbebex.michaeladams.diamondchess.ComputerJobsTest.openBoard;
import static com.elbebex.michaeladams.diamondchess.ComputerJobsTest.play;
import static com.elbebex.michaeladams.diamondchess.ComputerJobsTest.savedLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the computer board rests on: each variant's end, book or engine, colours on rematch. */
@RunWith(RobolectricTestRunner.class)
public class ComputerRulesTest {

    /** Plays a two-player game to its end and checks the end and the [Result] saved to the log. */
    static void finish(ICSConnect connect, String variant, String end, String result, String... moves) throws Exception {
        newGame(connect, 0, variant, "White", false);
        play(moves);
        assertEquals(variant, end, ICSConnect.pulsarView.mygame.gameNumber);
        String log = savedLog();
        String last = log.substring(log.lastIndexOf("[Event"));
        assertTrue(variant + ": " + last, last.contains("[Result \"" + result + "\"]") && last.contains("{" + end + "}"));
    }

    @Test
    public void eachVariantEndsByItsOwnRule() throws Exception {
        ICSConnect connect = openBoard();
        // Crazyhouse: mate with nothing in hand to drop.
        finish(connect, "Crazyhouse", "Player2 Wins", "0-1", "f2f3", "e7e5", "g2g4", "d8h4");
        // Loser's: the side that is mated wins.
        finish(connect, "Loser's", "Player Wins", "1-0", "f2f3", "e7e5", "g2g4", "d8h4");
        // Atomic: the capture on d7 blows up the king on e8.
        finish(connect, "Atomic", "Player Wins", "1-0", "g1f3", "a7a6", "f3e5", "a6a5", "e5d7");
        // Three Checks: the third check wins.
        finish(connect, "Three Checks", "Player Wins", "1-0",
                "e2e4", "d7d5", "f1b5", "c7c6", "b5c6", "b7c6", "d1h5", "a7a6", "h5f7");
        // Giveaway: the side that has lost all its pieces (king too) wins; captures are forced.
        finish(connect, "Giveaway", "Player2 Wins", "0-1",
                "e2e4", "f7f5", "e4f5", "b7b5", "f1b5", "e7e6", "b5d7", "c8d7", "f5e6", "d7e6",
                "d1e2", "e6a2", "e2e8", "d8e8", "a1a2", "e8e1", "a2a7", "e1f2", "a7a8", "f2g2",
                "a8b8", "g2g1", "b8f8", "g1h2", "h1h2", "c7c6", "f8g8", "h8g8", "h2h7", "g7g5",
                "c2c4", "g8g7", "h7g7", "c6c5", "g7g5");
        // Giveaway: a lone bishop each, on opposite square colours (e4 and b8), can never be taken.
        finish(connect, "Giveaway", "Draw/Material", "1/2-1/2", ("g2g4 f7f5 g4f5 e7e6 f5e6 d7e6 c2c4 d8d2 e1d2 f8d6 "
                + "d1a4 d6h2 a4e8 h2g1 e8g8 g1f2 g8c8 h8c8 h1h7 f2d4 h7g7 d4b2 g7c7 b2c1 c7b7 c1d2 b7b8 c8c4 "
                + "b8a8 d2e3 a8a7 e3a7 a2a4 c4a4 a1a4 a7c5 a4a7 c5a7 e2e3 a7e3 b1d2 e3d2 f1e2 d2e3 e2f3 e3a7 "
                + "f3b7 e6e5 b7c6 a7b8 c6g2 e5e4 g2e4").split(" "));
    }

    @Test
    public void bookRepliesFollowTheVariantThenTheEngine() throws Exception {
        ICSConnect connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        // Loser's: the book answers 1.e3 with b6 or e6; after 2.h3 (no book line) the stand-in plays.
        newGame(connect, 0, "Loser's", "White", true);
        play("e2e3");
        assertTrue(game.moveList.toString(), Arrays.asList("b7b6", "e7e6").contains(game.moveList.get(1)));
        play("h2h3");
        assertEquals("b8a6", game.moveList.get(3));
        // Three Checks: 1.d4 is answered by d5 only.
        newGame(connect, 0, "Three Checks", "White", true);
        play("d2d4");
        assertEquals("d7d5", game.moveList.get(1));
    }

    @Test
    public void rematchWithRotateColorGivesTheComputerWhiteAndItOpensFromTheBook() throws Exception {
        ICSConnect connect = openBoard();
        PulsarGameState game = ICSConnect.pulsarView.mygame;
        newGame(connect, 0, "Chess", "Rotate Color", true);
        play("g1f3");
        gameMenu(connect, "Rematch");
        assertEquals("Black", game.playerColor);
        assertEquals("Pulsar", game.whiteName);
        assertEquals(1, game.moveTop);
        // The board is turned for Black; the saved order keeps White's view of the move.
        assertTrue(game.reverseMoveList.toString(),
                Arrays.asList("e2e4", "d2d4", "c2c4", "g1f3").contains(game.reverseMoveList.get(0)));
    }
}
