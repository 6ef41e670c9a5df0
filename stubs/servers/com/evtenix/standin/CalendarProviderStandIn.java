/*
 * Stand-in for the Android calendar provider (authority com.android.calendar), which has no
 * Robolectric stand-in: one visible primary calendar, and events kept in memory per provider
 * instance. It answers what CalendarEventsHandler asks: calendars by "col = value AND ..."
 * selections, instances of the events that overlap instances/when/<begin>/<end>, inserts into
 * events and deletes of events/<id>. Registered by the tests with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar").
 * Not part of the app.
 */
package com.evtenix.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one visible primary calendar and the inserted events in memory for each provider instance,
 * and answers calendar queries, instance queries, event inserts and deletes by id. Unlike the
 * Android calendar provider, update is not supported and throws.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private final List<Map<String, Object>> calendars = new ArrayList<>();
    private final Map<Long, ContentValues> events = new LinkedHashMap<>();
    private long nextEventId = 1;

    @Override
    public boolean onCreate() {
        Map<String, Object> calendar = new LinkedHashMap<>();
        calendar.put(CalendarContract.Calendars._ID, 1L);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Calendar");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1L);
        calendar.put(CalendarContract.Calendars.IS_PRIMARY, 1L);
        calendars.add(calendar);
        return true;
    }

    /** The events stored now, by id (for the tests). */
    public Map<Long, ContentValues> events() {
        return events;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && path.get(0).equals("calendars")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> calendar : calendars) {
                if (matches(calendar, selection)) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = calendar.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
            long begin = Long.parseLong(path.get(2));
            long end = Long.parseLong(path.get(3));
            List<Map.Entry<Long, ContentValues>> found = new ArrayList<>();
            for (Map.Entry<Long, ContentValues> event : events.entrySet()) {
                long start = event.getValue().getAsLong(CalendarContract.Events.DTSTART);
                long stop = event.getValue().getAsLong(CalendarContract.Events.DTEND);
                // Each event gives exactly one instance, from DTSTART to DTEND. The Android
                // provider expands an RRULE into its repeats; this stub does not.
                if (start <= end && stop >= begin) {
                    found.add(event);
                }
            }
            found.sort((a, b) -> Long.compare(a.getValue().getAsLong(CalendarContract.Events.DTSTART),
                    b.getValue().getAsLong(CalendarContract.Events.DTSTART)));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, ContentValues> event : found) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = instanceColumn(event.getKey(), event.getValue(), projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static Object instanceColumn(long id, ContentValues event, String column) {
        switch (column) {
            case CalendarContract.Instances.EVENT_ID:
                return id;
            case CalendarContract.Instances.BEGIN:
                return event.getAsLong(CalendarContract.Events.DTSTART);
            case CalendarContract.Instances.END:
                return event.getAsLong(CalendarContract.Events.DTEND);
            default:
                return event.get(column);
        }
    }

    // "a = 1 AND b = 1": each named column must hold the value
    private static boolean matches(Map<String, Object> row, String selection) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        for (String condition : selection.split("(?i)\\s+AND\\s+")) {
            String[] sides = condition.split("=");
            Object value = row.get(sides[0].trim());
            if (value == null || !String.valueOf(value).equals(sides[1].trim())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 1 || !path.get(0).equals("events")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A one-off event needs its start, end, calendar and time zone
        for (String required : new String[] {CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.EVENT_TIMEZONE}) {
            // DTEND is required here, whereas the Android provider accepts DURATION in its place,
            // which repeating events use.
            if (!values.containsKey(required)) {
                throw new IllegalArgumentException(required + " is required");
            }
        }
        long id = nextEventId++;
        events.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !path.get(0).equals("events")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return events.remove(Long.parseLong(path.get(1))) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
