/*
 * Builds the login activity under Robolectric's native graphics mode, draws its window into a
 * bitmap, and saves that as a PNG under target. It then prints the server's URL and every visible,
 * non-empty text in the window.
 */
package com.ralvibex.glideutilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README: mvn -q test -Dtest=StartApp): launches LoggingActivity against the
 * stand-in server, writes its window to target/start.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The decor view has its size only after setup() has laid it out, and native graphics mode
        // is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Stand-in server: " + server.getUrl());
        System.out.println("LoggingActivity shows, in target/start.png:");
        printTexts(window);
    }

    /**
     * Walks the tree depth first, printing a view before its children. Buttons are TextViews, so
     * their labels are printed as well.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
