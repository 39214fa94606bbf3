package lorvitia.dreadlocks.photo.editor;

import android.content.Context;

import java.util.List;

/**
 * The frame panel's adapter: each item shows the frame drawable with that name.
 */
public class FrameAdapter extends StickerAdapter {
    public FrameAdapter(Context context, List<String> names) {
        // Uses StickerAdapter's item_image layout and binding unchanged; names are drawable names.
        super(context, names);
    }
}
