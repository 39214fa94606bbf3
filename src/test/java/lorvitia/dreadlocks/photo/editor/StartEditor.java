package lorvitia.dreadlocks.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the program in its host, Robolectric, as a person would: the launcher asks for a picture,
 * gets one, and the editor opens with it. Its window is written to target/editor.png.
 * Run it with: mvn -B test -Dtest=StartEditor
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {
    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // A 400 by 300 picture, half red and half blue, built as in EditorTest.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().setData(EditorTest.picture(400, 300)));
        // Passes the intent the launcher started, so the editor gets the picture's URI as its
        // data.
        Natija editor = EditorTest.editor(shadowOf(launcher).getNextStartedActivity());

        // The decor view spans the whole window, so the screenshot includes any bars the activity
        // draws.
        View window = editor.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // A relative path: the target folder must exist in the directory the test runs from, as it
        // does under a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
