/*
 * Plain data holders for a mobile network: its country and network codes, its generation class,
 * and a type with id, name and speed bounds.
 */
package br.com.quabenix.android.telephony.model;

public class Network {
    public int mnc;
    public int mcc;
    public Class aClass;
    public Type type;

    public static class Type {
        public Integer id;
        public Integer maxSpeed;
        public Integer minSpeed;
        public String name;
    }

    public static class Class {

        /**
         * Shared instances whose ids 0–3 match TelephonyManager's NETWORK_CLASS values; the
         * private constructor keeps code outside Network from making more.
         */
        public static Class UNKOWN = new Class(0, "UNKOWN");
        public static Class _2G = new Class(1, "2G");
        public static Class _3G = new Class(2, "3G");
        public static Class _4G = new Class(3, "4G");

        public Integer id;
        public String name;

        private Class(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
