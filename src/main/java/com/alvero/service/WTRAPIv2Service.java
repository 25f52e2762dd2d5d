package com.alvero.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvero.model.WTRJSONResponseParser;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the older "v2" REST API for restaurants, menus, options and promo codes. Each response
 * goes to WTRJSONResponseParser under its request code, which stores it in the menu database and
 * then calls the CompletionHandler on the main thread.
 */
public class WTRAPIv2Service {

    private static final String TAG = "WTRAPIv2Service";

    /**
     * Callbacks of one request. apiMethod is the request code (2 restaurant, 3 nearby restaurants,
     * 4 menu backbone, 6 options, 12 promo code, ...).
     */
    public interface CompletionHandler {
        void apiRequestCompleted(int apiMethod, Map<Class<?>, Object> info);

        void apiRequestFailed(int apiMethod, String errorMessage);
    }

    public static class InstanceHolder {
        public static final WTRAPIv2Service INSTANCE = new WTRAPIv2Service();
    }

    /** The same instance as InstanceHolder.INSTANCE. */
    public static class Holder {
        public static final WTRAPIv2Service INSTANCE = InstanceHolder.INSTANCE;
    }

    /** The same instance as InstanceHolder.INSTANCE. */
    public static class SingletonHolder {
        public static final WTRAPIv2Service INSTANCE = InstanceHolder.INSTANCE;
    }

    /** The same instance as InstanceHolder.INSTANCE. */
    public static final WTRAPIv2Service instance = InstanceHolder.INSTANCE;

    public static WTRAPIv2Service getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final AsyncHttpClient httpClient = new AsyncHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WTRAPIv2Service() {
    }

    /**
     * The base URL is a setting: the system property alvero.v2.url, or this machine when it is
     * not set. It ends in "/" and paths are relative to it.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty("alvero.v2.url", "http://127.0.0.1:8089/v2/") + relativeUrl;
    }

    /** Query parameters every request ends with. */
    public String getDefaultQueryParameters() {
        return "platform=android";
    }

    public void get(String path, int apiMethod, ResponseHandlerInterface responseHandler) {
        sendRequest("get", path, apiMethod, responseHandler);
    }

    /**
     * Sends a request for path: "post2" is a POST without a body, anything else a GET.
     */
    public void sendRequest(String method, String path, int apiMethod, ResponseHandlerInterface responseHandler) {
        Log.v(TAG, method + " " + path + " (" + apiMethod + ")");
        if (method.equals("post2")) {
            httpClient.post(getAbsoluteUrl(path), responseHandler);
        } else {
            httpClient.get(getAbsoluteUrl(path), responseHandler);
        }
    }

    /**
     * Hands a JSON response with the request's info to the parser. An error answer, or a body that
     * is not JSON, goes to apiRequestFailed with the "message" of a JSON error body when there is
     * one.
     */
    public AsyncHttpResponseHandler createResponseHandler(final int apiMethod, final Map<Class<?>, Object> info,
                                                          final CompletionHandler completionHandler) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                parse(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                parse(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                fail(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(errorResponse != null ? errorResponse.optString("message", null) : null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fail(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(null);
            }

            private void parse(Object response) {
                WTRJSONResponseParser.getSharedInstance().parseJSONResponse(response, apiMethod, info, completionHandler);
            }

            private void fail(String message) {
                if (completionHandler != null) {
                    completionHandler.apiRequestFailed(apiMethod, message != null ? message : "Invalid server response.");
                }
            }
        };
    }

    /** Code 3: ids and update times of the restaurants within distance miles. */
    public void fetchNearbyRestaurants(double latitude, double longitude, double distance,
                                       CompletionHandler completionHandler) {
        String path = "restaurants?latitude=" + latitude + "&longitude=" + longitude + "&radius=" + distance
                + "&" + getDefaultQueryParameters();
        get(path, 3, createResponseHandler(3, null, completionHandler));
    }

    /** Code 2: one restaurant, stored or updated in the database. */
    public void fetchRestaurant(Long restaurantId, CompletionHandler completionHandler) {
        Map<Class<?>, Object> info = new HashMap<>();
        info.put(Long[].class, new Long[]{restaurantId});
        get("restaurants/" + restaurantId + "?" + getDefaultQueryParameters(), 2,
                createResponseHandler(2, info, completionHandler));
    }

    public void getRestaurantInfoById(long restaurantId, CompletionHandler completionHandler) {
        fetchRestaurant(restaurantId, completionHandler);
    }

    /**
     * Code 4: the restaurant's menus, groups and items. A restaurant reconciled less than ten
     * minutes ago is answered from the database without a request.
     */
    public void fetchMenuBackbone(WTRRestaurant restaurant, CompletionHandler completionHandler) {
        Map<Class<?>, Object> info = new HashMap<>();
        info.put(WTRRestaurant.class, restaurant);
        if (!WTRJSONResponseParser.getSharedInstance().isCachedDataStale(restaurant.id, WTRRestaurant.class)) {
            postCompleted(4, info, completionHandler);
            return;
        }
        get("restaurants/" + restaurant.id + "/menus?" + getDefaultQueryParameters(), 4,
                createResponseHandler(4, info, completionHandler));
    }

    public void getMenuRoles(WTRRestaurant restaurant, CompletionHandler completionHandler) {
        fetchMenuBackbone(restaurant, completionHandler);
    }

    /**
     * Code 6: the options of a menu item with their option items and suboptions. An item
     * reconciled less than ten minutes ago is answered from the database without a request.
     */
    public void fetchOptions(WTRMenuItem menuItem, CompletionHandler completionHandler) {
        Map<Class<?>, Object> info = new HashMap<>();
        info.put(WTRMenuItem.class, menuItem);
        if (!WTRJSONResponseParser.getSharedInstance().isCachedDataStale(menuItem.id, WTRMenuItem.class)) {
            postCompleted(6, info, completionHandler);
            return;
        }
        get("menu-items/" + menuItem.id + "/options?" + getDefaultQueryParameters(), 6,
                createResponseHandler(6, info, completionHandler));
    }

    /**
     * Code 12: checks a promo code against an order; the answer reaches the handler as a
     * JSONObject with "success" and "discount". promoCode must already be URL-encoded.
     */
    public void validatePromoCode(long restaurantId, String subtotal, String deliveryFee, String promoCode,
                                  long userId, int orderMethod, boolean payWholeCheck,
                                  CompletionHandler completionHandler) {
        String path = "promo-codes/validations?restaurant_id=" + restaurantId + "&subtotal=" + subtotal
                + "&delivery_fee=" + deliveryFee + "&promo_code=" + promoCode + "&user_id=" + userId
                + "&order_method=" + orderMethod + "&pay_whole_check=" + payWholeCheck
                + "&" + getDefaultQueryParameters();
        get(path, 12, createResponseHandler(12, null, completionHandler));
    }

    private void postCompleted(final int apiMethod, final Map<Class<?>, Object> info,
                               final CompletionHandler completionHandler) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (completionHandler != null) {
                    completionHandler.apiRequestCompleted(apiMethod, info);
                }
            }
        });
    }
}
