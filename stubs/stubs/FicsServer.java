/*
 * Stand-in for the FICS chess server (freechess.org, port 5000), written for
 * this project's tests and local runs. It speaks a plain subset of the FICS
 * text protocol (login, tells, channels, match/seek, style 12 boards, moves,
 * draw/resign/abort, observe, examine, history, mailstored). Moves are applied
 * without judging legality. Every answer is computed from what the client sends.
 *
 * Standalone:  java stubs/stubs/FicsServer.java [port]     (default port 5000)
 * From tests:  FicsServer s = FicsServer.start(port); ... s.stop();
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

public class FicsServer {
    static final String NL = "\n\r", PROMPT = "fics% ";
    static final Pattern MOVE = Pattern.compile("([a-h][1-8])-?([a-h][1-8])=?([qrbnQRBN]?)");

    private final ServerSocket ss;
    private volatile boolean running = true;
    private final List<Client> clients = new ArrayList<>();
    private final Map<Integer, Game> games = new TreeMap<>();
    private final List<Seek> seeks = new ArrayList<>();
    private final Map<String, List<Record>> histories = new HashMap<>();
    private final Set<String> usedGuestNames = new HashSet<>();
    private final Random rnd = new Random();
    private int nextSeek = 1;
    /** Output collected while one command is handled; flushed at the end. */
    private final Map<Client, StringBuilder> pending = new LinkedHashMap<>();

    // ------------------------------------------------------------ data types
    static class Pos {
        char[][] b = new char[8][8];           // b[0] = rank 8, b[r][0] = file a
        char side = 'W';
        boolean[] castle = {true, true, true, true}; // wK wQ bK bQ
        int dp = -1, hm = 0, moveNum = 1, wt, bt;
        String verbose = "none", pretty = "none", taken = "(0:00)";

        static Pos initial(int secs) {
            Pos p = new Pos();
            String[] r = {"rnbqkbnr", "pppppppp", "--------", "--------", "--------", "--------", "PPPPPPPP", "RNBQKBNR"};
            for (int i = 0; i < 8; i++) p.b[i] = r[i].toCharArray();
            p.wt = p.bt = secs;
            return p;
        }

        Pos copy() {
            Pos p = new Pos();
            for (int i = 0; i < 8; i++) p.b[i] = b[i].clone();
            p.side = side; p.castle = castle.clone(); p.dp = dp; p.hm = hm; p.moveNum = moveNum;
            p.wt = wt; p.bt = bt; p.verbose = verbose; p.pretty = pretty; p.taken = taken;
            return p;
        }
    }

    class Client {
        final Socket sock;
        final OutputStream out;
        String name;
        boolean guest, loggedIn, style12, seekinfo, seekremove, gameinfo;
        int loginState = 0;                    // 0 name, 1 guest return, 2 password
        final Set<Integer> channels = new TreeSet<>();
        Game game;                             // playing or examining
        final List<Game> observing = new ArrayList<>();
        final List<Offer> offers = new ArrayList<>(); // received match offers
        Record lastRecord;                     // last finished (recorded) game
        Offer lastParams;                      // last game's parameters, from this client's view
        String lastOpp;
        int lastGameNum;

        Client(Socket s) throws IOException { sock = s; out = s.getOutputStream(); }

        String disp() { return guest ? name + "(U)" : name; }

        void raw(String s) {
            try { synchronized (out) { out.write(s.getBytes(StandardCharsets.ISO_8859_1)); out.flush(); } }
            catch (IOException e) { /* reader thread notices the close */ }
        }
    }

    static class Offer {
        Client from, to;
        int time, inc;
        boolean rated;
        String colour;   // challenger's colour: "white", "black" or null
        String variant;  // null, crazyhouse, suicide, losers, atomic, wild/N
    }

    static class Seek {
        int idx, time, inc, rmin = 0, rmax = 9999;
        Client owner;
        boolean rated, formula, manual;
        char colour = '?';
        String variant;
    }

    static class Record {
        String white, black, type, result, code;
        boolean wguest, bguest, rated;
        int time, inc, num;
        List<int[]> moves;
        Date end;
    }

    class Game {
        int num, time, inc, ply;
        Client white, black, examiner, drawOffer, abortOffer;
        String wname, bname, type, variant;
        boolean rated, examined, wguest, bguest;
        Pos pos;
        List<Pos> line;                         // examine: positions, cur = index
        int cur;
        final List<int[]> moves = new ArrayList<>();
        long lastMoveAt = System.currentTimeMillis();
        final List<Client> observers = new ArrayList<>();

        String header() {
            return wname + " (" + rating(wguest) + ") " + bname + " (" + rating(bguest) + ") "
                    + (rated ? "rated " : "unrated ") + type + " " + time + " " + inc;
        }
        String tag() { return "Game " + num + " (" + wname + " vs. " + bname + ")"; }
    }

    /**
     * Ratings in this stub are always the fixed marks "++++" for guests and "----" for everyone
     * else, unlike FICS, which shows a registered player's numeric rating once one exists.
     */
    static String rating(boolean guest) { return guest ? "++++" : "----"; }

    // ------------------------------------------------------------ lifecycle
    private FicsServer(int port) throws IOException {
        ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static FicsServer start(int port) throws IOException {
        FicsServer s = new FicsServer(port);
        Thread t = new Thread(s::acceptLoop, "fics-stand-in-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() { return ss.getLocalPort(); }

    public void stop() {
        running = false;
        try { ss.close(); } catch (IOException ignored) { }
        List<Client> copy;
        synchronized (this) { copy = new ArrayList<>(clients); }
        for (Client c : copy) try { c.sock.close(); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        start(port);
        System.out.println("FICS stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = ss.accept();
                Client c = new Client(s);
                synchronized (this) { clients.add(c); }
                Thread t = new Thread(() -> serve(c), "fics-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Client c) {
        c.raw("Welcome to the FICS stand-in server (local test server)." + NL
                + "Log in as \"guest\" to play unrated games." + NL + NL + "login: ");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.sock.getInputStream(), StandardCharsets.ISO_8859_1))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.replace("\r", "");
                boolean quit;
                synchronized (this) { quit = handle(c, line); }
                if (quit) break;
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (this) { disconnect(c); flushAll(null); }
            try { c.sock.close(); } catch (IOException ignored) { }
        }
    }

    // ------------------------------------------------------------ output
    private void out(Client c, String line) {
        if (c == null) return;
        pending.computeIfAbsent(c, k -> new StringBuilder()).append(line).append(NL);
    }

    private void flushAll(Client issuer) {
        for (Map.Entry<Client, StringBuilder> e : pending.entrySet()) {
            Client c = e.getKey();
            if (c == issuer || !c.loggedIn || c.sock.isClosed()) continue;
            c.raw(NL + e.getValue() + PROMPT);
        }
        if (issuer != null) {
            StringBuilder sb = pending.get(issuer);
            issuer.raw((sb == null ? "" : sb.toString()) + PROMPT);
        }
        pending.clear();
    }

    private Client find(String name) {
        for (Client c : clients) if (c.loggedIn && c.name.equalsIgnoreCase(name)) return c;
        Client hit = null;
        for (Client c : clients)
            if (c.loggedIn && c.name.toLowerCase().startsWith(name.toLowerCase())) {
                if (hit != null) return null;
                hit = c;
            }
        return hit;
    }

    // ------------------------------------------------------------ login + dispatch
    /** Handles one line; returns true when the connection should close. */
    private boolean handle(Client c, String line) {
        if (!c.loggedIn) { login(c, line.trim()); return false; }
        String l = line.trim();
        while (l.startsWith("$")) l = l.substring(1);
        l = l.trim();
        if (l.isEmpty()) { flushAll(c); return false; }
        String[] w = l.split("\\s+");
        String cmd = w[0].toLowerCase();
        String rest = l.length() > w[0].length() ? l.substring(w[0].length()).trim() : "";
        boolean quit = false;
        int[] mv = c.game != null ? parseMove(l, c.game.pos) : null;
        if (mv != null) move(c, mv, l);
        else switch (cmd) {
            case "set": set(c, w, false); break;
            case "iset": set(c, w, true); break;
            case "tell": case "t": case "xtell": tell(c, w, rest); break;
            case "+channel": case "+ch": channel(c, w, true); break;
            case "-channel": case "-ch": channel(c, w, false); break;
            case "match": match(c, w); break;
            case "rematch": rematch(c); break;
            case "accept": accept(c, w); break;
            case "decline": decline(c, w); break;
            case "seek": seek(c, w); break;
            case "unseek": unseek(c, true); break;
            case "play": play(c, w); break;
            case "draw": draw(c); break;
            case "resign": resign(c); break;
            case "abort": abort(c); break;
            case "say": say(c, rest); break;
            case "kibitz": case "whisper": kibitz(c, rest, cmd.equals("kibitz")); break;
            case "observe": case "follow": observe(c, w); break;
            case "unobserve": unobserve(c, w); break;
            case "examine": examine(c, w); break;
            case "exl": exl(c); break;
            case "forward": case "backward": step(c, w, cmd.equals("forward")); break;
            case "wname": case "bname": setName(c, w, cmd.equals("wname")); break;
            case "commit": commit(c); break;
            case "unexamine": unexamine(c); break;
            case "history": history(c, w); break;
            case "mailstored": mailstored(c, w); break;
            case "refresh": refresh(c); break;
            case "quit": case "exit": case "bye":
                out(c, "Logging you out.");
                quit = true;
                break;
            default: out(c, w[0] + ": Command not found.");
        }
        if (quit) {
            StringBuilder sb = pending.remove(c);
            c.raw(sb == null ? "" : sb.toString());
            disconnect(c);
            flushAll(null);
            try { c.sock.close(); } catch (IOException ignored) { }
            return true;
        }
        flushAll(c);
        return false;
    }

    private void login(Client c, String line) {
        switch (c.loginState) {
            case 0:
                if (line.isEmpty()) { c.raw("login: "); return; }
                if (line.equalsIgnoreCase("guest") || line.equalsIgnoreCase("g")) {
                    String n;
                    do {
                        StringBuilder sb = new StringBuilder("Guest");
                        for (int i = 0; i < 4; i++) sb.append((char) ('A' + rnd.nextInt(26)));
                        n = sb.toString();
                    } while (usedGuestNames.contains(n));
                    usedGuestNames.add(n);
                    c.name = n;
                    c.guest = true;
                    c.loginState = 1;
                    c.raw(NL + "Logging you in as \"" + n + "\"; you may use this name to play unrated games." + NL
                            + "Press return to enter the server as \"" + n + "\":" + NL);
                } else if (!line.matches("[A-Za-z]{2,17}")) {
                    c.raw("Sorry, names can only consist of lower and upper case letters.  Try again." + NL + "login: ");
                } else {
                    // Any name of 2 to 17 letters is treated as registered in this stub and asked
                    // for a password, unlike FICS, which tells a name with no account that it is
                    // not registered and lets it play as a guest.
                    c.name = line;
                    c.guest = false;
                    c.loginState = 2;
                    c.raw("\"" + line + "\" is a registered name.  If it is yours, type the password." + NL + "password: ");
                }
                return;
            case 1:
                enter(c);
                return;
            // Any non-empty password is accepted in this stub, and only an empty line counts as
            // invalid, unlike FICS, which checks the password against the account and rejects a
            // wrong one.
            default:
                if (line.isEmpty()) {
                    c.loginState = 0;
                    c.raw(NL + "**** Invalid password! ****" + NL + NL + "login: ");
                } else enter(c);
        }
    }

    private void enter(Client c) {
        c.loggedIn = true;
        c.raw(NL + "**** Starting FICS session as " + c.disp() + " ****" + NL + NL
                + "Welcome to the stand-in server." + NL + PROMPT);
    }

    // ------------------------------------------------------------ settings, talk
    private void set(Client c, String[] w, boolean iset) {
        if (w.length < 2) { out(c, "Usage: " + w[0] + " variable [value]"); return; }
        String var = w[1].toLowerCase(), val = w.length > 2 ? w[2] : "1";
        boolean on = !val.equals("0");
        if (!iset && var.equals("style")) {
            c.style12 = val.equals("12");
            out(c, "Style " + val + " set.");
            return;
        }
        switch (var) {
            case "seekinfo": c.seekinfo = on; break;
            case "seekremove": c.seekremove = on; break;
            case "gameinfo": c.gameinfo = on; break;
            // Any variable other than the three above is not stored but is still answered with
            // "set." in this stub, unlike FICS, which rejects an unknown variable name.
            default:
        }
        out(c, w[1] + (iset && !on ? " unset." : " set."));
        if (iset && var.equals("seekinfo") && on) {
            out(c, "<sc>");
            for (Seek s : seeks) out(c, seekLine(s));
        }
    }

    private void tell(Client c, String[] w, String rest) {
        if (w.length < 2) { out(c, "Usage: tell name|channel text"); return; }
        String text = rest.substring(w[1].length()).trim();
        if (w[1].matches("\\d+")) {
            int ch = Integer.parseInt(w[1]);
            int n = 0;
            for (Client o : clients)
                if (o.loggedIn && o != c && o.channels.contains(ch)) { out(o, c.disp() + "(" + ch + "): " + text); n++; }
            out(c, "(told " + n + " players in channel " + ch + ")");
            return;
        }
        Client t = find(w[1]);
        if (t == null) { out(c, w[1] + " is not logged in."); return; }
        out(t, c.disp() + " tells you: " + text);
        out(c, "(told " + t.name + ")");
    }

    private void channel(Client c, String[] w, boolean add) {
        if (w.length < 2 || !w[1].matches("\\d+")) { out(c, "Usage: " + w[0] + " channel-number"); return; }
        int ch = Integer.parseInt(w[1]);
        if (add) {
            if (!c.channels.add(ch)) out(c, "[" + ch + "] is already on your channel list.");
            else out(c, "[" + ch + "] added to your channel list.");
        } else {
            if (!c.channels.remove(ch)) out(c, "[" + ch + "] is not in your channel list.");
            else out(c, "[" + ch + "] removed from your channel list.");
        }
    }

    private Client opponentOf(Client c) {
        Game g = c.game;
        if (g == null || g.examined) return null;
        return g.white == c ? g.black : g.white;
    }

    private void say(Client c, String text) {
        Client o = opponentOf(c);
        int num = o != null ? c.game.num : c.lastGameNum;
        if (o == null && c.lastOpp != null) {
            o = find(c.lastOpp);
            if (o == null || !o.name.equalsIgnoreCase(c.lastOpp)) { out(c, c.lastOpp + " is not logged in."); return; }
        }
        if (o == null) { out(c, "I don't know whom to say that to."); return; }
        out(o, c.disp() + "[" + num + "] says: " + text);
        out(c, "(told " + o.name + (o.game != null && !o.game.examined ? ", who is playing)" : ")"));
    }

    private Game viewedGame(Client c) {
        if (c.game != null) return c.game;
        return c.observing.isEmpty() ? null : c.observing.get(0);
    }

    private void kibitz(Client c, String text, boolean kib) {
        Game g = viewedGame(c);
        if (g == null) { out(c, "You are not playing, examining, or observing a game."); return; }
        List<Client> to = new ArrayList<>();
        if (kib) for (Client p : new Client[]{g.white, g.black, g.examiner}) if (p != null && !to.contains(p)) to.add(p);
        for (Client o : g.observers) if (!to.contains(o)) to.add(o);
        to.remove(c);
        String line = c.name + "(" + rating(c.guest) + ")[" + g.num + "] " + (kib ? "kibitzes: " : "whispers: ") + text;
        for (Client o : to) out(o, line);
        out(c, "(" + (kib ? "kibitzed" : "whispered") + " to " + to.size() + " players)");
    }

    // ------------------------------------------------------------ match, seeks
    static String typeOf(int time, int inc, String variant) {
        if (variant != null) return variant;
        double e = time + 2.0 * inc / 3.0;
        return e < 3 ? "lightning" : e < 15 ? "blitz" : "standard";
    }

    /** Parses [time inc] [rated|unrated] [white|black] [variant] into o; returns leftover words. */
    private List<String> parseParams(String[] w, int from, Offer o) {
        List<String> left = new ArrayList<>();
        int nums = 0;
        o.time = 5; o.inc = 0;
        for (int i = from; i < w.length; i++) {
            String t = w[i].toLowerCase();
            if (t.matches("\\d+") && nums < 2) { if (nums++ == 0) o.time = Integer.parseInt(t); else o.inc = Integer.parseInt(t); }
            else if (t.equals("rated") || t.equals("r")) o.rated = true;
            else if (t.equals("unrated") || t.equals("u")) o.rated = false;
            else if (t.equals("white") || t.equals("w")) o.colour = "white";
            else if (t.equals("black") || t.equals("b")) o.colour = "black";
            else if (t.equals("wild") && i + 1 < w.length) o.variant = "wild/" + w[++i];
            else if (t.equals("crazyhouse") || t.equals("zh")) o.variant = "crazyhouse";
            else if (t.equals("suicide") || t.equals("losers") || t.equals("atomic")) o.variant = t;
            else left.add(t);
        }
        return left;
    }

    private String offerText(Offer o) {
        return o.from.name + " (" + rating(o.from.guest) + ")" + (o.colour != null ? " [" + o.colour + "]" : "") + " "
                + o.to.name + " (" + rating(o.to.guest) + ") " + (o.rated ? "rated " : "unrated ")
                + typeOf(o.time, o.inc, o.variant) + " " + o.time + " " + o.inc + ".";
    }

    private void match(Client c, String[] w) {
        if (w.length < 2) { out(c, "Usage: match name [time inc] [rated|unrated] [white|black]"); return; }
        Offer o = new Offer();
        parseParams(w, 2, o);
        issue(c, w[1], o);
    }

    private void issue(Client c, String target, Offer o) {
        Client t = find(target);
        if (t == null) { out(c, target + " is not logged in."); return; }
        if (t == c) { out(c, "You can't match yourself."); return; }
        if (c.game != null) { out(c, "You can't challenge while you are playing or examining a game."); return; }
        if (t.game != null) { out(c, t.name + " is playing a game."); return; }
        o.from = c; o.to = t;
        t.offers.removeIf(x -> x.from == c);
        t.offers.add(o);
        out(t, "Challenge: " + offerText(o));
        out(t, "You can \"accept\" or \"decline\", or propose different parameters.");
        out(c, "Issuing: " + offerText(o));
    }

    private void rematch(Client c) {
        if (c.lastParams == null || c.lastOpp == null) { out(c, "You have no previous opponent."); return; }
        Offer p = c.lastParams, o = new Offer();
        o.time = p.time; o.inc = p.inc; o.rated = p.rated; o.variant = p.variant;
        o.colour = "white".equals(p.colour) ? "black" : "white";
        issue(c, c.lastOpp, o);
    }

    private Offer pickOffer(Client c, String[] w) {
        if (c.offers.isEmpty()) return null;
        if (w.length > 1) {
            for (Offer o : c.offers) if (o.from.name.equalsIgnoreCase(w[1])) return o;
            return null;
        }
        return c.offers.get(c.offers.size() - 1);
    }

    private void accept(Client c, String[] w) {
        Game g = c.game;
        Client opp = opponentOf(c);
        if (g != null && opp != null && w.length == 1) {
            if (g.drawOffer == opp) { draw(c); return; }
            if (g.abortOffer == opp) { abort(c); return; }
        }
        Offer o = pickOffer(c, w);
        if (o == null) { out(c, "You have no offers to accept."); return; }
        c.offers.remove(o);
        if (!o.from.loggedIn || o.from.game != null) { out(c, o.from.name + " is not available."); return; }
        if (c.game != null) { out(c, "You are already playing or examining a game."); return; }
        out(c, "You accept the match offer from " + o.from.name + ".");
        out(o.from, c.name + " accepts the match offer.");
        boolean fromWhite = !"black".equals(o.colour);
        createGame(fromWhite ? o.from : c, fromWhite ? c : o.from, o.time, o.inc, o.rated, o.variant);
    }

    private void decline(Client c, String[] w) {
        Game g = c.game;
        Client opp = opponentOf(c);
        if (g != null && opp != null && w.length == 1 && (g.drawOffer == opp || g.abortOffer == opp)) {
            String what = g.drawOffer == opp ? "draw" : "abort";
            g.drawOffer = g.abortOffer = null;
            out(opp, c.name + " declines the " + what + " request.");
            out(c, "You decline the " + what + " request from " + opp.name + ".");
            return;
        }
        Offer o = pickOffer(c, w);
        if (o == null) { out(c, "You have no pending offers from other players."); return; }
        c.offers.remove(o);
        out(o.from, c.name + " declines the match offer.");
        out(c, "You decline the match offer from " + o.from.name + ".");
    }

    private String seekLine(Seek s) {
        // The rating field is always 0 with the provisional mark P in this stub, unlike FICS,
        // which sends the seeker's real rating.
        return "<s> " + s.idx + " w=" + s.owner.name + " ti=" + (s.owner.guest ? "01" : "00") + " rt=0P t=" + s.time
                + " i=" + s.inc + " r=" + (s.rated ? "r" : "u") + " tp=" + typeOf(s.time, s.inc, s.variant)
                + " c=" + s.colour + " rr=" + s.rmin + "-" + s.rmax + " a=" + (s.manual ? "f" : "t")
                + " f=" + (s.formula ? "t" : "f");
    }

    private void seek(Client c, String[] w) {
        if (c.game != null) { out(c, "You cannot seek while playing or examining a game."); return; }
        Offer o = new Offer();
        Seek s = new Seek();
        for (String t : parseParams(w, 1, o)) {
            if (t.equals("f") || t.equals("formula")) s.formula = true;
            else if (t.equals("m") || t.equals("manual")) s.manual = true;
            else if (t.matches("\\d+-\\d+")) {
                s.rmin = Integer.parseInt(t.substring(0, t.indexOf('-')));
                s.rmax = Integer.parseInt(t.substring(t.indexOf('-') + 1));
            }
        }
        s.idx = nextSeek++; s.owner = c; s.time = o.time; s.inc = o.inc; s.rated = o.rated; s.variant = o.variant;
        if (o.colour != null) s.colour = o.colour.equals("white") ? 'W' : 'B';
        seeks.add(s);
        int n = 0;
        String text = c.name + " (" + rating(c.guest) + ") seeking " + s.time + " " + s.inc + (s.rated ? " rated " : " unrated ")
                + typeOf(s.time, s.inc, s.variant) + " (\"play " + s.idx + "\" to respond)";
        for (Client o2 : clients) {
            if (!o2.loggedIn) continue;
            if (o2.seekinfo) out(o2, seekLine(s));
            else if (o2 != c) out(o2, text);
            if (o2 != c) n++;
        }
        out(c, "Your seek has been posted with index " + s.idx + ".");
        out(c, "(" + n + " player(s) saw the seek.)");
    }

    private void removeSeeks(List<Seek> gone) {
        if (gone.isEmpty()) return;
        seeks.removeAll(gone);
        StringBuilder sb = new StringBuilder("<sr>");
        for (Seek s : gone) sb.append(' ').append(s.idx);
        for (Client o : clients) if (o.loggedIn && o.seekinfo) out(o, sb.toString());
    }

    private void unseek(Client c, boolean verbose) {
        List<Seek> mine = new ArrayList<>();
        for (Seek s : seeks) if (s.owner == c) mine.add(s);
        if (verbose && mine.isEmpty()) { out(c, "You have no active seeks."); return; }
        removeSeeks(mine);
        if (verbose && !c.seekinfo) out(c, "Your seeks have been removed.");
    }

    private void play(Client c, String[] w) {
        Seek s = null;
        if (w.length > 1) for (Seek x : seeks) if (String.valueOf(x.idx).equals(w[1]) || x.owner.name.equalsIgnoreCase(w[1])) s = x;
        if (s == null) { out(c, "That seek is not available."); return; }
        if (s.owner == c) { out(c, "You cannot respond to your own seek."); return; }
        if (c.game != null) { out(c, "You are already playing or examining a game."); return; }
        Client seeker = s.owner;
        seeks.remove(s);
        for (Client o : clients) if (o.loggedIn && o.seekinfo) out(o, "<sr> " + s.idx);
        boolean seekerWhite = s.colour != 'B';
        createGame(seekerWhite ? seeker : c, seekerWhite ? c : seeker, s.time, s.inc, s.rated, s.variant);
    }

    // ------------------------------------------------------------ games
    private int freeGameNumber() {
        int n = 1;
        while (games.containsKey(n)) n++;
        return n;
    }

    private Game newGame(String wname, String bname, boolean wg, boolean bg, int time, int inc, boolean rated, String variant) {
        Game g = new Game();
        g.num = freeGameNumber();
        g.wname = wname; g.bname = bname; g.wguest = wg; g.bguest = bg;
        g.time = time; g.inc = inc; g.rated = rated; g.variant = variant;
        g.type = typeOf(time, inc, variant);
        g.pos = Pos.initial(time * 60);
        games.put(g.num, g);
        return g;
    }

    private void createGame(Client w, Client b, int time, int inc, boolean rated, String variant) {
        List<Seek> gone = new ArrayList<>();
        for (Seek s : seeks) if (s.owner == w || s.owner == b) gone.add(s);
        removeSeeks(gone);
        w.offers.clear(); b.offers.clear();
        for (Client o : clients) o.offers.removeIf(x -> x.from == w || x.from == b);
        Game g = newGame(w.name, b.name, w.guest, b.guest, time, inc, rated, variant);
        g.white = w; g.black = b;
        w.game = g; b.game = g;
        w.observing.remove(g); b.observing.remove(g);
        for (Client p : new Client[]{w, b}) {
            out(p, "Creating: " + g.header());
            out(p, "{" + g.tag() + " Creating " + (rated ? "rated " : "unrated ") + g.type + " match.}");
            if (p.gameinfo) out(p, g1(g));
        }
        sendBoard(g);
    }

    private String g1(Game g) {
        return "<g1> " + g.num + " p=0 t=" + g.type + " r=" + (g.rated ? 1 : 0) + " u=" + (g.wguest ? 1 : 0) + ","
                + (g.bguest ? 1 : 0) + " it=" + g.time * 60 + "," + g.time * 60 + " i=" + g.inc + "," + g.inc
                + " pt=0 rt=0,0 ts=0,0 m=2 n=0";
    }

    static int strength(Pos p, boolean white) {
        int s = 0;
        for (char[] r : p.b)
            for (char ch : r) {
                if (ch == '-' || Character.isUpperCase(ch) != white) continue;
                s += "pnbrqk".indexOf(Character.toLowerCase(ch)) >= 0 ? new int[]{1, 3, 3, 5, 9, 0}["pnbrqk".indexOf(Character.toLowerCase(ch))] : 0;
            }
        return s;
    }

    private String style12(Game g, int rel, int flip) {
        Pos p = g.pos;
        StringBuilder sb = new StringBuilder("<12>");
        for (char[] r : p.b) sb.append(' ').append(r);
        sb.append(' ').append(p.side).append(' ').append(p.dp);
        for (boolean f : p.castle) sb.append(' ').append(f ? 1 : 0);
        sb.append(' ').append(p.hm).append(' ').append(g.num).append(' ').append(g.wname).append(' ').append(g.bname)
          .append(' ').append(rel).append(' ').append(g.time).append(' ').append(g.inc)
          .append(' ').append(strength(p, true)).append(' ').append(strength(p, false))
          .append(' ').append(p.wt).append(' ').append(p.bt).append(' ').append(p.moveNum)
          .append(' ').append(p.verbose).append(' ').append(p.taken).append(' ').append(p.pretty)
          .append(' ').append(flip).append(' ').append(g.examined ? 0 : 1).append(" 0");
        return sb.toString();
    }

    private void board(Client c, Game g, int rel, int flip) { if (c.style12) out(c, style12(g, rel, flip)); }

    private void sendBoard(Game g) {
        if (g.examined) board(g.examiner, g, 2, 0);
        else {
            board(g.white, g, g.pos.side == 'W' ? 1 : -1, 0);
            board(g.black, g, g.pos.side == 'B' ? 1 : -1, 1);
        }
        for (Client o : g.observers) board(o, g, g.examined ? -2 : 0, 0);
    }

    /** Returns {from-file, from-rank, to-file, to-rank, promo} or null if the text is no move. */
    static int[] parseMove(String s, Pos p) {
        String t = s.trim();
        boolean white = p.side == 'W';
        if (t.matches("(?i)(o-o|0-0)")) return new int[]{4, white ? 0 : 7, 6, white ? 0 : 7, 0};
        if (t.matches("(?i)(o-o-o|0-0-0)")) return new int[]{4, white ? 0 : 7, 2, white ? 0 : 7, 0};
        Matcher m = MOVE.matcher(t);
        if (!m.matches()) return null;
        String a = m.group(1), b = m.group(2);
        return new int[]{a.charAt(0) - 'a', a.charAt(1) - '1', b.charAt(0) - 'a', b.charAt(1) - '1',
                m.group(3).isEmpty() ? 0 : Character.toLowerCase(m.group(3).charAt(0))};
    }

    static String sq(int f, int r) { return "" + (char) ('a' + f) + (char) ('1' + r); }

    /** Applies a move without judging legality; returns the new position. */
    static Pos apply(Pos old, int[] m) {
        Pos p = old.copy();
        int ff = m[0], fr = m[1], tf = m[2], tr = m[3];
        char pc = p.b[7 - fr][ff], cap = p.b[7 - tr][tf];
        boolean white = Character.isUpperCase(pc);
        char kind = Character.toLowerCase(pc);
        boolean capture = cap != '-';
        p.b[7 - fr][ff] = '-';
        p.b[7 - tr][tf] = pc;
        String verbose, pretty;
        if (kind == 'k' && Math.abs(tf - ff) == 2) {
            boolean ks = tf > ff;
            int rf = ks ? 7 : 0, rt = ks ? 5 : 3;
            p.b[7 - fr][rt] = p.b[7 - fr][rf];
            p.b[7 - fr][rf] = '-';
            verbose = ks ? "o-o" : "o-o-o";
            pretty = ks ? "O-O" : "O-O-O";
        } else {
            String promo = "";
            if (kind == 'p' && tf != ff && !capture) {          // en passant
                p.b[7 - fr][tf] = '-';
                capture = true;
            }
            if (kind == 'p' && (tr == 7 || tr == 0)) {
                char q = m[4] == 0 ? 'q' : (char) m[4];
                p.b[7 - tr][tf] = white ? Character.toUpperCase(q) : q;
                promo = "=" + Character.toUpperCase(q);
            }
            verbose = Character.toUpperCase(kind) + "/" + sq(ff, fr) + "-" + sq(tf, tr) + promo;
            pretty = (kind == 'p' ? (capture ? (char) ('a' + ff) + "x" : "")
                    : Character.toUpperCase(kind) + (capture ? "x" : "")) + sq(tf, tr) + promo;
        }
        if (kind == 'k') { if (white) p.castle[0] = p.castle[1] = false; else p.castle[2] = p.castle[3] = false; }
        for (int[] sqr : new int[][]{{ff, fr}, {tf, tr}}) {
            if (sqr[0] == 7 && sqr[1] == 0) p.castle[0] = false;
            if (sqr[0] == 0 && sqr[1] == 0) p.castle[1] = false;
            if (sqr[0] == 7 && sqr[1] == 7) p.castle[2] = false;
            if (sqr[0] == 0 && sqr[1] == 7) p.castle[3] = false;
        }
        p.dp = kind == 'p' && Math.abs(tr - fr) == 2 ? ff : -1;
        p.hm = kind == 'p' || capture ? 0 : p.hm + 1;
        if (!white) p.moveNum++;
        p.side = white ? 'B' : 'W';
        p.verbose = verbose;
        p.pretty = pretty;
        p.taken = "(0:00)";
        return p;
    }

    private void move(Client c, int[] m, String text) {
        Game g = c.game;
        char pc = g.pos.b[7 - m[1]][m[0]];
        if (g.examined) {
            if (pc == '-') { out(c, "Illegal move (" + text + ")."); return; }
            g.pos = apply(g.pos, m);
            while (g.line.size() > g.cur + 1) g.line.remove(g.line.size() - 1);
            g.line.add(g.pos);
            g.cur++;
            sendBoard(g);
            return;
        }
        boolean white = g.white == c;
        if ((g.pos.side == 'W') != white) { out(c, "It is not your move."); return; }
        if (pc == '-' || Character.isUpperCase(pc) != white) { out(c, "Illegal move (" + text + ")."); return; }
        long now = System.currentTimeMillis();
        int used = (int) ((now - g.lastMoveAt) / 1000);
        g.lastMoveAt = now;
        // apply never checks for checkmate or stalemate, so in this stub a game ends only by
        // resignation, agreement, abort or disconnection, unlike FICS, which ends a game on mate
        // or stalemate by itself.
        Pos p = apply(g.pos, m);
        if (white) p.wt = p.wt - used + g.inc; else p.bt = p.bt - used + g.inc;
        p.taken = "(" + used / 60 + ":" + String.format("%02d", used % 60) + ")";
        g.pos = p;
        g.moves.add(m);
        g.ply++;
        Client opp = white ? g.black : g.white;
        if (g.drawOffer == opp) g.drawOffer = null;
        if (g.abortOffer == opp) g.abortOffer = null;
        sendBoard(g);
    }

    private Game playing(Client c) {
        if (c.game == null || c.game.examined) { out(c, "You are not playing a game."); return null; }
        return c.game;
    }

    private void draw(Client c) {
        Game g = playing(c);
        if (g == null) return;
        Client opp = opponentOf(c);
        if (g.drawOffer == opp) { endGame(g, "Game drawn by mutual agreement", "1/2-1/2", "Agr"); return; }
        g.drawOffer = c;
        out(opp, c.name + " offers you a draw.");
        out(c, "Draw request sent.");
    }

    private void resign(Client c) {
        Game g = playing(c);
        if (g == null) return;
        endGame(g, c.name + " resigns", g.white == c ? "0-1" : "1-0", "Res");
    }

    private void abort(Client c) {
        Game g = playing(c);
        if (g == null) return;
        Client opp = opponentOf(c);
        if (g.ply < 2) { endGame(g, "Game aborted on move " + g.pos.moveNum, "*", "Abo"); return; }
        if (g.abortOffer == opp) { endGame(g, "Game aborted by mutual agreement", "*", "Abo"); return; }
        g.abortOffer = c;
        out(opp, c.name + " would like to abort the game; type \"abort\" to accept.");
        out(c, "Abort request sent.");
    }

    private void endGame(Game g, String reason, String result, String code) {
        String line = "{" + g.tag() + " " + reason + "} " + result;
        Record r = null;
        if (!code.equals("Abo")) {
            r = new Record();
            r.white = g.wname; r.black = g.bname; r.wguest = g.wguest; r.bguest = g.bguest;
            r.type = g.type; r.rated = g.rated; r.time = g.time; r.inc = g.inc; r.num = g.num;
            r.result = result; r.code = code; r.moves = new ArrayList<>(g.moves); r.end = new Date();
            for (String n : new String[]{g.wname, g.bname}) {
                List<Record> h = histories.computeIfAbsent(n.toLowerCase(), k -> new ArrayList<>());
                h.add(r);
                while (h.size() > 10) h.remove(0);
            }
        }
        for (Client p : new Client[]{g.white, g.black}) {
            if (p == null) continue;
            out(p, line);
            // This line is sent even after a rated game, and no rating changes in this stub,
            // unlike FICS, which adjusts both players' ratings when a rated game ends.
            if (r != null) { out(p, "No ratings adjustment done."); p.lastRecord = r; }
            p.game = null;
            Offer params = new Offer();
            params.time = g.time; params.inc = g.inc; params.rated = g.rated; params.variant = g.variant;
            params.colour = p == g.white ? "white" : "black";
            p.lastParams = params;
            p.lastOpp = p == g.white ? g.bname : g.wname;
            p.lastGameNum = g.num;
        }
        for (Client o : g.observers) { out(o, line); o.observing.remove(g); }
        g.observers.clear();
        games.remove(g.num);
    }

    // ------------------------------------------------------------ observe
    private Game lookupGame(Client c, String arg) {
        if (arg.equals("*")) {       // any game the client does not see yet
            for (Game g : games.values()) if (g != c.game && !c.observing.contains(g)) return g;
            out(c, "There are no games in progress.");
            return null;
        }
        if (arg.matches("\\d+")) {
            Game g = games.get(Integer.parseInt(arg));
            if (g == null) out(c, "There is no such game.");
            return g;
        }
        Client t = find(arg);
        if (t == null) { out(c, arg + " is not logged in."); return null; }
        if (t.game == null) { out(c, t.name + " is not playing or examining a game."); return null; }
        return t.game;
    }

    private void observe(Client c, String[] w) {
        if (w.length < 2) { out(c, "Usage: observe game-number|name"); return; }
        Game g = lookupGame(c, w[1]);
        if (g == null) return;
        if (c.game == g) { out(c, "You cannot observe a game you are playing or examining."); return; }
        if (c.observing.contains(g)) { out(c, "You are already observing game " + g.num + "."); return; }
        c.observing.add(g);
        g.observers.add(c);
        out(c, "You are now observing game " + g.num + ".");
        out(c, "Game " + g.num + ": " + g.header());
        if (c.gameinfo) out(c, g1(g));
        board(c, g, g.examined ? -2 : 0, 0);
    }

    private void unobserve(Client c, String[] w) {
        List<Game> list = new ArrayList<>();
        if (w.length > 1) {
            for (Game g : c.observing) if (String.valueOf(g.num).equals(w[1])
                    || g.wname.equalsIgnoreCase(w[1]) || g.bname.equalsIgnoreCase(w[1])) list.add(g);
            if (list.isEmpty()) { out(c, "You are not observing game " + w[1] + "."); return; }
        } else list.addAll(c.observing);
        if (list.isEmpty()) { out(c, "You are not observing any games."); return; }
        for (Game g : list) {
            g.observers.remove(c);
            c.observing.remove(g);
            out(c, "Removing game " + g.num + " from observation list.");
        }
    }

    // ------------------------------------------------------------ examine
    private boolean busy(Client c) {
        if (c.game == null) return false;
        out(c, c.game.examined ? "You are already examining a game." : "You are playing a game.");
        return true;
    }

    private void examine(Client c, String[] w) {
        if (busy(c)) return;
        if (w.length < 2) {
            Game g = newGame(c.name, c.name, c.guest, c.guest, 0, 0, false, null);
            g.type = "untimed";
            startExamine(c, g, new ArrayList<>(List.of(g.pos)));
            out(c, "Starting a game in examine (scratch) mode.");
            sendBoard(g);
            return;
        }
        List<Record> h = histories.get(w[1].toLowerCase());
        if (h == null || h.isEmpty()) { out(c, w[1] + " has no history games."); return; }
        int k = h.size() - 1;
        if (w.length > 2) {
            try { k = Integer.parseInt(w[2]); } catch (NumberFormatException e) { k = -1; }
        }
        if (k < 0 || k >= h.size()) { out(c, "There is no history game " + (w.length > 2 ? w[2] : "") + " for " + w[1] + "."); return; }
        examineRecord(c, h.get(k));
    }

    private void exl(Client c) {
        if (busy(c)) return;
        if (c.lastRecord == null) { out(c, "You have no last game to examine."); return; }
        examineRecord(c, c.lastRecord);
    }

    private void examineRecord(Client c, Record r) {
        Game g = newGame(r.white, r.black, r.wguest, r.bguest, r.time, r.inc, r.rated, null);
        g.type = r.type;
        List<Pos> line = new ArrayList<>();
        line.add(g.pos);
        Pos p = g.pos;
        for (int[] m : r.moves) { p = apply(p, m); line.add(p); }
        startExamine(c, g, line);
        out(c, "Starting a game in examine mode.");
        sendBoard(g);
    }

    private void startExamine(Client c, Game g, List<Pos> line) {
        g.examined = true;
        g.examiner = c;
        g.line = line;
        g.cur = 0;
        g.pos = line.get(0);
        c.game = g;
        c.observing.remove(g);
    }

    private Game examining(Client c) {
        if (c.game == null || !c.game.examined) { out(c, "You are not examining a game."); return null; }
        return c.game;
    }

    private void toExaminers(Game g, String line) {
        out(g.examiner, line);
        for (Client o : g.observers) out(o, line);
    }

    private void step(Client c, String[] w, boolean fwd) {
        Game g = examining(c);
        if (g == null) return;
        int n = 1;
        if (w.length > 1) try { n = Math.max(1, Integer.parseInt(w[1])); } catch (NumberFormatException ignored) { }
        int k = fwd ? Math.min(n, g.line.size() - 1 - g.cur) : Math.min(n, g.cur);
        if (k == 0) { out(c, fwd ? "You're at the end of the game." : "You're at the beginning of the game."); return; }
        g.cur += fwd ? k : -k;
        g.pos = g.line.get(g.cur);
        toExaminers(g, "Game " + g.num + ": " + c.name + (fwd ? " goes forward " : " backs up ") + k + (k == 1 ? " move." : " moves."));
        sendBoard(g);
    }

    private void setName(Client c, String[] w, boolean white) {
        Game g = examining(c);
        if (g == null) return;
        String n = w.length > 1 ? w[1] : "";
        if (!n.matches("[A-Za-z]{1,17}")) { out(c, "Usage: " + w[0] + " name"); return; }
        if (white) g.wname = n; else g.bname = n;
        sendBoard(g);
    }

    private void commit(Client c) {
        Game g = examining(c);
        if (g == null) return;
        while (g.line.size() > g.cur + 1) g.line.remove(g.line.size() - 1);
        toExaminers(g, "Game " + g.num + ": " + c.name + " commits.");
    }

    private void unexamine(Client c) {
        Game g = examining(c);
        if (g == null) return;
        out(c, "You are no longer examining game " + g.num + ".");
        for (Client o : g.observers) {
            out(o, "Game " + g.num + " (which you were observing) has no examiners.");
            o.observing.remove(g);
        }
        g.observers.clear();
        c.game = null;
        games.remove(g.num);
    }

    private void refresh(Client c) {
        Game g = viewedGame(c);
        if (g == null) { out(c, "You are neither playing, observing nor examining a game."); return; }
        int rel = g.examined ? (g.examiner == c ? 2 : -2)
                : g.white == c ? (g.pos.side == 'W' ? 1 : -1)
                : g.black == c ? (g.pos.side == 'B' ? 1 : -1) : 0;
        board(c, g, rel, g.black == c ? 1 : 0);
    }

    // ------------------------------------------------------------ history
    static char typeChar(String type) {
        switch (type) {
            case "blitz": return 'b';
            case "lightning": return 'l';
            case "standard": return 's';
            case "crazyhouse": return 'z';
            case "suicide": return 'S';
            case "losers": return 'L';
            case "atomic": return 'x';
            default: return type.startsWith("wild") ? 'w' : 'u';
        }
    }

    private void history(Client c, String[] w) {
        String name = w.length > 1 ? w[1] : c.name;
        List<Record> h = histories.get(name.toLowerCase());
        if (h == null || h.isEmpty()) { out(c, name + " has no history games."); return; }
        Record first = h.get(0);
        String disp = first.white.equalsIgnoreCase(name) ? first.white : first.black;
        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm zzz yyyy", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        out(c, "History for " + disp + ":");
        out(c, "                  Opponent      Type         ECO End Date");
        for (int i = 0; i < h.size(); i++) {
            Record r = h.get(i);
            boolean white = r.white.equalsIgnoreCase(name);
            char res = r.result.equals("1/2-1/2") ? '=' : (r.result.equals("1-0") == white ? '+' : '-');
            // The ECO column is always A00 in this stub, unlike FICS, which lists the opening code
            // of each game.
            out(c, String.format("%2d: %c %4s %c %4s %-13s [ %c%c%3d %3d] %3s %3s %s", i, res,
                    rating(white ? r.wguest : r.bguest), white ? 'W' : 'B', rating(white ? r.bguest : r.wguest),
                    white ? r.black : r.white, typeChar(r.type), r.rated ? 'r' : 'u', r.time, r.inc,
                    "A00", r.code, df.format(r.end)));
        }
    }

    private void mailstored(Client c, String[] w) {
        if (c.guest) { out(c, "Only registered players can use the mailstored command."); return; }
        if (w.length < 3) { out(c, "Usage: mailstored name game-number"); return; }
        List<Record> h = histories.get(w[1].toLowerCase());
        if (h == null || h.isEmpty()) { out(c, w[1] + " has no history games."); return; }
        int k;
        try { k = Integer.parseInt(w[2]); } catch (NumberFormatException e) { k = -99; }
        if (k < 0) k += h.size();     // -1 is the last game
        if (k < 0 || k >= h.size()) { out(c, "There is no history game " + w[2] + " for " + w[1] + "."); return; }
        // Nothing is mailed in this stub, which only prints the confirmation, unlike FICS, which
        // sends the stored game to the requesting player's registered email address.
        out(c, "Game " + k + " of " + w[1] + "'s history mailed to " + c.name.toLowerCase() + "@localhost.");
    }

    // ------------------------------------------------------------ disconnect
    private void disconnect(Client c) {
        if (!clients.remove(c)) return;
        if (!c.loggedIn) return;
        Game g = c.game;
        if (g != null) {
            if (g.examined) unexamine(c);
            else endGame(g, c.name + " forfeits by disconnection", g.white == c ? "0-1" : "1-0", "Dis");
            pending.remove(c);
        }
        for (Game o : new ArrayList<>(c.observing)) o.observers.remove(c);
        c.observing.clear();
        unseek(c, false);
        for (Client o : clients) o.offers.removeIf(x -> x.from == c);
        c.loggedIn = false;
    }
}
