package br.com.quabenix.android.telephony;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Samsung dual-SIM phones: the maker's framework hands out one platform TelephonyManager per SIM
 * slot (MultiSimTelephonyManager.getDefault(slot)). It is reached by reflection, and every value
 * is then read from it through AndroidTelephonyManager's pass-through.
 */
class SamsungTelephonyManager extends AndroidTelephonyManager {

    private static final String MULTISIM_TELEPHONY_MANAGER_CLASS = "android.telephony.MultiSimTelephonyManager";
    private static final String SIM_SLOT_COUNT_PROPERTY = "ro.multisim.simslotcount";

    SamsungTelephonyManager(Context context, int simIndex) throws Exception {
        super(context);
        if (simIndex < 0 || simIndex >= getSimSlotCount()) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
        final Class<?> clazz = Class.forName(MULTISIM_TELEPHONY_MANAGER_CLASS);
        Method method = clazz.getMethod("getDefault", Integer.TYPE);
        // A missing class or a non-TelephonyManager result throws; a null one is turned away here.
        this.manager = (android.telephony.TelephonyManager) method.invoke(null, simIndex);
        if (this.manager == null) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
    }

    /**
     * True when the maker is Samsung and the build declares more than one SIM slot.
     */
    public static boolean isSamsungDevice(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && getSimSlotCount() > 1;
    }

    private static int getSimSlotCount() {
        int count = 1;
        try {
            // android.os.SystemProperties is hidden, so it is reached by reflection too.
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, Integer.TYPE);
            count = (Integer) method.invoke(null, SIM_SLOT_COUNT_PROPERTY, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
