package com.yandex.metrica.logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class p {
    public static final List<String> a = Arrays.asList(new String[]{p.class.getName(), i.class.getName(), m.class.getName(), j.class.getName(), l.class.getName(), k.class.getName(), d_2.class.getName()});
    private final a c;
    private final boolean b;
    private final d_2<String> d;
    private final d_2<String> e;
    private final d_2<String> f;
    private final d_2<JSONObject> g;

    public p(a logger, boolean enabled) {
        this(logger, enabled, new i(logger));
    }

    public p(a logger, boolean enabled, i sinkFactory) {
        this.c = logger;
        this.b = enabled;
        this.d = sinkFactory.b();
        this.e = sinkFactory.a();
        this.f = sinkFactory.d();
        this.g = sinkFactory.c();
    }
}
