/*
 * Runs the main screen: one content frame whose fragment is swapped in response to drawer buttons,
 * toolbar buttons and callbacks from the hosted fragments. After every navigation it rebuilds
 * favoriteItem to describe the visible screen, and the toolbar star adds or removes that item from
 * the favorites kept by PrefsManager. onCreate wires the views and listeners, seeds default
 * favorites once, and picks the first fragment from the launch intent or from the favorites count.
 * It also starts a self-rescheduling poll of the unread notification count, while a slide-in panel
 * pages the inbox using lastInboxId as a cursor. Local broadcast receivers are registered in
 * onResume and unregistered in onPause, and a login result sets a flag that makes the next
 * onResume rebuild the last screen.
 */
package com.prilarel.paytren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.AboutUs.AboutUsFragment;
import com.prilarel.paytren.Afiliasi.AfiliasiMenuFragment;
import com.prilarel.paytren.Afiliasi.MenuFintrenFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyGridFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyHistoryFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProCareMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProFamilyMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProMitraMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProtrenMenuFragment;
import com.prilarel.paytren.Education.RssFeedFragment;
import com.prilarel.paytren.Education.TabMenuFragment;
import com.prilarel.paytren.Inspirasi.InspirasiMenuFragment;
import com.prilarel.paytren.Settings.ProfileFragment;
import com.prilarel.paytren.Settings.SettingsFragment;
import com.prilarel.paytren.Transaksi.BalanceFragment;
import com.prilarel.paytren.Transaksi.BillFragment;
import com.prilarel.paytren.Transaksi.DepositFragment;
import com.prilarel.paytren.Transaksi.DepositInfoFragment;
import com.prilarel.paytren.Transaksi.DepositMenuFragment;
import com.prilarel.paytren.Transaksi.HistoryFragment;
import com.prilarel.paytren.Transaksi.SedekahFragment;
import com.prilarel.paytren.Transaksi.SedekahMenuFragment;
import com.prilarel.paytren.Transaksi.TransactionHistoryFragment;
import com.prilarel.paytren.Transaksi.TransferFragment;
import com.prilarel.paytren.Transaksi.VoucherFragment;
import com.prilarel.paytren.Transaksi.Epin.EpinMenuFragment;
import com.prilarel.paytren.Transaksi.Ferry.MenuFerryFragment;
import com.prilarel.paytren.Transaksi.Flight.FlightFragment;
import com.prilarel.paytren.Transaksi.Ibuk.IbukMenuFragment;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Transaksi.Tiket.TrainTicketFragment;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.MenuAdapter;
import com.prilarel.paytren.adapter.NotifAdapter;
import com.prilarel.paytren.donation.DonationFragment;
import com.prilarel.paytren.gcm.Analytics;
import com.prilarel.paytren.gcm.RegistrationIntentService;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.MenuEntry;
import com.prilarel.paytren.model.NotifMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three listener callbacks at the end of the class hands its title and position to
 * onFragmentInteraction, which is how tab and page changes inside a hosted fragment update
 * favoriteItem.
 */
