package com.selvivel.aiot.anbaown.bean;

import java.io.Serializable;

/**
 * Payload of a device QR code: {"product_key":..,"device_name":..}. Passed as the "QRCODEBEAN" extra,
 * hence Serializable.
 */
public class QRCodeBean implements Serializable {
    private String product_key;
    private String device_name;

    public String getProduct_key() {
        return product_key;
    }

    public void setProduct_key(String product_key) {
        this.product_key = product_key;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
