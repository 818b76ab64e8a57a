/*
 * Shows a dialog with three NumberPicker wheels for a Persian date and reports the chosen date
 * through OnDateSetListener. newInstance keeps the listener in a field and the starting date in
 * the arguments Bundle. onCreateView reads that Bundle to set each wheel's range and value.
 * onValueChange keeps the day wheel's maximum matched to the chosen month and year and redraws the
 * title. The OK button writes the wheels back into the same Bundle, calls the listener and
 * dismisses. The haptic helper is started in onResume and stopped in onPause, and vibrate is
 * called between the two.
 */
package ir.telteno.passenger.datepicker.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.datepicker.FontCache;
import ir.telteno.passenger.datepicker.HapticFeedbackHelper;
import ir.telteno.passenger.datepicker.ViewUtils;
import ir.telteno.passenger.datepicker.calendar.DatePickerDefaults;
import ir.telteno.passenger.datepicker.calendar.PersianCalendarConstants;

/**
 * Picks a Persian date with three wheels (year, month name, day) and hands it to the listener on
 * OK. Months are zero-based both in newInstance and in onDateSet. The title shows the picked date
 * with its week day. Picks from year 1300 up to the current year.
 */
public class DatePickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final int MIN_YEAR = 1300;

    /**
     * Held only in this field, not in the arguments, so a dialog the system recreates has a null
     * listener, and OK then only dismisses.
     */
    private OnDateSetListener callback;
    private HapticFeedbackHelper hapticFeedback;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private TextView title;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        hapticFeedback = new HapticFeedbackHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widgets_date_picker, container, false);
        title = view.findViewById(R.id.widgets_date_title);
        yearPicker = view.findViewById(R.id.widgets_date_year);
        monthPicker = view.findViewById(R.id.widgets_date_month);
        dayPicker = view.findViewById(R.id.widgets_date_day);
        Button ok = view.findViewById(R.id.widgets_date_ok);
        title.setTypeface(FontCache.getTypeface(getActivity(), "IRANSansMobile_Medium.ttf"));
        ok.setTypeface(title.getTypeface());

        final Bundle args = getArguments();
        int year = args.getInt(KEY_YEAR);
        yearPicker.setMinValue(MIN_YEAR);
        // The top is the later of the given year and the year a default DatePickerDefaults
        // reports, so a starting year beyond it still fits; given 1405 against 1403, the wheel
        // spans 1300 to 1405.
        yearPicker.setMaxValue(Math.max(year, new DatePickerDefaults().getYear()));
        yearPicker.setValue(year);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // The range 0 to 11 is set before the names, because NumberPicker rejects a name array
        // shorter than the range; the twelve names fill it exactly.
        monthPicker.setDisplayedValues(PersianCalendarConstants.monthNames);
        monthPicker.setValue(args.getInt(KEY_MONTH));
        dayPicker.setMinValue(1);
        // Computed after the month and year wheels hold their starting values, so the day wheel's
        // limit matches that month before the starting day is placed in it.
        dayPicker.setMaxValue(ViewUtils.daysInMonth(monthPicker.getValue(), yearPicker.getValue()));
        dayPicker.setValue(args.getInt(KEY_DAY));
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        // Fills the title once for the starting date; after this only onValueChange refreshes it.
        updateTitle();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening the same dialog starts from the date just set.
                args.putInt(KEY_YEAR, yearPicker.getValue());
                args.putInt(KEY_MONTH, monthPicker.getValue());
                args.putInt(KEY_DAY, dayPicker.getValue());
                // A listener lost on recreation is skipped, and the tap just closes the dialog.
                if (callback != null) {
                    callback.onDateSet(DatePickerDialog.this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the helper is only running while the dialog is in the
        // foreground.
        hapticFeedback.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        hapticFeedback.stop();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        hapticFeedback.vibrate();
        // A day change cannot alter a month's length, so only year or month changes recompute the
        // day wheel's maximum.
        if (picker != dayPicker) {
            // Lowering the maximum also pulls a too-high day down to it.
            dayPicker.setMaxValue(ViewUtils.daysInMonth(monthPicker.getValue(), yearPicker.getValue()));
        }
        updateTitle();
        ViewUtils.createPulseAnimator(title, 0.9f, 1.05f).start();
    }

    /**
     * Builds a DatePickerDefaults from the three wheel values and shows its getFullDate text, then
     * announces that text so screen-reader users hear the new date.
     */
    private void updateTitle() {
        DatePickerDefaults date = new DatePickerDefaults();
        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        title.setText(date.getFullDate());
        ViewUtils.announceForAccessibility(title, title.getText());
    }
}
