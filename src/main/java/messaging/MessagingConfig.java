package messaging;

/** Messaging settings: the push type id of incoming messages. */
public final class MessagingConfig {
    public static int pushTypeId;

    private MessagingConfig() {
    }
}
