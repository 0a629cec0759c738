/*
 * One-method callback interface taking the Fragment to navigate to.
 */
package com.teldaria.national;

import android.support.v4.app.Fragment;

public interface  FragmentTransitionListener {
    void onNavigateToNewFragment(Fragment f);
}
