/*
 * The customer-service start: runs the stand-in CS server (HTTP and MQTT broker) on 127.0.0.1,
 * opens net.garrimex.ui.HostActivity as a game would (user, bot mode), types a question to the
 * bot, runs the main looper and prints what the screen shows and what the server got.
 * Run it with: mvn -B -q test -Dtest=CsStart
 */
package standin;

import net.garrimex.ui.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsStart {

    @Test
    public void start() throws Exception {
        CsServer server = CsServer.start();
        HostActivity host = CsHost.launch("u1001", 1);
        StandIns.runUntil(() -> !server.received("login").isEmpty() && CsHost.messages(host).size() > 0, 15000);
        CsHost.send(host, "How do I bind my account?");
        StandIns.runUntil(() -> CsHost.messages(host).contains("View details"), 15000);
        StandIns.runUntil(() -> false, 500);
        CsHost.print(host);
        System.out.println("[CS server got] MQTT login " + server.received("login") + ", questions "
                + server.received("alice.message.chat"));
        server.stop();
    }
}
