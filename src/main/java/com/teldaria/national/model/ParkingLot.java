/*
 * Holds one parking lot record built from a JSON object, and is Serializable so the whole object,
 * including any attached site and rate data, can be passed along as one value. The JSON
 * constructor always tries to read a core set of keys, and reads a longer set of detail keys only
 * when the object carries "CPS_location_number". Parsing stops at the first missing or mistyped
 * key: earlier fields keep their values, later ones stay at their defaults, and the error is
 * printed rather than thrown. The constructor never fills fields such as nonCouponRates,
 * parkingLotSite, standardRates, quickRate, dateTimeZone, cityStyle, daily and
 * globalLotIdentifier, so callers set them through their setters. getType and getShareText derive
 * display values from the stored fields instead of returning them as they are.
 */
package com.teldaria.national.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import com.teldaria.national.R;

public class ParkingLot implements Serializable {

    /**
     * The four share-type keys that getShareText compares its argument against with equals. They
     * are not final, so assigning a new value to one changes which argument matches it.
     */
    public static String COUPON = "COUPON";
    public static String COMMON = "COMMON";
    public static String TWITTER_COUPON = "TWITTER_COUPON";
    public static String TWITTER_COMMON = "TWITTER_COMMON";

    private long id;
    private String locationName;
    private String lotAddress;
    private CompanyId parentCompanyId;
    private double lat;
    private double lng;
    /**
     * Stays 0.0 unless the JSON carries "distance" or a caller sets it.
     */
    private double distance = 0.0;
    /**
     * Kept as the raw integer from "hascoupon", not turned into a boolean as the detail flags are;
     * it is 0 when the key is absent.
     */
    private int hasCoupon;
    /**
     * Not read from JSON; starts false and changes only through setMarkerClicked.
     */
    private boolean markerClicked = false;
    private String cpsLocationNumber;
    private String globalLotIdentifier;
    private String phone;
    private String contactEmail;
    private String hoursOfOperation;
    private String cardsAccepted;
    private String oversize;
    private String trucks;
    private String motorcycles;
    private String monthly;
    private String daily;
    /**
     * Raw type letter from the JSON; getType does not return this string but maps it to a string
     * resource id.
     */
    private String type;
    private String service;
    private boolean isActive;
    private String entrance;
    private boolean isActiveMobile;
    private String ticketechLocationCode;
    private boolean isTicketech;
    private boolean isVetted;
    private String couponTracking;
    private String seoUrl;
    private boolean isZingleActive;
    private String zingleSmsNumber;
    private boolean cnpEnabled;
    private String mobileCouponDisclaimer;
    private String alertMessage;
    private boolean mobileCoupon;
    /**
     * Starts as an empty insertion-ordered map, so getNonCouponRates returns a non-null map unless
     * setNonCouponRates is given null; iteration follows the order in which rates were put.
     */
    private LinkedHashMap<String, String> nonCouponRates = new LinkedHashMap<>();
    private String cityStyle;
    private String addressLine1;
    private String addressLine2;
    private boolean hasMobileScanner;
    private String dateChangedRate;
    /**
     * quickRate, standardRates and dateTimeZone below are never filled by either constructor and
     * stay null until their setters run.
     */
    private DailyRate quickRate;
    private long capeId;
    private List<StandardRate> standardRates;
    private DateTimeZone dateTimeZone;

    /**
     * Null until a caller attaches a site with setParkingLotSite.
     */
    private ParkingLotSite parkingLotSite;

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public ParkingLot() {
    }

