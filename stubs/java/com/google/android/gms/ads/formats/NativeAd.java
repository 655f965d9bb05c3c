// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): holds NativeAd.Image, an
// image asset of a native ad given by its Uri.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
