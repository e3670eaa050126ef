/*
 * Defines enums naming run commands and options, each constant supplying its command string and
 * help description, plus a holder for a selected command, its options and extra text. Lookups such
 * as getOptionsBoolean and getOptionsValue search the holder's lists and read the value stored in
 * the matching enum constant. Because enum constants exist once per JVM, values set through
 * setValue are shared by every CLIOptions instance.
 */
package org.ixvanix.library.sdkutils.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * Process command and arguments
 */
public class CLIOptions {
	/**
	 * Each constant overrides the abstract command and description methods in its own body.
	 */
	public enum GLOBAL_OPTION {
		HELP {
			public String command() {
				return "--help";
			}

			@Override
			public String description() {
				return "Show help message.";
			}
		};

		public abstract String command();

		public abstract String description();

	}

	public enum RUN_COMMAND {
		RUN_HELP {
			public String command() {
				return "--help";
			}

			@Override
			public String description() {
				return "Show help message.";
			}
		},

		SHOW_SDK_PATH {
			public String command() {
				return "show-sdk-path";
			}

			@Override
			public String description() {
				return "Show absolute path of the Tizen-SDK";
			}
		},

		SHOW_SDKDATA_PATH {
			public String command() {
				return "show-sdkdata-path";
			}

			@Override
			public String description() {
				return "Show absolute path of the Tizen-SDK data";
			}
		},

		SHOW_SDK_VERSION {
			public String command() {
				return "show-sdk-version";
			}

			@Override
			public String description() {
				return "Show version of the Tizen-SDK";
			}
		},
		
		SHOW_NOTIFICATION {
			public String command() {
				return "show-notification";
			}

			@Override
			public String description() {
				return "Show notification pop-up";
			}
		},
		
		SHOW_PACKAGES {
			public String command() {
				return "show-packages";
			}

			@Override
			public String description() {
				return "Show package informations";
			}
		},
		
		RUN_PKGMGR {
			public String command() {
				return "run-packagemanager";
			}

			@Override
			public String description() {
				return "Display the Package Manager";
			}
		},
		
		
		
		VERSION {
			public String command() {
				return "version";
			}

			@Override
			public String description() {
				return "Show the sdkutils version";
			}
		},
				
		SHOW_AUTOUPDATE {
			public String command() {
				return "show-autoupdate";
			}

			@Override
			public String description() {
				return "Show auto update value";
			}
		},
		
		SET_AUTOUPDATE {
			public String command() {
				return "set-autoupdate";
			}

			@Override
			public String description() {
				return "Set auto update value";
			}
		};

		public abstract String command();

		public abstract String description();

	}

	public enum OPTIONS_BOOLEAN {
		CACHE {
			// set value
			private boolean value = false;

			// The flag lives in the enum constant itself, so setting it affects every holder that
			// lists CACHE; it starts false.
			public void setValue(boolean value) {
				this.value = value;
			}

			public boolean getValue() {
				return value;
			}

			public String command() {
				return "--cache";
			}

			@Override
			public String description() {
				return "Usable cache";
			}
		};

		public abstract String command();

		public abstract void setValue(boolean value);

		public abstract boolean getValue();

		public abstract String description();

	}

	public enum OPTIONS_HAS_VALUE {
		PACKAGE_NAME {
			// option value
			private String value;

			public String command() {
				return "--pkgname";
			}

			// Same for the package name: one String per JVM, null until set.
			public void setValue(String value) {
				this.value = value;
			}

			public String getValue() {
				return value;
			}

			@Override
			public String description() {
				return "Specify a package name for listing dependency";
			}
		};

		public abstract String command();

		public abstract void setValue(String value);

		public abstract String getValue();

		public abstract String description();

	}

	//
	// Private Values
	//
	private RUN_COMMAND runcommand;
	/**
	 * Null until setExtraOptions is called.
	 */
	private String extraOptions = null;

	/**
	 * Both lists start empty and may be replaced wholesale by the setters, which store the passed
	 * list reference rather than a copy.
	 */
	private List<OPTIONS_HAS_VALUE> optionsHasValueList = new ArrayList<OPTIONS_HAS_VALUE>();
	private List<OPTIONS_BOOLEAN> optionsBooleanList = new ArrayList<OPTIONS_BOOLEAN>();

	public RUN_COMMAND getRuncommand() {
		return runcommand;
	}

	public void setRuncommand(RUN_COMMAND runcommand) {
		this.runcommand = runcommand;
	}

	public List<OPTIONS_HAS_VALUE> getOptionsHasValueList() {
		return optionsHasValueList;
	}

	public void setOptionsHasValueList(
			List<OPTIONS_HAS_VALUE> optionsHasValueList) {
		this.optionsHasValueList = optionsHasValueList;
	}

	public List<OPTIONS_BOOLEAN> getOptionsBooleanList() {
		return optionsBooleanList;
	}

	public void setOptionsBooleanList(List<OPTIONS_BOOLEAN> optionsBooleanList) {
		this.optionsBooleanList = optionsBooleanList;
	}

	public boolean getOptionsBoolean(OPTIONS_BOOLEAN ob) {
		// Enum equality is identity, so indexOf only tests whether ob is in the list; the value
		// returned is that of ob itself. Example: CACHE set true but absent from the list gives
		// false; present, it gives true.
		int indexOf = optionsBooleanList.indexOf(ob);
		if (indexOf >= 0) {
			return optionsBooleanList.get(indexOf).getValue();
		}
		return false;
	}

	public String getOptionsValue(OPTIONS_HAS_VALUE ohv) {
		// Same lookup for valued options: null when ohv is absent, otherwise the string stored in
		// the constant, which may also be null if never set.
		int indexOf = optionsHasValueList.indexOf(ohv);

		if (indexOf >= 0) {
			return optionsHasValueList.get(indexOf).getValue();
		}

		return null;
	}

	public String getExtraOptions() {
		return extraOptions;
	}

	public void setExtraOptions(String extraOptions) {
		this.extraOptions = extraOptions;
	}

}
