/*
 * Runs one chat screen, either with a single number or with a group, and keeps a paged message
 * list filled from a MessageLoader whose cursor onLoadFinished swaps into the adapter and then
 * uses to pick a scroll action. Outgoing text, files and group changes are sent as local
 * broadcasts on the dialer intent action, with the target and payload packed into an extra.
 * Attachments come back through onActivityResult under one request code each. The chat's number,
 * group id and group flag are public statics that any later instance overwrites, so onPause copies
 * them into instance fields and onRestart puts them back.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathUtil;
import com.elvalio.itelmobiledialer.asyncloading.CacheParams;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.VersionUtil;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.CommonUtil;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ContactNumberReader;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, SoundRecorderListener, EmoticonPadListener, FileTransferListener {
	/**
	 * Width in dp set aside beside message content: onCreate subtracts its pixel size from the
	 * screen width, so if dpToPx gives 450 on a 1080 px screen, contentWidth is 630.
	 */
	private static final float thumbnailDp = 150;
	/**
	 * Threshold used by onLoadFinished: a position below 50 becomes the scroll position and marks
	 * more messages available, while a larger one is clamped to 50 and clears hasMore.
	 */
	private final int pageSize = 50;
	/**
	 * Cursor row count saved after a scroll-to-last or scroll-to-page load; a later load compares
	 * position with it to decide whether to keep the current position.
	 */
	private int messageCount = 0;
	private int screenWidth;
	int position = 0;
	int currentPage = 1;
	/**
	 * Page shown by the previous load; every non-null load sets it to currentPage, so the next
	 * load can tell whether the page changed.
	 */
	private int lastPage = 1;
	boolean hasMore = false;
	EditText messageInput = null;
	ListView messageList = null;
	private LinearLayout showOptionsLayout = null;
	private ImageView avatarView = null;
	ImageView stateIcon = null;
	TextView nameView = null;
	private TextView numberView = null;
	private LinearLayout contactInfoBar = null;
	ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;
	private ImageButton fileButton = null;
	private boolean blockedFlag = false;
	private Handler handler;
	private volatile boolean running = true;
	
	public MessageOptionsPopup optionsPopup;
	ImageView menuButton;
	
	View optionsView;
	
	int screenHeight;
	int contentWidth;
	
	Bitmap placeholderMedium;
	Bitmap placeholderVideo;
	Bitmap fileIconBig;
	private Bitmap audioIcon;
	
	int thumbnailSize;
	
	ImageLoader imageLoader;
	
	/**
	 * Static flag that sendMessage sets before broadcasting; the next finished load scrolls to the
	 * newest message and clears it.
	 */
	public static boolean messageSent = false;
	public static Long pendingId;

	/**
	 * Static, so it is shared by every instance. Set to the photo file before the camera starts
	 * and to the video's path after a video result; result codes 101 and 103 read it.
	 */
	private static String capturedPath = null;
	
	/**
	 * Null for a one-to-one chat and for a group still being created; sendMessage uses it to
	 * choose between a single and a group message command.
	 */
	public static String groupId;
	String groupName;

	String[] groupNumbers = null;
	
	/**
	 * Both start true, so a one-to-one chat keeps the menu and the input area; they are read from
	 * ContactManager only when a group id is known.
	 */
	private boolean isGroupAdmin = true, isGroupMember = true;

	ContactManager contactManager;

	/**
	 * True only between onResume and onPause of whichever instance ran them last.
	 */
	public static boolean resumed = false;
	
	private final int maxMessages = 100;
	
	private String initialText = "";
	Map displayNames = new HashMap();
	
	CountDownTimer countDownTimer = null;
	
	Rect rect, rect2;
	/**
	 * The first three are negative or positive pixel values derived from dp in onCreate.
	 */
	int topOffset, bottomOffset, marginPx, spacingPx;
	
	int scrollPosition = 0;
	/**
	 * Set by markLoadRequested; onLoadFinished only scrolls while this is true.
	 */
	boolean loadRequested = false;
	
	/**
	 * Id of the button whose fragment the pad holds now, so pressing the same button again closes
	 * the pad.
	 */
	int openPadButtonId;
	ChatItem chatItem;
	
	@Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader this activity starts is a MessageLoader
        // bound to this activity.
        return new MessageLoader(this, this);
    }
	
	@Override
    public final void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the list stops reading it once the loader is reset.
        messageAdapter.swapCursor(null);
    }
	
	/**
	 * Worked case: position 30 gives scrollPosition 30 and hasMore true, while position 80 gives
	 * scrollPosition 50 and hasMore false. A scroll task is posted only after markLoadRequested
	 * has been called.
	 */
	@Override
    public final void onLoadFinished(Loader loader, Object data) {
		
		final Cursor cursor = (Cursor) data;
        // A null cursor leaves the adapter, messageSent and lastPage as they were.
        if (cursor != null) {
        	messageAdapter.swapCursor(cursor);
        	
        	if (position < pageSize) {
        		scrollPosition = position;
        		hasMore = true;
        	} else {
        		scrollPosition = pageSize;
        		hasMore = false;
        	}
        	
        	Log.d("Position", scrollPosition + "");
        	
        	if (loadRequested) {
            	// A load that follows a send jumps to the last message and records the new row
            	// count.
            	if (messageSent) {
		            messageList.post(new ScrollToLastTask(this));
		            messageCount = cursor.getCount();
            	} else if (currentPage == lastPage || position == messageCount) {
            		// Example: currentPage 2, lastPage 1 and position equal to a saved
            		// messageCount of 100 keeps the list where it is; with currentPage and
            		// lastPage both 1 and position 1, only hasMore is set.
            		if (currentPage != lastPage && position == messageCount) {
            			hasMore = true;
            			messageList.post(new KeepPositionTask(this));
            		} else if (currentPage == lastPage && position == lastPage) {
            			hasMore = true;
            		}
	            } else {
	            	// Any other page change scrolls to the new page and records its row count.
	            	messageList.post(new ScrollToPageTask(this));
	            	messageCount = cursor.getCount();
	            }
        	}
        	
        	// Reset after each load so a later reload not caused by sending does not jump to the
        	// end again.
        	messageSent = false;
        	lastPage = currentPage;
        }
	}

	/**
	 * Formatted number of the chat in front; shared by every instance, which is why onPause and
	 * onRestart save and restore it.
	 */
	public static String number = "";
	public static boolean isGroup = false;
	/** This chat's own number and group, kept while another chat is in front. */
	private String ownNumber, ownGroupId;
	private boolean ownIsGroup;
	
	/**
	 * Text passed as the "compose" extra when a picked contact opens a new chat.
	 */
	public static String composeText = "";
	public static String sharedText = "";
	/**
	 * When set, the next dismissal of the options popup opens the contact picker.
	 */
	public static boolean pendingContactPick = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		
		// The keyboard stays hidden when the chat opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		handler = new Handler();
		
		contactManager = ContactManager.getInstance(this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		
		// A missing or empty group name falls back to "Group".
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		
		number = getIntent().getStringExtra("number");
		number = contactManager.formatNumber(number);
		
		boolean isNewGroup = getIntent().getBooleanExtra("create_group", false);
		
		// Dp values scaled by display density; at density 2 these give -80, -380 and 10 pixels.
		topOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		bottomOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		
		optionsPopup = new MessageOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);
		nameCache = new HashMap();
		
		// The raw extra is read again, replacing the value formatted above, so the null test below
		// decides group versus single chat.
		number = getIntent().getStringExtra("number");
		
		// With no "number" extra the chat is a group built from "selectednumbers"; if that extra
		// is missing too, isGroup keeps its earlier static value and groupNumbers stays null.
		if (number == null) {
			String[] groupMembers = getIntent().getStringArrayExtra("selectednumbers");
			
			if (groupMembers != null) {
				isGroup = true;
				groupNumbers = new String[groupMembers.length];
				Log.d("MobileDialer", "Group members ");
				
				for (int i = 0; i < groupMembers.length; i++) {
					groupNumbers[i] = contactManager.formatNumber(groupMembers[i]);
					Log.d("MobileDialer", groupNumbers[i] + "");
				}
			}
		} else {
			isGroup = false;
			number = contactManager.formatNumber(number);
		}
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
		// Before API 13 the deprecated getWidth and getHeight are used; later versions read both
		// from getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			//noinspection deprecation
			screenWidth = display.getWidth();
		} else {
	        Point size = new Point();
	        display.getSize(size);
	        
	        screenWidth = size.x;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			//noinspection deprecation
			screenHeight = display.getHeight();
		} else {
	        Point size = new Point();
	        display.getSize(size);
	        
	        screenHeight = size.y;
		}
		
		contentWidth = screenWidth - DisplayUtil.dpToPx(thumbnailDp, this);
		
		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		
		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		
		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));
		
		// The watcher is added only for one-to-one chats with file transfer on, the same case in
		// which the send button starts hidden below.
		if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup) {
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}
		
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		// Loader id 0 starts the MessageLoader from onCreateLoader; results arrive in
		// onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
		
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);
		
		fileButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileButton.setOnClickListener(new FileTransferClickListener(this));
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonClickListener(this));
		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundClickListener(this));

		stateIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);
		
		if (isGroup) {
			stateIcon.setVisibility(View.GONE);
		}
		
		// First guess at the icon from the online state; the presence check below replaces it for
		// states 1 to 4.
		if (contactManager.getOnlineState(number) == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}
		
		if (!isGroup) {
			String name = ContactDataHelper.getContactName(this, number);
			
			// An unknown contact shows the number as the name and "unknown" underneath; nameCache
			// maps the number to whichever label is shown.
			if (name == null || name.equals("")) {
				nameView.setText(number);
				numberView.setText(R.string.unknown);

				nameCache.put(number, number);
			} else {
				nameView.setText(name);
				numberView.setText(number);

				nameCache.put(number, name);
			}
		} else {
			showParticipants();
			
			// A group without an id is still being created, so input is disabled with a waiting
			// hint.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				groupName = ContactManager.getInstance(this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}

		// 1 shows online, 2 busy, 3 away, 4 offline; any other value keeps the icon chosen above.
		int presenceState = contactManager.getPresenceState(number);
		
		if (presenceState == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else if (presenceState == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (presenceState == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (presenceState == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}
		
		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));
		
		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));
		optionsView = findViewById(R.id.include_options_layout);
		
		TextView textViewAddPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView textViewLeaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView textViewRemovePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView textViewChangeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);
		
		if (!isGroup) {
			textViewLeaveChat.setVisibility(View.GONE);
			textViewRemovePeople.setVisibility(View.GONE);
			textViewChangeGroupName.setVisibility(View.GONE);
		}

		if (groupId != null) {
			// Each flag counts as set only when ContactManager returns 1.
			isGroupAdmin = ContactManager.getInstance(this).getGroupAdminFlag(groupId) == 1;
			isGroupMember = ContactManager.getInstance(this).getGroupMemberFlag(groupId) == 1;
		}
		
		// A former member can read but not send; showMessageSendingLayout brings the menu and
		// input back.
		if (!isGroupMember) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		
		// Only an admin can remove people.
		if (!isGroupAdmin) {
			textViewRemovePeople.setVisibility(View.GONE);
		}
		
		optionsView = findViewById(R.id.include_options_layout);
		
		textViewAddPeople.setOnClickListener(new AddPeopleClickListener(this));

		textViewRemovePeople.setOnClickListener(new RemovePeopleClickListener(this));
		
		textViewLeaveChat.setOnClickListener(new LeaveChatClickListener(this));

		textViewChangeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));
		
		// Placeholder and file icons are decoded once here and kept for the whole activity.
		placeholderMedium = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
		placeholderVideo = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
		fileIconBig = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
		audioIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);
		
		// Thumbnails are a quarter of the screen width, so a 1080 px screen gives 270 px.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			//noinspection deprecation
			thumbnailSize = display.getWidth() / 4;
		} else {
	        Point size = new Point();
	        display.getSize(size);
	        
	        thumbnailSize = size.x / 4;
		}
		
		messageList.setOnScrollListener(new MessageScrollListener(this));
		
		CacheParams cacheParams = new CacheParams(this, "thumbs");
		// Ten percent of the maximum heap, in kilobytes: a 256 MB heap of 268435456 bytes gives
		// 26214.
		cacheParams.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024);
		
		// The loading image and cache are set before startCache runs.
		imageLoader = new ImageLoader(this, thumbnailSize);
		imageLoader.setLoadingImage(placeholderMedium);
		imageLoader.addCache(this.getSupportFragmentManager(), cacheParams);
		imageLoader.startCache();
		
		// The receiver is registered first, so the "changestatus" broadcast sent next on the same
		// action also reaches this activity's own receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		Intent messageServiceIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		messageServiceIntent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(messageServiceIntent);
		
		// Both updates are posted to the handler rather than applied directly.
		updateNameAsync(ITelMobileDialerGUI.userName);
		setActiveIcon(SIPProvider.registered);
		
		themeId = CommonUtil.getThemeId(this);
		
		if (isNewGroup) {
			// Group creation runs 100 ms later on the handler, after onCreate has returned.
			handler.postDelayed(new CreateGroupTask(this), 100);
		}
		
		selectedNumbers = new HashSet();
		
		// One-to-one chats with file transfer start with file and sound buttons and no send
		// button; every other chat has only the send button.
		if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup) {
			sendButton.setVisibility(View.GONE);
		} else {
			fileButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}
		
		// Set after the buttons above, so the text watcher shows the send button for it.
		if (getIntent().hasExtra("compose")) {
			initialText = getIntent().getStringExtra("compose");
			messageInput.setText(initialText);
		}
	}
	
	@Override
	protected void onResume() {
		// Set before super.onResume so the flag is already true while the activity resumes.
		resumed = true;
		super.onResume();
		
		showOptionsLayout.setVisibility(View.GONE);
		
		ForegroundTracker.activityResumed();
		// Lets the image loader finish work again after onPause asked it to stop early.
		imageLoader.setExitEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		resumed = false;
		// Saves this chat's shared statics before another chat opened on top can overwrite them.
		ownNumber = number;
		ownIsGroup = isGroup;
		ownGroupId = groupId;
		
		// Unpauses the loader, tells it to stop early and flushes its cache while the chat is
		// hidden.
		imageLoader.setPaused(false);
		imageLoader.setExitEarly(true);
		imageLoader.flushCache();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// A chat opened on top of this one took over the shared statics; this chat takes its own
		// back, shows its own contact's state again and reloads its messages.
		number = ownNumber;
		isGroup = ownIsGroup;
		groupId = ownGroupId;
		messageReceiver.onReceive(this, new Intent().putExtra("changestatus", true));
		// Throws away the old loader and builds a new MessageLoader, so the list shows the
		// restored chat.
		getSupportLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		// ForegroundTracker hears of a pause only here, when the user leaves, and not on every
		// onPause.
		ForegroundTracker.activityPaused();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. The static number is left alone: the chat
		// under this one may already have taken it back.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		
		super.onDestroy();
		
		// The image cache is closed after super.onDestroy.
		imageLoader.closeCache();
	}
	
	/**
	 * Needs groupNumbers to be non-null; fills nameCache with the contact name or the number
	 * itself for each member and shows the member count.
	 */
	final void showParticipants() {
		String text = "";
		
		for (int i = 0; i < groupNumbers.length; i++) {
			String name = ContactDataHelper.getContactName(this, groupNumbers[i]);
			
			// Each name but the last gets ", " after it, so members a, b, c give "a, b, c".
			String comma = i < groupNumbers.length - 1 ? ", " : "";
			
			if (name == null || name.equals("")) {
				text += groupNumbers[i] + comma;
				nameCache.put(groupNumbers[i], groupNumbers[i]);
			} else {
				text += name + comma;
				nameCache.put(groupNumbers[i], name);
			}
		}
		
		
		
		// Three members show "3 participants"; an empty group also hides the input.
		numberView.setText(groupNumbers.length + " participants");
		
		if (groupNumbers.length > 0) {
			messageInput.setVisibility(View.VISIBLE);
		} else {
			messageInput.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the attachment pad first, then the options view, and only then leaves the
		// chat.
		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		} else if (optionsView.getVisibility() == View.VISIBLE) {
			optionsView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	private void sendFile(String filePath) {
		// The file is sent only while registered, to the formatted chat number with the path as
		// payload; otherwise a toast is shown.
		if (SIPProvider.registered) {
			sendDialerBroadcast("outgoingfile", contactManager.formatNumber(number), filePath);
		} else {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Converts the view's on-screen position and size into a rect: a 100 by 50 view at (10, 200)
	 * gives left 10, top 200, right 110, bottom 250. A null view gives null.
	 */
	public static Rect getScreenRect(View v) {
	     if (v != null) {
	         try {
	             int location[] = new int[2];
	             v.getLocationOnScreen(location);
	             Rect rect = new Rect();
	             rect.left = location[0];
	             rect.top = location[1];
	             rect.right = rect.left + v.getWidth();
	             rect.bottom = rect.top + v.getHeight();
	             return rect;
	         } catch (NullPointerException npe) {
	             // no location available, fall through to null
	         }
	     }
	     return null;
	}
	
	@Override
	public final void insertEmoticon(int position) {
		Emoticon emoticon = EmoticonList.emoticons.get(position);
		// The emoticon's text is always added at the end of the input, whatever the cursor
		// position.
		messageInput.setTextKeepState(messageInput.getText() + emoticon.text);
	}
	
	@Override
	public final void startAttachment(int which) {
		// Choice 0 takes a photo (request 101), 1 records video (103), 2 picks from the gallery
		// (104) and 3 opens the file chooser (102); with no camera app the first two do nothing.
		if (which == 0) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				
				try {
					// The file name is "JPEG_", a GMT timestamp and a suffix from createTempFile,
					// with the extension ".jpg".
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					String timeStamp = format.format(new Date());
					
					String imageFileName = "JPEG_" + timeStamp + "_";
					File storageDir;
					
					// The public Pictures folder is used where available, else a "Pictures" folder
					// under external storage; mkdir creates only that last folder.
					if (VersionUtil.hasPublicDirectories()) {
						storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				        
				        if (!storageDir.exists()) {
				            //noinspection ResultOfMethodCallIgnored
							storageDir.mkdir();
				        }
					} else {
						storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
						
						if (!storageDir.exists()) {
				            //noinspection ResultOfMethodCallIgnored
							storageDir.mkdir();
				        }
					}
					
					// createTempFile already creates an empty file, which a cancelled capture
					// deletes later.
					photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
					capturedPath = photoFile.getAbsolutePath();
				} catch (IOException e) {
					Log.e("MobileDialer", String.valueOf(e));
				}
				
				// On an IOException photoFile stays null and the camera is not started.
				if (photoFile != null) {
					// The camera writes the photo straight into the prepared file, so the result
					// only needs capturedPath.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					this.startActivityForResult(takePictureIntent, 101);
				}
			}
		} else if (which == 1) {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takeVideoIntent, 103);
			}
		} else if (which == 4) {
			// option 4 needs no action here
		} else if (which == 3) {
			startActivityForResult(new Intent(this, FileChooserActivity.class), 102);
		} else if (which == 2) {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			// A missing picker is caught here instead of ending the activity.
			try {
				startActivityForResult(pickIntent, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void onSoundRecorded(String path) {
		if (path != null) {
			Log.d("MobileDialer", "Audio file path " + path);
			// The pad is closed before the recording is sent; a null path sends nothing.
			emoPadContainer.setVisibility(View.GONE);
			sendFile(path);
		}
	}
	
	/**
	 * A null path is ignored, and any exception is printed instead of thrown.
	 */
	private static void deleteCapturedFile(String path)  {
		try {
			if (path != null) {
				File file = new File(path);
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the DATA column of the first row for the uri; the cursor is closed in the finally
	 * block even when the column lookup throws.
	 */
	private static String getDataPath(Context context, Uri uri) {
		Cursor cursor = null;
		
		try {
			String[] proj = { MediaStore.MediaColumns.DATA };
	        cursor = context.getContentResolver().query(uri,  proj, null, null, null );
	        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA );
	        cursor.moveToFirst();
	        return cursor.getString(columnIndex);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1001 add people, 1002 remove people, 100 contact pick, 101 photo, 102
        // file chooser, 103 video, 104 gallery.
        if (requestCode == 1001) {
        	if (resultCode == RESULT_OK) {
        		ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
        		String newName = data.getStringExtra("groupname");
        		
        		// In a group the picked numbers go to the group joined by ";", so "111" and "222"
        		// become "111;222".
        		if (isGroup) {
        			sendDialerBroadcast("addgroupmember", groupId, CommonUtil.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
        		} else {
        			// In a one-to-one chat this screen closes and a new chat is opened as a group
        			// of the picked numbers plus the current one; "create_group" makes it run
        			// CreateGroupTask.
        			finish();
        			selectedNumbers.add(number);
        			Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
        			Intent intent = new Intent(this, SendMessageActivity.class);
        			intent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
        			intent.putExtra("groupname", newName);
        			intent.putExtra("create_group", true);
        			startActivity(intent);
        		}
        	}
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                sendDialerBroadcast("removegroupmember", groupId, CommonUtil.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                List<String> numbers = ContactNumberReader.getInstance().getNumbers(this, contactData);
                int size = numbers.size();

                // Fewer than two entries means no number. With exactly two, the second is used
                // with non-digits removed, so "+44 12-34" becomes "441234". More entries go to
                // ConfirmDialogue under request code 0.
                if (size < 2) {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                } else if (size == 2) {
                    Intent chatIntent = new Intent(this, SendMessageActivity.class);
                    chatIntent.putExtra("number", numbers.get(1).replaceAll("\\D", ""));
                    chatIntent.putExtra("compose", composeText);
                    startActivity(chatIntent);
                } else {
                    Bundle numbersBundle = new Bundle();
                    numbersBundle.putSerializable("PhoneList", (Serializable) numbers);
                    Intent confirmIntent = new Intent(this, ConfirmDialogue.class);
                    confirmIntent.putExtra("Action", "PickFromMultipleContactsForText");
                    confirmIntent.putExtra("ListOfNumbers", numbersBundle);
                    startActivityForResult(confirmIntent, 0);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
            	if (capturedPath != null) {
	                String path = capturedPath;
	                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                
	                try {
	        			// Asks the media scanner to index the new photo before it is sent.
	        			scanIntent.setData(Uri.fromFile(new File(path)));
	        			sendBroadcast(scanIntent);
	                } catch(Exception ex) {
	                	Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
	                	ex.printStackTrace();
	                }
                
                	Log.d("MobileDialer", "On activity result ok for image capture");
                	Log.d("MobileDialer", "Current photo path : " + capturedPath);
                	sendFile(capturedPath);
            	} else {
            		Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            	}
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                // The cancelled capture's empty file created before launch is removed.
                deleteCapturedFile(capturedPath);
                Log.d("MobileDialer", "Image capture canceled");
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String path = FilePathUtil.getPath(this, uri);
                sendFile(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
            	Log.d("MobileDialer", "On activity result ok for Video capture");
                // The video path comes from the uri the camera returned and replaces capturedPath.
                capturedPath = getDataPath(this, data.getData());
                Log.d("MobileDialer", "Current video path " + capturedPath);
                sendFile(capturedPath);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
            	Uri uri = data.getData();
            	Log.d("MobileDialer", "Uri " + uri);
                String path = FilePathUtil.getPath(this, uri);
                Log.d("MobileDialer", "File path " + path);
				
                // Only a non-empty local path is sent; remote or unresolved picks just show a
                // toast.
                if (path == null || path.length() == 0 || !FilePathUtil.isLocal(path)) {
                	Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
                } else {
                	sendFile(path);
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
        
        // Checked after every request code, since the ConfirmDialogue answer carries this extra
        // whatever code it returns under.
        if (data != null && data.hasExtra("Return Action")) {
            if (data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
                String numberPicked = data.getStringExtra("NumberPicked");

                Intent chatIntent = new Intent(this, SendMessageActivity.class);
                chatIntent.putExtra("number", numberPicked.replaceAll("\\D", ""));
                chatIntent.putExtra("compose", composeText);
                startActivity(chatIntent);
            }
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDismiss() {
		// The flag is cleared first so a later dismissal does not open the picker again.
		if (pendingContactPick) {
			pendingContactPick = false;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
		}
	}
	
	final void toggleOptions() {
		if (optionsView.getVisibility() == View.GONE) {
			optionsView.setVisibility(View.VISIBLE);
		} else {
			optionsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts the target and payload into one two-element array under the command's key, as in
	 * "outgoingmessage" mapped to the number and the text.
	 */
	private void sendDialerBroadcast(String command, String target, String payload) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, new String[] { target, payload });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	public final void updateNameAsync(final String name) {
		// The handler was made on the main thread in onCreate, so the update always runs there.
		handler.post(new NameUpdateTask(this, name));
	}
	
	public final void setActiveIcon(final boolean state) {
		// True shows the active drawable, false the inactive one.
		final int toSet = (state) ? R.drawable.active : R.drawable.inactive;
		
		handler.post(new ActiveIconTask(this, toSet));
	}
	
	// Makes the menu button and the message input area visible again.
	final void showMessageSendingLayout() {
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}
	
	// Hides the pad when the same button is pressed again, otherwise shows the fragment for that button.
	final void toggleAttachmentPad(View view) {
		if (openPadButtonId == view.getId() && emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			openPadButtonId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			
			if (view.getId() == R.id.button_emoticon) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new EmoticonPadFragment(), "emopadfragment")
						.commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment")
						.commit();
			} else if (view.getId() == R.id.button_sound) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment")
						.commit();
			}
		}
	}
	
	final void changeGroupName(String newName) {
		// The label changes at once, without waiting for any reply to the broadcast.
		sendDialerBroadcast("changegroupname", groupId, newName);
		groupName = newName;
		nameView.setText(newName);
	}
	
	/**
	 * Unlike sendDialerBroadcast, the value is a single string under the given key.
	 */
	final void sendDialerExtra(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	// Replaces any open "dialog" fragment with the group members dialog.
	final void showGroupMembersDialog(String[] members) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		
		if (previous != null) {
			transaction.remove(previous);
		}
		
		// The back stack entry lets the back button close the dialog.
		transaction.addToBackStack(null);
		GroupMembersDialog.newInstance(members, groupName, groupId).show(transaction, "dialog");
	}
	
	final void createGroup(String[] members, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Members are joined with ";" and sent before the name, so "1", "2" and "Team" give "1;2"
		// and "Team".
		intent.putExtra("creategroup", new String[] { CommonUtil.join(";", members), name });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	final void sendMessage() {
		// Empty input sends nothing; the text is cleared only after it has been broadcast.
		String text = messageInput.getText().toString();
		
		if (SIPProvider.registered) {
			if (!messageInput.getText().toString().equals("")) {
				// Set before broadcasting so the next finished load scrolls to the newest message.
				messageSent = true;
				
				if (groupId == null) {
					sendDialerBroadcast("outgoingmessage", contactManager.formatNumber(number), text);
				} else {
					sendDialerBroadcast("outgoinggroupmessage", groupId, text);
				}
				
				messageInput.setText("");
			}
		} else {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Always returns true; nothing in this class clears the flag afterwards.
	 */
	final boolean markLoadRequested() {
		loadRequested = true;
		return true;
	}
	
	/**
	 * Created with the instance, before onCreate registers it.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);
	MessageAdapter messageAdapter;
	/**
	 * Number to the label shown for it: a contact name, or the number itself.
	 */
	HashMap nameCache;
	HashSet selectedNumbers;
	int themeId;
	/**
	 * Holds one fragment at a time, either emoticons, file transfer or sound recorder.
	 */
	FrameLayout emoPadContainer;
}
