package com.bradevel.callback;

// USBKEY的拔插处理回调函数
public interface DevPullOutPlugCallback
{
    // 设备插入时回调
    public void onAddDevBack(String devName);

    // 设备拔出时回调
    public void onRemoveDevBack(String devName);

    // 设备读取时发生错误回调
    public void onExceptionBack(int errorCode);
}
