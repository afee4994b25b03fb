/*
 * Turns the raw FICS text stream into application state. getData joins chunks into whole lines
 * under a lock it shares with reset. handleLine then routes each line by its prefix or pattern:
 * style12, holdings and game-info datagrams update GameState objects kept in openGames, with a
 * GameTrack per game number; seek datagrams update the seek graph; history blocks fill the game
 * list; chat and other text go to the main and game consoles. Game parameters and holdings that
 * arrive before a game is live wait in maps keyed by game number until its first style12. Commands
 * go back to the server through the shared send queue.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses everything the FICS server sends. getData runs on the connection thread with arbitrary
 * chunks; complete lines go to the consoles, the open games, the seek graph and the history list.
 */
public class DataParsing {

    // One GameState per server game, and the game the board should show.
    static ArrayList<GameState> openGames = new ArrayList<GameState>();
    /**
     * The last game this parser put on the board, or the board's own game when shownGame finds it
     * among openGames; reset clears it.
     */
    static GameState mygame = null;

    /**
     * Outgoing commands are only added here; send builds each entry and another consumer writes
     * them out.
     */
    ConcurrentLinkedQueue<OutputDataClass> sendQueue;
    ConsoleManager consoleManager;
    ConsoleManager gameConsoleManager;
    SharedSettings mySettings;
    BoardSquaresView squares;

    // getData (connection thread) and reset (UI thread) share this lock.
    private final Object lock = new Object();
    // Unfinished line kept between chunks.
    private String partialLine = "";
    /**
     * Set by addConsole and cleared by flushConsoles, so each console gets at most one updateChat
     * per getData call, however many lines the chunk held.
     */
    private boolean mainDirty = false;
    private boolean gameDirty = false;

    // History block state.
    private boolean inHistory = false;
    /**
     * The player named in the last History header; each row's examine command is built from it.
     */
    private String historyName = "";

    // Per game number: start parameters not yet applied, holdings seen before the game,
    // games that must start fresh, and what we know of each open game.
    private HashMap<String, GameParms> pendingParms = new HashMap<String, GameParms>();
    private HashMap<String, String> pendingHoldings = new HashMap<String, String>();
    private HashSet<String> freshGames = new HashSet<String>();
    private HashMap<String, GameTrack> tracks = new HashMap<String, GameTrack>();
    /**
     * Names, ratings and type from the latest Creating: line; gameCreated reuses it only when the
     * players match, then clears it.
     */
    private GameParms lastCreating = null;

    /**
     * Formats timestamps for chat lines as hours and minutes.
     */
    private SimpleDateFormat stampFormat = new SimpleDateFormat("HH:mm", Locale.US);

    // Seek colours (ARGB).
    private static final int SEEK_RATED = 0xFFD32F2F;
    private static final int SEEK_UNRATED = 0xFF2E7D32;
    private static final int SEEK_COMPUTER = 0xFF7B1FA2;

    /**
     * Group 1 is the login name and group 2 the run of bracketed tags, such as "(U)", which
     * handleSession checks.
     */
    private static final Pattern SESSION = Pattern.compile("^\\*\\*\\*\\* Starting FICS session as ([A-Za-z0-9]+)((?:\\([A-Z*]+\\))*) \\*\\*\\*\\*");
    private static final Pattern TELL = Pattern.compile("^([A-Za-z][A-Za-z0-9]*)((?:\\([A-Z*]+\\))*) tells you: ");
    private static final Pattern SAYS = Pattern.compile("^([A-Za-z][A-Za-z0-9]*)((?:\\([A-Z*]+\\))*)(?:\\[\\d+\\])? says: ");
    /**
     * An optional leading ':' also matches, and handleChat routes those lines to the qtell console
     * type; group 3 is the channel number.
     */
    private static final Pattern CHANNEL = Pattern.compile("^:?([A-Za-z][A-Za-z0-9]*)((?:\\([A-Z*]+\\))*)\\((\\d+)\\): ");
    private static final Pattern KIBITZ = Pattern.compile("^\\S+\\[\\d+\\] (kibitzes|whispers): ");
    private static final Pattern SHOUT = Pattern.compile("^\\S+ shouts: ");
    private static final Pattern SSHOUT = Pattern.compile("^\\S+ [sc]-shouts: ");
    /**
     * Groups: white name, white rating, black name, black rating, rated or unrated, and game type;
     * ratings may be empty.
     */
    private static final Pattern CREATING = Pattern.compile("^Creating: (\\S+) \\((\\S*)\\) (\\S+) \\((\\S*)\\) (rated|unrated) (\\S+)");
    /**
     * Group 4 is the text inside the braces after the player names, and group 5 is the token after
     * the closing brace, which may be empty.
     */
    private static final Pattern GAME_BRACE = Pattern.compile("^\\{Game (\\d+) \\((\\S+) vs\\. (\\S+)\\) (.*)\\}\\s*(\\S*)");
    private static final Pattern OBSERVE_INFO = Pattern.compile("^Game (\\d+): (\\S+) \\((\\S*)\\) (\\S+) \\((\\S*)\\) (rated|unrated) (\\S+)");
    private static final Pattern NOW_OBSERVING = Pattern.compile("^You are now observing game (\\d+)");
    /**
     * Covers both the removal notice and the notice for an examined game that lost its examiners;
     * group 1 is the game number either way.
     */
    private static final Pattern REMOVING = Pattern.compile("^(?:Removing game |Game )(\\d+)(?: from observation list| \\(which you were observing\\) has no examiners)");
    private static final Pattern NO_LONGER = Pattern.compile("^You are no longer (?:examining|observing) game (\\d+)");
    private static final Pattern HISTORY_HEAD = Pattern.compile("^History for ([A-Za-z0-9]+):");
    private static final Pattern HISTORY_ROW = Pattern.compile("^\\s*(\\d+): ");
    /**
     * Matches a whole tail that is only a login or password prompt, or the guest-login prompt,
     * since these never end with a newline.
     */
    private static final Pattern PROMPT_LINE = Pattern.compile("^(login|password): ?$|^Press return to enter the server as \"[^\"]+\":\\s*$");

    /**
     * Keeps the given references; no state is built here, and the static openGames and mygame are
     * shared by every instance.
     */
    public DataParsing(ConcurrentLinkedQueue<OutputDataClass> sendQueue, ConsoleManager console,
                       ConsoleManager gameConsole, SharedSettings settings, BoardSquaresView squares)
    {
        this.sendQueue = sendQueue;
        consoleManager = console;
        gameConsoleManager = gameConsole;
        mySettings = settings;
        this.squares = squares;
    }

