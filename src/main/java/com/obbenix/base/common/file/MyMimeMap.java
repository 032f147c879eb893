/*
 * Builds a fixed extension-to-MIME table once, in the static initializer, and exposes it through
 * getMimeMap. Keys keep the leading dot and are lowercase, so a caller must lowercase the
 * extension and keep the dot; "Photo.JPG" needs ".jpg" to give "image/jpeg". Both .jpeg and .jpg,
 * and both .htm and .html, map to one type, and an unlisted extension gives null from get.
 */
package com.obbenix.base.common.file;

import java.util.HashMap;

/**
 * 扩展名（带点，小写） -> MIME 类型
 */
public class MyMimeMap {

    private static final HashMap<String, String> MIME_MAP = new HashMap<>();

    static {
        String[][] table = {
                {".apk", "application/vnd.android.package-archive"},
                {".bmp", "image/bmp"},
                {".gif", "image/gif"},
                {".jpeg", "image/jpeg"},
                {".jpg", "image/jpeg"},
                {".png", "image/png"},
                {".webp", "image/webp"},
                {".doc", "application/msword"},
                {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {".xls", "application/vnd.ms-excel"},
                {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {".ppt", "application/vnd.ms-powerpoint"},
                {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {".pdf", "application/pdf"},
                {".txt", "text/plain"},
                {".csv", "text/csv"},
                {".htm", "text/html"},
                {".html", "text/html"},
                {".xml", "text/xml"},
                {".zip", "application/zip"},
                {".rar", "application/x-rar-compressed"},
                {".amr", "audio/amr"},
                {".mp3", "audio/mpeg"},
                {".wav", "audio/x-wav"},
                {".3gp", "video/3gpp"},
                {".mp4", "video/mp4"},
                {".avi", "video/x-msvideo"},
        };
        for (String[] row : table)
            MIME_MAP.put(row[0], row[1]);
    }

    /**
     * The live map itself is returned, so a caller's put or remove changes the table for every
     * user.
     */
    public static HashMap<String, String> getMimeMap() {
        return MIME_MAP;
    }
}
