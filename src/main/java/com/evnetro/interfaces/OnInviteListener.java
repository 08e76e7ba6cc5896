package com.evnetro.interfaces;

/**
 * Callback to notify an user wants to invite
 */
public interface OnInviteListener {
    /**
     * Method that it's executed when
     * there is a user that wants to invite
     */
    void onInvite();
}
