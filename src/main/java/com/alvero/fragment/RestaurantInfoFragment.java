/*
 * Shows one restaurant's details screen: name, cuisine, address, phone, weekly restaurant and
 * delivery hours, a map with a marker and delivery-area polygons, and a closing-soon banner.
 * onCreateView loads the restaurant from the local greenDAO store by the "restaurant_id" argument
 * and binds the views. onResume writes the restaurant hours and highlights today; on its first run
 * for a view it also wires the menu button and starts the menu backbone fetch. onMapReady centres
 * the camera and requests the delivery areas, handing the result to DeliveryAreasCallback on the
 * main thread. addRestaurantMapData draws the map data, narrows delivery hours to where they
 * overlap restaurant hours, then highlights today again, and the static helpers build the
 * coming-soon, closed and paused dialogs for a given fragment.
 */
package com.alvero.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.customui.WTRCustomMarkerView;
import com.alvero.customui.WTRFixedMapView;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.deliverymodels.Day;
import com.alvero.model.deliverymodels.Days;
import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.deliverymodels.Period;
import com.alvero.model.deliverymodels.PeriodValue;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.deliveriesapi.DeliveriesService;
import com.alvero.utility.NtpClock;
import com.alvero.utility.PhoneNumberFormatter;
import com.alvero.waitrmenumodel.WTRAvailabilityHour;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuDao;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;
import com.alvero.waitrmenumodel.WTRRestaurantHour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Fragment that is also the map's OnMapReadyCallback, so map work waits until onMapReady hands
 * over the GoogleMap. Listener and callback objects get the fragment passed in and reach its
 * package-private fields directly, such as restaurant, map, pinBitmap, imageTarget and the
 * delivery layouts.
 */
