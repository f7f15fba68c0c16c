/*
 * Host stand-in, not app code: Robolectric's android.net.LocalServerSocket cannot bind, so every
 * start would look like a clone to CloneGuard. This shadow keeps the names bound in this process:
 * the first bind of a name succeeds, a bind of a name already held fails, as on a device.
 */
package stubhost;

import android.net.LocalServerSocket;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void __constructor__(String name) throws IOException {
        if (!BOUND.add(name)) {
            throw new IOException("Address already in use: " + name);
        }
    }
}
