/*
 * An Android activity whose insert method opens the DBUsuarios database at version 14 through
 * SQLiteHelper; the view handler connectToBD forwards to select.
 */
package com.nortenix.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.nortenix.services.SQLiteHelper;

public class SQLLiteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void insert()
	{
		 SQLiteHelper dbHelper =
		            new SQLiteHelper(this, "DBUsuarios", null, 14);
		 
		        // Opens (and creates or upgrades if needed) the database
		        dbHelper.getWritableDatabase();

	}
	/**
	 * The public View parameter is what lets a layout's onClick attribute call this method.
	 */
	public void connectToBD(View view)
	{
		select();
	}

	public void select()
	{
	}
}
