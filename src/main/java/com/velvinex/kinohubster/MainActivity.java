/*
 * Runs the main screen, which searches movies by a typed query page by page, shows a horizontal
 * favorites row, and opens a movie when a notification deep link arrives. performSearch validates
 * the query, resets searchQuery, currentPage, hasMore and the grid list, then calls
 * fetchSearchPage. fetchSearchPage sets isLoading and hands the page number to
 * SearchResponseCallback. Listeners and callbacks built with this activity share its public fields
 * and views. Deep links reach handleIntent from both onNewIntent and onResume, and the intent's
 * action is cleared after each use so the same movie is not opened twice.
 */
package com.velvinex.kinohubster;

import common.RegistrationListener;

import app.adapters.GridAdapter;
import app.adapters.MovieAdapter;
import app.api.ApiClient;
import app.backend.AnalyticsManager;
import app.backend.BackendRegistry;
import app.backend.FavoritesCallback;
import app.backend.FirebaseTokenManager;
import app.backend.ImageResourceLoader;
import app.platform.NetworkState;
import app.favorites.AppBroadcastReceiver;
import app.favorites.DialogActionListener;
import app.favorites.DismissDialogListener;
import app.favorites.MainClickListener;
import app.favorites.MainDelayedTask;
import app.favorites.MainScrollListener;
import app.favorites.NotificationToggleListener;
import app.favorites.PaginationScrollListener;
import app.favorites.SearchEditorActionListener;
import app.favorites.SearchResponseCallback;
import app.favorites.SearchTextWatcher;
import app.favorites.UpdateCheckCallback;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvinex.kinohubster.models.Movie;
import com.velvinex.kinohubster.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    // Переменные для уведомлений
    public SharedPreferences prefs;
    /**
     * Its starting state comes from the "notifications_enabled" key in prefs. The default is true,
     * so the switch starts on when the key was never written.
     */
    public SwitchMaterial notificationSwitch;
    /**
     * Registered in onCreate before the activity starts, as registerForActivityResult requires.
     * The result is only logged, and only in debug builds.
     */
    public ActivityResultLauncher<String> permissionLauncher;
    public AppBroadcastReceiver notificationReceiver;

    public EditText searchInput;
    public MaterialButton retryButton;
    public ProgressBar progressBar;
    public RecyclerView movieList;
    public LinearLayout welcomeLayout;
    public LinearLayout errorLayout;
    public GridAdapter movieAdapter;
    public LinearLayoutManager layoutManager;

    /**
     * Guard for fetchSearchPage. While it is true, any new page request returns without doing
     * anything.
     */
    public boolean isLoading = false;
    public boolean hasMore   = false;
    /**
     * 1-based page index. performSearch and resetSearch set it back to 1.
     */
    public int     currentPage = 1;
    /**
     * An empty string means no search is active, which is the state resetSearch restores.
     */
    public String  searchQuery = "";
    public LinearLayout loadingLayout;
    public LinearLayout noResultsLayout;
    /**
     * Removed by removeOverlay from the root CoordinatorLayout. It is null whenever no overlay is
     * attached.
     */
    public View overlayView;

    // Избранное
    public RecyclerView featuredList;
    public MovieAdapter featuredAdapter;


    public BackendRegistry sessionManager;
    /**
     * loadFavorites casts this loader's dependency to BackendRegistry to get the device id, so
     * that dependency must be a BackendRegistry.
     */
    public ImageResourceLoader movieRepository;
    public AnalyticsManager analytics;
    public View listContainer;
    /**
     * loadFavorites sets this back to 1 because it always fetches the first page of 20.
     */
    public int favoritesPage = 1;
    public boolean isFavoritesLoading = false;

    public boolean isRefreshing = false;
    public ImageView clearButton;
    public ValueAnimator colorAnimation;
    public ValueAnimator elevationAnimator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.app_main_activity);

        // EdgeToEdge lets content draw under the system bars, so the root is padded by their
        // insets. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // ═══════════════════════════════════════════
        // РАЗРЕШЕНИЯ - ЗАПРАШИВАЕМ ТИХО
        // ═══════════════════════════════════════════

        // Инициализируем лаунчер для разрешения
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // Результат не показываем, работает в фоне
                    if (BuildConfig.DEBUG) {
                        if (isGranted) {
                            Log.d("MainActivity", "Разрешение на уведомления получено");
                        } else {
                            Log.d("MainActivity", "Разрешение на уведомления отклонено");
                        }
                    }
                }
        );

        // ═══════════════════════════════════════════
        // АНАЛИТИКА - TRACK SCREEN VIEW
        // ═══════════════════════════════════════════
        analytics = AnalyticsManager.getInstance(this);

        // Track page view
        HashMap params = new HashMap<>();
        params.put("screen_name", "main_screen");
        analytics.trackEvent("screen_view", params);

        sessionManager = BackendRegistry.getInstance(this);
        movieRepository  = ImageResourceLoader.getInstance(this);
        // Set before the first ApiClient.getApiService call below. The application context is used
        // so this static field does not hold on to the activity.
        ApiClient.appContext = getApplicationContext();
        prefs = getSharedPreferences("notifications_prefs", MODE_PRIVATE);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Если запрос ещё не отклонили
                if (!shouldShowRequestPermissionRationale(
                        Manifest.permission.POST_NOTIFICATIONS)) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
        // Any failure, such as getPackageInfo throwing, is only logged, so the rest of the screen
        // still gets built. The installed versionCode and the device id are sent to the server,
        // and the response goes to UpdateCheckCallback with index 0.
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String deviceId = sessionManager.getDeviceId();
            ApiClient.getApiService().checkUpdate(version, deviceId)
                    .enqueue(new UpdateCheckCallback(this, 0));
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking for updates", e);
        }

        TextView titleView = findViewById(R.id.titleText);
        TextView subtitleView = findViewById(R.id.subtitleText);
        LinearLayout headerSection = findViewById(R.id.headerSection);
        MaterialCardView searchCard = findViewById(R.id.searchCard);
        View footerLayout = findViewById(R.id.footerLayout);

        searchInput   = findViewById(R.id.searchInput);
        clearButton   = findViewById(R.id.clearButton);
        retryButton   = findViewById(R.id.retryButton);
        progressBar   = findViewById(R.id.progressBar);
        movieList     = findViewById(R.id.movieList);
        welcomeLayout = findViewById(R.id.welcomeLayout);
        errorLayout   = findViewById(R.id.errorLayout);
        loadingLayout  = findViewById(R.id.loadingLayout);
        noResultsLayout= findViewById(R.id.noResultsLayout);
        featuredList   = findViewById(R.id.featuredList);
        LinearLayout notificationBar = findViewById(R.id.notificationBar);
        notificationSwitch = findViewById(R.id.notificationSwitch);

        listContainer = findViewById(R.id.listContainer);


        TextView privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
        // The same MainClickListener class serves the clear button with index 2, and the index
        // tells the two uses apart.
        privacyPolicyButton.setOnClickListener(new MainClickListener(this, 1));

        // Загружаем состояние переключателя
        boolean isEnabled = prefs.getBoolean("notifications_enabled", true);
        notificationSwitch.setChecked(isEnabled);

        // Обработка переключения
        notificationSwitch.setOnCheckedChangeListener(new NotificationToggleListener(this, 0));



        // Анимация появления заголовка
        titleView.setAlpha(0f);
        // Staggered fade-ins start at 100, 300, 500, 700 and 900 ms. The subtitle stops at 0.9
        // alpha, and the header also slides down from -50 px.
        titleView.animate().alpha(1f).setDuration(800).setStartDelay(100).start();

        subtitleView.setAlpha(0f);
        subtitleView.animate().alpha(0.9f).setDuration(800).setStartDelay(300).start();

        headerSection.setAlpha(0f);
        headerSection.setTranslationY(-50f);
        headerSection.animate().alpha(1f).translationY(0f).setDuration(700).setStartDelay(500).start();

        welcomeLayout.setAlpha(0f);
        welcomeLayout.animate().alpha(1f).setDuration(800).setStartDelay(700).start();

        footerLayout.setAlpha(0f);
        footerLayout.animate().alpha(1f).setDuration(800).setStartDelay(900).start();

        // Анимация градиента в search card
        int[] colors = {
                android.graphics.Color.parseColor("#4A90E2"),
                android.graphics.Color.parseColor("#5CA4E8"),
                android.graphics.Color.parseColor("#6BB5F0"),
                android.graphics.Color.parseColor("#5CA4E8"),
                android.graphics.Color.parseColor("#4A90E2")
        };

        // ArgbEvaluator blends each ARGB channel separately. The first and last colors are the
        // same, so each 4000 ms cycle ends where the next one begins and the repeat has no jump.
        colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                colors[0], colors[1], colors[2], colors[3], colors[4]
        );
        colorAnimation.setDuration(4000);
        // Runs until it is cancelled in onDestroy.
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setInterpolator(new LinearInterpolator());
        colorAnimation.addUpdateListener(animator ->
                searchCard.setCardBackgroundColor((int) animator.getAnimatedValue())
        );
        colorAnimation.start();

        // Анимация elevation
        elevationAnimator = ValueAnimator.ofFloat(4f, 12f, 4f);
        elevationAnimator.setDuration(4000);
        elevationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        elevationAnimator.setInterpolator(new LinearInterpolator());
        elevationAnimator.addUpdateListener(animator ->
                searchCard.setCardElevation((float) animator.getAnimatedValue())
        );
        elevationAnimator.start();

        clearButton.setOnClickListener(new MainClickListener(this, 2));
        // Retry runs performSearch again, so it uses whatever text is in the field at that moment.
        retryButton.setOnClickListener(v -> performSearch());

        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        // The adapter is set up through its public fields. The list starts empty, and this
        // activity is given as both detailActivity and favoriteActivity.
        movieAdapter  = new GridAdapter();
        movieAdapter.movies = new ArrayList<>();
        movieAdapter.detailActivity = this;
        movieAdapter.favoriteActivity = this;
        layoutManager = new LinearLayoutManager(this);
        movieList.setLayoutManager(layoutManager);
        movieList.setAdapter(movieAdapter);
        // The featured row below uses PaginationScrollListener with its own horizontal layout
        // manager, while the grid uses MainScrollListener.
        movieList.addOnScrollListener(new MainScrollListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        featuredAdapter = new MovieAdapter();
        featuredAdapter.movies = new ArrayList<>();
        featuredAdapter.activity = this;
        LinearLayoutManager featuredLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        featuredList.setLayoutManager(featuredLayout);
        featuredList.setAdapter(featuredAdapter);

        // Infinite scroll для featured
        featuredList.addOnScrollListener(new PaginationScrollListener(this, featuredLayout));

        RegistrationListener onComplete = new RegistrationListener(7);
        FirebaseTokenManager fcmManager = FirebaseTokenManager.getInstance(this);

        ImageResourceLoader registration = new ImageResourceLoader(this, onComplete);

        // The token request completes into a FirebaseTokenManager built from the singleton and a
        // new ImageResourceLoader that wraps onComplete.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new FirebaseTokenManager(fcmManager, registration));
        loadFavorites();

        // Регистрируем BroadcastReceiver для получения уведомлений
        notificationReceiver = new AppBroadcastReceiver(this, 0);
        // Registered through LocalBroadcastManager and removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter(MyFirebaseMessagingService.ACTION_NOTIFICATION_RECEIVED));

        // Posted to the main looper, so MainDelayedTask with index 1 runs on the UI thread about
        // 500 ms after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new MainDelayedTask(this, 1), 500);
    }

    // Обработчик deep link от уведомления
    public final void handleIntent(Intent intent) {
        // Only the "OPEN_MOVIE" action with a non-null "movie_id" extra opens a movie. Null
        // intents and other actions are ignored.
        if (intent == null) return;

        if ("OPEN_MOVIE".equals(intent.getAction())) {
            String movieId = intent.getStringExtra("movie_id");

            if (movieId != null) {
                openMovieById(movieId);
            } else {
                Log.e("MainActivity", "Movie ID is null in notification intent!");
            }
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Бесконечные анимации держат view экрана: останавливаем
        colorAnimation.cancel();
        elevationAnimator.cancel();
        // Отписываемся от BroadcastReceiver
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls, including the one in onResume,
        // see this intent and not the original launch intent.
        setIntent(intent);
        handleIntent(intent);
        intent.setAction(null); // onResume, что идёт следом, не откроет фильм второй раз
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Проверяем есть ли pending intent для обработки
        if (getIntent() != null && "OPEN_MOVIE".equals(getIntent().getAction())) {
            handleIntent(getIntent());
            getIntent().setAction(null); // Сбрасываем, чтобы не открывать дважды
        }
    }

    public final void openMovieById(String movieId) {
        // The URL is the remote-config "base_url" followed by "/app/" and the id. For example, id
        // "42" gives base_url + "/app/42". The extras here differ from those openMovie sends,
        // which are a Movie and "movie_id".
        String baseUrl = analytics.remoteConfig.getString("base_url");
        String movieUrl = baseUrl + "/app/" + movieId;

        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("movie_url", movieUrl);
        intent.putExtra("movie_id_only", movieId);
        startActivity(intent);

        // Анимация перехода
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public final void loadFavorites() {
        favoritesPage = 1;
        // The loading flag and page number are set before the request is queued. The request
        // always asks for page 1 with a page size of 20.
        isFavoritesLoading = true;

        UpdateCheckCallback callback = new UpdateCheckCallback(MainActivity.this, 1);
        String deviceId = ((BackendRegistry) movieRepository.dependency).getDeviceId();
        ApiClient.getApiService().getFavorites(deviceId, 1, 20)
                .enqueue(new FavoritesCallback(movieRepository, callback));
    }


    public final void openMovie(Movie movie) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("movie", movie);
        intent.putExtra("movie_id", movie.getId());
        startActivity(intent);

        // Анимация перехода
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public final void performSearch() {
        // Surrounding spaces are trimmed, so "  matrix " searches "matrix". Input that is only
        // spaces shows the toast and changes no state.
        String query = searchInput.getText().toString().trim();
        if (query.isEmpty()) {
            Toast.makeText(this, "Введите запрос", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hides the keyboard through whichever view has focus. If no view has focus, this step is
        // skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // When offline, a dialog is shown and the method returns before searchQuery, currentPage
        // or the list are touched.
        if (!NetworkState.isConnected(this)) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Нет подключения к интернету")
                    .setMessage("Пожалуйста, проверьте подключение к сети и попробуйте снова.")
                    .setPositiveButton("ОК", null)
                    .show();
            return;
        }

        // The old results are cleared before page 1 is requested, so a new query never shows rows
        // from the previous search.
        searchQuery = query;
        currentPage = 1;
        hasMore     = false;
        movieAdapter.movies.clear();
        movieAdapter.notifyDataSetChanged();


        // ═══════════════════════════════════════════
        // АНАЛИТИКА - SEARCH
        // ═══════════════════════════════════════════
        HashMap params = new HashMap<>();
        // The trimmed query is sent as the "search_term" parameter of a "search" event.
        params.put("search_term", query);
        analytics.trackEvent("search", params);

        fetchSearchPage(currentPage, searchQuery);
    }

    public final void fetchSearchPage(int page, String query) {
        if (isLoading) return;

        isLoading = true;
        setLoading(true);

        // For page 1 this runs after setLoading(true), so loadingLayout ends up hidden while the
        // progress bar stays visible. Later pages keep loadingLayout visible.
        if (page == 1) {
            welcomeLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }

        String deviceId =  sessionManager.getDeviceId();

        // The page size is 20. The callback receives the page number so it knows which page the
        // response answers.
        ApiClient.getApiService().searchMovies(query, page, 20,deviceId).enqueue(
                new SearchResponseCallback(MainActivity.this , page)
        );
    }

    public final void setLoading(boolean loading) {
        // The progress bar and the retry button are always in opposite states.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(loading ? View.GONE : View.VISIBLE);

        // Starting a load also hides noResultsLayout. Ending a load only hides loadingLayout and
        // leaves the other views as they are.
        if (loading) {
            listContainer.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            noResultsLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onBackPressed() {
        // Back never closes the activity directly. It always asks first, and "Да" is handled by
        // DialogActionListener with index 0.
        new MaterialAlertDialogBuilder(this)
                .setTitle("Закрыть приложение?")
                .setMessage("Вы действительно хотите выйти?")
                .setPositiveButton("Да", new DialogActionListener(this, 0))
                .setNegativeButton("Нет", new DismissDialogListener())
                .show();
    }


    /**
     * Returns the screen to its welcome state with an empty grid and no query, then reloads the
     * first page of favorites.
     */
    public final void resetSearch() {
        listContainer.setVisibility(View.GONE);
        movieAdapter.movies.clear();
        movieAdapter.notifyDataSetChanged();
        movieList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        welcomeLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        searchQuery = "";
        currentPage = 1;
        hasMore     = false;
        loadFavorites();
    }

    public final void removeOverlay() {
        // The parent check makes a second call do nothing. The cast requires R.id.main to be a
        // CoordinatorLayout.
        if (overlayView != null && overlayView.getParent() != null) {
            ((CoordinatorLayout) findViewById(R.id.main)).removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Shows errorLayout, not noResultsLayout, inside a visible listContainer, and empties the grid
     * list.
     */
    public static void showEmptyState(MainActivity activity) {
        activity.listContainer.setVisibility(View.VISIBLE);
        activity.welcomeLayout.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.movieList.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.GONE);
        activity.movieAdapter.movies.clear();
        activity.movieAdapter.notifyDataSetChanged();
        activity.noResultsLayout.setVisibility(View.GONE);
    }


}
