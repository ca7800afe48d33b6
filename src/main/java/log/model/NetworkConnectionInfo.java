/*
 * Immutable pair of a network type and a mobile subtype, either of which may be null. equals,
 * hashCode and toString all cover both fields in that order, so values that compare equal also
 * hash alike.
 */
package log.model;

public final class NetworkConnectionInfo extends NetworkConnectionInfoBase {
    public final NetworkType networkType;
    public final MobileSubtype mobileSubtype;

    @Override
    public NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public MobileSubtype getMobileSubtype() {
        return mobileSubtype;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any NetworkConnectionInfoBase through its getters. Two null fields
        // count as equal, and a null on only one side does not.
        if (o instanceof NetworkConnectionInfoBase) {
            NetworkConnectionInfoBase that = (NetworkConnectionInfoBase) o;
            return (this.networkType == null ? that.getNetworkType() == null : this.networkType.equals(that.getNetworkType()))
                    && (this.mobileSubtype == null ? that.getMobileSubtype() == null : this.mobileSubtype.equals(that.getMobileSubtype()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-then-XOR scheme as the other models. A null field adds 0, so a pair whose
        // fields are both null hashes to 1000003 squared in int arithmetic.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (networkType == null) ? 0 : networkType.hashCode();
        h$ *= 1000003;
        h$ ^= (mobileSubtype == null) ? 0 : mobileSubtype.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NetworkConnectionInfo{");
        builder.append("networkType=").append(networkType).append(", ");
        builder.append("mobileSubtype=").append(mobileSubtype);
        builder.append("}");
        return builder.toString();
    }

    public NetworkConnectionInfo(
            NetworkType networkType,
            MobileSubtype mobileSubtype,
            NetworkConnectionInfoBuilder builder) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

}
