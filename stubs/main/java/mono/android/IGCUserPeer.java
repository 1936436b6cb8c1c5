// Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer, the interface that every
// generated Java peer implements so the runtime's garbage collector can pin what the peer refers to.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
