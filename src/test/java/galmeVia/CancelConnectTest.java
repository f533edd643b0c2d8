package galmeVia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Job 4: "vazgec" on the wait page while the server does not answer goes back to the login page. */
public class CancelConnectTest {
    @Test
    public void cancelWhileConnecting() throws Exception {
        ServerSocket silent = new ServerSocket(0);
        MainCanvas canvas = AppHarness.start("en", "127.0.0.1:" + silent.getLocalPort());
        AppHarness.login("ali@example.com", "pass1");
        Socket connection = silent.accept();
        assertSame(canvas.loadingPage, canvas.currentPage);

        AppHarness.key(AppHarness.RIGHT_SOFT);
        assertSame(canvas.loginPage, canvas.currentPage);
        assertTrue(connection.getInputStream().read() == -1);
    }
}
