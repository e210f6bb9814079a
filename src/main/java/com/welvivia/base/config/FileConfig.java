/*
 * Shared string constants for the storage name, an SD card save path and labels for message
 * content types.
 */
package com.welvivia.base.config;

public interface FileConfig {

    String DATA_BASE_NAME_XML = "welvivia";
    /**  SD卡上保存路径*/
    String SAVEPATH = "//sdcard//welvivia//";

    String FILE = "File";
    String PICTURE = "Picture";
    String TASK = "Task";
    String VOICE = "Voice";
    String LOCATION = "Location";
    String TEXT = "Text";
}
