package com.alvero.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alvero.model.LocationBroadcastEvent;
import com.alvero.model.WTRApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to the device location (GPS and network) and reports each fix as a local
 * "LOCATION_UPDATE" broadcast with "latitude"/"longitude" extras, then as a
 * {@link LocationBroadcastEvent}, while the app uses GPS. Callers start it only once the location permission is granted.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location lastKnown = null;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 400, 1, this);
                    if (lastKnown == null) {
                        lastKnown = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!((WTRApplication) getApplication()).isUsingGPS()) {
            return; // the user chose a place of their own
        }
        Intent update = new Intent("LOCATION_UPDATE");
        update.putExtra("latitude", location.getLatitude());
        update.putExtra("longitude", location.getLongitude());
        // Delivered at once, so the receivers have stored the coordinates before the event asks
        // the screens to reload.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(update);
        EventBus.getDefault().post(new LocationBroadcastEvent());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
