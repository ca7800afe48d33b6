/*
 * Hosts the store's main screen: a toolbar with a drawer of catalog categories, a bottom tab row
 * for home, search, cart and profile, and a fragment container that those controls swap. On the
 * first resume, and under memory pressure, resetHome clears the back stack, requests the user
 * profile, cart and top-level categories over Volley, and shows the landing fragment. Each kept
 * category then gets its own subcategory request. Fields such as categories,
 * subcategoriesByCategory, loadingDialog and currentFragment are written by these callbacks and
 * read by the drawer adapter, back handling and dialogs. onCreate runs a remote-config
 * force-update check before wiring views, and the back stack size decides whether the toolbar
 * shows the drawer icon or an up arrow.
 */
package com.ellato.wcsandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.LoadingDialog;
import app.util.UpdateChecker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ellato.wcsandroid.utils.AppController;
import com.ellato.wcsandroid.utils.NetworkChangeReceiver;

import app.adapter.ExpandableMenuAdapter;
import app.area.AreaHelper;
import app.callback.AreaListCallback;
import app.checkout.BaseFragment;
import app.checkout.CartFragment;
import app.checkout.ContactUsFragment;
import app.checkout.MyProfileFragment;
import app.checkout.RatingDialogFragment;
import app.checkout.SearchFragment;
import app.model.Address;
import app.model.CatalogGroup;
import app.model.CategoryKey;
import app.installment.InstallmentHistoryFragment;
import app.login.AccountActivity;
import app.login.CatalogGroupsErrorListener;
import app.login.CatalogGroupsResponseListener;
import app.login.CategoryChildClickListener;
import app.login.ExitDialogListener;
import app.login.NavigationItemClickListener;
import app.login.OpenUrlDialogListener;
import app.login2.LoginFragment;
import app.model.AreaList;
import app.ui.DisplayHelper;
import app.ui.NetworkErrorFragment;
import app.ui.PrefsHelper;
import landing.LandingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, dialogs, drawer items, network error fragment, fragment
 * back handling, area loading and update checks, so callbacks from all of these land in the
 * methods below.
 */
