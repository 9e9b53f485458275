package org.vv.vo;

import java.io.Serializable;

/**
 * One riddle: its index in the list, the riddle text (miyu) and the answer (midi).
 */
public class Card implements Serializable {
	private final int id;
	private final String miyu;
	private final String midi;

	public Card(int id, String miyu, String midi) {
		this.id= id;
		this.miyu= miyu;
		this.midi= midi;
	}

	public int getId() {
		return id;
	}

	public String getMiyu() {
		return miyu;
	}

	public String getMidi() {
		return midi;
	}
}
