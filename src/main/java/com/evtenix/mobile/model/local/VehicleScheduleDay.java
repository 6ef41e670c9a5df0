package com.evtenix.mobile.model.local;

import java.util.ArrayList;

/**
 * The free slots of one day, split by start time: morning before 12:00, afternoon 12:00 to 16:59,
 * evening from 17:00. The lists are never null.
 */
public class VehicleScheduleDay
{
    private ArrayList<VehicleScheduleSlot> morning = new ArrayList<>();
    private ArrayList<VehicleScheduleSlot> afternoon = new ArrayList<>();
    private ArrayList<VehicleScheduleSlot> evening = new ArrayList<>();

    public ArrayList<VehicleScheduleSlot> getMorning() { return this.morning; }
    public ArrayList<VehicleScheduleSlot> getAfternoon() { return this.afternoon; }
    public ArrayList<VehicleScheduleSlot> getEvening() { return this.evening; }
}
