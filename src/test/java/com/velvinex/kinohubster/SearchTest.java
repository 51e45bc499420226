/*
 * Checks the main screen's search against the stub backend. Each test starts MainActivity after
 * seeding one favourite, then uses MainScreenTest's helpers to run queries, read grid cells, read
 * dialogs and redirect the base URL. The tests cover a filled grid with favourite marks, the
 * blank-query and offline guards, empty and failed answers, and page-by-page loading on scroll.
 * They also cover clearing back to the welcome view.
 */
package com.velvinex.kinohubster;

import static com.velvinex.kinohubster.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import app.adapters.GridViewHolder;
import app.backend.BackendRegistry;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search on the main screen: results grid, its guards, error states, paging, clearing. */
public class SearchTest extends AppTestBase {
    String id;
    MainActivity a;

    /**
     * The version code of 1 and the favourite 132 are set before start, so the first favorites
     * load already finds one entry.
     */
    @Before public void open() throws Exception {
        stub.latestVersionCode = 1;
        id = BackendRegistry.getInstance(app).getDeviceId();
        fav(stub, id, 132);
        a = startMain();
    }

    @Test public void queryFillsTheGrid() throws Exception {
        search(stub, a, "ветер");
        // The first page is requested once, with 20 items per page and this device's id.
        assertEquals(1, stub.count("&page=1&limit=20&device_id=" + id));
        assertEquals(View.GONE, a.welcomeLayout.getVisibility());
        assertEquals(View.VISIBLE, a.movieList.getVisibility());
        assertEquals(3, a.movieAdapter.getItemCount());
        GridViewHolder c = cell(a, 0);
        assertEquals("Северный ветер", c.title.getText().toString());
        assertEquals("2019", c.year.getText().toString());
        assertEquals("★ 7.4", c.rating.getText().toString());
        assertEquals("Фильм", c.type.getText().toString());
        // Bookmark icons follow favourite state per cell: an outline for a movie that is not a
        // favourite, filled for one in the device's favourites.
        assertEquals(R.drawable.ic_bookmark_border_24dp, icon(c.favoriteButton));
        c = cell(a, 1);
        assertEquals("Ветер перемен", c.title.getText().toString());
        assertEquals("Сериал", c.type.getText().toString());
        assertEquals(R.drawable.ic_bookmark_24dp, icon(c.favoriteButton));
    }

    @Test public void emptyQueryToastsAndNoNetworkShowsDialog() throws Exception {
        // A blank query is rejected with a toast before any request.
        search(stub, a, "   ");
        assertEquals("Введите запрос", ShadowToast.getTextOfLatestToast());
        // With no active network the search stops at a dialog. No /search request is made and the
        // welcome view stays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(stub, a, "ветер");
        assertEquals("Нет подключения к интернету", dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals(0, stub.count("/search"));
        assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());
    }

    @Test public void emptyOrFailedAnswerShowsErrorState() throws Exception {
        // A query with no hits swaps the list for the error layout.
        search(stub, a, "нет такого");
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
        assertEquals(View.GONE, a.movieList.getVisibility());
        baseUrl(app, stub.url() + "/gone"); // HTTP 404
        search(stub, a, "ветер");
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
        assertEquals("Ошибка поиска", ShadowToast.getTextOfLatestToast());
        // With the stub stopped, the retry fails at the connection and shows a different dialog
        // from the HTTP failure above. Polling on isLoading waits for that attempt to end.
        stub.stop();
        a.retryButton.performClick();
        assertTrue(waitFor(() -> !a.isLoading && a.errorLayout.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Ошибка соединения", dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals(View.GONE, a.welcomeLayout.getVisibility());
    }

    /**
     * Scrolls to the last loaded item, then waits 300 ms so the scroll can trigger a next-page
     * load.
     */
    void scrollToEnd() throws InterruptedException {
        a.movieList.scrollToPosition(a.movieAdapter.getItemCount() - 1);
        waitFor(() -> false, 300);
    }

    @Test public void scrollingAppendsNextPageUntilServerHasNone() throws Exception {
        search(stub, a, "e"); // 21 hits
        assertEquals(20, a.movieAdapter.getItemCount());
        scrollToEnd();
        assertTrue(waitFor(() -> a.movieAdapter.getItemCount() == 21, 5000));
        // The second request asks for page 2 of the same query.
        assertEquals(1, stub.count("query=e&page=2&"));
        scrollToEnd();
        // 21 hits fill pages of 20 and 1, so scrolling to the end of 21 items sends no third
        // request.
        assertEquals(2, stub.count("/search?"));
    }

    @Test public void failedNextPageKeepsResults() throws Exception {
        search(stub, a, "e");
        // Only the requests after the first page are pointed at the failing path.
        baseUrl(app, stub.url() + "/gone");
        scrollToEnd();
        assertTrue(waitFor(() -> !a.isLoading && "Ошибка поиска".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A failed next page keeps the 20 loaded items and the list on screen.
        assertEquals(20, a.movieAdapter.getItemCount());
        assertEquals(View.VISIBLE, a.movieList.getVisibility());
    }

    @Test public void clearingReturnsToWelcomeAndReloadsFavorites() throws Exception {
        search(stub, a, "ветер");
        fav(stub, id, 101);
        a.clearButton.performClick();
        assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());
        assertEquals(View.GONE, a.listContainer.getVisibility());
        assertEquals(0, a.movieAdapter.getItemCount());
        // The favourites row reloads with two entries: 132 from setup and 101, added just before
        // clearing.
        assertTrue(waitFor(() -> a.featuredAdapter.getItemCount() == 2, 5000));
        assertEquals("", a.searchInput.getText().toString());
        // Deleting the text by hand does the same.
        search(stub, a, "ветер");
        // Emptying the field by hand also returns to welcome and hides the clear button.
        a.searchInput.setText("");
        assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());
        assertEquals(View.GONE, a.clearButton.getVisibility());
        // Start, the clear button (its text watcher and its own reset), the hand deletion.
        assertTrue(waitFor(() -> stub.count("/favorites?") == 4, 5000));
    }
}
