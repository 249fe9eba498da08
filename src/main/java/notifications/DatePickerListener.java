/*
 * Receives the date picked in a DatePickerDialog. When built for appointments and attached to a
 * MedicalAppointment, it passes day, month and year to setDate. It then writes the date into the
 * screen's date_editText, if that field exists.
 */
package notifications;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.MedicalAppointment;

/**
 * Hands the picked date to the screen: fills its date field and, for the appointment screen,
 * stores the date there.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    private final Activity activity;
    private final boolean appointment;

    public DatePickerListener(Activity activity, boolean appointment) {
        this.activity = activity;
        this.appointment = appointment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (appointment && activity instanceof MedicalAppointment) {
            ((MedicalAppointment) activity).setDate(day, month, year);
        }
        TextView dateField = activity.findViewById(R.id.date_editText);
        if (dateField != null) {
            // The picker's month is zero-based, so month 2 is shown as 3; setDate above still gets
            // the zero-based value.
            dateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
