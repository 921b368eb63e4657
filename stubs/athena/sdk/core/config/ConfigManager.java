package athena.sdk.core.config;

import com.transsion.athena.config.data.model.AppConfig;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the config in force, one for the process.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final AppConfig config = new AppConfig(0);

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public AppConfig getConfig(long time) {
        return config;
    }
}
