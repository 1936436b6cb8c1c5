/*
 * Describes a discovered spirometer by address, display name, protocol and serial number. The
 * public constructor takes every field directly, while the protected one derives them from the
 * advertised name. Equality and hashing use only the address.
 */
package com.zalsaren.spirobanksmartsdk;

import java.util.Objects;

public class DeviceInfo {

    /**
     * Stored for every name, whether or not the name is recognised.
     */
    private String _advertisementDataName;
    private String _address;
    private String _name;
    private String _protocol;
    private String _serialNumber;

    public DeviceInfo(String address,
                      String name,
                      String protocol,
                      String serialNumber,
                      String advertisementDataName)
    {
        _address = address;
        _name = name;
        _protocol = protocol;
        _serialNumber = serialNumber;
        _advertisementDataName = advertisementDataName;
    }

    /**
     * The name must not be null, since matches is called on it. Only names fully matching one of
     * the four prefixes fill the other fields, so any other name leaves address, name, protocol
     * and serial null. The serial is everything from index 7 on; for example, "SM-005-ABC" gives
     * "ABC". A recognised name shorter than 7 characters, such as "SM-005", throws
     * StringIndexOutOfBoundsException.
     */
    protected DeviceInfo(String address, String advertisementDataName)
    {
        _advertisementDataName = advertisementDataName;

        //////////////////////////////////////////////////////////////////////////
        //UPDATE here when adding new devices
        //////////////////////////////////////////////////////////////////////////
        if (advertisementDataName.matches("SM-001.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "1";
            _serialNumber = advertisementDataName.substring(7);
        }

        if (advertisementDataName.matches("SM-002.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "2";
            _serialNumber = advertisementDataName.substring(7);
        }

        if (advertisementDataName.matches("SM-005.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "5";
            _serialNumber = advertisementDataName.substring(7);
        }

        // The [*] class matches a literal asterisk, so this pattern accepts the starred variant of
        // the 005 name.
        if (advertisementDataName.matches("SM[*]005.*"))
        {
            _address = address;
            _name = "Spirobank*Smart";
            _protocol = "5";
            _serialNumber = advertisementDataName.substring(7);
        }
    }

    public String getAdvertisementDataName()
    {
        return _advertisementDataName;
    }

    public String getAddress()
    {
        return _address;
    }

    public String getName()
    {
        return _name;
    }

    public String getProtocol()
    {
        return _protocol;
    }

    public String getSerialNumber()
    {
        return _serialNumber;
    }

    @Override
    public String toString()
    {
        // For an unrecognised name, both fields are null and the text is "null null".
        return _name + " " + _serialNumber;
    }

    /**
     * Equality compares addresses only; an unrecognised name leaves the address null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DeviceInfo))
            return false;

        return Objects.equals(_address, ((DeviceInfo) o)._address);
    }

    /**
     * Hashes the address, which alone decides equality.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(_address);
    }

}
