// Stand-in for AppMetrica's logger: turns a T into text.
package com.yandex.metrica.logger;

public interface ObjectFormatter<T> {
}
