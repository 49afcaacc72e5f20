/*
 * Shows the .jpg files from a fixed folder on external storage as a portrait-locked grid under a
 * banner ad, and lets the user share, set as, or delete each photo. onCreate reads the file names
 * once through getListItem and gives that list to the grid adapter. A long press on a cell opens
 * setMenu, which looks the name up in listItem by the same position. The order in which setMenu
 * adds its options must match the indexes in its click switch. A delete removes the file first and
 * only then drops the name from the adapter, so the grid updates without rescanning the folder.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class CollectionActivity extends Activity {
    private ImageButton backbtn;

    private GridView gv;
    /**
     * Names of the photos shown in the grid, in folder-listing order; setMenu indexes it with the
     * grid position, so it must stay aligned with what the adapter displays.
     */
    private ArrayList<String> listItem;
    private GridViewPicassoAdapter gvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView mAdView = findViewById(R.id.collectionAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        backbtn = findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        gv = findViewById(R.id.collectionGridView);
        // The folder is scanned only here, so files added while this screen is open won't appear
        // until the activity is created again.
        listItem = getListItem();
        gvAdapter = new GridViewPicassoAdapter(this, R.layout.grid_item_layout, listItem);
        gv.setAdapter(gvAdapter);

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long index) {
                setMenu(position);
                // Returning false reports the long press as not consumed; the menu is shown either
                // way.
                return false;
            }
        });
    }

    /**
     * Builds three rows with the same text colour, wraps them in CustomOptionAdapter and shows
     * them in a dialog titled with the file name.
     */
    private void setMenu(final int position) {
        final String fileName = listItem.get(position);
        ArrayList<CustomOption> listOption = new ArrayList<>();

        CustomOption option = new CustomOption();
        option.colorText = Color.parseColor("#f44b17");
        option.title = getResources().getString(R.string.share);
        option.icon = ContextCompat.getDrawable(this, R.drawable.share_main);
        listOption.add(option);

        option = new CustomOption();
        option.colorText = Color.parseColor("#f44b17");
        option.title = getResources().getString(R.string.set_as);
        option.icon = ContextCompat.getDrawable(this, R.drawable.photo_main);
        listOption.add(option);

        option = new CustomOption();
        option.colorText = Color.parseColor("#f44b17");
        option.title = getResources().getString(R.string.delete);
        option.icon = ContextCompat.getDrawable(this, R.drawable.delete);
        listOption.add(option);

        CustomOptionAdapter adapterOption = new CustomOptionAdapter(getApplicationContext(), listOption);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(fileName);

        builder.setAdapter(adapterOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // arg1 is the row index in listOption, so 0, 1 and 2 map to share, set as and
                // delete in the order they were added; any other index falls back to sharing.
                switch(arg1) {
                    case 0:
                        shareImage(fileName);
                        break;
                    case 1:
                        setAs(fileName);
                        break;
                    case 2:
                        delImage(fileName);
                        break;
                    default:
                        shareImage(fileName);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void shareImage(String fileName) {
        // The path is the folder name plus the file name under the external storage root; setAs,
        // delImage, getListItem and the grid adapter build the same path, so the folder name must
        // change in all of them together.
        File file = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/" + fileName);
        // Share image file
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The chooser title is the share label followed by the file name, for example the label, a
        // space, then "photo1.jpg".
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share) + " " + fileName));
    }

    private void setAs(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/" + fileName);
        // ACTION_ATTACH_DATA with an image type asks other apps to take the image for a use of
        // their own, such as a wallpaper or a contact picture.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("mimeType", "image/*");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.set_as)));
    }

    private void delImage(final String fileImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_picture) + " " + fileImage + "?");
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // File(parent, child) resolves the child against the storage root, so the leading
                // slash still points into the same folder as the other paths.
                File file = new File(Environment.getExternalStorageDirectory(), "/examplestudio cool photo/" + fileImage);
                // The grid loses the name only when the delete succeeds; on failure the cell stays
                // and a toast reports it.
                if(file.delete()) {
                    gvAdapter.remove(fileImage);
                    Toast.makeText(CollectionActivity.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CollectionActivity.this, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener just closes the dialog without deleting.
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the photo folder and keeps names that end in ".jpg" regardless of case, so "A.JPG" is
     * kept and "b.png" is skipped; the order is whatever listFiles returns, with no sorting.
     */
    private ArrayList<String> getListItem() {
        ArrayList<String> listItem = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo");
        File[] listFile = file.listFiles();
        // Folder does not exist yet or cannot be read
        if (listFile == null) {
            return listItem;
        }
        for (int i = 0; i < listFile.length; i++) {
            if (listFile[i].getName().toLowerCase().endsWith(".jpg")) {
                listItem.add(listFile[i].getName());
            }
        }
        return listItem;
    }
}
