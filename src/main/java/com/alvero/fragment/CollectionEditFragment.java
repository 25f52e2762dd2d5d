/*
 * Edits an existing collection's title, description, visibility and cover photo, and lets the user
 * delete it through a confirmation bottom sheet. onCreate looks the collection up by the id passed
 * through newInstance, and onCreateView fills the form and wires listeners only when that lookup
 * succeeded. A new cover photo comes in through onActivityResult: a picker result (request 100 or
 * 101) is sent to the cropper, and the cropped result is copied, rotated, scaled and stored as a
 * Base64 string in encodedImage. An empty encodedImage instead marks the current cover for
 * removal. The save action reads encodedImage, removes the cover first when it is empty, and then
 * calls updateCollection, which refreshes the cached collection and closes the activity on
 * success.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.facebook.FacebookSdk;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.alvero.R;
import com.alvero.activity.CollectionEditActivity.CollectionEditCallback;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.WTRFragment;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.service.retrofit.restaurantsapi.CollectionDeleteCall;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.utility.CustomBottomSheetBehavior;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.ScalingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionEditFragment extends WTRFragment implements CollectionEditCallback {
  /**
   * Looked up in onCreate. It stays null when no id argument was given, and then onCreateView
   * wires nothing.
   */
  Collection collection;
  ImageView collectionImageView;
  ImageView noCollectionImageView;
  private EditText nameEdit;
  private EditText descriptionEdit;
  TextView nameCountText;
  TextView descriptionCountText;
  private AppCompatCheckBox publicCheckBox;
  FrameLayout loadingView;
  private LinearLayout bottomSheet;
  CustomBottomSheetBehavior bottomSheetBehavior;
  View bottomSheetShadow;
  FrameLayout bottomSheetCover;
  Uri imageUri;
  /**
   * Built by showImageOptionsDialog. It is cancelled and cleared once a cropped image is accepted.
   */
  AlertDialog imageDialog;
  /**
   * Cache file that receives the cropped image. It is overwritten on every crop.
   */
  private File imageFile;
  /**
   * Base64 JPEG of the new cover. Null means no change, empty means remove the current cover, and
   * any other value is uploaded as the cover photo on save.
   */
  String encodedImage = null;
  /**
   * Kept in a field because Picasso holds only a weak reference to targets, so a local target
   * could be garbage-collected before the preview loads.
   */
  private com.squareup.picasso.Target imageTarget;


  /**
   * Stores the collection id under the same argument key that onCreate reads back.
   */
  public static CollectionEditFragment newInstance(String collectionId) {
    CollectionEditFragment fragment = new CollectionEditFragment();
    Bundle args = new Bundle();
    args.putString("com.alvero.fragments.collection_fragment_collectionid", collectionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_collection_edit;
  }

  @Override
  protected void subscribeForNetworkRequests() {

  }

  @Override
  protected void unsubscribeFromNetworkRequests() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("com.alvero.fragments.collection_fragment_collectionid")) {
        String collectionId = args.getString("com.alvero.fragments.collection_fragment_collectionid");
        CollectionsHelper collectionsHelper = CollectionsHelper.getInstance();
        collection = collectionsHelper.getCollectionFromId(collectionId);
        // An unknown id closes the host activity. The collection stays null, so onCreateView skips
        // all wiring.
        if (collection == null) {
          getActivity().finish();
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(getLayoutResId(), container, false);
    setHasOptionsMenu(true);
    loadingView = (FrameLayout) rootView.findViewById(R.id.fragment_collection_loadingView);
    FrameLayout collectionImageLayout = (FrameLayout) rootView.findViewById(
        R.id.collection_header_image_layout);
    collectionImageView = (ImageView) rootView.findViewById(R.id.collection_image);
    noCollectionImageView = (ImageView) rootView.findViewById(R.id.collection_no_image);
    nameEdit = (EditText) rootView.findViewById(R.id.edit_collection_name);
    descriptionEdit = (EditText) rootView.findViewById(R.id.edit_collection_description);
    nameCountText = (TextView) rootView.findViewById(R.id.edit_collection_text_count);
    descriptionCountText = (TextView) rootView.findViewById(
        R.id.edit_collection_description_text_count);
    publicCheckBox = (AppCompatCheckBox) rootView.findViewById(
        R.id.edit_collection_make_collection_public);
    ConstraintLayout deleteCollectionButton = (ConstraintLayout) rootView.findViewById(
        R.id.delete_collection_button);
    // The watchers are added before the setText calls below so the counters show the loaded
    // lengths at once. For example, a 12-character title makes afterTextChanged format "12" into
    // the count string.
    if (collection != null && collection.getCollectionInfo() != null) {
      nameEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          nameCountText.setText(
              String.format(
                  getActivity().getResources().getString(
                      R.string.restaurant_list_collections_new_text_count),
                  Integer.toString(s.length())));
        }
      });
      descriptionEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          descriptionCountText.setText(
              String.format(getActivity().getResources().getString(
                  R.string.restaurant_list_collections_new_text_description_count),
                  Integer.toString(s.length())));
        }
      });
      nameEdit.setText(collection.getCollectionInfo().getTitle());
      descriptionEdit.setText(collection.getCollectionInfo().getDescription());
      // The checkbox is inverted relative to isPublic: checked means private, and the save action
      // inverts it back.
      publicCheckBox.setChecked(!collection.getCollectionInfo().getIsPublic());
      // Collections whose id contains "favorite" keep their title and cannot be deleted.
      if (collection.getCollectionInfo().getId().contains("favorite")) {
        nameEdit.setEnabled(false);
        deleteCollectionButton.setVisibility(View.GONE);
      }
      String coverPhoneUrl = collection.getCollectionInfo().getCoverPhoto();
      if (coverPhoneUrl != null && !coverPhoneUrl.equals("")) {
        // resize(0, 640) caps the height at 640 and keeps the aspect ratio, so a 1280x960 cover
        // loads at about 853x640. onlyScaleDown leaves shorter images at their own size, and
        // NO_CACHE skips the memory cache so an updated cover is fetched again.
        Picasso.with(getActivity()).load(coverPhoneUrl)
            .resize(0, 640)
            .onlyScaleDown()
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .into(collectionImageView, new com.squareup.picasso.Callback() {
              @Override
              public void onSuccess() {
                collectionImageView.setVisibility(View.VISIBLE);
                noCollectionImageView.setVisibility(View.GONE);
              }

              @Override
              public void onError() {
                collectionImageView.setVisibility(View.GONE);
                noCollectionImageView.setVisibility(View.VISIBLE);
              }
            });
      } else {
        collectionImageView.setVisibility(View.GONE);
        noCollectionImageView.setVisibility(View.VISIBLE);
      }
      deleteCollectionButton.setOnClickListener(new OpenSheetClickListener(this));
      collectionImageLayout.setOnClickListener(new PhotoPermissionClickListener(this));
      bottomSheet = (LinearLayout) rootView.findViewById(R.id.swipe_n_buy_bottom_sheet);
      bottomSheetBehavior = (CustomBottomSheetBehavior)
          BottomSheetBehavior.from(bottomSheet);

      bottomSheetShadow = rootView.findViewById(R.id.bottom_sheet_shadow);
      bottomSheetCover = (FrameLayout) rootView.findViewById(
          R.id.fragment_restaurant_list_bottom_sheet_cover);

      ImageView bottomSheetCancelButton = (ImageView) rootView
          .findViewById(R.id.add_collection_cancel);
      Button deleteCollectionButtonCancel = (Button)
          rootView.findViewById(R.id.delete_collection_cancel);
      Button deleteCollectionButtonDelete = (Button)
          rootView.findViewById(R.id.delete_collection_delete);

      deleteCollectionButtonDelete.setOnClickListener(new CollectionRefreshClickListener(this));
      deleteCollectionButtonCancel.setOnClickListener(new SheetHideClickListener(this));
      bottomSheetCancelButton.setOnClickListener(new SheetHideSecondClickListener(this));
      bottomSheetCover.setOnClickListener(new SheetHideThirdClickListener(this));

      bottomSheet.setOnClickListener(StaticActionClickListener.INSTANCE);

      // Keeps the shadow, the dimming cover and the keyboard in step with the sheet's state.
      bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View sheet, int newState) {
          // Collapsed and hidden both count as closed. The cover is reset to alpha 0 so the next
          // opening starts transparent, and the keyboard is dismissed in case the user was typing
          // when the sheet closed.
          if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
              newState == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetShadow.setVisibility(View.GONE);
            bottomSheetCover.setVisibility(View.GONE);
            AdditiveAnimator.animate(bottomSheetCover)
                .setDuration(0L)
                .alpha(0f)
                .start();
            bottomSheetCover.setVisibility(View.GONE);
            //hide keyboard if it's showing
            View view = getActivity().getCurrentFocus();
            if (view != null) {
              InputMethodManager imm = (InputMethodManager) getActivity()
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
          }
          // Expanded forces full opacity in case the last onSlide offset stopped short of 1.
          if (newState == BottomSheetBehavior.STATE_EXPANDED) {

            AdditiveAnimator.animate(bottomSheetCover)
                .setDuration(0L)
                .alpha(1f)
                .start();
            bottomSheetCover.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onSlide(View sheet, float slideOffset) {
          // Cover alpha follows the slide offset with zero duration, so a sheet halfway between
          // collapsed and expanded gives an alpha of 0.5.
          AdditiveAnimator.animate(bottomSheetCover)
              .setDuration(0L)
              .alpha(slideOffset)
              .start();
        }
      });
    }
    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_collection_edit_actions, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      // Save builds a fresh CollectionInfo from the form. The id is not set on it; it is passed to
      // the service separately.
      case R.id.action_save:
        if (collection != null && collection.getCollectionInfo() != null) {
          loadingView.setVisibility(View.VISIBLE);
          final CollectionInfo collectionInfo = new CollectionInfo();
          collectionInfo.setTitle(nameEdit.getText().toString());
          collectionInfo.setDescription(descriptionEdit.getText().toString());
          // Inverted back, since a checked box means private.
          collectionInfo.setIsPublic(!publicCheckBox.isChecked());
          // Only a non-empty encoded image is sent as the cover. When encodedImage is null, the
          // cover field is left unset.
          if (encodedImage != null && !encodedImage.equals("")) {
            collectionInfo.setCoverPhoto(encodedImage);
          }
          // An empty encodedImage means the cover was marked for removal, so the cover is deleted
          // with a separate call before the update.
          if (encodedImage != null && encodedImage.equals("")) {
            RestaurantsService restaurantService = RestaurantsService.getInstance();

            final String collectionId = collection.getCollectionInfo().getId();
            restaurantService.refreshCredential();
            Observable deleteObservable;
            // With a stored credential, the removal call is sent directly with the bearer token.
            // Otherwise the service authenticates first and chains the removal through
            // CollectionDeleteCall.
            if (restaurantService.credential != null) {
              deleteObservable = restaurantService.collectionsClient
                  .removeCoverPhotoFromCollection(restaurantService.bearerToken(), collectionId);
            } else {
              deleteObservable = restaurantService.authenticate()
                  .flatMap((new CollectionDeleteCall(restaurantService,
                      collectionId)));
            }
            // Network work runs on a new thread, and results are delivered on the main thread,
            // where the views are touched.
            deleteObservable = deleteObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
            deleteObservable.subscribe(new Subscriber() {
              @Override
              public void onCompleted() {
                Log.e("Leave Order", "on Complete");

              }

              @Override
              public void onError(Throwable e) {
                Log.e("Leave Order", "Failed to get order");
                if (isAdded()) {
                  ErrorToaster.getInstance().showError(getActivity(), e);
                }
                // The update still runs after a failed removal, so the title, description and
                // visibility edits are not lost.
                updateCollection(collectionInfo);
              }

              @Override
              public void onNext(Object o) {
                Log.e("Leave Order", "in OnNext");
                updateCollection(collectionInfo);
              }
            });
          } else {
            // With no new cover (null) or a new image, the update is sent directly.
            updateCollection(collectionInfo);
          }
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Sends the edited info for the current collection id. On success it copies the returned info
   * into the cached collection and closes the activity. An error or an empty body only hides the
   * loader and leaves the form open for another try.
   */
  private void updateCollection(CollectionInfo collectionInfo) {
    RestaurantsService restaurantService = RestaurantsService.getInstance();

    Observable collectionEditObservable = restaurantService
        .updateCollection(collection.getCollectionInfo().getId(), collectionInfo)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread());
    collectionEditObservable.subscribe(new Subscriber() {
      @Override
      public void onCompleted() {
        Log.e("Leave Order", "on Complete");
      }

      @Override
      public void onError(Throwable e) {
        Log.e("Leave Order", "Failed to get order");
        if (isAdded()) {
          ErrorToaster.getInstance().showError(getActivity(), e);
        }
        loadingView.setVisibility(View.GONE);
      }

      @Override

      public void onNext(Object o) {
        // The service emits retrofit Responses, so the raw Object is cast. A null body, as with a
        // non-success status, counts as no result.
        Response<CollectionInfo> response = (Response<CollectionInfo>) o;
        Log.e("Leave Order", "in OnNext");
        if (response.body() == null) {
          loadingView.setVisibility(View.GONE);
          return;
        }
        // The cached copy is looked up by the id returned from the server, and it is updated only
        // if it is still cached.
        Collection cachedCollection = CollectionsHelper.getInstance().getCollectionFromId(response.body().getId());
        if (cachedCollection != null) {
          cachedCollection.setCollectionInfo(response.body());
        }
        loadingView.setVisibility(View.GONE);
        // finish is called only while the fragment is attached, because getActivity returns null
        // after detaching.
        if (isAdded()) {
          getActivity().finish();
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public String getSubTag() {
    return CollectionEditFragment.class.getSimpleName() + ".TAG";
  }

  /**
   * Back first closes an expanded delete sheet. In any other state it closes the activity.
   */
  @Override
  public void handleBack() {
    if (isAdded()) {
      if (bottomSheet.getVisibility() == View.VISIBLE) {
        if (bottomSheetBehavior.getState() == CustomBottomSheetBehavior.STATE_EXPANDED) {
          bottomSheetBehavior.setState(CustomBottomSheetBehavior.STATE_COLLAPSED);
        } else {
          getActivity().finish();
        }
      } else {
        getActivity().finish();
      }
    }
  }

  /**
   * Any result other than RESULT_OK is ignored, so a cancelled picker or crop leaves the current
   * cover and encodedImage untouched.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        Uri result = CropImage.getActivityResult(data).getUri();

        // Copy the cropped image into a local file
        try {
          InputStream src = getActivity().getContentResolver().openInputStream(result);
          try {
            imageFile = new File(FacebookSdk.getCacheDir(), "collectionImage.jpg");
            OutputStream out = new FileOutputStream(imageFile);
            try {
              try {
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[4096];
                int len;
                while ((len = src.read(buf)) != -1) {
                  out.write(buf, 0, len);
                }
                out.flush();
              } finally {
                out.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
              // Rethrown so the outer handler shows the toast and returns before a partly written
              // file is used.
              throw e;
            }
          } finally {
            src.close();
          }
        } catch (Exception e) {
          Log.e("test", "test");
          if (isAdded()) {
            Toast.makeText(getActivity(),
                "unable to use image, if this error continues to occur, try using another image",
                Toast.LENGTH_LONG).show();
          }
          return;
        }

        // Reads the EXIF orientation so the bitmap can be turned upright while decoding. A normal
        // or unknown orientation leaves rotate at 0, and an unreadable EXIF block is only logged.
        File f = imageFile;
        int rotate = 0;
        try {
          ExifInterface exif = new ExifInterface(f.getAbsolutePath());
          int orientation = exif.getAttributeInt(
              ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);
          switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
              rotate = 90;
              exif.setAttribute(ExifInterface.TAG_ORIENTATION, "90");
              break;

            case ExifInterface.ORIENTATION_ROTATE_180:
              rotate = 180;
              exif.setAttribute(ExifInterface.TAG_ORIENTATION, "180");
              break;

            case ExifInterface.ORIENTATION_ROTATE_270:
              rotate = 270;
              exif.setAttribute(ExifInterface.TAG_ORIENTATION, "270");
              break;
          }

        } catch (Exception e) {
          Log.v("EditImage", "Error");
        }
        // For example, a photo tagged ORIENTATION_ROTATE_90 passes rotate 90 to the decoder. A
        // null result means decoding or compressing failed.
        byte[] byteArray = loadScaledJpeg(f.getAbsolutePath(), rotate);
        if (byteArray != null) {
          // Base64.DEFAULT inserts line breaks every 76 characters. This string is what the save
          // action sends as the cover photo.
          encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
          if (isAdded()) {
            imageTarget = new com.squareup.picasso.Target() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                collectionImageView.setImageBitmap(bitmap);
                collectionImageView.setVisibility(View.VISIBLE);
                noCollectionImageView.setVisibility(View.GONE);
              }

              @Override
              public void onBitmapFailed(Drawable errorDrawable) {
                collectionImageView.setVisibility(View.GONE);
                noCollectionImageView.setVisibility(View.VISIBLE);
              }

              @Override
              public void onPrepareLoad(Drawable placeHolderDrawable) {
              }
            };
            // The preview is loaded from the file with both caches bypassed. The file name never
            // changes, so a cached bitmap would show the previous crop.
            Picasso picasso = Picasso.with(getActivity());
            File file = imageFile;
            // Without a file an empty request is used
            (file == null ? picasso.load((Uri) null) : picasso.load(Uri.fromFile(file)))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageTarget);
          }
          // Closes the options dialog that led to this crop.
          if (imageDialog != null) {
            imageDialog.cancel();
            imageDialog = null;
          }
        } else if (isAdded()) {
          Toast.makeText(getActivity(),
              "unable to use image, if this error continues to occur, try using another image",
              Toast.LENGTH_LONG).show();
        }
      }
      // A result for request 100 or 101 is a picked or captured image. It goes to the cropper with
      // guidelines and a rectangular shape, whose result returns here under
      // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
      if (requestCode == 100 || requestCode == 101) {
        Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .start(getContext(), this);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    // Request codes other than 0 are ignored.
    switch (requestCode) {
      case 0:

        // Request 0 expects two permissions. The chooser opens only when both were granted.
        if (grantResults.length < 2
            || (grantResults[0] != PackageManager.PERMISSION_GRANTED
            || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
          if (isAdded()) {
            Toast.makeText(getActivity(),
                "We cannot upload an image without those permissions. Sorry!",
                Toast.LENGTH_LONG).show();
          }
        } else {
          showImageOptionsDialog();
        }
    }
  }

  /**
   * Builds one explicit intent per activity that can handle the action for images, so each app can
   * be offered separately. GET_CONTENT gets no data URI; any other action is pointed at external
   * image storage. For example, with two matching apps installed the list holds two intents, each
   * bound to one component.
   */
  public static List<Intent> getImageIntents(PackageManager packageManager, String action) {
    final List<Intent> cameraIntents = new ArrayList<Intent>();

    final Intent captureIntent;
    if (action.equals(Intent.ACTION_GET_CONTENT)) {
      captureIntent = new Intent(action);
    } else {
      captureIntent = new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
    captureIntent.setType("image/*");
    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
    for (ResolveInfo res : listCam) {
      final Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);
      cameraIntents.add(intent);
    }
    for (Intent in : cameraIntents) {
      // The system documents picker is dropped. Breaking right after remove ends the for-each loop
      // before it iterates the changed list again.
      if (in.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
        cameraIntents.remove(in);
        break;
      }
    }

    return cameraIntents;
  }

  /**
   * Decodes the file scaled and rotated, and scales it once more if it still exceeds 1920x1080. It
   * returns the image as JPEG bytes at quality 75, or null when any step throws.
   */
  private static byte[] loadScaledJpeg(String fileName, int rotate) {
    Bitmap b;
    byte[] byteArray = null;

    try {
      b = ScalingUtilities.decodeScaledFile(fileName, ScalingUtilities.ScalingLogic.FIT, rotate);
      // Either side over its limit triggers the extra scaling, for example 2000x1000 or 1000x1200.
      if (b.getWidth() > 1920 || b.getHeight() > 1080) {
        b = ScalingUtilities.scaleBitmap(b, ScalingUtilities.ScalingLogic.FIT);
      }

      String storage = Environment.getExternalStorageDirectory().toString();
      File file = new File(storage + "/TMMFOLDER");
      if (!file.exists()) {
        file.mkdir();
      }

      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try {
        b.compress(Bitmap.CompressFormat.JPEG, 75, buf);
        byteArray = buf.toByteArray();
        buf.flush();
        buf.close();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Recycled right after compressing, because only the bytes are kept.
      b.recycle();
    } catch (Throwable e) {
      Log.e("test", "test");
    }
    if (byteArray == null) {
      return null;
    }
    return byteArray;
  }

  /**
   * Shows the camera, gallery and remove tiles in a dialog kept in imageDialog, so
   * onActivityResult can cancel it after a crop.
   */
  final void showImageOptionsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View rootView = getActivity().getLayoutInflater().inflate(R.layout.modal_collection_image,
        null);
    builder.setView(rootView);
    imageDialog = builder.create();
    CardView takePictureTile = (CardView) rootView
        .findViewById(R.id.collection_image_take_a_photo);
    CardView uploadImageTile = (CardView) rootView
        .findViewById(R.id.collection_image_upload_from_gallery);
    CardView removePhotoTile = (CardView) rootView
        .findViewById(R.id.collection_image_remove_collection_photo);

    takePictureTile.setOnClickListener(new CameraChooserClickListener(this));
    uploadImageTile.setOnClickListener(new GalleryChooserClickListener(this));
    // Remove is offered only when the collection has a cover that is not already marked for
    // removal (empty encodedImage). A freshly picked image still allows removal.
    if (collection != null && collection.getCollectionInfo() != null
        && collection.getCollectionInfo().getCoverPhoto() != null
        && !collection.getCollectionInfo().getCoverPhoto().equals("")
        && (encodedImage == null || !encodedImage.equals(""))) {
      removePhotoTile.setVisibility(View.VISIBLE);
    } else {
      removePhotoTile.setVisibility(View.GONE);
    }
    removePhotoTile.setOnClickListener(new ClearSearchClickListener(this));

    imageDialog.show();
    // Sized after show() to 85% of the screen width, so a 1080 px wide screen gives 918 px. The
    // height wraps the content.
    if (imageDialog.getWindow() != null) {
      int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
      imageDialog.getWindow().
          setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  // Click handler for the bottom sheet itself; does nothing.
  static final void doNothing() {
  }
}
