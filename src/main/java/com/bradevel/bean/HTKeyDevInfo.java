/*
 * A serializable holder for one device's name, a separate name-length value and an integer state
 * code; the length is set on its own and never derived from the name, so callers must keep the two
 * in step.
 */
package com.bradevel.bean;

import java.io.Serializable;

public class HTKeyDevInfo implements Serializable
{
    private final static long serialVersionUID = 10000;

    private String devName = null;
    // 驱动名称
    private int devNameLen = 0;
    // 驱动名称长度
    private int devState = 0;
    // 驱动状态

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getDevNameLen() {
        return devNameLen;
    }

    public void setDevNameLen(int devNameLen) {
        this.devNameLen = devNameLen;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

}
