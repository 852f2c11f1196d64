/*
 * Main screen of the brightness app. onCreate sets the shared static context, declares the
 * location permissions and hides the action bar. It builds the UI in setupApp only once the
 * permission and write-settings checks pass; otherwise onRequestPermissionsResult or
 * onActivityResult retries. setupApp wires the drawer menu, the preference buttons and the
 * pause/resume toggle, starts BrightReceiver and registers for location updates. The menu,
 * brightness and location callbacks store the new setting, call BrightnessManager, and then
 * refresh labels through updateDates, updateState or updateLocation.
 */
package it.tallenex.brightnessmanagerbase;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import it.tallenex.aslib.helpers.MarketPlaceAppHelper;
import it.tallenex.aslib.helpers.SmartDialog;
import it.tallenex.aslib.listeners.UpdateLocationListener;
import it.tallenex.aslib.managers.GeoManager;
import it.tallenex.aslib.managers.PermissionsManager;
import it.tallenex.aslib.managers.PositionManager;
import it.tallenex.aslib.managers.SharedPrefsManager;
import it.tallenex.aslib.utils.MyDateUtils;
import it.tallenex.brightnessmanagerbase.adapters.MenuAdapter;
import it.tallenex.brightnessmanagerbase.broadcastreceivers.BrightReceiver;
import it.tallenex.brightnessmanagerbase.helpers.ApplicationHelper;
import it.tallenex.brightnessmanagerbase.helpers.BrightnessPreference;
import it.tallenex.brightnessmanagerbase.helpers.PreferencesHelper;
import it.tallenex.brightnessmanagerbase.listeners.BrightnessListener;
import it.tallenex.brightnessmanagerbase.listeners.MenuListener;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;
import it.tallenex.brightnessmanagerbase.objects.MenuOption;
import it.tallenex.brightnessmanagerbase.setup.AppKeys;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements MenuListener, BrightnessListener, UpdateLocationListener {
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1;
    private DrawerLayout _drawerLayout;
    private ListView _drawerList;
    private Button _slideoutMenuButton;
    private TextView _tvService;
    private Button _bnPauseResume;
    private Button _btCurrentBrightness;
    private Button _btSunset;
    private Button _btSunrise;
    private TextView _tvLocation;
    SunriseSunsetCalculator _calculator;
    LocationManager _locationManager;
    /**
     * Set at the start of setupApp; onActivityResult checks it so an already built screen is not
     * rebuilt.
     */
    private boolean _appReady = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pre-Honeycomb there is no action bar, so the title bar is dropped through a window
        // feature, which Android requires before any setContentView call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        // Helpers reach the activity through this static field; updateLocation restores it if it
        // has been cleared.
        ApplicationHelper.CURRENTCONTEXT = this;
        SharedPrefsManager.getInstance().setContext(this);

        String[] permissionsRequired = new String[2];
        permissionsRequired[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissionsRequired[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        // Stored statically before any PermissionsManager check below runs.
        PermissionsManager.REQUIRED_PERMISSION = permissionsRequired;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.hide();
        }

        // While permissions are missing the activity stays without a layout; setup continues in
        // onRequestPermissionsResult.
        if (!PermissionsManager.getInstance().checkPermission(this))
            return;

        // If write settings are not yet allowed, setup waits for onActivityResult, which repeats
        // this check.
        if (PermissionsManager.getInstance().checkWriteSettings(this))
            setupApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (PermissionsManager.getInstance().checkWriteSettings(this))
            if (!_appReady)
                setupApp();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // On denial only a toast is shown and no layout is built, so the screen stays empty until
        // permissions are granted.
        if (!PermissionsManager.getInstance().processPermissions(permissions, grantResults))
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        else
            if (PermissionsManager.getInstance().checkWriteSettings(this))
                setupApp();

    }

    private void setupApp() {
        _appReady = true;

        // Must precede every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (ListView) findViewById(R.id.left_drawer);

        List<MenuOption> menuOptions = new ArrayList<MenuOption>();
        menuOptions.add(new MenuOption(MenuOption.MenuType.timeformat));
        menuOptions.add(new MenuOption(MenuOption.MenuType.notificationbar));
        menuOptions.add(new MenuOption(MenuOption.MenuType.invertbrightness));
        menuOptions.add(new MenuOption(MenuOption.MenuType.info));
        // Drawer rows appear in this list order.
        MenuAdapter adapter = new MenuAdapter(this, R.layout.navigation_drawer_option, menuOptions);
        // Drawer choices come back through this activity's MenuListener methods, such as
        // changeNotificationOption and changeDateFormat.
        adapter.setMenuListener(this);

        _drawerList.setAdapter(adapter);


        this._slideoutMenuButton = (Button) findViewById(R.id.slideoutMenuButton);
        this._slideoutMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_drawerLayout.isDrawerOpen(_drawerList))
                    _drawerLayout.closeDrawer(_drawerList);
                else
                    _drawerLayout.openDrawer(_drawerList);
            }
        });

        _tvService = (TextView) findViewById(R.id.tvService);
        this._btSunset = (Button) findViewById(R.id.btSunset);
        this._btSunrise = (Button) findViewById(R.id.btSunrise);
        this._tvLocation = (TextView) findViewById(R.id.tvLocation);
        this._bnPauseResume = (Button) findViewById(R.id.bnPauseResume);
        this._btCurrentBrightness = (Button) findViewById(R.id.btCurrentBrightness);

        // Needs _bnPauseResume and _tvService, so it runs only after both views are found.
        updateState();

        _btCurrentBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed both as context and as BrightnessListener, so the
                // dialog's result returns through applyBrightness.
                BrightnessPreference.showBrightnessPreference(MainActivity.this, MainActivity.this);
            }
        });

        _btSunset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.showSunsetPreference(MainActivity.this, MainActivity.this);
            }
        });

        _btSunrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.showSunrisePreference(MainActivity.this, MainActivity.this);
            }
        });


        _bnPauseResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored service flag; updateState then redraws the button and returns
                // the message for the toast.
                ApplicationHelper.isServiceStarted(!ApplicationHelper.isServiceStarted());
                String stateMessage = updateState();
                Toast.makeText(getApplicationContext(), stateMessage, Toast.LENGTH_LONG).show();

            }
        });



        // Runs every time setupApp runs.
        BrightReceiver.StartService(60, this);
        // The activity now receives UpdateLocation calls; onDestroy clears this registration.
        PositionManager.getInstance().registerListener(this);

        updateDates();

        // The layout exists at this point, so a null here means no location fix rather than an
        // unbuilt screen.
        Location location = updateLocation();

        if (location == null)
            SmartDialog
                    .build(this, R.drawable.alert_mini, "Close", "Warning", "Unable to get location, be sure that GPS or wireless localization are enabled.")
                    .show();

    }

    /**
     * Makes the button offer the opposite action: "Pause" with a pause icon while running, "Play"
     * while stopped. The icon goes in the top drawable slot, above the text. The matching toast
     * text is returned.
     */
    private String updateState() {

        String stateMessage;

        if (ApplicationHelper.isServiceStarted()) {
            _bnPauseResume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pause), null, null);
            _bnPauseResume.setText("Pause");
            _tvService.setText("Service started");
            stateMessage = "Brightness manager started";
        }
        else {
            _bnPauseResume.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.play), null, null);
            _bnPauseResume.setText("Play");
            _tvService.setText("Service paused");
            stateMessage = "Brightness manager stopped";
        }

        return stateMessage;

    }


    private Location updateLocation() {

        // Refills the static context if another component has cleared it.
        if (ApplicationHelper.CURRENTCONTEXT == null)
            ApplicationHelper.CURRENTCONTEXT = this;

        // the layout is not set up yet
        if (this._tvLocation == null)
            return null;

        // Without a location, or when the geocoder gives no address, the label reads "Undefined";
        // the location itself is still returned so callers can detect the missing fix.
        Location location = PositionManager.getInstance().getLocation(this);
        String address = null;
        if (location != null)
            address = GeoManager.getAddressFromLocation(location);
        if (address == null)
            address = "Undefined";

        this._tvLocation.setText(address);

        return location;
    }

    private void updateDates() {
        // The buttons show the configured times, while the text views below get the real times.
        this._btSunrise.setText(PreferencesHelper.getHumanTimeSunrise(this));
        this._btSunset.setText(PreferencesHelper.getHumanTimeSunset(this));

        TextView tvSunrise = (TextView)findViewById(R.id.tvSunrise);
        TextView tvSunset = (TextView)findViewById(R.id.tvSunset);

        // Real times are written only when their keys exist, yet both views are hidden right after
        // either way.
        if (SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.SUNRISE_TIME))
            tvSunrise.setText(PreferencesHelper.getHumanRealTimeSunrise(this));
        if (SharedPrefsManager.getInstance().sharedPreferencesContains(AppKeys.SUNSET_TIME))
            tvSunset.setText(PreferencesHelper.getHumanRealTimeSunset(this));

        tvSunrise.setVisibility(View.GONE);
        tvSunset.setVisibility(View.GONE);

        float currentBrightness = BrightnessManager.getBrightness(this);
        // %% prints a literal percent sign, so a value of 40 from getBrightnessPerc shows
        // "Brightness: 40%".
        _btCurrentBrightness.setText(String.format("Brightness: %s%%", BrightnessManager.getBrightnessPerc(currentBrightness)));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void changeNotificationOption(boolean checked) {
        // Stores the flag before reapplying, so the notification step reads the new value.
        SharedPrefsManager.getInstance().setSharedPreferencesValue(ApplicationHelper.SHOW_NOTIFICATION, checked);
        BrightnessManager.applyBrightnessAndNotify(this);

    }

    @Override
    public void changeInvertedBrigthtness(boolean checked) {
        ApplicationHelper.isBrightnessInverted(checked);
        BrightnessManager.applyBrightnessAndNotify(this);

    }

    @Override
    public void changeDateFormat(MyDateUtils.TimeFormat timeFormat) {
        MyDateUtils.setCurrentTimeFormat(timeFormat);
        // Only the display format changed, so notifyOnly is used rather than
        // applyBrightnessAndNotify, and updateDates redraws the time labels in the new format.
        BrightnessManager.notifyOnly(this);
        updateDates();

    }

    @Override
    public void UpdateLocation(Location location) {
        // A new position refreshes the address label, reapplies brightness, notifies and redraws
        // the times.
        updateLocation();
        BrightnessManager.applyBrightnessAndNotify(this);
        BrightnessManager.notifyOnly(this);
        updateDates();

    }

    @Override
    protected void onResume() {
        // Before setupApp has run _tvLocation is null, so this returns early without touching the
        // views.
        this.updateLocation();
        super.onResume();
    }

    // The position manager outlives the screen, so it lets go of it here.
    @Override
    protected void onDestroy() {
        PositionManager.getInstance().registerListener(null);
        super.onDestroy();
    }

    @Override
    public void applyBrightness() {

        String testo = "applied";

        // Brightness is applied only while the service runs; when stopped the toast reads "applied
        // (service is stopped)".
        if (ApplicationHelper.isServiceStarted())
            BrightnessManager.applyBrightnessAndNotify(this);
        else
            testo += " (service is stopped)";

        updateDates();

        Toast.makeText(getApplicationContext(), testo, Toast.LENGTH_LONG).show();
    }


    @Override
    public void applyBrightness(float min, float max) {
        // Max is stored before min, then everything runs through the no-argument applyBrightness,
        // which checks the service state.
        BrightnessManager.setMaxBrightness(max);
        BrightnessManager.setMinBrightness(min);

        applyBrightness();
    }

    public void buy() {
        // Opens the store page for the package id given here.
        MarketPlaceAppHelper.openMarketPlace(this, "it.tallenex.brightnessmanagerpremium");
    }
}
