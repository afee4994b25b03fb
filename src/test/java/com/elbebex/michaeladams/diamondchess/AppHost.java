package com.elbebex.michaeladams.diamondchess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as an installed app would run: the engine in the native
 * library folder, the hard-coded database folder present and without old copies.
 */
public class AppHost {

    static final File ENGINE_DIR = new File("target/engine").getAbsoluteFile();
    static final File DATABASE_DIR = new File("/data/data/com.elbebex.michaeladams.diamondchess/databases");

    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = ENGINE_DIR.getPath();
        DATABASE_DIR.mkdirs();
        for (File old : DATABASE_DIR.listFiles()) {
            old.delete();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Clears MainActivity's shared objects, as a new process would have them, before start(). */
    static void newProcess() throws Exception {
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive() && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Closes the app's server connection and runs what it posted, so that nothing from it reaches
     * the main looper after the test.
     */
    static void disconnect() throws Exception {
        if (MainActivity.myConnection != null && MainActivity.myConnection.ficsSocket != null) {
            MainActivity.myConnection.ficsSocket.close();
        }
        Thread.sleep(200);
        idle();
    }

    /** Clicks the item of a popup menu with this title, as the user would. */
    static void clickMenuItem(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** A finger down and up at a point of a view. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a square of the Board tab's board, named like "e2", where the board shows it. */
    static void tapBoard(String square) {
        BoardSquaresView v = MainActivity.mySquares;
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth() > 0 ? v.getWidth() : 400, v.getHeight() > 0 ? v.getHeight() : 700, Bitmap.Config.ARGB_8888)));
        int index = ('8' - square.charAt(1)) * 8 + (square.charAt(0) - 'a');
        if (BoardSquaresView.mygame.flipType.equals("1")) index = 63 - index;
        tap(v, v.boardX + v.boardXoffset + (index % 8) * v.squareX + v.squareX / 2f, v.boardY + (index / 8) * v.squareY + v.squareY / 2f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches the tab host to a tab and lets it settle; returns the tab's activity. */
    static android.app.Activity openTab(int tab) {
        MainActivity.gameV.host.setCurrentTab(tab);
        idle();
        return MainActivity.myActivity.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Writes the window to a PNG file as a device draws it, each view on a canvas of its own size
     * (Robolectric's hardware-rendering PixelCopy). It is copied twice, as a device draws it again
     * after the tab listener's redraw: the board scales its arrows only after its first frame.
     */
    static void screenshot(File file) throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View root = MainActivity.myActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int copy = 0; copy < 2; copy++) {
            PixelCopy.request(MainActivity.myActivity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
            idle();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
