/*
 * Fills a grid with one TextView for each font asset path, each cell showing "Abc" drawn in that
 * font; getItem hands back the path itself.
 */
package lorvitia.dreadlocks.photo.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The text dialog's font grid: each cell is a sample word in one of the fonts in assets.
 */
public class FontAdapter extends BaseAdapter {
    Context context;
    String[] fonts;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int i) {
        return fonts[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, but every property is set again below, so it never
        // keeps the previous font.
        TextView sample = convertView == null ? new TextView(context) : (TextView) convertView;
        sample.setText("Abc");
        sample.setTextSize(22);
        sample.setPadding(8, 8, 8, 8);
        // Each entry of fonts is a path inside the app's assets, and a fresh Typeface is loaded
        // from it on every bind.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[i]));
        return sample;
    }
}
