/*
 * Runs a VIN lookup against the MOTOR REST API using signed GET requests, then enriches the first
 * matched vehicle with specs, fallback oil intervals, Carfax history and a Chromedata image.
 * findVehicle drives the steps in a fixed order: VIN search, getVehicleSpecs, setDefaults,
 * getCarfaxHistory, getVehicleImage. Each request is subscribed and observed on the trampoline
 * scheduler. All steps share one mutable VinLookup field, which findVehicle replaces at the start
 * of each run and each step updates with its progress. Spec requests follow links read from
 * earlier MOTOR answers; getSpecResource, getSpecValue and found turn a missing link or value into
 * an error that stops the spec chain.
 */
package com.evtenix.mobile.backend;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Triple;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VinLookup;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Looks up a vehicle by VIN through the Motor API, follows its links to the manufacturer specs,
 * then adds Carfax history and a Chromedata image. Progress is reported only through the VinLookup
 * state, not through return values.
 */
public class MotorVehicleLookupHandler {

    public interface MotorVehicleLookupApiInterface {
        @GET
        @Headers("Accept: application/json")
        Observable<String> getMotorResourceObservable(@Url String remainingUrl, @QueryMap Map<String, String> queryParams);
    }

    private MotorVehicleLookupApiInterface apiInterface = null;

    public MotorVehicleLookupHandler() {
        // The base URL comes from the motor.url system property, with the default shown used when
        // the property is unset.
        apiInterface = ServiceGenerator.createServiceRxString(MotorVehicleLookupApiInterface.class, System.getProperty("motor.url", "https://api.motor.com/"));
    }

    /**
     * Shared by every step of a lookup and read by callers through getVinLookupState. findVehicle
     * swaps in a new instance for each run; after clearVinLookupState the field is null until the
     * next run.
     */
    private VinLookup vinLookupState = new VinLookup();

    /**
     * Signs and issues one GET for a MOTOR path. It returns null, not an Observable, when the API
     * key, public key or private key in the Firebase config is empty. Callers then fail on that
     * null and land in their catch or error handlers, ending at failed or failedSpecs.
     */
    private Observable<String> getMotorResource(String fragments, HashMap<String, String> params) {
        String motorAPIKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getMotorAPIKey();

        if (TextUtils.isEmpty(motorAPIKey))
            return null;

        String motorPubKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getMotorPublicKey();

        if (TextUtils.isEmpty(motorPubKey))
            return null;

        String motorPrivateKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getMotorPrivateKey();

        if (TextUtils.isEmpty(motorPrivateKey))
            return null;

        long systemTimeInSeconds = System.currentTimeMillis() / 1000L;
        // The signed message is the public key, the method, the time in whole seconds and the
        // path, joined by newlines. The same seconds value is sent as Xdate, so both must come
        // from this single reading of the clock.
        String msg = motorPubKey + "\nGET\n" + systemTimeInSeconds + "\n" + fragments;
        String sig = Util.generateSHA256(msg, motorPrivateKey);
        // The caller's map is copied, so the signing parameters are never written into it. A
        // caller key with one of these five names is overwritten.
        HashMap<String, String> tempParams = new HashMap<>(params);

        tempParams.put("Xdate", "" + systemTimeInSeconds);
        tempParams.put("AttributeStandard", "MOTOR");
        tempParams.put("Scheme", "Shared");
        tempParams.put("ApiKey", motorAPIKey);
        tempParams.put("Sig", sig);

        return apiInterface.getMotorResourceObservable(fragments, tempParams);
    }

    public VinLookup getVinLookupState() {
        return vinLookupState;
    }

    public void clearVinLookupState() {
        vinLookupState = null;
    }

    /**
     * Nothing runs until the Single is subscribed. Each subscription starts a full lookup on the
     * subscribing thread with a new VinLookup state.
     */
    public Single<ArrayList<Vehicle>> findVehiclesWithVIN(String vin) {
        return Single.create(emitter -> {
            findVehicle(vin);
        });
    }

