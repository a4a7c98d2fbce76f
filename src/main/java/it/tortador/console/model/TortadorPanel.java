/*
 * Finds out which scoreboard model is behind a connected Bluetooth LE GATT link, then writes score
 * messages to it. getTortadorPanel looks up one fixed service and asks it for each of ten
 * characteristic UUIDs in a fixed order. The first one present decides the model: notifications
 * are enabled for it, and it is stored with the GATT handle in a new TortadorPanel whose identity
 * is that UUID and its matching display string. sendMessage serializes a TortadorMessage into that
 * characteristic and writes it through the same GATT handle. A panel built directly with the
 * constructor stays silent until both Bluetooth setters have been called.
 */
package it.tortador.console.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class TortadorPanel
{
	//
	// UUID's dei servizi e dei characteristic dei tabelloni 
	//
    public final static UUID LED_PANEL_SERVICE_UUID        = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    /**
     * The characteristic UUID doubles as the model identifier. It is stored as _uuid and must
     * match the constant that getTortadorPanel probes for.
     */
    public final static UUID SERIE_STAR_ATENE_LED_PANEL_N_C      = UUID.fromString("0000ABA1-0000-1000-8000-00805f9b34fb");
    /**
     * getTortadorPanel probes the model constants in the order they are declared here, so if a
     * service exposes more than one of them, the earlier constant decides the model.
     */
    public final static UUID SERIE_STAR_SIDNEY_LED_PANEL_N_C     = UUID.fromString("0000ABA2-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIE_STAR_MONTREAL_LED_PANEL_N_C   = UUID.fromString("0000ABA3-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIE_ECONOMY_MONACO_LED_PANEL_N_C  = UUID.fromString("0000ABA4-0000-1000-8000-00805f9b34fb");
    
    public final static UUID SERIE_STAR_24_S_LED_PANEL_N_C       = UUID.fromString("0000ABA5-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIE_ECONOMY_24_S_LED_PANEL_N_C    = UUID.fromString("0000ABA6-0000-1000-8000-00805f9b34fb");
    
    public final static UUID SERIE_STAR_BASEBALL_N_Y_LED_PANEL_N_C      = UUID.fromString("0000ABA7-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIE_STAR_BASEBALL_S_LED_PANEL_N_C       	= UUID.fromString("0000ABA8-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIE_ECONOMY_CALCETTO_LED_PANEL_N_C       = UUID.fromString("0000ABA9-0000-1000-8000-00805f9b34fb");
    /**
     * UUID.fromString reads hex digits without regard to case, so the lowercase letter here gives
     * the same value as an all-uppercase spelling.
     */
    public final static UUID SERIE_STAR_TENNIS_LED_PANEL_N_C       		= UUID.fromString("0000ABAa-0000-1000-8000-00805f9b34fb");
    

    /**
     * Display strings, one for each characteristic constant; getTortadorPanel pairs each with its
     * UUID, and getDescription and toString return it.
     */
    public final static String SERIE_STAR_ATENE_LED_PANEL_D      = "Atene Serie Star";
    public final static String SERIE_STAR_SIDNEY_LED_PANEL_D     = "Sidney Serie Star";
    public final static String SERIE_STAR_MONTREAL_LED_PANEL_D   = "Montreal Serie Star";
    public final static String SERIE_ECONOMY_MONACO_LED_PANEL_D  = "Monaco Serie Star";
    
    public final static String SERIE_STAR_24_S_LED_PANEL_D       = "24s Serie Star";
    public final static String SERIE_ECONOMY_24_S_LED_PANEL_D    = "24s Serie Economy";
    
    public final static String SERIE_STAR_BASEBALL_N_Y_LED_PANEL_D  = "Baseball NY Serie Star";
    public final static String SERIE_STAR_BASEBALL_S_LED_PANEL_D    = "Baseball Serie Star";
    public final static String SERIE_ECONOMY_CALCETTO_LED_PANEL_D   = "Calcetto Serie Economy";
    public final static String SERIE_STAR_TENNIS_LED_PANEL_D    = "Tennis Serie Star";

    /**
     * Returns null when the GATT handle is null, when it does not expose the panel service, or
     * when none of the ten characteristics is present. getService only sees services found by a
     * completed service discovery, so discovery must be finished on this handle first.
     */
    public static TortadorPanel getTortadorPanel(BluetoothGatt bluetoothGatt)
    {
    	if (bluetoothGatt == null) return null;
    	
    	BluetoothGattService bluetoothGattService = bluetoothGatt.getService(TortadorPanel.LED_PANEL_SERVICE_UUID);
    	if (bluetoothGattService == null) return null;
    	
    	// Both locals start as null; each match below returns at once, so they hold a value only
    	// inside the branch that filled them.
    	BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
    	TortadorPanel tortadorPanel = null;
    	
    	//
    	// SERIE STAR
    	//
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_ATENE_LED_PANEL_N_C);
		// This pattern repeats for every model. On a hit it builds the panel with this UUID and
		// description and turns on local notification delivery for the characteristic. It stores
		// the GATT handle and the characteristic so that sendMessage can write, then returns at
		// once so that later models are not probed.
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_ATENE_LED_PANEL_N_C, SERIE_STAR_ATENE_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		// Reached only when the previous characteristic was absent; the same variable is reused
		// for each lookup.
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_SIDNEY_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_SIDNEY_LED_PANEL_N_C, SERIE_STAR_SIDNEY_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_MONTREAL_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_MONTREAL_LED_PANEL_N_C, SERIE_STAR_MONTREAL_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_ECONOMY_MONACO_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_ECONOMY_MONACO_LED_PANEL_N_C, SERIE_ECONOMY_MONACO_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		//
		// SERIE 24SECONDI
		//
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_24_S_LED_PANEL_N_C);
		// The probes continue with the two 24-second models, then four more, ten in all.
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_24_S_LED_PANEL_N_C, SERIE_STAR_24_S_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_ECONOMY_24_S_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_ECONOMY_24_S_LED_PANEL_N_C, SERIE_ECONOMY_24_S_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		//
		// SERIE ALTRO
		//
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_BASEBALL_N_Y_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_BASEBALL_N_Y_LED_PANEL_N_C, SERIE_STAR_BASEBALL_N_Y_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_BASEBALL_S_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_BASEBALL_S_LED_PANEL_N_C, SERIE_STAR_BASEBALL_S_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_ECONOMY_CALCETTO_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_ECONOMY_CALCETTO_LED_PANEL_N_C, SERIE_ECONOMY_CALCETTO_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
		// Last probe; if this characteristic is also missing, control falls through to the final
		// return.
		bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(TortadorPanel.SERIE_STAR_TENNIS_LED_PANEL_N_C);
		if (bluetoothGattCharacteristic != null)
		{
			tortadorPanel = new TortadorPanel(SERIE_STAR_TENNIS_LED_PANEL_N_C, SERIE_STAR_TENNIS_LED_PANEL_D);
			bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
			tortadorPanel.setBluetoothGatt(bluetoothGatt);
			tortadorPanel.setBluetoothGattCharacteristic(bluetoothGattCharacteristic);
			return tortadorPanel;
		}
		
    	
    	// Every match returns earlier, so the value here is always null.
    	return tortadorPanel;
    }
    
    /**
     * Set by the constructor; no method in this class changes them afterwards.
     */
    protected UUID _uuid = null;
    protected String _description = null;
    
    /**
     * Builds a panel with no Bluetooth link; sendMessage does nothing until setBluetoothGatt and
     * setBluetoothGattCharacteristic have both been given non-null values.
     */
    public TortadorPanel (UUID uuid, String description)
    {
    	_uuid = uuid;
    	_description = description;
    }
    
    /**
     * Both of these must be set before sendMessage does anything. getTortadorPanel sets them
     * together.
     */
    protected BluetoothGatt _bluetoothGatt = null;
    protected BluetoothGattCharacteristic _bluetoothGattCharacteristic = null;   
    
    public UUID getUUID ()
    {
    	return _uuid;
    }
    
    public String getDescription()
    {
    	return _description;
    }
    
    public void setBluetoothGatt (BluetoothGatt bluetoothGatt)
    {
    	_bluetoothGatt = bluetoothGatt;
    }
    
    public BluetoothGatt getBluetoothGatt ()
    {
    	return _bluetoothGatt;
    }
    
    /**
     * Returns the address of the remote device behind the stored GATT handle, or null when no
     * handle is set or the handle reports no device.
     */
    public String getBluetoothDeviceAddress()
    {
    	if (_bluetoothGatt == null) return null;
    	
    	BluetoothDevice bluetoothDevice = _bluetoothGatt.getDevice();
    	if (bluetoothDevice == null) return null;
    	
    	return bluetoothDevice.getAddress();
    }
    
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic ()
    {
    	return _bluetoothGattCharacteristic;
    }
    
    public void setBluetoothGattCharacteristic (BluetoothGattCharacteristic bluetoothGattCharacteristic)
    {
    	_bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }
    
    /**
     * Writes the message's serialized bytes to the stored characteristic. It returns without
     * effect when the characteristic or the GATT handle is missing, checking the characteristic
     * first.
     */
    public void sendMessage(TortadorMessage message)
    {
    	if (_bluetoothGattCharacteristic == null)
    	{
    		 return;
    	}
    	if (_bluetoothGatt == null)
    	{
   		 return;
    	}
    	
    	// Any exception from serializing or writing is caught and dropped, and the boolean from
    	// writeCharacteristic is not kept, so the caller gets no sign of whether the bytes were
    	// sent.
    	try
    	{
    		 // The value must be set on the characteristic first, because writeCharacteristic
    		 // sends the value the characteristic holds at that moment.
    		 _bluetoothGattCharacteristic.setValue(message.toByteArray());
    		 _bluetoothGatt.writeCharacteristic(_bluetoothGattCharacteristic);
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    /**
     * Returns the description, so lists or adapters that call toString show the model name; it is
     * null if the panel was built with a null description.
     */
    @Override
    public String toString()
    {
    	return _description;
    }
}
