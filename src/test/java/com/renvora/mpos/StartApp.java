package com.renvora.mpos;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric from a command line (mvn -q test-compile exec:exec@start):
 * runs StartProbe, which starts the server stand-in and the launcher and prints the screens.
 */
public final class StartApp {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        chooseServerPort();
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        Result result = junit.run(StartProbe.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Unless -Dmpos.server.root was given, points the app's one server address
     * (Constants.SERVER_ROOT) at a free port of this machine. Call before the app's classes load.
     */
    static void chooseServerPort() throws IOException {
        if (System.getProperty("mpos.server.root") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("mpos.server.root", "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
    }
}
