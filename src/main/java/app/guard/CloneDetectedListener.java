/*
 * Callback that CloneGuard.bindLocalSocket invokes when binding its socket fails.
 */
package app.guard;

public interface CloneDetectedListener {
    /**
     * 被分身后调用此回调
     */
    void onCloneDetected();
}
