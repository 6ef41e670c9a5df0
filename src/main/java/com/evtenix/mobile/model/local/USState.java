/*
 * Holds a fixed, read-only table of the 50 US states plus the District of Columbia, each with its
 * postal code, and finds a code from a full name. list hands out the shared table itself, and
 * stateShortCode scans that same table. Since toString returns the full name, anything that prints
 * a state shows its name, while getCode gives the two-letter code.
 */
package com.evtenix.mobile.model.local;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 50 US states and the District of Columbia, in alphabetical order, with their postal codes.
 */
public class USState
{
    /**
     * The fixed-size array view is wrapped as unmodifiable, so callers of list() can neither add,
     * remove nor replace entries. The order is alphabetical by name, with DC filed under D.
     */
    private static final List<USState> STATES = Collections.unmodifiableList(Arrays.asList(
            new USState("Alabama", "AL"),
            new USState("Alaska", "AK"),
            new USState("Arizona", "AZ"),
            new USState("Arkansas", "AR"),
            new USState("California", "CA"),
            new USState("Colorado", "CO"),
            new USState("Connecticut", "CT"),
            new USState("Delaware", "DE"),
            new USState("District of Columbia", "DC"),
            new USState("Florida", "FL"),
            new USState("Georgia", "GA"),
            new USState("Hawaii", "HI"),
            new USState("Idaho", "ID"),
            new USState("Illinois", "IL"),
            new USState("Indiana", "IN"),
            new USState("Iowa", "IA"),
            new USState("Kansas", "KS"),
            new USState("Kentucky", "KY"),
            new USState("Louisiana", "LA"),
            new USState("Maine", "ME"),
            new USState("Maryland", "MD"),
            new USState("Massachusetts", "MA"),
            new USState("Michigan", "MI"),
            new USState("Minnesota", "MN"),
            new USState("Mississippi", "MS"),
            new USState("Missouri", "MO"),
            new USState("Montana", "MT"),
            new USState("Nebraska", "NE"),
            new USState("Nevada", "NV"),
            new USState("New Hampshire", "NH"),
            new USState("New Jersey", "NJ"),
            new USState("New Mexico", "NM"),
            new USState("New York", "NY"),
            new USState("North Carolina", "NC"),
            new USState("North Dakota", "ND"),
            new USState("Ohio", "OH"),
            new USState("Oklahoma", "OK"),
            new USState("Oregon", "OR"),
            new USState("Pennsylvania", "PA"),
            new USState("Rhode Island", "RI"),
            new USState("South Carolina", "SC"),
            new USState("South Dakota", "SD"),
            new USState("Tennessee", "TN"),
            new USState("Texas", "TX"),
            new USState("Utah", "UT"),
            new USState("Vermont", "VT"),
            new USState("Virginia", "VA"),
            new USState("Washington", "WA"),
            new USState("West Virginia", "WV"),
            new USState("Wisconsin", "WI"),
            new USState("Wyoming", "WY")));

    private final String name;
    private final String code;

    /**
     * The constructor is private, so the table above holds the only instances that can exist.
     */
    private USState(String name, String code)
    {
        this.name = name;
        this.code = code;
    }

    /**
     * Every call returns the same shared list; no copy is made.
     */
    public static List<USState> list() { return STATES; }

    public String getCode() { return this.code; }

    /**
     * Returns the full name, e.g. "New York" rather than "NY".
     */
    @Override
    public String toString() { return this.name; }

    /**
     * The postal code of a state given by its full name in any case, e.g. "California" gives
     * "CA"; null when the name is not a state.
     */
    public static String stateShortCode(String fullName)
    {
        // This is a linear scan over 51 entries. Names are unique, so the first match is the only
        // one.
        for (USState state : STATES)
        {
            // equalsIgnoreCase returns false for a null argument, so a null name falls through to
            // null. "texas" gives "TX", but a code such as "TX" passed as a name gives null.
            if (state.name.equalsIgnoreCase(fullName)) { return state.code; }
        }
        return null;
    }
}
