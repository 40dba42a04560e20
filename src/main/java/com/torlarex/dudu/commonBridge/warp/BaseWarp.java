/*
 * Base message holding the short command code that tags each message type.
 */
package com.torlarex.dudu.commonBridge.warp;

/**
 * 数据通讯基类
 */
public class BaseWarp {

    public short cmd = 0;


    public BaseWarp(short cmd) {
        this.cmd = cmd;
    }


}
