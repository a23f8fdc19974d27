package io.github.pritavio.pay.models;

/**
 * Answer to PayService.queryOrder.
 */
public class OrderInfo {
    public boolean isPay;
    /** Activation code of a paid order; null while unpaid. */
    public String activeCode;
}
