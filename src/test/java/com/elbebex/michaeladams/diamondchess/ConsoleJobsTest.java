/*
 * Exercises the server console against a local test server: logging in from the Connect tab, then
 * commands, channels, tells and match offers in the Console tab. Peer plays a second user on the
 * same server, sending commands and expecting lines, while the helpers drive the app's own widgets
 * and read the console text or the chat log. Each test begins from a fresh process with the
 * console's static view state reset and the server started, and ends by disconnecting. The last
 * tests feed text straight to a DataParsing built with fresh SharedSettings and an output queue,
 * checking how lines are split, typed into chat logs, time-stamped and turned into commands to
 * send.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs C1-C3 (Connect tab) and K1-K5 (Console tab) against the stand-in server, then the parser's
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobsTest {

    @Before
    public void newProcess() throws Exception {
        // Every test is a fresh start of the app; the console's view state is static too.
        AppHost.newProcess();
        // The console's view mode and shown channel are static and survive AppHost.newProcess, so
        // they are reset to the whole console and no channel.
        ICSConsole.typeOfView = ICSConsole.console_view;
        ICSConsole.myChannelShowing = -1;
        // The server is started before any test connects; every job test needs it.
        Peer.startServer();
    }

    @After
    public void disconnect() throws Exception {
        // Closes the session so the next test's fresh process does not find an open connection.
        AppHost.disconnect();
    }

    // ------------------------------------------------------------------ helpers

    /** Connect tab: custom server "localhost", then Guest (name null) or Connect with name/password. */
    static void connect(String name, String password) {
        // Chooses the custom server and types localhost, the only host the local test server
        // answers on.
        ICSConnect tab = (ICSConnect) AppHost.openTab(0);
        tab.findViewById(R.id.radioCustom).performClick();
        ((EditText) tab.findViewById(R.id.custominput)).setText("localhost");
        // A null name takes the guest button and ignores the password.
        if (name == null) {
            tab.findViewById(R.id.guestConBtnButton).performClick();
            return;
        }
        ((EditText) tab.findViewById(R.id.conNameField)).setText(name);
        ((EditText) tab.findViewById(R.id.conPassField)).setText(password);
        tab.findViewById(R.id.conBtnButton).performClick();
    }

    /** Logs in as a guest and waits for the session; returns the guest name. */
    static String guest() throws Exception {
        connect(null, null);
        // whoAmI becomes non-empty only once the session line has been parsed, so it marks a
        // finished login.
        AppHost.waitFor("session", 20, () -> !MainActivity.mySettings.whoAmI.isEmpty());
        return MainActivity.mySettings.whoAmI;
    }

    static ICSConsole consoleTab() {
        // The console tab is reached through consoleManager, not through the tab host.
        return (ICSConsole) MainActivity.consoleManager.consoleAcivity;
    }

    static String console() {
        return MainActivity.consoleManager.mainConsole.getText().toString();
    }

    static void waitConsole(String text) throws Exception {
        AppHost.waitFor("console to show " + text, 20, () -> console().contains(text));
    }

    /** Lines of the app's chat log that contain the text (what the server sent, whatever view shows). */
    static int logCount(String text) {
        // Counts chat log lines rather than console text, because the console may show only one
        // channel while the log keeps every line received.
        int n = 0;
        for (int i = 0; i < MainActivity.mySettings.chatLog.size(); i++)
            if (MainActivity.mySettings.chatLog.getChatAt(i).contains(text))
                n++;
        return n;
    }

    /** Types a line into the console input, Enter included. */
    static void type(String text) {
        ((EditText) consoleTab().findViewById(R.id.input)).append(text + "\n");
        // The trailing newline acts as Enter, sending the line; idle lets the send run.
        AppHost.idle();
    }

    static void click(int id) {
        consoleTab().findViewById(id).performClick();
        AppHost.idle();
    }

    static void clickChannelRow(String row) {
        // The row is found by its label in the channel adapter and clicked by position; the view
        // argument is null.
        ICSConsole.channelList.performItemClick(null, ICSConsole.mychannels_adapter.getPosition(row), 0);
        AppHost.idle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void c1_guestLogin() throws Exception {
        AppHost.start();
        String me = guest();
        // A successful login switches to tab index 1, the console.
        assertEquals(1, MainActivity.gameV.host.getCurrentTab());
        waitConsole("**** Starting FICS session as " + me + "(U) ****");
        waitConsole("Welcome to the FICS stand-in server");
        // Guest names are "Guest" plus four capital letters.
        assertTrue(me, me.matches("Guest[A-Z]{4}"));
        assertTrue(MainActivity.mySettings.guest);
    }

    @Test
    public void c2_namePasswordKeptAndEmptyPasswordRefused() throws Exception {
        AppHost.start();
        connect("Alice", "secret");
        AppHost.waitFor("session", 20, () -> "Alice".equals(MainActivity.mySettings.whoAmI));
        assertFalse(MainActivity.mySettings.guest);

        // After a restart the saved name and password must come back, because savePassCheckbox was
        // checked.
        AppHost.newProcess();
        AppHost.start();
        ICSConnect tab = (ICSConnect) AppHost.openTab(0);
        assertTrue(((CheckBox) tab.findViewById(R.id.savePassCheckbox)).isChecked());
        assertEquals("Alice", ((EditText) tab.findViewById(R.id.conNameField)).getText().toString());
        assertEquals("secret", ((EditText) tab.findViewById(R.id.conPassField)).getText().toString());

        // An empty password must be refused and leave no session name.
        connect("Alice", "");
        waitConsole("**** Invalid password! ****");
        assertEquals("", MainActivity.mySettings.whoAmI);
    }

    @Test
    public void c3_customServerHostFieldAndChoice() throws Exception {
        AppHost.start();
        ICSConnect tab = (ICSConnect) AppHost.openTab(0);
        View host = tab.findViewById(R.id.custominput);
        // The host field is hidden until the custom server is chosen.
        assertEquals(View.INVISIBLE, host.getVisibility());
        tab.findViewById(R.id.radioCustom).performClick();
        assertEquals(View.VISIBLE, host.getVisibility());
        ((EditText) host).setText("::1");     // the stand-in listens on IPv4 only: refused, and told
        tab.findViewById(R.id.guestConBtnButton).performClick();
        // The failure must be reported in the console with host and port 5000.
        waitConsole("Could not connect to ::1 port 5000");
        guest();    // reaches the stand-in on localhost only if the custom host is used

        AppHost.newProcess();
        AppHost.start();
        tab = (ICSConnect) AppHost.openTab(0);
        // The custom choice and its visible host field persist across a restart.
        assertTrue(((RadioButton) tab.findViewById(R.id.radioCustom)).isChecked());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.custominput).getVisibility());
    }

    @Test
    public void k1_commandEchoedWithReply() throws Exception {
        AppHost.start();
        guest();
        type("set bell 0");
        waitConsole("bell set.");
        // The typed command is echoed into the console before the server's reply.
        assertTrue(console().indexOf("set bell 0\n") < console().indexOf("bell set."));
        // Sending clears the input field.
        assertEquals("", ((EditText) consoleTab().findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void k2_channels() throws Exception {
        AppHost.start();
        String me = guest();
        // Peer joins channels 50 and 77 so that its tells there reach the app once it joins too.
        Peer peer = new Peer("Chanpeer");
        peer.send("+channel 50");
        peer.send("+channel 77");

        click(R.id.channelsButton);                       // the channel list
        clickChannelRow("50 General Chat");
        // Clicking a channel row not yet joined sends +channel, answered once.
        AppHost.waitFor("+channel 50 answer", 20, () -> logCount("[50] added to your channel list.") == 1);
        type("hello fifty");                              // goes out as $tell 50
        peer.expect(me + "\\(U\\)\\(50\\): hello fifty");
        peer.send("tell 50 hi from peer");
        waitConsole("Chanpeer(50): hi from peer");
        // Inside a channel the console shows only that channel, so earlier server text is hidden.
        assertFalse(console().contains("Welcome to the FICS stand-in server"));

        click(R.id.removeChannelButton);                  // leave: back to the whole console
        // Leaving the channel brings back the whole console, earlier text included.
        assertTrue(console().contains("Welcome to the FICS stand-in server"));
        click(R.id.channelsButton);
        clickChannelRow("50 General Chat");               // reopened: no second +channel
        type("/set bell 0");
        // The reply to this later command comes after any reply to a repeated +channel, so once it
        // is logged a zero count below means no second +channel was sent.
        AppHost.waitFor("bell set", 20, () -> logCount("bell set.") == 1);
        assertEquals(0, logCount("[50] is already on your channel list."));

        click(R.id.sendbutton);                           // "Channels List" in a channel
        clickChannelRow("tap here to add a custom channel.");
        // The custom channel row opens an AlertDialog asking for a number.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_prompt)).setText("77");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        AppHost.waitFor("+channel 77 answer", 20, () -> logCount("[77] added to your channel list.") == 1);
        peer.send("tell 77 seventy-seven");
        waitConsole("Chanpeer(77): seventy-seven");
        // The new user channel must sit after the first two rows of the list.
        assertTrue(ICSConsole.mychannels_adapter.getPosition("77 user channel") > 1);
    }

    @Test
    public void k3_sendPrefixTellChannel() throws Exception {
        AppHost.start();
        String me = guest();
        Peer peer = new Peer("Prefpeer");
        peer.send("+channel 60");
        type("+channel 60");
        waitConsole("[60] added to your channel list.");
        peer.send("tell 60 anyone here");
        waitConsole("Prefpeer(60): anyone here");

        click(R.id.sendbutton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem tell60 = null;
        // Finds the menu item titled "Tell 60 ", trailing space included, added after the channel
        // tell arrived.
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals("Tell 60 "))
                tell60 = popup.getMenu().getItem(i);
        // The listener is called directly with the found item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(tell60);
        // The send button then shows its prefix, and the next typed line goes out as a tell to
        // channel 60.
        assertEquals("Tell 60 ", ((Button) consoleTab().findViewById(R.id.sendbutton)).getText().toString());
        type("yes, me");
        peer.expect(me + "\\(U\\)\\(60\\): yes, me");
    }

    @Test
    public void k4_replyToTeller() throws Exception {
        AppHost.start();
        String me = guest();
        Button reply = (Button) consoleTab().findViewById(R.id.tellerButton);
        // The reply button stays hidden until someone tells the user something.
        assertEquals(View.INVISIBLE, reply.getVisibility());
        Peer peer = new Peer("Teller");
        peer.send("tell " + me + " are you there");
        waitConsole("Teller tells you: are you there");
        AppHost.waitFor("reply button", 20, () -> consoleTab().findViewById(R.id.tellerButton).getVisibility() == View.VISIBLE);
        click(R.id.tellerButton);
        EditText input = (EditText) consoleTab().findViewById(R.id.input);
        // The button fills the input with a tell to the last teller, ready for the text.
        assertEquals("tell Teller ", input.getText().toString());
        input.append("yes\n");
        peer.expect(me + "\\(U\\) tells you: yes");
    }

    @Test
    public void k5_acceptOrDeclineMatchOffer() throws Exception {
        AppHost.start();
        String me = guest();
        Peer peer = new Peer("Offerer");
        peer.send("match " + me + " 5 0");
        waitConsole("You can \"accept\" or \"decline\"");
        // LinkMovementMethod must be set, or the clickable spans in the offer line would not
        // respond to taps.
        assertTrue(MainActivity.consoleManager.mainConsole.getMovementMethod() instanceof LinkMovementMethod);
        // Calling the span's onClick does what tapping "decline" in the console does.
        link("\"decline\"").onClick(MainActivity.consoleManager.mainConsole);
        peer.expect("declines the match offer");

        peer.send("match " + me + " 3 0");
        // The first offer's line stays in the log, so the second offer makes the count 2.
        AppHost.waitFor("second offer", 20, () -> logCount("You can \"accept\"") == 2);
        link("\"accept\"").onClick(MainActivity.consoleManager.mainConsole);
        // Accepting makes the server create an unrated blitz 3 0 game.
        peer.expect("Creating: Offerer \\(----\\) " + me + " \\(\\+\\+\\+\\+\\) unrated blitz 3 0");
        waitConsole("{Game ");
    }

    /** The clickable span over the last occurrence of the text in the console. */
    static ClickableSpan link(String text) {
        TextView tv = MainActivity.consoleManager.mainConsole;
        Spanned s = (Spanned) tv.getText();
        // Uses the last occurrence, so the newest offer's link is clicked.
        int at = s.toString().lastIndexOf(text);
        ClickableSpan[] spans = s.getSpans(at, at + text.length(), ClickableSpan.class);
        // Only a span covering exactly the text counts; longer or shifted spans are passed over.
        for (ClickableSpan span : spans)
            if (s.getSpanStart(span) == at && s.getSpanEnd(span) == at + text.length())
                return span;
        throw new AssertionError("no link over " + text);
    }

    // ------------------------------------------------------------------ parser rules

    private SharedSettings settings;
    /**
     * Receives what the parser wants sent to the server, read back by the session test.
     */
    private ConcurrentLinkedQueue<OutputDataClass> queue;

    private DataParsing parser() {
        // AppHost.start runs first so the app is up when DataParsing and its ConsoleManagers are
        // built.
        AppHost.start();
        settings = new SharedSettings();
        queue = new ConcurrentLinkedQueue<OutputDataClass>();
        // Fresh settings and queue per call keep each parser test's logs and sends separate.
        return new DataParsing(queue, new ConsoleManager("console"), new ConsoleManager("game"), settings, null);
    }

    private static List<String> entries(ChatLog log) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < log.size(); i++)
            out.add(log.getTypeAt(i) + "|" + log.getChatAt(i));
        return out;
    }

    @Test
    public void parserKeepsPartialLinesNeverThrowsAndResets() {
        DataParsing p = parser();
        settings.timeStampChat = false;
        // The tell is split over two calls; the part without a line end is kept until "lo"
        // completes it.
        p.getData("\n\rPeer tells you: hel");
        // The "fics% " prompt is not logged.
        p.getData("lo\n\rfics% ");
        // A null chunk must be ignored, not throw.
        p.getData(null);
        // Broken style-12, g1 and s lines must not throw and leave nothing in the chat log.
        p.getData("<12> broken\n\r<g1> x\n\r<s> \n\r");
        p.getData("Peer(1): half a li");
        // reset drops the buffered "Peer(1): half a li", so the next chunk's "ne" is logged as a
        // server text line on its own.
        p.reset();
        p.getData("ne\n\rdone\n\r");
        assertEquals(List.of("tell|Peer tells you: hello\n", "server_text|ne\n", "server_text|done\n"),
                entries(settings.chatLog));
    }

    @Test
    public void parserTypesLinesAndCopiesGameRelatedOnes() {
        DataParsing p = parser();
        settings.timeStampChat = false;
        p.getData("Bob(U) tells you: hi\n\r"
                + "Bob(U)(50): chan\n\r"
                + "Notification: Bob has arrived.\n\r"
                + "Bob shouts: loud\n\r"
                + "Bob c-shouts: cloud\n\r"
                + "Bot(TD)(49): round 1\n\r"
                + ":mamer(101): qtell line\n\r"
                + "Challenge: Bob (----) Me (++++) unrated blitz 5 0.\n\r"
                + "bell set.\n\r");
        assertEquals(List.of("tell|Bob(U) tells you: hi\n", "50|Bob(U)(50): chan\n",
                "notify|Notification: Bob has arrived.\n", "shout|Bob shouts: loud\n",
                "s-shout|Bob c-shouts: cloud\n", "49-qtell|Bot(TD)(49): round 1\n",
                "101-qtell|:mamer(101): qtell line\n",
                "server_text|Challenge: Bob (----) Me (++++) unrated blitz 5 0.\n", "server_text|bell set.\n"),
                entries(settings.chatLog));
        // Only some lines are copied to the game chat log: tells, channel lines, notifications,
        // shouts and challenges, not c-shouts, qtells or plain server text.
        assertEquals(List.of("tell|Bob(U) tells you: hi\n", "50|Bob(U)(50): chan\n",
                "notify|Notification: Bob has arrived.\n", "shout|Bob shouts: loud\n",
                "server_text|Challenge: Bob (----) Me (++++) unrated blitz 5 0.\n"),
                entries(settings.gameChatLog));
        // The last teller becomes the reply target, "tell Bob ".
        assertEquals("tell Bob ", settings.tellManager.getName(true));
    }

    @Test
    public void parserSessionLineSetsNameGuestAndQueuesSetup() {
        DataParsing p = parser();
        p.getData("**** Starting FICS session as GuestWXYZ(U) ****\n\r");
        // The "(U)" suffix is removed from the name and marks a guest.
        assertEquals("GuestWXYZ", settings.whoAmI);
        assertTrue(settings.guest);
        List<String> sent = new ArrayList<String>();
        for (OutputDataClass o : queue)
            sent.add(o.sendData);
        // A started session queues the style 12 and iset setup commands for the server.
        assertTrue(sent.toString(), sent.containsAll(List.of("set style 12", "iset seekinfo 1",
                "iset seekremove 1", "iset gameinfo 1", "iset nowrap 1")));

        p.getData("**** Starting FICS session as Alice ****\n\r");
        assertEquals("Alice", settings.whoAmI);
        // A session line without "(U)" sets a registered name.
        assertFalse(settings.guest);
    }

    @Test
    public void parserStampsChatOnlyWhenSet() {
        DataParsing p = parser();
        settings.timeStampChat = true;
        p.getData("Bob tells you: stamped\n\rBob(50): stamped too\n\rbell set.\n\r");
        settings.timeStampChat = false;
        p.getData("Bob tells you: plain\n\r");
        // With stamping on, chat lines get an [hh:mm] prefix; plain server text is never stamped.
        assertTrue(settings.chatLog.getChatAt(0).matches("\\[\\d\\d:\\d\\d\\] Bob tells you: stamped\n"));
        assertTrue(settings.chatLog.getChatAt(1).matches("\\[\\d\\d:\\d\\d\\] Bob\\(50\\): stamped too\n"));
        assertEquals("bell set.\n", settings.chatLog.getChatAt(2));
        assertEquals("Bob tells you: plain\n", settings.chatLog.getChatAt(3));
    }
}
