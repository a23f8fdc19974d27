package io.github.pritavio.pay.models;

/**
 * Answer to PayService.getPrice.
 */
public class Price {
    public double price;
}
