package com.renvora.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Names (not paths) of the image files (.jpg, .jpeg, .png) in the folder, sorted by name;
     * empty when there are none or the folder cannot be read.
     */
    public static List<String> filterFacesImgs(File dir) {
        List<String> names = new ArrayList<String>();
        String[] all = dir == null ? null : dir.list();
        if (all == null) {
            return names;
        }
        Arrays.sort(all);
        for (String name : all) {
            String lower = name.toLowerCase(Locale.US);
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                names.add(name);
            }
        }
        return names;
    }
}