    /**
     * Takes any chunk of server text. Complete lines are handled; an unfinished tail is kept for
     * the next call. Never throws.
     */
    void getData(String text)
    {
        synchronized (lock) {
            try {
                if (text == null)
                    return;
                // Text left over from the previous chunk goes first so that a line split across
                // chunks is put back together. cleanText drops '\r', so CRLF lines end at '\n'.
                String buf = partialLine + cleanText(text);
                // Cleared before lines are handled so that a failure below can never replay the
                // old tail.
                partialLine = "";
                int start = 0;
                int nl;
                while ((nl = buf.indexOf('\n', start)) >= 0) {
                    String line = buf.substring(start, nl);
                    start = nl + 1;
                    handleLineSafe(line);
                }
                // What follows the last newline is an unfinished line unless it is a bare prompt;
                // leading "fics% " prompts are removed first so the prompt test sees the text
                // itself.
                String rest = stripPrompts(buf.substring(start));
                // Login prompts come without a newline: show them now.
                if (PROMPT_LINE.matcher(rest).find()) {
                    handleLineSafe(rest);
                    rest = "";
                }
                // A runaway tail without newline is dropped.
                if (rest.length() > 20000)
                    rest = "";
                // Kept only when a newline has not yet arrived; the next chunk prepends it.
                partialLine = rest;
            } catch (Throwable e) {
                // Any failure drops the tail so the next chunk starts clean instead of joining
                // onto broken text.
                partialLine = "";
            }
            // Runs even after a failure so lines handled before it still reach the console views.
            flushConsoles();
        }
    }

    /**
     * Called on the UI thread before a new connection: forgets the partial line, the login and
     * history state and the games.
     */
    void reset()
    {
        // Holding the same lock as getData stops reset from clearing maps while a chunk is halfway
        // through them.
        synchronized (lock) {
            partialLine = "";
            inHistory = false;
            historyName = "";
            pendingParms.clear();
            pendingHoldings.clear();
            freshGames.clear();
            tracks.clear();
            lastCreating = null;
            try {
                openGames.clear();
            } catch (Exception e) {}
            mygame = null;
            // Stops the board clock so a game from the old connection does not keep ticking.
            try {
                if (squares != null)
                    squares.startStopClock("0");
            } catch (Throwable e) {}
        }
    }

    // ---------------------------------------------------------------------------------------
    // Lines

