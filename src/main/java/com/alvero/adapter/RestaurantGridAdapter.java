/*
 * Binds a list of WTRRestaurant entries into grid cells that show the name, distance, open or
 * closed state, carryout and delivery availability, a cover image and a favorite heart. Each bind
 * loads the heart's Lottie composition from assets and sets the heart's progress from the local
 * favorites in CollectionsHelper. It also installs a click handler. For a logged-in user, that
 * handler animates the heart at once and then sends an add or remove request for the user's
 * favorites collection on a new thread, handling the reply on the main thread. A logged-out user
 * gets a dialog leading to RegisterActivity, and a tap on the cell itself goes to
 * restaurantClickListener.
 */
package com.alvero.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.alvero.model.usermodels.Location;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpServerDownException;
import com.alvero.waitrmenumodel.WTRRestaurant;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public final class RestaurantGridAdapter extends RecyclerView.Adapter
{
	/**
	 * The caller's list is held as given and read by position in every bind and click, so changes
	 * to it show only after the RecyclerView is notified.
	 */
	public List<WTRRestaurant> restaurants;
	/**
	 * Receives taps on whole cells from RestaurantViewHolder.onClick; while null, those taps do
	 * nothing.
	 */
	public RestaurantGridAdapter.OnRestaurantClickListener restaurantClickListener;
	AdapterCallback adapterCallback;
	private String query = "";
	/**
	 * Set from the parent in onCreateViewHolder, so it stays null until the first holder is
	 * created. Binds, asset loads, Picasso, error toasts and the login dialog all use it.
	 */
	Context context;

	public RestaurantGridAdapter(List<WTRRestaurant> restaurants)
	{
		this.restaurants = restaurants;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the restaurant's hashCode widened to long, so it follows whatever
		// WTRRestaurant.hashCode returns.
		return restaurants.get(position).hashCode();
	}

	@Override
	public int getItemCount()
	{
		return restaurants.size();
	}

	public static void clearCache()
	{
		// Empties the shared default chains collection held statically by WTRRestaurant; no
		// adapter state is touched.
		WTRRestaurant.getChainsDefault().clear();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_restaurant_grid, parent, false);
		RestaurantGridAdapter.RestaurantViewHolder vh = new RestaurantGridAdapter.RestaurantViewHolder(view);
		context = parent.getContext();

		// Storing the holder as the view's tag lets code that has only the view get back to its
		// holder.
		view.setTag(vh);
		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		final RestaurantGridAdapter.RestaurantViewHolder vh = (RestaurantGridAdapter.RestaurantViewHolder) holder;
		final WTRRestaurant restaurant = restaurants.get(position);
		WTRRestaurant nextRestaurant = null;
		if (position - 1 >= 0)
		{
			WTRRestaurant prevRestaurant = restaurants.get(position - 1);
		}
		if (position + 1 < restaurants.size())
		{
			nextRestaurant = restaurants.get(position + 1);
		}

		// The composition is loaded again on every bind. It is applied only when non-null, and
		// looping is turned off so one play stops at the end of its progress range.
		LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
		{
			if (composition != null)
			{
				vh.favoriteAnimation.setComposition(composition);
				vh.favoriteAnimation.loop(false);
			}
		});

		vh.nameText.setText(restaurant.name);
		try
		{
			// Any exception from getDistanceText falls back to "Unknown Distance".
			vh.distanceText.setText(restaurant.getDistanceText() + " Mi");
		}
		catch (Exception e)
		{
			vh.distanceText.setText("Unknown Distance");
		}

		// Both branches set the label, its color and the overlay, so a recycled cell keeps nothing
		// of its previous restaurant's state.
		if (restaurant.isOpenNow())
		{
			vh.openText.setText("OPEN");
			vh.openText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
			vh.closedOverlay.setVisibility(View.GONE);
		}
		else
		{
			vh.openText.setText("CLOSED");
			vh.openText.setTextColor(ContextCompat.getColor(context, R.color.red));
			vh.closedOverlay.setVisibility(View.VISIBLE);
		}

		// Matches the exact, case-sensitive text "Coming Soon" anywhere in the order methods text.
		if (restaurant.getOrderMethodsText().contains("Coming Soon"))
		{
			vh.comingSoonText.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.comingSoonText.setVisibility(View.GONE);
		}

		// orderMethodsMask is a bit mask. ANDing it with a method's value gives nonzero only when
		// that bit is set, which shows the full icon and hides the muted one.
		if ((restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) != 0)
		{
			vh.carryoutIcon.setVisibility(View.VISIBLE);
			vh.carryoutMuteIcon.setVisibility(View.GONE);
		}
		else
		{
			vh.carryoutIcon.setVisibility(View.GONE);
			vh.carryoutMuteIcon.setVisibility(View.VISIBLE);
		}

		if ((restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) != 0)
		{
			vh.deliveryIcon.setVisibility(View.VISIBLE);
			vh.deliveryMuteIcon.setVisibility(View.GONE);
		}
		else
		{
			vh.deliveryIcon.setVisibility(View.GONE);
			vh.deliveryMuteIcon.setVisibility(View.VISIBLE);
		}

		// The placeholder is shown before any load, so a recycled cell never shows the previous
		// restaurant's image while the new one loads or after it fails.
		vh.image.setVisibility(View.GONE);
		vh.placeholderImage.setVisibility(View.VISIBLE);

		String imageUrl = restaurant.coverUrl;
		if (imageUrl != null && !imageUrl.equals(""))
		{
			// Width 0 with height 320 scales to a height of 320 and keeps the aspect ratio.
			// onlyScaleDown leaves shorter images unscaled, and NO_CACHE skips the memory-cache
			// lookup. The callback swaps the image and placeholder once the outcome is known.
			Picasso.with(context)
					.load(imageUrl)
					.resize(0, 320)
					.onlyScaleDown()
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.into(vh.image, new Callback()
					{
						@Override
						public void onSuccess()
						{
							vh.image.setVisibility(View.VISIBLE);
							vh.placeholderImage.setVisibility(View.GONE);
						}

						@Override
						public void onError()
						{
							vh.image.setVisibility(View.GONE);
							vh.placeholderImage.setVisibility(View.VISIBLE);
						}
					});
		}
		else
		{
			// With no URL, any load still pending into this recycled ImageView is cancelled, so an
			// earlier restaurant's image cannot arrive late.
			Picasso.with(context).cancelRequest(vh.image);
			vh.image.setVisibility(View.GONE);
			vh.placeholderImage.setVisibility(View.VISIBLE);
		}

		// favorite
		if (CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString(restaurant.id)))
		{
			// Progress .5 is the end of the selecting range and shows a filled heart; 0 shows an
			// empty one. The tap handler animates between these points: 0 to .5 selects and .5 to
			// 1 deselects.
			vh.favoriteAnimation.setProgress(.5f);
		}
		else
		{
			vh.favoriteAnimation.setProgress(0.0f);
		}

		// Each bind replaces the previous listener, so a tap acts on the restaurant bound last to
		// this holder.
		vh.heartContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A non-null current user counts as logged in; otherwise the dialog branch runs.
				if (SessionManager.getInstance().currentUser != null)
				{
					// user is logged in
					// check if restaurant is currently in the user's My Favorites
					if (CollectionsHelper.getInstance().findRestaurantInFavorites(Long.toString(restaurant.id)))
					{
						// change the heart to not selected
						if (vh.favoriteAnimation.getAnimation() != null)
						{
							// animate using the progress range
							vh.favoriteAnimation.setMinAndMaxProgress(.5f, 1f);
							// The heart changes before the server answers; only onError animates
							// it back.
							vh.favoriteAnimation.playAnimation();
						}
						else
						{
							// When getAnimation returns null, the composition is loaded first and
							// the deselect range plays inside its callback.
							LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
							{
								if (composition != null)
								{
									vh.favoriteAnimation.setComposition(composition);
									vh.favoriteAnimation.loop(false);

									// change to not selected
									vh.favoriteAnimation.setMinAndMaxProgress(.5f, 1f);
									vh.favoriteAnimation.playAnimation();
								}
							});
						}

						// remove restaurant from favorites list
						Observable<Response<Collection>> restaurantRemoveRequest = RestaurantsService.getInstance().removeRestaurantFromCollection(SessionManager.getInstance().currentUser.getFavoritesCollectionId(), Long.toString(restaurant.id))
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread());
						// The request runs on a new thread and reports on the main thread, so the
						// callbacks may touch views directly.
						restaurantRemoveRequest.subscribe(new Subscriber<Response<Collection>>()
						{
							@Override
							public void onCompleted()
							{
								Log.e("Leave Order", "on Complete");
							}

							@Override
							public void onError(Throwable e)
							{
								Log.e("Leave Order", "Failed to get order");
								// No-connection and server-down errors always toast and restore
								// the heart. Other errors do so when the message is null or
								// lacks "failed to delete".
								if (e instanceof HttpNoInternetConnectionException
										|| e instanceof HttpServerDownException
										|| e.getMessage() == null || !e.getMessage().toLowerCase().contains("failed to delete"))
								{
									ErrorToaster.getInstance().showError(context, e);

									// change the favorite heart back on
									vh.favoriteAnimation.setMinAndMaxProgress(0f, .5f);
									// Replaying 0 to .5 fills again the heart the tap emptied.
									vh.favoriteAnimation.playAnimation();
								}
							}

							@Override
							public void onNext(Response<Collection> response)
							{
								Log.e("Leave Order", "in OnNext");

								// Only a successful reply removes the id from local favorites, so
								// later binds and taps see the new state.
								CollectionsHelper.getInstance().removeRestaurantFromLocalFavorites(Long.toString(restaurant.id));
								AnalyticsSDKHelper.getInstance(context).logCollectionRestaurantRemoved(Long.toString(restaurant.id));

								if (adapterCallback != null)
								{
									AdapterCallback callback = adapterCallback;
								}
							}
						});
					}
					else
					{
						// change the heart to selected
						if (vh.favoriteAnimation.getAnimation() != null)
						{
							// animate using the progress range
							vh.favoriteAnimation.setMinAndMaxProgress(0f, .5f);
							vh.favoriteAnimation.playAnimation();
						}
						else
						{
							LottieComposition.Factory.fromAssetFileName(context, "heart-activate.json", composition ->
							{
								if (composition != null)
								{
									vh.favoriteAnimation.setComposition(composition);
									vh.favoriteAnimation.loop(false);

									// change to selected
									vh.favoriteAnimation.setMinAndMaxProgress(0f, .5f);
									vh.favoriteAnimation.playAnimation();
								}
							});
						}

						// create Location object needed for create RestaurantDigest
						Location restaurantLocation = CollectionsHelper.getInstance().buildLocation((float) restaurant.longitude, (float) restaurant.latitude);

						// create RestaurantDigest object needed to add restaurant to favorites
						RestaurantDigest restaurantDigest = CollectionsHelper.getInstance().buildRestaurantDigest(restaurantLocation, restaurant);

						// add restaurant to favorites list
						Observable<Response<Collection>> restaurantAddRequest = RestaurantsService.getInstance().addRestaurantToCollection(SessionManager.getInstance().currentUser.getFavoritesCollectionId(), restaurantDigest)
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread());
						// The add request uses the same threading. Its reply body replaces the
						// whole local favorites collection, rather than just adding one id.
						restaurantAddRequest.subscribe(new Subscriber<Response<Collection>>()
						{
							@Override
							public void onCompleted()
							{
								Log.e("Leave Order", "on Complete");
							}

							@Override
							public void onError(Throwable e)
							{
								Log.e("Leave Order", "Failed to get order");
								// Connection and server-down errors always toast and empty the
								// heart again. Other errors do so when the message is null or
								// lacks "already in collection", so that one message leaves the
								// heart filled.
								if (e instanceof HttpNoInternetConnectionException
										|| e instanceof HttpServerDownException
										|| e.getMessage() == null || !e.getMessage().toLowerCase().contains("already in collection"))
								{
									ErrorToaster.getInstance().showError(context, e);

									// change the favorite heart back off
									vh.favoriteAnimation.setMinAndMaxProgress(.5f, 1f);
									vh.favoriteAnimation.playAnimation();
								}
							}

							@Override
							public void onNext(Response<Collection> response)
							{
								Log.e("Leave Order", "in OnNext");

								CollectionsHelper.getInstance().setMyFavorites(response.body());
								AnalyticsSDKHelper.getInstance(context).logCollectionRestaurantAdded(Long.toString(restaurant.id));

								if (adapterCallback != null)
								{
									AdapterCallback callback = adapterCallback;
								}
							}
						});
					}
				}
				else
				{
					// user is not logged in
					try
					{
						// Login/Register opens RegisterActivity with the return extra set to 0;
						// Cancel passes a null listener and only dismisses.
						AlertDialog.Builder builder = new AlertDialog.Builder(context)
								.setTitle("Not Logged In")
								.setMessage("You must be logged in to add a restaurant to your favorites.")
								.setPositiveButton("Login/Register", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent loginIntent = new Intent(context, RegisterActivity.class);
								loginIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
								context.startActivity(loginIntent);
							}
						})
								.setNegativeButton("Cancel", null);

						// create and show the alert dialog
						AlertDialog messageBox = builder.create();

						messageBox.show();
					}
					catch (IllegalStateException e)
					{
						// An IllegalStateException while building or showing the dialog is logged
						// and otherwise ignored, so the tap just does nothing.
						Log.d("ABSDIALOGFRAG", "Exception", e);
					}
				}
			}
		});

		// addAnimatorListener adds rather than replaces, so without this flag each rebind would
		// stack another listener on the same view. The listener touches only this holder's views,
		// so one copy stays valid across binds.
		if (!vh.heartListenerAdded)
		{
		vh.heartListenerAdded = true;
		vh.favoriteAnimation.addAnimatorListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// The shadow hides while the heart plays and comes back when it ends; cancel and
				// repeat leave it unchanged.
				vh.heartShadow.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				vh.heartShadow.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		}
	}

	public interface OnRestaurantClickListener
	{
		void onRestaurantClick(WTRRestaurant restaurant, int position);
	}

	public interface AdapterCallback
	{

	}

	/**
	 * Looks up every child view once at creation and handles taps on the whole cell itself.
	 */
	final class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView image;
		public ImageView placeholderImage;
		public TextView nameText;
		public TextView distanceText;
		public TextView openText;
		public TextView comingSoonText;
		public View closedOverlay;
		public ImageView deliveryIcon;
		public ImageView deliveryMuteIcon;
		public ImageView carryoutIcon;
		public ImageView carryoutMuteIcon;
		public FrameLayout heartContainer;
		public ImageView heartShadow;
		public LottieAnimationView favoriteAnimation;
		/**
		 * False on a new holder; set on its first bind once the animator listener is attached.
		 */
		boolean heartListenerAdded;

		public RestaurantViewHolder(View view)
		{
			super(view);
			image = (ImageView) view.findViewById(R.id.list_restaurant_image);
			placeholderImage = (ImageView) view.findViewById(R.id.list_restaurant_no_image);
			nameText = (TextView) view.findViewById(R.id.list_restaurant_name);
			distanceText = (TextView) view.findViewById(R.id.list_restaurant_distance);
			openText = (TextView) view.findViewById(R.id.list_restaurant_open);
			comingSoonText = (TextView) view.findViewById(R.id.list_restaurant_coming_soon);
			closedOverlay = (View) view.findViewById(R.id.list_restaurant_closed_overlay);
			deliveryIcon = (ImageView) view.findViewById(R.id.grid_layout_delivery_icon);
			deliveryMuteIcon = (ImageView) view.findViewById(R.id.grid_layout_delivery_icon_mute);
			carryoutIcon = (ImageView) view.findViewById(R.id.grid_layout_carryout_icon);
			carryoutMuteIcon = (ImageView) view.findViewById(R.id.grid_layout_carryout_icon_mute);
			heartContainer = (FrameLayout) view.findViewById(R.id.list_restaurant_heart_container);
			heartShadow = (ImageView) view.findViewById(R.id.list_restaurant_heart_shadow);
			favoriteAnimation = (LottieAnimationView) view.findViewById(R.id.list_restaurant_favorite_animation);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// getAdapterPosition is NO_POSITION while the item is being removed or awaits layout,
			// and such taps are dropped.
			if (restaurantClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
			{
				restaurantClickListener.onRestaurantClick(restaurants.get(getAdapterPosition()), getAdapterPosition());
			}
		}
	}
}
