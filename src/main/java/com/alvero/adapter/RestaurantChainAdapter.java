/*
 * Binds a list of restaurant chains to cards in a RecyclerView. A chain is drawn either as a
 * campaign banner or as a restaurant card with an expandable list of the chain's other locations.
 * The heart area on each card drives a touch gesture. A short tap adds or removes the main
 * restaurant from the user's favorites on the server. A longer hold reveals share, collection and
 * favorite buttons that grow as the finger nears them and act on release. The gesture state lives
 * in adapter fields that are reset on each ACTION_DOWN, and it relies on context being set in
 * onCreateViewHolder and recyclerView in onAttachedToRecyclerView before any bind or touch
 * arrives.
 */
package com.alvero.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;
import at.wirecube.additiveanimations.additive_animator.AnimationEndListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import io.shortlink.LinkShortener;
import io.shortlink.ShortLink;
import com.alvero.R;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.RestaurantChain;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.donationmodels.Cta;
import com.alvero.model.donationmodels.Promotion;
import com.alvero.model.usermodels.Location;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpServerDownException;
import com.alvero.utility.ScrollLockRecyclerView;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One instance serves every card. The gesture fields below are adapter-wide rather than per
 * holder, so at any moment they describe whichever card received the most recent ACTION_DOWN.
 */
public final class RestaurantChainAdapter extends RecyclerView.Adapter
{
    /**
     * Each of these outward listeners may be left null, and every call site checks for null before
     * using it.
     */
    public OnRestaurantClickListener clickListener;
    public OnFavoriteChangedListener favoriteListener;
    public OnCollectionAddListener collectionListener;
    /**
     * The constructor stores the caller's list by reference. Removing a campaign chain in
     * onBindViewHolder therefore shrinks that same list object, and updateChains swaps in a new
     * one.
     */
    List<RestaurantChain> restaurantChains;
    /**
     * Set in onAttachedToRecyclerView. handleTouch casts it on every down, up, cancel and reveal.
     */
    RecyclerView recyclerView;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created. Binding, image loading, dialogs and the button animations all read it.
     */
    Context context;
    /**
     * Cleared on ACTION_DOWN and set by the first ACTION_MOVE at or past 300 ms. This stops the
     * reveal animations from restarting on every later move of the same gesture.
     */
    boolean buttonsRevealed = false;
    /**
     * A fresh Handler is made on each ACTION_DOWN. ACTION_UP, ACTION_CANCEL and the first late
     * ACTION_MOVE clear its pending callbacks, which is why ACTION_DOWN must come first.
     */
    private Handler handler;
    /**
     * Becomes true only in the end action of the share icon's reveal animation in
     * animateShareButton. Until then handleTouch skips hit-testing and proximity scaling.
     */
    private boolean revealFinished = false;
    /**
     * Posted 300 ms after ACTION_DOWN, so a press held that long reveals the buttons even if the
     * finger never moves.
     */
    private Runnable longPressRunnable;
    /**
     * Screen-coordinate centres of the three option buttons. They are captured once per gesture on
     * the first event after the reveal finishes and are not updated when later animations move the
     * buttons.
     */
    private int shareCenterX;
    private int shareCenterY;
    private int collectionCenterX;
    private int collectionCenterY;
    private int favoriteCenterX;
    private int favoriteCenterY;
    /**
     * Cleared on each ACTION_DOWN so the button centres are measured again for the new gesture.
     */
    private boolean positionsCaptured = false;

    /**
     * Record whether each button already shows its filled, enlarged state. The haptic tick and the
     * filled animation then fire once per entry into a button, not on every move.
     */
    private boolean shareHighlighted = false;
    private boolean collectionHighlighted = false;
    private boolean favoriteHighlighted = false;

    /**
     * Stores the list as given, with no copy and no null check; getItemCount would throw on a null
     * list.
     */
    public RestaurantChainAdapter(List<RestaurantChain> restaurantChains)
    {
        this.restaurantChains = restaurantChains;
    }

    @Override
    public final long getItemId(final int position)
    {
        // The id comes from the chain's hashCode, so it follows the chain's own equality rather
        // than its position in the list.
        return this.restaurantChains.get(position).hashCode();
    }

    @Override
    public final int getItemCount()
    {
        return this.restaurantChains.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates RestaurantViewHolder
        // instances.
        final RestaurantViewHolder restaurantVH = (RestaurantViewHolder) holder;
        final RestaurantChain chain = restaurantChains.get(position);
        // Every chain must hold at least one restaurant, or get(0) throws. The first restaurant is
        // the one shown on the card; the rest go into the nested list.
        final WTRRestaurant mainRestaurant = chain.getRestaurants().get(0);
        //neighbouring chains, used to detect open/closed transitions
        RestaurantChain previousChain = null;
        // These stay null for the first row (previous) and the last row (next). A non-null chain
        // always comes with its first restaurant, so the later id checks cannot see a null
        // restaurant.
        WTRRestaurant previousRestaurant = null;
        if (position - 1 >= 0)
        {
            previousChain = restaurantChains.get(position - 1);
            previousRestaurant = previousChain.getRestaurants().get(0);
        }
        RestaurantChain nextChain = null;
        WTRRestaurant nextRestaurant = null;
        if (position + 1 < restaurantChains.size())
        {
            nextChain = restaurantChains.get(position + 1);
            nextRestaurant = nextChain.getRestaurants().get(0);
        }
        //load the heart animation
        LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
        {
            // The heart composition is loaded again on every bind and arrives through this
            // callback. A null composition leaves the view unchanged.
            if (composition != null)
            {
                restaurantVH.favoriteAnimation.setComposition(composition);
                restaurantVH.favoriteAnimation.loop(false);
            }
        });
        final FrameLayout banner = restaurantVH.campaignBanner;
        final ImageView cancleButton = restaurantVH.campaignCancelButton;

        // The listener captures the position at bind time, not the holder's current adapter
        // position.
        cancleButton.setOnClickListener(new CampaignCancelListener(this, restaurantVH, position));

