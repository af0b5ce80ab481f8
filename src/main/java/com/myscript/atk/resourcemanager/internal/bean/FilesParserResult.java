package com.myscript.atk.resourcemanager.internal.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed files.json: the language's files, and apart from them its ".conf" file, if listed.
 */
public class FilesParserResult {

    private List<FileInfo> mFilesInfo = new ArrayList<FileInfo>();

    private FileInfo mConfInfo;

    public List<FileInfo> getFilesInfo() {
        return mFilesInfo;
    }

    public void setFilesInfo(List<FileInfo> filesInfo) {
        mFilesInfo = filesInfo;
    }

    /**
     * @return the ".conf" entry, or null when files.json lists none
     */
    public FileInfo getConfInfo() {
        return mConfInfo;
    }

    public void setConfInfo(FileInfo confInfo) {
        mConfInfo = confInfo;
    }
}
