/*
 * Deletes a file by its path, and gives no result back.
 */
package solmenia.app.translatez.utils;

import java.io.File;

public final class FileUtils {

    /**
     * A null path or a missing file is left as it is.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            // Whether the delete worked is not checked; a failed delete is silent.
            new File(path).delete();
        }
    }
}
