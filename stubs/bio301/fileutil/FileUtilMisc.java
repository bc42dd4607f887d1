/*
 * Stand-in for the maker's utility library, written from what the chart plug-ins use.
 */
package bio301.fileutil;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File helpers.
 */
public class FileUtilMisc {

    /**
     * A filter that accepts folders and files whose name ends in "." + extension, in any case.
     * @param extension extension without the dot
     * @param description shown in the file chooser
     * @return FileFilter
     */
    public static FileFilter simpleFileFilter(String extension, String description) {
        return new FileNameExtensionFilter(description, extension);
    }
}
