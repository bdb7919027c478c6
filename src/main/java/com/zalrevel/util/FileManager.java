/*
 * Locates the birthday data file under the app folder on external storage and creates it when
 * needed. getInstance hands out one lazily created instance. getDataFile first makes sure the app
 * folder and its data subfolder exist through createDirIfNecessary. It then builds the file path
 * and creates an empty file when none exists yet.
 */
package com.zalrevel.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileManager {
    public static final String APPLICATION_DIR_NAME = "zalrevel";
    public static final String DATA_DIR = "data";
    public static final String DIR_SEPARATOR = "/";
    public static final String BIRTHDAY_DATA_FILE_NAME = "birthday.txt";

    /**
     * The instance has no fields, so every FileManager behaves the same no matter which instance
     * is used.
     */
    private static FileManager instance = null;

    private FileManager() {

    }

    public static FileManager getInstance() {
        if(instance == null) {
            instance = new FileManager();
        }
        return instance;
    }


    /**
     * Path is <external storage>/zalrevel/data/birthday.txt. Returns null when the file is
     * missing and cannot be created; callers must check.
     */
    public File getDataFile() {

        // The folders must exist before createNewFile runs, because it throws an IOException when
        // the parent folder is missing.
        createDirIfNecessary(DATA_DIR);

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().getPath());
        pathBuilder.append(DIR_SEPARATOR);
        pathBuilder.append(APPLICATION_DIR_NAME);
        pathBuilder.append(DIR_SEPARATOR);
        pathBuilder.append(DATA_DIR);
        pathBuilder.append(DIR_SEPARATOR);
        pathBuilder.append(BIRTHDAY_DATA_FILE_NAME);

        File dataFile = new File(pathBuilder.toString());
        if(!dataFile.exists())
        {
            try {
                // The boolean result of createNewFile is ignored; only an IOException turns the
                // returned value into null.
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                dataFile = null;
            }
        }
        return dataFile;
    }


    /**
     * Builds <external storage>/zalrevel/<childDir>. When that folder is absent, the app folder is
     * created first, because mkdir creates only the last path element. The mkdir results are not
     * checked, so a failure only shows up later, in getDataFile.
     */
    private void createDirIfNecessary(String childDir) {

        String sdcardDir = Environment.getExternalStorageDirectory().getPath();

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(sdcardDir);
        pathBuilder.append(DIR_SEPARATOR);
        pathBuilder.append(APPLICATION_DIR_NAME);
        pathBuilder.append(DIR_SEPARATOR);
        pathBuilder.append(childDir);
        File dataDir = new File(pathBuilder.toString());
        if(!dataDir.exists()) {

            File appMainDir = new File(sdcardDir + DIR_SEPARATOR + APPLICATION_DIR_NAME);
            if(!appMainDir.exists()){
                appMainDir.mkdir();
            }

            dataDir.mkdir();

        }
    }
}
