package org.ixvanix.manager.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.download.IDownloadManagerMonitor;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;

/**
 * Extracts a package archive. The files to install are the entries under "data/"; when a list
 * file is given, their paths without that prefix (relative to the SDK root) are written to it, one
 * per line.
 */
public class ZipLibrary {

	private static final Logger logger = Log.getLogger(ZipLibrary.class);
	private static final String DATA_PREFIX = "data/";

	private final ZipFile zipFile;
	private final String listFilePath;
	/** The archive opened as a file system, which reads the Unix modes of its entries. */
	private FileSystem modes;

	/**
	 * @param listFilePath where to write the installed-file list, or null for none
	 * @throws UMException FAILED_TO_DOWNLOAD_PACKAGE_FILE when the archive cannot be opened
	 */
	public ZipLibrary(String zipPath, String listFilePath) throws UMException {
		try {
			this.zipFile = new ZipFile(zipPath);
		} catch (IOException e) {
			logger.error("Cannot open the archive => " + zipPath);
			throw new UMException(ErrorCode.FAILED_TO_DOWNLOAD_PACKAGE_FILE, zipPath, e);
		}
		this.listFilePath = listFilePath;
	}

	public long unzip(String targetDir, IDownloadManagerMonitor monitor) throws IOException {
		return unzip(targetDir, monitor, 0);
	}

	/**
	 * Extracts every entry under targetDir and reports the progress as a percentage of
	 * uncompressedSize (or of the entries' own sizes when it is not positive).
	 *
	 * @param monitor may be null
	 * @return the number of bytes extracted, or -1 when the monitor was canceled
	 */
	public long unzip(String targetDir, IDownloadManagerMonitor monitor, long uncompressedSize)
			throws IOException {
		List<? extends ZipEntry> entries = Collections.list(zipFile.entries());
		long total = uncompressedSize;
		if (total <= 0) {
			for (ZipEntry entry : entries) {
				total += Math.max(entry.getSize(), 0);
			}
		}

		List<String> installedPaths = new ArrayList<String>();
		String targetPrefix = new File(targetDir).getCanonicalPath() + File.separator;
		long extracted = 0;
		for (ZipEntry entry : entries) {
			if (monitor != null && monitor.isCanceled()) {
				logger.info("Extraction canceled => " + zipFile.getName());
				return -1;
			}
			String name = entry.getName();
			File target = new File(targetDir, name);
			if (!target.getCanonicalPath().startsWith(targetPrefix)) {
				throw new IOException("Entry outside the target directory => " + name);
			}
			if (entry.isDirectory()) {
				target.mkdirs();
			} else {
				target.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry);
						OutputStream out = Files.newOutputStream(target.toPath())) {
					extracted += in.transferTo(out);
				}
				setStoredMode(target, name);
			}
			if (name.startsWith(DATA_PREFIX) && name.length() > DATA_PREFIX.length()) {
				String path = name.substring(DATA_PREFIX.length());
				installedPaths.add(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
			}
			if (monitor != null && total > 0) {
				monitor.extractWorked((int) Math.min(100, extracted * 100 / total));
			}
		}

		if (listFilePath != null) {
			File listFile = new File(listFilePath);
			if (listFile.getParentFile() != null) {
				listFile.getParentFile().mkdirs();
			}
			StringBuilder list = new StringBuilder();
			for (String path : installedPaths) {
				list.append(path).append('\n');
			}
			Files.write(listFile.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (monitor != null) {
			monitor.extractWorked(100);
		}
		logger.trace("Extracted " + extracted + " bytes => " + targetDir);
		return extracted;
	}

	/**
	 * Extracts only the named entries under targetDir, e.g. "image.info" of an SDK image. Names
	 * the archive does not hold are skipped.
	 */
	public void unzipSelectedList(String targetDir, List<String> names) throws IOException {
		for (String name : names) {
			ZipEntry entry = zipFile.getEntry(name);
			if (entry == null || entry.isDirectory()) {
				continue;
			}
			File target = new File(targetDir, name);
			target.getParentFile().mkdirs();
			try (InputStream in = zipFile.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Gives an extracted file the Unix mode its entry holds, if any, e.g. the execute bit of a tool. */
	@SuppressWarnings("unchecked")
	private void setStoredMode(File target, String name) throws IOException {
		if (PlatformUtil.isWindows()) {
			return;
		}
		if (modes == null) {
			modes = FileSystems.newFileSystem(Paths.get(zipFile.getName()));
		}
		Set<PosixFilePermission> mode = (Set<PosixFilePermission>) Files.getAttribute(modes.getPath(name), "zip:permissions");
		if (mode != null) {
			Files.setPosixFilePermissions(target.toPath(), mode);
		}
	}

	public void close() {
		ResourceUtil.closeObjectSilently(zipFile);
		ResourceUtil.closeObjectSilently(modes);
	}
}
