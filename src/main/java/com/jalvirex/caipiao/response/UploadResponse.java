/*
 * Response whose data is a single UpLoad object, not a list. Its thumbnail sizes are ints, so they
 * read 0 when the reply omits them.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class UploadResponse extends BasicResponse {

	private static final long serialVersionUID = -5494644629390052052L;
	
	@Expose
	public UpLoad data;
	
	public  class UpLoad{
		@Expose
		public String type;
		@Expose
		public String url;
		@Expose
		public String thumb_url;
		@Expose
		public int thumb_height;
		@Expose
		public int thumb_width;
		
	}
	
	
}
