/*
 * Drives the launcher, the Natija editor and the result screen under Robolectric, judging each
 * tool by what ends up on screen or on disk. Helpers build a half-red, half-blue picture file,
 * start the editor on it and tap tool bar items by position. Work posted to the main looper runs
 * only when a helper idles it, so each step that posts work is followed by an idle before any
 * check. Canvas items are dragged and pinched with hand-built multi-finger events, and saving runs
 * its background task inline so the file is there when the test looks.
 */
package lorvitia.dreadlocks.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Item positions in the editor's tool bar, rv_main_simple, as tool() taps them.
     */
    static final int MASKS = 0, FLIP = 1, BRIGHTNESS = 2, FRAME = 3, TEXT = 4, STICKER = 5;
    /**
     * The colours of the two halves, so a pixel's colour tells which side of the source picture it
     * came from.
     */
    static final int LEFT = Color.RED, RIGHT = Color.BLUE;

    /** A picture file, red on its left half and blue on its right, as a picker would hand it over. */
    static Uri picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is painted RIGHT first, and the clip then limits the second fill to the
        // left half: for width 40, columns 0 to 19 end red and 20 to 39 blue.
        canvas.drawColor(RIGHT);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(LEFT);
        // Every call writes the same file, so a new picture replaces the one before it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Natija editor(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out; idling afterwards runs the work it posted while starting.
        Natija natija = Robolectric.buildActivity(Natija.class, intent).setup().get();
        idle();
        return natija;
    }

    static Natija editor() throws Exception {
        // At 40 by 20, a flip moves column 0 from the red half to the blue.
        return editor(new Intent().setData(picture(40, 20)));
    }

    static MotionEvent event(long down, int action, float x, float y) {
        // A one-pointer event at (x, y) with no meta keys; every event of one gesture must pass
        // the same down time.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger's tap on a RecyclerView's item, at its centre. */
    static void tap(RecyclerView recycler, int position) {
        // findViewByPosition only finds items that are laid out, so the item is scrolled into view
        // and the layout pass is run first.
        recycler.scrollToPosition(position);
        idle();
        View item = recycler.getLayoutManager().findViewByPosition(position);
        // A child's bounds are relative to the RecyclerView, which is also the frame
        // dispatchTouchEvent reads coordinates in.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        // The 50 ms gap keeps this a short press, far below a long press's delay.
        SystemClock.sleep(50);
        recycler.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
        // Advancing the clock by 500 ms lets delayed callbacks from the tap, and the work they
        // post, run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void tool(Natija natija, int tool) {
        tap((RecyclerView) natija.findViewById(R.id.rv_main_simple), tool);
    }

    static Bitmap bitmapOf(ImageView view) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void launcherAsksForAPictureAndOpensTheEditorWithIt() throws Exception {
        // setup() runs onCreate with a null bundle, so the picker request goes out.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        Uri uri = picture(40, 20);
        // With RESULT_OK the launcher forwards the Uri to the editor and finishes.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Natija.class.getName(), opened.getComponent().getClassName());
        assertEquals(uri, opened.getData());
        assertTrue(launcher.isFinishing());

        // The editor is expected to show the picture at its own size, 40 by 20.
        Bitmap shown = bitmapOf((ImageView) editor(opened).findViewById(R.id.iv_set_image));
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    @Test
    public void launcherWhosePickerIsCancelledJustFinishes() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picker request is also recorded as a started activity, and taking it here leaves
        // that queue empty unless the cancel starts something else.
        Intent request = shadowOf(launcher).getNextStartedActivity();
        // A cancelled result carries no data, and MainActivity reads data only on RESULT_OK.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void editorWithoutAPictureToastsAndStillShowsItsSixTools() {
        // An Intent with no data: the editor is expected to toast yet still build its tool bar.
        Natija natija = editor(new Intent());
        assertNotNull(ShadowToast.getLatestToast());
        RecyclerView tools = (RecyclerView) natija.findViewById(R.id.rv_main_simple);
        assertEquals(6, tools.getAdapter().getItemCount());
        View brightness = tools.getLayoutManager().findViewByPosition(BRIGHTNESS);
        assertEquals("Brightness", ((TextView) brightness.findViewById(R.id.tv_item)).getText().toString());
        assertNotNull(((ImageView) brightness.findViewById(R.id.iv_item)).getDrawable());
        tool(natija, FLIP);
        // Flipping with no picture leaves the image empty rather than creating one.
        assertNull(((ImageView) natija.findViewById(R.id.iv_set_image)).getDrawable());
    }

    @Test
    public void flipMirrorsThePictureAndASecondFlipRestoresIt() throws Exception {
        Natija natija = editor();
        ImageView image = (ImageView) natija.findViewById(R.id.iv_set_image);
        tool(natija, FLIP);
        // After one flip, column 0 holds what column 39 held: blue on the left and red on the
        // right.
        assertEquals(RIGHT, bitmapOf(image).getPixel(0, 0));
        assertEquals(LEFT, bitmapOf(image).getPixel(39, 0));
        tool(natija, FLIP);
        assertEquals(LEFT, bitmapOf(image).getPixel(0, 0));
    }

    static Bitmap drawn(View view) {
        // Renders the view at its laid-out size, so effects applied while drawing show up, which
        // bitmapOf would miss because it reads the drawable's bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void brightnessPanelTogglesAndItsSliderLightensOrDarkens() throws Exception {
        Natija natija = editor();
        View panel = natija.findViewById(R.id.lnr_seekbar);
        SeekBar slider = (SeekBar) natija.findViewById(R.id.skb_brighness);
        ImageView image = (ImageView) natija.findViewById(R.id.iv_set_image);
        tool(natija, BRIGHTNESS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The slider starts at 125, which leaves the picture unchanged, as the next check shows.
        assertEquals(125, slider.getProgress());
        // A quarter of the width in and half-way down is expected to fall on the red half of the
        // shown picture.
        int x = image.getWidth() / 4, y = image.getHeight() / 2;
        assertEquals(LEFT, drawn(image).getPixel(x, y));
        slider.setProgress(180);
        // Pure red has no green, so green above 150 shows the picture was lightened; below, red
        // under 100 shows it was darkened.
        assertTrue(Color.green(drawn(image).getPixel(x, y)) > 150);
        slider.setProgress(20);
        assertTrue(Color.red(drawn(image).getPixel(x, y)) < 100);
        // A second tap on the same tool hides the panel again.
        tool(natija, BRIGHTNESS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void frameClosesBrightnessAndATapLaysThatFrameOverThePicture() throws Exception {
        Natija natija = editor();
        tool(natija, BRIGHTNESS);
        // Opening the frame panel must close the brightness panel opened on the line before.
        tool(natija, FRAME);
        assertEquals(View.GONE, natija.findViewById(R.id.lnr_seekbar).getVisibility());
        assertEquals(View.VISIBLE, natija.findViewById(R.id.lnr_frame_main).getVisibility());
        RecyclerView frames = (RecyclerView) natija.findViewById(R.id.rv_frame);
        assertEquals(29, frames.getAdapter().getItemCount());
        ImageView frame = (ImageView) natija.findViewById(R.id.iv_set_frame);
        // Position 0 is expected to lay the b_2 drawable and position 1 the b_3 one, each compared
        // pixel by pixel with the decoded resource.
        tap(frames, 0);
        assertTrue(bitmapOf(frame).sameAs(BitmapFactory.decodeResource(natija.getResources(), R.drawable.b_2)));
        tap(frames, 1);
        assertTrue(bitmapOf(frame).sameAs(BitmapFactory.decodeResource(natija.getResources(), R.drawable.b_3)));
    }

    @Test
    public void aMaskTapPutsThatMaskOnTheCanvasAndClosesThePicker() throws Exception {
        Natija natija = editor();
        tool(natija, MASKS);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Masks", ((TextView) picker.findViewById(R.id.tv_sticker_title)).getText().toString());
        RecyclerView masks = (RecyclerView) picker.findViewById(R.id.rvSample);
        assertEquals(35, masks.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) masks.getLayoutManager()).getSpanCount());
        // Opening the picker is expected to log Ad fail under an empty tag.
        assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.equals("Ad fail")));
        // Tapping position 2 must close the picker and add exactly one canvas item holding laska3.
        tap(masks, 2);
        assertFalse(picker.isShowing());
        RelativeLayout canvas = (RelativeLayout) natija.findViewById(R.id.photosortr123);
        assertEquals(1, canvas.getChildCount());
        Bitmap mask = bitmapOf(((PhotoShort) canvas.getChildAt(0)).image);
        assertTrue(mask.sameAs(BitmapFactory.decodeResource(natija.getResources(), R.drawable.laska3)));
    }

    @Test
    public void stickerOpensTheEmojiPickerAndTheBackKeyClosesIt() throws Exception {
        Natija natija = editor();
        tool(natija, STICKER);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Emoji", ((TextView) picker.findViewById(R.id.tv_sticker_title)).getText().toString());
        // The emoji picker uses the same dialog layout as the masks, with 76 items.
        assertEquals(76, ((RecyclerView) picker.findViewById(R.id.rvSample)).getAdapter().getItemCount());
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.isShowing());
    }

    static MotionEvent fingers(int action, float... xs) {
        // Each finger's id equals its index and its y is 10, so only the x values differ.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 10;
        }
        // Down and event times are 0 and precision is 1, since PhotoShort's handler reads only the
        // action, the pointer count and the pointers' positions.
        return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void canvasItemsMoveScaleAndOnlyTheLastTouchedIsSelected() throws Exception {
        Natija natija = editor();
        RelativeLayout canvas = (RelativeLayout) natija.findViewById(R.id.photosortr123);
        // Masks 0 and 1 are added in turn, and the picker is reopened each time because each pick
        // closes it.
        for (int mask = 0; mask < 2; mask++) {
            tool(natija, MASKS);
            tap((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvSample), mask);
        }
        // The second item was added last, so it lies above the first and takes the first touch at
        // x = 10.
        PhotoShort first = (PhotoShort) canvas.getChildAt(0), second = (PhotoShort) canvas.getChildAt(1);
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10));
        // Grabbed at local x 10, the first move to 60 adds (60 - 10) x scale 1 = 50 to the
        // translation. The second move at the same screen point now reads local x 10 and adds 0,
        // which proves the item stays under the finger.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 60));
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 60));
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 60));
        assertEquals(50, second.getTranslationX(), 0.01);
        assertEquals(0, first.getTranslationX(), 0.01);
        assertTrue(second.isSelected());
        // With the second item moved 50 pixels right, a touch at x = 10 is expected to land on the
        // first.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10));
        // The pointer-index bits say finger 1 went down, giving a span of |10 - 30| x scale 1 =
        // 20.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 30));
        // Finger 1 moves to 50, so the span is 40, the scale becomes 1 x 40 / 20 = 2, and scaleY
        // is copied from scaleX.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 10, 50));
        assertEquals(2, first.getScaleX(), 0.01);
        assertEquals(2, first.getScaleY(), 0.01);
        assertTrue(first.isSelected());
        // Touching the first item clears the second's selection, so only the last touched stays
        // selected.
        assertFalse(second.isSelected());
    }

    /**
     * Opens the text dialog and types text into its input, leaving the dialog open for the caller.
     */
    static Dialog textDialog(Natija natija, String text) {
        tool(natija, TEXT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        return dialog;
    }

    @Test
    public void doneAddsTheTextInThePickedFontAndColour() throws Exception {
        Natija natija = editor();
        Dialog dialog = textDialog(natija, "Hi");
        EditText input = (EditText) dialog.findViewById(R.id.edtText);
        dialog.findViewById(R.id.bcolor).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A touch at the middle of the hue bar picks a hue before OK is pressed.
        hue.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, hue.getHeight() / 2f));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The input's text colour is read back as the colour the new canvas item must be drawn in.
        int colour = input.getCurrentTextColor();
        assertNotEquals(Color.parseColor("#c22326"), colour);

        GridView fonts = (GridView) dialog.findViewById(R.id.list);
        // Font cell 3 is picked through the grid's item click, as a finger would pick it.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        dialog.findViewById(R.id.b_done).performClick();
        assertFalse(dialog.isShowing());
        RelativeLayout canvas = (RelativeLayout) natija.findViewById(R.id.photosortr123);
        assertEquals(1, canvas.getChildCount());
        Bitmap text = bitmapOf(((PhotoShort) canvas.getChildAt(0)).image);
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        // At least one pixel must match the picked colour exactly, which shows the text was drawn
        // in it.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == colour));
    }

    @Test
    public void emptyTextToastsAndAddsNothingAndCancelCloses() throws Exception {
        Natija natija = editor();
        Dialog dialog = textDialog(natija, "");
        // Done with empty text, followed by a font pick, must leave the canvas empty and the
        // dialog open, with two toasts shown by then.
        dialog.findViewById(R.id.b_done).performClick();
        GridView fonts = (GridView) dialog.findViewById(R.id.list);
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Add Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RelativeLayout) natija.findViewById(R.id.photosortr123)).getChildCount());
        // Cancel closes the dialog even with nothing entered.
        dialog.findViewById(R.id.b_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    static File saveThroughTheMenu(Natija natija) {
        // AsyncTask work runs on the calling thread, so the save's background step finishes inside
        // the click, and what it posts back waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The save button sits in the action bar, inside the window's decor view rather than the
        // content view.
        natija.getWindow().getDecorView().findViewById(R.id.menu_download).performClick();
        // 600 ms of clock lets the post-save step, and any delayed work it posts, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The folder the files are saved in, named after the app.
        return new File(Environment.getExternalStorageDirectory(), natija.getString(R.string.app_name));
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensTheResultScreen() throws Exception {
        Natija natija = editor();
        View composed = natija.findViewById(R.id.main_farme);
        // Captured before saving, so the PNG is compared with what was on screen.
        Bitmap expected = drawn(composed);
        File[] saved = saveThroughTheMenu(natija).listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, 8 digits, an underscore, 6 digits and .png.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(png.sameAs(expected));
        // A successful save finishes the editor and opens the result screen on the saved file.
        assertTrue(natija.isFinishing());

        Intent result = shadowOf(natija).getNextStartedActivity();
        assertEquals(final_activity.class.getName(), result.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved[0]), result.getData());
        final_activity screen = Robolectric.buildActivity(final_activity.class, result).setup().get();
        // The result screen shows the saved PNG at its full width.
        assertEquals(png.getWidth(), bitmapOf((ImageView) screen.findViewById(R.id.iv_final)).getWidth());
    }

    @Test
    public void saveThatCannotMakeItsFolderToastsTheErrorAndALaterSaveWrites() throws Exception {
        Natija natija = editor();
        File folder = new File(Environment.getExternalStorageDirectory(), natija.getString(R.string.app_name));
        folder.getParentFile().mkdirs();
        // A plain file where the folder should be, so the folder can't be created.
        folder.createNewFile();
        saveThroughTheMenu(natija);
        // The failure shows only as the error toast: no success toast, no new screen, and the
        // editor stays open.
        assertEquals(natija.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Image saved Successfully"));
        assertNull(shadowOf(natija).getNextStartedActivity());
        assertFalse(natija.isFinishing());

        // With the file gone, the same editor saves normally, so a failed save leaves it usable.
        folder.delete();
        File[] saved = saveThroughTheMenu(natija).listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals(Uri.fromFile(saved[0]), shadowOf(natija).getNextStartedActivity().getData());
    }

    @Test
    public void upLeavesTheEditor() throws Exception {
        Natija natija = editor();
        // The Up button in the action bar arrives as the home menu item.
        shadowOf(natija).clickMenuItem(android.R.id.home);
        assertTrue(natija.isFinishing());
    }
}
