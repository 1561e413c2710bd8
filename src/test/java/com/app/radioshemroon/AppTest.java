/*
 * Runs every subclass under Robolectric and wraps each test in Host.startServer and
 * Host.stopServer, so app state and server data are rebuilt for every test.
 */
package com.app.radioshemroon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app against its own stub server and data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.stopServer();
    }
}
