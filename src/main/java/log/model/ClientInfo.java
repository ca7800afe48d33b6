package log.model;

/**
 * Describes the client a LogRequest comes from. No code here reads its contents, so it declares
 * none; equality is that of the implementation.
 */
public abstract class ClientInfo {
}
