// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

public class AdLoadFailure {
    public final int code;
    public final String domain;
    public final String message;

    public AdLoadFailure(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }
}
