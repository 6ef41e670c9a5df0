/*
 * Sends user feedback as JSON to a URL taken from BackendHandler's remote config. submitFeedback
 * creates the Retrofit interface on first use and keeps it in apiInterface. It then builds the
 * body from the current user's name and email, the message, the category, and an optional rating
 * and schedule id, and returns an Observable of the raw reply.
 */
package com.evtenix.mobile.backend;

import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.User;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class FeedbackHandler {

    public enum FeedbackCategory {
        general, problem, review
    }

    public interface FeedbackApiInterface {
        @POST(".")
        @Headers({"Content-Type: application/json; charset=utf-8", "Accept: application/json"})
        Observable<String> getFeedbackObservable(@Body RequestBody body);
    }

    private FeedbackApiInterface apiInterface = null;

    /**
     * Returns null when no feedback URL is configured or when any step throws. Later calls reuse
     * the first interface even if the configured URL changes.
     */
    public Observable<String> submitFeedback(FeedbackCategory category, String message, double rating, String scheduleId) {
        try {
            if ( apiInterface == null ) {
                String feedbackUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getFeedbackUrl();
                if ( Util.isEmpty(feedbackUrl) ) {
                    Log.e("Feedback Url is not present");
                    return null;
                } else {
                    // Retrofit requires a base URL ending in '/', and @POST(".") then posts to
                    // that base URL itself.
                    if ( feedbackUrl.charAt(feedbackUrl.length()-1) != '/' ) {
                        feedbackUrl += "/";
                    }
                    apiInterface = ServiceGenerator.createServiceRxStringWithSsl(FeedbackApiInterface.class, feedbackUrl);
                }
            }

            User currentUser = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            HashMap<String, Object> map = new HashMap<>();
            // User fields that are missing are sent as "N/A".
            map.put("email", Util.validateNullString(currentUser.getEmailAddress(), "N/A"));
            map.put("first_name", Util.validateNullString(currentUser.getFirstName(), "N/A"));
            map.put("last_name", Util.validateNullString(currentUser.getLastName(), "N/A"));
            map.put("message", message);
            map.put("category", getCategoryString(category));
            // A rating of 0 or less is left out of the body, and so is an empty schedule id.
            if ( rating > 0 ) {
                map.put("rating", rating);
            }
            if ( !Util.isEmpty(scheduleId) )
                map.put("scheduleId", scheduleId);

            String body = new JSONObject(map).toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body);

            return apiInterface.getFeedbackObservable(requestBody);
        } catch (Exception e) {
            Log.w(e);
        }

        return null;
    }

    /**
     * Maps each constant to its own name. A null category throws in the switch, which makes
     * submitFeedback return null.
     */
    private String getCategoryString(FeedbackCategory category) {
        switch ( category ) {
            case general:
                return "general";

            case problem:
                return "problem";

            case review:
                return "review";

            default:
                return "";
        }
    }
}
