package lorvitia.dreadlocks.photo.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An item on the editor's canvas: one finger drags it, two fingers pinch to scale it, and a touch
 * runs its click listener and then selects it, shown by a border.
 */
public class PhotoShort extends FrameLayout {
    public ImageView image;
    private float grabX;
    private float grabY;
    private float lastSpan;

    public PhotoShort(Context context) {
        super(context);
        image = new ImageView(context);
        addView(image);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(4, Color.parseColor("#2196f3"));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, border);
        // The border drawable is used only in the selected state; unselected items have no border.
        setBackground(background);
        // Padding equal to the stroke width keeps the border around the image, not on it.
        setPadding(4, 4, 4, 4);
    }

    /**
     * Clears the selection.
     */
    public void disableAll() {
        setSelected(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The click listener runs first, so if it clears selections this item still ends
                // up selected.
                performClick();
                setSelected(true);
                grab(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new second finger resets the baseline, so scaling counts only from here on.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays drags on.
                grab(event, event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // getX is in this view's own units, which shrink or grow with its scale.
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    // Scale grows by the span's ratio: fingers 20 apart that spread to 40 double
                    // it, as EditorTest checks.
                    setScaleX(getScaleX() * span / lastSpan);
                    // Y copies X, so the item always scales evenly.
                    setScaleY(getScaleX());
                    lastSpan = span;
                } else {
                    // The item follows the finger, so the point it holds stays under it.
                    setTranslationX(getTranslationX() + (event.getX() - grabX) * getScaleX());
                    // The translation just made puts the finger back on grabX. A grab at 10 and a
                    // move to 60 add 50, and a repeat move to 60 adds nothing.
                    setTranslationY(getTranslationY() + (event.getY() - grabY) * getScaleY());
                }
                break;
        }
        // Returning true claims the whole gesture, so later moves and ups come to this view.
        return true;
    }

    private void grab(MotionEvent event, int finger) {
        // The held point, in this view's own coordinates.
        grabX = event.getX(finger);
        grabY = event.getY(finger);
    }

    /**
     * The distance between the first two fingers on the screen, whatever the item's scale.
     */
    private float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
    }
}
