/*
 * Declares one telephony interface for the app that mirrors platform TelephonyManager constants
 * and methods. It adds carrier-code, service-state, SIM-readiness and MMS queries, plus a Getter
 * that picks an implementation for the device. Getter checks Samsung, then Motorola, then Lollipop
 * support, and each of these receives the requested SIM index. Otherwise only SIM index 0 is
 * served, by the plain AndroidTelephonyManager. Callers holding a long SIM identifier go through
 * the long overload, which on Lollipop devices maps it to a slot index first. A failure to build a
 * per-SIM implementation surfaces as IllegalStateException carrying EXCEPTION_MESSAGE.
 */
package br.com.quabenix.android.telephony;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import java.util.List;

public interface TelephonyManager {

    /**
     * Simple name of this interface, available to implementations as a log tag.
     */
    String TAG = TelephonyManager.class.getSimpleName();

    /**
     * Phone and network type constants copy the platform values, so results from getPhoneType and
     * getNetworkType compare equally against either set.
     */
    int PHONE_TYPE_NONE =   android.telephony.TelephonyManager.PHONE_TYPE_NONE;
    int PHONE_TYPE_GSM =    android.telephony.TelephonyManager.PHONE_TYPE_GSM;
    int PHONE_TYPE_CDMA =   android.telephony.TelephonyManager.PHONE_TYPE_CDMA;
    int PHONE_TYPE_SIP =    android.telephony.TelephonyManager.PHONE_TYPE_SIP;

    int NETWORK_TYPE_UNKNOWN =    android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;
    int NETWORK_TYPE_GPRS =        android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
    int NETWORK_TYPE_EDGE =        android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
    int NETWORK_TYPE_UMTS =        android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
    int NETWORK_TYPE_HSDPA =    android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
    int NETWORK_TYPE_HSUPA =    android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
    int NETWORK_TYPE_HSPA =        android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
    int NETWORK_TYPE_CDMA =        android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
    int NETWORK_TYPE_EVDO_0 =    android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
    int NETWORK_TYPE_EVDO_A =    android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
    int NETWORK_TYPE_EVDO_B =    android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
    int NETWORK_TYPE_1xRTT =    android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
    int NETWORK_TYPE_IDEN =        android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
    int NETWORK_TYPE_LTE =         android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
    int NETWORK_TYPE_EHRPD =    android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
    int NETWORK_TYPE_HSPAP =    android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
    int NETWORK_TYPE_16 =    16;

    /**
     * Network class codes 0–3; they carry the same ids as Network.Class UNKOWN, _2G, _3G and _4G.
     */
    int NETWORK_CLASS_UNKNOWN = 0;
    int NETWORK_CLASS_2_G = 1;
    int NETWORK_CLASS_3_G = 2;
    int NETWORK_CLASS_4_G = 3;

    /** Message used when no TelephonyManager can be obtained for the requested SIM index */
    String EXCEPTION_MESSAGE = "It's not possible get TelephonyManager using this simIndex";


    int         getPhoneType();
    CellLocation getCellLocation();
    /**
     * Returns the app's own NetworkType rather than a platform int.
     */
    NetworkType getNetworkTypeDetail();
    void setCellLocation(CellLocation location);
    void listen(PhoneStateListener phoneStateListener, int events);

    /*
    Standard methods of TelephonyManager
     */
    int         getDataState();
    int         getDataActivity();
    String      getDeviceId();
    String      getDeviceSoftwareVersion();
    String      getGroupIdLevel1();
    String      getLine1Number();
    String      getNetworkCountryIso();
    String      getNetworkOperator();
    String      getNetworkOperatorName();
    int         getNetworkType();
    String      getPhoneTypeName();
    List<CellInfo>          getAllCellInfo();
    int                     getCallState();
    List<NeighboringCellInfo>   getNeighboringCellInfo();
    boolean     isNetworkRoaming();
    int         getSimState();
    String      getSimCountryIso();
    String      getSimOperatorName();
    String      getSimSerialNumber();
    String      getSubscriberId();
    String      getVoiceMailAlphaTag();
    String      getVoiceMailNumber();
    boolean     hasIccCard();
    String      getSimOperator();

