/*
 * Requests a slick report from a per-vehicle-type URL built from remote config and keeps that URL;
 * parseSlickReportResponse returns the kept URL, not response content.
 */
package com.evtenix.mobile.backend;

import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;

import io.reactivex.Observable;

import retrofit2.http.GET;

public class SlickReportHandler {

    public interface SlickReportApiInterface {
        @GET(".")
        Observable<String> getSlickReportObservable();
    }

    /**
     * Cleared at each getSlickReportURL call and set only once the URL is built.
     */
    private String currentUrl = null;

    public Observable<String> getSlickReportURL(String vehicleType) {
        try {
            currentUrl = null;
            String slickReportUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getSlickReportUrl();

            if (Util.isEmpty(slickReportUrl)) {
                Log.e("Slick report url not present");
                return null;
            }

            String url = null;
            // A slash is added only when missing: base "x" or "x/" with type "car" both give
            // "x/car/".
            if (slickReportUrl.charAt(slickReportUrl.length()-1) != '/') {
                url = String.format("%s/%s/", slickReportUrl, vehicleType);
            } else {
                url = String.format("%s%s/", slickReportUrl, vehicleType);
            }

            currentUrl = url;
            return ServiceGenerator.createServiceRxStringWithSsl(SlickReportApiInterface.class, url).getSlickReportObservable();
        } catch (Exception e) {
            Log.w(e);
        }
        return null;
    }

    public String parseSlickReportResponse(String result) {
        return currentUrl;
    }
}
