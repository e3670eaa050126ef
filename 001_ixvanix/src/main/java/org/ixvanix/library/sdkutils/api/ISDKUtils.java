package org.ixvanix.library.sdkutils.api;

/**
 * The SDK tools SDK-Utils can find and start, and the result of starting one.
 */
public interface ISDKUtils {

    enum SdkTool {
        TIZEN_STUDIO, PACKAGE_MANAGER, EMULATOR_MANAGER, DYNAMIC_ANALYZER, CERTIFICATE_MANAGER,
        DEVICE_MANAGER, NOTIFICATION_POPUP;

        /**
         * The name a user gives on the command line, e.g. "emulator-manager".
         */
        @Override
        public String toString() {
            return name().toLowerCase().replace('_', '-');
        }

        /**
         * Null when no tool has this name.
         */
        public static SdkTool getSdkTool(String name) {
            for (SdkTool tool : values()) {
                if (tool.toString().equals(name)) {
                    return tool;
                }
            }
            return null;
        }
    }

    enum ExecuteResult {
        SUCCESS, FAIL, NOT_INSTALLED
    }
}
