/*
 * Shows toasts and alert dialogs on the current Unity activity. Button presses are reported back
 * through UnitySendMessage to the fixed objects MobileDialogConfirm and MobileDialogInfo.
 */
package com.velrivex.nativepopupplugin;

public class Bridge {
    public void Toast(String text) {
        android.widget.Toast.makeText(com.unity3d.player.UnityPlayer.currentActivity, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void ShowDialogConfirm(String title, String message, String btnYes, String btnNo) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(com.unity3d.player.UnityPlayer.currentActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, btnYes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // which is the button constant, so Unity receives "-1" on OnYesCallBack and "-2"
                // on OnNoCallBack.
                com.unity3d.player.UnityPlayer.UnitySendMessage("MobileDialogConfirm", "OnYesCallBack", "" + which);
            }
        });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, btnNo, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                com.unity3d.player.UnityPlayer.UnitySendMessage("MobileDialogConfirm", "OnNoCallBack", "" + which);
            }
        });
        dialog.show();
    }

    public static void ShowDialogInfo(String title, String message, String btnYes) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(com.unity3d.player.UnityPlayer.currentActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // This overload sets the positive button. Unity always receives "0", whatever which holds.
        dialog.setButton(btnYes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                com.unity3d.player.UnityPlayer.UnitySendMessage("MobileDialogInfo", "OnOkCallBack", "0");
            }
        });
        dialog.show();
    }
}
