/*
 * Downloads a URL into a local file, reads a text file into a list of lines, and unzips an archive
 * into a folder. The download and read methods log any exception and return null, so callers must
 * check for null. Unzip has no catch, so its failures reach the caller.
 */
package com.alneza.common.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ZipUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类: 下载, 解压, 读取 CSV
 */
public class FileUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * 下载文件到目录, 返回本地路径; 失败返回 null
     */
    public static String downloadHttpUrl(String url, String folder, String fileName) {
        // The folder is joined to the name with no separator, so it must end with one: "dir/" plus
        // "a.csv" gives "dir/a.csv", while "dir" gives "dira.csv".
        String localFile = folder + fileName;
        // Try-with-resources closes both streams on success and on failure, before null is
        // returned.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(localFile)) {
            IoUtil.copy(in, out);
            return localFile;
        } catch (Exception e) {
            logger.error("文件下载失败：{}, {}", url, e.getMessage());
            return null;
        }
    }

    /**
     * 按字符集读取 CSV 的全部行; 失败返回 null
     */
    public static List<String> readCsv(String path, String charset) {
        try {
            // Reads the whole file into memory at once. An unknown charset name also ends in the
            // catch and returns null.
            return new ArrayList<>(Files.readAllLines(Paths.get(path), Charset.forName(charset)));
        } catch (Exception e) {
            logger.error("文件读取失败：{}, {}", path, e.getMessage());
            return null;
        }
    }

    /**
     * 解压 zip 到目录
     */
    public static void upzip(String zip, String destDir) {
        // Failures are not caught here and propagate to the caller.
        ZipUtil.unzip(new File(zip), new File(destDir));
    }
}
