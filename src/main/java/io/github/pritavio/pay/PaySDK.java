/*
 * Wraps the remote pay service behind a single shared instance, built by getInstance, that other
 * code calls for activation, pay links, order lookups and price. The constructor sets up a
 * Retrofit client with Gson conversion and RxJava2 call adapters, loads the persisted LocalModel
 * and starts fetching the price. Network methods return Observables subscribed on the computation
 * scheduler. activeApp, getPayUrlParams and getActiveStatus write results into LocalModel and save
 * it, which is the state that isActive, getOrderId and getActiveCode later read.
 */
package io.github.pritavio.pay;

import android.content.Context;

import io.github.pritavio.pay.models.LocalModel;
import io.github.pritavio.pay.models.OrderInfo;
import io.github.pritavio.pay.models.PayInfo;
import io.github.pritavio.pay.models.Price;
import io.github.pritavio.pay.services.ActiveStatus;
import io.github.pritavio.pay.services.PayService;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaySDK {
    private static final String TAG = "PaySDK";

    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static PaySDK sInstance;

    /**
     * Holds the price cached by the constructor's fetch; it stays 0.0 until the response arrives
     * and is set back to 0.0 if the fetch fails.
     */
    private double mPrice = 0.0;
    private Context mContext;
    private LocalModel mLocalModel;
    private Retrofit mRetrofit;
    private PayService mPayService;

    private PaySDK(Context context) {
        this.mContext = context;
        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://pay.sdkhost.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mPayService = mRetrofit.create(PayService.class);
        mLocalModel = LocalModel.load(context);

        // The price is not waited for: it lands on a computation thread later, so getLocalPrice
        // called right after construction can still return 0.0.
        getPrice()
                .subscribe(price -> mPrice = price.price, e -> mPrice = 0.0d);
    }

    public static String genDeviceId() {
        return "device-" + genShortId();
    }

    /**
     * Picks each of 16 characters from the 36-character seed with a new Random, so genDeviceId
     * always yields "device-" plus 16 characters, 23 in total.
     */
    public static String genShortId() {
        Random random = new Random();
        char[] seed = "ABSDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        char[] result = new char[16];
        for (int i = 0; i < result.length; i++) {
            result[i] = seed[random.nextInt(seed.length)];
        }
        return new String(result);
    }

    /**
     * The first context builds the instance; each later call replaces mContext, so package names
     * and saves use the most recent context.
     */
    public static PaySDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PaySDK(context);
        }
        sInstance.mContext = context;
        return sInstance;
    }

    public String getPayUrl(String orderId) {
        return "http://pay.sdkhost.example/showpay?appId=" + mContext.getPackageName() + "&orderId=" + orderId;
    }

    /**
     * A new random device id is sent on each call. On code 0 the id returned by the server, not
     * the generated one, is stored with the code and saved, and true is emitted. Any other code
     * emits false and leaves stored state unchanged.
     */
    public Observable<Boolean> activeApp(String activeCode) {
        return mPayService.activeApp(activeCode, genDeviceId(), mContext.getPackageName())
                .subscribeOn(Schedulers.computation())
                .map(activeModel -> {
                    if (activeModel.code == 0) {
                        mLocalModel.deviceId = activeModel.deviceId;
                        mLocalModel.activeCode = activeCode;
                        mLocalModel.save(mContext);
                        return true;
                    } else {
                        return false;
                    }
                });
    }

    /**
     * Stores the returned orderId and saves it, so getOrderId can return it after the Observable
     * has emitted.
     */
    public Observable<PayInfo> getPayUrlParams() {
        return mPayService.getPayUrl(mContext.getPackageName())
                .subscribeOn(Schedulers.computation())
                .map(payUrlParams -> {
                    mLocalModel.orderId = payUrlParams.orderId;
                    mLocalModel.save(mContext);
                    return payUrlParams;
                });
    }

    public String getOrderId() {
        return mLocalModel.orderId;
    }

    /**
     * A local check only; both fields must be set, and getActiveStatus clears both when the server
     * reports code 2.
     */
    public boolean isActive() {
        return mLocalModel.activeCode != null && mLocalModel.deviceId != null;
    }

    public String getActiveCode() {
        return this.mLocalModel.activeCode;
    }

    /**
     * With missing credentials this emits INACTIVE without a network call. Code 2 clears and saves
     * the credentials and emits OTHER_LOGIN, code 0 emits ACTIVE, and any other code emits
     * INACTIVE while keeping them.
     */
    public Observable<ActiveStatus> getActiveStatus() {
        if (mLocalModel.activeCode == null || mLocalModel.deviceId == null) {
            return Observable.just(ActiveStatus.INACTIVE);
        } else {
            return mPayService.getActiveStatus(mLocalModel.activeCode, mLocalModel.deviceId, mContext.getPackageName())
                    .subscribeOn(Schedulers.computation())
                    .map(activeModel -> {
                        if (activeModel.code == 2) {
                            mLocalModel.activeCode = null;
                            mLocalModel.deviceId = null;
                            mLocalModel.save(mContext);
                            return ActiveStatus.OTHER_LOGIN;
                        } else if (activeModel.code == 0) {
                            return ActiveStatus.ACTIVE;
                        } else {
                            return ActiveStatus.INACTIVE;
                        }
                    });
        }
    }

    public Observable<Price> getPrice() {
        return mPayService.getPrice(mContext.getPackageName())
                .subscribeOn(Schedulers.computation());
    }

    public double getLocalPrice() {
        return mPrice;
    }

    public Observable<OrderInfo> queryOrder(String orderId) {
        return mPayService.queryOrder(orderId)
                .subscribeOn(Schedulers.computation());
    }
}
