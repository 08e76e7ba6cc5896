package com.evnetro.interfaces;

/**
 * In charge of handling a permission request.
 */
public interface PermissionRequestHandler {

    /**
     * Must be called after the user answers a permission request
     */
    void permissionGranted(int requestCode, boolean granted);

}
