/*
 * Robolectric tests that call melnoLiaManager's static methods against the offers test server and
 * put every listener reply into one queue. setUp routes all three listeners into answer, and await
 * idles until a reply is queued, then takes the oldest, so replies are consumed in the order they
 * arrive. row asks for the filtered list again to read one target's current counts, which lets the
 * like test compare values the server reports before and after.
 */
package com.obreVex.us;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.melnolia.utils.UserInfo;
import com.teldaria.national.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK manager against the offers backend replacement, signed in as the 1019 and 1001 replies would leave it. */
@RunWith(RobolectricTestRunner.class)
public class OffersSdkManagerTest {
    /**
     * A FIFO filled by answer on the main thread and drained by await; a reply left unconsumed
     * would shift every later await by one.
     */
    private final List<Object> answers = new ArrayList<>();
    private melnoLiaManager manager;

    @Before
    public void setUp() throws Exception {
        TestServers.offers();
        UserInfo.CLIENT_ID = "7";
        // nanoTime makes the id differ on each setUp, so no two tests act as the same user.
        UserInfo.AppUserId = "user-" + System.nanoTime();
        UserInfo.Latitude = "39.2904";
        UserInfo.Longitude = "-76.6122";
        manager = new melnoLiaManager(Robolectric.buildActivity(Activity.class).get());
        // The listeners are set through static methods, so each setUp replaces those of the
        // previous test and replies land in this instance's queue.
        melnoLiaManager.setLocationByFilterListener(list -> answer(list));
        melnoLiaManager.setOnLikeListener(res -> answer(res));
        melnoLiaManager.setOnRedeemptionListener(res -> answer(res));
    }

    /** Listeners touch views, so every answer must come on the main thread. */
    private void answer(Object o) {
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
        answers.add(o);
    }

    @SuppressWarnings("unchecked")
    private <T> T await() throws InterruptedException {
        // The cast is unchecked: a reply of the wrong type fails only where the caller uses it.
        idleUntil(() -> !answers.isEmpty());
        return (T) answers.remove(0);
    }

    private LocationByFilterData row(String tId) throws InterruptedException {
        melnoLiaManager.getLocationByFilter("ALL");
        // The explicit type witness is needed because T cannot be inferred from a for-each target.
        for (LocationByFilterData d : this.<ArrayList<LocationByFilterData>>await())
            if (d.getT_Id().equals(tId)) return d;
        throw new AssertionError("no row " + tId);
    }

    @Test
    public void locationsArriveSortedByDistance() throws Exception {
        melnoLiaManager.getLocationByFilter("ALL");
        ArrayList<LocationByFilterData> list = await();
        List<String> order = new ArrayList<>();
        for (LocationByFilterData d : list) order.add(d.getT_Id() + d.getTargetType());
        // Each entry is t_Id followed by targetType, e.g. 203 and PR give 203PR; the order
        // expected is by distance, not by id.
        assertEquals("[203PR, 201GEO, 202GEO, 204AR]", order.toString());
        assertEquals("0.34", list.get(1).getGeofenceDistance());
        assertTrue(Double.parseDouble(list.get(2).getDistance()) < Double.parseDouble(list.get(3).getDistance()));
        // The manager hands its listener the very list it keeps, not a copy.
        assertSame(list, manager.getArrayListObject());
    }

    @Test
    public void likeAndDislikeChangeTheCountsTheServerReports() throws Exception {
        int likes = row("202").getTotalTargetLiked();
        melnoLiaManager.addLike("1", "202");
        // The like reply itself is dropped; the counts are read from a freshly fetched row. "1"
        // likes and "0" dislikes, as the assertions below show.
        await();
        LocationByFilterData liked = row("202");
        assertEquals(likes + 1, liked.getTotalTargetLiked());
        assertEquals(1, liked.getTargetLikedByMe());
        melnoLiaManager.addLike("0", "202");
        await();
        LocationByFilterData disliked = row("202");
        // A dislike after a like takes the like back, so the total returns to its starting value.
        assertEquals(likes, disliked.getTotalTargetLiked());
        assertEquals(1, disliked.getTargetDislikedByMe());
    }

    @Test
    public void redemptionNeedsTheOffersCode() throws Exception {
        // The result comes through the redemption listener as the string FAIL or SUCCESS,
        // depending on whether the code matches the target's coupon.
        melnoLiaManager.checkRedeemption("203", "CUP-WRONG");
        assertEquals("FAIL", await());
        melnoLiaManager.checkRedeemption("203", "CUP203");
        assertEquals("SUCCESS", await());
    }
}
