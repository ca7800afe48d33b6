/*
 * Immutable value holding one batch of log events together with request timing, client info, log
 * source and QoS tier, all read through the getters LogRequestBase declares. Equality, hashing and
 * the text form each cover the same seven fields in the same order. Two requests built from equal
 * values therefore compare equal and hash alike.
 */
package log.model;

import java.util.List;

public final class LogRequest extends LogRequestBase {
    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientInfo clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    /**
     * equals compares this with List.equals, which is order-sensitive: the same events in another
     * order make two requests unequal.
     */
    public final List<LogEvent> logEvents;
    public final QosTier qosTier;

    @Override
    public long getRequestTimeMs() {
        return requestTimeMs;
    }

    @Override
    public long getRequestUptimeMs() {
        return requestUptimeMs;
    }

    @Override
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Override
    public Integer getLogSource() {
        return logSource;
    }

    @Override
    public String getLogSourceName() {
        return logSourceName;
    }

    @Override
    public List<LogEvent> getLogEvents() {
        return logEvents;
    }

    @Override
    public QosTier getQosTier() {
        return qosTier;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any LogRequestBase, not only LogRequest, and reads the other side through its
        // getters. A reference field matches when both sides are null or when equals says so.
        if (o instanceof LogRequestBase) {
            LogRequestBase that = (LogRequestBase) o;
            return (this.requestTimeMs == that.getRequestTimeMs())
                    && (this.requestUptimeMs == that.getRequestUptimeMs())
                    && (this.clientInfo == null ? that.getClientInfo() == null : this.clientInfo.equals(that.getClientInfo()))
                    && (this.logSource == null ? that.getLogSource() == null : this.logSource.equals(that.getLogSource()))
                    && (this.logSourceName == null ? that.getLogSourceName() == null : this.logSourceName.equals(that.getLogSourceName()))
                    && (this.logEvents == null ? that.getLogEvents() == null : this.logEvents.equals(that.getLogEvents()))
                    && (this.qosTier == null ? that.getQosTier() == null : this.qosTier.equals(that.getQosTier()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-XOR over the fields in declaration order. Each long is folded to an int by
        // XORing its high and low 32 bits, so a requestTimeMs of 5 contributes 5, and a null field
        // contributes 0. Keep the field set and order in step with equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((requestTimeMs >>> 32) ^ requestTimeMs);
        h$ *= 1000003;
        h$ ^= (int) ((requestUptimeMs >>> 32) ^ requestUptimeMs);
        h$ *= 1000003;
        h$ ^= (clientInfo == null) ? 0 : clientInfo.hashCode();
        h$ *= 1000003;
        h$ ^= (logSource == null) ? 0 : logSource.hashCode();
        h$ *= 1000003;
        h$ ^= (logSourceName == null) ? 0 : logSourceName.hashCode();
        h$ *= 1000003;
        h$ ^= (logEvents == null) ? 0 : logEvents.hashCode();
        h$ *= 1000003;
        h$ ^= (qosTier == null) ? 0 : qosTier.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        // A null field prints as "null", because StringBuilder.append renders a null reference
        // that way.
        StringBuilder builder = new StringBuilder();
        builder.append("LogRequest{");
        builder.append("requestTimeMs=").append(requestTimeMs).append(", ");
        builder.append("requestUptimeMs=").append(requestUptimeMs).append(", ");
        builder.append("clientInfo=").append(clientInfo).append(", ");
        builder.append("logSource=").append(logSource).append(", ");
        builder.append("logSourceName=").append(logSourceName).append(", ");
        builder.append("logEvents=").append(logEvents).append(", ");
        builder.append("qosTier=").append(qosTier);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Each argument is stored as given. logEvents keeps the caller's list reference, so later
     * changes to that list show through this request.
     */
    public LogRequest(
            long requestTimeMs,
            long requestUptimeMs,
            ClientInfo clientInfo,
            Integer logSource,
            String logSourceName,
            List<LogEvent> logEvents,
            QosTier qosTier,
            LogRequestBuilder builder) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
        this.qosTier = qosTier;
    }

}
