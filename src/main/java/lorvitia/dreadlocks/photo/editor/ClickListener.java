package lorvitia.dreadlocks.photo.editor;

import android.view.View;

/**
 * Receives the taps that Natija.RecyclerTouchListener finds on a RecyclerView's items.
 */
public interface ClickListener {
    void onClick(View view, int position);

    /**
     * A listener must implement both methods, even where one does nothing.
     */
    void onLongClick(View view, int position);
}
