package com.alvero.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.PendingResult;
import com.google.maps.model.GeocodingResult;
import com.alvero.R;
import com.alvero.adapter.PlaceAutocompleteAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRFragment;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Location;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.AddAddressCall;
import com.alvero.service.retrofit.usersapi.DeleteAddressCall;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.GeocodingRequestHandler;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Registers itself as the TextWatcher for the five address fields and as the failure listener for
 * the auto-managed GoogleApiClient.
 */
public class AddAddressFragment extends WTRFragment implements TextWatcher, GoogleApiClient.OnConnectionFailedListener
{
	public static final String TAG = AddAddressFragment.class.getSimpleName() + ".TAG";

	/**
	 * Passed to AutocompletePrediction.getFullText when reading a street number; toString()
	 * discards the styling anyway.
	 */
	private static final CharacterStyle NORMAL_STYLE_SPAN = new StyleSpan(Typeface.NORMAL);

	/**
	 * Built once per class load and shared by every save request from any instance.
	 */
	static final GeoApiContext GEOCODING_CONTEXT;

	static
	{
		// The API key comes from the "alvero.geocoding.key" system property, with the built-in
		// default used when the property is unset; requests go through GeocodingRequestHandler.
		GEOCODING_CONTEXT = new GeoApiContext.Builder(new GeocodingRequestHandler()).apiKey( System.getProperty("alvero.geocoding.key", "AIza_YOUR_GOOGLE_MAPS_API_KEY") ).build();
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.fragment_add_address;
	}

	@Override
	public String getSubTag()
	{
		return TAG;
	}

	private PlaceAutocompleteAdapter placesAdapter;

	View loadingView;
	ScrollView scrollView;
	EditText streetAddress2Field, cityField, stateField, zipField, labelField, instructionsField;
	private TextView instructionsMemoView;

	AutoCompleteTextView streetAddress1Field;

	private Button saveButton;

	String parentFragment;
	/**
	 * Index into the session user's address list, or -1 when no existing address is being edited
	 * (add mode).
	 */
	int addressPosition;

	boolean hasScrolledToAddress = false;

	/**
	 * Leading token of the last chosen prediction's text, set in placeClickListener and read by
	 * placeResultCallback.
	 */
	private String streetNumber;

	protected GoogleApiClient googleApiClient;

	SessionManager userSessionManager;

