/*
 * Connection listener that forwards the argument-free onConnected and onDisconnected events to
 * native methods backed by managed Mono code. The static block first registers the class and its
 * method table with the Mono runtime.
 */
package jalvoria;

public class OnConnectListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.peldelio.platform.masonplatformandroid.OnConnectListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:Com.Peldelio.Platform.Masonplatformandroid.IOnConnectListenerInvoker, YPrime.Mason.SDK\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler:Com.Peldelio.Platform.Masonplatformandroid.IOnConnectListenerInvoker, YPrime.Mason.SDK\n" +
			"";
		mono.android.Runtime.register ("YPrime.eCOA.Droid.Helpers.OnConnectListener, YPrime.eCOA.Droid", OnConnectListener.class, __md_methods);
	}


	public OnConnectListener ()
	{
		super ();
		// The peer is activated only when the runtime class is exactly this one, so constructing a
		// subclass does not activate this type's peer here.
		if (getClass () == OnConnectListener.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Helpers.OnConnectListener, YPrime.eCOA.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing leaves the list allocated for reuse. If nothing was ever added, refList is still
	 * null and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