    @SuppressLint("CheckResult")
    private void findVehicle(String vin) {
        ArrayList<Vehicle> vehicles = new ArrayList<>();

        vinLookupState = new VinLookup();

        try {
            Log.d("Find Vehicles flow start");
            vinLookupState.setVin(vin);
            vinLookupState.setProgress(VinLookup.VINLookupProgress.findingVIN);

            HashMap<String, String> params = new HashMap<>();
            params.put("VIN", vin);

            // Using trampoline for both subscribeOn and observeOn keeps the subscription and its
            // callbacks on the current thread rather than handing them to a scheduler pool.
            getMotorResource("/v1/Information/Vehicles/Search/ByVIN", params)
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(
                            response -> {
                                try {
                                    // The parser fills vehicles from the search answer and returns
                                    // the link that getVehicleSpecs follows as its base vehicle
                                    // details link.
                                    String modelsDoc = MotorVehicleLookupParser.parseVehicleModelsData(response, vin, vehicles);
                                    boolean searchFailed = vehicles.size() <= 0 || TextUtils.isEmpty(modelsDoc);

                                    if (searchFailed) {
                                        vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
                                        Log.e("Find Vehicles flow vin search failed");
                                    } else if (TextUtils.isEmpty(vehicles.get(0).getMotorEngineId())) {
                                        vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
                                        Log.e("Find Vehicles flow vin search failed");
                                    } else {
                                        vinLookupState.setProgress(VinLookup.VINLookupProgress.locatedVIN);

                                        if (vinLookupState.getProgress() == VinLookup.VINLookupProgress.failed) {
                                            return;
                                        }

                                        // Results hold the whole match list with a null second
                                        // member. getVehicleImage later reads this list back
                                        // through getResults().first.
                                        vinLookupState.setResults(new Pair<>(vehicles, null));

                                        Vehicle vehicle = vehicles.get(0);

                                        // The specs come first, so that the defaults only fill in
                                        // what MOTOR did not give.
                                        getVehicleSpecs(vehicles, modelsDoc);

                                        // setDefaults runs even when getVehicleSpecs ended at
                                        // failedSpecs, so the oil intervals are filled either way.
                                        setDefaults(vehicle);

                                        // Only setDefaults can set failed at this point. A
                                        // failedSpecs result from the spec chain does not stop the
                                        // lookup, which goes on to history and image.
                                        if (vinLookupState.getProgress() == VinLookup.VINLookupProgress.failed) {
                                            return;
                                        }

                                        // The vehicle to add is the first match, carrying the
                                        // specs and defaults applied above.
                                        vinLookupState.setVehicleToAdd(vehicle);

                                        // Carfax first, then the image. Each moves the progress
                                        // on, and the image step is the one that sets completed.
                                        getCarfaxHistory(vehicle);
                                        getVehicleImage(vehicle);
                                    }
                                } catch (Exception e) {
                                    vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
                                    Log.w(e);
                                }
                            },
                            error -> {
                                vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
                                Log.w(error);
                            });
        } catch (Exception e) {
            vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
            Log.w(e);
        }
    }

    /**
     * Follows the links from the base vehicle details to the manufacturer specs: the body style on
     * every vehicle, then on the first one the oil intervals, filter, capacity and grade, the
     * wipers, the tires, the drain plug torque and the oil lamp reset. Runs on the calling thread
     * like the VIN search. A request that fails, or a step whose answer lacks what it needs, ends
     * the chain at failedSpecs; the values read before it stay set.
     */
    @SuppressLint("CheckResult")
    private void getVehicleSpecs(ArrayList<Vehicle> vehicles, String baseVehicleDetailsLink) {
        Vehicle vehicle = vehicles.get(0);

        try {
            vinLookupState.setProgress(VinLookup.VINLookupProgress.findingSpecs);

            // The details answer is fetched first. As soon as it arrives, all three link parses
            // run before any of the three requests starts; this includes the Body lookup, which
            // throws when that key is absent, and such a throw ends the chain as an error. concat
            // then subscribes to each request only after the previous one completes.
            getSpecResource(baseVehicleDetailsLink, "base vehicle details")
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .flatMap(details -> Observable.concat(
                            getSpecResource(MotorVehicleLookupParser.parseBaseVehicleDetailsData(details), "attributes")
                                    .doOnNext(attributes -> {
                                        // An empty BodyStyles array comes back too, but sets no style.
                                        JSONArray bodyStyles = MotorVehicleLookupParser.parseAttributesData(attributes, vehicles);
                                        // found throws on null, ending the chain at failedSpecs
                                        // when no body style was read. The parser's empty array
                                        // would pass found's null check, so it is turned into null
                                        // here first.
                                        found(bodyStyles == null || bodyStyles.length() == 0 ? null : bodyStyles, "body style");
                                    }),
                            getSpecResource(MotorVehicleLookupParser.parseMaintenanceScheduleSummaryData(details), "maintenance schedules")
                                    .flatMap(maintenance -> getOilSpecs(maintenance, vehicle)),
                            getSpecResource(MotorVehicleLookupParser.getLink(new JSONObject(details).getJSONObject("Body"), "SpecificationsSummary"), "specifications")
                                    .flatMap(specifications -> getTireAndOilPlugSpecs(specifications, vehicle))))
                    .ignoreElements()
                    .subscribe(
                            () -> {
                                // ignoreElements drops the answers, so reaching completion means
                                // every step found what it needed.
                                Log.d("Find Vehicles flow specs located");
                                vinLookupState.setProgress(VinLookup.VINLookupProgress.locatedSpecs);
                            },
                            error -> {
                                vinLookupState.setProgress(VinLookup.VINLookupProgress.failedSpecs);
                                Log.w(error);
                            });
        } catch (Exception e) {
            // Reached when the first call throws synchronously, for example on a null from
            // getMotorResource.
            vinLookupState.setProgress(VinLookup.VINLookupProgress.failedSpecs);
            Log.w(e);
        }
    }

