package com.evtenix.mobile.model.local;

import java.util.HashMap;

/**
 * Slot state of the booking flow: the loaded days keyed "yyyy-MM-dd", the start of the next range
 * to load (epoch milliseconds) and the slot the user picked (null until one is picked).
 */
public class VehicleScheduleService
{
    private HashMap<String, VehicleScheduleDay> availableDays = new HashMap<>();
    private long availableStartDate;
    private VehicleScheduleSlot selectedSlot;

    public HashMap<String, VehicleScheduleDay> getAvailableDays() { return this.availableDays; }

    public long getAvailableStartDate() { return this.availableStartDate; }
    public void setAvailableStartDate(long availableStartDate) { this.availableStartDate = availableStartDate; }

    public VehicleScheduleSlot getSelectedSlot() { return this.selectedSlot; }
    public void setSelectedSlot(VehicleScheduleSlot selectedSlot) { this.selectedSlot = selectedSlot; }
}
