// Stand-in for AppMetrica's logger: a text sink made from a logger.
package com.yandex.metrica.logger;

public class TagTextSink implements MessageSink<String> {
    private final BaseLogger logger;

    public TagTextSink(BaseLogger logger) {
        this.logger = logger;
    }
}
