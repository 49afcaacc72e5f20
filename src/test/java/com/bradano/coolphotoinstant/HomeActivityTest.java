/*
 * Starts the home screen the way the launcher does and checks the storage permission flow at
 * start-up. It covers the plain request, the explanation dialog shown first, and the warning when
 * a permission is refused. The other tests cover what each button opens, the store pages and their
 * fallback toasts, closing the full-screen ad, and the exit confirmation. Storage is marked
 * mounted before each test, and launch can grant both storage permissions in advance so that the
 * home screen needs to ask for nothing.
 */
package com.bradano.coolphotoinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Set again before every test because one test unmounts storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the app as the launcher does. */
    private HomeActivity launch() {
        return launch(true);
    }

    /**
     * With granted false both storage permissions stay ungranted, so the screen has something to
     * ask for when it starts.
     */
    private HomeActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Built from the package's launch intent, so the launcher entry in the manifest is what
        // selects the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void startAsksForStorageAndWarnsOnRefusal() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = launch(false);
        assertTrue(home.findViewById(R.id.adhomeView).isShown());

        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(PermissionUtil.REQ_STORAGE, request.requestCode);
        // Both read and write storage are requested together.
        assertEquals(2, request.requestedPermissions.length);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.warning_storage_permission), TestScreens.alertMessage());
    }

    @Test
    public void startExplainsFirstWhereAndroidSaysSoAndAsksNothingOnceGranted() {
        // Where Android says an explanation is due, the screen shows its dialog instead of asking
        // straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        HomeActivity home = launch(false);
        assertNull(shadowOf(home).getLastRequestedPermission());
        AlertDialog rationale = TestScreens.latestAlert();
        assertEquals(home.getString(R.string.permission_storage_info), TestScreens.alertMessage());
        // Only the dialog's positive button leads on to the actual request.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestScreens.idle();
        assertEquals(PermissionUtil.REQ_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);

        // A launch with both permissions already granted asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void editorButtonOpensEditor() {
        HomeActivity home = launch();
        home.findViewById(R.id.mainBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionButtonMakesPhotoFolderAndOpensCollection() {
        HomeActivity home = launch();
        home.findViewById(R.id.collectionBtn).performClick();
        // The collection button creates the photo folder before opening the collection.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo").isDirectory());
        assertEquals(CollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheAdOpensCollectionOnceStorageIsGranted() {
        HomeActivity home = launch(false);
        // Closing the ad while permissions are missing asks for them first, with request code 3
        // rather than REQ_STORAGE.
        home.mInterstitialAd.getAdListener().onAdClosed();
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once both are granted, the pending collection screen opens.
        assertEquals(CollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = launch();
        home.mInterstitialAd.getAdListener().onAdClosed();
        // With permissions granted beforehand, closing the ad opens the collection directly.
        assertEquals(CollectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionButtonWithoutStorageWarns() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        HomeActivity home = launch();
        home.findViewById(R.id.collectionBtn).performClick();
        assertEquals(home.getString(R.string.warning_sdcard), TestScreens.alertMessage());
        // Without mounted storage the button only warns and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rateOpensStorePageOrWarnsWithoutStore() {
        HomeActivity home = launch();
        home.findViewById(R.id.rateBtn).performClick();
        assertEquals("market://details?id=com.bradano.coolphotoinstant", shadowOf(home).getNextStartedActivity().getDataString());

        // From here on, only intents that some installed activity handles can be started, so the
        // store link fails and the toast appears.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.rateBtn).performClick();
        assertEquals(home.getString(R.string.warning_rate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeOpensPublisherPageOrWarnsWithoutStore() {
        HomeActivity home = launch();
        home.findViewById(R.id.storeBtn).performClick();
        assertEquals("market://search?q=pub:exampledev", shadowOf(home).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.storeBtn).performClick();
        assertEquals(home.getString(R.string.warning_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeExit() {
        HomeActivity home = launch();
        home.onBackPressed();
        assertEquals(home.getString(R.string.confirm_exit), TestScreens.alertMessage());
        // The negative button keeps the home screen open.
        TestScreens.latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestScreens.idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        TestScreens.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestScreens.idle();
        assertTrue(home.isFinishing());
    }
}
