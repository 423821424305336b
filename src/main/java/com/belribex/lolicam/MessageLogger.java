/*
 * Declares the logging calls a BaseLogger extension adds: plain text, or a LogSubject with a
 * message plus a flag, a throwable or an attached object.
 */
package com.belribex.lolicam;

public abstract interface MessageLogger extends BaseLogger {
 public abstract void logFlag(LogSubject paramSubject, String paramString, boolean paramBoolean);

 public abstract void logText(String text);

 public abstract void logThrowable(LogSubject paramSubject, String paramString, Throwable paramThrowable, boolean paramBoolean);

 public abstract void logWithData(LogSubject paramSubject, Object paramObject, String paramString, boolean paramBoolean);
}
