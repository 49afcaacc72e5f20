package com.bradano.coolphotoinstant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Single class containing all permission related functions
 */
public class PermissionUtil {
    //request code for storage permission
    public static final int REQ_STORAGE = 2;
    //the storage permission strings
    private static final String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //Permission check utils
    //return true if whole permissin asked is granted
    public static boolean verifyPermissions(int []permissionResult){
        // An empty result array counts as not granted, so a cancelled or interrupted request never
        // reads as success; any single denial also gives false.
        boolean isPermissiongrantedstatus = (permissionResult.length < 1)? false: true;
        for(int i=0; i<permissionResult.length ; i++){
            if(permissionResult[i] != PackageManager.PERMISSION_GRANTED){
                isPermissiongrantedstatus = false;
                break;
            }
        }
        return isPermissiongrantedstatus;
    }


    /**
     * Function to ask permission to use storage external
     * this required because i use external storage
     */
    public static void requestStoragePermission(final Activity act,final int reqType){
        //check if a rationale should be shown
        if( ActivityCompat.shouldShowRequestPermissionRationale(act
                ,Manifest.permission.READ_EXTERNAL_STORAGE)||
                ActivityCompat.shouldShowRequestPermissionRationale(act
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            //we show dialog here rather than permission dialog
            AlertDialog.Builder alerDialog = new AlertDialog.Builder(act);
            alerDialog.setTitle(R.string.permission);
            alerDialog.setMessage(R.string.permission_storage_info);
            // Not cancelable, so the only way out is OK, which always goes on to the system
            // request. reqType passes through unchanged, so the callback sees the caller's code.
            alerDialog.setCancelable(false);
            alerDialog.setIcon(R.drawable.key);
            alerDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //throws question dialog
                    ActivityCompat.requestPermissions(act,PERMISSION_STORAGE,reqType);
                }
            });
            AlertDialog alert = alerDialog.create();
            alert.show();
        }else{
            //no explanation needed just request permission
            ActivityCompat.requestPermissions(act,PERMISSION_STORAGE,reqType);
        }
    }
    /**
     * checking user storage permission
     * @param context the context to check with
     * @return true if permission not granted
     */
    public static boolean checkStoragePermission(Context context){
        // Inverted sense: true means at least one of write or read is not yet granted, so callers
        // request permission when this returns true.
        return  ActivityCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED;
    }




}
