/*
 * Read by Gson from the user object that the API returns, with each field under its
 * @SerializedName key and each list element built as an Address, Phone, Card or Identity. Every
 * field starts null, and a key missing from the answer leaves it null, so callers should check
 * lists and boxed values before use. The getters hand back the stored objects themselves, so
 * changing a returned list changes this User.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user with their saved addresses, phones, cards, identities and token.
 */
public class User {

    @SerializedName("id")
    private String id = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("first_name")
    private String firstName = null;

    @SerializedName("last_name")
    private String lastName = null;

    @SerializedName("birth_date")
    private String birthDate = null;

    @SerializedName("profile_image")
    private String profileImage = null;

    /**
     * A boxed Double, so a missing default_gratuity is null, not 0.0.
     */
    @SerializedName("default_gratuity")
    private Double defaultGratuity = null;

    /**
     * A boxed Boolean that is null when missing, so Boolean.TRUE.equals(getIsOneTapEnabled())
     * avoids an unboxing NullPointerException.
     */
    @SerializedName("is_one_tap_enabled")
    private Boolean isOneTapEnabled = null;

    @SerializedName("favorites_collection_id")
    private String favoritesCollectionId = null;

    @SerializedName("should_see_waitr_restaurant")
    private Boolean shouldSeeWaitrRestaurant = null;

    /**
     * Null, not empty, when the answer has no addresses key; the same holds for phones, cards and
     * identities.
     */
    @SerializedName("addresses")
    private List<Address> addresses = null;

    /**
     * Each Phone is parsed with clicked set to false, because that field is transient.
     */
    @SerializedName("phones")
    private List<Phone> phones = null;

    @SerializedName("cards")
    private List<Card> cards = null;

    @SerializedName("identities")
    private List<Identity> identities = null;

    /**
     * A nested Token with the access and refresh tokens; it is null when the answer carries none.
     */
    @SerializedName("token")
    private Token token = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public Double getDefaultGratuity() {
        return defaultGratuity;
    }

    public void setDefaultGratuity(Double defaultGratuity) {
        this.defaultGratuity = defaultGratuity;
    }

    public Boolean getIsOneTapEnabled() {
        return isOneTapEnabled;
    }

    public void setIsOneTapEnabled(Boolean isOneTapEnabled) {
        this.isOneTapEnabled = isOneTapEnabled;
    }

    public String getFavoritesCollectionId() {
        return favoritesCollectionId;
    }

    public void setFavoritesCollectionId(String favoritesCollectionId) {
        this.favoritesCollectionId = favoritesCollectionId;
    }

    public Boolean getShouldSeeWaitrRestaurant() {
        return shouldSeeWaitrRestaurant;
    }

    public void setShouldSeeWaitrRestaurant(Boolean shouldSeeWaitrRestaurant) {
        this.shouldSeeWaitrRestaurant = shouldSeeWaitrRestaurant;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * Stores the given list itself without copying it, so later changes to that list show up here.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
