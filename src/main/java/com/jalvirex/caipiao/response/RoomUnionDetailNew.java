/*
 * Maps a reply whose data is a single room object with a members list of RoomUnionDetail's Members
 * type and a managers list of Managers entries. Managers has the same four fields as that Members
 * class but is a separate type, so the two lists are not interchangeable.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomUnionDetailNew extends BasicResponse implements Serializable {

	private static final long serialVersionUID = 6385324204885203694L;

	@Expose
	public RoomUnion data;

	public class RoomUnion implements Serializable {
		private static final long serialVersionUID = 3987477146234380873L;
		@Expose
		public String rid;

		@Expose
		public String uid;

		@Expose
		public String name;

		@Expose
		public String has_joined;

		@Expose
		public String description;

		@Expose
		public String total;

		@Expose
		public ArrayList<RoomUnionDetail.RoomUnion.Members> members;

		@Expose
		public ArrayList<Managers> managers;

		public class Managers implements Serializable {
			private static final long serialVersionUID = 7081940666332248467L;
			@Expose
			public String nick_name;

			@Expose
			public String uid;

			@Expose
			public String avatar;

			@Expose
			public int level;
		}
	}
}
