// Stand-in for the Sift Science Android SDK (siftscience.android.Sift, not served): the real SDK collects
// device events and uploads them to Sift's servers under the signed-in user's id. This one sends nothing.
package siftscience.android;

public class Sift {

    private static final Sift INSTANCE = new Sift();

    public static Sift get() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
    }
}
