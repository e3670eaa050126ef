package org.ixvanix.manager.core.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.InstallController;
import org.ixvanix.manager.core.RepositoryManager;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.util.DownloadProgressMonitor;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.PathUtil;
import org.ixvanix.manager.util.ResourceUtil;
import org.ixvanix.manager.util.ZipLibrary;

/**
 * Downloads one package file into the download cache, checks its size and SHA256, and extracts
 * it into targetDir/temp/<package>, where the install step takes it up. The staging directory
 * always ends with <package>.list, an empty one for a meta package, which has no file.
 */
public class ManagerableDownloaderCallable implements Callable<Void> {
    private static final Logger logger = Log.getLogger(ManagerableDownloaderCallable.class);
    private static final long POLL_INTERVAL_MS = 500;
    /**
     * A file of at least MAX_PARTS * PART_MIN_SIZE bytes is fetched in MAX_PARTS ranges: the pool of
     * six threads serves three packages at a time.
     */
    private static final int MAX_PARTS = 2;
    private static final long PART_MIN_SIZE = 1024 * 1024;

    private Package pkg;
    private String targetDir;
    private IDownloadManagerMonitor monitor;

    public ManagerableDownloaderCallable(Package pkg, String targetDir, IDownloadManagerMonitor monitor) {
        this.pkg = pkg;
        this.targetDir = targetDir;
        this.monitor = monitor;
    }

    @Override
    public Void call() {
        try {
            monitor.beginTask();
            String tempDir = PathUtil.get(targetDir, "temp", pkg.getPackageName());
            File tmpDir = new File(tempDir);
            if (tmpDir.exists() && !PathUtil.remove(tmpDir)) {
                logger.error("Fail to delete " + tmpDir);
            }
            String listPath = PathUtil.get(tempDir, pkg.getPackageName() + ".list");

            if (!pkg.isMeta()) {
                String filePath = InstallController.getInstance().getDownloadTargetPath(pkg);
                // A file left in the download cache is used again when it passes the check.
                if (!new File(filePath).exists() || !isValidFile(filePath)) {
                    download(filePath);
                    checkCanceled();
                    monitor.setProgress("Checking the package file...");
                    if (!isValidFile(filePath)) {
                        PathUtil.remove(filePath);
                        throw new UMException(ErrorController.ErrorCode.FAILED_TO_DOWNLOAD_PACKAGE_FILE,
                                pkg.getPackageName() + ": size or SHA256 does not match");
                    }
                }
                monitor.downloadWorked(100);
                checkCanceled();
                extract(filePath, tempDir, listPath);
                checkCanceled();
            }

            File listFile = new File(listPath);
            if (!listFile.exists()) {
                tmpDir.mkdirs();
                if (!listFile.createNewFile()) {
                    throw new UMException(ErrorController.ErrorCode.FAILED_TO_WRITE_PACKAGE_INSTALL_LIST_FILE, listPath);
                }
            }
        } catch (Exception e) {
            logger.throwing(e);
            if (e instanceof UMException) {
                monitor.setError(e);
            } else {
                monitor.setError(new UMException(ErrorController.ErrorCode.FAILED_TO_DOWNLOAD_PACKAGE_FILE, e));
            }
        } finally {
            monitor.done();
        }
        return null;
    }

    /**
     * Fetches the file in byte ranges on the shared file-download pool, each range written at its
     * own offset, and polls them: their progress is passed on, and they are stopped when every
     * request has been canceled or one range has failed. A file of unknown size is fetched whole.
     */
    private void download(String filePath) throws Exception {
        monitor.setProgress("Downloading the package file...");
        PathUtil.remove(filePath);
        // A package of an SDK image is taken out of the image zip, where it lies at its Path.
        if (RepositoryManager.getInstance().isLocalServerType() && !pkg.isExtensionPackage()) {
            try (ZipFile image = new ZipFile(RepositoryManager.getInstance().getImageFileName());
                    InputStream in = image.getInputStream(image.getEntry(pkg.getFileName()))) {
                new File(filePath).getParentFile().mkdirs();
                Files.copy(in, Paths.get(filePath));
            }
            return;
        }

        long size = pkg.getPackageSize();
        int parts = (size >= MAX_PARTS * PART_MIN_SIZE) ? MAX_PARTS : 1;
        long partSize = size / parts;
        List<DownloadProgressMonitor> partMonitors = new ArrayList<DownloadProgressMonitor>();
        List<Future<DownloadResult>> futures = new ArrayList<Future<DownloadResult>>();
        for (int i = 0; i < parts; i++) {
            DownloadProgressMonitor dpm = new DownloadProgressMonitor();
            dpm.setRate(100 / parts + ((i == parts - 1) ? 100 % parts : 0));
            monitor.addDownloadProgressMonitor(dpm);
            partMonitors.add(dpm);
            // The last range runs to the end of the file.
            long maxDownloadSize = (i == parts - 1) ? -1L : partSize;
            futures.add(DownloadManager.downloaderThreadExecutor.submit(new DownloaderCallable(pkg.getURL(),
                    filePath, i * partSize, maxDownloadSize, dpm)));
        }

        for (Future<DownloadResult> future : futures) {
            DownloadResult result = null;
            while (result == null) {
                if (monitor.isCanceled()) {
                    cancelAll(partMonitors);
                }
                try {
                    result = future.get(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    monitor.updateDownloadWorked();
                }
            }
            if (result.getError() != null || result.getDownloadedSize() < 0) {
                cancelAll(partMonitors);
                if (result.getError() != null) {
                    throw result.getError();
                }
                throw new UMException(ErrorController.ErrorCode.FAILED_TO_DOWNLOAD_PACKAGE_FILE, pkg.getURL().toString());
            }
        }
    }

    private static void cancelAll(List<DownloadProgressMonitor> partMonitors) {
        for (DownloadProgressMonitor dpm : partMonitors) {
            dpm.setCanceled(true);
        }
    }

    private void extract(String filePath, String tempDir, String listPath) throws UMException, IOException {
        monitor.setProgress("Extracting the package file...");
        ZipLibrary zlib = new ZipLibrary(filePath, listPath);
        try {
            // A negative size means the extraction saw the cancel.
            if (zlib.unzip(tempDir, monitor, pkg.getUncompressedPackageSize()) < 0) {
                throw new UMException(ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE, pkg.getPackageName());
            }
        } finally {
            zlib.close();
        }
    }

    private void checkCanceled() throws UMException {
        if (monitor.isCanceled()) {
            throw new UMException(ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE, pkg.getPackageName());
        }
    }

    /**
     * A size of 0 or an empty SHA256 means the package list does not give that value, and it is
     * not checked.
     */
    private boolean isValidFile(String filePath) throws IOException {
        File file = new File(filePath);
        long size = pkg.getPackageSize();
        if (size > 0 && file.length() != size) {
            logger.error(pkg.getPackageName() + ": size " + file.length() + " instead of " + size);
            return false;
        }
        String sha256 = pkg.getSHA256();
        if (sha256 == null || sha256.isEmpty()) {
            return true;
        }
        String actual = sha256Of(file);
        if (!sha256.trim().equalsIgnoreCase(actual)) {
            logger.error(pkg.getPackageName() + ": SHA256 " + actual + " instead of " + sha256);
            return false;
        }
        return true;
    }

    private static String sha256Of(File file) throws IOException {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            in = new FileInputStream(file);
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            ResourceUtil.closeObjectSilently(in);
        }
    }
}
