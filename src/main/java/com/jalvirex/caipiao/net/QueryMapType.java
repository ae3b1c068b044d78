package com.jalvirex.caipiao.net;

import java.util.Map;

class QueryMapType extends com.google.gson.b.a<Map<String, String>> {

}
