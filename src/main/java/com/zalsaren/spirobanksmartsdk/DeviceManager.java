/*
 * Drives one spirometer over Bluetooth LE from a process-wide singleton. Discovery checks LE
 * support, adapter state and coarse location, then scans and reports each named address once.
 * connect starts a chain in which each GATT callback issues the next step: service discovery,
 * reads of the software version, Bluetooth version and volume step, then enabling DATA
 * notifications. Only when that descriptor write completes is the Device built and deviceConnected
 * reported. After that, DATA notifications go to Parser with that Device, commands are three-byte
 * writes, and a software update is written chunk by chunk. The callback must be set before
 * startDiscovery or connect, since both paths call it unchecked.
 */
package com.zalsaren.spirobanksmartsdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Speaks Bluetooth LE to a Spirobank Smart: discovery, the GATT connection, commands, the device's
 * notifications (handed to Parser), the battery level and the software update. Events go to the
 * app's DeviceManagerCallback, which must be set before discovery or connection.
 */
public class DeviceManager {

    /** Each command's byte, the first of the command frame {command, code, turbine}. */
    public enum Command {
        COD_START_PefFev1((byte) 0x01),
        COD_START_Fvc((byte) 0x02),
        cod_STOP_TEST((byte) 0x03);

        final byte value;

        Command(byte value) {
            this.value = value;
        }
    }

    static final UUID DEVICE_INFORMATION = sig(0x180A);
    static final UUID SOFTWARE_VERSION = sig(0x2A28);
    /** The Bluetooth module's firmware, served as the Firmware Revision String. */
    static final UUID BLUETOOTH_VERSION = sig(0x2A26);
    static final UUID BATTERY = sig(0x180F);
    static final UUID BATTERY_LEVEL = sig(0x2A19);
    static final UUID NOTIFICATION_CONFIG = sig(0x2902);
    static final UUID SPIROMETER = UUID.fromString("5b1e0000-7c3a-4f2d-9e61-2a8d4c0f5e17");
    /** uint8 */
    static final UUID VOLUME_STEP = UUID.fromString("5b1e0001-7c3a-4f2d-9e61-2a8d4c0f5e17");
    static final UUID COMMAND = UUID.fromString("5b1e0002-7c3a-4f2d-9e61-2a8d4c0f5e17");
    /** Notifies the 18-byte frames that Parser reads. */
    static final UUID DATA = UUID.fromString("5b1e0003-7c3a-4f2d-9e61-2a8d4c0f5e17");
    /** Takes the software image, one chunk per write. */
    static final UUID UPDATE = UUID.fromString("5b1e0004-7c3a-4f2d-9e61-2a8d4c0f5e17");

    /**
     * Bytes per update write: a 45-byte image goes as 0-20, 20-40 and 40-45, with progress 20/45,
     * 40/45, then 1.
     */
    static final int CHUNK_SIZE = 20;

    /**
     * Created lazily under the lock of getInstance; getCurrentTestType reads it statically and
     * copes with it still being null.
     */
    private static DeviceManager instance;

    private Context context;
    private DeviceManagerCallback callback;
    private BluetoothLeScanner scanner;
    /**
     * Addresses already reported in the current scan. Each startDiscovery clears it, so a device
     * is reported again in a new scan.
     */
    private final Set<String> discovered = new HashSet<>();

    /**
     * The last connect target, kept so that a connection that never completes can be named in
     * deviceConnectionFailed.
     */
    private DeviceInfo deviceInfo;
    private BluetoothGatt gatt;
    private String softwareVersion;
    private String bluetoothVersion;
    private int volumeStep;
    /**
     * Non-null only from the notification descriptor write until disconnection; whether it is set
     * is what separates a lost connection from a failed one.
     */
    private Device device;

    /**
     * Non-null while an update runs; updateSent counts the bytes acknowledged so far.
     */
    private byte[] updateData;
    private int updateSent;

