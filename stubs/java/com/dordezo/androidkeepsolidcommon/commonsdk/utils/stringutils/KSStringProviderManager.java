// Stand-in for the sign-in SDK's provider of legal links (privacy policy, end-user agreement, data
// usage). The links are placeholders on a reserved domain; nothing fetches them.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

public class KSStringProviderManager {

    private static final KSStringProviderManager INSTANCE = new KSStringProviderManager();
    private final StringProvider stringProvider = new StringProvider();

    public static KSStringProviderManager getInstance() {
        return INSTANCE;
    }

    public StringProvider getStringProvider() {
        return stringProvider;
    }

    public static class StringProvider {
        public String getPrivacyLink() {
            return "https://example.com/privacy-policy";
        }

        public String getEuaLink() {
            return "https://example.com/end-user-agreement";
        }

        public String getDataUsageLink() {
            return "https://example.com/data-usage";
        }
    }
}
