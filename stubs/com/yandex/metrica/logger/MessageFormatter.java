// Stand-in for AppMetrica's logger: a message formatter.
package com.yandex.metrica.logger;

public class MessageFormatter {
}