    private String cleanText(String text)
    {
        // Keep newlines and printable ASCII; tabs become spaces, '\r' and telnet bytes go.
        StringBuilder sb = new StringBuilder(text.length());
        // Any character outside '\n' and codes 32 to 126 is dropped except tab, so "a\tb\r\n"
        // becomes "a b\n".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || (c >= 32 && c < 127))
                sb.append(c);
            else if (c == '\t')
                sb.append(' ');
        }
        return sb.toString();
    }

    private String stripPrompts(String line)
    {
        // Loops because one line can start with several prompts, e.g. "fics% fics% Game 5..."
        // loses both; a bare "fics%" becomes empty.
        while (true) {
            if (line.startsWith("fics% "))
                line = line.substring(6);
            else if (line.equals("fics%"))
                line = "";
            else
                return line;
        }
    }

    /**
     * Each line is handled in isolation: an exception from one line is swallowed so the rest of
     * the chunk is still parsed.
     */
    private void handleLineSafe(String line)
    {
        try {
            handleLine(line);
        } catch (Throwable e) {}
    }

    private void handleLine(String line)
    {
        // Prompts are stripped again here because complete lines arrive with them too, not only
        // the tail.
        line = stripPrompts(line);
        // A blank line closes any History block, so rows after it are not taken for history rows.
        if (line.trim().length() == 0) {
            inHistory = false;
            return;
        }

        // A style12 line may follow other text on the same line.
        int s12 = line.indexOf("<12> ");
        // Only a positive index is cut; at index 0 the line already starts with the datagram.
        if (s12 > 0)
            line = line.substring(s12);

        // Lines inside a History block are tried as rows first; a line that is neither row nor
        // header ends the block and is then handled normally below.
        if (inHistory) {
            if (handleHistoryLine(line))
                return;
            inHistory = false;
        }

        // Datagram-like lines never reach the consoles.
        if (line.startsWith("<12> ")) {
            handleStyle12(line);
            return;
        }
        if (line.startsWith("<b1> ")) {
            handleHoldings(line);
            return;
        }
        if (line.startsWith("<g1> ")) {
            handleGameInfo(line);
            return;
        }
        if (line.startsWith("<s> ")) {
            handleSeekAdd(line);
            return;
        }
        if (line.startsWith("<sr>")) {
            handleSeekRemove(line);
            return;
        }
        // Compared after trim because the clear datagram carries no arguments and may have
        // trailing space.
        if (line.trim().equals("<sc>")) {
            handleSeekClear();
            return;
        }

        // The session line triggers the datagram setup commands before it is shown.
        Matcher m = SESSION.matcher(line);
        if (m.find()) {
            handleSession(m.group(1), m.group(2));
            addConsole(line, "server_text", false);
            return;
        }

        m = HISTORY_HEAD.matcher(line);
        if (m.find()) {
            // Entering history mode makes following lines go through handleHistoryLine until a
            // blank or unrecognised line.
            inHistory = true;
            historyName = m.group(1);
            addHistoryRow(line.trim(), "none");
            addConsole(line, "server_text", false);
            return;
        }
        // A player without games still gets one non-clickable row so the list shows the answer.
        if (line.endsWith(" has no history games.")) {
            addHistoryRow(line.trim(), "none");
            addConsole(line, "server_text", false);
            return;
        }

        // Chat is tested before game text so a tell that mentions a game keyword is not sent to
        // the game console by isGameLine.
        if (handleChat(line))
            return;

        // Notifications go to both consoles.
        if (line.startsWith("Notification: ")) {
            addConsole(line, "notify", true);
            return;
        }

        // Whatever is not chat or a datagram ends here, including all plain server output.
        handleGameText(line);
    }

    /**
     * Tells, says, channel tells, shouts, kibitzes and whispers. Returns false for other lines.
     */
    private boolean handleChat(String line)
    {
        // Each chat kind gets its own console type; all except qtells and s-shouts also go to the
        // game console.
        Matcher m = TELL.matcher(line);
        if (m.find()) {
            addConsole(stamp() + line, "tell", true);
            try {
                // Remembers a ready "tell NAME " command for the sender, built from group 1
                // without the tags.
                mySettings.tellManager.addName("tell " + m.group(1) + " ");
            } catch (Exception e) {}
            if (mySettings.otherSounds)
                playSound("tell");
            return true;
        }
        m = SAYS.matcher(line);
        if (m.find()) {
            addConsole(stamp() + line, "tell", true);
            return true;
        }
        m = KIBITZ.matcher(line);
        if (m.find()) {
            addConsole(stamp() + line, m.group(1).equals("kibitzes") ? "kibitz" : "whisper", true);
            return true;
        }
        m = CHANNEL.matcher(line);
        // Group 2 holds the tags and group 3 the channel number, which becomes the console type,
        // e.g. "Name(50): hi" is logged as type "50".
        if (m.find()) {
            // Channel output from TD bots is a qtell tied to that channel.
            if (m.group(2).contains("(TD)") || line.startsWith(":"))
                addConsole(stamp() + line, m.group(3) + "-qtell", false);
            else
                addConsole(stamp() + line, m.group(3), true);
            return true;
        }
        // Lines starting "--> " are treated as shouts.
        if (SHOUT.matcher(line).find() || line.startsWith("--> ")) {
            addConsole(stamp() + line, "shout", true);
            return true;
        }
        // Shouts of this kind go to the main console only.
        if (SSHOUT.matcher(line).find()) {
            addConsole(stamp() + line, "s-shout", false);
            return true;
        }
        return false;
    }

    /**
     * Session start: remember who we are and switch on the datagrams the app needs.
     */
    private void handleSession(String name, String tags)
    {
        // Stored before the setup commands go out, so the rest of the app knows the login name
        // from this line on.
        mySettings.whoAmI = name;
        // Guest when the server tags the name "(U)" or the name itself starts with "Guest".
        mySettings.guest = tags.contains("(U)") || name.startsWith("Guest");
        // These settings switch on the datagram lines this parser handles: style12 boards, seek
        // add/remove lines and game info.
        String[] setup = {"set style 12", "iset seekremove 1", "iset seekinfo 1", "set seek 1",
                "iset gameinfo 1", "iset nowrap 1"};
        for (int i = 0; i < setup.length; i++)
            send(setup[i]);
    }

    /**
     * Server text about games (start, end, observe, examine, illegal move); everything else is
     * plain server text for the main console.
     */
    private void handleGameText(String line)
    {
        // Checked first: a Creating: line only records parameters, and the brace line that follows
        // uses them.
        Matcher m = CREATING.matcher(line);
        if (m.find()) {
            GameParms p = new GameParms();
            p.whiteName = m.group(1);
            p.whiteElo = m.group(2);
            p.blackName = m.group(3);
            p.blackElo = m.group(4);
            p.rated = m.group(5).equals("rated") ? "1" : "0";
            p.type = m.group(6);
            // Held until the matching "{Game N ...}" line, which carries the game number this line
            // lacks.
            lastCreating = p;
            if (mySettings.gameSounds)
                playSound("gamestart");
            addConsole(line, "server_text", true);
            return;
        }

        m = GAME_BRACE.matcher(line);
        if (m.find()) {
            String num = m.group(1);
            String inner = m.group(4);
            String result = m.group(5);
            // Only Creating or Continuing start a game; other brace lines end one only when the
            // token after the brace is a result.
            if (inner.startsWith("Creating ") || inner.startsWith("Continuing ")) {
                gameCreated(num, m.group(2), m.group(3), inner);
            } else if (result.equals("1-0") || result.equals("0-1") || result.equals("1/2-1/2") || result.equals("*")) {
                gameEnded(num, result);
            }
            addConsole(line, "server_text", true);
            return;
        }

        m = NOW_OBSERVING.matcher(line);
        if (m.find()) {
            // Marking the number fresh forces the next style12 for it to build a new GameState,
            // even if an old one still uses that number.
            freshGames.add(m.group(1));
            addConsole(line, "server_text", true);
            return;
        }

        // The observe summary carries the number, so parameters go straight to setParms.
        m = OBSERVE_INFO.matcher(line);
        if (m.find()) {
            GameParms p = new GameParms();
            p.whiteName = m.group(2);
            p.whiteElo = m.group(3);
            p.blackName = m.group(4);
            p.blackElo = m.group(5);
            p.rated = m.group(6).equals("rated") ? "1" : "0";
            p.type = m.group(7);
            setParms(m.group(1), p);
            addConsole(line, "server_text", true);
            return;
        }

        // Both removal and no-longer lines drop the game from openGames and all per-number maps.
        m = REMOVING.matcher(line);
        if (m.find()) {
            removeGame(m.group(1));
            addConsole(line, "server_text", true);
            return;
        }

        m = NO_LONGER.matcher(line);
        if (m.find()) {
            removeGame(m.group(1));
            addConsole(line, "server_text", true);
            return;
        }

        // Only for a game where it is my move ("1") is a refresh requested, so the board is
        // redrawn from the server's position.
        if (line.startsWith("Illegal move")) {
            addConsole(line, "server_text", true);
            // The board moved the piece before the server answered: ask for the real position.
            GameState g = BoardSquaresView.mygame;
            if (g != null && g.relationToGame.equals("1"))
                send("$refresh");
            return;
        }

        // The rest goes to the main console, and also to the game console when isGameLine finds a
        // game keyword.
        addConsole(line, "server_text", isGameLine(line));
    }

    private boolean isGameLine(String line)
    {
        // Prefix tests first, then substring keys; one match is enough.
        if (line.startsWith("Game ") || line.startsWith("Challenge:") || line.startsWith("Issuing:")
                || line.startsWith("It is not your move") || line.startsWith("Starting a game in examine")
                || line.startsWith("You are not playing") || line.startsWith("Your opponent"))
            return true;
        // Quoted words such as "accept" catch the server's hints to type those commands.
        String[] keys = {"\"accept\"", "\"decline\"", "offers you a draw", "would like to", "takeback",
                "abort", "adjourn", "accepts", "declines", "withdraws", "forfeits", "flag", "match offer",
                "lost contact", "Draw request", "resigns"};
        for (int i = 0; i < keys.length; i++)
            if (line.contains(keys[i]))
                return true;
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Games

    /**
     * What is known about a game beyond its GameState: the ply of the last style12, the board of
     * that line, the last verbose move, moves taken back (for going forward again) and whether it
     * is over.
     */
    private static class GameTrack {
        /**
         * Ply of the last style12 for this game: (move number - 1) * 2, plus 1 when Black is to
         * move.
         */
        int ply = 0;
        /**
         * The 71 board characters of the last style12, used to tell a new position from a repeat
         * at the same ply.
         */
        String boardText = "";
        /**
         * The verbose move of the last style12, used with boardText to spot a move whose ply did
         * not change.
         */
        String verbose = "";
        /**
         * Set by gameEnded; an ended track makes the next style12 under that number start a new
         * game.
         */
        boolean ended = false;
        // Moves taken back, the next one forward last: {coordinate move, pretty move}.
        ArrayList<String[]> redo = new ArrayList<String[]>();
    }

    /**
     * Start parameters for setGameStartedParmsFics, from Creating:, the observe line or <g1>.
     */
    private static class GameParms {
        String whiteName = "";
        String blackName = "";
        String whiteElo = "";
        String blackElo = "";
        /**
         * "1" for rated, "0" otherwise, as setGameStartedParmsFics takes it.
         */
        String rated = "0";
        String type = "blitz";
    }

    private void gameCreated(String num, String white, String black, String inner)
    {
        // Starts from the Creating: data only when both names match, so ratings from that line
        // survive; otherwise ratings stay empty.
        GameParms p = new GameParms();
        if (lastCreating != null && lastCreating.whiteName.equals(white) && lastCreating.blackName.equals(black))
            p = lastCreating;
        p.whiteName = white;
        p.blackName = black;
        // "Creating rated blitz match."
        String[] w = inner.split(" ");
        // Needs three words; for "Creating rated blitz match." w[1] is "rated" and w[2] is
        // "blitz".
        if (w.length >= 3) {
            p.rated = w[1].equals("rated") ? "1" : "0";
            p.type = w[2];
        }
        // Cleared so a later, unrelated game cannot pick up these ratings.
        lastCreating = null;
        // Forces a new GameState at the next style12, since the server can reuse a number still
        // held by an ended game.
        freshGames.add(num);
        // Holdings stored under this number belong to an earlier game and must not land on the new
        // one.
        pendingHoldings.remove(num);
        setParms(num, p);
    }

    /**
     * Applies the parameters now when the game is live, otherwise keeps them for its first
     * style12.
     */
    private void setParms(String num, GameParms p)
    {
        // A game counts as live only if it is open, has a track, is not ended and is not waiting
        // to be rebuilt; only then is it changed at once.
        GameState g = findGame(num);
        GameTrack tr = tracks.get(num);
        if (g != null && tr != null && !tr.ended && !freshGames.contains(num)) {
            applyParms(g, p);
            postBoard(g);
        } else {
            // A later call for the same number replaces earlier pending parameters; handleStyle12
            // applies them after it builds the game.
            pendingParms.put(num, p);
        }
    }

    private void applyParms(GameState g, GameParms p)
    {
        // Compared in lower case, so "Crazyhouse" and "crazyhouse" map alike; blitz, standard,
        // lightning and any other type keep "Chess" with wild number "0".
        String t = p.type.toLowerCase(Locale.US);
        String ratingType = "Chess";
        String wildNo = "0";
        if (t.equals("crazyhouse")) {
            ratingType = "Crazyhouse";
            wildNo = "23";
        } else if (t.equals("losers")) {
            ratingType = "Loser's";
            wildNo = "17";
        } else if (t.equals("suicide")) {
            ratingType = "Giveaway";
            wildNo = "26";
        } else if (t.equals("atomic")) {
            ratingType = "Atomic";
            wildNo = "27";
        } else if (t.equals("wild/fr")) {
            ratingType = "Chess960";
            wildNo = "22";
        } else if (t.startsWith("wild")) {
            // Other wilds: a non-zero wild number so plain-chess legality is not enforced.
            String digits = t.replaceAll("[^0-9]", "");
            if (digits.equals("") || digits.equals("0"))
                digits = "1";
            // For "wild/8" the digits are "8"; the rating type comes from GameState for that
            // number.
            ratingType = g.getWildType(digits);
            wildNo = digits;
        } else if (t.equals("bughouse")) {
            ratingType = "Bughouse";
            wildNo = "24";
        }
        // The two empty strings fill the parameters this parser has no data for.
        g.setGameStartedParmsFics(ratingType, p.rated, p.whiteElo, p.blackElo, "", "", wildNo);
    }

    /**
     * <g1> N p=0 t=blitz r=1 u=1,1 it=300,300 i=0,0 pt=0 rt=1586E,2100 ts=1,0 ...
     */
    private void handleGameInfo(String line)
    {
        // Splits on runs of spaces; t[1] is the game number and the rest are key=value pairs.
        String[] t = line.trim().split(" +");
        if (t.length < 2)
            return;
        // Parameters stored earlier for this number are refined in place; otherwise names and
        // ratings start from the live game.
        String num = t[1];
        GameParms p = pendingParms.get(num);
        if (p == null) {
            p = new GameParms();
            GameState g = findGame(num);
            // A fresh game keeps blank names and ratings, since the old GameState under this
            // number belongs to an earlier game.
            if (g != null && !freshGames.contains(num)) {
                p.whiteName = g.whiteName;
                p.blackName = g.blackName;
                p.whiteElo = g.whiteELO;
                p.blackElo = g.blackELO;
            }
        }
        for (int i = 2; i < t.length; i++) {
            int eq = t[i].indexOf('=');
            // Skips tokens with no '=' or with nothing before it.
            if (eq < 1)
                continue;
            String key = t[i].substring(0, eq);
            String val = t[i].substring(eq + 1);
            if (key.equals("t")) {
                p.type = val;
            } else if (key.equals("r")) {
                p.rated = val.equals("1") ? "1" : "0";
            } else if (key.equals("rt")) {
                // "rt=1586E,2100" gives white "1586" and black "2100" after the non-digits are
                // stripped.
                String[] r = val.split(",");
                if (r.length == 2) {
                    String w = r[0].replaceAll("[^0-9]", "");
                    String b = r[1].replaceAll("[^0-9]", "");
                    // A zero rating (unrated/guest) keeps what Creating: said.
                    if (!w.equals("") && !w.equals("0"))
                        p.whiteElo = w;
                    if (!b.equals("") && !b.equals("0"))
                        p.blackElo = b;
                }
            }
        }
        // Applied now when the game is live, otherwise kept for its first style12.
        setParms(num, p);
    }

    /**
     * <b1> game N white [PNB] black [N]: crazyhouse holdings.
     */
    private void handleHoldings(String line)
    {
        // t[2] is the game number; at least seven tokens are required before anything is read.
        String[] t = line.trim().split(" +");
        if (t.length < 7)
            return;
        String num = t[2];
        GameState g = findGame(num);
        GameTrack tr = tracks.get(num);
        // Holdings for a game that is not live yet are kept, the latest line per number, and
        // applied when its first style12 builds it.
        if (g == null || tr == null || tr.ended || freshGames.contains(num)) {
            pendingHoldings.put(num, line);
            return;
        }
        // The newline is appended, as setCrazyBoard takes a full line.
        g.setCrazyBoard(line + "\n");
        postBoard(g);
    }

    private void handleStyle12(String line)
    {
        // Style12 fields used here: t[9] side to move, t[16] game number, t[19] relation, t[24]
        // and t[25] white and black seconds, t[26] move number, t[27] verbose move, t[29] pretty
        // move.
        String[] t = line.trim().split(" +");
        // Complete through the flip field.
        if (t.length < 31)
            return;
        String num = t[16];
        String side = t[9];
        String rel = t[19];
        // An unreadable move number counts as 1.
        int moveNo = parseInt(t[26], 1);
        String verbose = t[27];
        String pretty = t[29];
        // Move 10 with Black to move gives (10 - 1) * 2 + 1 = 19; White to move gives 18.
        int ply = (moveNo - 1) * 2 + (side.equals("B") ? 1 : 0);
        // The eight ranks after "<12> " take 8 * 8 characters plus 7 spaces, 71 in all, from index
        // 5 up to 76.
        String boardText = line.substring(5, Math.min(line.length(), 76));

        GameState g = findGame(num);
        GameTrack tr = tracks.get(num);
        boolean newMove = false;
        boolean created = false;

        // A number seen for the first time, an ended game or a number marked fresh all build a new
        // GameState from this line.
        if (g == null || tr == null || tr.ended || freshGames.contains(num)) {
            // First sight of this game (or a new game under an old number).
            if (g != null)
                openGames.remove(g);
            // Ended games are dropped from openGames only here, when a new game arrives.
            dropEndedGames();
            // The new GameState is now the game for this number, so following lines update it.
            freshGames.remove(num);
            g = new GameState();
            g.mySettings = mySettings;
            g.setStyle12Board(line + "\n", false);
            // The first board is the replay start; moves already on it are not in moveList.
            g.pgnMoveList.clear();
            g.pgnPartialFens.clear();
            startReplayHere(g);
            // Parameters and holdings that arrived before this line are applied once and removed.
            GameParms p = pendingParms.remove(num);
            if (p != null)
                applyParms(g, p);
            // Holdings go on after the board so they are not replaced by it.
            String hold = pendingHoldings.remove(num);
            if (hold != null)
                g.setCrazyBoard(hold + "\n");
            // No moveList entry exists for this first move, so only its squares are marked.
            markLastMove(g, verbose, side);
            tr = new GameTrack();
            tracks.put(num, tr);
            openGames.add(g);
            created = true;
        } else {
            // List sizes are taken before setStyle12Board so whatever it appends can be trimmed if
            // this is not a single new move.
            int pm = g.pgnMoveList.size();
            int pf = g.pgnPartialFens.size();
            // A flip change also flips the stored replay start so it matches the new orientation.
            String oldFlip = g.flipType;
            g.setStyle12Board(line + "\n", false);
            // initialScrollBoard is kept in display orientation.
            if (!g.flipType.equals(oldFlip))
                g.flipBoard(g.initialScrollBoard);
            // 1 is one move forward, negative is a takeback, 0 is a refresh, and more than 1 is a
            // jump forward.
            int diff = ply - tr.ply;
            // A changed board with a new move but the same move number still counts as a move.
            if (diff == 0 && !boardText.equals(tr.boardText) && !verbose.equals("none") && !verbose.equals(tr.verbose))
                diff = 1;
            // An empty coord means no usable move, e.g. "none" or a malformed verbose field.
            String coord = coordMove(verbose);
            // A single move forward is treated as a normal move only if its coordinates are
            // readable.
            if (diff == 1 && !coord.equals("")) {
                // One new move: keep what setStyle12Board added to the pgn lists.
                if (!tr.redo.isEmpty()) {
                    // If the move is the next stored redo move it is consumed; any other move
                    // makes the stored takebacks useless, so they are cleared.
                    String[] next = tr.redo.get(tr.redo.size() - 1);
                    if (next[0].equals(coord))
                        tr.redo.remove(tr.redo.size() - 1);
                    else
                        tr.redo.clear();
                }
                addMove(g, coord, side);
                newMove = true;
            } else {
                // Not a single new move: undo what setStyle12Board appended.
                trimList(g.pgnMoveList, pm);
                trimList(g.pgnPartialFens, pf);
                // E.g. stored ply 19 and new ply 17 gives diff -2, so two moves come off moveList.
                if (diff < 0) {
                    goBack(g, tr, -diff);
                    markLastMove(g, verbose, side);
                } else if (diff > 0) {
                    // A jump forward is replayed from the redo list only when the moves taken back
                    // lead to this line's move; otherwise the move list restarts here.
                    if (!goForward(g, tr, diff, coord, side))
                        rebase(g, tr);
                    markLastMove(g, verbose, side);
                    newMove = true;
                }
            }
        }
        // Updated on every path, so the next line is compared against this one.
        tr.ply = ply;
        tr.boardText = boardText;
        tr.verbose = verbose;

        boolean mine = rel.equals("1") || rel.equals("-1") || rel.equals("2");
        // A new game goes on the board when it is mine or when the board shows nothing live, so an
        // observed game does not push aside a live one.
        if (created && (mine || nothingLiveShown()))
            showGame(g);
        if (created && (rel.equals("1") || rel.equals("-1")))
            applyEngineRule();

        // Clocks: the side to move and its remaining time; the ticking flag follows flip.
        String tick;
        // A 32nd field gives the ticking flag; without it, the clock is taken as running for
        // played and observed games.
        if (t.length > 31)
            tick = t[31].equals("1") ? "1" : "0";
        else
            tick = (rel.equals("1") || rel.equals("-1") || rel.equals("0")) ? "1" : "0";
        // Only the side to move gets a new time; e.g. "180" seconds becomes "180000" ms, and
        // unreadable text becomes 0.
        String secs = side.equals("W") ? t[24] : t[25];
        String ms = "" + (parseLong(secs, 0) * 1000L);
        if (tick.equals("1"))
            g.runningClockUpdate(side.equals("W") ? "W" : "B", ms, "1");
        else
            stopClock(g);

        // shownGame also updates mygame when the board's game is open.
        boolean shown = g == shownGame();
        if (shown && squares != null) {
            try {
                // The board clock stops for examined games ("2") and for those marked "-3", even
                // when the GameState clock runs.
                squares.startStopClock(g.clockRunning.equals("1") && !rel.equals("2") && !rel.equals("-3") ? "1" : "0");
            } catch (Throwable e) {}
        }

        if (newMove) {
            // Played moves follow the game-sound setting; observed moves sound only for the game
            // on the board, and only with that setting on.
            boolean played = rel.equals("1") || rel.equals("-1");
            if ((played && mySettings.gameSounds) || (!played && shown && mySettings.observeGameSounds))
                playSound("move");
        }

        // A stored premove goes out once it is my move.
        if (rel.equals("1") && g.premoveMade != null && !g.premoveMade.equals("")) {
            // Sent once and cleared, so the same premove is never sent twice.
            send(g.premoveMade);
            g.premoveMade = "";
            g.premoveFrom = -1;
            g.premoveTo = -1;
        }

        postBoard(g);
    }

    /**
     * Adds one move to moveList/lastFrom/lastTo; drops go in as "P@e4".
     */
    private void addMove(GameState g, String coord, String side)
    {
        // A drop such as "P@e4" has no origin square; its target comes from characters 2 and 3.
        if (coord.contains("@")) {
            g.lastFrom = -1;
            g.lastTo = squareIndex(coord.substring(2, 4));
            g.addToMoveList(coord);
            return;
        }
        // setLastFromTo adds the move itself; for castling, markCastle then sets the king squares.
        g.setLastFromTo(coord);
        markCastle(g, coord, side);
    }

    /**
     * Takes n moves back off moveList and the pgn lists, remembering them for a later forward.
     * If we do not know that many moves, the list restarts from this position.
     */
    private void goBack(GameState g, GameTrack tr, int n)
    {
        // Taking back more moves than are known would break the lists, so the game is rebased on
        // the current board instead.
        if (g.moveTop < n || g.moveList.size() < n) {
            rebase(g, tr);
            return;
        }
        // With moves a, b, c and n = 2, redo receives c then b, so b, the next move forward, is
        // last.
        for (int k = 0; k < n; k++) {
            int mi = g.moveList.size() - 1 - k;
            int pi = g.pgnMoveList.size() - 1 - k;
            // The pgn list can be shorter than moveList; missing pretty moves are stored as "".
            String pretty = pi >= 0 ? g.pgnMoveList.get(pi) : "";
            tr.redo.add(new String[] {g.moveList.get(mi), pretty});
        }
        // pgnMoveList and pgnPartialFens are trimmed by n after the takeback.
        g.takeBackMoves(n);
        trimList(g.pgnMoveList, g.pgnMoveList.size() - n);
        trimList(g.pgnPartialFens, g.pgnPartialFens.size() - n);
    }

    /**
     * Goes n moves forward again with moves taken back before; false when they do not lead to
     * this line's move.
     */
    private boolean goForward(GameState g, GameTrack tr, int n, String coord, String side)
    {
        // Without a readable move, or with too few stored takebacks, nothing is replayed.
        if (coord.equals("") || tr.redo.size() < n)
            return false;
        // The move n from the end of redo is the last one to replay, so it must be this line's
        // move; with redo [c, b] and n = 2 it is c.
        String[] last = tr.redo.get(tr.redo.size() - n);
        if (!last[0].equals(coord))
            return false;
        // Moves come off the end of redo, oldest first, so the list is rebuilt in order.
        for (int k = 0; k < n; k++) {
            String[] mv = tr.redo.remove(tr.redo.size() - 1);
            addMove(g, mv[0], side);
            if (!mv[1].equals(""))
                g.pgnMoveList.add(mv[1]);
        }
        return true;
    }

    /**
     * Restarts moveList from the current board.
     */
    private void rebase(GameState g, GameTrack tr)
    {
        // After this, moves played from the current board are the only entries, and the arrows
        // start at this position.
        g.moveList.clear();
        g.moveTop = 0;
        g.scrollMoveTop = 0;
        g.pgnMoveList.clear();
        g.pgnPartialFens.clear();
        tr.redo.clear();
        startReplayHere(g);
    }

    /**
     * Sets lastFrom/lastTo from a verbose move without touching moveList.
     */
    private void markLastMove(GameState g, String verbose, String side)
    {
        String coord = coordMove(verbose);
        // Both squares are cleared first so a "none" or unreadable move leaves no old highlight.
        g.lastFrom = -1;
        g.lastTo = -1;
        if (coord.equals(""))
            return;
        if (coord.contains("@")) {
            g.lastTo = squareIndex(coord.substring(2, 4));
            return;
        }
        // A normal move such as "e2e4" maps to squares 52 and 36.
        if (coord.length() >= 4 && !coord.startsWith("o-")) {
            g.lastFrom = squareIndex(coord.substring(0, 2));
            g.lastTo = squareIndex(coord.substring(2, 4));
            return;
        }
        // Only castling, "o-o" or "o-o-o", reaches here.
        markCastle(g, coord, side);
    }

    /**
     * King squares of a castle in plain chess. side is the side to move now, so the other side
     * castled.
     */
    private void markCastle(GameState g, String coord, String side)
    {
        // Skipped for any game with a non-zero wild number and for anything that is not a castle.
        if (!coord.startsWith("o-") || g.wild != 0)
            return;
        // Black to move means White castled, so the king starts on e1 (60); otherwise on e8 (4).
        boolean whiteMoved = side.equals("B");
        int from = whiteMoved ? 60 : 4;
        g.lastFrom = from;
        // Kingside adds two: 60 becomes 62 (g1); queenside subtracts two: 4 becomes 2 (c8).
        g.lastTo = coord.equals("o-o") ? from + 2 : from - 2;
    }

    /**
     * "P/e2-e4" → "e2e4", "P/e7-e8=Q" → "e7e8=Q", "o-o"/"o-o-o" stay, "P/@@-e4" → "P@e4",
     * "none" → "".
     */
    private String coordMove(String verbose)
    {
        if (verbose == null || verbose.equals("none"))
            return "";
        String v = verbose;
        // Castling is tested case-insensitively before the slash parsing, since castles carry no
        // squares.
        if (v.toLowerCase(Locale.US).startsWith("o-o"))
            return v.toLowerCase(Locale.US).startsWith("o-o-o") ? "o-o-o" : "o-o";
        int slash = v.indexOf('/');
        // Needs at least "X/aa-bb" after the slash; shorter text gives "".
        if (slash < 0 || v.length() < slash + 6)
            return "";
        String piece = v.substring(0, slash);
        // The origin is the two characters after the slash and the target the two after the '-'.
        String from = v.substring(slash + 1, slash + 3);
        String to = v.substring(slash + 4, slash + 6);
        if (!isSquare(to))
            return "";
        // A drop's piece letter is upper-cased, so "p/@@-e4" also gives "P@e4".
        if (from.equals("@@"))
            return piece.toUpperCase(Locale.US) + "@" + to;
        if (!isSquare(from))
            return "";
        // A promotion suffix of '=' and one letter is kept, e.g. "=Q".
        return from + to + (v.startsWith("=", slash + 6) ? v.substring(slash + 6, Math.min(v.length(), slash + 8)) : "");
    }

    private boolean isSquare(String s)
    {
        return s.length() == 2 && s.charAt(0) >= 'a' && s.charAt(0) <= 'h' && s.charAt(1) >= '1' && s.charAt(1) <= '8';
    }

    // a8 = 0, h1 = 63, as board and lastFrom/lastTo use.
    private int squareIndex(String sq)
    {
        if (!isSquare(sq))
            return -1;
        // "e4" gives ('8' - '4') * 8 + ('e' - 'a') = 32 + 4 = 36.
        return ('8' - sq.charAt(1)) * 8 + (sq.charAt(0) - 'a');
    }

    /**
     * {Game N (A vs. B) reason} result: the game is over; it stays open but no longer live.
     */
    private void gameEnded(String num, String result)
    {
        // Pending data for the number is dropped whether or not the game is open.
        pendingParms.remove(num);
        pendingHoldings.remove(num);
        freshGames.remove(num);
        GameState g = findGame(num);
        GameTrack tr = tracks.get(num);
        // A second end message for the same game does nothing.
        if (g == null || (tr != null && tr.ended))
            return;
        // Taken before relationToGame is overwritten with "-3" below.
        boolean played = g.relationToGame.equals("1") || g.relationToGame.equals("-1");
        g.pgnResult = result;
        g.resultCode = result;
        stopClock(g);
        if (g == shownGame() && squares != null) {
            try {
                squares.startStopClock("0");
            } catch (Throwable e) {}
        }
        // The result fields are set before myGameEnded and saving, so both see them.
        g.myGameEnded();
        if (played) {
            try {
                g.saveToPgn();
            } catch (Throwable e) {}
        }
        // "-3" marks the game as not live for nothingLiveShown and for the board clock.
        g.relationToGame = "-3";
        g.premoveMade = "";
        if (tr != null)
            tr.ended = true;
        if ((played && mySettings.gameSounds) || (!played && mySettings.observeGameSounds))
            playSound("gameend");
        // Only my own games reapply the engine rule, at start in handleStyle12 and here at the
        // end.
        if (played)
            applyEngineRule();
        postBoard(g);
    }

    /**
     * ICSBoard.applyEngineRule, as onResume applies it, on the UI thread.
     */
    private void applyEngineRule()
    {
        // The board activity is read once and captured, so the runnable uses this same one.
        final ICSBoard b = ICSBoard.myBoard;
        if (b == null)
            return;
        // Posted to the UI thread because getData runs on the connection thread.
        b.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    b.applyEngineRule();
                } catch (Throwable e) {}
            }
        });
    }

    /**
     * Stops observing/examining a game: it leaves openGames. If it was on the board another open
     * game is shown; with none left it stays on the board, not live.
     */
    private void removeGame(String num)
    {
        // Pending entries go even when the game is unknown, so a later game under this number
        // starts clean.
        pendingParms.remove(num);
        pendingHoldings.remove(num);
        freshGames.remove(num);
        GameState g = findGame(num);
        // The track goes at once; without it the game counts as not live anywhere it is checked.
        tracks.remove(num);
        if (g == null)
            return;
        // Checked before the game leaves openGames, since shownGame looks the game up there.
        boolean wasShown = g == shownGame();
        stopClock(g);
        g.relationToGame = "-3";
        g.iamexamining = false;
        openGames.remove(g);
        if (!wasShown)
            return;
        GameState pick = null;
        for (int i = 0; i < openGames.size(); i++) {
            GameState o = openGames.get(i);
            if (o.relationToGame.equals("1") || o.relationToGame.equals("-1")) {
                pick = o;
                break;
            }
            if (pick == null)
                pick = o;
        }
        // A new pick goes on the board; with none, the removed game stays drawn with its clock
        // stopped.
        if (pick != null) {
            showGame(pick);
        } else {
            try {
                if (squares != null)
                    squares.startStopClock("0");
            } catch (Throwable e) {}
            // Redraws the removed game, which is still on the board with its clock stopped.
            postBoard(g);
        }
    }

    /**
     * Ended games leave openGames when a new game arrives.
     */
    private void dropEndedGames()
    {
        // Walks backwards so removing an entry does not skip the next one.
        for (int i = openGames.size() - 1; i >= 0; i--) {
            GameState o = openGames.get(i);
            GameTrack tr = tracks.get(o.gameNumber);
            // A game with no track is dropped too, as it is no longer being followed.
            if (tr == null || tr.ended) {
                openGames.remove(i);
                if (tr != null)
                    tracks.remove(o.gameNumber);
            }
        }
    }

    private void stopClock(GameState g)
    {
        // "0" only counts for the colour whose clock runs.
        String color = g.whiteClockRunning ? "W" : "B";
        // Sends "0" time with the flag off for whichever colour's clock runs, stopping it.
        g.runningClockUpdate(color, "0", "0");
    }

    private GameState findGame(String num)
    {
        // Linear search by number; returns the first match or null.
        for (int i = 0; i < openGames.size(); i++) {
            GameState g = openGames.get(i);
            if (g.gameNumber.equals(num))
                return g;
        }
        return null;
    }

    /**
     * The game on the board. The user may have switched games on the board, so mygame follows
     * it while it is an open game.
     */
    private GameState shownGame()
    {
        GameState s = BoardSquaresView.mygame;
        // Only a board game still in openGames updates mygame; the board's game is returned either
        // way.
        if (s != null && openGames.contains(s))
            mygame = s;
        return s;
    }

    private boolean nothingLiveShown()
    {
        GameState s = BoardSquaresView.mygame;
        if (s == null || !openGames.contains(s))
            return true;
        GameTrack tr = tracks.get(s.gameNumber);
        // True when the board is empty, its game is not open, has no track, has ended or is marked
        // "-3".
        return tr == null || tr.ended || s.relationToGame.equals("-3");
    }

    private void showGame(GameState g)
    {
        // Both references point at the game, so this parser and the board agree on what is shown.
        mygame = g;
        BoardSquaresView.mygame = g;
        if (squares != null) {
            try {
                // The board clock runs only when the game's clock runs and it is not an examined
                // or ended game.
                squares.startStopClock(g.clockRunning.equals("1") && !g.relationToGame.equals("2")
                        && !g.relationToGame.equals("-3") ? "1" : "0");
            } catch (Throwable e) {}
        }
        postBoard(g);
    }

    private void postBoard(GameState g)
    {
        try {
            // postInvalidate is used because this runs off the UI thread; games not on the board
            // are never redrawn.
            if (squares != null && g == BoardSquaresView.mygame)
                squares.postInvalidate();
        } catch (Throwable e) {}
    }

    // ---------------------------------------------------------------------------------------
    // Seeks

    /**
     * <s> idx w=NAME ti=00 rt=1500P t=5 i=0 r=u tp=blitz c=? rr=0-9999 a=t f=f
     */
    private void handleSeekAdd(String line)
    {
        // t[1] is the seek index; the rest are key=value pairs, e.g. "t=5 i=0" for 5 minutes plus
        // 0 seconds.
        String[] t = line.trim().split(" +");
        if (t.length < 2)
            return;
        seekInfo s = new seekInfo();
        s.index = t[1];
        String name = "";
        String rt = "0";
        String type = "blitz";
        String color = "?";
        int ti = 0;
        int minutes = 0;
        int inc = 0;
        boolean rated = false;
        for (int i = 2; i < t.length; i++) {
            int eq = t[i].indexOf('=');
            if (eq < 1)
                continue;
            String key = t[i].substring(0, eq);
            String val = t[i].substring(eq + 1);
            if (key.equals("w"))
                name = val;
            else if (key.equals("ti"))
                ti = parseHex(val);
            else if (key.equals("rt"))
                rt = val.replaceAll("[^0-9]", "");
            else if (key.equals("t"))
                minutes = parseInt(val, 0);
            else if (key.equals("i"))
                inc = parseInt(val, 0);
            else if (key.equals("r"))
                rated = val.equals("r");
            else if (key.equals("tp"))
                type = val;
            else if (key.equals("c"))
                color = val;
        }
        // "1500P" gives 1500 after the non-digits go; a missing or zero rating shows as "----".
        int rating = parseInt(rt, 0);
        s.rated = rated ? "r" : "u";
        // Bit 0x2 of the hex ti value marks a computer; e.g. ti=02 sets it.
        s.computer = (ti & 0x2) != 0;
        s.onNotify = false;
        s.wild = seekWild(type);
        s.col = rated ? SEEK_RATED : SEEK_UNRATED;
        s.compCol = s.computer ? SEEK_COMPUTER : 0;
        // E.g. "NAME 1500 5 0 unrated blitz", plus "[white]" or "[black]" when a colour is asked.
        String text = name + " " + (rating > 0 ? "" + rating : "----") + " " + minutes + " " + inc + " "
                + (rated ? "rated" : "unrated") + " " + type;
        if (color.equals("W"))
            text += " [white]";
        else if (color.equals("B"))
            text += " [black]";
        s.seekText = text;
        // With no seek data there is nowhere to store the seek, so the line is ignored.
        seekGraphData data = seekData();
        if (data == null)
            return;
        // A seek re-sent under the same index replaces the old one rather than adding a second
        // point.
        try {
            data.removeSeek(s.index);
        } catch (Throwable e) {}
        data.addSeek(s, minutes, inc, rating);
        refreshGraph();
    }

    private void handleSeekRemove(String line)
    {
        String[] t = line.trim().split(" +");
        seekGraphData data = seekData();
        if (data == null)
            return;
        // Every token after "<sr>" is an index to remove, so one line can remove several seeks.
        for (int i = 1; i < t.length; i++)
            data.removeSeek(t[i]);
        refreshGraph();
    }

    /**
     * Clears all seeks; the graph is redrawn even when there is no data.
     */
    private void handleSeekClear()
    {
        seekGraphData data = seekData();
        if (data != null)
            data.clear();
        refreshGraph();
    }

    // The current seek data: ICSConnect replaces it on every connect.
    private seekGraphData seekData()
    {
        // MainActivity's settings are preferred when set, so seeks land in the data the graph
        // draws.
        SharedSettings s = MainActivity.mySettings != null ? MainActivity.mySettings : mySettings;
        return s.seekViewData;
    }

    /**
     * Standard time controls give "0" and the named variants get their numbers; any other type is
     * returned as written.
     */
    private String seekWild(String type)
    {
        String t = type.toLowerCase(Locale.US);
        if (t.equals("blitz") || t.equals("standard") || t.equals("lightning") || t.equals("untimed"))
            return "0";
        if (t.equals("crazyhouse"))
            return "23";
        if (t.equals("losers"))
            return "17";
        if (t.equals("suicide"))
            return "26";
        if (t.equals("atomic"))
            return "27";
        if (t.equals("wild/fr"))
            return "22";
        return type;
    }

    /**
     * Redraws the seek graph if one exists; failures are ignored.
     */
    private void refreshGraph()
    {
        try {
            if (ICSBoard.graph != null)
                ICSBoard.graph.postInvalidate();
        } catch (Throwable e) {}
    }

    // ---------------------------------------------------------------------------------------
    // History

    /**
     * A line inside the History block: the column header or a game row. False ends the block.
     */
    private boolean handleHistoryLine(String line)
    {
        // A row like "  3: ..." becomes a row whose command is "$examine NAME 3".
        Matcher m = HISTORY_ROW.matcher(line);
        if (m.find()) {
            addHistoryRow(line.trim(), "$examine " + historyName + " " + m.group(1));
            addConsole(line, "server_text", false);
            return true;
        }
        // The column header is shown but gets "none", so it opens nothing.
        if (line.contains("Opponent") && line.contains("Type")) {
            addHistoryRow(line.trim(), "none");
            addConsole(line, "server_text", false);
            return true;
        }
        // False sends the line back to handleLine, which ends the block and handles it as ordinary
        // text.
        return false;
    }

    /**
     * Adds a row and its command together. With the list on screen this is done on the UI thread,
     * so the adapter never sees the lists change between notifications.
     */
    private void addHistoryRow(final String row, final String command)
    {
        // Listing and commands are always added as a pair, so row i keeps command i.
        final SharedSettings s = MainActivity.mySettings != null ? MainActivity.mySettings : mySettings;
        Activity act = null;
        try {
            act = MainActivity.getAppActivity();
        } catch (Throwable e) {}
        // With no activity or no adapter, nothing observes the lists, so they are changed on this
        // thread.
        if (act == null || ICSBoard.gamesAdapter == null) {
            s.currentGameListing.add(row);
            s.currentGameCommands.add(command);
            return;
        }
        // The notification follows both additions in the same runnable.
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    s.currentGameListing.add(row);
                    s.currentGameCommands.add(command);
                    if (ICSBoard.gamesAdapter != null)
                        ICSBoard.gamesAdapter.notifyDataSetChanged();
                } catch (Throwable e) {}
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private void addConsole(String msg, String type, boolean toGame)
    {
        // Every message goes to the main log; toGame also copies it to the game log.
        mySettings.chatLog.addChat(msg, type);
        mainDirty = true;
        if (toGame) {
            mySettings.gameChatLog.addChat(msg, type);
            gameDirty = true;
        }
    }

    /**
     * Each update is tried separately, so a failing main console does not stop the game console.
     */
    private void flushConsoles()
    {
        try {
            if (mainDirty && consoleManager != null)
                consoleManager.updateChat();
        } catch (Throwable e) {}
        try {
            if (gameDirty && gameConsoleManager != null)
                gameConsoleManager.updateChat();
        } catch (Throwable e) {}
        // Both flags reset even after a failed update, so the next chunk does not repeat it.
        mainDirty = false;
        gameDirty = false;
    }

    /**
     * Returns "" when timestamps are off; otherwise "[HH:mm] ", ready to prefix the line.
     */
    private String stamp()
    {
        if (!mySettings.timeStampChat)
            return "";
        return "[" + stampFormat.format(new Date()) + "] ";
    }

    /**
     * Queues the command; nothing is written to the server here.
     */
    private void send(String command)
    {
        OutputDataClass out = new OutputDataClass();
        out.sendData = command;
        sendQueue.add(out);
    }

    /**
     * Sound failures are ignored so they cannot interrupt parsing.
     */
    private void playSound(String name)
    {
        try {
            MainActivity.playSound(name);
        } catch (Throwable e) {}
    }

    /**
     * The arrows' replay starts from the board now shown: loadScrollBoard copies initialScrollBoard,
     * and updateEngine names the same position as a FEN.
     */
    private void startReplayHere(GameState g)
    {
        // Copies the 64 squares of displayBoard into initialScrollBoard.
        System.arraycopy(g.displayBoard, 0, g.initialScrollBoard, 0, 64);
        // Stored as "fen " followed by the FEN of the same board.
        g.scrollStartPosition = "fen " + g.getStockfishFen();
    }

    /**
     * Removes from the end until the list has size entries; a negative size empties it.
     */
    private void trimList(ArrayList<String> list, int size)
    {
        if (size < 0)
            size = 0;
        while (list.size() > size)
            list.remove(list.size() - 1);
    }

    /**
     * Returns def for null or unreadable text, after trimming spaces.
     */
    private int parseInt(String s, int def)
    {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same as parseInt for long values; used for clock seconds.
     */
    private long parseLong(String s, long def)
    {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Reads base 16, so "0a" gives 10; null or unreadable text gives 0.
     */
    private int parseHex(String s)
    {
        try {
            return Integer.parseInt(s.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }
}
