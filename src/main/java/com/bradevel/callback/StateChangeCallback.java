package com.bradevel.callback;

/**
 * <p>
 * Description: 处理状态改变的回调函数
 */
public interface StateChangeCallback
{
    // 状态改变后回调
    public void updateStateCallback(int stateCode, String stateMessage, boolean isUpdateTitle);
}
