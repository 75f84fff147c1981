// Stand-in for PermissionsDispatcher's GrantableRequest (not served): a pending call kept until the user answers.
package permissions.dispatcher;

public interface GrantableRequest {
    /** Asks for the permissions again. */
    void proceed();

    /** Gives the request up. */
    void cancel();

    /** Runs the pending call once the permissions are granted. */
    void grant();
}
