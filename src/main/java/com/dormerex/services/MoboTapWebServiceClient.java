package com.dormerex.services;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Client of the game-services server. Its URLs are &lt;server&gt;/[&lt;service&gt;/]&lt;version&gt;/...,
 * where the server is the system property "dormerex.server" (GameApplication sets it from the
 * manifest's DORMEREX_SERVER), read when each URL is built. The API key is not sent; the secret
 * signs challenge results.
 */
@SdkExportModules(SdkModule.None)
public class MoboTapWebServiceClient extends JsonWebServiceClient {

    private static final String PROPERTY_SERVER = "dormerex.server";
    private static final String DEFAULT_SERVER = "http://api.dormerex.example";

    private final String mAPISecret;
    private final String mPath;

    public MoboTapWebServiceClient(String apiKey, String apiSecret, String version) {
        this(apiKey, apiSecret, null, version);
    }

    public MoboTapWebServiceClient(String apiKey, String apiSecret, String service, String version) {
        super(null);
        mAPISecret = apiSecret;
        mPath = (service == null ? "" : service + "/") + version + "/";
    }

    @Override
    protected String getBaseUrl() {
        String server = System.getProperty(PROPERTY_SERVER, DEFAULT_SERVER);
        return (server.endsWith("/") ? server : server + "/") + mPath;
    }

    /**
     * The secure form of the URL; it keeps the configured server's scheme.
     */
    public WebServiceUrlBuilder newUrlBuilder(boolean secure) {
        return newUrlBuilder();
    }

    public String getAPISecret() {
        return mAPISecret;
    }

    public static void appendPagingQueries2(WebServiceUrlBuilder builder, int startIndex, int count) {
        builder.addQuery("startIndex", startIndex);
        builder.addQuery("count", count);
    }
}
