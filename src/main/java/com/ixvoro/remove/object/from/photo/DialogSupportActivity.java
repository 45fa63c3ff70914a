/*
 * Lists the "resol_items" strings from the launching intent in a dialog-style screen, using the
 * same layout and list id as the resolution dialog, and hands back the tapped row. The caller sees
 * RESULT_OK and reads the position from this class's own static selectedIndex.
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
 * Activity of custom support dialog.
 */
public class DialogSupportActivity extends Activity implements OnItemClickListener {
	/**
	 * Separate from the other dialogs' fields. It is -1 until a row is tapped and is not reset
	 * between launches.
	 */
	public static int selectedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
		// setResult is called before finish so that the result is delivered when the activity
		// closes.
		setResult(Activity.RESULT_OK);
		selectedIndex = position;
		finish();
	}
}
