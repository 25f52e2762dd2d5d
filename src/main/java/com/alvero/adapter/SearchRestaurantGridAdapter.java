/*
 * Drives a grid of restaurant search results that asks for more results as the user nears the end,
 * and lets a signed-in user add or remove each restaurant from their favorites through an animated
 * heart. A scroll listener registered in the constructor calls loadMoreListener and sets
 * isLoadingMore. onBindViewHolder fills each cell from a SearchRestaurant and wires the heart,
 * which calls the restaurants service, updates CollectionsHelper's local favorites and then
 * notifies favoriteChangeListener. The context field is captured in onCreateViewHolder and used by
 * binding and by every click and network callback.
 */
package com.alvero.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.RegisterActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.usermodels.Location;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpServerDownException;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public final class SearchRestaurantGridAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the parent in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so this is set by the time onBindViewHolder reads it.
     */
    Context context;
    public List<SearchRestaurant> restaurants;
    /**
     * Asked to fetch the next page when the last visible position comes within loadMoreThreshold
     * of the item count.
     */
    public Refreshable loadMoreListener;
    /**
     * Set true when a refresh is requested and never cleared in this class; the owner must set it
     * back to false once new items arrive, or no further page is requested.
     */
    public boolean isLoadingMore;
    /**
     * How near, in positions, the last visible item may get to the item count before more results
     * are requested.
     */
    private int loadMoreThreshold = 10;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    public int lastVisiblePosition;
    public int itemCount;
    public RestaurantClickListener restaurantClickListener;
    public FavoriteChangeListener favoriteChangeListener;

    public interface RestaurantClickListener{
        /**
         * Receives the tapped restaurant together with its adapter position read at tap time.
         */
        void onRestaurantClick(SearchRestaurant restaurant, int position);
    }

    public interface FavoriteChangeListener{
        /**
         * Called with false after a removal succeeds and with true after an addition succeeds, on
         * the main thread.
         */
        void onFavoriteChanged(boolean isFavorite, SearchRestaurant restaurant);
    }

    public SearchRestaurantGridAdapter(List<SearchRestaurant> restaurants, RecyclerView recyclerView) {
        this.restaurants = restaurants;

        // Paging is wired only when a GridLayoutManager is already set at construction time; with
        // any other manager, or none, no refresh is ever requested.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Example: 30 items with last visible position 20 gives 30 <= 20 + 10, so a
                    // refresh is requested, while at position 19 it waits. The flag is set after
                    // refresh() returns, so a false written during that call does not survive.
                    if (!isLoadingMore && itemCount <= (lastVisiblePosition + loadMoreThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.refresh();
                        }
                        isLoadingMore = true;
                    }
                }
            });
        }

    }

    private String placeholderText = "";

    @Override
    public long getItemId(int position) {
        // The item's int hashCode is widened to a long and used as its id, so equal items get
        // equal ids.
        return restaurants.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_restaurant_grid, parent, false);
        GridRestaurantViewHolder viewHolder = new GridRestaurantViewHolder(itemView);
        context = parent.getContext();
        // The holder is also stored as the item view's tag, so code holding only the view can get
        // back to it.
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * An inner class, so it reads the adapter's restaurants list and restaurantClickListener
     * directly; it holds every view of one grid cell, looked up once at creation.
     */
    final class GridRestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView restaurantImage;
        public ImageView noImageIcon;
        public TextView nameText;
        public TextView distanceText;
        public TextView openText;
        public TextView comingSoonText;
        public View closedOverlay;
        public ImageView deliveryIcon;
        public ImageView deliveryMuteIcon;
        public ImageView carryoutIcon;
        public ImageView carryoutMuteIcon;
        public LottieAnimationView heartAnimation;
        public ImageView heartShadow;
        public FrameLayout heartContainer;
        /**
         * The animator listener most recently added to heartAnimation by onBindViewHolder, kept so
         * the next bind can remove it.
         */
        public Animator.AnimatorListener heartListener;



        public GridRestaurantViewHolder(View view) {
            super(view);
            restaurantImage = (ImageView) view.findViewById(R.id.list_restaurant_image);
            noImageIcon = (ImageView) view.findViewById(R.id.list_restaurant_no_image);
            nameText = (TextView) view.findViewById(R.id.list_restaurant_name);
            distanceText = (TextView) view.findViewById(R.id.list_restaurant_distance);
            openText = (TextView) view.findViewById(R.id.list_restaurant_open);
            comingSoonText = (TextView) view.findViewById(R.id.list_restaurant_coming_soon);
            closedOverlay = view.findViewById(R.id.list_restaurant_closed_overlay);
            deliveryIcon = (ImageView) view.findViewById(R.id.grid_layout_delivery_icon);
            deliveryMuteIcon = (ImageView) view.findViewById(R.id.grid_layout_delivery_icon_mute);
            carryoutIcon = (ImageView) view.findViewById(R.id.grid_layout_carryout_icon);
            carryoutMuteIcon = (ImageView) view.findViewById(R.id.grid_layout_carryout_icon_mute);
            heartAnimation = (LottieAnimationView) view.findViewById(R.id.list_restaurant_favorite_animation);
            heartShadow = (ImageView) view.findViewById(R.id.list_restaurant_heart_shadow);
            heartContainer = (FrameLayout) view.findViewById(R.id.list_restaurant_heart_container);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the live adapter position at tap time; NO_POSITION, meaning the row is being
            // removed or not yet laid out, drops the tap.
            if (restaurantClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                restaurantClickListener.onRestaurantClick(restaurants.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GridRestaurantViewHolder viewHolder = (GridRestaurantViewHolder) holder;
        final SearchRestaurant restaurant = restaurants.get(position);
        // The heart composition is loaded from assets on every bind. The callback may run after
        // this method returns, and a null composition leaves the view as it was.
        LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition -> {
            if (composition != null) {
                viewHolder.heartAnimation.setComposition(composition);
                viewHolder.heartAnimation.loop(false);
            }
        });

        viewHolder.nameText.setText(restaurant.getName());
        try {

            // Any exception while building the distance string falls back to the fixed text below.
            viewHolder.distanceText.setText(restaurant.getDistanceInMilesString() + " Mi");
        } catch (Exception e) {
            viewHolder.distanceText.setText("Unknown Distance");
        }

        // Open restaurants get primary-coloured text and no overlay, and closed ones get red text
        // and a visible overlay. Both branches set every view they touch, so a recycled cell keeps
        // nothing from its last restaurant.
        if (restaurant.isOpen()) {
            viewHolder.openText.setText("OPEN");
            viewHolder.openText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            viewHolder.closedOverlay.setVisibility(View.GONE);
        } else {
            viewHolder.openText.setText("CLOSED");
            viewHolder.openText.setTextColor(ContextCompat.getColor(context, R.color.red));
            viewHolder.closedOverlay.setVisibility(View.VISIBLE);
        }

        // Coming soon
        if (restaurant.getOrderMethodsString().contains("Coming Soon")) {
            viewHolder.comingSoonText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.comingSoonText.setVisibility(View.GONE);
        }

        // The supported order methods form a bit mask; each method shows its full icon when its
        // bit is set and its muted icon otherwise. Example: a mask holding only the carryout bit
        // shows the carryout icon and the muted delivery icon.
        if((restaurant.getSupportedOrderMethods() & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) != 0) {
            viewHolder.carryoutIcon.setVisibility(View.VISIBLE);
            viewHolder.carryoutMuteIcon.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.carryoutIcon.setVisibility(View.GONE);
            viewHolder.carryoutMuteIcon.setVisibility(View.VISIBLE);
        }

        if((restaurant.getSupportedOrderMethods() & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) != 0) {
            viewHolder.deliveryIcon.setVisibility(View.VISIBLE);
            viewHolder.deliveryMuteIcon.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.deliveryIcon.setVisibility(View.GONE);
            viewHolder.deliveryMuteIcon.setVisibility(View.VISIBLE);
        }

        // Loading images for onscreen restaurants
        viewHolder.restaurantImage.setVisibility(View.GONE);
        // Starts from the no-image state, so a recycled cell hides its previous picture until the
        // new load succeeds.
        viewHolder.noImageIcon.setVisibility(View.VISIBLE);
        String restaurantLogoUrl = restaurant.getCoveUrl();

        if (restaurantLogoUrl == null || restaurantLogoUrl.equals("")) {
            // Cancel any load still running for this recycled view so it cannot show the previous
            // restaurant's picture.
            Picasso.with(context).cancelRequest(viewHolder.restaurantImage);
            viewHolder.restaurantImage.setVisibility(View.GONE);
            viewHolder.noImageIcon.setVisibility(View.VISIBLE);
        } else {
            // Height of 320 px with the width by aspect ratio, never enlarged and not looked up in
            // the memory cache; the callback swaps the picture and the icon only once the outcome
            // is known.
            Picasso.with(context).load(restaurantLogoUrl)
                    .resize(0, 320)
                    .onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewHolder.restaurantImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.restaurantImage.setVisibility(View.VISIBLE);
                            viewHolder.noImageIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.restaurantImage.setVisibility(View.GONE);
                            viewHolder.noImageIcon.setVisibility(View.VISIBLE);
                        }
                    });
        }

        // Progress 0.5 marks the saved heart and 0.0 the empty one; the click handler plays 0.0 to
        // 0.5 to save and 0.5 to 1.0 to remove.
        boolean isSaved = CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString(restaurant.getId()));
        if (isSaved) {
            viewHolder.heartAnimation.setProgress(0.5f);
        } else {
            viewHolder.heartAnimation.setProgress(0.0f);
        }

        // Replaced on every bind, so the handler always captures the restaurant and holder of the
        // current binding.
        viewHolder.heartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need a signed-in user, because both service calls use that user's
                // favorites collection id.
                if (SessionManager.getInstance().currentUser == null) {
                    try{
                        // Built on the context taken in onCreateViewHolder; an
                        // IllegalStateException while showing it is logged and the tap is dropped.
                        new AlertDialog.Builder(context)
                                .setTitle("Not Logged In")
                                .setMessage("You must be logged in to add a restaurant to your favorites.")
                                .setPositiveButton("Login/Register", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, RegisterActivity.class);
                                        intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
                                        context.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();
                    }
                    catch (IllegalStateException exception){
                        Log.d( "ABSDIALOGFRAG", "Exception", exception );
                    }
                } else {
                    // Looked up again at tap time rather than reused from bind, because earlier
                    // taps may have changed the favorites since the cell was bound.
                    boolean isSaved = CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString(restaurant.getId()));
                    if (isSaved) {
                        // The animation plays before the request is sent, so the heart changes at
                        // once and the error path can play it back if the call fails.
                        if (viewHolder.heartAnimation.getAnimation() != null) {
                            viewHolder.heartAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                            viewHolder.heartAnimation.playAnimation();
                        } else {
                            // With no animation on the view, the composition is loaded first and
                            // the 0.5 to 1.0 range is played once it arrives.
                            LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition -> {
                                if (composition != null) {
                                    viewHolder.heartAnimation.setComposition(composition);
                                    viewHolder.heartAnimation.loop(false);
                                    viewHolder.heartAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                                    viewHolder.heartAnimation.playAnimation();
                                }
                            });
                        }
                        // Runs the request on a new thread and delivers results on the main
                        // thread, where the callbacks change views and local state.
                        Observable<Response<Collection>> removeRestaurantToFavoritesObservable =
                                RestaurantsService.getInstance().removeRestaurantFromCollection(
                                        SessionManager.getInstance().currentUser.getFavoritesCollectionId(),
                                        Long.toString(restaurant.getId()))
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread());
                        removeRestaurantToFavoritesObservable.subscribe(new Subscriber<Object>() {

                                         @Override
                                         public void onCompleted() {
                                             Log.e("Leave Order", "on Complete");
                                         }

                                         @Override
                                         public void onError(Throwable e) {
                                             Log.e("Leave Order", "Failed to get order");
                                             // The error is shown and the 0.0–0.5 range applied
                                             // only for no connection, server down, or a message
                                             // that is null or lacks "failed to delete". Errors
                                             // mentioning "failed to delete" pass silently.
                                             if (e instanceof HttpNoInternetConnectionException
                                                     || e instanceof HttpServerDownException
                                                     || (e.getMessage() == null ||
                                                     !e.getMessage().toLowerCase()
                                                             .contains("failed to delete"))) {
                                                 // Replaying 0.0 to 0.5 refills the heart, showing
                                                 // the restaurant as still saved.
                                                 ErrorToaster.getInstance().showError(context, e);
                                                 viewHolder.heartAnimation.setMinAndMaxProgress(0.0f, 0.5f);
                                                 viewHolder.heartAnimation.playAnimation();
                                             }
                                         }

                                         @Override
                                         public void onNext(Object collectionResponse) {
                                             Log.e("Leave Order", "in OnNext");
                                             // Local favorites change only here, after the server
                                             // has answered, and only then is the listener told.
                                             CollectionsHelper.getInstance().removeRestaurantFromLocalFavorites(Long.toString(restaurant.getId()));
                                             AnalyticsSDKHelper.getInstance(context)
                                                     .logCollectionRestaurantRemoved(Long.toString(restaurant.getId()));
                                             if (favoriteChangeListener != null) {
                                                 favoriteChangeListener.onFavoriteChanged(false, restaurant);
                                             }
                                         }
                                     });
                    } else {
                        // Not saved: the heart plays 0.0 to 0.5 right away, loading the
                        // composition first if the view has no animation.
                        if (viewHolder.heartAnimation.getAnimation() != null) {
                            viewHolder.heartAnimation.setMinAndMaxProgress(0.0f, 0.5f);
                            viewHolder.heartAnimation.playAnimation();
                        } else {
                            LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition -> {
                                if (composition != null) {
                                    viewHolder.heartAnimation.setComposition(composition);
                                    viewHolder.heartAnimation.loop(false);
                                    viewHolder.heartAnimation.setMinAndMaxProgress(0.0f, 0.5f);
                                    viewHolder.heartAnimation.playAnimation();
                                }
                            });

                        }

                        // The digest sent to the service is built from the restaurant and a
                        // Location made from its longitude and then its latitude.
                        Location restaurantLocation = CollectionsHelper.getInstance().buildLocation(restaurant.getLocation().getLon(),
                                restaurant.getLocation().getLat());
                        RestaurantDigest restaurantDigest = CollectionsHelper.getInstance().buildRestaurantDigest(restaurantLocation, restaurant);
                        Observable<Response<Collection>> addRestaurantToFavoritesObservable =
                                RestaurantsService.getInstance().addRestaurantToCollection(
                                        SessionManager.getInstance().currentUser.getFavoritesCollectionId(),
                                        restaurantDigest)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread());
                        addRestaurantToFavoritesObservable.subscribe(new Subscriber<Response<Collection>>() {

                                         @Override
                                         public void onCompleted() {
                                             Log.e("Leave Order", "on Complete");
                                         }

                                         @Override
                                         public void onError(Throwable e) {
                                             Log.e("Leave Order", "Failed to get order");
                                             // Mirrors the removal check: a message containing
                                             // "already in collection" is passed over silently and
                                             // leaves the filled heart. Any other failure shows
                                             // the error and plays 0.5 to 1.0 to empty the heart
                                             // again.
                                             if (e instanceof HttpNoInternetConnectionException
                                                     || e instanceof HttpServerDownException
                                                     || (e.getMessage() == null ||
                                                     !e.getMessage().toLowerCase()
                                                             .contains("already in collection"))) {
                                                 ErrorToaster.getInstance().showError(context, e);
                                                 viewHolder.heartAnimation.setMinAndMaxProgress(0.5f, 1.0f);
                                                 viewHolder.heartAnimation.playAnimation();
                                             }
                                         }

                                         @Override
                                         public void onNext(Response<Collection> collectionResponse) {
                                             Log.e("Leave Order", "in OnNext");
                                             // Unlike removal, the whole local favorites
                                             // collection is replaced with the one the server
                                             // returned instead of adding a single entry.
                                             CollectionsHelper.getInstance().setMyFavorites(
                                                     collectionResponse.body());
                                             AnalyticsSDKHelper.getInstance(context)
                                                     .logCollectionRestaurantAdded(Long.toString(restaurant.getId()));
                                             if (favoriteChangeListener != null) {
                                                 favoriteChangeListener.onFavoriteChanged(true, restaurant);
                                             }
                                         }
                                     });
                    }
                }
            }
        });

        // Hide the heart shadow while the animation plays
        if (viewHolder.heartListener != null) {
            // Each bind adds a new listener, so the previous one must be removed first or a
            // recycled cell would pile up listeners.
            viewHolder.heartAnimation.removeAnimatorListener(viewHolder.heartListener);
        }
        // Captures this binding's holder; the shadow is hidden at start and shown again at end,
        // while cancel and repeat leave it alone.
        viewHolder.heartListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.heartShadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.heartShadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        viewHolder.heartAnimation.addAnimatorListener(viewHolder.heartListener);
    }
}