    /*
    Methods constants
     */
    String EXTRA_STATE = android.telephony.TelephonyManager.EXTRA_STATE;
    String EXTRA_STATE_IDLE = android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
    String EXTRA_STATE_RINGING = android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
    String EXTRA_STATE_OFFHOOK = android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
    String EXTRA_INCOMING_NUMBER = android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER;
    String ACTION_PHONE_STATE_CHANGED = android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED;
    String ACTION_RESPOND_VIA_MESSAGE = android.telephony.TelephonyManager.ACTION_RESPOND_VIA_MESSAGE;
    /**
     * SIM, data, activity and call state constants equal the platform ones, so getSimState,
     * getDataState, getDataActivity and getCallState results can be checked directly against them.
     */
    int SIM_STATE_UNKNOWN = android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;
    int SIM_STATE_ABSENT = android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    int SIM_STATE_PIN_REQUIRED = android.telephony.TelephonyManager.SIM_STATE_PIN_REQUIRED;
    int SIM_STATE_PUK_REQUIRED = android.telephony.TelephonyManager.SIM_STATE_PUK_REQUIRED;
    int SIM_STATE_NETWORK_LOCKED = android.telephony.TelephonyManager.SIM_STATE_NETWORK_LOCKED;
    int SIM_STATE_READY = android.telephony.TelephonyManager.SIM_STATE_READY;
    int DATA_DISCONNECTED = android.telephony.TelephonyManager.DATA_DISCONNECTED;
    int DATA_CONNECTING = android.telephony.TelephonyManager.DATA_CONNECTING;
    int DATA_CONNECTED = android.telephony.TelephonyManager.DATA_CONNECTED;
    int DATA_SUSPENDED = android.telephony.TelephonyManager.DATA_SUSPENDED;
    int DATA_ACTIVITY_NONE = android.telephony.TelephonyManager.DATA_ACTIVITY_NONE;
    int DATA_ACTIVITY_IN = android.telephony.TelephonyManager.DATA_ACTIVITY_IN;
    int DATA_ACTIVITY_OUT = android.telephony.TelephonyManager.DATA_ACTIVITY_OUT;
    int DATA_ACTIVITY_INOUT = android.telephony.TelephonyManager.DATA_ACTIVITY_INOUT;
    int DATA_ACTIVITY_DORMANT = android.telephony.TelephonyManager.DATA_ACTIVITY_DORMANT;
    int CALL_STATE_IDLE = android.telephony.TelephonyManager.CALL_STATE_IDLE;
    int CALL_STATE_RINGING = android.telephony.TelephonyManager.CALL_STATE_RINGING;
    int CALL_STATE_OFFHOOK = android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;

    /*
    Code Network
     */
    String getMCC();
    int    getMCC_asInt();

    String getMNC();
    int getMNC_asInt();

    String getPreparedCarrierName();
    String getCarrierName();

    /*
    Service state
     */
    ServiceState    getServiceState();
    void            setServiceState(ServiceState serviceState);

    /*
    SIM
     */
    boolean isSimReady();


    /*
    MMS
     */
    String getMmsUserAgent();
    String getMmsUAProfUrl();


    /**
     * Stateless factory; all of its methods are static.
     */
    class Getter {
        /**
         * The branch order matters: the vendor checks run before the Lollipop check, so a Samsung
         * or Motorola device always gets its vendor implementation. Example: on a device matching
         * none of the three, index 0 returns the plain manager and index 1 throws
         * IllegalStateException.
         */
        public static TelephonyManager get(Context context, int simIndex) throws Exception {
            if(SamsungTelephonyManager.isSamsungDevice(context)) {
                return samsung(context, simIndex);
            } else if(MotorolaTelephonyManager.isMotorolaDevice(context)) {
                return motorola(context, simIndex);
            } else if(LollipopTelephonyManager.isLollipopDevice()) {
                return lollipop(context, simIndex);
            } else if(simIndex == 0) {
                return get(context);
            } else {
                throw new IllegalStateException(EXCEPTION_MESSAGE);
            }
        }

        /**
         * On Lollipop the long is turned into a slot index by LollipopTelephonyManager.getSlotId.
         * Elsewhere it is cast to int, which keeps only its low 32 bits. Both paths then go
         * through the int overload.
         */
        public static TelephonyManager get(Context context, long sim) throws Exception {
            if(LollipopTelephonyManager.isLollipopDevice()) {
                int simIndex = LollipopTelephonyManager.getSlotId(sim);
                return get(context, simIndex);
            } else {
                return get(context, (int) sim);
            }
        }

        /**
         * Builds the plain manager with no SIM index and no device checks; the int overload uses
         * it for index 0 when no other branch matches.
         */
        public static TelephonyManager get(Context context) {
            return new AndroidTelephonyManager(context);
        }

        /**
         * Any exception from the constructor becomes IllegalStateException with EXCEPTION_MESSAGE,
         * and the original exception is not attached as a cause. The samsung and motorola helpers
         * below do the same.
         */
        private static TelephonyManager lollipop(Context context, int simIndex) {
            try {
                return new LollipopTelephonyManager(context, simIndex);
            } catch (Exception e) {
                throw new IllegalStateException(EXCEPTION_MESSAGE);
            }
        }

        private static TelephonyManager samsung(Context context, int simIndex) {
            try {
                return new SamsungTelephonyManager(context, simIndex);
            } catch (Exception e) {
                throw new IllegalStateException(EXCEPTION_MESSAGE);
            }
        }

        private static TelephonyManager motorola(Context context, int simIndex) {
            try {
                return new MotorolaTelephonyManager(context, simIndex);
            } catch (Exception e) {
                throw new IllegalStateException(EXCEPTION_MESSAGE);
            }
        }
    }
}
