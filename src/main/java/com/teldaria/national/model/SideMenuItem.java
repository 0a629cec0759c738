/*
 * Lists the side menu entries, each pairing a string resource id for its title with a drawable
 * resource id for its icon. values() returns the entries in the order declared here, so moving a
 * constant changes that order. Both ids are fixed when the constant is created and can only be
 * read, never changed.
 */
package com.teldaria.national.model;

import com.teldaria.national.R;

public enum SideMenuItem {
    DASHBOARD(R.string.menu_item_dashboard, R.drawable.dashboard_dashboard),
    FIND_PARKING(R.string.menu_item_find_parking, R.drawable.icons_search_aa),
    PARKING_COUPONS(R.string.menu_item_parking_coupons, R.drawable.icons_coupon_a),
    WHERE_I_PARKED(R.string.menu_item_where_i_parked, R.drawable.icons_compas_a),
    SAVED_LOCATIONS(R.string.menu_item_saved_locations, R.drawable.icons_myfavorites),
    NEARBY_OFFERS(R.string.menu_item_nearby_offers, R.drawable.icon_tag_black),
    SIGN_IN(R.string.menu_item_sign_in, R.drawable.icons_signin_a),
    REGISTER(R.string.menu_item_register, R.drawable.icons_register_a),
    SETTINGS(R.string.menu_item_settings, R.drawable.icons_settings),
    SUPPORT(R.string.menu_item_support, R.drawable.icons_help_a),
    LOG_OUT(R.string.menu_item_log_out, R.drawable.icons_logout),
    MY_MONTHLY_ACCOUNT(R.string.menu_item_my_monthly_account, R.drawable.key_monthly_parking),
    MY_ORDERS(R.string.menu_item_my_orders, R.drawable.icon_purchases);

    private final int titleResId;
    private final int iconResId;

    SideMenuItem(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
