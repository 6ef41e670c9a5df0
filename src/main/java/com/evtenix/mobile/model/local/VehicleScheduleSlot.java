package com.evtenix.mobile.model.local;

/**
 * One bookable time slot: start and end in epoch milliseconds and the Bookeo event id.
 */
public class VehicleScheduleSlot
{
    private long start;
    private long end;
    private String eventId;

    public VehicleScheduleSlot(long start, long end, String eventId)
    {
        this.start = start;
        this.end = end;
        this.eventId = eventId;
    }

    public long getStart() { return this.start; }
    public long getEnd() { return this.end; }
    public String getEventId() { return this.eventId; }
}
