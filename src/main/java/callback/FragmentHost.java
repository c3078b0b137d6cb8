package callback;

/**
 * The fragment a photo grid adapter works for; the adapter loads images only while it is ready.
 */
public interface FragmentHost {

    boolean isFragmentReady();
}
