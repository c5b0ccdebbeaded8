/*
 * Runs the app's main screen: a bottom navigation bar whose tabs swap one navigation fragment in a
 * shared container, under an app bar that holds the page title, a venue-location chooser and an
 * unread-messages animation. The tabItems list mirrors the bar item by item. addTabItem and
 * removeTabItemType change both together, and a tab tap maps its bar position through tabItems to
 * a navigation id for switchHomeFragment. The view model is given this activity in onResume and
 * released in onPause. In between it drives the overridden show methods that update tabs,
 * locations and badges. Results from started screens are routed by request code to the current
 * fragment or to venue switching. Each tab's scroll state and app-bar expansion are kept across
 * tab switches.
 */
package prilatia.net.optixapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.CanvasInfoQuery;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.more.ReleaseNotesActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.bookings.active.ActiveBookings;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.canvas.ui.CanvasTabFragment;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.geolocation.LocationMachine;
import prilatia.net.optixapp.geolocation.LocationRepository;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.menu.MenuFragment;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.user.survey.NPSActivityDelegate;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.WrongLocationBottomFragment;

public class HomeActivity extends ActiveBookingActivity implements HomeActivityLifecycle.View {

    /**
     * Kinds of tab the bar can show. A tab's position comes from its index in tabItems, not from
     * the order of these constants.
     */
    private enum BottomTabItem {
        HOME,
        CANVAS,
        FEED,
        COMMUNITY,
        MENU
    }

    /**
     * Navigation id for the canvas tab, which has no menu resource id. switchHomeFragment and
     * fragmentScrollYPositions use it as a key in the same way as the R.id.navigation_icon ids.
     */
    public static final int TAB_CANVAS_ID = 7890300;

    @Inject
    PrilatiaApplication app;

    private AppBarLayout appBarLayout;
    RelativeLayout mDrawerPane;
    private FrameLayout fragmentContainerLayout;
    private LottieAnimationView messagesImageView;
    private TextView titleTextView;
    private TextView venueNameTextView;
    private View separatorView;
    private CoordinatorLayout mainContent;

    private AHBottomNavigation bottomNavigationView;
    private AHBottomNavigationAdapter navigationAdapter;

    private HomeActivityViewModel viewModel;
    private MainNavigationFragment currentFragment = null;
    /**
     * Keyed by navigation id, this holds the scroll state of the last fragment shown for each tab.
     * The next instance of that tab is created with it, so scrolling is restored.
     */
    private SparseArray<Parcelable> fragmentScrollYPositions = new SparseArray<Parcelable>(6);

    @Inject
    UserRepository userRepository;
    @Inject
    VenueRepository venueRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;
    @Inject
    ConnectRepository connectRepository;
    @Inject
    BookingsRepository bookingsRepository;
    @Inject
    FeedRepository feedRepository;
    @Inject LocationRepository locationRepository;

    private User user;

    private final NPSActivityDelegate npsActivityDelegate = new NPSActivityDelegate();

    /**
     * Empty until showVenueLocations delivers a list. While it is empty,
     * selectLocationFromBottomSheet asks the view model to load locations instead of opening a
     * chooser.
     */
    private List<VenueLocation> locations = Collections.emptyList();
    private VenueLocation selectedLocation = null;

    /**
     * Parallel to the bottom bar's items: entry i is the type of bar item i. Every insert or
     * removal must go through addTabItem or removeTabItemType, or tab taps will map to the wrong
     * fragment.
     */
    private ArrayList<BottomTabItem> tabItems = new ArrayList<>();
    /**
     * Empty until a canvas icon finishes loading in showTabCanvas. titleForTab and changePageTitle
     * fall back to the string resource while AppUtil.isNull reports this as unset.
     */
    private String canvasTitle = "";
    
    /**
     * One flag per tab records whether the app bar was fully expanded when that tab was left.
     * switchHomeFragment writes them, changeAppBarLayout reads them, and each starts as expanded.
     */
    private boolean homePageFragmentExpanded = true;
    private boolean connectFragmentExpanded = true;
    private boolean menuFragmentExpanded = true;
    private boolean feedFragmentExpanded = true;
    private boolean tabCanvasFragmentExpanded = true;

