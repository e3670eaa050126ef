/*
 * Checks that initialising Config fails with CONFIG_FILE_NOT_FOUND when the SDK laid out by
 * StandIn.sdk has no repository information.
 */
package org.ixvanix.manager.core.config;

import static org.junit.Assert.*;

import java.io.File;

import org.ixvanix.manager.StandIn;
import org.ixvanix.manager.exception.ErrorController.ErrorCode;
import org.ixvanix.manager.exception.UMException;
import org.junit.Test;

public class MissingConfigTest {
	@Test
	public void missingRepositoryInfoGivesItsError() throws Exception {
		StandIn.sdk(new File("target/missing-config/sdk"), null);
		try {
			Config.getInstance().init();
			// Reached only if init returns normally, which fails the test.
			fail();
		} catch (UMException e) {
			assertEquals(ErrorCode.CONFIG_FILE_NOT_FOUND, e.getErrorCode());
		}
	}
}
