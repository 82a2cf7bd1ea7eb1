/*
 * Shows a date dialog that starts on the "value" argument or on today, then broadcasts the picked
 * date as year-month-day under the callback action. The "callback" argument goes along with it.
 * Both arguments must be set before the dialog is created.
 */
package com.calvilor.modules.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calvilor.Constant;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();

        String value  = getArguments().getString("value");

        DatePickerDialog dialog;

        // An empty value starts the dialog on today's date; any other value must split on "-" into
        // year, month and day.
        if("".equals(value)){
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }else{
            // The month in value is 1-based, but the dialog expects 0-based months, so
            // "2020-03-05" opens on month index 2.
            dialog = new DatePickerDialog(getActivity(), this,
                    Integer.valueOf(value.split("-")[0]),
                    Integer.valueOf(value.split("-")[1])-1,
                    Integer.valueOf(value.split("-")[2]));
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String callback  = getArguments().getString("callback");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.BROADCAST_CALLBACK, callback);

        String _year = String.valueOf(year);
        // The picker reports 0-based months, so March (2) goes out as 3; parts are not
        // zero-padded, so the result is, for example, 2020-3-5.
        String _month = String.valueOf(month + 1);
        String _day = String.valueOf(day);

        bundle.putString("date", _year + "-" + _month + "-" + _day);
        intent.setAction(Constant.BROADCAST_CALLBACK);
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);
    }
}
