package com.yandex.metrica.logger;

public class k<T> implements d_2<T> {
    private final j a;
    private final e_2<T> b;

    public k(j chain, e_2<T> formatter) {
        this.a = chain;
        this.b = formatter;
    }
}
