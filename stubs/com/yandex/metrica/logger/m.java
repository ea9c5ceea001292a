// Stand-in for AppMetrica's logger: a text sink made from a logger.
package com.yandex.metrica.logger;

public class m implements d_2<String> {
    private final a a;

    public m(a logger) {
        this.a = logger;
    }
}
