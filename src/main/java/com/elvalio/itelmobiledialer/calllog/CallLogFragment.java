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

/**
 * 
 * Implements the fragment for the call log tab, displaying the list of call logs.
 */
public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * ListView for displaying call logs.
     */
    ListView listView = null;
    
    /**
     * Handler for scheduling tasks.
     */
    Handler handler = null;
    
    /**
     * First visible position in the ListView.
     */
    int firstVisiblePosition = 0;
    
    /**
     * Incremented each time a load changes the count.
     */
    int loadCount = 1;
    
    /**
     * Page size for loading call logs.
     */
    private final int pageSize = 50; // Page size
    
    /**
     * Current count of call logs.
     */
    int count = 0;
    
    /**
     * Previous count of call logs.
     */
    private int lastCount = 0;
    
    /**
     * Adapter for the ListView.
     */
    CallLogAdapter adapter;
    
    /**
     * Top offset for scrolling.
     */
    int topOffset = 0;
    
    /**
     * Flag indicating the last load left the count unchanged.
     */
    boolean listUnchanged = false;
    
    /**
     * List of selected call log IDs.
     */
    ArrayList selectedIds = null;
    
    /**
     * Unused flag.
     */
    private boolean pendingFlag = false;
    
    /**
     * Cursor for querying the call log database.
     */
    Cursor cursor = null;
    
    /**
     * Checkbox for selecting all call logs.
     */
    CheckBox selectAllCheckBox;
    
    /**
     * Flag indicating if the fragment is in edit mode.
     */
    boolean editMode = false;
    
    /**
     * Header layout for the select-all checkbox.
     */
    private LinearLayout selectAllHeader;
    
    /**
     * Root view of the fragment.
     */
    private ViewGroup rootView = null;
    
    /**
     * Saved state for the activity.
     */
    static Bundle savedState;
    
    /**
     * Passes a value to the hosting RootActivity.
     */
    static void forwardToRootActivity(final CallLogFragment fragment, final String value) {
        ((RootActivity) fragment.getActivity().getParent()).handleChildRequest(value);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This is static so the adapter can pass it when inflating rows. Each new view creation
        // overwrites it for every instance.
        CallLogFragment.savedState = savedInstanceState;
        
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
        
        // Set up the take-action button
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        
        // Set up the select-all header
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        
        // Initialize the selected IDs list
        selectedIds = new ArrayList();
        
        // Each new view starts with an empty selection list, so selections do not survive the view
        // being rebuilt.
        return rootView;
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        // This needs rootView from the view-creation method above, so it must run after that
        // method or the lookups below fail.
        super.onActivityCreated(savedInstanceState);
        CallLogFragment.savedState = savedInstanceState;
        
        // Initialize the handler
        handler = new Handler();
        
        // Find the ListView
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        
        // Create and set the adapter
        adapter = new CallLogAdapter(this);
        // The adapter starts with no cursor. Loading begins in the posted task, which runs only
        // after this method returns.
        listView.setAdapter(adapter);
        
        // Register for context menu
        registerForContextMenu(listView);
        
        // Post the start task
        handler.post(new CallLogStartTask(this));
    }
    
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }
    
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        // Every page of the pager is offered the item; only the shown page owns the pressed row.
        if (!getUserVisibleHint()) {
            return false;
        }
        boolean result = false;
        switch (item.getItemId()) {
            // This deletes just the long-pressed row, using its row id as a one-item id list.
            case R.id.delete_item:
                // Get the selected call log ID and delete it
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // Without menu info no row is deleted, but the item is still reported as handled.
                if (menuInfo != null) {
                    ContactManager.getInstance(getActivity()).deleteCallLogs(menuInfo.id + "");
                    getLoaderManager().restartLoader(0, null, this);
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public final void onLoadFinished(final android.support.v4.content.Loader loader, final Object data) {
        // Swap the cursor in the adapter
        Cursor cursor = (Cursor) data;
        // count is compared with its value at the previous load. A change restores the scroll
        // position saved while binding and clears listUnchanged so paging may continue. An equal
        // count sets listUnchanged, which stops further paging requests.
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
    public final android.support.v4.content.Loader onCreateLoader(final int id, final Bundle args) {
        return new CallLogCursorLoader(this, getActivity());
    }
    
    @Override
    public final void onLoaderReset(final android.support.v4.content.Loader loader) {
        // The cursor is dropped on reset so the adapter keeps no rows from a loader that is going
        // away.
        adapter.swapCursor(null);
    }
    
    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.take_action:
                // Delete selected call logs
                String strList = "";
                // This builds a comma-separated id list, e.g. ids 4, 9 and 12 give "4,9,12". An
                // empty selection gives "".
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (strList.length() == 0) {
                        strList = selectedIds.get(i) + "";
                    } else {
                        strList += "," + selectedIds.get(i);
                    }
                }
                // Select-all deletes every call log rather than only the listed ids.
                if (selectAllCheckBox.isChecked()) {
                    ContactManager.getInstance(getActivity()).deleteAllCallLogs();
                } else {
                    ContactManager.getInstance(getActivity()).deleteCallLogs(strList);
                }
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                getLoaderManager().restartLoader(0, null, this);
                // The header is hidden here as well because exitEditMode skips all work when edit
                // mode is already off.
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
            // Edit mode opens only when there are rows. cursor must already be non-null here.
            if (cursor.getCount() != 0) {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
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
        // This does nothing outside edit mode, so tab changes and the lifecycle callback below can
        // call it unconditionally.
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
        // Edit mode is left here so row checkboxes are not shown when the fragment comes back.
        exitEditMode();
    }
}