public class RestaurantInfoFragment extends BaseFragment implements
		OnMapReadyCallback
{
	/**
	 * Tag string built from the simple class name plus ".TAG", giving
	 * "RestaurantInfoFragment.TAG".
	 */
	public static final String TAG = RestaurantInfoFragment.class
			.getSimpleName() + ".TAG";
	/**
	 * Menu id from the arguments, or -1 when the "menu_id" key is absent.
	 */
	private long menuId;
	/**
	 * Restaurant row loaded in onCreateView; later methods and the static helpers read it without
	 * null checks.
	 */
	WTRRestaurant restaurant;
	private TextView nameText;
	private TextView descriptionText;
	private TextView streetAddressText;
	private TextView cityStateZipText;
	/**
	 * Null until onCreateView finds it, so each lifecycle forward checks it before calling into
	 * the map view.
	 */
	private WTRFixedMapView mapView = null;
	/**
	 * Set to true in onResume when the restaurant's first menu is already in the local database.
	 */
	boolean menuDownloaded = false;
	/**
	 * Guards the one-time setup in onResume across repeated resumes of the same view.
	 */
	private boolean initialized = false;
	View loadingView;

	ScrollView scrollView;

	Button viewMenuButton;
	private TextView restaurantMonday;
	private TextView restaurantTuesday;
	private TextView restaurantWednesday;
	private TextView restaurantThursday;
	private TextView restaurantFriday;
	private TextView restaurantSaturday;
	private TextView restaurantSunday;
	private TextView restaurantMondayHours;
	private TextView restaurantTuesdayHours;
	private TextView restaurantWednesdayHours;
	private TextView restaurantThursdayHours;
	private TextView restaurantFridayHours;
	private TextView restaurantSaturdayHours;
	private TextView restaurantSundayHours;
	private TextView restaurantUnexpandedDay;
	private TextView restaurantUnexpandedHours;
	private TextView restaurantClosingText;
	TextView deliveryAvailabilityText;
	LinearLayout deliveryHoursLayout;
	LinearLayout deliveryHoursUnexpanded;
	RelativeLayout deliveryHoursExpanded;
	private TextView deliveryMonday;
	private TextView deliveryTuesday;
	private TextView deliveryWednesday;
	private TextView deliveryThursday;
	private TextView deliveryFriday;
	private TextView deliverySaturday;
	private TextView deliverySunday;
	private TextView deliveryMondayHoursView;
	private TextView deliveryTuesdayHours;
	private TextView deliveryWednesdayHours;
	private TextView deliveryThursdayHours;
	private TextView deliveryFridayHours;
	private TextView deliverySaturdayHours;
	private TextView deliverySundayHours;
	private TextView deliveryUnexpandedDay;
	private TextView deliveryUnexpandedHours;
	private TextView deliveryEndingText;
	private LinearLayout restaurantHoursLayout;
	LinearLayout restaurantHoursUnexpanded;
	RelativeLayout restaurantHoursExpanded;
	ImageView deliveryHoursArrow;
	ImageView restaurantHoursArrow;
	TextView phoneText;
	/**
	 * GoogleMap delivered by onMapReady; it stays null until then, and addRestaurantMapData reads
	 * it through the fragment.
	 */
	GoogleMap map;
	/**
	 * Pin image for the restaurant marker, used by addRestaurantMapData when the restaurant has no
	 * logo URL.
	 */
	Bitmap pinBitmap;
	String restaurantLabel;

	boolean menuFlag;
	boolean menuLoadFailed;

	/**
	 * Picasso target that receives the scaled logo loaded in addRestaurantMapData; it is created
	 * only while the fragment is attached.
	 */
	com.squareup.picasso.Target imageTarget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflates without attaching to the container (false), so the fragment manager can add the
		// returned view itself.
		View view =
				inflater.inflate(R.layout.fragment_restaurant_info, container,
						false);
		// getLong returns 0 if "restaurant_id" is missing, and the query below then looks for id
		// 0.
		long restaurantId = getArguments().getLong("restaurant_id");
		menuId = getArguments().getLong("menu_id", -1);
		// Reset for every new view, so a recreated view gets its one-time setup again in the next
		// onResume.
		initialized = false;

		WTRApplication wtrApplication =
				(WTRApplication) WTRApplication.getContext();

		// unique() yields the single matching row or null. A null restaurant makes the setText
		// calls in the try block below throw, which ends the activity.
		restaurant =
				wtrApplication.getGreenDaoMenuDbHelper()
						.getDaoSession().getRestaurantDao().queryBuilder()
						.where(WTRRestaurantDao.Properties.Id.eq(restaurantId))
						.build().unique();

		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		mapView = (WTRFixedMapView) view.findViewById(R.id.map_in_info);
		// The touch listener receives the fragment so it can act on the enclosing scroll view and
		// the map.
		mapView.setOnTouchListener(new MapTouchListener(this));

		// create the map view with a permissive thread policy
		StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
		// Copies the current thread policy with every check relaxed. The saved policy is restored
		// in finally, so it comes back even when mapView.onCreate throws.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(
				threadPolicy).permitAll().build());
		try
		{
			mapView.onCreate(savedInstanceState);
		}
		finally
		{
			StrictMode.setThreadPolicy(threadPolicy);
		}

		// request the map; onMapReady is called once it is available
		mapView.getMapAsync(this);

		// getActivity() is only reliable while attached; without this guard pinBitmap and
		// imageTarget stay null.
		if (isAdded())
		{
			// Assumes the restaurant_pin drawable is a BitmapDrawable; any other drawable type
			// would make this cast throw.
			Bitmap restaurantPinBitmap =
					((BitmapDrawable) ContextCompat.getDrawable(getActivity(),
							R.drawable.restaurant_pin)).getBitmap();
			pinBitmap = restaurantPinBitmap;

			imageTarget = new RestaurantImageTarget(this);
		}

		loadingView =
				view.findViewById(R.id.fragment_restaurant_info_loadingView);
		deliveryAvailabilityText =
				(TextView) view
						.findViewById(R.id.delivery_availability_textview);
		restaurantClosingText = (TextView)view.findViewById(R.id
				.restaurant_info_restaurant_closing);

		deliveryEndingText = (TextView)view.findViewById(R.id.restaurant_info_delivery_ending);
		nameText = (TextView) view.findViewById(R.id.info_name_text);
		descriptionText = (TextView) view.findViewById(R.id.info_descripton_text);
		streetAddressText = (TextView) view.findViewById(R.id.info_street_address_text);
		cityStateZipText = (TextView) view.findViewById(R.id.info_city_state_zip_text);
		phoneText = (TextView) view.findViewById(R.id.info_phone_text);

		deliveryHoursLayout = (LinearLayout) view.findViewById(R.id.delivery_hours_layout);
		deliveryHoursUnexpanded = (LinearLayout) view
				.findViewById(R.id.delivery_hours_unexpanded);
		deliveryHoursExpanded = (RelativeLayout) view
				.findViewById(R.id.delivery_hours_expanded);

		restaurantHoursLayout =
				(LinearLayout) view.findViewById(R.id.restaurant_hours_layout);
		restaurantHoursUnexpanded =
				(LinearLayout) view
						.findViewById(R.id.restaurant_hours_unexpanded);
		restaurantHoursExpanded =
				(RelativeLayout) view
						.findViewById(R.id.restaurant_hours_expanded);

		deliveryHoursArrow =
				(ImageView) view.findViewById(R.id.delivery_hours_arrow);
		restaurantHoursArrow =
				(ImageView) view.findViewById(R.id.restaurant_hours_arrow);

		deliveryHoursLayout.setOnClickListener(new DeliveryHoursClickListener(
				this));
		deliveryHoursUnexpanded
				.setOnClickListener(new DeliveryUnexpandedClickListener(this));
		restaurantHoursLayout
				.setOnClickListener(new RestaurantHoursClickListener(this));
		restaurantHoursUnexpanded
				.setOnClickListener(new RestaurantUnexpandedClickListener(this));

		deliveryMonday = (TextView) view.findViewById(R.id.delivery_monday);
		deliveryMondayHoursView = (TextView) view
				.findViewById(R.id.delivery_monday_hours);
		deliveryTuesday = (TextView) view.findViewById(R.id.delivery_tuesday);
		deliveryTuesdayHours = (TextView) view
				.findViewById(R.id.delivery_tuesday_hours);
		deliveryWednesday = (TextView) view.findViewById(R.id.delivery_wednesday);
		deliveryWednesdayHours = (TextView) view
				.findViewById(R.id.delivery_wednesday_hours);
		deliveryThursday = (TextView) view.findViewById(R.id.delivery_thursday);
		deliveryThursdayHours = (TextView) view
				.findViewById(R.id.delivery_thursday_hours);
		deliveryFriday = (TextView) view.findViewById(R.id.delivery_friday);
		deliveryFridayHours = (TextView) view.findViewById(R.id.delivery_friday_hours);
		deliverySaturday = (TextView) view.findViewById(R.id.delivery_saturday);
		deliverySaturdayHours = (TextView) view
				.findViewById(R.id.delivery_saturday_hours);
		deliverySunday = (TextView) view.findViewById(R.id.delivery_sunday);
		deliverySundayHours = (TextView) view.findViewById(R.id.delivery_sunday_hours);

		restaurantMonday = (TextView) view.findViewById(R.id.restaurant_monday);
		restaurantMondayHours = (TextView) view
				.findViewById(R.id.restaurant_monday_hours);
		restaurantTuesday = (TextView) view.findViewById(R.id.restaurant_tuesday);
		restaurantTuesdayHours = (TextView) view
				.findViewById(R.id.restaurant_tuesday_hours);
		restaurantWednesday = (TextView) view.findViewById(R.id.restaurant_wednesday);
		restaurantWednesdayHours = (TextView) view
				.findViewById(R.id.restaurant_wednesday_hours);
		restaurantThursday = (TextView) view.findViewById(R.id.restaurant_thursday);
		restaurantThursdayHours = (TextView) view
				.findViewById(R.id.restaurant_thursday_hours);
		restaurantFriday = (TextView) view.findViewById(R.id.restaurant_friday);
		restaurantFridayHours = (TextView) view
				.findViewById(R.id.restaurant_friday_hours);
		restaurantSaturday = (TextView) view.findViewById(R.id.restaurant_saturday);
		restaurantSaturdayHours = (TextView) view
				.findViewById(R.id.restaurant_saturday_hours);
		restaurantSunday = (TextView) view.findViewById(R.id.restaurant_sunday);
		restaurantSundayHours = (TextView) view
				.findViewById(R.id.restaurant_sunday_hours);
		deliveryUnexpandedDay = (TextView) view
				.findViewById(R.id.delivery_unexpanded_day);
		deliveryUnexpandedHours = (TextView) view
				.findViewById(R.id.delivery_unexpanded_hours);

		restaurantUnexpandedDay = (TextView) view
				.findViewById(R.id.restaurant_unexpanded_day);
		restaurantUnexpandedHours = (TextView) view
				.findViewById(R.id.restaurant_unexpanded_hours);

		// Any failure while filling the basic fields, for example a null restaurant, closes the
		// hosting activity instead of showing a half-filled screen.
		try
		{
			nameText.setText(restaurant.name);
			descriptionText.setText(restaurant.cuisineType);
			streetAddressText.setText(restaurant.getAddressText());
			cityStateZipText.setText(restaurant.city + ", "
					+ restaurant.state + " " + restaurant.zipCode);
			phoneText.setText(PhoneNumberFormatter.formatPhoneNumber(restaurant
					.phone));

			viewMenuButton = (Button) view.findViewById(R.id.view_menu_button);
		}
		catch (Exception ex)
		{
			getActivity().finish();
		}

		streetAddressText.setOnClickListener(new AddressClickListener(this));
		phoneText.setOnClickListener(new PhoneClickListener(this));

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mapView != null)
		{
			mapView.onResume();
		}

		// The hours text is rebuilt on every resume. Clearing the seven views first keeps
		// appendHoursText from stacking duplicate lines onto text left by an earlier resume.
		List<WTRRestaurantHour> hours = restaurant.getHours();

		for (int day = 1; day <= 7; day++)
		{
			getRestaurantHoursView(day).setText("");
		}

		// A day can have several entries. Each one is turned into text and merged into that day's
		// view by appendHoursText, where Monday is 1 and Sunday is 7.
		for (WTRAvailabilityHour hour : hours)
		{
			int startTime = hour.getStartTime();
			int endTime = hour.getEndTime();
			String timeText;

			// A negative start or end marks the entry as closed.
			if (startTime < 0 || endTime < 0)
			{
				timeText = "CLOSED";
			}
			else
			{
				String startTimeStr =
						WTRAvailabilityHour.formatTime(startTime);
				String endTimeStr = WTRAvailabilityHour.formatTime(endTime);

				// If either time cannot be formatted (null), the entry also counts as closed.
				if (startTimeStr == null || endTimeStr == null)
				{
					timeText = "CLOSED";
				}
				else if (startTimeStr.equals("12:00 AM")
						&& endTimeStr.equals("12:00 AM"))
				{
					// special case of open 24 hours
					timeText = "Open 24 Hours";
				}
				else
				{
					// For example, start "11:00 AM" and end "9:00 PM" give "11:00 AM - 9:00 PM".
					timeText = startTimeStr + " - " + endTimeStr;
				}
			}

			// WTRRestaurantHour entries are read as WTRAvailabilityHour, so getDayOfWeek here must
			// be in the 1..7 Monday-first range that getRestaurantHoursView expects, or it returns
			// null.
			appendHoursText(getRestaurantHoursView(hour.getDayOfWeek()),
					timeText);

		}

		// Days that received no entry are still empty after the merge and are shown as CLOSED.
		for (int day = 1; day <= 7; day++)
		{

			TextView hoursView = getRestaurantHoursView(day);

			if (hoursView.getText().toString().equals(""))
			{
				hoursView.setText("CLOSED");
			}

			hoursView.invalidate();

		}

		// only initialize the view once
		if (!initialized)
		{
			// Set before the setup below runs, so a second resume of the same view goes straight
			// to the else branch.
			initialized = true;

			Calendar cal = this.restaurant.getCalendar();
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

			// The hours views were just refilled, so today's row is copied and bolded from fresh
			// text.
			highlightToday();

			// Set the basic info parameters of the TextViews
			nameText.setText(this.restaurant.name);
			descriptionText.setText(this.restaurant.cuisineType);
			streetAddressText.setText(this.restaurant.getAddressText());
			String cityStateZipString =
					this.restaurant.city + ", "
							+ this.restaurant.state + " "
							+ this.restaurant.zipCode;
			cityStateZipText.setText(cityStateZipString);

			String phoneNumber = this.restaurant.phone;
			phoneText.setText(PhoneNumberFormatter
					.formatPhoneNumber(phoneNumber));

			// Checks only the first menu listed for the restaurant. menuDownloaded becomes true
			// when that menu's row exists in the local menu table.
			if (restaurant.getMenus().size() > 0)
			{
				long id = restaurant.getMenus().get(0).id;
				WTRApplication wtrApplication =
						(WTRApplication) WTRApplication.getContext();

				WTRMenu entity =
						wtrApplication
								.getGreenDaoMenuDbHelper().getDaoSession().getMenuDao().queryBuilder()
								.where(WTRMenuDao.Properties.Id.eq(id)).build().unique();

				if (entity != null)
				{
					menuDownloaded = true;
					Log.e("menu", "downloaded");
				}
			}

			// The click listener and the menu backbone fetch are set up once per created
			// view. Later resumes only refresh today's highlight.
			viewMenuButton.setOnClickListener(new MenuClickListener(this));

			// The fetch result goes to MenuLoadCallback with this fragment. Because it sits inside
			// the initialized block, it runs once per created view.
			WTRAPIv2Service.InstanceHolder.INSTANCE.fetchMenuBackbone(this.restaurant, new MenuLoadCallback(this));

		}
		else
		{
			// Later resumes rebuild the hours text above, which drops the bold spans, so today has
			// to be highlighted again.
			highlightToday();
		}
	}

	@Override
	public void onPause()
	{
		// MapView needs the host's lifecycle events forwarded; onPause, onDestroy,
		// onSaveInstanceState and onLowMemory below all pass them on the same way.
		super.onPause();
		if (mapView != null)
		{
			mapView.onPause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mapView != null)
		{
			mapView.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mapView != null)
		{
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (mapView != null)
		{
			mapView.onLowMemory();
		}
	}

	@Override
	public final void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;

		// The my-location layer and button are turned on only when fine-location permission is
		// already granted. Enabling that layer without the permission throws a SecurityException.
		if (ContextCompat
				.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			map.setMyLocationEnabled(true);
			UiSettings settings = map.getUiSettings();
			settings.setMyLocationButtonEnabled(true);
		}

		// Initializes the Maps API so that factories such as CameraUpdateFactory and
		// BitmapDescriptorFactory can be used.
		MapsInitializer.initialize(getActivity());

		// The camera is moved in a global-layout callback so it runs once the map view has been
		// laid out. isAlive guards against registering on a dead observer.
		if (mapView.getViewTreeObserver().isAlive())
		{
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						// We use the new method when supported
						@Override
						public final void onGlobalLayout()
						{
							// Removes itself first so the camera move runs once. Before API 16
							// only the deprecated removeGlobalOnLayoutListener exists.
							if (Build.VERSION.SDK_INT < 16)
							{
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(
												this);
							}
							else
							{
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							// Stays null when the restaurant is null or getLatLng throws; the
							// exception is swallowed and the camera keeps its default position.
							CameraUpdate camera = null;

							try
							{
								if (restaurant != null)
								{
									camera =
											CameraUpdateFactory
													.newLatLng(restaurant.getLatLng());
								}
							}
							catch (Exception ex)
							{
								// pass
							}

							if (camera != null)
							{
								map.moveCamera(camera);
							}

						}

					});
		}

		// Delivery areas are keyed by the restaurant id as a decimal string, for example 42
		// becomes "42".
		String id = Long.toString(this.restaurant.id);

		// The request runs on a new thread and its result is delivered on the main thread, because
		// the callback goes on to touch views and the map.
		Observable<Response<List<DeliveryArea>>> areasFlow = DeliveriesService.getInstance().fetchDeliveryAreas(id)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

		areasFlow.subscribe(new DeliveryAreasCallback(RestaurantInfoFragment.this));
	}

	/**
	 * Uses the restaurant's calendar to pick today, sets the banner visibility, and copies today's
	 * restaurant and delivery rows into the collapsed summary rows. It then redraws today's rows
	 * in the DemiBold font. It reads whatever text the hours views hold, so it must run after
	 * onResume or updateHours has written them.
	 */
	final void highlightToday(){
		Calendar cal = restaurant.getCalendar();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		SpannableStringBuilder sb =
				new SpannableStringBuilder();
		SpannableStringBuilder hourBuilder =
				new SpannableStringBuilder();

		final CalligraphyTypefaceSpan typefaceSpan =
				new CalligraphyTypefaceSpan(
						TypefaceUtils
								.load(getActivity().getAssets(),
										"fonts/AvenirNext-DemiBold.ttf"));

		// Closing-soon banner: shown when the restaurant is available and open now and has a
		// current availability slot, whose formatted end time fills the string resource.
		if(restaurant.isAvailableNow() && restaurant.isOpenNow() && restaurant.getAvailabilityNow() != null){

			AnalyticsSDKHelper.getInstance(getActivity()).logClosingSoonBanner();

			restaurantClosingText.setVisibility(View.VISIBLE);
			deliveryEndingText.setVisibility(View.GONE);
			restaurantClosingText.setText(String.format(getActivity().getResources().getString(R.string.restaurant_info_restaurant_closing_soon), restaurant.getAvailabilityNow().getFormattedEndTime()));

		}else if(!restaurant.isOpenNow() || (restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) == 0){
			// Reached when the restaurant is closed or does not offer delivery; both banners are
			// hidden. When it is open with delivery but not available now, neither branch runs and
			// the visibility set by updateHours is kept.
			restaurantClosingText.setVisibility(View.GONE);
			deliveryEndingText.setVisibility(View.GONE);
		}

		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. Each case picks its day's
		// views by name, so this needs no conversion to the Monday-first numbering used elsewhere.
		switch (dayOfWeek)
		{
			// Each case does the same four steps for its day. It copies the plain text (toString)
			// into the collapsed day and hours rows, then rewraps the day label and hours text in
			// a spannable carrying the shared typeface span across the whole string.
			case Calendar.MONDAY:{

				//Bold restaurant Mondays
				restaurantUnexpandedDay.setText(restaurantMonday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantMondayHours
						.getText().toString());

				// sb and hourBuilder start empty for each call, so span range 0..length covers
				// exactly the copied text.
				sb.append(restaurantMonday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantMonday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantMondayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantMondayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Mondays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				// The delivery rows get their own builders because the restaurant builders already
				// hold today's restaurant text.
				deliveryUnexpandedDay.setText(deliveryMonday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliveryMondayHoursView
						.getText().toString());

				deliverySB.append(deliveryMonday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryMonday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliveryMondayHoursView.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryMondayHoursView.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);
				break;
			}
			case Calendar.TUESDAY:	{
				//Bold restaurant Tuesdays
				restaurantUnexpandedDay.setText(restaurantTuesday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantTuesdayHours
						.getText().toString());

				sb.append(restaurantTuesday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantTuesday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantTuesdayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantTuesdayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Tuesdays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliveryTuesday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliveryTuesdayHours
						.getText().toString());

				deliverySB.append(deliveryTuesday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryTuesday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliveryTuesdayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryTuesdayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);





				break;
			}
			case Calendar.WEDNESDAY:	{
				//Bold restaurant Wednesdays
				restaurantUnexpandedDay.setText(restaurantWednesday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantWednesdayHours
						.getText().toString());

				sb.append(restaurantWednesday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantWednesday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantWednesdayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantWednesdayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Wednesdays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliveryWednesday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliveryWednesdayHours
						.getText().toString());

				deliverySB.append(deliveryWednesday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryWednesday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliveryWednesdayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryWednesdayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);

				break;
			}
			case Calendar.THURSDAY:	{
				//Bold restaurant Thursdays
				restaurantUnexpandedDay.setText(restaurantThursday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantThursdayHours
						.getText().toString());


				sb.append(restaurantThursday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantThursday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantThursdayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantThursdayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Thursdays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliveryThursday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliveryThursdayHours
						.getText().toString());

				deliverySB.append(deliveryThursday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryThursday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliveryThursdayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryThursdayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);
				break;
			}
			case Calendar.FRIDAY:
			{
				//Bold restaurant Fridays
				restaurantUnexpandedDay.setText(restaurantFriday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantFridayHours
						.getText().toString());

				sb.append(restaurantFriday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantFriday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantFridayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantFridayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Fridays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliveryFriday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliveryFridayHours
						.getText().toString());

				deliverySB.append(deliveryFriday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryFriday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliveryFridayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliveryFridayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);
				break;
			}
			case Calendar.SATURDAY:
			{
				//Bold restaurant Saturdays
				restaurantUnexpandedDay.setText(restaurantSaturday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantSaturdayHours
						.getText().toString());

				sb.append(restaurantSaturday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantSaturday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantSaturdayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantSaturdayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Saturdays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliverySaturday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliverySaturdayHours
						.getText().toString());

				deliverySB.append(deliverySaturday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliverySaturday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliverySaturdayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliverySaturdayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);

				break;
			}
			case Calendar.SUNDAY:
			{
				//Bold restaurant Sundays
				restaurantUnexpandedDay.setText(restaurantSunday.getText()
						.toString());
				restaurantUnexpandedHours.setText(restaurantSundayHours
						.getText().toString());

				sb.append(restaurantSunday.getText());
				sb.setSpan(typefaceSpan, 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantSunday.setText(sb, BufferType.SPANNABLE);

				hourBuilder.append(restaurantSundayHours.getText());
				hourBuilder.setSpan(typefaceSpan, 0, hourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				restaurantSundayHours.setText(hourBuilder,
						BufferType.SPANNABLE);

				//Bold delivery Sundays
				SpannableStringBuilder deliverySB =
						new SpannableStringBuilder();
				SpannableStringBuilder deliveryHourBuilder =
						new SpannableStringBuilder();

				deliveryUnexpandedDay.setText(deliverySunday.getText()
						.toString());
				deliveryUnexpandedHours.setText(deliverySundayHours
						.getText().toString());

				deliverySB.append(deliverySunday.getText());
				deliverySB.setSpan(typefaceSpan, 0, deliverySB.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliverySunday.setText(deliverySB, BufferType.SPANNABLE);

				deliveryHourBuilder.append(deliverySundayHours.getText());
				deliveryHourBuilder.setSpan(typefaceSpan, 0, deliveryHourBuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				deliverySundayHours.setText(deliveryHourBuilder,
						BufferType.SPANNABLE);


				break;
			}
		}

	}

	/**
	 * Builds per-day delivery hours starting from the restaurant's own hours. If the restaurant
	 * delivers, each day is narrowed by every delivery area that has periods that day, and the
	 * banner is chosen. The result is written to the seven delivery hours views, and empty days
	 * show UNAVAILABLE.
	 */
	private void updateHours(List<DeliveryArea> areas,
							 List<WTRRestaurantHour> hours)
	{
		// Days are indexed 1..7 here, and each one is given an empty period list so the loops
		// below can add to it without null checks.
		Days deliveryHours = new Days();
		for (int day = 1; day <= 7; day++)
		{
			if (getDeliveryHoursView(day) != null)
			{
				getDeliveryHoursView(day).setText("");
			}

			deliveryHours.setDayOfWeek(day, new Day());
			deliveryHours.getDayOfWeek(day).setPeriods(new ArrayList<Period>());
		}

		// Converts restaurant hours into Period objects holding seconds. An entry is added unless
		// both its start and end are -1, so an entry with only one of them at -1 is still added.
		for (WTRAvailabilityHour hour : hours)
		{
			Period period = new Period();
			PeriodValue startTime = new PeriodValue();

			PeriodValue endTime = new PeriodValue();

			Day retrieved = deliveryHours.getDayOfWeek(hour.getDayOfWeek());

			if (hour.getStartTime() != -1 || hour.getEndTime() != -1)
			{
				startTime.setSeconds(hour.getStartTime());
				endTime.setSeconds(hour.getEndTime());

				period.setStart(startTime);
				period.setEnd(endTime);

				retrieved.getPeriods().add(period);
			}

			// Puts the same Day object back; its period list was already changed in place.
			deliveryHours.setDayOfWeek(hour.getDayOfWeek(), retrieved);
		}

		// Area hours are merged and the banner is chosen only for restaurants whose order-method
		// mask has the delivery bit. Otherwise the delivery views show the restaurant hours as
		// built above.
		if ((restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY
				.getValue()) != 0)
		{
			// only get the hours if they order for delivery
			for (DeliveryArea area : areas)
			{
				if (area.getHours() != null && area.getHours().getdays() != null)
				{
					Days tempHours = area.getHours().getdays();

					for (int day = 1; day <= 7; day++)
					{
						Day updatedDay = tempHours.getDayOfWeek(day);
						Day currentDay = deliveryHours.getDayOfWeek(day);
						// A day is narrowed only when both the current hours and the area hours
						// have periods. If either side is empty, the current periods stay as they
						// are, so a day without area periods keeps the restaurant periods.
						if (currentDay != null && !(currentDay.getPeriods().size() == 0) && updatedDay != null
								&& updatedDay.getPeriods().size() > 0)
						{
							// Two separately copied lists are built from the same periods, current
							// then area into runningPeriods and area then current into
							// overlappingPeriods. Each running copy can then be trimmed against
							// every other period without touching the stored originals.
							List<Period> overlappingPeriods = new ArrayList<Period>();

							List<Period> runningPeriods = new ArrayList<Period>();

							for (Period running : currentDay.getPeriods())
							{
								Period copy = new Period();
								copy.setStart(running.getStart().copyValues());
								copy.setEnd(running.getEnd().copyValues());
								runningPeriods.add(copy);
							}

							for (Period overlap : updatedDay.getPeriods())
							{
								Period copy = new Period();
								copy.setStart(overlap.getStart().copyValues());
								copy.setEnd(overlap.getEnd().copyValues());
								runningPeriods.add(copy);
							}

							for (Period overlap : updatedDay.getPeriods())
							{
								Period copy = new Period();
								copy.setStart(overlap.getStart().copyValues());
								copy.setEnd(overlap.getEnd().copyValues());
								overlappingPeriods.add(copy);
							}

							for (Period running : currentDay.getPeriods())
							{
								Period copy = new Period();
								copy.setStart(running.getStart().copyValues());
								copy.setEnd(running.getEnd().copyValues());
								overlappingPeriods.add(copy);
							}

							// Every overlapping pair trims the running period to the intersection,
							// taking the later start and the earlier end. Example: restaurant
							// 36000..79200 and area 39600..75600 seconds trims the restaurant copy
							// to 39600..75600. The area copy is never widened, so both end up as
							// 39600..75600.
							for (Period overlap : overlappingPeriods)
							{
								for (Period thisPeriod : runningPeriods)
								{
									// Strict comparisons, so periods that merely touch, such as
									// one ending at 39600 and another starting at 39600, are not
									// treated as overlapping.
									if ((overlap.getEnd().getSeconds() > thisPeriod
											.getStart().getSeconds())
											&& (overlap.getStart().getSeconds() < thisPeriod
											.getEnd().getSeconds()))
									{
										if (overlap.equals(thisPeriod))
										{
											continue;
										}
										else
										{
											// Only narrows: the start moves later and the end
											// moves earlier, never outward.
											if (overlap.getStart().getSeconds() > thisPeriod
													.getStart().getSeconds())
											{
												thisPeriod.setStart(overlap.getStart());
											}

											if (overlap.getEnd().getSeconds() < thisPeriod
													.getEnd().getSeconds())
											{
												thisPeriod.setEnd(overlap.getEnd());
											}
										}
									}
								}
							}

							// Replaces the day's periods with the trimmed list, dropping any
							// period that contains() reports as already present by Period.equals.
							// In the example above, the two 39600..75600 copies can collapse to
							// one.
							currentDay.setPeriods(new ArrayList<Period>());
							for (Period period : runningPeriods)
							{
								if (!currentDay.getPeriods().contains(period))
								{
									currentDay.getPeriods().add(period);
								}
							}
						}
					}
				}
			}

			// Same closing-soon rule as in highlightToday. When it does not apply, the
			// delivery-ending banner is considered instead.
			if(restaurant.isAvailableNow() && restaurant.isOpenNow() && restaurant.getAvailabilityNow() != null){

				AnalyticsSDKHelper.getInstance(getActivity()).logClosingSoonBanner();

				restaurantClosingText.setVisibility(View
						.VISIBLE);
				deliveryEndingText.setVisibility(View.GONE);
				restaurantClosingText
						.setText(String.format(getActivity()
										.getResources().getString(
												R.string
														.restaurant_info_restaurant_closing_soon),
								restaurant
										.getAvailabilityNow()
										.getFormattedEndTime()));

			}else{

				// The current time comes from NtpClock rather than the device clock. It is placed
				// into a default-zone Calendar to find today's merged delivery day.
				Calendar now = Calendar.getInstance();
				Date date = NtpClock.getInstance().getCurrentTime();
				now.setTime(date);
				// getDayOfWeekFromCalendar takes Calendar's Sunday-first value and returns the
				// matching Day from these merged hours.
				Day dayOfWeek = deliveryHours
						.getDayOfWeekFromCalendar(now
								.get(Calendar.DAY_OF_WEEK));
				Period closing =
						dayOfWeek.isClosingSoon(now);

				if (closing != null)
				{
					restaurantClosingText.setVisibility(View.GONE);
					deliveryEndingText.setVisibility(View.VISIBLE);
					deliveryEndingText
							.setText(String
									.format(getActivity()
													.getResources()
													.getString(
															R.string.restaurant_info_delivery_stops_soon),
											closing.getFormattedDisplayEndString()));
				}else{

					restaurantClosingText.setVisibility(View
							.GONE);
					deliveryEndingText.setVisibility(View.GONE);

				}




			}
		}

		// Writes the merged periods into the delivery views. A period whose end is not after its
		// start is skipped, so a day can end up empty.
		for (int day = 1; day <= 7; day++)
		{
			Day thisDay = deliveryHours.getDayOfWeek(day);
			if (thisDay != null && thisDay.getPeriods().size() > 0)
			{
				for (Period period : thisDay.getPeriods())
				{
					if (period.getStart().getSeconds() < period.getEnd()
							.getSeconds())
					{

						String timeText = period.getFormattedDisplayString();

						appendHoursText(getDeliveryHoursView(day), timeText);
					}
				}
			}
		}

		// Any delivery day still empty is shown as UNAVAILABLE, which also tells appendHoursText
		// to ignore later additions.
		for (int day = 1; day <= 7; day++)
		{

			TextView hoursView = getDeliveryHoursView(day);

			if (hoursView.getText().toString().equals(""))
			{
				hoursView.setText("UNAVAILABLE");
			}

			hoursView.invalidate();

		}
	}

	// days are numbered from Monday (1) to Sunday (7)
	private TextView getRestaurantHoursView(int day)
	{
		TextView dayHours;

		// Returns null for values outside 1..7. Callers in onResume and updateHours use the result
		// without a check, while showRestaurantClosedDialog checks it.
		switch (day)
		{
			case 1:
				dayHours = restaurantMondayHours;
				break;
			case 2:
				dayHours = restaurantTuesdayHours;
				break;
			case 3:
				dayHours = restaurantWednesdayHours;
				break;
			case 4:
				dayHours = restaurantThursdayHours;
				break;
			case 5:
				dayHours = restaurantFridayHours;
				break;
			case 6:
				dayHours = restaurantSaturdayHours;
				break;
			case 7:
				dayHours = restaurantSundayHours;
				break;
			default:
				return null;
		}

		return dayHours;
	}

	// days are numbered from Monday (1) to Sunday (7)
	private TextView getDeliveryHoursView(int day)
	{
		TextView dayHours;

		switch (day)
		{
			case 1:
				dayHours = deliveryMondayHoursView;
				break;
			case 2:
				dayHours = deliveryTuesdayHours;
				break;
			case 3:
				dayHours = deliveryWednesdayHours;
				break;
			case 4:
				dayHours = deliveryThursdayHours;
				break;
			case 5:
				dayHours = deliveryFridayHours;
				break;
			case 6:
				dayHours = deliverySaturdayHours;
				break;
			case 7:
				dayHours = deliverySundayHours;
				break;
			default:
				return null;
		}

		return dayHours;
	}

	/**
	 * Merges one entry into a day's text. CLOSED or UNAVAILABLE already in the view keeps it
	 * unchanged, an empty view takes the entry as is, and an incoming CLOSED replaces existing
	 * hours. Otherwise the entry goes on a new line, for example "11:00 AM - 2:00 PM" then "5:00
	 * PM - 9:00 PM".
	 */
	private static void appendHoursText(TextView view, String str)
	{
		String viewText = view.getText().toString();
		if (viewText.equals("CLOSED") || viewText.equals("UNAVAILABLE"))
		{
			// we have never gotten any hours, so this is a no-op
		}
		else if (viewText.equals(""))
		{
			// If we get here, then we have never had any text
			// before and must merely put this playment in
			view.setText(str);
		}
		else
		{
			if (str.equals("CLOSED") || (viewText.equals("UNAVAILABLE")))
			{
				// it is okay to replace the text with CLOSED at this point. We
				// don't have to append.
				view.setText(str);
			}
			else
			{
				// If we reached here, then we should not be replacing the text,
				// so the string must be appended
				view.setText(viewText + '\n' + str);
			}
		}
	}

	/**
	 * Builds the coming-soon dialog for the fragment's restaurant. The two button listeners
	 * receive the fragment, their button and, for "see menu", the dialog.
	 */
	static void showComingSoonDialog(RestaurantInfoFragment fragment)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder(fragment.getActivity());
		View view = fragment.getActivity().getLayoutInflater()
				.inflate(R.layout.modal_coming_soon_menu, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();

		((TextView) view.findViewById(R.id.coming_soon_message))
				.setText(fragment.restaurant.name
						+ " isn't quite ready yet, but will be soon.");

		Button seeMenuButton =
				(Button) view.findViewById(R.id.coming_soon_see_menu);
		Button backLaterButton =
				(Button) view.findViewById(R.id.coming_soon_back_later);
		seeMenuButton.setOnClickListener(new ComingSoonSeeMenuClickListener(
				fragment, seeMenuButton, dialog));
		backLaterButton
				.setOnClickListener(new ComingSoonBackLaterClickListener(
						fragment, backLaterButton));

		dialog.show();
		if (dialog.getWindow() != null)
		{
			// The dialog window is set to 85% of the screen width after show(); a 1080 px wide
			// screen gives (int) 918.0 = 918.
			int width = (int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.85);
			dialog.getWindow().setLayout(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Builds the closed dialog, showing today's restaurant hours text with that part set in the
	 * Medium font. The message is hidden when today's hours view is empty.
	 */
	static void showRestaurantClosedDialog(RestaurantInfoFragment fragment)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder(fragment.getActivity());
		View view = fragment.getActivity().getLayoutInflater()
				.inflate(R.layout.modal_restaurant_closed, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();

		view.findViewById(R.id.coming_soon_picture);
		view.findViewById(R.id.restaurant_closed_title);
		TextView messageText =
				(TextView) view.findViewById(R.id.restaurant_closed_message);

		SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
		CalligraphyTypefaceSpan typefaceSpan =
				new CalligraphyTypefaceSpan(
						TypefaceUtils
								.load(fragment.getActivity().getAssets(),
										"fonts/AvenirNext-Medium.ttf"));

		// Calendar counts from Sunday, the hours views from Monday
		int day = (fragment.restaurant.getCalendar().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		String todayHours = "";
		// The formula maps Calendar's Sunday-first 1..7 onto the Monday-first views: Sunday 1
		// gives (1+5)%7+1 = 7, Monday 2 gives 7%7+1 = 1, Saturday 7 gives 12%7+1 = 6.
		if (fragment.getRestaurantHoursView(day) != null)
		{
			todayHours = fragment.getRestaurantHoursView(day).getText().toString();
		}

		if (!todayHours.equals(""))
		{
			// The span offsets depend on the wording of restaurant_closed_message, so changing
			// that string means changing the 18 as well. Example: name "Joe" (3) and hours "9:00
			// AM - 5:00 PM" (17) give a span from 21 to 39.
			messageBuilder.append(String.format(fragment.getActivity()
					.getResources().getString(R.string.restaurant_closed_message),
					fragment.restaurant.name, todayHours));
			// the hours follow the restaurant name and an 18 character gap
			messageBuilder.setSpan(typefaceSpan,
					fragment.restaurant.name.length() + 18,
					18 + fragment.restaurant.name.length() + todayHours.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageText.setText(messageBuilder, BufferType.SPANNABLE);
		}
		else
		{
			messageText.setVisibility(View.GONE);
		}

		Button menuButton =
				(Button) view.findViewById(R.id.restaurant_closed_menu);
		Button browseButton =
				(Button) view.findViewById(R.id.restaurant_closed_browse);
		menuButton.setOnClickListener(new ClosedMenuClickListener(fragment,
				menuButton, dialog));
		browseButton.setOnClickListener(new ClosedBrowseClickListener(
				fragment, browseButton));

		dialog.show();
		if (dialog.getWindow() != null)
		{
			int width = (int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.85);
			dialog.getWindow().setLayout(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Builds the paused dialog, with the restaurant name filling the title format and the message
	 * passed in shown as the body.
	 */
	static void showRestaurantPausedDialog(RestaurantInfoFragment fragment,
			String message)
	{
		// Does nothing when the fragment is detached, because getActivity() would be null and the
		// builder and inflater calls would fail.
		if (fragment.isAdded())
		{
			AlertDialog.Builder builder =
					new AlertDialog.Builder(fragment.getActivity());
			View view = fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.modal_restaurant_paused, null);
			builder.setView(view);
			AlertDialog dialog = builder.create();

			TextView titleText =
					(TextView) view.findViewById(R.id.paused_title);
			TextView messageText =
					(TextView) view.findViewById(R.id.paused_message_restaurant);
			titleText.setText(String.format(fragment.getActivity()
					.getResources().getString(R.string.paused_title_all),
					fragment.restaurant.name));
			messageText.setText(message);

			Button menuButton = (Button) view.findViewById(R.id.paused_menu);
			Button browseButton =
					(Button) view.findViewById(R.id.paused_browse);
			menuButton.setOnClickListener(new PausedMenuClickListener(
					fragment, menuButton, dialog));
			browseButton.setOnClickListener(new PausedBrowseClickListener(
					fragment, browseButton));

			dialog.show();
			if (dialog.getWindow() != null)
			{
				int width = (int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.85);
				dialog.getWindow().setLayout(width,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * Given the delivery areas, redraws the map, fills the delivery hours and starts the
	 * delivery-availability request. Any exception in the body is logged to Crashlytics and the
	 * remaining steps are skipped; a null map, for example, stops it at clear().
	 */
	static void addRestaurantMapData(RestaurantInfoFragment fragment,
			List<DeliveryArea> areas)
	{
		try
		{
			Log.e("Point", "In Add Restaurant Map Data");
			GoogleMap googleMap = fragment.map;
			// Clears earlier markers and polygons so that calling this again does not stack
			// duplicates.
			googleMap.clear();

			fragment.map.setOnMapClickListener(new MapInteractionListener(fragment));

			String imageUrl = fragment.restaurant.logoUrl;
			boolean hasDeliveryHours = false;

			// With a logo URL, the marker is handed off to the Picasso load into imageTarget.
			// Otherwise a marker is built at once from the default pin bitmap.
			if (imageUrl != null && !fragment.restaurant.logoUrl.equals(""))
			{
				// resize(0, 640) fixes the height at 640 px and keeps the aspect ratio.
				// onlyScaleDown leaves smaller images alone, and NO_CACHE skips the memory cache
				// for this load.
				Picasso.with(fragment.getActivity()).load(fragment.restaurant.logoUrl).resize(0, 640).onlyScaleDown()
						.memoryPolicy(MemoryPolicy.NO_CACHE).into(fragment.imageTarget);
			}
			else
			{
				Bitmap markerBitmap = new WTRCustomMarkerView(
						fragment.getActivity(), fragment.pinBitmap, null)
						.getMarkerBitmap();
				GoogleMap markerMap = fragment.map;
				// Anchor (0.3, 1.0) puts the restaurant's position at 30% across the bottom edge
				// of the marker bitmap.
				MarkerOptions options = new MarkerOptions()
						.position(fragment.restaurant.getLatLng()).anchor(0.3F, 1.0F);
				options.title(fragment.restaurant.name);
				options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
				markerMap.addMarker(options);
			}

			if ((fragment.restaurant.orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY
					.getValue()) != 0)
			{
				if (areas != null && areas.size() != 0)
				{
					for (DeliveryArea area : areas)
					{
						// Per-area try: a malformed area is logged and skipped while the other
						// areas are still drawn.
						try
						{
							// The area's toString() output is parsed as GeoJSON and drawn as a
							// polygon layer with the same fill and stroke colour and zero stroke
							// width.
							JSONObject areaJson =
									new JSONObject(area.getArea().toString());
							GeoJsonLayer layer =
									new GeoJsonLayer(fragment.map, areaJson);
							GeoJsonPolygonStyle polygonStyle =
									layer.getDefaultPolygonStyle();
							polygonStyle.setFillColor(ContextCompat.getColor(
									fragment.getActivity(), R.color.poly_fill));
							polygonStyle.setStrokeColor(ContextCompat.getColor(
									fragment.getActivity(), R.color.poly_fill));
							polygonStyle.setStrokeWidth(0.0F);
							layer.addLayerToMap();

							// Delivery hours count as present if any area that parsed and drew
							// successfully carries hours with days.
							if (area.getHours() != null
									&& area.getHours().getdays() != null)
							{
								hasDeliveryHours = true;
							}
						}
						catch (Exception ex)
						{
							Crashlytics.logException(ex);
						}
					}
				}

				// Hours are rebuilt before highlightToday, so the bold and collapsed delivery rows
				// are copied from the merged text.
				fragment.updateHours(areas, fragment.restaurant.getHours());
				fragment.highlightToday();

				// When no area supplied hours, all three delivery-hours containers are hidden,
				// even though updateHours has already written text into them.
				if (!hasDeliveryHours)
				{
					fragment.deliveryHoursLayout.setVisibility(View.GONE);
					fragment.deliveryHoursUnexpanded.setVisibility(View.GONE);
					fragment.deliveryHoursExpanded.setVisibility(View.GONE);
				}

				WTRApplication application =
						(WTRApplication) fragment.getActivity().getApplication();
				// Latitude and longitude are narrowed to float and the restaurant id to int for
				// the availability request. It runs on a new thread, and the result reaches
				// DeliveryAvailabilityCallback on the main thread.
				Observable availabilityFlow = DeliveriesService.getInstance()
						.fetchDeliveryAvailability(
								(float) application.getLatitude(),
								(float) application.getLongitude(), null,
								(int) fragment.restaurant.id, true)
						.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
				availabilityFlow.subscribe(new DeliveryAvailabilityCallback(fragment));
				// Returns early so the delivery sections below are hidden only for restaurants
				// without the delivery bit.
				return;
			}

			// Without delivery, the delivery-hours sections are hidden and neither updateHours nor
			// the availability request runs.
			fragment.deliveryHoursLayout.setVisibility(View.GONE);
			fragment.deliveryHoursUnexpanded.setVisibility(View.GONE);
			fragment.deliveryHoursExpanded.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}

}
