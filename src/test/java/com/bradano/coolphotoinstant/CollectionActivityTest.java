/*
 * Builds a collection folder holding one saved JPEG and a stray text file, then checks the grid
 * listing and the long-press menu, whose options 0, 1 and 2 share, set as and delete the file.
 * Sharing and set-as arrive wrapped in a chooser, so the tests read the inner intent through
 * EXTRA_INTENT.
 */
package com.bradano.coolphotoinstant;

import static com.bradano.coolphotoinstant.TestScreens.idle;
import static com.bradano.coolphotoinstant.TestScreens.latestAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    private File saved;
    private CollectionActivity collection;
    private GridView grid;

    /** Saves a photo named "mine" from the editor, then opens the collection from the home screen. */
    @Before
    public void saveAndOpen() throws Exception {
        // Storage permissions are granted up front so the save can write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = TestScreens.pickUncropped(TestScreens.openEditor(), TestScreens.quarters(100, 100));
        editor.findViewById(R.id.saveBtn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.textET)).setText("mine");
        name.findViewById(R.id.applyBtn).performClick();
        idle();
        // The file the save is expected to have written, in the app's folder on external storage.
        saved = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo/mine.jpg");
        // notes.txt sits in the same folder, so the grid's count of one shows that only .jpg files
        // are listed.
        assertTrue(new File(saved.getParentFile(), "notes.txt").createNewFile());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.collectionBtn).performClick();
        collection = Robolectric.buildActivity(CollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        grid = collection.findViewById(R.id.collectionGridView);
    }

    private void longPressOption(int option) {
        // The listener is called directly with position 0, the only entry; the menu's title is the
        // file name.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("mine.jpg", shadowOf(latestAlert()).getTitle().toString());
        // clickOnItem picks a row of the menu dialog by index.
        shadowOf(latestAlert()).clickOnItem(option);
    }

    @Test
    public void gridListsSavedJpegsByName() {
        assertEquals(1, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridTextView);
        // The entry's label is the file name without ".jpg".
        assertEquals("mine", name.getText().toString());
    }

    @Test
    public void longPressSharesOrSetsAsThatFile() {
        longPressOption(0);
        Intent send = shadowOf(collection).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        longPressOption(1);
        Intent attach = shadowOf(collection).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(saved), attach.getData());
    }

    @Test
    public void deleteAfterYesRemovesFileAndEntry() {
        longPressOption(2);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved.exists());
        // After a confirmed delete the file is gone, the grid drops its entry and a toast reports
        // it.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(collection.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOfMissingFileSaysNotDeletedAndKeepsEntry() {
        // Removing the file first makes the delete fail, which must keep the entry and show the
        // not-deleted toast.
        assertTrue(saved.delete());
        longPressOption(2);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(collection.getString(R.string.file_not_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonFinishes() {
        collection.findViewById(R.id.backBtn).performClick();
        assertTrue(collection.isFinishing());
    }
}
