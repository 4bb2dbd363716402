/*
 * Callback contract for key calls: a typed result on success, or a code and text otherwise.
 */
package com.bradevel.gui.api;

/**
 * 接口调用成功监听
 * 
 * @param <T>
 */
public interface OnKeyFuncListener<T> {

	public void onSuccess(T result);

	public void onFail(int rv, String errorMessage);

	public void onException(int rv, String exception);
}
