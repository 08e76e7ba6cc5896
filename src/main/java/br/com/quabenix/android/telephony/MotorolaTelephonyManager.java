package br.com.quabenix.android.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Motorola dual-SIM phones: reaches the multi-SIM telephony service of their framework
 * (MSimTelephonyManager, system service "phone_msim") by reflection, using method names. The
 * per-SIM variants take the SIM index as an int; the rest are called without arguments. Every
 * lookup or call failure is logged and turned into null, 0 or false, as in LollipopTelephonyManager.
 */
class MotorolaTelephonyManager extends AbstractTelephonyManager {

    private static final String TAG = "MotorolaTelephonyManag";
    private static final String MSIM_TELEPHONY_SERVICE = "phone_msim";
    private static final String MULTI_SIM_CONFIG_PROPERTY = "persist.radio.multisim.config";
    private static final String PHONESTATELISTENER_SUBSCRIPTION = "mSubscription";

    Context context;
    private final Object telephonyManager;
    private final Class<?> telephonyClass;

    /**
     * Slot index, passed to the int-taking variants and written into listeners.
     */
    private final int simIndex;

    MotorolaTelephonyManager(Context context, int simIndex) throws Exception {
        this.context = context;
        this.simIndex = simIndex;
        this.telephonyManager = context.getSystemService(MSIM_TELEPHONY_SERVICE);
        if (this.telephonyManager == null) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
        this.telephonyClass = this.telephonyManager.getClass();
        int phoneCount = (Integer) this.telephonyClass.getMethod("getPhoneCount").invoke(this.telephonyManager);
        if (simIndex < 0 || simIndex >= phoneCount) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
    }

    /**
     * True when the maker is Motorola and the build runs two SIMs (dual standby or dual active).
     */
    public static boolean isMotorolaDevice(Context context) {
        String config = getSystemProperty(MULTI_SIM_CONFIG_PROPERTY);
        return "motorola".equalsIgnoreCase(Build.MANUFACTURER) && ("dsds".equals(config) || "dsda".equals(config));
    }

    @Override
    public String getDeviceSoftwareVersion() {
        return invokeMethodToString("getDeviceSoftwareVersion", false);
    }

    @Override
    public String getDeviceId() {
        return invokeMethodToString("getDeviceId", false);
    }

    @Override
    public CellLocation getCellLocation() {
        // A location pushed through setCellLocation wins over a fresh query.
        return this.cellLocation != null ? this.cellLocation : (CellLocation) invokeGenericMethod("getCellLocation");
    }

    @Override
    public List<NeighboringCellInfo> getNeighboringCellInfo() {
        return (List<NeighboringCellInfo>) invokeGenericMethod("getNeighboringCellInfo");
    }

    @Override
    public int getPhoneType() {
        return invokeMethodToInt("getCurrentPhoneType", false);
    }

    @Override
    public String getNetworkOperatorName() {
        return invokeMethodToString("getNetworkOperatorName", false);
    }

    @Override
    public String getNetworkOperator() {
        return invokeMethodToString("getNetworkOperator", false);
    }

    @Override
    public boolean isNetworkRoaming() {
        return invokeMethodToBoolean("isNetworkRoaming", false);
    }

    @Override
    public String getNetworkCountryIso() {
        return invokeMethodToString("getNetworkCountryIso", false);
    }

    @Override
    public int getNetworkType() {
        return invokeMethodToInt("getNetworkType", false);
    }

    @Override
    public boolean hasIccCard() {
        return invokeMethodToBoolean("hasIccCard", false);
    }

    @Override
    public int getSimState() {
        return invokeMethodToInt("getSimState", false);
    }

    @Override
    public String getSimOperator() {
        return invokeMethodToString("getSimOperator", false);
    }

    @Override
    public String getSimOperatorName() {
        return invokeMethodToString("getSimOperatorName", false);
    }

    @Override
    public String getSimCountryIso() {
        return invokeMethodToString("getSimCountryIso", false);
    }

    @Override
    public String getSimSerialNumber() {
        return invokeMethodToString("getSimSerialNumber", false);
    }

    @Override
    public String getSubscriberId() {
        return invokeMethodToString("getSubscriberId", false);
    }

    @Override
    public String getGroupIdLevel1() {
        return invokeMethodToString("getGroupIdLevel1", false);
    }

    @Override
    public String getLine1Number() {
        return invokeMethodToString("getLine1Number", false);
    }

    @Override
    public String getVoiceMailNumber() {
        return invokeMethodToString("getVoiceMailNumber", false);
    }

    @Override
    public String getVoiceMailAlphaTag() {
        return invokeMethodToString("getVoiceMailAlphaTag", false);
    }

    @Override
    public int getCallState() {
        return invokeMethodToInt("getCallState", false);
    }

    @Override
    public int getDataActivity() {
        return invokeMethodToInt("getDataActivity", true);
    }

    @Override
    public int getDataState() {
        return invokeMethodToInt("getDataState", true);
    }

    @Override
    public void listen(PhoneStateListener listener, int reason) {
        try {
            // The listener reports for the SIM written into its subscription field.
            Field field = PhoneStateListener.class.getDeclaredField(PHONESTATELISTENER_SUBSCRIPTION);
            field.setAccessible(true);
            field.setInt(listener, simIndex);
            Method method = this.telephonyClass.getMethod("listen", PhoneStateListener.class, Integer.TYPE);
            method.invoke(this.telephonyManager, listener, reason);
        } catch (Exception exception) {
            Log.e(TAG, "Error on phonestatelistener", exception);
        }
    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        return (List<CellInfo>) invokeGenericMethod("getAllCellInfo");
    }

    @Override
    public String getMmsUserAgent() {
        return invokeMethodToString("getMmsUserAgent", true);
    }

    @Override
    public String getMmsUAProfUrl() {
        return invokeMethodToString("getMmsUAProfUrl", true);
    }

    private String invokeMethodToString(String methodName, boolean generic) {
        // When generic is true, this calls the no-argument method. When false, it calls the
        // variant that takes the SIM index as an int.
        Object value = generic ? invokeGenericMethod(methodName) : invokeMethod(methodName);
        return value != null ? value.toString() : null;
    }

    private int invokeMethodToInt(String methodName, boolean generic) {
        String valueString = invokeMethodToString(methodName, generic);
        return valueString != null ? Integer.parseInt(valueString) : 0;
    }

    private boolean invokeMethodToBoolean(String methodName, boolean generic) {
        return Boolean.parseBoolean(invokeMethodToString(methodName, generic));
    }

    private Object invokeMethod(String methodName) {
        try {
            Method method = this.telephonyClass.getMethod(methodName, Integer.TYPE);
            return method.invoke(this.telephonyManager, simIndex);
        } catch (Exception exception) {
            Log.e(TAG, "invokeMethod error " + methodName, exception);
            return null;
        }
    }

    private Object invokeGenericMethod(String methodName) {
        try {
            Method method = this.telephonyClass.getMethod(methodName);
            return method.invoke(this.telephonyManager);
        } catch (Exception exception) {
            Log.e(TAG, "invokeGenericMethod error " + methodName, exception);
            return null;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden, so it is reached by reflection too.
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
