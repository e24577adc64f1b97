package com.syvimex.bean;

/**
 * EventBus 事件：重置搜索
 */
public class SearchReset {
}
