// Stand-in for the device id (OAID) SDK's id supplier: the ids a phone maker's service gives.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
