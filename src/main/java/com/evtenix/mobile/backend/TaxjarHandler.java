/*
 * Looks up a sales tax rate for a ZIP code from the Taxjar v2 REST API and turns it into a tax
 * line on the current order. getTaxRate first checks that the oil addon SKU is configured.
 * getTaxjarResource then adds the configured API key as an Authorization token and issues a GET
 * through the Retrofit interface built in the constructor. On an IO thread, parseTaxRate sums the
 * taxable amounts of the order's included products and addons and multiplies them by the combined
 * rate. Once the ZIP is non-empty, observers of the notification key are signalled on every
 * outcome, success or failure.
 */
package com.evtenix.mobile.backend;

import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.OrderState;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.model.local.StripeProductTax;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class TaxjarHandler {
  /**
   * Built once in the constructor and shared by every request this handler makes.
   */
  private TaxjarApiInterface apiInterface = null;

  public TaxjarHandler() {
    // Taxjar API V2
    apiInterface = ServiceGenerator.createServiceRxString(TaxjarApiInterface.class, System.getProperty("taxjar.url", "https://api.taxjar.com/v2/"));
  }

  // region Helper Classes
  public interface TaxjarApiInterface {
    @GET
    @Headers("Accept: application/json")
    Observable<String> getTaxjarResourceObservable(@Header("Authorization") String apiAuthorization,
                                                   @Url String resource,
                                                   @QueryMap HashMap<String, String> queryParams);
  }

  /**
   * Returns null instead of an Observable when no API key is configured, so callers must handle a
   * null result.
   */
  private Observable<String> getTaxjarResource(String resource, HashMap<String, String> queryParams) {
    String apiAuthorization = BackendHandler.getInstance().getFirebaseHandler().getConfig().getTaxjarApiKey();
    if (Util.isEmpty(apiAuthorization)) {
      Log.e("Taxjar API key is unavailable");
      return null;
    }

    // The key is sent in the form "Token token=<key>".
    apiAuthorization = String.format("Token token=%s", apiAuthorization);
    return apiInterface.getTaxjarResourceObservable(apiAuthorization, resource, queryParams);
  }
  //endregion

  //region Rates
  public void getTaxRate(String zipCode, String notificationKey) {
    // An empty ZIP returns without notifying observers, so anything waiting on the notification
    // key hears nothing.
    if (Util.isEmpty(zipCode)) {
      return;
    }

    try {
      // Taxes are only calculated when the oil addon SKU is configured
      String oilSku = BackendHandler.getInstance().getFirebaseHandler().getConfig().getStripeOilAddonProductId();
      // Observers are still notified here so that a caller waiting on the key is not left hanging
      // when taxes cannot be computed.
      if (Util.isEmpty(oilSku)) {
        if (!Util.isEmpty(notificationKey)) {
          ObservationCenter.getInstance().notifyObservers(notificationKey);
        }

        Log.e("getTaxRate error: oil addon SKU not available to calculate taxes");
        return;
      }

      // Setup filters
      HashMap<String, String> filterMap = new HashMap<>();
      filterMap.put("zip", zipCode);

      // Both the request and its callbacks run on IO threads, so observers are notified off the
      // main thread. If getTaxjarResource returned null, this call throws and the catch block
      // below notifies and logs.
      getTaxjarResource("rates", filterMap).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
              .subscribe(result -> {
                // The order state is read when the response arrives, not when the request was
                // made, so the tax reflects products added in between.
                OrderState state = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState();
                StripeProductTax stripeTax = parseTaxRate(result, state.getIncluded(), state.getAddons());
                // A parse failure yields null: no tax is added, but observers are still notified.
                if (stripeTax != null) {
                  BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().addTax(stripeTax, true);
                }

                // Notify the observers
                if (!Util.isEmpty(notificationKey)) {
                  ObservationCenter.getInstance().notifyObservers(notificationKey);
                }

              }, error -> {
                // Notify the observers
                if (!Util.isEmpty(notificationKey)) {
                  ObservationCenter.getInstance().notifyObservers(notificationKey);
                }

                // Log error
                Log.w(error);
              });
    }
    catch (Exception error) {
      // Handles failures that happen synchronously, before any subscription callback runs.
      if (!Util.isEmpty(notificationKey)) {
        ObservationCenter.getInstance().notifyObservers(notificationKey);
      }

      Log.w(error);
    }
  }

  /**
   * Returns a single tax item for the whole order, or null if the response cannot be parsed.
   */
  private StripeProductTax parseTaxRate(String response, ArrayList<StripeProduct> products, ArrayList<StripeProduct> addons) {
    try {
      JSONObject rateObject = new JSONObject(response);
      rateObject = rateObject.getJSONObject("rate");

      // Sum taxable amounts of included products
      double taxable = 0;
      if (!Util.isEmpty(products)) {
        for (StripeProduct product : products) {
          // A positive taxable amount takes precedence; otherwise the full price of the included
          // product is taxed.
          if (product.getTaxableAmount() > 0) {
            taxable += product.getTaxableAmount();
          }
          else {
            taxable += product.getPrice();
          }
        }
      }

      // Sum taxable amounts of addons
      double taxableAddons = 0;
      if (!Util.isEmpty(addons)) {
        for (StripeProduct addon : addons) {
          if (addon.getTaxableAmount() > 0) {
            taxableAddons += addon.getTaxableAmount();
          }
          else if (addon.getProductId().contains("Additional_Oil")) {
            taxableAddons += addon.getPrice();
          }
        }
      }

      // Calculate tax using the combined rate
      double rate = rateObject.optDouble("combined_rate");
      // Both sums use the same rate. For example, included amounts 50 + 30 and an oil addon of 10
      // at a rate of 0.08 give (80 × 0.08) + (10 × 0.08) = 7.2.
      double tax = (taxable * rate) + (taxableAddons * rate);

      // Build tax item
      String name = String.format("State Sales Tax (%s)", rateObject.optString("state"));
      return new StripeProductTax(name, tax);
    }
    catch (Exception error) {
      Log.w(error);
      return null;
    }
  }
  //endregion
}
