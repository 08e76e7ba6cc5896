/*
 * Provides the telephony interface for one SIM slot by calling the platform TelephonyManager's
 * methods through reflection. The constructor turns the slot index into a subscription id through
 * SubscriptionManager. Each getter then takes one of three paths: a no-argument call, a call
 * passing the subscription id as a long, or a call passing an int such as the slot index. Wrappers
 * convert results to String, int or boolean and turn reflection failures into a log entry plus
 * null, 0 or false. Listener registration writes the subscription id into the listener before
 * registering it.
 */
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

class LollipopTelephonyManager extends AbstractTelephonyManager {

    /**
     * At 23 characters, the tag fits the tag length limit that Log checks on older platform
     * versions.
     */
    private static final String TAG = "LollipopTelephonyManage";
    /**
     * Names the hidden PhoneStateListener field that holds the subscription the listener reports
     * on.
     */
    private static final String PHONESTATELISTENER_SUBSCRIPTION = "mSubId";
    private static final String SUBSCRIPTION_MANAGER_CLASS = "android.telephony.SubscriptionManager";

    Context context;
    /**
     * The platform service instance that every reflective call is invoked on.
     */
    private Object telephonyManager;
    /**
     * The concrete runtime class of the service, so getMethod lookups see its public methods,
     * including inherited ones.
     */
    private final Class<?> telephonyClass;

    /**
     * The subscription id for simIndex, fixed at construction. It is 0 if the lookup failed, and
     * it is passed to every long-argument call and written into listeners.
     */
    final long subscription;

    /**
     * The slot index as given to the constructor. It is the int argument for getDeviceId and
     * getSimState.
     */
    private int simIndex;

    LollipopTelephonyManager(Context context, int simIndex) throws ClassNotFoundException {
        this.context = context;
        this.simIndex = simIndex;
        // Resolved first; a failed lookup is only printed and leaves 0, so construction still goes
        // on.
        this.subscription = getSubscriptionId(simIndex);
        this.telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        // Class.forName on the service's own class name can throw ClassNotFoundException, which
        // the constructor passes on to its caller.
        this.telephonyClass = Class.forName(this.telephonyManager.getClass().getName());
    }

    @Override
    public String getDeviceSoftwareVersion() {
        // The boolean picks the reflective path: true calls the no-argument method, and false
        // calls the overload taking this SIM's subscription id as a long.
        return invokeMethodToString("getDeviceSoftwareVersion", true);
    }

    @Override
    public String getDeviceId() {
        Object deviceId = invokeMethodWithInt("getDeviceId", this.simIndex);
        return deviceId != null ? deviceId.toString() : null;
    }

    @Override
    public CellLocation getCellLocation() {
        // A location pushed in through setCellLocation takes priority; the platform is queried
        // only while none has been set.
        return this.cellLocation != null ? this.cellLocation : (CellLocation) invokeGenericMethod("getCellLocation");
    }

    @Override
    public List<NeighboringCellInfo> getNeighboringCellInfo() {
        return (List<NeighboringCellInfo>) invokeGenericMethod("getNeighboringCellInfo");
    }

    public int getCurrentPhoneType() {
        return invokeMethodToInt("getCurrentPhoneType", false);
    }

    @Override
    public int getPhoneType() {
        return invokeMethodToInt("getPhoneType", true);
    }

    public int getPhoneTypeFromProperty() {
        return invokeMethodToInt("getPhoneTypeFromProperty", false);
    }

