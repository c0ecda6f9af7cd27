package com.brinovex.freeway.api.messages;

import java.util.Collection;

/**
* Sent when a {@link com.brinovex.freeway.api.ISafety} threshold has been breached.
 */
public class SafetyTriggered extends Signal {
	/** reason, e.g. Delta, Exposure, VAR, orders, $ orders. */
	public final String reason;
	/** more detailed description of reason */
	public final String description;
	/** symbol that triggered safety condition, or null to indicate all */
	public final String causedBy;
	/** indicates which markets where affected, or null for global */
	public final Collection<String> affected;

	/**
	 * Allows a safety trigger to immediately fire the listeners registered against a particular arbiter
	 * @param reason the reason for the safety, typically corresponding to the actual safety applied such as "delta" or "exposure", but can be specifed as anything
	 * @param description of safety
	 * @param causedBy the symbol of the trigger or null for global
	 * @param affected a collection of symbols affected by the trigger or null for global
	 */
	public SafetyTriggered(String reason, String description, String causedBy, Collection<String> affected) {
		this.reason = reason;
		this.description = description;
		this.causedBy = causedBy;
		this.affected = affected;
	}
}
