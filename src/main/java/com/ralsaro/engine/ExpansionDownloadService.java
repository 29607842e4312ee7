/*
 * Configures the expansion-file downloader service and offers helpers to check and read the
 * downloaded files. The overrides give the library its licensing key, its salt and the
 * AlarmReceiver class that restarts it. XAPKFile describes one expected file.
 * expansionFilesDelivered checks a set of them on disk, and getFileFromMainExpansion opens an
 * entry inside one as a zip archive.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.InputStream;

public class ExpansionDownloadService extends DownloaderService {
	private static final String ExpLog = "EXPANSION";
	
    // You must use the public key belonging to your publisher account
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20
    };
    
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        /**
         * isMain selects the main rather than the patch file name; the size is what
         * expansionFilesDelivered compares against.
         */
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Checks that each of the Expansion APK files exists with the expected size.
     * 
     * @return true if all files are present
     */
    public static boolean expansionFilesDelivered(Context c, XAPKFile[] xAPKS) {
        // Stops at the first file that is absent or has a different size; an empty array returns
        // true.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(c, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(c, fileName, xf.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }
    
    public static InputStream getFileFromMainExpansion(Context c, XAPKFile xAPK, String fileName)
    {
        String fileNamePattern = Helpers.getExpansionAPKFileName(c, xAPK.mIsMain, xAPK.mFileVersion);
        // The bare expansion file name becomes its full storage path before opening.
        fileNamePattern = Helpers.generateSaveFileName(c, fileNamePattern);
        InputStream fis = null;
		try {
			ZipResourceFile expansionFile = new ZipResourceFile(fileNamePattern);
			fis = expansionFile.getInputStream(fileName);
		} catch (Exception e) {
			Log.e(ExpLog, e.toString());
			e.printStackTrace();
		}
		// Returns null when opening the archive or entry throws; otherwise the caller owns and
		// must close the stream.
		return fis;
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }
}
