/*
 * Robolectric tests of collection rules against the stub server. A restaurant added twice is held
 * once. Deleting a collection removes it from the user's list, while the favorites collection
 * refuses deletion and its edit screen hides Delete and locks the name. A private collection shows
 * a lock to its owner and can't be fetched by another user. The helpers signIn, create, waitFor,
 * onServer, restaurantIds, rows and profile come statically from CollectionsTest.
 */
package com.alvero.collections;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvero.R;
import com.alvero.activity.CollectionEditActivity;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import static com.alvero.collections.CollectionsTest.*;
import static org.junit.Assert.*;

/** The rules the collection screens rest on, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionRulesTest {

    @Test public void aRestaurantAddedTwiceIsHeldOnce() throws Exception {
        signIn("twice.collections@example.com");
        String id = create("Lunch", false, "101");
        final List<Response<Collection>> answers = new ArrayList<>();
        // Subscribing before the add lets the list collect the response the helper publishes.
        CollectionsHelper.getInstance().createAddRestaurantToCollectionSubject().subscribe(answers::add);
        // Restaurant 101 was given when the collection was created, so this is its second add.
        CollectionsHelper.getInstance().addRestaurantToCollection(id, new RestaurantDigest().restaurantId("101"));
        waitFor(() -> answers.size() == 1);
        // Both the returned collection and a fresh read from the server must hold 101 exactly
        // once.
        assertEquals(Collections.singletonList("101"), restaurantIds(answers.get(0).body()));
        assertEquals(Collections.singletonList("101"), restaurantIds(onServer(id)));
    }

    @Test public void deletedCollectionsLeaveTheListButFavoritesCannotBeDeleted() throws Exception {
        signIn("delete.collections@example.com");
        String id = create("Brunch", false);
        RestaurantsService.getInstance().deleteCollection(id).toBlocking().first();
        // After the blocking delete, the user's collections are read back and only one may be
        // left.
        List<Collection> left = UsersApiClient.getInstance().getCollections(SessionManager.getInstance().currentUser.getId()).toBlocking().first().body();
        assertEquals(1, left.size());

        String favorites = SessionManager.getInstance().currentUser.getFavoritesCollectionId();
        // The one collection left must be the user's favorites.
        assertEquals(favorites, left.get(0).getCollectionInfo().getId());
        try {
            // Deleting favorites must fail, and toBlocking() surfaces the error as a
            // RuntimeException, which is caught as expected.
            RestaurantsService.getInstance().deleteCollection(favorites).toBlocking().first();
            fail("favorites deleted");
        } catch (RuntimeException expected) {
        }
        // Its edit screen offers no Delete and keeps the name
        CollectionsHelper.getInstance().setMyCollections(left);
        // The server's list is handed to CollectionsHelper before the edit screen is built with
        // the favorites id in its extra.
        Activity edit = Robolectric.buildActivity(CollectionEditActivity.class, new Intent()
                .putExtra("com.alvero.fragments.collection_fragment_collectionid", favorites)).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.delete_collection_button).getVisibility());
        assertFalse(edit.findViewById(R.id.edit_collection_name).isEnabled());
    }

    @Test public void aPrivateCollectionIsShownLockedAndOnlyToItsOwner() throws Exception {
        signIn("owner.collections@example.com");
        String secret = create("Secret", false, "101");
        String open = create("Open", true, "102");
        RecyclerView list = rows(profile(), R.id.collection_list_recyclerview, 3);
        // Of three rows, index 1 must show the lock and index 2 must not, matching the private
        // Secret and the public Open.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.list_collection_public_lock).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.list_collection_public_lock).getVisibility());

        // Signed in as another user, the public collection must be readable, and fetching the
        // private one must fail with a "could not be found" message.
        signIn("other.collections@example.com");
        assertEquals("Open", onServer(open).getCollectionInfo().getTitle());
        try {
            onServer(secret);
            fail("another user opened a private collection");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("could not be found"));
        }
    }
}
