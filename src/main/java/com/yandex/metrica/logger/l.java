package com.yandex.metrica.logger;

public class l implements d_2<String> {
    private final a a;

    public l(a logger) {
        this.a = logger;
    }
}
