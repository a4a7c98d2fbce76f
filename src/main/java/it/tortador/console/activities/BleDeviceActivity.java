/*
 * Shows and edits one panel's Bluetooth whitelist: an on/off state and three device address slots.
 * On creation it reads them from the panel through a chain of requests to BleEventAdapter. Each
 * reply arrives as an EventBus event, and its handler stores the value and sends the next request,
 * so only one request is pending at a time. Edits change only the fields in this activity, and the
 * list view is rebuilt from those fields. Save sends the values back in the same
 * one-reply-at-a-time chain, and both chains are watched by a delayed check that reports a
 * timeout.
 */
package it.tortador.console.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import it.tortador.console.R;
import it.tortador.console.ble.BleEventAdapter;
import it.tortador.console.ble.events.QueryWhiteListEntryErrorEvent;
import it.tortador.console.ble.events.QueryWhiteListStateErrorEvent;
import it.tortador.console.ble.events.SetWhiteListEntryErrorEvent;
import it.tortador.console.ble.events.SetWhiteListStateErrorEvent;
import it.tortador.console.ble.events.WhiteListEntryQueriedEvent;
import it.tortador.console.ble.events.WhiteListEntrySettedEvent;
import it.tortador.console.ble.events.WhiteListStateQueriedEvent;
import it.tortador.console.ble.events.WhiteListStateSettedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class BleDeviceActivity extends Activity {
	/**
	 * Milliseconds that each whole chain (a state request plus three entry requests) has to finish
	 * before its delayed check runs.
	 */
	private static final int CHECK_CONFIG_TIMEOUT = 5000;
	/**
	 * These are row ids for the list, not activity request codes: they are passed to
	 * DecoratedListItem and read back in onListItemSelected, so they only need to be distinct.
	 */
	private static final int WhiteListStateRequestCode = 50;
	private static final int WhitelistEntry1RequestCode = 100;
	private static final int WhitelistEntry2RequestCode = 200;
	private static final int WhitelistEntry3RequestCode = 300;

	/**
	 * Shared by the load and save paths; whichever path ends (entry 3 reply, end, or the timeout's
	 * OK) dismisses it and sets it back to null.
	 */
	private ProgressDialog _progressDialog = null;
	
	/**
	 * Stays null until the state reply arrives, and is auto-unboxed in initializeListView and
	 * onSave, so those must run only after loading.
	 */
	private Boolean _whiteListEnabled = null;
	/**
	 * Each entry holds 12 characters without colons, as the panel returns them and as
	 * macAddressToString produces them; the colon form is built only for display.
	 */
	private String _whiteListEntry1 = null;
	private String _whiteListEntry2 = null;
	private String _whiteListEntry3 = null;	


	/**
	 * The panel's address: every event handler compares it with the event's address so replies for
	 * other panels are ignored.
	 */
	private String _tortadorPanelKey = null;
	
    /**
     * Read only by the delayed checks: each chain resets its flag to false at the start, and only
     * the chain's final reply sets it to true.
     */
    private boolean _configLoaded = false;
    private boolean _configSaved = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ble_device);
		initializeLanguage();			
		
		// The intent value is read first, and a saved bundle value then replaces it. Loading runs
		// on every creation, because the bundle keeps only this key.
		Intent intent = getIntent();
		_tortadorPanelKey = intent.getStringExtra("TORTADOR_PANEL_KEY");
		
		initializeInstanceState(savedInstanceState);
		
		loadPanelConfig();
	}
	
    private void initializeLanguage() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preferneces), MODE_PRIVATE);			
        String locale = preferences.getString(getString(R.string.locale), null);
        if (locale == null) {
            locale = getResources().getConfiguration().locale.toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.locale), locale);
            editor.commit();
        }		           
        // The stored form uses an underscore while forLanguageTag needs hyphens, e.g. "it_IT"
        // becomes "it-IT".
        Locale currentLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration();
        config.locale = currentLocale;
        getResources().updateConfiguration(config, null);
    }	
	
	public void onStart() {
		super.onStart();
		
		// Registered only between onStart and onStop, so a reply arriving while stopped is not
		// handled here and its chain does not continue.
		EventBus.getDefault().register(this);
	}

	public void onStop() {		
		EventBus.getDefault().unregister(this);
		
		super.onStop();
	}

	/**
	 * First link of the load chain: stores the state, then asks for entry 1.
	 */
	public void onEventMainThread(WhiteListStateQueriedEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_whiteListEnabled = event.isEnabled();
			
			BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
			bleEventAdapter.queryWhiteListEntry1(this, _tortadorPanelKey);
		}		
	}

	/**
	 * Error handlers only keep the flag false; the progress dialog and the message are left to the
	 * delayed check once the timeout elapses.
	 */
	public void onEventMainThread(QueryWhiteListStateErrorEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_configLoaded = false;
		}		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }	
	
    @Override
    public boolean onMenuItemSelected (int featureId, MenuItem item) {
		// Returns true for every item, including ones not listed here. Cancel leaves through
		// onBackPressed without sending anything to the panel.
		switch (item.getItemId()) {
			case R.id.settingsSaveAction:
				onSave();
				break;
			case R.id.settingsCancelAction:
				onBackPressed();
				break;
		}
    	
    	return true;
    }	

	/**
	 * Load chain continues entry 1 → 2 → 3; entry numbers outside 1 to 3 are ignored.
	 */
	public void onEventMainThread(WhiteListEntryQueriedEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			int entry = event.getEntry();
			
			if (entry == 1) {
				_whiteListEntry1 = event.getEntryAddress();
				
				BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
				bleEventAdapter.queryWhiteListEntry2(this, _tortadorPanelKey);
			}
			else if (entry == 2) {
				_whiteListEntry2 = event.getEntryAddress();				
				
				BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
				bleEventAdapter.queryWhiteListEntry3(this, _tortadorPanelKey);
			}
			else if (entry == 3) {
				_whiteListEntry3 = event.getEntryAddress();
				
				if (_progressDialog != null) {
					_progressDialog.dismiss();
					_progressDialog = null;							
				}
				
				// Set before the list is built so the pending delayed check finds the load
				// complete and stays silent.
				_configLoaded = true;
								
				initializeListView();
			}
		}			
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Reads the same key as initializeInstanceState, but runs after onStart, once loading has
		// already started with the key from onCreate.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("TORTADOR_PANEL_KEY")) {			
				_tortadorPanelKey = savedInstanceState.getString("TORTADOR_PANEL_KEY");
			}
		}
	}	

	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    // Save the user's current state
		outState.putString("TORTADOR_PANEL_KEY", _tortadorPanelKey);
	    
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(outState);
	}	
	
	private void initializeInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("TORTADOR_PANEL_KEY")) {			
				_tortadorPanelKey = savedInstanceState.getString("TORTADOR_PANEL_KEY");
			}
		}		
	}
	
	public void onEventMainThread(QueryWhiteListEntryErrorEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_configLoaded = false;
		}		
	}	

	/**
	 * Last link of the save chain; the flag is set before end() so the save check stays silent.
	 */
	public void onEventMainThread(WhiteListStateSettedEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_configSaved = true;			
			
			end();
		}		
	}	

	public void onEventMainThread(SetWhiteListStateErrorEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_configSaved = false;			
		}		
	}

	/**
	 * Save chain: entry 1 is sent by saveDeviceConfig, then each reply sends the next entry 2 → 3,
	 * and entry 3's reply sends the state.
	 */
	public void onEventMainThread(WhiteListEntrySettedEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			int entry = event.getEntry();
			
			if (entry == 1) {
				BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
				bleEventAdapter.setWhiteListEntry2(this, _tortadorPanelKey, _whiteListEntry2);
			}
			else if (entry == 2) {
				BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
				bleEventAdapter.setWhiteListEntry3(this, _tortadorPanelKey, _whiteListEntry3);				
			}
			else if (entry == 3) {
				BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
				bleEventAdapter.setWhiteListState(this, _tortadorPanelKey, _whiteListEnabled);		
			}
		}
	}	

	public void onEventMainThread(SetWhiteListEntryErrorEvent event) {
		if (_tortadorPanelKey.equals(event.getAddress())) {
			_configSaved = false;			
		}		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}	
	
	/**
	 * Builds a new adapter from the fields on every call. The state row always comes first, and
	 * the three entry rows follow only when the whitelist is on, so turning it off hides the
	 * entries but keeps their values for Save.
	 */
	private void initializeListView() {
		List<SimpleListItem> listItems = new ArrayList<SimpleListItem>();
		
		SimpleListItem listItem;
		if (_whiteListEnabled) {
			listItem = new DecoratedListItem(WhiteListStateRequestCode, getResources().getString(R.string.whitelist_enabled), getResources().getString(R.string.panel_access_locked), "images/lock.png"); 
		}
		else {
			listItem = new DecoratedListItem(WhiteListStateRequestCode, getResources().getString(R.string.whitelist_disabled), getResources().getString(R.string.panel_access_unlocked), "images/unlock.png");			
		}
		listItems.add(listItem);	
		
		if (_whiteListEnabled) {
			// Shown in colon form, e.g. "A1B2C3D4E5F6" is displayed as "A1:B2:C3:D4:E5:F6".
			SimpleListItem listItem1 = new DecoratedListItem(WhitelistEntry1RequestCode, getResources().getString(R.string.device_access_enabled), stringToMacAddress(_whiteListEntry1), "images/device_enabled.png"); 
			listItems.add(listItem1);
			
			SimpleListItem listItem2 = new DecoratedListItem(WhitelistEntry2RequestCode, getResources().getString(R.string.device_access_enabled), stringToMacAddress(_whiteListEntry2), "images/device_enabled.png"); 
			listItems.add(listItem2);
			
			SimpleListItem listItem3 = new DecoratedListItem(WhitelistEntry3RequestCode, getResources().getString(R.string.device_access_enabled), stringToMacAddress(_whiteListEntry3), "images/device_enabled.png"); 
			listItems.add(listItem3);
		}
		
		ListItemArrayAdapter adapter = new ListItemArrayAdapter(this, R.layout.decorated_list_item, listItems);
		
        ListView listView = (ListView) findViewById(R.id.listViewBleDevice);
        listView.setAdapter(adapter);
        // A new listener replaces the previous one on each rebuild.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SimpleListItem listItem = (SimpleListItem) parent.getItemAtPosition(position);
				onListItemSelected(listItem.getId());
			}
        });		
	}	
	
	private void onListItemSelected(Object id) {	
		// The row id is cast to Integer, so rows must carry boxed ints; an unknown id does
		// nothing.
		int idInteger = ((Integer) id).intValue();	
		
		if (idInteger == WhiteListStateRequestCode) {			
			showWhitelistStateDialog();
		}
		else if (idInteger == WhitelistEntry1RequestCode) {
			showWhiteListEntryDialog(1);
		}
		else if (idInteger == WhitelistEntry2RequestCode) {
			showWhiteListEntryDialog(2);
		}		
		else if (idInteger == WhitelistEntry3RequestCode) {
			showWhiteListEntryDialog(3);
		}
	}
	
	private void showWhitelistStateDialog() {	
		final Resources resources = getResources();		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		builder.setTitle(resources.getString(R.string.select_whitelist_state));
		
		// Index 0 is "yes" and index 1 is "no", matching the order in which the list is filled
		// below.
		int selectedIndex = 1;
		if (_whiteListEnabled == true) {
			selectedIndex = 0;
		}
		
        List<String> list = new ArrayList<String>();
        list.add(resources.getString(R.string.yes));
        list.add(resources.getString(R.string.no));    		
        
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, list);
		
		builder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
	    });    
		
		builder.setSingleChoiceItems(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = arrayAdapter.getItem(which);
				
				// The choice is decided by comparing the picked label with the "yes" string,
				// ignoring case, rather than by index; any other label turns the whitelist off.
				if (resources.getString(R.string.yes).compareToIgnoreCase(value) == 0) {
					_whiteListEnabled = true;
				}
				else {
					_whiteListEnabled = false;
				}
				
				// Entry rows appear or vanish at once; the panel changes only on Save.
				initializeListView();
				
				dialog.dismiss();
			}
        }); 		
	      	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}	
	
	private void showWhiteListEntryDialog(final int entry) {		
		final Resources resources = getResources();
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(BleDeviceActivity.this);
	    // Back and outside taps do not close it, so only the four buttons do.
	    builder.setCancelable(false);
	    builder.setTitle(resources.getString(R.string.app_name));
	    builder.setMessage(resources.getString(R.string.insert_mac_address));
		View macButtons = View.inflate(BleDeviceActivity.this, R.layout.mac_buttons, null);
	    
		final EditText editTextMacAddress = (EditText) macButtons.findViewById(R.id.macAddressEditText);
		
		// Prefills the stored entry in colon form; an entry number outside 1 to 3 returns before
		// anything is shown.
		if (entry == 1) {
			editTextMacAddress.setText(stringToMacAddress(_whiteListEntry1));
		}
		else if (entry == 2) {
			editTextMacAddress.setText(stringToMacAddress(_whiteListEntry2));
		}
		else if (entry == 3) {
			editTextMacAddress.setText(stringToMacAddress(_whiteListEntry3));
		}
		else {
			return;
		}
		
	    Button buttonOK = (Button) macButtons.findViewById(R.id.macButtonOk);
	    buttonOK.setText(getResources().getString(R.string.ok));
	    
	    Button buttonCancel = (Button) macButtons.findViewById(R.id.macButtonCancel);
	    buttonCancel.setText(getResources().getString(R.string.cancel));
	    
	    Button buttonDelete = (Button) macButtons.findViewById(R.id.macButtonDelete);
	    buttonDelete.setText(getResources().getString(R.string.delete));	
	    
	    Button buttonAddThisDevice = (Button) macButtons.findViewById(R.id.macButtonAddThisDevice);
	    buttonAddThisDevice.setText(getResources().getString(R.string.add_this_device));		    

	    builder.setView(macButtons);
	    	
	    final AlertDialog alertDialog = builder.create();

	    // Init onClick for BUTTON OK
	    buttonOK.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The input must be 17 characters after trimming and 12 once colons are removed,
				// i.e. exactly five colons. "aa:bb:cc:dd:ee:ff" passes and is stored as
				// "aabbccddeeff"; "AABBCCDDEEFF" fails the first test. A failure reopens the
				// dialog filled from the stored value, so the typed text is lost.
				String macAddress = editTextMacAddress.getText().toString().trim();
				if (macAddress.length() != 17) {
					alertDialog.dismiss();
					showWhiteListEntryDialog(entry);
				}
				else {
					macAddress = macAddressToString(macAddress);
					
					if (macAddress.length() != 12) {
						alertDialog.dismiss();
						showWhiteListEntryDialog(entry);
					}
					else {
						if (entry == 1) {
							_whiteListEntry1 = macAddress;
						}
						else if (entry == 2) {
							_whiteListEntry2 = macAddress;
						}
						else if (entry == 3) {
							_whiteListEntry3 = macAddress;
						}						
						
						alertDialog.dismiss();	
						
						initializeListView();
					}
				}				
			} 
	    });

	    // Init onClick for BUTTON Cancel
	    buttonCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			} 
	    }); 	      
	    
	    // Init onClick for BUTTON Delete
	    buttonDelete.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (entry == 1) {
					// The slot is overwritten rather than removed, so three rows remain and this
					// twelve-zero value is sent on Save like any other.
					_whiteListEntry1 = "000000000000";
				}
				else if (entry == 2) {
					_whiteListEntry2 = "000000000000";
				}
				else if (entry == 3) {
					_whiteListEntry3 = "000000000000";
				}						
				
				alertDialog.dismiss();
				
				initializeListView();
			} 
	    });    
	   
	    // Init onClick for BUTTON Add this device
	    buttonAddThisDevice.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Uses this phone's own adapter address without colons. If the manager or the
				// adapter is null, the click does nothing and the dialog stays open.
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager != null) {
					final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
					if (bluetoothAdapter != null) {
						if (entry == 1) {
							_whiteListEntry1 = macAddressToString(bluetoothAdapter.getAddress());
						}
						else if (entry == 2) {
							_whiteListEntry2 = macAddressToString(bluetoothAdapter.getAddress());
						}
						else if (entry == 3) {
							_whiteListEntry3 = macAddressToString(bluetoothAdapter.getAddress());
						}						
						
						alertDialog.dismiss();
						
						initializeListView();
					}
				}
			} 
	    });    	    
	   
        // Opens the soft keyboard together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
	    alertDialog.show();		
	}	
	
	/**
	 * Ends a successful save: the activity finishes only when the user taps OK.
	 */
	private void end() {	
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;							
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.config_saved));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				finish();
			}
	    });    		
	    builder.show();
	}

	/**
	 * Order matters: reset the flag, show the progress dialog and arm the timer before the first
	 * request, so a chain that never completes is still reported.
	 */
	private void loadPanelConfig() {	
        _configLoaded = false;        
        
        _progressDialog = new ProgressDialog(this);		
		_progressDialog.setMessage(getResources().getString(R.string.load_ble_config));
		_progressDialog.setTitle(getResources().getString(R.string.wait_please));
		_progressDialog.setIndeterminate(true);		
		_progressDialog.setCancelable(false);
		_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first press of the search key (repeat count 0) and lets every other
				// key through; back is already blocked by setCancelable(false).
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		_progressDialog.show();        
        
        // Report an error if the configuration is not loaded in time
        final Handler handler = new Handler();
       	handler.postDelayed(new Runnable() {
       	    @Override
       	    public void run() {
       	    	// Fires once after 5000 ms. If entry 3 has not arrived by then, the user is told
       	    	// and the activity closes. A screen destroyed meanwhile, as on rotation, shows nothing.
       	    	if (_configLoaded == false && !isDestroyed()) {       
       	    		AlertDialog.Builder builder = new AlertDialog.Builder(BleDeviceActivity.this);
       	    		builder.setTitle(getResources().getString(R.string.app_name));
       	    		builder.setMessage(getResources().getString(R.string.error_loading_config));
       	    		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {	
       	    			@Override
       	    	        public void onClick(DialogInterface dialog, int which) {
       	    				// Chiudo il progress dialog
       	    				if (_progressDialog != null) {
       	    					_progressDialog.dismiss();
       	    					_progressDialog = null;							
       	    				}

       	    				// Chiudo l'activity
       	    				finish();    
       	    			}
       	    	   });    	
       	    	   builder.show();        
       	    	}
       	    }
       	}, CHECK_CONFIG_TIMEOUT);				
		
		
		// Only the first request; the load chain continues in the event handlers.
		BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();        
        bleEventAdapter.queryWhiteListState(this, _tortadorPanelKey);
	}	
	
	/**
	 * Mirrors loadPanelConfig, with the save flag and the write chain.
	 */
	private void saveDeviceConfig() {
        _configSaved = false;        
		
        _progressDialog = new ProgressDialog(this);		
		_progressDialog.setMessage(getResources().getString(R.string.save_ble_config));
		_progressDialog.setTitle(getResources().getString(R.string.wait_please));
		_progressDialog.setIndeterminate(true);		
		_progressDialog.setCancelable(false);
		_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		_progressDialog.show();     		
		
        // Report an error if the configuration is not saved in time
        final Handler handler = new Handler();
       	handler.postDelayed(new Runnable() {
       	    @Override
       	    public void run() {
       	    	// Same guard as the load check, but OK only closes the progress dialog and leaves
       	    	// the activity open, so Save can be tried again.
       	    	if (_configSaved == false && !isDestroyed()) {       
       	    		AlertDialog.Builder builder = new AlertDialog.Builder(BleDeviceActivity.this);
       	    		builder.setTitle(getResources().getString(R.string.error));
       	    		builder.setMessage(getResources().getString(R.string.error_saving_config));
       	    		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {	
       	    			@Override
       	    	        public void onClick(DialogInterface dialog, int which) {
       	    				// Chiudo il progress dialog
       	    				if (_progressDialog != null) {
       	    					_progressDialog.dismiss();
       	    					_progressDialog = null;							
       	    				}
       	    			}
       	    	   });    	
       	    	   builder.show();        
       	    	}
       	    }
       	}, CHECK_CONFIG_TIMEOUT);		
        
		BleEventAdapter bleEventAdapter = BleEventAdapter.getInstance();
		// First write of the chain; the rest continues in the WhiteListEntrySettedEvent handler.
		bleEventAdapter.setWhiteListEntry1(this, _tortadorPanelKey, _whiteListEntry1);	
	}
	
	private String stringToMacAddress(String value) {
		StringBuilder stringBuilder = new StringBuilder();
		// Reads two characters per step and puts a colon before every pair after the first, so the
		// input must have an even length; a null value throws at length().
		for (int i = 0; i < value.length(); i += 2) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(':');
            }
            stringBuilder.append(value.charAt(i));
            stringBuilder.append(value.charAt(i+1));			
		}
		
		return stringBuilder.toString();
	}	
	
	private String macAddressToString(String macAddress) {
		// Removes every colon and changes nothing else, so letter case is kept.
		return macAddress.replace(":", "");
	}	
	
	private void onSave() {
		// With the whitelist on, checks whether this phone's own address is in one of the three
		// slots and asks before saving a list that leaves it out; with it off, saves directly.
		if (_whiteListEnabled) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			// With the whitelist on, a null manager or adapter means no save starts and no message
			// is shown.
			if (bluetoothManager != null) {
				final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter != null) {					
					boolean deviceInWhiteList = false;	
					
					String deviceAddress = macAddressToString(bluetoothAdapter.getAddress());
					
					// The match ignores case, so an address typed in lowercase still counts.
					if (_whiteListEntry1.equalsIgnoreCase(deviceAddress)) {
						deviceInWhiteList = true;
					}
					else if (_whiteListEntry2.equalsIgnoreCase(deviceAddress)) {
						deviceInWhiteList = true;
					}
					else if (_whiteListEntry3.equalsIgnoreCase(deviceAddress)) {
						deviceInWhiteList = true;
					}
					
					// Yes saves anyway; No returns to the list with the edits kept.
					if (deviceInWhiteList == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);    
						builder.setTitle(getResources().getString(R.string.warning));
						builder.setMessage(getResources().getString(R.string.device_not_in_whitelist));
						builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveDeviceConfig();
	    					}
	    				});    
	    				builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {	
	    					@Override
	    			        public void onClick(DialogInterface dialog, int which) {
	    						
	    					}
	    			   });    	
	    			   builder.show();						
					}
					else {
						saveDeviceConfig();
					}
				}
			}
		}
		else {
			saveDeviceConfig();
		}
	}
}
