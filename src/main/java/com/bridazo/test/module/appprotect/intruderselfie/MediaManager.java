package com.bridazo.test.module.appprotect.intruderselfie;

import com.tormerio.app.framework.AppFramework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The intruder photos: JPEG files in the app's private "intruder_selfie" folder, each named after
 * the protected app it was taken at and the time, "<package>_<milliseconds>.jpg".
 */
public final class MediaManager {

    private static final String FOLDER = "intruder_selfie";
    private static final MediaManager INSTANCE = new MediaManager();

    /** One photo. */
    public static final class Media {
        public final String path;
        public final long time;

        Media(File file) {
            this.path = file.getAbsolutePath();
            this.time = file.lastModified();
        }
    }

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        return INSTANCE;
    }

    static File getFolder() {
        return new File(AppFramework.getContext().getFilesDir(), FOLDER);
    }

    private static File[] listPhotos() {
        File[] files = getFolder().listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> photos = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".jpg")) {
                photos.add(file);
            }
        }
        return photos.toArray(new File[0]);
    }

    public static boolean hasMedia() {
        return listPhotos().length > 0;
    }

    /** The photos, newest first. */
    public List<Media> getMediaList() {
        List<File> files = new ArrayList<>(Arrays.asList(listPhotos()));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                int byTime = Long.compare(right.lastModified(), left.lastModified());
                return byTime != 0 ? byTime : right.getName().compareTo(left.getName());
            }
        });
        List<Media> media = new ArrayList<>();
        for (File file : files) {
            media.add(new Media(file));
        }
        return media;
    }

    public static boolean deleteMedia(String path) {
        return path != null && new File(path).delete();
    }

    /** A new file for a photo taken at the given app; the folder is made when missing. */
    public static File newPhotoFile(String packageName) {
        File folder = getFolder();
        folder.mkdirs();
        return new File(folder, packageName + "_" + System.currentTimeMillis() + ".jpg");
    }
}
