/*
 * Shows the group order code after a group is created and lets the owner share a join link by SMS
 * or email. Each share button builds a deep link with the group code and the ordered restaurant's
 * id, then asks LinkShortener for a short URL. On success it shares the short URL; on error it
 * falls back to the full link. The message text comes from buildShareMessage, which reads check
 * ownership, order method, per-person limit and the code from the WTROrderedItemsStore singleton.
 * The Done menu item rebuilds the activity stack: order review when unsubmitted items remain,
 * otherwise the restaurant's info screen, in both cases above the restaurant list.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.waitrmenumodel.WTRRestaurant;

import io.shortlink.LinkShortener;
import io.shortlink.ShortLink;

import java.util.Locale;

public final class CreateGroupConfirmFragment extends BaseFragment {
    private TextView groupCodeTextView;
    private ImageButton messageButton;
    private ImageButton mailButton;

    public CreateGroupConfirmFragment() { }
    public static CreateGroupConfirmFragment newInstance() { return new CreateGroupConfirmFragment(); }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_create_group_confirm, container, false);

        groupCodeTextView = (TextView) viewRoot.findViewById(R.id.fragment_create_group_confirm_groupCodeTextView);
        messageButton = (ImageButton) viewRoot.findViewById(R.id.fragment_create_group_confirm_messageButton);
        mailButton = (ImageButton) viewRoot.findViewById(R.id.fragment_create_group_confirm_mailButton);

        // The code is read once for display here; the share buttons read it again from the store
        // at click time.
        String groupCode = WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode();
        groupCodeTextView.setText(groupCode);

        messageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An ordered restaurant must be set in the store before this click, since its id
                // is read directly.
                String restaurantId = Long.toString(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id);
                String joinURLString;
                joinURLString = "https://go.dinely.example/Aorq/ELF7whkFHy?%24deeplink_path=orders/groups/join&group_id=" +
                        WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode() + "&restaurant_id=" + restaurantId;

                final String shareLink = joinURLString;
                // Both callbacks end in shareByMessage, so a shortening failure still shares a
                // working, longer link.
                LinkShortener.shorten(shareLink, new LinkShortener.Callback() {
                    @Override
                    public void onShortened(ShortLink branchUniversalObject) {
                        // shareByMessage itself returns early if the fragment is no longer added.
                        shareByMessage(CreateGroupConfirmFragment.this, branchUniversalObject.getUrl());
                    }

                    @Override
                    public void onError() {
                        shareByMessage(CreateGroupConfirmFragment.this, shareLink);
                    }
                });
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String joinURLString;
                // Same link building as the message button, ending in shareByEmail instead.
                String restaurantId = Long.toString(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id);
                joinURLString = "https://go.dinely.example/Aorq/ELF7whkFHy?%24deeplink_path=orders/groups/join&group_id=" +
                        WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode() + "&restaurant_id=" + restaurantId;

                final String shareLink = joinURLString;
                LinkShortener.shorten(shareLink, new LinkShortener.Callback() {
                    @Override
                    public void onShortened(ShortLink branchUniversalObject) {
                        shareByEmail(CreateGroupConfirmFragment.this, branchUniversalObject.getUrl());
                    }

                    @Override
                    public void onError() {
                        shareByEmail(CreateGroupConfirmFragment.this, shareLink);
                    }
                });
            }
        });

        return viewRoot;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so only this
        // fragment's menu is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_fragment_create_group_confirm, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        // Items other than Done are left to the default handling.
        if (item.getItemId() != R.id.menu_item_done) { return super.onOptionsItemSelected(item); }

        // Unsubmitted items send the user to order review; otherwise they go to the restaurant's
        // info page.
        if (WTROrderedItemsStore.getInstance(getActivity()).getUnsubmittedItemsCount() > 0) {
            Intent intentList = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);

            // With CLEAR_TOP, an existing RestaurantListActivity in the task has the activities
            // above it removed, and the second intent opens on top of it.
            intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent intentReview = new Intent(getActivity(), OrderReviewActivity.class);
            getActivity().startActivities(new Intent[]{intentList, intentReview});
        } else {
            WTRRestaurant restaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
            Intent intentList = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
            intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent intentInfo = new Intent(getActivity(), RestaurantInfoActivity.class);
            // The restaurant id is passed as a long extra; the ordered restaurant must not be null
            // here.
            intentInfo.putExtra("restaurant_id", restaurant.id);

            getActivity().startActivities(new Intent[]{intentList, intentInfo});
        }

        return true;
    }

    /**
     * Assembles the invite text. Example: not owner-paid, carryout, restaurant "Cafe", limit 15,
     * code ABC gives: Hey, we are ordering for carryout from "Cafe" as a group on Dinely, separate
     * checks. Follow this link to join: <link> or enter group code ABC. Limit $15.00 per person.
     */
    private String buildShareMessage(String shareLink) {
        String groupText;
        String durationText;
        String limitText;
        String methodText;
        String restaurantName = WTROrderedItemsStore.getInstance(this.getActivity()).getOrderedRestaurant().name;
        boolean ownerPays = WTROrderedItemsStore.getInstance(this.getActivity()).ownerPaysWholeCheck();
        WtrOrderMethod orderMethod = WTROrderedItemsStore.getInstance(this.getActivity()).getOrderMethod();
        double limit = WTROrderedItemsStore.getInstance(this.getActivity()).getAmountPerUserLimit();
        String code = WTROrderedItemsStore.getInstance(this.getActivity()).getGroupOrderCode();
        // Defaults to "from"; only dine-in and bar switch it to "at".
        String restaurantPrepositionText = "from";

        if (ownerPays) {
            groupText = "Hey! Join my check";
            durationText = "I'm buying!";
            limitText = "";
        }
        else {
            groupText = "Hey, we are ordering";
            durationText = "separate checks.";
            limitText = "as a group ";
        }

        // A null order method, like an unlisted one, leaves the method phrase empty.
        if (orderMethod != null) {
            switch (orderMethod) {
                case ORDER_METHOD_DINE_IN:
                    methodText = "for dine-in";
                    restaurantPrepositionText = "at";
                    break;
                case ORDER_METHOD_CARRYOUT:
                    methodText = "for carryout";
                    break;
                case ORDER_METHOD_DELIVERY:
                    methodText = "for delivery";
                    break;
                case ORDER_METHOD_BAR:
                    methodText = "from the bar";
                    restaurantPrepositionText = "at";
                    break;
                default:
                    methodText = "";
                    break;
            }
        } else {
            methodText = "";
        }

        String perUserDollarLimit;

        // A limit of exactly 0 or exactly Double.MAX_VALUE counts as no limit, and the limit
        // sentence is left off.
        if (Double.compare(limit, 0) == 0 || Double.compare(limit, Double.MAX_VALUE) == 0) {
            perUserDollarLimit = "";
        }
        else {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, e.g. 12.5
            // becomes " Limit $12.50 per person.".
            perUserDollarLimit = String.format(Locale.US, " Limit $%.2f per person.", limit);
        }

        return String.format(Locale.US, "%s %s %s \"%s\" %son Dinely, %s Follow this link to join: %s or enter group code %s.%s",
                groupText, methodText, restaurantPrepositionText, restaurantName, limitText, durationText, shareLink, code, perUserDollarLimit);
    }

    /**
     * Static so the shortener callbacks can pass the fragment in explicitly; the isAdded guard
     * comes before any use of getActivity.
     */
    private static void shareByMessage(CreateGroupConfirmFragment createGroupConfirmFragment, String shareLink) {
        if (!createGroupConfirmFragment.isAdded()) {
            return;
        }
        Intent messageIntent = new Intent(Intent.ACTION_SEND);

        messageIntent.setData(Uri.parse("sms:"));
        messageIntent.setType("text/plain");
        messageIntent.putExtra(Intent.EXTRA_TITLE, "Send Message");
        messageIntent.putExtra(Intent.EXTRA_TEXT, createGroupConfirmFragment.buildShareMessage(shareLink));

        // Checking resolveActivity first avoids an ActivityNotFoundException; analytics is logged
        // only when a handling app exists.
        if (messageIntent.resolveActivity(createGroupConfirmFragment.getActivity().getPackageManager()) != null) {
            AnalyticsSDKHelper.getInstance(createGroupConfirmFragment.getActivity()).logGroupCodeSharedMessage(createGroupConfirmFragment.getActivity());

            createGroupConfirmFragment.startActivity(messageIntent);
        } else {
            Toast.makeText(createGroupConfirmFragment.getActivity(), "Unable to find application to send message.", Toast.LENGTH_SHORT).show();
        }
    }

    private static void shareByEmail(CreateGroupConfirmFragment createGroupConfirmFragment, String joinLink) {
        if (!createGroupConfirmFragment.isAdded()) {
            return;
        }
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        String shareText = createGroupConfirmFragment.buildShareMessage(joinLink);

        emailIntent.putExtra(Intent.EXTRA_TITLE, "Compose Email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dinely Group Order");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // As with messages, analytics is logged and the composer started only if some app can
        // handle the intent.
        if (emailIntent.resolveActivity(createGroupConfirmFragment.getActivity().getPackageManager()) != null) {
            AnalyticsSDKHelper.getInstance(createGroupConfirmFragment.getActivity()).logGroupCodeSharedEmail(createGroupConfirmFragment.getActivity());

            createGroupConfirmFragment.startActivity(emailIntent);
        }
        else {
            Toast.makeText(createGroupConfirmFragment.getActivity(), "Unable to find application to send mail.", Toast.LENGTH_SHORT).show();
        }
    }
}
