package com.netease.ntsharesdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryNeteaseTest {

    /** The intent WeChat sends to the app's entry activity, built by WeChat's own SDK. */
    private static Intent fromWeChat(Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat's own messages carry this token key. It is set before send so that the bundle
        // looks like a real WeChat message.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Under Robolectric, send starts nothing. The intent is only recorded on the application,
        // and the next line takes it back.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the entry activity as WeChat does for a tapped game message, and returns what it opened. */
    private static Intent openMessage(String messageExt) {
        WXMediaMessage message = new WXMediaMessage();
        message.messageExt = messageExt;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        WXEntryNetease activity = Robolectric.buildActivity(WXEntryNetease.class, fromWeChat(bundle)).create().get();
        // The entry activity hands the request on and finishes in create. It never stays on
        // screen.
        assertTrue(activity.isFinishing());
        // The request is kept on the Weixin singleton, so this shows what the share platform was
        // handed.
        assertEquals(messageExt, ((ShowMessageFromWX.Req) Weixin.getInst().request).message.messageExt);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messageFromWeChatOpensTheDeepLink() {
        // A bare query is appended to the fixed deep-link URI. In the next lines, a full URL
        // passes through unchanged.
        Intent link = openMessage("room=7");
        assertEquals(UniDeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("ntes://game.mobile/unisdk?room=7", link.getDataString());
        assertEquals("https://game.example/e?x=1", openMessage("https://game.example/e?x=1").getDataString());
        // A message with no extra data opens the game with no link.
        link = openMessage(null);
        assertEquals(UniDeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertNull(link.getData());
    }

    @Test
    public void shareResponseIsHandedToTheSharePlatform() {
        // The activity is created with no WeChat intent first. The response then arrives through
        // newIntent, as it does when WeChat returns to an activity that is already running.
        ActivityController<WXEntryNetease> controller = Robolectric.buildActivity(WXEntryNetease.class).create();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A cancel code, not success, shows that the error code itself is carried across and not
        // only the response type.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        controller.newIntent(fromWeChat(bundle));
        assertTrue(Weixin.getInst().response instanceof SendMessageToWX.Resp);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, Weixin.getInst().response.errCode);
        assertTrue(controller.get().isFinishing());
    }
}
