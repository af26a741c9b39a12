/*
 * Mutable holder for three privacy switches, filled through setters; each getter reports whether
 * its device detail may go into a report.
 */
package net.garrimex.data.model.init;

/**
 * Which device details the usage reports may carry (Const.PRIVACY_CONTROL_DATA, e.g.
 * {"applicationVersion": true, "deviceModel": false, "osVersion": true}). Without settings all
 * three are allowed.
 */
public class PrivacyControlEntity {

    /**
     * The initialisers make true the value kept when a setter is never called, so only an explicit
     * false hides a detail.
     */
    private boolean applicationVersion = true;
    private boolean deviceModel = true;
    private boolean osVersion = true;

    public boolean getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(boolean applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public boolean getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(boolean deviceModel) {
        this.deviceModel = deviceModel;
    }

    public boolean getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(boolean osVersion) {
        this.osVersion = osVersion;
    }
}
