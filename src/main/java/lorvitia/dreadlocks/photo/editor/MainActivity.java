/*
 * Sends a content request for any image type once, then passes the picked Uri to
 * Natija.startWithUri and closes itself whether or not a picture came back.
 */
package lorvitia.dreadlocks.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: asks for a picture and opens the editor with it.
 */
public class MainActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only on a fresh start, so a recreated launcher does not ask a second time.
        if (bundle == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Natija.startWithUri(this, data.getData());
        }
        // This runs on a cancel too, so the launcher never stays open.
        finish();
    }
}
