/*
 * Sends each app event to several analytics services at once: Crashlytics Answers, AppsFlyer, the
 * Facebook App Events logger, mParticle, and for a successful payment also Mixpanel. One shared
 * instance, made by getInstance, owns the Facebook logger; the other services are reached through
 * their own static getInstance calls inside each method. Most log methods follow one sequence:
 * build and send an Answers event, fill a Bundle for the Facebook logger, then fill a string map
 * and send it as an mParticle event with a type and category, reusing the same key constants so
 * each service sees matching parameter names. Not every event reaches every service, and the
 * user_id parameter always comes from getCurrentUserId, which reads the session at call time. The
 * expanedSwipeNBuy flag carries state between calls so the swipe-n-buy expanded event fires once
 * until it is reset.
 */
package com.alvero.model;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.alvero.model.ordermodels.MemberOrder;
import com.alvero.model.ordermodels.OrderItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.OrderItemHelper;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton facade over the analytics libraries; callers obtain it with getInstance and call one
 * log method per user action, and each method reads its event data from its arguments and the
 * current session without keeping any of it.
 */
public class AnalyticsSDKHelper {
    /**
     * Lazily created on the first getInstance call and then reused for the life of the process;
     * only getInstance writes it, under the class lock.
     */
    private static AnalyticsSDKHelper sInstance;

    private boolean addedItemToCart = false;
    /**
     * Set true by logSwipeNBuyOrderExpanded after its first send, which suppresses later sends;
     * setExpanedSwipeNBuy(false) is the only way shown to let the event fire again.
     */
    private boolean expanedSwipeNBuy = false;

    /**
     * Event names for the Facebook logger. Despite the prefix, the same constants also serve as
     * Answers custom event names and mParticle event names, so renaming one changes the event name
     * in every service that uses it.
     */
    private static final String FACEBOOK_NAME_ADDRESS_ADDED = "wtr_address_added";
    private static final String FACEBOOK_NAME_ADDRESS_DELETED = "wtr_address_deleted";
    private static final String FACEBOOK_NAME_CARD_ADDED = "wtr_card_added";
    private static final String FACEBOOK_NAME_CARD_DELETED = "wtr_card_deleted";
    private static final String FACEBOOK_NAME_PHONE_ADDED = "wtr_phone_added";
    private static final String FACEBOOK_NAME_PHONE_DELETED = "wtr_phone_deleted";
    private static final String FACEBOOK_NAME_ACCOUNT_CREATED = "wtr_account_created";
    private static final String FACEBOOK_NAME_ACCOUNT_CREATED_FAILED = "wtr_account_created_failed";
    private static final String FACEBOOK_NAME_USER_LOGIN = "wtr_user_login";
    private static final String FACEBOOK_NAME_USER_LOGIN_FAILED = "wtr_user_login_failed";
    private static final String FACEBOOK_NAME_USER_LOGOUT = "wtr_user_logout";
    private static final String FACEBOOK_NAME_USER_LOGOUT_FAILED = "wtr_user_logout_failed";
    private static final String FACEBOOK_NAME_REGISTRATION_STARTED = "wtr_start_registration";
    private static final String FACEBOOK_NAME_RESTAURANT_CLICKED = "wtr_restaurant_clicked";
    private static final String FACEBOOK_NAME_CLOSING_SOON = "wtr_closing_soon_banner";
    private static final String FACEBOOK_NAME_DELIVERY_UNAVAILABLE_MENU = "wtr_delivery_unavailable_banner_menu";
    private static final String FACEBOOK_NAME_DELIVERY_UNAVAILABLE_RESTAURANT = "wtr_delivery_unavailable_banner_restaurant_info";
    private static final String FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_VIEWED = "wtr_campaign_order_status_viewed";
    private static final String FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_CLICKED = "wtr_campaign_order_status_clicked";
    private static final String FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_VIEWED = "wtr_campaign_restaurant_list_viewed";
    private static final String FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_CLICKED = "wtr_campaign_restaurant_list_clicked";
    private static final String FACEBOOK_NAME_PAYMENT_RECEIVED = "wtr_payment_received";
    private static final String FACEBOOK_NAME_PAYMENT_FAILED = "wtr_payment_failed";
    private static final String FACEBOOK_NAME_TIP_CHANGED = "wtr_tip_updated";
    private static final String FACEBOOK_NAME_MENU_ITEM_CLICKED = "wtr_menu_item_clicked";
    private static final String FACEBOOK_NAME_MENU_ITEM_SEARCHED = "wtr_menu_item_searched";
    private static final String FACEBOOK_NAME_ITEM_ADDED_TO_CART = "wtr_item_added_to_cart";
    private static final String FACEBOOK_NAME_ITEM_MODIFIED = "wtr_item_modified";
    private static final String FACEBOOK_NAME_ITEM_DELETED = "wtr_item_deleted";
    private static final String FACEBOOK_NAME_ITEM_UNAVAILABLE = "wtr_item_unavailable";
    private static final String FACEBOOK_NAME_ITEM_SELECTION_MISSING = "wtr_item_selection_missing";
    private static final String FACEBOOK_NAME_GROUP_ORDER_STARTED = "wtr_group_order_started";
    private static final String FACEBOOK_NAME_GROUP_ORDER_JOINED = "wtr_group_order_joined";
    private static final String FACEBOOK_NAME_SEARCHED = "wtr_searched";
    private static final String FACEBOOK_NAME_RECENT_ORDER_CLICKED = "wtr_recent_order_clicked";
    private static final String FACEBOOK_NAME_ORDER_AGAIN_CLICKED = "wtr_order_this_again_clicked";
    private static final String FACEBOOK_NAME_INITIATED_CHECKOUT = "wtr_initiated_checkout";
    private static final String FACEBOOK_NAME_PROMO_CODE_REDEEM = "wtr_promo_code_redeem";
    private static final String FACEBOOK_NAME_GROUP_SHARED_EMAIL = "wtr_group_order_shared_with_email";
    private static final String FACEBOOK_NAME_GROUP_SHARED_MESSAGE = "wtr_group_order_shared_with_messages";
    private static final String FACEBOOK_NAME_ORDER_SHARED_FACEBOOK = "wtr_order_shared_facebook";
    private static final String FACEBOOK_NAME_ORDER_SHARED_TWITTER = "wtr_order_shared_twitter";
    private static final String FACEBOOK_NAME_COLLECTION_CREATED = "wtr_collection_created";
    private static final String FACEBOOK_NAME_COLLECTION_DELETED = "wtr_collection_deleted";
    private static final String FACEBOOK_NAME_COLLECTION_RESTAURANT_ADDED = "wtr_collection_restaurant_added";
    private static final String FACEBOOK_NAME_COLLECTION_RESTAURANT_REMOVED = "wtr_collection_restaurant_removed";
    private static final String FACEBOOK_NAME_RESTAURANT_SHARED = "wtr_restaurant_shared";
    private static final String FACEBOOK_NAME_COLLECTION_SHARED = "wtr_collection_shared";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_ORDER_SUBMITTED = "wtr_swipe_n_buy_order_submitted";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_EXPANDED = "wtr_swipe_n_buy_expanded";
    private static final String FACEBOOK_NAME_RESTAURANT_PAUSED = "wtr_restaurant_paused";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_CARD_CHANGED = "wtr_swipe_n_buy_default_card_changed";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_PHONE_CHANGED = "wtr_swipe_n_buy_default_phone_changed";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_ADDRESS_CHANGED = "wtr_swipe_n_buy_default_address_changed";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_TIP_CHANGED = "wtr_swipe_n_buy_default_tip_changed";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_ENABLED = "wtr_swipe_n_buy_enabled";
    private static final String FACEBOOK_NAME_SWIPE_N_BUY_DISABLED = "wtr_swipe_n_buy_disabled";