    /**
     * From the maintenance schedules: the oil filter change schedule (intervals) leads to the
     * parts (oil filter, wipers), the oil drain and refill schedule to the fluids (engine oil).
     */
    private Observable<String> getOilSpecs(String maintenance, Vehicle vehicle) throws Exception {
        // found throws straight out of this method, which runs inside a flatMap, so a missing oil
        // filter schedule becomes a chain error. The pair's first member is the schedule link; its
        // second, a JSON array, is passed to the fluid schedule parser below.
        Pair<String, JSONArray> oilFilterSchedule = found(MotorVehicleLookupParser.parseOilMaintenanceData(maintenance), "oil filter schedule");

        Log.d("Find Vehicles flow oil change application %s", MotorVehicleLookupParser.getAppIdFromOilMaintenanceData(maintenance));

        // concat runs the parts branch (filter, then left and right wiper) to the end before the
        // fluids branch starts. An error in the parts branch means the engine oil is never
        // fetched.
        return Observable.concat(
                getSpecResource(oilFilterSchedule.first, "oil filter schedule")
                        .flatMap(schedule -> getSpecResource(MotorVehicleLookupParser.parseOilFilterMaintenanceData(schedule, vehicle), "parts"))
                        .flatMap(parts -> {
                            // The pair itself must exist, but either wiper link may be empty. In
                            // that case getSpecValue skips it and that wiper stays unset.
                            Pair<String, String> wipers = found(MotorVehicleLookupParser.parsePartsInfoData(parts), "wiper parts");

                            return Observable.concat(
                                    getSpecResource(MotorVehicleLookupParser.parsePartsInfoForOilData(parts), "oil filter part")
                                            .doOnNext(filter -> {
                                                // The parser writes the part number into the
                                                // vehicle, and found reads it back, so an answer
                                                // without a part number fails the step.
                                                MotorVehicleLookupParser.parseOilFilterPartInfoData(filter, vehicle);
                                                found(vehicle.getOilFilterOEM(), "oil filter part number");
                                            }),
                                    getSpecValue(wipers.first, "left wiper", MotorVehicleLookupParser::parseWiperPartInfoData)
                                            .doOnNext(vehicle::setWiperLeftOEM),
                                    getSpecValue(wipers.second, "right wiper", MotorVehicleLookupParser::parseWiperPartInfoData)
                                            .doOnNext(vehicle::setWiperRightOEM));
                        }),
                getSpecResource(MotorVehicleLookupParser.parseFluidMaintenanceScheduleData(oilFilterSchedule.second), "oil change schedule")
                        .flatMap(schedule -> getSpecResource(MotorVehicleLookupParser.parseMaintenanceSchedulesForOilChangeData(schedule, vehicle), "fluids"))
                        .flatMap(fluids -> getSpecResource(MotorVehicleLookupParser.parseFluidInfoForOilData(fluids), "engine oil"))
                        .doOnNext(oil -> {
                            // As with the filter, the parser writes the oil grade into the vehicle
                            // and found checks it afterwards.
                            MotorVehicleLookupParser.parseFluidsInfoForOilSpecficData(oil, vehicle);
                            found(vehicle.getOilWeight(), "engine oil grade");
                        }));
    }

