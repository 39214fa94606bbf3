/*
 * Shows the image at the Uri carried as the starting Intent's data: startWithUri puts the Uri
 * there, and onCreate reads it back.
 */
package lorvitia.dreadlocks.photo.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The result screen: shows the saved picture.
 */
public class final_activity extends BaseActivity {
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, final_activity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be in place before findViewById can find iv_final.
        setContentView(R.layout.final_activity);
        ((ImageView) findViewById(R.id.iv_final)).setImageURI(getIntent().getData());
    }
}
