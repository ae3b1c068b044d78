/*
 * Gson type token used to map query objects to string maps.
 */
package com.jalvirex.caipiao.net;

import java.util.Map;

class QueryMapType extends com.google.gson.reflect.TypeToken<Map<String, String>> {

}
