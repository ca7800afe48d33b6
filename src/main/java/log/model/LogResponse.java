/*
 * Immutable value around one long, nextRequestWaitMillis, on which equals, hashCode and toString
 * all depend.
 */
package log.model;

public final class LogResponse extends LogResponseBase {
    public final long nextRequestWaitMillis;

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any LogResponseBase with the same wait, whatever its concrete class.
        if (o instanceof LogResponseBase) {
            LogResponseBase that = (LogResponseBase) o;
            return (this.nextRequestWaitMillis == that.getNextRequestWaitMillis());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a single field, the hash is 1000003 XOR the folded long. For a wait of 0 it is
        // exactly 1000003.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis);
        return h$;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LogResponse{");
        builder.append("nextRequestWaitMillis=").append(nextRequestWaitMillis);
        builder.append("}");
        return builder.toString();
    }

    public LogResponse(
            long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

}
