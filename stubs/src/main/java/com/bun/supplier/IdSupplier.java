package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK (miit_mdid): IdSupplier, what the device answers about its ids.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
