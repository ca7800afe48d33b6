package log.model;

/**
 * One event of a LogRequest. No code here reads its contents, so it declares none; equality is
 * that of the implementation.
 */
public abstract class LogEvent {
}