public class HomeActivity extends AccountActivity
        implements View.OnClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener,
        NetworkErrorFragment.Listener, BaseFragment.BackHandlerInterface, AreaListCallback,
        UpdateChecker.UpdateCheckListener {

    static {
        // DEFAULT_POSITION is a blank static final, so this initializer is where it gets its value
        // of 0.
        DEFAULT_POSITION = 0;
    }

    public static final int DEFAULT_POSITION;
    public ExpandableMenuAdapter adapter;
    /**
     * Set by the first back press at the root and cleared in onResume; a second press while it is
     * set lets the activity exit.
     */
    public boolean backPressedOnce;
    /**
     * Names of drawer categories in response order; loadCategories appends to this list.
     */
    public ArrayList<String> categoryNames;
    /**
     * Drawer groups built from the top-level catalog response; each entry's position is the index
     * handed to loadSubcategories.
     */
    public ArrayList<CategoryKey> categories;
    public TextView countView;
    /**
     * Last fragment that reported itself through onFragmentResumed; onBackPressed lets it handle
     * back first.
     */
    public BaseFragment currentFragment;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ExpandableListView drawerList;
    public TextView historyView;
    public ImageView homeImage;
    public ImageView homeIcon;
    public LinearLayout homeLayout;
    public IntentFilter intentFilter;
    public ImageView userIcon;
    public ImageView overflowButton;
    public NetworkChangeReceiver networkChangeReceiver;
    /**
     * Built on the first overflow tap and reused on later taps.
     */
    public ListPopupWindow overflowMenu;
    public RelativeLayout cartLayout;
    public LinearLayout myProfileLayout;
    public LinearLayout searchLayout;
    /**
     * False until the first onResume finishes, so only that resume calls resetHome.
     */
    public boolean startedOnce;
    public Toolbar toolbar;
    public TextView headingView;
    /**
     * Shared by showLoading, dismissLoadingDialog, loadCategories and the error callbacks;
     * loadCategories replaces it with a new dialog on each call.
     */
    public LoadingDialog loadingDialog;
    /**
     * Subcategory lists per drawer group, handed to ExpandableMenuAdapter; loadCategories swaps in
     * a new map on each reload.
     */
    public HashMap<CategoryKey, List<CatalogGroup>> subcategoriesByCategory;
    public ArrayList<String> pendingCategoryNames;

    /**
     * Both flags start false, so the first back press at the root only warns and the first resume
     * loads the home content.
     */
    public HomeActivity() {
        backPressedOnce = false;
        startedOnce = false;
        pendingCategoryNames = new ArrayList<>();
    }

    /**
     * Static helper that opens the contact form through the given activity's replaceFragment, with
     * the type string stored under the TYPE argument key.
     */
    public static void openContactUsPage(HomeActivity homeActivity, String type) {
        Fragment contactUsFragment;
        contactUsFragment = new ContactUsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        contactUsFragment.setArguments(bundle);
        homeActivity.replaceFragment(contactUsFragment, true);
    }

    /** Back to the landing page at the root: every back stack entry is popped. */
    public void navigateHome() {
        // Popping triggers the back stack listener set up in onCreate, which restores the drawer
        // icon once the count reaches 0.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Refreshes the toolbar badges from AppController state; it runs on every resume and after the
     * profile response, e.g. a cartLineCount of 3 shows the badge with text "3".
     */
    @Override
    public void onCartLoaded() {
        // A cart line count of zero or less hides the badge. Otherwise the badge shows the count as
        // text.
        boolean isCartEmpty = (
                (AppController) getApplication()).cartLineCount <= 0;
        if (!isCartEmpty) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(new StringBuilder().append("").append(((AppController) getApplication()).cartLineCount).toString());
        } else {
            countView.setVisibility(View.GONE);
        }

        // A logged-in session gets the red user icon, a signed-out one the plain selector.
        if (((AppController) getApplication()).isLoggedIn()) {
            userIcon.setImageResource(R.drawable.user_red_selector);
        } else {
            userIcon.setImageResource(R.drawable.user_selector);
        }
    }

    /**
     * Back is handled in this order: the current fragment, then an open drawer, then the back
     * stack, and at the root a two-press exit.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = currentFragment;
        // A fragment that handles the back press itself consumes it; nothing below runs then.
        if (fragment != null && fragment.handleBackPressed()) {
            return;
        }
        // At the root with the drawer closed, the first press only warns; the flag stays set until
        // onResume clears it, so the second press can come any time before that.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                if (isFinishing())
                    return; // called exit already, don't show toast
                if (backPressedOnce) {
                    // Exit only if the back button is pressed a second time
                    super.onBackPressed();
                    return;
                }
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            super.onBackPressed();
            return;
        }
        // Reached only when the drawer is open, whether at the root or not; the press closes the
        // drawer instead of navigating.
        drawerLayout.closeDrawers();
    }

    /**
     * The search, cart and user tabs open their fragment only when the container does not already
     * show it, so repeated taps do not open another copy.
     */
    @Override
    public void onClick(View view) {
        boolean fragmentExists;

        switch (view.getId()) {
            case R.id.home_menu_home:
                navigateHome();
                break;

            case R.id.home_menu_search:
                fragmentExists = false;
                Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if ((shownFragment != null) && (shownFragment instanceof SearchFragment)) {
                    fragmentExists = true;
                }

                if (!fragmentExists) {
                    SearchFragment searchFragment = new SearchFragment();
                    showFragment(searchFragment);
                }
                break;

            case R.id.home_menu_cart:
                fragmentExists = false;
                Fragment shownCartFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if ((shownCartFragment != null) && (shownCartFragment instanceof CartFragment)) {
                    fragmentExists = true;
                }
                if (!fragmentExists) {
                    CartFragment cartFragment = new CartFragment();
                    showFragment(cartFragment);
                }
                break;

            // Logged-in users get the profile and others the login form; either one already in the
            // container counts as shown.
            case R.id.home_menu_user:
                fragmentExists = false;
                Fragment shownUserFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if ((shownUserFragment != null) &&
                        ((shownUserFragment instanceof LoginFragment) || (shownUserFragment instanceof MyProfileFragment))
                ) {
                    fragmentExists = true;
                }

                if (!fragmentExists) {
                    BaseFragment fragment = null;
                    boolean loggedIn = ((AppController) getApplication()).isLoggedIn();
                    if (loggedIn) {
                        fragment = new MyProfileFragment();
                    } else {
                        fragment = new LoginFragment();
                    }
                    showFragment(fragment);
                }
                break;

            case R.id.home_menu_overflow:
                // The popup is built on the first tap only; each row is a map whose "title" and
                // "icon" entries fill the list_item_menu views.
                if (overflowMenu == null) {
                    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_servicecentre));
                    item.put("icon",R.drawable.ic_servicecentre);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_installment_payments));
                    item.put("icon",R.drawable.ic_installment);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_faq));
                    item.put("icon", R.drawable.menu_faq);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.shareapp));
                    item.put("icon", R.drawable.menu_share);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_privacy_policy));
                    item.put("icon", R.drawable.menu_lock);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_return_policy));
                    item.put("icon", R.drawable.menu_terms_n_conditions);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_contact_us));
                    item.put("icon", R.drawable.menu_contact);
                    items.add(item);

                    item = new HashMap<String, Object>();
                    item.put("title", getString(R.string.title_store_locator));
                    item.put("icon", R.drawable.menu_locator);
                    items.add(item);

                    // Keys map by position: "title" goes to android.R.id.text1 and "icon" to
                    // R.id.icon.
                    SimpleAdapter adapter = new SimpleAdapter(
                            this, items, R.layout.list_item_menu,
                            new String[] {"title", "icon"},
                            new int[] {android.R.id.text1, R.id.icon});

                    overflowMenu = new ListPopupWindow(this, null,
                            R.attr.listPopupWindowStyle, 0);
                    overflowMenu.setAnchorView(overflowButton);
                    overflowMenu.setModal(true);
                    overflowMenu.setAdapter(adapter);
                    // Width uses mode 1 and height mode 2 of measurePopupSize, both computed from
                    // the inflated rows of this adapter.
                    overflowMenu.setWidth(measurePopupSize(adapter, 1));
                    overflowMenu.setHeight(measurePopupSize(adapter, 2));

                    // The listener receives item positions in the order the rows were added above,
                    // so reordering the list changes which position each entry has.
                    overflowMenu.setOnItemClickListener(new NavigationItemClickListener(this));
                }
                // Tapping again while the popup shows closes it; opening it also closes the left
                // drawer so both are not on screen at once.
                if (overflowMenu.isShowing()) {
                    overflowMenu.dismiss();
                } else {
                    overflowMenu.show();
                    if (drawerLayout != null)
                        drawerLayout.closeDrawer(Gravity.LEFT);
                }
                break;

            // The toolbar history link opens the installment history screen.
            case R.id.txt_toolbar_history:
                replaceFragment(new InstallmentHistoryFragment(), true);
                break;
        }
    }

    /**
     * Setup runs in this order: layout, the update or rate-us check, tab and toolbar views, the
     * drawer toggle and back stack listener, then the area fetch and the home heading. Content
     * loading itself waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        DisplayHelper.getInstance(this);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The check below runs only when a Firebase app is initialized; without one neither the
        // update dialog nor the rate-us prompt is considered.
        UpdateChecker updateChecker = new UpdateChecker(this, this);
        // Force-update check driven by remote config; otherwise possibly show the rate-us dialog
        updateCheck:
        if (!FirebaseApp.getApps(updateChecker.context).isEmpty()) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // The update dialog appears only when remote config sets the force flag and the
            // installed version parses lower than the remote one.
            if (remoteConfig.getBoolean("android_force_update_required")) {
                String currentVersion = remoteConfig.getString("android_force_update_current_version");
                Context context = updateChecker.context;
                String appVersion = "";
                try {
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    // Strips letters and hyphens before parsing, e.g. "2.5-beta" becomes "2.5", and
                    // keeps the first two parts, e.g. "2.5.1" becomes "2.5". A remote version of
                    // "2.6" then parses as larger and the dialog is shown.
                    appVersion = appVersion.replaceAll("[a-zA-Z]|-", "").replaceFirst("(\\.\\d*)\\..*", "$1");
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("e", e.getMessage());
                }
                String storeUrl = remoteConfig.getString("android_force_update_store_url");
                // The remote version is trimmed to its first two parts the same way, e.g. "3.1.4"
                // gives 3.1, but without the letter stripping applied to the app version.
                float requiredVersion = Float.parseFloat(currentVersion.replaceFirst("(\\.\\d*)\\..*", "$1"));
                // A version that could not be read is not compared.
                if (!appVersion.isEmpty() && Float.parseFloat(appVersion) < requiredVersion) {
                    UpdateChecker.UpdateCheckListener listener = updateChecker.listener;
                    if (listener != null) {
                        // The listener is this activity, which was passed to UpdateChecker as both
                        // context and listener.
                        HomeActivity activity = (HomeActivity) listener;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Not cancelable, so the dialog closes only through its two buttons: the
                        // store URL opener or the exit listener.
                        builder.setCancelable(false);
                        builder.setTitle("New version available");
                        FirebaseRemoteConfig messageConfig = FirebaseRemoteConfig.getInstance();
                        String message;
                        // Non-empty remote text wins; otherwise the bundled string resource is
                        // used. The button label follows the same rule below.
                        if (messageConfig == null || TextUtils.isEmpty(message = messageConfig.getString("android_dialog_message"))) {
                            message = activity.getString(R.string.force_update_dialog_msg);
                        }
                        builder.setMessage(message);
                        FirebaseRemoteConfig buttonConfig = FirebaseRemoteConfig.getInstance();
                        String buttonText;
                        if (buttonConfig == null || TextUtils.isEmpty(buttonText = buttonConfig.getString("android_dialog_button_text"))) {
                            buttonText = activity.getString(R.string.force_update_dialog_btn_text);
                        }
                        builder.setPositiveButton(buttonText, new OpenUrlDialogListener(activity, storeUrl));
                        builder.setNegativeButton("No, thanks", new ExitDialogListener(activity));
                        builder.create().show();
                        // Leaving the labelled block skips the rate-us logic, so in one onCreate
                        // the update dialog and the rating prompt do not both appear.
                        break updateCheck;
                    }
                }
            }
            // Reached when no update dialog was shown.
            UpdateChecker.UpdateCheckListener listener = updateChecker.listener;
            if (listener != null) {
                HomeActivity activity = (HomeActivity) listener;
                AppController application = (AppController) activity.getApplication();
                // The rate-us prompt is considered at most once per app session
                boolean showRateUs;
                if (!application.rateUsEnabled || application.rateUsShown) {
                    showRateUs = false;
                } else {
                    application.rateUsShown = true;
                    showRateUs = true;
                }
                if (showRateUs) {
                    int rateFrequency = activity.getSharedPreferences("ELLATO_AL", Context.MODE_PRIVATE).getInt("RATE_FREQ", Integer.MIN_VALUE);
                    // The rating dialog shows when the stored counter is a multiple of 3, and the
                    // counter is saved one higher each time, e.g. a stored 3 shows it and saves 4,
                    // and the next dialog comes at 6.
                    if (rateFrequency % 3 == 0) {
                        new RatingDialogFragment().show(activity.getFragmentManager(), "Dialog Banner RateUs");
                    }
                    int nextFrequency = rateFrequency + 1;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("ELLATO_AL", Context.MODE_PRIVATE).edit();
                    editor.putInt("RATE_FREQ", nextFrequency);
                    // commit writes synchronously, so the new count is saved before onCreate
                    // continues.
                    editor.commit();
                }
            }
        }

        // Empty containers are set here so they are not null before the first loadCategories runs.
        categories = new ArrayList<>();
        subcategoriesByCategory = new HashMap<>();
        userIcon = (ImageView) findViewById(R.id.home_menu_user);
        userIcon.setOnClickListener(this);
        ((ImageView) findViewById(R.id.home_menu_cart)).setOnClickListener(this);
        homeIcon = (ImageView) findViewById(R.id.home_menu_home);
        homeIcon.setOnClickListener(this);
        overflowButton = (ImageView) findViewById(R.id.home_menu_overflow);
        overflowButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.home_menu_search)).setOnClickListener(this);
        countView = (TextView) findViewById(R.id.home_menu_cart_count);
        homeImage = (ImageView) findViewById(R.id.home_menu_homeimg);
        // The home logo starts hidden; showHeading makes it visible for the home title.
        homeImage.setVisibility(View.GONE);
        homeLayout = (LinearLayout) findViewById(R.id.home_menulayout_home);
        cartLayout = (RelativeLayout) findViewById(R.id.home_menulayout_cart);
        searchLayout = (LinearLayout) findViewById(R.id.home_menulayout_search);
        myProfileLayout = (LinearLayout) findViewById(R.id.home_menulayout_user);

        categoryNames = new ArrayList<String>();
        headingView = (TextView) findViewById(R.id.headingTextView);
        historyView = (TextView) findViewById(R.id.txt_toolbar_history);
        // The toolbar becomes the action bar before the drawer toggle is attached; the title is
        // hidden because headingView and homeImage show the heading instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        historyView.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle shows the drawer icon only while the back stack is empty, rechecked whenever
        // the drawer opens or closes, matching the back stack listener below.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.
                navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0 ? false : true);
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0 ? false : true);
            }
        };
        // syncState after registering the listener aligns the icon with the drawer's current open
        // state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The toggle's default navigation click is kept so the listener below can restore it once
        // the back stack empties.
        final View.OnClickListener homeClickListener = drawerToggle.getToolbarNavigationClickListener();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // While entries are on the back stack the toolbar shows an up arrow instead of the
                // drawer icon. Its click goes home when DisplayHelper reports orderCompleteShown, otherwise it
                // closes an open drawer or pops one entry.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    drawerToggle.setToolbarNavigationClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DisplayHelper.getInstance(HomeActivity.this)
                                    .orderCompleteShown) {
                                HomeActivity.this.navigateHome();
                            } else if (drawerLayout
                                    .isDrawerOpen(Gravity.LEFT)) {
                                drawerLayout.closeDrawers();
                            } else {
                                HomeActivity.this
                                        .getSupportFragmentManager()
                                        .popBackStack();
                            }
                        }
                    });
                } else {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    drawerToggle.setToolbarNavigationClickListener(homeClickListener);
                }
            }
        };
        // Registered once for the activity's lifetime; it fires on every push and pop, including
        // the pops in resetHome and navigateHome.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);

        // Area states load in the background; onAreasLoaded saves them to preferences.
        AreaHelper.fetchStates(this, this);
        // The home title starts selected so the home tab is highlighted before any fragment
        // reports its own heading.
        showHeading(R.string.title_home);

        // The connectivity receiver is created only on API 24 and higher; on older versions
        // intentFilter stays null and onResume and onPause skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver = new NetworkChangeReceiver();
        }
    }

    /**
     * A failed login drops the session through the inherited logout.
     */
    @Override
    public void onLoginError(VolleyError volleyError) {
        logout();
    }

    /**
     * Loads the same content as resetHome but leaves existing back stack entries in place.
     */
    @Override
    public void onLoginSuccess() {
        loadUserProfile();
        loadCart();
        loadCategories();
        replaceFragment(new LandingFragment(), false);
    }

    /**
     * Sets the heading and highlights the matching bottom tab. The home title swaps the text
     * heading for the home logo and red home icon; any other title shows the text. A title with no
     * tab, such as contact us, leaves all four tabs in the default color.
     */
    @Override
    public void showHeading(int titleResId) {
        // set heading text
        String title = getString(titleResId);
        headingView.setText(title);
        // set bottom selected and nonselected
        if (titleResId == R.string.title_home) {
            homeImage.setVisibility(View.VISIBLE);
            headingView.setVisibility(View.GONE);
            homeIcon.setImageResource(R.drawable.home_red);
        } else {
            headingView.setVisibility(View.VISIBLE);
            homeImage.setVisibility(View.GONE);
            homeIcon.setImageResource(R.drawable.home_selector);
        }

        // All tabs are reset first, so at most one ends up highlighted.
        resetTabColors();
        if (titleResId == R.string.title_home) {
            homeLayout.setBackgroundColor(getResources().getColor(R.color.app_color_purple));
        }
        if (titleResId == R.string.title_my_cart) {
            cartLayout.setBackgroundColor(getResources().getColor(R.color.app_color_purple));
        }
        if (titleResId == R.string.title_search) {
            searchLayout.setBackgroundColor(getResources().getColor(R.color.app_color_purple));
        }
        // The profile tab covers both the profile and login titles, matching the two fragments the
        // user tab can open.
        if (titleResId == R.string.title_my_profile || titleResId == R.string.title_login) {
            myProfileLayout.setBackgroundColor(getResources().getColor(R.color.app_color_purple));
        }

    }

    /**
     * Shows free text as the heading, like a non-home title, but highlights no tab.
     */
    @Override
    public void onMessage(String message) {
        headingView.setText(message);
        resetTabColors();
        headingView.setVisibility(View.VISIBLE);
        homeImage.setVisibility(View.GONE);
        homeIcon.setImageResource(R.drawable.home_selector);
    }

    /**
     * Requests the signed-in person's record with the stored WCToken and WCTrustedToken headers. A
     * response with a first or last name fills DisplayHelper's userName and the profile and
     * addresses in AppController, starts the loyalty points load and refreshes the toolbar badges;
     * any other response changes nothing.
     */
    public void loadUserProfile() {
        final String url = "https://shop.example/wcs/resources/store/10001/person/@self";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if ((response != null) && (response.has("firstName") || response.has("lastName"))) {
                                // Stores "first last", e.g. "Sam Lee", in DisplayHelper's
                                // userName field. A missing part becomes an empty string
                                // around the space.
                                DisplayHelper.getInstance(HomeActivity.this).userName = response.optString("firstName") + " " + response.optString("lastName");
                                ((AppController) getApplication()).setUserProfile(response);
                                // Loyalty points load only after the profile has been stored.
                                loadLoyaltyPoints();

                                // Addresses come from the same response, so they are replaced on
                                // every profile load.
                                List<Address> addresses = parseAddresses(HomeActivity.this, response);
                                ((AppController) getApplication()).setAddresses(addresses);
                                onCartLoaded();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading dialog is dismissed before the error dialog so both are not
                        // on screen together.
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showErrorDialog(
                                error,
                                getResources().
                                        getString(R.string.error_server_exception500),
                                "loadhome",
                                "finishactivity");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Tokens are read from preferences when Volley asks for headers, not when the
                // request object is built.
                HashMap<String, String> headersMap = new HashMap<String, String>();
                headersMap.put("WCToken", PrefsHelper.readPref(HomeActivity.this, "WCToken"));
                headersMap.put("WCTrustedToken", PrefsHelper.readPref(HomeActivity.this, "WCTrustedToken"));
                return headersMap;
            }
        };

        // Requests share the STORE_APP tag used by the category loads here.
        AppController.getInstance().addToRequestQueue(jsObjRequest, "STORE_APP");
    }

    /**
     * Hides the shared loading dialog and resets its text to the default please-wait message, so a
     * later show starts from that text.
     */
    public void dismissLoadingDialog() {
        // cancel loading dialog
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.setMessage(getResources().getString(R.string.pleasewait));
        }
    }

    /**
     * Canceling the loading dialog needs no follow-up here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Nothing is inflated; the tab and overflow controls are plain views rather than menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Dismisses a showing loading dialog before the window goes away.
     */
    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Any drawer group click only closes the drawer; child clicks go to the
     * CategoryChildClickListener set in loadCategories.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Both home items pop back stack entries; action_home then also passes the item on to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Each popBackStack is queued, so the entry count stays the same during the loop
                // and one pop is queued per entry, e.g. 3 entries queue 3 pops.
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
                return true;

            case R.id.action_home:
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregisters the connectivity receiver registered in onResume; both fields are set only on
     * API 24 and higher, so both calls are skipped together on older versions.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (intentFilter != null && networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Each resume clears the double-back flag and refreshes the badges; only the first resume
     * after creation reloads the home content.
     */
    @Override
    public void onResume() {
        super.onResume();
        backPressedOnce = false;
        if (!startedOnce) {
            resetHome();
        }
        onCartLoaded();
        startedOnce = true;
        if (intentFilter != null && networkChangeReceiver != null) {
            registerReceiver(networkChangeReceiver, intentFilter);
        }

    }

    /**
     * Under moderate, low or critical running memory the whole home state is rebuilt from the
     * network.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL
                || level == TRIM_MEMORY_RUNNING_MODERATE) {
            resetHome();
        }
    }

    /**
     * Clears the back stack, re-requests profile, cart and categories, and puts a new landing
     * fragment in the container.
     */
    public void resetHome() {
        // As in onOptionsItemSelected, the pops are queued, one per entry counted at the start.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }

        loadUserProfile();
        loadCart();
        // Unloads the previous catalog group values and loads new ones
        loadCategories();
        replaceFragment(new LandingFragment(), false);
        // Asks the VM to collect after the old fragments and category data are dropped.
        System.gc();
    }

    /**
     * Places the group indicator in the last 40 pixels of the drawer list once the window has
     * focus and the list has a width, e.g. a 600 px list puts it between 560 and 600.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        drawerList.setIndicatorBoundsRelative(drawerList.getWidth() - 40, drawerList.getWidth());
    }

    // mode 1 returns the popup width, any other mode the popup height
    public final int measurePopupSize(ListAdapter adapter, int mode) {
        // Measures each row with unspecified specs in a throwaway FrameLayout. Width mode returns
        // the widest row plus 50, e.g. rows of 300 and 340 give 390; height mode returns the
        // summed row heights plus popup_menu_space_after, e.g. 8 rows of 48 give 384 plus that
        // space.
        int origin = 0;
        View itemView = null;
        int previousType = origin;
        final int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(origin,
                android.view.View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(origin,
                android.view.View.MeasureSpec.UNSPECIFIED);
        FrameLayout measureParent = null;
        int size = origin;
        int sizeFinal = origin;

        for (int i = origin; i < adapter.getCount(); i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is passed back to getView for reuse only while consecutive rows share a
            // view type, as adapter recycling requires.
            if (positionType != previousType) {
                itemView = null;
                previousType = positionType;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(this);
            }

            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthSpec, heightSpec);

            // origin starts as the spec size of 0 and from here on accumulates the total height.
            size = itemView.getMeasuredWidth();
            origin += itemView.getMeasuredHeight();
            if (size > sizeFinal)
                sizeFinal = size;
        }
        if (mode == 1) {
            sizeFinal += 50;
            return sizeFinal;
        }
        // Any mode other than 1 returns the height.
        return origin + (int) getResources().getDimension(R.dimen.popup_menu_space_after);
    }

    /**
     * Paints all four tabs in the default light color; showHeading re-highlights one afterwards.
     */
    public final void resetTabColors() {
        homeLayout.setBackgroundColor(getResources().getColor(R.color.blue_alyousifi_light));
        cartLayout.setBackgroundColor(getResources().getColor(R.color.blue_alyousifi_light));
        searchLayout.setBackgroundColor(getResources().getColor(R.color.blue_alyousifi_light));
        myProfileLayout.setBackgroundColor(getResources().getColor(R.color.blue_alyousifi_light));
    }

    /**
     * Status updates from UpdateChecker need no action here.
     */
    @Override
    public void onStatusChanged(String status) {
    }

    /**
     * The area list is saved under the "area" preference name and key.
     */
    @Override
    public void onAreasLoaded(AreaList areas) {
        AppController.saveToPreferences(this, "area", "area", areas);
    }

    /**
     * Fragments report themselves on resume, so currentFragment tracks the most recently resumed
     * one for back handling.
     */
    @Override
    public void onFragmentResumed(BaseFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * optString gives an empty string for a missing key; the catch keeps the result empty for
     * other failures, e.g. a null json.
     */
    @Override
    public String getJsonString(JSONObject json, String key) {
        String value = "";
        try {
            value = json.optString(key);
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * Reuses the shared dialog, creating it on first use, and sets the message before showing; a
     * finishing activity shows nothing.
     */
    public void showLoading(String message) {

        if (isFinishing()) {
            return;
        }
        // Create the dialog if not already created
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(HomeActivity.this, false, this);
        }

        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Rebuilds the drawer from the top-level catalog: resets categories and the subcategory map,
     * shows a new loading dialog, and on success fills categories, queues one subcategory request
     * per kept entry, then binds a fresh ExpandableMenuAdapter. Errors dismiss the dialog and show
     * the same error dialog as the profile load.
     */
    public void loadCategories() {
        categories = new ArrayList<>();
        subcategoriesByCategory = new HashMap<>();

        loadingDialog = LoadingDialog.show(this, false, this);

        String url = "https://shop.example/wcs/resources/store/10001/categoryview/@top?catalogId=10101";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // catalogArray is null when the key is missing; the resulting
                            // exception is caught below and the adapter is still bound with
                            // whatever groups were added.
                            JSONArray catalogArray = response.optJSONArray("CatalogGroupView");
                            String name;
                            // The index passed on is the entry's position in categories, so a
                            // skipped UnusedSkuCategory does not shift the groups after it.
                            for (int index = 0; index < catalogArray.length(); index++) {
                                JSONObject catalogViewObj = catalogArray.optJSONObject(index);
                                name = catalogViewObj.optString("name"); // categoryName
                                // Entries named UnusedSkuCategory stay out of the drawer list, and
                                // their subcategories are not requested below.
                                if (!(catalogViewObj.optString("name").equals("UnusedSkuCategory"))) {
                                    categoryNames.add(catalogViewObj.optString("name"));
                                    CategoryKey categoryKey = new CategoryKey();
                                    categoryKey.name = catalogViewObj.optString("name");
                                    categoryKey.uniqueId = catalogViewObj.optString("uniqueID");
                                    categoryKey.imageUrl = catalogViewObj.optString("thumbnail");
                                    categories.add(categoryKey);
                                }

                                // For response entries A, UnusedSkuCategory, B, the subcategory
                                // requests carry indexes 0 and 1.
                                String categoryUniqueId = catalogViewObj.optString("uniqueID");
                                name = catalogViewObj.optString("name");
                                if (!name.equals("UnusedSkuCategory"))
                                    loadSubcategories(categoryUniqueId, categories.size() - 1);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        // To bind collapsible category items
                        adapter = new ExpandableMenuAdapter(categories, HomeActivity.this, subcategoriesByCategory);
                        // The adapter is bound as soon as the top-level list is parsed;
                        // subcategory responses come through their own listeners after this
                        // callback.
                        drawerList.setAdapter(adapter);
                        drawerList.setIndicatorBoundsRelative(drawerList.getWidth() - 40, drawerList.getWidth());
                        drawerList.setOnChildClickListener(new CategoryChildClickListener(HomeActivity.this));

                        // The dialog is dismissed here without waiting for the subcategory
                        // requests.
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showErrorDialog(
                                error,
                                getResources().
                                        getString(R.string.error_server_exception500),
                                "loadhome",
                                "finishactivity");
                    }
                }
        );
        // Caching is off so each reload reaches the server. With 50000 ms, one retry and a backoff
        // multiplier of 1, DefaultRetryPolicy allows 50 s on the first try and 100 s on the retry.
        request.setShouldCache(false);
        int timeout = 50000;
        int retry = 1;
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, 1.0F));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }


    /**
     * Requests the children of one category; the response and error listeners both receive this
     * method's list and the drawer index.
     */
    public void loadSubcategories(String categoryUniqueId, final int categoryIndex) {
        // Holds sub category for a parent category
        final List<CatalogGroup> subCategories = new ArrayList<>();
        String url = "https://shop.example/wcs/resources/store/10001/categoryview/byParentCategory/" + categoryUniqueId
                + "?catalogId=10101";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new CatalogGroupsResponseListener(this, subCategories, categoryIndex),
                new CatalogGroupsErrorListener(this, categoryIndex, subCategories)
        );

        // Same no-cache, 50 s timeout and one-retry policy as loadCategories.
        request.setShouldCache(false);
        int timeout = 50000;
        int retry = 1;
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, 1.0F));
        AppController.getInstance().addToRequestQueue(request,
                "STORE_APP");
    }
}
