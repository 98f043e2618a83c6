package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage: a folder opens, a file is returned as the result's data Uri. Back
 * goes up a folder, and cancels at the top.
 */
public class FileChooserActivity extends ListActivity {
	File root;
	File directory;
	File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	/** Lists a folder's entries by name, folders marked with a trailing "/". */
	void show(File dir) {
		directory = dir;
		setTitle(dir.getPath());
		files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = files[position];
		if (file.isDirectory()) {
			show(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (directory.equals(root)) {
			super.onBackPressed();
		} else {
			show(directory.getParentFile());
		}
	}
}