    /**
     * Registered with the bottom sheet delegate in onCreate and removed in onDestroy, so the
     * delegate holds this callback only while the activity exists.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    if (slideOffset != 0) {
                        slideOffset = slideOffset > -1 ? 1 : slideOffset == -1 ? 0 : -1;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class
        // initialises.
        super.requireVenueInfo = true;
        super.onCreate(savedInstanceState);

        // Injection must come before the view model is built, because every repository passed to
        // it is an injected field that is null until this call.
        getAppComponent().inject(this);

        viewModel = new HomeActivityViewModel(
                app,
                connectRepository,
                bookingsRepository,
                userRepository,
                venueRepository,
                paymentRepository,
                plansRepository,
                feedRepository,
                locationRepository);

        setContentView(R.layout.activity_home);
        // Tells the base class which coordinator layout to use. It comes right after
        // setContentView so that the id exists in the inflated layout.
        setCoordinatorLayoutResId(R.id.mainContent);

        mainContent = findViewById(R.id.mainContent);
        appBarLayout = findViewById(R.id.appbarLayout);
        titleTextView = findViewById(R.id.titleTextView);

        ViewGroup messagesImageLayout = findViewById(R.id.messagesImageLayout);
        messagesImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptixNavUtils.Connect.openChatHistory(HomeActivity.this);
            }
        });

        messagesImageView = findViewById(R.id.messagesImageView);
        venueNameTextView = findViewById(R.id.venueNameTextView);
        // A tap on the venue name opens either the multi-location chooser or the single location's
        // profile; selectLocationFromBottomSheet decides which.
        venueNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocationFromBottomSheet();
            }
        });

        separatorView = findViewById(R.id.separator);

        getBottomSheetDelegate().addBottomSheetCallback(bottomSheetCallback);

// Bottom Navigation Bar
        bottomNavigationView = findViewById(R.id.navigation);

        // The selection is accepted at once by returning true, but the fragment swap waits 200 ms
        // on a fresh Handler. The delayed work first checks that the activity is neither finishing
        // nor destroyed, since it may run after the screen has gone.
        bottomNavigationView.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(final int position, boolean wasSelected) {
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (!HomeActivity.this.isFinishing() && !HomeActivity.this.isDestroyed()) {
                                                      // tabItems can shrink during the delay, for example
                                                      // when the canvas tab is removed, so a stale
                                                      // position past the end is dropped.
                                                      if (position >= tabItems.size()) {
                                                          return;
                                                      }

                                                      int switchIndex = -1;
                                                      // Converts the tab type at the tapped position into
                                                      // a navigation id. For example, with a canvas tab
                                                      // inserted after HOME, position 1 is CANVAS and
                                                      // gives TAB_CANVAS_ID, while FEED moves to position
                                                      // 2.
                                                      switch (tabItems.get(position)) {
                                                          case HOME:
                                                              switchIndex = R.id.navigation_icon_1;
                                                              break;
                                                          case FEED:
                                                              switchIndex = R.id.navigation_icon_2;
                                                              break;
                                                          case COMMUNITY:
                                                              switchIndex = R.id.navigation_icon_3;
                                                              break;
                                                          case MENU:
                                                              switchIndex = R.id.navigation_icon_4;
                                                              break;
                                                          case CANVAS:
                                                              switchIndex = TAB_CANVAS_ID;
                                                              break;
                                                      }

                                                      if (switchIndex >= 0) {
                                                          // Each tab change also starts a feed list sync,
                                                          // whichever tab was chosen.
                                                          switchHomeFragment(switchIndex, true);
                                                          FeedListDownloaderService.sync(HomeActivity.this);
                                                      }
                                                  }
                                              }
                                          },
                        200);

                                            return true;
                                        }
                                    }
        );

        int[] colorsHexCodes = getApplicationContext().getResources().getIntArray(R.array.colors_hex_code);
        // The adapter fills the bar from the menu resource with the colour array. tabItems is then
        // filled in the order HOME, FEED, COMMUNITY, MENU, and removeTabItemType relies on that
        // order to find the matching bar item by index.
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu);
        navigationAdapter.setupWithBottomNavigation(bottomNavigationView, colorsHexCodes);
        bottomNavigationView.setAccentColor(getResources().getColor(R.color.black_primary));

        tabItems.add(BottomTabItem.HOME);
        tabItems.add(BottomTabItem.FEED);
        tabItems.add(BottomTabItem.COMMUNITY);
        tabItems.add(BottomTabItem.MENU);

        // A disabled feature removes both the tabItems entry and the bar item at the same index,
        // so later tabs shift left together.
        if (!Features.with(this).hasFeature(Features.COMMUNITY_DIRECTORY)) {
            removeTabItemType(BottomTabItem.COMMUNITY);
        }

        if (!Features.with(this).hasFeature(Features.FEED)) {
            removeTabItemType(BottomTabItem.FEED);
        }

        // A placeholder canvas item with a transparent icon goes right after HOME. With HOME at 0,
        // the canvas lands at 1. showTabCanvas later replaces it with the loaded icon and title.
        if(venueRepository.getHasTabCanvas()) {
            int homeIndex = indexForTabItem(BottomTabItem.HOME);
            ColorDrawable icon = new ColorDrawable(Color.TRANSPARENT);
            String title = titleForTab(BottomTabItem.CANVAS);
            AHBottomNavigationItem canvasTabItem = new AHBottomNavigationItem(title, icon);
            addTabItem(BottomTabItem.CANVAS, canvasTabItem, homeIndex + 1);
        }

        // The authenticated user's id is stored in the app-private preferences file named after
        // the application id; nothing is written when no user is signed in.
        user = APIAuthService.getAuthenticatedUser(this);
        if (user != null) {
            SharedPreferences.Editor editor = getApplicationContext()
                    .getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE)
                    .edit();
            editor.putInt("user_id", user.userId);
            editor.apply();
        }

        fragmentContainerLayout = findViewById(R.id.fragment_container);

        if (fragmentContainerLayout != null) {
            // On recreation the fragment manager has already restored the fragment in the
            // container, so it is reused instead of replaced; only the title needs setting. A
            // first launch shows the home tab without animation.
            if (savedInstanceState != null) {
                currentFragment = (MainNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                changePageTitle();
            } else {
                switchHomeFragment(R.id.navigation_icon_1, false);
            }
        }

        // Start-up work runs on every creation, including recreation after a configuration change.
        LocationMachine.powerUp(this);
        SyncManager.scheduleDailySync(this);
        ReleaseNotesActivity.start(this);
        FeedListDownloaderService.sync(this);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback added in onCreate so the delegate stops calling into this activity.
        getBottomSheetDelegate().removeBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Runs when coming back from a shared-element transition. A feed_position of -1 (the default
     * when the extra is absent) means no single item changed, so the whole feed reloads; otherwise
     * only that item's like and comment counts are updated.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            int feedPosition = data.getIntExtra("feed_position", -1);
            int likes = data.getIntExtra("liked", 0);
            int likeCount = data.getIntExtra("likeCount", 0);
            int commentCount = data.getIntExtra("commentCount", 0);

            if (currentFragment != null && currentFragment instanceof FeedFragment) {
                FeedFragment feedFragment = (FeedFragment) currentFragment;
                if(feedPosition > -1){
                    feedFragment.showFullMessageChange(feedPosition, commentCount, likes, likeCount);
                } else {
                    feedFragment.refreshFeed();
                }
            }
        }
        super.onActivityReenter(resultCode, data);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5 comes from the member directory picker. It opens a chat with the picked
        // member, whose display name is built as name, then a space, then surname.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Member peer = data.getParcelableExtra(DirectoryPickerActivity.Companion.getEXTRA_PICKED_MEMBER());
            OptixNavUtils.Connect.openChat(this, peer.getUserId(), String.format("%s %s", peer.getName(), peer.getSurname()), peer.getImageUrl());
        } else if (requestCode == 17 && resultCode == RESULT_OK) {
            boolean postDeleted = data.getBooleanExtra("post_deleted", false);
            int feedPosition = data.getIntExtra("feed_position", -1);
            int likes = data.getIntExtra("liked", 0);
            int likeCount = data.getIntExtra("likeCount", 0);
            int commentCount = data.getIntExtra("commentCount", 0);

            if (currentFragment != null && currentFragment instanceof FeedFragment) {
                FeedFragment feedFragment = (FeedFragment) currentFragment;
                if(postDeleted){
                    feedFragment.onPostDeleted(feedPosition);
                } else if(feedPosition > -1){
                    feedFragment.showFullMessageChange(feedPosition, commentCount, likes, likeCount);
                } else {
                    feedFragment.refreshFeed();
                }
            }
        } else if (requestCode == MyProfileActivity.RESULT_CODE_PROFILE && resultCode == RESULT_OK) {
            if (currentFragment != null) {
                currentFragment.refreshContent(false);
            }
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            int locationId = data.getIntExtra("selected_location_id", -1);
            int venueId = data.getIntExtra("selected_venue_id", -1);
            switchVenueLocation(venueId, locationId, false);
            PersistenceUtil.setWrongLocationSwitcherCheckTime(this);
        } else if (requestCode == 18 && resultCode == RESULT_OK) {
            if (currentFragment != null && currentFragment instanceof HomepageFragment) {
                showLoadingScreen(true);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with onViewDetached in onPause, so the view model holds this activity only
        // between resume and pause, and the survey delegate follows the same span.
        viewModel.onViewAttached(this);
        npsActivityDelegate.onAttach(this);
    }

    @Override public void onPause() {
        super.onPause();
        viewModel.onViewDetached();
        npsActivityDelegate.onDetach();
    }

    /**
     * Loads the canvas icon with Glide, asking for PNG by replacing every ".svg" in the URL, so
     * "x/icon.svg" becomes "x/icon.png". A null URL removes the canvas tab instead. The badge
     * refresh at the end runs at once, not after the image arrives.
     */
    @Override
    public void showTabCanvas(CanvasInfoQuery.AppCanvase canvas) {
        String iconUrl = canvas.icon_url();
        if(iconUrl != null) {
            iconUrl = iconUrl.replace(".svg", ".png");
            RequestBuilder<Drawable> builder = Glide.with(this)
                    .asDrawable()
                    .load(iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            builder.into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The title is only set once the icon is ready, so until then titleForTab and
                    // changePageTitle keep using the fallback string.
                    canvasTitle = canvas.title();
                    if (canvasTitle == null) {
                        canvasTitle = titleForTab(BottomTabItem.CANVAS);
                    }
                    AHBottomNavigationItem navItem = new AHBottomNavigationItem(canvasTitle, resource);

                    // If a canvas item already exists with a different title, it is removed so it
                    // can be re-added with the new one. An existing item with the same title is
                    // left as it is, so its icon is not swapped.
                    int index = indexForTabItem(BottomTabItem.CANVAS);
                    if (index >= 0) {
                        AHBottomNavigationItem oldItem = bottomNavigationView.getItem(index);
                        if (oldItem != null && !oldItem.getTitle(HomeActivity.this).equals(canvasTitle)) {
                            removeTabItemType(BottomTabItem.CANVAS);
                        }
                    }

                    // The index is looked up again because the removal above may have happened.
                    // The new item is inserted right after HOME, so when HOME is missing (-1) it
                    // goes to position 0.
                    index = indexForTabItem(BottomTabItem.CANVAS);
                    if (index < 0) {
                        int homeIndex = indexForTabItem(BottomTabItem.HOME);
                        addTabItem(BottomTabItem.CANVAS, navItem, homeIndex + 1);
                    }
                }
            });
        } else {
            removeTabItemType(BottomTabItem.CANVAS);
        }

        setBottomNavigationNotification();
    }

    /**
     * Gives the bar label for a tab type. For CANVAS, the loaded canvas title wins over the
     * resource string once it is set.
     */
    private String titleForTab(BottomTabItem item) {
        switch(item) {
            case HOME:
                return getString(R.string.main_navigation_item_home_title);
            case FEED:
                return getString(R.string.main_navigation_item_feed_title);
            case COMMUNITY:
                return getString(R.string.main_navigation_item_community_title);
            case MENU:
                return getString(R.string.main_navigation_item_menu_title);
            case CANVAS:
                if(!AppUtil.isNull(canvasTitle)){
                    return canvasTitle;
                } else {
                    return getString(R.string.main_navigation_item_canvas_title);
                }
        }
        // Needed because Java does not treat a switch over an enum as covering every case.
        return "";
    }

    /**
     * Linear search returning the first position of the type, or -1 when it is absent. Callers
     * that add 1 to HOME's index therefore insert at 0 if HOME is gone.
     */
    private int indexForTabItem(BottomTabItem item) {

        for(int index = 0; index < tabItems.size(); index++) {
            BottomTabItem model = tabItems.get(index);
            if (model == item) {
                return index;
            }
        }
        
        return -1;
    }

    /**
     * Inserts at the same position in the bar and in tabItems so the two stay aligned. The
     * position must be within 0 to the current size.
     */
    private void addTabItem(BottomTabItem item, AHBottomNavigationItem navItem, int position) {
        bottomNavigationView.addItemAtIndex(position, navItem);
        tabItems.add(position, item);
    }

    /**
     * Removes only the first entry of the type, from both the list and the bar at the same index.
     * If the type is absent, nothing changes.
     */
    private void removeTabItemType(BottomTabItem itemType) {
        for(int index = 0; index < tabItems.size(); index++) {
            BottomTabItem model = tabItems.get(index);
            if (model == itemType) {
                tabItems.remove(index);
                bottomNavigationView.removeItemAtIndex(index);
                break;
            }
        }
    }

    @Override
    public void removeTabCanvas() {
        removeTabItemType(BottomTabItem.CANVAS);
    }


    @Override
    public void showOnBoardingOverview(OnBoardingAssets assets) {
        if (OnBoardingAssets.checkAllRequirements(getApplicationContext(), assets, true)) {
            int fragmentOverView = 4;
            OptixNavUtils.OnBoarding.nextOnBoardingPage(this, fragmentOverView, assets);
        }
    }

    /**
     * Stores the list and shows the selected name. The change snackbar and content refresh happen
     * only when a previous selection existed and the location id differs, so the first delivery
     * after start is silent. A down-arrow is shown under the same count or network rule that makes
     * the name open the chooser.
     */
    @Override
    public void showVenueLocations(List<VenueLocation> locations, VenueLocation selectedLocation) {
        this.locations = locations;

        if(this.selectedLocation != null && selectedLocation != null && this.selectedLocation.locationId != selectedLocation.locationId) {
            onVenueLocationChanged(selectedLocation);
        }

        this.selectedLocation = selectedLocation;

        if (this.selectedLocation != null) {
            venueNameTextView.setText(selectedLocation.name);
            venueNameTextView.setClickable(true);
        }

        if (locations.size() > 1 || venueRepository.isNetwork()) {
            Drawable img = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down);

            OptixViewUtils.addTextViewDrawable(venueNameTextView, null, null, img, null, R.color.black, 0);

            AppUtil.setTextViewDrawableColor(this, venueNameTextView, R.color.black);
        } else {
            OptixViewUtils.addTextViewDrawable(venueNameTextView, null, null, null, null, 0, 0);
        }
    }

    @Override
    public void showUnreadMessages(Boolean messages) {
        // Ignored while the animation is running, so repeated calls don't restart it. If progress
        // is past 0.9 when new messages arrive, playback restarts and then jumps to 0.45, looping
        // the latter half. No messages resets to frame 0.
        if (!messagesImageView.isAnimating()) {
            if (messages) {
                boolean progress = messagesImageView.getProgress() > 0.9;

                messagesImageView.playAnimation();

                if (progress) {
                    messagesImageView.setProgress(0.45f);
                }
            } else {
                messagesImageView.setFrame(0);
            }
        }
    }

    @Override
    public void showUpdateRequired(@Nullable AlertWebview alertWebview) {
        if (alertWebview != null) {
            OptixNavUtils.Misc.openCustomExtensions(this, alertWebview.getUrl(), alertWebview.getTitle(), false);
        }
    }

    /**
     * Re-selecting the current tab only refreshes it and expands the app bar. Otherwise the
     * outgoing fragment's scroll state and expansion are saved, and a new fragment is created with
     * the target tab's saved scroll state. An id with no case throws IllegalArgumentException.
     */
    private void switchHomeFragment(int itemId, final boolean animated){
        if((currentFragment != null) && currentFragment.isAdded()){
            if(currentFragment.getNavigationId() == itemId){
                currentFragment.refreshContent(false);
                appBarLayout.setExpanded(true, true);
                return;
            }else {
                fragmentScrollYPositions.put(currentFragment.getNavigationId(), currentFragment.getCurrentScrollState());
            }
        }

        if(currentFragment instanceof HomepageFragment){
            // The bar counts as expanded when its bottom equals its height. For example, height
            // 200 and bottom 200 gives true; after scrolling 80 up the bottom is 120 and this
            // gives false.
            homePageFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if(currentFragment instanceof ConnectFragment){
            connectFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if(currentFragment instanceof MenuFragment){
            menuFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if(currentFragment instanceof FeedFragment){
            feedFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }
        if(currentFragment instanceof CanvasTabFragment){
            tabCanvasFragmentExpanded = (appBarLayout.getHeight() - appBarLayout.getBottom()) == 0;
        }

        MainNavigationFragment fragment;
        switch(itemId){
            case R.id.navigation_icon_1:
                fragment = HomepageFragment.instance(
                        fragmentScrollYPositions.get(R.id.navigation_icon_1, null));
                break;
            case R.id.navigation_icon_2:
                fragment = FeedFragment.instance(
                        fragmentScrollYPositions.get(R.id.navigation_icon_2, null));
                break;
            case R.id.navigation_icon_3:
                fragment = ConnectFragment.instance(
                        fragmentScrollYPositions.get(R.id.navigation_icon_3, null));
                break;
            case R.id.navigation_icon_4:
                fragment = MenuFragment.instance(
                        fragmentScrollYPositions.get(R.id.navigation_icon_4, null));
                break;
            case TAB_CANVAS_ID:
                Parcelable scrollPos = fragmentScrollYPositions.get(TAB_CANVAS_ID, null);
                // The canvas tab always starts with the app bar expanded, whatever its saved flag
                // says.
                appBarLayout.setExpanded(true, true);
                fragment = CanvasTabFragment.instance(scrollPos);
                break;
            default:
                throw new IllegalArgumentException("Unknown selected menu id.");
        }
        // The view model's caches are saved before the old fragment is replaced.
        viewModel.saveFragmentCache();
        replaceFragmentInContainer(fragment, animated);
        changePageTitle();
    }

    public List<Group> getCachedConnectList() {
        return viewModel.getCachedConnectGroupArray();
    }

    public List<Group> getCachedHomePageList() {
        return viewModel.getCachedHomePageGroupArray();
    }

    /**
     * If the latest feed has not been seen, the cache is cleared before it is returned.
     */
    public List<FeedItem> getCachedFeedList() {
        if (PersistenceUtil.getHaveSeenLatestFeed(this)) {
            return viewModel.getCachedFeedArray();
        } else {
            viewModel.clearFeedCache();
            return viewModel.getCachedFeedArray();
        }
    }

    /**
     * Re-applies the saved expansion flag of whichever tab fragment is current, without animation.
     * If another fragment type is current, nothing changes.
     */
    public void changeAppBarLayout() {
        if(currentFragment instanceof HomepageFragment){
            appBarLayout.setExpanded(homePageFragmentExpanded, false);
        }
        if(currentFragment instanceof ConnectFragment){
            appBarLayout.setExpanded(connectFragmentExpanded, false);
        }
        if(currentFragment instanceof MenuFragment){
            appBarLayout.setExpanded(menuFragmentExpanded, false);
        }
        if(currentFragment instanceof FeedFragment){
            appBarLayout.setExpanded(feedFragmentExpanded, false);
        }
        if(currentFragment instanceof CanvasTabFragment){
            appBarLayout.setExpanded(tabCanvasFragmentExpanded, false);
        }
    }

    /**
     * currentFragment only moves to the new fragment when commit succeeds. Commit throws
     * IllegalStateException once the activity state has been saved; then the old fragment stays
     * current and the user sees a toast.
     */
    private void replaceFragmentInContainer(final MainNavigationFragment fragment, boolean animated) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if(animated) {
            t.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        }
        t.replace(R.id.fragment_container, fragment);
        try {
            t.commit();
            this.currentFragment = fragment;
        } catch (IllegalStateException e) {
            Toast.makeText(this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires currentFragment to be set. The canvas page shows the loaded canvas title in place
     * of the page's string resource once that title exists.
     */
    private void changePageTitle() {
        if(currentFragment.getPageTitleResId() == R.string.main_navigation_item_canvas_title && !AppUtil.isNull(canvasTitle)) {
            titleTextView.setText(canvasTitle);
        } else {
            titleTextView.setText(getString(currentFragment.getPageTitleResId()));
        }
    }

    public void onVenueLocationChanged(final VenueLocation location) {
        // The snackbar anchors to the window's content root while a booking is active, otherwise
        // to the main coordinator. It appears 2 seconds later, but the content refresh with true
        // happens at once.
        View layout = hasActiveBooking() ? findViewById(android.R.id.content) : mainContent;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String locationText = getString(R.string.timeline_selected_location_label,
                        location.name);

                Snackbar.make(layout, locationText, Snackbar.LENGTH_LONG).show();
            }
        }, 2000);

        if (currentFragment != null) {
            currentFragment.refreshContent(true);
        }
    }

    /**
     * With no locations loaded yet, the first tap only requests them. With two or more, or for a
     * network venue, the chooser opens under request code 50. With exactly one, its profile opens
     * directly.
     */
    private void selectLocationFromBottomSheet() {
        if (locations.isEmpty()) {
            viewModel.getVenueLocations(false);
            return;
        }

        if (locations.size() >= 2 || venueRepository.isNetwork()) {
            OptixNavUtils.Venue.showVenueLocationSelection(this, 50);
        } else if (locations.size() == 1) {
            OptixNavUtils.Venue.showVenueLocationProfile(this, locations.get(0).locationId);
        }
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public void showBookingCanceled() {
        super.showBookingCanceled();
    }

    @Override
    public void bookingExtended(BookingInfo bookingInfo, ExtendedBookingCostInfo extendedBookingCostInfo) {
        super.bookingExtended(bookingInfo, extendedBookingCostInfo);
    }

    /**
     * Hiding uses INVISIBLE, so the separator keeps its space in the layout and content does not
     * shift.
     */
    public void displayFragmentSeparatorView(boolean display){
        if(separatorView == null){ return; }
        if(display){
            separatorView.setVisibility(View.VISIBLE);
        }else{
            separatorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showWrongLocationBottomSheet(VenueLocation wrongLocation) {
        // Shown only when the persistence check says it is due, and never while a dialog with the
        // same tag is already attached, so repeated calls open one sheet at most.
        if (PersistenceUtil.shouldCheckWrongLocationRequirement(this)) {
            WrongLocationBottomFragment wrongLocationBottomFragment = WrongLocationBottomFragment.newInstance(wrongLocation);
            if (getSupportFragmentManager()
                    .findFragmentByTag("wrong_location_dialog_fragment") == null) {
                wrongLocationBottomFragment
                        .show(getSupportFragmentManager(), "wrong_location_dialog_fragment");
            }
        }
    }

    /**
     * Both ids must be 0 or above; the -1 defaults from result extras skip the switch. With
     * refresh, the location list is reloaded after the selection is made.
     */
    public void switchVenueLocation(int venueId, int locationId, boolean refresh) {
        if (venueId > -1 && locationId > -1) {
            viewModel.selectVenueLocation(venueId, locationId);

            if(refresh) {
                viewModel.getVenueLocations(true);
            }
        }
    }

    /**
     * Every badge is cleared first so stale ones disappear. The feed tab then gets a single-space
     * notification when the latest feed has not been seen.
     */
    public @Override void setBottomNavigationNotification() {
        for(int index = 0; index < bottomNavigationView.getItemsCount(); index++){
            bottomNavigationView.setNotification("", index);
        }
        if(!PersistenceUtil.getHaveSeenLatestFeed(this)) {
            int index = indexForTabItem(BottomTabItem.FEED);
            if(index > 0){
                bottomNavigationView.setNotification(" ", index);
            }
        }
    }

    @Override
    public void invalidMember() {
        // The dialog's only button logs the user out.
        ApiErrorDialogButton action = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
        new ApiErrorDialogUtil(this, 999, "Inactive Member", "Your membership is not active.", null, action);
    }

    /**
     * May be called off the main thread, so the work is posted to the UI thread. Only the exact
     * command "location/mapSelection" is handled. It opens the map chooser under request code 50,
     * so its result goes through onActivityResult like the list chooser.
     */
    public void deepLinkTo(final String command, final Map<String, String> params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (command.compareTo("location/mapSelection") == 0) {
                    String locationId = params.get("location_id");
                    OptixNavUtils.Venue.showVenueLocationMapSelection(HomeActivity.this, 50, locationId);
                }
            }
        });
    }

    @Override
    public void showActiveBooking(ActiveBookings activeBookings) {
        super.showActiveBooking(activeBookings);
        List<Group> list = getCachedHomePageList();
       if (list.size() > 0) {
           if (currentFragment instanceof HomepageFragment) {
               HomepageFragment homepage = (HomepageFragment) currentFragment;
               homepage.showHomepageGroups(list);
           }
       }
    }

    @Override
    public void showNoActiveBooking() {
        super.showNoActiveBooking();
        List<Group> list = getCachedHomePageList();
        if (list.size() > 0) {
            if (currentFragment instanceof HomepageFragment) {
                HomepageFragment homepage = (HomepageFragment) currentFragment;
                homepage.showHomepageGroups(list);
            }
        }
    }
}
