package com.evnetro.interfaces;

/***
 * Callback to request for contacts permissions
 */
public interface ContactsPermissionRequest {
    /**
     * @return true if the permissions has already been granted or false if not.
     */
    boolean requestContactPermission();
}
