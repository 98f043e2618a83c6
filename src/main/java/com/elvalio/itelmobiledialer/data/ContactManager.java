package com.elvalio.itelmobiledialer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvalio.itelmobiledialer.util.CommonUtil;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's own SQLite store: call log, messages, groups, presence of IMS friends and free-call contacts.
 */
public final class ContactManager extends SQLiteOpenHelper {

	private static ContactManager instance;
	private final Context context;

	private ContactManager(Context context) {
		super(context, "contactmanager.db", null, 1);
		this.context = context;
	}

	/** The one store of the application. */
	public static synchronized ContactManager getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new ContactManager(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER)");
		db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, admin INTEGER, member INTEGER)");
		db.execSQL("CREATE TABLE presence (number TEXT PRIMARY KEY, contactid INTEGER, name TEXT, presencestate INTEGER, presencenote TEXT)");
		db.execSQL("CREATE TABLE callfree (lookup TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private int queryInt(String sql, String[] args, int fallback) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : fallback;
		} finally {
			c.close();
		}
	}

	private String queryString(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Keeps the digits and a leading '+'. */
	public String formatNumber(String number) {
		if (number == null)
			return null;
		String digits = number.replaceAll("[^0-9]", "");
		return number.trim().startsWith("+") ? "+" + digits : digits;
	}

	// ---- call log ----

	/** Stores a call; type 0 out, 1 in, 2 missed, 3 call-through; duration in seconds. */
	public long addCallLog(String number, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", date);
		values.put("duration", String.valueOf(duration));
		values.put("type", type);
		return getWritableDatabase().insert("calllog", null, values);
	}

	/** All calls, newest first. */
	public Cursor getCallLogs(int limit) {
		return getReadableDatabase().rawQuery(
				"SELECT _id, number, date, duration, type FROM calllog ORDER BY date DESC, _id DESC LIMIT ?",
				new String[] { String.valueOf(limit) });
	}

	/** Call-through calls only, newest first. */
	public Cursor getCallHistory(int limit) {
		return getReadableDatabase().rawQuery(
				"SELECT _id, number, date, duration, type FROM calllog WHERE type = 3 ORDER BY date DESC, _id DESC LIMIT ?",
				new String[] { String.valueOf(limit) });
	}

	/** Deletes the call-log rows of a comma-separated id list. */
	public void deleteCallLogs(String ids) {
		String[] args = ids.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].trim();
			marks.append(i == 0 ? "?" : ",?");
		}
		getWritableDatabase().execSQL("DELETE FROM calllog WHERE _id IN (" + marks + ")", args);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().execSQL("DELETE FROM calllog");
	}

	public void deleteAllCallHistory() {
		getWritableDatabase().execSQL("DELETE FROM calllog WHERE type = 3");
	}

	// ---- messages ----

	private static final String MESSAGE_COLUMNS = "_id, number, groupid, messagecontent, messagetype, date, deliverystatus";

	/** Stores a message dated now; messageType 0 out, 1 in unread, 2 in read. */
	public long addMessage(String number, String groupId, String content, int messageType, int deliveryStatus) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("groupid", groupId);
		values.put("messagecontent", content);
		values.put("messagetype", messageType);
		values.put("date", System.currentTimeMillis());
		values.put("deliverystatus", deliveryStatus);
		return getWritableDatabase().insert("messages", null, values);
	}

	public void setDeliveryStatus(long id, int status) {
		getWritableDatabase().execSQL("UPDATE messages SET deliverystatus = ? WHERE _id = ?", new Object[] { status, id });
	}

	/** Marks the incoming messages of a chat read; groupId null means the one-to-one chat with number. */
	public void markMessagesRead(String number, String groupId) {
		if (groupId == null)
			getWritableDatabase().execSQL("UPDATE messages SET messagetype = 2 WHERE messagetype = 1 AND groupid IS NULL AND number = ?",
					new Object[] { number });
		else
			getWritableDatabase().execSQL("UPDATE messages SET messagetype = 2 WHERE messagetype = 1 AND groupid = ?",
					new Object[] { groupId });
	}

	/** The last {@code limit} messages of a chat, oldest first. */
	public Cursor getMessages(String number, String groupId, int limit) {
		String where = groupId == null ? "groupid IS NULL AND number = ?" : "groupid = ?";
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE " + where
				+ " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
				new String[] { groupId == null ? number : groupId, String.valueOf(limit) });
	}

	/** The newest message of each conversation, newest first. */
	public Cursor getImsHistory(int limit) {
		return getReadableDatabase().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE _id IN (SELECT MAX(_id) FROM messages"
				+ " GROUP BY groupid, CASE WHEN groupid IS NULL THEN number END) ORDER BY date DESC, _id DESC LIMIT ?",
				new String[] { String.valueOf(limit) });
	}

	public int getUnreadMessageCount(String number) {
		return queryInt("SELECT COUNT(*) FROM messages WHERE messagetype = 1 AND groupid IS NULL AND number = ?",
				new String[] { number }, 0);
	}

	public int getGroupUnreadMessageCount(String groupId) {
		return queryInt("SELECT COUNT(*) FROM messages WHERE messagetype = 1 AND groupid = ?", new String[] { groupId }, 0);
	}

	/** Deletes a one-to-one message by id (the first argument is not used). */
	public void deleteMessage(String number, long id) {
		getWritableDatabase().execSQL("DELETE FROM messages WHERE _id = ?", new Object[] { id });
	}

	public void deleteGroupMessage(String groupId, long id) {
		getWritableDatabase().execSQL("DELETE FROM messages WHERE _id = ? AND groupid = ?", new Object[] { id, groupId });
	}

	// ---- groups ----

	/** Stores a group that this user is a member of. */
	public void createGroup(String groupId, String name, String[] members, boolean admin) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO groups (groupid, name, members, admin, member) VALUES (?, ?, ?, ?, 1)",
				new Object[] { groupId, name, CommonUtil.join(",", members), admin ? 1 : 0 });
	}

	public void setGroupName(String groupId, String name) {
		getWritableDatabase().execSQL("UPDATE groups SET name = ? WHERE groupid = ?", new Object[] { name, groupId });
	}

	public String getGroupName(String groupId) {
		return queryString("SELECT name FROM groups WHERE groupid = ?", new String[] { groupId });
	}

	public String[] getGroupMembers(String groupId) {
		String members = queryString("SELECT members FROM groups WHERE groupid = ?", new String[] { groupId });
		return members == null || members.length() == 0 ? new String[0] : members.split(",");
	}

	private void setGroupMembers(String groupId, ArrayList<String> members) {
		getWritableDatabase().execSQL("UPDATE groups SET members = ? WHERE groupid = ?",
				new Object[] { CommonUtil.join(",", members.toArray(new String[0])), groupId });
	}

	public void addGroupMembers(String groupId, String[] numbers) {
		ArrayList<String> members = new ArrayList<String>(Arrays.asList(getGroupMembers(groupId)));
		for (String number : numbers)
			if (!members.contains(number))
				members.add(number);
		setGroupMembers(groupId, members);
	}

	public void removeGroupMembers(String groupId, String[] numbers) {
		ArrayList<String> members = new ArrayList<String>(Arrays.asList(getGroupMembers(groupId)));
		members.removeAll(Arrays.asList(numbers));
		setGroupMembers(groupId, members);
	}

	/** This user is no longer a member of the group. */
	public void leaveGroup(String groupId) {
		getWritableDatabase().execSQL("UPDATE groups SET member = 0 WHERE groupid = ?", new Object[] { groupId });
	}

	public int getGroupAdminFlag(String groupId) {
		return queryInt("SELECT admin FROM groups WHERE groupid = ?", new String[] { groupId }, 0);
	}

	public int getGroupMemberFlag(String groupId) {
		return queryInt("SELECT member FROM groups WHERE groupid = ?", new String[] { groupId }, 0);
	}

	// ---- presence ----

	/** Stores the presence of a number with its contact id and name from the contacts provider. */
	public void setPresence(String number, int state, String note) {
		getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO presence (number, contactid, name, presencestate, presencenote) VALUES (?, ?, ?, ?, ?)",
				new Object[] { number, ContactDataHelper.getContactId(context, number),
						ContactDataHelper.getContactName(context, number), state, note });
	}

	/** 1 online, 2 busy, 3 away, 4 offline (also for unknown numbers and for a group chat's null number). */
	public int getPresenceState(String number) {
		return number == null ? 4 : queryInt("SELECT presencestate FROM presence WHERE number = ?", new String[] { number }, 4);
	}

	/** 1 when the number is online, else 0. */
	public int getOnlineState(String number) {
		return getPresenceState(number) == 1 ? 1 : 0;
	}

	/** The IMS friends: contact id as _id, number, name, presencestate, presencenote; by name. */
	public Cursor getImsContacts() {
		return getReadableDatabase().rawQuery(
				"SELECT contactid AS _id, number, name, presencestate, presencenote FROM presence ORDER BY name", null);
	}

	// ---- free-call contacts ----

	public void addCallFreeContact(String lookupKey) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO callfree (lookup) VALUES (?)", new Object[] { lookupKey });
	}

	public boolean isCallFreeContact(String lookupKey) {
		return queryInt("SELECT COUNT(*) FROM callfree WHERE lookup = ?", new String[] { lookupKey }, 0) > 0;
	}
}
