/*
 * Holds one address found by a search: the module base, module name, offset and the value as text.
 * It is Serializable so lists of it can travel as intent extras, and ServerCtrl rebuilds it from
 * JSON for batch commands.
 */
package com.syvimex.jni;

import java.io.Serializable;

/**
 * 一个搜索到的内存地址：模块基址、模块名、偏移和值
 */
public class NativeInfo implements Serializable {
    private long base;
    private String module;
    private int offset;
    private String value;

    public long getBase() {
        return base;
    }

    public void setBase(long base) {
        this.base = base;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
