// Stand-in for Google Places (com.google.android.gms:play-services-places, not served on Maven Central): an
// outside look-up service. GEO_DATA_API is an API whose client connects at once without Google Play services;
// GeoDataApi answers from the Geocoding service at the setting alvero.geocoding.url (the replacement geocoder), through
// google-maps-services, and a place id is the place's full address text.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.alvero.utility.GeocodingRequestHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.errors.ApiException;
import com.google.maps.errors.ZeroResultsException;
import com.google.maps.model.GeocodingResult;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Places {

    public static final Api<PlacesOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<LocalClient, PlacesOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, PlacesOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // Ignores the settings, options and failure listener, so connecting can't
                    // fail, unlike Places' client, which binds to Google Play services and may
                    // report failure.
                    return new LocalClient(looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
            return new LocalResult<PlaceBuffer>() {
                @Override
                PlaceBuffer compute() {
                    List<Place> places = new ArrayList<>();
                    try {
                        for (String placeId : placeIds) {
                            // Each id is geocoded as address text and gives at most its first
                            // match, unlike Places, which looks the id up directly; an id with no
                            // match adds nothing.
                            for (GeocodingResult address : geocode(placeId, 1)) {
                                places.add(new AddressPlace(address));
                            }
                        }
                    } catch (IOException e) {
                        // A failed look-up yields NETWORK_ERROR, together with the places gathered
                        // before it failed.
                        return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR), places);
                    }
                    return new PlaceBuffer(Status.RESULT_SUCCESS, places);
                }
            };
        }

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
                final String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return new LocalResult<AutocompletePredictionBuffer>() {
                @Override
                AutocompletePredictionBuffer compute() {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    try {
                        // The bounds and filter are ignored, and up to 5 geocoding matches become
                        // predictions.
                        for (GeocodingResult address : geocode(query, 5)) {
                            predictions.add(new AddressPlace(address));
                        }
                    } catch (IOException e) {
                        return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR), predictions);
                    }
                    return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
                }
            };
        }
    };

    private static final GeoApiContext GEOCODER = new GeoApiContext.Builder(new GeocodingRequestHandler()).apiKey("AIza_local").build();

    private static List<GeocodingResult> geocode(String text, int maxResults) throws IOException {
        try {
            List<GeocodingResult> results = Arrays.asList(GeocodingApi.geocode(GEOCODER, text).await());
            return results.subList(0, Math.min(maxResults, results.size()));
        } catch (ZeroResultsException e) {
            return new ArrayList<>();
        } catch (ApiException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** A geocoded address as both a place and an autocomplete prediction; its id is its full text. */
    private static final class AddressPlace implements Place, AutocompletePrediction {
        private final String name;
        private final String fullText;
        private final LatLng latLng;

        AddressPlace(GeocodingResult address) {
            fullText = address.formattedAddress;
            name = fullText.split(", ")[0];
            latLng = new LatLng(address.geometry.location.lat, address.geometry.location.lng);
        }

        @Override
        public String getId() {
            return fullText;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return fullText;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String getPlaceId() {
            return fullText;
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return fullText;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return name;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return fullText.startsWith(name + ", ") ? fullText.substring(name.length() + 2) : fullText;
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    /** Runs the look-up in await(), or on a new thread for a callback, which then runs on the main looper. */
    private abstract static class LocalResult<R extends Result> extends PendingResult<R> {
        private volatile boolean canceled;

        abstract R compute();

        @Override
        public R await() {
            return compute();
        }

        @Override
        public R await(long time, TimeUnit unit) {
            // The timeout is ignored: this waits for the look-up however long it takes, unlike
            // PendingResult, which gives a timeout status.
            return compute();
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            // Each call starts its own thread and look-up; cancel only stops delivery, and the
            // look-up still runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final R result = compute();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                callback.onResult(result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            // The timeout is ignored here as well.
            setResultCallback(callback);
        }
    }

    /** The GEO_DATA_API client: nothing to bind to, so it reports a successful connection at once. */
    private static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Connects at once with no service to bind; onConnected gets a null hint, posted on
            // the client's looper.
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
