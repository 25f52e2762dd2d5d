/*
 * Shows the signed-in user's collections in a RecyclerView, plus a panel about one chosen
 * collection. onCreateView wires the adapter, the panel views and their click listeners, and
 * registers this fragment as the activity's back handler. The package-visible fields are shared
 * with the listener classes that expand, share and hide parts of the panel. Each resume subscribes
 * to the collections subject and then requests the list; each pause unsubscribes.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.ProfileSettingsActivity;
import com.alvero.adapter.CollectionAdapter;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;

/**
 * Profile tab listing the signed-in user's collections. A row opens the collection; a row's extra
 * button shows a panel for that collection, whose expanded form shares it. Back closes the panel
 * before it leaves the profile.
 */
public final class CollectionListFragment extends BaseFragment2
        implements CollectionAdapter.CollectionExtraListener, ProfileActivity.BackPressHandler {

    /** The collection the panel was opened for. */
    Collection collection;
    /**
     * The panel's container. handleBack tests its visibility, and closePanel resets its height to
     * the collapsed dimension.
     */
    View recyclerContainer;
    /**
     * Package-visible so CollapsedHeaderHideListener can set it GONE when its fade-out ends.
     */
    View collapsedHeader;
    View expandButton;
    View expandedPanel;
    private TextView collapsedTitle;
    private TextView expandedTitle;
    private TextView expandedDescription;
    private View loadingView;
    private CollectionAdapter adapter;
    /**
     * Set on each resume while a user is signed in; stays null if no user was signed in at the
     * first resume.
     */
    private Subscription subscription;

    public static CollectionListFragment newInstance() {
        return new CollectionListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Without setHasOptionsMenu, onCreateOptionsMenu is not called. The cast requires the host
        // to be a ProfileActivity.
        setHasOptionsMenu(true);
        ((ProfileActivity) getActivity()).backHandler = this;

        loadingView = view.findViewById(R.id.collection_list_loading_view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.collection_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows appear when a response reaches adapter.setCollections.
        adapter = new CollectionAdapter(new ArrayList<Collection>());
        adapter.clickListener = new OpenCollectionCallback(this);
        adapter.extraListener = this;
        recyclerView.setAdapter(adapter);

        recyclerContainer = view.findViewById(R.id.collection_list_panel);
        collapsedHeader = view.findViewById(R.id.collection_list_collapsed_header);
        expandButton = view.findViewById(R.id.collection_list_expand_button);
        expandedPanel = view.findViewById(R.id.collection_list_expanded_panel);
        collapsedTitle = (TextView) view.findViewById(R.id.collection_list_collapsed_title);
        expandedTitle = (TextView) view.findViewById(R.id.collection_list_expanded_title);
        expandedDescription = (TextView) view.findViewById(R.id.collection_list_expanded_description);
        expandButton.setOnClickListener(new ExpandPanelClickListener(this));
        view.findViewById(R.id.collection_list_share).setOnClickListener(new ShareCollectionClickListener(this));
        return view;
    }

    @Override
    public void onCollectionExtraClick(Collection collection) {
        // Stored first, so the panel's listeners, which hold this fragment, act on this
        // collection.
        this.collection = collection;
        // Resets any expanded state left from an earlier collection, so the panel opens collapsed.
        // closePanel hides the container, which is shown again below.
        closePanel();
        collapsedTitle.setText(collection.getCollectionInfo().getTitle());
        expandedTitle.setText(collection.getCollectionInfo().getTitle());
        expandedDescription.setText(collection.getCollectionInfo().getDescription());
        recyclerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleBack() {
        // The panel counts as open in either form. The first back press closes it, and the next
        // finishes the activity.
        if (recyclerContainer.getVisibility() == View.VISIBLE) {
            closePanel();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Hides the panel, back in its collapsed form (the form ExpandPanelClickListener starts from).
     */
    private void closePanel() {
        recyclerContainer.setVisibility(View.GONE);
        // The height is written into the existing LayoutParams and takes effect only after
        // requestLayout.
        recyclerContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.collections_panel_collapsed_height);
        recyclerContainer.requestLayout();
        // CollapsedHeaderHideListener may have left the header faded out and GONE, so both its
        // alpha and its visibility are restored. The expanded panel gets the opposite.
        collapsedHeader.setAlpha(1.0f);
        collapsedHeader.setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.VISIBLE);
        expandedPanel.setAlpha(0.0f);
        expandedPanel.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recent_orders_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getActivity(), ProfileSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_collection_list;
    }

    /**
     * Reloads the collections each time the tab resumes, so edits and deletions made in the
     * collection screens show on return.
     */
    @Override
    protected void subscribeForNetworkRequests() {
        // With no signed-in user nothing is subscribed, and the loading view is left as it is.
        if (SessionManager.getInstance().currentUser == null) {
            return;
        }
        // The subscriber is attached before getUserCollections below fires, so it is in place when
        // the result is emitted.
        subscription = CollectionsHelper.getInstance().createGetUserCollectionsSubject().subscribe(new Subscriber<Response<List<Collection>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Both outcomes hide the loading view; an error only toasts and leaves the list
                // unchanged.
                loadingView.setVisibility(View.GONE);
                ErrorToaster.getInstance().showError(getActivity(), e);
            }

            @Override
            public void onNext(Response<List<Collection>> response) {
                loadingView.setVisibility(View.GONE);
                // The body goes to CollectionsHelper as well as the adapter, so code that reads
                // the stored collections sees this list. A null body is passed to both as it is.
                CollectionsHelper.getInstance().setMyCollections(response.body());
                adapter.setCollections(response.body());
            }
        });
        CollectionsHelper.getInstance().getUserCollections(SessionManager.getInstance().currentUser.getId());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
