package com.yandex.metrica.logger;

public class SeparatorSplitter implements MessageSplitter {
    private final String separator;

    public SeparatorSplitter() {
        // The default is the two characters backslash and n, not a newline character.
        this("\\n");
    }

    public SeparatorSplitter(String separator) {
        this.separator = separator;
    }
}
