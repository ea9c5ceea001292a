package com.yandex.metrica.logger;

public class g implements c_2 {
    private final String a;

    public g() {
        this("\\n");
    }

    public g(String separator) {
        this.a = separator;
    }
}
