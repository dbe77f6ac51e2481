/*
 * Checks that UMengTool reaches MobclickAgent only while Constants.isUmeng is true, reading what
 * MobclickAgent logs through Robolectric's ShadowLog.
 */
package com.garsario.fullad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsario.fullad.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UMengToolTest {
	@Test
	public void reportsToUMengOnlyWhenItIsOn() {
		UMengTool tool = UMengTool.getInstance(RuntimeEnvironment.getApplication());
		try {
			Constants.isUmeng = false;
			// With the flag off, neither init nor onClickEvent may leave any MobclickAgent log.
			tool.init("5a1b2c3d", "test");
			tool.onClickEvent("more_games");
			assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());

			Constants.isUmeng = true;
			// init runs again after the flag turns on. The expected onResume line sits at index 0,
			// so the first init logged nothing, and the report comes before the click event at
			// index 1.
			tool.init("5a1b2c3d", "test");
			tool.onClickEvent("more_games");
			assertEquals("onResume com.example.message key=5a1b2c3d channel=test", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
			assertEquals("onEvent com.example.message more_games", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
		} finally {
			// Constants.isUmeng is static, so it is set back to true even when an assertion fails,
			// and tests that run later never start with it off.
			Constants.isUmeng = true;
		}
	}
}
