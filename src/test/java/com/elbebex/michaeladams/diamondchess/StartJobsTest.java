/*
 * Robolectric tests for the app's tabs, driven through AppHost and the TabHost of
 * MainActivity.gameV. The first test checks that there are five tabs and, for each one, that its
 * title text matches, that AppHost.openTab returns the expected activity type and that a marker
 * view from that tab's layout is present. The second turns the device with rotate, then checks
 * that the Board activity gains and loses its input view and that the Explorer root LinearLayout
 * changes orientation, first for the tab on screen and then for tabs opened after a turn made
 * while the console tab was shown.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start jobs: S1 the five tabs open, S2 Board and Explorer follow a rotation. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** S1: five tabs with their titles; each opens its own activity with its own layout. */
    @Test
    public void startOpensFiveTabs() throws Exception {
        AppHost.start();
        TabHost host = MainActivity.gameV.host;
        // These three arrays line up by tab index. For example, index 3 expects the title "Board",
        // an ICSBoard activity, and a view with id game_console inside it.
        String[] titles = {"Connect", "Console", "Explorer", "Board", "Settings"};
        Class<?>[] kinds = {ICSConnect.class, ICSConsole.class, OpeningsView.class, ICSBoard.class, ICSSettings.class};
        int[] views = {R.id.guestConBtnButton, R.id.tv, R.id.book_list, R.id.game_console, R.id.fontSeekBar};
        assertEquals(5, host.getTabWidget().getTabCount());
        for (int tab = 0; tab < 5; tab++) {
            // The title is read from the standard android.R.id.title view inside each tab
            // indicator. An indicator without that view ends the test with a NullPointerException
            // rather than a failed assertion.
            TextView title = host.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title);
            assertEquals(titles[tab], title.getText().toString());
            Activity shown = AppHost.openTab(tab);
            assertTrue(titles[tab], kinds[tab].isInstance(shown));
            assertNotNull(titles[tab], shown.findViewById(views[tab]));
        }
    }

    /** S2: turning the device swaps the Board and Explorer layouts, and back, also for a tab opened after it. */
    @Test
    public void rotateSwapsBoardAndExplorerLayouts() throws Exception {
        AppHost.start();
        Activity board = AppHost.openTab(MainActivity.BOARD_TAB);
        // The portrait board layout has no input view and the landscape one does, so the presence
        // of that view shows which layout is inflated.
        assertNull(board.findViewById(R.id.input));
        rotate("+land");
        assertNotNull("landscape board has its input line", board.findViewById(R.id.input));
        rotate("+port");
        assertNull(board.findViewById(R.id.input));

        Activity explorer = AppHost.openTab(MainActivity.EXPLORE_TAB);
        assertEquals(LinearLayout.VERTICAL, rootOrientation(explorer));
        rotate("+land");
        assertEquals(LinearLayout.HORIZONTAL, rootOrientation(explorer));
        rotate("+port");
        assertEquals(LinearLayout.VERTICAL, rootOrientation(explorer));

        // Turned while another tab shows: each tab takes the new layout when it is opened.
        AppHost.openTab(MainActivity.CONSOLE_TAB);
        // The turn happens while the console is on screen, so the asserts below check that Board
        // and Explorer take the landscape layouts only when they are opened again.
        rotate("+land");
        assertNotNull(AppHost.openTab(MainActivity.BOARD_TAB).findViewById(R.id.input));
        assertEquals(LinearLayout.HORIZONTAL, rootOrientation(AppHost.openTab(MainActivity.EXPLORE_TAB)));
        AppHost.openTab(MainActivity.CONSOLE_TAB);
        rotate("+port");
        assertNull(AppHost.openTab(MainActivity.BOARD_TAB).findViewById(R.id.input));
        assertEquals(LinearLayout.VERTICAL, rootOrientation(AppHost.openTab(MainActivity.EXPLORE_TAB)));
    }

    private static void rotate(String qualifiers) {
        // Robolectric merges a qualifier string that starts with + onto the current qualifiers, so
        // only the orientation changes.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        // The new configuration goes to AppHost.controller, and AppHost.idle is called before the
        // caller looks at any views.
        AppHost.controller.configurationChange(config);
        AppHost.idle();
    }

    private static int rootOrientation(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This assumes the content root is a LinearLayout. Any other root fails the test with a
        // ClassCastException instead of an assertion.
        return ((LinearLayout) content.getChildAt(0)).getOrientation();
    }
}