    public int getPhoneTypeFromNetworkType() {
        return invokeMethodToInt("getPhoneTypeFromNetworkType", false);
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

    public int getDataNetworkType() {
        return invokeMethodToInt("getDataNetworkType", false);
    }

    public int getVoiceNetworkType() {
        return invokeMethodToInt("getVoiceNetworkType", false);
    }

    public String getNetworkTypeName() {
        // The current network type code is passed as the int argument, so the name describes the
        // type this subscription reports.
        Object type = invokeMethodWithInt("getNetworkTypeName", getNetworkType());
        return type != null ? type.toString() : null;
    }

    @Override
    public boolean hasIccCard() {
        return invokeMethodToBoolean("hasIccCard", false);
    }

    @Override
    public int getSimState() {
        Object state = invokeMethodWithInt("getSimState", this.simIndex);
        // The boxed result is read back through its text, so a returned 5 becomes 5; a failed call
        // gives 0.
        return state != null ? Integer.parseInt(state.toString()) : 0;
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

    public int getLteOnCdmaMode() {
        return invokeMethodToInt("getLteOnCdmaMode", false);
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
        // Calls the platform method whose name ends in ForSubscriber, still through the
        // long-argument path.
        return invokeMethodToString("getLine1NumberForSubscriber", false);
    }

    public String getLine1AlphaTag() {
        return invokeMethodToString("getLine1AlphaTagForSubscriber", false);
    }

    public String getMsisdn() {
        return invokeMethodToString("getMsisdn", false);
    }

    @Override
    public String getVoiceMailNumber() {
        return invokeMethodToString("getVoiceMailNumber", false);
    }

    public String getCompleteVoiceMailNumber() {
        return invokeMethodToString("getCompleteVoiceMailNumber", false);
    }

    public int getVoiceMessageCount() {
        return invokeMethodToInt("getVoiceMessageCount", false);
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
            // The subscription must be written into the listener before registration. If either
            // step fails, the error is logged and the listener is left unregistered.
            setupSubscriptionId(listener);
            addListener(listener, reason, "listen");
        } catch (Exception exception) {
            Log.e(TAG, "Error on phonestatelistener", exception);
        }
    }

    public int getCdmaEriIconIndex() {
        return invokeMethodToInt("getCdmaEriIconIndex", false);
    }

    public int getCdmaEriIconMode() {
        return invokeMethodToInt("getCdmaEriIconMode", false);
    }

    public String getCdmaEriText() {
        return invokeMethodToString("getCdmaEriText", false);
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
        Object value = generic ? invokeGenericMethod(methodName) : invokeMethod(methodName);
        return value != null ? value.toString() : null;
    }

    private int invokeMethodToInt(String methodName, boolean generic) {
        String valueString = invokeMethodToString(methodName, generic);
        // For example, "2" gives 2 and null gives 0. Text that is not a decimal integer makes
        // parseInt throw NumberFormatException out to the caller.
        return valueString != null ? Integer.parseInt(valueString) : 0;
    }

    private boolean invokeMethodToBoolean(String methodName, boolean generic) {
        // parseBoolean is true only for "true" in any letter case, so null, and therefore a failed
        // call, reads as false.
        return Boolean.parseBoolean(invokeMethodToString(methodName, generic));
    }

    private Object invokeMethodWithInt(String methodName, int param) {
        Object value = null;
        try {
            value = invokeMethodWithIntInner(methodName, param);
        } catch (Exception exception) {
            Log.e(TAG, "invokeMethodWithInt error ", exception);
        }
        return value;
    }

    private Object invokeMethod(String methodName) {
        Object value = null;
        try {
            value = invokeMethodInner(methodName);
        } catch (Exception exception) {
            Log.e(TAG, "invokeMethod error", exception);
        }
        return value;
    }

    private Object invokeGenericMethod(String methodName) {
        Object value = null;
        try {
            value = invokeGenericMethodInner(methodName);
        } catch (Exception exception) {
            Log.e(TAG, "invokeGenericMethod error ", exception);
        }
        return value;
    }

    private void addListener(PhoneStateListener listener, int reason, String predictedMethodName) throws MethodNotFoundException {
        try {
            final Class[] parameters = new Class[]{PhoneStateListener.class, Integer.TYPE};
            // Looks up listen(PhoneStateListener, int) on the concrete class. Lookup, access and
            // target exceptions all become MethodNotFoundException.
            Method method = this.telephonyClass.getMethod(predictedMethodName, parameters);
            method.invoke(this.telephonyManager, listener, reason);
        } catch (Exception e) {
            throw new MethodNotFoundException(predictedMethodName);
        }
    }

    private Object invokeMethodWithIntInner(String predictedMethodName, int param) throws MethodNotFoundException {
        try {
            // Only an overload taking a primitive int matches; the argument is boxed for invoke
            // and unboxed by reflection.
            final Class[] parameter = new Class[]{Integer.TYPE};
            Method method = this.telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] args = new Object[]{param};
            return method.invoke(this.telephonyManager, args);
        } catch (Exception e) {
            throw new MethodNotFoundException(predictedMethodName);
        }
    }

