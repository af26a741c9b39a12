/*
 * The two publishing regions, GLOBAL and CN.
 */
package net.garrimex.config.enums;

/**
 * The region a game is published in (Const.countryOrRegion).
 */
public enum PublishCountryOrRegion {
    GLOBAL,
    CN
}
