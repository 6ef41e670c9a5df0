/*
 * Holds per-service settings as nested maps, one map per integration, and offers getters that pull
 * individual keys out of them. Getters cast stored values to String or HashMap, and a value of any
 * other type makes the cast throw ClassCastException. They differ in how they handle absent data:
 * some fall back to a default URL or an empty string, some return null, and those without a null
 * guard require their map to be set. getSlick is an alias for getSlickV2, so every slick getter
 * reads the slickV2 map.
 */
package com.evtenix.mobile.model.database;

import android.text.TextUtils;

import com.evtenix.core.util.Log;
import com.evtenix.core.util.Triple;
import com.evtenix.core.util.Util;

import java.util.HashMap;
import java.util.Map;

public class Config {
  /**
   * The getters below read the keys apiKey, sku_oil_change and sku_oil_addon.
   */
  private HashMap<String, Object> stripe;
  /**
   * Holds app URLs, about-us text, package summaries and details, and the order range.
   */
  private HashMap<String, Object> slickV2;
  /**
   * Keyed by location key; each entry is a map holding apiKey, productId and secretKey.
   */
  private HashMap<String, Object> bookeo;
  private HashMap<String, Object> motor;
  private HashMap<String, Object> carfax;
  private HashMap<String, Object> chrome;
  private HashMap<String, Object> taxjar;
  private HashMap<String, Object> drive;

  /**
   * Reads the same map as getSlickV2, so the two are interchangeable.
   */
  public HashMap<String, Object> getSlick() {
    return getSlickV2();
  }

  public HashMap<String, Object> getSlickV2() {
    return slickV2;
  }

  public void setSlickV2(HashMap<String, Object> slickV2) {
    this.slickV2 = slickV2;
  }

  public HashMap<String, Object> getBookeo() {
    return bookeo;
  }

  public void setBookeo(HashMap<String, Object> bookeo) {
    this.bookeo = bookeo;
  }

  public HashMap<String, Object> getStripe() {
    return stripe;
  }

  public void setStripe(HashMap<String, Object> stripe) {
    this.stripe = stripe;
  }

  public HashMap<String, Object> getMotor() {
    return motor;
  }

  public void setMotor(HashMap<String, Object> motor) {
    this.motor = motor;
  }

  public HashMap<String, Object> getCarfax() {
    return carfax;
  }

  public void setCarfax(HashMap<String, Object> carfax) {
    this.carfax = carfax;
  }

  public HashMap<String, Object> getChrome() {
    return chrome;
  }

  public void setChrome(HashMap<String, Object> chrome) {
    this.chrome = chrome;
  }

  public HashMap<String, Object> getTaxjar() {
    return taxjar;
  }

  public void setTaxjar(HashMap<String, Object> taxjar) {
    this.taxjar = taxjar;
  }

  public HashMap<String, Object> getDrive() {
    return drive;
  }

  public void setDrive(HashMap<String, Object> drive) {
    this.drive = drive;
  }

  /*========================= getters =======================*/

  public String getTermsOrServiceUrl() {
    // There is no null guard on the slick map here, so slickV2 must be set. Util.isEmpty sends
    // both null and empty values to the default URL.
    String slickTosUrl = (String) getSlick().get("tosURL");
    if (Util.isEmpty(slickTosUrl)) {
      return "https://www.company.example/termsofservice";
    }

    return slickTosUrl;
  }

  public String getPrivacyPolicyUrl() {
    String slickPrivacyUrl = (String) getSlick().get("privacyURL");
    if (Util.isEmpty(slickPrivacyUrl)) {
      return "https://www.company.example/privacypolicy";
    }

    return slickPrivacyUrl;
  }

  public String getAboutUsText() {
    return (String) getSlick().get("aboutUsText");
  }

  public String getAboutUsMoreUrl() {
    String aboutUsMoreUrl = (String) getSlick().get("aboutUsMoreURL");
    if (Util.isEmpty(aboutUsMoreUrl)) {
      return "https://www.company.example";
    }

    return aboutUsMoreUrl;
  }

  public String getWebCancelURL() {
    String webCancelURL = (String) getSlick().get("webCancelURL");
    // Only null is replaced; an empty stored string is returned as it is, which gives the same
    // result.
    if (webCancelURL == null) {
      return "";
    }

    return webCancelURL;
  }

  public String getWebScheduleURL() {
    String webScheduleURL = (String) getSlick().get("webScheduleURL");
    if (webScheduleURL == null) {
      return "";
    }

    return webScheduleURL;
  }

