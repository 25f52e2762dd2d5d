package com.alvero.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alvero.R;
import com.alvero.model.WTRApplication;
import com.alvero.utility.AddressFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * {@link IntentService} subclass that reverse geocodes a location on a
 * separate handler thread and sends the result to a {@link ResultReceiver}.
 */
public class GeocodeAddressIntentService extends IntentService {

    /**
     * Set from each intent in onHandleIntent, before deliverResult uses it.
     */
    protected ResultReceiver resultReceiver;

    public GeocodeAddressIntentService() {
        super("GeocodeAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GEO_ADDY_SERVICE", "Inside onCreate() API");
        // Below Android O the id stays empty and no channel is created.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "my_service";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "My Background Service", NotificationManager.IMPORTANCE_HIGH);
            // The channel is built with HIGH importance and lowered to NONE before it is
            // registered, so it registers with no importance.
            channel.setImportance(NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Starting in the foreground from onCreate, before any intent is handled, keeps the
        // service within background-start limits. Id 101 is separate from the id 1 used for
        // message notifications.
        startForeground(101, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("GEO_ADDY_SERVICE", "onHandleIntent");
        String errorMessage = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        // Get the location passed to this service through an extra.
        double latitude = intent.getDoubleExtra("com.alvero.LOCATION_LATITUDE_DATA_EXTRA", 0.0);
        // Missing extras default to 0.0, which is a valid coordinate. An intent without them
        // geocodes (0, 0) rather than failing.
        double longitude = intent.getDoubleExtra("com.alvero.LOCATION_LONGITUDE_DATA_EXTRA", 0.0);

        try {
            // At most one address is requested, so the logging loop below prints a single entry at
            // most.
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    // Only get one address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "Service Not Available";
            Log.e("GEO_ADDY_SERVICE", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "Invalid Latitude or Longitude Used";
            Log.e("GEO_ADDY_SERVICE", errorMessage + ". " +
                    "Latitude = " + latitude + ", Longitude = " +
                    longitude, illegalArgumentException);
        }
        // Callers must pass a ResultReceiver under this key, because deliverResult calls it on
        // every path.
        resultReceiver = intent.getParcelableExtra("com.alvero.RECEIVER");

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // A message set by a caught exception is kept. "Not Found" is used only when geocoding
            // returned no match.
            if (errorMessage.isEmpty()) {
                errorMessage = "Not Found";
                Log.e("GEO_ADDY_SERVICE", "Not Found");
            }
            // Result code 1 means failure and carries a null address. Code 0 means success.
            deliverResult(1, errorMessage, null);
        } else {
            for (Address address : addresses) {
                String t = "";
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    t += " --- " + address.getAddressLine(i);
                Log.e("GEO_ADDY_SERVICE", t);
            }
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the thread.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i("GEO_ADDY_SERVICE", "Address Found");
            Log.e("address", address.toString());
            
            new AddressFormatter();
            String formattedAdress = AddressFormatter.formatAddress(address);
            // The application's label and zip code change only while it reports GPS use. Otherwise
            // they are left as they are.
            if (((WTRApplication) this.getApplication()).isUsingGPS()) {
                ((WTRApplication) this.getApplication()).setLocationLabel(formattedAdress);
                ((WTRApplication) this.getApplication()).setZipcode(address.getPostalCode());
            }

            // Address lines are joined with the platform line separator, e.g. two lines become
            // "line0\nline1" on Android.
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments), address);
        }
    }


    /**
     * Call this method in onHandleIntent to deliver the geocoding result.
     *
     * @param result 0 if an address was found, 1 otherwise.
     * @param message A message containing the geocoding result. If successful, this is
     * the joined address lines. Otherwise, it contains an error message.
     * @param address An {@link Address} object containing the result.
     */
    private void deliverResult(int result, String message, Address address) {
        Bundle bundle = new Bundle();
        // The address is null on failure, so receivers must check it before use.
        bundle.putParcelable("com.alvero.RESULT_ADDRESS", address);
        bundle.putString("com.alvero.RESULT_DATA_KEY", message);
        resultReceiver.send(result, bundle);
    }
}
