/*
 * Turns GPS provider callbacks into bus messages for the page. onCreate registers for GPS updates
 * and posts the starting state, and the provider callbacks post disconnected or connected.
 * onLocationChanged posts ready once, and again only after one of those callbacks. The static
 * isGPSFix flag carries the fix state outside the service, and every path back to searching clears
 * it.
 */
package com.melrelor.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;

/**
 * Watches the GPS provider for the whole life of the app and posts its state on the Otto bus: 6
 * disconnected, 7 connected, 8 ready (first fix), 9 searching. checkGPS() reads isGPSFix.
 */
public class GPSStatusService extends Service implements LocationListener {

    public static boolean isGPSFix = false;

    private LocationManager locationManager;
    private MyBus bus = MyBus.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset here because the static flag outlives the instance; without it a new service would
        // skip its ready message.
        isGPSFix = false;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Zero time and zero distance ask for every update; the flag keeps all but the first from
        // being posted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            bus.getBus().post(new DataMessage(9, null));
        } else {
            bus.getBus().post(new DataMessage(6, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the location manager stops calling this listener once the service is
        // gone.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix after searching or connecting is reported.
        if (!isGPSFix) {
            isGPSFix = true;
            bus.getBus().post(new DataMessage(8, null));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clearing the flag on both disable and enable means the next fix after either is posted
        // as 8 again.
        isGPSFix = false;
        bus.getBus().post(new DataMessage(6, null));
    }

    @Override
    public void onProviderEnabled(String provider) {
        isGPSFix = false;
        bus.getBus().post(new DataMessage(7, null));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
