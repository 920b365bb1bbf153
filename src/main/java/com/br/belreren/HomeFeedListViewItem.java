/*
 * Data holder for one home feed entry: profile and media image URLs, name, creation and content
 * text, an id, and optional bitmaps set separately. The adapter reads the URL fields as download
 * addresses and cache keys.
 */
package com.br.belreren;

import android.graphics.Bitmap;

public class HomeFeedListViewItem {

	
	/**
	 * Holds the profile image URL, which the adapter uses both as cache key and as download
	 * address.
	 */
	private String home_feed_profile_imageView;
	private String home_feed_profile_name_textView;
	private String home_feed_created_textView;
	private String home_feed_content_textView;
	/**
	 * Holds the media image URL; an empty string means the entry has no media, and the adapter
	 * then hides the media view.
	 */
	private String home_feed_media_imageView;
	private Long id;
	/**
	 * Neither bitmap is set by a constructor, so both remain null until their setters are called.
	 */
	private Bitmap profileBitmap;
	private Bitmap mediaBitmap;

	public HomeFeedListViewItem()
	{
		// Defaults to empty strings and id -1, so a default entry shows no media image.
		this("","","","","",Long.parseLong("-1"));
	}
	
	public HomeFeedListViewItem(String home_feed_profile_imageView, String home_feed_profile_name_textView, String home_feed_created_textView, String home_feed_content_textView, String home_feed_media_imageView, Long id){
		super(); 
		this.home_feed_content_textView = home_feed_content_textView; 
		this.home_feed_created_textView = home_feed_created_textView; 
		this.home_feed_media_imageView = home_feed_media_imageView; 
		this.home_feed_profile_imageView = home_feed_profile_imageView; 
		this.home_feed_profile_name_textView = home_feed_profile_name_textView;
		this.id = id;
		
	 }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Bitmap getProfileBitmap() {
		return profileBitmap;
	}

	public void setProfileBitmap(Bitmap profileBitmap) {
		this.profileBitmap = profileBitmap;
	}

	public Bitmap getMediaBitmap() {
		return mediaBitmap;
	}

	public void setMediaBitmap(Bitmap mediaBitmap) {
		this.mediaBitmap = mediaBitmap;
	}

	public String getHome_feed_profile_imageView() {
		return home_feed_profile_imageView;
	}
	public void setHome_feed_profile_imageView(String home_feed_profile_imageView) {
		this.home_feed_profile_imageView = home_feed_profile_imageView;
	}
	public String getHome_feed_profile_name_textView() {
		return home_feed_profile_name_textView;
	}
	public void setHome_feed_profile_name_textView(
			String home_feed_profile_name_textView) {
		this.home_feed_profile_name_textView = home_feed_profile_name_textView;
	}
	public String getHome_feed_created_textView() {
		return home_feed_created_textView;
	}
	public void setHome_feed_created_textView(String home_feed_created_textView) {
		this.home_feed_created_textView = home_feed_created_textView;
	}
	public String getHome_feed_content_textView() {
		return home_feed_content_textView;
	}
	public void setHome_feed_content_textView(String home_feed_content_textView) {
		this.home_feed_content_textView = home_feed_content_textView;
	}
	public String getHome_feed_media_imageView() {
		return home_feed_media_imageView;
	}
	public void setHome_feed_media_imageView(String home_feed_media_imageView) {
		this.home_feed_media_imageView = home_feed_media_imageView;
	}
	
	
	
}
