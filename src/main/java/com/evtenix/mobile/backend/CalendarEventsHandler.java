/*
 * Reads and writes the device calendar through the Android calendar provider, using the content
 * resolver and context of the MainActivity singleton. hasEvent and removeSlickEvent follow one
 * pattern: derive a time window from a VehicleSchedule, require both read and write calendar
 * permission, then scan event instances overlapping that window for a title containing a fixed
 * marker text. addEventToCalendar inserts into the calendar chosen by getPrimaryCalendarID and
 * reports the outcome to the user in a dialog. showCalendar only opens the calendar app at a given
 * moment. No instance state is kept; the static projections and their index constants are shared
 * by the queries.
 */
package com.evtenix.mobile.backend;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.evtenix.app.MainActivity;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.v1.views.SlickDialog;

import java.util.Calendar;

public class CalendarEventsHandler {

    // Projection array. Creating indices for this array instead of doing
    // dynamic lookups improves performance.
    public static final String[] INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.TITLE          // 2
    };

    /**
     * Index 0 of CALENDARS_PROJECTION, the calendar _ID column. It has the same value as
     * PROJECTION_ID_INDEX because the two constants address different projections.
     */
    private static final int PROJECTION_CALENDAR_ID_INDEX = 0;
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_BEGIN_INDEX = 1;
    private static final int PROJECTION_TITLE_INDEX = 2;

    /**
     * Columns requested by getPrimaryCalendarID; only the _ID column at index 0 is read from the
     * resulting cursor.
     */
    public static final String[] CALENDARS_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.IS_PRIMARY,                    // 1
    };

    private static final int PROJECTION_IS_PRIMARY_INDEX = 1;

    public CalendarEventsHandler() {

    }

    /**
     * Deletes the first event instance in the schedule window whose title contains the marker
     * text, and returns true when the provider reports at least one deleted row. It returns false
     * without permission, when the query yields no rows, or when the delete affects nothing. If
     * rows exist but none match, the loop ends and the method returns true.
     */
    public boolean removeSlickEvent(VehicleSchedule vehicleSchedule) {
        long startTimeMs = vehicleSchedule.getDateScheduled();
        // With no end time the window lasts two hours: 60 * 60 * 2 * 1000 = 7,200,000 ms, so a
        // start of 1,000,000 gives an end of 8,200,000.
        long endTimeMs = vehicleSchedule.getEndTime() > 0 ? vehicleSchedule.getEndTime() : startTimeMs + (60 * 60 * 2 * 1000);

        boolean hasCalendarReadPermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        boolean hasCalendarWritePermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        // Either missing permission returns false before the provider is touched, so callers
        // cannot tell a denied permission from a failed delete.
        if ( ! hasCalendarReadPermission || ! hasCalendarWritePermission ) {
            Log.d("user should allow access to calendar");
            return false;
        }

        ContentResolver contentResolver = MainActivity.getInstance().getContentResolver();

        // The Instances URI takes the window as two appended millisecond path segments, begin then
        // end, and the provider returns instances overlapping that range, with each occurrence of
        // a recurring event as its own row.
        Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uriBuilder, startTimeMs);
        ContentUris.appendId(uriBuilder, endTimeMs);

        Cursor cursor = contentResolver.query(uriBuilder.build(), INSTANCE_PROJECTION, null, null, "dtstart ASC");
        if (cursor != null && cursor.getCount() > 0) {
            while ( cursor.moveToNext() ) {
                String title = cursor.getString(PROJECTION_TITLE_INDEX);
                // EVENT_ID on an instance row is the id of the parent event, so the delete below
                // removes the whole event rather than a single occurrence.
                long eventId = cursor.getLong(PROJECTION_ID_INDEX);

                Log.d("Check Slick Event:  " + title);
                if ( !TextUtils.isEmpty(title) && title.contains("Slick") ) {
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                    int rowsDeleted = contentResolver.delete(deleteUri, null, null);
                    // Only the first matching event is handled; the method returns from inside the
                    // loop whether or not the delete succeeded.
                    if (rowsDeleted <= 0){
                        // something went wrong
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the provider base URI as a string: events when eventUri is true, calendars otherwise.
     * getPrimaryCalendarID parses the result back into a Uri.
     */
    private String getCalendarUriBase(boolean eventUri) {
        Uri calendarURI = null;
        try {
            calendarURI = (eventUri) ?
                    Uri.parse("content://com.android.calendar/events"):Uri.parse("content://com.android.calendar/calendars");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return calendarURI.toString();
    }

    public void showCalendar(long time) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, time);

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());

        MainActivity.getInstance().startActivity(intent);
    }

    /**
     * Returns the _id of the lowest-numbered visible primary calendar, else of the lowest-numbered
     * visible calendar, else -1, which addEventToCalendar treats as having no calendar to write
     * to.
     */
    private int getPrimaryCalendarID() {
        int calendarID = -1;

        ContentResolver contentResolver = MainActivity.getInstance().getContentResolver();
        Uri calendars = Uri.parse(getCalendarUriBase(false));

        Cursor cursor = contentResolver.query(calendars, CALENDARS_PROJECTION, "visible = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + " = 1", null, "_id ASC");

        // fall back to any visible calendar when there is no primary one
        if(cursor!=null && cursor.getCount() <=0){
            // The fallback query runs only when the first query returned a cursor with zero rows.
            // A null first cursor skips it and the method yields -1.
            cursor = contentResolver.query(calendars, CALENDARS_PROJECTION, "visible = 1", null, "_id ASC");
        }

        if(cursor!=null && cursor.getCount() >0) {
            if(cursor.moveToFirst()) {
                calendarID = cursor.getInt(PROJECTION_CALENDAR_ID_INDEX);
            }
        }

        return calendarID;
    }

    /**
     * Uses the same window and permission rule as removeSlickEvent but only reports whether any
     * instance title contains the marker text. A false result covers missing permission, no rows
     * and no match alike.
     */
    public boolean hasEvent(VehicleSchedule vehicleSchedule) {
        long startTimeMs = vehicleSchedule.getDateScheduled();
        long endTimeMs = vehicleSchedule.getEndTime() > 0 ? vehicleSchedule.getEndTime() : startTimeMs + (60 * 60 * 2 * 1000);

        boolean hasCalendarReadPermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        boolean hasCalendarWritePermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        if ( ! hasCalendarReadPermission || ! hasCalendarWritePermission ) {
            Log.d("user should allow access to calendar");
            return false;
        }

        ContentResolver contentResolver = MainActivity.getInstance().getContentResolver();

        Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uriBuilder, startTimeMs);
        ContentUris.appendId(uriBuilder, endTimeMs);

        Cursor cursor = contentResolver.query(uriBuilder.build(), INSTANCE_PROJECTION, null, null, "dtstart ASC");
        if (cursor != null && cursor.getCount() > 0) {
            while ( cursor.moveToNext() ) {
                String title = cursor.getString(PROJECTION_TITLE_INDEX);

                Log.d("Check Slick Event:  " + title);
                if ( !TextUtils.isEmpty(title) && title.contains("Slick") ) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Inserts an event into the calendar picked by getPrimaryCalendarID and returns whether the
     * provider returned a row Uri. Any exception during the lookup or insert is logged and counts
     * as failure. After the permission check passes, the user always sees either a success or a
     * failure dialog; a permission failure returns early with no dialog.
     */
    public boolean addEventToCalendar(String title, String description, long startTimeMs, long endTimeMs) {

        boolean eventadded = false;
        boolean hasCalendarReadPermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        boolean hasCalendarWritePermission = (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        if ( ! hasCalendarReadPermission || ! hasCalendarWritePermission ) {
            Log.d("user should allow access to calendar");
            return false;
        }

        try {

            int calID = getPrimaryCalendarID();
            if (calID != -1) {

                ContentResolver cr = MainActivity.getInstance().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startTimeMs);
                values.put(CalendarContract.Events.DTEND, endTimeMs);
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DESCRIPTION, description);
                values.put(CalendarContract.Events.CALENDAR_ID, calID);
                // Stores the device's default time zone id alongside DTSTART and DTEND, which are
                // epoch milliseconds.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
                Uri event = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (event != null ) {
                    eventadded = true;
                }
            }
        }catch(Exception e) {
            Log.d(e.toString());
        }

        if (eventadded) {
            SlickDialog.createSlickDialog("Added to calendar", "Your appointment was added to your calendar", "OK", null, null);
        } else {
            SlickDialog.createSlickDialog("Unable to add event", "Please enable calendar access for Slick in Settings->Privacy->Calendars, then try again.", "OK", null, null);
        }

        return eventadded;
    }
}
