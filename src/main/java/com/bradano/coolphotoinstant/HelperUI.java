package com.bradano.coolphotoinstant;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

/**
 * Small dialogs shared by the screens.
 */
public class HelperUI {

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void setWarningMessage(String message, Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Returns true, after warning the user, when external storage is not mounted; false when it
     * can be used.
     */
    public static boolean getSDCardWarning(Activity activity){
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return false;
        }
        setWarningMessage(activity.getResources().getString(R.string.warning_sdcard), activity);
        return true;
    }
}
