package com.yandex.metrica.logger;

public class SplittingSink implements MessageSink<String> {
    private final MessageSink<String> sink;
    private final MessageSplitter splitter;

    /**
     * Both are stored as given; SinkFactory reuses the sinks and splitters across several
     * instances.
     */
    public SplittingSink(MessageSink<String> sink, MessageSplitter splitter) {
        this.sink = sink;
        this.splitter = splitter;
    }
}
