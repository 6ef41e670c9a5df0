/*
 * Stand-in for the HorizontalCalendar library (devs.mulham.horizontalcalendar): told when a day
 * is selected.
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);
}
