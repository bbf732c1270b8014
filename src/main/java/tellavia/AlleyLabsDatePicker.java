/*
 * Opens a native date picker for Unity and reports the picked date as formatted text.
 * showDatePickerDialog parses an optional slash-separated year/month/day for the starting date,
 * using today when any part is unusable. It picks a theme by resource name and shows the dialog.
 * The listener sends the result to the given Unity object and method.
 */
package tellavia;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.regex.Pattern;

public class AlleyLabsDatePicker {
    private static String thisResultDateFormat;

    public static final void showDatePickerDialog(Context context,
                                                  String dateYYYYMMDD,
                                                  String resultDateFormat,
                                                  final String callbackObjectName,
                                                  final String callbackMethodName,
                                                  String styleName) {
        // The static field is read at the moment a date is set, so a newer call changes the format
        // an older open dialog will use.
        thisResultDateFormat = resultDateFormat;
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // With no format given, 2024, month 4, day 7 is formatted as 2024/05/07, since
                // Calendar months start at 0.
                String dateFormat = Utils.isNullOrEmpty(thisResultDateFormat) ? "yyyy/MM/dd" : thisResultDateFormat;
                String dateText = DateFormat.format(dateFormat, cal).toString();
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, dateText);
            }
        };

        // 年月日を解析
        int inputYear = -1;
        int inputMonth = -1;
        int inputDay = -1;
        if (!Utils.isNullOrEmpty(dateYYYYMMDD)) {
            String[] yearMonthDay = dateYYYYMMDD.split("\\/");
            // Fewer than three parts leaves all values at -1, so today's date is used.
            if (yearMonthDay.length >= 3) {
                // 先頭（年）
                if (yearMonthDay[0].matches("^(\\d{4}|\\d{2})$")) {
                    inputYear = Integer.parseInt(yearMonthDay[0]);
                    if (0 <= inputYear && inputYear < 100) {
                        // Two-digit years are taken as 20xx, so 24 becomes 2024.
                        inputYear += 2000;
                    }
                }
                // 二つ目（月）
                Pattern pattern = Pattern.compile("^\\d{1,2}$");
                if (pattern.matcher(yearMonthDay[1]).matches()) {
                    inputMonth = Integer.parseInt(yearMonthDay[1]); // DatePickerDialogでは0～11
                    if (!(1 <= inputMonth && inputMonth <= 12)) {
                        inputMonth = -1;
                    } else {
                        // The month is converted to Calendar's zero-based form, so 12 becomes 11.
                        inputMonth--;
                    }
                }
                // 三つ目（日）
                if (pattern.matcher(yearMonthDay[2]).matches()) {
                    inputDay = Integer.parseInt(yearMonthDay[2]);
                    // Days are checked only against 1 to 31, whatever the month.
                    if (!(1 <= inputDay && inputDay <= 31)) {
                        inputDay = -1;
                    }
                }
            }
        }

        // 日付情報不足の場合は現在年月日
        if (inputYear < 0 || inputMonth < 0 || inputDay < 0) {
            Calendar c = Calendar.getInstance();
            inputYear = c.get(Calendar.YEAR);
            inputMonth = c.get(Calendar.MONTH);
            inputDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // 生成
        DatePickerDialog dia = null;
        int styleID = getStyleID(context, styleName);
        // A nonzero ID is a style found in this app's package. Otherwise the dialog uses the
        // context's default theme.
        if (styleID != 0) {
            dia = new DatePickerDialog(context, styleID, dateListener, inputYear, inputMonth, inputDay);
        } else {
            dia = new DatePickerDialog(context, dateListener, inputYear, inputMonth, inputDay);
        }
        // 表示
        dia.show();
    }


    // スタイルID取得
    static public final int getStyleID(Context context, String styleName) {
        return getResourceID(context, "style", styleName);
    }

    // リソース対応
    static public final int getResourceID(Context context, String rtype, String rname) {
        // An empty type or name returns 0 before any lookup, which is the same value getIdentifier
        // gives when nothing matches.
        if (Utils.isNullOrEmpty(rname) || Utils.isNullOrEmpty(rtype)) {
            return 0;
        }

        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(rname, rtype, packageName);
    }
}
