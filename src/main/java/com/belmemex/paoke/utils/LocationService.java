/*
 * Runs a started, not bound, service that keeps a MixModeLocation feed open while it lives and
 * republishes each fix. A new fix is cached in a static field for getCurrentLocation and sent as a
 * local broadcast, with the Location stored under LOCATION_KEY. Static helpers start and stop the
 * service, remembering the Context and Intent of the last start so stopService can target it.
 * isAlive is true between onCreate and onDestroy.
 */
package com.belmemex.paoke.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class LocationService extends Service implements MixModeLocation.OnLocationChangedListener {

    public static final String LOCATION_KEY = "location.key";
    public static final String ACTION_LOCATION_CHANGED = "action.location.changed";
    /**
     * The update interval handed to MixModeLocation: 30 seconds, expressed in milliseconds.
     */
    public static final long UPDATE_LOCATION_INTERVAL = 30 * 1000L;

    private MixModeLocation mMixModelocation;
    private static Context mContext;
    private static Intent mIntent;

    private static Location currentLocation;

    public static boolean isAlive = false;

    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMixModelocation = new MixModeLocation(getApplicationContext(), UPDATE_LOCATION_INTERVAL, 50);
        mMixModelocation.setLocationChangedListener(this);
        // Updates begin in onCreate, so repeated startService calls on a running service do not
        // open a second feed.
        mMixModelocation.requestUpdate();
        isAlive = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the update listener so no fix arrives after destruction; currentLocation keeps
        // its last value.
        if (mMixModelocation != null)
            mMixModelocation.removeUpdateListener();
        isAlive = false;
    }

    public static final Location getCurrentLocation() {
        return currentLocation;
    }

    public static final void startService(Context context) {
        // Overwrites the Context and Intent from any earlier start; stopService always uses the
        // most recent pair.
        mContext = context;
        mIntent = new Intent(context, LocationService.class);
        context.startService(mIntent);
    }

    public static final void stopService() {
        // Does nothing if startService was never called in this process.
        if (mContext != null)
            mContext.stopService(mIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is cached before broadcasting, so a receiver calling getCurrentLocation sees
        // this same fix.
        currentLocation = location;
        Intent intent = new Intent(ACTION_LOCATION_CHANGED);
        intent.putExtra(LOCATION_KEY, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onProviderEnable(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onAccChanged(float f) {

    }
}
