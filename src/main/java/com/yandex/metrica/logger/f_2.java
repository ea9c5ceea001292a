package com.yandex.metrica.logger;

import org.json.JSONObject;

public class f_2 implements e_2<JSONObject> {
}
