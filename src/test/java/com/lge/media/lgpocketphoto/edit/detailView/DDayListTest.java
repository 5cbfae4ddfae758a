/*
 * Tests DDayListAcitvity started through the Host rule. Its add button opens a setting dialog, and
 * enter fills the name there and clicks OK. Rejected names are reported by toast, and the list
 * adapter's row count shows what was accepted. The day-count test passes the photo's day as whole
 * days since the epoch and reads the row's DDayView text.
 */
package com.lge.media.lgpocketphoto.edit.detailView;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.DDayView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDayListTest {
    @Rule
    public final Host host = new Host();

    /**
     * Whole days since the epoch, rounded down from local midnight of the given date; month is the
     * zero-based Calendar constant.
     */
    private static long day(int year, int month, int date) {
        return new GregorianCalendar(year, month, date).getTimeInMillis() / (1000L * 60 * 60 * 24);
    }

    /**
     * Acts on the latest dialog, so after a rejected name the same still-open dialog is filled
     * again without pressing add.
     */
    private static void enter(String name) {
        Dialog setting = ShadowDialog.getLatestDialog();
        ((EditText) setting.findViewById(R.id.idName)).setText(name);
        setting.findViewById(R.id.idOK).performClick();
    }

    @Test
    public void aDDayNeedsANameOfItsOwn() {
        DDayListAcitvity list = (DDayListAcitvity) host.start(new Intent(RuntimeEnvironment.getApplication(), DDayListAcitvity.class));
        list.findViewById(R.id.idAdd).performClick();
        enter("Together");
        list.findViewById(R.id.idAdd).performClick();
        // A name of only a space is refused as not valid.
        enter(" ");
        assertEquals(list.getString(R.string.dialog_dday_setting_error_name_valid), ShadowToast.getTextOfLatestToast());
        // Reusing an existing name gets the "already" message instead.
        enter("Together");
        assertEquals(list.getString(R.string.dialog_dday_setting_error_name_already), ShadowToast.getTextOfLatestToast());
        // A name with a comma is refused with the same not-valid message, and the list still holds
        // only the first entry.
        enter("Together, again");
        assertEquals(list.getString(R.string.dialog_dday_setting_error_name_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) list.findViewById(R.id.idList)).getAdapter().getCount());
    }

    @Test
    public void aDDayEnteredIsListedWithItsDayCount() {
        // the photo was taken on 2024-06-10; the D-Day started 100 days before
        DDayListAcitvity list = (DDayListAcitvity) host.start(new Intent(RuntimeEnvironment.getApplication(), DDayListAcitvity.class)
                .putExtra("photoDay", day(2024, Calendar.JUNE, 10)));
        list.findViewById(R.id.idAdd).performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        ((EditText) setting.findViewById(R.id.idName)).setText("Together");
        ((DatePicker) setting.findViewById(R.id.datePicker)).updateDate(2024, Calendar.MARCH, 2);
        setting.findViewById(R.id.idOK).performClick();
        // Lets the list refresh after the dialog closes.
        host.drive(500);

        ListView rows = (ListView) list.findViewById(R.id.idList);
        assertEquals(1, rows.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row to inspect.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Together", ((TextView) row.findViewById(R.id.idName)).getText().toString());
        assertEquals("D+100", ((DDayView) row.findViewById(R.id.preview)).getDDayText());
    }
}
