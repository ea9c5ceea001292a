package com.yandex.metrica.logger;

/**
 * SinkFactory shares one instance between the plain message sink and the JSON chain.
 */
public class LoggerTextSink implements MessageSink<String> {
    private final BaseLogger logger;

    public LoggerTextSink(BaseLogger logger) {
        this.logger = logger;
    }
}
