package org.ixvanix.manager.core.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.model.Property;
import org.ixvanix.manager.core.model.PropertySection;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.ResourceUtil;

/**
 * The proxy settings of .info/proxy.conf: "Proxy-Type", "Proxy-Server" and "Proxy-Port" lines
 * in the property section format. The type is the name of a ProxyType; for the direct and
 * automatic types the server and port are empty.
 */
public class ProxyConfigFile {

	private static final Logger logger = Log.getLogger(ProxyConfigFile.class);

	private static final String FIELD_PROXY_TYPE = "Proxy-Type";
	private static final String FIELD_PROXY_SERVER = "Proxy-Server";
	private static final String FIELD_PROXY_PORT = "Proxy-Port";

	public enum ProxyType {
		DIRECT, AUTOMATIC, MANUAL
	}

	private String proxyType = "";
	private String proxyServer = "";
	private String proxyPort = "";

	/**
	 * Only the first section is read; keys it does not hold keep their values.
	 */
	public void load(String path) throws UMException {
		List<PropertySection> sections = new PropertyParser().readFromFile(path);
		if (sections.isEmpty()) {
			return;
		}

		for (Property property : sections.get(0).getProperties()) {
			if (FIELD_PROXY_TYPE.equals(property.getName())) {
				proxyType = property.getValue();
			} else if (FIELD_PROXY_SERVER.equals(property.getName())) {
				proxyServer = property.getValue();
			} else if (FIELD_PROXY_PORT.equals(property.getName())) {
				proxyPort = property.getValue();
			}
		}
	}

	public void saveProxyConfig(String path) throws UMException {
		File file = new File(path);
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
					StandardCharsets.UTF_8));
			writer.write(FIELD_PROXY_TYPE + ": " + proxyType + "\n");
			writer.write(FIELD_PROXY_SERVER + ": " + proxyServer + "\n");
			writer.write(FIELD_PROXY_PORT + ": " + proxyPort + "\n");
			writer.write("\n");
			writer.close();
		} catch (IOException e) {
			logger.error("Cannot write proxy config file => " + path);
			throw new UMException(ErrorController.ErrorCode.FAILED_TO_SAVE_CONFIG_FILE, e);
		} finally {
			ResourceUtil.closeObjectSilently(writer);
		}
	}

	public String getProxyType() {
		return proxyType;
	}

	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	public String getProxyHost() {
		return proxyServer;
	}

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	/**
	 * Returns -1 when no port is set or the stored text is not a number.
	 */
	public int getProxyPort() {
		try {
			return Integer.parseInt(proxyPort.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}
}
