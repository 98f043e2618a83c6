/*
 * Drives the in-call screen for one call: it shows the number, contact name and photo, and offers
 * accept/decline or end-call controls, a DTMF keypad, gain sliders and mute, speaker, sound and
 * Bluetooth toggles. Call actions become local broadcasts through sendDialerCommand, each carrying
 * one extra that names the command, while events coming back arrive on a separate local action
 * handled by the receiver built in the constructor. onCreate registers that receiver, the
 * proximity listener, a wake lock and a Wi-Fi lock, and onDestroy undoes each of them after
 * sending stop commands for any toggle still checked. onResume closes the screen once the shared
 * SIP call state is READY and completes a pending Bluetooth headset hookup, while turning
 * Bluetooth on can detour through the system enable dialog and come back via onActivityResult.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaSession;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;

@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener
{
	/**
	 * Fields without an access modifier are package-private, so other classes in this package,
	 * such as the listeners built with this activity, can read and write them.
	 */
	TextView linkQualityText, statusText, timerText;
	private TextView numberText, nameText, enteredNumberText; 
	private MultiDirectionSlidingDrawer dialpadDrawer;
	private ToggleButton muteButton, soundButton, speakerButton;
	ToggleButton bluetoothButton;
	private ImageView contactImage, soundControlButton;
	ImageView handleImage, linkQualityImage;
	private Handler handler;
	private SeekBar inControlBar, outControlBar;
	private LinearLayout endCallSpace, acceptDeclineSpace;
	LinearLayout qualityBar;
	private LinearLayout muteButtonBack, bluetoothButtonBack, 
	speakerButtonBack, soundButtonBack;
	private ViewGroup soundControlPanel;
	private WifiManager.WifiLock wifiLock;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private BluetoothProfile.ServiceListener profileListener;
	BluetoothHeadset headset;
	private BroadcastReceiver dialerReceiver;
	
	/**
	 * Static and volatile, so the current speaker state can be read from other classes and
	 * threads; onCreate resets it to false and setSpeakerOn keeps it in step with the commands
	 * sent.
	 */
	public static volatile boolean speakerEnabled;
	PowerManager.WakeLock wakeLock;
	DtmfTonePlayer dtmfPlayer;
	BluetoothAdapter bluetoothAdapter;
	
	int ringMode, pendingMode;
	boolean bluetoothPending;
	int bluetoothState;
	private BluetoothDevice headsetDevice;
	private boolean soundControlShown;
	
	/**
	 * Resource names of the currently highlighted gain labels, built as "in_control_" or
	 * "out_control_" plus the level; they start at level 1.
	 */
	String inControlId, outControlId;
	int pendingCount;
	private int qualityBarState;
	private final boolean unusedFlag;
	private final int retryLimit;
	private int savedVolumeStream;
	
	/**
	 * The receiver is created here but only registered in onCreate and unregistered in onDestroy.
	 */
	public CallFrameGUIActivity()
	{
		super();
		this.retryLimit = 5;
		this.unusedFlag = false;
		qualityBarState = 1;
		this.bluetoothPending = false;
		this.bluetoothState = 0;
		this.bluetoothAdapter = null;
		this.headsetDevice = null;
		this.soundControlShown = false;
		this.inControlId = "in_control_1";
		this.outControlId = "out_control_1";
		this.pendingCount = 0;
		dialerReceiver = new DialerEventReceiver(this);

	}
	
	/** Turns the label of the previously selected gain level back to white. */
	final void resetControlLabel(SeekBar bar)
	{
		String labelId;
		if (bar.getId() == R.id.in_control)
		{
			labelId = inControlId;
		}
		else
		{
			labelId = outControlId;
		}
		
		// Because the stored id is replaced only by highlightControlLabel, calling this method
		// first whitens the old label before the new one turns green.
		if (labelId != null)
		{
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}
	
	/** Remembers and highlights the label of the newly selected gain level. */
	final void highlightControlLabel(SeekBar bar, int level)
	{
		String labelId;
		if (bar.getId() == R.id.in_control)
		{
			// A level of 3 on the in bar gives "in_control_3", which getIdentifier resolves to
			// that label's view id and which is stored for the next reset.
			labelId = "in_control_" + level;
			inControlId = labelId;
		}
		else
		{
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Static flags shared with other classes are reset so that no value left over from a
		// previous call screen carries into this one.
		CallFrameGUIActivity.speakerEnabled = false; 
		pendingCount = 0;
		MediaSession.rtpflag = 0;
		MediaState.isSourceDialer = 0;
		// The stream chosen before this screen changed it is saved here and restored in onDestroy.
		savedVolumeStream = getVolumeControlStream();
		setContentView(R.layout.callframe);
		handler = new Handler();
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		// The bar keeps its space while hidden.
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView)findViewById(R.id.link_quality_image);
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		// Both drawer listeners are given this activity, so they can reach its package-private
		// fields such as handleImage.
		dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		
		endCallSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusText = (TextView)findViewById(R.id.statustview);
		timerText = (TextView)findViewById(R.id.timertview);
		numberText = (TextView)findViewById(R.id.numtview);
		nameText = (TextView)findViewById(R.id.nametview);
		enteredNumberText = (TextView)findViewById(R.id.enternumber);
		contactImage = (ImageView)findViewById(R.id.contact_image);
		
		muteButton = (ToggleButton)findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckListener(this));
		
		bluetoothButton = (ToggleButton)findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckListener(this));
		
		speakerButton = (ToggleButton)findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckListener(this));
		
		soundButton = (ToggleButton)findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckListener(this));
		
		muteButtonBack = (LinearLayout)findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout)findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout)findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout)findViewById(R.id.sound_button_back);
		
		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new InControlSeekListener(this));
		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new OutControlSeekListener(this));
		
		// Controls depend on the API level: below Gingerbread only mute and sound are shown; from
		// Gingerbread up to Honeycomb mute and Bluetooth; from Honeycomb on mute, speaker and
		// Bluetooth. Each button's background layout is shown or hidden together with the button.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			muteButtonBack.setVisibility(View.VISIBLE);
			
			soundButtonBack.setVisibility(View.VISIBLE);	
			
			speakerButtonBack.setVisibility(View.GONE);	
			
			bluetoothButtonBack.setVisibility(View.GONE);	

			muteButton.setVisibility(View.VISIBLE);		
			
			soundButton.setVisibility(View.VISIBLE);		
			
			speakerButton.setVisibility(View.GONE);
			
			bluetoothButton.setVisibility(View.GONE);	
		}
		else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB))
		{
			muteButton.setVisibility(View.VISIBLE);	
			
			speakerButton.setVisibility(View.GONE);
			
			bluetoothButton.setVisibility(View.VISIBLE);
			
			soundButton.setVisibility(View.GONE);	

			muteButtonBack.setVisibility(View.VISIBLE);			
			
			speakerButtonBack.setVisibility(View.GONE);		
			
			bluetoothButtonBack.setVisibility(View.VISIBLE);			
			
			soundButtonBack.setVisibility(View.GONE);
		}
		else
		{
			muteButton.setVisibility(View.VISIBLE);	
			
			speakerButton.setVisibility(View.VISIBLE);
			
			bluetoothButton.setVisibility(View.VISIBLE);	
			
			soundButton.setVisibility(View.GONE);			

			muteButtonBack.setVisibility(View.VISIBLE);				
			
			speakerButtonBack.setVisibility(View.VISIBLE);	
			
			bluetoothButtonBack.setVisibility(View.VISIBLE);		
			
			soundButtonBack.setVisibility(View.GONE);
		}
		
		dtmfPlayer = new DtmfTonePlayer();
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Accept/decline is the default layout; the "from_dialer" extra below may switch to
		// end-call controls.
		acceptDeclineSpace.setVisibility(View.VISIBLE);
		endCallSpace.setVisibility(View.GONE);	
		
		// Events from the dialer arrive on this action, which differs from the action
		// sendDialerCommand uses, so this screen never receives its own commands.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		
		// Only the exact values "incoming" and "outgoing" change the layout; a missing or
		// different value keeps the defaults set above.
		String fromDialerStr = getIntent().getStringExtra("from_dialer");
		if(fromDialerStr != null)
		{
			if(fromDialerStr.compareTo("incoming") == 0)
			{
				statusText.setText(getString(R.string.incoming_call));
				// While ringing, the volume keys adjust the ring stream.
				setVolumeControlStream(AudioManager.STREAM_RING);
				
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			}
			else if(fromDialerStr.compareTo("outgoing") == 0)
			{
				statusText.setText(getString(R.string.calling));
				showOutgoingControls();
			}
		}
		
		String number = getIntent().getStringExtra("number");
		numberText.setText(number);
		
		// Without a matching contact the name falls back to the "unknown" string.
		String name = ContactDataHelper.getContactName(this, number);
		if(name == null)
		{
			name = getString(R.string.unknown);
		}
		
		nameText.setText(name);
		
		// A decoded bitmap is preferred; the photo URI is tried only when no bitmap is returned,
		// and if both are missing the layout's default image stays.
		Bitmap bitmap = ContactDataHelper.getContactPhoto(this, number);
		
		if (bitmap == null)
		{
			Uri photoUri = ContactDataHelper.getContactPhotoUri(this, number);
			if(photoUri != null)
			{
				contactImage.setImageURI(photoUri);
			}
		} 
		
		else 
		{
			contactImage.setImageBitmap(bitmap);
		}

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// If creating the wake lock throws, wakeLock stays null and the null checks here and in
		// onDestroy skip acquiring and releasing it.
		try
		{
			wakeLock = powerManager.newWakeLock
					(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		} 
		
		catch(Exception e)
		{
			
		}
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// A true "fromDialogue" extra means the call is accepted immediately, sending the accept
		// command before the screen is fully set up.
		if (getIntent().getBooleanExtra("fromDialogue", false))
		{
			acceptCall();
		}
		
		// Passing the handler makes sensor callbacks run on the main thread, so onSensorChanged
		// can change views directly.
		sensorManager.registerListener(this, proximitySensor, 
		SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null)
		{
			wakeLock.acquire();
		}
		
		// These flags let the screen appear over the lock screen, turn the display on and keep it
		// on during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A full Wi-Fi lock keeps Wi-Fi awake for the call's audio; on failure the error is only
		// logged, and onDestroy releases the lock only when it is held.
		try 
		{
			WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} 
		
		catch(Exception e) 
		{
			Log.e("MobileDialer", "WifiLock: ", e);
		}
	}
	
	public void onClick(View view) 
	{
		// Views are dispatched by id, so each button must point at this method through its click
		// handler.
		switch (view.getId()) 
		{
			case R.id.endcall_button:
				this.rejectCall();
				break;
			
			case R.id.accept_button:
				this.acceptCall();
				break;
			
			case R.id.decline_button:
				this.rejectCall();
				break;
			
			// The gain button and the panel's close button share one toggle, so either one opens a
			// closed panel or closes an open one.
			case R.id.sound_control_button:
			case R.id.close_button:
				
				if(!soundControlShown)
				{
					soundControlButton.setImageResource(R.drawable.gain_on);
					soundControlPanel.setVisibility(View.VISIBLE);
				}
				
				else
				{
					soundControlButton.setImageResource(R.drawable.gain_off);
					soundControlPanel.setVisibility(View.GONE);
				}
				
				soundControlShown = !soundControlShown;
				break;
			
			// Each keypad key sends its symbol as DTMF, appends it to the entered digits and plays
			// a local tone; digits use their own value as tone index, while "*" uses 10 and "#"
			// uses 11.
			case R.id.cp_one:
				sendDialerCommand("send_dtmf", "1");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "1");
				dtmfPlayer.playTone(1);
				break;
			
			case R.id.cp_two:
				sendDialerCommand("send_dtmf", "2");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "2");
				dtmfPlayer.playTone(2);
				break;
			
			case R.id.cp_three:
				sendDialerCommand("send_dtmf", "3");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "3");
				dtmfPlayer.playTone(3);
				break;
			
			case R.id.cp_four:
				sendDialerCommand("send_dtmf", "4");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "4");
				dtmfPlayer.playTone(4);
				break;
			
			case R.id.cp_five:
				sendDialerCommand("send_dtmf", "5");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "5");
				dtmfPlayer.playTone(5);
				break;
			
			case R.id.cp_six:
				sendDialerCommand("send_dtmf", "6");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "6");
				dtmfPlayer.playTone(6);
				break;
			
			case R.id.cp_seven:
				sendDialerCommand("send_dtmf", "7");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "7");
				dtmfPlayer.playTone(7);
				break;
			
			case R.id.cp_eight:
				sendDialerCommand("send_dtmf", "8");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "8");
				dtmfPlayer.playTone(8);
				break;
			
			case R.id.cp_nine:
				sendDialerCommand("send_dtmf", "9");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "9");
				dtmfPlayer.playTone(9);
				break;
			
			case R.id.cp_star:
				sendDialerCommand("send_dtmf", "*");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "*");
				dtmfPlayer.playTone(10);
				break;
			
			case R.id.cp_zero:
				sendDialerCommand("send_dtmf", "0");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "0");
				dtmfPlayer.playTone(0);
				break;
			
			case R.id.cp_hash:
				sendDialerCommand("send_dtmf", "#");
				enteredNumberText.setText(enteredNumberText.getText().toString() + "#");
				dtmfPlayer.playTone(11);
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		ForegroundTracker.activityResumed();
		
		// A READY state means no call is active any more, so the screen closes.
		if(SIPProvider.callState == CallState.READY)
		{
			this.finish();
		}
		
		else
		{
			// The headset profile proxy exists only from Honeycomb on; with the adapter off, the
			// Bluetooth button is unchecked instead.
			if ((bluetoothPending) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && bluetoothAdapter.isEnabled())
			{
				this.profileListener = new BluetoothProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
			}
			
			else if (bluetoothPending && !bluetoothAdapter.isEnabled()) 
			{
				bluetoothButton.setChecked(false);
			}
			
			// Cleared in every branch, so a pending Bluetooth request is handled by one resume at
			// most.
			bluetoothPending = false;
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Teardown runs before super.onDestroy so that the views and receiver are still available.
		setVolumeControlStream(savedVolumeStream);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);

		// Each checked toggle gets its stop command, so speaker, mute or Bluetooth started from
		// this screen does not outlive it.
		if (speakerButton.isChecked())
		{
			sendDialerCommand("from_call", "stop_speaker");
		}
		
		if (muteButton.isChecked())
		{
			sendDialerCommand("from_call", "stop_mute");
		}
		
		if (bluetoothButton.isChecked())
		{
			sendDialerCommand("from_call", "stop_bluetooth");
		}
		
		// Stops proximity callbacks before the window goes away.
		sensorManager.unregisterListener(this);
		
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}
		
		if (wifiLock != null)
		{
			if (wifiLock.isHeld())
			{
				wifiLock.release();
			}
		}
		
		super.onDestroy();
	}
	
	final void hideQualityBar()
	{
		qualityBar.setVisibility(View.INVISIBLE);
		// The bar is hidden at once and HideQualityBarTask runs 200 ms later on the main-thread
		// handler created in onCreate.
		handler.postDelayed(new HideQualityBarTask(this), 200L);
	}
	
	final void sendDialerCommand(String command, String arg)
	{
		// The command name is the extra key and the argument its value;
		// sendDialerCommand("from_call", "accept") sends one extra from_call=accept.
		// LocalBroadcastManager delivers only inside this app's process.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, arg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// getNumber maps the key to the character it produces in number mode, for example '5' or
		// '#', which lets hardware keypads of any layout be recognised.
		KeyCharacterMap characterMap = KeyCharacterMap.load(event.getDeviceId());
		char keyChar = characterMap.getNumber(keyCode);
		
		// Digits, "*", "#" and delete fall through to return true, so they are consumed without
		// any further action.
		if((keyChar < '0' || keyChar > '9') && keyChar != '#' && keyChar != '*'
		&& keyCode != KeyEvent.KEYCODE_DEL) 
		{
			if (keyCode == KeyEvent.KEYCODE_CALL) 
			{
				acceptCall();
			} 
			
			else if (keyCode == KeyEvent.KEYCODE_ENDCALL) 
			{
				rejectCall();
			} 
			
			else 
			{
				// Other keys return false and stay unconsumed.
				return false;
			}
		}
		
		return true;
	}
	
	private void acceptCall() 
	{
		sendDialerCommand("from_call", "accept");
	}
	
	private void rejectCall() 
	{
		sendDialerCommand("from_call", "reject");
		// Only rejecting also hides the quality bar; accepting leaves it as it is.
		hideQualityBar();
	}
	
	final  void showOutgoingControls()
	{
		// During a connected or outgoing call the volume keys adjust the voice-call stream, and
		// the end-call button replaces accept/decline.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	
	/** Hides the call screen while the proximity sensor is covered. */
	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Window window = this.getWindow();
		WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
		ViewGroup content = (ViewGroup) window.getDecorView().findViewById
		(android.R.id.content);
		
		View decorChild = content.getChildAt(0);
		
		// A reading above 0 means nothing is near: the content is shown and fullscreen cleared. A
		// reading of 0 hides the layout root and sets fullscreen while the phone is against the
		// ear.
		if (event.values[0] > 0)
		{
			windowParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			decorChild.setVisibility(View.VISIBLE);
		}
		
		else
		{
			windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			decorChild.setVisibility(View.INVISIBLE);
		}
		
		// The flags were changed on the attributes object, and they take effect only once they are
		// set back on the window.
		window.setAttributes(windowParams);
	}
	
	@SuppressLint("NewApi")
	final void toggleBluetooth(boolean isChecked)
	{
		if(isChecked)
		{
			// If Bluetooth is off, the system enable dialog is started with request code 100, and
			// onActivityResult re-enters this method after the user answers.
			if (!bluetoothAdapter.isEnabled())
			{
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, 100);
			}
			
			else
			{
				// From Honeycomb on the headset profile proxy is requested and
				// BluetoothEnableListener is handed the result; older versions show a toast and
				// send start_bluetooth straight away.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					this.profileListener = new BluetoothEnableListener(this);
					bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);	
				}
				
				else
				{
					Toast.makeText(this, getString(R.string.bluetooth_on), 
							Toast.LENGTH_LONG).show();
					
					sendDialerCommand("from_call", "start_bluetooth");
				}
			}
		}	
		
		else
		{
			Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendDialerCommand("from_call", "stop_bluetooth");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// On RESULT_OK the adapter is now on, so toggleBluetooth(true) takes its enabled branch;
		// any other result unchecks the button so it matches the real state.
		if (requestCode == 100) 
		{
			if (resultCode == RESULT_OK) 
			{
				toggleBluetooth(true);
			}
			
			else
			{
				bluetoothButton.setChecked(false);
			}
		}
	}
	
	final void setMuteEnabled(boolean enabled)
	{
		if (enabled)
		{
			sendDialerCommand("from_call", "start_mute");
		}
		else
		{
			sendDialerCommand("from_call", "stop_mute");
		}
	}
	
	final void setSpeakerOn(boolean enabled)
	{
		if (enabled)
		{
			sendDialerCommand("from_call", "start_speaker");
			// The flag is set after the command is sent and always matches the last command.
			speakerEnabled = true;
		}
		else
		{
			sendDialerCommand("from_call", "stop_speaker");
			speakerEnabled = false;
		}
	}
	
	/** A checked sound button means the sound is switched off. */
	final void setSoundOff(boolean off)
	{
		if (off)
		{
			sendDialerCommand("from_call", "stop_sound");
		}
		else
		{
			sendDialerCommand("from_call", "start_sound");
		}
	}
	
	/** Shows the link quality derived from the share of missing packets. */
	final void updateLinkQuality()
	{
		// With no packets received, a network error is shown and neither counter is reset, so
		// missing packets keep adding up until packets arrive.
		if (PacketStats.getReceivedCount() == 0)
		{
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		}
		else
		{
			// Integer division by 5: 90 missing packets give 18 (good), 150 give 30 (medium), 250
			// give 50 (poor).
			int missingPercent = PacketStats.getMissingCount() / 5;
			// Both counters are cleared, so each call measures only the packets counted since the
			// previous successful update.
			PacketStats.resetMissingCount();
			PacketStats.resetReceivedCount();
			Log.i("CallQuality", "missing % is " + missingPercent);
			
			// The bounds include their end points: 20 still counts as good and 40 as medium.
			if (missingPercent <= 20)
			{
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			}
			else if (missingPercent <= 40)
			{
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			}
			else
			{
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
	}

}
