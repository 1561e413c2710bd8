/*
 * Runs the app as a command. main runs the single start method through JUnit under Robolectric
 * with native graphics. That method starts the stub server, launches the app, and prints the
 * toolbar title, the tab titles and the recent radio names. It then tries to save a picture of the
 * main screen to target/main-screen.png. A picture that fails to render is only reported and does
 * not fail the run.
 */
package com.app.radioshemroon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.app.radioshemroon.activities.MainActivity;
import com.app.radioshemroon.fragments.FragmentRadio;
import com.app.radioshemroon.fragments.FragmentTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric against the stub server and prints what the
 * main screen shows. Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Exits with 0 only when the start method passed, and 1 otherwise, so scripts can test the
        // exit status.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before the launch so the app has data to load; it is stopped again at the end of
        // the method.
        Host.startServer();
        System.out.println("Stub server: " + Host.url);
        MainActivity main = Host.launch();
        FragmentTabLayout tabs = Host.fragment(main, FragmentTabLayout.class);
        System.out.println("Toolbar: " + ((Toolbar) tabs.getView().findViewById(R.id.toolbar)).getTitle());
        TabLayout tabLayout = tabs.tabLayout;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabLayout.getTabAt(i).getText());
        }
        System.out.println("Recent: " + Host.texts(Host.list(Host.fragment(main, FragmentRadio.class).getView(), R.id.recyclerView), R.id.txt_radio_name));

        View screen = main.getWindow().getDecorView();
        // Lays out the decor view and lets pending work run, so its width and height are set;
        // createBitmap throws on a zero size.
        screen.requestLayout();
        Host.idle();
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screen: target/main-screen.png");
        } catch (Exception | LinkageError e) {
            System.out.println("Screen not rendered: " + e);
        }
        Host.stopServer();
    }
}
