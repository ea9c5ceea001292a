package com.yandex.metrica.logger;

public class FormattingSink<T> implements MessageSink<T> {
    private final SplittingSink chain;
    private final ObjectFormatter<T> formatter;

    /**
     * Both values are stored as given, with no null checks.
     */
    public FormattingSink(SplittingSink chain, ObjectFormatter<T> formatter) {
        this.chain = chain;
        this.formatter = formatter;
    }
}
