package com.veldezo.entity;

/**
 * SDK 初始化信息，UpdateChecker 交给 GameUpdateActivity 保存
 */
public class SDKInitInfo {
}