    /**
     * Reads keys one by one through the setters, so the order of the calls decides what survives a
     * bad object. If "lot_address" is missing, for example, name, position, company, id and coupon
     * flag are kept, while lotAddress, distance, capeId and every detail field stay at their
     * defaults.
     */
    public ParkingLot(JSONObject object) {
        try {
            this.setLocationName(object.getString("location_name"));
            this.setLat(object.getDouble("latitude"));
            this.setLng(object.getDouble("longitude"));
            // The integer company key is turned into a CompanyId through CompanyId.getEnum before
            // it is stored.
            this.setParentCompanyId(CompanyId.getEnum(object.getInt("parent_company_id")));
            // Prefers "parkingLotId" and falls back to "id"; if neither key exists, getLong throws
            // and parsing stops here.
            this.setId(object.has("parkingLotId") ? object.getLong("parkingLotId") : object.getLong("id"));
            this.setHasCoupon(object.has("hascoupon") ? object.getInt("hascoupon") : 0);
            // Removes every literal "<br/>" marker without putting a space in its place, so "12
            // Main St<br/>Suite 4" is stored as "12 Main StSuite 4".
            this.setLotAddress(object.getString("lot_address").replace("<br/>", ""));
            this.setDistance(object.has("distance") ? object.getDouble("distance") : 0.0);
            // "cape_id" is required: without it parsing stops before the detail block is reached.
            this.setCapeId(object.getLong("cape_id"));

            // The detail keys are read only when "CPS_location_number" is present, and inside this
            // block every key is required, so the first missing one leaves it and all keys after
            // it unset.
            if(object.has("CPS_location_number")) {
                // Integer flags become booleans with a greater-than-zero test, so 2 gives true
                // while 0 or a negative value gives false; the same rule holds for each flag
                // below.
                this.setHas_mobile_scanner(object.getInt("has_mobile_scanner") > 0);
                this.setCps_location_number(object.getString("CPS_location_number"));
                this.setPhone(object.getString("phone"));
                this.setContact_email(object.getString("contact_email"));
                this.setHours_of_operation(object.getString("hours_of_operation"));
                this.setCards_accepted(object.getString("cards_accepted"));
                this.setOversize(object.getString("oversize"));
                this.setTrucks(object.getString("trucks"));
                this.setMotorcycles(object.getString("motorcycles"));
                this.setMonthly(object.getString("monthly"));
                this.setType(object.getString("type"));
                this.setService(object.getString("service"));
                this.setIs_active(object.getInt("is_active") > 0);
                this.setEntrance(object.getString("entrance"));
                this.setIs_active_mobile(object.getInt("is_active_mobile") > 0);
                this.setMobile_coupon(object.getInt("mobile_coupon") > 0);
                // Surrounding whitespace is trimmed from this code only; the other strings are
                // stored as received.
                this.setTicketech_location_code(object.getString("ticketech_location_code").trim());
                this.setIs_ticketech(object.getInt("is_ticketech") > 0);
                this.setIs_vetted(object.getInt("is_vetted") > 0);
                this.setCoupon_tracking(object.getString("coupon_tracking"));
                this.setSeo_url(object.getString("seo_url"));
                this.setIs_zingle_active(object.getInt("is_zingle_active") > 0);
                this.setZingle_sms_number(object.getString("zingle_sms_number"));
                this.setCnp_enabled(object.getInt("cnp_enabled") > 0);
                this.setMobile_coupon_disclaimer(object.getString("mobile_coupon_disclaimer"));
                this.setAlert_message(object.getString("alert_message"));
                this.setDate_changed_rate(object.getString("date_changed_rate"));
                this.setAddress_line1(object.getString("address_line1"));
                this.setAddress_line2(object.getString("address_line2"));
            }

        } catch (JSONException e) {
            // The exception is swallowed, so the constructor always returns an object and callers
            // cannot tell a partial parse from a complete one.
            e.printStackTrace();
        }
    }

    public String getDate_changed_rate() {
        return dateChangedRate;
    }