        // A first restaurant with id -1 together with a campaign marks a banner row. Once
        // CampaignHelper reports the campaign as cancelled, the same chain falls through to the
        // ordinary card branch.
        if (chain.getRestaurants().get(0).id == -1 && chain.getCampaign() != null
                && !CampaignHelper.getInstance().isCancelled())
        {
            //set visibility
            banner.setVisibility(View.VISIBLE);
            // Only one of the banner and the card is ever visible for a row.
            restaurantVH.cardLayout.setVisibility(View.GONE);

            Campaign campaign = chain.getCampaign();
            // The mobile card promotion decides the layout. When it is null, the whole campaign is
            // cancelled and the row removed, in the else branch below.
            Promotion promotion = campaign.getPromotions().getMobileCard();
            if (promotion != null)
            {
                //set cta fields
                Cta cta= null;
                // The CTA is optional. Without one, the CTA button keeps whatever text and colours
                // its recycled view already had, though its click listener is still replaced.
                if (promotion.getCta() != null)
                    cta = promotion.getCta();
                //image Setter
                if (promotion.getImageUrl() != null && !promotion.getImageUrl().equals(""))
                {
                    // resize(0, 640) scales to a height of 640 px while keeping the aspect ratio,
                    // onlyScaleDown leaves smaller images at their own size, and NO_CACHE skips
                    // the memory cache. The callback receives the load result.
                    Picasso.with(context)
                            .load(promotion.getImageUrl())
                            .resize(0, 640)
                            .onlyScaleDown()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(restaurantVH.campaignImage, new CampaignImageCallback(this,
                                    restaurantVH));
                } else
                {
                    // Cancelling first keeps an earlier row's image request from landing in this
                    // recycled view after it has been hidden.
                    Picasso.with(context).cancelRequest(restaurantVH.campaignImage);
                    restaurantVH.campaignImage.setVisibility(View.GONE);
                }
                //description
                if (promotion.getDescription().equals(""))
                {
                    // getDescription must not be null, since equals is called on it directly.
                    restaurantVH.campaignDescription.setVisibility(View.GONE);
                } else
                {
                    restaurantVH.campaignDescription.setText(promotion.getDescription());
                    restaurantVH.campaignDescription.setVisibility(View.VISIBLE);
                }

                if (cta != null)
                {
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse. The MULTIPLY filter tints the existing background drawable
                    // rather than replacing it.
                    restaurantVH.campaignCta.getBackground().setColorFilter(Color.parseColor
                            (cta.getBgColor()),
                            PorterDuff.Mode.MULTIPLY);
                    restaurantVH.campaignCta.setTextColor(Color.parseColor(cta.getTextColor()));
                    restaurantVH.campaignCta.setText(cta.getText());
                }
                // This listener also captures the bind-time position.
                restaurantVH.campaignCta.setOnClickListener(new CampaignClickListener(this,
                        position));
                // The view event is logged on every bind, so scrolling the banner off screen and
                // back logs it again.
                AnalyticsSDKHelper.getInstance(context).logCampaignRestaurantListViewed
                        (campaign.getId(),campaign.getTitle());
            } else
            {
                //no mobile card: mark the campaign as cancelled and drop it
                CampaignHelper.getInstance().setCancelled(true);
                // Setting the global cancelled flag makes every later bind of a campaign row skip
                // the banner branch. The removal is posted instead of done inline because
                // RecyclerView throws IllegalStateException when notified while it is computing a
                // layout, which includes the bind pass.
                banner.setVisibility(View.GONE);
                new Handler().post(() ->
                {
                    // remove(Object) drops the first element equal to this chain, then the whole
                    // list is redrawn.
                    restaurantChains.remove(chain);
                    notifyDataSetChanged();
                });
            }
        } else
        {
            //set row
            //set visibility
            banner.setVisibility(View.GONE);
            // In the ordinary card branch every view state is set explicitly, because the holder
            // may be recycled from a banner row or from a row with different content.
            restaurantVH.cardLayout.setVisibility(View.VISIBLE);
            restaurantVH.nameText.setText(mainRestaurant.name);
            //setting description text
            String desc;
            //if cuisine type is empty show order methods only
            if (mainRestaurant.cuisineType.equals(""))
            {
                // cuisineType must not be null, since equals is called on it directly.
                desc = mainRestaurant.getOrderMethodsText();
            } else
            {
                desc = mainRestaurant.cuisineType + " | " + mainRestaurant.getOrderMethodsText();
            }
            final TextView textView = restaurantVH.descriptionText;
            // String.split takes a regex, so the pipe is escaped. Only the exact " | " separator
            // splits, giving two parts when a cuisine is present.
            final String[] split = desc.split(" \\| ");
            textView.setText(desc);
            // Posting defers the check until after layout, when getLineCount is accurate. If "A |
            // B" wraps onto two lines, it is rewritten as "A" and "B" on separate lines, dropping
            // the separator. The newline test stops the text from being reprocessed.
            textView.post(() ->
            {
                if (textView.getLineCount() > 1 && !textView.getText().toString().contains("\n"))
                {
                    if (split.length == 2)
                    {
                        String nl = split[0] + "\n" + split[1];
                        textView.setText(nl);
                    }
                }
            });
            try
            {
                // Any exception from the string lookup, from getDistanceText or from formatting
                // falls back to the unknown-distance text rather than failing the bind.
                String distanceText = String.format(context.getResources().getString
                        (R.string.restaurant_list_distance), mainRestaurant.getDistanceText());
                restaurantVH.distanceText.setText(distanceText);
            } catch (Exception exc)
            {
                restaurantVH.distanceText.setText(R.string.restaurant_list_unknown_distance);
            }
            //setting open/closed
            if (mainRestaurant.isOpenNow())
            {
                // This fires when this restaurant is open but the card above it is closed.
                // Campaign rows (id -1) and ids 100 and 706 are excluded. The runnable is posted
                // so that it runs after the current bind pass instead of inside it.
                if (previousChain != null && previousRestaurant.id != -1 && !previousRestaurant
                        .isOpenNow() && previousRestaurant.id != 100 && previousRestaurant.id !=
                        706)
                    new Handler().post(new RestaurantRefreshRunnable(this));

                restaurantVH.openStatusText.setText(R.string.restaurant_list_open);
                restaurantVH.openStatusText.setTextColor(ContextCompat.getColor(context, R.color
                        .colorPrimary));
                restaurantVH.closedOverlay.setVisibility(View.GONE);
            } else
            {
                // This is the mirror case: the restaurant is closed and the card below it is open,
                // with the same exclusions. The check runs only when this row itself is closed.
                if ((nextChain != null && nextRestaurant.id != -1 && nextRestaurant
                        .isOpenNow()) && nextRestaurant.id != 100 && nextRestaurant.id !=
                        706)

                    new Handler().post(new RestaurantReloadRunnable(this));

                restaurantVH.openStatusText.setText(R.string.restaurant_list_closed);
                restaurantVH.openStatusText.setTextColor(ContextCompat.getColor(context, R.color.red));
                restaurantVH.closedOverlay.setVisibility(View.VISIBLE);
            }
            //coming soon label
            if (mainRestaurant.getOrderMethodsText().contains("Coming Soon"))
                restaurantVH.comingSoonText.setVisibility(View.VISIBLE);
            else
                restaurantVH.comingSoonText.setVisibility(View.GONE);
            //show the placeholder until the cover image is loaded
            restaurantVH.restaurantImage.setVisibility(View.GONE);
            // The placeholder is shown and the real image hidden before each load, so a recycled
            // view never briefly shows the previous row's cover. The callback passed to Picasso
            // receives the outcome.
            restaurantVH.noImagePlaceholder.setVisibility(View.VISIBLE);
            String url = mainRestaurant.coverUrl;
            if (url != null && !url.equals(""))
            {
                // The same Picasso settings as the campaign image: height 640 px at most, scale
                // down only, no memory cache.
                Picasso.with(context)
                        .load(url)
                        .resize(0, 640)
                        .onlyScaleDown()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(restaurantVH.restaurantImage, new CardImageCallback(this, restaurantVH));
            } else
            {
                // With no cover URL, any request still pending for this view is cancelled so it
                // cannot overwrite the placeholder.
                Picasso.with(context).cancelRequest(restaurantVH.restaurantImage);
                restaurantVH.restaurantImage.setVisibility(View.GONE);
                restaurantVH.noImagePlaceholder.setVisibility(View.VISIBLE);
            }
            //setting chain restaurant view
            if (chain.getRestaurants().size() == 1)
            {
                // A single-restaurant chain hides all four chain views, including any left visible
                // by a recycled multi-location row.
                restaurantVH.chainLocationsText.setVisibility(View.GONE);
                restaurantVH.showMoreLayout.setVisibility(View.GONE);
                restaurantVH.chainSeparator.setVisibility(View.GONE);
                restaurantVH.chainRecyclerView.setVisibility(View.GONE);
            } else
            {
                //the cards has multiple associated restaurants
                restaurantVH.chainLocationsText.setVisibility(View.VISIBLE);

                // The count includes the main restaurant. For a chain of 3 the text shows 3, while
                // the nested list below holds only 2.
                String locationsNear = String.format(context.getResources().getString(R.string
                        .restaurant_list_chain_locations_near_you), chain.getRestaurants().size());
                restaurantVH.chainLocationsText.setText(locationsNear);
                restaurantVH.showMoreLayout.setVisibility(View.VISIBLE);
                restaurantVH.chainSeparator.setVisibility(View.GONE);

                restaurantVH.showMoreText.setText(R.string.restaurant_list_show_more);
                // The arrow and label are reset because a recycled holder may still show an
                // expanded row.
                restaurantVH.showMoreArrow.setRotation(0);
                restaurantVH.chainRecyclerView.setVisibility(View.GONE);
                // A zero-duration height animation to 0 collapses the nested list at once, undoing
                // any earlier expansion on this recycled view.
                AdditiveAnimator.animate(restaurantVH.chainRecyclerView).setDuration(0L).height(0).start();

                //the chain restaurants, excluding the first one as it is displayed in the
                // main card layout
                List<WTRRestaurant>
                        chainRestaurants = chain.getRestaurants().subList(1, chain
                        .getRestaurants()
                        .size());
                // subList gives a view backed by the chain's own list, from index 1 to the end, so
                // the nested adapter never sees the main restaurant and no copy is made.
                RestaurantListAdapter
                        chainRVAdapter = new RestaurantListAdapter(chainRestaurants);
                // Taps on nested locations go through ChainRestaurantClickListener, which receives
                // this adapter.
                chainRVAdapter.listener = new ChainRestaurantClickListener(this);
                // A new layout manager and adapter are attached on every bind, replacing those of
                // the row this holder showed before.
                restaurantVH.chainRecyclerView.setLayoutManager(new ChainLayoutManager(this,
                        context));
                restaurantVH.chainRecyclerView.setAdapter(chainRVAdapter);

                // density converts dp to px. For example, at a density of 2.0, 10 dp becomes 20
                // px.
                final float pixelToDP = context.getResources().getDisplayMetrics().density;
                // The toggle listener receives the holder, the density and the nested adapter it
                // needs to expand or collapse this row.
                restaurantVH.showMoreLayout.setOnClickListener(new ExpandToggleClickListener
                        (this, restaurantVH, pixelToDP, chainRVAdapter));
            }
        }