    /**
     * Expands a 16-bit assigned number into the Bluetooth base UUID: 0x180F gives
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private static UUID sig(int number) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", number));
    }

    private DeviceManager() {
    }

    /** The one DeviceManager; it keeps the latest context's application context. */
    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null)
            instance = new DeviceManager();
        // Replaced on every call, so the application context of the latest caller is the one used.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The connected device's test type, null when no device is connected. */
    public static Device.TestType getCurrentTestType() {
        if (instance == null || instance.device == null)
            return null;
        return instance.device.currentTestType();
    }

    public void setDeviceManagerCallback(DeviceManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Scans for spirometers, each reported once through deviceDiscovered. Without Bluetooth LE,
     * with Bluetooth off or without the coarse location permission it reports that instead.
     */
    public void startDiscovery() {
        // Checks run in this order, and the first failure is reported and ends the call without
        // scanning.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            callback.bluetoothLowEnergieIsNotSupported();
            return;
        }
        BluetoothAdapter adapter = adapter();
        if (!adapter.isEnabled()) {
            callback.bluetoothIsPoweredOFF();
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            callback.accessCoarseLocationPermissionRequired();
            return;
        }
        discovered.clear();
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    public void stopDiscovery() {
        if (scanner != null) {
            // stopScan needs the same ScanCallback instance that started the scan; with no scan
            // running this is a no-op.
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /** Reports deviceConnected once the device's versions and volume step are read. */
    public void connect(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // autoConnect false asks for a direct connection; everything else arrives in gattCallback,
        // starting with onConnectionStateChange.
        gatt = adapter().getRemoteDevice(deviceInfo.getAddress()).connectGatt(context, false, gattCallback);
    }

    /** Ends the connection; deviceDisconnected follows. */
    public void disconnect() {
        // No-op without a connection object; the cleanup happens in onConnectionStateChange, not
        // here.
        if (gatt != null)
            gatt.disconnect();
    }

    protected void sendCommand(Command command, byte code, byte turbine) {
        BluetoothGattCharacteristic c = characteristic(SPIROMETER, COMMAND);
        // A three-byte frame: COD_START_Fvc with code c and turbine t writes {0x02, c, t}. It
        // needs a connection with discovered services, since the characteristic is taken from
        // gatt.
        c.setValue(new byte[] {command.value, code, turbine});
        gatt.writeCharacteristic(c);
    }

    /** The level arrives in device.setBatteryLevel. */
    protected void readBatteryCharacteristic() {
        read(BATTERY, BATTERY_LEVEL);
    }

    /** Sends the image in chunks of CHUNK_SIZE bytes, each written after the last is acknowledged. */
    protected void startSoftwareUpdateProcedure(byte[] data) {
        updateData = data;
        updateSent = 0;
        // Only the first chunk is sent here; each later one is sent from chunkWritten when the
        // previous write is acknowledged.
        sendNextChunk();
    }

    private void sendNextChunk() {
        BluetoothGattCharacteristic c = characteristic(SPIROMETER, UPDATE);
        // The last chunk may be shorter than CHUNK_SIZE.
        int end = Math.min(updateSent + CHUNK_SIZE, updateData.length);
        c.setValue(Arrays.copyOfRange(updateData, updateSent, end));
        // A write that cannot be started ends the update at once, with the progress acknowledged
        // so far.
        if (!gatt.writeCharacteristic(c))
            updateFailed("Write failed");
    }

    private void chunkWritten(int status) {
        // A refused chunk ends the update. updateSent is not advanced, so the reported progress
        // excludes that chunk.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            updateFailed("Chunk refused");
            return;
        }
        updateSent = Math.min(updateSent + CHUNK_SIZE, updateData.length);
        device.sofwareUpdateProgress((float) updateSent / updateData.length, Device.UpdateStatus.UpdateInProgress, "Updating");
        if (updateSent < updateData.length) {
            sendNextChunk();
        } else {
            // Cleared before the final report, so the update is already over by the time
            // UpdateComplete is seen.
            updateData = null;
            device.sofwareUpdateProgress(1, Device.UpdateStatus.UpdateComplete, "Update complete");
        }
    }

    private void updateFailed(String message) {
        // Progress is taken before updateData is cleared, since it needs the image length.
        float progress = (float) updateSent / updateData.length;
        updateData = null;
        device.sofwareUpdateProgress(progress, Device.UpdateStatus.UpdateError, message);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        return gatt.getService(service).getCharacteristic(characteristic);
    }

    private void read(UUID service, UUID characteristic) {
        gatt.readCharacteristic(characteristic(service, characteristic));
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Advertisements without a device name are skipped.
            String name = result.getScanRecord().getDeviceName();
            if (name == null)
                return;
            DeviceInfo info = new DeviceInfo(result.getDevice().getAddress(), name);
            // Set.add returns false for an address already seen, so each address is reported once
            // per scan.
            if (info.getName() != null && discovered.add(info.getAddress()))
                callback.deviceDiscovered(info);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connecting is only the first step; deviceConnected waits for service discovery
                // and the read chain.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnection closes and drops the gatt. With a Device, it was an
                // established connection; without one, the attempt never reached the descriptor
                // write and counts as failed. The status is not examined.
                g.close();
                gatt = null;
                Device lost = device;
                device = null;
                if (lost != null)
                    callback.deviceDisconnected(lost);
                else
                    callback.deviceConnectionFailed(deviceInfo);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Reads are chained one at a time, each issued from the previous read's callback,
            // because a BluetoothGatt carries out one operation at a time.
            read(DEVICE_INFORMATION, SOFTWARE_VERSION);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID id = c.getUuid();
            if (SOFTWARE_VERSION.equals(id)) {
                softwareVersion = c.getStringValue(0);
                read(DEVICE_INFORMATION, BLUETOOTH_VERSION);
            } else if (BLUETOOTH_VERSION.equals(id)) {
                bluetoothVersion = c.getStringValue(0);
                read(SPIROMETER, VOLUME_STEP);
            } else if (VOLUME_STEP.equals(id)) {
                // The volume step is one unsigned byte at offset 0, so it ranges from 0 to 255.
                volumeStep = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                BluetoothGattCharacteristic data = characteristic(SPIROMETER, DATA);
                // Notifications need both the local switch and the client configuration descriptor
                // write on the device; completion of that write continues the chain in
                // onDescriptorWrite.
                g.setCharacteristicNotification(data, true);
                BluetoothGattDescriptor config = data.getDescriptor(NOTIFICATION_CONFIG);
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            } else if (BATTERY_LEVEL.equals(id)) {
                // The battery read is started by readBatteryCharacteristic and lands only here, in
                // the current Device.
                device.setBatteryLevel(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The Device is built from the values read above only after notifications are enabled,
            // so the first DATA frame already has a Device to go to.
            device = new Device(deviceInfo, volumeStep, softwareVersion, bluetoothVersion);
            callback.deviceConnected(device);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Only update chunk acknowledgements matter here; command writes pass through
            // unhandled.
            if (UPDATE.equals(c.getUuid()))
                chunkWritten(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Each notified frame goes to Parser with the current Device.
            Parser.parseData(device, c.getValue());
        }
    };
}
