/*
 * Immutable result whose only field is the order id given at construction; toString wraps that id
 * in single quotes.
 */
package com.valrovan.sdk.vo;

/**
 * 支付结果
 */
public class PayResult {

    private String orderId;

    public PayResult(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "PayResult{orderId='" + orderId + "'}";
    }
}