        // Progress 0.5 is the filled heart and 0 the empty one. toggleFavorite plays 0 to 0.5 when
        // adding and 0.5 to 1 when removing.
        if (CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString(mainRestaurant
                .id)))
        {
            restaurantVH.favoriteAnimation.setProgress(0.5f);
        } else
        {
            restaurantVH.favoriteAnimation.setProgress(0);
        }

        restaurantVH.heartShadow.setVisibility(View.VISIBLE);

        // addAnimatorListener adds rather than replaces a listener. Creating the listener only
        // once per holder keeps rebinding from stacking duplicate listeners.
        if (restaurantVH.favoriteAnimationListener == null)
        {
            restaurantVH.favoriteAnimationListener = new FavoriteAnimationListener(this,
                    restaurantVH);
            restaurantVH.favoriteAnimation.addAnimatorListener(restaurantVH
                    .favoriteAnimationListener);
        }


        // The touch listener is replaced on every bind so that it always refers to the restaurant
        // currently shown in this holder.
        restaurantVH.heartContainer.setOnTouchListener(new RestaurantTouchListener(this,
                restaurantVH, mainRestaurant));
    }

    /**
     * This handler drives the whole heart gesture. A short tap toggles favorite. Holding for 300
     * ms reveals the share, collection and favorite buttons, and lifting over one of them triggers
     * its action. ACTION_DOWN must arrive first, because it creates the handler that ACTION_UP,
     * ACTION_CANCEL and ACTION_MOVE use. recyclerView must already be attached and must be a
     * ScrollLockRecyclerView, otherwise the cast throws.
     */
    final boolean handleTouch(final RestaurantViewHolder resVH, final WTRRestaurant mainRestaurant, MotionEvent me)
    {
        if (me.getAction() == MotionEvent.ACTION_DOWN)
        {
            ((ScrollLockRecyclerView)recyclerView).scrollEnabled = false;
            // Gesture state is reset here because the fields are shared by all cards and may still
            // hold values from a gesture on another card.
            revealFinished = false;
            positionsCaptured = false;

            buttonsRevealed = false;
            // The label above the buttons starts empty and is only filled while the finger is over
            // a button.
            resVH.collectionDisplayText.setText("");

            handler = new Handler();
            longPressRunnable = new ItemRevealRunnable(this, resVH);

            // The 300 ms delay matches the tap threshold checked in ACTION_UP and the reveal
            // threshold in ACTION_MOVE.
            handler.postDelayed(longPressRunnable, 300);
        }

        // 1000 is a sentinel meaning "not near". It is at least 273, so the animate methods give
        // it a multiplier of 0, which is the resting size. The distances keep this value until the
        // reveal finishes.
        int distanceToShare = 1000;
        int distanceToCollection = 1000;
        int distanceToFavorite = 1000;
        boolean overShare = false;
        boolean overCollection = false;
        boolean overFavorite = false;

        // Find the button under the finger and the distance to each button
        if (revealFinished)
        {
            // Raw coordinates are screen positions, matching the screen rectangles built by
            // isPointInside. If the buttons overlap, the first match in the order share,
            // collection, favorite wins.
            if (isPointInside(resVH.shareButton, (int) me.getRawX(), (int) me.getRawY()))
            {
                resVH.collectionDisplayText.setText(R.string.restaurant_list_share);
                overShare = true;
            } else if (isPointInside(resVH.collectionButton, (int) me.getRawX(), (int) me.getRawY()))
            {
                resVH.collectionDisplayText.setText(R.string.restaurant_list_collections);
                overCollection = true;
            } else if (isPointInside(resVH.favoriteButton, (int) me.getRawX(), (int) me.getRawY()))
            {
                resVH.collectionDisplayText.setText(R.string.restaurant_list_favorites);
                overFavorite = true;
            } else
            {
                resVH.collectionDisplayText.setText("");
            }

            // On the first event after the reveal, the centres are measured before any distance is
            // taken. Later events reuse them even though the hover animations shift the buttons'
            // margins.
            if (!positionsCaptured)
            {
                recordButtonCenter(resVH.shareButton, "share");
                recordButtonCenter(resVH.collectionButton, "collection");
                recordButtonCenter(resVH.favoriteButton, "favorite");

                // For example, a share centre at (500, 800) and a finger at (560, 760) give 60 +
                // 40 = 100.
                distanceToShare = manhattanDistance(shareCenterX, shareCenterY, (int)
                        me.getRawX(), (int) me.getRawY());
                distanceToCollection = manhattanDistance(collectionCenterX,
                        collectionCenterY, (int) me.getRawX(), (int) me.getRawY());
                distanceToFavorite = manhattanDistance(favoriteCenterX, favoriteCenterY,
                        (int) me.getRawX(), (int) me.getRawY());

                positionsCaptured = true;
            } else
            {
                distanceToShare = manhattanDistance(shareCenterX, shareCenterY, (int)
                        me.getRawX(), (int) me.getRawY());
                distanceToCollection = manhattanDistance(collectionCenterX,
                        collectionCenterY, (int) me.getRawX(), (int) me.getRawY());
                distanceToFavorite = manhattanDistance(favoriteCenterX, favoriteCenterY,
                        (int) me.getRawX(), (int) me.getRawY());
            }
        }

        // Keep only the distance to the closest button
        if (distanceToShare < distanceToCollection)
        {
            // Only the smallest distance survives; the other two become 1000. With share 100,
            // collection 200 and favorite 150, share is kept. With share 100, collection 200 and
            // favorite 50, favorite is kept. A tie between share and collection goes to the else
            // branch, and before the reveal all three stay at 1000.
            if (distanceToShare < distanceToFavorite)
            {
                distanceToCollection = 1000;
                distanceToFavorite = 1000;
            } else
            {
                distanceToCollection = 1000;
                distanceToShare = 1000;
            }
        } else
        {
            if (distanceToCollection < distanceToFavorite)
            {
                distanceToFavorite = 1000;
            } else
            {
                distanceToCollection = 1000;
            }
            // Whenever collection is no farther than share, share is dropped and the inner test
            // picks between collection and favorite, with favorite winning ties.
            distanceToShare = 1000;
        }

        switch (me.getAction())
        {
            case MotionEvent.ACTION_UP:
                // Clearing the handler cancels a pending reveal, so a quick tap never reveals the
                // buttons after the finger has lifted.
                handler.removeCallbacksAndMessages(null);
                ((ScrollLockRecyclerView)recyclerView).scrollEnabled = true;

                // A release under 300 ms counts as a tap and toggles the favorite wherever the
                // finger is. A longer hold acts only if the finger lifts over a button; lifting
                // elsewhere just closes the buttons.
                if (me.getEventTime() - me.getDownTime() < 300)
                {
                    toggleFavorite(resVH, mainRestaurant);
                } else if (overFavorite)
                {
                    toggleFavorite(resVH, mainRestaurant);
                } else if (overCollection)
                {
                    // Adding to a collection needs a logged-in user. The listener gets the
                    // holder's adapter position at the moment of release.
                    if (SessionManager.getInstance().currentUser != null)
                    {
                        if (collectionListener != null)
                        {
                            collectionListener.onCollectionAdd(mainRestaurant, resVH
                                    .getAdapterPosition());
                        }
                    } else
                    {
                        try
                        {
                            // If showing the dialog throws IllegalStateException, the error is
                            // only logged and the gesture ends normally.
                            new AlertDialog.Builder(context)
                                    .setTitle("Not Logged In")
                                    .setMessage("You must be logged in to add a restaurant to " +
                                            "a collection.")
                                    .setPositiveButton("Login/Register", new
                                            RegisterDialogClickListener(this))
                                    .setNegativeButton("Cancel", null)
                                    .create()
                                    .show();
                        } catch (IllegalStateException e)
                        {
                            Log.d("ABSDIALOGFRAG", "Exception", e);
                        }
                    }
                } else if (overShare)
                {
                    // The restaurant id is appended as the last query value of the long link that
                    // is handed to LinkShortener.
                    final String shareUrl = "https://links.example/LINK_KEY?%24deeplink_path=restaurants&restaurant_id="
                            + Long.toString(mainRestaurant.id);
                    // Both callback methods send the same message text. The first uses
                    // branchResponse.getUrl() as the link; the second uses the long shareUrl.
                    LinkShortener.shorten(shareUrl, new LinkShortener.Callback()
                    {
                        @Override
                        public final void onShortened(ShortLink branchResponse)
                        {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setData(Uri.parse("sms:"));
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TITLE, "Send Message");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US,
                                    "%s is on Mealtap! Check out their menu. %s.",
                                    mainRestaurant.name, branchResponse.getUrl()));
                            // resolveActivity returns null when no installed app can handle the
                            // intent. In that case a toast is shown instead of calling
                            // startActivity, which would throw ActivityNotFoundException.
                            if (sendIntent.resolveActivity(context.getPackageManager()) != null)
                            {
                                AnalyticsSDKHelper.getInstance(context)
                                        .logGroupCodeSharedMessage(context);
                                context.startActivity(sendIntent);
                            } else
                                Toast.makeText(context, "Unable to find application to send " +
                                        "message.", Toast.LENGTH_SHORT).show();
                            // The restaurant-shared event is logged whether or not an app was
                            // found to send the message.
                            AnalyticsSDKHelper.getInstance(context).logRestaurantShared
                                    (Long.toString(mainRestaurant.id));
                        }

                        @Override
                        public final void onError()
                        {
                            // Fall back to the long link
                            Intent smsIntent = new Intent(Intent.ACTION_SEND);
                            // Builds the same message as the success path, using the long link
                            // that was given to the shortener.
                            smsIntent.setData(Uri.parse("sms:"));
                            smsIntent.setType("text/plain");
                            smsIntent.putExtra(Intent.EXTRA_TITLE, "Send Message");
                            smsIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US,
                                    "%s is on Mealtap! Check out their menu. %s.",
                                    mainRestaurant.name, shareUrl));
                            if (smsIntent.resolveActivity(context.getPackageManager()) != null)
                            {
                                AnalyticsSDKHelper.getInstance(context)
                                        .logGroupCodeSharedMessage(context);
                                context.startActivity(smsIntent);
                            } else
                            {
                                Toast.makeText(context, "Unable to find application to send " +
                                        "message.", Toast.LENGTH_SHORT).show();
                            }
                            AnalyticsSDKHelper.getInstance(context).logRestaurantShared
                                    (Long.toString(mainRestaurant.id));
                        }
                    });
                }

                // On release the buttons are hidden at once, but the description, distance and
                // status texts return only when the fade of the slide-finger text ends.
                resVH.collectionsLayout.setVisibility(View.GONE);
                resVH.heartContainer.setVisibility(View.VISIBLE);

                // The end action ignores wasCancelled, so the texts are restored even if a new
                // animation cuts this fade short.
                AdditiveAnimator.animate(resVH.slideFingerText).setDuration(200L).alpha(0.0f).addEndAction(new AnimationEndListener()
                {
                    @Override
                    public final void onAnimationEnd(boolean wasCancelled)
                    {
                        resVH.slideFingerText.setVisibility(View.GONE);
                        resVH.descriptionText.setVisibility(View.VISIBLE);
                        resVH.distanceText.setVisibility(View.VISIBLE);
                        resVH.openStatusText.setVisibility(View.VISIBLE);
                    }
                }).start();

                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores everything at once, with no fade and no action, and
                // re-enables list scrolling.
                handler.removeCallbacksAndMessages(null);
                ((ScrollLockRecyclerView)recyclerView).scrollEnabled = true;
                resVH.collectionsLayout.setVisibility(View.GONE);
                resVH.heartContainer.setVisibility(View.VISIBLE);
                resVH.slideFingerText.setVisibility(View.GONE);
                resVH.descriptionText.setVisibility(View.VISIBLE);
                resVH.distanceText.setVisibility(View.VISIBLE);
                resVH.openStatusText.setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves before 300 ms do nothing here. The first move at or after 300 ms reveals
                // the buttons if the delayed runnable has not already done so, and removes that
                // runnable so the reveal cannot run twice.
                if (me.getEventTime() - me.getDownTime() >= 300)
                {
                    if (!buttonsRevealed)
                    {

                        handler.removeCallbacksAndMessages(null);

                        ((ScrollLockRecyclerView)recyclerView).scrollEnabled = false;
                        resVH.heartContainer.setVisibility(View.GONE);
                        resVH.collectionsLayout.setVisibility(View.VISIBLE);

                        // The slide-finger text's alpha is set to 0 immediately and then faded to
                        // 1 over 200 ms, so it always fades in from fully transparent.
                        AdditiveAnimator.animate(resVH.slideFingerText).setDuration(0L).alpha(0.0f).start();
                        resVH.descriptionText.setVisibility(View.INVISIBLE);
                        resVH.distanceText.setVisibility(View.INVISIBLE);
                        resVH.openStatusText.setVisibility(View.INVISIBLE);
                        resVH.slideFingerText.setVisibility(View.VISIBLE);

                        AdditiveAnimator.animate(resVH.slideFingerText).setDuration(200L).alpha(1.0f).start();
                        // Any speed other than 100 selects the reveal path of the animate methods.
                        // The staggered 400, 300 and 200 ms durations pop the favorite button
                        // first and share last, and the end of the share icon's 400 ms animation
                        // sets revealFinished.
                        animateShareButton(resVH.shareButtonBackground, resVH.shareButtonIcon,
                                resVH.shareButton, 400, 1000);
                        animateCollectionButton(resVH.collectionButtonBackground,
                                resVH.collectionButtonIcon, resVH.collectionButton, 300, 1000);
                        animateFavoriteButton(resVH.favoriteButtonBackground,
                                resVH.favoriteButtonIcon, resVH.favoriteButton, 200, 1000);
                        buttonsRevealed = true;
                    }

                    // Proximity scaling and highlighting wait until revealFinished, because before
                    // that the reveal animations still own the button sizes and margins.
                    if (revealFinished)
                    {
                        // Fill in buttons that are being hovered over
                        if (!overShare)
                        {
                            // Speed 100 selects the proximity path, which also restores the
                            // outline drawable. Clearing the flag lets the highlight fire again
                            // when the finger comes back.
                            shareHighlighted = false;
                            animateShareButton(resVH.shareButtonBackground, resVH.shareButtonIcon,
                                    resVH.shareButton, 100, distanceToShare);
                        } else if (overShare)
                        {
                            // Indicate state with background change
                            if (!shareHighlighted)
                            {
                                // Setting the flag first ensures the filled drawable, the 52 dp
                                // size and the haptic tick happen once per entry into the button.
                                shareHighlighted = true;

                                ImageView backgroundView = resVH.shareButtonBackground;
                                ImageView iconView = resVH.shareButtonIcon;
                                View containerView = resVH.shareButton;

                                final float pixelToDP = context.getResources()
                                        .getDisplayMetrics().density;
                                Drawable drawable = ContextCompat.getDrawable(context,
                                        R.drawable
                                                .share_button_background_filled);
                                backgroundView.setImageDrawable(drawable);

                                AdditiveAnimator.animate(backgroundView)
                                        .setDuration(100L)
                                        .width((int) (52.0f * pixelToDP))
                                        .height((int) (52.0f * pixelToDP))
                                        .start();
                                AdditiveAnimator.animate(iconView)
                                        .setDuration(100L)
                                        .width((int) (41.0f * pixelToDP))
                                        .height((int) (36.0f * pixelToDP))
                                        .start();

                                AdditiveAnimator.animate(containerView)
                                        .setDuration(100L)
                                        .rightMargin((int) (20.0f * pixelToDP)).start();

                                // The haptic tick marks the moment the finger enters the share
                                // button.
                                resVH.heartContainer.performHapticFeedback(HapticFeedbackConstants
                                        .KEYBOARD_TAP);
                            }
                        }

                        if (!overCollection)
                        {
                            collectionHighlighted = false;
                            animateCollectionButton(resVH.collectionButtonBackground,
                                    resVH.collectionButtonIcon, resVH.collectionButton, 100,
                                    distanceToCollection);
                        } else if (overCollection)
                        {
                            // Indicate state with background change
                            if (!collectionHighlighted)
                            {
                                // Highlights the collection button the same way, at 52 dp with a
                                // filled drawable, and moves it up and left by shifting its
                                // margins.
                                collectionHighlighted = true;
                                resVH.heartContainer.performHapticFeedback(HapticFeedbackConstants
                                        .KEYBOARD_TAP);

                                ImageView backgroundView = resVH.collectionButtonBackground;
                                ImageView iconView = resVH.collectionButtonIcon;
                                View containerView = resVH.collectionButton;

                                final float pixelToDP = context.getResources()
                                        .getDisplayMetrics().density;
                                Drawable drawable = ContextCompat.getDrawable(context,
                                        R.drawable
                                                .collection_button_background_filled);
                                backgroundView.setImageDrawable(drawable);

                                AdditiveAnimator.animate(backgroundView)
                                        .setDuration(100L)
                                        .width((int) (52.0f * pixelToDP))
                                        .height((int) (52.0f * pixelToDP))
                                        .start();
                                AdditiveAnimator.animate(iconView)
                                        .setDuration(100L)
                                        .width((int) (25.0f * pixelToDP))
                                        .height((int) (30.0f * pixelToDP))
                                        .start();

                                AdditiveAnimator.animate(containerView)
                                        .setDuration(100L)
                                        .rightMargin((int) (80.0f * pixelToDP))
                                        .bottomMargin((int) (70.0f * pixelToDP)).start();
                            }
                        }

                        if (!overFavorite)
                        {
                            favoriteHighlighted = false;
                            animateFavoriteButton(resVH.favoriteButtonBackground,
                                    resVH.favoriteButtonIcon, resVH.favoriteButton, 100,
                                    distanceToFavorite);
                        } else if (overFavorite)
                        {
                            // Indicate state with background change
                            if (!favoriteHighlighted)
                            {
                                // Highlights the favorite button the same way, widening its right
                                // margin to 105 dp.
                                favoriteHighlighted = true;
                                resVH.heartContainer.performHapticFeedback(HapticFeedbackConstants
                                        .KEYBOARD_TAP);

                                ImageView backgroundView = resVH.favoriteButtonBackground;
                                ImageView iconView = resVH.favoriteButtonIcon;
                                View containerView = resVH.favoriteButton;

                                final float pixelToDP = context.getResources()
                                        .getDisplayMetrics().density;
                                Drawable drawable = ContextCompat.getDrawable(context,
                                        R.drawable
                                                .favorite_button_background_filled);
                                backgroundView.setImageDrawable(drawable);

                                AdditiveAnimator.animate(backgroundView)
                                        .setDuration(100L)
                                        .width((int) (52.0f * pixelToDP))
                                        .height((int) (52.0f * pixelToDP))
                                        .start();
                                AdditiveAnimator.animate(iconView)
                                        .setDuration(100L)
                                        .width((int) (33.0f * pixelToDP))
                                        .height((int) (28.0f * pixelToDP))
                                        .start();

                                AdditiveAnimator.animate(containerView)
                                        .setDuration(100L)
                                        .rightMargin((int) (105.0f * pixelToDP))
                                        .start();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Updates the heart before the server replies: the animation plays first, then the add or
     * remove request runs, and the onError handlers play the opposite half to put it back. When no
     * user is logged in, nothing is sent and a login dialog is shown.
     */
    private void toggleFavorite(final RestaurantViewHolder resVH, final WTRRestaurant
            mainRestaurant)
    {
        if (SessionManager.getInstance().currentUser != null)
        {

            // The direction is chosen from the local favorites cache, which is only updated after
            // a server call succeeds.
            if (CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString
                    (mainRestaurant.id)))
            {

                // When getAnimation() returns null, the composition is loaded first and the same
                // progress range is played inside its callback.
                if (resVH.favoriteAnimation.getAnimation() != null)
                {
                    // Playing 0.5 to 1 runs the second half of the heart animation, which ends
                    // back at the empty pose.
                    resVH.favoriteAnimation.setMinAndMaxProgress(0.5f, 1f);
                    resVH.favoriteAnimation.playAnimation();
                } else
                {
                    LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
                    {
                        if (composition != null)
                        {
                            resVH.favoriteAnimation.setComposition(composition);
                            resVH.favoriteAnimation.loop(false);
                            resVH.favoriteAnimation.setMinAndMaxProgress(0.5f, 1f);
                            resVH.favoriteAnimation.playAnimation();
                        }
                    });
                }

                // The request runs on a new thread, and its results are delivered on the main
                // thread so the callbacks can update views and the local cache.
                Observable<Response<Collection>> observable =
                        RestaurantsService.getInstance().removeRestaurantFromCollection
                                (SessionManager.getInstance().currentUser.getFavoritesCollectionId
                                        (), Long.toString(mainRestaurant.id)).subscribeOn(Schedulers
                                .newThread()).observeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new Subscriber<Response<Collection>>()
                {
                    @Override
                    public final void onCompleted()
                    {
                        Log.e("Leave Order", "on Complete");
                    }

                    @Override
                    public final void onError(Throwable e)
                    {
                        Log.e("Leave Order", "Failed to get order");
                        // Network and server-down errors are always shown, and the heart is put
                        // back to its favorited pose. Any other error is shown only if its message
                        // is null or does not contain "failed to delete", compared
                        // case-insensitively. Otherwise it is logged only and the heart stays
                        // unfilled.
                        if ((e instanceof HttpNoInternetConnectionException) ||
                                (e instanceof HttpServerDownException) ||
                                (e.getMessage() == null ||
                                        !e.getMessage().toLowerCase().contains
                                                ("failed to delete")))
                        {
                            ErrorToaster.getInstance().showError(context, e);
                            // Playing 0 to 0.5 returns the heart to its filled pose, since the
                            // removal did not take effect.
                            resVH.favoriteAnimation.setMinAndMaxProgress(0, 0.5f);
                            resVH.favoriteAnimation.playAnimation();
                        }
                    }

                    @Override
                    public final void onNext(Response<Collection> deletedRestaurant)
                    {
                        Log.e("Leave Order", "in OnNext");
                        // The local cache is changed only after the server confirms, so the next
                        // tap reads a confirmed state.
                        CollectionsHelper.getInstance().removeRestaurantFromLocalFavorites(Long
                                .toString
                                        (mainRestaurant.id));

                        if (favoriteListener != null)
                        {
                            favoriteListener.onFavoriteChanged(false, mainRestaurant);
                        }
                    }

                });
            } else
            {
                if (resVH.favoriteAnimation.getAnimation() != null)
                {
                    // Playing 0 to 0.5 fills the heart ahead of the add request.
                    resVH.favoriteAnimation.setMinAndMaxProgress(0, 0.5f);
                    resVH.favoriteAnimation.playAnimation();
                } else
                {
                    LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
                    {
                        if (composition != null)
                        {
                            resVH.favoriteAnimation.setComposition(composition);
                            resVH.favoriteAnimation.loop(false);
                            resVH.favoriteAnimation.setMinAndMaxProgress(0, 0.5f);
                            resVH.favoriteAnimation.playAnimation();
                        }
                    });
                }

                // The arguments are passed longitude first, then latitude, as buildLocation
                // receives them, and both are narrowed to float.
                Location location = CollectionsHelper.getInstance().buildLocation((float)
                        mainRestaurant.longitude, (float) mainRestaurant.latitude);
                RestaurantDigest digest = CollectionsHelper.getInstance().buildRestaurantDigest
                        (location, mainRestaurant);

                Observable<Response<Collection>> observable =
                        RestaurantsService.getInstance().addRestaurantToCollection
                                (SessionManager.getInstance().currentUser.getFavoritesCollectionId
                                        (), digest).subscribeOn(Schedulers.newThread()).observeOn
                                (AndroidSchedulers.mainThread());

                observable.subscribe(new Subscriber<Response<Collection>>()
                {
                    @Override
                    public final void onCompleted()
                    {
                        Log.e("Leave Order", "on Complete");
                    }

                    @Override
                    public final void onError(Throwable e)
                    {
                        Log.e("Leave Order", "Failed to get order");
                        // Network and server-down errors are always shown, and the heart is put
                        // back to its empty pose. Any other error is shown only if its message is
                        // null or does not contain "already in collection", compared
                        // case-insensitively. Otherwise the heart stays filled.
                        if ((e instanceof HttpNoInternetConnectionException) ||
                                (e instanceof HttpServerDownException) ||
                                (e.getMessage() == null ||
                                        !e.getMessage().toLowerCase().contains("already in " +
                                                "collection")))
                        {
                            ErrorToaster.getInstance().showError(context, e);
                            // Playing 0.5 to 1 returns the heart to its empty pose after a failed
                            // add.
                            resVH.favoriteAnimation.setMinAndMaxProgress(0.5f, 1f);
                            resVH.favoriteAnimation.playAnimation();
                        }
                    }

                    @Override
                    public final void onNext(Response<Collection> response)
                    {
                        Log.e("Leave Order", "in OnNext");
                        // The returned collection becomes the cached favorites and is then merged
                        // into the cached list of all collections.
                        CollectionsHelper.getInstance().setMyFavorites(response.body());
                        List<Collection> myCollections = CollectionsHelper.getInstance()
                                .getMyCollections();

                        // Need to make sure we're not saving duplicate collections
                        if (myCollections.contains(response.body()))
                        {
                            // Replace the stored copy with the returned collection
                            int index = myCollections.indexOf(response.body());
                            // contains, indexOf and set rely on Collection.equals. A match is
                            // replaced in place, keeping its position, so the list never holds two
                            // equal entries.
                            myCollections.set(index, response.body());
                        } else
                        {
                            myCollections.add(response.body());
                        }

                        if (favoriteListener != null)
                        {
                            // The listener is told about the add only after the server reply has
                            // been stored locally.
                            favoriteListener.onFavoriteChanged(true, mainRestaurant);
                        }
                    }

                });
            }
        } else
        {
            try
            {
                // Without a session, no animation plays and no request is sent; only the login
                // dialog appears.
                new AlertDialog.Builder(context)
                        .setTitle("Not Logged In")
                        .setMessage("You must be logged in to add a restaurant to your favorites.")
                        .setPositiveButton("Login/Register", new RegisterClickListener
                                (this))
                        .setNegativeButton("Cancel", null).create()
                        .show();
            } catch (IllegalStateException e)
            {
                Log.d("ABSDIALOGFRAG", "Exception", e);
            }
        }
    }

    public final void updateChains(List<RestaurantChain> restaurantChains)
    {
        // List.equals compares the elements in order. Passing the list already held, or one with
        // equal elements in the same order, leaves the adapter untouched and skips the redraw.
        if (!restaurantChains.equals(this.restaurantChains))
        {
            this.restaurantChains = restaurantChains;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so handleTouch can switch scrolling off while a gesture is under way.
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private static boolean isPointInside(final View mainView, int pointX, int pointY)
    {
        // getDrawingRect gives the visible area in the view's own coordinates, and offsetting it
        // by getLocationOnScreen moves it to screen space. For a 50 by 50 view at (100, 200) the
        // rectangle is (100, 200) to (150, 250). Rect.contains excludes the right and bottom
        // edges, so (150, 220) is outside.
        final Rect drawRect = new Rect();
        final int[] location = new int[2];
        mainView.getDrawingRect(drawRect);
        mainView.getLocationOnScreen(location);

        drawRect.offset(location[0], location[1]);
        return drawRect.contains(pointX, pointY);
    }

    private static int manhattanDistance(int x1, int y1, int x2, int y2)
    {
        // The sum of the horizontal and vertical gaps. It is cheaper than a true distance and is
        // the value the 273 cutoff in the animate methods is measured against.
        return Math.abs(x2 - x1) + Math.abs(y2 - y1);
    }

    /**
     * Stores the screen-space centre of the given view under one of three string keys. Any other
     * key leaves all fields unchanged.
     */
    private void recordButtonCenter(final View containerView, final String type)
    {
        final Rect rect = new Rect();
        final int[] loc = new int[2];
        containerView.getDrawingRect(rect);
        containerView.getLocationOnScreen(loc);
        rect.offset(loc[0], loc[1]);

        switch (type)
        {
            case "share":
                // centerX uses integer halving, so a rectangle from left 100 to right 151 gives
                // 125.
                shareCenterX = rect.centerX();
                shareCenterY = rect.centerY();
                break;
            case "collection":
                collectionCenterX = rect.centerX();
                collectionCenterY = rect.centerY();
                break;
            case "favorite":
                favoriteCenterX = rect.centerX();
                favoriteCenterY = rect.centerY();
                break;
        }
    }

    /**
     * Has two modes. Speed 100 scales the button by finger distance; any other speed plays the
     * reveal from zero with a small bounce. Of the three animate methods, this one alone sets
     * revealFinished, from its icon's end action.
     */
    void animateShareButton(final ImageView backgroundView, final ImageView shareImageView, final
    View containerView, final int speed, final int distance)
    {
        final float pixelToDP = context.getResources().getDisplayMetrics().density;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable
                .share_button_background);
        backgroundView.setImageDrawable(drawable);

        double multiplier = 0;
        // The multiplier falls linearly from 1 at distance 0 to 0 at 273 and stays 0 beyond. For
        // example, a distance of 100 gives 1 - 100/273, about 0.634.
        if (distance < 273)
        {
            multiplier = (1.0 - distance / 273.0);
        }

        //resize the option buttons by finger proximity
        if (speed == 100)
        {
            // With a multiplier of 0.634 the background becomes 42 + 6.34 = 48.34 dp, which is 96
            // px at a density of 2.0 after truncation. At a multiplier of 0 it rests at 42 dp.
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .height((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .start();

            AdditiveAnimator.animate(shareImageView)
                    .setDuration(speed)
                    .width((int) ((25 + (multiplier * 8)) * pixelToDP))
                    .height((int) ((20 + (multiplier * 8)) * pixelToDP))
                    .start();

            // As the finger nears, the share button moves right, its right margin going from 25 to
            // 20 dp, and up, its bottom margin going from 100 to 110 dp.
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .rightMargin((int) ((25 - (multiplier * 5)) * pixelToDP)).start();
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .bottomMargin((int) ((100 + (multiplier * 10)) * pixelToDP)).start();
        } else
        {
            // The zero-duration steps collapse the button to nothing and park it at 20 dp margins,
            // so the reveal always starts from the same place.
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();

            AdditiveAnimator.animate(shareImageView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();

            AdditiveAnimator.animate(containerView)
                    .setDuration(0L)
                    .rightMargin((int) (20.0f * pixelToDP))
                    .bottomMargin((int) (20.0f * pixelToDP))
                    .start();

            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) (42.0f * pixelToDP))
                    .height((int) (42.0f * pixelToDP))
                    .start();

            // The end action runs even when the animation is cancelled, so revealFinished is still
            // set if another animation interrupts this one.
            AdditiveAnimator.animate(shareImageView)
                    .setDuration(speed)
                    .width((int) (25.0f * pixelToDP))
                    .height((int) (20.0f * pixelToDP))
                    .addEndAction(new AnimationEndListener()
                    {
                        @Override
                        public final void onAnimationEnd(boolean wasCancelled)
                        {
                            revealFinished = true;
                        }
                    })
                    .start();

            // After reaching its resting margins, the button waits speed ms, rises 10 dp, and
            // after a further 100 ms drops by 10 dp back to rest.
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .bottomMargin((int) (100.0f * pixelToDP))
                    .rightMargin((int) (25.0f * pixelToDP))
                    .thenWithDelay(speed)
                    .bottomMarginBy((int) (10.0f * pixelToDP))
                    .setDuration(400L)
                    .thenWithDelay(100L)
                    .bottomMarginBy((int) (-10.0f * pixelToDP)).start();
        }
    }

    /**
     * Same two modes as animateShareButton, but the collection button rests at 75 dp right and 65
     * dp bottom margins and does not touch revealFinished.
     */
    void animateCollectionButton(final ImageView backgroundView, final ImageView
            collectionImageView, final View containerView, final int speed, final int distance)
    {
        final float pixelToDP = context.getResources().getDisplayMetrics().density;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable
                .collection_button_background);
        backgroundView.setImageDrawable(drawable);

        double multiplier = 0;
        // The same linear proximity multiplier, 1 at distance 0 and 0 at 273 or more.
        if (distance < 273)
        {
            multiplier = (1.0 - distance / 273.0);
        }

        //resize the option buttons by finger proximity
        if (speed == 100)
        {
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .height((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .start();

            // The icon grows from 16 by 22 dp up to 21 by 26 dp at a multiplier of 1.
            AdditiveAnimator.animate(collectionImageView)
                    .setDuration(speed)
                    .width((int) ((16 + (multiplier * 5)) * pixelToDP))
                    .height((int) ((22 + (multiplier * 4)) * pixelToDP))
                    .start();


            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .rightMargin((int) ((75 + (multiplier * 10)) * pixelToDP)).start();
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .bottomMargin((int) ((65 + (multiplier * 10)) * pixelToDP)).start();
        } else
        {
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();

            AdditiveAnimator.animate(collectionImageView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();


            AdditiveAnimator.animate(containerView)
                    .setDuration(0L)
                    .rightMargin((int) (20.0f * pixelToDP))
                    .bottomMargin((int) (20.0f * pixelToDP))
                    .start();

            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) (42.0f * pixelToDP))
                    .height((int) (42.0f * pixelToDP))
                    .start();

            AdditiveAnimator.animate(collectionImageView)
                    .setDuration(speed)
                    .width((int) (16.0f * pixelToDP))
                    .height((int) (22.0f * pixelToDP))
                    .start();

            // The bounce moves the button diagonally, 10 dp up and 10 dp left, then back to its
            // resting margins.
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .bottomMargin((int) (65.0f * pixelToDP))
                    .rightMargin((int) (75.0f * pixelToDP))
                    .thenWithDelay(speed)
                    .bottomMarginBy((int) (10.0f * pixelToDP))
                    .rightMarginBy((int) (10.0f * pixelToDP))
                    .setDuration(400L)
                    .thenWithDelay(100L)
                    .bottomMarginBy((int) (-10.0f * pixelToDP))
                    .rightMarginBy((int) (-10.0f * pixelToDP))
                    .start();
        }
    }

    /**
     * Same two modes again. The favorite button rests at 100 dp right and 10 dp bottom margins; in
     * proximity mode only the right margin changes, and it does not touch revealFinished.
     */
    void animateFavoriteButton(final ImageView backgroundView, final ImageView
            favoriteImageView, final View containerView, final int speed, final int distance)
    {
        final float pixelToDP = context.getResources().getDisplayMetrics().density;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable
                .favorite_button_background);
        backgroundView.setImageDrawable(drawable);

        double multiplier = 0;
        // The same linear proximity multiplier, 1 at distance 0 and 0 at 273 or more.
        if (distance < 273)
        {
            multiplier = (1.0 - distance / 273.0);
        }

        //resize the option buttons by finger proximity
        if (speed == 100)
        {
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .height((int) ((42 + (multiplier * 10)) * pixelToDP))
                    .start();

            AdditiveAnimator.animate(favoriteImageView)
                    .setDuration(speed)
                    .width((int) ((22 + (multiplier * 5)) * pixelToDP))
                    .height((int) ((19 + (multiplier * 4)) * pixelToDP))
                    .start();

            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .rightMargin((int) ((100 + (multiplier * 10)) * pixelToDP)).start();
        } else
        {
            AdditiveAnimator.animate(backgroundView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();

            AdditiveAnimator.animate(favoriteImageView)
                    .setDuration(0L)
                    .width(0)
                    .height(0)
                    .start();

            AdditiveAnimator.animate(containerView)
                    .setDuration(0L)
                    .rightMargin((int) (20.0f * pixelToDP))
                    .bottomMargin((int) (20.0f * pixelToDP))
                    .start();

            AdditiveAnimator.animate(backgroundView)
                    .setDuration(speed)
                    .width((int) (42.0f * pixelToDP))
                    .height((int) (42.0f * pixelToDP))
                    .start();

            AdditiveAnimator.animate(favoriteImageView)
                    .setDuration(speed)
                    .width((int) (22.0f * pixelToDP))
                    .height((int) (19.0f * pixelToDP))
                    .start();

            // The bounce here is horizontal only: the right margin grows by 10 dp, then shrinks
            // back.
            AdditiveAnimator.animate(containerView)
                    .setDuration(speed)
                    .bottomMargin((int) (10.0f * pixelToDP))
                    .rightMargin((int) (100.0f * pixelToDP))
                    .thenWithDelay(speed)
                    .rightMarginBy((int) (10.0f * pixelToDP))
                    .setDuration(400L)
                    .thenWithDelay(100L)
                    .rightMarginBy((int) (-10.0f * pixelToDP))
                    .start();
        }
    }

    public static void clearRestaurantCache()
    {
        // Clears a static collection held by WTRRestaurant. The adapter's own list is not
        // affected.
        WTRRestaurant.getChainsDefault().clear();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .list_item_restaurant_list, parent, false);
        final RestaurantViewHolder holder = new RestaurantViewHolder(v);
        // Every holder stores the same parent's context into the shared field, so it is set before
        // the first onBindViewHolder needs it.
        context = parent.getContext();
        v.setTag(holder);
        return holder;
    }

    /**
     * Holds references to every view a card uses, looked up once per item view. It is an inner
     * class so it can read the adapter's listeners, list and context.
     */
    public final class RestaurantViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener
    {
        ImageView restaurantImage;
        ImageView noImagePlaceholder;
        TextView nameText;
        TextView descriptionText;
        TextView distanceText;
        TextView openStatusText;
        TextView comingSoonText;
        View closedOverlay;
        TextView chainLocationsText;
        LinearLayout showMoreLayout;
        TextView showMoreText;
        ImageView showMoreArrow;
        View chainSeparator;
        RecyclerView chainRecyclerView;

        FrameLayout campaignBanner;

        Button campaignCta;
        TextView campaignDescription;
        ImageView campaignImage;
        ImageView campaignCancelButton;
        LinearLayout cardLayout;

        FrameLayout heartContainer;
        ImageView heartShadow;
        LottieAnimationView favoriteAnimation;
        /**
         * Null until the first bind of this holder, which then creates and attaches it exactly
         * once.
         */
        FavoriteAnimationListener favoriteAnimationListener;

        //long-press option buttons
        ConstraintLayout collectionsLayout;
        FrameLayout shareButton;
        ImageView shareButtonBackground;
        ImageView shareButtonIcon;
        FrameLayout collectionButton;
        ImageView collectionButtonBackground;
        ImageView collectionButtonIcon;
        FrameLayout favoriteButton;
        ImageView favoriteButtonBackground;
        ImageView favoriteButtonIcon;
        FrameLayout slideFingerText;
        TextView collectionDisplayText;

        public RestaurantViewHolder(View view)
        {
            super(view);

            restaurantImage = view.findViewById(R.id.list_restaurant_image);
            noImagePlaceholder = view.findViewById(R.id.list_restaurant_no_image);
            nameText = view.findViewById(R.id.list_restaurant_name);
            descriptionText = view.findViewById(R.id.list_restaurant_description);
            distanceText = view.findViewById(R.id.list_restaurant_distance);
            openStatusText = view.findViewById(R.id.list_restaurant_open);
            comingSoonText = view.findViewById(R.id.list_restaurant_coming_soon);
            closedOverlay = view.findViewById(R.id.list_restaurant_closed_overlay);

            chainLocationsText = view.findViewById(R.id.list_restaurant_chain_locations);
            showMoreLayout = view.findViewById(R.id.list_restaurant_chain_show_more);
            showMoreText = view.findViewById(R.id.list_restaurant_show_more_text);
            showMoreArrow = view.findViewById(R.id.list_restaurant_show_more_arrow);
            chainSeparator = view.findViewById(R.id.list_restaurant_chain_separator);
            chainRecyclerView = view.findViewById(R.id.list_restaurant_chain_recyclerview);

            campaignBanner = view.findViewById(R.id.campaign_banner);

            campaignCta = view.findViewById(R.id.campaign_cta);
            campaignDescription = view.findViewById(R.id.campaign_description_textview);
            campaignImage = view.findViewById(R.id.campaign_image);
            campaignCancelButton = view.findViewById(R.id.campaign_canel);
            cardLayout = view.findViewById(R.id.restaurant_card_layout);

            heartContainer = view.findViewById(R.id.list_restaurant_heart_container);
            heartShadow = view.findViewById(R.id.list_restaurant_heart_shadow);
            favoriteAnimation = view.findViewById(R.id.list_restaurant_favorite_animation);

            collectionsLayout = view.findViewById(R.id.list_restaurant_collections_layout);
            shareButton = view.findViewById(R.id.list_restaurant_share_button);
            shareButtonBackground = view.findViewById(R.id
                    .list_restaurant_share_button_background);
            shareButtonIcon = view.findViewById(R.id.list_restaurant_share_button_icon);
            collectionButton = view.findViewById(R.id.list_restaurant_collection_button);
            collectionButtonBackground = view.findViewById(R.id
                    .list_restaurant_collection_button_background);
            collectionButtonIcon = view.findViewById(R.id
                    .list_restaurant_collection_button_icon);
            favoriteButton = view.findViewById(R.id.list_restaurant_favorite_button);
            favoriteButtonBackground = view.findViewById(R.id
                    .list_restaurant_favorite_button_background);
            favoriteButtonIcon = view.findViewById(R.id.list_restaurant_favorite_button_icon);
            slideFingerText = view.findViewById(R.id.list_restaurant_slide_finger_text);
            collectionDisplayText = view.findViewById(R.id
                    .list_restaurant_collection_display_text);

            // The whole card is clickable; onClick decides whether to forward the click.
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view)
        {
            // NO_POSITION appears while the item is being removed or rebound, and campaign rows
            // (id -1) are ignored. Otherwise the chain's main restaurant and its current position
            // are passed on.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION &&
                    restaurantChains.get(getAdapterPosition()).getRestaurants().get(0).id != -1)
            {
                //pass the chain's main restaurant and its position
                clickListener.onClick2(restaurantChains.get(getAdapterPosition
                        ()).getRestaurants().get(0), getAdapterPosition());
            }
        }

        /**
         * Chooses the half of the heart animation from the local favorites state: 0.5 to 1 when
         * the restaurant is not cached as a favorite, 0 to 0.5 when it is. When no animation is
         * loaded yet, the composition is loaded and its callback is given this holder.
         */
        public final void playHeartAnimation(final WTRRestaurant mainRestaurant)
        {
            if (!CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString
                    (mainRestaurant.id)))
            {
                if (favoriteAnimation.getAnimation() != null)
                {
                    favoriteAnimation.setMinAndMaxProgress(0.5f, 1f);
                    favoriteAnimation.playAnimation();
                } else
                {
                    LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", new EarlyAnimationListener(this));
                }
            } else
            {
                if (favoriteAnimation.getAnimation() != null)
                {
                    favoriteAnimation.setMinAndMaxProgress(0, 0.5f);
                    favoriteAnimation.playAnimation();
                } else
                {
                    LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", new LateAnimationListener(this));
                }
            }
        }
    }

    public interface OnRestaurantClickListener
    {
        /**
         * Receives the chain's main restaurant and the adapter position of the clicked card.
         */
        void onClick2(WTRRestaurant restaurant, int pos);
    }

    public interface OnFavoriteChangedListener
    {
        /**
         * Called with true after a successful add and false after a successful remove. It is never
         * called when a request fails.
         */
        void onFavoriteChanged(boolean favorite, WTRRestaurant restaurant);
    }

    public interface OnCollectionAddListener
    {
        /**
         * Receives the restaurant and the adapter position at the moment the finger lifted over
         * the collection button.
         */
        void onCollectionAdd(WTRRestaurant restaurant, int pos);
    }
}
