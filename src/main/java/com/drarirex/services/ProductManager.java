/*
 * Turns server replies for the catalog into Category, Product, ProductDetails and News objects,
 * and wraps the point commands. Each public method sends one command through the shared
 * BRIVERENManager. Catalog commands then read the "return" entry of the reply map: an array of
 * hashtables for lists, or one map for a single product. getAllProductsInfos builds the full tree:
 * top categories, then for each one its sub-categories when the reported count is positive, and
 * its products. Every call blocks until the HTTP exchange ends; on a null reply the catalog
 * lookups throw, except getProductByCategory, which returns an empty list.
 */
package com.drarirex.services;

import com.drarirex.data.Category;
import com.drarirex.data.News;
import com.drarirex.data.Product;
import com.drarirex.data.ProductDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class ProductManager {

    private static ProductManager instance;
    private BRIVERENManager wsManager;
    private ArrayList<Product> productList;
    private static String CMD_FIND_CATEGORY = "category.find_all";
    private static String CMD_FIND_PRODUCTS_BY_CATEGORY = "product.find_all_by_category_id";
    private static String CMD_FIND_PRODUCT_BY_ID = "product.find_by_id";
    private static String CMD_FIND_PRODUCT_BY_KEYWORD = "product.find_all_by_keyword";
    private static String CMD_VALIDATE = "qrcode.validate";
    private static String CMD_EARN = "qrcode.earn";
    private static String CMD_REDEEM = "qrcode.redeem";


    private ProductManager() {
        super();
        wsManager = BRIVERENManager.getInstance();
    }

    /**
     * Created lazily on the first call; the constructor binds the BRIVERENManager singleton.
     */
    public static ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    /**
     * Sends one request for the top list, one per category for products and one more per category
     * with sub-categories; e.g. 3 categories with one having children cost 1 + 3 + 1 = 5 requests.
     * Sub-categories get no products here; getProductsFromSubCat can fill them.
     */
    public ArrayList<Category> getAllProductsInfos() {

        ArrayList<Category> categoryList = getCategories();
        for (Category catEntry : categoryList) {

            if ((catEntry.getSubCategoriesCount() > 0)) {
                ArrayList<Category> subCategoryList = getCategories(catEntry.getId());
                catEntry.setSubCategoryList(subCategoryList);
            }

            ArrayList<Product> productList = this.getProductByCategory(catEntry.getId());
            catEntry.setProductList(productList);
        }

        return categoryList;
    }

    /**
     * Fills each given category's product list in place, one request per entry; nothing is
     * returned.
     */
    public void getProductFromCategory(ArrayList<Category> categoryList) {

        for (Category subCatEntry : categoryList) {
            ArrayList<Product> productList = this.getProductByCategory(subCatEntry.getId());
            subCatEntry.setProductList(productList);
        }
    }

    /**
     * Same per-entry product lookup as getProductFromCategory, one request per sub-category.
     */
    public void getProductsFromSubCat(ArrayList<Category> subCategoryList) {

        for (Category entry : subCategoryList) {
            ArrayList<Product> productList = this.getProductByCategory(entry.getId());
            entry.setProductList(productList);
        }
    }

    public ArrayList<Category> getCategories() {

        Object[] categories = (Object[]) ((Map) wsManager.makeCall(CMD_FIND_CATEGORY, null)).get("return");
        return getCategoryList(categories);
    }

    public ArrayList<Category> getCategories(String id) {

        // Same command with the parent id as its only argument, returning that category's
        // sub-categories.
        Object[] categories = (Object[]) ((Map) wsManager.makeCall(CMD_FIND_CATEGORY, new Object[] { id })).get("return");
        return getCategoryList(categories);
    }

    /**
     * Any failure, including a null reply or a non-array result, yields an empty list instead of
     * an exception.
     */
    public ArrayList<Product> getProductByCategory(String id) {

        ArrayList<Product> productList;
        try {
            Object[] products = (Object[]) ((Map) wsManager.makeCall(CMD_FIND_PRODUCTS_BY_CATEGORY, new Object[]{id})).get("return");
            productList = this.getProductList(products);
        } catch(Exception e) {
            productList = new ArrayList<Product>();
        }
        return productList;
    }

    public ProductDetails getProductById(String id) {

        ProductDetails product;
        // The "return" entry is one map of product fields; a missing string field stays null in
        // the result.
        Map<String, Object> prod = (Map<String, Object>) ((Map) wsManager.makeCall(CMD_FIND_PRODUCT_BY_ID, new Object[] { id })).get("return");
        product = new ProductDetails();
        product.setPhotoUrl((String) prod.get("photo_url"));
        product.setDescription((String) prod.get("information"));
        product.setBeforeImageUrl((String) prod.get("before_photo_url"));
        product.setAfterImageUrl((String) prod.get("after_photo_url"));
        product.setCredit((String) prod.get("credit"));
        product.setCaution((String) prod.get("caution"));
        product.setApplication((String) prod.get("application"));
        product.setIngredients((String) prod.get("ingredients"));
        product.setLightDescription((String) prod.get("description"));

        // Points go through String.valueOf, so numeric and string values both work, and a missing
        // key becomes the text "null".
        product.setBurnPoints(String.valueOf(prod.get("earn_points")));
        product.setRedeemPoints(String.valueOf(prod.get("redeem_points")));

        Object[] allNews = (Object[]) prod.get("news");
        // Only the first news item is kept; an absent or empty array leaves the product without
        // news.
        if (allNews != null && allNews.length > 0) {
            Map<String, Object> newsInfo = (Map<String, Object>) allNews[0];
            News news = new News();
            news.setPublicationName((String) newsInfo.get("headline"));
            news.setSubject((String) newsInfo.get("light_content"));
            news.setAuthor((String) newsInfo.get("generic_string_attribute1"));
            news.setHtmlContent((String) newsInfo.get("html_content"));
            news.setThumbnailUrl((String) newsInfo.get("picture"));
            news.setNewsImageUrl((String) newsInfo.get("main_photo_url"));
            Date date = (Date) newsInfo.get("published_at");
            // The pattern gives a two-digit month, a two-digit day and a four-digit year, e.g.
            // month 3 and day 5 give "03/05/" followed by the year.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            String formatedDate = format.format(date);
            news.setDate(formatedDate);
            product.setNews(news);
        }

        return product;
    }

    public ArrayList<Product> getProductsByKeyword(String keyword) {

        // Starts as null, so a non-array result is returned as null, while an empty array gives an
        // empty list.
        ArrayList<Product> list = null;
        Map map = (Map) wsManager.makeCall(CMD_FIND_PRODUCT_BY_KEYWORD, new Object[] { keyword });

        try {
            Object[] products = (Object[]) map.get("return");
            list = this.getProductList(products);
        } catch (ClassCastException e) {
            // result is not an array: no products, return null
        }

        return list;
    }

    private ArrayList<Category> getCategoryList(Object[] categories) {

        Category category;
        ArrayList<Category> categoryList = new ArrayList<Category>();
        // Each entry must be a Hashtable with id, position and count_sub_categories present;
        // numbers go through toString and parseInt, so Integer 3 and the string "3" both give 3.
        for (Object cat : categories) {
            category = new Category();
            category.setName((String) ((Hashtable) cat).get("name"));
            category.setId(((Hashtable) cat).get("id").toString());
            category.setImageUrl((String) ((Hashtable) cat).get("photo_url"));
            category.setPosition(Integer.parseInt(((Hashtable) cat).get("position").toString()));
            category.setSubCategoriesCount(Integer.parseInt(((Hashtable) cat).get("count_sub_categories").toString()));
            categoryList.add(category);
        }

        return categoryList;
    }

    private ArrayList<Product> getProductList(Object[] products) {

        Product product;
        ArrayList<Product> productList = new ArrayList<Product>();
        for (Object prod : products) {
            product = new Product();
            product.setName((String) ((Hashtable) prod).get("name"));
            // The id goes through toString, so a numeric id 42 becomes "42".
            product.setId((((Hashtable) prod).get("id")).toString());
            product.setImageUrl((String) ((Hashtable) prod).get("photo_url"));
            productList.add(product);
        }

        return productList;
    }

    /**
     * Returns the raw reply map, or null when makeCall failed.
     */
    public Map<String, Object> earnPoints(Object[] params) {
        Map<String, Object> response = (Map) wsManager.makeCall(CMD_EARN, params);
        return response;
    }

    public Map<String, Object> redeemPoints(Object[] params) {
        // Raw reply map or null, as with earnPoints.
        Map<String, Object> response = (Map) wsManager.makeCall(CMD_VALIDATE, params);
        return response;
    }

    public Map<String, Object> validateRedeemPoints(Object[] params) {
        Map<String, Object> response = (Map) wsManager.makeCall(CMD_REDEEM, params);
        return response;
    }
}
