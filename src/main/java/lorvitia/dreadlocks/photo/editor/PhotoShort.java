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
    private float lastX;
    private float lastY;
    private float lastSpan;

    public PhotoShort(Context context) {
        super(context);
        image = new ImageView(context);
        addView(image);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(4, Color.parseColor("#2196f3"));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, border);
        setBackground(background);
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
                performClick();
                setSelected(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    setScaleX(getScaleX() * span / lastSpan);
                    setScaleY(getScaleX());
                    lastSpan = span;
                    return true;
                }
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    /**
     * The distance between the first two fingers on the screen, whatever the item's scale.
     */
    private float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
    }
}
