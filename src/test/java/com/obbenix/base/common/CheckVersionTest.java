/*
 * Checks the version check two ways: through the page bridge, against a stub update server whose
 * advertised version is changed between calls, and directly on CheckVersion.compareVersions with a
 * table of version pairs. The stub must stay up across both bridge calls, so it is stopped only in
 * the finally block.
 */
package com.obbenix.base.common;

import static org.junit.Assert.assertEquals;

import com.obbenix.Page;
import com.obbenix.stub.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {

    @Test
    public void checkVersionTellsThePageWhetherLatestYmlIsNewer() throws Exception {
        UpdateServer server = new UpdateServer("1.0.9");
        try {
            Page page = Page.launch();
            page.call("{\"func\":\"checkVersion\"}");
            assertEquals(true, Page.lastAnswer().get("isOk"));
            // Matching the app's version must turn isOk false, so an equal version does not count
            // as newer.
            server.version = "1.0.8"; // the app's own version
            page.call("{\"func\":\"checkVersion\"}");
            assertEquals(false, Page.lastAnswer().get("isOk"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void compareVersionsRules() {
        // Each row gives the new version, the old version and the expected result. For example,
        // 1.0.10 beats 1.0.9, so segments compare as numbers. 1.0 does not beat 1, so a trailing
        // zero segment adds nothing. An empty new version is never newer.
        String[][] cases = {
                // new, old, newer?
                {"1.0.10", "1.0.9", "true"}, {"1.0.8", "1.0.8", "false"}, {"0.9.9", "1.0.8", "false"},
                {"1.1", "1", "true"}, {"1.0", "1", "false"}, {"1.0.8.1", "1.0.8", "true"}, {"1.0.8.0", "1.0.8", "false"},
                {"1.1", "1.0.8", "true"}, {"1.0", "1.0.8", "false"}, {"", "1.0.8", "false"},
        };
        for (String[] c : cases) {
            assertEquals(c[0] + " vs " + c[1], Boolean.parseBoolean(c[2]), CheckVersion.compareVersions(c[0], c[1]));
        }
    }
}
