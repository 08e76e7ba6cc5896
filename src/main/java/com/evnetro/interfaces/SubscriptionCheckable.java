/*
 * Callback with one hook, run once a subscription has loaded.
 */
package com.evnetro.interfaces;

public interface SubscriptionCheckable {

	void onSubscriptionLoaded();
}
