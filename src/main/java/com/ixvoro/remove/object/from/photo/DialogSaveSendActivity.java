/*
 * Presents the "save_items" strings from the launching intent as a dialog list, headed by a
 * caption that adds the image size, and returns the tapped row. The pick comes back as RESULT_OK
 * plus the static selectedIndex, not as intent data.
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
import android.widget.TextView;

/**
 * Activity of custom save/send dialog.
 */
public class DialogSaveSendActivity extends Activity implements OnItemClickListener {
    /**
     * Kept apart from the other dialogs' fields. It is -1 until a row is tapped and is not reset
     * between launches.
     */
    public static int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_save_send);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);

        final ListView listView = (ListView) findViewById(R.id.save_list);
        listView.setOnItemClickListener(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getIntent().getStringArrayListExtra("save_items"));

        listView.setAdapter(adapter);
        
        // Missing extras default to 0, so the caption then ends in " (0x0)"; with 1920 and 1080 it
        // ends in " (1920x1080)".
        final int width = getIntent().getIntExtra("width", 0);
        final int height = getIntent().getIntExtra("height", 0);
        
        final TextView selectCaption = (TextView)findViewById(R.id.save_title);
        final String title = getString(R.string.select_save_dialog_title) + " (" + width + "x" + height + ")";
        selectCaption.setText(title);
        // The size caption is shown in the layout's own TextView, and the window title itself is
        // left empty.
        setTitle("");
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        this.setResult(Activity.RESULT_OK);
        selectedIndex = position;
        this.finish();
    }
}
