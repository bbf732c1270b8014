/*
 * Shows a native date picker for Unity and returns the chosen date as text. The initial date comes
 * from an optional year/month/day string, falling back to today. A theme is looked up by name
 * through getStyleID and getResourceID, and the day column is hidden when the platform exposes it.
 * When a date is set, the listener formats it and sends it to the named Unity object and method.
 */
package com.velrivex.nativepopupplugin;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.regex.Pattern;

public class AlleyLabsDatePicker {

    private static String thisResultDateFormat;

    static public final void showDatePickerDialog(Context context,
                                                  String dateYYYYMMDD,
                                                  String resultDateFormat,
                                                  final String callbackObjectName,
                                                  final String callbackMethodName,
                                                  String styleName) {
        // The listener reads this static field when a date is set, so the latest call's format
        // applies to any dialog still open.
        thisResultDateFormat = resultDateFormat;
        android.app.DatePickerDialog.OnDateSetListener dateListener = new android.app.DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // An empty format falls back to yyyy/MM/dd, so 7 May 2024 (month 4) becomes
                // 2024/05/07.
                String dateFormat = Utils.isNullOrEmpty(thisResultDateFormat) ? "yyyy/MM/dd" : thisResultDateFormat;
                String dateText = DateFormat.format(dateFormat, cal).toString();
                com.unity3d.player.UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, dateText);
            }
        };

        // 年月日を解析
        int inputYear = -1;
        int inputMonth = -1;
        int inputDay = -1;
        if (!Utils.isNullOrEmpty(dateYYYYMMDD)) {
            // スラッシュ区切りのデータを前提とする
            String[] yearMonthDay = dateYYYYMMDD.split("\\/");
            // Parts after the third are ignored: 2024/5/7/x still uses 2024, 5 and 7.
            if (yearMonthDay.length >= 3) {
                // 先頭（年）
                if (yearMonthDay[0].matches("^(\\d{4}|\\d{2})$")) {
                    inputYear = Integer.parseInt(yearMonthDay[0]);
                    if (0 <= inputYear && inputYear < 100) {
                        // Two-digit years move into the 2000s, so 24 becomes 2024. A four-digit
                        // 0099 likewise becomes 2099.
                        inputYear += 2000;
                    }
                }
                // 二つ目（月）
                Pattern pattern = Pattern.compile("^\\d{1,2}$");
                if (pattern.matcher(yearMonthDay[1]).matches()) {
                    inputMonth = Integer.parseInt(yearMonthDay[1]); // DatePickerDialogでは0～11
                    // An out-of-range month such as 13 becomes -1, which later discards the whole
                    // input date.
                    if (!(1 <= inputMonth && inputMonth <= 12)) {
                        inputMonth = -1;
                    } else {
                        inputMonth--;
                    }
                }
                // 三つ目（日）
                if (pattern.matcher(yearMonthDay[2]).matches()) {
                    inputDay = Integer.parseInt(yearMonthDay[2]);
                    // The day is checked only against 1 to 31, not against the month's length.
                    if (!(1 <= inputDay && inputDay <= 31)) {
                        inputDay = -1;
                    }
                }
            }
        }

        // 日付情報不足の場合は現在年月日
        if (inputYear < 0 || inputMonth < 0 || inputDay < 0) {
            // Any one invalid part replaces all three values, so 2024/13/05 opens on today.
            Calendar c = Calendar.getInstance();
            inputYear = c.get(Calendar.YEAR);
            inputMonth = c.get(Calendar.MONTH);
            inputDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // 生成
        android.app.DatePickerDialog dia = null;
        int styleID = getStyleID(context, styleName);
        // 0 means no style name or no match, which selects the default-theme constructor.
        if (styleID != 0) {
            dia = new android.app.DatePickerDialog(context, styleID, dateListener, inputYear, inputMonth, inputDay);
        } else {
            dia = new android.app.DatePickerDialog(context, dateListener, inputYear, inputMonth, inputDay);
        }

        // 「日」選択肢の非表示対応
        int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
        // The day view is hidden only if the platform id exists and the picker contains it.
        // Otherwise the picker shows all columns.
        if (daySpinnerId != 0) {
            View daySpinner = dia.getDatePicker().findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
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
        // Returns 0 without touching resources. Otherwise getIdentifier yields 0 when nothing
        // matches in the app's package.
        if (Utils.isNullOrEmpty(rname) || Utils.isNullOrEmpty(rtype)) {
            return 0;
        }

        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(rname, rtype, packageName);
    }
}
