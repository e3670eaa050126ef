package org.ixvanix.manager.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.Config.ServerType;
import org.ixvanix.manager.core.model.Distribution;
import org.ixvanix.manager.core.model.Snapshot;
import org.ixvanix.manager.core.model.SnapshotList;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.pkg.PackageSet;
import org.ixvanix.manager.pkg.PackageUtil;
import org.ixvanix.manager.util.Log;
import org.ixvanix.manager.util.NetworkUtil;

/**
 * Distributions and snapshots of the configured repository (the first Repository entry of
 * repository.info). Snapshot lists are read once per distribution and kept, newest first. The
 * server type is Config's, so both give one value.
 */
public class RepositoryManager {
	private static final Logger logger = Log.getLogger(RepositoryManager.class);

	private static final String MANUAL_SNAPSHOT_TYPE = "manual";

	private static RepositoryManager repoMgr = null;

	private String repository = null;
	private String currentDistribution = null;
	private ArrayList<Distribution> distributions = new ArrayList<Distribution>();
	private HashMap<String, SnapshotList> snapshotLists = new HashMap<String, SnapshotList>();
	private String imageFileName = null;
	private boolean networkOK = false;
	private boolean pNetworkOK = false;

	private RepositoryManager() {
	}

	public static synchronized RepositoryManager getInstance() {
		if (repoMgr == null) {
			repoMgr = new RepositoryManager();
		}
		return repoMgr;
	}

	/**
	 * Reads the distribution list and the snapshot list of the configured distribution. The
	 * network counts as OK once the distribution list has been read.
	 */
	public void init() throws UMException {
		networkOK = false;
		refresh();
		networkOK = true;

		currentDistribution = Config.getInstance().getConfigFile().getDistribution();
		if (getDistributionByName(currentDistribution) == null) {
			throw new UMException(ErrorController.ErrorCode.DISTRIBUTION_NOT_FOUND, currentDistribution);
		}
		readSnapshotList(currentDistribution);
	}

	/**
	 * Forgets what was read and reads the distribution list of the repository now configured.
	 * 
	 * @return whether the repository lists any distribution
	 */
	public boolean refresh() throws UMException {
		clearData();
		repository = Config.getInstance().getSDKRepositoryList().iterator().next();
		distributions = RepositoryUtil.readDistributionListFromRepository(repository);
		return !distributions.isEmpty();
	}

	public void clearData() {
		distributions = new ArrayList<Distribution>();
		snapshotLists = new HashMap<String, SnapshotList>();
	}

	public List<String> getDistributionList() {
		List<String> names = new ArrayList<String>();
		for (Distribution distribution : distributions) {
			names.add(distribution.getName());
		}
		return names;
	}

	/**
	 * Returns null when the repository has no distribution of that name.
	 */
	public Distribution getDistributionByName(String name) {
		for (Distribution distribution : distributions) {
			if (distribution.getName().equals(name)) {
				return distribution;
			}
		}
		return null;
	}

	/**
	 * Returns null when the distribution is unknown or its snapshot list cannot be read.
	 */
	public SnapshotList getSnapshotList(String distName) {
		if (getDistributionByName(distName) == null) {
			return null;
		}
		try {
			return readSnapshotList(distName);
		} catch (UMException e) {
			logger.throwing(e);
			return null;
		}
	}

	/**
	 * The snapshots of type "manual", newest first, or null as getSnapshotList gives it.
	 */
	public SnapshotList getManualSnapshotList(String distName) {
		SnapshotList snapshots = getSnapshotList(distName);
		if (snapshots == null) {
			return null;
		}
		SnapshotList manualSnapshots = new SnapshotList();
		for (Snapshot snapshot : snapshots) {
			if (MANUAL_SNAPSHOT_TYPE.equalsIgnoreCase(snapshot.getType())) {
				manualSnapshots.add(snapshot);
			}
		}
		return manualSnapshots;
	}

	/**
	 * The newest snapshot whose type does not contain "temp", else the newest one, as
	 * RepositoryUtil.readLatestSnapshot chooses it. Null when there is none.
	 */
	public Snapshot getLatestSnapshot(String distName) {
		SnapshotList snapshots = getSnapshotList(distName);
		if (snapshots == null || snapshots.isEmpty()) {
			return null;
		}
		for (Snapshot snapshot : snapshots) {
			String type = snapshot.getType();
			if (type != null && !type.toLowerCase().contains("temp")) {
				return snapshot;
			}
		}
		return snapshots.get(0);
	}

	/**
	 * The latest snapshot of the current distribution.
	 */
	public Snapshot getLatestSnapshot() {
		return getLatestSnapshot(currentDistribution);
	}

	public void setCurrentDistribution(String distName) {
		this.currentDistribution = distName;
	}

	public void setServerType(ServerType serverType) {
		Config.getInstance().setServerType(serverType);
	}

	public boolean isLocalServerType() {
		return Config.getInstance().getServerType() == ServerType.LOCAL;
	}

	/**
	 * The SDK image file the local repository was extracted from.
	 */
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	/**
	 * Whether moving to the package list at repoURL (and snapshotPath, or the latest snapshot when
	 * null) would take an installed package back to an older version. A list that cannot be read
	 * counts as not outdated.
	 */
	public boolean isOutdatedSnapshotURL(String repoURL, String snapshotPath) {
		try {
			PackageSet targetPackages = PackageUtil.readPackageListFromRepository(repoURL, snapshotPath);
			for (Package installed : PackageManager.getInstance().getInstalledPackages()) {
				Package target = targetPackages.getPackageByName(installed.getPackageName());
				if (target != null && installed.getVersion().compareTo(target.getVersion()) > 0) {
					logger.trace("\t" + installed.getPackageName() + " " + installed.getVersion() + " is newer than "
							+ target.getVersion());
					return true;
				}
			}
		} catch (UMException e) {
			logger.throwing(e);
		}
		return false;
	}

	public boolean isOutdatedSnapshotURL(String repoURL) {
		return isOutdatedSnapshotURL(repoURL, null);
	}

	public boolean isNetworkOK() {
		return networkOK;
	}

	public void setNetworkOK(boolean networkOK) {
		this.networkOK = networkOK;
	}

	/**
	 * The network state the window showed last.
	 */
	public boolean ispNetworkOK() {
		return pNetworkOK;
	}

	public void setpNetworkOK(boolean pNetworkOK) {
		this.pNetworkOK = pNetworkOK;
	}

	private synchronized SnapshotList readSnapshotList(String distName) throws UMException {
		SnapshotList snapshots = snapshotLists.get(distName);
		if (snapshots == null) {
			snapshots = new SnapshotList();
			snapshots.addAll(RepositoryUtil.readSnapshotListFromRepository(NetworkUtil.getURL(repository, distName)));
			Collections.sort(snapshots);
			snapshotLists.put(distName, snapshots);
		}
		return snapshots;
	}
}