    /**
     * Content type sent to AppsFlyer and to Answers share events as well as standing for Facebook;
     * it labels menu items, orders and group codes alike.
     */
    private static final String FACEBOOK_CONTENT_TYPE = "product";
    /**
     * Parameter keys shared by the Facebook bundles, the Answers custom attributes and the
     * mParticle info maps, so one key string identifies the same value across services.
     */
    private static final String FACEBOOK_PARAMETER_ADDED_CARD = "added_card";
    private static final String FACEBOOK_PARAMETER_ADDED_PHONE = "added_phone";
    private static final String FACEBOOK_PARAMETER_ADDED_ADDRESS = "added_address";
    private static final String FACEBOOK_PARAMETER_ADDED_BIRTHDATE = "added_birthdate";
    private static final String FACEBOOK_PARAMETER_ADDED_ITEM = "added_item";
    private static final String FACEBOOK_PARAMATER_REGISTRATION_METHOD = "registration_method";
    private static final String FACEBOOK_PARAMETER_USER_ID = "user_id";
    private static final String FACEBOOK_PARAMETER_REASON = "reason";
    private static final String FACEBOOK_PARAMETER_SEARCH_STRING = "search_string";
    private static final String FACEBOOK_PARAMETER_RESTAURANTS_RETURNED = "restaurants_returned";
    private static final String FACEBOOK_PARAMETER_ITEMS_RETURNED = "items_returned";
    private static final String FACEBOOK_PARAMETER_CAMPAIGN_ID = "campaign_id";
    private static final String FACEBOOK_PARAMETER_CAMPAIGN_NAME = "campaign_name";
    private static final String FACEBOOK_PARAMETER_MENU_ITEM = "menu_item";
    private static final String FACEBOOK_PARAMETER_LEADER_BUYING = "leader_buying";
    private static final String FACEBOOK_PARAMETER_GRATUITY = "gratuity";
    private static final String FACEBOOK_PARAMETER_DELIVERY_FEE = "delivery_fee";
    private static final String FACEBOOK_PARAMETER_SALES_TAX = "sales_tax";
    private static final String FACEBOOK_PARAMETER_SUBTOTAL = "subtotal";
    private static final String FACEBOOK_PARAMETER_ORDER_ID = "order_id";
    private static final String FACEBOOK_PARAMETER_RESTAURANT = "restaurant";
    private static final String FACEBOOK_PARAMETER_ORDER_METHOD = "order_method";
    private static final String FACEBOOK_PARAMETER_SOURCE = "source";
    private static final String FACEBOOK_PARAMETER_INDEX = "index";
    private static final String FACEBOOK_PARAMETER_DISTANCE = "distance";
    private static final String FACEBOOK_PARAMETER_TIP_PERCENTAGE = "tip_percentage";
    private static final String FACEBOOK_PARAMETER_TIP_AMOUNT = "tip_amount";
    private static final String FACEBOOK_PARAMETER_PROMO_CODE = "promo_code";
    private static final String FACEBOOK_PARAMETER_EMAIL = "email";
    private static final String FACEBOOK_PARAMETER_HAS_PHOTO = "has_photo";
    private static final String FACEBOOK_PARAMETER_OPTIONAL_PRICE = "optional_price";
    private static final String FACEBOOK_PARAMETER_IS_OPEN = "is_open";
    private static final String FACEBOOK_PARAMETER_SWIPE_N_BUY_TIP_PERCENTAGE = "swipe_n_buy_tip_percentage";
    /**
     * Values used wherever a boolean is reported, so flags such as is_open, has_photo and
     * added_item are sent as the strings Yes or No rather than true or false.
     */
    private static final String FACEBOOK_PARAMETER_NO = "No";
    private static final String FACEBOOK_PARAMETER_YES = "Yes";

    /**
     * Facebook App Events logger bound to the Context given when the singleton was built; every
     * Facebook event from this class goes through it.
     */
    private AppEventsLogger logger;

