package lorvitia.dreadlocks.photo.editor;

import android.content.Context;

import java.util.List;

/**
 * The tools bar's adapter: each item shows its drawable above its label.
 */
public class ToolAdapter extends StickerAdapter {
    String[] labels;

    public ToolAdapter(Context context, List<String> names, String[] labels) {
        super(context, names);
        this.labels = labels;
        // Set before any holder is inflated, so tools use item_tool.
        layout = R.layout.item_tool;
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        super.onBindViewHolder(holder, i);
        // labels must be at least as long as names, or binding throws.
        holder.label.setText(labels[i]);
    }
}
