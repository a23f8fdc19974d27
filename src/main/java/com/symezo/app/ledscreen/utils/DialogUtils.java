/*
 * Builds and shows the app's dialogs for buying, activating and confirming a pro upgrade.
 * showUpgradeProDialog picks between an in-app purchase path and a Play Store link. Its activate
 * button opens showActiveDialog, which sends the code through PaySDK. On success it opens
 * showPaySuccessDialog and posts ActiveSuccessEvent. Each method creates, shows and returns its
 * dialog.
 */
package com.symezo.app.ledscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.PayActivity;
import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.events.ActiveSuccessEvent;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.pay.PayUtils;
import io.github.pritavio.updater.OnlineParams;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    public static AlertDialog showActiveDialog(Context context) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_activate, null);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout);
        TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.input);
        dlg.setTitle("激活操作")
                .setView(view)
                .setPositiveButton("激活", null)
                .setNegativeButton("取消", null);
        AlertDialog dialog = dlg.create();
        // getButton only returns the buttons once the dialog is shown, so the handlers are
        // attached in this listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = textInputEditText.getText().toString();
                        // An empty code is rejected locally and no activation request is made.
                        if (TextUtils.isEmpty(str)) {
                            textInputLayout.setError("激活码不能为空");
                        } else {
                            // activeApp yields the verification result asynchronously. observeOn
                            // moves the callback to the main thread because it touches views, and
                            // onErrorReturnItem turns any error into false, so a failed request
                            // shows the same error as a rejected code.
                            PaySDK.getInstance(context).activeApp(str)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem(false)
                                    .subscribe((Consumer<Boolean>) b -> {
                                        if (b) {
                                            // On success this dialog closes first, then the
                                            // confirmation dialog shows the code and
                                            // ActiveSuccessEvent tells EventBus subscribers that
                                            // activation happened.
                                            dialogInterface.dismiss();
                                            showPaySuccessDialog(context, str);
                                            EventBus.getDefault().post(new ActiveSuccessEvent());
                                        } else {
                                            textInputLayout.setError("无效激活码");
                                        }
                                    });
                        }
                    }
                });
                Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A plain message dialog whose single button only dismisses it.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String content) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title)
                .setMessage(content)
                .setPositiveButton("关闭", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        AlertDialog dialog = dlg.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showPaySuccessDialog(Context context, String activeCode) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        String message = "你的激活码: " + activeCode;
        // Not cancelable, so back presses and outside touches leave it open; only the neutral
        // button closes it.
        dlg.setCancelable(false);
        dlg.setTitle("\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89激活成功")
                .setMessage("你已获得高级版本\n请重新打开App\n" + message
                        + "\n\n请复制或截图保存你的激活码");
        // All three buttons get null listeners and are rebound in onShow, so copy and screenshot
        // keep the dialog open.
        dlg.setPositiveButton("截图保存", null);
        dlg.setNegativeButton("复制激活码", null);
        dlg.setNeutralButton("关闭", null);
        AlertDialog dialog = dlg.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button copyBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                copyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the code on the clipboard as plain text with an empty label.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("", activeCode));
                        Toast.makeText(context, "已复制激活码", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                Button screenBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                screenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The screenshot needs write-storage permission. Without it, the code asks
                        // for the permission and the user has to tap again once it is granted.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // The file is named after the code: code ABC gives ABC.jpg in the app
                            // folder. Only the dialog's own window is captured.
                            File file = new File(Constants.getAppFolder(), activeCode + ".jpg");
                            // Casting the context to Activity makes an Activity context a
                            // precondition for both this call and the permission request.
                            PayUtils.takeScreenshot((Activity) context, dialog.getWindow().getDecorView(), file);
                            Toast.makeText(context, "保存成功：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "请授权重试", Toast.LENGTH_SHORT).show();
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    4000);
                        }
                    }
                });
                Button closeBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A convenience overload that fills in the default pro-version text from resources.
     */
    public static AlertDialog showUpgradeProDialog(final Context context) {
        String content = context.getResources().getString(R.string.pro_version_content);
        return showUpgradeProDialog(context, content);
    }

    public static AlertDialog showUpgradeProDialog(final Context context, String content) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(R.string.get_pro_version)
                .setMessage(content);
        double price = PaySDK.getInstance(context).getLocalPrice();
        // noPlayService is true when this is not the Play build or the device lacks Play services.
        boolean noPlayService = !Constants.isGooglePlayVersion() || !Constants.hasGooglePlayService(context);
        // In-app payment also needs a nonzero local price and the remote payEnable flag set to
        // "true". An unset flag defaults to "false", so this path stays off until it is enabled
        // online.
        if (noPlayService && price != 0 && OnlineParams.get("payEnable", "false").equals("true")) {
            // The price is concatenated as a double, so a price of 12 shows as 12.0 in the label.
            dlg.setNegativeButton("购买(￥" + price + ")", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(context, PayActivity.class);
                    context.startActivity(intent);
                }
            });
            // Activate closes this dialog and opens the code entry dialog.
            dlg.setNeutralButton("激活", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                showActiveDialog(context);
            });
        } else {
            // Otherwise the only button links to the pro app's store page.
            dlg.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.symezo.app.ledscreen.pro"));
                    // Checks first for an activity that can handle the market link, so
                    // startActivity is not called when none exists; a toast is shown instead.
                    boolean notResolved = !(context.getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
                    if (notResolved) {
                        Toast.makeText(context, "GooglePlay没有安装", Toast.LENGTH_LONG).show();
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        }
        AlertDialog dialog = dlg.create();
        dialog.show();
        return dialog;
    }
}
