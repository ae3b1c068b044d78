/*
 * Holds a list of square feed items deserialized by Gson: besides whatever BasicResponse carries,
 * data maps a JSON array to SquareInfo objects, each describing one news entry with its id, title,
 * description, image, type and creation time. Fields are public and also reachable through getters
 * and setters that read or assign them without checks.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SquareResponse extends BasicResponse {
    private static final long serialVersionUID = 8021418889630676223L;
    /**
     * Gson leaves this null when the JSON has no data key, so callers should check before
     * iterating; an empty JSON array yields an empty list.
     */
    @Expose
    public ArrayList<SquareInfo> data;

    public class SquareInfo {

        @Expose
        public String create_time;
        @Expose
        public String news_title;
        /**
         * Held as an int rather than a boolean, so the JSON must carry a number here; how the
         * number is read is left to callers.
         */
        @Expose
        public int is_video;
        @Expose
        public String news_id;
        @Expose
        public String type;
        @Expose
        public String news_description;
        @Expose
        public String image;

        public SquareInfo() {
        }

        public String getCreate_time() {
            return this.create_time;
        }

        public void setCreate_time(String create_time_) {
            this.create_time = create_time_;
        }

        public String getNews_title() {
            return this.news_title;
        }

        public void setNews_title(String news_title_) {
            this.news_title = news_title_;
        }

        public int getIs_video() {
            return this.is_video;
        }

        public void setIs_video(int is_video_) {
            this.is_video = is_video_;
        }

        public String getNews_id() {
            return this.news_id;
        }

        public void setNews_id(String news_id_) {
            this.news_id = news_id_;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type_) {
            this.type = type_;
        }

        public String getNews_description() {
            return this.news_description;
        }

        public void setNews_description(String news_description_) {
            this.news_description = news_description_;
        }

        public String getImage() {
            return this.image;
        }

        public void setImage(String image_) {
            this.image = image_;
        }
    }
}
