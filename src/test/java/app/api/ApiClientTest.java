/*
 * Downloads one file from the local test server over both https and http and compares its bytes
 * with the copy from Data; a path that isn't there must give null.
 */
package app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.Data;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() {
        // Started before each test, since every download below depends on the server answering.
        Server.start();
    }

    @Test
    public void downloadsOverHttpsAndHttpAndGivesNullForAMissingFile() throws Exception {
        byte[] served = Files.readAllBytes(Data.path("cdn.sample-app.example/img/splash.png"));

        File https = ApiClient.getInstance().download("https://cdn.sample-app.example/img/splash.png", folder.newFile("a.png"));
        File http = ApiClient.getInstance().download("http://cdn.sample-app.example:88/img/splash.png", folder.newFile("b.png"));

        assertNotNull(https);
        assertArrayEquals(served, Files.readAllBytes(https.toPath()));
        assertArrayEquals(served, Files.readAllBytes(http.toPath()));
        // The missing file gives null, not an empty file; its target is only a path that the test
        // never creates.
        assertNull(ApiClient.getInstance().download("https://cdn.sample-app.example/img/none.png", new File(folder.getRoot(), "c.png")));
    }
}
