/*
 * Gesture listener whose logic lives in managed Mono code. onDown and onDoubleTap hand each
 * MotionEvent to native methods and return their boolean. The static block registers the class and
 * those methods with the Mono runtime before any instance exists.
 */
package jalvoria;

public class GestureListener
	extends android.view.GestureDetector.SimpleOnGestureListener
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each line gives a native method name, its JNI signature and the managed handler getter,
		// separated by colons. The trailing empty string ends the list.
		__md_methods = 
			"n_onDown:(Landroid/view/MotionEvent;)Z:GetOnDown_Landroid_view_MotionEvent_Handler\n" +
			"n_onDoubleTap:(Landroid/view/MotionEvent;)Z:GetOnDoubleTap_Landroid_view_MotionEvent_Handler\n" +
			"";
		mono.android.Runtime.register ("YPrime.eCOA.Droid.Helpers.GestureListener, YPrime.eCOA.Droid", GestureListener.class, __md_methods);
	}


	public GestureListener ()
	{
		super ();
		// The exact-class check activates the managed peer only for this class itself.
		// Constructing a subclass skips activation here.
		if (getClass () == GestureListener.class)
			mono.android.TypeManager.Activate ("YPrime.eCOA.Droid.Helpers.GestureListener, YPrime.eCOA.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onDown (android.view.MotionEvent event)
	{
		return n_onDown (event);
	}

	private native boolean n_onDown (android.view.MotionEvent event);


	public boolean onDoubleTap (android.view.MotionEvent event)
	{
		return n_onDoubleTap (event);
	}

	private native boolean n_onDoubleTap (android.view.MotionEvent event);

	private java.util.ArrayList refList;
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
