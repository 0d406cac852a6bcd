/*
 * One VAST Ad entry: its id and sequence attributes plus the InLine that VastParser fills in.
 */
package com.vallavan.lib.leto.api.vast;

public class Ad {
	private String id;
	private String sequence;
	private InLine inLine;

	public void setId(String id) {
		this.id = id;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public InLine getInLine() {
		return inLine;
	}

	public void setInLine(InLine inLine) {
		this.inLine = inLine;
	}
}
