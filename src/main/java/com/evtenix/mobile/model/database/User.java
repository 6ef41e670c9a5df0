/*
 * Models an account and its links to vehicles, orders, schedules, notification tokens, selected
 * vehicles and drives, and converts it to and from a database snapshot. The DataSnapshot
 * constructor reads the scalar fields and rebuilds the vehicle, order and schedule maps as
 * placeholder objects built only from their keys, because the snapshot holds id-to-true links.
 * getSnapshotMap writes the same shape back, using an empty string for each empty container.
 * Password, selected vehicles and drives are not part of that round trip. Mutators create their
 * maps on demand, and lookups scan map values one by one.
 */
package com.evtenix.mobile.model.database;

import com.google.firebase.database.DataSnapshot;
import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.Drive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class User {
  private String uid;
  private String firstName;
  private String lastName;
  private String emailAddress;
  /**
   * This field is neither read from a snapshot nor written by getSnapshotMap.
   */
  private String password;
  private String phoneNumber;
  private String zipCode;
  private String paymentId;
  private String validationCode;
  private HashMap<String, Vehicle> vehicles;
  private HashMap<String, Order> orders;
  private HashMap<String, VehicleSchedule> schedules;
  /**
   * Maps token to true; addNotifcationToken keeps at most one entry.
   */
  private HashMap<String, Boolean> notificationTokens;
  /**
   * Keyed by VIN. getSelectedVehicle returns only one entry even if several are stored.
   */
  private HashMap<String, Vehicle> selectedVehicles;
  private HashMap<String, Drive> drives;

  public HashMap<String, Boolean> getNotificationTokens() {
    return notificationTokens;
  }

  public void setNotificationTokens(HashMap<String, Boolean> notificationTokens) {
    this.notificationTokens = notificationTokens;
  }

  public String getUid() {
    return uid;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public String getPassword() {
    return password;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getZipCode() {
    return zipCode;
  }

  public HashMap<String, VehicleSchedule> getSchedules() {
    return schedules;
  }

  /**
   * A schedule matches only when it has a non-empty VIN, its status equals the ordinal of the
   * given status, and its VIN is equal. If several match, HashMap iteration decides which one is
   * returned.
   */
  public VehicleSchedule getScheduleByVin(String vin, VehicleSchedule.ScheduleStatus status) {
    if (!Util.isEmpty(schedules)) {
      for (VehicleSchedule schedule : schedules.values()) {
        if (Util.isEmpty(schedule.getVin())) {
          continue;
        }

        if (schedule.getStatus() != status.ordinal()) {
          continue;
        }

        if (schedule.getVin().equals(vin)) {
          return schedule;
        }
      }
    }

    return null;
  }

  public HashMap<String, Vehicle> getVehicles() {
    return vehicles;
  }

  public HashMap<String, Vehicle> getSelectedVehicles() {
    return selectedVehicles;
  }

  public HashMap<String, Order> getOrders() {
    return orders;
  }

  public Order getOrderByOrderId(String orderId) {
    if (!Util.isEmpty(orders)) {
      for (Order order : orders.values()) {
        // Placeholder orders from the snapshot constructor have a null orderId, so they never
        // match until populated.
        if (order.getOrderId() != null && order.getOrderId().equals(orderId)) {
          return order;
        }
      }
    }

    return null;
  }

  /**
   * Returns null when there are no orders, but an empty list when orders exist and none match, so
   * callers must handle both. Placeholders have status 0 and no VIN, so they are always excluded.
   */
  public ArrayList<Order> getOrdersByVin(String vin, Order.OrderStatus status) {
    if (!Util.isEmpty(orders)) {
      ArrayList<Order> matches = new ArrayList<>();
      for (Order order : orders.values()) {
        if (order.getStatus() == status.ordinal()) {
          if (!Util.isEmpty(order.getVin()) && order.getVin().equals(vin)) {
            matches.add(order);
          }
        }
      }

      return matches;
    }

    return null;
  }

  public String getPaymentId() {
    return paymentId;
  }

  public String getValidationCode() {
    return validationCode;
  }

  public HashMap<String, Drive> getDrives() {
    return drives;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public void setSchedules(HashMap<String, VehicleSchedule> schedules) {
    this.schedules = schedules;
  }

  public void setVehicles(HashMap<String, Vehicle> vehicles) {
    this.vehicles = vehicles;
  }

  public void setSelectedVehicles(HashMap<String, Vehicle> selectedVehicles) {
    this.selectedVehicles = selectedVehicles;
  }

  public void setOrders(HashMap<String, Order> orders) {
    this.orders = orders;
  }

  public void setPaymentId(String paymentId) {
    this.paymentId = paymentId;
  }

  public void setValidationCode(String validationCode) {
    this.validationCode = validationCode;
  }

  public void setDrives(HashMap<String, Drive> drives) {
    this.drives = drives;
  }

  /**
   * Mutates the argument. A zero mileage per day is replaced by the default and marked as an
   * estimate with the current time. For a known VIN, the stored instance is updated through
   * copyData and kept, rather than replaced.
   */
  public void addVehicle(Vehicle vehicle) {
    if (vehicles == null) {
      vehicles = new HashMap<>();
    }

    // Default to an estimated mileage per day
    if (vehicle.getMileagePerDay() == 0) {
      vehicle.setMileagePerDay(Constant.DEFAULT_MILES_PER_DAY);
      vehicle.setMileagePerDaySource(Vehicle.VehicleMileageSource.estimate.ordinal());
      vehicle.setMileagePerDayUpdated(System.currentTimeMillis());
    }

    // Merge into the existing entry when the vin matches
    if (vehicles.containsKey(vehicle.getVin())) {
      Vehicle copy = vehicles.get(vehicle.getVin());
      copy.copyData(vehicle);

      vehicles.put(copy.getVin(), copy);
    }
    else {
      vehicles.put(vehicle.getVin(), vehicle);
    }
  }

  /**
   * Removing any vehicle clears every selected vehicle, not only the one with the matching VIN.
   */
  public void removeVehicle(Vehicle vehicle) {
    if (vehicles == null) {
      vehicles = new HashMap<>();
    }

    // Remove matching vin
    vehicles.remove(vehicle.getVin());

    // Clear selected vehicle
    if (!Util.isEmpty(selectedVehicles)) {
      selectedVehicles.clear();
    }
  }

  public void setSelectedVehicle(Vehicle vehicle) {
    if (selectedVehicles == null) {
      selectedVehicles = new HashMap<>();
    }

    // Adds to any existing selection instead of replacing it. With several entries, the one
    // getSelectedVehicle returns depends on HashMap order.
    selectedVehicles.put(vehicle.getVin(), vehicle);
  }

  public Vehicle getSelectedVehicle() {
    if (!Util.isEmpty(selectedVehicles)) {
      // Retrieve first key available
      return selectedVehicles.get(selectedVehicles.keySet().iterator().next());
    }

    return null;
  }

  public void addOrder(String orderId, Order order) {
    if (Util.isEmpty(orders)) {
      orders = new HashMap<>();
    }

    orders.put(orderId, order);
  }

  public void addSchedule(VehicleSchedule schedule) {
    if (Util.isEmpty(schedules)) {
      schedules = new HashMap<>();
    }

    schedules.put(schedule.getScheduleId(), schedule);
  }

  /**
   * Removing an unknown id does nothing; the map is created first so that remove is never called
   * on null.
   */
  public void clearSchedule(String scheduleId) {
    if (Util.isEmpty(schedules)) {
      schedules = new HashMap<>();
    }

    schedules.remove(scheduleId);
  }

  public User() {
  }

  /**
   * Initialises every container except notificationTokens, which stays null until a token is added
   * or set.
   */
  public User(String firstName, String lastName, String emailAddress,
              String uid, String phoneNumber, String zipCode) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.emailAddress = emailAddress;
    this.uid = uid;
    this.phoneNumber = phoneNumber;
    this.zipCode = zipCode;

    this.vehicles = new HashMap<>();
    this.selectedVehicles = new HashMap<>();
    this.schedules = new HashMap<>();
    this.orders = new HashMap<>();
    this.drives = new HashMap<>();
  }

  @SuppressWarnings("unchecked")
  public User(DataSnapshot snapshot) {
    // If any cast throws, for example on a non-string field, the exception is logged. Fields
    // assigned later, including maps, keep their values at that point (null for a new instance).
    try {
      uid = (String) snapshot.child("uid").getValue();
      firstName = (String) snapshot.child("firstName").getValue();
      lastName = (String) snapshot.child("lastName").getValue();
      emailAddress = (String) snapshot.child("emailAddress").getValue();
      phoneNumber = (String) snapshot.child("phoneNumber").getValue();
      zipCode = (String) snapshot.child("zipCode").getValue();
      paymentId = (String) snapshot.child("paymentId").getValue();
      validationCode = (String) snapshot.child("validationCode").getValue();

      // Vehicles: Populate simple container
      Object vRef = snapshot.child("vehicles").getValue();
      vehicles = new HashMap<>();

      // Empty containers are stored as an empty string
      if (vRef instanceof HashMap) {
        HashMap<String, Boolean> vMap = (HashMap<String, Boolean>) snapshot.child("vehicles").getValue();
        if (!Util.isEmpty(vMap)) {
          for (String vin : vMap.keySet()) {
            // Each key is a VIN, and the vehicle is built from that VIN alone; its other data must
            // be loaded separately.
            vehicles.put(vin, new Vehicle(vin));
          }
        }
      }

      // Orders: Populate simple container
      Object oRef = snapshot.child("orders").getValue();
      orders = new HashMap<>();

      // Empty containers are stored as an empty string
      if (oRef instanceof HashMap) {
        HashMap<String, Boolean> oMap = (HashMap<String, Boolean>) snapshot.child("orders").getValue();
        if (!Util.isEmpty(oMap)) {
          for (String orderId : oMap.keySet()) {
            // The order id is kept only as the map key; the placeholder Order has every field at
            // its default.
            orders.put(orderId, new Order());
          }
        }
      }

      // Schedules: Populate simple container
      Object sRef = snapshot.child("schedules").getValue();
      schedules = new HashMap<>();

      // Empty containers are stored as an empty string
      if (sRef instanceof HashMap) {
        HashMap<String, Boolean> sMap = (HashMap<String, Boolean>) snapshot.child("schedules").getValue();
        if (!Util.isEmpty(sMap)) {
          for (String scheduleId : sMap.keySet()) {
            // The placeholder schedule is built from its id alone.
            schedules.put(scheduleId, new VehicleSchedule(scheduleId));
          }
        }
      }

      // Notification tokens: Populate container
      Object notificationRef = snapshot.child("notificationTokens").getValue();
      notificationTokens = new HashMap<>();

      // Empty containers are stored as an empty string
      if (notificationRef instanceof HashMap) {
        // The stored map replaces the empty one, so tokens are kept exactly as stored.
        notificationTokens = (HashMap<String, Boolean>) snapshot.child("notificationTokens").getValue();
      }

      // Selected vehicles and drives
      selectedVehicles = new HashMap<>();
      drives = new HashMap<>();
    } catch (Exception error) {
      Log.w(error);
    }
  }

  /**
   * Writes only the link keys, never the nested objects. For example, vehicles {V1: vehicle} is
   * written as {V1: true}, and reading it back yields a placeholder Vehicle("V1").
   */
  public Map<String, Object> getSnapshotMap() {
    Map<String, Object> snapMap = new HashMap<>();
    try {
      // Core data
      snapMap.put("uid", uid);
      snapMap.put("firstName", firstName);
      snapMap.put("lastName", lastName);
      snapMap.put("emailAddress", emailAddress);
      snapMap.put("phoneNumber", phoneNumber);
      snapMap.put("zipCode", zipCode);
      snapMap.put("paymentId", paymentId);
      snapMap.put("validationCode", validationCode);

      // Related data
      if (!Util.isEmpty(vehicles)) {
        HashMap<String, Object> vMap = new HashMap<>();
        for (String vin : vehicles.keySet()) {
          vMap.put(vin, true);
        }

        snapMap.put("vehicles", vMap);
      } else {
        // The empty string marks an empty container, which the snapshot constructor turns back
        // into an empty map.
        snapMap.put("vehicles", "");
      }

      if (!Util.isEmpty(orders)) {
        HashMap<String, Object> oMap = new HashMap<>();
        for (String orderId : orders.keySet()) {
          oMap.put(orderId, true);
        }

        snapMap.put("orders", oMap);
      } else {
        snapMap.put("orders", "");
      }

      if (!Util.isEmpty(schedules)) {
        HashMap<String, Object> sMap = new HashMap<>();
        for (VehicleSchedule schedule : schedules.values()) {
          // Keys come from each schedule's own id rather than its map key, so the two must agree
          // for lookups after a reload.
          sMap.put(schedule.getScheduleId(), true);
        }

        snapMap.put("schedules", sMap);
      } else {
        snapMap.put("schedules", "");
      }

      // Notification tokens
      if (!Util.isEmpty(notificationTokens)) {
        snapMap.put("notificationTokens", notificationTokens);
      } else {
        snapMap.put("notificationTokens", "");
      }
    } catch (Exception error) {
      // On failure the partially filled map is still returned.
      Log.w(error);
    }

    return snapMap;
  }

  public void addNotifcationToken(String token) {
    if (notificationTokens == null) {
      notificationTokens = new HashMap<>();
    }

    // Clearing first means only the newest token is kept and earlier ones are dropped.
    notificationTokens.clear();
    notificationTokens.put(token, true);
  }
}
