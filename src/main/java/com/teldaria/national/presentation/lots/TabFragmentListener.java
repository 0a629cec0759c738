/*
 * Callback through which a tab fragment reports that loading started or stopped.
 */
package com.teldaria.national.presentation.lots;

public interface TabFragmentListener {

    public void onLoadingChange(boolean loading);

}
