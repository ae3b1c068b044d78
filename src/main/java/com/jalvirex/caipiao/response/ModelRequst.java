/*
 * Holds one exposed string, model, for Gson to write as a JSON key.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;

public class ModelRequst {

	public ModelRequst() {
	}

	@Expose
	public String model;

}
