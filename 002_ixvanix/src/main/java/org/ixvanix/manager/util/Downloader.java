package org.ixvanix.manager.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.ProxyConfigFile;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;

/**
 * Downloads one http(s): or file: URL, whole or a byte range, through the proxy set in the
 * manager's configuration.
 */
public class Downloader {

	private static final Logger logger = Log.getLogger(Downloader.class);

	private static final int DEFAULT_RETRY_COUNT = 2;
	private static final int TIMEOUT_MILLIS = 30000;
	private static final int RETRY_DELAY_MILLIS = 1000;
	private static final int BUFFER_SIZE = 64 * 1024;

	private final URL url;
	private final int retryCount;

	public Downloader(URL url) {
		this(url, DEFAULT_RETRY_COUNT);
	}

	/**
	 * @param retryCount how often a failed download is tried again
	 */
	public Downloader(URL url, int retryCount) {
		this.url = url;
		this.retryCount = retryCount;
	}

	/**
	 * Downloads the whole file to targetPath, replacing it.
	 */
	public long download(String targetPath, DownloadProgressMonitor monitor) throws UMException {
		return download(targetPath, 0L, -1L, monitor);
	}

	/**
	 * Downloads maxDownloadSize bytes (-1: up to the end) starting at offset skipBytes, and writes
	 * them at the same offset of targetPath, so several ranges can fill one file. A whole-file
	 * download (0, -1) replaces the file.
	 *
	 * @return the number of bytes written, or -1 when the server has no such file
	 * @throws UMException CANNOT_DOWNLOAD_FILE when every try failed or the proxy asked for
	 *             credentials that were not given,
	 *             CANCELED_DOWNLOADING_PACKAGE_FILE when the monitor was canceled or the thread
	 *             interrupted
	 */
	public long download(String targetPath, long skipBytes, long maxDownloadSize,
			DownloadProgressMonitor monitor) throws UMException {
		IOException lastError = null;
		for (int tried = 0; tried <= retryCount; tried++) {
			if (tried > 0) {
				try {
					Thread.sleep(RETRY_DELAY_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new UMException(ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE, url.toString());
				}
			}
			try {
				return downloadOnce(targetPath, skipBytes, maxDownloadSize, monitor);
			} catch (FileNotFoundException e) {
				logger.error("File not found => " + url);
				return -1;
			} catch (IOException e) {
				lastError = e;
				logger.warn("Download failed (try " + (tried + 1) + ") => " + url + " : " + e);
			}
		}
		throw new UMException(ErrorCode.CANNOT_DOWNLOAD_FILE, url.toString(), lastError);
	}

	private long downloadOnce(String targetPath, long skipBytes, long maxDownloadSize,
			DownloadProgressMonitor monitor) throws IOException, UMException {
		logger.trace("Download " + url + " => " + targetPath + " (from " + skipBytes + ", size " + maxDownloadSize + ")");
		URLConnection connection = openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);

		// Bytes still to skip in the stream; a server that answers a range request with 206 has
		// skipped them already.
		long toSkip = skipBytes;
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection http = (HttpURLConnection) connection;
			if (skipBytes > 0 || maxDownloadSize >= 0) {
				String last = maxDownloadSize >= 0 ? Long.toString(skipBytes + maxDownloadSize - 1) : "";
				http.setRequestProperty("Range", "bytes=" + skipBytes + "-" + last);
			}
			int status = http.getResponseCode();
			if (status >= 400) {
				ResourceUtil.closeObjectSilently(http.getErrorStream());
				http.disconnect();
			}
			if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
				throw new FileNotFoundException(url.toString());
			} else if (status == HttpURLConnection.HTTP_PROXY_AUTH) {
				// The proxy authentication was canceled: no further try asks again.
				throw new UMException(ErrorCode.CANNOT_DOWNLOAD_FILE, url.toString() + " : HTTP " + status);
			} else if (status >= 400) {
				throw new IOException("HTTP " + status + " " + http.getResponseMessage());
			} else if (status == HttpURLConnection.HTTP_PARTIAL) {
				toSkip = 0;
			}
		}

		long total = maxDownloadSize;
		if (total < 0 && connection.getContentLengthLong() >= 0) {
			total = connection.getContentLengthLong() - toSkip;
		}

		InputStream in = null;
		RandomAccessFile out = null;
		try {
			in = connection.getInputStream();
			while (toSkip > 0) {
				long skipped = in.skip(toSkip);
				if (skipped <= 0) {
					throw new IOException("Cannot skip to offset " + skipBytes);
				}
				toSkip -= skipped;
			}

			File target = new File(targetPath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(target, "rw");
			if (skipBytes == 0 && maxDownloadSize < 0) {
				out.setLength(0);
			}
			out.seek(skipBytes);

			byte[] buffer = new byte[BUFFER_SIZE];
			long written = 0;
			while (maxDownloadSize < 0 || written < maxDownloadSize) {
				if (monitor.isCanceled() || Thread.currentThread().isInterrupted()) {
					throw new UMException(ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE, url.toString());
				}
				int length = buffer.length;
				if (maxDownloadSize >= 0) {
					length = (int) Math.min(length, maxDownloadSize - written);
				}
				int read = in.read(buffer, 0, length);
				if (read < 0) {
					break;
				}
				out.write(buffer, 0, read);
				written += read;
				if (total > 0) {
					monitor.setCurrentWork((int) (written * 100 / total));
				}
			}
			monitor.setCurrentWork(100);
			logger.trace("Downloaded " + written + " bytes => " + targetPath);
			return written;
		} finally {
			ResourceUtil.closeObjectSilently(in);
			ResourceUtil.closeObjectSilently(out);
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * http(s) connections use the saved proxy type: DIRECT none, MANUAL the saved host and port,
	 * AUTOMATIC (or nothing saved) the JVM's own proxy selection.
	 */
	private URLConnection openConnection() throws IOException {
		if (!url.getProtocol().startsWith("http")) {
			return url.openConnection();
		}
		ProxyConfigFile proxyConfig = Config.getInstance().getProxyConfig();
		String type = proxyConfig.getProxyType();
		if (ProxyConfigFile.ProxyType.DIRECT.toString().equals(type)) {
			return url.openConnection(Proxy.NO_PROXY);
		} else if (ProxyConfigFile.ProxyType.MANUAL.toString().equals(type)) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(proxyConfig.getProxyHost(), proxyConfig.getProxyPort()));
			return url.openConnection(proxy);
		}
		return url.openConnection();
	}
}
