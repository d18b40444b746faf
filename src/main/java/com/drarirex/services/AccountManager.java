/*
 * Wraps the account, survey, contact and notification commands of a remote service behind a lazily
 * created singleton. Every request goes through one shared BRIVERENManager. Callers pass
 * positional parameter arrays. The account methods return the raw reply, while the others unpack
 * the reply's "return" entry or "error" code into strings, arrays, booleans, lists or counts. The
 * notification count also keeps a reference date in shared preferences between runs.
 */
package com.drarirex.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarirex.data.Notification;
import com.drarirex.data.UserAccount;
import com.drarirex.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import briveren.Struct;

public class AccountManager {

    private static AccountManager instance;

    /**
     * Each string is passed unchanged to makeCall to select the remote operation.
     */
    private static String
    CMD_ACCOUNT_CREATE = "account.create",
            CMD_ACCOUNT_LOGIN = "account.login",
            CMD_ACCOUNT_UPDATE = "account.update",
            CMD_ACCOUNT_AUTO_LOGIN = "account.find_by_ref",
            CMD_GET_SURVEY = "survey.get",
            CMD_SET_SURVEY = "survey.set",
            CMD_SURVEY_STATE = "survey.state",
            CMD_SEND_MAIL = "contact.mail",
            CMD_FORGOT_PASSWORD = "account.forgot_password",
            CMD_REGISTER_NOTIFICATION = "notification.register_token",
            CMD_GET_ALL_NOTIFICATION = "notification.find_all",
            CMD_GET_NOTIFICATION_COUNT = "notification.count_by_date";

    private BRIVERENManager wsManager;

    private AccountManager() {
        this.wsManager = BRIVERENManager.getInstance();
    }

    /**
     * The instance is created on the first call without locking; every later call returns the same
     * object and the same service manager.
     */
    public static AccountManager getInstance() {
        if(instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * The four account methods return makeCall's raw result unchanged, leaving the reply's
     * structure for the caller to read.
     */
    public Object createAccount(Object[] params) {
        return wsManager.makeCall(CMD_ACCOUNT_CREATE, params);
    }
    public Object logIn(Object[] params) {
        return wsManager.makeCall(CMD_ACCOUNT_LOGIN, params);
    }
    public Object updateAccount(Object[] params) {
        return wsManager.makeCall(CMD_ACCOUNT_UPDATE, params);
    }
    public Object autoLogIn(Object[] params) {
        return wsManager.makeCall(CMD_ACCOUNT_AUTO_LOGIN, params);
    }

    /**
     * Returns the reply's "return" entry as an array. It returns null when the reply is null or
     * that entry is not an array. A reply that is not a Map throws before the try is reached.
     */
    public Object [] getSurvey(Object [] params) {
        Object [] surveys=null;
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_GET_SURVEY,params);
        try {
            surveys=(Object[]) call.get("return");
        } catch (Exception e) {
        }
        return surveys;
    }

    public String sendSurvey(Object [] params) {
        String result=null;
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_SET_SURVEY, params);
        try {
            result=(String) call.get("return");
        } catch (Exception e) {
        }
        return result;
    }

    public boolean isSurveyFilled(Object [] params) {
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_SURVEY_STATE, params);
        // Parses the entry's text, so only a case-insensitive "true" gives true. A missing entry
        // or a null reply throws, since nothing here catches.
        Boolean res=Boolean.parseBoolean(call.get("return").toString());
        return res;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> sendContactMessage(Object[] params) {
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_SEND_MAIL, params);
        return call;
    }

    public Map<String, Object> forgotPassword(Object [] params) {
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_FORGOT_PASSWORD, params);
        return call;
    }

    public Map<String, Object> registerNotificationToken(String token) {
        Struct s = new Struct();
        s.put("token", token);
        String accountId = UserAccount.getInstance().getAccountId();
        // matches("") is true only for the empty string, so account_id is left out exactly when
        // the stored id is empty; a null id would throw here.
        if (!accountId.matches("")) {
            s.put("account_id", accountId);
        }
        s.put("plateform", Utils.getDeviceName());
        final Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_REGISTER_NOTIFICATION, new Object[]{s});
        return call;
    }

    public ArrayList<Notification> getAllNotifications() {
        ArrayList<Notification> notificationList = new ArrayList<Notification>();
        Date date;
        try {
            Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_GET_ALL_NOTIFICATION, new Object[]{});
            // Any error code other than "0" yields an empty list. For example, an error of "1"
            // returns no notifications even if a return entry is present.
            if (!call.get("error").toString().equals("0")) {
                notificationList = new ArrayList<>();
            } else {
                Object[] notificationData = (Object[]) call.get("return");
                for (Object notif : notificationData) {
                    Map<String, Object> infos = (Map<String, Object>) notif;
                    Notification notification = new Notification();
                    date = (Date) infos.get("created_at");
                    // Each entry's date becomes month/day/year and hour:minute joined by " at ",
                    // formatted in the device's default time zone.
                    SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
                    String formatedDate1 = format1.format(date);
                    String formatedDate2 = format2.format(date);
                    notification.setDate(formatedDate1 + " at " + formatedDate2);
                    notification.setMessage((String) infos.get("message"));
                    notificationList.add(notification);
                }
            }
        } catch (Exception e) {
            // A failure midway keeps the notifications already added, so the caller can receive a
            // partial list rather than an empty one.
            e.printStackTrace();
        }
        return notificationList;
    }

    public int getNotificationCount(Context context) {
        // On first use, store the current GMT time as the reference date
        SharedPreferences pref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The stored date is written only when it is empty and is never updated here, so every
        // count is measured from the first time this method ran on the device.
        String date = pref.getString("notificationDate", "");
        if (date.matches("")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            df.setTimeZone(TimeZone.getTimeZone("gmt"));
            date = df.format(c.getTime());
            editor.putString("notificationDate", date);
            editor.commit();
        }
        Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_GET_NOTIFICATION_COUNT, new Object[]{date});
        int count = 0;
        try {
            // The cast succeeds only when the reply holds an Integer. Any other type, a null reply
            // or a missing entry falls to the catch and returns 0.
            count = (int) call.get("return");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
