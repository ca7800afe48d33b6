package app.checkout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.ellato.wcsandroid.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

	/**
	 * Both fields must be set before the dialog is created; they are passed straight to
	 * DatePickerDialog.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener;
	public Context context;

	/** Builds the date picker, preset to the "DATE" argument when one is given. */
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Show Date Picker Dialog 
    	final Calendar cal = Calendar.getInstance();
		if (getArguments() != null) {
			long time = getArguments().getLong("DATE");
			// getLong returns 0 for a missing key, so an absent or non-positive DATE keeps today's
			// date.
			if (time > 0)cal.setTimeInMillis(time);
		}
    	int year = cal.get(Calendar.YEAR);
    	// Calendar months are zero-based, the form DatePickerDialog expects.
    	int month = cal.get(Calendar.MONTH);
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	
    	// return the Date Picker Dialog
    	return new DatePickerDialog(context,R.style.dialog,dateSetListener, year, month, day) ;
    }
    
    
}
