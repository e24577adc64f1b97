/*
 * A single static flag shared across the process, false until something sets it.
 */
package com.fennonor.home;

/**
 * 悬浮窗的状态，搜索页暂停时置为 true
 */
public class WindwonService {
    public static boolean paused = false;
}
