// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

public interface InitializationListener {
    void onInitializationComplete(InitializationResult result);
}
