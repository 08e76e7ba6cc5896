/*
 * Asks for runtime permissions from a BaseActivity or BaseFragment. Each permission-specific
 * method pairs one permission with a message and a request code, then calls a private
 * requestPermissions. That method returns true when the permission is already granted. Otherwise
 * it may show the message, starts the system request and returns false, and the answer arrives
 * later through the permission result callback, matched by request code. The activity path always
 * shows the message before asking; the fragment path shows it only when a rationale is called for.
 */
package com.evnetro.helpers;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import br.com.quabenix.support.view.BaseActivity;
import br.com.quabenix.support.view.BaseFragment;

import com.evnetro.R;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionsHelper {

    /**
     * Request codes are all distinct, so a result callback can tell which request it is answering
     * by comparing against these constants.
     */
    public static final int REQUEST_CODE_ALL_PERMISSION = 56;
    public static final int REQUEST_CODE_CONTACTS_PERMISSION = 12;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 23;
    public static final int REQUEST_CODE_PHONE_PERMISSION = 34;
    public static final int REQUEST_CODE_SMS_PERMISSION = 45;

    /**
     * Asks for all four permissions at once without checking which are already granted and without
     * showing any message.
     */
    public static void requestAllPermissions(BaseActivity baseActivity) {
        ActivityCompat.requestPermissions(baseActivity, new String[]{
                WRITE_CONTACTS,
                ACCESS_FINE_LOCATION,
                CALL_PHONE,
                SEND_SMS
        }, REQUEST_CODE_ALL_PERMISSION);
    }

    /**
     * Uses the fragment's own requestPermissions instead of ActivityCompat.
     */
    public static void requestAllPermissions(BaseFragment baseFragment) {
        baseFragment.requestPermissions(new String[]{
                WRITE_CONTACTS,
                ACCESS_FINE_LOCATION,
                CALL_PHONE,
                SEND_SMS
        }, REQUEST_CODE_ALL_PERMISSION);
    }

    /**
     * True means the caller may go ahead now. False means a request is pending, and the caller
     * should continue in its result callback.
     */
    public static boolean requestContactsPermissions(final BaseActivity baseActivity) {
        return requestPermissions(baseActivity, WRITE_CONTACTS,
                R.string.message_contacts_permission,
                PermissionsHelper.REQUEST_CODE_CONTACTS_PERMISSION);
    }

    public static boolean requestContactsPermissions(final BaseFragment baseFragment) {
        return requestPermissions(baseFragment, WRITE_CONTACTS,
                R.string.message_contacts_permission,
                PermissionsHelper.REQUEST_CODE_CONTACTS_PERMISSION);
    }

    public static boolean requestLocationPermissions(final BaseActivity baseActivity) {
        return requestPermissions(baseActivity, ACCESS_FINE_LOCATION,
                R.string.message_location_permission,
                PermissionsHelper.REQUEST_CODE_LOCATION_PERMISSION);
    }

    public static boolean requestLocationPermissions(final BaseFragment baseFragment) {
        return requestPermissions(baseFragment, ACCESS_FINE_LOCATION,
                R.string.message_location_permission,
                PermissionsHelper.REQUEST_CODE_LOCATION_PERMISSION);
    }

    public static boolean requestPhonePermissions(final BaseActivity baseActivity) {
        return requestPermissions(baseActivity, CALL_PHONE,
                R.string.message_phone_permission,
                PermissionsHelper.REQUEST_CODE_PHONE_PERMISSION);
    }

    public static boolean requestPhonePermissions(final BaseFragment baseFragment) {
        return requestPermissions(baseFragment, CALL_PHONE,
                R.string.message_phone_permission,
                PermissionsHelper.REQUEST_CODE_PHONE_PERMISSION);
    }

    public static boolean requestSMSPermissions(final BaseActivity baseActivity) {
        return requestPermissions(baseActivity, SEND_SMS,
                R.string.message_sms_permission,
                PermissionsHelper.REQUEST_CODE_SMS_PERMISSION);
    }

    public static boolean requestSMSPermissions(final BaseFragment baseFragment) {
        return requestPermissions(baseFragment, SEND_SMS,
                R.string.message_sms_permission,
                PermissionsHelper.REQUEST_CODE_SMS_PERMISSION);
    }

    /**
     * Takes a plain Activity so both the activity path and the fragment's host activity can use
     * it. Any state other than granted, such as denied, gives false.
     */
    public static boolean checkSelfPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PERMISSION_GRANTED;
    }

    /**
     * The activity variant shows the message every time the permission is missing, before the
     * system dialog appears.
     */
    private static boolean requestPermissions(final BaseActivity baseActivity, final String permission,
                                              int messageId, final int requestCode) {
        boolean hasPermission = true;
        if (!checkSelfPermission(baseActivity, permission)) {
            hasPermission = false;
            baseActivity.showToast(messageId);
            ActivityCompat.requestPermissions(baseActivity, new String[]{permission}, requestCode);
        }
        return hasPermission;
    }

    private static boolean requestPermissions(final BaseFragment baseFragment, final String permission,
                                              int messageId, final int requestCode) {
        boolean hasPermission = true;
        if (!checkSelfPermission(baseFragment.getActivity(), permission)) {
            hasPermission = false;
            // This is true only after the user has denied the permission once without choosing not
            // to be asked again, so a first request shows no message.
            if (baseFragment.shouldShowRequestPermissionRationale(permission)) {
                baseFragment.showToast(messageId);
            }
            baseFragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return hasPermission;
    }
}
