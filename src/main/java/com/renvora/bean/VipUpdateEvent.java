package com.renvora.bean;

/**
 * Vip更新结果的事件
 */

public class VipUpdateEvent {
}
