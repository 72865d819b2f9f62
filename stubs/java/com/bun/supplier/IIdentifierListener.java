// Stand-in for the older package of the device id (OAID) SDK's callback.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, com.bun.miitmdid.interfaces.IdSupplier supplier);
}
