/*
 * Checks that the popup bridge shows a short toast and native alert dialogs, and that tapping a
 * dialog button sends the expected message to Unity. Each test gets a fresh activity and an empty
 * message list. tap inspects the latest alert dialog, checks its texts and button labels, then
 * clicks one button.
 */
package com.velrivex.nativepopupplugin;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    /** Checks the dialog on screen shows the texts, then taps one of its buttons. */
    private static void tap(int which, String title, String message, String... buttons) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        for (int i = 0; i < buttons.length; i++) {
            // BUTTON_POSITIVE - i walks the DialogInterface constants -1, -2 and -3, so labels are
            // given positive, negative, then neutral.
            assertEquals(buttons[i], dialog.getButton(BUTTON_POSITIVE - i).getText().toString());
        }
        dialog.getButton(which).performClick();
        // Idling lets any callback posted by the click run, so its message is recorded before the
        // test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsTheTextShort() {
        new Bridge().Toast("Saved, 3/4");
        assertEquals("Saved, 3/4", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void confirmDialogSendsYesOrNo() {
        Bridge.ShowDialogConfirm("Quit?", "Leave now", "Yes", "No");
        tap(BUTTON_POSITIVE, "Quit?", "Leave now", "Yes", "No");
        Bridge.ShowDialogConfirm("Quit?", "Leave now", "Yes", "No");
        tap(BUTTON_NEGATIVE, "Quit?", "Leave now", "Yes", "No");
        // The confirm messages carry the tapped button's constant, -1 for positive and -2 for
        // negative, in the order the taps happened.
        assertEquals(List.of("MobileDialogConfirm.OnYesCallBack(\"-1\")", "MobileDialogConfirm.OnNoCallBack(\"-2\")"),
                UnityPlayer.messages);
    }

    @Test
    public void infoDialogSendsOk() {
        Bridge.ShowDialogInfo("Saved", "All done", "OK");
        tap(BUTTON_POSITIVE, "Saved", "All done", "OK");
        // The info dialog's OK message carries "0".
        assertEquals(List.of("MobileDialogInfo.OnOkCallBack(\"0\")"), UnityPlayer.messages);
    }
}
