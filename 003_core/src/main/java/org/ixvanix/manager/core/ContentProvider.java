package org.ixvanix.manager.core;

import org.apache.logging.log4j.Logger;
import org.ixvanix.manager.core.config.Config;
import org.ixvanix.manager.core.config.SDKInfo;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.ComponentManager;
import org.ixvanix.manager.pkg.PackageManager;
import org.ixvanix.manager.util.Log;

/**
 * Provide (data) contents
 */
public class ContentProvider {
	private static final Logger logger = Log.getLogger(ContentProvider.class);
	
	/**
	 * Bit flags for the components init(int) can start; values are meant to be combined with OR.
	 */
	public enum ClassOption {
		C_SDK_INFO		(1),
		C_CONFIG		(1<<1),
		C_REPO_MGR		(1<<2),
		C_EXT_MGR		(1<<3),
		/**
		 * (1<<4) - 1 = 15 = binary 1111, the OR of SDK_INFO, CONFIG, REPO_MGR and EXT_MGR. It has
		 * no bit of its own and overlaps those four, while PKG_MGR takes 16.
		 */
		C_ALTER_MGR		((1<<4) - 1), // for initialization, needs all resources above
		C_PKG_MGR		(1<<4),
		C_COMP_MGR		(1<<5),
		C_INST_CTR		(1<<6);
		
		private int option;
		
		private ClassOption(int option) {
			this.option = option;
		}
		
		/**
		 * get option
		 * @return
		 */
		public int getOption() {
			return option;
		}
	}
	
	private static ContentProvider contentProvider = null;

	/**
	 * The fields hold the process-wide managers, so X.getInstance() and getX() give one object.
	 * Config and InstallController read the SDK paths when they are first made, so the shared
	 * provider must be first asked for after SDKInfo.init(). AlternativeManager only stores the
	 * reference and reads config through the getter later, at init time.
	 */
	private SDKInfo sdkInfo = new SDKInfo();
	private Config config = Config.getInstance();
	private RepositoryManager repoMgr = RepositoryManager.getInstance();
	private ExtRepositoryManager extRepoMgr = ExtRepositoryManager.getInstance();
	private AlternativeManager alterMgr = new AlternativeManager(this);
	private PackageManager pkgMgr = PackageManager.getInstance();
	private ComponentManager compMgr = ComponentManager.getInstance();
	private InstallController instController = InstallController.getInstance();
	
	private ContentProvider() {
	}

	/**
	 * The one provider of the process, made on the first call.
	 */
	public static synchronized ContentProvider getInstance() {
		if (contentProvider == null) {
			contentProvider = new ContentProvider();
		}
		return contentProvider;
	}

	/**
	 * initialize
	 * @param option
	 * 
	 * @throws UMException
	 */
	public void init(int option) throws UMException {
		// Steps run in dependency order. AlternativeManager.init needs sdkInfo for its cache path
		// and config for the repository URL, so those two must be initialized before it. Each
		// option is tested by its bits; C_ALTER_MGR spans the four options before it, so it runs
		// only when all four are given.
		if( (option & ClassOption.C_SDK_INFO.getOption()) > 0 ) {
			logger.trace("\tInitializing sdk path(info) file.");
			sdkInfo.init();
		}
		if( (option & ClassOption.C_CONFIG.getOption()) > 0 ) {
			logger.trace("\tInitializing configuration file.");
			config.init();
		}
		if( (option & ClassOption.C_REPO_MGR.getOption()) > 0 ) {
			logger.trace("\tInitializing repository manager.");
			repoMgr.init();
		}
		if( (option & ClassOption.C_EXT_MGR.getOption()) > 0 ) {
			logger.trace("\tInitializing extension repository controller.");
			extRepoMgr.init(true);
		}
		if( (option & ClassOption.C_ALTER_MGR.getOption()) == ClassOption.C_ALTER_MGR.getOption() ) {
			logger.trace("\tInitializing alternative manager controller.");
			// Passing true makes alternative-info failures logged rather than thrown, so startup
			// continues with an empty alternative list.
			alterMgr.init(true);
		}		
		if( (option & ClassOption.C_PKG_MGR.getOption()) > 0 ) {
			logger.trace("\tInitializing package manager controller.");
			pkgMgr.init(true);
		}
		if( (option & ClassOption.C_COMP_MGR.getOption()) > 0 ) {
			logger.trace("\tInitializing component manager controller.");
			compMgr.init();
		}
		if( (option & ClassOption.C_INST_CTR.getOption()) > 0 ) {
			logger.trace("\tInitializing insall controller controller.");
			instController.init();
		}
	}

