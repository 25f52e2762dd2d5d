package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A card to add: the nonce from the payment provider and a nickname.
 */
public class NewCard {

    @SerializedName("nonce")
    private String nonce = null;

    @SerializedName("nickname")
    private String nickname = null;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
