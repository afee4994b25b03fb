/*
 * Keeps one chess-server socket and moves data both ways from its run loop. connect closes any
 * earlier socket, opens a new one and logs in. Each pass of the loop then calls getdata, which
 * gathers available bytes into myinput, and printToParser, which hands that text to the
 * DataParsing object. It also calls sendOutAnyData, which drains the shared OutputDataClass queue.
 * mySettings.fics decides which socket field connect fills and which one getdata and run's cleanup
 * use.
 */
package com.elbebex.michaeladams.diamondchess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionClass implements Runnable {
    SharedSettings mySettings;
    Socket ficsSocket;
    Socket iccSocket;
    OutputStream outStream;
    InputStream inStream;
    String myinput = "";
    ConcurrentLinkedQueue<OutputDataClass> sendQueueConsole;
    ConsoleManager consoleManager;
    DataParsing icsParser;

    public ConnectionClass(ConcurrentLinkedQueue<OutputDataClass> newSendQueue, SharedSettings newSettings,
                           ConsoleManager newConsoleManager, DataParsing newParser)
    {
        sendQueueConsole = newSendQueue;
        mySettings = newSettings;
        consoleManager = newConsoleManager;
        icsParser = newParser;
    }

    /**
     * Both earlier sockets are closed and nulled first, ignoring errors, so only the new
     * connection's field is non-null afterwards.
     */
    void connect(String username, String password, String newhost, int newport)
    {
        try
        {
            if (iccSocket!=null){
                iccSocket.close();
                iccSocket=null;
            }
        }
        catch (Exception e){}
        try
        {
            if (ficsSocket!=null){
                ficsSocket.close();
                ficsSocket=null;
            }
        }
        catch (Exception e){}
        // The socket class is loaded and built by name. If that throws, the exception is ignored
        // and the field stays null, so a plain Socket is created below instead.
        try{
            if (mySettings.fics)
                ficsSocket = (Socket) Class.forName( "free.freechess.timeseal.TimesealingSocket" ).getConstructor( String.class, int.class ).newInstance( newhost, new Integer( newport ) );
            else
                iccSocket = (Socket) Class.forName( "free.chessclub.timestamp.TimestampingSocket" ).getConstructor( String.class, int.class ).newInstance( newhost, new Integer( newport ) );

        }
        catch (Exception e) {}
        try {
            if (mySettings.fics) {
                if (ficsSocket == null)
                {
                    ficsSocket = new Socket(newhost, newport);
                }
                outStream = ficsSocket.getOutputStream();
                inStream = ficsSocket.getInputStream();
            } else {
                if (iccSocket == null)
                {
                    iccSocket = new Socket(newhost, newport);
                }
                outStream = iccSocket.getOutputStream();
                inStream = iccSocket.getInputStream();
            }
            // The username and password go out as the first two lines on the new stream.
            sendToICS(username);
            sendToICS(password);
            // Only the non-fics server gets this fixed list of settings commands right after
            // login.
            if (!mySettings.fics)
            {
                sendToICS("set-2 0 1");
                sendToICS("set-2 15 1");
                sendToICS("set-2 18 1");
                sendToICS("set-2 24 1");
                sendToICS("set-2 25 1");
                sendToICS("set-2 33 1");
                sendToICS("set-2 34 1");
                sendToICS("set-2 40 1");
                sendToICS("set-2 50 1");
                sendToICS("set-2 51 1");
                sendToICS("set-2 82 1");
                sendToICS("set-2 86 1");
                sendToICS("set-2 132 1");
                sendToICS("multi set style 12");
            }
        }
        catch (Exception e) {
            // A host that can't be reached is told in the console, and the streams of an earlier
            // connection are not read or written any more.
            outStream = null;
            inStream = null;
            mySettings.chatLog.addChat("Could not connect to " + newhost + " port " + newport + ": " + e, "server_text");
            consoleManager.updateChat();
        }
    }
    /**
     * Adds a trailing newline if absent, then writes each char as one byte, keeping its low 8
     * bits. When outStream is null or writing fails, the exception is caught and only a line is
     * printed.
     */
    public void sendToICS(String mess)
    {
        try {

            if(!mess.endsWith("\n"))
                mess += "\n";
            byte[] bytes = new byte[mess.length()];
            for (int i = 0; i < mess.length(); i++)
                bytes[i]=(byte) mess.charAt(i);
            outStream.write(bytes);
            outStream.flush();

        }
        catch (Exception e){
            System.out.println("error in void login(string msg)");
        }
    }

//keeps reading server data and sending queued output for as long as the thread runs
    @Override
    public void run() {
        try {
            try {
                new BufferedReader(new InputStreamReader(System.in));
            } catch (Exception en) {
                System.out.println("You are trying to connect to an unknown host!");
                return;
            }
            // After data arrives, the loop parses it and pauses 1 ms. Otherwise it waits 25 ms.
            // Queued output is sent on every pass, and any exception just causes a 20 ms pause
            // before the next pass.
            while (true) {
                try {
                    if (getdata() == 1) {
                        printToParser();
                        Thread.sleep(1);
                    }
                    else
                        Thread.sleep(25);
                    sendOutAnyData();
                } catch (Exception e) {
                    try
                    {Thread.sleep(20);}
                    catch (Exception error){}
                }
            }

        } finally {
            // Only the socket of the current fics/non-fics mode is closed.
            try {
                if (mySettings.fics)
                    ficsSocket.close();
                else
                    iccSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    String cleanNonSendableCharacters(String input)
    {
        // Text for the non-fics server passes unchanged, and sendToICS adds its newline later.
        if (!MainActivity.mySettings.fics)
            return input;
        String output = "";
        input = input.replaceAll("\u201C", "\"");
        input = input.replaceAll("\u201E", "\"");
        input = input.replaceAll("\u2019", "'");
        //change the special close quotation mark to a regular quotation mark
        input = input.replaceAll("\u201D", "\"");
        // Keeps only characters 32 to 126 and adds one newline at the end. For example,
        // "hi\tthere\n" becomes "hithere\n", and curly quotes already became straight ones above.
        for (int i = 0; i < input.length(); i++)
        {
            if (input.charAt(i) != '\n' && input.charAt(i) > 31 && input.charAt(i) < 127)
                output += input.charAt(i);
        }
        output += "\n";
        return output;
    }

    void sendOutAnyData(){
        ReentrantLock lock = new ReentrantLock();
        try {
            lock = new ReentrantLock();
            lock.lock();
            // Polls until the queue is empty, so every item queued before this pass is handled
            // now.
            OutputDataClass data = sendQueueConsole.poll();
            while (data != null)
            {
                // A non-empty host reconnects before the item's sendData is written, so that text
                // goes to the new connection.
                if (!data.host.equals(""))
                    connect(data.userName, data.password, data.host, data.port);
                if (data.sendData != null && !data.sendData.equals(""))
                    sendToICS(cleanNonSendableCharacters(data.sendData));
                if (!data.message.equals(""))
                {
                    mySettings.chatLog.addChat(data.message, data.type);
                    consoleManager.updateChat();
                }
                data = sendQueueConsole.poll();
            }
        } catch (Exception e) {
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Hands over everything gathered since the last call, then clears the buffer so no text is
     * parsed twice.
     */
    void printToParser()
    {
        icsParser.getData(myinput);
        myinput = "";
    }
    int getdata() {
        int foundData = 0;
        // Nothing is read before a connection is made or after one failed.
        if (inStream == null)
            return 0;
        try {

            if (mySettings.fics)
                ficsSocket.setSoTimeout(0);
            else
                iccSocket.setSoTimeout(0);
            // Reads only what is already available, so the loop never blocks. Each byte becomes
            // one char from 0 to 255.
            while (inStream.available()> 0) {
                char c = (char)inStream.read();
                foundData++;
                myinput += c;
            }

            // Returns 1 only when at least one byte was read this call. myinput keeps growing
            // until printToParser clears it.
            if (foundData>0)
                return 1;
        }
        catch(Exception e){
            System.out.println("caught exception in getdata\n");
        }
        return 0;
    }
}
