// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

import android.content.Context;

public class AdsSdk {
    public static final AdsSdk instance = new AdsSdk();

    public void initialize(Context context, InitializationListener listener) {
        listener.onInitializationComplete(new InitializationResult());
    }
}
