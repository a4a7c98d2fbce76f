package it.tortador.console.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import it.tortador.console.Globals;
import it.tortador.console.ble.events.TortadorPanelDiscoveredEvent;
import it.tortador.console.ble.events.QueryWhiteListEntryErrorEvent;
import it.tortador.console.ble.events.QueryWhiteListStateErrorEvent;
import it.tortador.console.ble.events.ScanningEvent;
import it.tortador.console.ble.events.SetWhiteListEntryErrorEvent;
import it.tortador.console.ble.events.SetWhiteListStateErrorEvent;
import it.tortador.console.ble.events.WhiteListEntryQueriedEvent;
import it.tortador.console.ble.events.WhiteListEntrySettedEvent;
import it.tortador.console.ble.events.WhiteListStateQueriedEvent;
import it.tortador.console.ble.events.WhiteListStateSettedEvent;
import it.tortador.console.model.TortadorPanel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Started service that scans for BLE panels, keeps the recognised ones in Globals.TortadorPanels
 * keyed by device address, and sends whitelist AT commands through each panel's characteristic.
 * Results reach the app only as EventBus events, never as return values.
 */
public class DeviceDiscoveryService extends Service {
    // Action, permettono di capire quali comandi arrivano tramite intent
    public static final String START_ACTION = "SART_ACTION";
    public static final String START_SCANNING = "START_SCANNING";
    public static final String STOP_SCANNING = "STOP_SCANNING";
    public static final String QUERY_WHITE_LIST_STATE = "QUERY_WHITE_LIST_STATE";
    public static final String QUERY_WHITE_LIST_ENTRY_1 = "QUERY_WHITE_LIST_ENTRY_1";
    public static final String QUERY_WHITE_LIST_ENTRY_2 = "QUERY_WHITE_LIST_ENTRY_2";
    public static final String QUERY_WHITE_LIST_ENTRY_3 = "QUERY_WHITE_LIST_ENTRY_3";
    public static final String SET_WHITE_LIST_STATE = "SET_WHITE_LIST_STATE";
    public static final String SET_WHITE_LIST_ENTRY_1 = "SET_WHITE_LIST_ENTRY_1";
    public static final String SET_WHITE_LIST_ENTRY_2 = "SET_WHITE_LIST_ENTRY_2";
    public static final String SET_WHITE_LIST_ENTRY_3 = "SET_WHITE_LIST_ENTRY_3";

    // Comandi AT e relative risposte per la gestione della white list
    private static final String AT_QUERY_WHITELIST = "AT+ALLO?";
    /**
     * State replies are compared with equals, so the notified bytes must be exactly this text.
     * "OK+Get:0" maps to false and "OK+Get:1" maps to true.
     */
    private static final String AT_QUERY_WHITELIST_RESPONSE_0 = "OK+Get:0";
    private static final String AT_QUERY_WHITELIST_RESPONSE_1 = "OK+Get:1";

    private static final String AT_SET_WHITELIST_DISABLED = "AT+ALLO0";
    private static final String AT_SET_WHITELIST_ENABLED = "AT+ALLO1";
    private static final String AT_SET_WHITELIST_DISABLED_RESPONSE = "OK+Set:0";
    private static final String AT_SET_WHITELIST_ENABLED_RESPONSE = "OK+Set:1";

    /**
     * Query commands end in "??". Their replies start with the matching "OK+ADn?:" prefix, and the
     * stored address follows it.
     */
    private static final String AT_QUERY_WHITELIST_ENTRY_1 = "AT+AD1??";
    private static final String AT_QUERY_WHITELIST_ENTRY_1_RESPONSE = "OK+AD1?:";
    private static final String AT_QUERY_WHITELIST_ENTRY_2 = "AT+AD2??";
    private static final String AT_QUERY_WHITELIST_ENTRY_2_RESPONSE = "OK+AD2?:";
    private static final String AT_QUERY_WHITELIST_ENTRY_3 = "AT+AD3??";
    private static final String AT_QUERY_WHITELIST_ENTRY_3_RESPONSE = "OK+AD3?:";

    /**
     * Set commands are this prefix with the address appended directly, so "AT+AD1" plus an address
     * is sent as one string.
     */
    private static final String AT_SET_WHITELIST_ENTRY_1 = "AT+AD1";
    private static final String AT_SET_WHITELIST_ENTRY_1_RESPONSE = "OK+AD1";
    private static final String AT_SET_WHITELIST_ENTRY_2 = "AT+AD2";
    private static final String AT_SET_WHITELIST_ENTRY_2_RESPONSE = "OK+AD2";
    private static final String AT_SET_WHITELIST_ENTRY_3 = "AT+AD3";
    private static final String AT_SET_WHITELIST_ENTRY_3_RESPONSE = "OK+AD3";

