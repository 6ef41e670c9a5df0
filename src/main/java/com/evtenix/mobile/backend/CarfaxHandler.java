/*
 * Fetches a vehicle's service history from a remote history service and folds the JSON reply into
 * a Vehicle. The constructor builds a Retrofit interface whose base URL comes from the carfax.url
 * system property or a built-in default. getCarfaxHistory posts the VIN together with a key read
 * from BackendHandler's remote config and returns an Observable of the raw reply string. Callers
 * then pass that string and the target Vehicle to parseCarfaxData, which sets oil-change data, may
 * set the current mileage, and replaces the service-history list.
 */
package com.evtenix.mobile.backend;

import android.text.TextUtils;

import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class CarfaxHandler {

    public interface CarfaxApiInterface {

        @POST("data/1")
        @Headers("Content-Type: application/json; charset=utf-8")
        Observable<String> getCarfaxHistoryObservable(@Body RequestBody body);
    }

    private CarfaxApiInterface apiInterface = null;

    public CarfaxHandler() {
        apiInterface = ServiceGenerator.createServiceRxString(CarfaxApiInterface.class, System.getProperty("carfax.url", "https://servicesocket.carfax.com/"));
    }

    /**
     * Returns null instead of an Observable when no key is configured, so callers must check
     * before subscribing. The body is a JSON object with vin, productDataId set to the key, and a
     * fixed locationId.
     */
    public Observable<String> getCarfaxHistory(String vin) {
        String carfaxAPIKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getCarfaxAPIKey();
        if (TextUtils.isEmpty(carfaxAPIKey)) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("vin", vin);
        map.put("productDataId", carfaxAPIKey);
        map.put("locationId", "CARFAX");

        String body = new JSONObject(map).toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body);

        return apiInterface.getCarfaxHistoryObservable(requestBody);
    }

    /**
     * Returns false when the reply lists errors or when anything throws. That includes a missing
     * errorMessages object: optJSONObject then yields null and the chained call fails inside the
     * try. Returns true after storing history, or when there are no service records at all, in
     * which case the vehicle's history is left as it was.
     */
    public boolean parseCarfaxData(String result, Vehicle vehicle) {
        try {
            JSONObject data = new JSONObject(result);
            JSONArray errors = data.optJSONObject("errorMessages").optJSONArray("errors");
            if ( errors != null && errors.length() > 0 ) {
                return false;
            }

            JSONObject serviceHistory = data.getJSONObject("serviceHistory");

            // pull oil change info
            JSONObject oilChangeData = null;
            // Only the first category whose serviceName matches the oil-change label, ignoring
            // case, is used.
            JSONArray serviceCategories = serviceHistory.getJSONArray("serviceCategories");
            for ( int i = 0; i < serviceCategories.length(); i++ ) {
                JSONObject serviceItem = serviceCategories.getJSONObject(i);
                String serviceName = serviceItem.optString("serviceName");
                if ( serviceName.equalsIgnoreCase("Oil change/Engine oil filter") ) {
                    oilChangeData = serviceItem;
                    break;
                }
            }
            if ( oilChangeData != null ) {
                String lastOilChange = oilChangeData.optString("dateOfLastService");
                String lastOilMileage = oilChangeData.optString("odometerOfLastService");

                // Dates are parsed with the MM/dd/yyyy pattern into epoch milliseconds, and
                // odometer text is converted through Util.milesToFloat.
                vehicle.setOilChangeDate(Util.dateStringToUnixTime(lastOilChange, "MM/dd/yyyy", TimeUnit.MILLISECONDS));
                vehicle.setOilChangeMileage(Util.milesToFloat(lastOilMileage));
                vehicle.setOilChangeSource(Vehicle.VehicleMileageSource.carfax.ordinal());
            }

            // pull vehicle history

            JSONArray displayRecordArray = serviceHistory.getJSONArray("displayRecords");
            JSONArray historyEvents = new JSONArray();

            // Records of any type other than service are dropped before the history is built.
            for ( int i = 0; i < displayRecordArray.length(); i++ ) {
                JSONObject displayRecord = displayRecordArray.getJSONObject(i);
                String recordType = displayRecord.optString("type");
                if ( recordType.equalsIgnoreCase("service") ) {
                    historyEvents.put(displayRecord);
                }
            }

            ArrayList<VehicleHistoryServiceEvent> vehicleHistory = new ArrayList<>();

            if ( historyEvents.length() > 0 ) {
                // The loop walks from the last service record to the first, so the stored list is
                // in the reverse of the reply's order.
                for ( int i = historyEvents.length()-1; i >= 0; i-- ) {
                    JSONObject historyEvent = historyEvents.getJSONObject(i);
                    ArrayList<String> categoryArray = new ArrayList<>();
                    JSONArray categories = historyEvent.getJSONArray("text");
                    for ( int j = 0; j < categories.length(); j++ ) {
                        categoryArray.add(categories.optString(j));
                    }
                    String odometerText = historyEvent.optString("odometer");
                    float mileage = Util.milesToFloat(odometerText);
                    String displayDate = historyEvent.optString("displayDate");
                    long eventTimestamp = Util.dateStringToUnixTime(displayDate, "MM/dd/yyyy", TimeUnit.MILLISECONDS);

                    // The first record visited with both a positive mileage and a positive date
                    // sets the mileage and date and switches the source to the carfax ordinal.
                    // Later records overwrite those values only if that ordinal is 0.
                    if ( vehicle.getMileageSource() == 0 ) {
                        if ( mileage > 0 && eventTimestamp > 0 ) {
                            vehicle.setCurrentMileage(mileage);
                            vehicle.setMileageUpdated(eventTimestamp);
                            vehicle.setMileageSource(Vehicle.VehicleMileageSource.carfax.ordinal());
                        }
                    }

                    VehicleHistoryServiceEvent serviceEvent = new VehicleHistoryServiceEvent(eventTimestamp, categoryArray, mileage);
                    vehicleHistory.add(serviceEvent);
                }

                if ( vehicleHistory.size() > 0 ) {
                    Log.d("Vehicle history updated from Carfax (vin = %s)", vehicle.getVin());
                    vehicle.setHistory(vehicleHistory);
                    return true;
                }
            } else {
                // no history means no updates
                return true;
            }

        } catch (Exception e) {
            Log.w(e);
        }

        return false;
    }
}
