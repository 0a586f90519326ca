/*
 * Holds the phase durations of one entry as boxed Doubles filled through @Attribute setters. The
 * four optional phases start at -1 and keep it when never set, while send, wait and receive start
 * null.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The phases of an entry in milliseconds; -1 marks a phase that does not apply, as does a left-out optional
 * phase (blocked, dns, connect, ssl).
 */
@SuppressWarnings("nls")
@SerializableType
public class HarTimings {

	private Double blocked = -1d;

	private Double dns = -1d;

	private Double connect = -1d;

	/**
	 * No initializer, so a send, wait or receive value that is never set reads as null, not -1.
	 */
	private Double send;

	private Double wait;

	private Double receive;

	private Double ssl = -1d;

	public Double getBlocked() {
		return blocked;
	}

	@Attribute("blocked")
	public void setBlocked(Double blocked) {
		// A null argument replaces the -1 default with null and nothing maps it back; dns, connect
		// and ssl behave the same way.
		this.blocked = blocked;
	}

	public Double getDns() {
		return dns;
	}

	@Attribute("dns")
	public void setDns(Double dns) {
		this.dns = dns;
	}

	public Double getConnect() {
		return connect;
	}

	@Attribute("connect")
	public void setConnect(Double connect) {
		this.connect = connect;
	}

	public Double getSend() {
		return send;
	}

	@Attribute("send")
	public void setSend(Double send) {
		this.send = send;
	}

	public Double getWait() {
		return wait;
	}

	@Attribute("wait")
	public void setWait(Double wait) {
		this.wait = wait;
	}

	public Double getReceive() {
		return receive;
	}

	@Attribute("receive")
	public void setReceive(Double receive) {
		this.receive = receive;
	}

	public Double getSsl() {
		return ssl;
	}

	@Attribute("ssl")
	public void setSsl(Double ssl) {
		this.ssl = ssl;
	}

}
