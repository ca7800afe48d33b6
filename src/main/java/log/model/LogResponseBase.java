package log.model;

/**
 * Getter contract that LogResponse implements. Its equals compares through this getter.
 */
public abstract class LogResponseBase {
    public abstract long getNextRequestWaitMillis();
}
