package org.ixvanix.manager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;

/**
 * Path building and file operations of the manager.
 */
public class PathUtil {

	private static final Logger logger = Log.getLogger(PathUtil.class);

	private PathUtil() {
	}

	/**
	 * Joins the parts with the platform separator; null and empty parts are skipped and doubled
	 * separators collapse. For example, ("/sdk", "/", "data") gives "/sdk/data".
	 */
	public static String get(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.isEmpty()) {
				continue;
			}
			if (path.length() > 0) {
				path.append(File.separator);
			}
			path.append(part);
		}
		return Paths.get(path.toString()).toString();
	}

	/**
	 * The parts joined under the installed SDK path.
	 */
	public static String getFromInstalledPath(String... parts) {
		String[] all = new String[parts.length + 1];
		all[0] = SDKInfo.getInstalledPath();
		System.arraycopy(parts, 0, all, 1, parts.length);
		return get(all);
	}

	/** The working directory the manager was started in. */
	public static String getCurrentDir() {
		return new File("").getAbsolutePath();
	}

	/** Removes the staging directory <SDK>/temp an interrupted installation left. */
	public static void cleanUpTempFilesAndDirectory() {
		remove(getFromInstalledPath(Config.TEMP_DIRECTORY));
	}

	/** Removes the downloaded package files, <SDK>/.info/.downloads. */
	public static void cleanUpTempDownloadDirectory() {
		remove(Config.getTempDownloadDirectory());
	}

	/** True when the SDK path holds characters outside ASCII, which some packages cannot handle. */
	public static boolean isInstalledMBCSPath() {
		return !StandardCharsets.US_ASCII.newEncoder().canEncode(SDKInfo.getInstalledPath());
	}

	public static String getFromHome(String name) {
		return get(System.getProperty("user.home"), name);
	}

	/**
	 * Under %APPDATA%, or under the home directory where that variable is not set.
	 */
	public static String getFromAppData(String name) {
		String appData = System.getenv("APPDATA");
		if (appData == null || appData.isEmpty()) {
			return getFromHome(name);
		}
		return get(appData, name);
	}

	/**
	 * The manager directory: the -path option when given (Config.executablePath), otherwise the
	 * directory of the running jar.
	 */
	public static String getExecutableDir() {
		if (Config.executablePath != null && !Config.executablePath.isEmpty()) {
			return Config.executablePath;
		}
		return getExecutableJarParentDir();
	}

	/**
	 * The directory that holds the running jar, or the class directory when not run from a jar.
	 */
	public static String getExecutableJarParentDir() {
		try {
			File location = new File(PathUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isFile() ? location.getParent() : location.getPath();
		} catch (URISyntaxException e) {
			logger.throwing(e);
			return new File("").getAbsolutePath();
		}
	}

	/**
	 * The last element of a path written with '/' or '\', e.g. "binary/a_1.0.zip" gives "a_1.0.zip".
	 */
	public static String getFileName(String path) {
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	public static String getTempFileParent() throws IOException {
		return new File(System.getProperty("java.io.tmpdir")).getCanonicalPath();
	}

	/**
	 * A classpath resource of the manager, or null when there is none.
	 */
	public static InputStream getResourceAsStream(String resource) {
		return PathUtil.class.getResourceAsStream(resource);
	}

	/**
	 * Writes the stream to the file, replacing it, and closes the stream.
	 */
	public static void writeFileFromInputStream(InputStream in, File file) throws IOException {
		if (in == null) {
			throw new IOException("No input for " + file);
		}
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			ResourceUtil.closeObjectSilently(in);
		}
	}

	/**
	 * Copies a classpath resource to a new temp file, deleted when the JVM exits. Returns null when
	 * the resource does not exist.
	 */
	public static File getTempFileFromResource(String resource, String prefix, String suffix) throws IOException {
		InputStream in = getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		File tmp = File.createTempFile(prefix, suffix);
		tmp.deleteOnExit();
		writeFileFromInputStream(in, tmp);
		return tmp;
	}

	/**
	 * The text of a classpath resource, or null when it does not exist or cannot be read.
	 */
	public static String readAllTextFromResource(String resource) {
		InputStream in = getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.throwing(e);
			return null;
		} finally {
			ResourceUtil.closeObjectSilently(in);
		}
	}

	/**
	 * The text of a file, its lines joined with "\n" when withLineBreaks is set and run together
	 * otherwise. Returns "" when the file cannot be read.
	 */
	public static String readAllTextFromFile(String path, boolean withLineBreaks) {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
			String line;
			while ((line = reader.readLine()) != null) {
				if (withLineBreaks && text.length() > 0) {
					text.append('\n');
				}
				text.append(line);
			}
		} catch (IOException e) {
			logger.error("Cannot read " + path);
			logger.throwing(e);
			return "";
		} finally {
			ResourceUtil.closeObjectSilently(reader);
		}
		return text.toString();
	}

	/**
	 * Writes the text to the file in UTF-8, creating its directory.
	 */
	public static void writeFileFromString(String path, String text) throws UMException {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.throwing(e);
			throw new UMException(ErrorCode.INTERNAL_ERROR, path, e);
		}
	}

	public static void fileCopy(String from, String to) throws IOException {
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean remove(String path) {
		return remove(new File(path));
	}

	/**
	 * Deletes a file or a whole directory tree. Symbolic links are deleted, never followed.
	 * Returns true when nothing is left, also when nothing was there.
	 */
	public static boolean remove(File file) {
		Path path = file.toPath();
		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			return true;
		}
		try {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) throws IOException {
					Files.delete(p);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
					if (e != null) {
						throw e;
					}
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			logger.error("Cannot remove " + file);
			logger.throwing(e);
			return false;
		}
		return true;
	}

	/**
	 * Removes everything in dir except the entry named keep.
	 */
	public static boolean removeExceptDirectory(String dir, String keep) {
		File[] children = new File(dir).listFiles();
		if (children == null) {
			return false;
		}
		boolean result = true;
		for (File child : children) {
			if (!child.getName().equals(keep) && !remove(child)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Moves or renames a file or directory, replacing an existing file at the target.
	 */
	public static boolean move(File from, File to) {
		try {
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.error("Cannot move " + from + " to " + to);
			logger.throwing(e);
			return false;
		}
	}

	/**
	 * Moves one file, copying it when it cannot be renamed (e.g. to another file system).
	 */
	public static boolean moveFile(File from, File to) {
		return move(from, to);
	}

	/**
	 * Puts from into toDir (as toDir/name) as hard links: directories are created, files are
	 * linked and replace existing files. Symbolic links are copied as links unless followLinks is
	 * set, in which case the trees they point to are linked.
	 */
	public static boolean copyHardLink(File from, File toDir, boolean followLinks) {
		final Path source = from.toPath();
		final Path target = toDir.toPath().resolve(from.getName());
		Set<FileVisitOption> options = followLinks ? EnumSet.of(FileVisitOption.FOLLOW_LINKS)
				: EnumSet.noneOf(FileVisitOption.class);
		try {
			Files.walkFileTree(source, options, Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					Files.createDirectories(target.resolve(source.relativize(dir)));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Path to = target.resolve(source.relativize(file));
					Files.deleteIfExists(to);
					if (attrs.isSymbolicLink()) {
						Files.createSymbolicLink(to, Files.readSymbolicLink(file));
					} else {
						Files.createLink(to, file);
					}
					return FileVisitResult.CONTINUE;
				}
			});
			return true;
		} catch (IOException e) {
			logger.error("Cannot link " + from + " into " + toDir);
			logger.throwing(e);
			return false;
		}
	}

	/**
	 * Deletes a file, an empty directory or a symbolic link (not its target), if it exists.
	 */
	public static void deleteIfExists(File file) throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * Deletes the entry at this path itself without following a link there.
	 */
	public static void deleteSymbolicLink(File link) throws IOException {
		Files.deleteIfExists(link.toPath());
	}
}
