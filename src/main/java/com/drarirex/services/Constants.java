/*
 * Collects the web-service command for product keyword search and the reply keys read for each
 * product field.
 */
package com.drarirex.services;

public class Constants {

    /**
     * The burn and redeem keys point at generic attribute slots 4 and 5, so those values arrive
     * under generic names rather than dedicated ones.
     */
    public static final String
        //PRODUCT
        WS_CMD_PROD_FIND_BY_KEYWORD = "product.find_all_by_keyword",
        WS_PROD_LIGHT_DESCRIPTION = "light_description",
        WS_PROD_DESCRIPTION = "description",
        WS_PROD_PHOTO_BEFORE = "before",
        WS_PROD_PHOTO_AFTER = "after",
        WS_PROD_CREDIT = "credit",
        WS_PROD_CAUTION = "caution",
        WS_PROD_APPLICATION = "application",
        WS_PROD_INGREDIENTS = "ingredients",
        WS_PROD_GENERIC_1 = "generic_string_attribute1",
        WS_PROD_GENERIC_2 = "generic_string_attribute2",
        WS_PROD_PHOTO_URL = "main_photo_url",
        WS_PROD_HTML_DESCRIPTION = "html_description",
        WS_PROD_BURN = "generic_string_attribute4",
        WS_PROD_REDEEM = "generic_string_attribute5";
}
