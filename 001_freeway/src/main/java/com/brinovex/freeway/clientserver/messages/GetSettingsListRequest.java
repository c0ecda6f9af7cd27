package com.brinovex.freeway.clientserver.messages;

/**
 * Asks for the names of the settings saved on the server; answered by GetSettingsListResponse.
 */
public class GetSettingsListRequest extends Message {
}
