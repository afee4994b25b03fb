package com.elbebex.michaeladams.diamondchess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import stubs.FicsServer;

/** A second player for the tests: a plain socket client of the stand-in server on this machine. */
class Peer {
    static FicsServer server;
    private final PrintWriter out;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** Starts the stand-in server on port 5000 of this machine, once per test run. */
    static synchronized void startServer() throws Exception {
        if (server == null) {
            try {
                server = FicsServer.start(5000);
            } catch (java.net.BindException e) {
                // another test run on this machine already serves the stand-in on port 5000
            }
        }
    }

    Peer(String name) throws Exception {
        startServer();
        Socket socket = new Socket("localhost", 5000);
        out = new PrintWriter(socket.getOutputStream(), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.replace("\r", "").replace("fics% ", ""));
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(name);
        send("secret");
        expect("Starting FICS session");
        send("set style 12");
    }

    void send(String command) {
        out.print(command + "\n");
        out.flush();
    }

    /** Waits for a line that contains the regular expression; returns it. */
    String expect(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line != null && pattern.matcher(line).find()) {
                return line;
            }
        }
        throw new AssertionError("peer never got " + regex);
    }
}
