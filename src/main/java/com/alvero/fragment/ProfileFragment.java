/*
 * Shows and edits the logged-in user's profile, read from SessionManager's currentUser: name,
 * email, birth date, phones, addresses, cards, Facebook link and profile picture. onCreateView
 * sends the user back to the restaurant list when the session has no user. Otherwise setupViews
 * registers the Facebook login callback and wires each card to its editing activity. onResume
 * refreshes the text, lists and picture each time the screen returns. A new picture goes through
 * permissions, a chooser (request codes 100 and 101), the cropper, EXIF rotation, scaling and JPEG
 * compression to Base64, and is saved with updateUser. ProfileUpdateSubscriber writes the server
 * reply back into this fragment's package-private fields, which it shares with the Facebook and
 * Picasso callbacks.
 */
package com.alvero.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.alvero.R;
import com.alvero.activity.AddAddressActivity;
import com.alvero.activity.AddCreditCardActivity;
import com.alvero.activity.AddTelephoneActivity;
import com.alvero.activity.ChangeBirthdayActivity;
import com.alvero.activity.ChangeEmailActivity;
import com.alvero.activity.ChangeNameActivity;
import com.alvero.activity.ChangePasswordActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SwipeNBuySettingsActivity;
import com.alvero.adapter.AddressAdapter;
import com.alvero.adapter.CreditCardAdapter;
import com.alvero.adapter.PhoneAdapter;
import com.alvero.model.SwipeNBuyHelper;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.ScalingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Fragment used to show the user profile settings
 */
public class ProfileFragment extends BaseFragment {
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView dobTextView;
    private String birthDateText;
    private RecyclerView telephoneRecyclerView;
    private RecyclerView addressRecyclerView;
    private RecyclerView cardRecyclerView;
    /**
     * Session singleton holding currentUser; it is package-private so the subscribers in this
     * package can replace the user on it.
     */
    SessionManager userService;
    /**
     * Its text also records the link state: the Facebook click handler and the picture dialog
     * compare it with the disconnect label to decide whether Facebook is linked.
     */
    TextView facebookConnectTextView;
    private TextView oneTapBuyTextView;
    /**
     * Id of the facebook entry in the user's identities, sent to disconnectFacebook. It stays null
     * until such an entry is found, and then a disconnect click shows a retry toast.
     */
    String facebookIdentityId;
    /**
     * Position of that entry in getIdentities(). FacebookDisconnectSubscriber removes the element
     * at this index, so it matches only while the list is unchanged since the index was set.
     */
    int facebookIdentityIndex;
    /**
     * Shown before each network call and hidden by whichever subscriber or Picasso callback ends
     * that call's chain.
     */
    View loadingView;
    /**
     * Holds the last picture that loaded. When a reload into profileImageView fails, its drawable
     * is copied back so the old picture stays on screen.
     */
    ImageView previousImageView;
    private PhoneAdapter telephoneAdapter;
    private AddressAdapter addressAdapter;
    private CreditCardAdapter cardAdapter;
    private UsersApiClient userApiService;
    /**
     * The picture dialog while it is open, else null; a choice cancels it and sets it back to
     * null.
     */
    private AlertDialog imageDialog;
    /**
     * Copy of the latest cropped image under a fixed cache name, so each crop overwrites the
     * previous one.
     */
    private File tempImageFile;

    /**
     * The fragment's own reference to the user: setupViews takes it from the session, and
     * ProfileUpdateSubscriber sets it and the session user to the server reply.
     */
    User currentUser;
    /**
     * The Facebook login callback registered in setupViews fires only when activity results are
     * forwarded to this manager.
     */
    CallbackManager callbackManager;
    ImageView profileImageView;
    /**
     * FileProvider uri handed to camera apps as EXTRA_OUTPUT; it is null when there is no external
     * cache directory.
     */
    private Uri cameraImageUri;
    private FrameLayout editPictureLayout;
    // set while returning from the image picker/cropper so onResume does not reload the old image
    private boolean skipImageReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        userService = SessionManager.getInstance();
        userApiService = UsersApiClient.getInstance();

        if (userService.currentUser == null) {
            if (this.isAdded()) {
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            }

            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing restaurant list instance by closing
            // the activities above it, instead of stacking a new one.
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            setupViews(view);
        }

