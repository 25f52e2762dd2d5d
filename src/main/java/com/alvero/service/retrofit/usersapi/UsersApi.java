/*
 * Retrofit interface for the user account endpoints: users, logins, addresses, phones, identities,
 * cards, payment client tokens, password resets, access tokens and collections. Every method
 * returns an Observable of Result, so transport failures arrive as Result values rather than
 * stream errors, and UsersService maps them with its result transformer. Methods with an
 * Authorization header send the caller's token as given; account creation, logins, password resets
 * and the client credential exchange send none. Retrofit inserts path values such as userId into
 * the URL.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.BraintreeToken;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.RequestResetPasswordBody;
import com.alvero.model.usermodels.ResetUserPasswordBody;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginRefresh;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface UsersApi {

    /**
     * Fetches one user by id.
     */
    @GET("users/{userId}")
    Observable<Result<User>> getUser(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId
    );

    /**
     * Sends an UpdatedUser body with PUT and returns the resulting User.
     */
    @PUT("users/{userId}")
    Observable<Result<User>> updateUser(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Body UpdatedUser updatedUser
    );

    /**
     * Creates an account with no token header.
     */
    @POST("users")
    Observable<Result<User>> createUser(
            @Body NewUser newUser
    );

    /**
     * Same path as loginUser: PUT with a refresh body refreshes a login, while POST with
     * credentials below starts one.
     */
    @PUT("users/logins")
    Observable<Result<User>> loginUserRefresh(
            @Body UserLoginRefresh userLoginRefresh
    );

    /**
     * Returns the User for the given login credentials.
     */
    @POST("users/logins")
    Observable<Result<User>> loginUser(
            @Body UserLogin userLogin
    );

    /**
     * Adds an address to the user and returns the created Address.
     */
    @POST("users/{userId}/addresses")
    Observable<Result<Address>> createAddress(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Body NewAddress newAddress
    );

    /**
     * Returns the user's addresses in one list; there are no paging parameters.
     */
    @GET("users/{userId}/addresses")
    Observable<Result<List<Address>>> getAddresses(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId
    );

    /**
     * Updates the address with the given id using a NewAddress body, the same type used for
     * creation.
     */
    @PUT("users/{userId}/addresses/{addressId}")
    Observable<Result<Address>> updateAddress(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("addressId") String addressId,
            @Body NewAddress newAddress
    );

    /**
     * DELETE calls declare Result<Void>, so a success carries no usable body and only the status
     * matters.
     */
    @DELETE("users/{userId}/addresses/{addressId}")
    Observable<Result<Void>> deleteAddress(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("addressId") String addressId
    );

    /**
     * Adds a phone from a NewPhone body and returns the created Phone.
     */
    @POST("users/{userId}/phones")
    Observable<Result<Phone>> createPhone(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Body NewPhone newPhone
    );

    /**
     * Returns the user's phones in one list with no paging parameters.
     */
    @GET("users/{userId}/phones")
    Observable<Result<List<Phone>>> getPhones(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId
    );

    /**
     * Updates a phone with the same NewPhone body type used for creation.
     */
    @PUT("users/{userId}/phones/{phoneId}")
    Observable<Result<Phone>> updatePhone(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("phoneId") String phoneId,
            @Body NewPhone newPhone
    );

    /**
     * Removes one phone; the success response has no body.
     */
    @DELETE("users/{userId}/phones/{phoneId}")
    Observable<Result<Void>> deletePhone(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("phoneId") String phoneId
    );

    /**
     * Removes one identity from the user, sending no request body and reading no response body.
     */
    @DELETE("users/{userId}/identities/{identityId}")
    Observable<Result<Void>> deleteIdentity(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("identityId") String identityId
    );

    /**
     * Adds a card from a NewCard body and returns the resulting Card.
     */
    @POST("users/{userId}/cards")
    Observable<Result<Card>> createCard(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Body NewCard newCard
    );

    /**
     * Unlike the other updates, sends a full Card rather than a New-prefixed body type.
     */
    @PUT("users/{userId}/cards/{cardId}")
    Observable<Result<Card>> updateCard(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("cardId") String cardId,
            @Body Card card
    );

    /**
     * The card is addressed by a payment token, not by the card id used in updateCard.
     */
    @DELETE("users/{userId}/cards/{paymentToken}")
    Observable<Result<Void>> deleteCard(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId,
            @Path("paymentToken") String paymentToken
    );

    /**
     * The path lies outside users/ but still takes the caller's token.
     */
    @GET("payments/client-tokens")
    Observable<Result<BraintreeToken>> getBraintreeToken(
            @Header("Authorization") String accessToken
    );

    /**
     * Same path as resetUserPassword: POST starts a reset, PUT below completes it, and neither
     * sends a token.
     */
    @POST("users/passwords/resets")
    Observable<Result<Void>> requestResetPassword(
            @Body RequestResetPasswordBody body
    );

    /**
     * Completes a password reset from the body's contents.
     */
    @PUT("users/passwords/resets")
    Observable<Result<Void>> resetUserPassword(
            @Body ResetUserPasswordBody resetUserPasswordBody
    );

    /**
     * Exchanges client credentials for an OldAccessCredential without an Authorization header.
     */
    @POST("access-token?")
    Observable<Result<OldAccessCredential>> getAccessTokenFromCred(
            @Body ClientCredBody clientCredBody
    );

    /**
     * Returns the user's collections in one list.
     */
    @GET("users/{userId}/collections")
    Observable<Result<List<Collection>>> getUserCollections(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId
    );
}