public class MainActivity extends AppCompatActivity implements TopMenuBarFragment.OnTabChangedListener,
        TabMenuFragment.OnTabChangeListener, IbukMenuFragment.OnTabChangeListener, AcademyMenuFragment.OnTabChangeListener,
        MenuFerryFragment.MenuFerryListener, EpinMenuFragment.FragmentSelectionListener,
        DepositMenuFragment.OnDepositPageListener, SedekahMenuFragment.OnSedekahPageListener,
        InspirasiMenuFragment.InspirasiMenuListener, AfiliasiMenuFragment.MenuAfiliasiListener,
        MenuFintrenFragment.MenuFintrenListener, ProtrenMenuFragment.ProtrenMenuCallback,
        ProMitraMenuFragment.ProMitraMenuCallback, ProFamilyMenuFragment.ProFamilyMenuCallback,
        ProCareMenuFragment.ProCareListener, AcademyFragment.AcademyListener, AcademyGridFragment.AcademyListener,
        AcademyHistoryFragment.HistoryListener, RssFeedFragment.RssListener,
        com.prilarel.paytren.donation.SedekahMenuFragment.SedekahMenuListener {

    /**
     * Filled from session.getFavorites() in onCreate only when the launch intent carries no
     * fragment name; its size decides whether the first screen is FavoriteFragment or
     * SubMenuFragment.
     */
    ArrayList<FavoriteModel> favorites = new ArrayList<>();
    /**
     * Describes the screen currently shown and is rebuilt by the back stack listener and by
     * onFragmentInteraction. It is null until one of those runs, and switchFragment,
     * openLastFragment and both favorite toggles read it, so they need it to have been set first.
     */
    FavoriteModel favoriteItem;
    /**
     * Assigned in onCreate before the first showFragment call; every navigation method in this
     * class goes through it.
     */
    FragmentManager fragmentManager;
    /**
     * Backs the login flag, the profile fields, the source id that picks the menu set, and the
     * stored favorites.
     */
    PrefsManager session;
    /**
     * Shared by the nine drawer buttons. Each id maps to a root screen opened with showFragment,
     * which clears the history. An id with no branch changes no fragment, but the tapped button is
     * still marked and the drawer still closes.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btn_fav){
                showFragment(new FavoriteFragment());
            }else if(v.getId()==R.id.btn_edukasi){
                showFragment(new InspirasiMenuFragment());
            }else if(v.getId()==R.id.btn_transaksi){
                showFragment(new SubMenuFragment());
            }else if(v.getId()==R.id.btn_setting){
                showFragment(new SettingsFragment());
            }else if(v.getId()==R.id.btn_news){
                showFragment(new TabMenuFragment());
            }else if(v.getId()==R.id.btn_komunitas){
                showFragment(new AfiliasiMenuFragment());
            }else if(v.getId()==R.id.btn_aboutus){
                showFragment(new AboutUsFragment());
            }else if(v.getId()==R.id.btn_deposit){
                showFragment(new DepositFragment());
            }else if(v.getId()==R.id.btn_epin){
                showFragment(new EpinMenuFragment());
            }
            // Clearing all buttons before marking the tapped one leaves exactly one drawer entry
            // highlighted.
            resetMenuSelection();
            v.setSelected(true);
            (( DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.END);


        }
    };

    /**
     * Covers the nine buttons that share menuClickListener; upgradeButton has its own listener and
     * is not part of the selection group.
     */
    void resetMenuSelection(){
        settingButton.setSelected(false);
        komunitasButton.setSelected(false);
        edukasiButton.setSelected(false);
        aboutUsButton.setSelected(false);
        favButton.setSelected(false);
        transaksiButton.setSelected(false);
        depositButton.setSelected(false);
        epinButton.setSelected(false);
        newsButton.setSelected(false);
    }

    /**
     * Makes the given fragment the new root screen. Afterwards the back stack holds one entry,
     * tagged with the fragment's class name, and onBackPressed treats that depth as the root.
     */
    public void showFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();

        // A null name with the inclusive flag pops every entry synchronously, so the replace below
        // starts from an empty stack. Each pop also fires the back stack listener, which skips its
        // work while the count is 0.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        // The class name used as the tag is what switchFragment later searches for with
        // popBackStackImmediate(tag, 0).
        fragmentTransaction.addToBackStack(tag);

        // commit() only schedules the transaction, so the lookup on the next line can still return
        // the fragment that was there before.
        fragmentTransaction.commit();

        Fragment myFragment = fragmentManager.findFragmentById(R.id.content_frame);
        // Hides the notification panel when a new root screen is opened from the drawer, so the
        // new screen is not left behind it.
        if (notifShown){
            notifShown = false;
            notifLayout.setVisibility(View.GONE);
        }
        System.out.println("Fragment menu"+myFragment);

    }

    /**
     * Navigates forward while keeping history. It does nothing when the class name matches the
     * container of the screen already shown; for example, with ProfileFragment on top the listener
     * set the container to ProfileFragment's class name, so another tap on the profile button is
     * ignored. The comparison is case-insensitive.
     */
    public void switchFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();
        if(tag.equalsIgnoreCase(favoriteItem.getContainerName())){
            return;
        }
        // Reuse the back stack entry when the fragment is already there
        if (!fragmentManager.popBackStackImmediate(tag, 0)) {
            // Reached only when no entry with this tag exists. When one does exist,
            // popBackStackImmediate with flag 0 pops everything above it and keeps the entry, so
            // the earlier instance comes back with its old arguments and the fragment passed in is
            // discarded.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
        Fragment myFragment = fragmentManager.findFragmentById(R.id.content_frame);
        System.out.println("Fragment "+myFragment);

    }

    /**
     * Swaps the top screen in place: one pop and one push keep the depth the same. For example, a
     * stack [SubMenuFragment, ProfileFragment] becomes [SubMenuFragment, FavoriteFragment] after
     * backToHome. On an empty stack the pop does nothing and the depth becomes 1.
     */
    public void replaceFragment(Fragment fragment){
        String tag = fragment.getClass().getName();
        fragmentManager.popBackStackImmediate();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();

    }

    /**
     * Uses replaceFragment rather than showFragment, so screens below the current one stay on the
     * back stack.
     */
    public void backToHome() {
        replaceFragment(new FavoriteFragment());
    }

    /**
     * Alias of backToHome with no extra behavior.
     */
    public void returnHome() {
        backToHome();
    }

    /**
     * Alias of backToHome with no extra behavior.
     */
    public void returnToHome() {
        backToHome();
    }

    /**
     * Alias of switchFragment; it inherits that method's early return when the screen is already
     * shown.
     */
    public void openFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    /**
     * Alias of switchFragment.
     */
    public void loadFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    /**
     * Alias of switchFragment.
     */
    public void changeFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    /**
     * Alias of switchFragment.
     */
    public void pushFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    /** Rebuilds the screen on top after a transaction, so it shows the new state. */
    public void refresh() {
        openLastFragment();
    }

    /**
     * Alias of openLastFragment, so it needs favoriteItem to name a loadable container class.
     */
    public void refreshData() {
        openLastFragment();
    }

    /**
     * Alias of openLastFragment.
     */
    public void refreshContent() {
        openLastFragment();
    }

    /**
     * Alias of openLastFragment.
     */
    public void onTransactionDone() {
        openLastFragment();
    }

    /**
     * Alias of openLastFragment.
     */
    public void onTransactionFinished() {
        openLastFragment();
    }

    /**
     * Anchors a long Snackbar to the content frame, passing the caller's action label and listener
     * straight through.
     */
    public void showActionMessage(String message, String action, View.OnClickListener listener) {
        Snackbar.make(findViewById(R.id.content_frame), message, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }
    /**
     * Flag for the two-second double-press window: the first press sets it and a delayed runnable
     * clears it, and a second press while it is still true finishes the activity.
     */
    boolean backPressed=false;
    /**
     * Created in onCreate; it carries refreshTask, which keeps re-posting itself until onDestroy
     * removes it.
     */
    Handler handler;
    DialogHelper dialogHelper;
    private Button favButton, transaksiButton, newsButton, edukasiButton, komunitasButton, settingButton,
            aboutUsButton, upgradeButton, depositButton, epinButton;
    /**
     * Checks run in a fixed order. An open START drawer is closed first, then an open notification
     * panel is hidden, then a stack deeper than one entry gets the normal back behavior. Only at
     * the root does the press lead toward logout or exit through the END drawer.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (( DrawerLayout) findViewById(R.id.drawer_layout));
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            // A second press within two seconds, while the START drawer was open, finishes the
            // activity.
            if (backPressed){
                finish();
            }else{
                backPressed=true;
                // 2*1000 ms is the length of the window; each press posts its own reset, and every
                // reset only writes false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed=false;
                    }
                }, 2*1000);
            }
        }else if (notifShown){
            setNotifVisible(false);
        } else {
            // showFragment always leaves exactly one entry, so a count above one means there is a
            // screen to go back to; at a root screen the press falls through to the drawer branch.
            if (fragmentManager.getBackStackEntryCount()>1) {
                super.onBackPressed();
            }else{
                (( DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
                // isDrawerOpen reports only a drawer that has finished opening, so the press that
                // opens the END drawer usually stops here. The logout or exit logic runs on a
                // later press while that drawer is already open.
                if (drawer.isDrawerOpen(GravityCompat.END)){
                    // Logged-in users get a confirm dialog with two listeners. The first
                    // relaunches MainActivity with the EXIT extra to close the app; the second
                    // logs out on the server and then goes to the login screen.
                    if (session.getBoolean("PREF_LOGIN")){

                        dialogHelper.showConfirmDialog(context.getString(R.string.keluar), context.getString(R.string.dkeluar),
                                context.getString(R.string.keluar), context.getString(R.string.batal), context.getString(R.string.logout),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // CLEAR_TOP removes this instance, and the new instance
                                        // sees EXIT in onCreate and finishes, so nothing of the
                                        // app's stack remains.
                                        startActivity(new Intent(context, MainActivity.class).putExtra("EXIT", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The response text is not examined; once the callback
                                        // fires, the session is cleared and the login screen
                                        // opens, whatever the server returned.
                                        apiClient.logout(new ApiClient.ApiCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                session.clear();
                                                startActivity(new Intent(context, LoginActivity.class)
                                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                finish();
                                            }
                                        });
                                    }
                                });



                    }else if (backPressed){
                        // Logged-out users at the root exit on the second press within the window;
                        // the first press shows a hint toast instead.
                        finish();
                    }else{
                        backPressed=true;
                        Toast.makeText(this, context.getString(R.string.qkeluar), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressed=false;
                            }
                        }, 2*1000);
                    }
                }
            }

        }
    }

    /**
     * Inflates no menu here; the toolbar's menu, favorite and notification controls are the
     * ImageButtons wired in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Mirrors the toolbar ImageButtons for menu items with matching ids, using each item's checked
     * state as the toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu){
            (( DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);
        }else if(id==R.id.favorite){
            // The checked state decides the direction. Checked means this screen is a favorite, so
            // the tap removes it and shows the inactive icon; unchecked adds it and shows the
            // active icon.
            if (item.isChecked()){
                item.setChecked(false);
                session.removeFavorite(favoriteItem);
                item.setIcon(R.drawable.icon_favorit);
                System.out.println("Removed "+favoriteItem.getContainerName()+" Pos "+favoriteItem.getPosition());
            }else{
                item.setChecked(true);
                session.addFavorite(favoriteItem);
                item.setIcon(R.drawable.icon_favorit_aktif);
                System.out.println("Add "+favoriteItem.getContainerName()+" Pos "+favoriteItem.getPosition());
            }

        }else if(id==R.id.notifikasi){
            // A checked notification item means the panel is showing, so the tap hides it.
            if (item.isChecked()){
                setNotifVisible(false);
            }else{
                setNotifVisible(true);
            }

        }

        // The superclass result is returned even for ids handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created in onCreate and used for every server call in this class: logout, license check,
     * inbox, read marks and unread count.
     */
    ApiClient apiClient;


    /**
     * Order matters. context, dialogHelper, session and apiClient are set before anything uses
     * them, the views are looked up before listeners are attached, and connectionReceiver is
     * created before onResume registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        dialogHelper = new DialogHelper(context);
        session = new PrefsManager(context);
        apiClient = new ApiClient(context);

        launchIntent = getIntent();

        // finish() only marks the activity to close; the rest of onCreate still runs before it
        // goes away.
        if (launchIntent.getBooleanExtra("EXIT", false)){
            finish();
        }


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Used for the profile picture in updateProfileView: corners rounded by 24 dp converted to
        // pixels, exact scaling, and caching both in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(AppUtils.dpToPx(context, 24)))
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The cast requires the application object to be the Analytics class; any other
        // application class throws ClassCastException here.
        tracker = ((Analytics) this.getApplication()).getTracker();
        tracker.enableAdvertisingIdCollection(true);
        // connectionReceiver is still null at this point (it is assigned further down), so this
        // call registers nothing; the registration happens in onResume.
        registerConnectionReceiver();

        fragmentManager = getSupportFragmentManager();
        // After every back stack change it rebuilds favoriteItem from the fragment in the content
        // frame, sends a screen-view hit, and syncs the favorite button with whether that screen
        // is saved.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Skipped while the stack is empty, as during showFragment's inclusive pop before
                // its new entry is committed.
                if (fragmentManager.getBackStackEntryCount()>0){
                    Fragment myFragment = fragmentManager.findFragmentById(R.id.content_frame);
                    System.out.println("Back Stack Change" + myFragment.getClass().getName());
                    // The last segment is the simple class name:
                    // "com.prilarel.paytren.Settings.ProfileFragment" gives "ProfileFragment".
                    String[] names = myFragment.getClass().getName().split("\\.");
                    getResources().getIdentifier(names[names.length-1], "string", getPackageName());
                    System.out.println("String name " + names[names.length-1]);
                    // Both the screen name and the container are the full class name, with
                    // position taken from the position field. For example, ProfileFragment on top
                    // gives an item whose name and container are both
                    // com.prilarel.paytren.Settings.ProfileFragment.
                    favoriteItem = new FavoriteModel(fragmentTitles.getIcon(myFragment.getClass().getName()),
                            myFragment.getClass().getName(),
                            myFragment.getClass().getName(),
                            position, 2);
                    // getTitle must return a string resource id, because its result goes straight
                    // into getString.
                    tracker.setScreenName(getString(fragmentTitles.getTitle(myFragment.getClass().getName())));
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


                    // Keeps the favorite button in step with the stored favorites for whichever
                    // screen is now on top.
                    if (session.isFavorite(favoriteItem)) {
                        favoriteButton.setSelected(true);
                        System.out.println("Favorite");
                    } else {
                        System.out.println("Not Favorite");
                        favoriteButton.setSelected(false);
                    }
                }
            }
        });
        // Every view lookup below must come before the listeners and the showcase that use these
        // fields.
        notifLayout = (RelativeLayout)findViewById(R.id.rl_notif);
        notifList = (ListView)findViewById(R.id.lv_notif);
        emptyNotifText = (TextView)findViewById(R.id.tv_nonotif);
        favButton = (Button)findViewById(R.id.btn_fav);
        transaksiButton = (Button)findViewById(R.id.btn_transaksi);
        aboutUsButton = (Button)findViewById(R.id.btn_aboutus);
        komunitasButton = (Button)findViewById(R.id.btn_komunitas);
        edukasiButton = (Button)findViewById(R.id.btn_edukasi);
        depositButton = (Button)findViewById(R.id.btn_deposit);
        depositButton = (Button)findViewById(R.id.btn_deposit);
        epinButton = (Button)findViewById(R.id.btn_epin);
        newsButton = (Button)findViewById(R.id.btn_news);
        settingButton = (Button)findViewById(R.id.btn_setting);
        memberIdText = (TextView) findViewById(R.id.tv_idMitra);
        nameText = (TextView) findViewById(R.id.tv_nama);
        menuButton = (ImageButton) findViewById(R.id.ib_menu);
        favoriteButton = (ImageButton) findViewById(R.id.ib_favorite);
        notifButton = (ImageButton) findViewById(R.id.ib_notif);
        badgeText = (TextView)findViewById(R.id.tv_badge);
        upgradeButton = (Button) findViewById(R.id.btn_upgrade);

        // The stored source id picks one of two drawer menu sets: when it equals "50", deposit and
        // epin are shown and edukasi and komunitas are hidden, otherwise the reverse.
        // onActivityResult repeats the same choice after a login.
        if(session.getString("PREF_IDSOURCE").contentEquals("50")){
            depositButton.setVisibility(View.VISIBLE);
            edukasiButton.setVisibility(View.GONE);
            komunitasButton.setVisibility(View.GONE);
            epinButton.setVisibility(View.VISIBLE);
        }else{
            depositButton.setVisibility(View.GONE);
            edukasiButton.setVisibility(View.VISIBLE);
            komunitasButton.setVisibility(View.VISIBLE);
            epinButton.setVisibility(View.GONE);
        }
        System.out.println("isinya" + session.getString("PREF_USERID"));
        // Asks the server for the user's licenses and scans the info array for an entry with jenis
        // "2" and status "4". If one is found, its Serial and paket go to UpgradeLisensiActivity;
        // otherwise BeliLisensiUpgradeActivity opens. For example,
        // [{jenis:"1"},{jenis:"2",status:"4",Serial:"A",paket:"P"}] opens the upgrade screen with
        // serial A. A later match overwrites the extras of an earlier one.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiClient.checkUpgradeLicense(session.getString("PREF_USERID"), session.getString("PREF_TOKEN"), new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            JSONArray list = response.getJSONArray("info");
                            boolean status = false;
                            Intent intent = new Intent(context, UpgradeLisensiActivity.class);
                            for (int i=0;i<list.length();i++){
                                JSONObject item = list.getJSONObject(i);
                                if (item.getString("jenis").equalsIgnoreCase("2")){
                                    if (item.getString("status").equalsIgnoreCase("4")){
                                        intent.putExtra("serial", item.getString("Serial"));
                                        intent.putExtra("paket", item.getString("paket"));
                                        status = true;
                                    }
                                }
                            }

                            if (status){
                                startActivity(intent);
                            }else{
                                startActivity(new Intent(context, BeliLisensiUpgradeActivity.class));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        profileButton = (ImageButton) findViewById(R.id.ib_pp);


        // Logged-in users get ProfileFragment through switchFragment, with the notification panel
        // closed first. Others are sent to LoginActivity for a result that onActivityResult
        // handles under REQUEST_CODE_LOGIN.
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getBoolean("PREF_LOGIN"))
                {
                    if (notifShown){
                        setNotifVisible(false);
                    }
                    switchFragment(new ProfileFragment());
                }else{
                    startActivityForResult(new Intent(context, LoginActivity.class),
                            REQUEST_CODE_LOGIN);
                }
            }
        });
        // Tapping an unread message marks it read locally, lowers the badge count and redraws the
        // list right away, then tells the server; the server's reply is ignored. Tapping an
        // already-read message does nothing.
        notifList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NotifMessage notifMessage = (NotifMessage)parent.getItemAtPosition(position);
                if (!notifMessage.isRead()){
                    notifMessage.setRead(true);
                    unreadCount--;
                    setUnreadCount(unreadCount);
                    notifAdapter.notifyDataSetChanged();
                    apiClient.markInboxRead(notifMessage.getId(), new ApiClient.ApiCallback() {
                        @Override
                        public void onResult(String result) {

                        }
                    });
                }
            }
        });
        // Infinite scroll: the next inbox page loads when the last visible row reaches the end of
        // the list, and lastLoadedCount keeps the same end from loading twice. For example, with
        // 20 rows and rows 12 to 19 visible, 12 + 8 = 20 equals the total, so one load starts and
        // lastLoadedCount becomes 20; further callbacks at 20 do nothing until more rows arrive.
        notifList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisible = firstVisibleItem+visibleItemCount;
                if (lastVisible==totalItemCount){

                    if (lastLoadedCount!=lastVisible){
                        // An empty list fetches nothing here, since the first page is requested by
                        // setNotifVisible. lastLoadedCount is still updated so the same empty end
                        // is not retried.
                        if (notifications.size()>0){
                            loadNotifications();
                        }
                        lastLoadedCount = lastVisible;
                    }
                }
                firstVisible = firstVisibleItem;
            }
        });
        // Opens the END drawer, the same one the drawer buttons close.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (( DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END);

            }
        });
        // Toggles whether favoriteItem is stored and offers an undo Snackbar. When removing, the
        // state changes before the Snackbar and undo re-adds the item; when adding, the Snackbar
        // is built first and undo removes the item again. The message uses the title that
        // fragmentTitles gives for the item's screen name.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoriteButton.isSelected()){
                    favoriteButton.setSelected(false);
                    session.removeFavorite(favoriteItem);
                    Snackbar.make(favoriteButton, "Menu " +
                            getString(fragmentTitles.getTitle(favoriteItem.getFragmentName()))
                            + " " + context.getString(R.string.mdhm), Snackbar.LENGTH_LONG)
                            .setAction(R.string.batal, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    favoriteButton.setSelected(true);
                                    session.addFavorite(favoriteItem);
                                }
                            }).show();
                    System.out.println("Removed "+favoriteItem.getContainerName()+" Pos "+favoriteItem.getPosition());
                }else{
                    Snackbar.make(favoriteButton, "Menu " +
                            getString(fragmentTitles.getTitle(favoriteItem.getFragmentName()))
                            + " "+ context.getString(R.string.madhm), Snackbar.LENGTH_LONG)
                            .setAction(R.string.batal, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    favoriteButton.setSelected(false);
                                    session.removeFavorite(favoriteItem);
                                }
                            }).show();
                    favoriteButton.setSelected(true);
                    session.addFavorite(favoriteItem);
                    System.out.println("Add "+favoriteItem.getContainerName()+" Pos "+favoriteItem.getPosition());
                }
            }
        });
        // The button's selected state, which setNotifVisible keeps in step with notifShown,
        // decides whether this tap opens or closes the panel.
        notifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifButton.isSelected()){
                    setNotifVisible(false);
                }else{
                    setNotifVisible(true);
                }
            }
        });
        badgeIcon = (ImageView) findViewById(R.id.iv_badge);

        badgeIconTouch = (ImageView) findViewById(R.id.iv_badge);

        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the log line.
        badgeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("badge");
                return false;
            }
        });
        badgeIconTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("icom");
                return false;
            }
        });
        // All nine drawer buttons share one listener, which branches on the view id.
        newsButton.setOnClickListener(menuClickListener);
        transaksiButton.setOnClickListener(menuClickListener);
        komunitasButton.setOnClickListener(menuClickListener);
        favButton.setOnClickListener(menuClickListener);
        aboutUsButton.setOnClickListener(menuClickListener);
        edukasiButton.setOnClickListener(menuClickListener);
        settingButton.setOnClickListener(menuClickListener);
        depositButton.setOnClickListener(menuClickListener);
        epinButton.setOnClickListener(menuClickListener);

        // Six labeled entries with the same icon feed menuAdapter; their order is the order shown
        // by whatever list uses that adapter.
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Favorit"));
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Transaksi"));
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Edukasi"));
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Afiliasi"));
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Pengaturan"));
        menuEntries.add(new MenuEntry(R.drawable.indosat, "Tentang Kami"));

        menuAdapter = new MenuAdapter(context, R.layout.list_menu_main, menuEntries);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = ((DrawerLayout) findViewById(R.id.drawer_layout));
        // A transparent scrim leaves the content behind an open drawer undimmed.
        drawer.setScrimColor(getResources().getColor(android.R.color.transparent));


        // Handles the "registrationComplete" broadcast that registerConnectionReceiver subscribes
        // to. It only logs whether the default SharedPreferences hold sentTokenToServer as true.
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean message = intent.getBooleanExtra("PREF_LOGIN", false);
                Log.d("receiver", "Got message: " + message);

                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {

                     Log.i("Main", "Token Sent");

                } else {
                    Log.i("Main", "Token Not sent");
                }
            }
        };
        // The adapter is backed by the notifications list itself, so loadNotifications only has to
        // append and call notifyDataSetChanged.
        notifAdapter = new NotifAdapter(context, R.layout.list_notification, notifications);
        notifList.setAdapter(notifAdapter);
        // ImageLoader has to be initialized before updateProfileView calls displayImage, which
        // first happens in onResume after onCreate returns.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        handler = new Handler();

        // Posting rather than calling runs the first unread check on a later pass of the main
        // loop; refreshTask then keeps rescheduling itself.
        handler.post(refreshTask);

        // Seeds the default favorites once
        if (!session.getBoolean("PREF_NEWFAV")){
            // The flag is set before seeding, and the older favorite and tutorial keys are
            // removed, so this block runs only on the first launch after install or after the flag
            // is cleared.
            session.setBoolean("PREF_NEWFAV", true);
            session.remove("TUTORIAL_FAVORITE");
            session.remove("PREF_FAVORITES2");
            // Arguments are icon, screen name, container class, position inside the container, and
            // 2. For example, VoucherFragment is position 1 of TopMenuBarFragment.
            session.addFavorite(new FavoriteModel(R.drawable.ic_deposit_on, DepositInfoFragment.class.getName(), DepositMenuFragment.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_pulsa_on, BalanceFragment.class.getName(), TopMenuBarFragment.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_tagihan_on, BillFragment.class.getName(), BillFragment.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_game_on, VoucherFragment.class.getName(), TopMenuBarFragment.class.getName(), 1, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_plnpra_on, HistoryFragment.class.getName(), TopMenuBarFragment.class.getName(), 2, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_tvpra_on, TransferFragment.class.getName(), TopMenuBarFragment.class.getName(), 3, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_tiketpesawat_on, FlightFragment.class.getName(), TicketActivity.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_tiketkereta_on, TrainTicketFragment.class.getName(), TicketActivity.class.getName(), 1, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_trxhistori_on, TransactionHistoryFragment.class.getName(), TransactionHistoryFragment.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_sedekah_on, SedekahFragment.class.getName(), DonationFragment.class.getName(), 0, 2));
            session.addFavorite(new FavoriteModel(R.drawable.ic_news_on, TabMenuFragment.class.getName(), TabMenuFragment.class.getName(),
                    0, 2));
        }
        // A launch that carries a fragment class name, such as one from a notification, opens that
        // screen directly with the intent's POSITION passed along as an argument.
        if (launchIntent!=null&&launchIntent.getStringExtra("fragment")!=null&&!launchIntent.getStringExtra("fragment").isEmpty()){
            System.out.println("Fragment notif " + launchIntent.getStringExtra("fragment"));
            System.out.println("Intent Extra " + launchIntent.getStringExtra("Holla"));
            Fragment fragment = null;
            try {
                fragment = instantiateFragment(getIntent().getStringExtra("fragment"));
                Bundle extras = new Bundle();
                extras.putInt("POSITION", launchIntent.getIntExtra("POSITION", 0));
                fragment.setArguments(extras);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Reflection failures leave fragment null and fall back to the same rule as the normal
            // start: more than five favorites opens FavoriteFragment, so six gives
            // FavoriteFragment and five gives SubMenuFragment.
            if (fragment == null) {
                fragment = session.getFavorites().size() > 5 ? new FavoriteFragment() : new SubMenuFragment();
            }
            showFragment(fragment);
        }else {
            favorites = session.getFavorites();
            if (favorites.size() > 5) {
                showFragment(new FavoriteFragment());
            } else {
                showFragment(new SubMenuFragment());
            }
        }
        // A 100 ms delay between steps and the primary color as the mask.
        uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        config.setDelay(100L);
        config.setMaskColor(getResources().getColor(R.color.colorPrimary));

        uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence sequence =
                new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(this, "2");
        sequence.setConfig(config);
        sequence.addSequenceItem(menuButton, context.getString(R.string.f1), context.getString(R.string.lanjutkan));
        sequence.addSequenceItem(favoriteButton, context.getString(R.string.f2), context.getString(R.string.lanjutkan));
        sequence.addSequenceItem(notifButton, context.getString(R.string.f3), context.getString(R.string.lanjutkan));
        sequence.addSequenceItem(profileButton, context.getString(R.string.f4), context.getString(R.string.lanjutkan));
        sequence.start();

        //check if playservice available
        if (isPlayServicesAvailable()){
            //start service
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // Token registration runs only when Play Services reports success; otherwise no
            // service is started.
            startService(intent);
        }



    }

    /**
     * notifShown mirrors the panel's visibility; notifLoaded records that the panel has fetched at
     * least once; resumeRefresh is set after a login and consumed once by onResume.
     */
    boolean notifShown=false, notifLoaded=false, resumeRefresh=false;
    /**
     * Keeps the button's selected state, the flag and the panel's visibility in step. Opening the
     * panel while logged in restarts the inbox from the first page when there are unread messages
     * or nothing has been fetched yet; otherwise the existing list is shown again. Logged-out
     * users see the panel without a fetch.
     */
    void setNotifVisible(boolean value){
        notifButton.setSelected(value);
        notifShown = value;
        if (value){
            if (session.getBoolean("PREF_LOGIN")){
                if (unreadCount>0||!notifLoaded){
                    lastInboxId =0;
                    notifications.clear();
                    notifLoaded = true;
                    loadNotifications();
                }
            }
            notifLayout.setVisibility(View.VISIBLE);
        }else{
            notifLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Requests the inbox page after lastInboxId, appends each entry, then moves the cursor to the
     * id of the last stored message. For example, if a page ends with id 101, the next request
     * sends "101". An empty result shows the empty-list text.
     */
    void loadNotifications(){
        apiClient.getInbox(Integer.toString(lastInboxId), new ApiClient.ApiCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray listNotif = json.getJSONArray("inbox");
                    for (int i=0;i<listNotif.length();i++){
                        JSONObject obj = listNotif.getJSONObject(i);
                        notifications.add(new NotifMessage(obj.getString("id"), obj.getString("subject"),
                                obj.getString("message"), obj.getString("date_sent"),
                                obj.getString("idref"), obj.getString("idsender"), obj.getInt("type"),
                                obj.getInt("read")!=0, obj.getString("img")));
                    }
                    // The cursor is taken from the whole list, so an empty page after earlier
                    // pages leaves it on the last message already stored.
                    if (notifications.size()>0){
                        emptyNotifText.setVisibility(View.GONE);
                        lastInboxId = Integer.parseInt(notifications.get(notifications.size() - 1).getId());
                    }else{
                        emptyNotifText.setVisibility(View.VISIBLE);
                    }
                    notifAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Any result other than SUCCESS, such as a missing or outdated Play Services, counts as
     * unavailable, and no resolution dialog is shown.
     */
    private boolean isPlayServicesAvailable() {


        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
    /**
     * Loads the class without running its static initializers and rejects anything that is not a
     * support Fragment by throwing ClassNotFoundException, so the caller's existing catch handles
     * it. newInstance then needs an accessible no-argument constructor.
     */
    private Fragment instantiateFragment(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> fragmentClass = Class.forName(className, false, getClassLoader());
        if (!Fragment.class.isAssignableFrom(fragmentClass)) {
            throw new ClassNotFoundException(className);
        }
        return (Fragment) fragmentClass.newInstance();
    }
    /**
     * Registered in onResume for the two actions it checks. EXPIRED with a false login flag clears
     * the profile header, and BC_NOTIF refreshes the unread badge from the server.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("EXPIRED")) {
                boolean message = intent.getBooleanExtra("PREF_LOGIN", false);
                if (!message) {

                    profileButton.setImageResource(R.drawable.ic_login);
                    nameText.setText("");
                    memberIdText.setText("");
                }
                Log.d("receiver", "Got message: " + message);
            }else if (intent.getAction().equalsIgnoreCase("BC_NOTIF")){
                checkUnreadNotif();
            }
        }
    };

    /**
     * The auth receiver and the connection receiver are registered here and removed in onPause, so
     * they only act while the screen is in front. A pending login result triggers one rebuild of
     * the last screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("EXPIRED");
        filter.addAction("BC_NOTIF");
        LocalBroadcastManager.getInstance(context).registerReceiver(authReceiver, filter);
        updateProfileView();
        registerConnectionReceiver();
        if (resumeRefresh){
            resumeRefresh=false;
            // onActivityResult is delivered before onResume, so the flag it set after a login is
            // already true here.
            openLastFragment();
        }
    }
    /**
     * Redraws the drawer header from the session. When logged in, the upgrade button is hidden
     * above level 1; otherwise it reads "UPGRADE" for PREF_JENISMITRA 1 and "AKTIFASI" for 3, and
     * any other value keeps the text it already had.
     */
    public void updateProfileView(){
        if(session.getBoolean("PREF_LOGIN")){

            // The placeholder avatar is set first so an earlier picture does not stay while the
            // stored one loads, or when PREF_PP is empty.
            profileButton.setImageResource(R.drawable.avatar_off);
            if(!session.getString("PREF_PP").isEmpty()){
                ImageLoader.getInstance().displayImage(session.getString("PREF_PP"), profileButton, imageOptions);
            }
            memberIdText.setText(session.getString("PREF_USERID"));
            nameText.setText(session.getString("PREF_NAMA"));
            if (session.getInt("PREF_LEVEL")>1){
                upgradeButton.setVisibility(View.GONE);
            }else{
                if (session.getInt("PREF_JENISMITRA")==1){
                    upgradeButton.setText("UPGRADE");
                }else if(session.getInt("PREF_JENISMITRA")==3){
                    upgradeButton.setText("AKTIFASI");
                }
                upgradeButton.setVisibility(View.VISIBLE);
            }
        }else{
            profileButton.setImageResource(R.drawable.ic_login);
            memberIdText.setText("");
            nameText.setText("");
            upgradeButton.setVisibility(View.GONE);
        }
    }
    /**
     * Called by refreshTask every five minutes while logged in and by the BC_NOTIF broadcast; it
     * reads the integer under "unread" and a bad response only prints a stack trace.
     */
    public void checkUnreadNotif(){
        System.out.println("check Notif");
        apiClient.getUnreadCount(new ApiClient.ApiCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    setUnreadCount(json.getInt("unread"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The badge text is always updated, but the badge is visible only for counts above zero, so 0
     * hides it.
     */
    private void setUnreadCount(int count) {
        unreadCount = count;
        badgeText.setText(Integer.toString(count));
        if (count > 0) {
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }
    /**
     * Clearing receiverRegistered lets onResume register connectionReceiver again after it is
     * removed here.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        receiverRegistered = false;
        super.onPause();

        visible = false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    /**
     * Removing the pending refreshTask stops the five-minute poll once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Guards against registering connectionReceiver twice between a pause and the next resume.
     */
    private boolean receiverRegistered;
    private void registerConnectionReceiver() {
        if (!receiverRegistered && connectionReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver,
                    new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }
    // Polls the unread notification count every five minutes
    final Runnable refreshTask = new Runnable() {
        // Both branches reschedule after 5 * 60000 ms, which is 300000 ms, so the loop keeps
        // running while logged out and only skips the server call. It stops only when onDestroy
        // removes it.
        @Override
        public void run() {
            System.out.println("run broooo");
            if (session.getBoolean("PREF_LOGIN")){
                checkUnreadNotif();
                handler.postDelayed(refreshTask, 5 * 60000);
            }else{
                handler.postDelayed(refreshTask, 5 * 60000);
            }


        }
    };
    /**
     * Rebuilds the screen described by favoriteItem by creating a fresh instance of its container
     * class with the stored position as the POSITION argument, replacing the top entry. For
     * example, container TopMenuBarFragment at position 1 gives a new TopMenuBarFragment opened at
     * POSITION 1.
     */
    public void openLastFragment() {
        Fragment fragment = null;
        try {
            fragment = (Fragment) Class.forName(favoriteItem.getContainerName()).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putInt("POSITION", favoriteItem.getPosition());
        fragment.setArguments(args);
        replaceFragment(fragment);
    }
    /**
     * Only REQUEST_CODE_LOGIN is handled here, and the result code is not read; the session's
     * login flag decides. After a successful login it starts token registration, flags onResume to
     * rebuild the last screen, and reapplies the menu set for the stored source id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        System.out.println("Result Intent Rescode " + requestCode);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if(session.getBoolean("PREF_LOGIN")){

                if (isPlayServicesAvailable()){
                    //start service
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    startService(intent);
                }
                resumeRefresh=true;
                if(session.getString("PREF_IDSOURCE").contentEquals("50")){
                    depositButton.setVisibility(View.VISIBLE);
                    edukasiButton.setVisibility(View.GONE);
                    komunitasButton.setVisibility(View.GONE);
                    epinButton.setVisibility(View.VISIBLE);
                }else{
                    depositButton.setVisibility(View.GONE);
                    edukasiButton.setVisibility(View.VISIBLE);
                    komunitasButton.setVisibility(View.VISIBLE);
                    epinButton.setVisibility(View.GONE);
                }
            }else{
                // A cancelled or failed login leaves the header in its logged-out look.
                profileButton.setImageResource(R.drawable.ic_login);
                nameText.setText("");
                memberIdText.setText("");
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must match the code passed to startActivityForResult in the profile button listener, or the
     * login result goes to the superclass instead.
     */
    final static int REQUEST_CODE_LOGIN = 300;
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;
    private Context context;
    ImageButton menuButton, favoriteButton, notifButton, profileButton;
    ImageView badgeIcon, badgeIconTouch;
    private TextView nameText, memberIdText;
    TextView badgeText, emptyNotifText;
    DisplayImageOptions imageOptions;
    ListView notifList;
    RelativeLayout notifLayout;
    ArrayAdapter<MenuEntry> menuAdapter;
    ArrayList<MenuEntry> menuEntries = new ArrayList<>();
    ArrayList<NotifMessage> notifications = new ArrayList<>();
    NotifAdapter notifAdapter;
    /**
     * position feeds the favoriteItem built by the back stack listener; lastInboxId is the inbox
     * paging cursor; lastLoadedCount is the list end that last triggered a page load.
     */
    int position = 0, unreadCount = 0, lastInboxId = 0, firstVisible=0, lastLoadedCount=0, scrollCount=0;
    boolean loading = false, visible = true, firstLoad = true;
    Intent launchIntent = null;
    /**
     * Maps screen names to the icons and title string ids used for favorites, tracker screen names
     * and Snackbar text.
     */
    JsonKeys fragmentTitles = new JsonKeys();
    private BroadcastReceiver connectionReceiver;

    /**
     * Unlike the back stack listener, this sets the screen name to the reported title and the
     * container to the fragment in the frame, so each tab inside one container is a separate
     * favorite. For example, pos 1 inside TopMenuBarFragment gives container TopMenuBarFragment at
     * position 1, which openLastFragment can reopen on that tab. It also logs a screen view and a
     * select_content event.
     */
    public void onFragmentInteraction(String title, int pos) {
        Log.d("Fragment Interaction", title + " Position " + pos);
        Fragment myFragment = fragmentManager.findFragmentById(R.id.content_frame);
        myFragment.getClass().getName().split("\\.");
        getResources().getIdentifier(title, "string", getPackageName());
        JsonKeys fragmentTitles = new JsonKeys();
        favoriteItem = new FavoriteModel(fragmentTitles.getIcon(title),title,
                myFragment.getClass().getName(), pos, 2);
        tracker.setScreenName(getString(fragmentTitles.getTitle(title)));
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        Bundle selectContent = new Bundle();
        selectContent.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(fragmentTitles.getTitle(title)));
        selectContent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Fragment");
        firebaseAnalytics.logEvent("select_content", selectContent);

        // Syncs the favorite button with whether this tab or page is stored.
        if (session.isFavorite(favoriteItem)) {
            System.out.println("Favorite");
            favoriteButton.setSelected(true);
        } else {
            System.out.println("Not Favorite");
            favoriteButton.setSelected(false);
        }

    }

    /**
     * Tab changes are passed on with the tag as the screen name.
     */
    @Override
    public void onTabChanged(String tag, int position) {
        onFragmentInteraction(tag, position);
    }

    /**
     * Fragment selections are passed on with the fragment name as the screen name.
     */
    @Override
    public void onFragmentSelected(String frag, int position) {
        onFragmentInteraction(frag, position);
    }

    /**
     * Donation page changes are passed on with the page name as the screen name.
     */
    @Override
    public void onSedekahTabSelected(String pageName, int position) {
        onFragmentInteraction(pageName, position);
    }
}
