/*
 * Shows the picture from the intent's data Uri and lets the user decorate it, then saves the
 * composed result as a PNG. The user can mirror it, tint its brightness, lay a frame drawable over
 * it, and add text and sticker views to an overlay layout. A horizontal tool strip routes each tap
 * by position to one of these actions, and dialogs supply the stickers, fonts and colors. Each
 * added overlay is a PhotoShort placed in canvasLayout, and disableall calls disableAll on all of
 * them before each tool action and before saving. Saving captures captureView's drawing cache,
 * writes it under a folder named after the app on external storage, asks the media scanner to
 * index it, then opens final_activity with the file Uri and finishes. Interstitial ads are
 * requested by several actions and shown as soon as one loads.
 */
package lorvitia.dreadlocks.photo.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Natija extends BaseActivity {
    private static final String TAG = "Natija";
    private static final int PROGRESS_DIALOG = 0;
    /**
     * Set in onCreate to "/" plus the app name plus "/", and appended to the external storage root
     * when saving; being static, every instance shares the latest value.
     */
    public static String APP_PATH_SD_CARD = "";
    RecyclerView toolRecycler;
    GridLayoutManager stickerLayoutManager;
    FrameAdapter frameAdapter;
    ToolAdapter toolAdapter;
    StickerAdapter stickerAdapter;
    LinearLayoutManager horizontalLayoutManager;
    /**
     * Last id given to a sticker view; AddImage increments it before use, so stickers get ids 1,
     * 2, 3 and so on.
     */
    int stickerCount;
    ImageView mainImage;
    ImageView frameImage;
    RelativeLayout canvasLayout;
    LinearLayout seekbarPanel;
    LinearLayout framePanel;
    SeekBar brightnessSeekBar;
    Context activityContext;
    Bitmap capturedBitmap;
    Bitmap flippedBitmap;
    File savedFile;
    Uri savedUri;
    FrameLayout captureView;
    EditText textInput;
    Button cancelButton;
    Button doneButton;
    ImageView colorButton;
    Drawable textDrawable;
    RecyclerView stickerRecycler;
    RecyclerView frameRecycler;
    /**
     * Next id for a text view; AddText uses it and then increments it, so the first text view gets
     * id 0.
     */
    int nextViewId = 0;
    /**
     * Current text color, read by AddText when it renders; changing it later does not recolor text
     * already added, because that text is drawn into a bitmap.
     */
    int textColor = Color.parseColor("#c22326");
    /**
     * Font grid positions index this array directly, both for the preview typeface and in AddText;
     * FontAdapter receives this same array.
     */
    String[] fontFiles = {"khtt6.ttf", "khtt4.ttf", "khtt9.ttf", "khtt1.ttf", "khtt2.ttf", "khtt5.ttf",
            "khtt7.ttf", "khtt8.ttf", "khtt3.ttf", "khtt10.ttf", "khtt11.ttf", "khtt14.otf",
            "khtt15.ttf", "khtt12.ttf", "khtt13.ttf",};
    Bitmap placeholderBitmap = null;
    /**
     * One label per tool position; the click handler in onCreate branches on positions 0 to 5 in
     * this same order.
     */
    String[] toolNames = {"Masks", "Flip", "Brightness", "Frame", "Text", "Sticker",};
    /**
     * Stays 0 until a font is tapped, so text added without choosing a font uses the first entry
     * of fontFiles; the choice also carries over between text dialogs.
     */
    int selectedFontIndex = 0;
    private ProgressDialog dialog;
    private InterstitialAd interstitialAd;

    /**
     * Launches this activity with the picture Uri as the intent data, which onCreate reads back
     * through getIntent().getData().
     */
    public static void startWithUri(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, Natija.class);
        intent.setData(uri);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        activityContext = this;
        APP_PATH_SD_CARD = "/" + getString(R.string.app_name) + "/";
        try {
            mainImage = (ImageView) findViewById(R.id.iv_set_image);
            frameImage = (ImageView) findViewById(R.id.iv_set_frame);
            // A missing data Uri throws here; the catch logs it and shows the message as a toast,
            // and the activity stays open without a picture.
            mainImage.setImageURI(Uri.parse(getIntent().getData().toString()));
        } catch (Exception e) {
            Log.e(TAG, "setImageUri", e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_effect_image);
        toolRecycler = (RecyclerView) findViewById(R.id.rv_main_simple);
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolRecycler.setLayoutManager(horizontalLayoutManager);
        toolRecycler.setHasFixedSize(true);
        // Six keys, c1 to c6, one for each entry in toolNames.
        List<String> toolList = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            toolList.add("c" + i);
        }
        toolAdapter = new ToolAdapter(this, toolList, toolNames);
        toolRecycler.setAdapter(toolAdapter);
        frameRecycler = (RecyclerView) findViewById(R.id.rv_frame);
        // The same field is reused for the frame strip; the tool strip keeps the manager it was
        // given first.
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(horizontalLayoutManager);
        frameRecycler.setHasFixedSize(true);
        // Frame drawables are looked up by name, b_2 through b_30, which gives 29 choices.
        List<String> frameNames = new ArrayList<>();
        for (int i = 2; i <= 30; i++) {
            frameNames.add("b_" + i);
        }
        frameAdapter = new FrameAdapter(this, frameNames);
        frameRecycler.setAdapter(frameAdapter);
        canvasLayout = (RelativeLayout) findViewById(R.id.photosortr123);
        // Tapping the empty overlay area calls disableall on every overlay view.
        canvasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableall();
            }
        });
        seekbarPanel = (LinearLayout) findViewById(R.id.lnr_seekbar);
        captureView = (FrameLayout) findViewById(R.id.main_farme);
        framePanel = (LinearLayout) findViewById(R.id.lnr_frame_main);
        brightnessSeekBar = (SeekBar) findViewById(R.id.skb_brighness);
        frameRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, frameRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int i) {
                // Resolves the tapped frame's drawable by name at runtime and replaces the frame
                // layer; the main image is left as it is.
                int identifier = view.getResources()
                        .getIdentifier(frameNames.get(i), "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), identifier);
                frameImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        }));
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Because onAdLoaded shows the ad straight away, each loadAds call leads to an
        // interstitial as soon as one has loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("", "Ad Load");
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("", "Ad fail");
            }
        });
        toolRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, toolRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int i) {
                // Position 0, Masks: requests an ad, hides both panels and opens the picker with
                // the drawables laska1 to laska35.
                if (i == 0) {
                    loadAds();
                    disableall();
                    framePanel.setVisibility(View.GONE);
                    seekbarPanel.setVisibility(View.GONE);
                    List<String> maskList = new ArrayList<>();
                    for (int j = 1; j <= 35; j++) {
                        maskList.add("laska" + j);
                    }
                    showStickerPicker(maskList, "Masks");
                }
                if (i == 1) {
                    disableall();
                    framePanel.setVisibility(View.GONE);
                    seekbarPanel.setVisibility(View.GONE);
                    // With no picture there is nothing to flip. Otherwise this requires the current
                    // drawable to be a BitmapDrawable. Each flip mirrors the current bitmap again, so
                    // two flips restore the original orientation.
                    if (mainImage.getDrawable() == null) {
                        return;
                    }
                    Bitmap bitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    // preScale(-1, 1) mirrors around the vertical axis, and createBitmap with this
                    // matrix returns a bitmap of the same width and height.
                    matrix.preScale(-1.0f, 1.0f);
                    flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    mainImage.setImageBitmap(flippedBitmap);
                }
                if (i == 2) {
                    disableall();
                    framePanel.setVisibility(View.GONE);
                    // Position 2 toggles the brightness panel; the seek bar listener is installed
                    // again each time the panel opens.
                    if (seekbarPanel.getVisibility() == View.GONE) {
                        seekbarPanel.setVisibility(View.VISIBLE);
                        // The panel resets to 125 every time it opens. brightnessFilter treats that
                        // value as slightly brightened, not neutral.
                        brightnessSeekBar.setProgress(125);
                        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
                                // Each change replaces the filter instead of stacking it, so the
                                // tint always follows the slider value alone; for example, 150
                                // gives white with alpha (50*255)/100 = 127.
                                mainImage.setColorFilter(brightnessFilter(value));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                    } else {
                        seekbarPanel.setVisibility(View.GONE);
                    }
                }
                if (i == 3) {
                    disableall();
                    seekbarPanel.setVisibility(View.GONE);
                    // Position 3 only toggles the frame strip; choosing a frame is handled by the
                    // frameRecycler listener.
                    if (framePanel.getVisibility() == View.GONE) {
                        framePanel.setVisibility(View.VISIBLE);
                    } else {
                        framePanel.setVisibility(View.GONE);
                    }
                }
                // Position 4 opens the text dialog; text is added only when Done is pressed with
                // non-empty input.
                if (i == 4) {
                    framePanel.setVisibility(View.GONE);
                    seekbarPanel.setVisibility(View.GONE);
                    disableall();
                    openTextDialog();
                }
                // Position 5 requests an ad and offers e1 to e76 in the same picker, titled Emoji.
                if (i == 5) {
                    loadAds();
                    disableall();
                    seekbarPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);
                    List<String> emojiList = new ArrayList<>();
                    for (int j = 1; j <= 76; j++) {
                        emojiList.add("e" + j);
                    }
                    showStickerPicker(emojiList, "Emoji");
                }
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        }));
    }

    /**
     * Builds a fresh request on each call; the listener set in onCreate shows the ad once it
     * loads.
     */
    public void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // Shows the ad only when one is ready; otherwise the call does nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Builds the text dialog anew on each opening; the input, the buttons and the color button are
     * stored in fields that each opening replaces.
     */
    private void openTextDialog() {
        final Dialog textDialog = new Dialog(this);
        // The feature must be requested before setContentView.
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.text_tab_text_dialog);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        textDialog.show();
        textInput = (EditText) textDialog.findViewById(R.id.edtText);
        cancelButton = (Button) textDialog.findViewById(R.id.b_cancel);
        doneButton = (Button) textDialog.findViewById(R.id.b_done);
        colorButton = (ImageView) textDialog.findViewById(R.id.bcolor);
        // Starts the input in the current textColor, so the last picked color carries over to the
        // next dialog.
        textInput.setTextColor(this.textColor);
        GridView fontGrid = (GridView) textDialog.findViewById(R.id.list);
        fontGrid.setAdapter(new FontAdapter(this.activityContext, this.fontFiles));
        textDialog.show();
        // Hides the soft keyboard for the tapped view's window, then opens the color picker.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                openColorPicker();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Empty input only shows a toast and keeps the dialog open; any other text, spaces
                // included, is rendered with the selected font.
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(activityContext, "Add Text", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    textDialog.dismiss();
                    AddText(textInput.getText().toString(), selectedFontIndex);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Cancelling discards the typed text and requests an ad.
                textDialog.dismiss();
                loadAds();
            }
        });
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A font can be chosen only once some text is typed; the choice previews on the
                // input and is kept in selectedFontIndex for AddText.
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(activityContext, "Add Text", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (canvasLayout.getVisibility() == View.GONE) {
                        canvasLayout.setVisibility(View.VISIBLE);
                    }
                    selectedFontIndex = position;
                    Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[selectedFontIndex]);
                    textInput.setTypeface(typeface);
                }
            }
        });
    }

    /**
     * Renders the string once into a bitmap at a text size of 100 pixels and adds it as a new
     * PhotoShort on canvasLayout; if the font or the bitmap throws, the catch swallows it and
     * nothing is added.
     */
    private void AddText(String str, int i) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[i]);
            Paint paint = new Paint();
            paint.setTextSize(100.0f);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(this.textColor);
            // The ascent is negative, so negating it and adding 0.5 before the int cast rounds the
            // baseline to the nearest pixel; for example, an ascent of -92.8 gives 93.
            float height = (int) ((-paint.ascent()) + 0.5f);
            // Width is the measured text width rounded to the nearest pixel, and height is the
            // descent plus the baseline plus 50 extra pixels; for example, a descent of 24.4 with
            // a baseline of 93 gives 167.
            Bitmap textBitmap = Bitmap.createBitmap((int) (paint.measureText(str) + 0.5f), (int) ((paint.descent() + height) + 50.0f), Bitmap.Config.ARGB_8888);
            // Drawing at x 0 on the computed baseline puts the top of the tallest glyphs at the
            // top edge of the bitmap.
            new Canvas(textBitmap).drawText(str, 0.0f, height, paint);
            textDrawable = new BitmapDrawable(getResources(), textBitmap);
            PhotoShort ps = new PhotoShort(this);
            ps.image.setImageDrawable(textDrawable);
            canvasLayout.addView(ps);
            // Ids come from nextViewId, a counter kept apart from the one AddImage uses.
            ps.setId(nextViewId++);
            ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableall();
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Opens the color picker seeded with textColor; OK updates both the input's color and
     * textColor, while Cancel leaves both unchanged.
     */
    protected void openColorPicker() {
        new AmbilWarnaDialog(this, this.textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int i) {
                textInput.setTextColor(i);
                textColor = i;
            }

            @Override
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
            }
        }).show();
    }


    // Values above 100 lighten the image with white, values below 100 darken it with black.
    public static PorterDuffColorFilter brightnessFilter(int value) {
        PorterDuffColorFilter porterDuffColorFilter;
        // Worked values: 100 gives alpha 0 and so no change, 125 gives (25*255)/100 = 63 of white,
        // and 40 gives (60*255)/100 = 153 of black; integer division truncates each result.
        if (value >= 100) {
            int alpha = ((value - 100) * 255) / 100;
            // SRC_OVER lays the white over the whole picture, so transparent areas are whitened as
            // well.
            porterDuffColorFilter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int alpha = ((100 - value) * 255) / 100;
            // SRC_ATOP keeps the picture's own alpha, so the black only darkens pixels that are
            // already visible.
            porterDuffColorFilter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
        return porterDuffColorFilter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the result menu, which holds the download item handled below.
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        // Download hides the panels and clears overlay selection, then swaps the item for a
        // spinner; a Runnable posted on that spinner restores the plain item after 500 ms and
        // starts the save task.
        if (id == R.id.menu_download) {
            loadAds();
            disableall();
            seekbarPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            item.setActionView(new ProgressBar(this));
            item.getActionView()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.setActionView(null);
                            new AsyncTaskNextActivity().execute();
                        }
                    }, 500);
            handled = true;
        } else if (id == android.R.id.home) {
            // Home goes back and then also lets the base class handle the item.
            onBackPressed();
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds captureView's drawing cache and makes a bitmap from it, keeping that bitmap in
     * capturedBitmap as well; the drawing cache stays enabled after the call.
     */
    public Bitmap CaptureImage() {
        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache();
        this.capturedBitmap = Bitmap.createBitmap(captureView.getDrawingCache(true));
        return this.capturedBitmap;
    }

    public boolean saveImageToExternalStorage(Bitmap bitmap) {
        // Timestamp for the file name in yyyyMMdd_HHmmss form, so names sort by creation time down
        // to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + APP_PATH_SD_CARD;
        boolean saved;
        try {
            File directory = new File(path);
            // Creates the folder tree on first use; the result of mkdirs is not checked, so a
            // failure shows up as an exception from createNewFile or the stream.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // savedFile is written at most once per activity instance. Saves after a successful
            // one skip the write and only rebroadcast the file that already exists, so edits made
            // after it do not reach disk.
            if (savedFile == null) {
                savedFile = new File(path, "IMG_" + timeStamp + ".png");
                savedFile.createNewFile();
                try (OutputStream stream = new FileOutputStream(savedFile)) {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                }
            }
            galleryAddPic();
            saved = true;
        } catch (Exception e) {
            Log.e("saveToExternalStorage()", e.getMessage());
            savedFile = null;
            saved = false;
        }
        return saved;
    }

    /**
     * Asks the media scanner to index the saved file and records its Uri, which onSaveFinished
     * uses to move on.
     */
    private void galleryAddPic() {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        savedUri = Uri.fromFile(savedFile);
        intent.setData(savedUri);
        sendBroadcast(intent);
    }

    /**
     * Shows a full-screen, cancelable grid of the drawables named in stickerNames, three per row;
     * tapping one adds it to the overlay and closes the dialog.
     */
    public void showStickerPicker(final List<String> stickerNames, String title) {
        final Dialog stickerDialog = new Dialog(this);
        stickerDialog.setContentView(R.layout.sticker_listview);
        stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));
        // MATCH_PARENT both ways makes the sticker picker fill the screen.
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCancelable(true);
        // The recycler, layout manager and adapter fields are replaced on each opening.
        stickerRecycler = (RecyclerView) stickerDialog.findViewById(R.id.rvSample);
        stickerLayoutManager = new GridLayoutManager(this, 3);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerRecycler.setHasFixedSize(true);
        stickerAdapter = new StickerAdapter(this, stickerNames);
        stickerRecycler.setAdapter(stickerAdapter);
        TextView titleView = (TextView) stickerDialog.findViewById(R.id.tv_sticker_title);
        ImageView backButton = (ImageView) stickerDialog.findViewById(R.id.iv_back);
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        stickerRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, stickerRecycler, new ClickListener() {
            @Override
            public void onClick(View view, int i) {
                disableall();
                if (canvasLayout.getVisibility() == View.GONE) {
                    canvasLayout.setVisibility(View.VISIBLE);
                }
                // Looks up the drawable by the tapped entry's name and decodes it before handing
                // it to AddImage.
                int identifier = view.getResources()
                        .getIdentifier(stickerNames.get(i), "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), identifier);
                AddImage(bitmap);
                stickerDialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        }));
        stickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true consumes every key, so only back
                // dismisses this dialog; other keys do nothing.
                if (i == KeyEvent.KEYCODE_BACK) {
                    stickerDialog.dismiss();
                }
                return true;
            }
        });
        stickerDialog.show();
    }

    /**
     * Wraps the bitmap in a new PhotoShort on canvasLayout, numbered by stickerCount; exceptions
     * are swallowed by the empty catch.
     */
    private void AddImage(Bitmap bitmap) {
        try {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            PhotoShort ps = new PhotoShort(this);
            ps.image.setImageDrawable(drawable);
            canvasLayout.addView(ps);
            stickerCount++;
            // The counter is incremented before use, so the first sticker gets id 1.
            ps.setId(stickerCount);
            ps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableall();
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Visits each child of canvasLayout and calls disableAll on every PhotoShort; other children
     * are skipped, and an empty layout returns at once.
     */
    public void disableall() {
        int i = 0;
        while (true) {
            if (i >= canvasLayout.getChildCount()) {
                return;
            }
            if (canvasLayout.getChildAt(i) instanceof PhotoShort) {
                ((PhotoShort) canvasLayout.getChildAt(i)).disableAll();
            }
            i++;
        }
    }

    /**
     * Turns touch events on a RecyclerView into onClick for single taps and onLongClick for long
     * presses, passing the child under the finger and its adapter position.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clicklistener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            clicklistener = clickListener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent returns true on the up
            // event that completes a tap; that result is what fires onClick in
            // onInterceptTouchEvent.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press reports the child under the press point; presses outside any
                    // child are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Every event is fed to the detector, but onClick fires only when it reports a tap and
            // a child lies under the finger.
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(motionEvent)) {
                clicklistener.onClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Returning false never takes over the gesture, so the list still scrolls and its
            // items still receive their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

    /**
     * Saves the composed picture and then opens final_activity; the capture and the file write run
     * in onPreExecute on the main thread, while doInBackground returns null.
     */
    public class AsyncTaskNextActivity extends AsyncTask<String, Void, String> {
        boolean saved;

        /**
         * Does no work and returns null; that null reaches onSaveFinished, which does not read it.
         */
        protected String runInBackground(String... params) {
            return null;
        }

        @Override
        protected String doInBackground(String[] objects) {
            return runInBackground(objects);
        }

        @Override
        protected void onPostExecute(String o) {
            onSaveFinished(o);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is stored in the activity's dialog field, which onSaveFinished
            // dismisses.
            dialog = new ProgressDialog(Natija.this);
            dialog.setMessage("Please wait.....");
            dialog.show();
            // Capture and save run here, before doInBackground, and the result is kept in saved
            // for onSaveFinished.
            saved = saveImageToExternalStorage(CaptureImage());
        }

        protected void onSaveFinished(String s) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (saved) {
                Toast.makeText(getApplicationContext(), "Image saved Successfully", Toast.LENGTH_SHORT)
                        .show();
            }
            // savedUri is set only by galleryAddPic after a write or a reused file, so when the
            // first save fails it is still null and the error toast is shown instead.
            if (savedUri != null) {
                final_activity.startWithUri(Natija.this, Natija.this.savedUri);
                // Finishing ends this instance, so a later session starts again with no saved
                // file.
                Natija.this.finish();
                return;
            }
            Toast.makeText(Natija.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