  public String getStripeAPIKey() {
    // There is no null guard, so the stripe map must be set before this and the two getters below
    // are called.
    return (String) stripe.get("apiKey");
  }

  public String getOilChangeSKU() {
    return (String) stripe.get("sku_oil_change");
  }

  /**
   * This reads the same key as getStripeOilAddonProductId, which also returns "" when the stripe
   * map is missing.
   */
  public String getOilAddOnSKU() {
    return (String) stripe.get("sku_oil_addon");
  }

  public String getChromedataAPIKey() {
    // Returns "" only when the whole map is missing; a missing key inside the map still yields
    // null, so callers can see either.
    if (chrome == null) {
      return "";
    }

    return (String) chrome.get("apiKey");
  }

  public String getChromedataAccountId() {
    if (chrome == null) {
      return "";
    }

    return (String) chrome.get("accountId");
  }

  public String getMotorAPIKey() {
    if (motor == null) {
      return "";
    }

    return (String) motor.get("apiKey");
  }

  public String getCarfaxAPIKey() {
    if (carfax == null) {
      return "";
    }

    return (String) carfax.get("apiKey");
  }

  public String getMotorPublicKey() {
    if (motor == null) {
      return "";
    }

    return (String) motor.get("publicKey");
  }

  public String getMotorPrivateKey() {
    if (motor == null) {
      return "";
    }

    return (String) motor.get("privateKey");
  }

  public HashMap getPackageSummaries() {
    return (HashMap) getSlick().get("packageSummaries");
  }

  public HashMap<String, Object> getPackageDetailsForKey(String packageKey) {
    // A null or empty key, or a missing slick map, returns null.
    if (TextUtils.isEmpty(packageKey) || getSlick() == null) {
      return null;
    }

    HashMap packageDetails = (HashMap) getSlick().get("packageDetails");
    if (packageDetails != null) {
      // The entry for packageKey must itself be a map; any other stored type makes the cast throw.
      return (HashMap<String, Object>) packageDetails.get(packageKey);
    }

    return null;
  }

  public String getMapMarkerUrl() {
    String mapMarkerUrl = null;
    if (getSlick() != null) {
      mapMarkerUrl = (String) getSlick().get("mapMarker");
    }

    // The fallback applies both when the slick map is absent and when it has no usable value.
    if (Util.isEmpty(mapMarkerUrl)) {
      return "color:red";
    }

    return mapMarkerUrl;
  }

  public Triple<String, String, String> getBookeoAPIKey(String locationKey) {
    try {
      // A location with no entry leaves hMap null, so the next line throws. That exception, like a
      // wrongly typed entry, is logged and becomes null.
      if (bookeo == null || Util.isEmpty(locationKey)) {
        return null;
      }

      Map<String, String> hMap = (Map<String, String>) bookeo.get(locationKey);
      // The Triple holds, in order, the API key, product id and secret key for that location.
      return new Triple<>(hMap.get("apiKey"), hMap.get("productId"), hMap.get("secretKey"));
    }
    catch (Exception error) {
      Log.w(error);
      return null;
    }
  }

  public String getEventsUrl() {
    if (getSlick() == null) {
      return "";
    }

    return (String) getSlick().get("eventsURL");
  }

  public String getEventsApiKey() {
    if (getSlick() == null) {
      return "";
    }

    return (String) getSlick().get("eventsAPIKey");
  }

  public String getTaxjarApiKey() {
    // "" means the taxjar map is absent, and null means the map exists without an apiKey.
    // TaxjarHandler treats both as unavailable.
    return (taxjar == null ? "" : (String) taxjar.get("apiKey"));
  }

  public String getStripeOilAddonProductId() {
    return (stripe == null ? "" : (String) stripe.get("sku_oil_addon"));
  }

  public String getFeedbackUrl() {
    if (getSlick() == null) {
      return "";
    }

    return (String) getSlick().get("feedbackURL");
  }

  public String getSlickReportUrl() {
    if (getSlick() == null) {
      return "";
    }

    return (String) getSlick().get("slickReportURL");
  }

  public HashMap<String, Object> getOrderRange() {
    if (getSlick() != null) {
      // Null when either the slick map or its orderRange key is missing.
      return (HashMap<String, Object>) getSlick().get("orderRange");
    }

    return null;
  }

  public String getRequestQuoteUrl() {
    if (getSlick() == null) {
      return "";
    }

    return (String) getSlick().get("requestQuoteURL");
  }
}
