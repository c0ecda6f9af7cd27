package com.brinovex.freeway.clientserver.messages;

/**
 * Asks for the names of the dashboard templates on the server; answered by GetTemplateListResponse.
 */
public class GetTemplateListRequest extends Message {
}
