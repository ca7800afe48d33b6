/*
 * Lets the user choose a date in a managed DatePickerDialog and shows it in a text view. The year,
 * month and day fields are shared state: onCreate seeds them with today, onCreateDialog passes
 * them to the picker, and the date listener overwrites them and refreshes the text. The find-slots
 * and submit buttons only warn when no date has been picked yet.
 */
package com.ellato.wcsandroid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ScheduleOrder extends Activity implements View.OnClickListener{
    public int year;
    public int month;
    public int day;
    /**
     * Identifier passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 0;
    public ImageView calendarImage;
    public Button findSlotsButton;
    public Button submitButton;
    public TextView dateText;
    @Override
    public void onClick(View v) {
      switch(v.getId())
      {
      case R.id.imgCalender:
          // Managed dialogs are created once through onCreateDialog and then reused, so the picker
          // keeps the date it was first built with.
          showDialog(DATE_PICKER_ID);
          break;
      case R.id.btnFindSlots:
          // The check relies on the text still matching this exact placeholder string, which it
          // does until a date is picked.
          if(dateText.getText().toString().equals("Select Date..")){
            Toast.makeText(getApplicationContext(), "Select a date first", Toast.LENGTH_SHORT).show();
          }
          break;
      case R.id.btnSubmit:
          if(dateText.getText().toString().equals("Select Date..")){
            Toast.makeText(getApplicationContext(), "Select a date first", Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
    public DatePickerDialog.OnDateSetListener dateSetListener =
    new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year,
        int monthOfYear, int dayOfMonth) {
       // Qualified because the year parameter shadows the field; month and day have no clash.
       ScheduleOrder.this.year = year;
       // monthOfYear is zero-based, the same as Calendar.MONTH.
       month = monthOfYear;
       day = dayOfMonth;
       updateDateText();
      }
    };

    public final void updateDateText() {
      // Builds day/month/year with the month shifted to one-based, no zero padding and a trailing
      // space; day 5 and month index 2 produce "5/3/" followed by the year and a space.
      dateText.setText(new StringBuilder()
        .append(day).append("/").append(month + 1).append("/")
        .append(year).append(" "));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_schedule_order);
      calendarImage = (ImageView) findViewById(R.id.imgCalender);
      findSlotsButton=(Button)findViewById(R.id.btnFindSlots);
      submitButton=(Button)findViewById(R.id.btnSubmit);
      dateText = (TextView) findViewById(R.id.txtDate);
      findSlotsButton.setOnClickListener(this);
      submitButton.setOnClickListener(this);
      calendarImage.setOnClickListener(this);
      // Seeds the fields with the current date, so the picker opens on today.
      final Calendar today = Calendar.getInstance();
      year = today.get(Calendar.YEAR);
      month = today.get(Calendar.MONTH);
      day = today.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Dialog onCreateDialog(int id) {
      switch (id) {
      case DATE_PICKER_ID:
       return new DatePickerDialog(this, dateSetListener, year, month, day);
      }
      // Any other dialog id yields no dialog.
      return null;
    }
}
