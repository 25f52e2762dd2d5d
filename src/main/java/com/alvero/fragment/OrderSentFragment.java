/*
 * Confirmation screen shown after an order is sent. It plays a celebration animation and then
 * grows the share panel and the order text panel. It offers Facebook and Twitter sharing, plus a
 * button that rebuilds the back stack down to the order status screen. Both share handlers build
 * their text and link from the restaurant of the currently selected recent order when there is
 * one, and from fixed defaults otherwise. They write the shared fields shareText and shareUrl,
 * which the Twitter shortening callback reads later. The layout variant and the animated text
 * height use the same portrait check with an 800-pixel height threshold.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.alvero.R;
import com.alvero.activity.OrderStatusActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CustomAnimationDrawable;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.net.URLEncoder;
import java.util.List;

public final class OrderSentFragment extends BaseFragment {

    private ImageView celebrationImage;
    /**
     * These are fields rather than locals because the shortener callback runs after the click
     * handler returns and still reads them.
     */
    String shareText;
    String shareUrl;

    private View wattShifter;
    private ImageView facebookButton;
    private ImageView twitterButton;
    /**
     * Created in onCreateView, and onActivityResult calls it without a null check, so results must
     * not arrive before the view is built.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    LinearLayout orderSentTextLayout;
    LinearLayout shareLayout;

    public static OrderSentFragment newInstance() {
        return new OrderSentFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        int layoutId;
        // The small layout is used only in portrait with a screen height of at most 800 px. For
        // example, 480x800 portrait gets the small layout, while 1080x1920 portrait and any
        // landscape screen get the normal one.
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT &&
                getActivity().getResources().getDisplayMetrics().heightPixels <= 800) {
            layoutId = R.layout.fragment_order_sent_small;
        } else {
            layoutId = R.layout.fragment_order_sent;
        }

        final View rootView = inflater.inflate(layoutId, container, false);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
        orderSentTextLayout = (LinearLayout) rootView.findViewById(R.id.order_sent_text_layout);

        wattShifter = rootView.findViewById(R.id.watt_shifter);
        celebrationImage = (ImageView) rootView.findViewById(R.id.watt_celebrating);

        facebookButton = (ImageView) rootView.findViewById(R.id.order_sent_facebook_button);
        twitterButton = (ImageView) rootView.findViewById(R.id.order_sent_twitter_button);

        callbackManager = new CallbackManagerImpl();
        // The dialog is bound to the fragment, so its results come back through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog cannot show link content the tap does nothing at all, including
                // no analytics event.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // These are the default text and link, used when no recent order with a
                    // restaurant is selected. They are replaced below with restaurant-specific
                    // ones.
                    shareUrl = "https://go.menuly.example/Aorq/ELF7whkFHy";
                    shareText = "I just ordered on Menuly! Browse photographed menus, order carryout or delivery, pay securely, & track your order in real time. @menuly";

                    // Both the selected order and its restaurant must be non-null; otherwise the
                    // default text and link set just above are used.
                    if (SelectedRecentOrder.getInstance().getSelectedRecentOrder() != null && SelectedRecentOrder.getInstance().getSelectedRecentOrder().getRestaurant() != null) {
                        WTRRestaurant restaurant = SelectedRecentOrder.getInstance().getSelectedRecentOrder().getRestaurant();
                        String imageUrl = restaurant.coverUrl;
                        String deliverToUrl = "Order " + restaurant.name + " today!";
                        // URLEncoder turns spaces into '+' and '!' into %21, so "Order Pie Shop
                        // today!" becomes "Order+Pie+Shop+today%21". If encoding throws, the
                        // unencoded phrase is used instead.
                        try {
                            deliverToUrl = URLEncoder.encode(deliverToUrl, "utf-8");
                        } catch (Exception e) {
                                Log.e("Encode Error", "Error Encoding Promo Code");
                        }
                        // The quote gets the restaurant name. The link format gets three arguments
                        // in order: the id as text, the cover image URL and the encoded phrase.
                        shareText = String.format(getActivity().getResources().getString(R.string.order_sent_quote), restaurant.name);
                        shareUrl = String.format(getActivity().getResources().getString(R.string.order_sent_restaurant_link), String.valueOf(restaurant.id), imageUrl, deliverToUrl);
                    }

                    // The shared content is the link, the quote and a single hashtag.
                    ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
                    contentBuilder.setContentUrl(Uri.parse(shareUrl));
                    contentBuilder.setQuote(shareText);
                    ShareHashtag.Builder hashtagBuilder = new ShareHashtag.Builder();
                    hashtagBuilder.setHashtag("#menuly");
                    contentBuilder.setShareHashtag(hashtagBuilder.build());
                    ShareLinkContent content = contentBuilder.build();
                    shareDialog.show(content);

                    // This is logged when the dialog is opened, not when a post is actually made.
                    AnalyticsSDKHelper.getInstance(getActivity())
                            .logOrderSharedFacebook(getActivity());
                }

            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Twitter defaults use different text from the Facebook ones, but the same
                // fallback link.
                shareText = "Just grabbed some food on @Menulyapp! #Delivery #nomnomnom";
                shareUrl = "https://go.menuly.example/Aorq/ELF7whkFHy";

                if (SelectedRecentOrder.getInstance().getSelectedRecentOrder() != null && SelectedRecentOrder.getInstance().getSelectedRecentOrder().getRestaurant() != null) {
                    WTRRestaurant restaurant = SelectedRecentOrder.getInstance().getSelectedRecentOrder().getRestaurant();
                    String imageUrl = restaurant.coverUrl;
                    String deliverToUrl = "Order " + restaurant.name + " today!";
                    try {
                        deliverToUrl = URLEncoder.encode(deliverToUrl, "utf-8");
                    } catch (Exception e) {
                        Log.e("Encode Error", "Error Encoding Promo Code");
                    }
                    shareText = String.format(getActivity().getResources().getString(R.string.order_sent_quote_twitter), restaurant.name);
                    shareUrl = String.format(getActivity().getResources().getString(R.string.order_sent_restaurant_link), String.valueOf(restaurant.id), imageUrl, deliverToUrl);
                }

                // The callback has two paths. The one-argument method replaces shareUrl with the
                // shortened URL. The no-argument method falls back to the default link. Either
                // way, the composed text is shareText, a space, then shareUrl.
                io.shortlink.LinkShortener.shorten(shareUrl, new io.shortlink.LinkShortener.Callback() {
                    @Override
                    public void onShortened(io.shortlink.ShortLink bitlyUrl) {
                        // The field is overwritten before the isAdded check, so it changes even
                        // when the fragment has detached in the meantime.
                        shareUrl = bitlyUrl.getUrl();
                        // The callback can arrive after the fragment leaves its activity.
                        // getActivity() would then be null, and the tweet composer needs a
                        // context.
                        if (!isAdded()) {
                            return;
                        }

                        final com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder builder = new com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder(getActivity());
                        builder.text(shareText + " " + shareUrl).show();
                    }

                    @Override
                    public void onError() {
                        Log.e("error" , "bitlyError");
                        shareUrl = "https://go.menuly.example/Aorq/ELF7whkFHy";
                        if (!isAdded()) {
                            return;
                        }
                            final com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder builder = new com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder(getActivity());
                            builder.text(shareText + " " + shareUrl).show();
                    }
                });
                // This is logged as soon as shortening starts, whether the composer later appears
                // or not.
                AnalyticsSDKHelper.getInstance(getActivity()).logOrderSharedTwitter(getActivity());
            }
        });
        // This raises the celebration image above its siblings in the same parent so the animation
        // is drawn on top.
        celebrationImage.bringToFront();

        final Button seeOrderStatusButton = (Button) rootView.findViewById(R.id.see_order_status_button);

        // The handler is created on the thread running onCreateView (the UI thread), and frame
        // loading starts 500 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The loaded frames are played on celebrationImage. The Runnable handed to
                // animateRawManually is what expands the panels.
                CustomAnimationDrawable.loadRaw(R.drawable.watt_celebration_animation, getActivity(), new CustomAnimationDrawable.OnDrawableLoadedListener() {
                    @Override
                    public void onDrawableLoaded(List<CustomAnimationDrawable.MyFrame> myFrameList) {
                        CustomAnimationDrawable.animateRawManually(myFrameList, celebrationImage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs after delays and callbacks, so the fragment
                                        // may already be detached. getActivity() would then be
                                        // null.
                                        if (isAdded()) {
                                            // Density converts the dp targets to pixels. At
                                            // density 2.0, 190 dp becomes 380 px.
                                            float d = getActivity().getResources().getDisplayMetrics().density;
                                            // The animation goes from the panel's current measured
                                            // height to the target. Each update writes the new
                                            // value into the layout params, which triggers a new
                                            // layout pass.
                                            ValueAnimator vaShareLayout = ValueAnimator.ofInt(shareLayout.getMeasuredHeight(), (int) (190 * d));
                                            vaShareLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                    ViewGroup.LayoutParams params = shareLayout.getLayoutParams();
                                                    params.height = value.intValue();
                                                    shareLayout.setLayoutParams(params);
                                                }
                                            });
                                            vaShareLayout.setDuration(500);
                                            // The text panel shrinks or grows to 45 dp only in the
                                            // portrait, at most 800 px case that also picked the
                                            // small layout; every other case targets 80 dp. At
                                            // density 3.0 these targets are 135 px and 240 px.
                                            if (getActivity().getResources().getConfiguration().orientation ==
                                                    Configuration.ORIENTATION_PORTRAIT) {
                                                if (getActivity().getResources().getDisplayMetrics().heightPixels <= 800) {
                                                    ValueAnimator vaOrderSentTextLayout = ValueAnimator.ofInt(orderSentTextLayout.getMeasuredHeight(), (int) (45 * d));
                                                    vaOrderSentTextLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            Integer value = (Integer) animation.getAnimatedValue();
                                                            ViewGroup.LayoutParams params = orderSentTextLayout.getLayoutParams();
                                                            params.height = value.intValue();
                                                            orderSentTextLayout.setLayoutParams(params);
                                                        }
                                                    });
                                                    vaOrderSentTextLayout.setDuration(500);
                                                    vaOrderSentTextLayout.start();
                                                } else {
                                                    ValueAnimator vaOrderSentTextLayout = ValueAnimator.ofInt(orderSentTextLayout.getMeasuredHeight(), (int) (80 * d));
                                                    vaOrderSentTextLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            Integer value = (Integer) animation.getAnimatedValue();
                                                            ViewGroup.LayoutParams params = orderSentTextLayout.getLayoutParams();
                                                            params.height = value.intValue();
                                                            orderSentTextLayout.setLayoutParams(params);
                                                        }
                                                    });
                                                    vaOrderSentTextLayout.setDuration(500);
                                                    vaOrderSentTextLayout.start();
                                                }
                                            } else {
                                                ValueAnimator vaOrderSentTextLayout = ValueAnimator.ofInt(orderSentTextLayout.getMeasuredHeight(), (int) (80 * d));
                                                vaOrderSentTextLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        Integer value = (Integer) animation.getAnimatedValue();
                                                        ViewGroup.LayoutParams params = orderSentTextLayout.getLayoutParams();
                                                        params.height = value.intValue();
                                                        orderSentTextLayout.setLayoutParams(params);
                                                    }
                                                });
                                                vaOrderSentTextLayout.setDuration(500);
                                                vaOrderSentTextLayout.start();
                                            }
                                            // The share panel starts right after the text panel
                                            // animation, and both last 500 ms, so the two run
                                            // together.
                                            vaShareLayout.start();
                                        }
                                    }
                                }
                        );
                    }
                });
            }
        }, 500);

        seeOrderStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // startActivities stacks three screens: the restaurant list at the bottom, then
                // the profile opened on recent orders, then order status on top. Back from status
                // therefore leads to the profile and then to the list.
                Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                // If the restaurant list is already in the task, the activities above it are
                // cleared instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("open_with_recent_orders", true);

                Intent orderStatusIntent = new Intent(getActivity(), OrderStatusActivity.class);

                getActivity().startActivities(new Intent[]{intent, profileIntent, orderStatusIntent});
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share dialog results reach the SDK only through this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_sent_fragment,
                menu);
        super.onCreateOptionsMenu(menu,
                inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This item closes the whole host activity; any other item is left to the default
        // handling.
        if (item.getItemId() == R.id.menu_item_order_sent) {
            getActivity().finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
