/*
 * Lets the user set their own presence status, a free-text status note and a profile picture.
 * Clicking one of four status entries highlights it through highlightStatus, then postStatus saves
 * status and note in the MobileDialer preferences and sends a local changestatus broadcast;
 * clicking the note area opens a dialog whose OK and Cancel listeners act on this fragment. The
 * static openImageChooser starts a chooser of camera apps and an image picker with request code
 * 100, and onActivityResult resolves the chosen file and hands it, with the stored username and
 * password, to ProfilePictureHelper for upload. A local receiver for uploadComplete is registered
 * while the view exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.itelmobiledialer.util.TextFormatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements View.OnClickListener {
    private TextView currentState;
    private ViewGroup rootView;
    private String presenceStatus;
    private String presenceNote;
    /**
     * File URI handed to camera apps as their output; onActivityResult reads it back for a camera
     * result and deletes its file otherwise.
     */
    Uri imageUri;
    private String imagePath;

    private String username;
    private String password;


    private ImageView ownerImage;


    private SharedPreferences prefs;

    private CheckedTextView busyCheck;
    private CheckedTextView availableCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    TextView statusText;
    private CheckedTextView selectedCheck;
    private LinearLayout statusLayout;
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);


    public ImsStatusFragment() {
        rootView = null;
        presenceStatus = "";
        presenceNote = "";
        selectedCheck = null;
    }

    // offers the camera apps alongside the image picker
    static void openImageChooser(ImsStatusFragment fragment) {
        try {
            // The output file is created before the intents, so every camera intent carries the
            // same URI.
            fragment.imageUri = Uri.fromFile(ImageFileUtils.createImageFile());
        } catch (IOException e) {
            // with no camera file, an earlier one is not deleted in its place
            fragment.imageUri = null;
            Log.e("ProfileImage", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        List cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // One explicit intent is built per activity that can handle image capture, each writing to
        // imageUri under the output extra.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra("output", fragment.imageUri);
            cameraIntents.add(intent);
        }
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction("android.intent.action.GET_CONTENT");
        // The picker is the chooser's main intent and the camera intents go in as initial intents,
        // so both appear in one list; with no camera app only the picker is offered.
        Intent chooserIntent = Intent.createChooser(pickIntent, "Select Source");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) cameraIntents.toArray(new Parcelable[0]));
        // Request code 100 is the one onActivityResult matches.
        fragment.startActivityForResult(chooserIntent, 100);
    }

    /**
     * Returns false when the file cannot be deleted, for example when it does not exist.
     */
    private static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.ims_status_change_new_layout, null);
        // Credentials, status and note all come from the private MobileDialer preferences; missing
        // keys give empty strings, and available is the default status.
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentState = (TextView) rootView.findViewById(R.id.ims_status_current_state);
        presenceStatus = prefs.getString("presence_status", "available");
        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);
        // The saved status picks the entry to highlight; closed maps to the offline entry, and an
        // unknown value highlights nothing.
        if (presenceStatus.equals("available")) {
            highlightStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) {
            highlightStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) {
            highlightStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) {
            highlightStatus(R.id.ims_status_offline_chek);
        }
        statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(TextFormatter.format(getActivity(), prefs.getString("presence_note", "")));
        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
        // The saved profile picture file is tried first, then the owner's contact photo, then a
        // placeholder; the decode size is the view's height and width at this moment.
        Bitmap bitmap = ProfilePictureHelper.decodeBitmap(ProfilePictureHelper.getProfilePictureFile(getActivity(), null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null) {
            ownerImage.setImageBitmap(bitmap);
        } else {
            Uri uri = ContactUtils.getOwnerPhotoUri(getActivity());
            if (uri != null) {
                ownerImage.setImageURI(uri);
            } else {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }

        }
        ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
        // With no profile picture base URL the upload icon is hidden, though its click listener is
        // still set.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
            uploadImage.setVisibility(View.GONE);
        }
        uploadImage.setOnClickListener(new UploadImageClickListener(this));
        // This registration is paired with the unregister in onDestroyView(). Both must use the same receiver
        // instance.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    public final void postStatus() {
        // The note is read from the shown text view, and both values are committed synchronously
        // before the local broadcast is sent with an empty changestatus array.
        presenceNote = statusText.getText().toString();
        prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("changestatus", new String[0]);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // setTextKeepState reformats the note while keeping the text view's cursor position.
        statusText.setTextKeepState(TextFormatter.format(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }


    @Override
    public final void onClick(View view) {
        // The note area opens an edit dialog; any other click comes from one of the four status
        // entries, which is highlighted and posted at once.
        switch (view.getId()) {

            case R.id.ims_status_layout:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.set_status);
                EditText input = new EditText(getActivity());

                input.setText(statusText.getText().toString());
                // The input starts with the current note, is capped at 500 characters and puts the
                // cursor at its end.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
                input.setSelection(input.getText().toString().length());
                builder.setView(input);
                builder.setPositiveButton(R.string.ok_button, new SaveStatusClickListener(this, input));
                builder.setNegativeButton(R.string.cancel, new CancelStatusClickListener(this));
                builder.create().show();
                break;
            default:
                highlightStatus(view.getId());
                postStatus();
                break;
        }
    }



    /**
     * Maps a status entry id to its view, the status word stored in presenceStatus and a system
     * presence icon; an unknown id returns with nothing changed.
     */
    private void highlightStatus(int statusId) {
        CheckedTextView[] allChecks =
                { availableCheck, busyCheck, awayCheck, offlineCheck };
        CheckedTextView currentCheck;
        int iconResId;
        switch (statusId) {


            case R.id.ims_status_available_chek:
                currentCheck = availableCheck;
                presenceStatus = "available";
                iconResId = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                currentCheck = busyCheck;
                presenceStatus = "busy";
                iconResId = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                currentCheck = awayCheck;
                presenceStatus = "away";
                iconResId = android.R.drawable.presence_away;
                break;

            case R.id.ims_status_offline_chek:
                currentCheck = offlineCheck;
                presenceStatus = "closed";
                iconResId = android.R.drawable.presence_offline;
                break;

            default:
                return;
        }
        // Unchecks every other entry that is checked, so at most one entry stays checked.
        for (int k = 0;; k++) {
            if (k >= allChecks.length) {
                break;
            }
            if (allChecks[k] != currentCheck && currentCheck.getId() != allChecks[k].getId() &&
                    allChecks[k].isChecked()) {
                allChecks[k].toggle();
            }
        }

        // The chosen entry is toggled only when it differs from the last chosen one, so clicking
        // the already selected entry leaves it checked; after available then busy, the loop
        // unchecks available and busy is toggled on.
        if (selectedCheck != currentCheck) {
            currentCheck.toggle();
            selectedCheck = currentCheck;
        }
        // The current state label copies the entry's text and shows the matching presence icon on
        // its right.
        currentState.setText(currentCheck.getText().toString());
        currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 100) {
            // Only RESULT_OK and RESULT_CANCELED are handled; other result codes do nothing.
            if (resultCode == Activity.RESULT_OK) {

                // With no data intent the result counts as a camera shot; with data, only an
                // action equal to IMAGE_CAPTURE does.
                boolean isCamera = true;
                Log.d("ProfileImage" ,"On activity result");
                if (data != null) {
                    String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }



                Uri selectedImageUri;
                String tempImagePath;
                if (isCamera) {
                    selectedImageUri = imageUri;
                } else {
                    selectedImageUri = (data == null ? null : data.getData());

                    // the prepared camera file, if one was made, is not needed when a picked image is used
                    if (imageUri != null) {
                        tempImagePath = com.elvalio.itelmobiledialer.afilechooser.FilePathUtil.getPath(getActivity(), imageUri);
                        deleteFile(tempImagePath);
                    }
                }
                Log.d("ProfileImage" ,"Image uri "+selectedImageUri);
                if (null != selectedImageUri) {

                    // The URI is turned into a file path, and the upload starts only when that
                    // path names an existing file; otherwise a toast reports it.
                    imagePath = com.elvalio.itelmobiledialer.afilechooser.FilePathUtil.getPath(getActivity(), selectedImageUri);

                    if (imagePath == null || !new File(imagePath).exists()) {
                        Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved,
                            Toast.LENGTH_SHORT).show();
                    } else {

                        // Uploads to the base URL with the stored credentials, passing ownerImage
                        // to the helper along with the path.
                        new ProfilePictureHelper(getActivity()).uploadProfilePicture(SIPProvider
                            .getInstance().profilePictureBaseUrl.toString(), ownerImage, username, password, imagePath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the file prepared for the camera, if one was made, is deleted.
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                if (imageUri != null) {
                    String tempImagePath = com.elvalio.itelmobiledialer.afilechooser.FilePathUtil.getPath(getActivity(), imageUri);
                    deleteFile(tempImagePath);
                }
            }

        }
    }


}
