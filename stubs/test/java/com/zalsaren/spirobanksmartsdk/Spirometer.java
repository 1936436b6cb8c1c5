package com.zalsaren.spirobanksmartsdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for a Spirobank Smart spirometer (the device at the other end of Bluetooth LE), not a
 * rebuild of it: it plays one through Robolectric's Bluetooth shadows. It advertises its name to
 * running scans, accepts GATT connections (unless out of range), serves its software version,
 * Bluetooth version, volume step and battery level, answers start commands with the start event
 * (firmware 2.8 and up), streams the flow samples and results a run gives it in the 18-byte frames
 * Parser reads, and acknowledges software update chunks, refusing one if told to.
 */
public class Spirometer {

    /** False: connection attempts fail. */
    public boolean inRange = true;
    /** Index of the update chunk to refuse (counted from this stand-in's first), -1 for none. */
    public int refuseChunk = -1;
    /** The start command byte of the running test, 0 when none runs. */
    public byte mode;
    /** The update chunks accepted, joined. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final String address;
    private final float firmware;
    private final ScanResult advertisement;
    private final BluetoothGattService[] services;
    private final BluetoothGattCharacteristic data;
    private final BluetoothGattCharacteristic update;
    private final BluetoothGattDescriptor notificationConfig;
    private int chunks;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public Spirometer(String name, String address, String softwareVersion, String bluetoothVersion,
                      int volumeStep, int batteryLevel) {
        this.address = address;
        firmware = Float.parseFloat(softwareVersion);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);

        BluetoothGattService info = service(DeviceManager.DEVICE_INFORMATION,
                readable(DeviceManager.SOFTWARE_VERSION, softwareVersion.getBytes(StandardCharsets.UTF_8)),
                readable(DeviceManager.BLUETOOTH_VERSION, bluetoothVersion.getBytes(StandardCharsets.UTF_8)));
        BluetoothGattService battery = service(DeviceManager.BATTERY,
                readable(DeviceManager.BATTERY_LEVEL, new byte[] {(byte) batteryLevel}));
        data = new BluetoothGattCharacteristic(DeviceManager.DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notificationConfig = new BluetoothGattDescriptor(DeviceManager.NOTIFICATION_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(notificationConfig);
        update = writable(DeviceManager.UPDATE);
        BluetoothGattService spirometer = service(DeviceManager.SPIROMETER,
                readable(DeviceManager.VOLUME_STEP, new byte[] {(byte) volumeStep}),
                writable(DeviceManager.COMMAND), data, update);
        services = new BluetoothGattService[] {info, battery, spirometer};

        shadowOf(device).setGattConnectionInterceptor(this::connecting);
    }

    /** Sends its advertisement to every running scan. */
    public void advertise() {
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
    }

    /** The link drops (e.g. out of range). */
    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** A new blow in the same test: the start event, or below firmware 2.8 the restart event. */
    public void restart() {
        send(frame(firmware < 2.8f ? 28 : 5, 0));
    }

    /**
     * Streams the flow samples, six to a frame (the last padded with 0), then the stop marker
     * and the results frame: for PEF/FEV1 pef_cLs, eVol_mL, fev1_cL, qualityCode, pefTime_msec;
     * for FVC pif_cLs, fvc_cL, fet_msec, qualityCode, fev1_cL, eVol_mL.
     */
    public void blow(int[] flows, int... results) {
        boolean fvc = mode == DeviceManager.Command.COD_START_Fvc.value;
        for (int i = 0; i < flows.length; i += 6)
            send(frame(fvc ? 11 : 9, 0, Arrays.copyOfRange(flows, i, i + 6)));
        send(frame(fvc ? 11 : 9, 0xFFFF));
        send(frame(fvc ? 0xD1 : 0xD2, 0, results));
    }

    /** Notifies one frame, if notifications are enabled. */
    public void send(byte[] frame) {
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notificationConfig.getValue()))
            return;
        data.setValue(frame);
        app.onCharacteristicChanged(gatt, data, frame);
    }

    /**
     * An 18-byte frame: byte 1 the event, bytes 2-3 head, 16-bit words from byte 5, byte 17 the
     * low byte of the sum of bytes 0-16.
     */
    public static byte[] frame(int event, int head, int... words) {
        byte[] frame = new byte[18];
        frame[1] = (byte) event;
        frame[2] = (byte) (head >> 8);
        frame[3] = (byte) head;
        for (int i = 0; i < words.length; i++) {
            frame[5 + 2 * i] = (byte) (words[i] >> 8);
            frame[6 + 2 * i] = (byte) words[i];
        }
        for (int i = 0; i <= 16; i++)
            frame[17] += frame[i];
        return frame;
    }

    private void connecting(BluetoothGatt gatt) {
        this.gatt = gatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        for (BluetoothGattService service : services)
            shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(data);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (inRange)
                shadowOf(gatt).notifyConnection(address);
            else
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private void received(BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue();
        if (c == update) {
            boolean refused = chunks++ == refuseChunk;
            if (!refused)
                image.write(value, 0, value.length);
            app.onCharacteristicWrite(gatt, c, refused ? BluetoothGatt.GATT_FAILURE : status);
            return;
        }
        app.onCharacteristicWrite(gatt, c, status);
        if (value[0] == DeviceManager.Command.cod_STOP_TEST.value) {
            mode = 0;
        } else {
            mode = value[0];
            if (firmware >= 2.8f)
                send(frame(5, 0));
        }
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics)
            service.addCharacteristic(c);
        return service;
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Sits between the gatt and the app's callback, so the device sees what is written to it. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            received(c, status);
        }
    }
}
