package com.yandex.metrica.logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SinkLogger {
    /**
     * DebugLogger skips these class names when it looks for the caller. A new sink class added to
     * the chain must be listed here, or it will be reported as the caller.
     */
    public static final List<String> LOGGER_CLASSES = Arrays.asList(new String[]{SinkLogger.class.getName(), SinkFactory.class.getName(), TagTextSink.class.getName(), SplittingSink.class.getName(), LoggerTextSink.class.getName(), FormattingSink.class.getName(), MessageSink.class.getName()});
    private final BaseLogger logger;
    private final boolean enabled;
    private final MessageSink<String> messageSink;
    private final MessageSink<String> loggerSink;
    private final MessageSink<String> tagSink;
    private final MessageSink<JSONObject> jsonSink;

    public SinkLogger(BaseLogger logger, boolean enabled) {
        // Builds its own sinks around the given logger.
        this(logger, enabled, new SinkFactory(logger));
    }

    public SinkLogger(BaseLogger logger, boolean enabled, SinkFactory sinkFactory) {
        this.logger = logger;
        this.enabled = enabled;
        this.messageSink = sinkFactory.getMessageSink();
        this.loggerSink = sinkFactory.getLoggerSink();
        this.tagSink = sinkFactory.getTagSink();
        this.jsonSink = sinkFactory.getJsonSink();
    }
}