    public void setDate_changed_rate(String date_changed_rate) {
        this.dateChangedRate = date_changed_rate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLotAddress() {
        return lotAddress;
    }

    public void setLotAddress(String lotAddress) {
        this.lotAddress = lotAddress;
    }

    public CompanyId getParentCompanyId() {
        return parentCompanyId;
    }

    public void setParentCompanyId(CompanyId parentCompanyId) {
        this.parentCompanyId = parentCompanyId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(int hascoupon) {
        this.hasCoupon = hascoupon;
    }

    public boolean isMarkerClicked() {
        return markerClicked;
    }

    public void setMarkerClicked(boolean markerClicked) {
        this.markerClicked = markerClicked;
    }

    public String getCps_location_number() {
        return cpsLocationNumber;
    }

    public void setCps_location_number(String cps_location_number) {
        this.cpsLocationNumber = cps_location_number;
    }

    public String getGlobal_lot_identifier() {
        return globalLotIdentifier;
    }

    public void setGlobal_lot_identifier(String global_lot_identifier) {
        this.globalLotIdentifier = global_lot_identifier;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContact_email() {
        return contactEmail;
    }

    public void setContact_email(String contact_email) {
        this.contactEmail = contact_email;
    }

    public String getHours_of_operation() {
        return hoursOfOperation;
    }

    public void setHours_of_operation(String hours_of_operation) {
        this.hoursOfOperation = hours_of_operation;
    }

    public String getCards_accepted() {
        return cardsAccepted;
    }

    public void setCards_accepted(String cards_accepted) {
        this.cardsAccepted = cards_accepted;
    }

    public String getOversize() {
        return oversize;
    }

    public void setOversize(String oversize) {
        this.oversize = oversize;
    }

    public String getTrucks() {
        return trucks;
    }

    public void setTrucks(String trucks) {
        this.trucks = trucks;
    }

    public String getMotorcycles() {
        return motorcycles;
    }

    public void setMotorcycles(String motorcycles) {
        this.motorcycles = motorcycles;
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    public String getDaily() {
        return daily;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    /**
     * Returns a string resource id rather than text. "I" or "i" gives indoors, "O" or "o" gives
     * outdoors, and any other non-empty value such as "IO" gives indoors_outdoors. A null or empty
     * type gives 0, which callers must check for before resolving it as a resource.
     */
    public int getType() {
        if(type != null && !type.isEmpty()) {
            if(type.toUpperCase().equals("I")) {
                return R.string.indoors;
            } else if(type.toUpperCase().equals("O")) {
                return R.string.outdoors;
            } else {
                return R.string.indoors_outdoors;
            }
        } else {
            return 0;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isIs_active() {
        return isActive;
    }

    public void setIs_active(boolean is_active) {
        this.isActive = is_active;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public boolean isIs_active_mobile() {
        return isActiveMobile;
    }

    public void setIs_active_mobile(boolean is_active_mobile) {
        this.isActiveMobile = is_active_mobile;
    }

    public String getTicketech_location_code() {
        return ticketechLocationCode;
    }

    public void setTicketech_location_code(String ticketech_location_code) {
        this.ticketechLocationCode = ticketech_location_code;
    }

    public boolean isIs_ticketech() {
        return isTicketech;
    }

    public void setIs_ticketech(boolean is_ticketech) {
        this.isTicketech = is_ticketech;
    }

    public boolean isIs_vetted() {
        return isVetted;
    }

    public void setIs_vetted(boolean is_vetted) {
        this.isVetted = is_vetted;
    }

    public String getCoupon_tracking() {
        return couponTracking;
    }

    public void setCoupon_tracking(String coupon_tracking) {
        this.couponTracking = coupon_tracking;
    }

    public String getSeo_url() {
        return seoUrl;
    }

    public void setSeo_url(String seo_url) {
        this.seoUrl = seo_url;
    }

    public boolean isIs_zingle_active() {
        return isZingleActive;
    }

    public void setIs_zingle_active(boolean is_zingle_active) {
        this.isZingleActive = is_zingle_active;
    }

    public String getZingle_sms_number() {
        return zingleSmsNumber;
    }

    public void setZingle_sms_number(String zingle_sms_number) {
        this.zingleSmsNumber = zingle_sms_number;
    }

    public boolean isCnp_enabled() {
        return cnpEnabled;
    }

    public void setCnp_enabled(boolean cnp_enabled) {
        this.cnpEnabled = cnp_enabled;
    }

    public String getMobile_coupon_disclaimer() {
        return mobileCouponDisclaimer;
    }

    public void setMobile_coupon_disclaimer(String mobile_coupon_disclaimer) {
        this.mobileCouponDisclaimer = mobile_coupon_disclaimer;
    }

    public String getAlert_message() {
        return alertMessage;
    }

    public void setAlert_message(String alert_message) {
        this.alertMessage = alert_message;
    }

    public LinkedHashMap<String, String> getNonCouponRates() {
        return nonCouponRates;
    }

    public void setNonCouponRates(LinkedHashMap<String, String> nonCouponRates) {
        this.nonCouponRates = nonCouponRates;
    }

    public ParkingLotSite getParkingLotSite() {
        return parkingLotSite;
    }

    public void setParkingLotSite(ParkingLotSite parkingLotSite) {
        this.parkingLotSite = parkingLotSite;
    }

    public boolean isMobile_coupon() {
        return mobileCoupon;
    }

    public void setMobile_coupon(boolean mobile_coupon) {
        this.mobileCoupon = mobile_coupon;
    }

    public String getCityStyle() {
        return cityStyle;
    }

    public void setCityStyle(String cityStyle) {
        this.cityStyle = cityStyle;
    }

    public String getAddress_line1() {
        return addressLine1;
    }

    public void setAddress_line1(String address_line1) {
        this.addressLine1 = address_line1;
    }

    public String getAddress_line2() {
        return addressLine2;
    }

    public void setAddress_line2(String address_line2) {
        this.addressLine2 = address_line2;
    }

    /**
     * Builds the sharing sentence from addressLine1 and cityStyle, choosing the wording by
     * comparing type against the four constants. With addressLine1 "12 Main St", cityStyle
     * "Boston" and COUPON, it returns "12 Main St Discount parking in Boston" followed by the
     * fixed suffix. COUPON and TWITTER_COUPON give the same text. An unknown type gets the COMMON
     * wording without the hyphen after the address. A null type throws NullPointerException
     * because equals is called on it, and a null address or city is printed as "null".
     */
    public String getShareText(String type) {
        if (type.equals(COMMON)) {
            return addressLine1 + " - Convenient parking in " + cityStyle + " - Demo Garage";
        } else if (type.equals(COUPON)) {
            return addressLine1 + " Discount parking in " + cityStyle + " - Demo Garage";
        } else if (type.equals(TWITTER_COMMON)) {
            return addressLine1 + " Parking in " + cityStyle + " - Demo Garage";
        } else if (type.equals(TWITTER_COUPON)) {
            return addressLine1 + " Discount parking in " + cityStyle + " - Demo Garage";
        } else {
            return addressLine1 + " Convenient parking in " + cityStyle + " - Demo Garage";
        }
    }

    public boolean isHas_mobile_scanner() {
        return hasMobileScanner;
    }

    public void setHas_mobile_scanner(boolean has_mobile_scanner) {
        this.hasMobileScanner = has_mobile_scanner;
    }

    public long getCapeId() {
        return capeId;
    }

    public void setCapeId(long capeId) {
        this.capeId = capeId;
    }

    public List<StandardRate> getStandardRates() {
        return standardRates;
    }

    public void setStandardRates(List<StandardRate> standardRates) {
        this.standardRates = standardRates;
    }

    public DateTimeZone getDateTimeZone() {
        return dateTimeZone;
    }

    public void setDateTimeZone(DateTimeZone dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
    }

    public DailyRate getQuickRate() {
        return quickRate;
    }

    public void setQuickRate(DailyRate quickRate) {
        this.quickRate = quickRate;
    }
}
