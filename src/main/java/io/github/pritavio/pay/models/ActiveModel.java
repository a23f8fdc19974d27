package io.github.pritavio.pay.models;

/**
 * Answer to PayService.activeApp and PayService.getActiveStatus.
 */
public class ActiveModel {
    /** 0 = ok, 2 = the activation code is in use on another device, anything else = refused. */
    public int code;
    /** Device id the server bound the activation code to. */
    public String deviceId;
}
