package com.talrabex.insight.oai.iface;

/**
 * The common parent of the tokens handed out to OAI clients.
 */
public interface IToken {
}
