/*
 * Shows the strings passed in the launching intent under "resol_items" as a dialog-style list and
 * reports the tapped row back to the caller. The caller gets RESULT_OK and then reads the row
 * position from the static selectedIndex, because the result carries no data intent.
 */
package com.ixvoro.remove.object.from.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Activity of custom resolution dialog.
 */
public class DialogResolutionActivity extends Activity implements OnItemClickListener {
	/**
	 * Position of the last tapped row. It stays -1 until a row is tapped and is never reset here,
	 * so a later launch still sees the earlier pick.
	 */
	public static int selectedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_resolution);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
        
        final ListView listView = (ListView) findViewById(R.id.resol_list);
        listView.setOnItemClickListener(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_list_item_1,
		        getIntent().getStringArrayListExtra("resol_items"));
        
        listView.setAdapter(adapter);
	}
	
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		setResult(Activity.RESULT_OK);
		selectedIndex = position;
		finish();
	}
}
