/*
 * Drives the plug-ins by hand under Robolectric, acting as Unity, the device and the user in turn.
 * run splits the calls property on semicolons into steps and each step on bars into words. step
 * either sets up the device, taps the open dialog, or passes the words to call, which invokes a
 * plug-in method by reflection. After each step the main looper is idled and report prints only
 * what is new: Unity messages, a newly shown dialog or date picker, a new toast and a started
 * activity. The dialog and toast fields hold what report last saw, and the tap and pick steps act
 * on that dialog.
 */
package com.pelmelix.mnms;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The start: does Unity's, the device's and the user's part under Robolectric, Android's host here.
 * Runs the steps of -Dcalls in order and prints what came back after each; the README gives the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private Activity activity;
    /**
     * Last dialog report saw; tap and pick act on it, so they need a dialog reported after an
     * earlier step, else this is null.
     */
    private AlertDialog dialog;
    private Toast toast;
    /**
     * How many of UnityPlayer.messages are already printed, so each message is printed once while
     * the list only grows.
     */
    private int messagesPrinted;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // An unset property gives an empty string, whose single blank step is skipped; doubled or
        // trailing semicolons are skipped the same way.
        for (String step : System.getProperty("calls", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            System.out.println("> " + step.strip());
            // The -1 limit keeps trailing empty words, so "method|" passes one empty argument,
            // which counts toward the arity that call matches on.
            step(step.strip().split("\\|", -1));
            // Idling runs what the step posted to the main thread, such as click callbacks and
            // service binding, before report looks.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /** A Play Store at a version that the install referrer library accepts, whose referrer service binds to service. */
    public static void playStore(Application application, IBinder service) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(store);
        ComponentName component = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = component.getPackageName();
        resolved.serviceInfo.name = component.getClassName();
        // Registered under the bind action with the explicit component, so a service query for
        // that intent resolves to this store's service.
        packageManager.addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component), resolved);
        // Robolectric hands this binder to any bindService call for that component.
        shadowOf(application).setComponentNameAndServiceForBindService(component, service);
    }

    private void step(String[] words) throws Exception {
        switch (words[0]) {
            case "storage": // storage|root, data or external|size in bytes|available bytes
                File partition = words[1].equals("root") ? Environment.getRootDirectory()
                        : words[1].equals("data") ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
                // Sizes arrive in bytes and become 4096-byte ShadowStatFs blocks, truncated;
                // 1,000,000 bytes become 244 blocks. Free and available counts are set equal.
                int available = (int) (Long.parseLong(words[3]) / 4096);
                ShadowStatFs.registerStats(partition, (int) (Long.parseLong(words[2]) / 4096), available, available);
                break;
            case "notifications": // notifications|on or off
                // Any word other than "on" turns notifications off.
                shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(words[1].equals("on"));
                break;
            case "playstore": // playstore|referrer
                playStore(activity.getApplication(), new GetInstallReferrerService(words[1]));
                break;
            case "tap": // tap|positive or negative
                // Any word other than "negative" taps the positive button.
                dialog.getButton(words[1].equals("negative") ? BUTTON_NEGATIVE : BUTTON_POSITIVE).performClick();
                break;
            // The month is written 1 to 12 and lowered by one for DatePicker's 0-based months, so
            // pick|2025|6|1 sets June; OK is then clicked, so an open date picker dialog is
            // required.
            case "pick": // pick|year|month|day, then OK
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(words[1]), Integer.parseInt(words[2]) - 1,
                        Integer.parseInt(words[3]));
                dialog.getButton(BUTTON_POSITIVE).performClick();
                break;
            default: // package.Class.method|argument|...
                call(words);
        }
    }

    /** As Unity's AndroidJavaClass calls a static method, and AndroidJavaObject one of a new instance. */
    private void call(String[] words) throws Exception {
        // The last dot splits class from method, so words[0] must be a fully qualified class name
        // followed by .method.
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName(words[0].substring(0, dot));
        for (Method method : type.getMethods()) {
            // getMethods lists only public methods, inherited ones included; the first with the
            // right name and argument count is taken, so overloads of equal arity can't be told
            // apart.
            if (!method.getName().equals(words[0].substring(dot + 1)) || method.getParameterCount() != words.length - 1) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                // boolean parameters parse their word, and anything but "true" in any case is
                // false. Context parameters get the activity and ignore their word. Any other
                // parameter gets the word as a String.
                arguments[i] = parameters[i] == boolean.class ? (Object) Boolean.parseBoolean(words[i + 1])
                        : parameters[i] == Context.class ? activity : words[i + 1];
            }
            // Instance methods get a new object from the public no-argument constructor on each
            // call, so no instance state carries over between steps.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getConstructor().newInstance();
            Object result = method.invoke(target, arguments);
            if (method.getReturnType() != void.class) {
                System.out.println("returned " + result);
            }
            return;
        }
        // Reached only when no public method matched both the name and the count of words after
        // it.
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    private void report() {
        // Resumes from the count already printed, so only messages added during this step appear.
        for (; messagesPrinted < UnityPlayer.messages.size(); messagesPrinted++) {
            System.out.println("message " + UnityPlayer.messages.get(messagesPrinted));
        }
        // Compared by identity, so a dialog is printed once, in the first report after it is
        // shown.
        if (ShadowDialog.getLatestDialog() != dialog) {
            // The cast holds for date pickers too, as DatePickerDialog is an AlertDialog.
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog instanceof DatePickerDialog) {
                DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                // The day column is found by the platform's "day" id; when no such view exists, as
                // in a calendar-style picker, days are reported as shown.
                View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                // The month is printed 1-based, so DatePicker month 5 prints as 06.
                System.out.printf("date picker showing %d-%02d-%02d, days %s%n", picker.getYear(), picker.getMonth() + 1,
                        picker.getDayOfMonth(), day == null || day.getVisibility() == View.VISIBLE ? "shown" : "hidden");
            } else {
                ShadowAlertDialog shown = shadowOf(dialog);
                System.out.print("dialog \"" + shown.getTitle() + "\": \"" + shown.getMessage() + "\", buttons");
                // Only visible buttons are listed, positive first.
                for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    System.out.print(button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : "");
                }
                System.out.println();
            }
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            // Any duration other than LENGTH_SHORT is reported as long.
            System.out.println("toast (" + (toast.getDuration() == Toast.LENGTH_SHORT ? "short" : "long") + "): "
                    + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // printed once, at most one per report.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.print("activity started: " + started.getAction());
            for (String key : started.getExtras().keySet()) {
                System.out.print(" " + key + "=" + started.getExtras().get(key));
            }
            System.out.println();
        }
    }
}
