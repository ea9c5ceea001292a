package com.yandex.metrica.logger;

public class j implements d_2<String> {
    private final d_2<String> a;
    private final c_2 b;

    public j(d_2<String> sink, c_2 splitter) {
        this.a = sink;
        this.b = splitter;
    }
}
