/*
 * Handles push-service callbacks. It stores the client id in the shared Constant.CLIENT_ID. For
 * each pass-through message it sends a feedback receipt first, then rebroadcasts the payload to
 * this app under the getui action. The other callbacks only print their own name to standard
 * output.
 */
package com.calvilor.modules.getui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calvilor.Constant;

public class HrIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        System.out.print("onReceiveServicePid");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        System.out.println("onReceiveClientId -> " + "clientId = " + clientid);
        // Each delivery overwrites this shared static, and readers see the initial empty string
        // until the first id arrives.
        Constant.CLIENT_ID = clientid;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // 第三方回执调用接口
        PushManager.getInstance().sendFeedbackMessage(context, gtTransmitMessage.getTaskId(), gtTransmitMessage.getMessageId(), 91000);

        // 发送相应到前台
        String payload = new String(gtTransmitMessage.getPayload());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The payload bytes were turned into text with the platform default charset, since new
        // String(byte[]) is given no charset.
        bundle.putString("payload", payload);
        // Broadcast under the getui action, to this app alone, so its listeners of that action get
        // the raw payload string under the "payload" key.
        intent.setAction(Constant.BROADCAST_GETUI);
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);

        System.out.println("-......................intent......................-" + intent);

        // The broadcast is sent through this service's own context; the context parameter passed
        // to the callback is not used here.
        sendBroadcast(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        System.out.print("onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        System.out.print("onReceiveCommandResult");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        System.out.print("onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        System.out.print("onNotificationMessageClicked");
    }

}
