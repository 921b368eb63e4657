package athena.sdk.core.file;

import java.io.File;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: a file ready for upload.
 */
public interface UploadItem {
    File getFile();
}