	/**
	 * initialize
	 * 
	 * @throws UMException
	 */
	public void init() throws UMException {
		logger.trace("\tInitializing sdk path(info) file.");
		sdkInfo.init();
		logger.trace("\tInitializing configuration file.");
		config.init();
		logger.trace("\tInitializing repository manager.");
		repoMgr.init();
		logger.trace("\tInitializing extension repository controller.");
		extRepoMgr.init(true);
		logger.trace("\tInitializing alternative manager controller.");
		alterMgr.init(true);
		logger.trace("\tInitializing package manager controller.");
		pkgMgr.init(true);
		logger.trace("\tInitializing component manager controller.");
		compMgr.init();
		logger.trace("\tInitializing insall controller controller.");
		instController.init();
	}

	/**
	 * @return SDKInfo
	 */
	public SDKInfo getSDKInfo() {
		return sdkInfo;
	}

	/**
	 * set SDKInfo
	 * @param sdkInfo
	 */
	public void setSDKInfo(SDKInfo sdkInfo) {
		this.sdkInfo = sdkInfo;
	}

	/**
	 * get Config
	 * @return
	 */
	public Config getConfig() {
		return config;
	}

	/**
	 * set Config
	 * @param config
	 */
	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * get RepositoryManager
	 * @return
	 */
	public RepositoryManager getRepoMgr() {
		return repoMgr;
	}

	/**
	 * set RepositoryManager
	 * @param repoMgr
	 */
	public void setRepoMgr(RepositoryManager repoMgr) {
		this.repoMgr = repoMgr;
	}

	/**
	 * get RepositoryManager (for extension)
	 * @return
	 */
	public ExtRepositoryManager getExtRepoMgr() {
		return extRepoMgr;
	}

	/**
	 * set RepositoryManager (for extension)
	 * @param extRepoMgr
	 */
	public void setExtRepoMgr(ExtRepositoryManager extRepoMgr) {
		this.extRepoMgr = extRepoMgr;
	}

	/**
	 * get AlternativeManager
	 * @return
	 */
	public AlternativeManager getAlterMgr() {
		return alterMgr;
	}

	/**
	 * set AlternativeManager
	 * @param alterMgr
	 */
	public void setAlterMgr(AlternativeManager alterMgr) {
		this.alterMgr = alterMgr;
	}

	/**
	 * get PackageManager
	 * @return
	 */
	public PackageManager getPkgMgr() {
		return pkgMgr;
	}

	/**
	 * set PackageManager
	 * @param pkgMgr
	 */
	public void setPkgMgr(PackageManager pkgMgr) {
		this.pkgMgr = pkgMgr;
	}

	/**
	 * get ComponentManager 
	 * @return
	 */
	public ComponentManager getCompMgr() {
		return compMgr;
	}

	/**
	 * set ComponentManager
	 * @param compMgr
	 */
	public void setCompMgr(ComponentManager compMgr) {
		this.compMgr = compMgr;
	}

	/**
	 * get InstallController
	 * @return
	 */
	public InstallController getInstController() {
		return instController;
	}

	/**
	 * set InstallController
	 * @param instController
	 */
	public void setInstController(InstallController instController) {
		this.instController = instController;
	}
}
