/*
 * Shows the call history in a list filled by a loader, and lets the user delete entries one at a
 * time from a context menu or in batches in an edit mode. onCreateView inflates the layout and
 * wires the batch-delete button and select-all box, and onActivityCreated then builds the handler,
 * list and adapter and posts CallHistoryStartTask. Package-visible fields such as count,
 * firstVisiblePosition, topOffset, listUnchanged, selectedIds and editMode are open to the
 * CallHistoryAdapter it passes itself to and to the other classes of the package. Each deletion
 * restarts loader 0 so the list is queried again.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.data.ContactManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import java.util.ArrayList;

public final class CallHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    ListView listView = null;
    Handler handler = null;
    int firstVisiblePosition = 0;
    /**
     * Starts at 1 and grows by one each time a finished load changes count from lastCount.
     */
    int loadCount = 1;
    private final int pageSize = 50; // Page size
    int count = 0;
    /**
     * Count seen at the last load that changed it.
     */
    private int lastCount = 0;
    CallHistoryAdapter adapter;
    /**
     * Pixel offset of the first visible row, used with firstVisiblePosition to restore the scroll
     * after a load.
     */
    int topOffset = 0;
    /**
     * True when the latest load left count equal to lastCount.
     */
    boolean listUnchanged = false;
    /**
     * Row ids checked in edit mode; null until onCreateView runs.
     */
    ArrayList selectedIds = null;
    private boolean pendingFlag = false;
    Cursor cursor = null;
    CheckBox selectAllCheckBox;
    boolean editMode = false;
    private LinearLayout selectAllHeader;
    private ViewGroup rootView = null;
    /**
     * Static, so every instance shares it and each onCreateView or onActivityCreated overwrites
     * it.
     */
    static Bundle savedState;

    /**
     * Passes a value to the hosting RootActivity.
     */
    static void forwardToRootActivity(CallHistoryFragment fragment, String value) {
        ((RootActivity) fragment.getActivity().getParent()).handleChildRequest(value);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new CallHistorySelectAllClickListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // Built in a lifecycle callback on the main thread, so posted tasks run there after the
        // current callback returns.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallHistoryAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posted rather than called, so the start runs only after onActivityCreated has finished.
        handler.post(new CallHistoryStartTask(this));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Every page of the pager is offered the item; only the shown page owns the pressed row.
        if (!getUserVisibleHint()) {
            return false;
        }
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.delete_item:
                // Get the selected call log ID and delete it
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (menuInfo != null) {
                    // The pressed row's adapter id, turned into the same string form that the
                    // batch delete passes.
                    ContactManager.getInstance(getActivity()).deleteCallLogs(menuInfo.id + "");
                    getLoaderManager().restartLoader(0, null, this);
                }
                // Consumed even when menuInfo is null.
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // Swap the cursor in the adapter
        Cursor cursor = (Cursor) data;
        // swapCursor hands back the old cursor without closing it.
        adapter.swapCursor(cursor);
        // Update the list selection if the count has changed
        if (count != lastCount) {
            listView.setSelectionFromTop(firstVisiblePosition, topOffset);
            lastCount = count;
            loadCount++;
            listUnchanged = false;
        } else {
            listUnchanged = true;
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Each restart of loader 0 gets a new CallHistoryCursorLoader bound to this fragment.
        return new CallHistoryCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter's hold on the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_action:
                // Delete selected call logs
                String strList = "";
                // Joins the ids with commas: [12, 7, 30] gives "12,7,30", and an empty list gives
                // "".
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (strList.length() == 0) {
                        strList = selectedIds.get(i) + "";
                    } else {
                        strList += "," + selectedIds.get(i);
                    }
                }
                // A checked select-all deletes the whole history and ignores the joined ids.
                if (selectAllCheckBox.isChecked()) {
                    ContactManager.getInstance(getActivity()).deleteAllCallHistory();
                } else {
                    ContactManager.getInstance(getActivity()).deleteCallLogs(strList);
                }
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                getLoaderManager().restartLoader(0, null, this);
                // Clears selectedIds only while editMode is still true.
                exitEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the edit mode for the call log list.
     */
    public final void toggleEditMode() {
        if (!editMode) {
            // Edit mode is entered only when the cursor has rows, so the cursor field must already
            // be set here.
            if (cursor.getCount() != 0) {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                // The toggle button lives in the activity's layout, not this fragment's, so it is
                // found through getActivity.
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                // Rebinds the rows so they pick up the new mode.
                adapter.notifyDataSetChanged();
            }
        } else {
            exitEditMode();
        }

    }

    /**
     * Exits the edit mode for the call log list.
     */
    public final void exitEditMode() {
        // Does nothing outside edit mode, so repeated calls have no effect.
        if (editMode) {
            editMode = false;
            selectedIds.clear();
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the fragment always ends edit mode and empties the selection.
        exitEditMode();
    }
}
