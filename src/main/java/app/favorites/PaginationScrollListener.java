/*
 * Requests the next page of favorites when scrolling brings the list's end near, keeping the
 * paging state on MainActivity. The page counter and the loading flag are updated before the
 * request, so later scroll events do not start a duplicate. Each request asks for 20 items and
 * passes its results through FavoritesCallback to an UpdateCheckCallback with action 2. This class
 * never clears isFavoritesLoading itself.
 */
package app.favorites;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.backend.BackendRegistry;
import app.backend.FavoritesCallback;
import app.backend.ImageResourceLoader;
import com.velvinex.kinohubster.MainActivity;

/**
 * Слушатель скролла для пагинации
 * Отслеживает когда пользователь доскроллил до конца списка
 *
 */
public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;
    public final LinearLayoutManager layoutManager;
    
    public PaginationScrollListener(MainActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
    
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // This is -1 when no item is visible, a case the last condition in the check excludes.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Если не загружаем и есть еще страницы
        // Проверяем, доскроллили ли почти до конца списка
        if (!activity.isFavoritesLoading && activity.isRefreshing &&
            (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 3) &&
            firstVisibleItemPosition >= 0) {

            // The trigger fires within three items of the end: with 20 items and 5 visible from
            // position 12, 12 + 5 = 17 reaches 20 - 3 = 17, and the page is advanced before the
            // request reads it.
            activity.favoritesPage++;
            // Set before enqueueing, so scroll events that arrive while the request is in flight
            // fail the first check.
            activity.isFavoritesLoading = true;
            ImageResourceLoader repository = activity.movieRepository;
            UpdateCheckCallback callback = new UpdateCheckCallback(activity, 2);
            String token = ((BackendRegistry) repository.dependency).getDeviceId();
            ApiClient.getApiService().getFavorites(token, activity.favoritesPage, 20)
                .enqueue(new FavoritesCallback(repository, callback));
        }
    }
}
