/*
 * Robolectric test that boots the app from its launcher intent against ApiStubServer, follows the
 * activities it hands off to, and writes the last one's screen to a PNG. Each launch goes through
 * setup(), so the activity is created, started and resumed before its next started intent is read.
 */
package br.com.norrera.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: `mvn -B test -Dtest=AppStart` starts the API stand-in, points the app at it, launches the
 * manifest's launcher activity as Android would, follows the screens it opens and saves a PNG of the
 * one it shows in target/screen.png. -Dseed=FILE loads a seed file into the stand-in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String seed = System.getProperty("seed");
        // An absent or empty seed property leaves the server as the base class reset it.
        if (seed != null && !seed.isEmpty()) {
            server.load(new String(Files.readAllBytes(Paths.get(seed)), "UTF-8"));
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        // Stops at the first activity that does not finish itself. A launcher that starts the main
        // screen and finishes is replaced by that screen, while one that starts something but
        // stays open is kept.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && activity.isFinishing();
                next = shadowOf(activity).getNextStartedActivity()) {
            activity = launch(next);
        }
        settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + activity.getClass().getSimpleName() + " against " + server.url()
                + "; its screen is in " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only an explicit intent carries the component read here, and its class name becomes the
        // activity type that is built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
