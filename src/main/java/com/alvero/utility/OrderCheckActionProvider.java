/*
 * Supplies the order button for the action bar. It inflates a check image with a count badge;
 * tapping the image opens OrderReviewActivity when the ordered-items store has something to
 * review, and otherwise shows a toast. updateBadge reads submitted plus unsubmitted item counts
 * from the store and shows or hides the badge. It keeps the application it was last given, so a
 * view created later through onCreateActionView(MenuItem) is badged at once. Both view-creating
 * methods replace actionView and countView, which updateBadge reads, so updateBadge has to follow
 * one of them.
 */
package com.alvero.utility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;

public final class OrderCheckActionProvider extends ActionProvider {
  private TextView countView;
  private Context context;
  private View actionView;
  /**
   * Set by updateBadge; while non-null, onCreateActionView(MenuItem) refreshes the badge on each
   * new view.
   */
  public WTRApplication application;
  
  public OrderCheckActionProvider(Context context) {
    super(context);
    this.context = context;
  }
  
  @Override
  public final View onCreateActionView() {
    actionView = LayoutInflater.from(context).inflate(R.layout.action_bar_check_button, null);
    ImageView checkImage = (ImageView)actionView.findViewById(R.id.action_bar_check_image);
    // Kept in a field because updateBadge writes the count into it later.
    countView = ((TextView)actionView.findViewById(R.id.action_bar_check_count));
    

    checkImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        WTROrderedItemsStore itemStore = WTROrderedItemsStore.getInstance(context);
        // The review opens when the store holds entries for more than one key, or when the current
        // user's list is non-empty. Otherwise a long toast is shown.
        if ((itemStore.getOrderedItems().size() > 1) || (itemStore.getOrderedItems().get(itemStore.getCurrentUserKey()).size() > 0)) {
          Intent reviewIntent = new Intent(context, OrderReviewActivity.class);
          context.startActivity(reviewIntent);
        } else {
          Toast.makeText(context, "No items in current order", Toast.LENGTH_LONG)
            .show();
        }
      }
    });
    return actionView;
  }
  
  @Override
  public final View onCreateActionView(MenuItem forItem) {
    actionView = LayoutInflater.from(context).inflate(R.layout.action_bar_check_button, null);
    ImageView checkImage = (ImageView)actionView.findViewById(R.id.action_bar_check_image);
    countView = ((TextView)actionView.findViewById(R.id.action_bar_check_count));
    

    checkImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        WTROrderedItemsStore itemStore = WTROrderedItemsStore.getInstance(context);
        if ((itemStore.getOrderedItems().size() > 1) || (itemStore.getOrderedItems().get(itemStore.getCurrentUserKey()).size() > 0)) {
          Intent reviewIntent = new Intent(context, OrderReviewActivity.class);
          context.startActivity(reviewIntent);
        } else {
          Toast.makeText(context, "No items in current order", Toast.LENGTH_LONG)
            .show();
        }
      }
    });
    // Restores the badge on the recreated view, using the application from the last updateBadge
    // call.
    if (application != null) updateBadge(application);
    return actionView;
  }
  
  /**
   * Needs actionView from an earlier onCreateActionView call, since the image and the badge views
   * are looked up inside it. The count is the store's unsubmitted plus submitted items, so 2 and 3
   * show "5".
   */
  public final void updateBadge(WTRApplication application) {
    this.application = application;
    

    int totalOrderedItems = 
      WTROrderedItemsStore.getInstance(getContext()).getUnsubmittedItemsCount() + 
      WTROrderedItemsStore.getInstance(getContext()).getSubmittedItemsCount();
    ImageView checkImage = (ImageView)actionView.findViewById(R.id.action_bar_check_image);
    FrameLayout badgeLayout = (FrameLayout)actionView.findViewById(R.id.action_bar_check_badge);
    
    if (totalOrderedItems == 0) {
      // An empty order hides the badge completely.
      badgeLayout.setVisibility(View.GONE);
    } else {
      badgeLayout.setVisibility(View.VISIBLE);
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the count text spans the badge width and
      // takes its own height.
      FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(-1, -2);
      float scale = context.getResources().getDisplayMetrics().density;
      countView.setLayoutParams(badgeLayoutParams);
      


      countView.setText(Integer.toString(totalOrderedItems));
    }
    
    // Installs the same open-review-or-toast handler again on the image found in actionView.
    checkImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        WTROrderedItemsStore itemStore = WTROrderedItemsStore.getInstance(context);
        if ((itemStore.getOrderedItems().size() > 1) || (itemStore.getOrderedItems().get(itemStore.getCurrentUserKey()).size() > 0)) {
          Intent reviewIntent = new Intent(context, OrderReviewActivity.class);
          context.startActivity(reviewIntent);
        } else {
          Toast.makeText(context, "No items in current order", Toast.LENGTH_LONG)
            .show();
        }
      }
    });
  }
}
