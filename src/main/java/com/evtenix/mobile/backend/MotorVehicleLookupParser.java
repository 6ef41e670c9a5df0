/*
 * Reads JSON responses from a vehicle-data service and either pulls out the href of a follow-up
 * resource or copies values onto Vehicle objects. Each response is wrapped in a top-level "Body"
 * object. Hrefs come from getLink, which scans an object's "Links" array for the first entry whose
 * "Rel" matches. Many methods first pick an entry from an "Applications" array by its
 * "DisplayName" and then take that entry's "Self" link. The returned hrefs name the next resource
 * to request, such as base vehicle details, attributes, parts or fluid specifications, so the
 * methods act as steps in a chain of lookups. Every method catches any exception and logs it with
 * Log.w, so a bad response shows up as a null result or as a Vehicle or list that is only partly
 * filled.
 */
package com.evtenix.mobile.backend;

import android.text.TextUtils;
import android.util.Pair;

import com.evtenix.core.util.Log;
import com.evtenix.core.util.Triple;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MotorVehicleLookupParser {

    /**
     * Returns the "Href" of the first link whose "Rel" equals linkType exactly, case included.
     * Returns null when there is no "Links" array or no match. A matching link without "Href"
     * gives an empty string rather than null, because optString falls back to "".
     */
    public static String getLink(JSONObject jsonObject, String linkType) {
        String link = null;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Links");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject linkObject = jsonArray.getJSONObject(i);
                String rel = linkObject.optString("Rel");
                if (rel.equals(linkType)) {
                    link = linkObject.optString("Href");
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return link;
    }

    /**
     * Adds one Vehicle to list for each entry in "Body"."Vehicles" that has both a make and a
     * model name, and returns the "BaseVehicleDetails" link of the first array entry. The link is
     * looked up only after some accepted vehicle has carried a non-empty "EngineID". A response
     * where no entry has an engine id therefore returns null, even though list was filled. The
     * list is not cleared first, so vehicles already in it end up behind the new ones.
     */
    public static String parseVehicleModelsData(String result, String vin, ArrayList<Vehicle> list) {
        String engineId = null;
        String baseVehicleDetailsLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray vehicleArray = bodyObject.getJSONArray("Vehicles");
            for (int i=0; i<vehicleArray.length(); i++) {
                JSONObject vehicleObject = vehicleArray.getJSONObject(i);
                String make = vehicleObject.optString("MakeName");
                String model = vehicleObject.optString("ModelName");

                // Entries lacking a make or a model are skipped entirely, so they never supply an
                // engine id either.
                if (!TextUtils.isEmpty(make) && !TextUtils.isEmpty(model)) {
                    String year = vehicleObject.optString("Year");
                    Vehicle vehicle = new Vehicle(vin, "", year, make, model);
                    vehicle.setTrim(vehicleObject.optString("SubModelName"));
                    vehicle.setMotorBaseVehicleId(vehicleObject.optString("BaseVehicleID"));
                    vehicle.setMotorSubModelId(vehicleObject.optString("SubModelID"));
                    vehicle.setMotorEngineId(vehicleObject.optString("EngineID"));
                    vehicle.setEngineDesc(vehicleObject.optString("EngineDescription"));

                    // Only whether engineId is empty matters later, as the gate for reading the
                    // link below.
                    if (TextUtils.isEmpty(engineId)) {
                        // keep the first non-empty engine id
                        engineId = vehicle.getMotorEngineId();
                    }

                    // Inserting at index 0 puts the vehicles in the reverse of response order.
                    list.add(0, vehicle);
                }

                // This runs on every pass once an engine id has been seen, and it always reads
                // entry 0. The result is therefore the first entry's link, whichever entry
                // supplied the engine id. For example, with entry A having no EngineID and entry B
                // having EngineID "12", the pass for B sets the link from A.
                if (vehicleArray.length() > 0 && !TextUtils.isEmpty(engineId)) {
                    // the base vehicle link is taken from the first entry
                    baseVehicleDetailsLink = getLink(vehicleArray.getJSONObject(0), "BaseVehicleDetails");
                }
            }
        } catch (Exception e) {
            // An exception partway through keeps the vehicles added so far in list and returns
            // whatever link was already found.
            Log.w(e);
        }
        return baseVehicleDetailsLink;
    }

    /**
     * Returns the "BaseVehicleAttributes" link held directly on the Body object, or null when Body
     * or the link is missing.
     */
    public static String parseBaseVehicleDetailsData(String result) {
        String attributesUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            attributesUrl = getLink(bodyObject, "BaseVehicleAttributes");
        } catch (Exception e) {
            Log.w(e);
        }
        return attributesUrl;
    }

    /**
     * Reads "Body"."BodyStyles", stamps the first style's id and a style label onto every Vehicle
     * in list, and returns the whole style array. bodyStyles is assigned before entry 0 is read,
     * so an empty array is still returned, non-null, while the vehicles stay untouched.
     */
    public static JSONArray parseAttributesData(String result, ArrayList<Vehicle> list) {
        JSONArray bodyStyles = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            bodyStyles = bodyObject.getJSONArray("BodyStyles");
            JSONObject styleObject = bodyStyles.getJSONObject(0);

            // take these attributes for the first listed body style and apply them to all vehicle models
            String motorStyle = styleObject.optString("BodyStyleID");
            String type = styleObject.optString("Type");
            String doorCount = styleObject.optString("DoorCount");

            for (Vehicle vehicle : list) { // for all vehicles in the list
                // assign the first/one style to all models
                vehicle.setMotorStyleId(motorStyle);
                // The label is the door count, then "DR", a space and the type: DoorCount "4" and
                // Type "Sedan" give "4DR Sedan". Missing fields come through as empty strings.
                vehicle.setStyle(doorCount + "DR " + type);
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return bodyStyles;
    }

    /**
     * Returns the "MaintenanceSchedulesSummary" link held on the Body object, or null.
     */
    public static String parseMaintenanceScheduleSummaryData(String result) {
        String maintenanceSchedulesSummary = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            maintenanceSchedulesSummary = getLink(bodyObject, "MaintenanceSchedulesSummary");
        } catch (Exception e) {
            Log.w(e);
        }
        return maintenanceSchedulesSummary;
    }

    /**
     * Finds the first "Applications" entry named "Engine Oil Filter R&R", ignoring case, and
     * returns its "Self" link paired with the full Applications array. The array has the shape
     * that parseFluidMaintenanceScheduleData scans. Returns null unless both parts were found, so
     * a caller gets both values or neither.
     */
    public static Pair<String, JSONArray> parseOilMaintenanceData(String result) {
        String oilChangeLink = null;
        JSONArray maintenanceSubItems = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            maintenanceSubItems = bodyObject.getJSONArray("Applications");
            JSONObject oilChangeEntry = null;
            for (int i=0; i<maintenanceSubItems.length(); i++) {
                JSONObject maintenanceSubItem = maintenanceSubItems.getJSONObject(i);
                if (maintenanceSubItem.optString("DisplayName").equalsIgnoreCase("Engine Oil Filter R&R")) {
                    oilChangeEntry = maintenanceSubItem;
                    break;
                }
            }
            if (oilChangeEntry != null) {
                oilChangeLink = getLink(oilChangeEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        // A matching entry without a "Self" link leaves oilChangeLink null, so that case also
        // yields null instead of a pair with a missing link.
        if (oilChangeLink == null || maintenanceSubItems == null) {
            return null;
        }
        return new Pair<>(oilChangeLink, maintenanceSubItems);
    }

    /**
     * Scans the same "Applications" shape, but for the "Engine Oil Drain & Refill" entry, and
     * returns its "ApplicationID". Returns null when no entry matches, and an empty string when
     * the entry has no id.
     */
    public static String getAppIdFromOilMaintenanceData(String result) {
        String appId = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray maintenanceSubItems = bodyObject.getJSONArray("Applications");
            JSONObject oilChangeEntry = null;
            for (int i=0; i<maintenanceSubItems.length(); i++) {
                JSONObject maintenanceSubItem = maintenanceSubItems.getJSONObject(i);
                if (maintenanceSubItem.optString("DisplayName").equalsIgnoreCase("Engine Oil Drain & Refill")) {

                    oilChangeEntry = maintenanceSubItem;
                    break;
                }
            }
            if (oilChangeEntry != null) {
                appId = oilChangeEntry.optString("ApplicationID");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return appId;
    }

    /**
     * Uses only the first entry of "MaintenanceSchedules". It returns that entry's "PartsSummary"
     * link and, as a side effect, writes the regular and severe oil-change intervals from its
     * "Items" onto vehicle. When the link is missing it returns null before touching vehicle. Once
     * the link is found it is returned even if reading the items fails later, so vehicle may hold
     * only some intervals.
     */
    public static String parseOilFilterMaintenanceData(String result, Vehicle vehicle) {
        String partsSummaryLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray maintenanceSchedulesArray = bodyObject.getJSONArray("MaintenanceSchedules");
            JSONObject oilEntry = maintenanceSchedulesArray.getJSONObject(0);
            partsSummaryLink = getLink(oilEntry, "PartsSummary");
            if (partsSummaryLink == null) {
                return null;
            }
            JSONArray oilItems = oilEntry.getJSONArray("Items");

            // look for the regular interval
            JSONObject regularOilItem = null;
            for (int i=0; i<oilItems.length(); i++) {
                JSONObject itemObject = oilItems.getJSONObject(i);
                String severe = itemObject.optString("SevereServiceDescription");
                // Any item whose "SevereServiceDescription" is not "Yes" counts as regular, in any
                // letter case and including a missing field, and the first such item wins.
                // Example: with items [{"Yes", 3000 mi, 3 mo}, {"No", 5000 mi, 6 mo}], the regular
                // interval becomes 5000/6 and the severe pass below picks 3000/3.
                if (!severe.equalsIgnoreCase("Yes")) {
                    regularOilItem = itemObject;
                    break;
                }
            }

            if (regularOilItem != null) {
                // optInt gives 0 for a missing or unparseable interval, so 0 is stored rather than
                // the old value being kept.
                int miles = regularOilItem.optInt("IntervalMile");
                int months = regularOilItem.optInt("IntervalMonth");
                vehicle.setOilIntervalMiles(miles);
                vehicle.setOilIntervalMonths(months);
            }

            // look for the severe interval
            JSONObject severeOilItem = null;
            for (int i=0; i<oilItems.length(); i++) {
                JSONObject itemObject = oilItems.getJSONObject(i);
                String severe = itemObject.optString("SevereServiceDescription");
                if (severe.equalsIgnoreCase("Yes")) {
                    severeOilItem = itemObject;
                    break;
                }
            }

            // With no severe item, the vehicle's severe intervals are left as they were; the same
            // holds for the regular pair above.
            if (severeOilItem != null) {
                int miles = severeOilItem.optInt("IntervalMile");
                int months = severeOilItem.optInt("IntervalMonth");
                vehicle.setOilIntervalMilesSevere(miles);
                vehicle.setOilIntervalMonthsSevere(months);
            }

        } catch (Exception e) {
            Log.w(e);
        }
        return partsSummaryLink;
    }

    /**
     * Returns the "Self" link of the first "Applications" entry named "Engine Oil Filter",
     * ignoring case, or null. The whole name must match, so "Engine Oil Filter R&R" does not count
     * here.
     */
    public static String parsePartsInfoForOilData(String result) {
        String oilFilterPartInfoLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray applicationArray = bodyObject.getJSONArray("Applications");

            JSONObject oilFilterEntry = null;
            for (int i=0; i<applicationArray.length(); i++) {
                JSONObject entryObject = applicationArray.getJSONObject(i);
                if (entryObject.optString("DisplayName").equalsIgnoreCase("Engine Oil Filter")) {
                    oilFilterEntry = entryObject;
                    break;
                }
            }
            if (oilFilterEntry != null) {
                oilFilterPartInfoLink = getLink(oilFilterEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return oilFilterPartInfoLink;
    }

    /**
     * Copies the "PartNumber" of the first item of the first part onto vehicle as the oil filter
     * OEM number. If any level is missing or empty, the exception is logged and vehicle keeps its
     * old value.
     */
    public static void parseOilFilterPartInfoData(String result, Vehicle vehicle) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray partsArray = bodyObject.getJSONArray("Parts");
            JSONObject itemsObject = partsArray.getJSONObject(0);

            JSONArray itemsArray = itemsObject.getJSONArray("Items");
            JSONObject partNumberObject = itemsArray.getJSONObject(0);

            vehicle.setOilFilterOEM(partNumberObject.optString("PartNumber"));
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Works on an already-parsed "Applications" array, such as the one in the pair from
     * parseOilMaintenanceData. Returns the "Self" link of its "Engine Oil Drain & Refill" entry. A
     * null array throws inside the try and gives null.
     */
    public static String parseFluidMaintenanceScheduleData(JSONArray fluidSubItems) {
        String oilChangeLink = null;
        try {
            JSONObject oilChangeEntry = null;
            for (int i=0; i<fluidSubItems.length(); i++) {
                JSONObject maintenanceSubItem = fluidSubItems.getJSONObject(i);
                if (maintenanceSubItem.optString("DisplayName").equalsIgnoreCase("Engine Oil Drain & Refill")) {
                    oilChangeEntry = maintenanceSubItem;
                    break;
                }
            }
            if (oilChangeEntry != null) {
                oilChangeLink = getLink(oilChangeEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return oilChangeLink;
    }

    /**
     * Follows the same flow as parseOilFilterMaintenanceData, except that the link returned, and
     * required before vehicle is touched, is "FluidsSummary". Only the first schedule is used. The
     * regular interval comes from the first item not marked "Yes" and the severe interval from the
     * first item marked "Yes".
     */
    public static String parseMaintenanceSchedulesForOilChangeData(String result, Vehicle vehicle) {
        String fluidsSummary = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray maintenanceSchedulesArray = bodyObject.getJSONArray("MaintenanceSchedules");
            JSONObject oilEntry = maintenanceSchedulesArray.getJSONObject(0);
            fluidsSummary = getLink(oilEntry, "FluidsSummary");
            // Returning here skips the interval updates, so vehicle changes only when the summary
            // link exists.
            if (fluidsSummary == null) {
                return null;
            }
            JSONArray oilItems = oilEntry.getJSONArray("Items");

            // look for the regular interval
            JSONObject regularOilItem = null;
            for (int i=0; i<oilItems.length(); i++) {
                JSONObject itemObject = oilItems.getJSONObject(i);
                String severe = itemObject.optString("SevereServiceDescription");
                if (!severe.equalsIgnoreCase("Yes")) {
                    regularOilItem = itemObject;
                    break;
                }
            }

            if (regularOilItem != null) {
                int miles = regularOilItem.optInt("IntervalMile");
                int months = regularOilItem.optInt("IntervalMonth");
                vehicle.setOilIntervalMiles(miles);
                vehicle.setOilIntervalMonths(months);
            }

            // look for the severe interval
            JSONObject severeOilItem = null;
            for (int i=0; i<oilItems.length(); i++) {
                JSONObject itemObject = oilItems.getJSONObject(i);
                String severe = itemObject.optString("SevereServiceDescription");
                if (severe.equalsIgnoreCase("Yes")) {
                    severeOilItem = itemObject;
                    break;
                }
            }

            if (severeOilItem != null) {
                int miles = severeOilItem.optInt("IntervalMile");
                int months = severeOilItem.optInt("IntervalMonth");
                vehicle.setOilIntervalMilesSevere(miles);
                vehicle.setOilIntervalMonthsSevere(months);
            }

        } catch (Exception e) {
            Log.w(e);
        }
        return fluidsSummary;
    }

    /**
     * Returns the "Self" link of the first "Applications" entry named "Engine Oil Fluid Type", or
     * null.
     */
    public static String parseFluidInfoForOilData(String result) {
        String fluidsInfoForOilChangeLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray applicationArray = bodyObject.getJSONArray("Applications");

            JSONObject oilFluidEntry = null;
            for (int i=0; i<applicationArray.length(); i++) {
                JSONObject entryObject = applicationArray.getJSONObject(i);
                if (entryObject.optString("DisplayName").equalsIgnoreCase("Engine Oil Fluid Type")) {
                    oilFluidEntry = entryObject;
                    break;
                }
            }
            if (oilFluidEntry != null) {
                fluidsInfoForOilChangeLink = getLink(oilFluidEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return fluidsInfoForOilChangeLink;
    }

    /**
     * Writes oil capacity, viscosity, trade name and notes onto vehicle from the first "Fluids"
     * entry, its first "Capacities" group and its first fluid item. All steps run in order inside
     * one try, so the first missing field or bad value stops every later write. A non-numeric
     * quart value skips viscosity, name and notes. A missing "Notes" array leaves notes alone
     * after weight and name were already set.
     */
    public static void parseFluidsInfoForOilSpecficData(String result, Vehicle vehicle) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray fluids = bodyObject.getJSONArray("Fluids");

            JSONObject fluidsObject = fluids.getJSONObject(0);
            JSONArray capacitiesArray = fluidsObject.getJSONArray("Capacities");
            JSONObject capacitiesObject = capacitiesArray.getJSONObject(0);

            // These arrays, and entry 0 of the fluid items, are all read before any write, so a
            // response lacking any of them changes nothing on vehicle.
            JSONArray capacityItemsArray = capacitiesObject.getJSONArray("Items");
            JSONArray fluidItemsArray = fluidsObject.getJSONArray("Items");
            JSONObject itemObject = fluidItemsArray.getJSONObject(0);

            JSONObject quartObject = null;
            for (int i=0; i<capacityItemsArray.length(); i++) {
                JSONObject capacityItem = capacityItemsArray.getJSONObject(i);
                String unitOfMeasure = capacityItem.optString("UnitOfMeasure");
                // Only a capacity given in quarts is used. If none is listed, the capacity is left
                // unchanged and the remaining fields are still read.
                if (unitOfMeasure.equalsIgnoreCase("Quart")) {
                    quartObject = capacityItem;
                    break;
                }
            }

            // get oil capacity in quarts
            if (quartObject != null) {
                String oilCapacityQuarts = quartObject.optString("Value");
                // An empty or non-numeric "Value" throws NumberFormatException here, which ends
                // the method before the oil weight is set.
                double oilVolume = Double.valueOf(oilCapacityQuarts);
                oilVolume = Util.roundToPlaces(oilVolume, 2);
                vehicle.setOilVolumeQuarts(oilVolume);
            }

            // get oil weight
            String viscosity = itemObject.optString("Viscosity");
            vehicle.setOilWeight(viscosity);
            String oilName = itemObject.optString("TradeName");
            vehicle.setOilName(oilName);
            JSONArray notesArray = itemObject.getJSONArray("Notes");
            StringBuilder builder = new StringBuilder("");
            // Notes are joined with no separator, so ["Use synthetic.", "Check level."] becomes
            // "Use synthetic.Check level."; an empty array stores "".
            for (int i=0; i<notesArray.length(); i++) {
                builder.append(notesArray.optString(i));
            }
            vehicle.setOilNotes(builder.toString());

        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Looks for "Windshield Wiper Blade" entries and returns, as (left, right), the "Self" links
     * of the first one positioned "Left" and the first positioned "Right". Returns null unless
     * both positions are found and both have links, so one wiper alone is never returned.
     */
    public static Pair<String, String> parsePartsInfoData(String result) {
        String leftInfoLink = null;
        String rightInfoLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray applicationArray = bodyObject.getJSONArray("Applications");
            JSONObject leftWiperEntry = null;
            JSONObject rightWiperEntry = null;
            for (int i=0; i<applicationArray.length(); i++) {
                JSONObject entryObject = applicationArray.getJSONObject(i);
                String displayName = entryObject.optString("DisplayName");

                if (displayName.equalsIgnoreCase("Windshield Wiper Blade")) {
                    // Every wiper entry must carry a "Position" object. One without it throws and
                    // ends the scan, so the method returns null.
                    JSONObject positionObject = entryObject.getJSONObject("Position");
                    String positionName = positionObject.optString("Name");
                    if (leftWiperEntry == null && positionName.equalsIgnoreCase("Left")) {
                        leftWiperEntry = entryObject;
                    } else if (rightWiperEntry == null && positionName.equalsIgnoreCase("Right")) {
                        rightWiperEntry = entryObject;
                    }
                }

                // Stops at the first index where both sides are known, so later duplicates are
                // ignored.
                if (leftWiperEntry != null && rightWiperEntry != null) {
                    break;
                }
            }

            if (leftWiperEntry != null && rightWiperEntry != null) {
                leftInfoLink = getLink(leftWiperEntry, "Self");
                rightInfoLink = getLink(rightWiperEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        if (leftInfoLink == null || rightInfoLink == null) {
            return null;
        }
        return new Pair<>(leftInfoLink, rightInfoLink);
    }

    /**
     * Returns the "PartNumber" of the first item of the first part, or null if any level is
     * missing. A present item without a number gives "".
     */
    public static String parseWiperPartInfoData(String result) {
        String partNumber = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray partsArray = bodyObject.getJSONArray("Parts");
            JSONObject itemsObject = partsArray.getJSONObject(0);

            JSONArray itemsArray = itemsObject.getJSONArray("Items");
            JSONObject partNumberObject = itemsArray.getJSONObject(0);

            partNumber = partNumberObject.optString("PartNumber");
        } catch (Exception e) {
            Log.w(e);
        }
        return partNumber;
    }

    /**
     * Scans "Applications" for a "Standard Tire Size" entry and for "Tire Pressure" entries
     * positioned "Rear" and "Front", returning their "Self" links as (size, rear, front). The size
     * link is required: without it the result is null even if both pressures were found. The
     * pressures are all-or-nothing; unless both are found, both come back as "". For example, size
     * and rear found with no front gives (size, "", "").
     */
    public static Triple<String, String, String> parseTireInfoData(String result) {
        String tyreLink = null;
        String rearLink = null;
        String frontLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray applicationArray = bodyObject.getJSONArray("Applications");
            JSONObject tireSize = null;
            JSONObject rearPressure = null;
            JSONObject frontPressure = null;
            for (int i=0; i<applicationArray.length(); i++) {
                JSONObject entryObject = applicationArray.getJSONObject(i);
                String displayName = entryObject.optString("DisplayName");

                if (tireSize == null && displayName.equalsIgnoreCase("Standard Tire Size")) {
                    tireSize = entryObject;
                } else if (displayName.equalsIgnoreCase("Tire Pressure")) {
                    // A "Tire Pressure" entry without "Position" throws. Links are resolved only
                    // after the scan ends, so the whole result becomes null.
                    JSONObject positionObject = entryObject.getJSONObject("Position");
                    String positionName = positionObject.optString("Name");

                    if (rearPressure == null && positionName.equalsIgnoreCase("Rear")) {
                        rearPressure = entryObject;
                    } else if (frontPressure == null && positionName.equalsIgnoreCase("Front")) {
                        frontPressure = entryObject;
                    }
                }

                if (tireSize != null && rearPressure != null && frontPressure != null) {
                    break;
                }
            }

            if (tireSize != null) {
                tyreLink = getLink(tireSize, "Self");
            }
            if (rearPressure != null) {
                rearLink = getLink(rearPressure, "Self");
            }
            if (frontPressure != null) {
                frontLink = getLink(frontPressure, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        if (tyreLink != null && rearLink != null && frontLink != null) {
            return new Triple<>(tyreLink, rearLink, frontLink);
        } else if (tyreLink != null) {
            return new Triple<>(tyreLink, "", "");
        }
        return null;
    }

    /**
     * Returns the "Value" of the first item of the first "Specifications" entry, or null when any
     * level is missing.
     */
    public static String parseTireSizeInfoData(String result) {
        String tyreSize = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray specificationsArray = bodyObject.getJSONArray("Specifications");
            JSONObject itemsObject = specificationsArray.getJSONObject(0);

            JSONArray itemsArray = itemsObject.getJSONArray("Items");
            JSONObject tireSizeObject = itemsArray.getJSONObject(0);

            tyreSize = tireSizeObject.optString("Value");
        } catch (Exception e) {
            Log.w(e);
        }
        return tyreSize;
    }

    /**
     * Returns the "Value" of the first item in the first specification whose unit is "Pound per
     * square inch", ignoring case. Items in other units are skipped, and null comes back when none
     * matches.
     */
    public static String parseTirePressureInfoData(String result) {
        String tirePressure = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray specificationsArray = bodyObject.getJSONArray("Specifications");
            JSONObject itemsObject = specificationsArray.getJSONObject(0);

            JSONArray itemsArray = itemsObject.getJSONArray("Items");
            for (int i=0; i<itemsArray.length(); i++) {
                JSONObject itemObject = itemsArray.getJSONObject(i);
                String measure = itemObject.optString("UnitOfMeasure");
                if (measure.equalsIgnoreCase("Pound per square inch")) {
                    tirePressure = itemObject.optString("Value");
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return tirePressure;
    }

    /**
     * Finds the "Engine Oil Drain Plug Tightening Torque" and "Engine Oil Life Indicator Reset"
     * entries and returns their "Self" links as (torque, reset). The torque link is required, and
     * a missing reset link becomes "". Without a torque link the result is null even when the
     * reset link was found.
     */
    public static Pair<String, String> parseOilSpecsInfoData(String result) {
        String plugTorqueLink = null;
        String oilResetInstructionsLink = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray applicationArray = bodyObject.getJSONArray("Applications");
            JSONObject torqueEntry = null;
            JSONObject resetInstructionsEntry = null;
            for (int i=0; i<applicationArray.length(); i++) {
                JSONObject entryObject = applicationArray.getJSONObject(i);
                String displayName = entryObject.optString("DisplayName");

                if (resetInstructionsEntry == null && displayName.equalsIgnoreCase("Engine Oil Life Indicator Reset")) {
                    resetInstructionsEntry = entryObject;
                } else if (torqueEntry == null && displayName.equalsIgnoreCase("Engine Oil Drain Plug Tightening Torque")) {
                    torqueEntry = entryObject;
                }

                if (resetInstructionsEntry != null && torqueEntry != null) {
                    break;
                }
            }

            if (torqueEntry != null) {
                plugTorqueLink = getLink(torqueEntry, "Self");
            }
            if (resetInstructionsEntry != null) {
                oilResetInstructionsLink = getLink(resetInstructionsEntry, "Self");
            }
        } catch (Exception e) {
            Log.w(e);
        }
        if (plugTorqueLink != null && oilResetInstructionsLink != null) {
            return new Pair<>(plugTorqueLink, oilResetInstructionsLink);
        } else if (plugTorqueLink != null) {
            return new Pair<>(plugTorqueLink, "");
        }
        return null;
    }

    /**
     * Returns the "Value" of the first item in the first specification measured in "Foot-pound",
     * or null if there is none.
     */
    public static String parsePlugTorqueInfoData(String result) {
        String plugTorque = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray specificationsArray = bodyObject.getJSONArray("Specifications");
            JSONObject itemsObject = specificationsArray.getJSONObject(0);

            JSONArray itemsArray = itemsObject.getJSONArray("Items");
            for (int i=0; i<itemsArray.length(); i++) {
                JSONObject itemObject = itemsArray.getJSONObject(i);
                String measure = itemObject.optString("UnitOfMeasure");
                if (measure.equalsIgnoreCase("Foot-pound")) {
                    plugTorque = itemObject.optString("Value");
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return plugTorque;
    }

    /**
     * Returns the "Data" text of the first service procedure under the first specification, or
     * null when any level is missing or empty.
     */
    public static String parseOilLampResetInstructionsData(String result) {
        String oilResetInstructions = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.getJSONObject("Body");
            JSONArray specificationsArray = bodyObject.getJSONArray("Specifications");
            JSONObject specsObject = specificationsArray.getJSONObject(0);

            JSONArray instructionsArray = specsObject.getJSONArray("ServiceProcedures");
            JSONObject itemsObject = instructionsArray.getJSONObject(0);

            oilResetInstructions = itemsObject.optString("Data");
        } catch (Exception e) {
            Log.w(e);
        }
        return oilResetInstructions;
    }
}
