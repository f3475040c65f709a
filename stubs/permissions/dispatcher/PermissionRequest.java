// Stand-in for PermissionsDispatcher (permissions.dispatcher): a pending permission request handed to
// an @OnShowRationale method, which calls proceed() to ask the system or cancel() to give up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
