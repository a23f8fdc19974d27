/*
 * Builds the about screen with a page builder. It shows a description, an activation-code entry
 * that appears only when the payment SDK reports an active state, a group holding the FAQ link and
 * the contact, rating and developer entries, and a list of the developer's other apps. The page is
 * built once in onCreate and set as the content view, and then a screen-view event is sent to
 * analytics.
 */
package com.symezo.app.ledscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.symezo.app.ledscreen.utils.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import io.github.pritavio.aboutpage.AboutItem;
import io.github.pritavio.aboutpage.AboutPage;
import io.github.pritavio.aboutpage.MyAppInfos;
import io.github.pritavio.pay.PaySDK;

import java.util.List;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AboutPage page = new AboutPage(this);

        page.setAboutText("能把手机屏幕变成LED显示屏的神奇App");

        // When the SDK is not active, no code item is added at all.
        if (PaySDK.getInstance(this).isActive()) {
            AboutItem activeItem = new AboutItem();
            activeItem.title = "激活码";
            activeItem.subtitle = PaySDK.getInstance(this).getActiveCode();
            activeItem.icon = R.mipmap.ic_launcher;
            activeItem.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read from the SDK again at click time instead of being taken
                    // from the item's subtitle.
                    DialogUtils.showPaySuccessDialog(AboutActivity.this, PaySDK.getInstance(AboutActivity.this).getActiveCode());
                }
            };
            page.addItem(activeItem);
        }

        AboutItem faqItem = new AboutItem();
        faqItem.title = "常见问题";
        faqItem.icon = R.drawable.ic_settings_donate_users;
        faqItem.iconColorRes = R.color.about_settings_donate_users;
        faqItem.width = getResources().getDimensionPixelSize(R.dimen.about_item_size1);
        faqItem.height = getResources().getDimensionPixelSize(R.dimen.about_item_size1);
        faqItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the FAQ page in whatever app handles ACTION_VIEW for the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://faq.example/blog/index.html?projects/LEDScreenFAQ.md")));
            }
        };
        // Each call returns a builder, so the entries chain one after another.
        page.addGroup("更多")
                .addItem(faqItem)
                .addDeveloper("开发者")
                .addRate("评分鼓励")
                .addQQGroup("你好伙计")
                .addEmail("意见反馈", "feedback@mail.example");
        List<AboutItem> apps = MyAppInfos.getInstance(this).getApps();
        // The group header is added only when there are apps, so an empty list adds nothing to the
        // page.
        if (apps.size() > 0) {
            page.addGroup("我的其他应用");
        }
        for (AboutItem item : apps) {
            page.addItem(item);
        }
        setContentView(page.build());
        MobclickAgent.onEvent(this, "AboutActivity");
    }
}
