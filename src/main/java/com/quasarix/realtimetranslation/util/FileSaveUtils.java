package com.quasarix.realtimetranslation.util;

/** The document screens' name for FileUtils' folder and file making. */
public class FileSaveUtils extends FileUtils {
}
