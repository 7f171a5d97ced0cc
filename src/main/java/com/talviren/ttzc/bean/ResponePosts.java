/*
 * Models one page reply as nested read-only objects. The outer object holds a DataBean, the
 * DataBean holds the post list, and each PostsBean carries a post's id, title, introduction, like
 * count, cover image URL and page URL. There are getters but no setters, so only a reflective
 * deserializer can fill the fields.
 */
package com.talviren.ttzc.bean;

import java.util.List;

/** A page of a content column: {"data": {"posts": [...]}}. Each Respone* class is one column's reply in this shape. */
public class ResponePosts {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This field has no initializer, so getPosts returns null when nothing filled it.
         */
        private List<PostsBean> posts;

        public List<PostsBean> getPosts() {
            return posts;
        }

        public static class PostsBean {
            private int id;
            private String title;
            private String introduction;
            private int likes_count;
            private String cover_image_url;
            private String url;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getIntroduction() {
                return introduction;
            }

            public int getLikes_count() {
                return likes_count;
            }

            public String getCover_image_url() {
                return cover_image_url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
