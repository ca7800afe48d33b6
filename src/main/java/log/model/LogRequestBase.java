/*
 * Abstract accessor contract for a log request, with one getter per field. LogRequest implements
 * every getter and compares against any subclass through them.
 */
package log.model;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class LogRequestBase {
    public abstract long getRequestTimeMs();
    public abstract long getRequestUptimeMs();
    public abstract ClientInfo getClientInfo();
    public abstract Integer getLogSource();
    public abstract String getLogSourceName();
    public abstract List<LogEvent> getLogEvents();
    public abstract QosTier getQosTier();
}
