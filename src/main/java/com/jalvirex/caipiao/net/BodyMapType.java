/*
 * Gson type token used to map request objects to string maps.
 */
package com.jalvirex.caipiao.net;

import java.util.Map;

class BodyMapType extends com.google.gson.reflect.TypeToken<Map<String, String>> {

}
