/*
 * Starts the app through AppHost, then opens the five tabs one after another and saves a
 * screenshot of each as a PNG under target/screens.
 */
package com.elbebex.michaeladams.diamondchess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start: runs MainActivity as Android does, opens each tab and writes target/screens/<tab>.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost.start();
        // The loop passes each name's position to openTab and uses the name for that screenshot's
        // file.
        String[] tabs = {"connect", "console", "explorer", "board", "settings"};
        for (int tab = 0; tab < tabs.length; tab++) {
            AppHost.openTab(tab);
            AppHost.screenshot(new File("target/screens/" + tabs[tab] + ".png"));
        }
    }
}
