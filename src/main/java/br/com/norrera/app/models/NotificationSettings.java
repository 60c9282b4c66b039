package br.com.norrera.app.models;

import java.io.Serializable;

public class NotificationSettings implements Serializable {
	private static final long serialVersionUID = 684849582891758902L;

	public String key;
	public String name;
	public boolean enabled;
}
