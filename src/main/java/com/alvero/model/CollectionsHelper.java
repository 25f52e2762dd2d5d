/*
 * Process-wide cache of the user's collections and of one separately held shared collection, plus
 * the trigger point for collection network calls. Each request goes through RestaurantsService or
 * UsersApiClient, runs on a new thread and is delivered on the Android main thread into a
 * PublishSubject stored in a field. A PublishSubject only passes on items emitted after an
 * observer subscribes. The usual order is therefore: call a create method, subscribe to the
 * returned subject, then trigger the request. Local lookups find favorites by the exact title "My
 * Favorites" and match collections and restaurants by string id.
 */
package com.alvero.model;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.usermodels.Location;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class CollectionsHelper {

    private static CollectionsHelper sInstance;

    /**
     * Starts as an empty list, but setMyCollections may store null, which is why every lookup
     * checks for null first.
     */
    private List<Collection> myCollections = new ArrayList<>();

    private RestaurantsService mRestaurantsRequestManager;

    /**
     * Each subject is subscribed directly to a request Observable, so that request's completion or
     * error terminates the subject.
     */
    private PublishSubject<Response<Collection>> mGetCollectionSubject;
    private PublishSubject<Response<Collection>> mAddRestaurantToCollectionSubject;
    private PublishSubject<Response<Collection>> mRemoveRestaurantFromCollectionSubject;
    private PublishSubject<Response<List<Collection>>> mGetUserCollectionsSubject;

    //Shared collection which is not part of my collections
    private Collection sharedCollection;

    public static CollectionsHelper getInstance() {
        synchronized (CollectionsHelper.class) {
            if (sInstance == null) {
                sInstance = new CollectionsHelper();
            }
            return sInstance;
        }
    }


    /**
     * Subjects are created here so the trigger methods always have a target, even if no create
     * method has been called yet.
     */
    private CollectionsHelper() {
        mRestaurantsRequestManager = RestaurantsService.getInstance();

        // Collection Subjects
        mGetCollectionSubject = PublishSubject.create();
        mAddRestaurantToCollectionSubject = PublishSubject.create();
        mRemoveRestaurantFromCollectionSubject = PublishSubject.create();
        mGetUserCollectionsSubject = PublishSubject.create();
    }

    /**
     * Replaces the field, so the next getCollection call feeds the returned subject. A fresh
     * subject is needed because one that already received onCompleted or onError from an earlier
     * request delivers nothing further. Observers of the old subject get no later results.
     */
    public PublishSubject<Response<Collection>> createGetCollectionSubject() {
        mGetCollectionSubject = PublishSubject.create();
        return mGetCollectionSubject;
    }

    /**
     * Returns the current subject, which differs from one obtained earlier if
     * createGetCollectionSubject has run since.
     */
    public PublishSubject<Response<Collection>> getGetCollectionSubject() {
        return mGetCollectionSubject;
    }

    /**
     * Same replace-and-return pattern as createGetCollectionSubject, for getUserCollections.
     */
    public PublishSubject<Response<List<Collection>>> createGetUserCollectionsSubject(){
        mGetUserCollectionsSubject = PublishSubject.create();
        return mGetUserCollectionsSubject;
    }

    public PublishSubject<Response<List<Collection>>> getGetUserCollectionsSubject() {
        return mGetUserCollectionsSubject;
    }

    /**
     * Same replace-and-return pattern, for addRestaurantToCollection.
     */
    public PublishSubject<Response<Collection>> createAddRestaurantToCollectionSubject() {
        mAddRestaurantToCollectionSubject = PublishSubject.create();
        return mAddRestaurantToCollectionSubject;
    }

    public PublishSubject<Response<Collection>> getAddRestaurantToCollectionSubject() {
        return mAddRestaurantToCollectionSubject;
    }

    /**
     * Same replace-and-return pattern, for removeRestaurantFromCollection.
     */
    public PublishSubject<Response<Collection>> createRemoveRestaurantFromCollectionSubject() {
        mRemoveRestaurantFromCollectionSubject = PublishSubject.create();
        return mRemoveRestaurantFromCollectionSubject;
    }

    public PublishSubject<Response<Collection>> getRemoveRestaurantFromCollectionSubject() {
        return mRemoveRestaurantFromCollectionSubject;
    }


    /**
     * Swaps in a new empty list rather than clearing the old one, so a list returned earlier by
     * getMyCollections keeps its contents.
     */
    public void resetData() {
        myCollections = new ArrayList<Collection>();
    }

    /**
     * Returns the stored list itself, so edits such as removeRestaurantFromLocalFavorites are
     * visible through it.
     */
    public List<Collection> getMyCollections() {
        return myCollections;
    }

    /**
     * Every entry titled exactly "My Favorites" is replaced in place. If no such entry exists,
     * nothing is added. Using set keeps the size and the loop index unchanged.
     */
    public void setMyFavorites(Collection collection) {
        if (myCollections == null) {
            return;
        }

        for (int i = 0; i < myCollections.size(); i++) {
            Collection current = myCollections.get(i);
            if (current.getCollectionInfo() != null && current.getCollectionInfo().getTitle() != null && current.getCollectionInfo().getTitle().equals("My Favorites")) {
                myCollections.set(i, collection);
            }
        }
    }

    /**
     * Returns the first collection titled exactly "My Favorites", or null.
     */
    public Collection getMyFavorites() {
        if (myCollections == null) {
            return null;
        }

        for (Collection each : myCollections) {
            if (each.getCollectionInfo() != null && each.getCollectionInfo().getTitle() != null && each.getCollectionInfo().getTitle().equals("My Favorites")) {
                return each;
            }
        }

        return null;
    }


    /**
     * Keeps the caller's list object, so later edits by either side are shared.
     */
    public void setMyCollections(List<Collection> collections) {
        this.myCollections = collections;
    }

    /**
     * Find collection object from ID.
     * @param collectionId
     * @return null if not found
     */
    public Collection getCollectionFromId(final String collectionId) {
        if (myCollections == null) {
            return null;
        }

        // Own collections are searched before the shared one, so an id present in both resolves to
        // the own collection. A null collectionId matches nothing here.
        for (Collection each : myCollections) {
            if (each.getCollectionInfo() != null && each.getCollectionInfo().getId() != null && each.getCollectionInfo().getId().equals(collectionId)) {
                return each;
            }
        }

        if (sharedCollection != null && sharedCollection.getCollectionInfo()!=null && sharedCollection.getCollectionInfo().getId() !=null
                && sharedCollection.getCollectionInfo().getId().equals(collectionId)) {
            return sharedCollection;
        }
        return null;
    }

    public Collection getSharedCollection() {
        return sharedCollection;
    }

    public void setSharedCollection(final Collection sharedCollection) {
        this.sharedCollection = sharedCollection;
    }

    /**
     * Trigger getting data for the collection and this will deliver it to the subject above.
     *
     * @param collectionId - id of collection to get
     */
    public void getCollection(final String collectionId) {
        // The result completes mGetCollectionSubject. A later call needs
        // createGetCollectionSubject first to be observed.
        mRestaurantsRequestManager.getCollection(collectionId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetCollectionSubject);
     }

     /**
     * Trigger getting data for the collection and this will deliver it to the subject above.
     *
     * @param collectionId - id of collection where we add
     * @param restaurantDigest - body of request that describes what we add
     */
     public void addRestaurantToCollection(final String collectionId, final RestaurantDigest restaurantDigest) {
         // Delivers into whichever add subject the field holds when this runs. The cached
         // collections are not updated here.
         mRestaurantsRequestManager.addRestaurantToCollection(collectionId, restaurantDigest)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(mAddRestaurantToCollectionSubject);
     }

    /**
     * Trigger getting data for the collection and this will deliver it to the subject above.
     *
     * @param collectionId - id of collection where we remove
     * @param restaurantId - id of restaurant that belongs in collection
     */
    public void removeRestaurantFromCollection(final String collectionId, final String restaurantId) {
        // Like addRestaurantToCollection, this leaves the cached list untouched;
        // removeRestaurantFromLocalFavorites changes only the local favorites.
        mRestaurantsRequestManager.removeRestaurantFromCollection(collectionId, restaurantId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoveRestaurantFromCollectionSubject);
    }

    /**
     * Trigger getting data for the collection and this will deliver it to the subject above
     * @param userId
     */
    public void getUserCollections(final String userId) {
        // Uses UsersApiClient rather than RestaurantsService. Its result is not stored into
        // myCollections here.
        UsersApiClient.getInstance().getCollections(userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetUserCollectionsSubject);
    }

    /**
     * Edits only the cached favorites and sends nothing to the server. It returns true only if a
     * digest was actually removed.
     */
    public boolean removeRestaurantFromLocalFavorites(final String restaurantId) {
        if (restaurantId == null) {
            return false;
        }

        if (myCollections == null) {
            return false;
        }

        Collection myFavorites = null;

        // Unlike getMyFavorites, this loop keeps the last collection titled "My Favorites" when
        // several exist.
        for (Collection each: myCollections) {
            if (each.getCollectionInfo() != null && each.getCollectionInfo().getTitle() != null && each.getCollectionInfo().getTitle().equals("My Favorites")) {
                myFavorites = each;
            }
        }

        if (myFavorites == null || myFavorites.getRestaurantDigests() == null || myFavorites.getRestaurantDigests().size()==0) {
            return false;
        }

        // findRestaurantInFavorites repeats the same lookup; a false there returns before the
        // removal loop runs.
        if (!findRestaurantInFavorites(restaurantId)) {
            return false;
        }

        RestaurantDigest digestToRemove = null;
        boolean found = false;
        // If several digests share the id, the last one is chosen and only that one is removed:
        // for ids ["7", "7"], one entry remains.
        for (RestaurantDigest digest:myFavorites.getRestaurantDigests()) {
            if (digest.getRestaurantId().equals(restaurantId)) {
                found = true;
                digestToRemove = digest;
            }
        }

        if (!found) {
            return false;
        } else {
            // Removing after the loop rather than inside it avoids changing the list during the
            // for-each iteration.
            myFavorites.getRestaurantDigests().remove(digestToRemove);
            return true;
        }
    }

    /**
     * True if any digest in the last collection titled "My Favorites" has exactly this restaurant
     * id. Missing or empty favorites give false.
     */
    public boolean findRestaurantInFavorites(final String restaurantId) {
        if (restaurantId == null) {
            return false;
        }

        if (myCollections == null) {
            return false;
        }

        Collection myFavorites = null;

        for (Collection each: myCollections) {
            if (each.getCollectionInfo() != null && each.getCollectionInfo().getTitle() != null && each.getCollectionInfo().getTitle().equals("My Favorites")) {
                myFavorites = each;
            }
        }

        if (myFavorites == null || myFavorites.getRestaurantDigests() == null || myFavorites.getRestaurantDigests().size()==0) {
            return false;
        }

        boolean found = false;
        for (RestaurantDigest digest:myFavorites.getRestaurantDigests()) {
            if (digest.getRestaurantId().equals(restaurantId)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Same search keyed by collection id instead of title. Only own collections are searched, so
     * the shared collection never matches here.
     */
    public boolean findRestaurantInCollection(final String restaurantId, final String collectionId) {
        if (restaurantId == null) {
            return false;
        }

        if (myCollections == null) {
            return false;
        }

        Collection targetCollection = null;

        for (Collection each: myCollections) {
            if (each.getCollectionInfo() != null && each.getCollectionInfo().getId() != null && each.getCollectionInfo().getId().equals(collectionId)) {
                targetCollection = each;
            }
        }

        if (targetCollection == null || targetCollection.getRestaurantDigests() == null || targetCollection.getRestaurantDigests().size()==0) {
            return false;
        }

        boolean found = false;
        for (RestaurantDigest digest:targetCollection.getRestaurantDigests()) {
            if (digest.getRestaurantId().equals(restaurantId)) {
                found = true;
            }
        }
        return found;
    }

    public RestaurantDigest buildRestaurantDigest(final Location location, final WTRRestaurant restaurant) {
        // The numeric id becomes its decimal string, e.g. 42 becomes "42", the form the find
        // methods compare with equals.
        RestaurantDigest digest = new RestaurantDigest().address(location).restaurantId(Long.toString(restaurant.id)).name(restaurant.name);
        return digest;
    }

    public RestaurantDigest buildRestaurantDigest(final Location location, final SearchRestaurant restaurant) {
        // getId() returns an object that is unwrapped with longValue() before the same string
        // conversion.
        RestaurantDigest digest = new RestaurantDigest().address(location).restaurantId(Long.toString(restaurant.getId().longValue())).name(restaurant.getName());
        return digest;
    }

    public Location buildLocation (float lon, float lat) {
        // Parameters come as lon then lat; a call site passing them the other way round would
        // store swapped coordinates without any error.
        Location location = new Location().lon(lon).lat(lat);
        return location;
    }
}
