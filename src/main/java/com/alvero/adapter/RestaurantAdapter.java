/*
 * Shows a collection's restaurants in a RecyclerView whose first row is a header for the
 * collection and whose other rows are restaurant cards. The adapter keeps an empty WTRRestaurant
 * at index 0 as the header's slot: the constructor and updateRestaurants insert it,
 * getItemViewType maps index 0 to type 0 and every other index to type 2, and clicks on it are
 * ignored. onBindViewHolder fills restaurant rows with name, distance, open state, order-method
 * icons and cover image, and wires a heart button that adds or removes the restaurant from the
 * collection through RestaurantsService. Results update the cached collections and notify
 * FavoriteListener.
 */
package com.alvero.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.RegisterActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.usermodels.Location;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class RestaurantAdapter extends RecyclerView.Adapter {
    /**
     * When false, every restaurant row hides its heart button; the constructor sets it.
     */
    private boolean showFavorites = true;
    /**
     * Index 0 holds the header placeholder, so each restaurant sits one index later than in the
     * source list.
     */
    public List<WTRRestaurant> restaurants;
    Collection collection;
    public ItemClickListener itemClickListener;
    public FavoriteListener favoriteListener;
    /**
     * Search text passed to WTRRestaurant.searchRestaurants when a bind rebuilds the list.
     */
    public String filterText = "";
    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder for resources, Picasso, Lottie
     * and dialogs, so binding relies on a holder having been created first.
     */
    Context context;

    public interface ItemClickListener {
        void onRestaurantClick(WTRRestaurant restaurant, final int position);
    }

    public interface FavoriteListener {
        void onFavoriteChanged(boolean addedToFavorites, WTRRestaurant restaurant, Collection collection);
    }

    /**
     * One holder class serves both layouts; findViewById returns null for ids absent from the
     * inflated layout, so header holders have null restaurant fields and restaurant holders null
     * header fields, and each must be used only in its matching branch of onBindViewHolder.
     */
    final class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView card;
        public ImageView restaurantImage;
        public ImageView noImageView;
        public TextView nameText, distanceText, openText, comingSoonText;
        public ImageView deliveryIcon, deliveryMuteIcon, carryoutIcon, carryoutMuteIcon;
        public View closedOverlay;
        public FrameLayout heartContainer;
        public LottieAnimationView favoriteAnimation;
        public ImageView headerImage, headerNoImage;
        public TextView descriptionText;
        public LinearLayout descriptionLayout;
        public ImageView heartShadow;
        /**
         * Kept so the next bind of this recycled holder can detach it before adding a new one.
         */
        public Animator.AnimatorListener heartAnimatorListener;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            // Restaurant
            card = (CardView) itemView.findViewById(R.id.restaurant_grid_card);
            restaurantImage = (ImageView) itemView.findViewById(R.id.list_restaurant_image);
            noImageView = (ImageView) itemView.findViewById(R.id.list_restaurant_no_image);
            nameText = (TextView) itemView.findViewById(R.id.list_restaurant_name);
            distanceText = (TextView) itemView.findViewById(R.id.list_restaurant_distance);
            openText = (TextView) itemView.findViewById(R.id.list_restaurant_open);
            comingSoonText = (TextView) itemView.findViewById(R.id.list_restaurant_coming_soon);
            closedOverlay = itemView.findViewById(R.id.list_restaurant_closed_overlay);
            deliveryIcon = (ImageView) itemView.findViewById(R.id.grid_layout_delivery_icon);
            deliveryMuteIcon = (ImageView) itemView.findViewById(R.id.grid_layout_delivery_icon_mute);
            carryoutIcon = (ImageView) itemView.findViewById(R.id.grid_layout_carryout_icon);
            carryoutMuteIcon = (ImageView) itemView.findViewById(R.id.grid_layout_carryout_icon_mute);
            heartContainer = (FrameLayout) itemView.findViewById(R.id.list_restaurant_heart_container);
            heartShadow = (ImageView) itemView.findViewById(R.id.list_restaurant_heart_shadow);
            favoriteAnimation = (LottieAnimationView) itemView.findViewById(R.id.list_restaurant_favorite_animation);
            // Header
            headerImage = (ImageView) itemView.findViewById(R.id.list_item_collection_header_image);
            headerNoImage = (ImageView) itemView.findViewById(R.id.list_item_collection_header_no_image);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.list_item_collection_description_layout);
            descriptionText = (TextView) itemView.findViewById(R.id.list_item_collection_header_description);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Position 0 is the header and -1 is NO_POSITION; both are ignored, so only restaurant
            // rows reach the listener.
            if (RestaurantAdapter.this.itemClickListener != null && getAdapterPosition() != -1 && getAdapterPosition() != 0) {
                RestaurantAdapter.this.itemClickListener.onRestaurantClick(RestaurantAdapter.this.restaurants.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * Carries a row position as a view tag on the image and name views.
     */
    static final class ItemTag {
        public int position;
    }

    public RestaurantAdapter(List<WTRRestaurant> restaurants, Collection collection, boolean showFavorites) {
        // Copies the caller's list so inserting the header placeholder leaves the caller's list
        // unchanged.
        this.restaurants = new ArrayList<>(restaurants);
        this.restaurants.add(0, new WTRRestaurant());
        this.collection = collection;
        this.showFavorites = showFavorites;
    }

    @Override
    public final long getItemId(int position) {
        return restaurants.get(position).hashCode();
    }

    @Override
    public final int getItemCount() {
        return restaurants.size();
    }

    public final void updateRestaurants(List<WTRRestaurant> restaurants) {
        // Takes out the placeholder so plain restaurant lists are compared: a caller list [A, B]
        // against stored [placeholder, A, B] compares [A, B] with [A, B] and skips the refresh.
        // Both branches put a placeholder back at index 0, keeping the header slot.
        this.restaurants.remove(0);
        if (!restaurants.equals(this.restaurants)) {
            this.restaurants = new ArrayList<>(restaurants);
            this.restaurants.add(0, new WTRRestaurant());
            this.notifyDataSetChanged();
        } else {
            this.restaurants.add(0, new WTRRestaurant());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the collection header and type 2 a restaurant card, matching
        // getItemViewType; any other type yields null.
        switch (viewType) {
            case 0://Header
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_collection_header, parent, false);
                RestaurantAdapter.RestaurantViewHolder holder = new RestaurantAdapter.RestaurantViewHolder(view);
                context = parent.getContext();
                view.setTag(holder);
                return holder;
            case 2://Restaurant
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_restaurant_grid, parent, false);
                holder = new RestaurantAdapter.RestaurantViewHolder(view);
                context = parent.getContext();
                view.setTag(holder);
                return holder;
            default:
                return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RestaurantViewHolder viewHolder = (RestaurantViewHolder) holder;
        switch (viewHolder.getItemViewType()) {
            case 2:
                // Even positions get a 16 dp right margin and odd ones a 16 dp left margin,
                // converted to pixels by display density (density 2.0 gives 32 px); the zero
                // duration applies them at once. With the header at 0, the first restaurant is at
                // 1 and the second at 2.
                float density = context.getResources().getDisplayMetrics().density;
                if (position%2 == 0) {
                    AdditiveAnimator.animate(viewHolder.card).setDuration(0L).rightMargin((int)(density * 16)).leftMargin(0).start();
                } else {
                    AdditiveAnimator.animate(viewHolder.card).setDuration(0L).leftMargin((int)(density * 16)).rightMargin(0).start();
                }
                final WTRRestaurant restaurant = restaurants.get(position);
                WTRRestaurant previousRestaurant = null;
                WTRRestaurant nextRestaurant = null;
                // The bound > 0 keeps the header placeholder at index 0 from counting as a
                // previous restaurant.
                if (position-1 > 0)
                    previousRestaurant = restaurants.get(position-1);
                if (position+1 < restaurants.size())
                    nextRestaurant = restaurants.get(position+1);

                // Records this row's position on the image and name views.
                ItemTag tag = new ItemTag();
                Log.e("Binding", restaurant.name.toUpperCase());
                tag.position = position;
                viewHolder.restaurantImage.setTag(tag);
                viewHolder.nameText.setTag(tag);

                tag.position = position;
                viewHolder.restaurantImage.setTag(tag);
                viewHolder.nameText.setTag(tag);

                if (showFavorites) {
                    viewHolder.heartContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.heartContainer.setVisibility(View.GONE);
                }
                // Loads the heart animation asynchronously on each bind and attaches it,
                // non-looping, when it arrives; a null composition leaves the view as it was.
                LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", new OnCompositionLoadedListener() {
                    @Override
                    public final void onCompositionLoaded(LottieComposition composition) {
                        if (composition != null) {
                            viewHolder.favoriteAnimation.setComposition(composition);
                            viewHolder.favoriteAnimation.loop(false);
                        }
                    }
                });
                viewHolder.nameText.setText(restaurant.name);
                if (restaurant.name.contains("Smoothie"))
                    Log.e("Check o1","o1");
                String subText;
                if (restaurant.cuisineType.equals(""))
                    subText = restaurant.getOrderMethodsText();
                else {
                    subText = restaurant.cuisineType + " | ";
                    subText += restaurant.getOrderMethodsText();
                }
                // Any exception from getDistanceText falls back to the "Unknown Distance" label.
                try {
                    viewHolder.distanceText.setText(restaurant.getDistanceText() + " Mi");
                } catch (Exception e) {
                    viewHolder.distanceText.setText("Unknown Distance");
                }
                // A rebuild is posted when an open restaurant directly follows a closed one, or a
                // closed one directly precedes an open one, taken as a sign the current order is
                // stale. Posting to a Handler defers the list replacement and notifyDataSetChanged
                // until after this bind, since RecyclerView rejects data-change notifications
                // during layout. The rebuilt list again gets the placeholder at index 0.
                if (restaurant.isOpenNow()) {
                    if (previousRestaurant != null) {
                        if (!previousRestaurant.isOpenNow()) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RestaurantAdapter.this.restaurants = new ArrayList<>(WTRRestaurant.searchRestaurants(true, filterText));
                                    RestaurantAdapter.this.restaurants.add(0, new WTRRestaurant());
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    // The open branch also hides the closed overlay, undoing what a recycled row
                    // may have shown.
                    viewHolder.openText.setText("OPEN");
                    viewHolder.openText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    viewHolder.closedOverlay.setVisibility(View.GONE);
                } else {
                    if (nextRestaurant != null) {
                        if (nextRestaurant.isOpenNow()) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RestaurantAdapter.this.restaurants = new ArrayList<>(WTRRestaurant.searchRestaurants(true, filterText));
                                    RestaurantAdapter.this.restaurants.add(0, new WTRRestaurant());
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    viewHolder.openText.setText("CLOSED");
                    viewHolder.openText.setTextColor(ContextCompat.getColor(context, R.color.red));
                    viewHolder.closedOverlay.setVisibility(View.VISIBLE);
                }

                // Coming-soon state is read from the order-methods text rather than from a flag.
                if (restaurant.getOrderMethodsText().contains("Coming Soon")) {
                    viewHolder.comingSoonText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.comingSoonText.setVisibility(View.GONE);
                }

                // Each order method is a bit in orderMethodsMask; a set bit shows the active icon
                // and hides the muted one, otherwise the reverse. A mask with both the carryout
                // and delivery bits shows both active icons.
                if ((restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) != 0) {
                    viewHolder.carryoutIcon.setVisibility(View.VISIBLE);
                    viewHolder.carryoutMuteIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.carryoutIcon.setVisibility(View.GONE);
                    viewHolder.carryoutMuteIcon.setVisibility(View.VISIBLE);
                }

                if ((restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) != 0) {
                    viewHolder.deliveryIcon.setVisibility(View.VISIBLE);
                    viewHolder.deliveryMuteIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.deliveryIcon.setVisibility(View.GONE);
                    viewHolder.deliveryMuteIcon.setVisibility(View.VISIBLE);
                }


                // Starts from the no-image state so a recycled row never shows the previous
                // restaurant's cover while loading; the callback swaps the image in on success.
                // resize(0, 320) targets a 320 px height with width following the aspect ratio,
                // onlyScaleDown leaves smaller images unscaled, and NO_CACHE skips the memory
                // cache lookup.
                viewHolder.restaurantImage.setVisibility(View.GONE);
                viewHolder.noImageView.setVisibility(View.VISIBLE);
                String imageURL = restaurant.coverUrl;
                if (imageURL != null && !imageURL.equals("")) {
                    Picasso.with(context).load(imageURL)
                            .resize(0, 320)
                            .onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.restaurantImage, new com.squareup.picasso.Callback() {
                        @Override
                        public final void onSuccess() {
                            viewHolder.restaurantImage.setVisibility(View.VISIBLE);
                            viewHolder.noImageView.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onError() {
                            viewHolder.restaurantImage.setVisibility(View.GONE);
                            viewHolder.noImageView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Cancels any load still pending for this recycled view so it cannot land
                    // after the placeholder is shown.
                    Picasso.with(context).cancelRequest(viewHolder.restaurantImage);
                    viewHolder.restaurantImage.setVisibility(View.GONE);
                    viewHolder.noImageView.setVisibility(View.VISIBLE);
                }

                // Progress 0.5 is the resting favorited frame of the heart animation and 0 the
                // unfavorited one; adding plays 0 to 0.5 and removing plays 0.5 to 1.0. Restaurant
                // rows need a non-null collection with collection info, here and in the click
                // handler.
                if (CollectionsHelper.getInstance().findRestaurantInCollection(Long.toString(restaurant.id),
                        collection.getCollectionInfo().getId())) {
                    viewHolder.favoriteAnimation.setProgress(0.5f);
                } else {
                    viewHolder.favoriteAnimation.setProgress(0);
                }

                // Replaced on every bind so the click acts on the restaurant this holder currently
                // shows.
                viewHolder.heartContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a signed-in user the heart only offers a login dialog and
                        // returns; an IllegalStateException from showing the dialog is logged and
                        // swallowed.
                        if (SessionManager.getInstance().currentUser == null) {
                            try {
                                new android.support.v7.app.AlertDialog.Builder(context)
                                        .setTitle("Not Logged In")
                                        .setMessage("You must be logged in to add a restaurant to your collection.")
                                        .setPositiveButton("Login/Register", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(context, RegisterActivity.class);
                                                intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
                                                context.startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .create().show();
                            } catch (IllegalStateException exception) {
                                Log.d("ABSDIALOGFRAG", "Exception", exception);
                            }

                            return;
                        }
                        // Membership is checked again at click time, so the same button removes a
                        // favorited restaurant and adds any other.
                        if (CollectionsHelper.getInstance().findRestaurantInCollection(Long.toString(restaurant.id),
                                collection.getCollectionInfo().getId())) {
                            // If the animation is not ready, the composition is loaded first and
                            // the removal half plays once it arrives.
                            if (viewHolder.favoriteAnimation.getAnimation() != null) {
                                viewHolder.favoriteAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                                viewHolder.favoriteAnimation.playAnimation();
                            } else {
                                LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", new OnCompositionLoadedListener() {
                                    @Override
                                    public final void onCompositionLoaded(LottieComposition composition) {
                                        if (composition != null) {
                                            viewHolder.favoriteAnimation.setComposition(composition);
                                            viewHolder.favoriteAnimation.loop(false);
                                            viewHolder.favoriteAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                                            viewHolder.favoriteAnimation.playAnimation();
                                        }
                                    }
                                });
                            }
                            // The request runs on a new thread and its callbacks run on the main
                            // thread, where they touch views and cached collections.
                            Observable observable = RestaurantsService.getInstance().removeRestaurantFromCollection(collection.getCollectionInfo().getId(), Long.toString(restaurant.id))
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread());
                            observable.subscribe(new Subscriber() {

                                @Override
                                public final void onCompleted() {
                                    Log.e("Leave Order", "on Complete");
                                }

                                @Override
                                public final void onError(Throwable e) {
                                    Log.e("Leave Order", "Failed to get order");
                                    // Errors whose message contains "failed to delete" in any
                                    // case, or whose message is null, are not shown to the user.
                                    if (e.getMessage() != null && !e.getMessage().toLowerCase().contains("failed to delete"))
                                        ErrorToaster.getInstance().showError(context, e);
                                }

                                @Override
                                public final void onNext(Object result) {
                                    Response collectionResponse = (Response) result;
                                    Log.e("Leave Order", "in OnNext");
                                    // Removes the digest for this restaurant from the cached
                                    // collection matching the response, matched through
                                    // RestaurantDigest equality against a digest holding only the
                                    // restaurant id; the listener is notified even when no cached
                                    // collection matches.
                                    List<Collection> collections = CollectionsHelper.getInstance().getMyCollections();
                                    Collection responsCollection = (Collection) collectionResponse.body();
                                    AnalyticsSDKHelper.getInstance(context).logCollectionRestaurantRemoved(Long.toString(restaurant.id));
                                    if (collections.contains(responsCollection)) {
                                        List<RestaurantDigest> digests = collections.get(collections.indexOf(responsCollection)).getRestaurantDigests();
                                        RestaurantDigest digestToRemove = new RestaurantDigest();
                                        digestToRemove.setRestaurantId(Long.toString(restaurant.id));
                                        if (digests.contains(digestToRemove)) {
                                            digests.remove(digestToRemove);
                                        }
                                    }
                                    if (favoriteListener != null) {
                                        favoriteListener.onFavoriteChanged(false, restaurant, collection);
                                    }
                                }
                            });
                            return;
                        }
                        if (viewHolder.favoriteAnimation.getAnimation() != null) {
                            viewHolder.favoriteAnimation.setMinAndMaxProgress(0.0f, 0.5f);
                            viewHolder.favoriteAnimation.playAnimation();
                        } else {
                            LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", new OnCompositionLoadedListener() {
                                @Override
                                public final void onCompositionLoaded(LottieComposition composition) {
                                    if (composition != null) {
                                        viewHolder.favoriteAnimation.setComposition(composition);
                                        viewHolder.favoriteAnimation.loop(false);
                                        viewHolder.favoriteAnimation.setMinAndMaxProgress(0.0f, 0.5f);
                                        viewHolder.favoriteAnimation.playAnimation();
                                    }
                                }
                            });
                        }
                        // Longitude is passed before latitude, and both are narrowed to float.
                        Location location = CollectionsHelper.getInstance().buildLocation((float) restaurant.longitude, (float) restaurant.latitude);
                        final RestaurantDigest restaurantInCollection = CollectionsHelper.getInstance().buildRestaurantDigest(location, restaurant);
                        Observable observable = RestaurantsService.getInstance().addRestaurantToCollection(collection.getCollectionInfo().getId(), restaurantInCollection)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                        observable.subscribe(new Subscriber() {

                            @Override
                            public final void onCompleted() {
                                Log.e("Leave Order", "on Complete");
                            }

                            @Override
                            public final void onError(Throwable e) {
                                Log.e("Leave Order", "Failed to get order");
                                // An "already in collection" error, or one with a null message, is
                                // not shown, as with the delete path.
                                if (e.getMessage() != null && !e.getMessage().toLowerCase().contains("already in collection"))
                                    ErrorToaster.getInstance().showError(context, e);
                            }

                            @Override
                            public final void onNext(Object result) {
                                Response collectionResponse = (Response) result;
                                Log.e("Leave Order", "in OnNext");
                                List collections = CollectionsHelper.getInstance().getMyCollections();
                                AnalyticsSDKHelper.getInstance(context).logCollectionRestaurantAdded(Long.toString(restaurant.id));
                                // The returned collection replaces its cached copy at the same
                                // index, located by equals on the cached list.
                                if (collections.contains(collectionResponse.body())) {
                                    collections.set(collections.indexOf(collectionResponse.body()), collectionResponse.body());
                                }
                                if (favoriteListener != null) {
                                    favoriteListener.onFavoriteChanged(true, restaurant, collection);
                                }
                            }
                        });
                    }
                });

                // Holders are recycled, so the previous bind's listener is removed first;
                // otherwise listeners would pile up on the animation view. The new listener hides
                // the heart's shadow while the animation plays and restores it at the end.
                if (viewHolder.heartAnimatorListener != null)
                    viewHolder.favoriteAnimation.removeAnimatorListener(viewHolder.heartAnimatorListener);
                viewHolder.heartAnimatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        viewHolder.heartShadow.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        viewHolder.heartShadow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {

                    }
                };
                viewHolder.favoriteAnimation.addAnimatorListener(viewHolder.heartAnimatorListener);
                break;
            default:
                // Header row: description and cover are shown only when present, and a collection
                // without info leaves the header views untouched. The cover uses a 640 px target
                // height with the same scaling and cache policy as restaurant images, falling back
                // to the no-image view on error or an empty URL.
                if (collection != null && collection.getCollectionInfo() != null) {
                    if (collection.getCollectionInfo().getDescription() != null &&
                            !collection.getCollectionInfo().getDescription().equals("")) {
                        viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
                        viewHolder.descriptionText.setText(collection.getCollectionInfo().getDescription());
                    } else {
                        viewHolder.descriptionLayout.setVisibility(View.GONE);
                    }
                    String photoUrl = collection.getCollectionInfo().getCoverPhoto();
                    if (photoUrl != null && !photoUrl.equals("")) {
                        Picasso.with(context).load(photoUrl).resize(0,640).onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.headerImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.headerImage.setVisibility(View.VISIBLE);
                                viewHolder.headerNoImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                viewHolder.headerImage.setVisibility(View.GONE);
                                viewHolder.headerNoImage.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        viewHolder.headerImage.setVisibility(View.GONE);
                        viewHolder.headerNoImage.setVisibility(View.VISIBLE);
                    }
                }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Index 0 is the header slot; every other index is a restaurant row.
        if (position == 0)
            return 0;
        return 2;
    }
}
