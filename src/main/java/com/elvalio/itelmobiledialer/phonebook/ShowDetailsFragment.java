/*
 * Shows one contact: name, photo under a parallax scroll view, favourite star, phone numbers, and
 * call/SMS/IMS option buttons. The contact comes from the arguments or the saved "dataKey" bundle
 * at view creation, or later from setContact, which redraws the same views; onSaveInstanceState
 * writes it back under "dataKey". Each option button broadcasts the digits-only number inside the
 * app on "com.elvalio.itelmobiledialer.dialerguiintent", with the action as the extra key. A
 * DialpadReceiver listens on another local action from onCreateView until onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private ImageButton favButton = null, editButton = null;

	@SuppressWarnings("unused")
	private String contactName = null;
	/**
	 * Becomes -1 when the bundle has no "_id".
	 */
	Long contactId = null;
	private LinearLayout showOptionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	private Bitmap photo = null;
	private ImageView contactImage;
	private Bundle arguments;
	private TextView displayNameView;
	private ListView phoneNumberList;
	private Handler handler;
	private View rootView;
	private BroadcastReceiver receiver = new DialpadReceiver(this);

	ParallaxScrollView scrollView;
	/**
	 * Static, and set true by setContact. This class never clears it.
	 */
	public static boolean contactChanged = false;
	/**
	 * Static, so it reflects the most recent onCreateView of any instance.
	 */
	public static boolean noArguments;
	/**
	 * The number the option buttons act on. This class only reassigns it when stripping it to
	 * digits in onClick.
	 */
	String number = "";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details,container, false);
		
		// Where the data comes from, in order: getArguments() first, then the bundle saved under "dataKey".
		// With neither, none of the contact views below are filled.
		Bundle data;
		if(this.getArguments() != null)
			data = this.getArguments();
		else if(savedInstanceState != null)
			data = savedInstanceState.getBundle("dataKey");
		else
			data = null;
		
		noArguments = (data == null);
		if (!noArguments) {
			arguments = data;
			contactName = arguments.getString("name");
			contactId = arguments.getLong("_id", -1);
		}

		handler = new Handler(getActivity().getMainLooper());
		
		showOptionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) showOptionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) showOptionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) showOptionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// Hidden at start, and onClick hides it again after any button press.
		showOptionsLayout.setVisibility(View.GONE);
		
		// The receiver is registered here and unregistered in onDestroy(). The two must stay paired so the
		// receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(receiver,
						new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		displayNameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
		
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		
		favButton.setOnClickListener(new FavouriteClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));
		

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		// Only a contact from a bundle gets a photo and details. Without one, the views stay empty
		// until setContact.
		if (!noArguments) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
			loadPhoto();
		}
		
		if (!noArguments) {
			updateFavoriteState();
			// Numbers are looked up by the contact id's string form.
			ArrayList phoneNumbers = ContactDataHelper.getPhoneNumbers(getActivity(),
					contactId + "");
			displayNameView.setText(contactName);
			phoneNumberList.setAdapter(new PhoneNumberAdapter(this, getActivity(),
					phoneNumbers));
		}

		return rootView;
	}

	/**
	 * Any failure in the lookup is logged and counts as not favourite, so the star shows off.
	 */
	void updateFavoriteState() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactDataHelper.isFavourite(getActivity(),
					contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage()
							+ ")");
		}
		if (isFavourite)
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else
			favButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		ForegroundTracker.activityResumed();

	}

	@Override
	public void onClick(View view) {
		// Keeps only the digits, and stores them back into the field. For example, "+1 (555)
		// 010-9999" becomes "15550109999", so a leading plus is dropped as well.
		number = number.replaceAll("\\D", "");
		switch (view.getId()) {
		case R.id.call_button:
			sendIntent(
					"startcall", number);
			Log.d("Call", number);
			break;
		case R.id.sms_button:
			sendIntent(
					"startsms", number);
			Log.d("Call", number);
			break;
		case R.id.ims_button:
			sendIntent(
					"startims", number);
			Log.d("Call", number);
			break;
		}
		showOptionsLayout.setVisibility(View.GONE);
	}

	public void onCall(View view) {

	}

	public void onSMS(View view) {

	}

	public void onChat(View view) {

	}

	/**
	 * The action name is the extra key and the number its value. LocalBroadcastManager delivers
	 * the intent only to receivers inside this app's process.
	 */
	private void sendIntent(String intentKey, String number) {
		Intent intent = null;

		intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(intentKey, number);
		LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(intent);

	}

	private void loadPhoto() {

		// Versions above Ice Cream Sandwich use getContactPhoto, and older ones use the compat
		// lookup.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			photo = ContactDataHelper.getContactPhoto(getActivity(),
					contactId.longValue());
		else
			photo = ContactDataHelper.getContactPhotoCompat(getActivity(),
					contactId.longValue());

		// With no photo, the placeholder replaces whatever image an earlier contact left.
		if (photo != null) {
			contactImage.setImageBitmap(photo);
		} else {
			contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		
		// onCreateView sets scrollView only when it had a contact. A later setContact reaches this
		// point with it still null, so it is looked up here.
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}

		scrollView.setParallaxImage(contactImage);

	}

	/**
	 * Switches the shown contact without recreating the view. It uses views assigned in
	 * onCreateView, so it needs that method to have run. The bundle replaces arguments, so it is
	 * also what gets saved.
	 */
	public void setContact(Bundle data) {
		contactChanged = true;
		this.arguments = data;
		contactName = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);

		updateFavoriteState();

		ArrayList phoneNumbers = ContactDataHelper.getPhoneNumbers(getActivity(),
				contactId + "");
		displayNameView.setText(contactName);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, getActivity(),
				phoneNumbers));

		loadPhoto();
	}
	
	@Override
	public void onSaveInstanceState(Bundle data){
		// Save the currently displayed data in case of pause and later restoral.
		super.onSaveInstanceState(data);
		// Saved only once a contact is set. Without it, the next onCreateView finds no "dataKey"
		// bundle and sets noArguments.
		if (arguments != null) {
			data.putBundle("dataKey", arguments);
		}
	}
}
