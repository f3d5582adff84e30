/*
 * Wraps the three register-screen calls so that each runs on the network thread and answers with
 * an EventBus post, never a return value. Each path through a method ends in exactly one post, and
 * a null response always becomes the same retry message. register and registerWithCode differ only
 * in whether the sms code in RegisterDto is null.
 */
package service;

import com.quaneren.phonelocation.bean.eventbus.ConfigEvent;
import com.quaneren.phonelocation.bean.eventbus.SendSMSEvent;
import com.quaneren.phonelocation.net.RegisterResponseBean;
import com.quaneren.phonelocation.net.ResponseHeadBean;
import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.BaseDto;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.RegisterDto;
import com.quaneren.phonelocation.net.net.common.dto.SendSmsCodeDto;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Requests of the register screen: server config, verification code, registration.
 */
public class UserService {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Posts ConfigEvent telling whether registering needs a verification code.
     */
    public static void requestConfig() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = service().config(new BaseDto());
            ConfigEvent event = new ConfigEvent();
            // When the request fails or the server reports failure, needVerificationCode is left
            // at the event's default and only the message is set.
            if (response == null) {
                event.setMsg("请求失败，请重试");
            } else {
                event.setMsg(response.getMessage());
                if (response.success() && response.getData() != null) {
                    // Boolean.parseBoolean yields true only for the text true in any letter case;
                    // a missing key or a value such as yes gives false.
                    event.setNeedVerificationCode(Boolean.parseBoolean(response.getData().get("needVerificationCode")));
                }
            }
            EventBus.getDefault().post(event);
        });
    }

    /**
     * Posts SendSMSEvent.
     */
    public static void sendSmsCode(SendSmsCodeDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().sendSmsCode(dto);
            if (response == null) {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(false).setMsg("请求失败，请重试"));
            } else {
                // The success flag follows the server's answer, so a refused send still carries
                // the server's message.
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            }
        });
    }

    public static void register(String phone, String password) {
        // Same request as registerWithCode, with the sms code left null.
        doRegister(new RegisterDto(phone, password, null));
    }

    public static void registerWithCode(String phone, String password, String smsCode) {
        doRegister(new RegisterDto(phone, password, smsCode));
    }

    /**
     * Posts RegisterResponseBean whose head carries the server's code ("0" on success) and message.
     */
    private static void doRegister(RegisterDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().register(dto);
            ResponseHeadBean head = new ResponseHeadBean();
            if (response == null) {
                // With no response the head carries -1 and the same retry message the other
                // requests use.
                head.setResultCode("-1").setResultMsg("请求失败，请重试");
            } else {
                // The server's numeric code is turned into text, so a code of 0 arrives as "0".
                head.setResultCode(String.valueOf(response.getCode())).setResultMsg(response.getMessage());
            }
            RegisterResponseBean bean = new RegisterResponseBean();
            bean.setHead(head);
            EventBus.getDefault().post(bean);
        });
    }
}
