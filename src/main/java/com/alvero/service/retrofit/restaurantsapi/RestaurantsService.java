/*
 * Lazily created singleton that attaches a bearer token to collection and search requests. Each
 * public request method reloads the stored credential from SessionManager; when one exists it
 * calls the matching client right away, otherwise it first runs authenticate, whose
 * TokenSaveAction stores a client-credentials token, and then issues the request from flatMap.
 * bearerToken reloads the credential each time it builds the header, so requests made after
 * authenticate see the newly saved token.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.model.UserSearch;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

import java.util.List;

import retrofit2.Response;

import rx.Observable;

public class RestaurantsService {

    /**
     * Public so the Func1 call classes in this package can reach the clients and bearerToken
     * through a service instance.
     */
    public CollectionsClient collectionsClient;
    public SearchClient searchClient;
    /**
     * Overwritten by every refreshCredential call; null means SessionManager holds no access
     * credential.
     */
    public WTRAccessCredential credential;
    /**
     * Captured once when the singleton is built; authenticate and TokenSaveAction call
     * SessionManager.getInstance() themselves.
     */
    private SessionManager usersService = SessionManager.getInstance();
    private static RestaurantsService instance;
    /**
     * Both clients are created here, each building its own RetrofitClient.
     */
    private RestaurantsService(){
        collectionsClient = new CollectionsClient();
        searchClient = new SearchClient();
    }
    /**
     * The lock on the class object makes concurrent first calls share one instance, so the clients
     * are constructed only once.
     */
    public static RestaurantsService getInstance() {
        synchronized (RestaurantsService.class) {
            if(instance==null) {
                instance = new RestaurantsService();
            }
            return instance;
        }
    }

    /**
     * Replaces the cached credential with SessionManager's current one, so a token saved or
     * cleared elsewhere is picked up.
     */
    public final void refreshCredential() {
        credential = usersService.getAccessCredential();
    }

    /**
     * Reloads credential first, so a token saved by authenticate is used.
     */
    public final String bearerToken() {
        // The reload happens on every call, so in the request methods below the credential is read
        // twice; if it is null at this second read, IllegalStateException is thrown.
        refreshCredential();
        if (credential == null) {
            throw new IllegalStateException("Authentication did not provide an access credential");
        }
        return "Bearer " + credential.accessToken;
    }

    /**
     * COLLECTION CLIENT
     */
    public final Observable<Response<Collection>> getCollection(final String collectionId) {
        // Pattern used by every request method: a non-null credential takes the direct path,
        // otherwise authentication runs first.
        refreshCredential();
        if (credential != null) {
            return collectionsClient.getCollection(bearerToken(), collectionId);
        } else {
            // doOnNext in authenticate saves the token before this flatMap function runs for the
            // same item. If the token response was not 200, nothing is saved, bearerToken throws
            // inside the function, and the subscriber receives that exception as an error.
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    // bearerToken is read when authenticate's response arrives, not when
                    // getCollection was called.
                    return collectionsClient.getCollection(bearerToken(), collectionId);
                }
            });
        }
    }
    /**
     * The parameters are final so the anonymous Func1 can capture them for the deferred call.
     */
    public final Observable<Response<Collection>> addRestaurantToCollection(final String collectionId, final RestaurantDigest restaurant) {
        refreshCredential();
        if (credential != null) {
            return collectionsClient.addRestaurantToCollection(bearerToken(), collectionId, restaurant);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return collectionsClient.addRestaurantToCollection(bearerToken(), collectionId, restaurant);
                }
            });
        }
    }
    public final Observable<Response<Collection>> removeRestaurantFromCollection(final String collectionId, final String restaurantId) {
        refreshCredential();
        if (credential != null) {
            return collectionsClient.removeRestaurantFromCollection(bearerToken(), collectionId, restaurantId);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return collectionsClient.removeRestaurantFromCollection(bearerToken(), collectionId, restaurantId);
                }
            });
        }
    }
    public final Observable<Response<CollectionInfo>> createCollection(final CollectionInfo collection) {
        refreshCredential();
        if (credential != null) {
            return collectionsClient.createCollection(bearerToken(), collection);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return collectionsClient.createCollection(bearerToken(), collection);
                }
            });
        }
    }
    public final Observable<Response<CollectionInfo>> deleteCollection(final String collectionId) {
        refreshCredential();
        if (credential != null) {
            return collectionsClient.deleteCollection(bearerToken(), collectionId);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return collectionsClient.deleteCollection(bearerToken(), collectionId);
                }
            });
        }
    }
    public final Observable<Response<CollectionInfo>> updateCollection(final String collectionId, final CollectionInfo collection) {
        refreshCredential();
        if (credential != null) {
            return collectionsClient.updateCollection(bearerToken(), collectionId, collection);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return collectionsClient.updateCollection(bearerToken(), collectionId, collection);
                }
            });
        }
    }

    /**
     * SEARCH CLIENT
     */
    public final Observable<Response<List<UserSearch>>> getSearchHistory(final String userId) {
        // Search history follows the same direct-or-authenticate choice, with the token added to
        // the SearchClient request.
        refreshCredential();
        if (credential != null) {
            return searchClient.getSearchHistory(bearerToken(), userId);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return searchClient.getSearchHistory(bearerToken(), userId);
                }
            });
        }
    }
    /**
     * A null quantity or offset is passed on unchanged to SearchClient.
     */
    public final Observable<Response<SearchResult>> searchResults(final float lat, final float lon, final int radius, final String keyword, final Integer quantity, final Integer offset) {
        refreshCredential();
        if (credential != null) {
            return searchClient.getSearchResults(bearerToken(), lat, lon, radius, keyword, quantity, offset);
        } else {
            return authenticate().flatMap(new rx.functions.Func1() {
                @Override
                public final Object call(final Object response)  {
                    return searchClient.getSearchResults(bearerToken(), lat, lon, radius, keyword, quantity, offset);
                }
            });
        }
    }

    /**
     * Builds a new client_credentials grant body on each call; only authenticate uses it.
     */
    private static ClientCredBody clientCredentials() {
        ClientCredBody clientCred = new ClientCredBody();
        clientCred.setGrantType("client_credentials");
        clientCred.setClientId("YOUR_CLIENT_ID");
        clientCred.setClientSecret("YOUR_CLIENT_SECRET");
        return clientCred;
    }

    /**
     * -AUTHENTICATE-
     */
    public final Observable<Response<OldAccessCredential>> authenticate() {
        // Each subscription sends a new token request; the resulting Response is passed on
        // unchanged after TokenSaveAction has run.
        return SessionManager.getInstance().requestClientCredentials(clientCredentials()).doOnNext(new TokenSaveAction(this));
    }
}
