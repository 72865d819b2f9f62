// Stand-in for the device id (OAID) SDK's callback: whether the device supports the ids, and the supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
