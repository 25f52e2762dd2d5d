/*
 * Shows a list of collections in a RecyclerView. Each row gets a title, a restaurant count, a lock
 * when the collection isn't public, an extra button and a cover image loaded with Picasso. The
 * context used for string resources and Picasso is captured in onCreateViewHolder, which
 * RecyclerView runs before any bind reads it. Row taps reach clickListener through the view
 * holder, while extra-button taps reach extraListener through a CollectionExtraClickListener built
 * on each bind. Either listener may stay null, and its taps are then ignored.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.model.collectionmodels.Collection;

import java.util.List;

public final class CollectionAdapter extends RecyclerView.Adapter {
    /**
     * Set from outside after construction; a null value means taps on the extra button do nothing.
     */
    public CollectionExtraListener extraListener;
    public CollectionClickListener clickListener;
    /**
     * Taken from the parent in onCreateViewHolder and null until the first row is created.
     */
    private Context context;
    /**
     * Replaced wholesale by setCollections and read by position at bind and tap time; the list is
     * stored as given, not copied.
     */
    private List<Collection> collections;

    public CollectionAdapter(List<Collection> collections) {this.collections = collections;}

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_collection_list, viewGroup, false);
        @SuppressWarnings("UnnecessaryLocalVariable") CollectionViewHolder viewHolder = new CollectionViewHolder(v);

        context = viewGroup.getContext();
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) viewHolder;
        Collection collection = collections.get(position);

        // Rows whose collection lacks info or digests are not bound at all, so their views keep
        // whatever an earlier bind left in them.
        if (collection.getCollectionInfo() != null && collection.getRestaurantDigests() != null) {
            // Records the bound position on both the image and name views through one shared tag
            // object.
            CollectionPositionTag tag = new CollectionPositionTag();
            tag.position = position;
            collectionViewHolder.image.setTag(tag);
            collectionViewHolder.name.setTag(tag);

            tag.position = position;
            collectionViewHolder.image.setTag(tag);
            collectionViewHolder.name.setTag(tag);

            collectionViewHolder.name.setText(collection.getCollectionInfo().getTitle());

            if (collection.getCollectionInfo().getIsPublic()) {
                collectionViewHolder.lock.setVisibility(View.GONE);
            } else {
                collectionViewHolder.lock.setVisibility(View.VISIBLE);
            }

            if (collection.getRestaurantDigests() != null) {
                // The count is the size of the digest list put into the resource string, e.g.
                // three digests fill the string's placeholder with "3".
                collectionViewHolder.count.setText(String.format(context.getResources().getString(R.string.collections_list_restaurant_count),
                    Integer.toString(collection.getRestaurantDigests().size())));
            } else {
                collectionViewHolder.count.setText(String.format(context.getResources().getString(R.string.collections_list_restaurant_count), "0"));
            }

            // The extra button is hidden only for a private collection whose id contains
            // "favorite"; a public one, or a private one with another id, shows it.
            if (collection.getCollectionInfo().getId().contains("favorite") && !collection.getCollectionInfo().getIsPublic()) {
                collectionViewHolder.extra.setVisibility(View.GONE);
            } else {
                collectionViewHolder.extra.setVisibility(View.VISIBLE);
            }

            // A new listener is built on each bind and captures this bind's collection, so a tap
            // reports the collection last bound to the row.
            collectionViewHolder.extra.setOnClickListener(new CollectionExtraClickListener(this, collection));

            // The image starts hidden on each bind and is shown again only by the Picasso callback
            // on success.
            collectionViewHolder.image.setVisibility(View.GONE);

            String imageURL = collection.getCollectionInfo().getCoverPhoto();
            if (imageURL != null && !imageURL.equals("")) {
                // Height is capped at 640 pixels and the width follows the aspect ratio because
                // width 0 is passed. Smaller images are not enlarged, and the memory cache is
                // neither read nor written.
                Picasso.with(context)
                    .load(imageURL)
                    .resize(0, 640)
                    .onlyScaleDown()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(collectionViewHolder.image, new PicassoImageCallback(this, collectionViewHolder));
            } else {
                // Cancelling stops a pending load from an earlier bind of this recycled row from
                // filling the image after the placeholder is shown.
                Picasso.with(context).cancelRequest(collectionViewHolder.image);
                collectionViewHolder.image.setVisibility(View.GONE);
                collectionViewHolder.noImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final long getItemId(int i) { return collections.get(i).hashCode(); }

    @Override
    public final int getItemCount() { return collections.size(); }

    public final void setCollections(List<Collection> collections) {
        this.collections = collections;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Row 0 reports view type 0 and every other row reports 2; onCreateViewHolder ignores the
        // type and inflates the same layout.
        if (position == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    public interface CollectionExtraListener {
        void onCollectionExtraClick(Collection collection);
    }

    public interface CollectionClickListener {
        void onCollectionClick(Collection collection);
    }

    /**
     * Holds a row position; the private constructor means only CollectionAdapter can create it.
     */
    static final class CollectionPositionTag {
        public int position;

        private CollectionPositionTag() {}
    }

    final class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView noImage;
        public TextView name;
        public TextView count;
        public ImageView lock;
        public ImageView extra;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.list_collection_image);
            this.noImage = (ImageView) itemView.findViewById(R.id.list_collection_no_image);
            this.name = (TextView) itemView.findViewById(R.id.list_collection_name);
            this.count = (TextView) itemView.findViewById(R.id.list_collection_restaurant_count);
            this.lock = (ImageView) itemView.findViewById(R.id.list_collection_public_lock);
            this.extra = (ImageView) itemView.findViewById(R.id.list_collection_extra);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (clickListener != null) {
                // -1 is RecyclerView.NO_POSITION, returned while the row has no current position,
                // e.g. during removal; such taps are dropped.
                if (this.getAdapterPosition() != -1) {
                    clickListener.onCollectionClick(collections.get(this.getAdapterPosition()));
                }
            }
        }
    }
}
