/*
 * Renders a ChatLog into a TextView on the activity's UI thread. updateChat walks the ring buffer
 * oldest-first and calls addChat on each entry, and addChat filters by view and type and colors
 * via getColor and addChatToSpan. When the text changes, hyperlinkChat makes quoted accept/decline
 * words clickable. If the reader was near the end, autoScrollConsole scrolls down after a short
 * delay. consoleAcivity, mainConsole and scrollView must be set before updates reach the UI, and
 * the "game" type reads gameChatLog instead of chatLog.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ConsoleManager {
    /**
     * "game" selects gameChatLog and the game-console filters. Any other value uses the main
     * chatLog.
     */
    String type = "";

    Activity consoleAcivity;
    TextView mainConsole;
    ScrollView scrollView;

    public ConsoleManager(String newType)
    {
        type = newType;
    }

    /**
     * Does nothing until mainConsole is attached. The text is rebuilt and compared on the UI
     * thread.
     */
    void updateChat()
    {
        if (mainConsole==null)
            return;
        consoleAcivity.runOnUiThread(new Runnable() {
            public void run() {
                int i;
                ChatLog chatLog = MainActivity.mySettings.chatLog;
                if (type.equals("game"))
                    chatLog = MainActivity.mySettings.gameChatLog;
                String chatOnline = mainConsole.getText().toString();
                int mainConsoleHeight = mainConsole.getMeasuredHeight();
                // Auto-scroll happens only when the view is within 2500 px of the text's end. With
                // height 10000, scrollY 8000 gives 10500, so it scrolls; scrollY 5000 gives 7500,
                // so it doesn't.
                int scrollEnd = scrollView.getScrollY()+2500;
                boolean doAutoScroll = false;
                if (scrollEnd>mainConsoleHeight)
                    doAutoScroll = true;
                // The built text starts with a "*" character, and the comparison with the shown
                // text includes it.
                SpannedString temp = new SpannedString("*");
                //walk the ring buffer from its oldest entry to the newest
                for (i = chatLog.chatBufferBottom; i < chatLog.size() ; i++)
                    temp = addChat(i, temp);
                if (chatLog.chatBufferBottom > 0)
                    for (i = 0; i < chatLog.chatBufferBottom ; i++)
                        temp = addChat(i,temp);
                // The view is replaced, relinked and scrolled only when the text differs, so an
                // unchanged log leaves the scroll position alone.
                if (!temp.toString().equals(chatOnline)) {
                    mainConsole.clearFocus();
                    mainConsole.setText("");
                    mainConsole.setText(temp);
                    hyperlinkChat();
                    if (doAutoScroll)
                        autoScrollConsole();
                }
                // A tell may have filled tellManager: the console's Reply button follows it.
                if (consoleAcivity instanceof ICSConsole)
                    ((ICSConsole) consoleAcivity).setTellerVisibility();
            }
        });
    }
    /**
     * Appends entry i, if shown, to temp and returns the result. Outside console_view, a non-game
     * console shows only the selected channel, its qtells, notifies and tells, and each tell
     * appears as a one-line placeholder. Otherwise it hides the selected channel and its qtells,
     * except in the game console. The game console then applies showTypeInGameConsole.
     */
    SpannedString addChat(int i, SpannedString temp)
    {
        ChatLog chatLog = MainActivity.mySettings.chatLog;
        if (type.equals("game"))
            chatLog = MainActivity.mySettings.gameChatLog;
        if (ICSConsole.typeOfView != ICSConsole.console_view && !type.equals("game"))
        {
            if (MainActivity.mySettings.chatLog.getTypeAt(i).equals(ICSConsole.myChannelShowing +"") ||
                    MainActivity.mySettings.chatLog.getTypeAt(i).equals(ICSConsole.myChannelShowing +"-qtell") ||
                    MainActivity.mySettings.chatLog.getTypeAt(i).equals("notify") || MainActivity.mySettings.chatLog.getTypeAt(i).equals("tell")) {
                if (MainActivity.mySettings.chatLog.getTypeAt(i).equals("tell"))
                    temp = (SpannedString) TextUtils.concat(temp, addChatToSpan("Incoming Tell on main\n", getColor(MainActivity.mySettings.chatLog.getTypeAt(i))));
                else
                    temp = (SpannedString) TextUtils.concat(temp, addChatToSpan(MainActivity.mySettings.chatLog.getChatAt(i), getColor(MainActivity.mySettings.chatLog.getTypeAt(i))));
            }
        }
        else {
            if (type.equals("game") || (!chatLog.getTypeAt(i).equals(ICSConsole.myChannelShowing + "")
                    && !chatLog.getTypeAt(i).equals(ICSConsole.myChannelShowing + "-qtell"))) {
                if (type.equals("game") && showTypeInGameConsole(chatLog.getTypeAt(i), chatLog.getChatAt(i))) {
                    temp = (SpannedString) TextUtils.concat(temp, addChatToSpan(chatLog.getChatAt(i), getColor(chatLog.getTypeAt(i))));
                }
                else if (!type.equals("game")) {
                    temp = (SpannedString) TextUtils.concat(temp, addChatToSpan(chatLog.getChatAt(i), getColor(chatLog.getTypeAt(i))));
                }
            }
        }
        return temp;
    }
    void hyperlinkChat()
    {
        String mess = mainConsole.getText().toString();
        SpannableString ss = new SpannableString(mainConsole.getText());
        // Each match covers the quoted word, 8 characters for "accept" and 9 for "decline". The
        // search restarts one past the match, so every occurrence gets its own span.
        int acceptIndex = mess.indexOf("\"accept\"");
        while (acceptIndex != -1)
        {
            ClickableSpan clickableSpanWhite = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // A click queues the bare command for ConnectionClass to send on its next
                    // pass.
                    OutputDataClass outputData = new OutputDataClass();
                    outputData.sendData = "accept\n";
                    MainActivity.sendQueueConsole.add(outputData);
                }
            };
            ss.setSpan(clickableSpanWhite, acceptIndex, acceptIndex + 8, Spannable.SPAN_INTERMEDIATE);
            ++acceptIndex;
            acceptIndex = mess.indexOf("\"accept\"", acceptIndex);
        }
        int declineIndex = mess.indexOf("\"decline\"");
        while (declineIndex != -1)
        {
            ClickableSpan clickableSpanWhite = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    OutputDataClass outputData = new OutputDataClass();
                    outputData.sendData = "decline\n";
                    MainActivity.sendQueueConsole.add(outputData);
                }
            };
            ss.setSpan(clickableSpanWhite, declineIndex, declineIndex + 9, Spannable.SPAN_INTERMEDIATE);
            ++declineIndex;
            declineIndex = mess.indexOf("\"decline\"", declineIndex);
        }
        mainConsole.setText(ss);
        mainConsole.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hides notifies, tells and shouts when their settings are off. A tell is hidden only if its
     * text contains "tells you:" in any case. A type that parses as a number, like "46", counts as
     * a channel; "server_text" fails to parse and stays shown.
     */
    boolean showTypeInGameConsole(String type, String message)
    {
        if (type.equals("notify") && !MainActivity.mySettings.notifyInGameConsole)
            return false;
        if (type.equals("tell") && !MainActivity.mySettings.tellsInGameConsole &&
                message.toLowerCase().contains("tells you:"))
            return false;
        if (type.equals("shout") && !MainActivity.mySettings.channelsInGameConsole)
            return false;
        int i = -1;
        try {
            i = Integer.parseInt(type);
        }
        catch (Exception e){}
        if (i > -1 && !MainActivity.mySettings.channelsInGameConsole)
            return false;
        return true;
    }
    String getColor(String type)
    {
        // Checked first with contains, so "46-qtell" takes the qtell color rather than channel
        // 46's. Unlisted types fall through to the last color.
        if (type.contains("-qtell"))
            return "#DD7000";
        if (type.equals("notify"))
            return "#FF3200";
        if (type.equals("server_text"))
            return "#E9E9E9";
        if (type.equals("tell"))
            return "#FFFF00";
        if (type.equals("typed_text"))
            return "#1A32E9";
        if (type.equals("s-shout"))
            return "#FFFFFF";
        if (type.equals("shout"))
            return "#00FFFF";
        if (type.equals("1"))
            return "#E98080";
        if (type.equals("2"))
            return "#1AA364";
        if (type.equals("221") || type.equals("46") || type.equals("222") || type.equals("224"))
            return "#6600CB";
        if (type.equals("97"))
            return "#CC8066";
        if (type.equals("103"))
            return "#B28066";
        if (type.equals("250"))
            return "#CC8066";
        if (type.equals("283"))
            return "#CCB2FF";
        if (type.equals("165"))
            return "#CCB2FF";
        if (type.equals("34"))
            return "#B2CCE5";
        if (type.equals("43"))
            return "#E40066";
        if (type.equals("39"))
            return "#CC8066";
        if (type.equals("40"))
            return "#BBCCE5";
        if (type.equals("50"))
            return "#E60066";
        if (type.equals("99"))
            return "#0000E6";
        return "#E68000";
    }

    Spannable addChatToSpan(String text, String color)
    {
        SpannableString ss = new SpannableString( text );
        // The span stops one character short of the end, which for ChatLog entries is their added
        // newline.
        ss.setSpan( new ForegroundColorSpan( Color.parseColor(color) ),0,text.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    /**
     * Appends raw text without touching the log. A later updateChat replaces it whenever the
     * rebuilt text differs.
     */
    public void printToConsole(final String mess)
    {
        consoleAcivity.runOnUiThread(new Runnable() {
            public void run() {
                mainConsole.append(mess);
            }
        });
    }

    /**
     * Waits 50 ms on a one-shot Timer, then scrolls on the main looper. With the last child's
     * bottom plus padding at 5000, scrollY 3000 and height 1500, delta is 500, which brings the
     * end into view.
     */
    void autoScrollConsole()
    {
        Timer timer;
        TimerTask task;

        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // The one task has run: the timer's thread ends.
                timer.cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1)
                                    .getBottom()
                                    + scrollView.getPaddingBottom();
                            int sy = scrollView.getScrollY();
                            int sh = scrollView.getHeight();
                            int delta = bottom - (sy + sh);
                            scrollView.scrollBy(0, delta);
                        } catch (Exception error) {
                        }
                    }
                });
            }
        };
        timer.schedule(task, 50);
    }


    /**
     * Stores the size in settings so later views can use it, applies it to any attached console
     * and redraws.
     */
    void setFontSize(int newSize)
    {
        MainActivity.mySettings.fontSize = newSize;
        if (mainConsole != null)
            mainConsole.setTextSize(newSize);
        updateChat();
    }
}
