package albetra.core.model;

/**
 * One entry of the banner list: the banner and big bar image addresses, the advertised app's
 * package id and its weight.
 */
public class BannerItem {
    private final String banner;
    private final String bigbar;
    private final String packageName;
    public final int weight;

    /**
     * Stores the values as given without checks; a null package name reaches AppBannerLoader and
     * becomes "null" in the banner file name.
     */
    public BannerItem(String banner, String bigbar, String packageName, int weight) {
        this.banner = banner;
        this.bigbar = bigbar;
        this.packageName = packageName;
        this.weight = weight;
    }

    public String getBanner() {
        return banner;
    }

    public String getBigbar() {
        return bigbar;
    }

    public String getPackageName() {
        return packageName;
    }
}