    /**
     * Private so instances can only come from getInstance; the Context passed here is the only one
     * the Facebook logger ever receives.
     */
    private AnalyticsSDKHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Synchronizes on the class so two threads calling first at the same time still build just one
     * instance. The context matters only on the very first call; later calls return the existing
     * instance and ignore the Context they pass.
     */
    public static AnalyticsSDKHelper getInstance(Context context) {
        synchronized (AnalyticsSDKHelper.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsSDKHelper(context);
            }
            return sInstance;
        }
    }

    public void setAddedItemToCart(boolean addedItemToCart) {
        this.addedItemToCart = addedItemToCart;
    }

    /**
     * Lets callers re-arm the one-shot expanded event: passing false allows
     * logSwipeNBuyOrderExpanded to send again, passing true suppresses it.
     */
    public void setExpanedSwipeNBuy(boolean expanedSwipeNBuy) {
        this.expanedSwipeNBuy = expanedSwipeNBuy;
    }

    /**
     * Records a successful login in all four services: an Answers login event marked successful,
     * an AppsFlyer LOGIN event with success true, a Facebook wtr_user_login event with the user
     * id, and an mParticle event in the Login category. Call it after the session holds the new
     * user, since getCurrentUserId is read at call time and returns -1 when no user is set.
     */
    public void logUserLogin(Context context){
        Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));

        Map<String, Object> events = new HashMap<>();
        // AppsFlyer takes a map of Object values, so the boolean is stored as-is here, unlike the
        // string maps built for mParticle below.
        events.put(AFInAppEventParameterName.SUCCESS, true);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, events);

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_USER_LOGIN, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        // MParticle.EventType.Other is used for both login and logout events, and the category
        // string groups them on the mParticle side.
        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_USER_LOGIN,
                MParticle.EventType.Other)
                .info(info)
                .category("Login")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports a failed login to the same four services; the reason text reaches only the Facebook
     * bundle, while Answers and AppsFlyer get just success false. Because no user is usually in
     * the session at this point, the user_id sent is typically -1 from getCurrentUserId.
     */
    public void logUserLoginFailed(String reason, Context context){
        Answers.getInstance().logLogin(new LoginEvent().putSuccess(false));

        Map<String, Object> events = new HashMap<>();
        events.put(AFInAppEventParameterName.SUCCESS, false);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, events);

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_REASON, reason);
        logger.logEvent(FACEBOOK_NAME_USER_LOGIN_FAILED, bundle);

        Map<String, String> info = new HashMap<>(1);
        // The mParticle map holds the string false rather than a user id, because mParticle info
        // maps only accept string values.
        info.put("success", "false");

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_USER_LOGIN,
                MParticle.EventType.Other)
                .info(info)
                .category("Login")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Logs a logout to Answers as a custom event, to Facebook, and to mParticle, each with the
     * user id; AppsFlyer is not told. Call it before the session user is cleared, otherwise
     * getCurrentUserId already returns -1 and the event cannot be tied to the user.
     */
    public void logUserLogout(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_USER_LOGOUT)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_USER_LOGOUT, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_USER_LOGOUT,
                MParticle.EventType.Other)
                .info(info)
                .category("Logout")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Marks the start of sign-up with no parameters at all, so it carries no user id; it goes to
     * Answers, Facebook and mParticle as a UserPreference event in the Registration category.
     */
    public void logRegistrationStart(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_REGISTRATION_STARTED));

        Bundle bundle = new Bundle();
        // An empty Bundle is passed to the Facebook logger in place of parameters, giving an event
        // with just its name.
        logger.logEvent(FACEBOOK_NAME_REGISTRATION_STARTED, bundle);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_REGISTRATION_STARTED,
                MParticle.EventType.UserPreference)
                .category("Registration")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports a completed registration to Answers, to AppsFlyer as COMPLETE_REGISTRATION with the
     * registration method, and to mParticle; no Facebook event is sent from this method. The
     * registrationMethod string is passed through unchanged, so a null value would be stored as a
     * null entry in both maps.
     */
    public void logAccountCreation(boolean success, String registrationMethod, Context context) {
        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true));

        Map<String, Object> events = new HashMap<>();
        events.put(AFInAppEventParameterName.SUCCESS, true);
        events.put(AFInAppEventParameterName.REGSITRATION_METHOD, registrationMethod);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, events);

        // The initial capacity of 1 is only a sizing hint; the HashMap grows to hold both entries
        // put below.
        Map<String, String> info = new HashMap<>(1);
        info.put("success", "true");
        info.put("registration_method", registrationMethod);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ACCOUNT_CREATED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("Registration")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Sends a failed sign-up to Answers with the reason as a custom attribute, to Facebook, and to
     * mParticle; AppsFlyer is not called, so the context parameter is not used here.
     */
    public void logAccountCreationFailed(String reason, Context context) {
        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false)
                .putCustomAttribute(FACEBOOK_PARAMETER_REASON, reason));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_REASON, reason);
        logger.logEvent(FACEBOOK_NAME_ACCOUNT_CREATED_FAILED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put("reason", reason);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ACCOUNT_CREATED_FAILED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("Registration")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Notes that the user saved a phone number, sending the user id to Answers, Facebook and
     * mParticle. This and the five methods that follow share one shape and differ only in the
     * event name, so the context argument is not used by any of them; all six use the
     * UserPreference type and the User Object category in mParticle.
     */
    public void logTelephoneNumberAdded(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_PHONE_ADDED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_PHONE_ADDED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_PHONE_ADDED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same three-service pattern as logTelephoneNumberAdded, for a saved delivery address.
     */
    public void logAddressAdded(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ADDRESS_ADDED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_ADDRESS_ADDED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ADDRESS_ADDED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same three-service pattern, for a saved payment card; no card data is sent, only the user
     * id.
     */
    public void logCreditCardAdded(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CARD_ADDED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_CARD_ADDED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CARD_ADDED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same three-service pattern, for a removed phone number.
     */
    public void logTelephoneNumberDeleted(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_PHONE_DELETED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_PHONE_DELETED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_PHONE_DELETED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same three-service pattern, for a removed address.
     */
    public void logAddressDeleted(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ADDRESS_DELETED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_ADDRESS_DELETED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ADDRESS_DELETED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same three-service pattern, for a removed card; no card data is sent, only the user id.
     */
    public void logCreditCardDeleted(Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CARD_DELETED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_CARD_DELETED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CARD_DELETED,
                MParticle.EventType.UserPreference)
                .info(info)
                .category("User Object")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records that a campaign's restaurant list was shown, with the user id, campaign id and
     * campaign name in Answers, Facebook and mParticle. This method and the next three share one
     * shape and differ only in the event name; mParticle files all four as Navigation events in
     * the Campaigns category.
     */
    public void logCampaignRestaurantListViewed(String campaignID, String campaignName){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_VIEWED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID)
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);
        logger.logEvent(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_VIEWED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_VIEWED,
                MParticle.EventType.Navigation)
                .info(info)
                .category("Campaigns")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same campaign pattern, fired when a campaign is shown on the order status screen.
     */
    public void logCampaignOrderStatusViewed(String campaignID, String campaignName){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_VIEWED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID)
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);
        logger.logEvent(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_VIEWED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_VIEWED,
                MParticle.EventType.Navigation)
                .info(info)
                .category("Campaigns")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same campaign pattern, for a tap on a campaign in the restaurant list.
     */
    public void logCampaignRestaurantListClicked(String campaignID, String campaignName){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_CLICKED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID)
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);
        logger.logEvent(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CAMPAIGN_RESTAURANT_LIST_CLICKED,
                MParticle.EventType.Navigation)
                .info(info)
                .category("Campaigns")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same campaign pattern, for a tap on a campaign on the order status screen.
     */
    public void logCampaignOrderStatusClicked(String campaignID, String campaignName){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_CLICKED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID)
                .putCustomAttribute(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        bundle.putString(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);
        logger.logEvent(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_ID, campaignID);
        info.put(FACEBOOK_PARAMETER_CAMPAIGN_NAME, campaignName);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CAMPAIGN_ORDER_STATUS_CLICKED,
                MParticle.EventType.Navigation)
                .info(info)
                .category("Campaigns")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a restaurant opened from search results. Answers gets a content view with the name,
     * the type Restaurant and the id as a string; Facebook and mParticle get the user id,
     * restaurant id, source, list position and open state. index is sent as a decimal string, so
     * position 3 becomes "3".
     */
    public void logRestaurantClicked(SearchRestaurant restaurant,
                                     String source,
                                     int index,
                                     Context context){

        Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName(restaurant.getName())
        .putContentType("Restaurant")
        .putContentId(Long.toString(restaurant.getId())));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.getId()));
        bundle.putString(FACEBOOK_PARAMETER_SOURCE, source);
        bundle.putString(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        // The distance entry is added only when the search result supplies a distance string, so
        // Facebook events without a known distance simply lack the key instead of carrying a null
        // value.
        if(restaurant.getDistanceInMilesString() != null) {
            bundle.putString(FACEBOOK_PARAMETER_DISTANCE, restaurant.getDistanceInMilesString());
        }
        // The open state becomes Yes or No through the shared constants, so a restaurant with
        // isOpen() true is sent as is_open=Yes.
        bundle.putString(FACEBOOK_PARAMETER_IS_OPEN, (restaurant.isOpen()) ? FACEBOOK_PARAMETER_YES : FACEBOOK_PARAMETER_NO);
        logger.logEvent(FACEBOOK_NAME_RESTAURANT_CLICKED, bundle);

        // The mParticle map holds the same five values as the bundle except distance, which is
        // reported only to Facebook.
        Map<String, String> info = new HashMap<>(5);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.getId()));
        info.put(FACEBOOK_PARAMETER_SOURCE, source);
        info.put(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        info.put(FACEBOOK_PARAMETER_IS_OPEN, (restaurant.isOpen()) ? FACEBOOK_PARAMETER_YES : FACEBOOK_PARAMETER_NO);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_RESTAURANT_CLICKED,
                MParticle.EventType.Navigation)
                .category("Restaurant")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Overload of logRestaurantClicked for the full WTRRestaurant model. It reads public fields
     * name and id instead of getters, uses getDistanceText for distance and isOpenNow for the open
     * state, and otherwise sends the same events under the same names and keys.
     */
    public void logRestaurantClicked(WTRRestaurant restaurant,
                                     String source,
                                     int index,
                                     Context context){

        Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName(restaurant.name)
        .putContentType("Restaurant")
        .putContentId(Long.toString(restaurant.id)));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        bundle.putString(FACEBOOK_PARAMETER_SOURCE, source);
        bundle.putString(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        // As in the SearchRestaurant overload, distance is sent to Facebook only when present, and
        // mParticle never receives it.
        if(restaurant.getDistanceText() != null) {
            bundle.putString(FACEBOOK_PARAMETER_DISTANCE, restaurant.getDistanceText());
        }
        bundle.putString(FACEBOOK_PARAMETER_IS_OPEN, (restaurant.isOpenNow()) ? FACEBOOK_PARAMETER_YES : FACEBOOK_PARAMETER_NO);
        logger.logEvent(FACEBOOK_NAME_RESTAURANT_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(5);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        info.put(FACEBOOK_PARAMETER_SOURCE, source);
        info.put(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        info.put(FACEBOOK_PARAMETER_IS_OPEN, (restaurant.isOpenNow()) ? FACEBOOK_PARAMETER_YES : FACEBOOK_PARAMETER_NO);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_RESTAURANT_CLICKED,
                MParticle.EventType.Navigation)
                .category("Restaurant")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Notes that the delivery-unavailable banner was shown on the restaurant info screen; it
     * carries no parameters and no user id and goes to Answers, Facebook and mParticle. The next
     * two methods follow the same pattern under their own event names, all as Navigation events in
     * the Banners category.
     */
    public void logDeliveryBannerRestaurantInfo(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_RESTAURANT));

        Bundle bundle = new Bundle();
        logger.logEvent(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_RESTAURANT, bundle);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_RESTAURANT,
                MParticle.EventType.Navigation)
                .category("Banners")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same banner pattern, for the delivery-unavailable banner shown on the menu.
     */
    public void logDeliveryBannerMenu(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_MENU));

        Bundle bundle = new Bundle();
        logger.logEvent(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_MENU, bundle);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_DELIVERY_UNAVAILABLE_MENU,
                MParticle.EventType.Navigation)
                .category("Banners")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same banner pattern, for the closing soon banner.
     */
    public void logClosingSoonBanner(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_CLOSING_SOON));

        Bundle bundle = new Bundle();
        logger.logEvent(FACEBOOK_NAME_CLOSING_SOON, bundle);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_CLOSING_SOON,
                MParticle.EventType.Navigation)
                .category("Banners")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Unlike most methods here, this one reports only to Facebook, with the user id and the
     * restaurant id turned into a decimal string.
     */
    public void logRestaurantPaused(long restaurantId){
        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurantId));
        logger.logEvent(FACEBOOK_NAME_RESTAURANT_PAUSED, bundle);
    }

    /**
     * Records a tap on a menu item. AppsFlyer receives a CONTENT_VIEW with the item id, price,
     * currency USD and content type; Answers receives a content view tagged with the restaurant
     * name and id; Facebook and mParticle get the user id, item id, source, list index and whether
     * the item has a photo.
     */
    public void logMenuItemClicked(WTRMenuItem menuItem,
                                   String source,
                                   int index,
                                   WTRRestaurant restaurant,
                                   Context context){

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, Long.toString(menuItem.id));
        // The price is stored as whatever type menuItem.price holds, since the AppsFlyer map takes
        // Object values; the currency is fixed at USD for every item.
        eventValues.put(AFInAppEventParameterName.PRICE, menuItem.price);
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, FACEBOOK_CONTENT_TYPE);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.CONTENT_VIEW, eventValues);

        // restaurant is dereferenced for its name and id, so a null restaurant throws here, after
        // the AppsFlyer event above has already been sent.
        Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName(menuItem.name)
        .putContentType("Menu Item")
        .putContentId(Long.toString(menuItem.id))
        .putCustomAttribute("restaurant_name", restaurant.name)
        .putCustomAttribute("restaurant_id", Long.valueOf(restaurant.id)));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(menuItem.id));
        bundle.putString(FACEBOOK_PARAMETER_SOURCE, source);
        bundle.putString(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        // has_photo is Yes whenever imageUrl is non-null, so an empty URL string still counts as
        // having a photo.
        bundle.putString(FACEBOOK_PARAMETER_HAS_PHOTO, (menuItem.imageUrl != null)?FACEBOOK_PARAMETER_YES:FACEBOOK_PARAMETER_NO);
        logger.logEvent(FACEBOOK_NAME_MENU_ITEM_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(5);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(menuItem.id));
        info.put(FACEBOOK_PARAMETER_SOURCE, source);
        info.put(FACEBOOK_PARAMETER_INDEX, Integer.toString(index));
        info.put(FACEBOOK_PARAMETER_HAS_PHOTO, (menuItem.imageUrl != null)?FACEBOOK_PARAMETER_YES:FACEBOOK_PARAMETER_NO);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_MENU_ITEM_CLICKED,
                MParticle.EventType.Navigation)
                .category("Menu Item")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records items added to the cart. Answers gets an AddToCartEvent whose price is the line
     * total and whose id lists the item once per unit; AppsFlyer gets ADD_TO_CART with the item's
     * total price and the quantity as separate values; Facebook and mParticle get the user id,
     * item id and the item's total price.
     */
    public void logMenuItemAddedToCart(WTROrderedItem item, int count, Context context){

        Answers answers = Answers.getInstance();

        AddToCartEvent builder = new AddToCartEvent();

        // Line total for Answers: item.getTotalPrice() times count in BigDecimal, so a total price
        // of 5.50 with count 3 gives 16.50 without floating-point rounding.
        BigDecimal value = item.getTotalPrice().multiply(BigDecimal.valueOf(count));
        builder.putItemPrice(value);

        // Currency.getInstance resolves the ISO 4217 code, so every add-to-cart event is reported
        // as US dollars regardless of the restaurant.
        Currency currency = Currency.getInstance("USD");
        builder.putCurrency(currency);

        String menuItemName = item.getMenuItemName();
        builder.putItemName(menuItemName);

        // a single id, or a JSON-style array repeating the id once per unit
        String itemId = "";
        // With count 1 the id is the plain number, for example 42. With count 3 the loop below
        // builds ["42","42","42"]; with count 0 or a negative count the loop never runs and the
        // result is just [].
        if(count == 1){
            itemId = Long.toString(item.getMenuItemId());
        }
        else {
            itemId += "[";

            for(int j = 0; j < count; j++){
                itemId += "\"" + Long.toString(item.getMenuItemId()) + "\"";

                // A comma is appended after every element except the last, so the array never ends
                // with a trailing comma.
                if(j < (count - 1)){
                    itemId += ",";
                }
            }
            itemId += "]";
        }

        builder.putItemId(itemId);

        // The custom attributes return the same AddToCartEvent, so builder1 and builder are one
        // object; getRestaurant() must be non-null or this line throws before Answers is called.
        AddToCartEvent builder1 = builder.putCustomAttribute("restaurant_name", item.getRestaurant().name)
        .putCustomAttribute("restaurant_id", Long.valueOf(item.getRestaurant().id));
        answers.logAddToCart(builder1);

        Map<String, Object> eventValues = new HashMap<>();
        // AppsFlyer gets the total price of one item as a BigDecimal plus QUANTITY as count,
        // unlike Answers above, which gets the price already multiplied by count.
        eventValues.put(AFInAppEventParameterName.PRICE, item.getTotalPrice());
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, FACEBOOK_CONTENT_TYPE);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, item.getMenuItemId());
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValues.put(AFInAppEventParameterName.QUANTITY, count);

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.ADD_TO_CART, eventValues);

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        // The Facebook optional_price is the item total converted to double and then to text, so
        // 5.50 is sent as "5.5".
        bundle.putString(FACEBOOK_PARAMETER_OPTIONAL_PRICE, Double.toString(item.getTotalPrice().doubleValue()));
        // This Facebook overload also attaches the item total as the event's value to sum,
        // separate from the optional_price string in the bundle.
        logger.logEvent(FACEBOOK_NAME_ITEM_ADDED_TO_CART, item.getTotalPrice().doubleValue(), bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        info.put(FACEBOOK_PARAMETER_OPTIONAL_PRICE, Double.toString(item.getTotalPrice().doubleValue()));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ITEM_ADDED_TO_CART, MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a change to an item already in the cart. Answers and Facebook get the user id and
     * item id; the mParticle map additionally carries the item's total price as optional_price, so
     * a null from getTotalPrice throws only at that step, after the first two services have
     * logged.
     */
    public void logMenuItemModified(WTROrderedItem item, Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ITEM_MODIFIED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId())));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        logger.logEvent(FACEBOOK_NAME_ITEM_MODIFIED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        info.put(FACEBOOK_PARAMETER_OPTIONAL_PRICE, Double.toString(item.getTotalPrice().doubleValue()));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ITEM_MODIFIED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records removal of a cart item in the same three services and with the same fields as
     * logMenuItemModified, including optional_price only in mParticle.
     */
    public void logMenuItemDeleted(WTROrderedItem item, Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ITEM_DELETED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
            .putCustomAttribute(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId())));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        logger.logEvent(FACEBOOK_NAME_ITEM_DELETED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.getMenuItemId()));
        info.put(FACEBOOK_PARAMETER_OPTIONAL_PRICE, Double.toString(item.getTotalPrice().doubleValue()));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ITEM_DELETED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Logged when the unavailable-item dialog appears; addedToCart is reported as Yes or No in all
     * three services so the outcome after the dialog can be counted.
     */
    public void logMenuItemUnavailableDialogDisplayed(WTRMenuItem item, boolean addedToCart, Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ITEM_UNAVAILABLE)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id))
                .putCustomAttribute(FACEBOOK_PARAMETER_ADDED_ITEM, (addedToCart)?FACEBOOK_PARAMETER_YES:FACEBOOK_PARAMETER_NO));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id));
        bundle.putString(FACEBOOK_PARAMETER_ADDED_ITEM, (addedToCart)?FACEBOOK_PARAMETER_YES:FACEBOOK_PARAMETER_NO);
        logger.logEvent(FACEBOOK_NAME_ITEM_UNAVAILABLE, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id));
        info.put(FACEBOOK_PARAMETER_ADDED_ITEM, (addedToCart)?FACEBOOK_PARAMETER_YES:FACEBOOK_PARAMETER_NO);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ITEM_UNAVAILABLE,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Logged when the user tries to add an item without making all required selections; it sends
     * the user id and item id to Answers, Facebook and mParticle.
     */
    public void logRequiredSelectionsMissing(WTRMenuItem item, Context context){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ITEM_SELECTION_MISSING)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id)));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id));
        logger.logEvent(FACEBOOK_NAME_ITEM_SELECTION_MISSING, bundle);

        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_MENU_ITEM, Long.toString(item.id));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ITEM_SELECTION_MISSING,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a search twice in Facebook and once in mParticle; Answers and AppsFlyer are not
     * called. The first Facebook event is the standard searched event with a Yes or No success
     * flag, the second is the app's own wtr_searched event carrying both result counts.
     */
    public void logSearch(String query, int restaurantCount, int itemCount, Context context){
        // success is the sum of both counts, so any result at all counts: 0 restaurants and 2
        // items gives 2, which becomes Yes, while 0 and 0 gives No.
        int success = restaurantCount + itemCount;

        boolean successBool = (success > 0);
        String successValue = (successBool)?"Yes":"No";
        Bundle bundle = new Bundle();
        // The standard event uses the Facebook SDK's predefined parameter names from
        // AppEventsConstants rather than the app's own keys.
        bundle.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, query);
        bundle.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, successValue);
        logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, bundle);

        // A second bundle is needed because the custom event uses different keys and adds the
        // counts, each converted with Integer.toString.
        Bundle bundle2 = new Bundle();
        bundle2.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle2.putString(FACEBOOK_PARAMETER_SEARCH_STRING, query);
        bundle2.putString(FACEBOOK_PARAMETER_RESTAURANTS_RETURNED, Integer.toString(restaurantCount));
        bundle2.putString(FACEBOOK_PARAMETER_ITEMS_RETURNED, Integer.toString(itemCount));
        logger.logEvent(FACEBOOK_NAME_SEARCHED, bundle2);

        Map<String, String> info = new HashMap<>(4);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_SEARCH_STRING, query);
        info.put(FACEBOOK_PARAMETER_RESTAURANTS_RETURNED, Integer.toString(restaurantCount));
        info.put(FACEBOOK_PARAMETER_ITEMS_RETURNED, Integer.toString(itemCount));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SEARCHED,
                MParticle.EventType.Search)
                .category("Search")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a new group order with the user id, restaurant id and whether the leader pays. Here
     * the Facebook bundle and the Answers CustomEvent are filled side by side, key by key, so each
     * put must be repeated in both to keep them in step; mParticle then receives the same three
     * values.
     */
    public void logStartGroupOrder(WTRRestaurant wtrRestaurant, boolean startOrder, Context context){
        CustomEvent builder = new CustomEvent(FACEBOOK_NAME_GROUP_ORDER_STARTED);

        // startOrder is reported under the leader_buying key, so true becomes Yes and false
        // becomes No in every service.
        String leaderBuying = (startOrder)?"Yes":"No";

        Bundle paramters = new Bundle();
        paramters.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        builder.putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        paramters.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        builder.putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));

        paramters.putString(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);
        builder.putCustomAttribute(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);

        // Facebook is sent before Answers in this method; neither send depends on the other, so
        // the order only affects which service has logged if the later call throws.
        logger.logEvent(FACEBOOK_NAME_GROUP_ORDER_STARTED, paramters);
        Answers.getInstance().logCustom(builder);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        info.put(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_GROUP_ORDER_STARTED,
                MParticle.EventType.Transaction)
                .category("Group Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records joining an existing group order with the same three fields as logStartGroupOrder;
     * the Facebook event is sent first, then Answers, then mParticle.
     */
    public void logJoinGroupOrder(WTRRestaurant wtrRestaurant, boolean startOrder, Context context){
        String leaderBuying = (startOrder)?"Yes":"No";

        Bundle parameters = new Bundle();
        parameters.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        parameters.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        parameters.putString(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);

        logger.logEvent(FACEBOOK_NAME_GROUP_ORDER_JOINED, parameters);

        Answers answers = Answers.getInstance();
        CustomEvent builder = new CustomEvent(FACEBOOK_NAME_GROUP_ORDER_JOINED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id))
        .putCustomAttribute(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);
        answers.logCustom(builder);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        info.put(FACEBOOK_PARAMETER_LEADER_BUYING, leaderBuying);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_GROUP_ORDER_JOINED,
                MParticle.EventType.Transaction)
                .category("Group Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports that checkout started, using the cart subtotal as the value. The subtotal is read
     * from the shared WTROrderedItemsStore, not passed in, so it must already reflect the current
     * cart; Facebook receives it as the value of its standard initiated checkout event with no
     * parameters, and mParticle receives it as text with the user id.
     */
    public void logInitiatedCheckout(Context context){
        // The store is obtained with the application context from WTRApplication, so the context
        // argument of this method is not used.
        WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(WTRApplication.getContext());
        double subtotal = orderedItemsStore.getTotal().doubleValue();

        // Log the event that the user has initiated the checkout process
        this.logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, subtotal, null);

        // Double.toString of the subtotal yields text such as "12.5", without a fixed number of
        // decimal places.
        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_SUBTOTAL, Double.toString(subtotal));

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_INITIATED_CHECKOUT,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Sends the menu-search event to Facebook with a value of 1.0 and no parameters, and to
     * mParticle as a Search event; no search text or user id is included.
     */
    public void logMenuItemSearched(Context context){
        this.logger.logEvent(FACEBOOK_NAME_MENU_ITEM_SEARCHED, 1.0, null);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_MENU_ITEM_SEARCHED,
                MParticle.EventType.Search)
                .category("Search")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports a completed payment to five services. It first flattens the menu item ids of every
     * member order, sends the charge to Mixpanel, then sends a purchase to Answers, a PURCHASE to
     * AppsFlyer, and the order details to Facebook and mParticle. total must parse as a number,
     * because both new BigDecimal(total) and Double.valueOf(total) throw on text they cannot read.
     */
    public void logPaymentSucceeded(String orderID,
                                    WTRRestaurant restaurant,
                                    WtrOrderMethod orderMethod,
                                    String total,
                                    String subtotal,
                                    String salesTax,
                                    String gratuity,
                                    String deliveryFee,
                                    List<MemberOrder> memberOrders,
                                    Context context){

        // Walks every member order and every item in it, keeping duplicates, so two members each
        // ordering item 7 add "7" twice to the list.
        List<String> items = new ArrayList<>();
        for(MemberOrder memberOrder : memberOrders)
        {
            List<OrderItem> orderItems = memberOrder.getItems();
            for(OrderItem orderItem : orderItems)
            {
                items.add(orderItem.getMenuItemId());
            }
        }

        // The flattened list is turned into one string by OrderItemHelper.formatStringList and
        // becomes the Answers purchase item id.
        String itemIDs = OrderItemHelper.formatStringList(items);

        // AppsFlyer's CONTENT_ID gets this array from OrderItemHelper.getUniqueMenuItemIds rather
        // than the flattened list above.
        String[] itemIDSList = OrderItemHelper.getUniqueMenuItemIds(memberOrders);

        // Mix Panel Integration
        MixpanelAPI mixpanelAPIListener = MixpanelAPI.getInstance(context, "MIXPANEL_TOKEN_PLACEHOLDER");
        // This line reads sm.currentUser directly without the -1 fallback used by
        // getCurrentUserId, so a user must be in the session when payment success is logged.
        SessionManager sm = SessionManager.getInstance();
        // identify runs before trackCharge so the charge is recorded on this user's people
        // profile.
        mixpanelAPIListener.getPeople().identify(sm.currentUser.getId());
        // trackCharge receives the parsed total with no extra properties; a total of "23.40" is
        // charged as 23.4.
        mixpanelAPIListener.getPeople().trackCharge(Double.valueOf(total).doubleValue(), null);

        Answers answers = Answers.getInstance();

        PurchaseEvent builder = new PurchaseEvent();
        // BigDecimal keeps the total string's exact decimal digits for Answers, where the Facebook
        // and Mixpanel calls use a double.
        BigDecimal price = new BigDecimal(total);
        builder.putItemPrice(price);

        builder.putItemId(itemIDs);

        Currency currency = Currency.getInstance("USD");
        builder.putCurrency(currency);

        PurchaseEvent purchase = builder.putCustomAttribute("restaurant_name", restaurant.name)
        .putCustomAttribute("restaurant_id", Long.valueOf(restaurant.id));
        answers.logPurchase(purchase);

        Map<String, Object> eventValues = new HashMap<>();
        // REVENUE is given the total as the original string, while QUANTITY and PRICE below come
        // from OrderItemHelper working over the member orders.
        eventValues.put(AFInAppEventParameterName.REVENUE, total);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, FACEBOOK_CONTENT_TYPE);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, itemIDSList);
        eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValues.put(AFInAppEventParameterName.QUANTITY, OrderItemHelper.countMenuItemQuantities(memberOrders));
        eventValues.put(AFInAppEventParameterName.PRICE, OrderItemHelper.getMenuItemPrices(memberOrders));

        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValues);

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        bundle.putString(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        // The order method is sent as the integer from getValue in text form, so a method whose
        // value is 2 is reported as "2".
        bundle.putString(FACEBOOK_PARAMETER_ORDER_METHOD, Integer.toString(orderMethod.getValue()));
        bundle.putString(FACEBOOK_PARAMETER_SUBTOTAL, subtotal);
        bundle.putString(FACEBOOK_PARAMETER_SALES_TAX, salesTax);
        bundle.putString(FACEBOOK_PARAMETER_GRATUITY, gratuity);
        bundle.putString(FACEBOOK_PARAMETER_DELIVERY_FEE, deliveryFee);
        // The total is also the Facebook event's value to sum; subtotal, tax, gratuity and
        // delivery fee stay as the strings passed in.
        logger.logEvent(FACEBOOK_NAME_PAYMENT_RECEIVED, Double.valueOf(total).doubleValue(), bundle);

        Map<String, String> info = new HashMap<>(8);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        info.put(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        info.put(FACEBOOK_PARAMETER_ORDER_METHOD, Integer.toString(orderMethod.getValue()));
        info.put(FACEBOOK_PARAMETER_SUBTOTAL, subtotal);
        info.put(FACEBOOK_PARAMETER_SALES_TAX, salesTax);
        info.put(FACEBOOK_PARAMETER_GRATUITY, gratuity);
        info.put(FACEBOOK_PARAMETER_DELIVERY_FEE, deliveryFee);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_PAYMENT_RECEIVED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports a failed payment to Facebook and mParticle only, with the same order fields as
     * logPaymentSucceeded plus the failure reason. total must still parse as a number, since it
     * becomes the Facebook event's value.
     */
    public void logPaymentFailed(String orderID,
                                 WTRRestaurant restaurant,
                                 WtrOrderMethod orderMethod,
                                 String total,
                                 String subtotal,
                                 String salesTax,
                                 String gratuity,
                                 String deliveryFee,
                                 String reason,
                                 Context context){


        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        bundle.putString(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        bundle.putString(FACEBOOK_PARAMETER_ORDER_METHOD, Integer.toString(orderMethod.getValue()));
        bundle.putString(FACEBOOK_PARAMETER_SUBTOTAL, subtotal);
        bundle.putString(FACEBOOK_PARAMETER_SALES_TAX, salesTax);
        bundle.putString(FACEBOOK_PARAMETER_GRATUITY, gratuity);
        bundle.putString(FACEBOOK_PARAMETER_DELIVERY_FEE, deliveryFee);
        bundle.putString(FACEBOOK_PARAMETER_REASON, reason);
        logger.logEvent(FACEBOOK_NAME_PAYMENT_FAILED, Double.valueOf(total).doubleValue(), bundle);

        Map<String, String> info = new HashMap<>(9);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(restaurant.id));
        info.put(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        info.put(FACEBOOK_PARAMETER_ORDER_METHOD, Integer.toString(orderMethod.getValue()));
        info.put(FACEBOOK_PARAMETER_SUBTOTAL, subtotal);
        info.put(FACEBOOK_PARAMETER_SALES_TAX, salesTax);
        info.put(FACEBOOK_PARAMETER_GRATUITY, gratuity);
        info.put(FACEBOOK_PARAMETER_DELIVERY_FEE, deliveryFee);
        info.put(FACEBOOK_PARAMETER_REASON, reason);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_PAYMENT_FAILED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a tip change with the restaurant id and the tip as both a percentage and an amount,
     * passed through as the strings given, to Answers, Facebook and mParticle.
     */
    public void logTipChanged(WTRRestaurant wtrRestaurant, String tipPercentage, String tipAmount){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_TIP_CHANGED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
            .putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id))
            .putCustomAttribute(FACEBOOK_PARAMETER_TIP_PERCENTAGE, tipPercentage)
            .putCustomAttribute(FACEBOOK_PARAMETER_TIP_AMOUNT, tipAmount));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        bundle.putString(FACEBOOK_PARAMETER_TIP_PERCENTAGE, tipPercentage);
        bundle.putString(FACEBOOK_PARAMETER_TIP_AMOUNT, tipAmount);
        logger.logEvent(FACEBOOK_NAME_TIP_CHANGED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, Long.toString(wtrRestaurant.id));
        info.put(FACEBOOK_PARAMETER_TIP_PERCENTAGE, tipPercentage);
        info.put(FACEBOOK_PARAMETER_TIP_AMOUNT, tipAmount);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_TIP_CHANGED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a tap on a recent order, sending the user id and order id to Answers, Facebook and
     * mParticle.
     */
    public void logRecentOrderClicked(String orderID){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_RECENT_ORDER_CLICKED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_ORDER_ID, orderID));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        logger.logEvent(FACEBOOK_NAME_RECENT_ORDER_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_ORDER_ID, orderID);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_RECENT_ORDER_CLICKED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same as logRecentOrderClicked but for the order-again action, under its own event name.
     */
    public void logOrderAgainClicked(String orderID){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_ORDER_AGAIN_CLICKED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_ORDER_ID, orderID));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_ORDER_ID, orderID);
        logger.logEvent(FACEBOOK_NAME_ORDER_AGAIN_CLICKED, bundle);

        Map<String, String> info = new HashMap<>(3);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_ORDER_ID, orderID);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ORDER_AGAIN_CLICKED,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Reports a promo code redemption to Facebook and mParticle only, with the code as entered;
     * the context argument is not used.
     */
    public void logPromoCodeRedemption(String code, Context context)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_PROMO_CODE, code);
        logger.logEvent(FACEBOOK_NAME_PROMO_CODE_REDEEM, bundle);

        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_PROMO_CODE, code);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_PROMO_CODE_REDEEM,
                MParticle.EventType.Transaction)
                .category("Ordering")
                .info(info)
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records sharing a group order code by email. Answers receives a ShareEvent whose content id
     * is the current user id, since no order or group id is passed in; Facebook and mParticle
     * receive the user id as a Social event. The next three share methods follow the same pattern
     * with a different method and content name.
     */
    public void logGroupCodeSharedEmail(Context context)
    {
        Answers.getInstance().logShare(new ShareEvent()
        .putMethod("Email")
        .putContentName("Group Code")
        .putContentType(FACEBOOK_CONTENT_TYPE)
        .putContentId(getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_GROUP_SHARED_EMAIL, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_GROUP_SHARED_EMAIL,
                MParticle.EventType.Social)
                .info(info)
                .category("Group Ordering")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same share pattern, for sharing a group code by message.
     */
    public void logGroupCodeSharedMessage(Context context)
    {
        Answers.getInstance().logShare(new ShareEvent()
        .putMethod("Message")
        .putContentName("Group Code")
        .putContentType(FACEBOOK_CONTENT_TYPE)
        .putContentId(getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_GROUP_SHARED_MESSAGE, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_GROUP_SHARED_MESSAGE,
                MParticle.EventType.Social)
                .info(info)
                .category("Group Ordering")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same share pattern, for sharing an order to Facebook; mParticle files it under Ordering
     * rather than Group Ordering.
     */
    public void logOrderSharedFacebook(Context context)
    {
        Answers.getInstance().logShare(new ShareEvent()
        .putMethod("Facebook")
        .putContentName("Order")
        .putContentType(FACEBOOK_CONTENT_TYPE)
        .putContentId(getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_ORDER_SHARED_FACEBOOK, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ORDER_SHARED_FACEBOOK,
                MParticle.EventType.Social)
                .info(info)
                .category("Ordering")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same share pattern as the Facebook share, with the method string Twitter.
     */
    public void logOrderSharedTwitter(Context context)
    {
        Answers.getInstance().logShare(new ShareEvent()
        .putMethod("Twitter")
        .putContentName("Order")
        .putContentType(FACEBOOK_CONTENT_TYPE)
        .putContentId(getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_ORDER_SHARED_TWITTER, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_ORDER_SHARED_TWITTER,
                MParticle.EventType.Social)
                .info(info)
                .category("Ordering")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records the creation of a restaurant collection, sending only the user id to Answers,
     * Facebook and mParticle, where it is a UserContent event in the Collections category.
     */
    public void logCollectionCreated(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_COLLECTION_CREATED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_COLLECTION_CREATED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_COLLECTION_CREATED,
                MParticle.EventType.UserContent)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same pattern as logCollectionCreated, for a deleted collection.
     */
    public void logCollectionDeleted(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_COLLECTION_DELETED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_COLLECTION_DELETED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_COLLECTION_DELETED,
                MParticle.EventType.UserContent)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records adding a restaurant to a collection; restaurantID arrives as a string and is passed
     * through unchanged to all three services.
     */
    public void logCollectionRestaurantAdded(String restaurantID){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_COLLECTION_RESTAURANT_ADDED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
            .putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, restaurantID));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);
        logger.logEvent(FACEBOOK_NAME_COLLECTION_RESTAURANT_ADDED, bundle);

        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_COLLECTION_RESTAURANT_ADDED,
                MParticle.EventType.UserContent)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same pattern as logCollectionRestaurantAdded, for removing a restaurant from a collection.
     */
    public void logCollectionRestaurantRemoved(String restaurantID){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_COLLECTION_RESTAURANT_REMOVED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
                .putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, restaurantID));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);
        logger.logEvent(FACEBOOK_NAME_COLLECTION_RESTAURANT_REMOVED, bundle);

        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_COLLECTION_RESTAURANT_REMOVED,
                MParticle.EventType.UserContent)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records sharing a restaurant; mParticle treats it as a Social event yet still files it in
     * the Collections category.
     */
    public void logRestaurantShared(String restaurantID){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_RESTAURANT_SHARED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_RESTAURANT, restaurantID));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);
        logger.logEvent(FACEBOOK_NAME_RESTAURANT_SHARED, bundle);

        Map<String, String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_RESTAURANT, restaurantID);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_RESTAURANT_SHARED,
                MParticle.EventType.Social)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records sharing a whole collection, with only the user id, as a Social event in Collections.
     */
    public void logCollectionShared(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_COLLECTION_SHARED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_COLLECTION_SHARED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_COLLECTION_SHARED,
                MParticle.EventType.Social)
                .info(info)
                .category("Collections")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records an order placed through swipe-n-buy, sending the user id to Answers, Facebook and
     * mParticle under the Swipe N Buy category.
     */
    public void logSwipeNBuyOrderSubmitted(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_ORDER_SUBMITTED)
        .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_ORDER_SUBMITTED, bundle);

        Map<String, String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_ORDER_SUBMITTED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * One-shot event: it sends to all three services only while expanedSwipeNBuy is false, then
     * sets the flag, so repeated expansions in one session log once until
     * setExpanedSwipeNBuy(false) is called.
     */
    public void logSwipeNBuyOrderExpanded(){
        if(!expanedSwipeNBuy) {
            Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_EXPANDED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

            Bundle bundle = new Bundle();
            bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
            logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_EXPANDED, bundle);

            // The flag is set before the mParticle send, so if that call throws the event still
            // counts as sent and will not be retried.
            expanedSwipeNBuy = true;

            Map<String,String> info = new HashMap<>(1);
            info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

            MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_EXPANDED,
                    MParticle.EventType.Transaction)
                    .info(info)
                    .category("Swipe N Buy")
                    .build();

            MParticle mParticle = MParticle.getInstance();
            mParticle.logEvent(event);
        }
    }

    /**
     * Records a change of the default card used by swipe-n-buy; only the user id is sent, to
     * Answers, Facebook and mParticle. The next two methods follow the same pattern for phone and
     * address.
     */
    public void logSwipeNBuyDefaultCardChanged(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_CARD_CHANGED)
            .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_CARD_CHANGED, bundle);

        Map<String,String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_CARD_CHANGED, MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same swipe-n-buy default pattern, for the default phone number.
     */
    public void logSwipeNBuyDefaultPhoneChanged(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_PHONE_CHANGED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_PHONE_CHANGED, bundle);

        Map<String,String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_PHONE_CHANGED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Same swipe-n-buy default pattern, for the default address.
     */
    public void logSwipeNBuyDefaultAddressChanged(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_ADDRESS_CHANGED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_ADDRESS_CHANGED, bundle);

        Map<String,String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_ADDRESS_CHANGED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records a new default swipe-n-buy tip, sending the percentage as the string given, under its
     * own key, along with the user id.
     */
    public void logSwipeNBuyDefaultTipChanged(String tipPercentage){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_TIP_CHANGED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId())
        .putCustomAttribute(FACEBOOK_PARAMETER_SWIPE_N_BUY_TIP_PERCENTAGE, tipPercentage));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        bundle.putString(FACEBOOK_PARAMETER_SWIPE_N_BUY_TIP_PERCENTAGE, tipPercentage);
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_TIP_CHANGED, bundle);

        Map<String,String> info = new HashMap<>(2);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        info.put(FACEBOOK_PARAMETER_SWIPE_N_BUY_TIP_PERCENTAGE, tipPercentage);

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_DEFAULT_TIP_CHANGED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records that swipe-n-buy was switched on, with the user id, in all three services.
     */
    public void logSwipeNBuyEnabled(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_ENABLED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_ENABLED, bundle);

        Map<String,String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_ENABLED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Records that swipe-n-buy was switched off, with the user id, in all three services.
     */
    public void logSwipeNBuyDisabled(){
        Answers.getInstance().logCustom(new CustomEvent(FACEBOOK_NAME_SWIPE_N_BUY_DISABLED)
                .putCustomAttribute(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId()));

        Bundle bundle = new Bundle();
        bundle.putString(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());
        logger.logEvent(FACEBOOK_NAME_SWIPE_N_BUY_DISABLED, bundle);

        Map<String,String> info = new HashMap<>(1);
        info.put(FACEBOOK_PARAMETER_USER_ID, getCurrentUserId());

        MPEvent event = new MPEvent.Builder(FACEBOOK_NAME_SWIPE_N_BUY_DISABLED,
                MParticle.EventType.Transaction)
                .info(info)
                .category("Swipe N Buy")
                .build();

        MParticle mParticle = MParticle.getInstance();
        mParticle.logEvent(event);
    }

    /**
     * Supplies the user_id value for every event. It reads SessionManager at each call, so methods
     * that call it several times re-read the session each time, and the value reflects whoever is
     * signed in at that moment.
     */
    private String getCurrentUserId() {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.currentUser != null) {
            return sessionManager.currentUser.getId();
        } else {
            // The string -1 stands in when the session has no user, so events sent before login or
            // after logout still carry a user_id key instead of a null value.
            return "-1";
        }
    }
}
