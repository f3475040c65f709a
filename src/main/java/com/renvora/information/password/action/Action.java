package com.renvora.information.password.action;

/**
 * 动作
 * 
 */
public interface Action<T> {
	
	/**
	 * 得到当前动作步骤
	 */
	T getActionStep();

}
