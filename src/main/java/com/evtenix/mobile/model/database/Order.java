/*
 * A plain mutable record of one service order: a no-argument constructor, a constructor that sets
 * every field, and a getter and setter for each field. Status is kept as an int that User compares
 * against OrderStatus ordinals.
 */
package com.evtenix.mobile.model.database;

public class Order {
  private String orderId;
  private String owner;
  private String emailAddress;
  private String vin;
  private String techName;
  private double total;
  private String serviceDesc;
  private String addonDesc;
  private long serviceDate;
  private String paymentId;
  private String scheduleId;
  /**
   * The value is an OrderStatus ordinal: unused 0, created 1, completed 2, canceled 3, incomplete
   * 4. User.getOrdersByVin matches on these numbers.
   */
  private int status; // 2 == completed, 1 == created, 4 == incomplete
  private long statusDate;
  private String popupShopTitle;

  /**
   * Leaves every field at its default (null, 0 or 0.0). User's snapshot constructor stores such
   * empty orders as placeholders, so their orderId and vin are null until filled in.
   */
  public Order() {
  }

  public Order(String orderId, String owner, String emailAddress, String vin, String techName, double total,
               String serviceDesc, String addonDesc, long serviceDate, String paymentId,
               String scheduleId, int status, long statusDate, String popupShopTitle) {
    this.orderId = orderId;
    this.owner = owner;
    this.emailAddress = emailAddress;
    this.vin = vin;
    this.techName = techName;
    this.total = total;
    this.serviceDesc = serviceDesc;
    this.addonDesc = addonDesc;
    this.serviceDate = serviceDate;
    this.paymentId = paymentId;
    this.scheduleId = scheduleId;
    this.status = status;
    this.statusDate = statusDate;
    this.popupShopTitle = popupShopTitle;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getVin() {
    return vin;
  }

  public void setVin(String vin) {
    this.vin = vin;
  }

  public String getTechName() {
    return techName;
  }

  public void setTechName(String techName) {
    this.techName = techName;
  }

  public double getTotal() {
    return total;
  }

  public void setTotal(double total) {
    this.total = total;
  }

  public String getServiceDesc() {
    return serviceDesc;
  }

  public void setServiceDesc(String serviceDesc) {
    this.serviceDesc = serviceDesc;
  }

  public String getAddonDesc() {
    return addonDesc;
  }

  public void setAddonDesc(String addonDesc) {
    this.addonDesc = addonDesc;
  }

  public long getServiceDate() {
    return serviceDate;
  }

  public void setServiceDate(long serviceDate) {
    this.serviceDate = serviceDate;
  }

  public String getPaymentId() {
    return paymentId;
  }

  public void setPaymentId(String paymentId) {
    this.paymentId = paymentId;
  }

  public String getScheduleId() {
    return scheduleId;
  }

  public void setScheduleId(String scheduleId) {
    this.scheduleId = scheduleId;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public long getStatusDate() {
    return statusDate;
  }

  public void setStatusDate(long statusDate) {
    this.statusDate = statusDate;
  }

  public String getPopupShopTitle() {
    return popupShopTitle;
  }

  public void setPopupShopTitle(String popupShopTitle) {
    this.popupShopTitle = popupShopTitle;
  }

  /**
   * Declaration order carries meaning because ordinals are stored in status; reordering or
   * inserting constants would change the meaning of existing values. "unused" holds 0 so that
   * created is 1.
   */
  public enum OrderStatus {
    unused, created, completed, canceled, incomplete
  }
}
