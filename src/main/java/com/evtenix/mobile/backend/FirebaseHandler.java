/*
 * Keeps the app's signed-in user in step with Firebase Auth and the Firebase Realtime Database:
 * accounts, sign-in and sign-out, the cached user profile with its vehicles, schedules and orders,
 * and writes back to those nodes. Each auth path (createAccount, login, authticateLoggedInUser)
 * calls fetchConfig and then attaches a listener on users/<uid>. Every snapshot from that listener
 * goes to userServerNotification, which builds a fresh User, stores it as the current user, and
 * starts loads of the linked schedules, orders and vehicles by their keys. Writes to the user node
 * go through updateUserModel, which raises isLocalUpdate so the echoed snapshot is skipped.
 * Results reach the UI as observer tags through ObservationCenter or BackendHandler.sendError, and
 * a sign-out seen by onAuthStateChanged detaches the user and vehicle listeners and clears the
 * cached user.
 */
package com.evtenix.mobile.backend;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Config;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.v1.views.SlickDialog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with FirebaseAuth as its auth state listener, so sign-outs from any source reach
 * onAuthStateChanged.
 */
public class FirebaseHandler implements FirebaseAuth.AuthStateListener {

    /**
     * Each String constant is a monitor for one cached model, shared by public getters and by
     * database callbacks.
     */
    private static final String USER_MUTEX = "USER_MUTEX";
    private static final String CONFIG_MUTEX = "CONFIG_MUTEX";
    private static final String SERVICE_AREA_MUTEX = "SERVICE_AREA_MUTEX";

    /**
     * Both Firebase handles are set once in the constructor and used by every method after it.
     */
    private FirebaseAuth firebaseAuth = null;
    private FirebaseDatabase firebaseDatabase = null;

    /**
     * Built lazily on the first wrapError call, mapping auth error codes to messages shown to the
     * user.
     */
    private HashMap<String, String> errorMap = null;

    private User currentUserModel = null;
    private Config configModel = null;
    /**
     * Keys are place names or postal codes checked by verifyLocationAvailability; it stays null
     * until the first servicearea snapshot arrives.
     */
    private HashMap<String, String> serviceAreaMap = null;

    /**
     * True between a local write of the user node and the next user snapshot. It is cleared once
     * the write completes, on a missing profile, or once that snapshot is skipped.
     */
    private boolean isLocalUpdate = false;
    /**
     * Counts the vehicle reads answered in the current loadVehiclesForUser pass; each pass resets
     * it to zero.
     */
    private int counter = 0;

    /**
     * The users/<uid> node and its listener are kept together so onAuthStateChanged can detach the
     * listener on sign-out; both are assigned by every auth path.
     */
    private DatabaseReference userReference = null;
    private ValueEventListener userListener = null;
    /**
     * VIN to the persistent listener added by vehicleServerNotification; the key check there
     * prevents a second listener on one VIN, and the map is emptied on sign-out.
     */
    private final HashMap<String, ValueEventListener> vehicleListeners = new HashMap<>();

    public FirebaseHandler() {
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseAuth.addAuthStateListener(this);
        // Persistence is switched on before any reference is taken, because Firebase only accepts
        // this setting before the database instance is first used.
        firebaseDatabase.setPersistenceEnabled(true);
    }

    // region get config

    private void fetchConfig() {
        // Both listeners are persistent, and every auth attempt calls this, so each call attaches
        // another listener to _config and to servicearea.
        configModelServerNotification();
        serviceAreaModelServerNotification();
    }

