/*
 * Holds a collection that Gson fills from the JSON keys "collection", "restaurants" and "items";
 * any field whose key is absent stays null. Equality and hashing look only at the collection info,
 * so two instances with the same info but different restaurant or item lists compare equal and
 * hash alike. toString prints all three fields and indents any nested multi-line output by four
 * spaces.
 */
package com.alvero.model.collectionmodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Collection
 */
public class Collection {
    /**
     * Collection Info
     */
    @SerializedName("collection")
    private CollectionInfo mCollectionInfo = null;


    /**
     * Restaurant Digests
     */
    @SerializedName("restaurants")
    private List<RestaurantDigest> mRestaurantDigests = null;


    /**
     * Items array
     */
    @SerializedName("items")
    private List<ItemId> mItems = null;

    /**
     * Get collection info
     * @return Collection Info
     */
    public CollectionInfo getCollectionInfo() {
        return mCollectionInfo;
    }

    public void setCollectionInfo(CollectionInfo collectionInfo) {
        this.mCollectionInfo = collectionInfo;
    }

    /**
     * Restaurant Digest
     */
    public List<RestaurantDigest> getRestaurantDigests() {
        return mRestaurantDigests;
    }

    public void setRestaurantDigests(List<RestaurantDigest> restaurantDigests) {
        this.mRestaurantDigests = restaurantDigests;
    }

    /**
     * ItemIDs Array
     */
    public List<ItemId> getItems() {
        return mItems;
    }

    public void setItems(List<ItemId> items) {
        this.mItems = items;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Collection collection = (Collection) o;
        // Only the collection info is compared, so two objects that differ only in their
        // restaurant or item lists are still equal; two objects whose info is null on both sides
        // are also equal.
        return Objects.equal(this.getCollectionInfo(), collection.getCollectionInfo());
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the equals/hashCode
        // contract; a null info always gives the same fixed hash.
        return Objects.hashCode(this.getCollectionInfo());
    }


    @Override
    public String toString()  {
        String sb = "class Collection {\n" +
                "    collectionInfo: " + toIndentedString(mCollectionInfo) + "\n" +
                "    restaurantDigests: " + toIndentedString(mRestaurantDigests) + "\n" +
                "    items: " + toIndentedString(mItems) + "\n" +
                '}';
        return sb;
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Each newline in the nested text gains four spaces, so "a\nb" becomes "a\n    b" and
        // lines up under the field label.
        return o.toString().replace("\n", "\n    ");
    }

}
