/*
 * Body of a profile update that Gson writes under the @SerializedName keys, such as first_name and
 * current_password. Every field is a reference type that starts at null, which is what lets a
 * field mean "no change". A primitive would always carry a value such as 0 or false.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Changes to the user. Fields left null are not changed. Changing the email or password needs the
 * current password, or the linked identity for a user without one.
 */
public class UpdatedUser {

    @SerializedName("first_name")
    private String firstName = null;

    @SerializedName("last_name")
    private String lastName = null;

    @SerializedName("email")
    private String email = null;

    /**
     * The new password; current_password carries the old one for the check.
     */
    @SerializedName("password")
    private String password = null;

    @SerializedName("current_password")
    private String currentPassword = null;

    /**
     * A string sent as given; no date format is applied here.
     */
    @SerializedName("birth_date")
    private String birthDate = null;

    @SerializedName("profile_image")
    private String profileImage = null;

    /**
     * Double rather than double, so an untouched gratuity stays null instead of becoming 0.0.
     */
    @SerializedName("default_gratuity")
    private Double defaultGratuity = null;

    /**
     * Boxed for the same reason, so false and "no change" stay distinct.
     */
    @SerializedName("is_one_tap_enabled")
    private Boolean isOneTapEnabled = null;

    /**
     * The same nested uid and token object as in UserLogin and NewUser.
     */
    @SerializedName("identity")
    private UserLoginIdentity identity = null;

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

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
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

    public UserLoginIdentity getIdentity() {
        return identity;
    }

    public void setIdentity(UserLoginIdentity identity) {
        this.identity = identity;
    }
}
