// Stand-in for AppMetrica's logger: how a long message is split.
package com.yandex.metrica.logger;

public interface MessageSplitter {
}
