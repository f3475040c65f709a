/*
 * Manages the ticket kept in AccountManager and signs request bodies with it. isInCorrect checks
 * that a ticket and its time are stored and that the ticket is younger than TICKET_MAX_SIGN_TIME,
 * and clears the ticket otherwise. getTicket requests a new ticket through VolleyHelper and stores
 * the reply's TICKET field. signBody builds a sorted key=value string from a request's Body
 * through formatParameters, hashes and encodes that string, and writes the result back as
 * TicketSign.
 */
package com.renvora.utils;

import android.text.TextUtils;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ticket相关工具
 */
public class TicketHelper {

    private static TicketHelper ticketHelper = new TicketHelper();

    public static TicketHelper getInstance(){
        return ticketHelper;
    }
    /**
     * 请求tikect 时间
     */
    public static final long TICKET_MAX_SIGN_TIME = 1000 * 60 * 110;

    /**
     * 判断ticket是否有效
     * @return ticket有效时为true
     */
    public static boolean isInCorrect(){
        // Returns true only when both the ticket and its time are non-empty and less than 110
        // minutes have passed since that time; every other outcome also clears the stored ticket,
        // so later reads see it as missing.
        boolean flag = true;
        if(TextUtils.isEmpty(AccountManager.getInstance().getTicket()) || TextUtils.isEmpty(AccountManager.getInstance().getTicketTime())){
            flag = false;
        }else{
            // The stored time is parsed as a long and subtracted from System.currentTimeMillis(),
            // so it is taken as epoch milliseconds.
            long ticketTime = Long.parseLong(AccountManager.getInstance().getTicketTime());
            if((System.currentTimeMillis() - ticketTime)  >= TICKET_MAX_SIGN_TIME ){
                flag = false;
            }
        }
        if(!flag){
            AccountManager.getInstance().setTicket("");
        }
        return flag;
    }

    /**
     * 接口调用异常后将ticket设置为无效
     */
    public void setTicketInvalid(){
        AccountManager.getInstance().setTicket("");
    }
    /**
     * 获取ticket，于外层调用
     * @param ticketCallback 结果回调
     */
    public void getTicket(final TicketCallback ticketCallback){
        JSONObject body = new JSONObject();
        try {
            body.put("timestamp", DateUtil.dateToString(new Date()));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject postDate = WebJsonHelper.webJsonForTicket(CommandBean.GET_TICKET,body,"");
        VolleyHelper.getInstance().addTicketSSLTask(postDate, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int errorNo, String errorInfo, JSONObject body) throws JSONException {
                // optString yields an empty string when TICKET is absent, so a reply without it
                // stores an empty ticket and still calls onGetTicket.
                AccountManager.getInstance().setTicket(body.optString("TICKET"));
                if(ticketCallback != null)
                    ticketCallback.onGetTicket();
            }

            @Override
            public void onResponse_Error(String errorNo, String errorInfo) {
                if(ticketCallback != null)
                    ticketCallback.onGetTicketError(errorInfo);
            }
        });
    }
    /**
     * getTicket accepts null in place of this callback and then only updates the stored ticket.
     */
    public static abstract class TicketCallback {
        public abstract void onGetTicket();
        public abstract void onGetTicketError(String errorInfo);
    }

    /**
     * 签名，并添加TicketSign参数到body
     * @param jsonObject 请求数据
     * @return 签名后的请求数据
     */
    public static JSONObject signBody(JSONObject jsonObject){
        JSONObject body = jsonObject.optJSONObject("Body");
        if(body != null){
            // The signature is computed before TicketSign is added, so it is not part of its own
            // input; a body that already carries TicketSign, however, has the old value folded
            // into the new string.
            String ticketSign = formatParameters(body);
            ticketSign = SHA256Util.getSHA256StrJava(ticketSign);
            ticketSign = Util.strToBaseString(ticketSign);
            try {
                body.put("TicketSign", ticketSign);
                jsonObject.put("Body", body);
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
        }
        return jsonObject ;
    }

    //组成key=value&的字符串
    public static String formatParameters(JSONObject jsonObject){

        // For example, Body {"b":"2","a":"1","c":""} with app key K and UUID U yields
        // "app_key=K&a=1&b=2&DeviceUUID=U": keys are sorted in String order, keys with empty
        // values are dropped, app_key comes first and DeviceUUID last.
        Iterator iterator  = jsonObject.keys();
        StringBuffer ticketsign = new StringBuffer();
        ArrayList<String> keylist = new ArrayList<String>();
        ticketsign.append("app_key=");
        ticketsign.append(AccountManager.getInstance().getAesAppKey()+"&");
        while (iterator.hasNext()){
            keylist.add((String) iterator.next());
        }
        Collections.sort(keylist);
        Iterator<String> keys = keylist.iterator();
        while (keys.hasNext()){
            String key = keys.next();
            String value = jsonObject.optString(key);
            if(!TextUtils.isEmpty(value)){
                ticketsign.append(key + "=" +value + "&");
            }
        }
        ticketsign.append("DeviceUUID=" + AppUtils.getUUID());

        return ticketsign.toString();
    }
}
