/*
 * Lets the SDK's device callbacks reach managed .NET code through the Mono Android runtime. Each
 * public interface method passes its arguments unchanged to a private native method. The static
 * block registers the native methods, and the runtime routes each one to the managed handler named
 * in __md_methods. Constructors create the managed counterpart only for this exact class. refList
 * keeps Java objects reachable for as long as this peer lives.
 */
package obmevio;

public class DeviceCallback
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.zalsaren.spirobanksmartsdk.DeviceCallback
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry reads native name, JNI signature, handler getter, then invoker
		// type and assembly, separated by colons. The two n_resultsUpdated overloads differ only
		// in their signatures, (ResultsFvc)V and (ResultsPefFev1)V, so each signature must match
		// its native declaration exactly.
		__md_methods = 
			"n_flowUpdated:(Lcom/zalsaren/spirobanksmartsdk/Device;FIZ)V:GetFlowUpdated_Lcom_zalsaren_spirobanksmartsdk_Device_FIZHandler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_resultsUpdated:(Lcom/zalsaren/spirobanksmartsdk/ResultsFvc;)V:GetResultsUpdated_Lcom_zalsaren_spirobanksmartsdk_ResultsFvc_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_resultsUpdated:(Lcom/zalsaren/spirobanksmartsdk/ResultsPefFev1;)V:GetResultsUpdated_Lcom_zalsaren_spirobanksmartsdk_ResultsPefFev1_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_softwareUpdateProgress:(FLcom/zalsaren/spirobanksmartsdk/Device$UpdateStatus;Ljava/lang/String;)V:GetSoftwareUpdateProgress_FLcom_zalsaren_spirobanksmartsdk_Device_UpdateStatus_Ljava_lang_String_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_testRestarted:(Lcom/zalsaren/spirobanksmartsdk/Device;)V:GetTestRestarted_Lcom_zalsaren_spirobanksmartsdk_Device_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_testStarted:(Lcom/zalsaren/spirobanksmartsdk/Device;)V:GetTestStarted_Lcom_zalsaren_spirobanksmartsdk_Device_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"n_testStopped:(Lcom/zalsaren/spirobanksmartsdk/Device;)V:GetTestStopped_Lcom_zalsaren_spirobanksmartsdk_Device_Handler:Com.Zalsaren.Spirobanksmartsdk.IDeviceCallbackInvoker, YPrime.eCOA.Droid.Sdk.SpirobankSmart\n" +
			"";
		// Bind the native callback methods to their managed handlers
		mono.android.Runtime.register ("YPrime.eCOA.Droid.Sdk.DeviceCallback, YPrime.eCOA.Droid", DeviceCallback.class, __md_methods);
	}


	public DeviceCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DeviceCallback.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Sdk.DeviceCallback, YPrime.eCOA.Droid", "", this, new java.lang.Object[] {  });
	}

	public DeviceCallback (java.lang.String p0, java.lang.String p1, java.lang.String p2)
	{
		super ();
		// The type list separates its managed types with colons and must line up position by
		// position with the Object array. Here that is three System.String entries for p0, p1 and
		// p2.
		if (getClass () == DeviceCallback.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Sdk.DeviceCallback, YPrime.eCOA.Droid", "System.String, mscorlib:System.String, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * Nothing is checked or converted in Java. Whatever the SDK passes, null included, reaches the
	 * native method as it is.
	 */
	public void flowUpdated (com.zalsaren.spirobanksmartsdk.Device p0, float p1, int p2, boolean p3)
	{
		n_flowUpdated (p0, p1, p2, p3);
	}

	/**
	 * This method is bound by Runtime.register rather than by a loaded library. Renaming it or
	 * changing its parameters breaks the match with its __md_methods entry.
	 */
	private native void n_flowUpdated (com.zalsaren.spirobanksmartsdk.Device p0, float p1, int p2, boolean p3);


	public void resultsUpdated (com.zalsaren.spirobanksmartsdk.ResultsFvc p0)
	{
		n_resultsUpdated (p0);
	}

	private native void n_resultsUpdated (com.zalsaren.spirobanksmartsdk.ResultsFvc p0);


	/**
	 * This overload shares its native name with the ResultsFvc one. The runtime tells the two
	 * apart only by the JNI signature.
	 */
	public void resultsUpdated (com.zalsaren.spirobanksmartsdk.ResultsPefFev1 p0)
	{
		n_resultsUpdated (p0);
	}

	private native void n_resultsUpdated (com.zalsaren.spirobanksmartsdk.ResultsPefFev1 p0);


	public void softwareUpdateProgress (float p0, com.zalsaren.spirobanksmartsdk.Device.UpdateStatus p1, java.lang.String p2)
	{
		n_softwareUpdateProgress (p0, p1, p2);
	}

	private native void n_softwareUpdateProgress (float p0, com.zalsaren.spirobanksmartsdk.Device.UpdateStatus p1, java.lang.String p2);


	public void testRestarted (com.zalsaren.spirobanksmartsdk.Device p0)
	{
		n_testRestarted (p0);
	}

	private native void n_testRestarted (com.zalsaren.spirobanksmartsdk.Device p0);


	public void testStarted (com.zalsaren.spirobanksmartsdk.Device p0)
	{
		n_testStarted (p0);
	}

	private native void n_testStarted (com.zalsaren.spirobanksmartsdk.Device p0);


	public void testStopped (com.zalsaren.spirobanksmartsdk.Device p0)
	{
		n_testStopped (p0);
	}

	private native void n_testStopped (com.zalsaren.spirobanksmartsdk.Device p0);

	/**
	 * The list is created only on the first add. It stays null for peers that never receive a
	 * reference.
	 */
	private java.util.ArrayList refList;
	/**
	 * Required by IGCUserPeer. Each call appends, so adding the same object twice stores it twice.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * The list is emptied in place and kept for later adds. When nothing was ever added, this does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
