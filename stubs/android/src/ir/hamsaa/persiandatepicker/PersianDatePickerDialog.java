// Stands in for PersianDatePickerDialog of the Persian date picker library (ir.hamsaa.persiandatepicker).
package ir.hamsaa.persiandatepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * An AlertDialog with year, month and day pickers in the Persian calendar. The positive button
 * hands the chosen date to the listener; the negative button and a cancel call onDismissed; the
 * neutral (today) button moves the pickers to today and keeps the dialog open.
 */
public class PersianDatePickerDialog {
    private final Context context;
    private String positiveButton = "تایید", negativeButton = "انصراف", todayButton = "امروز";
    private boolean todayButtonVisible;
    private PersianCalendar initDate = new PersianCalendar();
    private int minYear = 1300, maxYear = initDate.getPersianYear();
    private Integer actionTextColor;
    private Listener listener;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveButton = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeButton = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayButton = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayButtonVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        initDate = date;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = addPicker(layout, minYear, maxYear);
        monthPicker = addPicker(layout, 1, 12);
        dayPicker = addPicker(layout, 1, 31);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        showDate(initDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersianCalendar date = new PersianCalendar();
                        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                        if (listener != null) listener.onDateSelected(date);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onDismissed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onDismissed();
                    }
                });
        if (todayButtonVisible) builder.setNeutralButton(todayButton, null);
        AlertDialog dialog = builder.show();
        if (todayButtonVisible) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDate(new PersianCalendar());
                }
            });
        }
        if (actionTextColor != null) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                dialog.getButton(which).setTextColor(actionTextColor);
            }
        }
    }

    private NumberPicker addPicker(LinearLayout layout, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void showDate(PersianCalendar date) {
        yearPicker.setValue(date.getPersianYear());
        monthPicker.setValue(date.getPersianMonth());
        fitDays();
        dayPicker.setValue(date.getPersianDay());
    }

    /** Limits the day picker to the length of the chosen month. */
    private void fitDays() {
        int month = monthPicker.getValue();
        dayPicker.setMaxValue(month <= 6 ? 31 : month <= 11 ? 30
                : PersianCalendar.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29);
    }
}
