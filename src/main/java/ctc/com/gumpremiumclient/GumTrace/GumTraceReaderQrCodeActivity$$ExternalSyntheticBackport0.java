/*
 * Declares an empty final class with no fields or methods.
 */
package ctc.com.gumpremiumclient.GumTrace;

public final class GumTraceReaderQrCodeActivity$$ExternalSyntheticBackport0
{
}
