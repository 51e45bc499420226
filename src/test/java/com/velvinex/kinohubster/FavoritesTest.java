/*
 * Drives the main screen against the stub backend to check the favorites row and the result cell:
 * the row pages 20 at a time, a failed page is asked for again, bookmarks change on the server,
 * refused changes are reported and cells open the movie page. Static helpers from MainScreenTest
 * seed favorites, run searches and fetch bound cells.
 */
package com.velvinex.kinohubster;

import static com.velvinex.kinohubster.MainScreenTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import app.backend.BackendRegistry;
import com.velvinex.kinohubster.models.Movie;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The favorites row (paging, errors) and the result cell's bookmark and movie page. */
public class FavoritesTest extends AppTestBase {
    String id;

    /**
     * A latest version code of 1 matches the one the app sends, so no update screen interrupts
     * these tests.
     */
    @Before public void setUp() throws Exception {
        stub.latestVersionCode = 1;
        id = BackendRegistry.getInstance(app).getDeviceId();
    }

    /**
     * Marks 25 catalog movies under the stub's lock, giving a full first page of 20 and a second
     * page of 5.
     */
    void manyFavorites() {
        synchronized (stub) { stub.catalog.keySet().stream().limit(25).forEach(m -> fav(stub, id, m)); }
    }

    /**
     * The condition never holds, so waitFor only runs the looper for 300 ms, giving the scroll
     * listener time to ask for the next page.
     */
    void rowToEnd(MainActivity a) throws InterruptedException {
        a.featuredList.scrollToPosition(a.featuredAdapter.getItemCount() - 1);
        waitFor(() -> false, 300);
    }

    @Test public void rowScrolledToItsEndAppendsNextPageUntilNone() throws Exception {
        manyFavorites();
        MainActivity a = startMain();
        assertEquals(20, a.featuredAdapter.getItemCount());
        rowToEnd(a);
        assertTrue(waitFor(() -> a.featuredAdapter.getItemCount() == 25, 5000));
        assertEquals(1, stub.count("&page=2&limit=20"));
        rowToEnd(a);
        assertEquals(2, stub.count("/favorites?"));
    }

    @Test public void failedRowPageIsRequestedAgain() throws Exception {
        manyFavorites();
        MainActivity a = startMain();
        // A base_url with a missing path makes the page-two request fail; favoritesPage must stay
        // 1 so a later scroll to the end asks for page two again.
        baseUrl(app, stub.url() + "/gone");
        rowToEnd(a);
        assertTrue(waitFor(() -> stub.count("/gone/") > 0 && !a.isFavoritesLoading, 5000));
        assertEquals(1, a.favoritesPage);
        baseUrl(app, stub.url());
        a.featuredList.scrollToPosition(0);
        waitFor(() -> false, 100);
        rowToEnd(a);
        assertTrue(waitFor(() -> a.featuredAdapter.getItemCount() == 25, 5000));
        assertEquals(1, stub.count("GET /api/kinohubapp/favorites?device_id=" + id + "&page=2"));
    }

    /**
     * Waits for both the expected toast and the end of the row reload, then idles another 100 ms
     * so the cell rebinds with its new icon.
     */
    void toggle(MainActivity a, int pos, String toast) throws InterruptedException {
        ShadowToast.reset();
        cell(a, pos).favoriteButton.performClick();
        assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !a.isFavoritesLoading, 5000));
        waitFor(() -> false, 100);
    }

    @Test public void bookmarkAddsAndRemovesOnServerAndReloadsRow() throws Exception {
        MainActivity a = startMain();
        search(stub, a, "ветер");
        toggle(a, 0, "Добавлено в избранное");
        assertEquals(Set.of(101), stub.favoritesOf(id));
        assertEquals(List.of(101), ids(a.featuredAdapter.movies));
        assertEquals(View.VISIBLE, a.featuredList.getVisibility());
        assertEquals(R.drawable.ic_bookmark_24dp, icon(cell(a, 0).favoriteButton));
        toggle(a, 0, "Удалено из избранного");
        assertEquals(Set.of(), stub.favoritesOf(id));
        assertEquals(View.GONE, a.featuredList.getVisibility());
        assertEquals(R.drawable.ic_bookmark_border_24dp, icon(cell(a, 0).favoriteButton));
    }

    /**
     * The app thinks 132 is a favorite and 101 is not while the server holds the reverse, so both
     * toggles are refused with the server's error text, the icons stay as they were and the row is
     * not fetched again.
     */
    @Test public void refusedBookmarkChangeToastsAndKeepsState() throws Exception {
        fav(stub, id, 132);
        MainActivity a = startMain();
        search(stub, a, "ветер");
        fav(stub, id, 101); // on the server, unknown to the app
        synchronized (stub) { stub.favorites.get(id).remove(132); } // the other way round
        toggle(a, 0, "Ошибка: Уже в избранном");
        toggle(a, 1, "Ошибка: Фильма 132 нет в избранном");
        assertEquals(R.drawable.ic_bookmark_border_24dp, icon(cell(a, 0).favoriteButton));
        assertEquals(R.drawable.ic_bookmark_24dp, icon(cell(a, 1).favoriteButton));
        assertEquals(1, stub.count("/favorites?"));
    }

    @Test public void resultCellAndRowItemOpenTheMoviePage() throws Exception {
        fav(stub, id, 104);
        MainActivity a = startMain();
        search(stub, a, "ветер");
        // The third search result is movie 136, and the intent must carry both the Movie object
        // and its id.
        cell(a, 2).itemView.performClick();
        Intent i = started(app, WebViewActivity.class.getName());
        assertEquals(136, ((Movie) i.getSerializableExtra("movie")).getId());
        assertEquals(136, i.getIntExtra("movie_id", 0));
        a.clearButton.performClick();
        assertTrue(waitFor(() -> a.featuredAdapter.getItemCount() == 1, 5000));
        holder(a.featuredList, 0).itemView.performClick();
        i = started(app, WebViewActivity.class.getName());
        assertEquals(104, ((Movie) i.getSerializableExtra("movie")).getId());
        assertEquals(104, i.getIntExtra("movie_id", 0));
    }
}
