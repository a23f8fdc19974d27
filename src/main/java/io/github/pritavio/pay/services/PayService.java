package io.github.pritavio.pay.services;

import io.github.pritavio.pay.models.ActiveModel;
import io.github.pritavio.pay.models.OrderInfo;
import io.github.pritavio.pay.models.PayInfo;
import io.github.pritavio.pay.models.Price;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pay server calls used by PaySDK. Paths are relative to PaySDK's base URL; stubs/payserver
 * answers all of them. The package name is sent as appId, as in PaySDK.getPayUrl.
 */
public interface PayService {

    /** Binds an activation code to a device. code 0 means accepted. */
    @GET("api/active")
    Observable<ActiveModel> activeApp(@Query("activeCode") String activeCode,
                                      @Query("deviceId") String deviceId,
                                      @Query("appId") String packageName);

    /** Creates a new order; its id goes into the showpay page URL. */
    @GET("api/order/create")
    Observable<PayInfo> getPayUrl(@Query("appId") String packageName);

    /** code 0: active, 2: the code is in use on another device, anything else: inactive. */
    @GET("api/active/status")
    Observable<ActiveModel> getActiveStatus(@Query("activeCode") String activeCode,
                                            @Query("deviceId") String deviceId,
                                            @Query("appId") String packageName);

    @GET("api/price")
    Observable<Price> getPrice(@Query("appId") String packageName);

    @GET("api/order/query")
    Observable<OrderInfo> queryOrder(@Query("orderId") String orderId);
}
