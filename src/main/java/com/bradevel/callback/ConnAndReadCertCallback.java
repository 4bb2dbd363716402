package com.bradevel.callback;

import com.bradevel.bean.HTUserCertInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callbacks that report progress and the result of connecting to a named UKEY and reading its
 * certificates; the two maps are keyed by application name.
 */
public interface ConnAndReadCertCallback {
	/**
	 * 连接并读取证书过程中更新状态信息的回调函数
	 * 
	 * @param stateInfo
	 */
	public void onUpdateStateInfo(String stateInfo);

	/**
	 * 函数说明：连接指定名称的UKEY，并且读取证书成功之后回调 参数：devName； 应用数 appNames
	 * 容器 containerNames 证书 certs
	 */
	public void onConnAndReadCertSucces(String devName, String appNames[],
			HashMap<String, ArrayList<String>> containerNames,
			HashMap<String, ArrayList<HTUserCertInfo>> certs);

	/**
	 * 连接指定名称的UKEY，读取证书失败之后回调
	 * 
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onConnAndReadCertFail(int errorCode, String errorMessage);

	/**
	 * 连接并读取证书时发生异常回调
	 * 
	 * @param errorCode
	 */
	public void onConnAndReadCertExcption(int errorCode);
}
