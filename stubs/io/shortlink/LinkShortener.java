// Stand-in for the outside link-shortening service the share screens call (its library and package could not
// be identified, so this package name is our own). No service here: the "short" link is the long link itself,
// handed back on the Android main looper as the service's answer would be.
package io.shortlink;

import android.os.Handler;
import android.os.Looper;

public class LinkShortener {

    public interface Callback {
        void onShortened(ShortLink link);

        void onError();
    }

    public static void shorten(final String longUrl, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onShortened(new ShortLink(longUrl));
            }
        });
    }
}
