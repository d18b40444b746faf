/*
 * Loads the news list from the remote service and keeps the last parsed list in the singleton, so
 * items can later be looked up by index without refetching. getNews reads the reply's "return"
 * map, takes its "items" array and hands it to the parser, which rebuilds the cached list. Any
 * failure on that outer path yields an empty list.
 */
package com.drarirex.services;

import com.drarirex.data.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class NewsManager {

    private static NewsManager instance;
    private static final String CMD_NEWS_FIND_ALL = "news.find_all";

    private ArrayList<News> newsList;

    private BRIVERENManager wsManager;

    private NewsManager() {
        this.wsManager = BRIVERENManager.getInstance();
    }

    public static NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }

    public ArrayList<News> getNews() {
        ArrayList<News> newsInfos;
        try {
            Map<String, Object> call = (Map<String, Object>) wsManager.makeCall(CMD_NEWS_FIND_ALL, new Object[]{});
            Map<String, Object> callData = (Map<String, Object>) call.get("return");
            Object[] data = (Object[]) callData.get("items");
            newsInfos = getNewsInfos(data);
        } catch (Exception e) {
            newsInfos = new ArrayList<>();
        }
        return newsInfos;
    }

    private ArrayList<News> getNewsInfos(Object[] data) {
        // Replacing the field here means getNewsList and getNewsWithIndex reflect the most recent
        // parse. A fetch that fails before this line leaves the previous list in place.
        newsList = new ArrayList<>();
        try {
            for (Object obj : data) {
                Map<String, Object> infos = (Map<String, Object>) obj;
                News news = new News();

                news.setPublicationName((String) infos.get("headline"));
                news.setSubject((String) infos.get("light_content"));
                news.setAuthor((String) infos.get("generic_string_attribute1"));
                news.setHtmlContent((String) infos.get("html_content"));
                news.setThumbnailUrl((String) infos.get("picture"));
                news.setNewsImageUrl((String) infos.get("main_photo_url"));
                // A malformed entry, such as one without a publication date, ends the loop but
                // keeps the items parsed before it.
                Date date = (Date) infos.get("published_at");
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                String formatedDate = format.format(date);
                news.setDate(formatedDate);

                newsList.add(news);
            }
        } catch (Exception e) {
        }
        return newsList;
    }

    public ArrayList<News> getNewsList() {
        return newsList;
    }

    /**
     * Throws if called before any parse has run, or with an index outside the cached list.
     */
    public News getNewsWithIndex(int index) {
        return newsList.get(index);
    }
}
