package com.yandex.metrica.logger;

public class h implements c_2 {
    private final n b;
    private final int a;

    public h() {
        this(new n(), 3800);
    }

    public h(n formatter, int maxLength) {
        this.b = formatter;
        this.a = maxLength;
    }
}
