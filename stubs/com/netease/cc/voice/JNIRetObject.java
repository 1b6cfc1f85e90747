// Stand-in for the live voice engine's call result: a JSON payload, its context and a return value.
package com.netease.cc.voice;

public class JNIRetObject {
    public String result;
    public int context;
    public int retVal;

    public JNIRetObject(String result, int context, int retVal) {
        this.result = result;
        this.context = context;
        this.retVal = retVal;
    }
}
