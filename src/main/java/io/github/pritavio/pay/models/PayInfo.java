package io.github.pritavio.pay.models;

/**
 * Answer to PayService.getPayUrl: the order created for this payment.
 */
public class PayInfo {
    public String orderId;
}
