/*
 * Holds values shared across the app: default links, product identifiers, map settings, storage
 * and payload keys, date patterns and the keys used with ObservationCenter. As interface fields
 * they are implicitly public static final, and the strings and numbers are compile-time constants
 * that Java copies into each class using them, so a changed value reaches a user only once that
 * class is recompiled.
 */
package com.evtenix.core.util;

public interface Constant {
	String ABOUT_US_MORE_URL_DEFAULT = "https://www.vendor.example";
	String AdditionalOilBlendProductID = "Additional_Oil_Blend";
	String AdditionalOilProductID = "Additional_Oil";
	String ChangeAddonProductID = "change_addon";

	float DEFAULT_MILES_PER_DAY = 35.0f;
	String DefaultMapMarkerStyle = "color:red";
	/**
	 * Format strings for String.format: %s takes the address text, while each %f prints six
	 * decimals by default, so latitude 1.5 and longitude -2.25 become 1.500000,-2.250000.
	 */
	String GOOGLE_MAP_ADDRESS_QUERY_URL = "http://maps.google.com/maps?q=%s";
	String GOOGLE_MAP_LAT_LON_QUERY_URL = "https://maps.google.com/maps?q=%f,%f";
	String KEY_ADDRESS = "address";
	String KEY_LATITUDE = "latitude";
	String KEY_LONGITUDE = "longitude";
	String KEY_ORDER_RANGE = "orderRange";
	String KEY_RANGE_IN_MILES = "rangeInMiles";
	String KEY_SERVICE_CENTERS = "serviceCenters";
	String KEY_TITLE = "title";
	/**
	 * Meta-data name under which the Android manifest declares the Maps API key.
	 */
	String MapsMetaDataKey = "com.google.android.geo.API_KEY";
	float MapOverlaySize = 300f;
	int MapZoomFactor_HALF = 8;
	int MapZoomFactor = 16;
	/**
	 * Meters per mile rounded to two decimals; for example DEFAULT_MILES_PER_DAY of 35 miles times
	 * this is 56,326.9 meters.
	 */
	double METERS_IN_ONE_MILE = 1609.34;
	String NoDataFieldValue = "No Data";
	String NAFieldValue = "N/A";
	float OIL_LIFE_CRITICAL_THRESHOLD = 0.2f;
	String OilChange = "oil_change";
	String OilChangeAddon = "oil_change";
	String OilQuartProductID = "oil_quart";
	String OilQuartBlendProductID = "oil_quart_blend";
	String OilTypeBlend = "blend";
	String OilTypeFull = "full";
	String PackageTypeDetailing = "detailing";
	String PUSH_NOTIFICATION_DATA_ACTION_KEY = "slick.action";
	String PUSH_NOTIFICATION_DATA_KEY = "data";
	String PUSH_NOTIFICATION_DATA_VIN_KEY = "slick.vin";
	String PUSH_NOTIFICATION_MESSAGE_KEY = "message";
	String PUSH_NOTIFICATION_TITLE_KEY = "title";

	/**
	 * Pattern letters here follow java.text.SimpleDateFormat: MM is a two-digit month, yyyy a
	 * four-digit year, EEEE the full weekday name and a the AM/PM marker.
	 */
	String DefaultDateFormat = "MM/dd/yyyy";
	String WebCancelDateFormat = "EEEE, MMMM dd, yyyy @ h:mm a";
	String EditSpecDateFormat = "MM/dd/yy";
	String CONFIG_TABLE = "_config";
	String ORDERS_TABLE = "orders";
	String SCHEDULES_TABLE = "schedules";
	String STATIC_GOOGLE_MAP_BASE_URL = "https://maps.google.com/maps/api/staticmap";
	String Suffix_QT = "qt";
	String Suffix_QTS = "qts";
	String TermsOfServiceTitle = "Terms of Service";
	String PrivacyPolicyTitle = "Privacy Policy";
	String SlickReportTitle = "Slick Report";
	String PopupShopDataFormat = "MMMM d";
	String SERVICE_AREA_TABLE = "servicearea";
	/**
	 * 3600 * 12 = 43,200.
	 */
	int RemoteConfigRefreshInterval = 3600 * 12;
	String USERS_TABLE = "users";
	String VEHICLES_TABLE = "vehicles";
	String WEB_CANCELS = "webCancelFailures";
	String WEB_SCHEDULES = "webScheduleFailures";
	String WebScheduleAppointmentTimeFormat = "h:mm a";
	String WebScheduleDateFormat = "EE, MMMM dd, yyyy";
	int MAINTENANCE_LINE = 3;
	int PACKAGES_LINE = 5;
	int STEAM_DETAILING_LINE = 4;
	String PRIVACY_URL_DEFAULT = "https://www.vendor.example/privacypolicy";
	String TERMS_URL_DEFAULT = "https://www.vendor.example/termsofservice";

	//Date formats for parsing and presentation
	String LongDateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
	String ShortDateFormat = "yyyy-MM-dd";
	String OrderSummaryDateFormat = "MMMM d @ h:mm a";
	String DashboardOrderDateFormat = "EEEE, MMMM dd, yyyy";
	String DashboardTimeFormat = "h:mm a";
	/**
	 * Same layout as LongDateFormat without the zone field, so text parsed with it takes the
	 * formatter's own time zone.
	 */
	String EventsDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * hh pads the hour to two digits, so nine o'clock shows as 09, unlike the h in
	 * DashboardTimeFormat.
	 */
	String ChoseTimeDateFormat = "hh:mm a";

	/**
	 * Each value in this group is distinct; GPSLocation passes LocationChangedObserver as the name
	 * to ObservationCenter.notifyObservers.
	 */
	String VehicleVinStatusObserver = "vehicle_vin_status_observer";
	String AddVehicleObserver = "add_vehicle_observer";
	String UpdateVehicleObserver = "update_vehicle_observer";
	String RemoveVehicleObserver = "remove_vehicle_observer";
	String GetVehicleObserver = "get_vehicle_observer";
	String CreateOrderObserver = "create_order_observer";
	String RefreshBookeoObserver = "refresh_bookeo_observer";
	String CancelServiceObs = "CancelServiceObs";
	String AuthenticateViewObserver = "authenticate_observer";
	String CreateAccountViewObserver = "create_account_observer";
	String ValidateStripeCoupon = "validate_stripe_coupon";



	String LoginViewObserver = "login_observer";
	String LogoutViewObserver = "logout_observer";
	String ResetPasswordViewObserver = "reset_password_observer";

	String CreditCardsAddObserver = "credit_cards_add_observer";
	String CreditCardsDefaultChangedObserver = "credit_cards_default_changed_observer";
	String CreditCardsRemoveObserver = "credit_cards_remove_observer";
	String CreditCardsUpdatedObserver = "credit_cards_updated_observer";

	String BarCodeResultObs = "BarCodeResultObs";
	String CameraAccessObs = "CameraAccessObs";
	String CalendarAccessObs = "CalendarAccessObs";
	String HistorySpecObserver = "history_spec_observer";
	String PopupListObserver = "popup_list_observer";
	String LocationAccessObs = "LocationAccessObs";
	String LocationChangedObserver = "LocationChangedObserver";

	String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
	String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
}
