// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the "AdChoices" label shown
// next to a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
