/*
 * Runs the main photo-editing screen. The user picks an image, which is copied into a temp file
 * and sent to CropImage for a square crop, then edited with a filter, texture, layer style, brush
 * strokes, brightness and per-channel colour gains. Texture, filter, layer style and brush arrays
 * live both in fields and in the CoolComp `cc`; CoolCreator renders those, and colorMixer then
 * applies the brightness and channel fields. Results of started activities are routed by request
 * code in onActivityResult, and onResume decodes pathPhoto again and redraws. Slow rendering runs
 * in AsyncTasks that show loadingView, and one horizontal strip is reused in turn for filters,
 * layer styles and textures, each time with a new adapter and click listener.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bradano.coolphotoinstant.crop.CropImage;
import com.bradano.coolphotoinstant.loader.SimpleArcLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Side of the cropped square in pixels. It is passed both as the aspect pair (500:500, so 1:1)
     * and as the 500×500 output size.
     */
    public static final int SIZE_ART = 500;

    /**
     * Request codes that onActivityResult uses to tell which started activity returned. They must
     * stay distinct, or results would go to the wrong branch.
     */
    private static final int req_select_picture = 1;
    private static final int req_cam            = 2;
    private static final int req_crop           = 3;
    private static final int req_brush          = 4;

    /**
     * Bundle keys shared by onSaveInstanceState and the restore block in onCreate. A key changed
     * in only one of them loses that value after the activity is recreated.
     */
    private static final String id_pathPhoto         = "pathPhoto";
    private static final String id_uriPhoto          = "uri photo";
    private static final String id_texture	         = "texture";
    private static final String id_effectPhoto       = "effect photo";
    private static final String id_brightness        = "brightness";
    private static final String id_red               = "red";
    private static final String id_green             = "green";
    private static final String id_blue              = "blue";
    private static final String id_layerStyle        = "layer style";
    private static final String id_arrayBrushX       = "arraybrush X";
    private static final String id_arrayBrushY       = "arraybrush Y";
    private static final String id_arrayBrush        = "array brush";
    private static final String id_arrayLayerStyle   = "array layer style";

    private ImageButton photobtn, effectbtn, texturebtn, savebtn, brushbtn, sharebtn;
    private TextView photoTV, effectTV, textureTV, saveTV, brushTV, shareTV;
    private ImageView iv;
    private HorizontalListView listView;
    private SimpleArcLoader loadingView;

    /**
     * fileTemp receives the picked image's bytes and becomes pathPhoto for cropping and decoding.
     * fileBrushTemp receives the rendered base image handed to BrushActivity.
     */
    private File fileTemp, fileBrushTemp;
    private String pathPhoto;
    private Uri uriPhoto;
    /**
     * Decoded from pathPhoto in onResume. A null value means no photo is loaded, and the effect,
     * texture, brush, save and share handlers each check it before doing anything.
     */
    private Bitmap photo;
    /**
     * Rendering reads texture, effect, layer style and brush arrays from cc, so every change to
     * one of those fields is copied into cc as well. Brightness and the colour gains are never
     * copied; they go straight to colorMixer.
     */
    private CoolComp cc;

    private String texture;
    /**
     * These defaults match resetSetting and the colour mixer's reset button. colorMixer gets each
     * value divided by 100, so brightness 100 becomes 1.0f and a channel of 300 becomes 3.0f.
     */
    private String effectPhoto      = PhotoEffect.NORMAL;
    private int brightness          = 100;
    private int red = 300, green = 300, blue = 300;
    private String layerStyle       = CoolCreator.LAYER_NORMAL;
    private float[] arrayBrushX;
    private float[] arrayBrushY;
    private String[] arrayBrush;
    private String[] arrayLayerStyle;
    /**
     * Loaded at startup and loaded again after every close. It is shown only when the success
     * dialog after a save is cancelled and an ad has finished loading.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView mAdView = findViewById(R.id.admainView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Requests a new ad as soon as one is closed, so a later save can show another once
        // loading finishes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load. Until it completes, isLoaded returns false and the save flow shows no ad.
        requestNewInterstitial();

        photobtn    = findViewById(R.id.photoBtn);
        effectbtn   = findViewById(R.id.effectBtn);
        texturebtn  = findViewById(R.id.textureBtn);
        savebtn     = findViewById(R.id.saveBtn);
        brushbtn    = findViewById(R.id.brushBtn);
        sharebtn    = findViewById(R.id.shareBtn);

        photoTV   = findViewById(R.id.textPhoto);
        effectTV  = findViewById(R.id.textEffect);
        brushTV   = findViewById(R.id.textBrush);
        textureTV = findViewById(R.id.textTexture);
        saveTV    = findViewById(R.id.textPhone);
        shareTV   = findViewById(R.id.textShare);

        iv             = findViewById(R.id.mainImageView);
        listView       = findViewById(R.id.horizontalLV);
        // The strip stays hidden until a filter, layer-style or texture list fills it.
        listView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loaderView);
        // The loader is made visible only while a background task runs.
        loadingView.setVisibility(View.INVISIBLE);

        // cc is created before the restore block so the restored values can be copied into it.
        cc = new CoolComp();

        // After recreation, every saved field is read back. Only the cc-backed ones are then
        // pushed into cc. The Bitmap itself is not stored; onResume decodes it again from
        // pathPhoto. The channel values fall back to the current defaults if their keys are
        // missing.
        if(savedInstanceState != null){
            pathPhoto       = savedInstanceState.getString(id_pathPhoto);
            uriPhoto        = savedInstanceState.getParcelable(id_uriPhoto);
            texture 	    = savedInstanceState.getString(id_texture);
            effectPhoto     = savedInstanceState.getString(id_effectPhoto);
            brightness      = savedInstanceState.getInt(id_brightness);
            red             = savedInstanceState.getInt(id_red, red);
            green           = savedInstanceState.getInt(id_green, green);
            blue            = savedInstanceState.getInt(id_blue, blue);
            layerStyle      = savedInstanceState.getString(id_layerStyle);
            arrayBrushX     = savedInstanceState.getFloatArray(id_arrayBrushX);
            arrayBrushY     = savedInstanceState.getFloatArray(id_arrayBrushY);
            arrayBrush      = savedInstanceState.getStringArray(id_arrayBrush);
            arrayLayerStyle = savedInstanceState.getStringArray(id_arrayLayerStyle);

            cc.texture 	        = texture;
            cc.effectPhoto      = effectPhoto;
            cc.layerStyle       = layerStyle;
            cc.arrayBrushX      = arrayBrushX;
            cc.arrayBrushY      = arrayBrushY;
            cc.arrayBrush       = arrayBrush;
            cc.arrayLayerStyle  = arrayLayerStyle;
        }

        // Uses external storage when it is mounted and the app's private files directory
        // otherwise, with the same file names in both places.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            fileTemp = new File(Environment.getExternalStorageDirectory(), "tmp_examplestudio.jpg");
            fileBrushTemp = new File(Environment.getExternalStorageDirectory(), "tmp_brush_examplestudio.jpg");
        }
        else{
            fileTemp = new File(getFilesDir(), "tmp_examplestudio.jpg");
            fileBrushTemp = new File(getFilesDir(), "tmp_brush_examplestudio.jpg");
        }

        // Each tool reacts to both its icon and its text label.
        photobtn.setOnClickListener(clickPhoto);
        photoTV.setOnClickListener(clickPhoto);
        effectbtn.setOnClickListener(clickEffect);
        effectTV.setOnClickListener(clickEffect);
        texturebtn.setOnClickListener(clickTexture);
        textureTV.setOnClickListener(clickTexture);
        brushbtn.setOnClickListener(clickBrush);
        brushTV.setOnClickListener(clickBrush);
        savebtn.setOnClickListener(clickSave);
        saveTV.setOnClickListener(clickSave);

        sharebtn.setOnClickListener(clickShare);
        shareTV.setOnClickListener(clickShare);
    }

    /**
     * Builds a fresh request each time. It is called at startup and after each interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        state.putString(id_pathPhoto, pathPhoto);
        state.putParcelable(id_uriPhoto, uriPhoto);
        state.putString(id_texture, texture);
        state.putString(id_effectPhoto, effectPhoto);
        state.putInt(id_brightness, brightness);
        state.putInt(id_red, red);
        state.putInt(id_green, green);
        state.putInt(id_blue, blue);
        state.putString(id_layerStyle, layerStyle);
        state.putFloatArray(id_arrayBrushX, arrayBrushX);
        state.putFloatArray(id_arrayBrushY, arrayBrushY);
        state.putStringArray(id_arrayBrush, arrayBrush);
        state.putStringArray(id_arrayLayerStyle, arrayLayerStyle);
    }

    @Override
    protected void onResume(){
        super.onResume();
        photo = BitmapFactory.decodeFile(pathPhoto);
        updateIV();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current photo and settings are left
        // unchanged.
        if (resultCode == RESULT_OK) {
            if(requestCode == req_select_picture){

                // The returned content Uri need not be a file path. Its bytes are copied into
                // fileTemp so the cropper and BitmapFactory can read them by path.
                uriPhoto = data.getData();

                try {

                    InputStream in  = getContentResolver().openInputStream(uriPhoto);
                    OutputStream out = new FileOutputStream(fileTemp);

                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    // Only the first len bytes of each chunk are written.
                    byte[] buf = new byte[1024];
                    int len;
                    while((len = in.read(buf)) != -1){
                        out.write(buf, 0, len);
                    }

                    out.close();
                    in.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // A newly picked photo discards all earlier edits before the crop screen opens on
                // it.
                pathPhoto = fileTemp.getPath();
                resetSetting();
                cropPhoto();
            }
            else if(requestCode == req_cam){
                // Clears uriPhoto, resets the settings and crops whatever pathPhoto currently
                // names.
                uriPhoto = null;
                resetSetting();
                cropPhoto();
            }
            else if(requestCode == req_crop){

            }
            else if(requestCode == req_brush){
                // Replaces the stroke data with what the brush screen returns, in both the fields
                // and cc. Bundle.getFloatArray and getStringArray return null for an absent key,
                // which clears that array.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    arrayBrushX     = extras.getFloatArray(BrushActivity.id_arrayX);
                    arrayBrushY     = extras.getFloatArray(BrushActivity.id_arrayY);
                    arrayBrush      = extras.getStringArray(BrushActivity.id_arrayBrush);
                    arrayLayerStyle = extras.getStringArray(BrushActivity.id_layerStyle);

                    cc.arrayBrushX     = arrayBrushX;
                    cc.arrayBrushY     = arrayBrushY;
                    cc.arrayBrush      = arrayBrush;
                    cc.arrayLayerStyle = arrayLayerStyle;

                    updateIV();
                }
            }
        }
    }

    /**
     * Restores the default effect, texture and adjustments, drops brush strokes and replaces cc with
     * a fresh CoolComp whenever a new photo comes in.
     */
    private void resetSetting(){
        texture     = null;
        effectPhoto = PhotoEffect.NORMAL;
        brightness  = 100;
        red         = 300;
        green       = 300;
        blue        = 300;
        layerStyle  = CoolCreator.LAYER_NORMAL;
        arrayBrushX = null;
        arrayBrushY = null;
        arrayBrush  = null;
        arrayLayerStyle = null;
        // A new CoolComp replaces the old one instead of having its fields cleared, so no texture,
        // effect or stroke setting carries over to the next photo.
        cc = new CoolComp();
    }

    /**
     * Asks CropImage for a square crop of the file at pathPhoto: 500:500 is a 1:1 aspect, the
     * output is 500×500 pixels, and smaller images may be scaled up. Its result comes back as
     * req_crop.
     */
    private void cropPhoto(){
        Intent intent = new Intent(MainActivity.this, CropImage.class);
        intent.putExtra("image-path", pathPhoto);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", SIZE_ART);
        intent.putExtra("aspectY", SIZE_ART);
        intent.putExtra("outputX", SIZE_ART);
        intent.putExtra("outputY", SIZE_ART);
        startActivityForResult(intent, req_crop);
    }

    private OnClickListener clickPhoto = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a chooser for any app that returns image content. The chosen item arrives in
            // onActivityResult under req_select_picture.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), req_select_picture);
        }
    };

    private OnClickListener clickEffect = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the strip first so a list from an earlier tool does not stay on screen.
            listView.setVisibility(View.GONE);

            if(photo == null){
                String message = getResources().getString(R.string.warning_photo);
                HelperUI.setWarningMessage(message, MainActivity.this);
            }
            else{
                // The list order decides the dialog positions: 0 is filter, 1 is brightness and 2
                // is colour mixer. Inserting or reordering an item shifts the switch cases below.
                final ArrayList<CustomOption> list = new ArrayList<CustomOption>();

                CustomOption data = new CustomOption();
                data.title = getResources().getString(R.string.photo_filter);
                data.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.effect_photo);
                list.add(data);

                data = new CustomOption();
                data.title = getResources().getString(R.string.brightness);
                data.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.brightness);
                list.add(data);

                data = new CustomOption();
                data.title = getResources().getString(R.string.color_mixer);
                data.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.color_mixer);
                list.add(data);

                CustomOptionAdapter customOptionAdapter = new CustomOptionAdapter(getApplicationContext(), list);
                AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
                build.setTitle(R.string.effect);
                build.setAdapter(customOptionAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // Position 0 has no case of its own and reaches the default branch, which
                        // starts the filter task.
                        switch(position){
                            case 1:
                                setBrightnessDialog();
                                break;
                            case 2:
                                setColorMixDialog();
                                break;
                            default:
                                new taskFilterEffect().execute();
                                break;
                        }
                    }
                });
                AlertDialog alert = build.create();
                alert.show();
            }
        }
    };

    private OnClickListener clickTexture = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listView.setVisibility(View.GONE);

            if(photo == null){
                String message = getResources().getString(R.string.warning_photo);
                HelperUI.setWarningMessage(message, MainActivity.this);
            }
            else{
                // Position 0 is texture selection and position 1 is layer style, matching the
                // switch below.
                ArrayList<CustomOption> list = new ArrayList<CustomOption>();

                CustomOption data = new CustomOption();
                data.title = getResources().getString(R.string.select_texture);
                data.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.select_texture);
                list.add(data);

                data = new CustomOption();
                data.title = getResources().getString(R.string.layer_style);
                data.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.layer_style);
                list.add(data);

                CustomOptionAdapter customOptionAdapter = new CustomOptionAdapter(getApplicationContext(), list);
                AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
                build.setTitle(R.string.texture);
                build.setAdapter(customOptionAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        switch(position){
                            case 1:
                                // Layer style is offered only after a texture has been chosen.
                                // With texture null, a warning is shown instead.
                                if(texture == null){
                                    String message = getResources().getString(R.string.texture_not_selected);
                                    HelperUI.setWarningMessage(message, MainActivity.this);
                                }
                                else{
                                    new taskLayerStyle().execute();
                                }
                                break;
                            default:
                                // Position 0 and any other position not handled above open the
                                // texture category grid.
                                setTextureCategory();
                                break;
                        }
                    }
                });
                AlertDialog alert = build.create();
                alert.show();

            }
        }
    };

    private OnClickListener clickBrush = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listView.setVisibility(View.GONE);
            if(photo == null){
                String message = getResources().getString(R.string.warning_photo);
                HelperUI.setWarningMessage(message, MainActivity.this);
            }
            else{
                // The brush screen is reached through a task that renders the base image first.
                new taskBrushClick().execute();
            }
        }
    };

    private OnClickListener clickSave = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listView.setVisibility(View.GONE);
            if(photo == null){
                String message = getResources().getString(R.string.warning_photo);
                HelperUI.setWarningMessage(message, MainActivity.this);
            }
            else if(!HelperUI.getSDCardWarning(MainActivity.this)){
                final Dialog save_dialog = new Dialog(MainActivity.this);
                save_dialog.setTitle("SDCARD/examplestudio cool photo");
                save_dialog.setContentView(R.layout.text_input_dialog);

                final EditText et = save_dialog.findViewById(R.id.textET);
                Button saveBtn = save_dialog.findViewById(R.id.applyBtn);
                saveBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is trimmed and must not be empty. ".jpg" is appended, so
                        // "beach" becomes beach.jpg in the app folder. FileOutputStream overwrites
                        // an existing file of that name.
                        final String file_name = et.getText().toString().trim();
                        if(file_name.length() == 0){
                            String message = getResources().getString(R.string.warning_filename);
                            HelperUI.setWarningMessage(message, MainActivity.this);
                        }
                        else{
                            // This local task captures file_name and save_dialog. berhasil is set
                            // in doInBackground and read in onPostExecute, which AsyncTask runs on
                            // the UI thread only after the background work ends.
                            class taskSave extends AsyncTask<Void, Void, Void>{
                                private boolean berhasil = false;

                                @Override
                                protected void onPreExecute(){
                                    super.onPreExecute();
                                    // Closes the name dialog before the loader appears.
                                    save_dialog.dismiss();
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // Waits 300 ms before rendering. If the thread is
                                        // interrupted, everything after the sleep is skipped and
                                        // berhasil stays false.
                                        Thread.sleep(300);

                                        // Renders the whole edit: the cc layers first, then
                                        // brightness and channel gains.
                                        Bitmap bitmap = getCoolUpdateBitmap();

                                        // The app folder under external storage is created here if
                                        // it does not exist yet.
                                        File appFolder = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo");

                                        if(!appFolder.exists()){
                                            appFolder.mkdir();
                                        }else if(!appFolder.isDirectory()){
                                            appFolder.mkdir();
                                        }

                                        File photoFile = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/" + file_name + ".jpg");

                                        // On success saveImage has already recycled the bitmap, so
                                        // it must not be used after this call.
                                        berhasil = saveImage(bitmap, photoFile);
                                        if(berhasil){
                                            // Broadcasts a media-scanner request for the new file
                                            // so gallery apps can list it.
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent.setData(Uri.fromFile(photoFile));
                                            sendBroadcast(intent);
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }
                                @Override
                                protected void onPostExecute(Void result){
                                    super.onPostExecute(result);
                                    loadingView.setVisibility(View.GONE);
                                    if(berhasil){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(R.string.success);
                                        builder.setMessage(getResources().getString(R.string.creation_success));
                                        builder.setCancelable(true);
                                        builder.setIcon(R.drawable.bradano_small);
                                        // The OK button cancels the dialog, so both OK and Back
                                        // end in the cancel listener below.
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        builder.setOnCancelListener(new OnCancelListener(){

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // The interstitial is shown only if one has finished
                                                // loading. Otherwise nothing happens.
                                                if(mInterstitialAd.isLoaded()){
                                                    mInterstitialAd.show();
                                                }
                                            }

                                        });

                                        builder.create().show();

                                    }else{
                                        // This covers both an interrupted sleep and a failed
                                        // write, since berhasil stays false in both cases.
                                        String message = getResources().getString(R.string.creation_failed);
                                        HelperUI.setWarningMessage(message, MainActivity.this);
                                    }
                                }
                            }
                            new taskSave().execute();
                        }
                    }
                });

                save_dialog.show();
            }
        }
    };

    private OnClickListener clickShare = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listView.setVisibility(View.GONE);
            if(photo == null){
                String message = getResources().getString(R.string.warning_photo);
                HelperUI.setWarningMessage(message, MainActivity.this);
            }
            else if(!HelperUI.getSDCardWarning(MainActivity.this)){
                // Saves a copy under a name built from the current milliseconds, so a value of
                // 123456789 gives 123456789.jpg. Each share adds a new file to the folder.
                class taskShare extends AsyncTask<Void, Void, Void>{
                    private File f_share;
                    private boolean berhasil = false;

                    @Override
                    protected void onPreExecute(){
                        super.onPreExecute();
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(300);

                            File appFolder = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo");

                            if(!appFolder.exists()){
                                appFolder.mkdir();
                            }else if(!appFolder.isDirectory()){
                                appFolder.mkdir();
                            }

                            String timestamp = Long.toString(System.currentTimeMillis());

                            String filename = timestamp + ".jpg";
                            f_share = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/" + filename);

                            Bitmap bitmap = getCoolUpdateBitmap();
                            // Rendering and saving run off the UI thread. f_share is read in
                            // onPostExecute only when berhasil is true.
                            berhasil = saveImage(bitmap, f_share);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result){
                        super.onPostExecute(result);
                        loadingView.setVisibility(View.GONE);
                        if(berhasil){
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f_share));

                            String title = getResources().getString(R.string.share);
                            startActivity(Intent.createChooser(share, title));

                        }
                    }
                }
                new taskShare().execute();
            }
        }
    };

    /**
     * Renders the current cc once, shrinks it to a 270×270 preview and redraws that preview on
     * every slider change, using the slider as brightness and the committed channel values. Only
     * OK writes the new value; closing the dialog any other way keeps the old brightness. For
     * example, progress 150 previews at 1.5f.
     */
    private void setBrightnessDialog(){
        final Dialog brightness_dialog = new Dialog(MainActivity.this);
        // mBitmap is recycled at the end of this method, once the resized preview has been made.
        Bitmap mBitmap = CoolCreator.getCoolPhoto(photo, cc, MainActivity.this);
        final Bitmap bm_resize = BitmapEncoder.getResizedBitmap(mBitmap, 270, 270);

        brightness_dialog.setContentView(R.layout.seekbar_dialog);
        brightness_dialog.setTitle(R.string.brightness);

        final ImageView brighnessIV = brightness_dialog.findViewById(R.id.sbImageView);
        final SeekBar brightnessSB  = brightness_dialog.findViewById(R.id.sbSeekbar);
        Button okBtn                = brightness_dialog.findViewById(R.id.sbBtn);
        brighnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, brightness/100.0f, red/100.0f, green/100.0f, blue/100.0f));

        brightnessSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean arg2) {
                // Only brightness follows the slider here. The channel gains stay at the committed
                // red, green and blue.
                brighnessIV.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, progress/100.0f, red/100.0f, green/100.0f, blue/100.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar paramSeekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar paramSeekBar) {}

        });

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the slider value and redraws the main image with it.
                brightness = brightnessSB.getProgress();
                updateIV();
                brightness_dialog.dismiss();
            }
        });

        // The maximum is set before the progress because SeekBar's default maximum is 100, and a
        // stored brightness such as 150 would otherwise be clamped. A value of 200 gives 2.0f.
        brightnessSB.setMax(200);
        brightnessSB.setProgress(brightness);
        brightness_dialog.show();

        // The full-size render is only the source of the preview, so it is recycled after the
        // dialog is shown.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    /**
     * A mutable holder, because the anonymous slider listeners can only capture effectively final
     * locals but must update the uncommitted values. Its defaults match the activity's defaults.
     */
    class ColorTemp{
        public int br = 100;
        public int r  = 300;
        public int g  = 300;
        public int b  = 300;
    }

    /**
     * Like the brightness dialog, but with four sliders and a 250×250 preview. ct holds the
     * uncommitted values so each slider's preview includes the others' current positions. Nothing
     * reaches the fields unless OK is pressed.
     */
    private void setColorMixDialog(){
        final Dialog colormix_dialog = new Dialog(this);
        Bitmap mBitmap = CoolCreator.getCoolPhoto(photo, cc, MainActivity.this);
        final Bitmap bm_resize  = BitmapEncoder.getResizedBitmap(mBitmap, 250, 250);

        colormix_dialog.setTitle(R.string.color_mixer);
        colormix_dialog.setContentView(R.layout.color_mixer);

        final ImageView cm_iv = colormix_dialog.findViewById(R.id.cmImageView);
        final SeekBar brightness_sb = colormix_dialog.findViewById(R.id.brightnessSeekBar);
        final SeekBar red_sb   = colormix_dialog.findViewById(R.id.redSeekBar);
        final SeekBar green_sb = colormix_dialog.findViewById(R.id.greenSeekBar);
        final SeekBar blue_sb  = colormix_dialog.findViewById(R.id.blueSeekBar);

        final ColorTemp ct = new ColorTemp();
        ct.br   = brightness;
        ct.r    = red;
        ct.g    = green;
        ct.b    = blue;

        brightness_sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar sb, int progressValue, boolean arg2) {
                // Each listener stores its own slider value in ct and redraws the preview from all
                // four ct values.
                ct.br = progressValue;
                cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar sb) {}
            @Override
            public void onStopTrackingTouch(SeekBar sb) {}

        });

        red_sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar sb, int progressValue, boolean arg2) {
                ct.r = progressValue;
                cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar sb) {}
            @Override
            public void onStopTrackingTouch(SeekBar sb) {}

        });

        green_sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar sb, int progressValue, boolean arg2) {
                ct.g = progressValue;
                cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar sb) {}
            @Override
            public void onStopTrackingTouch(SeekBar sb) {}

        });

        blue_sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar sb, int progressValue, boolean arg2) {
                ct.b = progressValue;
                cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, ct.br/100.0f, ct.r/100.0f, ct.g/100.0f, ct.b/100.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar sb) {}
            @Override
            public void onStopTrackingTouch(SeekBar sb) {}

        });

        Button resetCMBtn = colormix_dialog.findViewById(R.id.resetCMBtn);
        Button okCMBtn    = colormix_dialog.findViewById(R.id.okCMBtn);

        // Reset moves the sliders back to the defaults and also sets ct directly. It commits
        // nothing; OK is still needed.
        resetCMBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brightness_sb.setProgress(100);
                red_sb.setProgress(300);
                green_sb.setProgress(300);
                blue_sb.setProgress(300);
                ct.br = 100;
                ct.r  = 300;
                ct.g  = 300;
                ct.b  = 300;
            }
        });

        okCMBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reads the sliders, not ct, and writes them to the fields before redrawing the
                // main image.
                brightness  = brightness_sb.getProgress();
                red         = red_sb.getProgress();
                green       = green_sb.getProgress();
                blue        = blue_sb.getProgress();
                updateIV();
                colormix_dialog.dismiss();
            }
        });

        // Maxima are set before progress so stored values above 100 are not clamped. Channels
        // range from 0 to 600 (0.0f to 6.0f), with the default 300 at the midpoint, and brightness
        // ranges from 0 to 200.
        brightness_sb.setMax(200);
        red_sb.setMax(600);
        green_sb.setMax(600);
        blue_sb.setMax(600);
        brightness_sb.setProgress(brightness);
        red_sb.setProgress(red);
        green_sb.setProgress(green);
        blue_sb.setProgress(blue);
        // Draws the first preview from the committed values before any slider is touched.
        cm_iv.setImageBitmap(BitmapEncoder.colorMixer(bm_resize, brightness/100.0f, red/100.0f, green/100.0f, blue/100.0f));

        colormix_dialog.show();
        // The full render is recycled once the preview has been made from it.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    /**
     * Builds the filter thumbnails in the background, then shows them in the strip. A tap stores
     * the item's text as the effect name in both effectPhoto and cc. A tap on the effect already
     * in use, compared ignoring case, causes no redraw.
     */
    class taskFilterEffect extends AsyncTask<Void, Void, Void> {
        private BaseAdapter filter_adapter;
        boolean selesai = false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // After a 300 ms wait the adapter is built. selesai becomes true only if the sleep
                // was not interrupted, and onPostExecute updates the strip only in that case.
                Thread.sleep(300);
                filter_adapter = createFilterAdapter();
                selesai = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            if(selesai){
                loadingView.setVisibility(View.GONE);
                listView.setAdapter(filter_adapter);
                listView.setVisibility(View.VISIBLE);
                listView.setOnItemClickListener(new OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                        // The adapter's items are GridItem objects, so the cast matches what
                        // createFilterAdapter puts in the list.
                        GridItem item = (GridItem) filter_adapter.getItem(position);
                        if(!item.text.equalsIgnoreCase(effectPhoto)){
                            effectPhoto = item.text;
                            cc.effectPhoto = effectPhoto;
                            updateIV();
                        }
                    }
                });
            }
        }
    }

    /**
     * Renders the photo with the current edits but without brush strokes into fileBrushTemp, then
     * opens BrushActivity on that file. The existing strokes and colour settings go along as
     * extras, so the brush screen receives the strokes separately from the base image.
     */
    class taskBrushClick extends AsyncTask<Void, Void, Void> {
        private boolean selesai = false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(200);

                // The stroke arrays are nulled on tmp_cc, not on cc, so the main preview keeps its
                // strokes while this render leaves them out.
                CoolComp tmp_cc = cc.cloneThis();
                tmp_cc.arrayBrushX = null;
                tmp_cc.arrayBrushY = null;
                tmp_cc.arrayBrush = null;
                tmp_cc.arrayLayerStyle = null;

                Bitmap bitmap = CoolCreator.getCoolPhoto(photo, tmp_cc, MainActivity.this);
                // saveImage writes the render as JPEG and recycles it on success. selesai then
                // tells onPostExecute whether the file can be opened.
                selesai = saveImage(bitmap, fileBrushTemp);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            loadingView.setVisibility(View.GONE);

            // If rendering or writing failed, the loader is hidden and the brush screen is not
            // opened.
            if(selesai){
                Uri uri = Uri.fromFile(fileBrushTemp);
                Intent intent = new Intent(MainActivity.this, BrushActivity.class);
                intent.setData(uri);
                // These extra keys are the ones BrushActivity reads, and the ones read back under
                // req_brush in onActivityResult.
                intent.putExtra(BrushActivity.id_arrayX, arrayBrushX);
                intent.putExtra(BrushActivity.id_arrayY, arrayBrushY);
                intent.putExtra(BrushActivity.id_arrayBrush, arrayBrush);
                intent.putExtra(BrushActivity.id_layerStyle, arrayLayerStyle);
                intent.putExtra(BrushActivity.id_brightness, brightness);
                intent.putExtra(BrushActivity.id_red, red);
                intent.putExtra(BrushActivity.id_green, green);
                intent.putExtra(BrushActivity.id_blue, blue);
                startActivityForResult(intent, req_brush);
            }
        }
    }

    /**
     * Builds the filter list from a 150×150 copy of the photo and the current brightness. The
     * adapter inflates a new item view on every getView call, and getItemId is 0 for every row, so
     * item identity comes only from the position.
     */
    private BaseAdapter createFilterAdapter(){
        Bitmap mBitmap = BitmapEncoder.getResizedBitmap(photo, 150, 150);
        final ArrayList<GridItem> list_item = PhotoEffect.getListEffectItem(mBitmap, brightness);
        BaseAdapter b_adapter = new BaseAdapter(){
            @Override
            public int getCount() {
                return list_item.size();
            }
            @Override
            public Object getItem(int position) {
                return list_item.get(position);
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater grid_inflater = LayoutInflater.from(parent.getContext());
                View gridView = grid_inflater.inflate(R.layout.viewitem, null);
                ImageView picIV = gridView.findViewById(R.id.itemImageView);
                // Each row shows the thumbnail bitmap stored in its GridItem.
                picIV.setImageBitmap(list_item.get(position).gbr);

                return gridView;
            }
        };

        // The shrunken source is recycled once getListEffectItem has returned.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }

        return b_adapter;
    }

    /**
     * Same flow as the filter task, but for layer styles. The list is built by CoolCreator with
     * the current cc, and a tap changes layerStyle only when the chosen one differs from the
     * current one, ignoring case.
     */
    class taskLayerStyle extends AsyncTask<Void, Void, Void> {
        private BaseAdapter layerstyle_adapter;
        boolean selesai = false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
                layerstyle_adapter = createLayerStyleAdapter();
                selesai = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            if(selesai){
                loadingView.setVisibility(View.GONE);
                listView.setAdapter(layerstyle_adapter);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                        GridItem item = (GridItem) layerstyle_adapter.getItem(position);
                        // Updates both the field and cc so the saved state and the render stay in
                        // step.
                        if(!item.layerStyle.equalsIgnoreCase(layerStyle)){
                            layerStyle = item.layerStyle;
                            cc.layerStyle = layerStyle;
                            updateIV();
                        }
                    }
                });
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the layer-style list from a 150×150 copy of the photo and the current cc. It uses the
     * same adapter pattern as createFilterAdapter.
     */
    private BaseAdapter createLayerStyleAdapter(){
        Bitmap mBitmap = BitmapEncoder.getResizedBitmap(photo, 150, 150);
        final ArrayList<GridItem> list_item = CoolCreator.getListLayerStyle(mBitmap, cc, MainActivity.this);
        BaseAdapter b_adapter = new BaseAdapter(){
            @Override
            public int getCount() {
                return list_item.size();
            }
            @Override
            public Object getItem(int position) {
                return list_item.get(position);
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater grid_inflater = LayoutInflater.from(parent.getContext());
                View gridView = grid_inflater.inflate(R.layout.viewitem, null);
                ImageView picIV = gridView.findViewById(R.id.itemImageView);
                picIV.setImageBitmap(list_item.get(position).gbr);

                return gridView;
            }
        };

        // The shrunken copy is recycled after the list is built.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }

        return b_adapter;
    }

    /**
     * Texture choice has two steps. A dialog grid shows the categories, and picking one closes the
     * dialog and fills the strip with that category's textures. In the strip, position 0 removes
     * the texture, and any other position sets the texture path and its layer style.
     */
    private void setTextureCategory(){
        final ArrayList<GridItem> list_item = CoolCreator.getListTextureCategory(MainActivity.this);
        GridViewAdapter gridAdapter = new GridViewAdapter(MainActivity.this, R.layout.grid_item_layout, list_item);

        final Dialog texture_dialog = new Dialog(MainActivity.this);
        texture_dialog.setContentView(R.layout.grid_layout);
        texture_dialog.setTitle(R.string.category_texture);

        GridView gridView = texture_dialog.findViewById(R.id.gridView);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,long id) {
                GridItem item = list_item.get(position);
                // The texture list is fetched for the tapped category item. The adapter below
                // shows each entry's thumbnail.
                final ArrayList<GridItem> list_texture = CoolCreator.getListTexture(MainActivity.this, item);
                BaseAdapter b_adapter = new BaseAdapter(){
                    @Override
                    public int getCount() {
                        return list_texture.size();
                    }
                    @Override
                    public Object getItem(int position) {
                        return list_texture.get(position);
                    }
                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        LayoutInflater grid_inflater = LayoutInflater.from(parent.getContext());
                        View gridView = grid_inflater.inflate(R.layout.viewitem, null);
                        ImageView picIV = gridView.findViewById(R.id.itemImageView);
                        picIV.setImageBitmap(list_texture.get(position).gbr);

                        return gridView;
                    }
                };

                texture_dialog.dismiss();

                listView.setAdapter(b_adapter);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                        // Position 0 clears the texture in both the field and cc. The layer style
                        // is left unchanged.
                        if(position==0){
                            texture = null;
                            cc.texture = texture;
                        }
                        else{
                            GridItem item = list_texture.get(position);
                            // The path is built from the item's folder and file name, so
                            // folderAsset "a" and text "b.jpg" give "texture/a/big/b.jpg". The
                            // texture's own layer style replaces the current one.
                            texture = "texture/" + item.folderAsset + "/big/"  + item.text;
                            layerStyle = item.layerStyle;
                            cc.texture = texture;
                            cc.layerStyle = layerStyle;
                        }

                        updateIV();

                    }
                });
                listView.setVisibility(View.VISIBLE);
            }
        });

        texture_dialog.show();
    }
    /**
     * Back first closes an open strip. Only when no strip is visible does it ask whether to leave,
     * and finish is called only on "yes".
     */
    @Override
    public void onBackPressed() {
        if(listView.getVisibility() == View.VISIBLE){
            listView.setVisibility(View.GONE);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.back_home));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }
            );
            builder.setNegativeButton(getResources().getString(R.string.no), null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Does nothing until a photo path exists. Otherwise it renders the full pipeline on the
     * calling thread and shows the result.
     */
    private void updateIV(){
        if(pathPhoto != null)
            iv.setImageBitmap(getCoolUpdateBitmap());
    }

    /**
     * Renders in two stages: CoolCreator applies the cc layers to photo, then colorMixer applies
     * brightness and channel gains, each divided by 100 (for example 150 becomes 1.5f).
     */
    private Bitmap getCoolUpdateBitmap(){
        Bitmap mBitmap = CoolCreator.getCoolPhoto(photo, cc, MainActivity.this);
        return BitmapEncoder.colorMixer(mBitmap, brightness/100.0f, red/100.0f, green/100.0f, blue/100.0f);
    }

    /**
     * Writes bitmap as a JPEG at quality 100 and returns true only if the write, flush and close
     * all succeed. The bitmap is recycled only on success, so callers must not use it after a true
     * result.
     */
    private boolean saveImage(Bitmap bitmap, File file){
        boolean berhasil = false;
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            berhasil = true;

            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return berhasil;
    }
}