    /**
     * From the specifications: tire size and pressures, drain plug torque and the oil lamp reset.
     * The parser gives an empty link for pressures or reset instructions it did not find; those
     * are skipped.
     */
    private Observable<String> getTireAndOilPlugSpecs(String specifications, Vehicle vehicle) throws Exception {
        // Both link sets must be non-null. Each of the five links is then checked by getSpecValue,
        // so any empty link is skipped, not only the pressures and reset steps. A non-empty link
        // whose value the parser cannot read fails the chain.
        Triple<String, String, String> tires = found(MotorVehicleLookupParser.parseTireInfoData(specifications), "tire size");
        Pair<String, String> oilSpecs = found(MotorVehicleLookupParser.parseOilSpecsInfoData(specifications), "drain plug torque");

        // concatArray fetches the five values one after another in the listed order. Each setter
        // runs only when its value arrives, so a failure leaves earlier values written and later
        // ones untouched.
        return Observable.concatArray(
                getSpecValue(tires.first(), "tire size", MotorVehicleLookupParser::parseTireSizeInfoData)
                        .doOnNext(vehicle::setTireSize),
                getSpecValue(tires.second(), "rear tire pressure", MotorVehicleLookupParser::parseTirePressureInfoData)
                        .doOnNext(vehicle::setTirePressureRear),
                getSpecValue(tires.third(), "front tire pressure", MotorVehicleLookupParser::parseTirePressureInfoData)
                        .doOnNext(vehicle::setTirePressureFront),
                getSpecValue(oilSpecs.first, "drain plug torque", MotorVehicleLookupParser::parsePlugTorqueInfoData)
                        .doOnNext(vehicle::setOilPlugTorque),
                getSpecValue(oilSpecs.second, "oil lamp reset", MotorVehicleLookupParser::parseOilLampResetInstructionsData)
                        .doOnNext(vehicle::setOilLampResetDesc));
    }

    /**
     * The MOTOR resource a link from an earlier answer leads to, signed like the VIN search. A
     * link the parser did not find fails the step.
     */
    private Observable<String> getSpecResource(String link, String step) {
        // The error is delivered only on subscription, so it reaches the subscriber through the
        // same error path as a failed request.
        if (TextUtils.isEmpty(link)) {
            return Observable.error(new Exception("Find Vehicles flow specs: no " + step + " link"));
        }

        // No extra query parameters are passed; getMotorResource adds the signing ones.
        return getMotorResource(link, new HashMap<>());
    }

    /**
     * The one value a parser reads from the resource at link. An empty link (a spec the answer
     * did not list) gives nothing; a value the parser did not find fails the step.
     */
    private Observable<String> getSpecValue(String link, String step, Function<String, String> parser) {
        // An empty Observable completes with no item, so the doOnNext setter chained by the caller
        // never runs and the vehicle keeps its current value.
        if (TextUtils.isEmpty(link)) {
            return Observable.empty();
        }

        // The parser is an RxJava Function and may throw. Either that exception or found rejecting
        // a null or empty value fails the step.
        return getSpecResource(link, step).map(resource -> found(parser.apply(resource), step));
    }

    /**
     * The value a step needs, or an exception naming the step when it is null or empty.
     */
    private static <T> T found(T value, String step) throws Exception {
        // Only null and empty CharSequences fail. Other types such as Pair, Triple or JSONArray
        // pass whenever they are non-null, so an empty JSONArray gets through. Example: found with
        // an empty string and step tire size throws an exception whose message ends in no tire
        // size.
        if (value == null || (value instanceof CharSequence && TextUtils.isEmpty((CharSequence) value))) {
            throw new Exception("Find Vehicles flow specs: no " + step);
        }

        return value;
    }

    // if Motor returns incomplete oil spec info, set fallbacks here

    private void setDefaults(Vehicle vehicle) {
        try {
            // The source starts as motor and switches to slick if either interval had to be
            // filled. Example: 7500 miles from MOTOR with 0 months gives 6 months and the slick
            // source.
            vehicle.setOilSpecSource(Vehicle.VehicleOilSpecSource.motor.ordinal());

            if (vehicle.getOilIntervalMiles() == 0) {
                vehicle.setOilIntervalMiles(5000f);
                vehicle.setOilSpecSource(Vehicle.VehicleOilSpecSource.slick.ordinal());
            }

            if (vehicle.getOilIntervalMonths() == 0) {
                vehicle.setOilIntervalMonths(6);
                vehicle.setOilSpecSource(Vehicle.VehicleOilSpecSource.slick.ordinal());
            }

            Log.d("Find Vehicles flow set defaults success");
        } catch (Exception e) {
            // Sets failed, which findVehicle checks right after this call; it then stops before
            // history and image.
            vinLookupState.setProgress(VinLookup.VINLookupProgress.failed);
            Log.w(e);
        }
    }

