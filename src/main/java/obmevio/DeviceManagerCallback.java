/*
 * Passes the SDK's device-manager events into managed .NET code through the Mono Android runtime.
 * These events cover discovery, connection, disconnection, connection failure, Bluetooth state and
 * a location-permission request. Each public method forwards to a private native method that the
 * static block registers against a managed handler. Constructors activate the managed peer only
 * for this exact class. refList holds objects that must live as long as this peer.
 */
package obmevio;

public class DeviceManagerCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.zalsaren.spirobanksmartsdk.DeviceManagerCallback
{
	public static final String __md_methods;
	static {
		// The three events with no arguments carry the ()V signature. The others take a Device or
		// a DeviceInfo, so each entry's signature must match its native declaration.
		__md_methods = 
			"n_accessCoarseLocationPermissionRequired:()V:GetAccessCoarseLocationPermissionRequiredHandler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_bluetoothIsPoweredOFF:()V:GetBluetoothIsPoweredOFFHandler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_bluetoothLowEnergieIsNotSupported:()V:GetBluetoothLowEnergieIsNotSupportedHandler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_deviceConnected:(Lcom/zalsaren/spirobanksmartsdk/Device;)V:GetDeviceConnected_Lcom_zalsaren_spirobanksmartsdk_Device_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_deviceConnectionFailed:(Lcom/zalsaren/spirobanksmartsdk/DeviceInfo;)V:GetDeviceConnectionFailed_Lcom_zalsaren_spirobanksmartsdk_DeviceInfo_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_deviceDisconnected:(Lcom/zalsaren/spirobanksmartsdk/Device;)V:GetDeviceDisconnected_Lcom_zalsaren_spirobanksmartsdk_Device_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_deviceDiscovered:(Lcom/zalsaren/spirobanksmartsdk/DeviceInfo;)V:GetDeviceDiscovered_Lcom_zalsaren_spirobanksmartsdk_DeviceInfo_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceManagerCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"";
		// Bind the native callback methods to their managed handlers
		mono.android.Runtime.register ("YPrime.eCOA.Droid.Sdk.DeviceManagerCallback, YPrime.eCOA.Droid", DeviceManagerCallback.class, __md_methods);
	}


	public DeviceManagerCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DeviceManagerCallback.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Sdk.DeviceManagerCallback, YPrime.eCOA.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The five strings are passed to a managed constructor that also takes five strings. The
	 * colon-separated type list and the argument array must stay the same length and order.
	 */
	public DeviceManagerCallback (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3, java.lang.String p4)
	{
		super ();
		if (getClass () == DeviceManagerCallback.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Sdk.DeviceManagerCallback, YPrime.eCOA.Droid", "System.String, mscorlib:System.String, mscorlib:System.String, mscorlib:System.String, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3, p4 });
	}


	/**
	 * Forwarding has no parameters, so the managed side learns only that the event occurred.
	 */
	public void accessCoarseLocationPermissionRequired ()
	{
		n_accessCoarseLocationPermissionRequired ();
	}

	private native void n_accessCoarseLocationPermissionRequired ();


	public void bluetoothIsPoweredOFF ()
	{
		n_bluetoothIsPoweredOFF ();
	}

	private native void n_bluetoothIsPoweredOFF ();


	public void bluetoothLowEnergieIsNotSupported ()
	{
		n_bluetoothLowEnergieIsNotSupported ();
	}

	private native void n_bluetoothLowEnergieIsNotSupported ();


	public void deviceConnected (com.zalsaren.spirobanksmartsdk.Device p0)
	{
		n_deviceConnected (p0);
	}

	private native void n_deviceConnected (com.zalsaren.spirobanksmartsdk.Device p0);


	/**
	 * A failed connection reports a DeviceInfo, while a successful one reports a Device. A handler
	 * must therefore not expect a connected Device here.
	 */
	public void deviceConnectionFailed (com.zalsaren.spirobanksmartsdk.DeviceInfo p0)
	{
		n_deviceConnectionFailed (p0);
	}

	private native void n_deviceConnectionFailed (com.zalsaren.spirobanksmartsdk.DeviceInfo p0);


	public void deviceDisconnected (com.zalsaren.spirobanksmartsdk.Device p0)
	{
		n_deviceDisconnected (p0);
	}

	private native void n_deviceDisconnected (com.zalsaren.spirobanksmartsdk.Device p0);


	public void deviceDiscovered (com.zalsaren.spirobanksmartsdk.DeviceInfo p0)
	{
		n_deviceDiscovered (p0);
	}

	/**
	 * This is bound through the registration above, with no library load. Its name and signature
	 * must match the n_deviceDiscovered entry.
	 */
	private native void n_deviceDiscovered (com.zalsaren.spirobanksmartsdk.DeviceInfo p0);

	/**
	 * The list is created lazily, accepts duplicates, and is never shrunk except by a clear.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * The list is cleared in place rather than set to null, so later adds reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