        return view;
    }

    /**
     * Runs once per created view. It registers the Facebook callback, binds each card and button
     * to its editing activity and builds the three non-scrolling lists. The loading and image
     * views are looked up last, still before any handler can run.
     */
    private void setupViews(final View rootView) {
        currentUser = userService.currentUser;

        // A new manager is made for each view and registered on the LoginManager singleton;
        // onActivityResult forwards results to it.
        callbackManager = new CallbackManagerImpl();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("success", "success");
                // Linking sends the Facebook user id and token as a UserLoginIdentity in an
                // update. ProfileUpdateSubscriber handles the reply and switches the card to the
                // disconnect label.
                if (AccessToken.getCurrentAccessToken() != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    UpdatedUser updatedUser = new UpdatedUser();
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    UserLoginIdentity identity = new UserLoginIdentity();
                    identity.setUid(accessToken.getUserId());
                    identity.setToken(accessToken.getToken());
                    updatedUser.setIdentity(identity);

                    // The token is non-null here, so the test reduces to: no image, or an image
                    // containing "facebook" but not the current Facebook user id. Example: a null
                    // image gets the Facebook picture. An image without "facebook", or a Facebook
                    // image already holding this id, is kept, and only the identity is linked.
                    if (currentUser.getProfileImage() == null || (currentUser.getProfileImage().contains("facebook") && !(currentUser.getProfileImage().contains("facebook") && AccessToken.getCurrentAccessToken() != null
                            && currentUser.getProfileImage().contains(AccessToken.getCurrentAccessToken().getUserId())))) {
                        // The profile_image_facebook_string resource is formatted with the
                        // Facebook user id to form the new image value.
                        updatedUser.setProfileImage(String.format(getResources().getString(R.string.profile_image_facebook_string),
                                AccessToken.getCurrentAccessToken().getUserId()));
                        updateUser(SessionManager.getInstance().currentUser.getId(), updatedUser);
                    } else {
                        updateUser(currentUser.getId(), updatedUser);
                    }



                } else {
                       // A success callback without a current token only shows a toast; isAdded
                       // guards against a detached fragment.
                       if (isAdded()) {
                           Toast.makeText(getActivity(), "Not sure what happened, please try again.", Toast.LENGTH_LONG).show();
                       }
                   }
            }

            @Override
            public void onCancel() {
                Log.e("success", "success");
            }

            // Errors from the Facebook SDK are shown only while the fragment is attached; a cancel
            // only logs.
            @Override
            public void onError(FacebookException e) {
                Log.e("success", "success");
                if (isAdded()) {
                    ErrorToaster.getInstance().showError(getActivity(), e);
                }
            }
        });

        editPictureLayout = (FrameLayout) rootView.findViewById(R.id.profile_fragment_edit_picture);

        editPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both camera and storage permissions must be granted before the dialog opens.
                // Otherwise a request with code 0 is made, and onRequestPermissionsResult opens
                // the dialog when both are granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showImagePickerDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        });

        // handle user profile info views
        nameTextView = (TextView) rootView.findViewById(R.id.profile_name_TextView);
        emailTextView = (TextView) rootView.findViewById(R.id.profile_email_TextView);

        nameTextView.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
        emailTextView.setText(currentUser.getEmail());

        CardView editNameCard = (CardView) rootView.findViewById(R.id.profile_fragment_edit_name);
        editNameCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangeNameActivity.class);
                startActivity(intent);
            }
        });

        CardView editEmailCard = (CardView) rootView.findViewById(R.id.profile_fragment_edit_email);
        editEmailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangeEmailActivity.class);
                startActivity(intent);
            }
        });

        CardView editPasswordCard = (CardView) rootView.findViewById(R.id.profile_fragment_edit_password);
        editPasswordCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        dobTextView = (TextView) rootView.findViewById(R.id.profile_dobTextView);

        birthDateText = "";

        // The birth date is split on '-' as year, month, day, with spaces stripped from each part.
        // Example: "1990-07-04" gives month 6 after the -1, which is printed back as 07, so the
        // text reads 07/04/1990.
        if (currentUser.getBirthDate() != null) {
            String[] separated = currentUser.getBirthDate().split("-");
            int month = Integer.parseInt(separated[1].replace(" ", "")) - 1;
            int day = Integer.parseInt(separated[2].replace(" ", ""));
            int year = Integer.parseInt(separated[0].replace(" ", ""));

            // %4d pads the year with spaces, not zeros, to four characters.
            birthDateText = String.format(Locale.US, "%02d/%02d/%4d", month + 1, day, year);
        }

        String dobString = birthDateText;

        // With no birth date the field shows the placeholder mm/dd/yyyy.
        if (birthDateText.equals("")) {
            dobString = "mm/dd/yyyy";
        }

        dobTextView.setText(dobString);

        CardView birthdayCard = (CardView) rootView.findViewById(R.id.profile_fragment_edit_dob);
        birthdayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity(), ChangeBirthdayActivity.class);
               startActivity(intent);
            }
        });

        CardView facebookCard = (CardView) rootView.findViewById(R.id.profile_fragment_facebook_connection);

        facebookConnectTextView = (TextView) rootView.findViewById(R.id.profile_connect_to_facebook);

        // The loop does not break, so if several identities have provider facebook, the last one
        // sets the id and index. If none matches, the label keeps its text from the layout.
        if (currentUser.getIdentities() != null && currentUser.getIdentities().size() > 0) {
            for (int i = 0; i < currentUser.getIdentities().size(); i++) {
                if (currentUser.getIdentities().get(i).getProvider().equals("facebook")) {
                    facebookConnectTextView.setText(R.string.label_profile_disconnect_from_facebook);
                    facebookIdentityId = (currentUser.getIdentities().get(i)).getId();
                    facebookIdentityIndex = i;
                }
            }
        }

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label picks the action. The disconnect label means the account is linked;
                // otherwise a Facebook login starts, and its result returns through
                // onActivityResult and callbackManager.
                if (facebookConnectTextView.getText().equals(getActivity().getString(R.string.label_profile_disconnect_from_facebook))) {
                    if (facebookIdentityId != null && !facebookIdentityId.equals("")) {
                        loadingView.setVisibility(View.VISIBLE);
                        // The call runs on a new thread and is observed on the main thread,
                        // because FacebookDisconnectSubscriber changes views.
                        userApiService.disconnectFacebook(currentUser.getId(), facebookIdentityId).subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new FacebookDisconnectSubscriber(ProfileFragment.this));
                    }
                    else {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Not sure what happened, please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // The login is started with this fragment as host, asking for email and
                    // public_profile, so its result arrives in this fragment's onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(ProfileFragment.this, Arrays.asList("email", "public_profile"));
                }
            }
        });

        oneTapBuyTextView = (TextView) rootView.findViewById(R.id.profile_one_tap_buy_text);

        CardView oneTapBuyCard = (CardView) rootView.findViewById(R.id.profile_fragment_one_tap_buy_settings);
        oneTapBuyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                // parent_fragment tells the opened activity which screen started it; the value is
                // the Class toString, "class " followed by the fully qualified name.
                bundle.putString("parent_fragment", ProfileFragment.class.toString());

                Intent intent = new Intent(getActivity(), SwipeNBuySettingsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        Button addTelephoneNumberButton = (Button) rootView.findViewById(R.id.profile_addTelephoneNumberButton);
        addTelephoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());

                Intent intent = new Intent(getActivity(), AddTelephoneActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button addAddressButton = (Button) rootView.findViewById(R.id.profile_addAddressButton);
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());

                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button addCreditCardButton = (Button) rootView.findViewById(R.id.profile_addCreditCardButton);
        addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());

                Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // handle telephone recycler view
        telephoneRecyclerView = (RecyclerView) rootView.findViewById(R.id.profile_telephone_recyclerview);

        // Each list has vertical scrolling turned off and auto-measure turned on, so it measures
        // to the full height of its rows instead of scrolling by itself.
        LinearLayoutManager telephoneLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        telephoneRecyclerView.setLayoutManager(telephoneLayoutManager);
        telephoneRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);

        // The adapters start with the session user's lists; onResume assigns them again from the
        // session user and notifies each adapter.
        telephoneAdapter = new PhoneAdapter(userService.currentUser.getPhones(), true);

        telephoneAdapter.listener = new PhoneAdapter.PhoneClickListener() {
            @Override
            public void onPhoneSelected(Phone phone, int position) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());
                // number_position tells AddTelephoneActivity which existing entry to edit; the add
                // button above sends no position.
                bundle.putInt("number_position", position);

                Intent intent = new Intent(getActivity(), AddTelephoneActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        telephoneRecyclerView.setAdapter(telephoneAdapter);

        // handle address recycler view

        addressRecyclerView = (RecyclerView) rootView.findViewById(R.id.profile_address_recyclerview);
        LinearLayoutManager addressLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        addressRecyclerView.setLayoutManager(addressLayoutManager);
        addressRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);

        addressAdapter = new AddressAdapter(userService.currentUser.getAddresses(), true);
        addressAdapter.listener = new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(Address address, int position) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());
                bundle.putInt("address_position", position);

                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        addressRecyclerView.setAdapter(addressAdapter);

        // handle credit card recycer view
        cardRecyclerView = (RecyclerView) rootView.findViewById(R.id.profile_card_recyclerview);
        LinearLayoutManager cardsLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        cardRecyclerView.setLayoutManager(cardsLayoutManager);
        cardRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);

        cardAdapter = new CreditCardAdapter(userService.currentUser.getCards());
        cardAdapter.listener = new CreditCardAdapter.CardSelectListener() {
            @Override
            public void onCardSelected(int position) {
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                Bundle bundle = new Bundle();
                bundle.putString("parent_fragment", ProfileFragment.class.toString());
                bundle.putInt("card_position", position);

                Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        cardRecyclerView.setAdapter(cardAdapter);

        profileImageView = (ImageView) rootView.findViewById(R.id.profile_image);
        previousImageView = (ImageView) rootView.findViewById(R.id.previous_image);
        loadingView = rootView.findViewById(R.id.fragment_profile_loadingView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SessionManager.getInstance().currentUser == null) {
            if (this.isAdded()) {
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            // Text and lists come from the session user, which ProfileUpdateSubscriber replaces
            // after each update.
            if (this.userService.currentUser != null) {
                emailTextView.setText(this.userService.currentUser.getEmail());
                nameTextView.setText(this.userService.currentUser.getFirstName() +
                        " " + this.userService.currentUser.getLastName());

                birthDateText = "";

                if (this.userService.currentUser.getBirthDate() != null) {
                    String[] separated = this.userService.currentUser.getBirthDate().split("-");
                    int month = Integer.parseInt(separated[1].replace(" ", "")) - 1;
                    int day = Integer.parseInt(separated[2].replace(" ", ""));
                    int year = Integer.parseInt(separated[0].replace(" ", ""));

                    birthDateText = String.format(Locale.US, "%02d/%02d/%4d", month + 1, day, year);
                }

                String dobString = birthDateText;

                if (birthDateText.equals("")) {
                    dobString = "mm/dd/yyyy";
                }

                dobTextView.setText(dobString);
            }

            if (telephoneAdapter != null) {
                telephoneAdapter.phones = this.userService.currentUser.getPhones();
                telephoneAdapter.notifyDataSetChanged();
            }

            if (addressAdapter != null) {
                addressAdapter.addresses = this.userService.currentUser.getAddresses();
                addressAdapter.notifyDataSetChanged();
            }

            if (cardAdapter != null) {
                cardAdapter.cards = this.userService.currentUser.getCards();
                cardAdapter.notifyDataSetChanged();
            }

            // The picture uses the field currentUser, which ProfileUpdateSubscriber keeps equal to
            // the session user after an update.
            if (currentUser.getProfileImage() != null) {
                // Both views are requested at 96dp square and center-cropped; at density 3.0 that
                // is 288x288 pixels.
                final float density = getActivity().getResources().getDisplayMetrics().density;
                // A pending picker or crop result sets the flag. This skips exactly one reload and
                // clears the flag, so the next resume loads again.
                if (isAdded() && !skipImageReload) {
                    // Memory and network caching are both turned off, so a new picture stored
                    // under an unchanged URL is fetched again.
                    Picasso.with(getActivity()).load(currentUser.getProfileImage())
                            .resize((int) (96 * density), (int) (96 * density)).centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(profileImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    profileImageView.setVisibility(View.VISIBLE);
                                    if (isAdded()) {
                                        // After the main view loads, the same picture is loaded
                                        // into previousImageView so it can serve as the fallback
                                        // if a later load fails.
                                        Picasso.with(getActivity()).load(currentUser.getProfileImage()).resize((int) (96 * density), (int) (96 * density)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(previousImageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                loadingView.setVisibility(View.GONE);
                                                previousImageView.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                loadingView.setVisibility(View.GONE);
                                                previousImageView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError() {
                                    // On failure the last good drawable from previousImageView is
                                    // shown instead, or the picture is hidden if none has loaded
                                    // yet.
                                    loadingView.setVisibility(View.GONE);
                                    if (previousImageView.getDrawable() != null) {
                                        profileImageView.setImageDrawable(previousImageView.getDrawable());
                                        profileImageView.setVisibility(View.VISIBLE);
                                    } else {
                                        profileImageView.setVisibility(View.GONE);
                                    }
                                    previousImageView.setVisibility(View.GONE);
                                }
                            });
                } else {
                    skipImageReload = false;
                }
            } else {
                profileImageView.setVisibility(View.GONE);
                previousImageView.setVisibility(View.GONE);
            }

            // needsToAddDefaults picks between the add and edit labels for the one-tap buy card.
            if (new SwipeNBuyHelper().needsToAddDefaults()) {
                oneTapBuyTextView.setText(R.string.label_profile_swipe_n_buy_add);
            } else {
                oneTapBuyTextView.setText(R.string.label_profile_swipe_n_buy_edit);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Set before any work so that the onResume following this result does not load the old
            // URL over the upload.
            skipImageReload = true;
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // copy the cropped image into a cache file
            try {
                InputStream is = getActivity().getContentResolver().openInputStream(resultUri);
                try {
                    // Fixed name in the Facebook SDK's cache directory, so each crop overwrites
                    // the last.
                    tempImageFile = new File(FacebookSdk.getCacheDir(), "profile.jpg");
                    FileOutputStream fos = new FileOutputStream(tempImageFile);
                    try {
                        try {
                            // The copy runs in 4 KB chunks until read returns -1 at the end of the
                            // stream.
                            final byte[] buffer = new byte[4096];
                            int n;
                            while ((n = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, n);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.e("test", "test");
                if (this.isAdded()) {
                    Toast.makeText(getActivity(), "unable to use image, if this error continues to occur, try using another image", Toast.LENGTH_LONG).show();
                }
                return;
            }

            File file = tempImageFile;

            // rotation needed to show the image upright, taken from its EXIF orientation
            int rotation = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // The EXIF tag is mapped to degrees, so ORIENTATION_ROTATE_90 gives 90. Any other
                // value, including a missing tag read as ORIENTATION_NORMAL, gives 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "270");
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "180");
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "90");
                        break;
                    default:
                        rotation = 0;
                }

            } catch (Exception e) {
                // If the EXIF cannot be read, the image is used without rotation.
                Log.v("EditImage", "Error");
            }

            // Null means decoding or compression failed; then only a toast is shown and the dialog
            // stays open.
            byte[] decodedBytes = loadScaledImageBytes(file.getAbsolutePath(), rotation);
            if (decodedBytes != null) {
                // Base64.DEFAULT wraps lines every 76 characters; the encoded string is sent as
                // the new profile image.
                String encodedImage = Base64.encodeToString(decodedBytes, Base64.DEFAULT);
                UpdatedUser updatedUser = new UpdatedUser();
                updatedUser.setProfileImage(encodedImage);

                updateUser(currentUser.getId(), updatedUser);
                // The dialog closes only after a successful encode. updateUser has already shown
                // the loading view, and ProfileUpdateSubscriber reloads the picture.
                if (imageDialog != null) {
                    imageDialog.cancel();
                    imageDialog = null;
                }
            } else if (this.isAdded()) {
                Toast.makeText(getActivity(), "unable to use image, if this error continues to occur, try using another image", Toast.LENGTH_LONG).show();
            }
        }

        // 100 is the camera chooser and 101 the gallery chooser; getPickImageResultUri turns
        // either result into the uri given to the cropper.
        if (requestCode == 100 || requestCode == 101) {
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);

            // Skips the reload in the onResume that follows this result, since the cropper opens
            // next.
            skipImageReload = true;

            CropImage.ActivityBuilder cropImageBuilder = CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL);
            // An oval crop shape with a fixed aspect ratio gives a round crop inside square
            // bounds.
            cropImageBuilder.setFixAspectRatio(true);
            // The cropper is started with this fragment, so its result comes back here under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            cropImageBuilder.start(getContext(), this);

        }

        // Every OK result reaches this call, the image flows included, except a crop whose copy
        // failed. The Facebook login started from the card returns only through here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                if (this.isAdded()) {
                    Toast.makeText(getActivity(), "We cannot upload an image without those permissions. Sorry!", Toast.LENGTH_LONG).show();
                }
            } else {
                showImagePickerDialog();
            }
        }
    }

    private static List<Intent> buildIntentList(PackageManager pm, String type) {
        List<Intent> intentList = new ArrayList<>();
        Intent intent = null;
        if (type == Intent.ACTION_GET_CONTENT) {
            intent = new Intent(type);
        } else {
            intent = new Intent(type, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType("image/*");
        List<ResolveInfo> listCam = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo res : listCam) {
            final Intent finalIntent = new Intent(intent);
            finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            finalIntent.setPackage(res.activityInfo.packageName);
            intentList.add(finalIntent);
        }
        for (Intent i : intentList) {
            if (i.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                // Only the first DocumentsActivity entry is removed, and the loop ends right after
                // changing the list.
                intentList.remove(i);
                break;
            }
        }
        return intentList;
    }

    /**
     * Decodes the file scaled and rotated, scales again when it exceeds 1920 by 1080, and
     * compresses it to JPEG at quality 75. Any failure, including out-of-memory since Throwable is
     * caught, returns null.
     */
    private static byte[] loadScaledImageBytes(String path, int rotation) {
        byte[] decodedBytes = null;
        try {

            Bitmap b = ScalingUtilities.decodeScaledFile(path, ScalingUtilities.ScalingLogic.FIT, rotation);
            // Example: a decoded 3000x2000 bitmap is over the bounds and goes through scaleBitmap,
            // while 1280x720 is kept as it is.
            if (b.getWidth() > 1920 || b.getHeight() > 1080) {
                b = ScalingUtilities.scaleBitmap(b, ScalingUtilities.ScalingLogic.FIT);
            }

            String filePath = Environment.getExternalStorageDirectory().toString();

            filePath = filePath + "/TMMFOLDER";
            File dir = new File(filePath);

            if (!dir.exists())
                dir.mkdir();

            ByteArrayOutputStream fOut = new ByteArrayOutputStream();

            try {
                b.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                decodedBytes = fOut.toByteArray();
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is recycled once its JPEG bytes are copied out.
            b.recycle();

        } catch (Throwable e) {
            Log.e("test", "test");
        }

        if (decodedBytes == null) {
            return null;
        } else {
            return decodedBytes;
        }
    }

    /**
     * Builds the picture dialog with four choices: camera (result 100), gallery (result 101), the
     * Facebook picture and removal. The last two call updateUser directly. The dialog is kept in
     * imageDialog so the choice handlers and onActivityResult can close it.
     */
    private void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.modal_profile_image, null);
        builder.setView(view);

        imageDialog = builder.create();

        CardView takePhotoCard = (CardView) view.findViewById(R.id.profile_image_take_a_photo);
        CardView uploadGallery = (CardView) view.findViewById(R.id.profile_image_upload_from_gallery);
        CardView uploadFacebook = (CardView) view.findViewById(R.id.profile_image_upload_from_facebook);
        CardView removePhoto = (CardView) view.findViewById(R.id.profile_image_remove_profile_photo);

        takePhotoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Intent> cameraIntents = new ArrayList<>();
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = getActivity().getPackageManager();
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                File fileDir = getActivity().getExternalCacheDir();

                cameraImageUri = null;

                // The output file pickImageResult.jpeg in the external cache is shared through a
                // FileProvider whose authority is the package name plus
                // .utility.CameraFileProvider; the app must declare a provider under that
                // authority.
                if (fileDir != null) {
                    cameraImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplication().getPackageName() + ".utility.CameraFileProvider", new File(fileDir.getPath(), "pickImageResult.jpeg"));
                }

                for (ResolveInfo res : listCam) {
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(res.activityInfo.packageName);
                    if (cameraImageUri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    }

                    cameraIntents.add(intent);
                }

                // With no camera app the chooser is not started.
                if (cameraIntents.isEmpty()) {
                    Toast.makeText(getActivity(), "No camera app is available.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The main intent is a DocumentsActivity entry if there is one, else the last
                // camera app. It is removed from the extra intents so it is not listed twice.
                Intent mainIntent = cameraIntents.get(cameraIntents.size() - 1);
                for (Intent intent : cameraIntents) {
                    if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                        mainIntent = intent;
                        break;
                    }
                }
                cameraIntents.remove(mainIntent);

                Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(chooserIntent, 100);
            }
        });

        uploadGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Intent> intentList = new ArrayList<>();
                PackageManager pm = getActivity().getPackageManager();
                List<Intent> photoList = buildIntentList(pm, Intent.ACTION_GET_CONTENT);
                // GET_CONTENT handlers are tried first; ACTION_PICK on the external images uri is
                // used only when there are none.
                if (photoList.size() == 0) {
                    photoList = buildIntentList(pm, Intent.ACTION_PICK);
                }
                intentList.addAll(photoList);

                Intent mainIntent;
                // With no handler at all, an empty intent still goes to the chooser.
                if (intentList.isEmpty()) {
                    mainIntent = new Intent();
                } else {
                    // The last handler becomes the main intent and the rest go in as initial
                    // intents, so each one is listed once.
                    mainIntent = intentList.get(intentList.size() - 1);
                    intentList.remove(intentList.size() - 1);
                }

                Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

                startActivityForResult(chooserIntent, 101);
            }
        });

        // The Facebook option shows only when the image does not contain "facebook", the label
        // says the account is linked and an access token exists; its click handler reads that
        // token.
        if ((currentUser.getProfileImage() != null && currentUser.getProfileImage().contains("facebook")) || !facebookConnectTextView.getText().equals(getActivity().getString(R.string.label_profile_disconnect_from_facebook)) || AccessToken.getCurrentAccessToken() == null) {
            uploadFacebook.setVisibility(View.GONE);
        } else {
            uploadFacebook.setVisibility(View.VISIBLE);
        }

        uploadFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatedUser updatedUser = new UpdatedUser();
                updatedUser.setProfileImage(String.format(getResources().getString(R.string.profile_image_facebook_string),
                        AccessToken.getCurrentAccessToken().getUserId()));
                updateUser(currentUser.getId(), updatedUser);
                imageDialog.cancel();
                imageDialog = null;
            }
        });

        // Removal is offered only when an image is set; the removal handler sends an empty string
        // as the new image.
        if (currentUser.getProfileImage() != null) {
            removePhoto.setVisibility(View.VISIBLE);
        } else {
            removePhoto.setVisibility(View.GONE);
        }

        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatedUser updatedUser = new UpdatedUser();
                updatedUser.setProfileImage("");
                updateUser(currentUser.getId(), updatedUser);
                imageDialog.cancel();
                imageDialog = null;
            }
        });

        imageDialog.show();

        // The size is set after show(): width is 85% of the display, 918 px on a 1080 px wide
        // screen, and the height wraps the content.
        if (imageDialog.getWindow() != null) {
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            int dialogWidth = (int) (displayWidth * 0.85);
            imageDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Called for the Facebook link, the crop upload, the Facebook picture, photo removal and by
     * FacebookDisconnectSubscriber. It shows the loading view, sends the partial UpdatedUser on a
     * new thread and delivers the reply to ProfileUpdateSubscriber on the main thread.
     */
    void updateUser(String userToUpdateId, UpdatedUser updatedUser) {
        loadingView.setVisibility(View.VISIBLE);
        userApiService.updateUser(userToUpdateId, updatedUser)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProfileUpdateSubscriber(ProfileFragment.this));
    }
}
