/*
 * Detects clone runs by binding an Android local server socket under the caller's name through a
 * lazily created singleton. If the name is already taken, the bind throws, which is treated as a
 * clone and reported to the listener.
 */
package app.guard;

import android.net.LocalServerSocket;

import java.io.IOException;

/**
 * 防多开功能
 */
public class CloneGuard {

    private volatile static CloneGuard instance;
    /**
     * Keeps the bound socket so the name stays claimed; once it is set, later bind calls return
     * false without trying again.
     */
    private volatile LocalServerSocket serverSocket;
    private String socketName = "test";
    private String[] clonePackageNames = {
            "com.bly.dkplat",
            "com.by.chaos",
            "com.lbe.parallel",
            "com.excelliance.dualaid",
            "com.lody.virtual",
            "com.qihoo.magic",
    };


    private CloneGuard() {

    }

    public static CloneGuard getInstance() {
        // Double-checked locking: volatile on instance lets this unlocked check see only a fully
        // built object.
        if (instance == null) {
            synchronized (CloneGuard.class) {
                if (instance == null) {
                    instance = new CloneGuard();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定socket，如果被多开导致绑定不成功则返回true
     */
    public boolean bindLocalSocket(String socketName, CloneDetectedListener listener) {
        boolean isClone = false;
        if (serverSocket != null) {
            return false;
        }
        try {
            // 如果是分身包，这个地方socket被占用的话，会抛异常
            serverSocket = new LocalServerSocket(socketName);
        } catch (IOException e) {
            // 抛异常就是分身了，通知监听者
            isClone = true;
            if (listener != null) {
                listener.onCloneDetected();
            }
        }
        return isClone;
    }
}
