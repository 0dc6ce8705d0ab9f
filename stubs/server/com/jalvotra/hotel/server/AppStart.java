/*
 * Stand-in for the device that runs the app: starts the hotel server stand-in on a free loopback
 * port, points the app's settings at it, launches the launcher activity under Robolectric, lets the
 * splash's delay pass, then prints which screen shows and writes a PNG of it (target/start.png).
 * Run it with the README's start command. Its static helpers drive the screens the same way for the tests.
 */
package com.jalvotra.hotel.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvotra.hotel.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HotelServer server = startServer();
        try {
            Activity screen = launch();
            System.out.println("Screen shown: " + screen.getClass().getSimpleName());
            writePng(screen, "target/start.png");
            System.out.println("Picture of it: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static HotelServer current;

    /** Starts the server and points the app's settings at it. */
    public static HotelServer startServer() throws Exception {
        HotelServer server = new HotelServer().start();
        current = server;
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        return server;
    }

    /** Launches the app as the launcher does and returns the screen that shows after the splash, its requests answered. */
    public static Activity launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return follow(splash);
    }

    /** Starts the screen that the given one asked for, as Android would, and lets its requests finish. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    /** Runs the main thread until the server has been quiet for a moment, so the app's requests have come back. */
    public static void settle() throws Exception {
        long start = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() - Math.max(start, current.lastActivity()) < 300 || current.busy());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void writePng(Activity screen, String path) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
