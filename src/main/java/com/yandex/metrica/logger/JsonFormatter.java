package com.yandex.metrica.logger;

import org.json.JSONObject;

/**
 * SinkFactory pairs this with the JSON sink that splits on a separator.
 */
public class JsonFormatter implements ObjectFormatter<JSONObject> {
}
