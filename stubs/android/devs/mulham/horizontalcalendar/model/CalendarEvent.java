/*
 * Stand-in for the HorizontalCalendar library (devs.mulham.horizontalcalendar): an event shown
 * under a day as a small mark in its colour.
 */
package devs.mulham.horizontalcalendar.model;

public class CalendarEvent {
    private final int color;
    private final String description;

    public CalendarEvent(int color, String description) {
        this.color = color;
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }
}
