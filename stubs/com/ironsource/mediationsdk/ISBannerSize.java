// Stand-in for IronSource's ad SDK: a banner size.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    /** Full width, the height chosen for the screen. */
    public static final ISBannerSize SMART = new ISBannerSize("SMART");

    public final String description;

    public ISBannerSize(String description) {
        this.description = description;
    }
}
