/*
 * Home screen: it locks portrait, loads a banner and an interstitial ad, wires four buttons, and
 * asks for storage permission at launch if it is missing. The collection button makes sure a save
 * folder exists on external storage, then shows the interstitial if it has loaded. Closing that ad
 * runs a permission check, and onRequestPermissionsResult completes that path under
 * REQ_STORAGE_APP. Pressing back asks for confirmation before the activity finishes.
 */
package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class HomeActivity extends Activity implements  ActivityCompat.OnRequestPermissionsResultCallback{
    private ImageButton mainbtn,collectionbtn,ratebtn,storebtn;

    /**
     * Must stay different from PermissionUtil.REQ_STORAGE, because onRequestPermissionsResult
     * tells the launch-time request and the open-collection request apart by this code alone.
     */
    private static final int REQ_STORAGE_APP = 3;//used when opening the collection
    /**
     * Created and loaded once in onCreate and shown only by the collection button. Its listener,
     * not the button, decides whether the collection opens at once or after a permission request.
     */
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView adView = findViewById(R.id.adhomeView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            // Runs when the interstitial is dismissed. checkStoragePermission is true when
            // permission is missing, so a missing grant is requested under REQ_STORAGE_APP and the
            // collection opens later from onRequestPermissionsResult; otherwise it opens at once.
            @Override
            public void onAdClosed() {
                //request to collection
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STORAGE_APP);
                }else {
                    openCollection();
                }
            }
        });
        // Create an interstitial ad request.
        AdRequest adrequest = new AdRequest.Builder().build();
        // Loading starts here so that isLoaded may already be true when the collection button is
        // tapped. Until loading completes, the button skips the ad and opens the collection
        // directly.
        mInterstitialAd.loadAd(adrequest);

        mainbtn = findViewById(R.id.mainBtn);
        collectionbtn = findViewById(R.id.collectionBtn);
        ratebtn = findViewById(R.id.rateBtn);
        storebtn = findViewById(R.id.storeBtn);

        mainbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        collectionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything below runs only when getSDCardWarning returns false. Any other result
                // leaves the tap with no effect here.
                if(HelperUI.getSDCardWarning(HomeActivity.this)==false){
                    // create save dir on external if not exists
                    File saveDir = new File(Environment.getExternalStorageDirectory(), "examplestudio cool photo");
                    // Both branches create only the single folder under the external storage root.
                    // The else branch covers a plain file already using that name, where exists is
                    // true but isDirectory is false, and calls mkdir again.
                    if(!saveDir.exists())
                        saveDir.mkdir();
                    else{
                        if(!saveDir.isDirectory())
                            saveDir.mkdir();
                    }
                    //Present ad
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(),CollectionActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        ratebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs an installed store app. Without one, startActivity
                // throws ActivityNotFoundException, which is caught so a toast appears instead of
                // a crash.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent rate =  new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(rate);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this,
                            getResources().getString(R.string.warning_rate),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        storebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rate button, with a store search URI in place of this app's
                // details page.
                Uri uri = Uri.parse("market://search?q=pub:exampledev");
                Intent store = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(store);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this,
                            getResources().getString(R.string.warning_store),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //request storage permission if not granted yet
        if(PermissionUtil.checkStoragePermission(this)){
            // The launch request uses REQ_STORAGE, so its result can only show a warning and never
            // opens the collection.
            PermissionUtil.requestStoragePermission(this,PermissionUtil.REQ_STORAGE);
        }
    }
    /**
     * Shared by onAdClosed, when permission is already held, and by the REQ_STORAGE_APP result
     * once it is granted.
     */
    private void openCollection(){
        Intent intent = new Intent(HomeActivity.this,CollectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String warningMessage = getResources().getString(R.string.warning_storage_permission);
        // REQ_STORAGE, the launch request, only warns on refusal. REQ_STORAGE_APP opens the
        // collection only when every requested permission is granted. Any other code goes to super.
        if(requestCode == PermissionUtil.REQ_STORAGE){
            // verifyPermissions also returns false for an empty results array, so a request that
            // ends with no results shows the warning as well.
            if(!PermissionUtil.verifyPermissions(grantResults)){
                HelperUI.setWarningMessage(warningMessage,HomeActivity.this);
            }
        }else if(requestCode == REQ_STORAGE_APP){
            //access collection
            if(PermissionUtil.verifyPermissions(grantResults)){
                openCollection();
            }else {
                HelperUI.setWarningMessage(warningMessage,HomeActivity.this);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

        @Override
    public void onBackPressed() {
        // Exit confirmation: the dialog is cancelable, and the "no" button has a null listener, so
        // it only dismisses the dialog. Only "yes" calls finish.
        AlertDialog.Builder alerdialog = new AlertDialog.Builder(this);
        alerdialog.setMessage(getResources().getString(R.string.confirm_exit));
        alerdialog.setCancelable(true);
        alerdialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alerdialog.setNegativeButton(getResources().getString(R.string.no),null);
        AlertDialog alert = alerdialog.create();
        alert.show();
    }
}
