package br.com.quabenix.android.telephony;

/**
 * The platform's NETWORK_TYPE_* codes as an enum. The ordinal of each constant is its code
 * (AbstractTelephonyManager.getNetworkTypeDetail indexes values() by the code), so the order
 * must follow the codes: UNKNOW 0, GPRS 1, ... NR 20.
 */
public enum NetworkType {
    UNKNOW,
    GPRS,
    EDGE,
    UMTS,
    CDMA,
    EVDO_0,
    EVDO_A,
    _1xRTT,
    HSDPA,
    HSUPA,
    HSPA,
    IDEN,
    EVDO_B,
    LTE,
    EHRPD,
    HSPAP,
    GSM,
    TD_SCDMA,
    IWLAN,
    LTE_CA,
    NR
}
