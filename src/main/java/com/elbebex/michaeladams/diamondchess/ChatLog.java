/*
 * Keeps console chat lines with their types. Once maxChat entries exist, new lines overwrite the
 * oldest slot, so the list works as a ring buffer. chatBufferBottom marks the oldest entry, which
 * is where readers start.
 */
package com.elbebex.michaeladams.diamondchess;

import java.util.ArrayList;

public class ChatLog {
    int maxChat= 200;
    int chatBuffer = 5;
    int chatBufferTop = 0;
    int chatBufferBottom = 0;
    ArrayList<ChatPair> chatLog = new ArrayList<ChatPair>();

    /**
     * Returns an empty string rather than null for an out-of-range index or an entry whose type is
     * null.
     */
    String getType(int index)
    {
        if (chatLog==null || index >= chatLog.size() || index < 0)
            return "";
        ChatPair chat = chatLog.get(index);
        if (chat.type != null)
            return chat.type;
        else
            return "";
    }

    void addChat(String message, String type)
    {
        ChatPair chat = new ChatPair();
        chat.message = message;
        // Every stored message ends in exactly one added newline, unless it already ended in one.
        if (!chat.message.endsWith("\n"))
            chat.message += "\n";
        chat.type = type;
        if (chatLog.size() < maxChat) //while buffer below limit just add new chats
        {
            chatLog.add(chat);
            chatBufferTop++;
        }
        else //buffer is at max so start replacing from the bottom of the buffer
        {
            // With maxChat 200, the 201st chat overwrites index 0 and bottom becomes 1. The 400th
            // chat overwrites index 199, and bottom wraps back to 0.
            chatLog.set(chatBufferBottom,chat);
            chatBufferBottom++;
            chatBufferTop++;
            if (chatBufferBottom == maxChat)
                chatBufferBottom=0;
            if (chatBufferTop > maxChat)
                chatBufferTop=0;
        }
    }

    int size()
    {
        return chatLog.size();
    }

    String getChatAt(int i)
    {
        if (i >= 0 && i < chatLog.size())
            return chatLog.get(i).message;
        return "";
    }

    String getTypeAt(int i)
    {
        if (i >= 0 && i < chatLog.size())
            return chatLog.get(i).type;
        return "";
    }

    class ChatPair
    {
        String type = "";
        String message = "";
    }
}
