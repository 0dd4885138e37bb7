/*
 * Defines the location service permission string, available to code as Manifest.permission.
 */
package com.bravanor.kazhu;

public final class Manifest {
    public final static class permission {
        /**
         * location service permission
         */
        public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
