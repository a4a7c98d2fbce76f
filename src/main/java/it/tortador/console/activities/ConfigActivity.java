package it.tortador.console.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.model.TortadorPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists every panel in Globals.TortadorPanels and opens BleDeviceActivity for the row the user
 * taps.
 */
public class ConfigActivity extends Activity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        // This runs after setContentView, so text already inflated from the layout keeps the
        // previous configuration. Only resources read afterwards use the stored locale.
        initializeLanguage();
        initializeListView();
    }

    private void initializeLanguage() {
	    SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), 0);
		String localeString = preferences.getString(getString(R.string.locale), null);
		// On first run the current system locale is saved, so later runs keep it even if the
		// device language changes.
		if (localeString == null) {
			// Locale not defined, set current one as Locale
			Locale locale = getResources().getConfiguration().locale;
			localeString = locale.toString();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(getString(R.string.locale), localeString);
			editor.commit();
		}
		Locale locale = Locale.forLanguageTag(localeString.replace('_', '-'));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
    }
    
    @Override
	protected void onStart() {
	 	super.onStart();
	}
   
    @Override
	protected void onStop(){
		super.onStop();
	}
  
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    private void initializeListView() {
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();
		
	    // Adding configured items to list view
		SimpleListItem listItem;
	    // Row order follows the map's iteration order. An empty map gives an empty list.
	    for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
	    	TortadorPanel tortadorPanel = kv.getValue();
	    	// The map key becomes the item id, and onListItemSelected casts it back to String.
	    	listItem = new DecoratedListItem(kv.getKey(),
	    			tortadorPanel.getDescription(), 
	    			tortadorPanel.getBluetoothDeviceAddress(),
	    			"images/bluetooth.png");
	    	listItems.add(listItem);
	    }
	    
	    // Create the list adapter bound to the list items
	    ListItemArrayAdapter adapter = new ListItemArrayAdapter(
	       this, R.layout.simple_list_item, listItems);

	    // Bind the list view to the adapter
	    ListView listView = (ListView)findViewById(R.id.listViewConfig);
	    listView.setAdapter(adapter);
	    
	    // Set a listener to adapter, so that, when user clicks
	    // on a row, you can detect the click
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        SimpleListItem listItem = (SimpleListItem)parent.getItemAtPosition(position);
		        onListItemSelected(listItem.getId());
	        }
	    });
	}
	
	/**
	 * The id must be a String key of Globals.TortadorPanels. Any other type throws
	 * ClassCastException at the cast.
	 */
	private void onListItemSelected(Object id) {
        // Called when an item in the list view is clicked
		String tortadorPanelKey = (String)id;
        Intent intent = new Intent(this, BleDeviceActivity.class);
		intent.putExtra("TORTADOR_PANEL_KEY", tortadorPanelKey);
		startActivityForResult(intent, 0);
	}
}
