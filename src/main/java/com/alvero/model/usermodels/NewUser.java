/*
 * Body of a registration request that Gson writes field by field under the @SerializedName keys. A
 * password sign-up fills email and password, while an identity sign-up fills identity with the
 * provider's uid and token. The name, profile image and attribution fields are separate keys next
 * to these.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Registration of a new user, by password or with a linked identity.
 */
public class NewUser {

    @SerializedName("email")
    private String email = null;

    @SerializedName("password")
    private String password = null;

    @SerializedName("first_name")
    private String firstName = null;

    @SerializedName("last_name")
    private String lastName = null;

    /**
     * Written as a nested object with uid and token keys, taken from UserLoginIdentity.
     */
    @SerializedName("identity")
    private UserLoginIdentity identity = null;

    @SerializedName("profile_image")
    private String profileImage = null;

    /**
     * Gson writes the map as a flat JSON object from string keys to string values.
     */
    @SerializedName("attribution_detail")
    private Map<String, String> attributionDetail = null;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public UserLoginIdentity getIdentity() {
        return identity;
    }

    public void setIdentity(UserLoginIdentity identity) {
        this.identity = identity;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public Map<String, String> getAttributionDetail() {
        return attributionDetail;
    }

    public void setAttributionDetail(Map<String, String> attributionDetail) {
        this.attributionDetail = attributionDetail;
    }
}
