package org.ixvanix.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;

import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in package server (stubs/package-server/www, built by its build.sh) served on
 * 127.0.0.1, and a test SDK pointing at it. The core's managers are one per process, so each
 * test class runs in its own JVM (surefire reuseForks=false) with one SDK.
 */
public class StandIn {
	public static final File WWW = new File("stubs/package-server/www");
	private static String url;

	/** Builds the stand-in's zips and lists once, serves them, and gives the server's URL. */
	public static synchronized String serverUrl() throws Exception {
		if (url == null) {
			if (!new File(WWW, "stable/binary").isDirectory()
					&& new ProcessBuilder("bash", "stubs/package-server/build.sh").inheritIO().start().waitFor() != 0) {
				throw new IOException("stubs/package-server/build.sh failed");
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				File file = new File(WWW, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
				exchange.close();
			});
			server.start();
			url = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return url;
	}

	/** Writes a Java agent jar of the test class premain and its inner classes, as built in target/test-classes. */
	public static File agent(File jar, Class<?> premain) throws IOException {
		String path = premain.getName().replace('.', '/');
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Premain-Class", premain.getName());
		jar.getAbsoluteFile().getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			for (File file : new File("target/test-classes/" + folder)
					.listFiles((dir, name) -> name.startsWith(path.substring(folder.length())))) {
				out.putNextEntry(new JarEntry(folder + file.getName()));
				out.write(Files.readAllBytes(file.toPath()));
			}
		}
		return jar;
	}

	/**
	 * Lays out an SDK in dir (sdk.info, package-manager/, .info/repository.info with the given
	 * body unless null) and initialises SDKInfo for it as the program's -path option does.
	 */
	public static File sdk(File dir, String repositoryInfo) throws Exception {
		File sdk = dir.getCanonicalFile();
		new File(sdk, "package-manager").mkdirs();
		new File(sdk, ".info").mkdirs();
		write(new File(sdk, "sdk.info"), "TIZEN_SDK_INSTALLED_PATH=" + sdk + "\nTIZEN_SDK_DATA_PATH=" + sdk + "-data\n");
		if (repositoryInfo != null) {
			write(new File(sdk, ".info/repository.info"), repositoryInfo);
		}
		Config.executablePath = new File(sdk, "package-manager").getPath();
		SDKInfo.init();
		return sdk;
	}

	/** repository.info for the stand-in server and a distribution. */
	public static String repositoryInfo(String dist) throws Exception {
		return "Repository: " + serverUrl() + "\nDistribution: " + dist + "\nAuto-Update: true\n\n";
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
