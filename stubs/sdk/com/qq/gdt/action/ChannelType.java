/*
 * Stand-in for the Tencent GDT user-action SDK's ChannelType (ad tracking, not available here).
 * Only the constant this app uses is present.
 */
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_TENCENT
}
