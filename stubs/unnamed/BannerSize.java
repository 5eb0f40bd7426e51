// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

import android.content.Context;

public class BannerSize {
    public final int width;
    public final int height = 50;

    public BannerSize(int width) {
        this.width = width;
    }

    public static BannerSize forWidth(Context context, int width) {
        return new BannerSize(width);
    }
}
