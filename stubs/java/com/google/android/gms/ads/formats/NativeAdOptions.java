// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): options of a native ad
// request; kept, not acted on.
package com.google.android.gms.ads.formats;

/**
 * The options are stored but never read, and AdLoader.Builder.withNativeAdOptions in these stubs
 * ignores them, so no setting here changes a load.
 */
public class NativeAdOptions {
    public static final int ORIENTATION_ANY = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final boolean returnUrlsForImageAssets;
    private final int imageOrientation;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.imageOrientation = builder.imageOrientation;
        this.adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static class Builder {
        private boolean returnUrlsForImageAssets = false;
        private int imageOrientation = ORIENTATION_ANY;
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            this.returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
