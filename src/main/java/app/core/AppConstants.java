package app.core;

public class AppConstants {
    public static final int[] ids = new int[]{13};
}
