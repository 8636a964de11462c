/*
 * Holds the custom permission name for cloud-to-device messages as a constant.
 */
package com.dm.paybox;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dm.paybox.permission.C2D_MESSAGE";
    }
}
