/*
 * Input for Wx.share: media holds one nested type, which is mapped to the matching SDK object.
 * Title, description and an optional thumbnail fill the message.
 */
package com.lt.plugin.wx;

import android.graphics.Bitmap;

public class ShareParams {

    public static class TextMedia {
        public String text;
    }

    public static class WebpageMedia {
        public String webpageUrl;
    }

    public static class ImageMedia {
        public byte[] imageData;
    }

    public static class MusicMedia {
        public String musicUrl; // 音乐网页的 url 地址
        public String musicDataUrl; // 音乐数据 url 地址
        public String albumUrl;       // 音乐专辑图片 url 地址
        public String lyric;       // 歌词
    }

    public static class VideoMedia {
        public String videoUrl;
    }

    public static class MiniProgramMedia {
        public String webpageUrl;
        public int miniprogramType;
        public String userName;
        public String path;
        public boolean withShareTicket;
    }

    /**
     * Any other type, or null, makes Wx.share return without sending.
     */
    public Object media;
		public String title;
		public String description;
    public Bitmap thumbnail;
    /**
     * Picks the timeline over chat, except for mini program shares, which always go to chat.
     */
    public boolean toTimeline;
}
