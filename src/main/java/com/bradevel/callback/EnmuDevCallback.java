package com.bradevel.callback;

import java.util.ArrayList;

/**
 * <p>
 * Description: 枚举USB Key的回调接口
 */
public interface EnmuDevCallback
{
    // 枚举到USB Key后的回调函数
    public void onEnmuSuccess(ArrayList<String> devNames);

    // 枚举USB Key失败后的回调函数（参数：错误代码；错误信息）
    public void onEnmuFail(int failCode, String failMessage);
}
