/*
 * A serializable record of one PIN's status: its maximum and remaining retry counts, an integer
 * type code and whether it is still the default PIN. Each value is a plain field with a getter and
 * setter, defaulting to zero or false.
 */
package com.bradevel.bean;

import java.io.Serializable;

public class HTPinInfo implements Serializable
{
    private final static long serialVersionUID = 1000;

    private int pinMaxRetryCount = 0;
    // 应用PIN最大重试次数
    private int pinRemainRetryCount = 0;
    // 应用PIN当前剩余重试次数
    private boolean isDefaultPin = false;
    // 是否是缺省用户口令
    private int pinType = 0;
    // PIN类型

    public int getPinMaxRetryCount() {
        return pinMaxRetryCount;
    }

    public void setPinMaxRetryCount(int pinMaxRetryCount) {
        this.pinMaxRetryCount = pinMaxRetryCount;
    }

    public int getPinRemainRetryCount() {
        return pinRemainRetryCount;
    }

    public void setPinRemainRetryCount(int pinRemainRetryCount) {
        this.pinRemainRetryCount = pinRemainRetryCount;
    }

    public int getPinType() {
        return pinType;
    }

    public void setPinType(int pinType) {
        this.pinType = pinType;
    }

    /**
     * The field is named isDefaultPin, but the getter is isDefaultPin() and the setter is
     * setDefaultPin(), so under JavaBeans naming the boolean property is "defaultPin".
     */
    public boolean isDefaultPin() {
        return isDefaultPin;
    }

    public void setDefaultPin(boolean isDefaultPin) {
        this.isDefaultPin = isDefaultPin;
    }
}
