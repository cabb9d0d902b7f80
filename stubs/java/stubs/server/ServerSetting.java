// Stand-in for the deployment setting that names the product's servers: one base URL for the
// stand-in server (the app's API and the sign-in service's actions under sdk/).
package stubs.server;

/** Where the app and the SDK stand-in send their requests. */
public final class ServerSetting {

    /** System property holding the base URL, for example "http://127.0.0.1:34567/". */
    public static final String PROPERTY = "ksdns.server.url";

    public static final String DEFAULT_URL = "http://localhost:8080/";

    private ServerSetting() {
    }

    /** The base URL from the system property, or DEFAULT_URL when unset; always ends in "/". */
    public static String baseUrl() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return DEFAULT_URL;
        }
        value = value.trim();
        return value.endsWith("/") ? value : value + "/";
    }
}
