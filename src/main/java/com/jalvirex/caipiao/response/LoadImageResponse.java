/*
 * data lists LoadImageData items, each pointing to one ImageUrl object that holds a resolution
 * string and an imageUrl string.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LoadImageResponse extends BasicResponse {
	private static final long serialVersionUID = 6813649742265673833L;

	@Expose
	public ArrayList<LoadImageData> data;
	
	public static class ImageUrl{
		
		@Expose
		public String resolution;
		
		@Expose
		public String imageUrl;
	}


	public static class LoadImageData {
		@Expose
		public String id;
		
		@Expose
		public ImageUrl imageUrl;

		/**
		 * Kept as a string; callers parse it themselves.
		 */
		@Expose
		public String expireTime;
	}
}
