package com.symerio.miaosha.util;

import com.symerio.miaosha.MiaoShaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the kill-log directory into one file for the upload: call generateFileList on the source
 * folder first, then zipIt.
 */
public class ZipUtils {

    private List<String> fileList = new ArrayList<String>();

    private String sourceFolder;

    private String outPutZipFile;

    public ZipUtils() {
        sourceFolder = KillLogUtil.getKillLogDir();
        outPutZipFile = new File(MiaoShaApplication.getInstance().getCacheDir(), "killlog.zip").getAbsolutePath();
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    public String getOutPutZipFile() {
        return outPutZipFile;
    }

    /**
     * True when the source folder holds at least one log file.
     */
    public boolean isNeedReport() {
        return !fileList.isEmpty();
    }

    /**
     * Collects the files under node, as paths relative to the source folder.
     */
    public void generateFileList(File node) {
        if (node.isFile()) {
            fileList.add(node.getAbsolutePath().substring(new File(sourceFolder).getAbsolutePath().length() + 1));
        }
        String[] children = node.list();
        if (node.isDirectory() && children != null) {
            for (String child : children) {
                generateFileList(new File(node, child));
            }
        }
    }

    /**
     * Writes the collected files into the output zip. Errors are printed and leave a partial zip.
     */
    public void zipIt() {
        byte[] buffer = new byte[4096];
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outPutZipFile));
            for (String file : fileList) {
                zos.putNextEntry(new ZipEntry(file));
                FileInputStream in = new FileInputStream(new File(sourceFolder, file));
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
                in.close();
                zos.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
