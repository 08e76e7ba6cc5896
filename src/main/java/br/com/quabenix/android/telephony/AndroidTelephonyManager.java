/*
 * Implements the library's telephony interface by passing each call straight to the platform
 * TelephonyManager, with no reflection and no per-SIM selection. Values come back exactly as the
 * platform reports them. Parsing, fallbacks and cleanup of operator codes and carrier names come
 * from the inherited methods, which call these getters.
 */
package br.com.quabenix.android.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import java.util.List;

class AndroidTelephonyManager extends AbstractTelephonyManager {

    /**
     * The platform service is fetched once in the constructor, and every method below reads
     * through it.
     */
    android.telephony.TelephonyManager manager;

    AndroidTelephonyManager(Context context) {
        // The fully qualified name is needed because this package declares its own
        // TelephonyManager type with the same simple name.
        this.manager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public String getDeviceSoftwareVersion() {
        return manager.getDeviceSoftwareVersion();
    }

    @Override
    public String getDeviceId() {
        return manager.getDeviceId();
    }

    @Override
    public CellLocation getCellLocation() {
        return manager.getCellLocation();
    }

    @Override
    public List<NeighboringCellInfo> getNeighboringCellInfo() {
        return manager.getNeighboringCellInfo();
    }

    @Override
    public int getPhoneType() {
        return manager.getPhoneType();
    }

    @Override
    public String getNetworkOperatorName() {
        return manager.getNetworkOperatorName();
    }

    @Override
    public String getNetworkOperator() {
        return manager.getNetworkOperator();
    }

    @Override
    public boolean isNetworkRoaming() {
        return manager.isNetworkRoaming();
    }

    @Override
    public String getNetworkCountryIso() {
        return manager.getNetworkCountryIso();
    }

    @Override
    public int getNetworkType() {
        // The inherited getNetworkTypeDetail maps this raw code to a NetworkType constant.
        return manager.getNetworkType();
    }

    @Override
    public boolean hasIccCard() {
        return manager.hasIccCard();
    }

    @Override
    public int getSimState() {
        return manager.getSimState();
    }

    @Override
    public String getSimOperator() {
        // The inherited operator lookup behind getMCC and getMNC checks this first, and uses
        // getNetworkOperator only when this is blank.
        return manager.getSimOperator();
    }

    @Override
    public String getSimOperatorName() {
        return manager.getSimOperatorName();
    }

    @Override
    public String getSimCountryIso() {
        return manager.getSimCountryIso();
    }

    @Override
    public String getSimSerialNumber() {
        return manager.getSimSerialNumber();
    }

    @Override
    public String getSubscriberId() {
        return manager.getSubscriberId();
    }

    /**
     * TargetApi only tells lint that this method targets API 18. It adds no runtime check, so
     * callers must avoid it on older releases.
     */
    @TargetApi(18)
    @Override
    public String getGroupIdLevel1() {
        return manager.getGroupIdLevel1();
    }

    @Override
    public String getLine1Number() {
        return manager.getLine1Number();
    }

    @Override
    public String getVoiceMailNumber() {
        return manager.getVoiceMailNumber();
    }

    @Override
    public String getVoiceMailAlphaTag() {
        return manager.getVoiceMailAlphaTag();
    }

    @Override
    public int getCallState() {
        return manager.getCallState();
    }

    @Override
    public int getDataActivity() {
        return manager.getDataActivity();
    }

    @Override
    public int getDataState() {
        return manager.getDataState();
    }

    @Override
    public void listen(PhoneStateListener listener, int reason) {
        // The listener is registered as-is, without the subscription binding the per-SIM manager
        // performs.
        manager.listen(listener, reason);
    }

    /**
     * Needs API 17 or later at run time; the annotation does not enforce it.
     */
    @TargetApi(17)
    @Override
    public List<CellInfo> getAllCellInfo() {
        return manager.getAllCellInfo();
    }

    @TargetApi(19)
    @Override
    public String getMmsUserAgent() {
        return manager.getMmsUserAgent();
    }

    @TargetApi(19)
    @Override
    public String getMmsUAProfUrl() {
        return manager.getMmsUAProfUrl();
    }
}
