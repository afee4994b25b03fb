/*
 * Registers Robolectric shadows for the tab framework classes. Four of them declare no members, so
 * they supply no behaviour of their own for those classes. The fifth, TabActivityManager, keeps
 * one activity controller per tab id and remembers which tab is current and whether it is resumed.
 * The tab host's start, pause and resume calls then drive those controllers.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own shadows fake TabActivity and TabHost (a detached TabHost whose tabs never start
 * their activities). The empty shadows below take their place, so the framework's tab code runs as on
 * a device; LocalActivityManager starts each tab's activity through Robolectric's controller (the
 * framework's ActivityThread path does not run here) and moves it through pause and resume as the
 * framework does when tabs switch.
 */
public class RealTabs {

    /**
     * Adds nothing to ShadowActivity; TabActivityManager below does the tab bookkeeping.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * Empty, like the tab spec shadow, so neither supplies TabHost or TabSpec behaviour of its
     * own.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        /**
         * Holds one controller per tab id, made on that id's first startActivity and kept for the
         * run; the stop and destroy dispatches never remove entries.
         */
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        /**
         * Null until the first startActivity, so getCurrentActivity and the pause and resume
         * dispatches do nothing before then.
         */
        private String currentId;
        /**
         * Whether the current tab's activity is resumed, so pause and resume are each sent to its
         * controller at most once in a row.
         */
        private boolean resumed = true;

        /**
         * Switching to a different id pauses the shown tab if it is resumed, then either builds
         * the new tab or resumes a known one. For example, starting A creates A; starting B pauses
         * A and creates B; starting A again pauses B and resumes A. Starting the current id again
         * only sets the resumed flag.
         */
        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            ActivityController<? extends Activity> current = tabs.get(currentId);
            if (current != null && !id.equals(currentId) && resumed) {
                current.pause();
            }
            ActivityController<? extends Activity> tab = tabs.get(id);
            if (tab == null) {
                // The intent's component must name an Activity subclass on the classpath, or
                // forName or asSubclass throws.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                tabs.put(id, tab);
            } else if (!id.equals(currentId)) {
                tab.resume();
            }
            currentId = id;
            resumed = true;
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // A non-null currentId is always a key in tabs, since startActivity stores the tab
            // before setting it.
            return currentId == null ? null : tabs.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return tabs.containsKey(id) ? tabs.get(id).get() : null;
        }

        /**
         * Left empty because each tab's activity is created in startActivity; saveInstanceState
         * likewise keeps no state.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            // Resumes only a tab that an earlier dispatchPause left paused; a second resume in a
            // row does not reach the controller.
            if (currentId != null && !resumed) {
                tabs.get(currentId).resume();
            }
            resumed = true;
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Pauses only a resumed tab; the flag is cleared even when no tab exists yet, so a
            // later dispatchResume still resumes correctly.
            if (currentId != null && resumed) {
                tabs.get(currentId).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }
    }
}
