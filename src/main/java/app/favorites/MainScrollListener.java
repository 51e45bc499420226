/*
 * Pages search results in as the list scrolls. When the last visible row comes within five of the
 * end, it raises currentPage and asks MainActivity to fetch that page for the current query.
 */
package app.favorites;

import androidx.recyclerview.widget.RecyclerView;

import com.velvinex.kinohubster.MainActivity;

public final class MainScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;

    public MainScrollListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        MainActivity mainActivity = activity;
        int childCount = mainActivity.layoutManager.getChildCount();
        int itemCount = mainActivity.layoutManager.getItemCount();
        int findFirstVisibleItemPosition = mainActivity.layoutManager.findFirstVisibleItemPosition();
        // Example: 10 rows visible from position 36 of 50 gives 46 >= 45, so a page loads.
        // isLoading blocks a second request while one is in flight. SearchResponseCallback sets
        // hasMore to the negation of hasNext, so a true value here stops paging. A position of -1
        // (no rows laid out) or an empty query also blocks it.
        if (!mainActivity.isLoading && !mainActivity.hasMore && childCount + findFirstVisibleItemPosition >= itemCount - 5 && findFirstVisibleItemPosition >= 0 && !mainActivity.searchQuery.isEmpty()) {
            // The page number is raised before the request is made.
            int i3 = mainActivity.currentPage + 1;
            mainActivity.currentPage = i3;
            mainActivity.fetchSearchPage(i3, mainActivity.searchQuery);
        }
    }
}
