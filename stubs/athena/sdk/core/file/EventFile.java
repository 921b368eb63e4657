package athena.sdk.core.file;

import com.transsion.athena.config.data.model.AppConfig;

import java.io.File;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: an event file found at a scan, with the
 * config in force then.
 */
public class EventFile implements UploadItem {
    public final long time;
    private final File file;
    public final AppConfig config;

    public EventFile(long time, File file, AppConfig config) {
        this.time = time;
        this.file = file;
        this.config = config;
    }

    @Override
    public File getFile() {
        return file;
    }
}
