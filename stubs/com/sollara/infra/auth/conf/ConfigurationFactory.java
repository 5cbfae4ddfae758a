// Stand-in for the Nate OpenSDK's com.sollara.infra.auth.conf.ConfigurationFactory (not published): hands out
// the one Configuration the app fills in.
package com.sollara.infra.auth.conf;

public class ConfigurationFactory {
    private static final Configuration sConfiguration = new Configuration();

    public static Configuration getInstance() {
        return sConfiguration;
    }
}
