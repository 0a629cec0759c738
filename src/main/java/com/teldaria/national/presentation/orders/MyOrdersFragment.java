/*
 * Lists the user's past orders page by page. Purchase tokens kept in Preferences are sliced into
 * pages, each token is fetched from the API and parsed into an Order, and the results are appended
 * to the adapter on the main thread. EndLessRecyclerView calls loadMore for each further page, and
 * the offset field carries the position between those calls. Every page load is kept in a
 * CompositeSubscription that onDestroy cancels, and tapping an order opens its voucher page in the
 * web view screen.
 */
package com.teldaria.national.presentation.orders;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaria.national.R;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Preferences;
import com.teldaria.national.presentation.common.EndLessRecyclerView;
import com.teldaria.national.presentation.lots.LotPurchaseWebViewActivity;

import org.json.JSONObject;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.teldaria.national.adapter.OrdersAdapter;

public class MyOrdersFragment extends Fragment implements EndLessRecyclerView.Loader, OrdersAdapter.OnOrderClickListener {

    /**
     * Host of the voucher pages: a setting, the given address unless pointed elsewhere.
     */
    public static String VOUCHER_BASE_URL = "https://api.parkingservice.example/";

    private EndLessRecyclerView recyclerView;
    private OrdersAdapter ordersAdapter;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Count of tokens already requested; it grows by the page size on each load, not by the number
     * of orders that actually arrive.
     */
    private int offset;

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_orders, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.recyclerView = (EndLessRecyclerView) view.findViewById(R.id.order_recycler_view);
        this.recyclerView.setLoader(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.ordersAdapter = new OrdersAdapter(getActivity(), this);
        this.recyclerView.setAdapter(this.ordersAdapter);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider_vertical_1dp));
        this.recyclerView.addItemDecoration(itemDecoration);
        
        loadOrders();
    }

    // Loads the next page of stored purchase tokens, fetching up to 5 orders at a time.
    private void loadOrders() {
        final int start = offset;
        final int pageSize = 10;
        // Advanced before the asynchronous work starts, so a loadMore that arrives while this page
        // is still loading asks for the next page instead of the same one. Example: the first call
        // uses start 0 and tokens 0 to 9, leaving offset at 10; the next call skips 10.
        offset += pageSize;

        // Past the end of the token list, skip leaves nothing, so the page completes empty while
        // offset still grows.
        final Subscription subscription =
        Observable.from(Preferences.getPurchaseTokens())
                .subscribeOn(Schedulers.io())
                .skip(start)
                .take(pageSize)
                .flatMap(new Func1<String, Observable<Order>>() {
                    @Override
                    public Observable<Order> call(final String purchaseToken) {
                        // An order that fails is skipped, so it does not end the page.
                        return fetchOrder(purchaseToken).onErrorResumeNext(Observable.<Order>empty());
                    }
                }, 5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable throwable) {

                    }

                    @Override
                    public void onNext(final Order order) {
                        MyOrdersFragment.this.ordersAdapter.addOrder(order);
                    }
                });
        // Kept so onDestroy can cancel any page that is still loading.
        this.subscriptions.add(subscription);
    }

    private Observable<Order> fetchOrder(final String purchaseToken) {
        // Wraps the callback-based API call in an Observable that emits a single Order and then
        // completes, or fails; BUFFER holds the value if the subscriber is not ready yet.
        return Observable.fromEmitter(new Action1<AsyncEmitter<Order>>() {
            @Override
            public void call(final AsyncEmitter<Order> emitter) {
                ApiConnection.getOrderDetails(purchaseToken, new HttpApiAdapter(false) {
                    @Override
                    public void onSuccess(final int statusCode, final Object response) {
                        try {
                            // A response that is not a JSONObject, a missing key, or a date that
                            // does not parse all land in the catch and become onError, which the
                            // caller turns into a skipped order.
                            final Order order = new Order((JSONObject) response);
                            emitter.onNext(order);
                            // Completing right after the one order lets flatMap finish this inner
                            // stream and start fetching the next token.
                            emitter.onCompleted();
                        } catch (final Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        emitter.onError(t);
                    }
                });
            }
        }, AsyncEmitter.BackpressureMode.BUFFER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes every pending page load, so results arriving later are not added
        // to an adapter whose fragment is gone.
        this.subscriptions.clear();
    }

    @Override
    public void loadMore() {
        loadOrders();
    }

    @Override
    public void onOrderClicked(final Order order) {

        // Builds the base address followed by order/voucher/ and the hash; appendPath encodes the
        // hash as one path segment. Example: hash h1 gives the base followed by order/voucher/h1.
        final Uri uri = Uri.parse(VOUCHER_BASE_URL)
                .buildUpon()
                .appendPath("order")
                .appendPath("voucher")
                .appendPath(order.getHash()).build();

        LotPurchaseWebViewActivity.start(getActivity(), uri.toString());
    }
}
