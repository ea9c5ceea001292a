package com.yandex.metrica.logger;

/**
 * SinkFactory shares one instance between the logger sink and the tag sink.
 */
public class LengthSplitter implements MessageSplitter {
    private final MessageFormatter formatter;
    private final int maxLength;

    public LengthSplitter() {
        this(new MessageFormatter(), 3800);
    }

    public LengthSplitter(MessageFormatter formatter, int maxLength) {
        this.formatter = formatter;
        this.maxLength = maxLength;
    }
}