    // Calls the per-subscription variant of the method, passing this SIM's subscription id
    private Object invokeMethodInner(String predictedMethodName) throws MethodNotFoundException {
        try {
            // Only the primitive long overload matches; the subscription id is boxed as a Long for
            // invoke.
            final Class[] parameter = new Class[]{Long.TYPE};
            Method method = this.telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] args = new Object[]{subscription};
            return method.invoke(this.telephonyManager, args);
        } catch (Exception e) {
            throw new MethodNotFoundException(predictedMethodName);
        }
    }

    private Object invokeGenericMethodInner(String predictedMethodName) throws MethodNotFoundException {
        try {
            // Only a public overload with no parameters matches.
            Method method = this.telephonyClass.getMethod(predictedMethodName);
            return method.invoke(this.telephonyManager);
        } catch (Exception e) {
            throw new MethodNotFoundException(predictedMethodName);
        }
    }

    // Binds the listener to this SIM's subscription through the hidden field
    private void setupSubscriptionId(PhoneStateListener listener) throws NoSuchFieldException, IllegalAccessException {
        Field field = PhoneStateListener.class.getDeclaredField(PHONESTATELISTENER_SUBSCRIPTION);
        // setAccessible allows the non-public field to be written, and setLong succeeds only when
        // the field's type can hold a long.
        field.setAccessible(true);
        field.setLong(listener, subscription);
    }

    /**
     * Static reverse of getSubscriptionId: asks SubscriptionManager.getSlotId for the slot of a
     * subscription id, printing any failure and returning 0.
     */
    public static int getSlotId(long subId) {
        int slotId = 0;
        try {
            final Class<?> clazz = Class.forName(SUBSCRIPTION_MANAGER_CLASS);
            final Class[] parameter = new Class[]{long.class};
            Method method = clazz.getMethod("getSlotId", parameter);
            Object[] args = new Object[]{subId};
            // The method is static, so invoke takes null as the receiver; the Integer result is
            // unboxed.
            slotId = (Integer) method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slotId;
    }

    private long getSubscriptionId(int simIndex) {
        long subId = 0;
        try {
            final Class<?> clazz = Class.forName(SUBSCRIPTION_MANAGER_CLASS);
            final Class[] parameter = new Class[]{int.class};
            Method method = clazz.getMethod("getSubId", parameter);
            Object[] args = new Object[]{simIndex};

            Object result = method.invoke(null, args);
            if (result != null) {
                // getSubId returns an array of ids for the slot, and only the first is kept. A
                // null result leaves 0, and an empty array throws inside the try, which also
                // leaves 0.
                subId = ((long[])result)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }

    /**
     * Wraps any reflection failure with the name of the method that was tried.
     */
    private class MethodNotFoundException extends Exception {
        private String predictedMethodName;

        public MethodNotFoundException(String predictedMethodName) {
            this.predictedMethodName = predictedMethodName;
        }

        @Override
        public String getMessage() {
            // Appends the base message, which this constructor never sets, to the method name; for
            // getSimState the text starts with "Error on method getSimState".
            return "Error on method " + predictedMethodName + (super.getMessage());
        }
    }

    public static boolean isLollipopDevice() {
        // True on API level 21 (LOLLIPOP) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
