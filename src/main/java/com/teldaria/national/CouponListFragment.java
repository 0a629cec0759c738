/*
 * Lists all stored coupons newest first (descending _id), using a CursorLoader that feeds a
 * CouponAdapter, and opens CouponDetailActivity for a tapped row. Before the view is inflated it
 * calls Utils.removeOldCoupons with "30", so any rows that call deletes are gone before the
 * loader's first query. The adapter starts with no cursor. The loader started in onActivityCreated
 * supplies one through onLoadFinished and takes it back in onLoaderReset. A tap reads _id,
 * location_lat and location_lng from the adapter's cursor and passes them as extras under the same
 * keys that CouponDetailFragment.newInstance uses for its arguments.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaria.national.adapter.CouponAdapter;
import com.teldaria.national.common.Utils;
import com.teldaria.national.provider.DbProvider;

public class CouponListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String tag = CouponListFragment.class.getSimpleName();
    private View rootView;
    private FragmentActivity activity;
    private ListView listView;
    private CouponAdapter adapter;

    public CouponListFragment() {
        // Required empty public constructor
    }

    public static CouponListFragment newInstance() {
        return new CouponListFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.removeOldCoupons(this.activity, "30");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        // Null cursor and flags 0, so the list stays empty until onLoadFinished swaps in the
        // loaded cursor.
        adapter = new CouponAdapter(this.activity, null, 0);
        listView = (ListView) rootView.findViewById(R.id.coupon_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cursor = adapter.getCursor();
                // Moves the adapter's own cursor to the tapped row. If moveToPosition returns
                // false, no activity starts.
                if (cursor != null && cursor.moveToPosition(position)) {
                    String couponId = cursor.getString(cursor.getColumnIndex("_id"));
                    String lat = cursor.getString(cursor.getColumnIndex("location_lat"));
                    String lng = cursor.getString(cursor.getColumnIndex("location_lng"));
                    Intent intent = new Intent(activity, CouponDetailActivity.class);
                    intent.putExtra("_id", couponId);
                    intent.putExtra("location_lat", lat);
                    intent.putExtra("location_lng", lng);
                    activity.startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, after onCreateView has built rootView, so the placeholder shows whenever
        // the cursor has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id
        // across configuration changes instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(tag, "create loader");
        return new CursorLoader(getActivity(), DbProvider.COUPON_URI, null, null, null,"_id desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(tag, "Loader finished");
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from holding a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

}
