package com.brinovex.freeway.clientserver.messages;

/**
 * Asks every server for its probes; each answers with a ProbeSnapshotResponse.
 */
public class ProbeSnapshotRequest extends Message {
}
