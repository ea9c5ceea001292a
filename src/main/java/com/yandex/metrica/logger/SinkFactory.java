package com.yandex.metrica.logger;

import org.json.JSONObject;

public class SinkFactory {
    private final MessageSink<String> loggerSink;
    private final MessageSink<String> tagSink;
    private final MessageSink<JSONObject> jsonSink;

    public SinkFactory(BaseLogger logger) {
        LoggerTextSink loggerTextSink = new LoggerTextSink(logger);
        TagTextSink tagTextSink = new TagTextSink(logger);
        LengthSplitter splitter = new LengthSplitter();
        // The logger and tag sinks share one LengthSplitter, while the JSON sink splits on a
        // separator instead.
        this.loggerSink = new SplittingSink(loggerTextSink, splitter);
        this.tagSink = new SplittingSink(tagTextSink, splitter);
        this.jsonSink = new FormattingSink<>(new SplittingSink(loggerTextSink, new SeparatorSplitter()), new JsonFormatter());
    }

    /**
     * This returns the same sink as getLoggerSink.
     */
    public MessageSink<String> getMessageSink() {
        return this.loggerSink;
    }

    public MessageSink<String> getLoggerSink() {
        return this.loggerSink;
    }

    public MessageSink<String> getTagSink() {
        return this.tagSink;
    }

    public MessageSink<JSONObject> getJsonSink() {
        return this.jsonSink;
    }
}
