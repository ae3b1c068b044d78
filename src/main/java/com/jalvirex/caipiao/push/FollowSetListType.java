/*
 * Gson type token that captures the generic type List<IsNewSetResponse>, so a JSON array can be
 * parsed into a typed list of those responses.
 */
package com.jalvirex.caipiao.push;

import com.google.gson.reflect.TypeToken;
import com.jalvirex.caipiao.response.IsNewSetResponse;

import java.util.List;

/**
 * FollowSetListType List&lt;IsNewSetResponse&gt; 的类型令牌
 */
class FollowSetListType extends TypeToken<List<IsNewSetResponse>> {
	
	final Pushservice owner;
	
	FollowSetListType(Pushservice owner) {
		this.owner = owner;
	}
	
}
