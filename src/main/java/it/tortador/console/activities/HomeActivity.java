/*
 * Runs the console home screen. It builds a list with a panel-status row, one row per game and a
 * language row, and keeps the panel row in step with BLE scan and discovery events from EventBus.
 * Tapping a game row opens a dialog over the panels in Globals.TortadorPanels: on OK each
 * unchecked panel is removed from that map and its GATT closed before the game starts, while demo
 * mode stops the BLE service instead. The event handlers write to _tortadorPanelsListItem and
 * _listItemArrayAdapter, which initializeListView sets in onCreate, before onStart registers with
 * the bus.
 */
package it.tortador.console.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.tortador.console.Globals;
import it.tortador.console.R;
import it.tortador.console.ble.BleEventAdapter;
import it.tortador.console.ble.events.TortadorPanelDiscoveredEvent;
import it.tortador.console.ble.events.ScanningEvent;
import it.tortador.console.model.TortadorPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public class HomeActivity extends Activity {
	/**
	 * Request codes for startActivityForResult. LocaleRequestCode and BleDevicesRequestCode also
	 * serve as the ids of the language and panel-status rows, so a game id in Globals equal to
	 * either would be taken by onListItemSelected for that row.
	 */
	private final static int EnableBluetoothRequestCode = 100;
	private final static int StartGameRequestCode = 200;
	private final static int LocaleRequestCode = 300;
	private final static int BleDevicesRequestCode = 500;
	/**
	 * Number of attempts made in initializeBluetoothAdapter; the tries run back to back with no
	 * wait between them.
	 */
	private final static int GET_BLUETOOTH_ADAPTER_MAX_RETRIES = 5;
	/**
	 * -1 means no game is chosen. A game-row tap sets it and startGame reads it; startGame
	 * launches nothing for an id it has no branch for.
	 */
	private int _selectedGameId;
	/**
	 * Mirrors the last ScanningEvent. It decides which scan menu action is enabled and whether
	 * startGame must stop a scan first.
	 */
	private boolean _scanning;
	private ListItemArrayAdapter _listItemArrayAdapter;
	/**
	 * The panel-status row, kept so the event handlers can rewrite its text in place; it is
	 * replaced each time initializeListView rebuilds the list.
	 */
	private SimpleListItem _tortadorPanelsListItem;
	/**
	 * Set on the first onResume, so scanning starts by itself only once per activity instance;
	 * later resumes, such as returning from a game, do not rescan.
	 */
	private boolean _firstScanning;
	
	public HomeActivity()
	{
		_selectedGameId = -1;
		_scanning = false;
		_listItemArrayAdapter = null;
		_tortadorPanelsListItem = null;
		_firstScanning = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initializeTitle();
		initializeLanguage();
		initializeBluetoothAdapter();
		initializeListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the saved locale each time the activity comes back to the front.
		initializeLanguage();
		if(_firstScanning == false)
		{
			_firstScanning = true;
			BleEventAdapter.getInstance().startScanning(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Registered only between onStart and onStop, so events posted while the activity is
		// stopped are not delivered here and the panel row can show old text until the next event.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(TortadorPanelDiscoveredEvent event) {
		TortadorPanel tortadorPanel = event.getTortadorPanel();
		if(tortadorPanel != null)
		{
			String message = String.format("%s\n%s", getResources().getString(R.string.new_tortador_panel_found), tortadorPanel.getDescription());
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            // The count is read from Globals.TortadorPanels after the event, so it includes the
            // panel just announced.
            int count = Globals.TortadorPanels.size();
            String lineTwo;
            // One panel uses the singular string; any other count, 0 included, uses the plural
            // format filled with the count.
            if(count == 1)
            {
                lineTwo = getResources().getString(R.string.one_tortador_panel_found);
            }
            else
            {
                lineTwo = getResources().getString(R.string.multiple_tortador_panels_found, count);
            }
			_tortadorPanelsListItem.setLineTwo(lineTwo);
			// The row object was changed in place, so without this the ListView would keep drawing
			// the old text.
			_listItemArrayAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(ScanningEvent event) {
		_scanning = event.getScanning();
		invalidateOptionsMenu();
		if(_scanning == true)
		{
			String lineOne = getResources().getString(R.string.search_tortador_panels);
			_tortadorPanelsListItem.setLineOne(lineOne);
			_tortadorPanelsListItem.setLineTwo("");
		}
		else
		{
			String lineOne = getResources().getString(R.string.tortador_panels_list);
			_tortadorPanelsListItem.setLineOne(lineOne);
            int count = Globals.TortadorPanels.size();
            String lineTwo;
            if(count == 1)
            {
                lineTwo = getResources().getString(R.string.one_tortador_panel_found);
            }
            else
            {
                lineTwo = getResources().getString(R.string.multiple_tortador_panels_found, count);
            }
			_tortadorPanelsListItem.setLineTwo(lineTwo);
		}
		_listItemArrayAdapter.notifyDataSetChanged();
	}
	
    @Override	
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_activity_actions, menu);
        MenuItem startMenuItem = menu.findItem(R.id.action_start_scan);
        MenuItem stopMenuItem = menu.findItem(R.id.action_stop_scan);
        if(_scanning == true)
        {
        	startMenuItem.setIcon(R.drawable.start_scan_disabled);
        	startMenuItem.setEnabled(false);
        	stopMenuItem.setIcon(R.drawable.stop_scan_enabled);
        	stopMenuItem.setEnabled(true);
        }
        else
        {
        	startMenuItem.setIcon(R.drawable.start_scan_enabled);
        	startMenuItem.setEnabled(true);
        	stopMenuItem.setIcon(R.drawable.stop_scan_disabled);
        	stopMenuItem.setEnabled(false);
        }
        return true;
    }
    
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
        int itemId = item.getItemId();
        switch (itemId) {
        case R.id.action_start_scan:
        	BleEventAdapter.getInstance().stopService(this);
    		BleEventAdapter.getInstance().startScanning(this);
			break;
        case R.id.action_stop_scan:
    		BleEventAdapter.getInstance().stopScanning(this);
			break;
        }
        return(true);
    }
	
	private void initializeTitle()
	{
		try
		{
			String packageName = getPackageName();
			PackageManager packageManager = getPackageManager();
			PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
			String versionName = pInfo.versionName;
			getActionBar().setTitle(versionName);
		}
		catch(Exception ex)
		{
			
		}
	}

	private void initializeLanguage()
	{
		//Carica Locale default
		SharedPreferences settings = getSharedPreferences(getString(R.string.shared_preferneces), 0);
		String localeString = settings.getString(getString(R.string.locale), null);
		if(localeString == null)
		{
			Locale locale = getResources().getConfiguration().locale;
			localeString = locale.toString();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(getString(R.string.locale), localeString);
			editor.commit();
		}
		// "it_IT" gives language it, country IT, so the it resources apply.
		Locale locale = Locale.forLanguageTag(localeString.replace('_', '-'));
	    // Setting both the default locale and the resources configuration makes later getString
	    // calls and locale-based formatting use the chosen language.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
		getResources().updateConfiguration(config, null);
	}
	
	//Attenzione il metodo getAdapter altre volte restituisce null, comunque ogni volta che viene chiamato
	//ad esso deve seguire la verfica !=NULL
	private void initializeBluetoothAdapter() 
	{
		// Asks BluetoothManager for the adapter up to GET_BLUETOOTH_ADAPTER_MAX_RETRIES times and
		// stops at the first non-null result; an exception counts as a failed try.
		BluetoothAdapter bluetoothAdapter = null;
		for(int i = 0; i < GET_BLUETOOTH_ADAPTER_MAX_RETRIES; i++)
		{
			try
			{
				final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
				bluetoothAdapter = bluetoothManager.getAdapter();
				if(bluetoothAdapter != null)
				{
					break;
				}
			}
			catch(Exception exx){}
		}
		
		// With no adapter at all, nothing is shown. If the adapter is off, a prompt that can't be
		// cancelled asks whether to enable Bluetooth: yes sends the system enable request, whose
		// result arrives in onActivityResult, and no closes the activity.
		if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String msg = "Il bluetooth sembra correntemente disabilitato, vuoi abilitarlo?";
			builder.setMessage(msg)
		           .setCancelable(false)
		           .setPositiveButton("Si", new DialogInterface.OnClickListener() 
		           {
		               public void onClick(final DialogInterface dialog, final int id) 
		               {                   
		                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		                    startActivityForResult(enableBtIntent, EnableBluetoothRequestCode);
		               }
		           })
		           .setNegativeButton("No", new DialogInterface.OnClickListener() 
		           {
		               public void onClick(final DialogInterface dialog, final int id) 
		               {
		                    dialog.cancel();
		                    finish();
		               }
		           });
			
			
			final AlertDialog alert = builder.create();
			alert.show();			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == EnableBluetoothRequestCode)
		{
			if(resultCode != RESULT_OK)
			{
				this.finish();
			}
		}
		else if(requestCode == StartGameRequestCode)
		{
			//Aggiorna lista items
			initializeListView();
			if(Globals.TortadorPanels.size() == 0)
			{
				BleEventAdapter.getInstance().startScanning(this);
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops the BLE service when the screen is destroyed, after the base class cleanup has
		// run.
		BleEventAdapter.getInstance().stopService(this);
	}
	
	private void initializeListView()
	{
		Resources resources = getResources();
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();

        int count = Globals.TortadorPanels.size();
        String lineTwo;
        // Zero panels gets its own string here, while the event handlers use the plural string for
        // zero.
        if(count == 0)
        {
            lineTwo = getResources().getString(R.string.no_tortador_panels_found);
        }
        else if(count == 1)
        {
            lineTwo = getResources().getString(R.string.one_tortador_panel_found);
        }
        else
        {
            lineTwo = getResources().getString(R.string.multiple_tortador_panels_found, count);
        }
		
		SimpleListItem listItem = new SimpleListItem(BleDevicesRequestCode, resources.getString(R.string.tortador_panels_list), lineTwo);
		listItems.add(listItem);
		_tortadorPanelsListItem = listItem;

		// Item ids are the game ids in Globals. They must match the branches in startGame.
		listItem = new DecoratedListItem(Globals.BASKET_RC, resources.getString(R.string.basket_description), resources.getString(R.string.basket_play_a_new_game), "images/basket.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem(Globals.SOCCER_5_RC, resources.getString(R.string.soccer_5_description), resources.getString(R.string.soccer_5_play_a_new_game), "images/soccer.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem(Globals.SOCCER_RC, resources.getString(R.string.soccer_description), resources.getString(R.string.soccer_play_a_new_game), "images/soccer.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem(Globals.VOLLEY_RC, resources.getString(R.string.volley_description), resources.getString(R.string.volley_play_a_new_game), "images/volley.png");
		listItems.add(listItem);
		listItem = new DecoratedListItem(Globals.RUGBY_RC, resources.getString(R.string.rugby_description), resources.getString(R.string.rugby_play_a_new_game), "images/rugby.png");
		listItems.add(listItem);
		listItem = null;
		String locale = getResources().getConfiguration().locale.toString();
		if(Globals.LOCALE_IT_IT.compareToIgnoreCase(locale) == 0)
		{
			listItem = new DecoratedListItem(LocaleRequestCode, resources.getString(R.string.language), resources.getString(R.string.italian), "images/locale.png");
		}
		else if(Globals.LOCALE_EN_US.compareToIgnoreCase(locale) == 0)
		{
			listItem = new DecoratedListItem(LocaleRequestCode, resources.getString(R.string.language), resources.getString(R.string.english), "images/locale.png");
		}
		if(listItem != null)
		{
			listItems.add(listItem);
		}
		
		// A new adapter is made each call, so the old adapter and old panel row are dropped and
		// the handlers then write to the new ones.
		_listItemArrayAdapter = new ListItemArrayAdapter(this, R.layout.simple_list_item, listItems);
		ListView listView = (ListView) findViewById(R.id.listViewHome);
		listView.setAdapter(_listItemArrayAdapter);
		// Each tap passes the row's id to onListItemSelected. Ids are stored as Integer, which
		// that method casts back.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	SimpleListItem listItem = (SimpleListItem)parent.getItemAtPosition(position);
                onListItemSelected(listItem.getId());
            }
        });
	}

	private void onListItemSelected(Object o)
	{
		// o is the Integer id of the tapped item. The panel-status row opens the panel list.
		_selectedGameId = (Integer)o;
		// The two special rows reset _selectedGameId to -1, so their ids never reach startGame;
		// any other id is kept as the game to start once panels are chosen.
		if(_selectedGameId == LocaleRequestCode)
		{
			_selectedGameId = -1;
			showLocaleDialog();
		}
		else if(_selectedGameId == BleDevicesRequestCode)
		{
			_selectedGameId = -1;
			startActivityForResult(new Intent(this, ConfigActivity.class), BleDevicesRequestCode);
		}
		else
		{
			Assert.assertNotNull(o);
			_selectedGameId = (Integer)o;
			showTortadorPanelsDialog();
		}
	}
	
	private void showTortadorPanelsDialog()
	{
		if(Globals.TortadorPanels.size() != 0)
		{
			final List<Integer> selectedIndexes = new ArrayList<Integer>();
			// Dialog positions are 0-based indexes into this copy, taken now, so the OK handler can
			// remove panels from Globals while it walks it, and a scan going on moves no position.
			final List<TortadorPanel> tortadorPanels = new ArrayList<TortadorPanel>(Globals.TortadorPanels.values());
			final String _id = "_id";
			final String is_checked = "is_checked";
			final String description = "description";
			final String[] columns = new String[] {_id, is_checked, description};
			final MatrixCursor matrixCursor = new MatrixCursor(columns);
			int ii = 0;
			for(TortadorPanel tortadorPanel : tortadorPanels)
			{
				String desc = String.format("%s\r\n%s", tortadorPanel.getDescription(), tortadorPanel.getBluetoothDeviceAddress());
				// Each row has a 1-based _id, since a cursor-backed list needs a column named _id.
				// The which values stored in selectedIndexes are the 0-based positions in
				// tortadorPanels.
				matrixCursor.addRow(new Object[] { (ii + 1), 0, desc });
				ii++;
			}		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_led_panels);
	
			builder.setCancelable(false);
			// Swallow the search key so it does not dismiss the dialog
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					boolean isUp = (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
					if(isUp)
					{
						return true;
					}
					return false;
				}
			});
			// Cancel only closes the dialog, leaving every panel connected and in Globals.
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				public void onClick(final DialogInterface dialog, final int id) 
				{
				}
			});	
			builder.setNeutralButton(getResources().getString(R.string.demo_mode), new DialogInterface.OnClickListener() 
			{	
				public void onClick(final DialogInterface dialog, final int id) 
				{
					startGame(true);
				}
			});
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(final DialogInterface dialog, final int id) 
				{
					// Walks the snapshot with a 0-based counter that lines up with the which
					// values. For example, with three panels and only row 1 checked, panels 0 and
					// 2 are removed by address and their GATT connections closed. If nothing was
					// checked, every panel is dropped and no game starts.
					int ii = 0;

					for(TortadorPanel tortadorPanel : tortadorPanels)
					{
						if(selectedIndexes.contains(ii) == false)
						{
							BluetoothGatt bluetoothGatt = tortadorPanel.getBluetoothGatt();
							Globals.TortadorPanels.remove(bluetoothGatt.getDevice().getAddress());
							bluetoothGatt.close();
						}
						ii++;
					}
					if(Globals.TortadorPanels.size() != 0)
					{
						startGame(false);
					}
				}
			});		
			builder.setMultiChoiceItems(matrixCursor, is_checked, description, new DialogInterface.OnMultiChoiceClickListener() 
			{		
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) 
				{
					// Keeps selectedIndexes in step with the checkboxes. Removing by
					// Integer.valueOf deletes that value, whereas remove(int) would delete by
					// position.
					if (isChecked) 
					{				
			            selectedIndexes.add(which);
			        } 
			        else if (selectedIndexes.contains(which)) 
			        {
			            selectedIndexes.remove(Integer.valueOf(which));
			        }		
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.no_panel_found))
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setNeutralButton(getResources().getString(R.string.demo_mode), new DialogInterface.OnClickListener() 
					{	
						public void onClick(final DialogInterface dialog, final int id) 
						{
							startGame(true);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, final int id) 
						{
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void startGame(boolean demoMode)
	{
		if(_scanning == true)
		{
			BleEventAdapter.getInstance().stopScanning(this);
		}
		if(demoMode == true)
		{
			BleEventAdapter.getInstance().stopService(this);
		}
		if(_selectedGameId == Globals.BASKET_RC)
		{
			Intent intent = new Intent(this, SerieStarAteneBasketActivity.class);
			startActivityForResult(intent, StartGameRequestCode);
		}
		else if(_selectedGameId == Globals.SOCCER_5_RC)
		{
			Intent intent = new Intent(this, SerieStarAteneSoccer5Activity.class);
			startActivityForResult(intent, StartGameRequestCode);
		}
		else if(_selectedGameId == Globals.SOCCER_RC)
		{
			Intent intent = new Intent(this, SerieStarAteneSoccerActivity.class);
			startActivityForResult(intent, StartGameRequestCode);
		}
		else if(_selectedGameId == Globals.VOLLEY_RC)
		{
			Intent intent = new Intent(this, SerieStarAteneVolleyActivity.class);
			startActivityForResult(intent, StartGameRequestCode);
		}
		else if(_selectedGameId == Globals.RUGBY_RC)
		{
			Intent intent = new Intent(this, SerieStarAteneRugbyActivity.class);
			startActivityForResult(intent, StartGameRequestCode);
		}
	}
	
	private void showLocaleDialog()
	{
		final Resources resources = getResources();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.select_language));
		int index = 1;
		final String locale = getResources().getConfiguration().locale.toString();
		if(Globals.LOCALE_IT_IT.compareToIgnoreCase(locale) == 0)
		{
			index = 0;
		}
		else if(Globals.LOCALE_EN_US.compareTo(locale) == 0)
		{
			index = 1;
		}
	    final List<String> values = new ArrayList<String>();
	    values.add(resources.getString(R.string.italian));
	    values.add(resources.getString(R.string.english));
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, values);
	    builder.setNegativeButton(resources.getString(R.string.volley_cancel), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });

	    builder.setSingleChoiceItems(arrayAdapter, index, new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            // Maps the tapped label back to a locale by comparing it with the Italian string;
	            // anything else becomes LOCALE_EN_US. The choice is saved and applied as in
	            // initializeLanguage, then the list is rebuilt so the row labels switch language
	            // at once.
	            String strName = arrayAdapter.getItem(which);
	            String localeString = Globals.LOCALE_EN_US;
	            if(resources.getString(R.string.italian).compareToIgnoreCase(strName) == 0)
	            {
	            	localeString = Globals.LOCALE_IT_IT;
	            }	                
	            SharedPreferences settings = getSharedPreferences(getString(R.string.shared_preferneces), 0);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putString(getString(R.string.locale), localeString);
	            editor.commit();
	            Locale locale = Locale.forLanguageTag(localeString.replace('_', '-'));
			    Locale.setDefault(locale);
			    Configuration config = new Configuration();
			    config.locale = locale;
				getResources().updateConfiguration(config, null);
				initializeListView();
				dialog.dismiss();
	        }
	    });
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
}