    private void configModelServerNotification() {
        DatabaseReference databaseReference = getDatabaseRef("_config");
        // keepSynced keeps this node cached and updated even when no listener is attached; with
        // persistence on, the first callback may come from the local cache.
        databaseReference.keepSynced(true);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A missing node leaves the previous configModel in place rather than clearing
                    // it.
                    if (!dataSnapshot.exists()) {
                        Log.e("ConfigFromSnapshot DB Error, no config exists");
                        return;
                    }
                    Log.d("ConfigFromSnapshot Update success");
                    synchronized (CONFIG_MUTEX) {
                        // The model is replaced as a whole under CONFIG_MUTEX, so getConfig never
                        // returns a half-set value.
                        configModel = dataSnapshot.getValue(Config.class);
                    }

                    // refresh products right away
                    BackendHandler.getInstance().getStripeHandler().refreshProducts();
                    // These refreshes run on every config change, after configModel has already
                    // been replaced.
                    BackendHandler.getInstance().getScheduleHandler().refreshPopupShopList();

                } catch (Exception e) {
                    // A failure in mapping or in either refresh is only logged; if it happens
                    // after the assignment, configModel keeps the new value.
                    Log.w(e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("ConfigFromSnapshot DB Error = %d, %s",
                        databaseError.getCode(),
                        databaseError.getMessage());
            }
        });
    }

    private void serviceAreaModelServerNotification() {
        DatabaseReference databaseReference = getDatabaseRef("servicearea");
        databaseReference.keepSynced(true);

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (!dataSnapshot.exists()) {
                        Log.e("Service area snapshot DB Error");
                        return;
                    }
                    Log.d("Service area get success");
                    synchronized (SERVICE_AREA_MUTEX) {
                        // getValue returns a map for a keyed node, so the cast holds; a node of
                        // another shape throws ClassCastException here, the catch logs it, and the
                        // old map stays.
                        serviceAreaMap = (HashMap<String, String>)dataSnapshot.getValue();
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("Service area DB Error = %d, %s",
                        databaseError.getCode(),
                        databaseError.getMessage());
            }
        });
    }

    /**
     * Paths are relative to the database root, e.g. "users" or "vehicles".
     */
    private DatabaseReference getDatabaseRef(String path) {
        return firebaseDatabase.getReference(path);
    }

    // endregion


    //region helpers

    public User getCurrentUser() {
        // The lock only covers reading the reference; the returned User is the shared instance
        // that loaders and listeners keep modifying.
        synchronized (USER_MUTEX) {
            return currentUserModel;
        }
    }

    private void setCurrentUser(User userModel) {
        synchronized (USER_MUTEX) {
            this.currentUserModel = userModel;
        }
    }

    public Config getConfig() {
        synchronized (CONFIG_MUTEX) {
            return configModel;
        }
    }

    /**
     * Reflects only the Firebase Auth session, so it can be true before userServerNotification has
     * set a current user.
     */
    public boolean isUserLoggedIn() {
        return (firebaseAuth != null &&
                firebaseAuth.getCurrentUser() != null);
    }

    //endregion


    //region create account

    public void createAccount(final String email, final String password, final String firstName,
                              final String lastName, final String location, final String language) {
        // Flow: create the auth user, then write the profile to users/<uid>, then attach the user
        // listener. The listener is attached only after the write succeeds, so its first snapshot
        // already holds the profile instead of an empty node.
        try {
            firebaseAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener((task) -> {

                        try {
                            // Config is fetched before the result is checked, so it loads even
                            // when account creation fails.
                            fetchConfig();

                            // Auth failures go through wrapError, e.g. ERROR_EMAIL_ALREADY_IN_USE
                            // becomes the already-registered message.
                            if (task.getException() != null) {
                                BackendHandler.getInstance().sendError(wrapError(task.getException()), "create_account_observer");
                                return;
                            }

                            if (task.getResult() == null) {
                                BackendHandler.getInstance().sendError("Something went wrong while creating the user. Please try again.", "create_account_observer");
                                return;
                            }
                            Log.d("Create account success = email: %s", task.getResult().getUser().getEmail());

                            final User userModel = new User(firstName, lastName, email, null, location, language);
                            // The uid from Firebase Auth becomes both the model's uid and the
                            // child key under users.
                            final String uid = task.getResult().getUser().getUid();
                            userModel.setUid(uid);

                            DatabaseReference databaseReference = getDatabaseRef("users");
                            databaseReference.keepSynced(true);
                            final DatabaseReference finalReference = databaseReference.child(uid);
                            // updateChildren merges the listed fields into the node instead of
                            // replacing the whole node.
                            finalReference.updateChildren(userModel.getSnapshotMap(), (error, reference) -> {
                                if (error != null) {
                                    BackendHandler.getInstance().sendError(wrapError(error.toException()), "create_account_observer");
                                    return;
                                }
                                // These fields are assigned only after the profile write succeeds;
                                // a failed write leaves them as they were.
                                userReference = finalReference;
                                userListener = finalReference.addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // userServerNotification labels this tag "Create Account"
                                        // in its logs and errors.
                                        userServerNotification(uid, dataSnapshot, "create_account_observer");
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        BackendHandler.getInstance().sendError(wrapError(databaseError.toException()), "create_account_observer");
                                    }
                                });
                            });
                        } catch (Exception e) {
                            // Any exception inside the completion callback sends the tag an error
                            // with a null message and logs the cause.
                            BackendHandler.getInstance().sendError(null, "create_account_observer");
                            Log.w(e);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request, before any completion callback
            // exists.
            BackendHandler.getInstance().sendError(null, "create_account_observer");
            Log.w(e);
        }
    }

    /**
     * Reattaches to a session Firebase Auth has kept from before, without credentials; config is
     * fetched even when no user is signed in.
     */
    public void authticateLoggedInUser() {
        try {
            fetchConfig();

            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser == null) {
                // With no session, the error goes out without a tag.
                BackendHandler.getInstance().sendError("No user logged in.",null);
                return;
            }

            final String uid = firebaseUser.getUid();
            DatabaseReference databaseReference = getDatabaseRef("users");
            databaseReference.keepSynced(true);

            // Uses the same users/<uid> listener as login, but no profile is written because the
            // node is expected to exist.
            userReference = databaseReference.child(uid);
            userListener = userReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    userServerNotification(uid, dataSnapshot, "authenticate_observer");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation errors on this path are sent without a tag.
                    BackendHandler.getInstance().sendError(wrapError(databaseError.toException()), null);
                }
            });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Signs in, then attaches the users/<uid> listener; the login_observer tag fires later, from
     * loadVehiclesForUser, once the profile and vehicles have loaded.
     */
    public void login(final String email, final String password) {
        try {
            firebaseAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener((task) -> {
                        try {
                            fetchConfig();
                            // Sign-in failures are mapped by wrapError, e.g. ERROR_WRONG_PASSWORD
                            // becomes the wrong-password message.
                            if (task.getException() != null) {
                                BackendHandler.getInstance().sendError(wrapError(task.getException()), "login_observer");
                                return;
                            }

                            if (task.getResult() == null) {
                                BackendHandler.getInstance().sendError("Something went wrong while logging in. Please try again.", "login_observer");
                                return;
                            }

                            Log.d("Login success = email: %s", task.getResult().getUser().getEmail());
                            final String uid = task.getResult().getUser().getUid();

                            DatabaseReference databaseReference = getDatabaseRef("users");
                            databaseReference.keepSynced(true);

                            // No profile write happens here, so the first snapshot reflects what
                            // is already stored for this uid.
                            userReference = databaseReference.child(uid);
                            userListener = userReference.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    userServerNotification(uid, dataSnapshot, "login_observer");
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    BackendHandler.getInstance().sendError(wrapError(databaseError.toException()), "login_observer");
                                }
                            });
                        } catch (Exception e) {
                            BackendHandler.getInstance().sendError(null, "login_observer");
                            Log.w(e);
                        }
                    });
        } catch (Exception e) {
            BackendHandler.getInstance().sendError(null, "login_observer");
            Log.w(e);
        }
    }

    /**
     * On success nothing is sent from here; signOut triggers onAuthStateChanged, which does the
     * cleanup and notifies logout_observer.
     */
    public void logout() {
        try {
            // Without a session, the tag receives an error instead of a sign-out.
            if (!isUserLoggedIn()) {
                BackendHandler.getInstance().sendError("Something went wrong while logging out.", "logout_observer");
                return;
            }
            firebaseAuth.signOut();
        } catch (Exception e) {
            BackendHandler.getInstance().sendError("Something went wrong while logging out.", "logout_observer");
            Log.w(e);
        }
    }

    /**
     * Only the signed-out case is handled; sign-ins are ignored here because each auth method
     * attaches its own listeners.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        if (firebaseAuth.getCurrentUser() == null) {
            if (userListener != null) {
                // userListener is only ever assigned right after userReference, so userReference
                // is set whenever userListener is.
                userReference.removeEventListener(userListener);
                userListener = null;
            }
            for (Map.Entry<String, ValueEventListener> entry : vehicleListeners.entrySet()) {
                // A new reference to the same vehicles/<vin> path is enough to detach the listener
                // stored for that VIN.
                getDatabaseRef("vehicles").child(entry.getKey()).removeEventListener(entry.getValue());
            }
            // Emptying the map lets vehicleServerNotification attach fresh listeners after the
            // next sign-in.
            vehicleListeners.clear();
            setCurrentUser(null);
            // Fires on every sign-out, whether or not it came from logout().
            ObservationCenter.getInstance().notifyObservers("logout_observer");
        }
    }

    /**
     * Success notifies the tag with a null payload; failures are mapped by wrapError.
     */
    public void sendResetPasswordEmail(final String email) {
        try {
            firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener((task) -> {
                if (task.getException() != null) {
                    BackendHandler.getInstance().sendError(wrapError(task.getException()), "reset_password_observer");
                    return;
                }
                Log.d("SendResetPasswordEmail success");
                ObservationCenter.getInstance().notifyObservers("reset_password_observer", (String)null);
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request send the raw exception message instead
            // of a wrapError text.
            BackendHandler.getInstance().sendError(String.format("SendResetPasswordEmail Error = %s",
                    e.getMessage()), "reset_password_observer");
            Log.w(e);
        }
    }

    /**
     * Maps auth failures to user-facing text. A FirebaseAuthException code found in errorMap
     * returns its entry, e.g. ERROR_USER_NOT_FOUND. A code not in the map returns the try-again
     * text, and an empty code returns null. Any other exception, such as the DatabaseException
     * from DatabaseError.toException(), fails the cast and returns the connectivity text, as does
     * a null argument.
     */
    private String wrapError(Exception e) {
        if (errorMap == null) {
            errorMap = new HashMap<>();
            errorMap.put("ERROR_EMAIL_ALREADY_IN_USE", "That email address has already been registered with Slick.");
            errorMap.put("ERROR_USER_DISABLED", "You account has been disabled. Please contact Slick support.");
            errorMap.put("ERROR_INVALID_EMAIL", "We were unable to find a user with that username and password");
            errorMap.put("ERROR_WRONG_PASSWORD", "We were unable to log you in with that password.");
            errorMap.put("ERROR_USER_NOT_FOUND", "We were unable to find a Slick user with that email address.");
        }

        try {
            String code = ((FirebaseAuthException) e).getErrorCode();
            // A null result is passed on to sendError as the message.
            if (TextUtils.isEmpty(code)) {
                return null;
            }
            if (errorMap.containsKey(code)) {
                return errorMap.get(code);
            }
            return "There was a problem accessing your account. Please try again in a few minutes.";
        }
        catch (Exception ex) {
            return "Please make sure your device can connect to the internet.";

        }
    }

    //endregion


    //region user profile

    private void userServerNotification(final String uid, DataSnapshot dataSnapshot, String observer) {
        // The label only changes log and error text: a null tag gives "Authenticate",
        // "login_observer" gives "Login", and any other tag gives "Create Account".
        String label;
        if (observer == null) {
            label = "Authenticate";
        } else if (observer.equals("login_observer")) {
            label = "Login";
        } else {
            label = "Create Account";
        }

        try {
            // A missing profile sends an error, shows an error dialog and clears isLocalUpdate,
            // while the cached user stays as it was.
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                BackendHandler.getInstance().sendError(String.format("%s DB Error = Slick.GetUser: Unable to locate user profile.", label), observer);
                SlickDialog.createSlickDialog("Error", "Unable to locate User Profile.",
                        "Ok", null, null);
                isLocalUpdate = false;
                return;
            }
            // Skips the echo of a write from updateUserModel, because the cached model already
            // holds that change; the flag is lowered so the next remote change is processed.
            if (isLocalUpdate) {
                isLocalUpdate = false;
                return;
            }
            // Each remote change builds a new User and reruns all three loaders, so linked records
            // are fetched again into the new object.
            User userModel = new User(dataSnapshot);
            userModel.setUid(uid);
            Log.e("%s User model get success = %s", label, userModel.getEmailAddress());

            // Set before the loaders run because they add records into this same object, which
            // callers now see through getCurrentUser.
            setCurrentUser(userModel);
            loadSchedulesForUser(userModel);
            loadOrdersForUser(userModel);
            // Only the vehicle loader receives the tag, so observers are told once the vehicles
            // are in, while schedules and orders may still be arriving.
            loadVehiclesForUser(userModel, observer);

            // fetch the customer
            BackendHandler.getInstance().getStripeHandler().getCustomerInfo();

            // get the firebase token
            String token = FirebaseInstanceId.getInstance().getToken();
            if (BackendHandler.getInstance().getFirebaseHandler().isUserLoggedIn() &&
                    !TextUtils.isEmpty(token)) {
                // With refresh false the token is only added to the cached model; no database
                // write happens here.
                BackendHandler.getInstance().getFirebaseHandler().addNotifcationToken(token, false);
            }

        } catch (Exception e) {
            BackendHandler.getInstance().sendError(String.format("%s error", label), observer);
            Log.w(e);
        }
    }

    /**
     * Returns quietly before a user model exists. With refresh true, the whole user snapshot map
     * is written with no tag.
     */
    public void addNotifcationToken(String token, boolean refresh) {
        try {
            if (currentUserModel == null) {
                return;
            }
            currentUserModel.addNotifcationToken(token);
            if (refresh) {
                updateUserModel(currentUserModel, null);
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Writes the model's snapshot map into users/<uid> by merge. On success the tag, if non-null,
     * is notified with a null payload; on failure sendError is called even when the tag is null.
     */
    public void updateUserModel(final User userModel, final String notification) {
        try {
            // Raised before the write so the user listener ignores the echo of this change. The
            // completion and every failure path below lower it again, as an unchanged node sends
            // no echo.
            isLocalUpdate = true;
            getDatabaseRef("users")
                    .child(userModel.getUid())
                    .updateChildren(userModel.getSnapshotMap(), (error, reference) -> {
                        // A failed write still lowers the flag, because no echo will arrive to
                        // lower it.
                        if (error != null) {
                            Log.e("User Model update DB Error");
                            Log.w(error.toException());
                            isLocalUpdate = false;
                            BackendHandler.getInstance().sendError(null, notification);
                            return;
                        }
                        Log.d("User model update success.");
                        isLocalUpdate = false;
                        if (notification != null) {
                            ObservationCenter.getInstance().notifyObservers(notification, (String) null);
                        }
                    });
        } catch (Exception e) {
            isLocalUpdate = false;
            BackendHandler.getInstance().sendError(null, notification);
            Log.w(e);
        }
    }

    /**
     * Reads each vehicles/<vin> listed in the user's vehicles map once, claims the vehicles this
     * user may own, then hands each one to a persistent listener. The tag fires once every VIN has
     * answered.
     */
    public void loadVehiclesForUser(final User userModel, final String observerTag) {
        // With no vehicles there is nothing to wait for, so the tag fires at once and login or
        // create-account observers are not left waiting.
        if (Util.isEmpty(userModel.getVehicles())) {
            // notify observers that vehicle is loaded
            if (observerTag != null) {
                ObservationCenter.getInstance().notifyObservers(observerTag, (String) null);
            }
            return;
        }

        // Example: a user with 3 VINs gives total 3, and the tag fires after the third callback,
        // however many of the three were accepted.
        counter = 0;
        final int total = userModel.getVehicles().size();
        final DatabaseReference reference = getDatabaseRef("vehicles");
        // The VIN keys are turned into references off the main thread; only the listener
        // registration happens in the subscriber.
        final Observable<String> vinObservable = Observable.fromIterable(userModel.getVehicles().keySet());
        vinObservable.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .map((vin) -> reference.child(vin))
                .subscribe((refValue) -> {
                    refValue.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Removing itself first makes this a one-shot read; later changes come
                            // through vehicleServerNotification instead.
                            refValue.removeEventListener(this);
                            try {
                                Vehicle vehicleModel = dataSnapshot.getValue(Vehicle.class);
                                String owner = vehicleModel != null ? vehicleModel.getOwner() : null;
                                // Ownership rule: an empty owner or one equal to the user's uid is
                                // accepted, so owner "" is claimed, while another user's uid or a
                                // missing node (null model) is skipped but still counted.
                                if (vehicleModel != null && (Util.isEmpty(owner) || owner.equals(userModel.getUid()))) {
                                    // The owner is set only on the local object; this method
                                    // writes nothing back to the vehicle node.
                                    vehicleModel.setOwner(userModel.getUid());
                                    synchronized (USER_MUTEX) {
                                        userModel.addVehicle(vehicleModel);
                                    }
                                    // load vehicle's history
                                    BackendHandler.getInstance().loadVehicleHistory(vehicleModel, false, null);
                                    // Keyed by VIN, so loading the same vehicle again does not add
                                    // a second listener.
                                    vehicleServerNotification(vehicleModel.getVin());
                                }
                                // Each listener answers once; vehicleServerNotification keeps the
                                // vehicles in step afterwards.
                                counter++;
                                if (counter >= total && observerTag != null) {
                                    // notify observers that vehicle is loaded
                                    ObservationCenter.getInstance().notifyObservers(observerTag, (String) null);

                                }
                            } catch (Exception e) {
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("Vehicle DB Get error");
                            Log.w(databaseError.toException());
                        }
                    });
                }, (Log::w));
    }

    /**
     * Unlike the vehicle loader, these listeners stay attached, so each later change to a schedule
     * calls addSchedule again with a newly mapped object, under the same ownership rule.
     */
    private void loadSchedulesForUser(final User userModel) {
        if (Util.isEmpty(userModel.getSchedules())) {
            return;
        }
        final DatabaseReference reference = getDatabaseRef("schedules");
        final Observable<String> idObservable = Observable.fromIterable(userModel.getSchedules().keySet());
        idObservable.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .map((id) -> reference.child(id))
                .subscribe((refValue) -> {
                    refValue.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                VehicleSchedule vehicleSchedule = dataSnapshot.getValue(VehicleSchedule.class);
                                String owner = vehicleSchedule != null ? vehicleSchedule.getOwner() : null;
                                if (vehicleSchedule != null && (Util.isEmpty(owner) || owner.equals(userModel.getUid()))) {
                                    // The schedule id comes from the node key rather than from a
                                    // stored field.
                                    vehicleSchedule.setScheduleId(dataSnapshot.getKey());
                                    synchronized (USER_MUTEX) {
                                        userModel.addSchedule(vehicleSchedule);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("Schedule DB Get error");
                            Log.w(databaseError.toException());
                        }
                    });
                }, (Log::w));
    }

    /**
     * Same shape as the schedule loader: persistent listeners, the same owner rule, and orders
     * added under their node key.
     */
    private void loadOrdersForUser(final User userModel) {
        if (Util.isEmpty(userModel.getOrders())) {
            return;
        }
        final DatabaseReference reference = getDatabaseRef("orders");
        final Observable<String> idObservable = Observable.fromIterable(userModel.getOrders().keySet());
        idObservable.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .map((id) -> reference.child(id))
                .subscribe((refValue) -> {
                    refValue.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {

                                Order order = dataSnapshot.getValue(Order.class);
                                String owner = order != null ? order.getOwner() : null;
                                if (order != null && (Util.isEmpty(owner) || owner.equals(userModel.getUid()))) {
                                    synchronized (USER_MUTEX) {
                                        userModel.addOrder(dataSnapshot.getKey(), order);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("Orders DB Get error");
                            Log.w(databaseError.toException());
                        }
                    });
                }, (Log::w));
    }

    /**
     * setValue replaces the whole vehicle node. A failed vehicle write is logged and sent to the
     * tag as an error.
     */
    public void updateVehicleAndCurrentUser(Vehicle vehicleModel, final String notification) {
        // The user node is written only after the vehicle write succeeds, and the tag travels on,
        // so success is signalled only after both writes. Exceptions thrown while starting the
        // write send an error only when the tag is non-empty.
        try {
            getDatabaseRef("vehicles")
                    .child(vehicleModel.getVin())
                    .setValue(vehicleModel, (DatabaseError error, DatabaseReference reference) -> {
                        if (error != null) {
                            Log.e("Update Vehicle DB Error");
                            Log.w(error.toException());
                            BackendHandler.getInstance().sendError(null, notification);
                            return;
                        }
                        Log.d("Update Vehicle DB Done for VIN = %s", vehicleModel.getVin());
                        updateUserModel(currentUserModel, notification);
                    });
        } catch (Exception e) {
            if (!Util.isEmpty(notification)) {
                BackendHandler.getInstance().sendError(null, notification);
            }
            Log.w(e);
        }
    }

    /**
     * Claims the vehicle for the current user, writes the whole vehicle node, then records it on
     * the user and starts its persistent listener.
     */
    public void saveOrUpdateVehicleForCurrentUser(Vehicle vehicleModel, final String notification) {
        try {
            vehicleModel.setOwner(currentUserModel.getUid());
            // An addDate of 0 counts as unset, so a new vehicle gets the current time and an
            // update keeps its original date.
            if (vehicleModel.getAddDate() == 0) {
                vehicleModel.setAddDate(System.currentTimeMillis());
            }
            getDatabaseRef("vehicles")
                    .child(vehicleModel.getVin())
                    .setValue(vehicleModel, (DatabaseError error, DatabaseReference reference) -> {
                        if (error != null) {
                            Log.e("Update Vehicle DB Error");
                            Log.w(error.toException());
                            BackendHandler.getInstance().sendError(null, notification);
                            return;
                        }
                        Log.d("Update Vehicle DB Done for VIN = %s", vehicleModel.getVin());
                        // The vehicle joins the cached model only after its write succeeds, so a
                        // failed write leaves the user unchanged.
                        currentUserModel.addVehicle(vehicleModel);
                        updateUserModel(currentUserModel, notification);
                        // The listener's first snapshot holds this user's uid as owner, so it adds
                        // the vehicle again and notifies update_vehicle_observer.
                        vehicleServerNotification(vehicleModel.getVin());
                    });
        } catch(Exception e) {
            if (!Util.isEmpty(notification)) {
                BackendHandler.getInstance().sendError(null, notification);
            }
            Log.w(e);
        }
    }

    /**
     * Writes the vehicle node as passed and then rewrites the user node. If the written owner
     * differs from the current uid and a listener for this VIN is attached,
     * vehicleServerNotification drops the vehicle from the cached model and persists that.
     */
    public void removeVehicleForCurrentUser(Vehicle vehicleModel, final String notification) {
        try {
            getDatabaseRef("vehicles")
                    .child(vehicleModel.getVin())
                    .setValue(vehicleModel, (DatabaseError error, DatabaseReference reference) -> {
                        if (error != null) {
                            Log.e("Update Vehicle DB Error");
                            Log.w(error.toException());
                            BackendHandler.getInstance().sendError(null, notification);
                            return;
                        }
                        Log.d("Update Vehicle DB Done for VIN = %s", vehicleModel.getVin());
                        updateUserModel(currentUserModel, notification);
                    });
        } catch(Exception e) {
            // Unlike the two methods above, this path sends the error even when the tag is null or
            // empty.
            BackendHandler.getInstance().sendError(null, notification);
            Log.w(e);
        }
    }

    /**
     * Checks the cached vehicles map under the uppercased VIN first, e.g. "1abc" is looked up as
     * "1ABC". A hit sends the cached vehicle to the tag, and a miss falls through to a database
     * read.
     */
    public void vehicleAlreadyExists(String vin, final String notification) {
        if (!Util.isEmpty(vin)) {
            vin = vin.toUpperCase();
        }
        if (currentUserModel != null &&
                !Util.isEmpty(currentUserModel.getVehicles()) &&
                currentUserModel.getVehicles().get(vin) != null) {
            Log.w("Vehicle already exists");
            if (!Util.isEmpty(notification)) {
                ObservationCenter.getInstance().notifyObservers(notification, currentUserModel.getVehicles().get(vin));
            }
            return;
        }

        getVehicle(vin, notification);
    }

    /**
     * The listener is never removed, so the tag receives this vehicle again on every later change.
     * A missing node maps to a null vehicle, which is sent as the payload.
     */
    public void getVehicle(String vin, final String notification) {
        try {
            getDatabaseRef("vehicles")
                    .child(vin)
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                Vehicle vehicleModel = dataSnapshot.getValue(Vehicle.class);
                                if (notification != null) {
                                    ObservationCenter.getInstance().notifyObservers(notification, vehicleModel);
                                }
                            } catch (Exception e) {
                                // A mapping failure sends a null String payload, so observers see
                                // null in both the missing and the failed case.
                                if (notification != null) {
                                    ObservationCenter.getInstance().notifyObservers(notification, (String)null);
                                }
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            if (notification != null) {
                                ObservationCenter.getInstance().notifyObservers(notification, (String)null);
                            }
                            Log.e("Vehicle DB Get error");
                            Log.w(databaseError.toException());
                        }
                    });
        } catch (Exception e) {
            if (notification != null) {
                ObservationCenter.getInstance().notifyObservers(notification, (String)null);
            }
            Log.w(e);
        }
    }

    /**
     * Attaches at most one persistent listener per VIN per session. A snapshot still owned by the
     * current uid refreshes the cached vehicle and notifies update_vehicle_observer. A snapshot
     * with any other owner removes the vehicle and persists the user with remove_vehicle_observer.
     */
    public void vehicleServerNotification(final String vin) {
        try {
            if (vehicleListeners.containsKey(vin)) {
                return;
            }
            final DatabaseReference reference = getDatabaseRef("vehicles").child(vin);
            // Keeps the vehicle node cached locally so its listener can answer from the cache
            // offline.
            reference.keepSynced(true);

            vehicleListeners.put(vin, reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        Vehicle vehicleModel = dataSnapshot.getValue(Vehicle.class);
                        // A deleted node maps to null and throws here; the catch logs it and the
                        // cached model is left unchanged.
                        if (currentUserModel.getUid().equals(vehicleModel.getOwner())) {
                            currentUserModel.addVehicle(vehicleModel);
                            ObservationCenter.getInstance().notifyObservers("update_vehicle_observer");
                        } else {
                            currentUserModel.removeVehicle(vehicleModel);
                            updateUserModel(currentUserModel, "remove_vehicle_observer");
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("Vehicle DB Get error");
                }
            }));

        } catch (Exception e) {
            Log.w(e);
        }
    }

    //endregion

    //region request service/location availability

    public boolean verifyLocationAvailability(String place, String postalcode) {
        // The place is checked before the postal code, and either key in the service-area map is
        // enough: place "X" missing but postal code "12345" present returns true. Before the first
        // servicearea snapshot the map is null, the lookup throws, and the result is false.
        try {
            // first check place
            if (!Util.isEmpty(place) && serviceAreaMap.containsKey(place)) {
                return true;
            }
            // then check postal code
            if (!Util.isEmpty(postalcode) && serviceAreaMap.containsKey(postalcode)) {
                return true;
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return false;
    }

    /**
     * push() creates a new unique key under orders. After the write, that key is recorded in the
     * user's orders and the user node is rewritten with the tag. A failed write sends the tag a
     * String payload rather than going through sendError.
     */
    public void saveOrder(Order order, final String tag) {
        try {
            // firebase will generate it
            final DatabaseReference reference = getDatabaseRef("orders").push();
            reference.setValue(order, (DatabaseError error, DatabaseReference rf) -> {
                if (error != null) {
                    Log.e("Update Order DB Error");
                    Log.w(error.toException());
                    ObservationCenter.getInstance().notifyObservers(tag, "saveOrder db error");
                    return;
                }
                Log.d("Update Order DB Done for orderId = %s", order.getOrderId());
                currentUserModel.addOrder(reference.getKey(), order);
                updateUserModel(currentUserModel, tag);
            });
        } catch (Exception e) {
            if (tag != null) {
                ObservationCenter.getInstance().notifyObservers(tag, "saveOrder db error");
            }
            Log.w(e);
        }
    }

    /**
     * The pushed key is set as the schedule id before the write, so the object carries its key
     * when it is stored and added to the user model.
     */
    public void saveVehicleSchedule(VehicleSchedule vehicleSchedule, final String tag) {
        try {
            // firebase will generate it
            final DatabaseReference reference = getDatabaseRef("schedules").push();
            vehicleSchedule.setScheduleId(reference.getKey());
            reference.setValue(vehicleSchedule, (DatabaseError error, DatabaseReference rf) -> {
                if (error != null) {
                    Log.e("Update VehicleSchedule DB Error");
                    Log.w(error.toException());
                    BackendHandler.getInstance().sendError(null, tag);
                    return;
                }
                Log.d("Update VehicleSchedule DB Done for orderId = %s", vehicleSchedule.getScheduleId());
                currentUserModel.addSchedule(vehicleSchedule);
                updateUserModel(currentUserModel, tag);
            });
        } catch (Exception e) {
            if (tag != null) {
                BackendHandler.getInstance().sendError(null, tag);
            }
            Log.w(e);
        }
    }

    /**
     * Only removes the schedule from the user's list and persists the user; the node under
     * schedules is left as it is.
     */
    public void clearVehicleSchedule(VehicleSchedule vehicleSchedule) {
        try {
            currentUserModel.clearSchedule(vehicleSchedule.getScheduleId());
            updateUserModel(currentUserModel, null);
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * The status is stored as the enum's ordinal, so reordering ScheduleStatus would change what
     * stored values mean. Only the status fields are merged, and the local object is changed even
     * if the write fails, with errors only logged.
     */
    public void markScheduleAsCanceled(VehicleSchedule vehicleSchedule) {
        try {
            vehicleSchedule.setStatus(VehicleSchedule.ScheduleStatus.canceled.ordinal());
            vehicleSchedule.setDateStatus(System.currentTimeMillis());
            getDatabaseRef("schedules")
                    .child(vehicleSchedule.getScheduleId())
                    .updateChildren(vehicleSchedule.getSnapshotStatusMap(), (DatabaseError error, DatabaseReference reference) -> {
                if (error != null) {
                    Log.e("Update VehicleSchedule DB Error");
                    Log.w(error.toException());
                    return;
                }
            });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Same as the cancel path, but with the reviewed ordinal.
     */
    public void markScheduleAsReviewed(VehicleSchedule vehicleSchedule) {
        try {
            vehicleSchedule.setStatus(VehicleSchedule.ScheduleStatus.reviewed.ordinal());
            vehicleSchedule.setDateStatus(System.currentTimeMillis());
            getDatabaseRef("schedules")
                    .child(vehicleSchedule.getScheduleId())
                    .updateChildren(vehicleSchedule.getSnapshotStatusMap(), (DatabaseError error, DatabaseReference reference) -> {
                        if (error != null) {
                            Log.e("Update VehicleSchedule DB Error");
                            Log.w(error.toException());
                            return;
                        }
                    });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * setValue replaces the whole schedule node, then the user node is rewritten with no tag; a
     * failed schedule write skips the user write.
     */
    public void updateVehicleSchedule(VehicleSchedule vehicleSchedule) {
        try {
            getDatabaseRef("schedules")
                    .child(vehicleSchedule.getScheduleId())
                    .setValue(vehicleSchedule, (DatabaseError error, DatabaseReference reference) -> {
                        if (error != null) {
                            Log.e("Update VehicleSchedule DB Error");
                            Log.w(error.toException());
                            return;
                        }
                        updateUserModel(currentUserModel, null);
                    });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Gson turns the push payload into a map in which nested objects become maps and numbers
     * become Double. The map is then stored under a new unique key in webCancelFailures, and
     * failures are only logged.
     */
    public void dumpCancelNotificationFailure(JSONObject pushData) {
        try {
            final Map<String, Object> map = new Gson().fromJson(pushData.toString(), new TypeToken<Map<String, Object>>() {}.getType());
            final DatabaseReference reference = getDatabaseRef("webCancelFailures").push();
            reference.updateChildren(map, (DatabaseError error, DatabaseReference rf) -> {
                if (error != null) {
                    Log.e("dumpCancelNotificationFailure DB Error");
                    Log.w(error.toException());
                    return;
                }
                Log.d("dumpCancelNotificationFailure DB Done for key = %s", reference.getKey());
            });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Same as the cancel dump, but records go under webScheduleFailures.
     */
    public void dumpScheduleNotificationFailure(JSONObject pushData) {
        try {
            final Map<String, Object> map = new Gson().fromJson(pushData.toString(), new TypeToken<Map<String, Object>>() {}.getType());
            final DatabaseReference reference = getDatabaseRef("webScheduleFailures").push();
            reference.updateChildren(map, (DatabaseError error, DatabaseReference rf) -> {
                if (error != null) {
                    Log.e("dumpScheduleNotificationFailure DB Error");
                    Log.w(error.toException());
                    return;
                }
                Log.d("dumpScheduleNotificationFailure DB Done for key = %s", reference.getKey());
            });
        } catch (Exception e) {
            Log.w(e);
        }
    }

    //endregion

}
