package com.yandex.metrica.logger;

import org.json.JSONObject;

public class i {
    private final d_2<String> a;
    private final d_2<String> b;
    private final d_2<JSONObject> c;

    public i(a logger) {
        l loggerTextSink = new l(logger);
        m tagTextSink = new m(logger);
        h splitter = new h();
        this.a = new j(loggerTextSink, splitter);
        this.b = new j(tagTextSink, splitter);
        this.c = new k<>(new j(loggerTextSink, new g()), new f_2());
    }

    public d_2<String> b() {
        return this.a;
    }

    public d_2<String> a() {
        return this.a;
    }

    public d_2<String> d() {
        return this.b;
    }

    public d_2<JSONObject> c() {
        return this.c;
    }
}
