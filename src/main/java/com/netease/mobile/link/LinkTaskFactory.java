/*
 * Builds the PageInfo that names each page of the bind flows: every method pairs one page class
 * name with the flow, the back hint and the LinkCallback that ends the flow. Most methods do
 * nothing more; createUpdateStart picks its page from the loaded config, and createAgreement also
 * puts the page's URL in tag. The caller hands the result to the page navigator to show.
 */
package com.netease.mobile.link;

import com.netease.mobile.link.bind.input.HistoryPhonePage;
import com.netease.mobile.link.bind.input.LinkPhoneSuccessPage;
import com.netease.mobile.link.bind.input.OnePassPhonePage;
import com.netease.mobile.link.bind.input.OtherMobileFragment;
import com.netease.mobile.link.bind.input.UpdateVerifyPage;
import com.netease.mobile.link.bind.input.VerifySmsFragment;
import com.netease.mobile.link.bind.input.WebAgreementPage;
import com.netease.mobile.link.guide.relatedlogin.SmsLoginGuide;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.rolelogin.PhoneSmsPage;

/**
 * Builds the PageInfo of the next page; hint is the key of the page that back returns to.
 */
public final class LinkTaskFactory {

    private LinkTaskFactory() {
    }

    /** 绑定成功页 */
    public static PageInfo createSuccess(BindFlow flow, LinkCallback callback) {
        // The success page is built with an empty hint, while the other pages take theirs from the
        // caller.
        return new PageInfo(flow, LinkPhoneSuccessPage.class.getName(), "", callback);
    }

    /** 短信绑定其他手机 */
    public static PageInfo createOtherMobile(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, OtherMobileFragment.class.getName(), hint, callback);
    }

    /** 短信验证当前（或历史）手机 */
    public static PageInfo createVerifySms(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, VerifySmsFragment.class.getName(), hint, callback);
    }

    /** 一键绑定本机号码 */
    public static PageInfo createOnePass(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, OnePassPhonePage.class.getName(), hint, callback);
    }

    /** 绑定历史手机 */
    public static PageInfo createHistoryPhone(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, HistoryPhonePage.class.getName(), hint, callback);
    }

    /** First page of an update flow: by SMS when the config's verify_type is 2, else by typing the phone. */
    public static PageInfo createUpdateStart(BindFlow flow, String hint, LinkCallback callback) {
        // Reads the config that MobileLinkActivity.loadConfig stores before any page is shown;
        // with verify_type 2 the flow starts on the SMS page through createVerifySms, with the
        // same hint and callback.
        if (RelatedLoginState.getInstance().getLoginInfo().isVerifyType2()) {
            return createVerifySms(flow, hint, callback);
        }
        return new PageInfo(flow, UpdateVerifyPage.class.getName(), hint, callback);
    }

    /** 协议网页，url 放在 tag */
    public static PageInfo createAgreement(BindFlow flow, String url, String hint, LinkCallback callback) {
        PageInfo info = new PageInfo(flow, WebAgreementPage.class.getName(), hint, callback);
        // The page reads the URL back from tag, since the PageInfo constructor has no place for
        // it.
        info.tag = url;
        return info;
    }

    /** 登录引导：短信关联手机 */
    public static PageInfo createSmsLoginGuide(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, SmsLoginGuide.class.getName(), hint, callback);
    }

    /** 角色升级：短信关联手机 */
    public static PageInfo createPhoneSms(BindFlow flow, String hint, LinkCallback callback) {
        return new PageInfo(flow, PhoneSmsPage.class.getName(), hint, callback);
    }
}
