// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the common type of its ads.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
