/*
 * Fetches static text content from the remote service through a lazily created singleton. Legal
 * information and terms go through one shared helper that returns the reply's "return" string or
 * null. The loyalty text gets a stylesheet link prepended, and the tutorial comes back as an
 * array. decorateHtml wraps any HTML between two string resources.
 */
package com.drarirex.services;

import android.content.Context;

import com.drarirex.R;

import java.util.Map;

public class ContentManager {
    private static ContentManager instance;

    private static final String CMD_GET_LEGAL_INFORMATION = "static_content.legal_information",
            CMD_GET_TERMS = "static_content.terms_conditions",
            CMD_GET_LOYALTY_PROGRAM = "static_content.loyalty_program",
            CMD_GET_TUTORIAL = "static_content.tutorial";

    private BRIVERENManager wsManager;

    private ContentManager() {
        this.wsManager = BRIVERENManager.getInstance();
    }

    public static ContentManager getInstance() {
        if(instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    public String getLegalInformation() {
        return getInfos(CMD_GET_LEGAL_INFORMATION);
    }

    public String getTerms() {
        return getInfos(CMD_GET_TERMS);
    }

    /**
     * Sends the command with no parameters. A null reply or a non-string entry makes it return
     * null instead of throwing.
     */
    private String getInfos(String command) {
        String res = null;
        Map<String, Object> call = (Map<String, Object>)wsManager.makeCall(command, new Object[]{});
        try{
            res= (String) call.get("return");
        } catch(Exception e) {
        }
        return res;
    }


    public String getLoyalty() {
        String res = null;
        Map<String, Object> call = (Map<String, Object>)wsManager.makeCall(CMD_GET_LOYALTY_PROGRAM, new Object[]{});
        try{
            res= (String) call.get("return");
            // The link names style.css as a relative path, so it resolves against whatever base
            // location the displaying view uses.
            final String HEADER = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
            res = HEADER + res;
        } catch(Exception e) {
        }
        return res;
    }

    public Object[] getTutorial() {
        Object[] res = null;
        Map<String, Object> call = (Map<String, Object>)wsManager.makeCall(CMD_GET_TUTORIAL, new Object[]{});
        try{
            res= (Object[]) call.get("return");
        } catch(Exception e) {
        }
        return res;
    }

    public String decorateHtml(Context context, String htmlString) {
        return context.getString(R.string.html_decoration_1) + htmlString + context.getString(R.string.html_header_end);
    }

}
