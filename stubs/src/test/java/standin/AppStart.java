/*
 * The start: runs the stand-in servers, launches AppActivity under Robolectric, runs the main
 * looper until the SDK shows its first dialog, and prints what the SDK shows and what the game
 * and the servers received. Run it with: mvn -B -q test -Dtest=AppStart
 */
package standin;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.zalnovio.sdk.bean.SocketMessageProtocol;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        StandIns.runUntil(() -> !StandIns.shownDialogs().isEmpty(), 30000);
        StandIns.runUntil(() -> false, 1500);
        StandIns.print();
        System.out.println("[SDK server got] " + standIns.sdkServer.calls());
        List<Integer> types = new ArrayList<>();
        for (SocketMessageProtocol msg : standIns.socketServer.received()) {
            types.add(msg.getMsgType());
        }
        System.out.println("[socket server got] " + types);
        standIns.stop();
    }
}