    @SuppressLint("CheckResult")
    private void getCarfaxHistory(Vehicle vehicle) {
        try {
            vinLookupState.setProgress(VinLookup.VINLookupProgress.findingHistory);

            BackendHandler.getInstance().getCarfaxHandler().getCarfaxHistory(vehicle.getVin())
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(
                            responses -> {
                                // The Carfax handler parses the answers into this vehicle, so the
                                // mileage fields read below already include any Carfax values.
                                boolean locatedHistory = BackendHandler.getInstance().getCarfaxHandler().parseCarfaxData(responses, vehicle);

                                Log.d("Find Vehicles flow Carfax lookup success = %b", locatedHistory);

                                vinLookupState.setProgress(locatedHistory ?
                                        VinLookup.VINLookupProgress.locatedHistory :
                                        VinLookup.VINLookupProgress.failedHistory);

                                // Each stored source is an ordinal used to index the enum values.
                                // An ordinal outside the array throws inside this callback, RxJava
                                // routes that to the error handler below, and the progress becomes
                                // failedHistory.
                                Vehicle.VehicleMileageSource[] vms = Vehicle.VehicleMileageSource.values();

                                vinLookupState.setMileageInfo(
                                        new Triple<>(vms[vehicle.getMileageSource()], vehicle.getCurrentMileage(), vehicle.getMileageUpdated()));

                                vinLookupState.setMileagePerDayInfo(
                                        new Triple<>(vms[vehicle.getMileagePerDaySource()], vehicle.getMileagePerDay(), vehicle.getMileagePerDayUpdated()));

                                // The oil change source is decoded with VehicleMileageSource as
                                // well.
                                vinLookupState.setOilChangeInfo(
                                        new Triple<>(vms[vehicle.getOilChangeSource()], vehicle.getOilChangeMileage(), vehicle.getOilChangeDate()));
                            },
                            error -> {
                                // failedHistory does not stop the image step, because findVehicle
                                // calls it afterwards regardless.
                                vinLookupState.setProgress(VinLookup.VINLookupProgress.failedHistory);
                                Log.w(error);
                            });
        } catch (Exception e) {
            vinLookupState.setProgress(VinLookup.VINLookupProgress.failedHistory);
            Log.w(e);
        }
    }

    @SuppressLint("CheckResult")
    private void getVehicleImage(Vehicle vehicle) {
        try {
            BackendHandler.getInstance().getChromedataHandler().getVehicleImage(vehicle.getVin())
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(
                            responses -> {
                                // Image data is parsed onto the match list stored by findVehicle,
                                // whose first entry is this vehicle; the check below reads the
                                // image from vehicle itself.
                                BackendHandler.getInstance().getChromedataHandler().parseImageFromChromedata(vinLookupState.getResults().first, responses);

                                Log.d("Find Vehicles flow complete");

                                // pre-fetch the vehicle image before the lookup is marked completed

                                if (!Util.isEmpty(vehicle.getImage())) {
                                    // The state object is captured so that a callback arriving
                                    // after a newer findVehicle has replaced vinLookupState still
                                    // marks this lookup's state, not the new one.
                                    final VinLookup lookupState = vinLookupState;
                                    // fetch loads the image into Picasso's cache without a target,
                                    // so later displays of the same image can use the cached copy.
                                    Picasso.get()
                                            .load(vehicle.getImage())
                                            .fetch(new Callback() {
                                                // completion is flagged either way so progress
                                                // indicators can be cleared whether or not the image loaded

                                                @Override
                                                public void onSuccess() {
                                                    lookupState.setProgress(VinLookup.VINLookupProgress.completed);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    lookupState.setProgress(VinLookup.VINLookupProgress.completed);
                                                }
                                            });
                                } else {
                                    vinLookupState.setProgress(VinLookup.VINLookupProgress.completed);
                                }
                            },
                            error -> {
                                // Request errors and thrown exceptions also end at completed, so
                                // every lookup that reaches this step finishes there.
                                vinLookupState.setProgress(VinLookup.VINLookupProgress.completed);
                                Log.w(error);
                            });
        } catch (Exception e) {
            vinLookupState.setProgress(VinLookup.VINLookupProgress.completed);
            Log.w(e);
        }
    }
}
