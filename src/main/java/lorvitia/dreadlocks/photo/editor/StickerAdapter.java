/*
 * Binds each list position to a drawable found by its resource name, inflating whatever layout the
 * layout field names. Subclasses can swap that layout before any holder is made. The holder looks
 * up both an image view and a label view.
 */
package lorvitia.dreadlocks.photo.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A RecyclerView adapter whose items show the drawables with the given names.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    Context context;
    List<String> names;
    /**
     * This is read in onCreateViewHolder, so a subclass must set it in its constructor, before the
     * RecyclerView asks for holders.
     */
    int layout = R.layout.item_image;

    public StickerAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        // getIdentifier searches this package's drawables for the name and yields 0 when there is
        // no match.
        holder.image.setImageResource(context.getResources()
                .getIdentifier(names.get(i), "drawable", context.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_item);
            // label stays null when the inflated layout has no tv_item view, so only subclasses
            // whose layout has one may use it.
            label = (TextView) view.findViewById(R.id.tv_item);
        }
    }
}