	UsersApiClient userApi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.add_address_title);

		// Retaining the instance keeps parentFragment and addressPosition across configuration
		// changes without re-reading arguments.
		setRetainInstance(true);

		userApi = UsersApiClient.getInstance();
		userSessionManager = SessionManager.getInstance();

		Bundle arguments = getArguments();
		// getArguments() must be non-null here; callers always have to pass a Bundle, even in add
		// mode.
		parentFragment = arguments.getString("parent_fragment");
		addressPosition = arguments.getInt("address_position", -1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		// Drops items contributed by the activity or other fragments, so this screen shows only
		// the home/up affordance.
		menu.clear();
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home:
			{
				// Up finishes the whole host activity rather than popping a back stack, discarding
				// any unsaved input.
				getActivity().finish();
				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View view = inflater.inflate(getLayoutResId(), container, false);

		loadingView = view.findViewById(R.id.fragment_add_address_loadingView);

		// enableAutoManage ties the client's connect/disconnect to the activity lifecycle and
		// routes connection errors to onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
			.enableAutoManage(getActivity(), this)
			.addApi(Places.GEO_DATA_API)
			.build();

		scrollView = (ScrollView) view.findViewById(R.id.fragment_add_address_scroll_view);
		streetAddress1Field = (AutoCompleteTextView) view.findViewById(R.id.fragment_add_address_streetAddress1EditText);
		streetAddress1Field.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if ( hasFocus && !hasScrolledToAddress )
				{
					hasScrolledToAddress = true; // Only scroll once
					scrollView.smoothScrollBy(0, streetAddress1Field.getTop());
				}
			}
		});

		AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
		builder.setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS); // only show addresses
		AutocompleteFilter filter = builder.build();

		streetAddress1Field.setOnItemClickListener(placeClickListener);

		// Create a zero-size LatLngBounds for searching within
		LatLng location = new LatLng(((WTRApplication) getActivity().getApplication()).getLatitude(),
			((WTRApplication) getActivity().getApplication()).getLongitude());
		// A zero-size bounds at the application's stored latitude/longitude only biases
		// predictions toward that point; it does not restrict them to it.
		LatLngBounds bounds = new LatLngBounds(location, location);

		// Create the adapter
		placesAdapter = new PlaceAutocompleteAdapter(getActivity(), googleApiClient, bounds, filter);
		streetAddress1Field.setAdapter(placesAdapter);

		streetAddress2Field = (EditText) view.findViewById(R.id.fragment_add_address_streetAddress2EditText);
		cityField = (EditText) view.findViewById(R.id.fragment_add_address_cityEditText);
		stateField = (EditText) view.findViewById(R.id.fragment_add_address_stateEditText);
		zipField = (EditText) view.findViewById(R.id.fragment_add_address_zipEditText);
		labelField = (EditText) view.findViewById(R.id.fragment_add_address_labelEditText);
		instructionsField = (EditText) view.findViewById(R.id.fragment_add_address_instructionsEditText);
		instructionsMemoView = (TextView) view.findViewById(R.id.fragment_add_address_instructions_memo);
		saveButton = (Button) view.findViewById(R.id.fragment_add_address_save_button);

		// These five fields feed isFormValid, so each edit re-runs afterTextChanged; label and
		// instructions are not watched because they never affect validity.
		streetAddress1Field.addTextChangedListener(this);
		streetAddress2Field.addTextChangedListener(this);
		cityField.addTextChangedListener(this);
		stateField.addTextChangedListener(this);
		zipField.addTextChangedListener(this);

		// Together with the unlimited max lines, this lets long instructions wrap onto new lines
		// instead of scrolling sideways.
		instructionsField.setHorizontallyScrolling(false);
		instructionsField.setMaxLines(Integer.MAX_VALUE);

		// A separate watcher is used so that instruction edits refresh the memo without touching
		// save-button state.
		instructionsField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Update the memo for the new instructions
				updateInstructionsMemo();
			}
		});
		// Runs once before any typing so the memo matches the initial (or pre-filled) instructions
		// text.
		updateInstructionsMemo();

		final Button removeAddressButton = (Button) view.findViewById(R.id.fragment_add_address_remove_address);

		removeAddressButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

				new AlertDialog.Builder(getActivity())
					.setTitle("Delete Address")
					.setMessage("Are you sure you want to edit this address?")
					.setIcon(R.drawable.alert_dialog_icon)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Repeats the edit-mode test from the pre-fill block below. A delete
							// request is sent only when an existing, non-account-creation address
							// is open.
							if ( parentFragment != null && addressPosition != -1 && !parentFragment.equals(CreateAccount.class.toString()) )
							{
								loadingView.setVisibility(View.VISIBLE);

								User user = userSessionManager.currentUser;
								// Resolves the server id by list position, which relies on the
								// session user's list being unchanged since the form was opened.
								String addressId = user.getAddresses().get(addressPosition).getId();

								String userId = userSessionManager.currentUser.getId();
								// After refreshCredential, a present credential lets the delete go
								// straight to usersService with the auth header. Otherwise
								// refreshSession runs first, and DeleteAddressCall issues the
								// delete once a session exists.
								userApi.refreshCredential();

								// Call the service directly when a token is present, otherwise request one first
								Observable request = userApi.credential != null
									? userApi.usersService.deleteAddress(userApi.getAuthHeader(), userId, addressId)
									: userApi.refreshSession().flatMap(new DeleteAddressCall(userApi, userId, addressId));

								// The network call runs on a new thread, while results are
								// delivered on the main thread because every callback touches
								// views.
								request.subscribeOn(Schedulers.newThread())
									.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<ResponseBody>>()
								{
									@Override
									public void onCompleted()
									{
										Log.e("Delete Address", "on Complete");
									}

									@Override
									public void onError(Throwable e)
									{
										loadingView.setVisibility(View.GONE);

										ErrorToaster.getInstance().showError(getActivity(), e);
									}

									@Override
									public void onNext(Response<ResponseBody> response)
									{
										Log.e("Delete Address", "in OnNext");

										loadingView.setVisibility(View.GONE);

										// Only a 200 counts as success; any other code just hides
										// the spinner and leaves the form open with no message.
										if ( response.code() == 200 )
										{
											AnalyticsSDKHelper.getInstance(getActivity()).logAddressDeleted(getActivity());

											// addressPosition is an int, so this resolves to
											// List.remove(int) and drops the entry at that index,
											// keeping the local list in sync with the server.
											userSessionManager.currentUser.getAddresses().remove(addressPosition);

											getActivity().finish();
										}
									}
								});
							}
						}

					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
						}

					}).create().show();
			}
		});

		// Edit mode requires both arguments and a parent other than CreateAccount; it copies every
		// stored field into the form.
		if ( parentFragment != null && addressPosition != -1 && !parentFragment.equals(CreateAccount.class.toString()) )
		{
			// Pre-populate address content
			Address address = userSessionManager.currentUser.getAddresses().get(addressPosition);
			streetAddress1Field.setText(address.getLine1());
			streetAddress2Field.setText(address.getLine2());
			cityField.setText(address.getCity());
			stateField.setText(address.getState());
			zipField.setText(address.getZip());
			instructionsField.setText(address.getNotes());
			labelField.setText(address.getLabel());

			// Show remove address button
			removeAddressButton.setVisibility(View.VISIBLE);

			// Put cursor at end
			streetAddress1Field.setSelection(streetAddress1Field.length());
			// Each pre-filled field places its cursor at the end of its text so the user can
			// continue typing or deleting.
			streetAddress2Field.setSelection(streetAddress2Field.length());
			cityField.setSelection(cityField.length());
			stateField.setSelection(stateField.length());
			zipField.setSelection(zipField.length());
			instructionsField.setSelection(instructionsField.length());
			labelField.setSelection(labelField.length());
		}

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

				// The button is already disabled while the form is invalid, but the check is
				// repeated here before any request starts.
				if ( isFormValid() )
				{
					loadingView.setVisibility(View.VISIBLE);

					final NewAddress address = new NewAddress();
					address.setLine1(streetAddress1Field.getText().toString());
					address.setLine2(streetAddress2Field.getText().toString());
					address.setCity(cityField.getText().toString());
					address.setState(stateField.getText().toString());
					address.setZip(zipField.getText().toString());
					address.setNotes(instructionsField.getText().toString());
					address.setLabel(labelField.getText().toString());
					// The country is always "US", which matches the 2-letter state and 5-digit zip
					// rules in isFormValid.
					address.setCountry("US");

					// Lookup address lat/long coordinates

					String addressStr = address.getStreetAddress(); // Converting directly from NewAddress class for Geocode request
					try
					{
						// The geocode runs asynchronously. onFailure posts to the UI thread before
						// touching views, and the users API subscribers below observe on the main
						// thread for the same reason.
						GeocodingApi.geocode(GEOCODING_CONTEXT, addressStr).setCallback(new PendingResult.Callback<GeocodingResult[]>()
						{
							@Override
							public void onResult(GeocodingResult[] results)
							{
								Log.e("test", "test");

								// A null or empty result set is routed to onFailure, so the user
								// sees the same "could not find address" dialog as for a network
								// error.
								if ( results == null || results.length == 0 )
								{
									onFailure(null);
									return;
								}

								// Only the first, best-ranked match is used, and its double
								// lat/lng values are narrowed to float for Location.
								com.google.maps.model.LatLng location = results[0].geometry.location;
								Location coordinates = new Location();
								coordinates.setLat((float) location.lat);
								coordinates.setLon((float) location.lng);

								address.setLocation(coordinates);

								// If editing an existing address, update it; otherwise add a new one
								if ( parentFragment != null && addressPosition != -1 )
								{
									if ( !parentFragment.equals(CreateAccount.class.toString()) )
									{
										User user = userSessionManager.currentUser;
										String addressId = user.getAddresses().get(addressPosition).getId();

										// addAddress takes the existing address id, and on success
										// the server's copy replaces the list entry at the same
										// position.
										userApi.addAddress(userSessionManager.currentUser.getId(), addressId, address)
											.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Address>>()
										{
											@Override
											public void onCompleted()
											{
												Log.e("Update Address", "on Complete");
											}

											@Override
											public void onError(Throwable e)
											{
												loadingView.setVisibility(View.GONE);

												ErrorToaster.getInstance().showError(getActivity(), e);
											}

											@Override
											public void onNext(Response<Address> response)
											{
												Log.e("Update Address", "in OnNext");

												loadingView.setVisibility(View.GONE);

												if ( response.code() == 200 )
												{
													AnalyticsSDKHelper.getInstance(getActivity()).logAddressAdded(getActivity());

													// set() keeps the entry's index, so addressPosition
													// remains valid for any other screen holding it.
													userSessionManager.currentUser.getAddresses().set(addressPosition, response.body());

													getActivity().finish();
												}
											}
										});
									}
								}
								else
								{
									// Same credential choice as the delete path. The create call
									// is made directly when a credential exists; otherwise
									// AddAddressCall creates the address after refreshSession.
									userApi.refreshCredential();

									// Call the service directly when a token is present, otherwise request one first
									Observable request = userApi.credential != null
										? userApi.usersService.createAddress(userApi.getAuthHeader(),
											SessionManager.getInstance().currentUser.getId(), address)
										: userApi.refreshSession().flatMap(new AddAddressCall(userApi, address));

									request.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Address>>()
									{
										@Override
										public void onCompleted()
										{
											Log.e("Add Address", "on Complete");
										}

										@Override
										public void onError(Throwable e)
										{
											loadingView.setVisibility(View.GONE);
                                            // The fragment may be detached by the time the
                                            // response arrives; getActivity() would then be null,
                                            // so the error toast is skipped.
                                            if(isAdded()) {
                                                ErrorToaster.getInstance().showError(getActivity(), e);
                                            }
										}

										@Override
										public void onNext(Response<Address> response)
										{
											Log.e("Add Address", "in OnNext");

											loadingView.setVisibility(View.GONE);

											if ( response.code() == 200 )
											{
												AnalyticsSDKHelper.getInstance(getActivity()).logAddressAdded(getActivity());

												// The new server-assigned address is appended, so it
												// lands at the end of the session user's list.
												userSessionManager.currentUser.getAddresses().add(response.body());

                                                // The address is recorded in the session even when
                                                // the fragment is no longer attached; only finishing
                                                // the activity needs an attached host.
                                                if(isAdded()) {
                                                    getActivity().finish();
                                                }
											}
										}
									});
								}
							}


							// Error handling

							@Override
							public void onFailure(Throwable throwable)
							{
								// Only run if current activity is up
                                if(isAdded()) {
                                    // This callback can arrive off the main thread, so the view
                                    // and dialog work is posted to the UI thread. It is skipped
                                    // entirely once the fragment is detached.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingView.setVisibility(View.GONE);
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                                                    .setTitle("Error with Address")
                                                    .setMessage("Could not find address, please contact customer support to add address.")
                                                    .setIcon(R.drawable.alert_dialog_icon)
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                        }
                                                    });

                                            dialogBuilder.create().show();
                                        }
                                    });
                                }
							}

						});
					}
					catch (Exception e)
					{
						// Catches exceptions thrown synchronously while building or dispatching
						// the geocode request. It already runs on the UI thread inside the click
						// handler, so the dialog is shown directly.
						Log.e(TAG, "Maps API Geocoding request failed: " + e.getLocalizedMessage());
						loadingView.setVisibility(View.GONE);
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
							.setTitle("Error with Address")
							.setMessage("Could not find address, please contact customer support to add address.")
							.setIcon(R.drawable.alert_dialog_icon)
							.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{

								}
							});

						dialogBuilder.create().show();
					}

				}
			}
		});

		// Initialize the save button state
		if ( !isFormValid() )
		{
			// Sets the initial button state from pre-filled data using the same rule and colours
			// as afterTextChanged.
			saveButton.setEnabled(false);
			saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
		}
		else
		{
			saveButton.setEnabled(true);
			saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		}

		// On focus -- set focus to first empty EditText
		if ( streetAddress1Field.length() == 0 )
		{
			focusFirstEmptyField();
		}

		return view;
	}

	private void focusFirstEmptyField()
	{
		// Focus the first empty field, otherwise clear focus
		if ( streetAddress1Field.getText().length() == 0 )
		{
			streetAddress1Field.requestFocus();
		}
		else if ( streetAddress2Field.getText().length() == 0 )
		{
			streetAddress2Field.requestFocus();
		}
		else if ( cityField.getText().length() == 0 )
		{
			cityField.requestFocus();
		}
		else if ( stateField.getText().length() == 0 )
		{
			stateField.requestFocus();
		}
		else if ( zipField.getText().length() == 0 )
		{
			zipField.requestFocus();
		}
		else
		{
			streetAddress1Field.clearFocus();
		}
	}

	/**
	 * Example: a prediction "123 Main St, Springfield, IL 62701, USA" stores "123" as
	 * streetNumber. The place details are then fetched asynchronously by place id and handled in
	 * placeResultCallback.
	 */
	private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			final AutocompletePrediction item = placesAdapter.getPrediction(position);
			String placeId = item.getPlaceId();

			streetNumber = item.getFullText(NORMAL_STYLE_SPAN).toString().split(" ")[0];

			com.google.android.gms.common.api.PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient, placeId);

			placeResult.setResultCallback(placeResultCallback);
		}
	};

	/**
	 * Declared raw, so the Result is cast to PlaceBuffer. Details are used only when the status is
	 * successful and at least one place is returned.
	 */
	private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback()
	{
		@Override
		public void onResult(@NonNull Result result)
		{
			PlaceBuffer placeBuffer = (PlaceBuffer) result;
			if ( placeBuffer.getStatus() != null )
			{
				if ( !placeBuffer.getStatus().isSuccess() || placeBuffer.getCount() == 0 )
				{
					Log.e(TAG, "Place query did not complete. Error: " + placeBuffer.getStatus().toString());
				}
				else
				{
					final Place place = placeBuffer.get(0);
					String address = place.getAddress().toString();
					// Example: "123 Main St, Springfield, IL 62701, USA" splits into four parts.
					// Splitting the third part " IL 62701" on spaces gives ["", "IL", "62701"]
					// because of its leading space, so state is subWords[1] and zip is
					// subWords[2].
					String[] words = address.split(",");

					String[] subWords = words.length > 2 ? words[2].split(" ") : new String[0];

					boolean isStreetNumberValid = true;
					// True only when every character is a digit: "123" passes, while "Main" fails
					// and the selection is rejected. An empty token also passes, because the loop
					// never runs.
					for ( int i = 0; i < streetNumber.length(); i++ )
					{
						if ( streetNumber.charAt(i) < '0' || streetNumber.charAt(i) > '9' )
						{
							isStreetNumberValid = false;
						}
					}

					// Any other shape, such as a missing country part or a multi-word state
					// section, falls through to the invalid-address branch.
					if ( words.length == 4 && subWords.length == 3 && isStreetNumberValid )
					{
						// When the place's first line lacks a leading number (e.g. "Main St"), the
						// prediction's number is prepended, giving "123 Main St".
						String line1FirstWord = words[0].split(" ")[0];

						boolean startsWithNumber = true;
						for ( int i = 0; i < line1FirstWord.length(); i++ )
						{
							if ( line1FirstWord.charAt(i) < '0' || line1FirstWord.charAt(i) > '9' )
							{
								startsWithNumber = false;
							}
						}

						if ( !startsWithNumber )
						{
							words[0] = streetNumber + " " + words[0];
						}


						streetAddress1Field.setText(words[0]);
						// Removes the leading space left by the comma split, e.g. " Springfield"
						// becomes "Springfield".
						cityField.setText(words[1].replaceFirst(" ", ""));
						stateField.setText(subWords[1]);
						zipField.setText(subWords[2]);

						focusFirstEmptyField();
					}
					else
					{
						streetAddress1Field.setText("");
						Toast.makeText(getActivity(), "Address selected is invalid", Toast.LENGTH_LONG).show();
					}
				}

				// Release the PlaceBuffer
				placeBuffer.release();
			}
		}
	};

	/**
	 * Nothing is registered here: every request in this fragment is subscribed inline from a click
	 * or dialog handler.
	 */
	@Override
	protected void subscribeForNetworkRequests()
	{

	}

	@Override
	protected void unsubscribeFromNetworkRequests()
	{

	}

    final boolean isFormValid() {
	    String streetAddress1 = streetAddress1Field.getText().toString();
	    String city = cityField.getText().toString();
	    String state = stateField.getText().toString();
	    String zip = zipField.getText().toString();

	    if ( streetAddress1.length() == 0 ) {
            return false;
        }
	    else if ( city.length() == 0 ) {
            return false;
        }
	    else if (state.length() != 2) {
            return false;
        }
	    else if (zip.length() != 5) {
            return false;
        }

	    return true;
    }

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
	}

	/**
	 * Shared by the five address fields. Any edit re-evaluates the whole form and toggles enabled
	 * state and text colour together.
	 */
	@Override
	public void afterTextChanged(Editable editable)
	{
		// Enable save button if form is valid
		if ( !isFormValid() )
		{
			saveButton.setEnabled(false);
			saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
		}
		else
		{
			saveButton.setEnabled(true);
			saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		}
	}

	/**
	 * The memo has three states. Text containing "leave" or "drop", in any case, shows the regular
	 * memo; "drop" alone already covers the other drop spellings. Empty text shows the "faster"
	 * memo, and any other text hides the memo.
	 */
	final void updateInstructionsMemo()
	{
		if ( instructionsField.getText().toString().toLowerCase().contains("leave")
			|| instructionsField.getText().toString().toLowerCase().contains("drop off")
			|| instructionsField.getText().toString().toLowerCase().contains("dropoff")
			|| instructionsField.getText().toString().toLowerCase().contains("drop-off")
			|| instructionsField.getText().toString().toLowerCase().contains("drop")
			)
		{
			instructionsMemoView.setVisibility(View.VISIBLE);

			SessionManager sessionManager = SessionManager.getInstance();
			// With no signed-in user the memo is addressed to "friends" and no bold span is
			// applied.
			if ( sessionManager.currentUser != null )
			{
				// Bold first name of user
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(
					getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf"));

				// The formatted text is set on the view first and then copied into the builder, so
				// the span indices refer to the final formatted string.
				instructionsMemoView.setText(String.format(getActivity().getResources().getString(
					R.string.label_driver_instructions_memo), SessionManager.getInstance().currentUser.getFirstName()
				));

				spannable.append(instructionsMemoView.getText());
				// The typeface span covers the first firstName.length() + 5 characters; for "Ann"
				// that is characters 0 through 7 of the formatted memo.
				spannable.setSpan(typefaceSpan, 0, SessionManager.getInstance().currentUser.getFirstName().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				instructionsMemoView.setText(spannable, TextView.BufferType.SPANNABLE);
			}
			else
			{
				instructionsMemoView.setText(String.format(getActivity().getResources().getString(
					R.string.label_driver_instructions_memo), "friends"
				));
			}
		}
		else
		{
			// Empty instructions show the "faster" variant, using the same name-bolding logic as
			// the keyword branch.
			if ( instructionsField.getText().toString().equals("") )
			{
				instructionsMemoView.setVisibility(View.VISIBLE);

				SessionManager sessionManager = SessionManager.getInstance();
				if ( sessionManager.currentUser != null )
				{
					// Bold first name of user
					SpannableStringBuilder spannable = new SpannableStringBuilder();
					CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(
						getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf"));

					instructionsMemoView.setText(String.format(getActivity().getResources().getString(
						R.string.label_driver_instructions_memo_faster), SessionManager.getInstance().currentUser.getFirstName()
					));

					spannable.append(instructionsMemoView.getText());
					spannable.setSpan(typefaceSpan, 0, SessionManager.getInstance().currentUser.getFirstName().length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					instructionsMemoView.setText(spannable, TextView.BufferType.SPANNABLE);
				}
				else
				{
					instructionsMemoView.setText(String.format(getActivity().getResources().getString(
						R.string.label_driver_instructions_memo_faster), "friends"
					));
				}
			}
			else
			{
				// Instructions that contain text but no keyword hide the memo completely.
				instructionsMemoView.setVisibility(View.GONE);
			}
		}
	}

	// On connection failed listener

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
		// Called by the auto-managed client when it cannot connect; the error code is both logged
		// and toasted, and autocomplete predictions then have no connected client to query.
		Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
		Toast.makeText(getActivity(), "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
	}
}
