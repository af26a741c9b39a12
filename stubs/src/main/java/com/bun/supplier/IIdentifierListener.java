package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK (miit_mdid): IIdentifierListener, told once the ids are known.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
