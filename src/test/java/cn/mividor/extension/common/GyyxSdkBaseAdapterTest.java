/*
 * Checks that getPayID reports an unreachable account server as null rather than throwing.
 */
package cn.mividor.extension.common;

import static org.junit.Assert.assertNull;

import cn.mividor.platform.module.GyyxSDKExtract;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GyyxSdkBaseAdapterTest {

    @Test
    public void getPayIDIsNullWhenServerUnreachable() {
        GyyxConfigParameters config = new GyyxConfigParameters();
        config.setAppId("1001");
        // Nothing listens on loopback port 1, so the connection is refused and post's catch
        // returns null.
        config.setServerUrl("http://127.0.0.1:1");
        assertNull(GyyxSDKExtract.getInstance().getPayID(config, "G1", "10001", "gem", "1", "6.0",
                "6.0", "http://game/notify", new HashMap<String, String>()));
    }
}
