package com.tencent.belnonor;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app in Robolectric from its launcher, prints which
 * activity shows and the texts of its views, and saves a picture of it to target/start/screen.png.
 * The privacy consent dialog, when it shows, is left for the user: the run stops on it.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        try {
            show(host);
        } finally {
            host.close();
        }
    }

    private static void show(AppHost host) throws Exception {
        Activity top = host.start(Long.getLong("start.ms", 5000));
        System.out.println("[start] activities opened: " + host.history);
        if (top == null) {
            System.out.println("[start] no activity is showing");
            return;
        }
        System.out.println("[start] showing: " + top.getClass().getName());
        for (String text : host.texts()) {
            System.out.println("[start]   " + text.replace('\n', ' '));
        }
        File picture = new File("target/start/screen.png");
        host.screenshot(picture);
        System.out.println("[start] picture: " + picture.getAbsolutePath());
    }
}
