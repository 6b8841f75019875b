package com.lanlerel.px;

/**
 * The OS version and device name, handed to native code by DeviceGetDeviceInfo.
 */
public class DeviceInfo {
    public String m_OSVersion;
    public String m_DeviceName;

    public DeviceInfo(String osVersion, String deviceName) {
        m_OSVersion = osVersion;
        m_DeviceName = deviceName;
    }
}
