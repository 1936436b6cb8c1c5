/*
 * Callback that forwards onResult's object and onError's throwable to native methods implemented
 * in managed Mono code. The static block registers the class and both methods with the Mono
 * runtime. Both callbacks return nothing, so what happens next is decided entirely on the managed
 * side.
 */
package jalvoria;

public class MasonCallback_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.peldelio.platform.masonplatformandroid.Callback
{
	public static final String __md_methods;
	static {
		// Unlike the gesture listener's table, each entry here adds a fourth colon-separated field
		// naming the managed invoker type for the callback interface.
		__md_methods = 
			"n_onError:(Ljava/lang/Throwable;)V:GetOnError_Ljava_lang_Throwable_Handler:Com.Peldelio.Platform.Masonplatformandroid.ICallbackInvoker, YPrime.Mason.SDK\n" +
			"n_onResult:(Ljava/lang/Object;)V:GetOnResult_Ljava_lang_Object_Handler:Com.Peldelio.Platform.Masonplatformandroid.ICallbackInvoker, YPrime.Mason.SDK\n" +
			"";
		mono.android.Runtime.register ("YPrime.eCOA.Droid.Helpers.MasonCallback`1, YPrime.eCOA.Droid", MasonCallback_1.class, __md_methods);
	}


	public MasonCallback_1 ()
	{
		super ();
		if (getClass () == MasonCallback_1.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Helpers.MasonCallback`1, YPrime.eCOA.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onError (java.lang.Throwable error)
	{
		n_onError (error);
	}

	private native void n_onError (java.lang.Throwable error);


	public void onResult (java.lang.Object result)
	{
		n_onResult (result);
	}

	private native void n_onResult (java.lang.Object result);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on first use. Added references, duplicates included, stay
	 * strongly held until monodroidClearReferences runs.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
