/*
 * Supplies the shared, platform-independent part of the library's telephony managers. Subclasses
 * provide the raw getters for operator codes, names, SIM state, phone type and network type, and
 * this class derives parsed and cleaned values from them. Operator codes are read from the SIM
 * first and from the network as a fallback, then split into a three-character MCC and the
 * remaining MNC. It also stores the cell location and service state passed in through the setters,
 * where subclasses can read them.
 */
package br.com.quabenix.android.telephony;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.util.Log;

abstract class AbstractTelephonyManager implements TelephonyManager {

    /**
     * Holds the last value given to setCellLocation and stays null until then;
     * LollipopTelephonyManager returns it ahead of a fresh platform query.
     */
    protected CellLocation cellLocation;
    protected ServiceState serviceState;

    @Override
    public NetworkType getNetworkTypeDetail() {
        NetworkType networkType;
        try {
            // Picks the enum constant whose ordinal equals the raw code, so NetworkType's
            // declaration order must match the code numbering. A code past the last constant, or a
            // failing getter, falls to UNKNOW.
            networkType = NetworkType.values()[getNetworkType()];

        } catch (Exception e) {
            networkType = NetworkType.UNKNOW;
        }
        return networkType;
    }

    @Override
    public String getMCC() {
        String networkOperator = resolveOperator();
        if (networkOperator == null || "null".equalsIgnoreCase(networkOperator)) {
            return null;
        }
        // The first three characters are the MCC; e.g. "12345" gives "123" here and "45" from
        // getMNC.
        return networkOperator.substring(0, 3);
    }

    @Override
    public int getMCC_asInt() {
        int mcc = 0;

        try {
            // parseInt throws NumberFormatException for null or non-digit text, so a missing MCC
            // yields 0.
            mcc = Integer.parseInt(getMCC());

        } catch (NumberFormatException e) {
        }
        return mcc;
    }

    private String resolveOperator() {
        // The SIM operator wins, and the network operator is consulted only when the SIM value is
        // null or blank. If both are null or blank, null is returned.
        String operator = getSimOperator();
        if (operator == null || operator.trim().equals("")) {
            operator = getNetworkOperator();
            if (operator == null || operator.trim().equals("")) {
                return null;
            }
        }
        return operator;
    }

    @Override
    public String getMNC() {
        String networkOperator = resolveOperator();
        if (networkOperator == null || "null".equalsIgnoreCase(networkOperator)) {
            return null;
        }

        return networkOperator.substring(3, networkOperator.length());
    }

    @Override
    public int getMNC_asInt() {
        int mnc = 0;

        try {
            // Leading zeros are dropped, e.g. "05" parses to 5; null or non-digit text leaves 0.
            mnc = Integer.parseInt(getMNC());

        } catch (NumberFormatException e) {
        }
        return mnc;
    }

    @Override
    public String getCarrierName() {
        try {
            String carrierName;

            // An exception from either getter is swallowed and reported as null, the same as both
            // names being blank.
            carrierName = getSimOperatorName();
            if (carrierName != null && !carrierName.trim().equals("")) {
                return carrierName;
            }

            carrierName = getNetworkOperatorName();
            if (carrierName != null && !carrierName.trim().equals("")) {
                return carrierName;
            }
        } catch (Exception exception) {
        }
        return null;
    }

    @Override
    public String getPreparedCarrierName() {
        String carrier = getCarrierName();
        try {
            // Cuts at the first space, then at the first '|', so "Foo Bar|X" becomes "Foo"; a null
            // name stays null.
            carrier = this.handleCharacter(" ", carrier);
            carrier = this.handleCharacter("|", carrier);
        } catch (Exception exception) {
            Log.e("TelephonyManager", "getPreparedCarrierName error!", exception);
        }
        return carrier;
    }

    @Override
    public boolean isSimReady() {
        try {
            // An exception from the subclass getter counts as not ready rather than propagating.
            return getSimState() == SIM_STATE_READY;
        } catch (Exception exception) {
            Log.e("TelephonyManager", "Sim doesn't available. " + exception.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public void setCellLocation(CellLocation cellLocation) {
        this.cellLocation = cellLocation;
    }

    @Override
    public void setServiceState(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    @Override
    public ServiceState getServiceState(){
        return this.serviceState;
    }

    private String handleCharacter(String character, String carrierName) throws Exception {
        if (carrierName != null && carrierName.contains(character)) {
            carrierName = carrierName.substring(0, carrierName.indexOf(character));
        }
        return carrierName;
    }

    @Override
    public String getPhoneTypeName() {
        // Codes outside the four known phone types map to "UNKNOWN".
        switch(this.getPhoneType()) {
            case PHONE_TYPE_NONE:  return "NONE";
            case PHONE_TYPE_GSM:  return "GSM";
            case PHONE_TYPE_CDMA:  return "CDMA";
            case PHONE_TYPE_SIP:  return "SIP";
            default: return "UNKNOWN";
        }
    }
}