    // BluetoothAdapter, lo utilizziamo per la scansione, quindi lo teniamo
    // persistente nel service
    private BluetoothAdapter _bluetoothAdapter;
    // Boolean di scansione, la settiamo sia a true che a false quando si arrivano i relativi intent
    private boolean _scanning = false;
    // Handler usato per fermare la scansione dopo SCAN_PERIOD
    private Handler _handler;
    // LeScanCallback, viene chiamata quando un dispositivo BLE viene trovato
    private BluetoothAdapter.LeScanCallback _leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Effettuiamo la connectGatt tramite l'handler delle connessioni
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first advertisement of a device in this scan opens its GATT
                            // connection, with autoConnect set to false; its later ones open none.
                            // Filtering for panels happens only after service discovery.
                            if (_connecting.add(device.getAddress())) {
                                device.connectGatt(DeviceDiscoveryService.this, false, _gattCallBack);
                            }
                        }
                    });
                }
            };
    // Indirizzi dei dispositivi gia' connessi durante la scansione in corso
    private final Set<String> _connecting = new HashSet<String>();
    // Handler delle connessioni, effettua dei post sull'ui thread dell'applicazione
    private Handler _connectHandler = new Handler();
    // BluetoothGatt callback, qui Android ci inoltra le chiamate del GATT, tutte le chiamate sono su
    // di un thread specifico, in genere non sull'UI!!!
    private BluetoothGattCallback _gattCallBack = new BluetoothGattCallback() {
        @Override
        // Chiamato durante il cambio di stato del dispositivo, può essere usato durante il cambio di stato di una connessione
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Si controlla che non esistano errori
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Un nuovo stato di connessione è arrivato
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Se lo stato di connessione è connesso effettuiamo una discovery dei servizi esposti dal GATT server
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Se lo stato di connessione è disconnesso dobbiamo chiudere il gatt
                    closePanel(gatt);
                }
            } else {
                // A failed attempt, or a link lost with an error status, ends the client as well
                closePanel(gatt);
            }
        }

        @Override
        // Chiamato a seguito di una onConnectionStateChange di tipo CONNECTED che a sua volta è a seguito di una
        // gatt.discoverServices() funzione che quando ritorna un risultato chiama la onServicesDiscovered telegrafando
        // quello che è stato trovato
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Controllo se ci sono errori o no
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Se non sto scansionando e arriva la connessione è meglio staccare
                if (!_scanning) {
                    gatt.close();
                } else {
                    // La scansione è in corso, proviamo a creare il pannello dal gatt
                    TortadorPanel tortadorPanel = TortadorPanel.getTortadorPanel(gatt);
                    // Se non riusciamo a creare il pannello vuol dire che non è quello che cercavamo
                    if (tortadorPanel == null) {
                        gatt.close();
                    } else {
                        // Abbiamo creato un pannello basato sulle sue caratteristiche quindi ora possiamo metterlo
                        // nella hashmap ed inviare l'evento sull'app
                        TortadorPanel previous = Globals.TortadorPanels.put(gatt.getDevice().getAddress(), tortadorPanel);
                        // A panel found again replaces the earlier client, which is closed
                        if (previous != null) {
                            previous.getBluetoothGatt().close();
                        }
                        // Inviamo all'app tramite l'event bus che abbiamo trovato un device
                        EventBus.getDefault().post(new TortadorPanelDiscoveredEvent(tortadorPanel));
                    }
                }
            } else {
                gatt.close();
            }
        }

        @Override
        // Chiamato in seguito ad una lettura di caratteristica effettuata tramite gatt.readCharacteristic(),
        // lo status della READ viene passato ed un handle della caratterisica è messo a disposizione
        // per essere recuperato attraverso characteristic.getValue()
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        // Chiamato in seguito ad una scrittura di caratteristica effettuata tramite gatt.writeCharacteristic(),
        // stato della WRITE
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        // Chiamato quando il valore della caratteristica notificata cambia. Anche in questo caso la
        // caratteristica è messa a disposizione per recuperare il valore
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();
            // The reply text is built from the raw notified bytes. Whitelist-state replies must
            // match exactly, while entry replies are matched with contains and tolerate extra text
            // around the prefix.
            String response = new String(value);
            // Handlare la response a seconda di quello che si era scritto.
            handleAtResponse(gatt, response);
        }

        @Override
        // Ha la stessa funzione di onCharacteristicRead ma funziona per i descrittori attaccati ad una caratteristica
        // quindi viene usata qualora si abbiano delle caratteristiche con dei descrittori
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        // Ha la stessa funzione di onCharacteristicWrite ma funziona per i descrittori attaccati ad una caratteristica
        // quindi viene usata qualora si abbiano delle caratteristiche con dei descrittori
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        // Chiamato al termine di una reliable write, lo status
        // della RELIABLE WRITE viene passato
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        // Chiamato in seguito ad un readRemoteRssi effettuata tramite gatt.readRemoteRssi(), lo status
        // della RSSI READ e l'rssi misurato tra me ed il device vengono passati
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    public DeviceDiscoveryService() {
    }

    @Override
    // Ogni volta che arriva un messaggio da un client
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Richiediamo il manager bluetooth
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Richiediamo al manager bluetooth l'adattatore e lo teniamo persistente sull'oggetto
        _bluetoothAdapter = bluetoothManager.getAdapter();

        // Controllarasi se è abilitato e non nullo
        if (_bluetoothAdapter != null && _bluetoothAdapter.isEnabled()) {
            // Leggiamo l'extra con la chiave che identifica la tipologia del comando
            String action = intent.getStringExtra(START_ACTION);
            // Se non è stato pasato nulla chiudiamo il servizio
            if (action == null) {
                // stopSelf on a service with no binders leads to onDestroy. That closes every
                // panel connection and empties the map, so a missing action drops all panels.
                stopSelf();
            } else {
                // Se l'azione è di scansione allora iniziamo la scansione
                if (START_SCANNING.equals(action)) {
                    scanLeDevice(true);
                } else if (STOP_SCANNING.equals(action)) {
                    scanLeDevice(false);
                } else if (QUERY_WHITE_LIST_STATE.equals(action)) {
                    // The key must be the device address under which onServicesDiscovered stored
                    // the panel. An unknown key produces an error event instead of a write.
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    queryWhiteListState(key);
                } else if (QUERY_WHITE_LIST_ENTRY_1.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    queryWhiteListEntry1(key);
                } else if (QUERY_WHITE_LIST_ENTRY_2.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    queryWhiteListEntry2(key);
                } else if (QUERY_WHITE_LIST_ENTRY_3.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    queryWhiteListEntry3(key);
                } else if (SET_WHITE_LIST_STATE.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    // The boolean extra uses the action name as its key. If it is missing, the
                    // default is false, which sends the disable command.
                    boolean whiteListState = intent.getBooleanExtra(SET_WHITE_LIST_STATE, false);
                    setWhiteListState(key, whiteListState);
                } else if (SET_WHITE_LIST_ENTRY_1.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    // The address extra uses the action name as its key. It is appended verbatim
                    // after "AT+AD1".
                    String entry1Address = intent.getStringExtra(SET_WHITE_LIST_ENTRY_1);
                    setWhiteListEntry1(key, entry1Address);
                } else if (SET_WHITE_LIST_ENTRY_2.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    String entry2Address = intent.getStringExtra(SET_WHITE_LIST_ENTRY_2);
                    setWhiteListEntry2(key, entry2Address);
                } else if (SET_WHITE_LIST_ENTRY_3.equals(action)) {
                    String key = intent.getStringExtra("TORTADOR_PANEL_KEY");
                    String entry3Address = intent.getStringExtra(SET_WHITE_LIST_ENTRY_3);
                    setWhiteListEntry3(key, entry3Address);
                } else {
                    // Qualunque altra azione non trattata
                    stopSelf();
                }
            }
        } else {
            // When Bluetooth is off or absent, the service stops. This also tears down every
            // stored panel connection through onDestroy.
            stopSelf();
        }

        // If the process is killed, the service is not restarted and pending commands are not
        // redelivered. Clients must send a new intent.
        return START_NOT_STICKY;
    }

    @Override
    // Ritornare null in quanto il servizio è di tipo STARTED
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound. That is why stopSelf always ends it.
        return null;
    }

    // Scansione, prendiamo un boolean come parametro il quale se true avvia una scansione per un
    // lasso di tempo predeterminato, oppure se falso permette di fermare la scansione
    private static final long SCAN_PERIOD = 15000;

    /**
     * true starts a scan that stops by itself after SCAN_PERIOD, which is 15000 ms or 15 s. false
     * stops the scan at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Start scanning
            startScanning();
        } else {
            stopScanning();
        }
    }

    private void startScanning() {
        // Ogni scansione riconnette i dispositivi che trova
        _connecting.clear();
        // Instanziamo un handler
        _handler = new Handler();
        // The automatic stop runs 15000 ms after this call, on the handler created just above.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
            }
        }, SCAN_PERIOD);

        // Aggiorniamo l'attributo di scansione
        _scanning = true;
        // Inizio della scansione
        _bluetoothAdapter.startLeScan(_leScanCallback);

        // The scanning flag is set before the scan starts, so a discovery completing immediately
        // is already accepted in onServicesDiscovered.
        EventBus.getDefault().post(new ScanningEvent(_scanning));
    }

    /**
     * This can be called when no scan is running. It still clears the flag and posts
     * ScanningEvent(false).
     */
    private void stopScanning() {
        // Settiamo a falso il flag che indica che stiamo scansionando
        _scanning = false;
        // The automatic stop of this scan is dropped, so it cannot end a later scan early
        if (_handler != null) {
            _handler.removeCallbacksAndMessages(null);
        }
        // Se l'adattatore non è nullo fermiamo la scansione
        if (_bluetoothAdapter != null) {
            _bluetoothAdapter.stopLeScan(_leScanCallback);
        }
        // Chiamiamo il metodo per inviare l'evento
        EventBus.getDefault().post(new ScanningEvent(false));
    }

    // Posta il runnable sull'handler delle connessioni
    private void runOnUiThread(Runnable runnable) {
        // _connectHandler is built when the service object is constructed, so runnables go to that
        // thread's looper and not the GATT callback thread.
        _connectHandler.post(runnable);
    }

    // Chiude il gatt; il pannello esce dalla hashmap finché una scansione non lo ritrova. La
    // rimozione passa dall'ui thread, dove le console scorrono la hashmap.
    private void closePanel(final BluetoothGatt gatt) {
        gatt.close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Globals.TortadorPanels.remove(gatt.getDevice().getAddress());
            }
        });
    }

    private String _lastAtCommand = null;

    private void handleAtResponse(BluetoothGatt gatt, String response) {
        // Check preliminare
        if (response == null || _lastAtCommand == null) {
            return;
        }

        // In base al comando AT c'è una risposta differente quindi in base all'ultimo comando
        // si gestisce la risposta (si posta sull'eventbus un evento specifico per il comando)
        // Whitelist status
        if (AT_QUERY_WHITELIST.equals(_lastAtCommand)) {
            if (AT_QUERY_WHITELIST_RESPONSE_0.equals(response)) {
                EventBus.getDefault().post(new WhiteListStateQueriedEvent(gatt.getDevice().getAddress(), false));
            } else if (AT_QUERY_WHITELIST_RESPONSE_1.equals(response)) {
                EventBus.getDefault().post(new WhiteListStateQueriedEvent(gatt.getDevice().getAddress(), true));
            } else {
                EventBus.getDefault().post(new QueryWhiteListStateErrorEvent(gatt.getDevice().getAddress()));
            }
        }
        // Entry 1 read
        else if (AT_QUERY_WHITELIST_ENTRY_1.equals(_lastAtCommand)) {
            // The prefix may appear anywhere in the reply, and replace removes every occurrence of
            // it. For example, "OK+AD1?:" followed by X yields X as the address.
            if (response.contains(AT_QUERY_WHITELIST_ENTRY_1_RESPONSE)) {
                String mac = response.replace(AT_QUERY_WHITELIST_ENTRY_1_RESPONSE, "");
                EventBus.getDefault().post(new WhiteListEntryQueriedEvent(gatt.getDevice().getAddress(), 1, mac));
            } else {
                EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 1));
            }
        }
        // Entry 2 read
        else if (AT_QUERY_WHITELIST_ENTRY_2.equals(_lastAtCommand)) {
            if (response.contains(AT_QUERY_WHITELIST_ENTRY_2_RESPONSE)) {
                String mac = response.replace(AT_QUERY_WHITELIST_ENTRY_2_RESPONSE, "");
                EventBus.getDefault().post(new WhiteListEntryQueriedEvent(gatt.getDevice().getAddress(), 2, mac));
            } else {
                EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 2));
            }
        }
        // Entry 3 read
        else if (AT_QUERY_WHITELIST_ENTRY_3.equals(_lastAtCommand)) {
            if (response.contains(AT_QUERY_WHITELIST_ENTRY_3_RESPONSE)) {
                String mac = response.replace(AT_QUERY_WHITELIST_ENTRY_3_RESPONSE, "");
                EventBus.getDefault().post(new WhiteListEntryQueriedEvent(gatt.getDevice().getAddress(), 3, mac));
            } else {
                EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 3));
            }
        }
        // WHITE LIST STATE VALUE SETTED TO TRUE
        else if (AT_SET_WHITELIST_ENABLED.equals(_lastAtCommand)) {
            if (AT_SET_WHITELIST_ENABLED_RESPONSE.equals(response)) {
                EventBus.getDefault().post(new WhiteListStateSettedEvent((gatt.getDevice().getAddress())));
            } else {
                EventBus.getDefault().post(new SetWhiteListStateErrorEvent(gatt.getDevice().getAddress()));
            }
        }
        // WHITE LIST STATE VALUE SETTED TO FALSE
        else if (AT_SET_WHITELIST_DISABLED.equals(_lastAtCommand)) {
            if (AT_SET_WHITELIST_DISABLED_RESPONSE.equals(response)) {
                EventBus.getDefault().post(new WhiteListStateSettedEvent(gatt.getDevice().getAddress()));
            } else {
                EventBus.getDefault().post(new SetWhiteListStateErrorEvent(gatt.getDevice().getAddress()));
            }
        }
        // WHITE LIST ENTRY 1 SETTED TO XXXX
        else if (_lastAtCommand.contains(AT_SET_WHITELIST_ENTRY_1)) {
            // contains() also accepts a query-style reply "OK+AD1?:...", because it starts with
            // "OK+AD1".
            if (response.contains(AT_SET_WHITELIST_ENTRY_1_RESPONSE)) {
                EventBus.getDefault().post(new WhiteListEntrySettedEvent(gatt.getDevice().getAddress(), 1));
            } else {
                EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 1));
            }
        }
        // WHITE LIST ENTRY 2 SETTED TO XXXX
        else if (_lastAtCommand.contains(AT_SET_WHITELIST_ENTRY_2)) {
            if (response.contains(AT_SET_WHITELIST_ENTRY_2_RESPONSE)) {
                EventBus.getDefault().post(new WhiteListEntrySettedEvent(gatt.getDevice().getAddress(), 2));
            } else {
                EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 2));
            }
        }
        // WHITE LIST ENTRY 3 SETTED TO XXXX
        else if (_lastAtCommand.contains(AT_SET_WHITELIST_ENTRY_3)) {
            if (response.contains(AT_SET_WHITELIST_ENTRY_3_RESPONSE)) {
                EventBus.getDefault().post(new WhiteListEntrySettedEvent(gatt.getDevice().getAddress(), 3));
            } else {
                EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(gatt.getDevice().getAddress(), 3));
            }
        }
    }

    /**
     * This sends "AT+ALLO?" to the panel stored under the key, and the answer arrives later
     * through onCharacteristicChanged. For an unknown key, the error event carries the key itself
     * rather than a device address.
     */
    private void queryWhiteListState(String tortadorPanelKey) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new QueryWhiteListStateErrorEvent(tortadorPanelKey));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = AT_QUERY_WHITELIST;
            // Settiamo al valore alla caratteristica
            characteristic.setValue(AT_QUERY_WHITELIST);
            // Scriviamo la caratteristica in modo da avere una query
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Enabling sends "AT+ALLO1" and expects "OK+Set:1"; disabling sends "AT+ALLO0" and expects
     * "OK+Set:0". Both successes post the same WhiteListStateSettedEvent, which does not include
     * the new value.
     */
    public void setWhiteListState(String tortadorPanelKey, boolean enable) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new SetWhiteListStateErrorEvent(tortadorPanelKey));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            if (enable)
                _lastAtCommand = AT_SET_WHITELIST_ENABLED;
            else
                _lastAtCommand = AT_SET_WHITELIST_DISABLED;
            // Settiamo al valore alla caratteristica
            characteristic.setValue(_lastAtCommand);
            // Scriviamo la caratteristica per inviare il comando
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * This reads whitelist slot 1 and reports it as entry 1. Slots 2 and 3 follow the same pattern
     * with their own command and reply prefix.
     */
    public void queryWhiteListEntry1(String tortadorPanelKey) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(tortadorPanelKey, 1));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = AT_QUERY_WHITELIST_ENTRY_1;
            // Settiamo al valore alla caratteristica
            characteristic.setValue(AT_QUERY_WHITELIST_ENTRY_1);
            // Scriviamo la caratteristica in modo da avere una query
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * The whole "AT+AD1"+address string is stored as _lastAtCommand, so handleAtResponse
     * recognises it by prefix with contains. It is written only after being recorded, as in the
     * query methods.
     */
    public void setWhiteListEntry1(String tortadorPanelKey, String entry1MacAddress) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(tortadorPanelKey, 1));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = String.format("%s%s", AT_SET_WHITELIST_ENTRY_1, entry1MacAddress);
            // Settiamo al valore alla caratteristica
            characteristic.setValue(_lastAtCommand);
            // Scriviamo la caratteristica per inviare il comando
            gatt.writeCharacteristic(characteristic);
        }
    }

    public void queryWhiteListEntry2(String tortadorPanelKey) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(tortadorPanelKey, 2));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = AT_QUERY_WHITELIST_ENTRY_2;
            // Settiamo al valore alla caratteristica
            characteristic.setValue(AT_QUERY_WHITELIST_ENTRY_2);
            // Scriviamo la caratteristica in modo da avere una query
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * This is the same as setWhiteListEntry1 but for slot 2, with the prefix "AT+AD2" and the
     * reply "OK+AD2".
     */
    public void setWhiteListEntry2(String tortadorPanelKey, String entry2MacAddress) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(tortadorPanelKey, 2));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = String.format("%s%s", AT_SET_WHITELIST_ENTRY_2, entry2MacAddress);
            // Settiamo al valore alla caratteristica
            characteristic.setValue(_lastAtCommand);
            // Scriviamo la caratteristica per inviare il comando
            gatt.writeCharacteristic(characteristic);
        }
    }

    public void queryWhiteListEntry3(String tortadorPanelKey) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new QueryWhiteListEntryErrorEvent(tortadorPanelKey, 3));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = AT_QUERY_WHITELIST_ENTRY_3;
            // Settiamo al valore alla caratteristica
            characteristic.setValue(AT_QUERY_WHITELIST_ENTRY_3);
            // Scriviamo la caratteristica in modo da avere una query
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * This is the same as setWhiteListEntry1 but for slot 3, with the prefix "AT+AD3" and the
     * reply "OK+AD3".
     */
    public void setWhiteListEntry3(String tortadorPanelKey, String entry3MacAddress) {
        // Recuperiamo l'oggetto dall'hashmap
        TortadorPanel device = Globals.TortadorPanels.get(tortadorPanelKey);
        if (device == null) {
            EventBus.getDefault().post(new SetWhiteListEntryErrorEvent(tortadorPanelKey, 3));
        } else {
            // Recuperiamo il gatt server
            BluetoothGatt gatt = device.getBluetoothGatt();
            // Recuperiamo la caratteristica alla quale scrivere
            BluetoothGattCharacteristic characteristic = device.getBluetoothGattCharacteristic();
            // Settiamo l'ultimo comando AT
            _lastAtCommand = String.format("%s%s", AT_SET_WHITELIST_ENTRY_3, entry3MacAddress);
            // Settiamo al valore alla caratteristica
            characteristic.setValue(_lastAtCommand);
            // Scriviamo la caratteristica per inviare il comando
            gatt.writeCharacteristic(characteristic);
        }
    }

    @Override
    public void onDestroy() {
        // Scanning stops first, so _scanning is false while the map is emptied. Discoveries still
        // finishing then close their own connection instead of adding panels here.
        super.onDestroy();

        // Quando il servizio viene stoppato fermiamo la scansione
        stopScanning();

        // Ruotiamo sull'hashmap per chiudere le connessioni
        for (Map.Entry<String, TortadorPanel> kv : Globals.TortadorPanels.entrySet()) {
            // Every stored panel's GATT client is closed. Panels cannot be used again after this,
            // and they must be rediscovered by a new scan.
            TortadorPanel tortadorPanel = kv.getValue();
            // Recuperiamo il gatt
            BluetoothGatt gatt = tortadorPanel.getBluetoothGatt();
            // Chiudiamo la connessione e rilasciamo le risorse BLE
            gatt.close();
        }

        // Dopo il forEach si può clearare l'hashmap
        Globals.TortadorPanels.clear();

        // Fermiamo il servizio
        stopSelf();
    }
}
