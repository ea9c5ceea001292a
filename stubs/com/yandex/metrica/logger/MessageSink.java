// Stand-in for AppMetrica's logger: a sink that messages of type T are written to.
package com.yandex.metrica.logger;

public interface MessageSink<T> {
}
