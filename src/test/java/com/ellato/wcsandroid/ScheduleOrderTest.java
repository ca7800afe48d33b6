/*
 * Starts ScheduleOrder directly and checks three things. Find Slots warns with a toast until a
 * date is chosen. The calendar icon opens a date picker. Once the picker's OK button sets a date,
 * the label shows that date and neither button warns any more.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ScheduleOrder, started by its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleOrderTest {

    @Test
    public void theButtonsAskForADateUntilThePickerSetsOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleOrder.class);
        ScheduleOrder screen = Robolectric.buildActivity(ScheduleOrder.class, intent).setup().get();
        TextView date = screen.findViewById(R.id.txtDate);
        assertEquals("Select Date..", date.getText().toString());
        screen.findViewById(R.id.btnFindSlots).performClick();
        assertEquals("Select a date first", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.imgCalender).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePicker months count from zero, so 2 is March. The expected label is day/month/year
        // with the month plus one, giving "5/3/2030" with a trailing space.
        picker.updateDate(2030, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/2030 ", date.getText().toString());

        // Clears the recorded toasts, so the count below covers only the two taps made after a
        // date was set.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSubmit).performClick();
        screen.findViewById(R.id.btnFindSlots).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
