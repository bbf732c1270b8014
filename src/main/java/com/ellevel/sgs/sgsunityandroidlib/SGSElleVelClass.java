/*
 * Bridges a Unity game to Android services. It fetches the Google Play install referrer and passes
 * it to Unity, reports free storage in megabytes, and checks or opens the app's notification
 * settings. DebugLogNative starts an asynchronous connection, and the answer arrives in
 * onInstallReferrerSetupFinished. That callback sends the referrer, or an empty one on failure, to
 * the Unity object NativeManager and then closes the connection. The notification helpers need
 * UnityPlayer.currentActivity to be set.
 */
package com.ellevel.sgs.sgsunityandroidlib;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import androidx.core.app.NotificationManagerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SGSElleVelClass implements InstallReferrerStateListener {

    private static final long MEGA_BYTE = 1024L * 1024L;

    StringBuilder stringBuilder = new StringBuilder();
    /**
     * An object that facilitates communication with Google Play for Install Referrer purposes.
     */
    InstallReferrerClient mReferrerClient;

    /**
     * The client is stored before startConnection is called because the setup callback reads
     * mReferrerClient both to fetch the details and to end the connection.
     */
    public void DebugLogNative(Context context)
    {
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(this);
    }

    public void OnInstallReferrerCallback(String referrer)
    {
        UnityPlayer.UnitySendMessage("NativeManager", "OnInstallReferrerCallback", referrer);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK leads to a fetch. Every other response code, listed or not, sends an empty
        // referrer, so each branch replies to Unity once.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                    String referrer = response.getInstallReferrer();
                    OnInstallReferrerCallback(referrer);
                } catch (RemoteException e) {
                    stringBuilder.append("\nonInstallReferrerSetupFinished. exception: " + e.getMessage());
                    e.printStackTrace();
                    // A RemoteException is recorded in stringBuilder and still produces an empty
                    // reply, so the Unity side is not left waiting.
                    OnInstallReferrerCallback("");
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                OnInstallReferrerCallback("");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                OnInstallReferrerCallback("");
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                // Developer error.
                OnInstallReferrerCallback("");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                OnInstallReferrerCallback("");
                break;
            default:
                OnInstallReferrerCallback("");
        }
        // This runs after every branch, so the connection closes once the result is sent. A later
        // DebugLogNative call builds a fresh client.
        mReferrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public static int freeSpace(boolean isExternal) {
        StatFs statFS = getStats(isExternal);
        // The long cast before multiplying stops wrapping: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, above the int maximum. Integer division then floors this to whole
        // mebibytes, here 3906.
        long lFreeSpace = (long) statFS.getAvailableBlocks() * statFS.getBlockSize();
        return (int)(lFreeSpace / MEGA_BYTE);
    }

    // Notification 
    public static boolean areNotificationsEnabled()
    {
        return NotificationManagerCompat.from(UnityPlayer.currentActivity.getApplicationContext()).areNotificationsEnabled();
    }
    
    public static void openSettings()
    {
        final Intent i = new Intent();    
        
        Context context = UnityPlayer.currentActivity.getApplicationContext();  
        
        // Both the app_package/app_uid extras and the platform APP_PACKAGE extra are filled, so
        // the notification settings screen finds this package whichever key it reads.
        i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

        i.putExtra("app_package", context.getPackageName());
        i.putExtra("app_uid", context.getApplicationInfo().uid);

        i.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());

        UnityPlayer.currentActivity.startActivity(i);
    }

    private static StatFs getStats(boolean isExternal) {
        String path;
        // When false, the partition holding Environment.getRootDirectory is measured, not external
        // storage.
        if( isExternal ) {  
            File external = Environment.getExternalStorageDirectory();
            path = external.getAbsolutePath();
        } else {
            File root = Environment.getRootDirectory();
            path = root.getAbsolutePath();
        }
        return  new StatFs(path);
    }   
}
