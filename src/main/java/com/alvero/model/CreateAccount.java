package com.alvero.model;

/**
 * Sign-up details entered over the registration screens, kept until the account is created.
 */
public class CreateAccount {

    private static CreateAccount sInstance;
    private String mFirstName = "";
    private String mLastName = "";
    private String mEmail = "";

    public static CreateAccount getInstance() {

        synchronized (CreateAccount.class) {
            if (sInstance == null) {
                sInstance = new CreateAccount();
            }
            return sInstance;
        }
    }

    private CreateAccount() {}

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(final String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(final String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(final String email) {
        mEmail = email;
    }

    /**
     * Clears what was entered, once the account exists or the user has logged in.
     */
    public void reset() {
        mFirstName = "";
        mLastName = "";
        mEmail = "";
    }
}
