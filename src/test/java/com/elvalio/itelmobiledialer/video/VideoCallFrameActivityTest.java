/*
 * Exercises VideoCallFrameActivity under Robolectric: each test has SIPProvider offer a video
 * call, builds the screen from the activity the app then starts, and fires surface creation so the
 * camera and codecs start. launcher resets the shared video socket and adds Bob at 5550100, so
 * calls from that number show his name. Much of the state is static (SIPProvider.callState and
 * videoSocket, VideoCallFrameActivity.onHold and localPreview, CameraController's camera), so
 * tests read it directly and reset what would leak. frame plays the far side's video over UDP, and
 * idle advances the main looper's clock to reach timed events.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.Hosts;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.encoding.*;
import com.elvalio.itelmobiledialer.video.player.*;

import java.net.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The video call screen, opened by the dialer front for a video call that the SIP stand-in's far side offers. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {
	AudioManager audio;

	@Before
	public void launcher() throws Exception {
		// The socket is static and outlives a test, so it is closed and cleared before the next
		// one.
		if (SIPProvider.videoSocket != null) {
			SIPProvider.videoSocket.close();
		}
		SIPProvider.videoSocket = null;
		Hosts.start(false);
		Hosts.addContact("Bob", "5550100");
		Robolectric.buildActivity(RootActivity.class).setup();
		audio = (AudioManager) Hosts.context().getSystemService(Context.AUDIO_SERVICE);
	}

	/** The far side calls in the codec; the surfaces of the screen the dialer opens are created. The last camera faces back, one before it front. */
	ActivityController<VideoCallFrameActivity> call(String number, String codec, int cameras) {
		// Clears the previous cameras so the count is exact. facing is cameras - 1 - i: with two
		// cameras, id 0 gets facing 1 (front) and id 1 gets 0 (back); with one camera, id 0 faces
		// back.
		ShadowCamera.clearCameraInfo();
		for (int i = 0; i < cameras; i++) {
			CameraInfo info = new CameraInfo();
			info.facing = cameras - 1 - i;
			ShadowCamera.addCameraInfo(i, info);
		}
		// Idling delivers the ring broadcast, so the app starts the video screen, whose intent is
		// taken from the application's started activities.
		SIPProvider.getInstance().incomingVideoCall(number, codec);
		idle(0);
		ActivityController<VideoCallFrameActivity> c = Robolectric.buildActivity(VideoCallFrameActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Robolectric does not create surfaces by itself, so every callback on the remote view and
		// on the static local preview is told the surface exists.
		for (SurfaceView view : new SurfaceView[] {c.get().remoteVideoView, VideoCallFrameActivity.localPreview}) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(view.getHolder());
			}
		}
		idle(0);
		return c;
	}

	/**
	 * Runs the main-looper tasks due within the given seconds; 0 runs only what is due now.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void openingAVideoCallShowsTheNameAndStartsTheFrontCameraAndEncoder() {
		// With two cameras, camera 0 is the front one; codec 264 gives an H264Encoder and turns
		// the speaker on.
		VideoCallFrameActivity a = call("5550100", "264", 2).get();
		assertEquals("Bob", a.nameView.getText().toString());
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(a.encoder instanceof H264Encoder);
		assertFalse(a.isFinishing());
	}

	@Test
	public void codecsAndCamerasDecideEncoderSwitchButtonAndClosing() {
		// 2631998 with a single back camera still opens camera 0, hides the switch button and
		// gives an H263Encoder; the number is not a contact, so it is shown as it is.
		VideoCallFrameActivity a = call("5550199", "2631998", 1).get();
		assertEquals("5550199", a.nameView.getText().toString());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, a.findViewById(R.id.cameraSwitchButton).getVisibility());
		assertTrue(a.encoder instanceof H263Encoder);
		// Plain 263 with two cameras leaves the encoder null: the screen shows a toast and
		// finishes.
		a = call("5550100", "263", 2).get();
		assertEquals("Video not available! Encoder is null.", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void remoteVideoPlaysSwitchesDecoderAndIsKilled() throws Exception {
		VideoCallFrameActivity a = call("5550100", "264", 2).get();
		assertTrue(a.videoPlayer instanceof DefaultVideoPlayer);
		frame(320, 240);
		assertTrue(Hosts.await(() -> a.videoPlayer.getFrameCount() == 1));
		// Once a frame has arrived, 31 seconds pass without the screen closing.
		idle(31);
		assertFalse(a.isFinishing());
		// A frame of 176x144 makes the screen switch to AlternateVideoPlayer.
		frame(176, 144);
		assertTrue(Hosts.await(() -> a.videoPlayer instanceof AlternateVideoPlayer));
		VideoCallFrameActivity.broadcastKillVideo(a, "test");
		idle(0);
		assertTrue(a.isFinishing());
	}

	/** The far side sends one frame of the codec 264 to the video socket. */
	static void frame(int width, int height) throws Exception {
		// A 20-byte header: the ints 264 and 1, a zero long, then height before width as shorts,
		// big-endian as ByteBuffer writes by default.
		byte[] b = ByteBuffer.allocate(20).putInt(264).putInt(1).putLong(0).putShort((short) height).putShort((short) width).array();
		try (DatagramSocket s = new DatagramSocket()) {
			// Sent from a fresh socket to the loopback address at the video socket's local port.
			s.send(new DatagramPacket(b, 20, InetAddress.getLoopbackAddress(), SIPProvider.videoSocket.getLocalPort()));
		}
	}

	@Test
	public void controlsMuteSpeakerKeypadHoldSwitchAndEndCall() throws Exception {
		VideoCallFrameActivity a = call("5550100", "264", 2).get();
		// Each button is clicked once to turn its feature on and once more to turn it off; the
		// camera switch comes last, so its toast is the latest one.
		int[] ids = {R.id.mute_button, R.id.speaker_button, R.id.keypad_button, R.id.hold_button, R.id.cameraSwitchButton};
		// onHold is static and may carry over, so the test compares against its starting value.
		boolean hold = VideoCallFrameActivity.onHold;
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		idle(0);
		assertEquals("Switching Camera", ShadowToast.getTextOfLatestToast());
		// showedToast finds the mute toast among the earlier ones.
		assertTrue(ShadowToast.showedToast("Mute on"));
		assertTrue(audio.isMicrophoneMute());
		// The speaker was on since the call opened, so the first click turns it off.
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(drawer(a).isOpened());
		assertEquals(!hold, VideoCallFrameActivity.onHold);
		// The switch opens camera 1, the back one; the second switch returns to camera 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
		idle(0);
		assertFalse(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());
		assertFalse(drawer(a).isOpened());
		assertEquals(hold, VideoCallFrameActivity.onHold);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		a.findViewById(R.id.endcall_button).performClick();
		idle(0);
		assertEquals(CallState.READY, SIPProvider.callState);
		assertTrue(a.isFinishing());
		// After the screen finishes, a new frame must not be counted; the sleep gives it time to
		// arrive.
		frame(320, 240);
		Thread.sleep(500);
		assertEquals(0, a.videoPlayer.getFrameCount());
	}

	@Test
	public void rotationKeepsTheCallAndTurnsTheCamera() {
		ActivityController<VideoCallFrameActivity> c = call("5550100", "264", 2);
		// CameraController's static camera, read before the rotation so its display orientation
		// can be checked afterwards.
		Camera camera = ReflectionHelpers.getStaticField(CameraController.class, "camera");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		// The configuration change must keep the same activity instance, so the call is not
		// restarted.
		assertSame(c.get(), c.configurationChange().get());
		// With the display at ROTATION_90, the camera's display orientation is expected to be 270.
		assertEquals(270, shadowOf(camera).getDisplayOrientation());
	}

	static MultiDirectionSlidingDrawer drawer(VideoCallFrameActivity a) {
		return (MultiDirectionSlidingDrawer) a.findViewById(R.id.dialpad_drawer);
	}

	@Test
	public void controlsHideAfterFiveSecondsAndATapShowsThem() throws Exception {
		VideoCallFrameActivity a = call("5550100", "264", 2).get();
		// Polls in real time for up to 8 seconds, advancing the looper 100 ms per pass, until the
		// controls hide.
		long end = System.currentTimeMillis() + 8000;
		while (a.controlsLayout.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.INVISIBLE, a.controlsLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.durationLayout.getVisibility());
		// A tap anywhere on the window shows the controls again.
		Hosts.tap(a.getWindow().getDecorView(), 200, 300);
		assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
		float density = a.getResources().getDisplayMetrics().density;
		// Each tap on the preview toggles its width between 75 dp and 120 dp, converted with the
		// density and rounded half up.
		Hosts.tap(VideoCallFrameActivity.localPreview, 5, 5);
		assertEquals((int) (75 * density + 0.5f), VideoCallFrameActivity.localPreview.getLayoutParams().width);
		Hosts.tap(VideoCallFrameActivity.localPreview, 5, 5);
		assertEquals((int) (120 * density + 0.5f), VideoCallFrameActivity.localPreview.getLayoutParams().width);
	}

	@Test
	public void timeoutClosesAndIsCancelledOnCloseAndNoCallClosesOnReturn() {
		ActivityController<VideoCallFrameActivity> c = call("5550100", "264", 2);
		// Without any video frames, after 31 seconds the timer reads 00:31 and the screen closes.
		idle(31);
		assertEquals("00:31", c.get().timerView.getText().toString());
		assertTrue(c.get().isFinishing());
		c = call("5550100", "264", 2);
		// Destroying the screen must cancel its timeout, so no kill broadcast follows 31 seconds
		// later.
		c.pause().stop().destroy();
		ArrayList<Intent> kills = new ArrayList<>();
		LocalBroadcastManager.getInstance(Hosts.context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				kills.add(intent);
			}
		}, new IntentFilter("kill_video_activity"));
		idle(31);
		assertTrue(kills.isEmpty());
		// Once the call is hung up, a screen opened again from the same intent finishes at once.
		SIPProvider.getInstance().hangUp();
		assertTrue(Robolectric.buildActivity(VideoCallFrameActivity.class, c.getIntent()).setup().get().isFinishing());
	}
}
