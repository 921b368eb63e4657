package athena.sdk.core.file;

import java.io.File;
import java.io.IOException;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: lists and deletes the store's files.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The files directly in dir last modified at or before time.
     */
    public static File[] listFiles(String dir, long time) {
        File[] files = new File(dir).listFiles(f -> f.isFile() && f.lastModified() <= time);
        return files == null ? new File[0] : files;
    }

    public static File[] listAllFiles(String dir) {
        File[] files = new File(dir).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    public static void deleteFiles(String dir) throws IOException {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file.getPath());
            }
            if (!file.delete()) {
                throw new IOException("can't delete " + file);
            }
        }
    }
}
