package com.yandex.metrica.logger;

import android.util.Log;

public abstract class a {
    private volatile boolean a_4 = false;

    public abstract String d(String str, Object[] objArr);

    public abstract String b();

    public abstract String a();

    public a(boolean enable) {
        this.a_4 = enable;
    }

    private static String e(String s) {
        return s != null ? s : "";
    }

    private String d(String message) {
        return a() + e(message);
    }

    public String d() {
        return a();
    }

    public void f() {
        this.a_4 = true;
    }

    public void e() {
        this.a_4 = false;
    }

    public boolean g() {
        return this.a_4;
    }

    public boolean c() {
        return this.a_4;
    }

    public void b(String message) {
        a(4, message);
    }

    public void a(String message, Object... args) {
        a(4, message, args);
    }

    public void b(String message, Object... args) {
        Log.println(4, b(), f(message, args));
    }

    public void e(String message, Object... args) {
        a(5, message, args);
    }

    public void c(String message) {
        a(5, message);
    }

    public void c(String message, Object... args) {
        Log.println(5, b(), f(message, args));
    }

    public void a(String message) {
        a(6, message);
    }

    public void a(Throwable throwable, String message) {
        a(6, throwable, message);
    }

    public void a(Throwable throwable, String message, Object... args) {
        Log.println(6, b(), f(message, args) + "\n" + Log.getStackTraceString(throwable));
    }

    public void a(int event, String message) {
        if (g()) {
            Log.println(event, b(), d(message));
        }
    }

    private String f(String message, Object[] args) {
        try {
            message = a() + d(e(message), args);
        } catch (Throwable th) {
            message = d();
        }
        return message;
    }

    public void a(int event, String message, Object... args) {
        if (g()) {
            Log.println(event, b(), f(message, args));
        }
    }

    public void a(int event, Throwable throwable, String message) {
        if (g()) {
            Log.println(event, b(), d(message) + "\n" + Log.getStackTraceString(throwable));
        }
    }
}
