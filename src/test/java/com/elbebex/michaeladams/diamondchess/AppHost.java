package com.elbebex.michaeladams.diamondchess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
     * Draws the whole window into a PNG file. It is drawn twice, as a device draws it again after the
     * tab listener's redraw: the board scales its arrows only after its first frame.
     */
    static void screenshot(File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View root = MainActivity.myActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
