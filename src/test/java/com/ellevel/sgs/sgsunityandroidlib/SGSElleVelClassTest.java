/*
 * Checks, under Robolectric, the plug-in's install referrer lookup, its free-space figure, its
 * notification switch and its settings shortcut. Before each test, a fresh activity goes into
 * UnityPlayer.currentActivity and the message list is emptied. Referrer tests may first install a
 * Play Store through Example.playStore, then run the lookup and read what UnitySendMessage
 * recorded. They also check that the one callback was followed by releasing the binding and
 * closing the client.
 */
package com.ellevel.sgs.sgsunityandroidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.pelmelix.mnms.Example;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGSElleVelClassTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message list is static and outlives a test, so it is cleared here to keep one test's
        // Unity messages out of the next.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    /**
     * Starts the lookup through DebugLogNative, then idles the main looper so the posted binding,
     * the referrer reply and the message to Unity all happen before the test asserts. It returns
     * the plugin so its client can be probed afterwards.
     */
    private SGSElleVelClass lookUpReferrer() {
        SGSElleVelClass plugin = new SGSElleVelClass();
        plugin.DebugLogNative(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return plugin;
    }

    /** The bound service was let go afterwards, so the connection was ended. */
    private void assertServiceUnbound() {
        // Exactly one connection went through binding and release: none is still bound and one is
        // recorded as unbound.
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void referrerHeldByPlayStoreReachesUnity() {
        Example.playStore(activity.getApplication(), new GetInstallReferrerService("utm_source=a&utm_medium=b"));
        lookUpReferrer();
        assertEquals(List.of("NativeManager.OnInstallReferrerCallback(\"utm_source=a&utm_medium=b\")"), UnityPlayer.messages);
        assertServiceUnbound();
    }

    @Test
    public void noPlayStoreSendsEmptyReferrerOnce() {
        SGSElleVelClass plugin = lookUpReferrer();
        assertEquals(List.of("NativeManager.OnInstallReferrerCallback(\"\")"), UnityPlayer.messages);
        // The connection was ended: a closed client refuses to connect again.
        int[] again = {Integer.MIN_VALUE};
        plugin.mReferrerClient.startConnection(new InstallReferrerStateListener() {
            public void onInstallReferrerSetupFinished(int responseCode) {
                again[0] = responseCode;
            }

            public void onInstallReferrerServiceDisconnected() {
            }
        });
        assertEquals(InstallReferrerResponse.DEVELOPER_ERROR, again[0]);
    }

    @Test
    public void failingServiceSendsEmptyReferrerOnce() {
        // The store is installed and binds, but its referrer call throws RemoteException; the
        // plug-in must still send one empty referrer and unbind.
        Example.playStore(activity.getApplication(), new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                throw new RemoteException("service failed");
            }
        });
        lookUpReferrer();
        assertEquals(List.of("NativeManager.OnInstallReferrerCallback(\"\")"), UnityPlayer.messages);
        assertServiceUnbound();
    }

    @Test
    public void freeSpaceIsWholeMebibytesOfRootPartitionOrExternalStorage() {
        // ShadowStatFs blocks are 4096 bytes. Root's 900,000 available blocks are 3,686,400,000
        // bytes, 3515.6 MiB, cut to 3515; its 1,000,000 free blocks would give 3906, so the
        // available count is the one used. The data partition's 100 blocks would give 0, so it is
        // not the one read.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 2_000_000, 1_000_000, 900_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 100, 100);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 800);
        assertEquals(3515, SGSElleVelClass.freeSpace(false));
        // External storage: 800 available blocks are 3,276,800 bytes, 3.125 MiB, cut to 3.
        assertEquals(3, SGSElleVelClass.freeSpace(true));
    }

    @Test
    public void notificationsFollowTheDeviceSwitch() {
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // Switching both ways shows that the result follows the shadow's switch at each call
        // rather than a value kept from the first.
        notifications.setNotificationsEnabled(false);
        assertFalse(SGSElleVelClass.areNotificationsEnabled());
        notifications.setNotificationsEnabled(true);
        assertTrue(SGSElleVelClass.areNotificationsEnabled());
    }

    @Test
    public void openSettingsStartsThisAppsNotificationSettings() {
        SGSElleVelClass.openSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        // Both the older app_package extra and the platform's APP_PACKAGE extra must name the app,
        // and the uid extra must be present, since the -1 default makes a missing one fail.
        assertEquals("com.pelmelix.mnms", started.getStringExtra("app_package"));
        assertEquals("com.pelmelix.mnms", started.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(activity.getApplicationInfo().uid, started.getIntExtra("app_uid", -1));
    }
}
