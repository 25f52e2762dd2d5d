/*
 * Drives the collection screens under Robolectric against the StubServer backend. Each test signs
 * in with its own email address and seeds collections through blocking RestaurantsService calls.
 * It then builds ProfileActivity and follows the intents it starts into CollectionActivity and
 * CollectionEditActivity. Results are checked twice: on the views, and by reading the collection
 * back from the server with onServer. Replies arrive asynchronously, so the tests poll with
 * waitFor, which also drains the main looper. RecyclerViews are measured and laid out by hand in
 * rows so that getChildAt returns bound rows.
 */
package com.alvero.collections;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.CollectionActivity;
import com.alvero.activity.CollectionEditActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.RestaurantWeekActivity;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The collection screens against the replacement server, signed in: one test a job. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    /**
     * Creates an account with a fixed password and name, then logs in with the same email and
     * password and keeps the returned user in SessionManager.currentUser. Each call is made
     * synchronous with toBlocking().first(), so the account exists before the login request is
     * sent.
     */
    static void signIn(String email) {
        // The server is started and the session manager initialised before any request is made.
        StubServer.start();
        SessionManager.getInstance().initialize();
        NewUser user = new NewUser();
        user.setEmail(email);
        user.setPassword("secret12");
        user.setFirstName("Sam");
        user.setLastName("Reed");
        UsersApiClient.getInstance().createUser(user).toBlocking().first();
        UserLogin login = new UserLogin();
        login.setEmail(email);
        login.setPassword("secret12");
        // The stored value is the response body, not the Retrofit Response. Retrofit returns a
        // null body for an unsuccessful response, so a failed login would leave currentUser null.
        SessionManager.getInstance().currentUser = SessionManager.getInstance().login(login).toBlocking().first().body();
    }

    /** A collection of the signed-in user made as the restaurant list's "new collection" sheet makes it. */
    static String create(String title, boolean isPublic, String... restaurantIds) {
        CollectionInfo info = new CollectionInfo();
        info.setTitle(title);
        info.setIsPublic(isPublic);
        // The server assigns the collection id. Each restaurant is then added in turn with a
        // blocking call, so the collection is complete when create returns. With no restaurant
        // ids, as in anEmptyCollectionSaysItHasNoRestaurants, the loop does nothing.
        String id = RestaurantsService.getInstance().createCollection(info).toBlocking().first().body().getId();
        for (String restaurantId : restaurantIds) {
            RestaurantsService.getInstance().addRestaurantToCollection(id, new RestaurantDigest().restaurantId(restaurantId)).toBlocking().first();
        }
        return id;
    }

    static Collection onServer(String id) {
        // Reads what the server holds now, with a blocking call. Once a collection is deleted,
        // aCollectionIsEditedAndDeleted expects this call to throw a RuntimeException.
        return RestaurantsService.getInstance().getCollection(id).toBlocking().first().body();
    }

    static List<String> restaurantIds(Collection collection) {
        // Keeps the order of the digests, so comparing the result with a list checks order as well
        // as content.
        List<String> ids = new ArrayList<>();
        for (RestaurantDigest digest : collection.getRestaurantDigests()) {
            ids.add(digest.getRestaurantId());
        }
        return ids;
    }

    /**
     * Makes up to 500 checks. Between checks it sleeps 10 ms of real time for background replies
     * and advances the main looper by 100 ms so posted and delayed UI work runs. The worst case is
     * about 5 s of real time and 50 s of looper time. The condition is checked once more after the
     * loop, so a timeout fails through assertTrue instead of returning quietly.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Robolectric records started activities instead of launching them. The recorded intent is
        // taken off the queue, checked against expected, and used to build a live copy of the next
        // screen. A second call sees the next recorded intent. If nothing was started, the intent
        // is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        // Runs the work posted during setup, so the new screen's first state is in place before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The rows of a list, laid out. */
    static RecyclerView rows(Activity screen, int list, final int count) throws Exception {
        final RecyclerView view = screen.findViewById(list);
        // Waits for the adapter to hold exactly count items. A list that settles on any other
        // count fails once waitFor gives up.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == count);
        // Robolectric does no real layout, so the list is measured and laid out at 1080 by 5000
        // pixels by hand. This gives its rows a size and binds them, so getChildAt can return
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ProfileActivity profile() {
        // Builds the profile through its full lifecycle, then runs the work its startup posted.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    @Test public void theCollectionsAreListed() throws Exception {
        // Only one collection is created, yet the list must hold two rows. Row 0 must be My
        // Favorites with 0 restaurants, and row 1 the created Date Night with 2 restaurants.
        signIn("list.collections@example.com");
        create("Date Night", true, "101", "102");
        RecyclerView list = rows(profile(), R.id.collection_list_recyclerview, 2);
        View date = list.getChildAt(1);
        assertEquals("Date Night", text(date, R.id.list_collection_name));
        assertEquals("2 restaurants", text(date, R.id.list_collection_restaurant_count));
        assertEquals("My Favorites", text(list.getChildAt(0), R.id.list_collection_name));
        assertEquals("0 restaurants", text(list.getChildAt(0), R.id.list_collection_restaurant_count));
    }

    @Test public void aCollectionIsOpenedAndARestaurantToggled() throws Exception {
        signIn("open.collections@example.com");
        String id = create("Date Night", false, "101", "102");
        ProfileActivity profile = profile();
        rows(profile, R.id.collection_list_recyclerview, 2).getChildAt(1).performClick();
        CollectionActivity screen = next(profile, CollectionActivity.class);
        assertEquals("Date Night", screen.getSupportActionBar().getTitle().toString());
        // For two restaurants the grid must hold 3 items. The search below looks only at positions
        // 1 and 2, so position 0 is not treated as a restaurant row.
        RecyclerView grid = rows(screen, R.id.fragment_collection_recyclerview, 3);
        View pizza = null;
        for (int i = 1; i < 3; i++) {
            if (text(grid.getChildAt(i), R.id.list_restaurant_name).equals("Corner Pizza")) pizza = grid.getChildAt(i);
        }
        assertNotNull(pizza);

        // Tapping the heart of Corner Pizza removes restaurant 101, so the server must be left
        // with exactly 102.
        pizza.findViewById(R.id.list_restaurant_heart_container).performClick();
        waitFor(() -> restaurantIds(onServer(id)).equals(java.util.Collections.singletonList("102")));
        waitFor(() -> screen.findViewById(R.id.remove_from_favorites_layout).getVisibility() == View.VISIBLE);
        assertEquals("Collection updated", ((TextView) screen.findViewById(R.id.removed_from_collection_textview)).getText().toString());

        pizza.findViewById(R.id.list_restaurant_heart_container).performClick();
        // Only membership is checked here, not where 101 now sits in the order.
        waitFor(() -> restaurantIds(onServer(id)).contains("101"));
        waitFor(() -> screen.findViewById(R.id.add_to_favorites_layout).getVisibility() == View.VISIBLE);

        // Tapping the row itself opens the restaurant info screen. The id arrives as a long extra,
        // and 0 is read back if the extra is missing.
        pizza.performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestaurantInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(101L, info.getLongExtra("restaurant_id", 0));
    }

    @Test public void anEmptyCollectionSaysItHasNoRestaurants() throws Exception {
        signIn("empty.collections@example.com");
        // No restaurant ids are passed, so the collection is created empty.
        create("Date Night", false);
        ProfileActivity profile = profile();
        rows(profile, R.id.collection_list_recyclerview, 2).getChildAt(1).performClick();
        CollectionActivity screen = next(profile, CollectionActivity.class);
        waitFor(() -> screen.findViewById(R.id.fragment_collection_no_restaurants_layout).getVisibility() == View.VISIBLE);
        // assertNotEquals accepts either GONE or INVISIBLE for the loading view.
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.fragment_collection_loadingView).getVisibility());
    }

    @Test public void restaurantWeekShowsItsCollectionAndKeepsTheOrder() throws Exception {
        signIn("week.collections@example.com");
        // The store is given an order id before the restaurant week screen is built. Once the grid
        // has loaded, the id must still be the same.
        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setOrderId("open-order");
        RestaurantWeekActivity week = Robolectric.buildActivity(RestaurantWeekActivity.class).setup().get();
        RecyclerView grid = week.findViewById(R.id.restaurant_week_restaurant_recycler_view);
        // Any non-zero item count counts as loaded. The extra idle then runs the work posted after
        // the load.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open-order", store.getOrderId());
    }

    @Test public void aCollectionIsEditedAndDeleted() throws Exception {
        // One edit screen renames the collection, adds a description, makes it public and sets a
        // cover. A second screen built from the same intent removes the cover, and a third deletes
        // the collection. Each step is checked on the server.
        signIn("edit.collections@example.com");
        String id = create("Date Night", false, "101");
        ProfileActivity profile = profile();
        rows(profile, R.id.collection_list_recyclerview, 2).getChildAt(1).performClick();
        CollectionActivity collection = next(profile, CollectionActivity.class);
        shadowOf(collection).clickMenuItem(R.id.action_edit);
        CollectionEditActivity edit = next(collection, CollectionEditActivity.class);

        ((EditText) edit.findViewById(R.id.edit_collection_name)).setText("Date Nights");
        ((EditText) edit.findViewById(R.id.edit_collection_description)).setText("Only the best");
        // The counter shows the description's length against its cap: Only the best has 13
        // characters, hence 13/200.
        assertEquals("13/200", ((TextView) edit.findViewById(R.id.edit_collection_description_text_count)).getText().toString());
        // The collection was created private, so after this one toggle the server must report it
        // as public.
        edit.findViewById(R.id.edit_collection_make_collection_public).performClick();
        pickCover(edit, R.id.collection_image_take_a_photo);
        // Choosing take a photo must start no activity, and the latest dialog must still be
        // showing.
        assertNull(shadowOf(edit).peekNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pickCover(edit, R.id.collection_image_upload_from_gallery);
        // The gallery path hands back a JPEG file, and the cover image view must then become
        // visible.
        waitFor(() -> edit.findViewById(R.id.collection_image).getVisibility() == View.VISIBLE);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Server values are read only after saving has finished the screen.
        waitFor(edit::isFinishing);
        CollectionInfo saved = onServer(id).getCollectionInfo();
        assertEquals("Date Nights", saved.getTitle());
        assertEquals("Only the best", saved.getDescription());
        assertTrue(saved.getIsPublic());
        // Only the /images/ part of the cover URL is checked, not the full address.
        assertTrue(saved.getCoverPhoto().contains("/images/"));

        // The cover photo is removed
        CollectionEditActivity again = Robolectric.buildActivity(CollectionEditActivity.class, edit.getIntent()).setup().get();
        // The second screen removes the cover, after which the server must hold a null cover
        // photo.
        pickCover(again, R.id.collection_image_remove_collection_photo);
        shadowOf(again).clickMenuItem(R.id.action_save);
        waitFor(again::isFinishing);
        assertNull(onServer(id).getCollectionInfo().getCoverPhoto());

        // The collection is deleted
        CollectionEditActivity last = Robolectric.buildActivity(CollectionEditActivity.class, edit.getIntent()).setup().get();
        last.findViewById(R.id.delete_collection_button).performClick();
        // The delete button opens a confirmation, and this second view confirms it.
        last.findViewById(R.id.delete_collection_delete).performClick();
        // waitFor only waits for the first started activity. The second getNextStartedActivity
        // call assumes the other one is already recorded. The two class names are compared as a
        // set, so their order does not matter.
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        List<String> started = Arrays.asList(shadowOf(last).getNextStartedActivity().getComponent().getClassName(),
                shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertTrue(started.containsAll(Arrays.asList(RestaurantListActivity.class.getName(), ProfileActivity.class.getName())));
        try {
            // Any RuntimeException from reading the deleted collection counts as a pass.
            onServer(id);
            fail("deleted collection still on the server");
        } catch (RuntimeException expected) {
        }
    }

    /** Opens the cover photo dialog and picks the tile; the gallery answers with a picture. */
    static void pickCover(Activity edit, int tile) throws Exception {
        // Camera and storage permissions are granted before the cover dialog opens, so the chosen
        // tile runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.collection_header_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(tile).performClick();
        if (tile == R.id.collection_image_upload_from_gallery) {
            // A real 64 by 48 JPEG is written to the cache directory, so the returned Uri points
            // at a readable image file.
            File picture = new File(edit.getCacheDir(), "picked.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The plain started intent is taken off the queue. The intent started for a result is
            // then answered with RESULT_OK and the file's Uri, as a gallery would answer.
            shadowOf(edit).getNextStartedActivity();
            ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
            shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // Runs the posted work for every tile, so the tile's effect is in place when pickCover
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aCollectionIsShared() throws Exception {
        signIn("share.collections@example.com");
        String id = create("Date Night", true, "101");
        ProfileActivity profile = profile();
        // Tapping a row's extra view puts that collection's title in the collapsed panel.
        // Expanding the panel and sharing then starts a chooser.
        rows(profile, R.id.collection_list_recyclerview, 2).getChildAt(1).findViewById(R.id.list_collection_extra).performClick();
        assertEquals("Date Night", ((TextView) profile.findViewById(R.id.collection_list_collapsed_title)).getText().toString());
        profile.findViewById(R.id.collection_list_expand_button).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.collection_list_expanded_panel).getVisibility());
        profile.findViewById(R.id.collection_list_share).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is inside the chooser's wrapped intent. It must carry the title and a
        // collection_id equal to the created id.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows what was shared.
        assertTrue(text, text.contains("Date Night") && text.contains("collection_id=" + id));

        // Back closes the panel before it leaves the profile
        profile.onBackPressed();
        assertEquals(View.GONE, profile.findViewById(R.id.collection_list_panel).getVisibility());
        assertFalse(profile.isFinishing());
    }
}
