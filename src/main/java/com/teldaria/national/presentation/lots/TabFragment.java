/*
 * Base fragment for lot tabs: while attached it holds its parent fragment as the listener for
 * loading changes, and it drops that reference on detach.
 */
package com.teldaria.national.presentation.lots;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class TabFragment extends Fragment {

    @Nullable
    protected TabFragmentListener listener;

    public TabFragment() {
        super();
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A parent fragment that does not implement TabFragmentListener throws ClassCastException;
        // with no parent fragment the listener is null.
        this.listener = (TabFragmentListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
