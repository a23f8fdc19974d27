/*
 * Handles the in-app purchase: it finds an already active license, a pending order to check, or
 * starts a new payment, and activates with the code a paid order returns. Every PaySDK call is an
 * RxJava stream observed on the main thread so its callbacks can show dialogs, and each
 * subscription goes into mDisposable, which onDestroy disposes. startPay records the order id and
 * sets mPaying before opening the payment screen; onResume uses that flag to run check() once when
 * the user comes back.
 */
package com.symezo.app.ledscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symezo.app.ledscreen.utils.DialogUtils;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.pay.activity.PaymentActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class PayActivity extends AppCompatActivity {
    private static final String TAG = PayActivity.class.getSimpleName();

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    PaySDK mPaySDK;
    CompositeDisposable mDisposable;
    String mOrderId;
    /**
     * True only between startPay opening the payment screen and the next resume that runs check().
     */
    boolean mPaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name) + "内购");

        mPaySDK = PaySDK.getInstance(this);
        mDisposable = new CompositeDisposable();

        mProgressBar.setVisibility(View.VISIBLE);

        // 如果没有激活，但是有订单号，就去查询订单
        if (!mPaySDK.isActive() && mPaySDK.getOrderId() != null) {
            // A stored order from an earlier session is queried first, so a payment completed
            // elsewhere can be activated without paying again.
            mDisposable.add(mPaySDK.queryOrder(mPaySDK.getOrderId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(orderInfo -> {
                        if (orderInfo.isPay) { // 已支付, 激活
                            // Success shows the activation code and closes the screen when that
                            // dialog is dismissed; a false result or an error leaves the screen
                            // open with an alert.
                            mDisposable.add(mPaySDK.activeApp(orderInfo.activeCode)
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                                        if (aBoolean) {
                                            DialogUtils.showPaySuccessDialog(this, orderInfo.activeCode)
                                                    .setOnDismissListener(dialogInterface -> {
                                                        finish();
                                                    });
                                        } else {
                                            DialogUtils.showAlertDialog(PayActivity.this, "激活失败", "无效激活码");
                                        }
                                    }, throwable -> {
                                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                                        DialogUtils.showAlertDialog(PayActivity.this, "激活失败", "发生错误");
                                    }));
                        } else {
                            // 未支付
                            startPay();
                        }
                    }, throwable -> {
                        Toast.makeText(PayActivity.this, "ERROR", Toast.LENGTH_SHORT).show();
                    }));
        } else {
            if (mPaySDK.isActive()) {
                // 已激活，不用再购买
                DialogUtils.showAlertDialog(this, "你已经购买", "")
                        .setOnDismissListener(dialogInterface -> {
                            finish();
                        });
            } else {
                // 没成功激活，也没订单号，去支付
                startPay();
            }
        }
    }

    /**
     * Queries the order from startPay. If unpaid, a non-cancelable dialog offers the only ways
     * out: close finishes the activity, refresh calls check() again, as often as the user asks.
     */
    final void check() {
        mDisposable.add(mPaySDK.queryOrder(mOrderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderInfo -> {
                    if (!orderInfo.isPay) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                        builder.setTitle("购买失败")
                                .setMessage("订单未支付\n如果你已经支付，请按刷新按钮刷新状态，如果还不成功，请加作者QQ，\"关于\"-\"QQ\"")
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("刷新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        check();
                                    }
                                })
                                .setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Same activation handling as in onCreate, reached once the order is
                        // reported paid.
                        mDisposable.add(mPaySDK.activeApp(orderInfo.activeCode)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        DialogUtils.showPaySuccessDialog(PayActivity.this, orderInfo.activeCode)
                                                .setOnDismissListener(dialogInterface -> {
                                                    finish();
                                                });
                                    } else {
                                        DialogUtils.showAlertDialog(PayActivity.this, "激活失败", "无效激活码");
                                    }
                                }, throwable -> {
                                    DialogUtils.showAlertDialog(PayActivity.this, "激活失败", "发生错误");
                                }));
                    }
                }, throwable -> {
                    // A failed query only shows an alert and leaves the activity open.
                    DialogUtils.showAlertDialog(PayActivity.this, "激活失败", "发生错误")
                            .setOnDismissListener(dialogInterface -> {
                                dialogInterface.dismiss();
                            });
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending queries and activations from calling back into the destroyed
        // activity.
        mDisposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaying && mPaySDK.getOrderId() != null) {
            // 从支付页面返回，查询订单状态
            mPaying = false;
            check();
        }
    }

    /**
     * Fetches new order parameters, then opens PaymentActivity for that order id; a fetch error
     * only shows a toast and opens nothing.
     */
    public void startPay() {
        mDisposable.add(PaySDK.getInstance(PayActivity.this).getPayUrlParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payInfo -> {
                    // Stored before the payment screen opens, so check() queries this same order,
                    // and returning from that screen triggers a status check.
                    mOrderId = payInfo.orderId;
                    mPaying = true;
                    String url = PaySDK.getInstance(PayActivity.this).getPayUrl(mOrderId);
                    Log.d(TAG, "url: " + url);
                    Intent alipayIntent = new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(PaymentActivity.getCallingIntent(PayActivity.this, mOrderId));

                }, throwable -> {
                    Toast.makeText(PayActivity.this, "访问错误", Toast.LENGTH_LONG).show();
                }));

    }
}
