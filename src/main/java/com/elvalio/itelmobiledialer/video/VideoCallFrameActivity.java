/*
 * Runs the video call screen. onCreate wakes and unlocks the screen, holds a Wi-Fi lock and
 * registers local broadcast receivers. It picks the video size from a saved bitrate preference,
 * fits the remote view to the screen and reads the codec and number from the intent.
 * CameraPreviewCallback builds the camera and encoder through createEncoder when the local surface
 * appears, and startPlaying builds a player and a stream controller for the remote side. The
 * static fields are shared with helper classes in this package. Timers hide the controls, taps
 * bring them back, and onDestroy undoes the receivers, speaker state and volume stream.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.VideoBitrateOptions;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.AlternateVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.DefaultVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.stream.H2631998StreamController;
import com.elvalio.itelmobiledialer.video.stream.H263StreamController;
import com.elvalio.itelmobiledialer.video.stream.H264StreamController;
import com.elvalio.itelmobiledialer.video.stream.VideoStreamController;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements SensorEventListener {

	/**
	 * Shared with CameraPreviewCallback, which overwrites it with the front or back camera each
	 * time it opens a camera.
	 */
	public static int cameraId = CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Replaced in onCreate by the current configuration orientation, and passed on when a camera
	 * is opened or switched.
	 */
	public static int cameraOrientation = Configuration.ORIENTATION_PORTRAIT;
	public static SurfaceView localPreview;
	public static boolean encoderStarted = false;
	static String LOG_TAG = "VideoCallFrameActivity";
	public static boolean onHold = false;
	/**
	 * Both pairs are replaced in onCreate: the screen pair with the display size, and the display
	 * pair with the fitted size of the remote view.
	 */
	public static double screenWidth = 1, screenHeight = 1;
	public static double displayWidth = 240, displayHeight = 320;
	/**
	 * The activity itself listens for this action through killVideoReceiver from onCreate until
	 * onDestroy. The string is sent as the "video_crashed" extra.
	 */
	public static void broadcastKillVideo(Context context, String crashed) {
		Intent i = new Intent("kill_video_activity");
		i.putExtra("video_crashed", crashed);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	public static void broadcastOpenDecoder(Context context) {
		Intent i = new Intent("open_ffmpeg_decoder");
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	SurfaceView remoteVideoView;

	VideoStreamController streamController;
	private String phoneNumber;
	/**
	 * Chosen in onCreate from the bitrate preference. The same pair sizes the camera setup, the
	 * encoder, the player and the remote view fit.
	 */
	int videoWidth;
	int videoHeight;

	private ImageView muteButton, speakerButton;
	ImageView keypadButton;
	private ImageView holdButton;
	ImageView handleImage;
	private MultiDirectionSlidingDrawer dialpadDrawer;

	private int previousVolumeStream;
	private WifiManager.WifiLock wifiLock;

	float density;

	Timer hideTimer;
	TimerTask hideTimerTask;

	GestureDetectorCompat gestureDetector;

	Animation buttonsSlideDownAnim, buttonsSlideUpAnim, durationSlideUpAnim, durationSlideDownAnim;

	long lastTouchTime;

	SurfaceHolder.Callback remoteSurfaceCallback, localSurfaceCallback;
	CameraController cameraController;
	PreviewTouchListener previewTouchListener;

	Animation.AnimationListener controlsSlideOutListener, controlsSlideInListener;

	TextView nameView, timerView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_main);

		// Must exist before anything calls postToMainHandler, because ending the session is posted
		// through it.
		mainHandler = new Handler(this.getMainLooper());

		// Lets the call screen show over the lock screen, dismiss the keyguard, switch the screen
		// on and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A failure to get the Wi-Fi lock is only logged and the call goes on. releaseWifiLock is
		// the only release path in this class.
		try {
			wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(killVideoReceiver, new IntentFilter("kill_video_activity"));

		LocalBroadcastManager.getInstance(this).registerReceiver(openDecoderReceiver, new IntentFilter("open_ffmpeg_decoder"));

		preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

		// The stored index defaults to 2. Names 0 and 1 both give 640x480, and any other name
		// gives 320x240.
		bitrateName = VideoBitrateOptions.NAMES[preferences.getInt("video_bitrate", 2)];

		if (bitrateName.equalsIgnoreCase(VideoBitrateOptions.NAMES[0])) {
			videoWidth = 640;
			videoHeight = 480;
		} else if (bitrateName.equalsIgnoreCase(VideoBitrateOptions.NAMES[1])) {
			videoWidth = 640;
			videoHeight = 480;
		} else {
			videoWidth = 320;
			videoHeight = 240;
		}

		WindowManager wm = getWindowManager();
		// Display.getSize exists from API 13, so older devices read the deprecated width and
		// height instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point screenSize = new Point();
			wm.getDefaultDisplay().getSize(screenSize);
			VideoCallFrameActivity.screenWidth = screenSize.x;
			VideoCallFrameActivity.screenHeight = screenSize.y;
		} else {
			Display d = wm.getDefaultDisplay();
			VideoCallFrameActivity.screenWidth = d.getWidth();
			VideoCallFrameActivity.screenHeight = d.getHeight();
		}

		VideoCallFrameActivity.cameraOrientation = getResources().getConfiguration().orientation;
		
		density = getResources().getDisplayMetrics().density;

		remoteVideoView = (SurfaceView) findViewById(R.id.videoPlayer);
		localPreview = (SurfaceView) findViewById(R.id.cameraPreview);

		controlsLayout = (LinearLayout) findViewById(R.id.view);
		durationLayout = (LinearLayout) findViewById(R.id.durationView);

		nameView = (TextView) findViewById(R.id.nametview);
		timerView = (TextView) findViewById(R.id.timertview);

		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		keypadButton = (ImageView) findViewById(R.id.keypad_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		holdButton = (ImageView) findViewById(R.id.hold_button);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

		// For a 1080x1920 screen and 320x240 video, 1920/1080 = 1.78 exceeds 320/240 = 1.33, so
		// the view is 1080 wide and 1080*320/240 = 1440 high. For a 1080x1200 screen, 1.11 is
		// below 1.33, so it is 1200 high and 1200*240/320 = 900 wide. The video is treated as
		// portrait, with its width compared against the screen height.
		ViewGroup.LayoutParams vparams = remoteVideoView.getLayoutParams();
		// Fit the remote video into the screen keeping the video's aspect ratio
		if (VideoCallFrameActivity.screenHeight / VideoCallFrameActivity.screenWidth > (double) videoWidth / videoHeight) {
			VideoCallFrameActivity.displayWidth = VideoCallFrameActivity.screenWidth;
			VideoCallFrameActivity.displayHeight = VideoCallFrameActivity.screenWidth * videoWidth / videoHeight;
		} else {
			VideoCallFrameActivity.displayHeight = VideoCallFrameActivity.screenHeight;
			VideoCallFrameActivity.displayWidth = VideoCallFrameActivity.screenHeight * videoHeight / videoWidth;
		}

		vparams.width = (int) VideoCallFrameActivity.displayWidth;
		vparams.height = (int) VideoCallFrameActivity.displayHeight;
		remoteVideoView.setLayoutParams(vparams);
		// Places the local preview at the remote view's x and half its y. Any exception here is
		// printed and layout continues.
		try {
			float pX = remoteVideoView.getX();
			float pY = remoteVideoView.getY();

			VideoCallFrameActivity.localPreview.setY(pY / 2f);
			VideoCallFrameActivity.localPreview.setX(pX);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// codec_type arrives as a string and is parsed to an int. createEncoder and startPlaying
		// both branch on 264, 263 and 2631998.
		codecType = Integer.parseInt(getIntent().getExtras().getString("codec_type"));
		phoneNumber = getIntent().getExtras().getString("number");
		nameView.setText(phoneNumber);

		// The number stays as the shown name when no contact name is found.
		String contactName = ContactDataHelper.getContactName(this, phoneNumber);
		if (contactName == null) {
			contactName = phoneNumber;
		}
		nameView.setText(contactName);

		// Started here and cancelled in onDestroy.
		timeoutThread.start();
		
		// These two callbacks do the camera, encoder and player work once their surfaces exist.
		localSurfaceCallback = new CameraPreviewCallback(this);
		remoteSurfaceCallback = new RemoteSurfaceCallback(this);
		localPreview.getHolder().addCallback(localSurfaceCallback);
		remoteVideoView.getHolder().addCallback(remoteSurfaceCallback);

		// The hiding animations (buttons down, duration up) share the slide-out listener. The
		// showing animations (buttons up, duration down) share the slide-in listener.
		controlsSlideOutListener = new ControlsSlideOutListener(this);
		controlsSlideInListener = new ControlsSlideInListener(this);
		buttonsSlideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_down);
		buttonsSlideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_up);
		buttonsSlideDownAnim.setAnimationListener(controlsSlideOutListener);
		buttonsSlideUpAnim.setAnimationListener(controlsSlideInListener);

		durationSlideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_up);
		durationSlideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_down);
		durationSlideUpAnim.setAnimationListener(controlsSlideOutListener);
		durationSlideDownAnim.setAnimationListener(controlsSlideInListener);
		lastTouchTime = 0;
		// A daemon timer, so it cannot keep the process alive. It hides the controls 5000 ms after
		// the screen opens.
		hideTimer = new Timer(true);
		hideTimerTask = new HideControlsTask(this);
		hideTimer.schedule(hideTimerTask, 5000);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		previewTouchListener = new PreviewTouchListener(this, this, localPreview, mainRelativeLayout);
		localPreview.setOnTouchListener(previewTouchListener);
		// Fed from onTouchEvent, so it only sees touches the views did not consume.
		gestureDetector = new GestureDetectorCompat(this, new PreviewGestureListener(this));

		// The earlier stream is saved so onDestroy can restore it. The call starts on the
		// voice-call stream with the speaker on.
		previousVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		setSpeakerState(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "onResume");
		super.onResume();
		ForegroundTracker.activityResumed();
		
		// Closes the screen if the signalling layer already reports the READY call state when the
		// activity comes back.
		if (SIPProvider.callState == CallState.READY) {
			finish();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the new display rotation and the video size to the camera controller before the
		// framework handles the change.
		cameraController.updateRotation(getWindowManager().getDefaultDisplay().getRotation(), videoWidth, videoHeight);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "onPause");
		ForegroundTracker.activityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Undoes onCreate: stops the timeout timer, drops all three receivers, turns the speaker
		// off and restores the earlier volume stream.
		timeoutThread.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killVideoReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(openDecoderReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		setSpeakerState(false);
		setVolumeControlStream(previousVolumeStream);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int value) {

	}

	/**
	 * Built during field initialisation, before onCreate runs, and started only in onCreate.
	 */
	PlaybackTimeoutTimer timeoutThread = new PlaybackTimeoutTimer(this);
	LinearLayout controlsLayout = null, durationLayout = null;
	private boolean muted = false;
	private boolean speakerOn = false;


	/**
	 * Overwritten in onCreate from the stored preference index.
	 */
	String bitrateName = VideoBitrateOptions.NAMES[2];
	VideoPlayer videoPlayer = null;
	private H264ParameterSets h264ParameterSets = null;
	SharedPreferences preferences;

	Encoder encoder = null;
	volatile boolean sessionEnded = false;
	int codecType = 264;

	/**
	 * Builds and starts an encoder for codec 264 (H264Encoder) or 2631998 (H263Encoder). The start
	 * time is System.nanoTime() divided by 1000, which is microseconds. The frame size is passed
	 * to ColorFormatAndRotationHandler as height first, then width. For any other codec the result
	 * is null, which CameraPreviewCallback treats as a reason to finish. An exception is printed
	 * and finishes the activity.
	 */
	protected final Encoder createEncoder() {
		Encoder encoder = null;
		try {
			if (codecType == 264) {
				Log.i(LOG_TAG, "VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : " + preferences.getString("video_selected_codec_for_next_run_for_h264", "video_codec_library_undefined"));
				encoder = new H264Encoder(videoWidth, videoHeight, this);

				ColorFormatAndRotationHandler.setFrameSize(videoHeight, videoWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			} else if (codecType == 2631998) {
				encoder = new H263Encoder(videoWidth, videoHeight, this);
				ColorFormatAndRotationHandler.setFrameSize(videoHeight, videoWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			} else {
				encoder = null;
			}
			encoderStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		return encoder;
	}

	private BroadcastReceiver killVideoReceiver = new KillVideoReceiver(this);

	private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(this);

	/**
	 * Asks the dialer, by local broadcast, to start or stop the speaker, and mirrors that state in
	 * speakerOn and the button background.
	 */
	private void setSpeakerState(boolean on) {
		if (on) {
			sendDialerBroadcast("from_call", "start_speaker");
			speakerOn = true;
			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else {
			sendDialerBroadcast("from_call", "stop_speaker");

			speakerOn = false;
			speakerButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	Handler mainHandler = null;
	
	/**
	 * Ending the session is always posted to the main looper, whatever thread calls this.
	 */
	final void postToMainHandler() {
		mainHandler.post(new EndSessionRunnable(this));
	}

	BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);

	/**
	 * Every request to the dialer goes out as one local broadcast action with a single string
	 * extra.
	 */
	private void sendDialerBroadcast(String extra, String arg) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(extra, arg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Mute and speaker toggle their own flag and tell the dialer. The keypad button opens or
	 * closes the drawer to match its state. Hold only flips the static onHold flag. Camera switch
	 * reuses the current video size and orientation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endcall_button:
			endCall();
			break;

		case R.id.mute_button:
			muted = !muted;
			if (muted) {
				Toast.makeText(this, getString(R.string.mute_on), Toast.LENGTH_SHORT).show();
				sendDialerBroadcast("from_call", "start_mute");
				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				Toast.makeText(this, getString(R.string.mute_off), Toast.LENGTH_SHORT).show();
				sendDialerBroadcast("from_call", "stop_mute");
				muteButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			break;
		case R.id.speaker_button:
			setSpeakerState(!speakerOn);
			break;
		case R.id.keypad_button:
			if (!dialpadDrawer.isOpened()) {
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				dialpadDrawer.close();
				keypadButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			break;
		case R.id.hold_button:
			onHold = !onHold;
			break;
		case R.id.cameraSwitchButton:
			Toast.makeText(getApplicationContext(), "Switching Camera", Toast.LENGTH_SHORT).show();
			cameraController.switchCamera(videoWidth, videoHeight, cameraOrientation);
			break;

		default:

			break;
		}

	}

	public String previewSize = "MEDIUM";
	/**
	 * Sets the preview to 120x160 dp, rounded by adding 0.5 (density 2 gives 240x320 px). A
	 * preview at or before the parent's left or top edge is pushed in by 45 dp or 60 dp on that
	 * axis.
	 */
	public final void setPreviewMediumSize() {
		View parent = (View) localPreview.getParent();
		ViewGroup.LayoutParams lparams = localPreview.getLayoutParams();
		lparams.width = (int) (120 * density + 0.5f);
		lparams.height = (int) (160 * density + 0.5f);
		localPreview.setLayoutParams(lparams);
		try {
			float pX = parent.getX();
			float pY = parent.getY();
			float lX = localPreview.getX();
			float lY = localPreview.getY();
			if (lX <= pX) {
				localPreview.setX(pX + (45 * density + 0.5f));
			}
			if (lY <= pY) {
				localPreview.setY(pY + (60 * density + 0.5f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		previewSize = "MEDIUM";
	}

	/**
	 * Sets the preview to 75x100 dp with the same rounding and leaves its position as it is.
	 */
	public final void setPreviewSmallSize() {
		ViewGroup.LayoutParams lparams = localPreview.getLayoutParams();
		lparams.width = (int) (75 * density + 0.5f);
		lparams.height = (int) (100 * density + 0.5f);
		localPreview.setLayoutParams(lparams);
		previewSize = "SMALL";
	}

	/**
	 * Consumes digits, '#', '*' and delete so they do nothing on this screen. Every other key
	 * returns false, marking it as not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
		char unicodeKey = keyCharacterMap.getNumber(keyCode);

		if (unicodeKey >= '0' && unicodeKey <= '9' || unicodeKey == '#' || unicodeKey == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		}

		return false;
	}

	final void endCall() {
		// The order is: reject the call with the dialer, queue the end-of-session runnable on the main
		// looper, then stop the stream.
		sendDialerBroadcast("from_call", "reject");
		postToMainHandler();
		streamController.stopStream();
	}

	/**
	 * The isHeld check makes repeated calls harmless once the lock is released.
	 */
	public final void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Hides the content while the sensor reports nothing in front of it
		Window mWindow = this.getWindow();
		android.view.WindowManager.LayoutParams mParams = this.getWindow().getAttributes();
		View decorView = mWindow.getDecorView();
		ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
		View mView = content.getChildAt(0);
		// A reading above zero shows the content and clears fullscreen. A zero reading hides the
		// content and sets fullscreen.
		if (event.values[0] > 0.0) {
			mParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.VISIBLE);
		} else {
			mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.INVISIBLE);
		}
		mWindow.setAttributes(mParams);
	}

	/**
	 * Cancels the given timer and task, then stores a fresh daemon timer and a HideDialpadTask in
	 * the fields and runs the task after 5000 ms. Each call therefore restarts the 5-second
	 * countdown.
	 */
	public final void rescheduleHideTimer(Timer hideTimer2, TimerTask hideTimerTask2) {
		if (hideTimer2 != null) {
			hideTimer2.cancel();
		}
		hideTimer = hideTimer2 = new Timer(true);
		if (hideTimerTask2 != null) {
			hideTimerTask2.cancel();
		}
		hideTimerTask = hideTimerTask2 = new HideDialpadTask(this);
		hideTimer2.schedule(hideTimerTask2, 5000);
	}

	/**
	 * The touch time is recorded on every call. Hidden controls are shown with their slide-in
	 * animations. Visible controls only restart the hide countdown. Any other visibility, such as
	 * GONE, changes nothing.
	 */
	public final void toggleControls() {
		lastTouchTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
		if (controlsLayout.getVisibility() == View.INVISIBLE) {
			controlsLayout.setVisibility(View.VISIBLE);
			controlsLayout.startAnimation(buttonsSlideUpAnim);

			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(durationSlideDownAnim);
		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			rescheduleHideTimer(hideTimer, hideTimerTask);
		}
	}

	// Replaces the current player and starts receiving the remote video stream
	final void startPlaying(RenderingSurface surface, boolean alternateDecoder) {
		Log.d(LOG_TAG, "startPlaying() function called");
		try {
			try {
				// Errors while stopping the old player are printed and ignored, so a new player is
				// still built.
				if (videoPlayer != null) {
					videoPlayer.stop();
					videoPlayer.releaseDecoder();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Codec 264 uses the H.264 player and controller. Any other value uses the H.263
			// player, with the controller chosen by 263 or 2631998. For a value matching neither,
			// streamController keeps its earlier value.
			if (codecType == 264) {
				Log.d(LOG_TAG, "H.264");
				if (alternateDecoder) {
					videoPlayer = new AlternateVideoPlayer(264, this);
				} else {
					videoPlayer = new DefaultVideoPlayer(264, this);
				}
				videoPlayer.setVideoSize(videoWidth, videoHeight);
				videoPlayer.setSurface(surface);
				streamController = new H264StreamController(videoPlayer);
			} else {
				Log.d(LOG_TAG, "H.263");
				if (alternateDecoder) {
					videoPlayer = new AlternateVideoPlayer(263, this);
				} else {
					videoPlayer = new DefaultVideoPlayer(263, this);
				}
				videoPlayer.setVideoSize(videoWidth, videoHeight);
				videoPlayer.setSurface(surface);
				if (codecType == 263) {
					streamController = new H263StreamController(videoPlayer);
				} else if (codecType == 2631998) {
					streamController = new H2631998StreamController(videoPlayer);
				}
			}
			// Number-format and socket errors from building or starting the stream are printed,
			// and the screen stays open.
			streamController.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

}
