package com.evtenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;

import com.evtenix.standin.CalendarProviderStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host (mvn -Pstart test): stand-in servers up, database seeded, the
 * calendar provider stand-in registered, MainActivity from the launcher intent, the splash run
 * to its end; prints the screen that then shows and writes a picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppRun {
    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        View decor = start().getWindow().getDecorView();
        System.out.println("Screen: " + screen().getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
