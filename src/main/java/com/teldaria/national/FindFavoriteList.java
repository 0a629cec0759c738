/*
 * Lists the user's saved parking lots, read newest first from the favorites content provider in
 * pages of 50, and adds distances to them from a remote call. onResume rebuilds the list and
 * adapter and loads the first page. The scroll listener loads the next page once the last row is
 * visible and canLoadMore is set. Each non-empty page calls fetchDistances with that page's ids.
 * Its response replaces the static lotDistances map, and applyDistances copies those values onto
 * the loaded lots.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.teldaria.national.adapter.ParkingLotAdapter;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.provider.DbProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFavoriteList extends ListFragment implements Command {

    private boolean canLoadMore = false ;                       // If the last page is loaded, this listener become in charge of load more results
    /**
     * loadedCount is also the row offset written into the query's limit clause, so the next page
     * starts right after the rows already read.
     */
    private int loadedCount = 0 ;                               // Counter to grow the list of paginated parking lots
    private final int pageSize = 50 ;                           // Maximum amount of results per page
    private int pageIndex = 0 ;                                 // Index of the last requested page
    private final String tag = FindFavoriteList.class.getSimpleName();
    private FragmentActivity activity;
    private View rootView;
    /**
     * Static, so it is shared by every instance of this fragment and outlives a recreated view;
     * loadFavorites reads it to give new rows distances before the fetch for their page returns.
     */
    private static HashMap<Long, Double> lotDistances = new HashMap<>();
    private ParkingLotAdapter adapter;
    private ArrayList<ParkingLot> lots;
    /**
     * Supplies the "lat", "lng" and "UserId" strings sent with the distance request; it is set in
     * onCreateView, so fetchDistances depends on that callback having run.
     */
    SharedPreferences preferences;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_find_parking_list, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound here rather than in onCreateView because getListView needs the
        // fragment's view to exist already.
        bindListeners() ;
    }

    private void bindListeners() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to this list, so the clicked position indexes lots
                // directly.
                ParkingLot parkingLot = lots.get(position);
                Intent intent = new Intent(activity, LotDetailActivity.class);
                intent.putExtra("TITLE", parkingLot.getLocationName());
                intent.putExtra("ID", String.valueOf(parkingLot.getId()));
                intent.putExtra("LAT", String.valueOf(parkingLot.getLat()));
                intent.putExtra("LNG", String.valueOf(parkingLot.getLng()));
                intent.putExtra("ADDRESS_1", String.valueOf(parkingLot.getAddress_line1()));
                intent.putExtra("ADDRESS_2", String.valueOf(parkingLot.getAddress_line2()));
                activity.startActivity(intent);
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Fires when the last row is visible: firstVisibleItem 40 plus visibleItemCount 10
                // equals totalItemCount 50. canLoadMore is cleared before the query so further
                // scroll callbacks cannot start a second load; loadFavorites sets it again only
                // after a non-empty page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && canLoadMore) {
                    pageIndex++;
                    canLoadMore = false;
                    loadFavorites();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The empty view is attached here, after onActivityCreated, once the list view exists.
        getListView().setEmptyView(rootView.findViewById(R.id.empty));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts over from offset 0 with a fresh list and adapter, so favorites
        // changed elsewhere show on return.
        loadedCount = 0;
        lots = new ArrayList<>();
        adapter = new ParkingLotAdapter(activity, R.layout.list_view_item_parkinglot, lots, null);
        setListAdapter(adapter);
        loadFavorites();
    }

    /**
     * Goes through the loaded positions, looks up each adapter item's id in the map, and casts the
     * value to Double. A lot with no entry keeps whatever distance it already had.
     */
    private void applyDistances(HashMap distances) {
        for (int x = 0; x < lots.size(); x++) {
            ParkingLot lot = adapter.getItem(x);
            if (distances.containsKey(lot.getId())) {
                lot.setDistance((Double) distances.get(lot.getId()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadFavorites() {
        // The limit clause rides on the sort order string. With loadedCount 50 it reads "_id desc
        // limit 50,50", which asks for the 51st to 100th newest favorites.
        Cursor lotCursor = activity.getContentResolver().query(
                DbProvider.FAVORITES_URI,
                null, null, null,
                "_id desc limit " + loadedCount + "," + pageSize);
        // An empty cursor only closes it, leaving canLoadMore false so scrolling asks for no more
        // pages.
        if (lotCursor.moveToNext()) {
            List<String> ids = new ArrayList<>();
            do {
                loadedCount++;
                ParkingLot lot = new ParkingLot();
                String id = lotCursor.getString(lotCursor.getColumnIndexOrThrow("location_id"));
                String name = lotCursor.getString(lotCursor.getColumnIndexOrThrow("location_name"));
                String address = lotCursor.getString(lotCursor.getColumnIndexOrThrow("location_address"));
                double lat = lotCursor.getDouble(lotCursor.getColumnIndexOrThrow("location_lat"));
                double lng = lotCursor.getDouble(lotCursor.getColumnIndexOrThrow("location_lng"));
                int coupon = lotCursor.getInt(lotCursor.getColumnIndexOrThrow("location_coupon"));
                int parent_company_id = lotCursor.getInt(lotCursor.getColumnIndexOrThrow("location_parent_company_id"));
                // The id column is read as text; Long.valueOf throws NumberFormatException if it
                // is not numeric.
                lot.setId(Long.valueOf(id));
                lot.setLocationName(name);
                lot.setLotAddress(address);
                lot.setHasCoupon(coupon);
                lot.setParentCompanyId(CompanyId.getEnum(parent_company_id));
                lot.setLat(lat);
                lot.setLng(lng);
                // Reuses the distances from the most recent response for ids it contains.
                if (lotDistances.size() > 0) {
                    if (lotDistances.containsKey(lot.getId())) {
                        lot.setDistance(lotDistances.get(lot.getId()));
                    }
                }
                lots.add(lot);
                adapter.add(lot);
                ids.add(id);
            } while (lotCursor.moveToNext());
            adapter.notifyDataSetChanged();
            // Ids are sent joined by dashes, for example "12-7-3" for three rows.
            String lotIds = Utils.join(ids, "-");
            fetchDistances(lotIds);
            lotCursor.close();
            // Set after any non-empty page, even a short one; the next attempt then returns no
            // rows and leaves it false.
            canLoadMore = true;
        } else {
            lotCursor.close();
        }
    }

    private void fetchDistances(final String ids) {
        // Missing preferences default to "0", which parses to 0.0 for the coordinates; a stored
        // value that is not numeric makes Double.valueOf throw.
        ApiConnection.getFavoriteResult(Double.valueOf(preferences.getString("lat","0")), Double.valueOf(preferences.getString("lng","0")), ids, preferences.getString("UserId","0"), new HttpApiAdapter() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                if (response != null) {
                    JSONArray jsonResponse = (JSONArray) response;
                    try {
                        // Lots are read from the second element of the response array; only that
                        // element is used.
                        JSONArray lotsArray = jsonResponse.getJSONArray(1);
                        // A new map replaces the old one, so only ids from this response stay
                        // cached. A lot without "distance" is stored as 0.0.
                        lotDistances = new HashMap<>();
                        for (int i = 0; i < lotsArray.length(); i++) {
                            JSONObject jsonParkingLot = lotsArray.getJSONObject(i).getJSONObject("ParkingLot");
                            Long id = jsonParkingLot.has("parkingLotId") ? jsonParkingLot.getLong("parkingLotId") : jsonParkingLot.getLong("id");
                            Double distance = jsonParkingLot.has("distance") ? jsonParkingLot.getDouble("distance") : 0.0;
                            lotDistances.put(id, distance);
                        }
                        applyDistances(lotDistances);
                    } catch (JSONException e) {
                        // Entries put before the failing element remain in lotDistances but are
                        // not applied here; loadFavorites picks them up for later pages.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                // The failure dialog receives this fragment as a Command together with the ids
                // string.
                Utils.dialogNetworkFailed(activity, FindFavoriteList.this, ids);
                error.printStackTrace();
            }
        });
    }

    @Override
    public void execute(String... params) {
        // Reruns the distance request with params[0] as the dash-joined id string.
        fetchDistances(params[0]);
    }
}
