// Stand-in for Google Mobile Ads, which no registry serves here: only the members this app calls.
package com.google.android.gms.ads;

/**
 * Only the option-free builder is here, so a built request never carries keywords or extras.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
