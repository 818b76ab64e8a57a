/*
 * Tests the favourites list in the drawer activity against the test backend, whose favourites are
 * set and read directly through call. Rows are loaded from the backend when the list opens and on
 * pull-to-refresh. Removal asks for confirmation and drops the row only once the server agrees.
 * With from_search set to true, a tap on a row finishes the activity and returns the place. The
 * tests also cover the empty state, offline retry and which row is removed when a second removal
 * starts while another is in flight.
 */
package ir.telteno.passenger.favorites.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerListTestBase;
import ir.telteno.passenger.R;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FavoritesTest extends DrawerListTestBase {

    static DrawerActivity openList(boolean fromSearch) {
        // The from_search extra selects the mode; with true, a row tap finishes the activity with
        // the place as its result.
        return open("favorite_list", new Intent().putExtra("from_search", fromSearch));
    }

    static RecyclerView list(DrawerActivity a) {
        return a.findViewById(R.id.favorite_list_recycler);
    }

    static String favorites() throws Exception {
        // The server's list sits under result.result and is returned as JSON text, so tests can
        // search it for a name or compare it with an empty array.
        return call("getFavorites").getAsJsonObject("result").get("result").toString();
    }

    /** What the spinner's settle animation does at its end (Robolectric draws no frames to run it). */
    static void refreshed(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private, so it is read by reflection; if the field name differs,
        // getDeclaredField throws NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void listsRemovesAfterConfirmAndRefreshes() throws Exception {
        signInAs("09128130001");
        // Favourites are added on the server before the list opens, so the first load shows both.
        call("addFavorite", "place_id", "pl2", "lat", "35.7009", "lan", "51.391");
        call("addFavorite", "place_id", "pl5", "lat", "35.7575", "lan", "51.41");
        DrawerActivity a = openList(false);
        waitFor(() -> list(a).getChildCount() == 2);
        assertEquals("آدرس های منتخب", ((android.widget.TextView) a.findViewById(R.id.ab_title)).getText().toString());
        // Only the presence of both names is checked, not their order.
        assertTrue(texts(list(a)).containsAll(java.util.Arrays.asList("Enghelab Square", "Vanak Square")));

        list(a).getChildAt(0).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("[حذف آدرس منتخب, آیا مطمئن هستید؟]", texts(confirm.findViewById(R.id.qtd_title).getRootView()).subList(0, 2).toString());
        // Cancel closes the dialog and leaves the server's list untouched.
        confirm.findViewById(R.id.qtd_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(favorites().contains("Enghelab Square"));

        list(a).getChildAt(0).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtd_ok).performClick();
        waitFor(() -> list(a).getChildCount() == 1);
        assertEquals("[Vanak Square, حذف]", texts(list(a)).toString());
        assertFalse(favorites().contains("Enghelab Square"));

        // This place is added behind the list's back, so it appears only after the pull triggers a
        // reload.
        call("addFavorite", "place_id", "pl6", "lat", "35.8044", "lan", "51.4337");
        SwipeRefreshLayout swipe = a.findViewById(R.id.tl_swipe_top);
        // The drag turns the spinner on, but the reload runs only once refreshed calls the
        // listener.
        pull(swipe, 600);
        assertTrue(swipe.isRefreshing());
        refreshed(swipe);
        waitFor(() -> list(a).getChildCount() == 2);
        assertTrue(texts(list(a)).contains("Tajrish Square"));
        assertFalse(swipe.isRefreshing());

        // Once the server is emptied, a refresh must switch to the empty layout and stop the
        // spinner.
        call("removeFavorite", "place_id", "pl5");
        call("removeFavorite", "place_id", "pl6");
        pull(swipe, 600);
        refreshed(swipe);
        waitFor(() -> a.findViewById(R.id.favorite_list_empty_lay).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aRowPickedWhileAnotherIsBeingRemovedIsTheOneRemoved() throws Exception {
        signInAs("09128130005");
        call("addFavorite", "place_id", "pl2", "lat", "35.7009", "lan", "51.391");
        call("addFavorite", "place_id", "pl5", "lat", "35.7575", "lan", "51.41");
        DrawerActivity a = openList(false);
        waitFor(() -> list(a).getChildCount() == 2);
        list(a).getChildAt(0).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtd_ok).performClick();
        // The first removal is confirmed and, while it is still in flight, a second row's dialog
        // opens. Once the list has shrunk to one row, confirming the second dialog must remove the
        // remaining place, not whatever now sits at the old position.
        list(a).getChildAt(1).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        waitFor(() -> list(a).getChildCount() == 1);
        second.findViewById(R.id.qtd_ok).performClick();
        waitFor(() -> list(a).getChildCount() == 0);
        // Both places gone from the server shows the second confirmation hit the intended place.
        assertEquals("[]", favorites());
    }

    @Test
    public void fromSearchATapReturnsThePlace() throws Exception {
        signInAs("09128130002");
        call("addFavorite", "place_id", "pl7", "lat", "35.7448", "lan", "51.3753");
        DrawerActivity a = openList(true);
        waitFor(() -> list(a).getChildCount() == 1);
        // From search, a tap finishes the activity at once with result code 4 and the place's
        // address, coordinates and id.
        list(a).getChildAt(0).performClick();
        ShadowActivity shadow = Shadows.shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(4, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        assertEquals("Milad Tower", picked.getStringExtra("address"));
        assertEquals(35.7448, picked.getDoubleExtra("place_lat", 0), 1e-9);
        assertEquals(51.3753, picked.getDoubleExtra("place_lan", 0), 1e-9);
        assertEquals("pl7", picked.getStringExtra("place_id"));
    }

    @Test
    public void emptyListAndOfflineRetry() throws Exception {
        signInAs("09128130003");
        offline(true);
        DrawerActivity a = openList(false);
        View network = retryOffline(a);
        assertEquals(View.GONE, network.getVisibility());
        // After the retry, a user with no favourites gets the empty layout and a toast instead of
        // rows.
        waitFor(() -> a.findViewById(R.id.favorite_list_empty_lay).getVisibility() == View.VISIBLE);
        assertEquals("علاقه مندی وجود ندارد", toast());
        assertEquals(0, list(a).getChildCount());
    }

    @Test
    public void removalRefusedOrOfflineKeepsTheRow() throws Exception {
        signInAs("09128130004");
        call("addFavorite", "place_id", "pl3", "lat", "35.6997", "lan", "51.338");
        DrawerActivity a = openList(false);
        waitFor(() -> list(a).getChildCount() == 1);
        // The place is removed on the server behind the list, so the confirmed removal is refused;
        // the row stays and an error toast shows.
        call("removeFavorite", "place_id", "pl3");
        list(a).getChildAt(0).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qtd_ok).performClick();
        waitFor(() -> "خطایی رخ داده است".equals(toast()));
        assertEquals(1, list(a).getChildCount());

        // Offline, confirming closes the dialog and reports no connection while the row stays;
        // going back online right after the click does not change that outcome.
        offline(true);
        list(a).getChildAt(0).findViewById(R.id.favorite_list_row_remove_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.qtd_ok).performClick();
        offline(false);
        assertFalse(confirm.isShowing());
        assertEquals("اتصال به اینترنت برقرار نیست", toast());
        assertEquals(1, list(a).getChildCount());
    }
}
