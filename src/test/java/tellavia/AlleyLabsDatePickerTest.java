/*
 * Tests two date pickers that share one signature, this package's and the popup plug-in's, through
 * the Picker interface so the same checks run on both. open shows a dialog and takes the latest
 * one shown. pick sets a date, taps OK and returns the newest Unity message. assertShows and
 * dayColumn read back the picker's date and its day column.
 */
package tellavia;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Both pickers: this package's date picker and the plug-in's year-month picker. */
@RunWith(RobolectricTestRunner.class)
public class AlleyLabsDatePickerTest {
    /**
     * Matches the shared static signature, so method references to either showDatePickerDialog fit
     * it.
     */
    interface Picker {
        void show(Context context, String date, String format, String object, String method, String style);
    }

    private static final Picker DATE = AlleyLabsDatePicker::showDatePickerDialog;
    private static final Picker YEAR_MONTH = com.velrivex.nativepopupplugin.AlleyLabsDatePicker::showDatePickerDialog;
    private static final String SPINNER = "SpinnerDatePickerDialog";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    private DatePickerDialog open(Picker picker, String date, String format, String style) {
        picker.show(activity, date, format, "Obj", "Method", style);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the date, taps OK and returns the message that reached Unity. */
    private static String pick(DatePickerDialog dialog, int year, int month, int day) {
        // The month here is 1-based and DatePicker's is 0-based, so pick(dialog, 2025, 6, 1) sets
        // June.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the newest message, so the OK click must have sent one; with none, get(-1) throws.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private static void assertShows(DatePickerDialog dialog, int year, int month, int day) {
        DatePicker picker = dialog.getDatePicker();
        // Compared as one list so a failure shows all three fields; the month is raised to 1-based
        // first.
        assertEquals(List.of(year, month, day), List.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    private static View dayColumn(DatePickerDialog dialog) {
        // Null when the picker has no view with the platform's "day" id.
        return dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
    }

    @Test
    public void datePickerOpensOnTheDateAndSendsThePickedOne() {
        DatePickerDialog dialog = open(DATE, "2024/03/15", "dd.MM.yyyy", SPINNER);
        assertShows(dialog, 2024, 3, 15);
        assertEquals(View.VISIBLE, dayColumn(dialog).getVisibility());
        // The sent text follows the format argument: 1 June 2025 in dd.MM.yyyy is 01.06.2025.
        assertEquals("Obj.Method(\"01.06.2025\")", pick(dialog, 2025, 6, 1));
    }

    @Test
    public void yearMonthPickerHidesTheDayColumnAndSendsThePickedDate() {
        DatePickerDialog dialog = open(YEAR_MONTH, "2024/12/31", "MM/yyyy", SPINNER);
        assertShows(dialog, 2024, 12, 31);
        // The day column is hidden, not removed, and the day is dropped by the MM/yyyy format: 3
        // February 2026 sends 02/2026.
        assertEquals(View.GONE, dayColumn(dialog).getVisibility());
        assertEquals("Obj.Method(\"02/2026\")", pick(dialog, 2026, 2, 3));
    }

    @Test
    public void textRulesOfBothPickers() {
        Calendar today = Calendar.getInstance();
        for (Picker picker : List.of(DATE, YEAR_MONTH)) {
            // A two-digit year and a single-digit month and day are accepted: 05/1/2 opens on 2
            // January 2005.
            assertShows(open(picker, "05/1/2", "", ""), 2005, 1, 2);
            // Month 13, day 32, a missing day, empty text and a three-digit year all open on
            // today's date.
            for (String text : new String[] {"2024/13/01", "2024/03/32", "2024/03", "", "024/03/15"}) {
                assertShows(open(picker, text, "", ""), today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                        today.get(Calendar.DAY_OF_MONTH));
            }
            // With an empty format the date is sent as yyyy/MM/dd, zero-padded.
            assertEquals("Obj.Method(\"2025/06/01\")", pick(open(picker, "2024/03/15", "", ""), 2025, 6, 1));
            // An unknown style name falls back to the default theme, whose calendar has no day column.
            assertNull(dayColumn(open(picker, "2024/03/15", "", "NoSuchStyle")));
        }
    }

    @Test
    public void resourceLookupFindsThisAppsResourcesByName() {
        int style = AlleyLabsDatePicker.getStyleID(activity, SPINNER);
        // The id names the app's own style resource of that name, and both classes return the same
        // id.
        assertEquals("com.pelmelix.mnms:style/" + SPINNER, activity.getResources().getResourceName(style));
        assertEquals(style, com.velrivex.nativepopupplugin.AlleyLabsDatePicker.getStyleID(activity, SPINNER));
        for (String[] typeAndName : new String[][] {{"", "app_name"}, {"string", ""}, {"string", "no_such_name"}}) {
            // An empty type, an empty name or an unknown name each give 0, the value getIdentifier
            // returns when nothing is found.
            assertEquals(0, AlleyLabsDatePicker.getResourceID(activity, typeAndName[0], typeAndName[1]));
            assertEquals(0, com.velrivex.nativepopupplugin.AlleyLabsDatePicker.getResourceID(activity, typeAndName[0], typeAndName[1]));
        }
    }
}
