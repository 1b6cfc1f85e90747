// Stand-in for the unisdk base SDK: order result listener.
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);
    void orderConsumeDone(OrderInfo order);
}
