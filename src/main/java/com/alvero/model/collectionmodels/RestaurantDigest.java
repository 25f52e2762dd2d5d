/*
 * Holds a restaurant summary that Gson fills from "restaurant_id", "name" and "address", where the
 * address is a Location. Each field has a plain setter and a fluent one that returns this, so
 * values can be set in a single chained expression. Identity rests on the restaurant id alone, so
 * equals and hashCode ignore the name and address.
 */
package com.alvero.model.collectionmodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.alvero.model.usermodels.Location;

/**
 * Restaurant Digest
 */
public class RestaurantDigest {
    /**
     * Restaurant id
     */
    @SerializedName("restaurant_id")
    private String mRestaurantId = null;

    /**
     * Name
     */
    @SerializedName("name")
    private String mName = null;

    /**
     * Address
     */
    @SerializedName("address")
    private Location mAddress = null;

    /**
     * Returns this so calls chain, as in new
     * RestaurantDigest().restaurantId(id).name(n).address(loc); setRestaurantId stores the same
     * field but returns nothing.
     */
    public RestaurantDigest restaurantId(String restaurantId) {
        this.mRestaurantId = restaurantId;
        return this;
    }

        /**
         * Get Restaurant Id
         */
    public String getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.mRestaurantId = restaurantId;
    }

    public RestaurantDigest name(String name) {
        this.mName = name;
        return this;
    }

    /**
     * Get name
     * @return name
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public RestaurantDigest address(Location address) {
        this.mAddress = address;
        return this;
    }

    /**
     * Get address
     * @return address
     */
    public Location getAddress() {
        return mAddress;
    }

    public void setAddress(Location address) {
        this.mAddress = address;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RestaurantDigest restaurant = (RestaurantDigest) o;
        // Digests with the same id are equal even if their names or addresses differ, and two
        // digests with null ids are equal to each other.
        return Objects.equal(this.getRestaurantId(), restaurant.getRestaurantId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; changing the id of a digest that is already in a
        // HashSet or HashMap leaves it in the wrong bucket.
        return Objects.hashCode(getRestaurantId());
    }


    @Override
    public String toString()  {
        String sb = "class Restaurant Digest {\n" +
                "    restaurant id: " + toIndentedString(mRestaurantId) + "\n" +
                "    name: " + toIndentedString(mName) + "\n" +
                "    address: " + toIndentedString(mAddress) + "\n" +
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
        // Lets a multi-line Location string nest under the "address:" label with each later line
        // indented.
        return o.toString().replace("\n", "\n    ");
    }

}
